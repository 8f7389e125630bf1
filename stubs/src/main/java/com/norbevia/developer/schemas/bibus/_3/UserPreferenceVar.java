/* Stand-in for the reporting server's web-service schema type: a user preference carried in the bus header. */
package com.norbevia.developer.schemas.bibus._3;

public class UserPreferenceVar implements java.io.Serializable {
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
