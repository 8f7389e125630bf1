/* Stand-in for the reporting server's web-service schema type: how binary content-store data is encoded in a reply. */
package com.norbevia.developer.schemas.bibus._3;

public class EncodingEnum extends BusEnum {
	public static final EncodingEnum base64 = new EncodingEnum("base64");

	private EncodingEnum(String value) {
		super(value);
	}

	public static EncodingEnum fromString(String value) {
		return (EncodingEnum) lookup(EncodingEnum.class, value);
	}
}
