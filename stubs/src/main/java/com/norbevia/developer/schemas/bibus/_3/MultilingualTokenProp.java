/* Stand-in for the reporting server's web-service schema type: a property holding tokens in several locales. */
package com.norbevia.developer.schemas.bibus._3;

public class MultilingualTokenProp implements java.io.Serializable {
	private MultilingualToken[] value;

	public MultilingualToken[] getValue() {
		return value;
	}

	public void setValue(MultilingualToken[] value) {
		this.value = value;
	}
}
