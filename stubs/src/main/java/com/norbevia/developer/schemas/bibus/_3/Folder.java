/* Stand-in for the reporting server's web-service schema type: a folder. */
package com.norbevia.developer.schemas.bibus._3;

public class Folder extends UiClass {
}
