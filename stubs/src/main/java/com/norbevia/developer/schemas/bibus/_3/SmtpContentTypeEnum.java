/* Stand-in for the reporting server's web-service schema type: the multipart type of a composite e-mail part. */
package com.norbevia.developer.schemas.bibus._3;

public class SmtpContentTypeEnum extends BusEnum {
	public static final SmtpContentTypeEnum alternative = new SmtpContentTypeEnum("alternative");
	public static final SmtpContentTypeEnum mixed = new SmtpContentTypeEnum("mixed");
	public static final SmtpContentTypeEnum related = new SmtpContentTypeEnum("related");

	private SmtpContentTypeEnum(String value) {
		super(value);
	}

	public static SmtpContentTypeEnum fromString(String value) {
		return (SmtpContentTypeEnum) lookup(SmtpContentTypeEnum.class, value);
	}
}
