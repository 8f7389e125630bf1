/* Stand-in for the reporting server's web-service schema type: the channels a delivery can go through. */
package com.norbevia.developer.schemas.bibus._3;

public class DeliveryChannelEnum extends BusEnum {
	public static final DeliveryChannelEnum archive = new DeliveryChannelEnum("archive");
	public static final DeliveryChannelEnum email = new DeliveryChannelEnum("email");

	private DeliveryChannelEnum(String value) {
		super(value);
	}

	public static DeliveryChannelEnum fromString(String value) {
		return (DeliveryChannelEnum) lookup(DeliveryChannelEnum.class, value);
	}
}
