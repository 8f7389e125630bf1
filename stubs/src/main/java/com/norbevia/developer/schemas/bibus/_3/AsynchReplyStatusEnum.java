/* Stand-in for the reporting server's web-service schema type: the state of an asynchronous conversation. */
package com.norbevia.developer.schemas.bibus._3;

import java.util.HashMap;

public class AsynchReplyStatusEnum implements java.io.Serializable {
	private static final HashMap table = new HashMap();
	private final String value;

	protected AsynchReplyStatusEnum(String value) {
		this.value = value;
		table.put(value, this);
	}

	public static final String _conversationComplete = "conversationComplete";

	public static final AsynchReplyStatusEnum conversationComplete = new AsynchReplyStatusEnum(_conversationComplete);

	public String getValue() {
		return value;
	}

	public static AsynchReplyStatusEnum fromValue(String value) {
		AsynchReplyStatusEnum e = (AsynchReplyStatusEnum) table.get(value);
		if (e == null) throw new IllegalArgumentException("no AsynchReplyStatusEnum value " + value);
		return e;
	}

	public static AsynchReplyStatusEnum fromString(String value) {
		return fromValue(value);
	}

	public boolean equals(Object o) {
		return o instanceof AsynchReplyStatusEnum && value.equals(((AsynchReplyStatusEnum) o).value);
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
