/* Stand-in for the reporting server's web-service schema type: the names of the asynchronous conversation options. */
package com.norbevia.developer.schemas.bibus._3;

import java.util.HashMap;

public class AsynchOptionEnum implements java.io.Serializable {
	private static final HashMap table = new HashMap();
	private final String value;

	protected AsynchOptionEnum(String value) {
		this.value = value;
		table.put(value, this);
	}

	public static final String _conversationContext = "conversationContext";

	public static final AsynchOptionEnum conversationContext = new AsynchOptionEnum(_conversationContext);

	public String getValue() {
		return value;
	}

	public static AsynchOptionEnum fromValue(String value) {
		AsynchOptionEnum e = (AsynchOptionEnum) table.get(value);
		if (e == null) throw new IllegalArgumentException("no AsynchOptionEnum value " + value);
		return e;
	}

	public static AsynchOptionEnum fromString(String value) {
		return fromValue(value);
	}

	public boolean equals(Object o) {
		return o instanceof AsynchOptionEnum && value.equals(((AsynchOptionEnum) o).value);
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
