/* Stand-in for the reporting server's web-service schema type: the stored credential of an account. */
package com.norbevia.developer.schemas.bibus._3;

public class Credential extends BaseClass {
}
