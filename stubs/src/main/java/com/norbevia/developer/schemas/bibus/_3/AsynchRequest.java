/* Stand-in for the reporting server's web-service schema type: the conversation handle of an asynchronous operation. */
package com.norbevia.developer.schemas.bibus._3;

public class AsynchRequest implements java.io.Serializable {
}
