package com.norbevia.dls;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.ServerSocket;
import java.net.URL;
import java.util.Properties;

import com.norbevia.pogo.Dispatcher;

/**
 * Starts the service in the dispatcher stand-in, as the README's start command does, and sends it SOAP
 * requests over HTTP as a client would.
 */
public class RunningService
{
	public static final String BUS = "http://developer.norbevia.com/schemas/bibus/3/";

	private final Dispatcher m_dispatcher;
	private final int m_port;
	private final Properties m_settings;

	/**
	 * Starts the service with the example settings, the given content file (a path under src/test/resources)
	 * and the given settings on top.
	 */
	public RunningService(String contentFile, Properties settings) throws Exception
	{
		m_port = freePort();
		m_settings = new Properties();
		java.io.FileInputStream in = new java.io.FileInputStream("stubs/example/dispatcher.properties");
		try {
			m_settings.load(in);
		}
		finally {
			in.close();
		}
		m_settings.setProperty("content.file", new File("src/test/resources", contentFile).getAbsolutePath());
		m_settings.setProperty("dispatcher.port", String.valueOf(m_port));
		m_settings.setProperty("gateway", "http://127.0.0.1:" + m_port + "/bi/v1/disp");
		m_settings.setProperty("dispatcher.internal", "http://127.0.0.1:" + m_port + "/dispatch");
		m_settings.setProperty("dispatcher.path", "/dispatch");
		if (settings != null)
			m_settings.putAll(settings);
		m_dispatcher = Dispatcher.start(m_settings);
	}

	public int getPort() { return m_port; }

	public void stop() { m_dispatcher.shutdown(); }

	/** Posts a request whose body is bodyXml (elements may use the prefixes bus and xsi), signed in as user. */
	public Reply call(String user, String bodyXml) throws Exception
	{
		return post("/dispatch", "text/xml; charset=utf-8", envelope(user, bodyXml).getBytes("UTF-8"));
	}

	/** The SOAP envelope of a request signed in as user (no header when user is null). */
	public static String envelope(String user, String bodyXml)
	{
		return "<SOAP-ENV:Envelope xmlns:SOAP-ENV=\"http://schemas.xmlsoap.org/soap/envelope/\""
			+ " xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:bus=\"" + BUS + "\">"
			+ (user == null ? "" : "<SOAP-ENV:Header><bus:biBusHeader><CAM><CAMPassport><id>" + user
				+ "</id></CAMPassport></CAM></bus:biBusHeader></SOAP-ENV:Header>")
			+ "<SOAP-ENV:Body>" + bodyXml + "</SOAP-ENV:Body></SOAP-ENV:Envelope>";
	}

	/** Posts raw bytes to a path of the dispatcher. */
	public Reply post(String path, String contentType, byte[] body) throws Exception
	{
		HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + m_port + path).openConnection();
		c.setDoOutput(true);
		c.setRequestMethod("POST");
		c.setRequestProperty("Content-Type", contentType);
		OutputStream out = c.getOutputStream();
		out.write(body);
		out.close();
		int status = c.getResponseCode();
		return new Reply(status, read(status < 400 ? c.getInputStream() : c.getErrorStream()));
	}

	/** Sends a GET to the admin path: suspend, resume or stop. */
	public String admin(String op) throws Exception
	{
		HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + m_port + "/admin?op=" + op).openConnection();
		return read(c.getInputStream());
	}

	private static String read(InputStream in) throws Exception
	{
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		for (int n; (n = in.read(buf)) > 0;)
			out.write(buf, 0, n);
		in.close();
		return out.toString("UTF-8");
	}

	public static int freePort() throws Exception
	{
		ServerSocket s = new ServerSocket(0);
		int port = s.getLocalPort();
		s.close();
		return port;
	}

	/** An HTTP status and the SOAP reply text. */
	public static class Reply
	{
		public final int status;
		public final String text;

		Reply(int status, String text)
		{
			this.status = status;
			this.text = text;
		}

		public boolean isFault() { return text.contains("faultstring"); }

		public String toString() { return status + " " + text; }
	}
}
