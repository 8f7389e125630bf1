/* Stand-in for the reporting server's web-service schema type: a portal page. */
package com.norbevia.developer.schemas.bibus._3;

public class Page extends UiClass {
}
