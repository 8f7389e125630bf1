/* Stand-in for the reporting server's web-service schema type: the content disposition of an e-mail part. */
package com.norbevia.developer.schemas.bibus._3;

import java.util.HashMap;

public class SmtpContentDispositionEnum implements java.io.Serializable {
	private static final HashMap table = new HashMap();
	private final String value;

	protected SmtpContentDispositionEnum(String value) {
		this.value = value;
		table.put(value, this);
	}

	public static final String _inline = "inline";
	public static final String _attachment = "attachment";

	public static final SmtpContentDispositionEnum inline = new SmtpContentDispositionEnum(_inline);
	public static final SmtpContentDispositionEnum attachment = new SmtpContentDispositionEnum(_attachment);

	public String getValue() {
		return value;
	}

	public static SmtpContentDispositionEnum fromValue(String value) {
		SmtpContentDispositionEnum e = (SmtpContentDispositionEnum) table.get(value);
		if (e == null) throw new IllegalArgumentException("no SmtpContentDispositionEnum value " + value);
		return e;
	}

	public static SmtpContentDispositionEnum fromString(String value) {
		return fromValue(value);
	}

	public boolean equals(Object o) {
		return o instanceof SmtpContentDispositionEnum && value.equals(((SmtpContentDispositionEnum) o).value);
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
