/* Stand-in for the reporting server's web-service schema type: a sort order of a content-store query. */
package com.norbevia.developer.schemas.bibus._3;

public class Sort implements java.io.Serializable {
}
