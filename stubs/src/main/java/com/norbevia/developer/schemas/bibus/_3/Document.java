/* Stand-in for the reporting server's web-service schema type: a document. */
package com.norbevia.developer.schemas.bibus._3;

public class Document extends UiClass {
}
