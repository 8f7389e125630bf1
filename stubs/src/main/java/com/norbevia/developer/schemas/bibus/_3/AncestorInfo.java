/* Stand-in for the reporting server's web-service schema type: one ancestor of a content-store object. */
package com.norbevia.developer.schemas.bibus._3;

public class AncestorInfo implements java.io.Serializable {
	private String title;
	private ClassEnum objectClass;
	private String searchPath;
	private Guid storeID;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public ClassEnum getObjectClass() {
		return objectClass;
	}

	public void setObjectClass(ClassEnum objectClass) {
		this.objectClass = objectClass;
	}

	public String getSearchPath() {
		return searchPath;
	}

	public void setSearchPath(String searchPath) {
		this.searchPath = searchPath;
	}

	public Guid getStoreID() {
		return storeID;
	}

	public void setStoreID(Guid storeID) {
		this.storeID = storeID;
	}
}
