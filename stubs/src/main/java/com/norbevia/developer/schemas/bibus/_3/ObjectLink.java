/* Stand-in for the reporting server's web-service schema type: a link to a content-store object. */
package com.norbevia.developer.schemas.bibus._3;

public class ObjectLink implements java.io.Serializable {
	private String label;
	private ClassEnum objectClass;
	private SearchPathSingleObject searchPath;

	public String getLabel() {
		return label;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	public ClassEnum getObjectClass() {
		return objectClass;
	}

	public void setObjectClass(ClassEnum objectClass) {
		this.objectClass = objectClass;
	}

	public SearchPathSingleObject getSearchPath() {
		return searchPath;
	}

	public void setSearchPath(SearchPathSingleObject searchPath) {
		this.searchPath = searchPath;
	}
}
