/* Stand-in for the reporting server's web-service schema type: a URI property. */
package com.norbevia.developer.schemas.bibus._3;

public class AnyURIProp implements java.io.Serializable {
	private String value;

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}
}
