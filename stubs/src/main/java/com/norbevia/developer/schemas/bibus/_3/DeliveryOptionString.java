/* Stand-in for the reporting server's web-service schema type: a delivery option holding a string. */
package com.norbevia.developer.schemas.bibus._3;

public class DeliveryOptionString extends DeliveryOption {
	private String value;

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}
}
