/* Stand-in for the reporting server's web-service schema type: an e-mail address. */
package com.norbevia.developer.schemas.bibus._3;

public class AddressSMTP implements java.io.Serializable {
	private String _value;

	public AddressSMTP() {
	}

	public AddressSMTP(String value) {
		this._value = value;
	}

	public String get_value() {
		return _value;
	}

	public void set_value(String value) {
		this._value = value;
	}

	public boolean equals(Object o) {
		if (!(o instanceof AddressSMTP)) return false;
		String v = ((AddressSMTP) o)._value;
		return _value == null ? v == null : _value.equals(v);
	}

	public int hashCode() {
		return _value == null ? 0 : _value.hashCode();
	}

	public String toString() {
		return _value;
	}
}
