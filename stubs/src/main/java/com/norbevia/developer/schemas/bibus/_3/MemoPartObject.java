/* Stand-in for the reporting server's web-service schema type: a content-store object attached to an e-mail. */
package com.norbevia.developer.schemas.bibus._3;

public class MemoPartObject extends MemoPart {
	private String name;
	private SearchPathSingleObject searchPath;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public SearchPathSingleObject getSearchPath() {
		return searchPath;
	}

	public void setSearchPath(SearchPathSingleObject searchPath) {
		this.searchPath = searchPath;
	}
}
