/* Stand-in for the reporting server's web-service schema type: a stored link. */
package com.norbevia.developer.schemas.bibus._3;

public class URL extends UiClass {
	private AnyURIProp uri;

	public AnyURIProp getUri() {
		return uri;
	}

	public void setUri(AnyURIProp uri) {
		this.uri = uri;
	}
}
