/* Stand-in for the reporting server's web-service schema type: a user session holding interactive outputs. */
package com.norbevia.developer.schemas.bibus._3;

public class Session extends BaseClass {
}
