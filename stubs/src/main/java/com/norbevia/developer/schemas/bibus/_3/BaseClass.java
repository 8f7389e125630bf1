/* Stand-in for the reporting server's web-service schema type: the root of content-store objects. */
package com.norbevia.developer.schemas.bibus._3;

public class BaseClass implements java.io.Serializable {
	private StringProp searchPath;
	private GuidProp storeID;
	private TokenProp defaultName;
	private ClassEnumProp objectClass;
	private AncestorInfoArrayProp ancestors;
	private NmtokenArrayProp permissions;

	public StringProp getSearchPath() {
		return searchPath;
	}

	public void setSearchPath(StringProp searchPath) {
		this.searchPath = searchPath;
	}

	public GuidProp getStoreID() {
		return storeID;
	}

	public void setStoreID(GuidProp storeID) {
		this.storeID = storeID;
	}

	public TokenProp getDefaultName() {
		return defaultName;
	}

	public void setDefaultName(TokenProp defaultName) {
		this.defaultName = defaultName;
	}

	public ClassEnumProp getObjectClass() {
		return objectClass;
	}

	public void setObjectClass(ClassEnumProp objectClass) {
		this.objectClass = objectClass;
	}

	public AncestorInfoArrayProp getAncestors() {
		return ancestors;
	}

	public void setAncestors(AncestorInfoArrayProp ancestors) {
		this.ancestors = ancestors;
	}

	public NmtokenArrayProp getPermissions() {
		return permissions;
	}

	public void setPermissions(NmtokenArrayProp permissions) {
		this.permissions = permissions;
	}
}
