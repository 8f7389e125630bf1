/* Stand-in for the reporting server's web-service schema type: whether the user is on an object's notification list. */
package com.norbevia.developer.schemas.bibus._3;

public class AgentNotificationStatusEnum extends BusEnum {
	public static final AgentNotificationStatusEnum on = new AgentNotificationStatusEnum("on");
	public static final AgentNotificationStatusEnum off = new AgentNotificationStatusEnum("off");
	public static final AgentNotificationStatusEnum disabled = new AgentNotificationStatusEnum("disabled");

	private AgentNotificationStatusEnum(String value) {
		super(value);
	}

	public static AgentNotificationStatusEnum fromString(String value) {
		return (AgentNotificationStatusEnum) lookup(AgentNotificationStatusEnum.class, value);
	}
}
