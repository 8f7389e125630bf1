/* Stand-in for the reporting server's web-service schema type: an agent output kind property. */
package com.norbevia.developer.schemas.bibus._3;

public class AgentOutputEnumProp implements java.io.Serializable {
	private AgentOutputEnum value;

	public AgentOutputEnum getValue() {
		return value;
	}

	public void setValue(AgentOutputEnum value) {
		this.value = value;
	}
}
