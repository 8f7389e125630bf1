/* Stand-in for the reporting server's web-service schema type: a token property. */
package com.norbevia.developer.schemas.bibus._3;

public class TokenProp implements java.io.Serializable {
	private String value;
	private PropSchemaInfo schemaInfo;

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public PropSchemaInfo getSchemaInfo() {
		return schemaInfo;
	}

	public void setSchemaInfo(PropSchemaInfo schemaInfo) {
		this.schemaInfo = schemaInfo;
	}
}
