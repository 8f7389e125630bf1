/* Stand-in for the reporting server's web-service schema type: the output formats of a legacy cube report. */
package com.norbevia.developer.schemas.bibus._3;

public class PowerPlay8OutputFormatEnum extends BusEnum {
	public static final PowerPlay8OutputFormatEnum HTML = new PowerPlay8OutputFormatEnum("HTML");
	public static final PowerPlay8OutputFormatEnum PDF = new PowerPlay8OutputFormatEnum("PDF");
	public static final PowerPlay8OutputFormatEnum XLS = new PowerPlay8OutputFormatEnum("XLS");

	private PowerPlay8OutputFormatEnum(String value) {
		super(value);
	}

	public static PowerPlay8OutputFormatEnum fromString(String value) {
		return (PowerPlay8OutputFormatEnum) lookup(PowerPlay8OutputFormatEnum.class, value);
	}
}
