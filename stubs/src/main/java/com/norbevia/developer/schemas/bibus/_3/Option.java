/* Stand-in for the reporting server's web-service schema type: the root of all options passed to a service operation. */
package com.norbevia.developer.schemas.bibus._3;

public class Option implements java.io.Serializable {
}
