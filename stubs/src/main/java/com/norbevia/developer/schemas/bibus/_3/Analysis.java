/* Stand-in for the reporting server's web-service schema type: an analysis. */
package com.norbevia.developer.schemas.bibus._3;

public class Analysis extends BaseReport {
}
