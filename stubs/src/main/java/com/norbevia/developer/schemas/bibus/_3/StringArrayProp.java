/* Stand-in for the reporting server's web-service schema type: a property holding strings. */
package com.norbevia.developer.schemas.bibus._3;

public class StringArrayProp implements java.io.Serializable {
	private String[] value;

	public String[] getValue() {
		return value;
	}

	public void setValue(String[] value) {
		this.value = value;
	}
}
