/* Stand-in for the reporting server's web-service schema type: an address-book contact. */
package com.norbevia.developer.schemas.bibus._3;

public class Contact extends BaseClass {
	private StringProp email;

	public StringProp getEmail() {
		return email;
	}

	public void setEmail(StringProp email) {
		this.email = email;
	}
}
