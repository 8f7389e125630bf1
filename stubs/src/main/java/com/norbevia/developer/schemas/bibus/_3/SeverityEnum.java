/* Stand-in for the reporting server's web-service schema type: the severity of a message. */
package com.norbevia.developer.schemas.bibus._3;

import java.util.HashMap;

public class SeverityEnum implements java.io.Serializable {
	private static final HashMap table = new HashMap();
	private final String value;

	protected SeverityEnum(String value) {
		this.value = value;
		table.put(value, this);
	}

	public static final String _fatal = "fatal";
	public static final String _error = "error";
	public static final String _warn = "warn";

	public static final SeverityEnum fatal = new SeverityEnum(_fatal);
	public static final SeverityEnum error = new SeverityEnum(_error);
	public static final SeverityEnum warn = new SeverityEnum(_warn);

	public String getValue() {
		return value;
	}

	public static SeverityEnum fromValue(String value) {
		SeverityEnum e = (SeverityEnum) table.get(value);
		if (e == null) throw new IllegalArgumentException("no SeverityEnum value " + value);
		return e;
	}

	public static SeverityEnum fromString(String value) {
		return fromValue(value);
	}

	public boolean equals(Object o) {
		return o instanceof SeverityEnum && value.equals(((SeverityEnum) o).value);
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
