/*
 * Stand-in for the framework's mail settings: protocol and TLS/SSL choices read from the server
 * settings. Keys: "SSLencryptionEnabled" (true: SMTPS), "emf.mail.smtp.starttls.enabled" (true:
 * STARTTLS required), "emf.mail.smtp.ssl.protocols" (e.g. "TLSv1.2 TLSv1.3"; empty: default).
 */
package com.norbevia.jsmcommon.mailUtils;

import com.norbevia.jsmcommon.property.CRNProperties;

public final class MailUtil
{
	public static final String SSL_ENCRYPTION_ENABLED = "SSLencryptionEnabled";
	public static final String TLS_ENABLED = "emf.mail.smtp.starttls.enabled";
	public static final String SSL_PROTOCOLS = "emf.mail.smtp.ssl.protocols";

	public static boolean isSmtpsEncryptionEnabled()
	{
		return CRNProperties.getInstance().getBoolAdvancedPropertyValue(SSL_ENCRYPTION_ENABLED, false);
	}

	/** "smtps" when SSL encryption is on, else "smtp". */
	public static String getMailProtocol()
	{
		return isSmtpsEncryptionEnabled() ? "smtps" : "smtp";
	}

	public static boolean isTlsEnabled()
	{
		return CRNProperties.getInstance().getBoolAdvancedPropertyValue(TLS_ENABLED, false);
	}

	/** The SSL protocols to allow, or null when not set. */
	public static String getSMTP_SSL_Protocols()
	{
		try
		{
			String v = CRNProperties.getInstance().getProperty(SSL_PROTOCOLS);
			return v == null || v.trim().length() == 0 ? null : v.trim();
		}
		catch (Exception e)
		{
			return null;
		}
	}
}
