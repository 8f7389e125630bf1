/* Stand-in for the reporting server's web-service schema type: which agent output an RSS shortcut links to. */
package com.norbevia.developer.schemas.bibus._3;

import java.util.HashMap;

public class AgentOutputEnum implements java.io.Serializable {
	private static final HashMap table = new HashMap();
	private final String value;

	protected AgentOutputEnum(String value) {
		this.value = value;
		table.put(value, this);
	}

	public static final String _hotList = "hotList";

	public static final AgentOutputEnum hotList = new AgentOutputEnum(_hotList);

	public String getValue() {
		return value;
	}

	public static AgentOutputEnum fromValue(String value) {
		AgentOutputEnum e = (AgentOutputEnum) table.get(value);
		if (e == null) throw new IllegalArgumentException("no AgentOutputEnum value " + value);
		return e;
	}

	public static AgentOutputEnum fromString(String value) {
		return fromValue(value);
	}

	public boolean equals(Object o) {
		return o instanceof AgentOutputEnum && value.equals(((AgentOutputEnum) o).value);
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
