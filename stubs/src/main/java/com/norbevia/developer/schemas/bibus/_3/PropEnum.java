/* Stand-in for the reporting server's web-service schema type: the names of content-store object properties. */
package com.norbevia.developer.schemas.bibus._3;

import java.util.HashMap;

public class PropEnum implements java.io.Serializable {
	private static final HashMap table = new HashMap();
	private final String value;

	protected PropEnum(String value) {
		this.value = value;
		table.put(value, this);
	}

	public static final String _allowNotification = "allowNotification";
	public static final String _ancestors = "ancestors";
	public static final String _base = "base";
	public static final String _burstKey = "burstKey";
	public static final String _channel = "channel";
	public static final String _data = "data";
	public static final String _dataSize = "dataSize";
	public static final String _dataType = "dataType";
	public static final String _defaultName = "defaultName";
	public static final String _defaultOutputFormat = "defaultOutputFormat";
	public static final String _definition = "definition";
	public static final String _description = "description";
	public static final String _email = "email";
	public static final String _format = "format";
	public static final String _link = "link";
	public static final String _locale = "locale";
	public static final String _mobileDeviceID = "mobileDeviceID";
	public static final String _name = "name";
	public static final String _notificationEMail = "notificationEMail";
	public static final String _notificationList = "notificationList";
	public static final String _objectClass = "objectClass";
	public static final String _permissions = "permissions";
	public static final String _producer = "producer";
	public static final String _recipientsEMail = "recipientsEMail";
	public static final String _screenTip = "screenTip";
	public static final String _searchPath = "searchPath";
	public static final String _state = "state";
	public static final String _storeID = "storeID";
	public static final String _title = "title";
	public static final String _uri = "uri";
	public static final String _givenName = "givenName";
	public static final String _surname = "surname";
	public static final String _userName = "userName";
	public static final String _tenantID = "tenantID";
	public static final String _options = "options";
	public static final String _target = "target";

	public static final PropEnum allowNotification = new PropEnum(_allowNotification);
	public static final PropEnum ancestors = new PropEnum(_ancestors);
	public static final PropEnum base = new PropEnum(_base);
	public static final PropEnum burstKey = new PropEnum(_burstKey);
	public static final PropEnum channel = new PropEnum(_channel);
	public static final PropEnum data = new PropEnum(_data);
	public static final PropEnum dataSize = new PropEnum(_dataSize);
	public static final PropEnum dataType = new PropEnum(_dataType);
	public static final PropEnum defaultName = new PropEnum(_defaultName);
	public static final PropEnum defaultOutputFormat = new PropEnum(_defaultOutputFormat);
	public static final PropEnum definition = new PropEnum(_definition);
	public static final PropEnum description = new PropEnum(_description);
	public static final PropEnum email = new PropEnum(_email);
	public static final PropEnum format = new PropEnum(_format);
	public static final PropEnum link = new PropEnum(_link);
	public static final PropEnum locale = new PropEnum(_locale);
	public static final PropEnum mobileDeviceID = new PropEnum(_mobileDeviceID);
	public static final PropEnum name = new PropEnum(_name);
	public static final PropEnum notificationEMail = new PropEnum(_notificationEMail);
	public static final PropEnum notificationList = new PropEnum(_notificationList);
	public static final PropEnum objectClass = new PropEnum(_objectClass);
	public static final PropEnum permissions = new PropEnum(_permissions);
	public static final PropEnum producer = new PropEnum(_producer);
	public static final PropEnum recipientsEMail = new PropEnum(_recipientsEMail);
	public static final PropEnum screenTip = new PropEnum(_screenTip);
	public static final PropEnum searchPath = new PropEnum(_searchPath);
	public static final PropEnum state = new PropEnum(_state);
	public static final PropEnum storeID = new PropEnum(_storeID);
	public static final PropEnum title = new PropEnum(_title);
	public static final PropEnum uri = new PropEnum(_uri);
	public static final PropEnum givenName = new PropEnum(_givenName);
	public static final PropEnum surname = new PropEnum(_surname);
	public static final PropEnum userName = new PropEnum(_userName);
	public static final PropEnum tenantID = new PropEnum(_tenantID);
	public static final PropEnum options = new PropEnum(_options);
	public static final PropEnum target = new PropEnum(_target);

	public String getValue() {
		return value;
	}

	public static PropEnum fromValue(String value) {
		PropEnum e = (PropEnum) table.get(value);
		if (e == null) throw new IllegalArgumentException("no PropEnum value " + value);
		return e;
	}

	public static PropEnum fromString(String value) {
		return fromValue(value);
	}

	public boolean equals(Object o) {
		return o instanceof PropEnum && value.equals(((PropEnum) o).value);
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
