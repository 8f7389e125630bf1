/* Stand-in for the reporting server's web-service schema type: an RSS task linking to a URI. */
package com.norbevia.developer.schemas.bibus._3;

public class UrlRSSTask extends BaseRSSTask {
	private AnyURIProp link;

	public AnyURIProp getLink() {
		return link;
	}

	public void setLink(AnyURIProp link) {
		this.link = link;
	}
}
