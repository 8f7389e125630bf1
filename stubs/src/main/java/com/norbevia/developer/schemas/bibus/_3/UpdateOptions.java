/* Stand-in for the reporting server's web-service schema type: the options of a content-store update. */
package com.norbevia.developer.schemas.bibus._3;

public class UpdateOptions implements java.io.Serializable {
}
