/*
 * Exception for failing to obtain or connect a transport. Every constructor looks up the
 * transport-fail action from the SmtpActionsManager singleton and stores it, so a handler catching
 * TransportException can read getAction() without knowing the subclass. The five constructors
 * mirror TransportException's and pass on the code, message parameters, cause and severity
 * unchanged.
 */
package com.norbevia.dls.smtp.transport;

import com.norbevia.developer.schemas.bibus._3.SeverityEnum;
import com.norbevia.dls.smtp.smtpRules.SmtpActionsManager;
import com.norbevia.jsmcommon.i18n.I18NCode;

/**
 * Exception that must be thrown when a DLS transport issue occurs.
 */
public class TransportConnectionException
    extends TransportException
{

    public TransportConnectionException(I18NCode code)
    {
        super(code, SmtpActionsManager.instance().getTransportFailAction());
    }
    
    public TransportConnectionException(I18NCode code, Object[] params)
    {
        super(code, params, SmtpActionsManager.instance().getTransportFailAction());
    }
    
    public TransportConnectionException(I18NCode code, Throwable nested)
    {
        super(code, nested, SmtpActionsManager.instance().getTransportFailAction());
    }
    
    public TransportConnectionException(I18NCode code, Object[] params, Throwable nested)
    {
        super(code, params, nested, SmtpActionsManager.instance().getTransportFailAction());
    }

    public TransportConnectionException(I18NCode code, Object[] params, Throwable nested, SeverityEnum severity)
    {
        super(code, params, nested, severity, SmtpActionsManager.instance().getTransportFailAction());
    }
}
