/* Stand-in for the framework's string helper. */
package com.norbevia.jsmcommon.util;

public final class StringUtil
{
	/** Replaces every occurrence of find (literally) by replacement; null text stays null. */
	public static String replace(String text, String find, String replacement)
	{
		if (text == null || find == null || find.length() == 0)
			return text;
		return text.replace(find, replacement == null ? "" : replacement);
	}
}
