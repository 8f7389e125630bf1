/*
 * Stand-in for the framework's streaming zipper: zips what is written into one zip entry, kept in
 * memory up to MEMORY_LIMIT bytes of zip and spilled to a temporary file (tempFile) beyond that.
 * Writing or closing throws IOException once the zip exceeds maxSize (when maxSize > 0).
 */
package com.norbevia.jsmcommon.util;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class ZipToFileUtil
{
	private static final int MEMORY_LIMIT = 1024 * 1024;

	/** the temporary file holding the zip, or null while it is kept in memory */
	public File tempFile;

	private final long m_maxSize;
	private final ByteArrayOutputStream m_memory = new ByteArrayOutputStream();
	private OutputStream m_file;
	private long m_written;
	private final ZipOutputStream m_zip;
	private boolean m_closed;

	public ZipToFileUtil(long maxSize, String entryName) throws IOException
	{
		m_maxSize = maxSize;
		m_zip = new ZipOutputStream(new Sink());
		m_zip.putNextEntry(new ZipEntry(entryName == null || entryName.length() == 0 ? "attachment" : entryName));
	}

	public void writeToFile(byte[] data) throws IOException
	{
		if (data != null)
			m_zip.write(data);
	}

	public void writeToFile(InputStream in) throws IOException
	{
		byte[] buf = new byte[8192];
		for (int n; (n = in.read(buf)) > 0; )
			m_zip.write(buf, 0, n);
	}

	/** Finishes the zip. */
	public void close() throws IOException
	{
		if (m_closed)
			return;
		m_closed = true;
		m_zip.closeEntry();
		m_zip.close();
	}

	public byte[] getZippedBytes() throws IOException
	{
		close();
		return tempFile == null ? m_memory.toByteArray() : Files.readAllBytes(tempFile.toPath());
	}

	/** Releases the streams and deletes the temporary file. */
	public void cleanup()
	{
		try
		{
			close();
		}
		catch (IOException e)
		{
			// already failed; only the cleanup matters
		}
		try
		{
			if (m_file != null)
				m_file.close();
		}
		catch (IOException e)
		{
			// ignore
		}
		if (tempFile != null && !tempFile.delete())
			tempFile.deleteOnExit();
		tempFile = null;
	}

	/** receives the zip bytes: memory first, then the temporary file */
	private class Sink extends OutputStream
	{
		public void write(int b) throws IOException
		{
			write(new byte[] { (byte)b }, 0, 1);
		}

		public void write(byte[] b, int off, int len) throws IOException
		{
			m_written += len;
			if (m_maxSize > 0 && m_written > m_maxSize)
				throw new IOException("zipped size exceeds the limit of " + m_maxSize + " bytes");
			if (m_file == null && m_memory.size() + len > MEMORY_LIMIT)
			{
				tempFile = File.createTempFile("zip", ".zip");
				m_file = new FileOutputStream(tempFile);
				m_memory.writeTo(m_file);
				m_memory.reset();
			}
			if (m_file != null)
				m_file.write(b, off, len);
			else
				m_memory.write(b, off, len);
		}

		public void flush() throws IOException
		{
			if (m_file != null)
				m_file.flush();
		}

		public void close() throws IOException
		{
			if (m_file != null)
				m_file.close();
		}
	}
}
