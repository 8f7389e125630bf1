/* Stand-in for the reporting server's web-service schema type: an e-mail address property. */
package com.norbevia.developer.schemas.bibus._3;

public class AddressSMTPProp implements java.io.Serializable {
	private AddressSMTP value;

	public AddressSMTP getValue() {
		return value;
	}

	public void setValue(AddressSMTP value) {
		this.value = value;
	}
}
