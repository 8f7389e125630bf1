/*
 * Exception for send failures. When a cause is given to the two- or three-argument form,
 * SmtpActionsManager.getAction(nested) picks an action matched to that cause. The other
 * constructors use the manager's default action.
 */
package com.norbevia.dls.smtp.transport;

import com.norbevia.developer.schemas.bibus._3.SeverityEnum;
import com.norbevia.dls.smtp.smtpRules.SmtpActionsManager;
import com.norbevia.jsmcommon.i18n.I18NCode;

public class TransportSendException
    extends TransportException
{
    public TransportSendException(I18NCode code)
    {
        super(code, SmtpActionsManager.instance().getDefaultAction());
    }
    
    public TransportSendException(I18NCode code, Object[] params)
    {
        super(code, params, SmtpActionsManager.instance().getDefaultAction());
    }
    
    public TransportSendException(I18NCode code, Throwable nested)
    {
        super(code, nested, SmtpActionsManager.instance().getAction(nested));
    }
    
    public TransportSendException(I18NCode code, Object[] params, Throwable nested)
    {
        super(code, params, nested, SmtpActionsManager.instance().getAction(nested));
    }

    /**
     * This form takes a cause but still uses the default action, not one chosen from the cause.
     */
    public TransportSendException(I18NCode code, Object[] params, Throwable nested, SeverityEnum severity)
    {
        super(code, params, nested, severity, SmtpActionsManager.instance().getDefaultAction());
    }
}
