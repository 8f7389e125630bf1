/* Stand-in for the reporting server's web-service schema type: a boolean property. */
package com.norbevia.developer.schemas.bibus._3;

public class BooleanProp implements java.io.Serializable {
	private boolean value;

	public boolean isValue() {
		return value;
	}

	public void setValue(boolean value) {
		this.value = value;
	}
}
