/* Stand-in for the reporting server's web-service schema type: the content disposition of an e-mail part. */
package com.norbevia.developer.schemas.bibus._3;

public class SmtpContentDispositionEnum extends BusEnum {
	public static final SmtpContentDispositionEnum inline = new SmtpContentDispositionEnum("inline");
	public static final SmtpContentDispositionEnum attachment = new SmtpContentDispositionEnum("attachment");

	private SmtpContentDispositionEnum(String value) {
		super(value);
	}

	public static SmtpContentDispositionEnum fromString(String value) {
		return (SmtpContentDispositionEnum) lookup(SmtpContentDispositionEnum.class, value);
	}
}
