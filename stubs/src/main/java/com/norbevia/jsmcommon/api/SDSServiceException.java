/* Stand-in for the framework's service exception: a LocalizableException raised by a service operation. */
package com.norbevia.jsmcommon.api;

import com.norbevia.developer.schemas.bibus._3.SeverityEnum;
import com.norbevia.jsmcommon.i18n.I18NCode;
import com.norbevia.jsmcommon.i18n.LocalizableException;

public class SDSServiceException extends LocalizableException
{
	private static final long serialVersionUID = 1L;

	public SDSServiceException(I18NCode code) { super(code); }

	public SDSServiceException(I18NCode code, Object[] params) { super(code, params); }

	public SDSServiceException(I18NCode code, LocalizableException nested) { super(code, nested); }

	public SDSServiceException(I18NCode code, Throwable cause) { super(code, cause); }

	public SDSServiceException(I18NCode code, Object[] params, LocalizableException nested) { super(code, params, nested); }

	public SDSServiceException(I18NCode code, Object[] params, Throwable cause) { super(code, params, cause); }

	public SDSServiceException(I18NCode code, Object[] params, Throwable cause, SeverityEnum severity) { super(code, params, cause, severity); }
}
