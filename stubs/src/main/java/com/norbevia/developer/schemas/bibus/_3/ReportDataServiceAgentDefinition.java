/* Stand-in for the reporting server's web-service schema type: an agent that delivers report data by memo. */
package com.norbevia.developer.schemas.bibus._3;

public class ReportDataServiceAgentDefinition extends BaseAgentDefinition {
}
