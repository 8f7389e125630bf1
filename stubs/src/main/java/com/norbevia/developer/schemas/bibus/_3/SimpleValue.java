/* Stand-in for the reporting server's web-service schema types: what the simple values holding one string share
   (search paths, object ids, e-mail addresses). Axis 1.4 writes them with toString() and reads them through the
   public (String) constructor of the value class; they compare by class and value. */
package com.norbevia.developer.schemas.bibus._3;

import java.io.Serializable;

public abstract class SimpleValue implements Serializable {
	private String _value;

	protected SimpleValue() {
	}

	protected SimpleValue(String value) {
		this._value = value;
	}

	public String get_value() {
		return _value;
	}

	public void set_value(String value) {
		this._value = value;
	}

	public boolean equals(Object o) {
		if (o == null || o.getClass() != getClass())
			return false;
		String v = ((SimpleValue) o)._value;
		return _value == null ? v == null : _value.equals(v);
	}

	public int hashCode() {
		return _value == null ? 0 : _value.hashCode();
	}

	public String toString() {
		return _value;
	}
}
