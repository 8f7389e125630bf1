/* Stand-in for the reporting server's web-service schema type: how binary content-store data is encoded in a reply. */
package com.norbevia.developer.schemas.bibus._3;

import java.util.HashMap;

public class EncodingEnum implements java.io.Serializable {
	private static final HashMap table = new HashMap();
	private final String value;

	protected EncodingEnum(String value) {
		this.value = value;
		table.put(value, this);
	}

	public static final String _base64 = "base64";

	public static final EncodingEnum base64 = new EncodingEnum(_base64);

	public String getValue() {
		return value;
	}

	public static EncodingEnum fromValue(String value) {
		EncodingEnum e = (EncodingEnum) table.get(value);
		if (e == null) throw new IllegalArgumentException("no EncodingEnum value " + value);
		return e;
	}

	public static EncodingEnum fromString(String value) {
		return fromValue(value);
	}

	public boolean equals(Object o) {
		return o instanceof EncodingEnum && value.equals(((EncodingEnum) o).value);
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
