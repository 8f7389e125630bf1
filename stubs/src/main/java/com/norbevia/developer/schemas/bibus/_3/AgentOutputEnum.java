/* Stand-in for the reporting server's web-service schema type: which agent output an RSS shortcut links to. */
package com.norbevia.developer.schemas.bibus._3;

public class AgentOutputEnum extends BusEnum {
	public static final AgentOutputEnum hotList = new AgentOutputEnum("hotList");

	private AgentOutputEnum(String value) {
		super(value);
	}

	public static AgentOutputEnum fromString(String value) {
		return (AgentOutputEnum) lookup(AgentOutputEnum.class, value);
	}
}
