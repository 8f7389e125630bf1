/* Stand-in for the reporting server's web-service schema type: whether the user is on an object's notification list. */
package com.norbevia.developer.schemas.bibus._3;

import java.util.HashMap;

public class AgentNotificationStatusEnum implements java.io.Serializable {
	private static final HashMap table = new HashMap();
	private final String value;

	protected AgentNotificationStatusEnum(String value) {
		this.value = value;
		table.put(value, this);
	}

	public static final String _on = "on";
	public static final String _off = "off";
	public static final String _disabled = "disabled";

	public static final AgentNotificationStatusEnum on = new AgentNotificationStatusEnum(_on);
	public static final AgentNotificationStatusEnum off = new AgentNotificationStatusEnum(_off);
	public static final AgentNotificationStatusEnum disabled = new AgentNotificationStatusEnum(_disabled);

	public String getValue() {
		return value;
	}

	public static AgentNotificationStatusEnum fromValue(String value) {
		AgentNotificationStatusEnum e = (AgentNotificationStatusEnum) table.get(value);
		if (e == null) throw new IllegalArgumentException("no AgentNotificationStatusEnum value " + value);
		return e;
	}

	public static AgentNotificationStatusEnum fromString(String value) {
		return fromValue(value);
	}

	public boolean equals(Object o) {
		return o instanceof AgentNotificationStatusEnum && value.equals(((AgentNotificationStatusEnum) o).value);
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
