/*
 * Carries a localizable message code, optional message parameters and an optional nested
 * localizable exception, each handed unchanged to LocalizableException, for RSS output failures.
 */
package com.norbevia.dls.rss;

import com.norbevia.jsmcommon.i18n.I18NCode;
import com.norbevia.jsmcommon.i18n.LocalizableException;

public class RssException extends LocalizableException {
	public RssException(I18NCode code) {
		super(code);
	}
	
	public RssException(I18NCode code, Object[] params) {
		super(code, params);
	}
	
	public RssException(I18NCode code, LocalizableException nested) {
		super( code, nested );
	}

	public RssException( I18NCode code, Object[] params, LocalizableException nested) {
		super( code, params, nested );
	}
}
