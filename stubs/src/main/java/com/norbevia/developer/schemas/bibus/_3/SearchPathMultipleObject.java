/* Stand-in for the reporting server's web-service schema type: a search path that may match several content-store objects. */
package com.norbevia.developer.schemas.bibus._3;

public class SearchPathMultipleObject extends SimpleValue {
	public SearchPathMultipleObject(String value) {
		super(value);
	}
}
