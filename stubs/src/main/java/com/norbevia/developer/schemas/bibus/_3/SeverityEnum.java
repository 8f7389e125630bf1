/* Stand-in for the reporting server's web-service schema type: the severity of a message. */
package com.norbevia.developer.schemas.bibus._3;

public class SeverityEnum extends BusEnum {
	public static final SeverityEnum fatal = new SeverityEnum("fatal");
	public static final SeverityEnum error = new SeverityEnum("error");
	public static final SeverityEnum warn = new SeverityEnum("warn");

	private SeverityEnum(String value) {
		super(value);
	}

	public static SeverityEnum fromString(String value) {
		return (SeverityEnum) lookup(SeverityEnum.class, value);
	}
}
