/* Stand-in for the reporting server's web-service schema type: the names of the RSS options. */
package com.norbevia.developer.schemas.bibus._3;

public class RssOptionEnum extends BusEnum {
	public static final RssOptionEnum createItem = new RssOptionEnum("createItem");
	public static final RssOptionEnum deleteItem = new RssOptionEnum("deleteItem");
	public static final RssOptionEnum itemDescription = new RssOptionEnum("itemDescription");
	public static final RssOptionEnum itemName = new RssOptionEnum("itemName");
	public static final RssOptionEnum itemScreenTip = new RssOptionEnum("itemScreenTip");
	public static final RssOptionEnum itemTarget = new RssOptionEnum("itemTarget");
	public static final RssOptionEnum itemURI = new RssOptionEnum("itemURI");

	private RssOptionEnum(String value) {
		super(value);
	}

	public static RssOptionEnum fromString(String value) {
		return (RssOptionEnum) lookup(RssOptionEnum.class, value);
	}
}
