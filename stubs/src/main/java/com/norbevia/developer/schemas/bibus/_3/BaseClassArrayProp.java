/* Stand-in for the reporting server's web-service schema type: a property holding content-store objects. */
package com.norbevia.developer.schemas.bibus._3;

public class BaseClassArrayProp implements java.io.Serializable {
	private BaseClass[] value;

	public BaseClass[] getValue() {
		return value;
	}

	public void setValue(BaseClass[] value) {
		this.value = value;
	}
}
