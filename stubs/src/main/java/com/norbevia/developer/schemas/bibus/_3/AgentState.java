/* Stand-in for the reporting server's web-service schema type: the state of an agent run. */
package com.norbevia.developer.schemas.bibus._3;

public class AgentState extends BaseClass {
	private BaseClassArrayProp definition;

	public BaseClassArrayProp getDefinition() {
		return definition;
	}

	public void setDefinition(BaseClassArrayProp definition) {
		this.definition = definition;
	}
}
