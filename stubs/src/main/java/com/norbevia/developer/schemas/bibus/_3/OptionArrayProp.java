/* Stand-in for the reporting server's web-service schema type: a property holding options. */
package com.norbevia.developer.schemas.bibus._3;

public class OptionArrayProp implements java.io.Serializable {
	private Option[] value;

	public Option[] getValue() {
		return value;
	}

	public void setValue(Option[] value) {
		this.value = value;
	}
}
