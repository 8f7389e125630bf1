/* Stand-in for the dispatcher's URL encoding helper, on java.net.URLEncoder. */
package com.norbevia.pogo.util;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public final class URLEncoderDecoder
{
	/** URL-encodes text in the given charset (UTF-8 when null or empty). */
	public static String encode(String text, String charset) throws UnsupportedEncodingException
	{
		return text == null ? null : URLEncoder.encode(text, charset == null || charset.length() == 0 ? "UTF-8" : charset);
	}
}
