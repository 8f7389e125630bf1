/* Stand-in for the reporting server's web-service schema type: the specification passed to runSpecification. */
package com.norbevia.developer.schemas.bibus._3;

public class AsynchSpecification implements java.io.Serializable {
}
