/* Stand-in for the reporting server's web-service schema type: the root of the details of an asynchronous reply. */
package com.norbevia.developer.schemas.bibus._3;

public class AsynchDetail implements java.io.Serializable {
}
