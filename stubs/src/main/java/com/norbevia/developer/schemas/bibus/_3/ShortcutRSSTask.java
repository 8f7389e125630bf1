/* Stand-in for the reporting server's web-service schema type: an RSS task linking to an object. */
package com.norbevia.developer.schemas.bibus._3;

public class ShortcutRSSTask extends BaseRSSTask {
	private BaseClassArrayProp link;

	public BaseClassArrayProp getLink() {
		return link;
	}

	public void setLink(BaseClassArrayProp link) {
		this.link = link;
	}
}
