/* Stand-in for the reporting server's web-service schema type: a query. */
package com.norbevia.developer.schemas.bibus._3;

public class Query extends BaseReport {
}
