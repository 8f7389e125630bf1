/* Stand-in for the reporting server's web-service schema type: an RSS task linking to an agent output. */
package com.norbevia.developer.schemas.bibus._3;

public class ShortcutAgentRSSTask extends BaseRSSTask {
	private AgentOutputEnumProp link;

	public AgentOutputEnumProp getLink() {
		return link;
	}

	public void setLink(AgentOutputEnumProp link) {
		this.link = link;
	}
}
