/* Stand-in for the reporting server's web-service schema type: an RSS option holding one search path. */
package com.norbevia.developer.schemas.bibus._3;

public class RssOptionSearchPathSingleObject extends RssOption {
	private SearchPathSingleObject value;

	public SearchPathSingleObject getValue() {
		return value;
	}

	public void setValue(SearchPathSingleObject value) {
		this.value = value;
	}
}
