package com.norbevia.dls.smtp;

import com.norbevia.jsmcommon.i18n.I18NCode;
import com.norbevia.jsmcommon.i18n.LocalizableException;

/**
 * Exception thrown when a email address is malformed
 */
public class MalformedAddressException extends LocalizableException {


    /**
     * Constructor
     * @param msgCode
     */
    public MalformedAddressException(I18NCode msgCode) {
        // Only passes the message code to LocalizableException.
        super(msgCode);
    }

    /**
     * Constructor
     * @param msgCode
     * @param params
     */
    public MalformedAddressException(I18NCode msgCode, Object[] params) {
        // The params fill in the localized message text for the code.
        super(msgCode, params);
    }

    /**
     * Constructor
     * @param msgCode
     * @param nested
     */
    public MalformedAddressException(I18NCode msgCode, Throwable nested) {
        // Keeps the underlying cause, such as a parse failure, attached to the localized message.
        super(msgCode, nested);
    }

    /**
     * Constructor
     * @param msgCode
     * @param nested
     * @param params
     */
    public MalformedAddressException(I18NCode msgCode, Object[] params, Throwable nested) {
        // Carries both message parameters and the underlying cause.
        super(msgCode, params, nested);
    }
}
