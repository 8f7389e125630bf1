/* Stand-in for the reporting server's web-service schema type: the names of the delivery service's options. */
package com.norbevia.developer.schemas.bibus._3;

import java.util.HashMap;

public class DeliveryOptionEnum implements java.io.Serializable {
	private static final HashMap table = new HashMap();
	private final String value;

	protected DeliveryOptionEnum(String value) {
		this.value = value;
		table.put(value, this);
	}

	public static final String _bcc = "bcc";
	public static final String _bccAddress = "bccAddress";
	public static final String _cc = "cc";
	public static final String _ccAddress = "ccAddress";
	public static final String _channel = "channel";
	public static final String _characterSetEncoding = "characterSetEncoding";
	public static final String _memoPart = "memoPart";
	public static final String _notificationList = "notificationList";
	public static final String _subject = "subject";
	public static final String _to = "to";
	public static final String _toAddress = "toAddress";

	public static final DeliveryOptionEnum bcc = new DeliveryOptionEnum(_bcc);
	public static final DeliveryOptionEnum bccAddress = new DeliveryOptionEnum(_bccAddress);
	public static final DeliveryOptionEnum cc = new DeliveryOptionEnum(_cc);
	public static final DeliveryOptionEnum ccAddress = new DeliveryOptionEnum(_ccAddress);
	public static final DeliveryOptionEnum channel = new DeliveryOptionEnum(_channel);
	public static final DeliveryOptionEnum characterSetEncoding = new DeliveryOptionEnum(_characterSetEncoding);
	public static final DeliveryOptionEnum memoPart = new DeliveryOptionEnum(_memoPart);
	public static final DeliveryOptionEnum notificationList = new DeliveryOptionEnum(_notificationList);
	public static final DeliveryOptionEnum subject = new DeliveryOptionEnum(_subject);
	public static final DeliveryOptionEnum to = new DeliveryOptionEnum(_to);
	public static final DeliveryOptionEnum toAddress = new DeliveryOptionEnum(_toAddress);

	public String getValue() {
		return value;
	}

	public static DeliveryOptionEnum fromValue(String value) {
		DeliveryOptionEnum e = (DeliveryOptionEnum) table.get(value);
		if (e == null) throw new IllegalArgumentException("no DeliveryOptionEnum value " + value);
		return e;
	}

	public static DeliveryOptionEnum fromString(String value) {
		return fromValue(value);
	}

	public boolean equals(Object o) {
		return o instanceof DeliveryOptionEnum && value.equals(((DeliveryOptionEnum) o).value);
	}

	public int hashCode() {
		return value.hashCode();
	}

	public String toString() {
		return value;
	}

	private Object readResolve() {
		return fromValue(value);
	}
}
