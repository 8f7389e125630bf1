package com.norbevia.dls;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.ServerSocket;
import java.net.URL;
import java.util.Properties;

import javax.mail.internet.MimeMessage;

import org.junit.jupiter.api.extension.AfterAllCallback;
import org.junit.jupiter.api.extension.ExtensionContext;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetup;
import com.norbevia.pogo.Dispatcher;

/**
 * Starts the service in the dispatcher stand-in, as the README's start command does, and sends it SOAP
 * requests over HTTP as a client would. A test class may hold it in a static @RegisterExtension field
 * (see forClass); the request parts and GreenMail helpers below are shared by the tests.
 */
public class RunningService implements AfterAllCallback
{
	/**
	 * Bound to the prefix bus in every envelope, so request bodies can use bus: elements.
	 */
	public static final String BUS = "http://developer.norbevia.com/schemas/bibus/3/";

	private final Dispatcher m_dispatcher;
	private final int m_port;
	private final Properties m_settings;
	/**
	 * Empty unless forClass sets it, so afterAll never iterates a null.
	 */
	private GreenMail[] m_mails = {};

	/**
	 * Starts the service with the example settings, the given content file (a path under src/test/resources)
	 * and the given settings on top.
	 */
	public RunningService(String contentFile, Properties settings) throws Exception
	{
		// The port is picked before start so that the gateway and internal dispatcher URLs below
		// can name it.
		m_port = freePort();
		m_settings = new Properties();
		// The path is relative to the working directory, so the tests must run from the project
		// root.
		java.io.FileInputStream in = new java.io.FileInputStream("stubs/example/dispatcher.properties");
		try {
			m_settings.load(in);
		}
		finally {
			in.close();
		}
		// Resolved under src/test/resources. StartTest passes "../../../stubs/example/content.xml"
		// to climb out to the example file.
		m_settings.setProperty("content.file", new File("src/test/resources", contentFile).getAbsolutePath());
		m_settings.setProperty("dispatcher.port", String.valueOf(m_port));
		m_settings.setProperty("gateway", "http://127.0.0.1:" + m_port + "/bi/v1/disp");
		m_settings.setProperty("dispatcher.internal", "http://127.0.0.1:" + m_port + "/dispatch");
		m_settings.setProperty("dispatcher.path", "/dispatch");
		// Caller settings go last, so they override both the example file and the port settings
		// above.
		if (settings != null)
			m_settings.putAll(settings);
		m_dispatcher = Dispatcher.start(m_settings);
	}

	/**
	 * Starts the service for a test class that holds it in a static @RegisterExtension field: JUnit stops it,
	 * and the given mail servers, after the class's tests.
	 */
	public static RunningService forClass(String contentFile, Properties settings, GreenMail... mails)
	{
		// A static field initializer cannot throw a checked exception, so a failed start is
		// rethrown unchecked and surfaces as a class initialization error.
		try {
			RunningService service = new RunningService(contentFile, settings);
			service.m_mails = mails;
			return service;
		}
		catch (Exception e) {
			throw new IllegalStateException("the service did not start", e);
		}
	}

	/** As forClass, with smtpMailServer naming the first of the mail servers. */
	public static RunningService withMail(String contentFile, GreenMail... mails)
	{
		// Needs at least one mail server; with none, mails[0] throws
		// ArrayIndexOutOfBoundsException.
		return forClass(contentFile, settings("smtpMailServer", smtp(mails[0])), mails);
	}

	public void afterAll(ExtensionContext context)
	{
		// Stops the service first, then each mail server given to forClass.
		stop();
		for (GreenMail mail : m_mails)
			mail.stop();
	}

	/** Settings from name, value pairs. */
	public static Properties settings(String... pairs)
	{
		Properties settings = new Properties();
		// Needs an even count of arguments; an odd count throws on the last, unpaired name.
		for (int i = 0; i < pairs.length; i += 2)
			settings.setProperty(pairs[i], pairs[i + 1]);
		return settings;
	}

	public int getPort() { return m_port; }

	public void stop() { m_dispatcher.shutdown(); }

	/** Posts a request whose body is bodyXml (elements may use the prefixes bus and xsi), signed in as user. */
	public Reply call(String user, String bodyXml) throws Exception
	{
		return post("/dispatch", "text/xml; charset=utf-8", envelope(user, bodyXml).getBytes("UTF-8"));
	}

	/** Posts a request signed in as user from a session (the header carries its cookies, as a browser session sends them). */
	public Reply callInSession(String user, String bodyXml) throws Exception
	{
		// With a null user there is no </CAM>, so no session header is added. For user "ann" the
		// cookie value is "ann-session".
		String envelope = envelope(user, bodyXml).replace("</CAM>", "</CAM><hdrSession><cookieVars><item>"
			+ "<name>cam_passport</name><value>" + user + "-session</value></item></cookieVars></hdrSession>");
		return post("/dispatch", "text/xml; charset=utf-8", envelope.getBytes("UTF-8"));
	}

