/*
 * Localizable error for building and writing report outputs; the constructors that take parameters
 * turn a single Throwable parameter into readable text.
 */
package com.norbevia.dls.fs;

import com.norbevia.jsmcommon.i18n.I18NCode;
import com.norbevia.jsmcommon.i18n.LocalizableException;

public class ReportOutputException extends LocalizableException 
{
    private static final long serialVersionUID = 70009003L;

    public ReportOutputException(I18NCode code)
    {
        super(code);
    }

    public ReportOutputException(I18NCode code, Object[] params)
    {    
        super(code, params);
        handleLocalizedMessages(params);
    }

    public ReportOutputException(I18NCode code, LocalizableException nested)
    {
        super(code, nested);
    }
	
    public ReportOutputException(I18NCode code, Object[] params, LocalizableException nested)
    {
        super(code, params, nested);
        handleLocalizedMessages(params);
    }
	
    /**
     * When params holds exactly one Throwable, that Throwable is replaced by its localized
     * message, or by its toString when the message is null; any other params are kept as given.
     */
    private void handleLocalizedMessages(Object[] params)
    {
        // if only one param
        if (params.length == 1)
        {
            // see if it is an exception
            if (params[0] instanceof Throwable)
            {
                // get the error
                Throwable err = (Throwable)params[0];
                // set the params with some text
                setParams(new Object[] {err.getLocalizedMessage() != null ?
                		err.getLocalizedMessage() : 
                			err.toString()});
            }
        }
    }
}
