/* Stand-in for the framework's in-memory data source: bytes with a content type and an optional name. */
package com.norbevia.jsmcommon.util.datasource;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.activation.DataSource;

public class NCDataSource implements DataSource
{
	private final byte[] m_data;
	private final String m_type;
	private final String m_name;

	public NCDataSource(byte[] data, String type, String name)
	{
		m_data = data == null ? new byte[0] : data;
		m_type = type == null || type.length() == 0 ? "application/octet-stream" : type;
		m_name = name;
	}

	public InputStream getInputStream() { return new ByteArrayInputStream(m_data); }

	public OutputStream getOutputStream() throws IOException
	{
		throw new IOException("read-only data source");
	}

	public String getContentType() { return m_type; }

	public String getName() { return m_name; }
}
