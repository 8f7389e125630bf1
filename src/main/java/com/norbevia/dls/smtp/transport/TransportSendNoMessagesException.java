/*
 * Transport exception whose five constructors all attach SmtpActionsManager's no-message action,
 * whatever the cause or severity. That separates it from TransportSendException, which can pick an
 * action from the cause. Apart from the action, each constructor passes its code, parameters,
 * cause and severity straight to TransportException.
 */
package com.norbevia.dls.smtp.transport;

import com.norbevia.developer.schemas.bibus._3.SeverityEnum;
import com.norbevia.dls.smtp.smtpRules.SmtpActionsManager;
import com.norbevia.jsmcommon.i18n.I18NCode;

public class TransportSendNoMessagesException
    extends TransportException
{
    public TransportSendNoMessagesException(I18NCode code)
    {
        super(code, SmtpActionsManager.instance().getNoMessageAction());
    }
    
    public TransportSendNoMessagesException(I18NCode code, Object[] params)
    {
        super(code, params, SmtpActionsManager.instance().getNoMessageAction());
    }
    
    public TransportSendNoMessagesException(I18NCode code, Throwable nested)
    {
        super(code, nested, SmtpActionsManager.instance().getNoMessageAction());
    }
    
    public TransportSendNoMessagesException(I18NCode code, Object[] params, Throwable nested)
    {
        super(code, params, nested, SmtpActionsManager.instance().getNoMessageAction());
    }

    public TransportSendNoMessagesException(I18NCode code, Object[] params, Throwable nested, SeverityEnum severity)
    {
        super(code, params, nested, severity, SmtpActionsManager.instance().getNoMessageAction());
    }
}
