/* Stand-in for the reporting server's web-service schema type: a binary data property. */
package com.norbevia.developer.schemas.bibus._3;

public class Base64BinaryMIMEProp implements java.io.Serializable {
	private byte[] value;

	public byte[] getValue() {
		return value;
	}

	public void setValue(byte[] value) {
		this.value = value;
	}
}
