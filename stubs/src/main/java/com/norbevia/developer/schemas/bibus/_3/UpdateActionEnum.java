/* Stand-in for the reporting server's web-service schema type: how an add request treats an object that already exists. */
package com.norbevia.developer.schemas.bibus._3;

public class UpdateActionEnum extends BusEnum {
	public static final UpdateActionEnum replace = new UpdateActionEnum("replace");

	private UpdateActionEnum(String value) {
		super(value);
	}

	public static UpdateActionEnum fromString(String value) {
		return (UpdateActionEnum) lookup(UpdateActionEnum.class, value);
	}
}
