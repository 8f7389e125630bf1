/*
 * Abstract base for the transport exceptions: a LocalizableException with an i18n code, optional
 * message parameters, cause and severity, plus the SmtpRuleAction that the subclass chooses at
 * construction. Handlers read that action through getAction. ACKNOWLEDGE, RESEND, RECOVER and
 * ERROR_QUEUE are distinct powers of two, so they can be combined as bit flags.
 */
package com.norbevia.dls.smtp.transport;

import com.norbevia.developer.schemas.bibus._3.SeverityEnum;
import com.norbevia.dls.smtp.smtpRules.SmtpRuleAction;
import com.norbevia.jsmcommon.i18n.I18NCode;
import com.norbevia.jsmcommon.i18n.LocalizableException;

public abstract class TransportException
    extends LocalizableException
{
    public static final int ACKNOWLEDGE = 1;
    public static final int RESEND = 2;
    public static final int RECOVER = 4;
    public static final int ERROR_QUEUE = 8;
    /**
     * Set once by whichever constructor runs and never changed afterwards.
     */
    private SmtpRuleAction m_action;
    
    public TransportException(I18NCode code, SmtpRuleAction action)
    {
        super(code);
        m_action = action;
    }
    
    public TransportException(I18NCode code, Object[] params, SmtpRuleAction action)
    {
        super(code, params);
        m_action = action;
    }
    
    public TransportException(I18NCode code, Throwable nested, SmtpRuleAction action)
    {
        super(code, nested);
        m_action = action;
    }
    
    public TransportException(I18NCode code, Object[] params, Throwable nested, SmtpRuleAction action)
    {
        super(code, params, nested);
        m_action = action;
    }

    public TransportException(I18NCode code, Object[] params, Throwable nested, SeverityEnum severity, SmtpRuleAction action)
    {
        super(code, params, nested, severity);
        m_action = action;
    }
    
    /**
     * Returns the action the subclass chose when the exception was built, not one worked out when
     * it is caught.
     */
    public SmtpRuleAction getAction()
    {
        return m_action;
    }
}
