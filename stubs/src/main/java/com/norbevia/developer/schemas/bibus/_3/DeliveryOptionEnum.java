/* Stand-in for the reporting server's web-service schema type: the names of the delivery service's options. */
package com.norbevia.developer.schemas.bibus._3;

public class DeliveryOptionEnum extends BusEnum {
	public static final DeliveryOptionEnum bcc = new DeliveryOptionEnum("bcc");
	public static final DeliveryOptionEnum bccAddress = new DeliveryOptionEnum("bccAddress");
	public static final DeliveryOptionEnum cc = new DeliveryOptionEnum("cc");
	public static final DeliveryOptionEnum ccAddress = new DeliveryOptionEnum("ccAddress");
	public static final DeliveryOptionEnum channel = new DeliveryOptionEnum("channel");
	public static final DeliveryOptionEnum characterSetEncoding = new DeliveryOptionEnum("characterSetEncoding");
	public static final DeliveryOptionEnum memoPart = new DeliveryOptionEnum("memoPart");
	public static final DeliveryOptionEnum notificationList = new DeliveryOptionEnum("notificationList");
	public static final DeliveryOptionEnum subject = new DeliveryOptionEnum("subject");
	public static final DeliveryOptionEnum to = new DeliveryOptionEnum("to");
	public static final DeliveryOptionEnum toAddress = new DeliveryOptionEnum("toAddress");

	private DeliveryOptionEnum(String value) {
		super(value);
	}

	public static DeliveryOptionEnum fromString(String value) {
		return (DeliveryOptionEnum) lookup(DeliveryOptionEnum.class, value);
	}
}
