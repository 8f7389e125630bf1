/*
 * Defines the fixed set of message codes the delivery service uses: each constant passes its own
 * field name and this class's bundle name to the I18NCode constructor. Because the constructor is
 * private, code outside this class can only use these constants and cannot create new codes. The
 * message text itself is not held here; it lives in the bundle under the same name.
 */
package com.norbevia.dls.i18n;

import com.norbevia.jsmcommon.i18n.I18NCode;

/**
 * Message codes of the delivery service. The texts are in the bundle
 * com/norbevia/dls/i18n/dlsMessages.properties, keyed by the code's name.
 */
public class DlsI18NCode extends I18NCode
{
	private static final long serialVersionUID = 1L;

	/** The bundle holding the delivery service messages */
	public static final String BUNDLE = "com.norbevia.dls.i18n.dlsMessages";

	/**
	 * Private, so the constants below are the only instances. Adding a message means adding a
	 * constant here and a key with the same text to the bundle.
	 */
	private DlsI18NCode(String name)
	{
		// Every code shares one bundle. The name passed in is the key used there, so the string
		// and the bundle key must agree character for character.
		super(name, BUNDLE);
	}

	/**
	 * The constants are listed in alphabetical order, and each string repeats its field name
	 * exactly. BUNDLE is a compile-time constant declared above, so its value is already in place
	 * when these static initializers run.
	 */
	public static final DlsI18NCode MSG_DS_ATTACHMENT_PROCESSING_ERROR = new DlsI18NCode("MSG_DS_ATTACHMENT_PROCESSING_ERROR");
	public static final DlsI18NCode MSG_DS_BAD_SMTP_PROPS = new DlsI18NCode("MSG_DS_BAD_SMTP_PROPS");
	public static final DlsI18NCode MSG_DS_CANNOT_PROCESS_REPORT_OUTPUTS = new DlsI18NCode("MSG_DS_CANNOT_PROCESS_REPORT_OUTPUTS");
	public static final DlsI18NCode MSG_DS_CANNOT_RETRIEVE_PATH = new DlsI18NCode("MSG_DS_CANNOT_RETRIEVE_PATH");
	public static final DlsI18NCode MSG_DS_CANNOT_UNLOCK_REPORT_OUTPUTS = new DlsI18NCode("MSG_DS_CANNOT_UNLOCK_REPORT_OUTPUTS");
	public static final DlsI18NCode MSG_DS_CANNOT_WRITE_REPORT_OUTPUT = new DlsI18NCode("MSG_DS_CANNOT_WRITE_REPORT_OUTPUT");
	public static final DlsI18NCode MSG_DS_CM_REQUEST_FAULT = new DlsI18NCode("MSG_DS_CM_REQUEST_FAULT");
	/**
	 * The key is the string exactly as written here. If the field name or the string is changed on
	 * its own, the two no longer match, and the bundle key must follow the string, not the field.
	 */
	public static final DlsI18NCode MSG_DS_DEFAULT_OUTPUT_NOT_AVALABLE = new DlsI18NCode("MSG_DS_DEFAULT_OUTPUT_NOT_AVALABLE");
	public static final DlsI18NCode MSG_DS_DUPLICATE_REPORT_OUTPUT = new DlsI18NCode("MSG_DS_DUPLICATE_REPORT_OUTPUT");
	public static final DlsI18NCode MSG_DS_EMPTY_NOTIFICATION = new DlsI18NCode("MSG_DS_EMPTY_NOTIFICATION");
	public static final DlsI18NCode MSG_DS_EVENT_OUTPUT_NOT_AVALABLE = new DlsI18NCode("MSG_DS_EVENT_OUTPUT_NOT_AVALABLE");
	public static final DlsI18NCode MSG_DS_GENERAL_ERROR = new DlsI18NCode("MSG_DS_GENERAL_ERROR");
	public static final DlsI18NCode MSG_DS_GENERATING_LABEL_ERROR_WILL_CONTINUE = new DlsI18NCode("MSG_DS_GENERATING_LABEL_ERROR_WILL_CONTINUE");
	public static final DlsI18NCode MSG_DS_HTS_REQUEST_FAULT = new DlsI18NCode("MSG_DS_HTS_REQUEST_FAULT");
	public static final DlsI18NCode MSG_DS_INVALID_ADDRESS = new DlsI18NCode("MSG_DS_INVALID_ADDRESS");
	public static final DlsI18NCode MSG_DS_INVALID_ALIAS = new DlsI18NCode("MSG_DS_INVALID_ALIAS");
	public static final DlsI18NCode MSG_DS_INVALID_ARCHIVE_OPTION = new DlsI18NCode("MSG_DS_INVALID_ARCHIVE_OPTION");
	public static final DlsI18NCode MSG_DS_INVALID_DELIVERY_OPTION_ENUM = new DlsI18NCode("MSG_DS_INVALID_DELIVERY_OPTION_ENUM");
	public static final DlsI18NCode MSG_DS_INVALID_EXT = new DlsI18NCode("MSG_DS_INVALID_EXT");
	public static final DlsI18NCode MSG_DS_INVALID_NOTIFICATION_OBJECT = new DlsI18NCode("MSG_DS_INVALID_NOTIFICATION_OBJECT");
	public static final DlsI18NCode MSG_DS_INVALID_OPTIONS = new DlsI18NCode("MSG_DS_INVALID_OPTIONS");
	public static final DlsI18NCode MSG_DS_INVALID_PROPERTIES = new DlsI18NCode("MSG_DS_INVALID_PROPERTIES");
	public static final DlsI18NCode MSG_DS_INVALID_ROOT = new DlsI18NCode("MSG_DS_INVALID_ROOT");
	public static final DlsI18NCode MSG_DS_INVALID_RSS_OPTION_ENUM = new DlsI18NCode("MSG_DS_INVALID_RSS_OPTION_ENUM");
	public static final DlsI18NCode MSG_DS_LABEL_NOT_AVAILABLE_GENERATING_ONE = new DlsI18NCode("MSG_DS_LABEL_NOT_AVAILABLE_GENERATING_ONE");
	public static final DlsI18NCode MSG_DS_LINK_TYPE_NOT_FOUND_WILL_CONTINUE = new DlsI18NCode("MSG_DS_LINK_TYPE_NOT_FOUND_WILL_CONTINUE");
	public static final DlsI18NCode MSG_DS_MISSING_ALIAS = new DlsI18NCode("MSG_DS_MISSING_ALIAS");
	public static final DlsI18NCode MSG_DS_NO_CONTENT_FOR_MEMOPARTOBJECTLINKS = new DlsI18NCode("MSG_DS_NO_CONTENT_FOR_MEMOPARTOBJECTLINKS");
	public static final DlsI18NCode MSG_DS_NO_GATEWAY_URI_AVAILABLE = new DlsI18NCode("MSG_DS_NO_GATEWAY_URI_AVAILABLE");
	public static final DlsI18NCode MSG_DS_NO_RECIPIENT = new DlsI18NCode("MSG_DS_NO_RECIPIENT");
	public static final DlsI18NCode MSG_DS_NO_SUBJECT = new DlsI18NCode("MSG_DS_NO_SUBJECT");
	public static final DlsI18NCode MSG_DS_OUTPUT_ATTACHMENT_ERROR = new DlsI18NCode("MSG_DS_OUTPUT_ATTACHMENT_ERROR");
	public static final DlsI18NCode MSG_DS_OUTPUT_NOT_AVALABLE = new DlsI18NCode("MSG_DS_OUTPUT_NOT_AVALABLE");
	public static final DlsI18NCode MSG_DS_RSS_FAILED_CREATE = new DlsI18NCode("MSG_DS_RSS_FAILED_CREATE");
	public static final DlsI18NCode MSG_DS_RSS_FAILED_LINK = new DlsI18NCode("MSG_DS_RSS_FAILED_LINK");
	public static final DlsI18NCode MSG_DS_RSS_FAILED_TARGET = new DlsI18NCode("MSG_DS_RSS_FAILED_TARGET");
	public static final DlsI18NCode MSG_DS_SEND_FAILED_BODY_DATE = new DlsI18NCode("MSG_DS_SEND_FAILED_BODY_DATE");
	public static final DlsI18NCode MSG_DS_SEND_FAILED_BODY_SIZE = new DlsI18NCode("MSG_DS_SEND_FAILED_BODY_SIZE");
	public static final DlsI18NCode MSG_DS_SEND_FAILED_BODY_SUBJECT = new DlsI18NCode("MSG_DS_SEND_FAILED_BODY_SUBJECT");
	public static final DlsI18NCode MSG_DS_SEND_FAILED_BODY_TEXT = new DlsI18NCode("MSG_DS_SEND_FAILED_BODY_TEXT");
	public static final DlsI18NCode MSG_DS_SEND_FAILED_SUBJECT_TEXT = new DlsI18NCode("MSG_DS_SEND_FAILED_SUBJECT_TEXT");
	public static final DlsI18NCode MSG_DS_SENT_FAILURE_ERROR = new DlsI18NCode("MSG_DS_SENT_FAILURE_ERROR");
	public static final DlsI18NCode MSG_DS_SENT_FAILURE_NOTIFICATION = new DlsI18NCode("MSG_DS_SENT_FAILURE_NOTIFICATION");
	public static final DlsI18NCode MSG_DS_TRUNCATE_FAILED = new DlsI18NCode("MSG_DS_TRUNCATE_FAILED");
	public static final DlsI18NCode MSG_DS_UNSAFE_ALIAS = new DlsI18NCode("MSG_DS_UNSAFE_ALIAS");
	public static final DlsI18NCode MSG_DS_UNSAFE_FILENAME = new DlsI18NCode("MSG_DS_UNSAFE_FILENAME");
	public static final DlsI18NCode MSG_DS_URL_LINK_NOT_AVAILABLE = new DlsI18NCode("MSG_DS_URL_LINK_NOT_AVAILABLE");
	public static final DlsI18NCode MSG_DS_URL_LINK_NOT_VALID = new DlsI18NCode("MSG_DS_URL_LINK_NOT_VALID");
	public static final DlsI18NCode MSG_DS_USER_ALREADY_SUBSCRIBED = new DlsI18NCode("MSG_DS_USER_ALREADY_SUBSCRIBED");
	public static final DlsI18NCode MSG_DS_USER_NOT_SUBSCRIBED = new DlsI18NCode("MSG_DS_USER_NOT_SUBSCRIBED");
	/**
	 * Unlike the other constants it has no MSG_DS_ prefix, but it uses the same bundle, so its key
	 * there is exactly this name.
	 */
	public static final DlsI18NCode SEC_NO_PRIVILEGES = new DlsI18NCode("SEC_NO_PRIVILEGES");
}
