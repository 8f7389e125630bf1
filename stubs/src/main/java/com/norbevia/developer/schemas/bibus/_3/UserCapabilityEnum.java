/* Stand-in for the reporting server's web-service schema type: the user capabilities that secure features. */
package com.norbevia.developer.schemas.bibus._3;

public class UserCapabilityEnum extends BusEnum {
	public static final UserCapabilityEnum canAttach = new UserCapabilityEnum("canAttach");
	public static final UserCapabilityEnum canEmail = new UserCapabilityEnum("canEmail");
	public static final UserCapabilityEnum canEmailAsDeliveryOption = new UserCapabilityEnum("canEmailAsDeliveryOption");
	public static final UserCapabilityEnum canIncludeLinkInEmail = new UserCapabilityEnum("canIncludeLinkInEmail");
	public static final UserCapabilityEnum canShareUsingEmail = new UserCapabilityEnum("canShareUsingEmail");
	public static final UserCapabilityEnum canTypeInEmail = new UserCapabilityEnum("canTypeInEmail");
	public static final UserCapabilityEnum canUsePortalAdministrationTool = new UserCapabilityEnum("canUsePortalAdministrationTool");

	private UserCapabilityEnum(String value) {
		super(value);
	}

	public static UserCapabilityEnum fromString(String value) {
		return (UserCapabilityEnum) lookup(UserCapabilityEnum.class, value);
	}
}
