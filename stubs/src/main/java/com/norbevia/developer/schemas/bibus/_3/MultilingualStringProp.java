/* Stand-in for the reporting server's web-service schema type: a property holding strings in several locales. */
package com.norbevia.developer.schemas.bibus._3;

public class MultilingualStringProp implements java.io.Serializable {
	private MultilingualString[] value;

	public MultilingualString[] getValue() {
		return value;
	}

	public void setValue(MultilingualString[] value) {
		this.value = value;
	}
}
