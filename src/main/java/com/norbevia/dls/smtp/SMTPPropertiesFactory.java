/*
 * Builds the java.util.Properties that configure a JavaMail SMTP session from the application's
 * CRNProperties settings. The public getProperties passes the shared CRNProperties instance to the
 * package-private overload. That overload reads each setting through getProp, puts in a default or
 * an empty string when a value is missing or its read throws, and logs an audit entry for each
 * failed read. TLS settings come from MailUtil, not from the passed properties. Each call also
 * sets two MIME encoding options as JVM-wide system properties.
 */
package com.norbevia.dls.smtp;

import com.norbevia.dls.DLSCategory;
import com.norbevia.jsmcommon.i18n.I18NCode;
import com.norbevia.jsmcommon.logging.AuditStatus;
import com.norbevia.jsmcommon.logging.SDSLevel;
import com.norbevia.jsmcommon.logging.SDSLogger;
import com.norbevia.jsmcommon.mailUtils.MailUtil;
import com.norbevia.jsmcommon.property.CRNProperties;
import com.norbevia.jsmcommon.property.PropertiesException;
import com.norbevia.jsmcommon.util.AuditPropUtil;
import com.norbevia.jsmcommon.util.AuditProperties;

import java.util.Properties;

/**
 * Has only static members and a private constructor, so it is used through its static
 * getProperties methods and is never instantiated.
 */
public class SMTPPropertiesFactory implements SMTPProperties {

	/**
	 * Used when the mail server string has no colon, and also when the port part parses to a
	 * negative number.
	 */
	public static final String DEFAULT_PORT = "25";
	public static final String DEFAULT_ENCODING = "UTF-8";
	public static final String DEFAULT_SENDER_VALUE = "default@mailer.example";

	private SMTPPropertiesFactory() {
	}

	public static Properties getProperties() {
		CRNProperties theProperties = CRNProperties.getInstance();
		return getProperties(theProperties);
	}

