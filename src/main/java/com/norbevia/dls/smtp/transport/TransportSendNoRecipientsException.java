package com.norbevia.dls.smtp.transport;

import com.norbevia.developer.schemas.bibus._3.SeverityEnum;
import com.norbevia.dls.smtp.smtpRules.SmtpActionsManager;
import com.norbevia.jsmcommon.i18n.I18NCode;

/**
 * Exception for a send that has no recipients. Every constructor asks SmtpActionsManager for the
 * no-recipients action and passes it to the superclass along with the message data.
 */
public class TransportSendNoRecipientsException extends TransportException {

	public TransportSendNoRecipientsException(I18NCode code) {
		// There is no cause here, so null is passed to the action lookup.
		super(code,SmtpActionsManager.instance().getNoRecipientsAction(null));
	}

	/**
	 * Constructor that takes an Object array as substitution parameters
	 *
	 * @param i18nCode -
	 * @param msgParams -
	 */
	public TransportSendNoRecipientsException(I18NCode i18nCode, Object msgParams[]) {
		super(i18nCode, msgParams,SmtpActionsManager.instance().getNoRecipientsAction(null));
	}

	/**
	 * Constructor that takes another exception that caused this one
	 *
	 * @param i18nCode -
	 * @param nestedException -
	 */
	public TransportSendNoRecipientsException(I18NCode i18nCode, Throwable nestedException) {
		// The cause is passed to the action lookup as well, so the chosen action can depend on it.
		super(i18nCode, nestedException,SmtpActionsManager.instance().getNoRecipientsAction(nestedException));
	}

	/**
	 * Constructor that takes an Object array as substitution parameters,
	 * and takes another exception that caused this one
	 *
	 * @param i18nCode -
	 * @param nestedException -
	 */
	public TransportSendNoRecipientsException(I18NCode i18nCode, Object msgParams[],
			Throwable nestedException) {
		super(i18nCode, msgParams, nestedException,SmtpActionsManager.instance().getNoRecipientsAction(nestedException));
	}

	/**
	 * Constructor that takes an Object array as substitution parameters,
	 * and takes another exception that caused this one
	 *
	 * @param i18nCode -
	 * @param nestedException -
	 * @param severity
	 */
	public TransportSendNoRecipientsException(I18NCode i18nCode, Object msgParams[],
			Throwable nestedException, SeverityEnum severity) {
		super(i18nCode, msgParams, nestedException, severity,SmtpActionsManager.instance().getNoRecipientsAction(nestedException) );
	}
}
