/*
 * Wraps a localizable message code into a service exception, optionally with substitution
 * parameters and a nested localizable cause; each constructor passes its arguments unchanged to
 * SDSServiceException.
 */
package com.norbevia.dls.api;

import com.norbevia.jsmcommon.api.SDSServiceException;
import com.norbevia.jsmcommon.i18n.I18NCode;
import com.norbevia.jsmcommon.i18n.LocalizableException;

/**
 * Exception class for the DeliveryServiceHandler class.
 *
 */
public class DeliveryServiceHandlerException extends SDSServiceException
{
    public DeliveryServiceHandlerException(final I18NCode code)
    {
        super(code);
    }

    public DeliveryServiceHandlerException(final I18NCode code,
                                           final LocalizableException nested)
    {
        super(code, nested);
    }

    /**
     * The handler passes the failing search path here as a one-element array, to fill the
     * message's placeholder.
     */
    public DeliveryServiceHandlerException(final I18NCode code,
                                           final Object[] params)
    {
        super(code, params);
    }

    /**
     * This form keeps a client query failure as the nested cause, alongside the search path.
     */
    public DeliveryServiceHandlerException(final I18NCode code,
                                           final Object[] params,
                                           final LocalizableException nested)
    {
        super(code, params, nested);
    }
}
