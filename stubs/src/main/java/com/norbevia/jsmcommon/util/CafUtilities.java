/* Stand-in for the framework's request-safety helper. */
package com.norbevia.jsmcommon.util;

import java.net.URI;
import java.util.Locale;

public final class CafUtilities
{
	/**
	 * True for an absolute, well-formed http, https or ftp URL with a host, or a mailto URL;
	 * script and data URLs and relative references are refused.
	 */
	public static boolean isValidURL(String url)
	{
		if (url == null || url.trim().length() == 0)
			return false;
		try
		{
			URI uri = new URI(url.trim());
			String scheme = uri.getScheme();
			if (scheme == null)
				return false;
			scheme = scheme.toLowerCase(Locale.ENGLISH);
			if (scheme.equals("mailto"))
				return uri.getSchemeSpecificPart() != null && uri.getSchemeSpecificPart().indexOf('@') > 0;
			if (!scheme.equals("http") && !scheme.equals("https") && !scheme.equals("ftp"))
				return false;
			return uri.getHost() != null && uri.getHost().length() > 0;
		}
		catch (Exception e)
		{
			return false;
		}
	}
}
