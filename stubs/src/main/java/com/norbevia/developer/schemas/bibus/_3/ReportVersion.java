/* Stand-in for the reporting server's web-service schema type: one run of a report or agent, holding its outputs. */
package com.norbevia.developer.schemas.bibus._3;

public class ReportVersion extends BaseClass {
}
