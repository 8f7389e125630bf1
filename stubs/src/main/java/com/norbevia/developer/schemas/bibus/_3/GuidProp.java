/* Stand-in for the reporting server's web-service schema type: an object id property. */
package com.norbevia.developer.schemas.bibus._3;

public class GuidProp implements java.io.Serializable {
	private Guid value;

	public Guid getValue() {
		return value;
	}

	public void setValue(Guid value) {
		this.value = value;
	}
}
