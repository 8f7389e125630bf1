/* Stand-in for the reporting server's web-service schema type: an RSS option holding a string. */
package com.norbevia.developer.schemas.bibus._3;

public class RssOptionString extends RssOption {
	private String value;

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}
}
