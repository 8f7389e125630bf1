/* Stand-in for the reporting server's web-service schema type: an agent. */
package com.norbevia.developer.schemas.bibus._3;

public class Agent extends BaseAgentDefinition {
}
