/* Stand-in for the reporting server's web-service schema type: an archive option holding one search path. */
package com.norbevia.developer.schemas.bibus._3;

public class ArchiveOptionSearchPathSingleObject extends ArchiveOption {
	private SearchPathSingleObject value;

	public SearchPathSingleObject getValue() {
		return value;
	}

	public void setValue(SearchPathSingleObject value) {
		this.value = value;
	}
}
