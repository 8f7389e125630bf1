/* Stand-in for the reporting server's web-service schema type: a file-system archive location. */
package com.norbevia.developer.schemas.bibus._3;

public class ArchiveLocation extends BaseClass {
	private AnyURIProp uri;

	public AnyURIProp getUri() {
		return uri;
	}

	public void setUri(AnyURIProp uri) {
		this.uri = uri;
	}
}
