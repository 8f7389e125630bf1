/* Stand-in for the reporting server's web-service schema type: the output formats of a legacy cube report. */
package com.norbevia.developer.schemas.bibus._3;

import java.util.HashMap;

public class PowerPlay8OutputFormatEnum implements java.io.Serializable {
	private static final HashMap table = new HashMap();
	private final String value;

	protected PowerPlay8OutputFormatEnum(String value) {
		this.value = value;
		table.put(value, this);
	}

	public static final String _HTML = "HTML";
	public static final String _PDF = "PDF";
	public static final String _XLS = "XLS";

	public static final PowerPlay8OutputFormatEnum HTML = new PowerPlay8OutputFormatEnum(_HTML);
	public static final PowerPlay8OutputFormatEnum PDF = new PowerPlay8OutputFormatEnum(_PDF);
	public static final PowerPlay8OutputFormatEnum XLS = new PowerPlay8OutputFormatEnum(_XLS);

	public String getValue() {
		return value;
	}

	public static PowerPlay8OutputFormatEnum fromValue(String value) {
		PowerPlay8OutputFormatEnum e = (PowerPlay8OutputFormatEnum) table.get(value);
		if (e == null) throw new IllegalArgumentException("no PowerPlay8OutputFormatEnum value " + value);
		return e;
	}

	public static PowerPlay8OutputFormatEnum fromString(String value) {
		return fromValue(value);
	}

	public boolean equals(Object o) {
		return o instanceof PowerPlay8OutputFormatEnum && value.equals(((PowerPlay8OutputFormatEnum) o).value);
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
