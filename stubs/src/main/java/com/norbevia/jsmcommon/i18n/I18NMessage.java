/*
 * Stand-in for the framework's localizable message: a message code with its parameters and a
 * severity, rendered on demand in a given locale.
 */
package com.norbevia.jsmcommon.i18n;

import java.io.Serializable;
import java.util.Locale;

import com.norbevia.developer.schemas.bibus._3.SeverityEnum;

public class I18NMessage implements Serializable
{
	/** the code, parameters and severity, held as the exception that renders them */
	private final LocalizableException m_exception;

	public I18NMessage(LocalizableException e)
	{
		m_exception = e;
	}

	public I18NMessage(I18NCode code, Object[] params, SeverityEnum severity)
	{
		this(new LocalizableException(code, params, null, severity));
	}

	public SeverityEnum getSeverity() { return m_exception.getSeverity(); }

	public String getMessage(Locale locale) { return m_exception.getMessage(locale); }
}
