/* Stand-in for the framework's cross-site-scripting filter: HTML-encodes text with the OWASP encoder. */
package com.norbevia.caf;

import org.owasp.encoder.Encode;

public final class CAFLibrary
{
	/** The text encoded for HTML content and quoted attributes; null stays null. */
	public static String tpXSSEncode(String text)
	{
		return text == null ? null : Encode.forHtml(text);
	}
}
