/* Stand-in for the reporting server's web-service schema type: the names of the RSS options. */
package com.norbevia.developer.schemas.bibus._3;

import java.util.HashMap;

public class RssOptionEnum implements java.io.Serializable {
	private static final HashMap table = new HashMap();
	private final String value;

	protected RssOptionEnum(String value) {
		this.value = value;
		table.put(value, this);
	}

	public static final String _createItem = "createItem";
	public static final String _deleteItem = "deleteItem";
	public static final String _itemDescription = "itemDescription";
	public static final String _itemName = "itemName";
	public static final String _itemScreenTip = "itemScreenTip";
	public static final String _itemTarget = "itemTarget";
	public static final String _itemURI = "itemURI";

	public static final RssOptionEnum createItem = new RssOptionEnum(_createItem);
	public static final RssOptionEnum deleteItem = new RssOptionEnum(_deleteItem);
	public static final RssOptionEnum itemDescription = new RssOptionEnum(_itemDescription);
	public static final RssOptionEnum itemName = new RssOptionEnum(_itemName);
	public static final RssOptionEnum itemScreenTip = new RssOptionEnum(_itemScreenTip);
	public static final RssOptionEnum itemTarget = new RssOptionEnum(_itemTarget);
	public static final RssOptionEnum itemURI = new RssOptionEnum(_itemURI);

	public String getValue() {
		return value;
	}

	public static RssOptionEnum fromValue(String value) {
		RssOptionEnum e = (RssOptionEnum) table.get(value);
		if (e == null) throw new IllegalArgumentException("no RssOptionEnum value " + value);
		return e;
	}

	public static RssOptionEnum fromString(String value) {
		return fromValue(value);
	}

	public boolean equals(Object o) {
		return o instanceof RssOptionEnum && value.equals(((RssOptionEnum) o).value);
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
