/* Stand-in for the reporting server's web-service schema type: a property holding an object's ancestors. */
package com.norbevia.developer.schemas.bibus._3;

public class AncestorInfoArrayProp implements java.io.Serializable {
	private AncestorInfo[] value;

	public AncestorInfo[] getValue() {
		return value;
	}

	public void setValue(AncestorInfo[] value) {
		this.value = value;
	}
}
