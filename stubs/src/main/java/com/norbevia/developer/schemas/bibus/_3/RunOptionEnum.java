/* Stand-in for the reporting server's web-service schema type: the names of report run options. */
package com.norbevia.developer.schemas.bibus._3;

public class RunOptionEnum extends BusEnum {
	public static final RunOptionEnum outputFormat = new RunOptionEnum("outputFormat");
	public static final RunOptionEnum outputLocale = new RunOptionEnum("outputLocale");

	private RunOptionEnum(String value) {
		super(value);
	}

	public static RunOptionEnum fromString(String value) {
		return (RunOptionEnum) lookup(RunOptionEnum.class, value);
	}
}
