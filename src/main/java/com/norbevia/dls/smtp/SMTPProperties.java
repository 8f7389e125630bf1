/*
 * Names the property keys used to configure mail sessions; the mail.smtp and mail.pop3 ones are
 * JavaMail session keys, and the dispatcher reads HOST and PORT back from the session properties
 * for its log and error messages.
 */
package com.norbevia.dls.smtp;

public interface SMTPProperties
{
	public static final String HOST				= "mail.smtp.host";
	public static final String PORT 			= "mail.smtp.port";
	public static final String USER 			= "mail.smtp.user";
	public static final String PASSWORD			= "mail.smtp.password";
	/**
	 * JavaMail interprets these three timeouts as milliseconds.
	 */
	public static final String SMTP_CONNECTION_TIMEOUT = "mail.smtp.connectiontimeout";
	public static final String SMTP_READ_TIMEOUT = "mail.smtp.timeout";
	public static final String SMTP_WRITE_TIMEOUT = "mail.smtp.writetimeout";
    public static final String EMAIL_ENCODING   = "email.encoding";
    public static final String DEFAULT_SENDER   = "default.sender";
    public static final String AUTHENTICATE 	= "mail.smtp.auth";
    public static final String POP3_HOST 		= "mail.pop3.host";
    public static final String POP3_PASSWORD 	= "mail.pop3.password";
    public static final String POP3_USER 		= "mail.pop3.user";
    public static final String POP3_PORT 		= "mail.pop3.port";
    public static final String STRICT_MIME		= "mail.mime.address.strict";
    public static final String SSL_ENCRYPTION_ENABLED		= "mail.ssl.encryption.enabled";
    /**
     * STARTTLS upgrades a plain connection to TLS; with the required key set, JavaMail fails the
     * connection if the server does not support it.
     */
    public static final String TLS_ENCRYPTION_ENABLED		= "mail.smtp.starttls.enable";
    public static final String TLS_ENCRYPTION_REQUIRED		= "mail.smtp.starttls.required";
    public static final String MAIL_MIME_ENCODEDPARAMS = "mail.mime.encodeparameters";
    public static final String MAIL_MIME_ENCODEFILENAME = "mail.mime.encodefilename";
}
