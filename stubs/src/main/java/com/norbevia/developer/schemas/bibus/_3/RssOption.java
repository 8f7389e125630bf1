/* Stand-in for the reporting server's web-service schema type: an RSS option. */
package com.norbevia.developer.schemas.bibus._3;

public class RssOption extends Option {
	private RssOptionEnum name;

	public RssOptionEnum getName() {
		return name;
	}

	public void setName(RssOptionEnum name) {
		this.name = name;
	}
}
