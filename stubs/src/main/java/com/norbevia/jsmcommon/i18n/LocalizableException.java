/*
 * Stand-in for the framework's localizable exception: a checked exception carrying a message code,
 * its parameters and a severity; the message is rendered from the code's bundle by I18NUtil.
 */
package com.norbevia.jsmcommon.i18n;

import java.util.Locale;

import com.norbevia.developer.schemas.bibus._3.SeverityEnum;

public class LocalizableException extends Exception
{
	private final I18NCode m_code;
	private Object[] m_params;
	private final SeverityEnum m_severity;

	public LocalizableException(I18NCode code) { this(code, null, (Throwable)null, SeverityEnum.error); }

	public LocalizableException(I18NCode code, Object[] params) { this(code, params, (Throwable)null, SeverityEnum.error); }

	public LocalizableException(I18NCode code, LocalizableException nested) { this(code, null, nested, SeverityEnum.error); }

	public LocalizableException(I18NCode code, Throwable cause) { this(code, null, cause, SeverityEnum.error); }

	public LocalizableException(I18NCode code, Object[] params, LocalizableException nested) { this(code, params, nested, SeverityEnum.error); }

	public LocalizableException(I18NCode code, Object[] params, Throwable cause) { this(code, params, cause, SeverityEnum.error); }

	public LocalizableException(I18NCode code, Object[] params, Throwable cause, SeverityEnum severity)
	{
		super(cause);
		m_code = code;
		m_params = params;
		m_severity = severity == null ? SeverityEnum.error : severity;
	}

	public I18NCode getI18NCode() { return m_code; }

	public Object[] getParams() { return m_params; }

	public void setParams(Object[] params) { m_params = params; }

	public SeverityEnum getSeverity() { return m_severity; }

	/** The message in the given locale, followed by the message of a nested cause. */
	public String getMessage(Locale locale)
	{
		String msg = m_code == null ? String.valueOf(super.getMessage()) : I18NUtil.getMessage(m_code, m_params, locale);
		Throwable cause = getCause();
		if (cause != null)
		{
			String nested = cause instanceof LocalizableException
				? ((LocalizableException)cause).getMessage(locale) : cause.getLocalizedMessage();
			if (nested == null)
				nested = cause.getClass().getName();
			msg = msg + " (" + nested + ")";
		}
		return msg;
	}

	public String getMessage() { return getMessage(Locale.ENGLISH); }

	public String getLocalizedMessage() { return getMessage(Locale.ENGLISH); }
}
