/* Stand-in for the reporting server's web-service schema type: the user capabilities that secure features. */
package com.norbevia.developer.schemas.bibus._3;

import java.util.HashMap;

public class UserCapabilityEnum implements java.io.Serializable {
	private static final HashMap table = new HashMap();
	private final String value;

	protected UserCapabilityEnum(String value) {
		this.value = value;
		table.put(value, this);
	}

	public static final String _canAttach = "canAttach";
	public static final String _canEmail = "canEmail";
	public static final String _canEmailAsDeliveryOption = "canEmailAsDeliveryOption";
	public static final String _canIncludeLinkInEmail = "canIncludeLinkInEmail";
	public static final String _canShareUsingEmail = "canShareUsingEmail";
	public static final String _canTypeInEmail = "canTypeInEmail";
	public static final String _canUsePortalAdministrationTool = "canUsePortalAdministrationTool";

	public static final UserCapabilityEnum canAttach = new UserCapabilityEnum(_canAttach);
	public static final UserCapabilityEnum canEmail = new UserCapabilityEnum(_canEmail);
	public static final UserCapabilityEnum canEmailAsDeliveryOption = new UserCapabilityEnum(_canEmailAsDeliveryOption);
	public static final UserCapabilityEnum canIncludeLinkInEmail = new UserCapabilityEnum(_canIncludeLinkInEmail);
	public static final UserCapabilityEnum canShareUsingEmail = new UserCapabilityEnum(_canShareUsingEmail);
	public static final UserCapabilityEnum canTypeInEmail = new UserCapabilityEnum(_canTypeInEmail);
	public static final UserCapabilityEnum canUsePortalAdministrationTool = new UserCapabilityEnum(_canUsePortalAdministrationTool);

	public String getValue() {
		return value;
	}

	public static UserCapabilityEnum fromValue(String value) {
		UserCapabilityEnum e = (UserCapabilityEnum) table.get(value);
		if (e == null) throw new IllegalArgumentException("no UserCapabilityEnum value " + value);
		return e;
	}

	public static UserCapabilityEnum fromString(String value) {
		return fromValue(value);
	}

	public boolean equals(Object o) {
		return o instanceof UserCapabilityEnum && value.equals(((UserCapabilityEnum) o).value);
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
