/* Stand-in for the reporting server's web-service schema type: the channels a delivery can go through. */
package com.norbevia.developer.schemas.bibus._3;

import java.util.HashMap;

public class DeliveryChannelEnum implements java.io.Serializable {
	private static final HashMap table = new HashMap();
	private final String value;

	protected DeliveryChannelEnum(String value) {
		this.value = value;
		table.put(value, this);
	}

	public static final String _archive = "archive";
	public static final String _email = "email";

	public static final DeliveryChannelEnum archive = new DeliveryChannelEnum(_archive);
	public static final DeliveryChannelEnum email = new DeliveryChannelEnum(_email);

	public String getValue() {
		return value;
	}

	public static DeliveryChannelEnum fromValue(String value) {
		DeliveryChannelEnum e = (DeliveryChannelEnum) table.get(value);
		if (e == null) throw new IllegalArgumentException("no DeliveryChannelEnum value " + value);
		return e;
	}

	public static DeliveryChannelEnum fromString(String value) {
		return fromValue(value);
	}

	public boolean equals(Object o) {
		return o instanceof DeliveryChannelEnum && value.equals(((DeliveryChannelEnum) o).value);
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
