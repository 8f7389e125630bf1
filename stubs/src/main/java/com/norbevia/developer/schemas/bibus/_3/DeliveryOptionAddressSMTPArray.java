/* Stand-in for the reporting server's web-service schema type: a delivery option holding e-mail addresses. */
package com.norbevia.developer.schemas.bibus._3;

public class DeliveryOptionAddressSMTPArray extends DeliveryOption {
	private AddressSMTP[] value;

	public AddressSMTP[] getValue() {
		return value;
	}

	public void setValue(AddressSMTP[] value) {
		this.value = value;
	}
}