	/** The body of a request: the operation's element with the object path (none when null) and the other parts. */
	public static String request(String operation, String path, String partsXml)
	{
		// A null path leaves out objectPath; the specification operations are sent that way.
		return "<bus:" + operation + ">" + (path == null ? "" : "<objectPath>" + path + "</objectPath>") + partsXml
			+ "</bus:" + operation + ">";
	}

	/** An options element of the given bibus type (without its prefix). */
	public static String option(String type, String name, String valueXml)
	{
		// valueXml is inserted unescaped, so callers pass XML or text that needs no escaping.
		return "<options xsi:type=\"bus:" + type + "\"><name>" + name + "</name><value>" + valueXml + "</value></options>";
	}

	/** An SMTP address array option (toAddress, ccAddress, bccAddress) of the given addresses. */
	public static String addresses(String name, String... addresses)
	{
		String items = "";
		for (String address : addresses)
			items += "<item>" + address + "</item>";
		return option("deliveryOptionAddressSMTPArray", name, items);
	}

	/** A store recipient option (to, cc, bcc) of one search path. */
	public static String paths(String name, String path)
	{
		return option("deliveryOptionSearchPathMultipleObjectArray", name, "<item>" + path + "</item>");
	}

	public static String subject(String subject)
	{
		return option("deliveryOptionString", "subject", subject);
	}

	/** The memoPart option holding a memoPartString of the given text. */
	public static String memo(String text)
	{
		return memo("memoPartString", "<text>" + text + "</text>");
	}

	/** The memoPart option holding a memoPartComposite of the given parts (item elements). */
	public static String memoParts(String parts)
	{
		return memo("memoPartComposite", "<parts>" + parts + "</parts>");
	}

	static String memo(String type, String valueXml)
	{
		return "<options xsi:type=\"bus:deliveryOptionMemoPart\"><name>memoPart</name><value xsi:type=\"bus:" + type + "\">"
			+ valueXml + "</value></options>";
	}

	/** A GreenMail SMTP server on a free loopback port, started. */
	public static GreenMail startMail()
	{
		GreenMail mail = new GreenMail(new ServerSetup(freePort(), "127.0.0.1", ServerSetup.PROTOCOL_SMTP));
		mail.start();
		return mail;
	}

	/** The smtpMailServer setting naming the mail server. */
	public static String smtp(GreenMail mail)
	{
		return "127.0.0.1:" + mail.getSmtp().getPort();
	}

	/** Waits up to 10 s until the server holds the given number of copies (one per recipient) and returns them. */
	public static MimeMessage[] await(GreenMail mail, int copies) throws Exception
	{
		// 100 polls of 100 ms give the 10 s limit. The check is for an exact count, so extra
		// copies fail too.
		for (int i = 0; i < 100 && mail.getReceivedMessages().length < copies; i++)
			Thread.sleep(100);
		MimeMessage[] got = mail.getReceivedMessages();
		assertEquals(copies, got.length, "copies at " + smtp(mail));
		return got;
	}

	/** The SOAP envelope of a request signed in as user (no header when user is null). */
	public static String envelope(String user, String bodyXml)
	{
		// A null user gives an envelope with no header at all.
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
		// getInputStream throws for error statuses, so bodies of statuses of 400 and above, SOAP
		// faults among them, are read from the error stream.
		int status = c.getResponseCode();
		return new Reply(status, read(status < 400 ? c.getInputStream() : c.getErrorStream()));
	}

	/** Sends a GET to the admin path: suspend, resume or stop. */
	public String admin(String op) throws Exception
	{
		HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + m_port + "/admin?op=" + op).openConnection();
		// Only the input stream is read, so an error status throws an IOException here.
		return read(c.getInputStream());
	}

	private static String read(InputStream in) throws Exception
	{
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		// With a non-empty buffer, read never returns 0, so the loop ends only at end of stream
		// (-1).
		for (int n; (n = in.read(buf)) > 0;)
			out.write(buf, 0, n);
		in.close();
		return out.toString("UTF-8");
	}

	public static int freePort()
	{
		try {
			// Port 0 lets the system choose. The socket is closed so that the caller can bind the
			// port.
			ServerSocket s = new ServerSocket(0);
			int port = s.getLocalPort();
			s.close();
			return port;
		}
		catch (java.io.IOException e) {
			throw new IllegalStateException(e);
		}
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

		/**
		 * Judged by the reply text, not the HTTP status.
		 */
		public boolean isFault() { return text.contains("faultstring"); }

		public String toString() { return status + " " + text; }
	}
}
