/* Stand-in for the reporting server's web-service schema type: a delivery option holding a memo part. */
package com.norbevia.developer.schemas.bibus._3;

public class DeliveryOptionMemoPart extends DeliveryOption {
	private MemoPart value;

	public MemoPart getValue() {
		return value;
	}

	public void setValue(MemoPart value) {
		this.value = value;
	}
}
