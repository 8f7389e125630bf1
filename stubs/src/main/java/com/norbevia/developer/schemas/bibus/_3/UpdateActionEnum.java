/* Stand-in for the reporting server's web-service schema type: how an add request treats an object that already exists. */
package com.norbevia.developer.schemas.bibus._3;

import java.util.HashMap;

public class UpdateActionEnum implements java.io.Serializable {
	private static final HashMap table = new HashMap();
	private final String value;

	protected UpdateActionEnum(String value) {
		this.value = value;
		table.put(value, this);
	}

	public static final String _replace = "replace";

	public static final UpdateActionEnum replace = new UpdateActionEnum(_replace);

	public String getValue() {
		return value;
	}

	public static UpdateActionEnum fromValue(String value) {
		UpdateActionEnum e = (UpdateActionEnum) table.get(value);
		if (e == null) throw new IllegalArgumentException("no UpdateActionEnum value " + value);
		return e;
	}

	public static UpdateActionEnum fromString(String value) {
		return fromValue(value);
	}

	public boolean equals(Object o) {
		return o instanceof UpdateActionEnum && value.equals(((UpdateActionEnum) o).value);
	}

	public int hashCode() {
		return value.hashCode();
	}

	public String toString() {
		return value;
	}

	private Object readResolve() {
		return fromValue(value);
	}
}
