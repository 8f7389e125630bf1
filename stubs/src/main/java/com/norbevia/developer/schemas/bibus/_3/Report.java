/* Stand-in for the reporting server's web-service schema type: a report. */
package com.norbevia.developer.schemas.bibus._3;

public class Report extends BaseReport {
}
