/* Stand-in for the reporting server's web-service schema type: one request of a content-store multiple query. */
package com.norbevia.developer.schemas.bibus._3;

public class QueryRequest implements java.io.Serializable {
	private String search;
	private PropEnum[] properties;
	private QueryOptions options;

	public String getSearch() {
		return search;
	}

	public void setSearch(String search) {
		this.search = search;
	}

	public PropEnum[] getProperties() {
		return properties;
	}

	public void setProperties(PropEnum[] properties) {
		this.properties = properties;
	}

	public QueryOptions getOptions() {
		return options;
	}

	public void setOptions(QueryOptions options) {
		this.options = options;
	}
}
