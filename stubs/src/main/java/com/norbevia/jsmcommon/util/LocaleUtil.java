/* Stand-in for the framework's locale helper: the product locale a request asks for. */
package com.norbevia.jsmcommon.util;

import java.util.Locale;

import com.norbevia.developer.schemas.bibus._3.BiBusHeader;
import com.norbevia.developer.schemas.bibus._3.UserPreferenceVar;

public final class LocaleUtil
{
	public static final String PRODUCT_LOCALE = "productLocale";

	/** The header's user preference "productLocale" (e.g. "en-us", "fr_CA"), else the JVM default locale. */
	public static Locale getRequestProductLocale(BiBusHeader header)
	{
		String value = getUserPreference(header, PRODUCT_LOCALE);
		return value == null ? Locale.getDefault() : toLocale(value);
	}

	/** The value of a named user preference of the header, or null. */
	public static String getUserPreference(BiBusHeader header, String name)
	{
		UserPreferenceVar[] vars = header == null ? null : header.getUserPreferenceVars();
		if (vars == null)
			return null;
		for (int i = 0; i < vars.length; i++)
		{
			if (vars[i] != null && name.equals(vars[i].getName()) && vars[i].getValue() != null
				&& vars[i].getValue().trim().length() > 0)
				return vars[i].getValue().trim();
		}
		return null;
	}

	/** "en-us" / "en_US" / "en" to a Locale. */
	public static Locale toLocale(String value)
	{
		String[] parts = value.replace('-', '_').split("_");
		if (parts.length == 1)
			return new Locale(parts[0]);
		if (parts.length == 2)
			return new Locale(parts[0], parts[1].toUpperCase(Locale.ENGLISH));
		return new Locale(parts[0], parts[1].toUpperCase(Locale.ENGLISH), parts[2]);
	}
}
