/*
 * Reports a failure in archive options as a localizable exception identified by an I18N code,
 * optionally with message parameters, a nested cause and a severity; each constructor hands its
 * arguments unchanged to the matching LocalizableException constructor.
 */
package com.norbevia.dls.fs;

import com.norbevia.developer.schemas.bibus._3.SeverityEnum;
import com.norbevia.jsmcommon.i18n.I18NCode;
import com.norbevia.jsmcommon.i18n.LocalizableException;

public class ArchiveOptionsException extends LocalizableException
{
    /**
     * Fixed value so that serialized instances stay readable across builds of this class.
     */
    private static final long serialVersionUID = 70009003L;

    public ArchiveOptionsException( I18NCode code ) {
        super( code );
    }

    public ArchiveOptionsException( I18NCode code, Object[] params )  {
        super( code, params );
    }
    
    public ArchiveOptionsException( I18NCode code, LocalizableException nested )  {
        super( code, nested );
    }
    
    public ArchiveOptionsException( I18NCode code, Object[] params, LocalizableException nested )  {
        super( code, params, nested );
    }

    public ArchiveOptionsException( I18NCode code, Object[] params, Throwable nested, SeverityEnum severity )  {
        super( code, params, nested, severity );
    }


    public ArchiveOptionsException( I18NCode code, Object[] params, Throwable nested )  {
        super( code, params, nested );
    }

    public ArchiveOptionsException( I18NCode code, Throwable nested )  {
        super( code, nested );
    }


}
