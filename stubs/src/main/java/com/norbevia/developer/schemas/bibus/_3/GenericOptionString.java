/* Stand-in for the reporting server's web-service schema type: a free-form option with a string name and value. */
package com.norbevia.developer.schemas.bibus._3;

public class GenericOptionString extends Option {
	private String name;
	private String value;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}
}
