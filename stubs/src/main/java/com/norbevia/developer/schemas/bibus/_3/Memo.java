/* Stand-in for the reporting server's web-service schema type: a stored memo. */
package com.norbevia.developer.schemas.bibus._3;

public class Memo extends BaseClass {
}
