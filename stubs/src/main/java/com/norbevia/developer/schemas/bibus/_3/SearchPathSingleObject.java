/* Stand-in for the reporting server's web-service schema type: a search path naming one content-store object. */
package com.norbevia.developer.schemas.bibus._3;

public class SearchPathSingleObject extends SimpleValue {
	public SearchPathSingleObject() {
	}

	public SearchPathSingleObject(String value) {
		super(value);
	}
}
