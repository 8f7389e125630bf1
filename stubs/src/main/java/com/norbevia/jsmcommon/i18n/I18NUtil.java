/*
 * Stand-in for the framework's message renderer: looks the code up in its resource bundle and
 * formats it with java.text.MessageFormat; a missing bundle or key renders as the code's name
 * followed by the parameters.
 */
package com.norbevia.jsmcommon.i18n;

import java.text.MessageFormat;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

public final class I18NUtil
{
	public static String getMessage(I18NCode code, Locale locale)
	{
		return getMessage(code, (Object[])null, locale);
	}

	public static String getMessage(I18NCode code, String param, Locale locale)
	{
		return getMessage(code, new Object[] { param }, locale);
	}

	public static String getMessage(I18NCode code, Object[] params, Locale locale)
	{
		if (locale == null)
			locale = Locale.ENGLISH;
		Object[] args = params == null ? new Object[0] : params;
		String pattern;
		try
		{
			pattern = ResourceBundle.getBundle(code.getBundleName(), locale, I18NUtil.class.getClassLoader())
				.getString(code.getName());
		}
		catch (MissingResourceException e)
		{
			StringBuilder sb = new StringBuilder(code.getName());
			for (int i = 0; i < args.length; i++)
				sb.append(i == 0 ? ": " : ", ").append(args[i]);
			return sb.toString();
		}
		return new MessageFormat(pattern, locale).format(args);
	}
}
