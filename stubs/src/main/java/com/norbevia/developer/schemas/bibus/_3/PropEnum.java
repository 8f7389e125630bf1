/* Stand-in for the reporting server's web-service schema type: the names of content-store object properties. */
package com.norbevia.developer.schemas.bibus._3;

public class PropEnum extends BusEnum {
	public static final PropEnum allowNotification = new PropEnum("allowNotification");
	public static final PropEnum ancestors = new PropEnum("ancestors");
	public static final PropEnum base = new PropEnum("base");
	public static final PropEnum burstKey = new PropEnum("burstKey");
	public static final PropEnum channel = new PropEnum("channel");
	public static final PropEnum data = new PropEnum("data");
	public static final PropEnum dataSize = new PropEnum("dataSize");
	public static final PropEnum dataType = new PropEnum("dataType");
	public static final PropEnum defaultName = new PropEnum("defaultName");
	public static final PropEnum defaultOutputFormat = new PropEnum("defaultOutputFormat");
	public static final PropEnum definition = new PropEnum("definition");
	public static final PropEnum description = new PropEnum("description");
	public static final PropEnum email = new PropEnum("email");
	public static final PropEnum format = new PropEnum("format");
	public static final PropEnum link = new PropEnum("link");
	public static final PropEnum locale = new PropEnum("locale");
	public static final PropEnum mobileDeviceID = new PropEnum("mobileDeviceID");
	public static final PropEnum name = new PropEnum("name");
	public static final PropEnum notificationEMail = new PropEnum("notificationEMail");
	public static final PropEnum notificationList = new PropEnum("notificationList");
	public static final PropEnum objectClass = new PropEnum("objectClass");
	public static final PropEnum permissions = new PropEnum("permissions");
	public static final PropEnum producer = new PropEnum("producer");
	public static final PropEnum recipientsEMail = new PropEnum("recipientsEMail");
	public static final PropEnum screenTip = new PropEnum("screenTip");
	public static final PropEnum searchPath = new PropEnum("searchPath");
	public static final PropEnum state = new PropEnum("state");
	public static final PropEnum storeID = new PropEnum("storeID");
	public static final PropEnum title = new PropEnum("title");
	public static final PropEnum uri = new PropEnum("uri");
	public static final PropEnum givenName = new PropEnum("givenName");
	public static final PropEnum surname = new PropEnum("surname");
	public static final PropEnum userName = new PropEnum("userName");
	public static final PropEnum tenantID = new PropEnum("tenantID");
	public static final PropEnum target = new PropEnum("target");

	private PropEnum(String value) {
		super(value);
	}

	public static PropEnum fromString(String value) {
		return (PropEnum) lookup(PropEnum.class, value);
	}
}
