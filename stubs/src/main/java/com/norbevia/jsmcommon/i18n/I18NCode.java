/*
 * Stand-in for the framework's message code type: a typed constant naming a key in a message bundle.
 * I18NUtil renders it from the bundle named by getBundleName().
 */
package com.norbevia.jsmcommon.i18n;

import java.io.Serializable;

public class I18NCode implements Serializable
{
	/** the bundle holding the framework's own messages */
	private static final String BUNDLE = "com.norbevia.jsmcommon.i18n.messages";

	private final String m_name;
	private final String m_bundleName;

	protected I18NCode(String name, String bundleName)
	{
		m_name = name;
		m_bundleName = bundleName;
	}

	private I18NCode(String name)
	{
		this(name, BUNDLE);
	}

	public String getName() { return m_name; }

	public String getBundleName() { return m_bundleName; }

	public String toString() { return m_name; }

	public static final I18NCode AGENT_RUN_ERROR = new I18NCode("AGENT_RUN_ERROR");
	public static final I18NCode ERROR_STARTING_JMS_SERVICE = new I18NCode("ERROR_STARTING_JMS_SERVICE");
	public static final I18NCode ERROR_STOPPING_JMS_SERVICE = new I18NCode("ERROR_STOPPING_JMS_SERVICE");
	public static final I18NCode GEN_3RD_PARTY_FAULT = new I18NCode("GEN_3RD_PARTY_FAULT");
	public static final I18NCode GEN_CM_QUERY_ERROR = new I18NCode("GEN_CM_QUERY_ERROR");
	public static final I18NCode GEN_CM_UPDATE_ERROR = new I18NCode("GEN_CM_UPDATE_ERROR");
	public static final I18NCode MSG_ATTACHMENT_REMOVED = new I18NCode("MSG_ATTACHMENT_REMOVED");
	public static final I18NCode MSG_ATTACHMENT_SIZE_LIMIT_EXCEEDED = new I18NCode("MSG_ATTACHMENT_SIZE_LIMIT_EXCEEDED");
	public static final I18NCode MSG_AUTHENTICATION_ERROR_IN_THE_MAIL_DISPATCHER = new I18NCode("MSG_AUTHENTICATION_ERROR_IN_THE_MAIL_DISPATCHER");
	public static final I18NCode MSG_BINDING_CONTEXT_CLASSPATH_ERROR = new I18NCode("MSG_BINDING_CONTEXT_CLASSPATH_ERROR");
	public static final I18NCode MSG_CONFIG_PROPERTY_EXCP = new I18NCode("MSG_CONFIG_PROPERTY_EXCP");
	public static final I18NCode MSG_CONTENT_REMOVED = new I18NCode("MSG_CONTENT_REMOVED");
	public static final I18NCode MSG_CONTENT_SIZE_LIMIT_EXCEEDED = new I18NCode("MSG_CONTENT_SIZE_LIMIT_EXCEEDED");
	public static final I18NCode MSG_COULD_NOT_CONNECT_TO_MAIL_SERVER = new I18NCode("MSG_COULD_NOT_CONNECT_TO_MAIL_SERVER");
	public static final I18NCode MSG_CREATE_ERROR = new I18NCode("MSG_CREATE_ERROR");
	public static final I18NCode MSG_EMAIL_DELIVERED = new I18NCode("MSG_EMAIL_DELIVERED");
	public static final I18NCode MSG_EMAIL_NOT_DELIVERED = new I18NCode("MSG_EMAIL_NOT_DELIVERED");
	public static final I18NCode MSG_FAILED_TO_READ_PROPERTIES = new I18NCode("MSG_FAILED_TO_READ_PROPERTIES");
	public static final I18NCode MSG_GENERAL_SEND_SMTP_FAIL = new I18NCode("MSG_GENERAL_SEND_SMTP_FAIL");
	public static final I18NCode MSG_INSUFFICIENT_USER_CAPABILITIES = new I18NCode("MSG_INSUFFICIENT_USER_CAPABILITIES");
	public static final I18NCode MSG_NO_SMTP_SERVER_IS_DEFINED = new I18NCode("MSG_NO_SMTP_SERVER_IS_DEFINED");
	public static final I18NCode MSG_NO_VALID_RECIPIENTS = new I18NCode("MSG_NO_VALID_RECIPIENTS");
	public static final I18NCode MSG_OBJECT_IS_NULL = new I18NCode("MSG_OBJECT_IS_NULL");
	public static final I18NCode MSG_SMTP_MSG_ADDRESS_INVALID = new I18NCode("MSG_SMTP_MSG_ADDRESS_INVALID");
	public static final I18NCode MSG_SMTP_PORT_WRONG_FORMAT = new I18NCode("MSG_SMTP_PORT_WRONG_FORMAT");
	public static final I18NCode MSG_SMTP_SERVER_DEFINED = new I18NCode("MSG_SMTP_SERVER_DEFINED");
	public static final I18NCode MSG_SMTP_SERVER_SESSION_COMPLETED = new I18NCode("MSG_SMTP_SERVER_SESSION_COMPLETED");
	public static final I18NCode MSG_SMTP_SERVER_SESSION_STARTED = new I18NCode("MSG_SMTP_SERVER_SESSION_STARTED");
	public static final I18NCode MSG_UNABLE_EST_JMS_CONNECTION = new I18NCode("MSG_UNABLE_EST_JMS_CONNECTION");
	public static final I18NCode MSG_UNABLE_QUEUE_MESSAGE = new I18NCode("MSG_UNABLE_QUEUE_MESSAGE");
	public static final I18NCode MSG_UNABLE_RECOVER_JMS_MESSAGE = new I18NCode("MSG_UNABLE_RECOVER_JMS_MESSAGE");
	public static final I18NCode MSG_UNABLE_TO_SEND_MESSAGE_TO_EMAILADDRESS = new I18NCode("MSG_UNABLE_TO_SEND_MESSAGE_TO_EMAILADDRESS");
	public static final I18NCode MSG_UNKNOWN_MAIL_SERVER_HOST = new I18NCode("MSG_UNKNOWN_MAIL_SERVER_HOST");
	public static final I18NCode MSG_WAITING_ON_EMAIL = new I18NCode("MSG_WAITING_ON_EMAIL");
}
