/* Stand-in for the reporting server's web-service schema type: the multipart type of a composite e-mail part. */
package com.norbevia.developer.schemas.bibus._3;

import java.util.HashMap;

public class SmtpContentTypeEnum implements java.io.Serializable {
	private static final HashMap table = new HashMap();
	private final String value;

	protected SmtpContentTypeEnum(String value) {
		this.value = value;
		table.put(value, this);
	}

	public static final String _alternative = "alternative";
	public static final String _mixed = "mixed";
	public static final String _related = "related";

	public static final SmtpContentTypeEnum alternative = new SmtpContentTypeEnum(_alternative);
	public static final SmtpContentTypeEnum mixed = new SmtpContentTypeEnum(_mixed);
	public static final SmtpContentTypeEnum related = new SmtpContentTypeEnum(_related);

	public String getValue() {
		return value;
	}

	public static SmtpContentTypeEnum fromValue(String value) {
		SmtpContentTypeEnum e = (SmtpContentTypeEnum) table.get(value);
		if (e == null) throw new IllegalArgumentException("no SmtpContentTypeEnum value " + value);
		return e;
	}

	public static SmtpContentTypeEnum fromString(String value) {
		return fromValue(value);
	}

	public boolean equals(Object o) {
		return o instanceof SmtpContentTypeEnum && value.equals(((SmtpContentTypeEnum) o).value);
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
