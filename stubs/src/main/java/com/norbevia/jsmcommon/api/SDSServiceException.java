/* Stand-in for the framework's service exception: a LocalizableException raised by a service operation. */
package com.norbevia.jsmcommon.api;

import com.norbevia.jsmcommon.i18n.I18NCode;
import com.norbevia.jsmcommon.i18n.LocalizableException;

public class SDSServiceException extends LocalizableException
{
	public SDSServiceException(I18NCode code) { super(code); }

	public SDSServiceException(I18NCode code, Object[] params) { super(code, params); }

	public SDSServiceException(I18NCode code, LocalizableException nested) { super(code, nested); }

	public SDSServiceException(I18NCode code, Object[] params, LocalizableException nested) { super(code, params, nested); }
}
