/* Stand-in for the framework's file helper. */
package com.norbevia.jsmcommon.util;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

public final class FileUtil
{
	/** {name without extension, extension without the dot}; the extension is "" when there is none. */
	public static String[] getFileNameParts(String fileName)
	{
		if (fileName == null)
			return new String[] { "", "" };
		int dot = fileName.lastIndexOf('.');
		if (dot <= 0)
			return new String[] { fileName, "" };
		return new String[] { fileName.substring(0, dot), fileName.substring(dot + 1) };
	}

	public static String stripFileExtension(String fileName)
	{
		return getFileNameParts(fileName)[0];
	}

	/** Copies src to a file named newName in src's directory (replacing it) and returns the copy. */
	public static File copy(File src, String newName) throws IOException
	{
		File dest = new File(src.getAbsoluteFile().getParentFile(), newName);
		Files.copy(src.toPath(), dest.toPath(), StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.COPY_ATTRIBUTES);
		return dest;
	}
}
