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
	private static final long serialVersionUID = 1L;

	private final I18NCode m_code;
	private final Object[] m_params;
	private final SeverityEnum m_severity;
	private final LocalizableException m_exception;

	public I18NMessage(LocalizableException e)
	{
		m_code = e.getI18NCode();
		m_params = e.getParams();
		m_severity = e.getSeverity();
		m_exception = e;
	}

	public I18NMessage(I18NCode code, Object[] params, SeverityEnum severity)
	{
		m_code = code;
		m_params = params;
		m_severity = severity == null ? SeverityEnum.error : severity;
		m_exception = null;
	}

	public I18NCode getI18NCode() { return m_code; }

	public Object[] getParams() { return m_params; }

	public SeverityEnum getSeverity() { return m_severity; }

	public String getMessage(Locale locale)
	{
		return m_exception != null ? m_exception.getMessage(locale) : I18NUtil.getMessage(m_code, m_params, locale);
	}

	public String toString() { return getMessage(Locale.ENGLISH); }
}
