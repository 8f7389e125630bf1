/* Stand-in for the reporting server's web-service schema type: a delivery service option. */
package com.norbevia.developer.schemas.bibus._3;

public class DeliveryOption extends Option {
	private DeliveryOptionEnum name;

	public DeliveryOptionEnum getName() {
		return name;
	}

	public void setName(DeliveryOptionEnum name) {
		this.name = name;
	}
}
