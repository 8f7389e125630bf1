/* Stand-in for the reporting server's web-service schema type: the names of report run options. */
package com.norbevia.developer.schemas.bibus._3;

import java.util.HashMap;

public class RunOptionEnum implements java.io.Serializable {
	private static final HashMap table = new HashMap();
	private final String value;

	protected RunOptionEnum(String value) {
		this.value = value;
		table.put(value, this);
	}

	public static final String _outputFormat = "outputFormat";
	public static final String _outputLocale = "outputLocale";

	public static final RunOptionEnum outputFormat = new RunOptionEnum(_outputFormat);
	public static final RunOptionEnum outputLocale = new RunOptionEnum(_outputLocale);

	public String getValue() {
		return value;
	}

	public static RunOptionEnum fromValue(String value) {
		RunOptionEnum e = (RunOptionEnum) table.get(value);
		if (e == null) throw new IllegalArgumentException("no RunOptionEnum value " + value);
		return e;
	}

	public static RunOptionEnum fromString(String value) {
		return fromValue(value);
	}

	public boolean equals(Object o) {
		return o instanceof RunOptionEnum && value.equals(((RunOptionEnum) o).value);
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
