/* Stand-in for the reporting server's web-service schema type: an agent view. */
package com.norbevia.developer.schemas.bibus._3;

public class AgentView extends BaseAgentDefinition {
}
