/* Stand-in for the reporting server's web-service schema type: a content-store object id (storeID). */
package com.norbevia.developer.schemas.bibus._3;

public class Guid implements java.io.Serializable {
	private String _value;

	public Guid() {
	}

	public Guid(String value) {
		this._value = value;
	}

	public String get_value() {
		return _value;
	}

	public void set_value(String value) {
		this._value = value;
	}

	public boolean equals(Object o) {
		if (!(o instanceof Guid)) return false;
		String v = ((Guid) o)._value;
		return _value == null ? v == null : _value.equals(v);
	}

	public int hashCode() {
		return _value == null ? 0 : _value.hashCode();
	}

	public String toString() {
		return _value;
	}
}
