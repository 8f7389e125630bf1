/* Stand-in for the reporting server's web-service schema type: a delivery option naming the delivery channel. */
package com.norbevia.developer.schemas.bibus._3;

public class DeliveryOptionChannel extends DeliveryOption {
	private DeliveryChannelEnum value;

	public DeliveryChannelEnum getValue() {
		return value;
	}

	public void setValue(DeliveryChannelEnum value) {
		this.value = value;
	}
}
