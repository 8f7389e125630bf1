/* Stand-in for the framework's zip helper: zips bytes into a one-entry zip with java.util.zip. */
package com.norbevia.jsmcommon.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Locale;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public final class ZipUtils
{
	/**
	 * A zip holding data as the entry entryName; throws IOException when maxSize is above 0 and the
	 * zip is larger.
	 */
	public static byte[] zip(byte[] data, String entryName, long maxSize) throws IOException
	{
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		ZipOutputStream zip = new ZipOutputStream(bytes);
		zip.putNextEntry(new ZipEntry(entryName == null || entryName.length() == 0 ? "attachment" : entryName));
		if (data != null)
			zip.write(data);
		zip.closeEntry();
		zip.close();
		if (maxSize > 0 && bytes.size() > maxSize)
			throw new IOException("zipped size " + bytes.size() + " exceeds the limit of " + maxSize + " bytes");
		return bytes.toByteArray();
	}

	/**
	 * Expected zipped size of data of the given MIME type: formats that are already compressed
	 * keep their size, text shrinks to about a quarter, anything else to about a half (plus the
	 * zip headers).
	 */
	public static long estimateZippedSize(long size, String mimeType)
	{
		String t = mimeType == null ? "" : mimeType.toLowerCase(Locale.ENGLISH);
		double ratio;
		if (t.indexOf("zip") >= 0 || t.indexOf("compressed") >= 0 || t.startsWith("image/jpeg") || t.startsWith("image/png")
			|| t.startsWith("image/gif") || t.startsWith("audio/") || t.startsWith("video/"))
			ratio = 1.0;
		else if (t.startsWith("text/") || t.indexOf("xml") >= 0 || t.indexOf("json") >= 0 || t.indexOf("rfc822") >= 0)
			ratio = 0.25;
		else
			ratio = 0.5;
		return Math.round(size * ratio) + 200;
	}
}
