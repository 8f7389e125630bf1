/* Stand-in for the reporting server's web-service schema type: the agent outputs attached to an e-mail. */
package com.norbevia.developer.schemas.bibus._3;

public class MemoPartAgentObject extends MemoPart {
	private String name;
	private SearchPathSingleObject searchPath;
	private String format;
	private String locale;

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

	public String getFormat() {
		return format;
	}

	public void setFormat(String format) {
		this.format = format;
	}

	public String getLocale() {
		return locale;
	}

	public void setLocale(String locale) {
		this.locale = locale;
	}
}
