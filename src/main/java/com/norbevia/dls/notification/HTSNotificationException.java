/*
 * Carries a message code, optional message parameters, an optional cause and, in the four-argument
 * form, a severity; each constructor passes its arguments straight to LocalizableException.
 * HTSConnector raises it for Content Manager query faults and SOAP request faults.
 */
package com.norbevia.dls.notification;

import com.norbevia.developer.schemas.bibus._3.SeverityEnum;
import com.norbevia.jsmcommon.i18n.I18NCode;
import com.norbevia.jsmcommon.i18n.LocalizableException;

public class HTSNotificationException extends LocalizableException {

    private static final long serialVersionUID = 3456143043572019503L;

    public HTSNotificationException(I18NCode code) {
        super(code);
    }

    public HTSNotificationException(I18NCode code, Object[] params) {
        super(code, params);
    }

    public HTSNotificationException(I18NCode code, Throwable nested) {
        super(code, nested);
    }

    public HTSNotificationException(I18NCode code, Object[] params,
            Throwable nested, SeverityEnum severity) {
        super(code, params, nested, severity);
    }
}
