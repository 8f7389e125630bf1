/* Stand-in for the reporting server's web-service schema type: an object class property. */
package com.norbevia.developer.schemas.bibus._3;

public class ClassEnumProp implements java.io.Serializable {
	private ClassEnum value;

	public ClassEnum getValue() {
		return value;
	}

	public void setValue(ClassEnum value) {
		this.value = value;
	}
}
