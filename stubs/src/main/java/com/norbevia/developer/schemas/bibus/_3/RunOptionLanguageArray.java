/* Stand-in for the reporting server's web-service schema type: a run option holding language codes. */
package com.norbevia.developer.schemas.bibus._3;

public class RunOptionLanguageArray extends RunOption {
	private String[] value;

	public String[] getValue() {
		return value;
	}

	public void setValue(String[] value) {
		this.value = value;
	}
}
