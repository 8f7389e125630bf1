/* Stand-in for the reporting server's web-service schema type: the properties to return for objects referenced by a property. */
package com.norbevia.developer.schemas.bibus._3;

public class RefProp implements java.io.Serializable {
	private PropEnum refPropName;
	private PropEnum[] properties;

	public PropEnum getRefPropName() {
		return refPropName;
	}

	public void setRefPropName(PropEnum refPropName) {
		this.refPropName = refPropName;
	}

	public PropEnum[] getProperties() {
		return properties;
	}

	public void setProperties(PropEnum[] properties) {
		this.properties = properties;
	}
}
