/* Stand-in for the reporting server's web-service schema type: a string in one locale. */
package com.norbevia.developer.schemas.bibus._3;

public class MultilingualString implements java.io.Serializable {
	private String locale;
	private String value;

	public String getLocale() {
		return locale;
	}

	public void setLocale(String locale) {
		this.locale = locale;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}
}