	/**
	 * Package-private overload that takes the property source as a parameter, so a caller in this
	 * package can supply its own CRNProperties instead of the shared instance.
	 */
	static Properties getProperties(CRNProperties theProperties) {
		String mailServer;
		String host = null;
		String port = DEFAULT_PORT;
		String user = null;
		String password = null;
		String emailEncoding = null;
		String defaultSender = null;
                String SSLencryptionEnabled ="false";

                
		try {
			// get the transport mailserver,
			// split up to host:port
			mailServer = getProp("smtpMailServer",theProperties);
		} catch (PropertiesException ex) {
			// we have to assume there is no smtp server
			mailServer = "";
                         AuditProperties ap       = AuditPropUtil.doProps(SMTPPropertiesFactory.class,
			"Failure");
                        SDSLogger.getLogger(DLSCategory.TRACE).log(SDSLevel.ERROR, I18NCode.MSG_FAILED_TO_READ_PROPERTIES, ap);
		}
		// mailServer is never null here, because getProp turns a missing key into an empty string
		// and the catch also sets it to empty; with no colon, the whole string becomes the host.
		host = mailServer;
		// Splits at the last colon. For example, "mail.example:587" gives host "mail.example" and
		// port "587", while "mail.example:" gives an empty port, and then the port check below is
		// skipped.
		if (mailServer.length() > 0
			&& mailServer.lastIndexOf(":") != -1 ) {
			host = mailServer.substring(0, mailServer.lastIndexOf(":"));
			port = mailServer
					.substring(mailServer.lastIndexOf(":") + 1,
							mailServer.length());
		}
		// if the port is less than 0, use default port 25
		if( (port != null &&  port.length() > 0) ) {
			// Only a negative number is replaced, so "-1" becomes "25" but "0" is kept; a
			// non-numeric port is logged as fatal and left as it was.
			try {
				if( Integer.parseInt(port) < 0 ) {
					port = DEFAULT_PORT;
				}
			} catch (NumberFormatException nfe) {
                                AuditProperties ap       = AuditPropUtil.doProps(SMTPPropertiesFactory.class,
			         "Failure");
                                SDSLogger.getLogger(DLSCategory.TRACE).log(SDSLevel.FATAL, I18NCode.MSG_SMTP_PORT_WRONG_FORMAT,new String[] {nfe.getMessage()+""},ap );
			}
		}

		// An empty host, meaning no server was configured or the read failed, is only logged; the
		// method carries on and returns an empty mail.smtp.host.
		if( host.length() == 0 ) {
                        AuditProperties ap       = AuditPropUtil.doProps(SMTPPropertiesFactory.class,
			"Warning");
			SDSLogger.getLogger(DLSCategory.TRACE).log(SDSLevel.ERROR, I18NCode.MSG_NO_SMTP_SERVER_IS_DEFINED,ap);
		} else {
                        AuditProperties ap       = AuditPropUtil.doProps(SMTPPropertiesFactory.class,
			AuditStatus.BLANK);
			SDSLogger.getLogger(DLSCategory.TRACE).log(SDSLevel.INFO, I18NCode.MSG_SMTP_SERVER_DEFINED,
                        new String[] {host, port},ap);
		}
		// Each failed read from here on falls back to an empty string, so the later length, trim
		// and equals calls never see null.
		try {
			// get the name of the smtp user
			user = getProp("username",theProperties);
		} catch (PropertiesException ex) {
			user = "";
                        AuditProperties ap       = AuditPropUtil.doProps(SMTPPropertiesFactory.class,
			"Failure");
                        SDSLogger.getLogger(DLSCategory.TRACE).log(SDSLevel.ERROR, I18NCode.MSG_FAILED_TO_READ_PROPERTIES, ap);

		}
		try {
			// get the password for the smtp user
			password = getProp("password",theProperties);
		} catch (PropertiesException ex) {
			password = "";
                        AuditProperties ap       = AuditPropUtil.doProps(SMTPPropertiesFactory.class,
			"Failure");
                        SDSLogger.getLogger(DLSCategory.TRACE).log(SDSLevel.ERROR, I18NCode.MSG_FAILED_TO_READ_PROPERTIES, ap);
		}
		try {
			// get the default email encoding if needed
			emailEncoding = getProp("emailEncoding",theProperties);
		} catch (PropertiesException ex) {
			emailEncoding = "";
                        AuditProperties ap       = AuditPropUtil.doProps(SMTPPropertiesFactory.class,
			"Failure");
                        SDSLogger.getLogger(DLSCategory.TRACE).log(SDSLevel.ERROR, I18NCode.MSG_FAILED_TO_READ_PROPERTIES, ap);
		}
		if (emailEncoding.length() < 1) {
			emailEncoding = DEFAULT_ENCODING;
		}
		try {
			// get the default sender if needed
			defaultSender = getProp("defaultSender",theProperties);
		} catch (PropertiesException ex) {
			defaultSender = "";
                        AuditProperties ap       = AuditPropUtil.doProps(SMTPPropertiesFactory.class,
			"Failure");
                        SDSLogger.getLogger(DLSCategory.TRACE).log(SDSLevel.ERROR, I18NCode.MSG_FAILED_TO_READ_PROPERTIES, ap);
		}
		if (defaultSender.equals("")) {
			defaultSender = DEFAULT_SENDER_VALUE;
		}
		// setup the properties for the mail session

		String authenticate = "false";
		// authenticate only when both a user name and a password are set
		if (user.trim().length() > 0 && password.length() > 0) {
			// The user name is trimmed for this test but the password is not, so a password made
			// only of spaces still turns authentication on.
			authenticate = "true";
		}
                
                try {
			SSLencryptionEnabled = getProp("SSLencryptionEnabled",theProperties);
                        SSLencryptionEnabled=SSLencryptionEnabled.trim();
		} catch (PropertiesException ex) {
                        AuditProperties ap       = AuditPropUtil.doProps(SMTPPropertiesFactory.class,
			"Failure");
			SDSLogger.getLogger(DLSCategory.TRACE).log(SDSLevel.ERROR, I18NCode.MSG_FAILED_TO_READ_PROPERTIES, ap);

		}

		// Properties is a Hashtable, which rejects null values, so every value below is first
		// given a non-null default.
		Properties props = new Properties();

		props.put("mail.smtp.host", host);
		props.put("mail.smtp.port", port);
		props.put("mail.smtp.user", user);
		props.put("mail.smtp.password", password);
		props.put("email.encoding", emailEncoding);
		props.put("default.sender", defaultSender);
		props.put("mail.smtp.auth", authenticate);
		props.put("mail.mime.address.strict", "true");

		props.put("mail.mime.encodeparameters", "false");
                
                props.put("mail.mime.encodefilename", "true");
                
                // Concatenating with an empty string stores MailUtil's result as text, matching
                // the other string-valued entries.
                props.put("mail.ssl.encryption.enabled", "" + MailUtil.isSmtpsEncryptionEnabled());


                // With TLS on, STARTTLS is both enabled and required, so JavaMail fails the
                // connection when the server does not offer it. The protocols come from MailUtil,
                // or "TLSv1.2" when MailUtil returns null or an empty string.
                if( MailUtil.isTlsEnabled() ) {
                	props.put("mail.smtp.starttls.enable", "true");                	
                    props.put("mail.smtp.starttls.required", "true");
                    if(  MailUtil.getSMTP_SSL_Protocols() != null  && MailUtil.getSMTP_SSL_Protocols().length() >0  ) {                    	
                    	props.put("mail.smtp.ssl.protocols", MailUtil.getSMTP_SSL_Protocols());
                    } else {     
                    	props.put("mail.smtp.ssl.protocols", "TLSv1.2");
                    }
                } 
               
		// The three timeouts share one try. If one read throws, the reads after it are skipped,
		// but any timeout already put stays. An empty value adds no key for that timeout.
		try {
			String smtpConnTimeout = getProp("emf.mail.smtp.connectiontimeout",theProperties);
			if (smtpConnTimeout.length() > 0) {
				SDSLogger.getLogger(DLSCategory.TRACE).debug(SMTPPropertiesFactory.class, "MAIL_SMTP_CONNECTION_TIMEOUT:"+smtpConnTimeout);
				props.put("mail.smtp.connectiontimeout",smtpConnTimeout);
			}
			String smtpReadTimeout = getProp("emf.mail.smtp.timeout",theProperties);
			if (smtpReadTimeout.length() > 0) {
				SDSLogger.getLogger(DLSCategory.TRACE).debug(SMTPPropertiesFactory.class, "MAIL_SMTP_READ_TIMEOUT:"+smtpReadTimeout);
				props.put("mail.smtp.timeout",smtpReadTimeout);
			}
			String smtpWriteTimeout = getProp("emf.mail.smtp.writetimeout",theProperties);
			if (smtpWriteTimeout.length() > 0) {
				SDSLogger.getLogger(DLSCategory.TRACE).debug(SMTPPropertiesFactory.class, "MAIL_SMTP_WRITE_TIMEOUT:"+smtpWriteTimeout);
				props.put("mail.smtp.writetimeout",smtpWriteTimeout);
			}
		} catch (PropertiesException e) {
			 AuditProperties ap       = AuditPropUtil.doProps(SMTPPropertiesFactory.class,
			 "Failure");
			 SDSLogger.getLogger(DLSCategory.TRACE).log(SDSLevel.ERROR, I18NCode.MSG_FAILED_TO_READ_PROPERTIES, ap);
		}

		// also set the MIME encoding options as system properties
		System.setProperty("mail.mime.encodeparameters", "false");

		 // These System.setProperty calls change JVM-wide state on every call, so they reach all
		 // mail code in the same JVM, not only the returned session properties.
		 System.setProperty("mail.mime.encodefilename", "true"); 
		 
		return props;
	}

	/**
	 * read the named property from the given properties
	 * 
	 * @param key
	 *            The property to read
	 * @param theProperties
	 *            The properties to read from
	 * 
	 * @return property value if found, empty string if property can't be found
	 * @throws PropertiesException
	 */
	private static String getProp(String key, CRNProperties theProperties)
			throws PropertiesException {
		// Turns a missing key into an empty string so callers can test length rather than null;
		// any PropertiesException goes to the caller.
		String value = theProperties.getProperty(key);
		if (value == null) {
			value = "";
		}
		return value;
	}

}
