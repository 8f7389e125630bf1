/* Stand-in for the reporting server's web-service schema type: a delivery option holding search paths. */
package com.norbevia.developer.schemas.bibus._3;

public class DeliveryOptionSearchPathMultipleObjectArray extends DeliveryOption {
	private SearchPathMultipleObject[] value;

	public SearchPathMultipleObject[] getValue() {
		return value;
	}

	public void setValue(SearchPathMultipleObject[] value) {
		this.value = value;
	}
}
