/* Stand-in for the reporting server's web-service schema type: links to content-store objects in an e-mail. */
package com.norbevia.developer.schemas.bibus._3;

public class MemoPartObjectLinks extends MemoPart {
	private ObjectLink[] links;

	public ObjectLink[] getLinks() {
		return links;
	}

	public void setLinks(ObjectLink[] links) {
		this.links = links;
	}
}
