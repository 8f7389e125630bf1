package com.norbevia.dls;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static com.norbevia.dls.RunningService.addresses;
import static com.norbevia.dls.RunningService.memo;
import static com.norbevia.dls.RunningService.subject;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStreamReader;
import java.io.Writer;
import java.io.OutputStreamWriter;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.atomic.AtomicInteger;

import javax.jms.ObjectMessage;
import javax.jms.QueueConnection;
import javax.jms.QueueSession;
import javax.mail.Session;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;

import org.apache.activemq.ActiveMQConnectionFactory;
import org.apache.activemq.broker.BrokerRegistry;
import org.apache.activemq.broker.region.DestinationStatistics;
import org.apache.activemq.command.ActiveMQQueue;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

import com.norbevia.developer.schemas.bibus._3.DeliveryOption;
import com.norbevia.developer.schemas.bibus._3.DeliveryOptionString;
import com.norbevia.dls.smtp.EmailOptionsDeliverable;
import com.norbevia.dls.smtp.WhiteListAddressChecker;

/**
 * What happens around a send: the SMTP rules (server down, rejected recipients, a rules file of one's own), the
 * white list, the sender taken from the configuration service, and the per-sender limit. The SMTP server is a
 * small one in this test that answers 550 to RCPT of bad@mail.example.
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
public class EmailRulesTest
{
	/**
	 * The one recipient the test server rejects with 550; every other RCPT is accepted.
	 */
	private static final String BAD = "bad@mail.example";

	private static RunningService s_service;
	private static Smtp s_smtp;

	@BeforeAll
	public static void start() throws Exception
	{
		s_smtp = new Smtp(RunningService.freePort());
		// rules files named by smtp.rules.properties.location are read from <parent of bin.dir>/configuration
		s_service = new RunningService("emailrules/content.xml", RunningService.settings("smtpMailServer", "127.0.0.1:"
			+ s_smtp.m_port, "bin.dir", new File("src/test/resources/emailrules/bin").getAbsolutePath(),
			"config.tenants.t1.notification", "{\"defaultSender\":\"t1-sender@mail.example\"}",
			"config.keys.global/NC.defaultSender", "{\"defaultSender\":\"global-sender@mail.example\"}"));
	}

	@AfterAll
	public static void stop() throws Exception
	{
		// The service stops first, before the SMTP server it sends to goes away.
		s_service.stop();
		// Closing the socket makes accept throw, which ends the server's accept thread.
		s_smtp.m_socket.close();
	}

	/** Every test starts from the default rules, no white list, the account senders and the default limit. */
	@BeforeEach
	public void reset() throws Exception
	{
		// Empty values clear what an earlier test set. The tests' own configure calls name only
		// the keys they change, so the server port set here carries through them.
		configure("smtpMailServer=127.0.0.1:" + s_smtp.m_port + "\nsmtp.rules.properties.location=\nemf.dls.whitelistdomains="
			+ "\nconfig.keys.NotificationService.whitelistdomains=\nalwaysUseDefaultSender=false\nlimit.per.email.sender=500");
		// Mails left from the previous test would shift the counts and indexes that await and
		// m_rcpts.get rely on.
		s_smtp.clear();
	}

	private static void configure(String settings) throws Exception
	{
		// Anything but 200 fails here, so a test never runs on the previous test's settings.
		assertEquals(200, s_service.post("/admin/reconfigure", "text/plain", settings.getBytes("UTF-8")).status);
	}

	/** A run with email options signed in as user from a session (its cookies let the service call the configuration service). */
	private static void run(String user, String subject, String... to) throws Exception
	{
		RunningService.Reply reply = s_service.callInSession(user, RunningService.request("run",
			"/content/folder[@name='Reports']/report[@name='Sales']", addresses("toAddress", to) + subject(subject) + memo("Hello")));
		// The mail itself is sent from the queue afterwards, so the tests wait for it with await.
		assertTrue(reply.text.contains("conversationComplete"), reply.text);
	}

	@Test
	@Order(1)
	public void mailIsQueuedOnceTheBrokerIsBack() throws Exception
	{
		// the first mail of this service finds no message broker: a fault; once the broker is back, mail is sent again
		configure("jms.broker.url=tcp://127.0.0.1:" + RunningService.freePort());
		// run is not used here: it asserts conversationComplete, and this reply must be a fault.
		RunningService.Reply reply = s_service.callInSession("admin", RunningService.request("run",
			"/content/folder[@name='Reports']/report[@name='Sales']", addresses("toAddress", "carol@mail.example") + subject("Lost")));
		assertTrue(reply.text.contains("Unable to queue the message"), reply.text);
		// An in-memory broker named delivery, the name that queue and backupQueueSubject look up.
		configure("jms.broker.url=vm://delivery?broker.persistent=false");
		// Suspend and resume start delivery again against the broker set just above.
		s_service.admin("suspend");
		s_service.admin("resume");
		run("admin", "Back", "carol@mail.example");
		assertEquals("Back", s_smtp.await(1, 20000).get(0).getSubject());
	}

	@Test
	public void queuedMailIsSentOnceTheServerIsUp() throws Exception
	{
		// the consumers restart against a server that is not there; resend.xml's transport rule: check again (at least 10 s)
		int port = RunningService.freePort();
		configure("smtpMailServer=127.0.0.1:" + port + "\nsmtp.rules.properties.location=resend.xml");
		long start = System.currentTimeMillis();
		run("admin", "While down", "carol@mail.example");
		// Gives the first attempt time to fail against the closed port before the server starts.
		Thread.sleep(1000);
		Smtp late = new Smtp(port);
		try {
			MimeMessage m = late.await(1, 20000).get(0);
			assertEquals("While down", m.getSubject());
			long waited = System.currentTimeMillis() - start;
			// the rule's delay (1 s, raised to the 10 s floor), not the default rules' 30 s
			assertTrue(waited >= 8000 && waited < 20000, "waited " + waited);
		}
		finally {
			// Frees the port; the daemon accept thread ends with the socket.
			late.m_socket.close();
		}
	}

	@Test
	public void rejectedRecipientGivesFailMailToTheOwner() throws Exception
	{
		// default rules: invalid recipients -> a failure mail to the owner; the others still receive the mail
		run("admin", "Quarterly", "carol@mail.example", BAD);
		// Two mails: the report to carol, then the failure mail.
		List<MimeMessage> got = s_smtp.await(2, 10000);
		// Only accepted recipients are recorded, so BAD, answered with 550, is not in the list.
		assertEquals("[carol@mail.example]", s_smtp.m_rcpts.get(0));
		assertEquals("[admin@mail.example]", s_smtp.m_rcpts.get(1));
		MimeMessage fail = got.get(1);
		assertEquals("Delivery failure: Quarterly", fail.getSubject());
		String body = ((MimeMultipart) fail.getContent()).getBodyPart(0).getContent().toString();
		// the body quotes the original subject
		assertEquals("Subject: Quarterly", body.split("\r?\n")[1], body);
	}

	@Test
	public void ownRulesFileResendsThenFailMailAndBackupQueue() throws Exception
	{
		// resend.xml: 550 -> resend twice 1 s apart, then a failure mail to the owner and postmaster, and keep the mail
		configure("smtp.rules.properties.location=resend.xml");
		long start = System.currentTimeMillis();
		run("admin", "Keep me", BAD);
		MimeMessage fail = s_smtp.await(1, 10000).get(0);
		// The first try and two resends 1 s apart take at least 2 s.
		assertTrue(System.currentTimeMillis() - start >= 2000);
		assertEquals("Not delivered", fail.getSubject());
		// One mail to both addresses, so one entry lists them together.
		assertEquals("[admin@mail.example, postmaster@mail.example]", s_smtp.m_rcpts.get(0));
		// m_tried counts rejected attempts too: 1 try + 2 resends = 3.
		assertEquals(3, Collections.frequency(s_smtp.m_tried, BAD));
		assertEquals("Keep me", backupQueueSubject());
		// the session that sent the copy is closed
		for (int i = 0; i < 50 && queue("dls.email.backup").getProducers().getCount() > 0; i++)
			Thread.sleep(100);
		assertEquals(0, queue("dls.email.backup").getProducers().getCount(), "senders on the backup queue");
	}

	/** The subject of the one mail on the backup queue (waits up to 5 s for it). */
	private static String backupQueueSubject() throws Exception
	{
		// create=false joins the service's broker rather than starting a new empty one.
		ActiveMQConnectionFactory factory = new ActiveMQConnectionFactory("vm://delivery?create=false");
		// The ObjectMessage holds a service class, which ActiveMQ will not deserialize from
		// untrusted packages.
		factory.setTrustAllPackages(true);
		QueueConnection c = factory.createQueueConnection();
		try {
			c.start();
			QueueSession s = c.createQueueSession(false, javax.jms.Session.AUTO_ACKNOWLEDGE);
			for (int i = 0; i < 50; i++) {
				// A browser reads without consuming, so the mail stays on the queue. A new browser
				// each pass sees what has arrived since.
				Enumeration e = s.createBrowser(s.createQueue("dls.email.backup")).getEnumeration();
				if (e.hasMoreElements()) {
					EmailOptionsDeliverable d = (EmailOptionsDeliverable) ((ObjectMessage) e.nextElement()).getObject();
					// Exactly one kept mail is expected.
					assertTrue(!e.hasMoreElements());
					for (DeliveryOption o : d.getDeliveryOptions())
						if ("subject".equals(o.getName().getValue()))
							return ((DeliveryOptionString) o).getValue();
				}
				Thread.sleep(100);
			}
			// No mail within 5 s; the caller's assertEquals then fails.
			return null;
		}
		finally {
			c.close();
		}
	}

	@Test
	public void unreadableMessageIsAcknowledged() throws Exception
	{
		// resend.xml's default behaviour sends a failure mail, but a queued text holds no mail to fail
		configure("smtp.rules.properties.location=resend.xml");
		QueueConnection c = new ActiveMQConnectionFactory("vm://delivery?create=false").createQueueConnection();
		try {
			QueueSession s = c.createQueueSession(false, javax.jms.Session.AUTO_ACKNOWLEDGE);
			// A text message, not the ObjectMessage of a mail the service reads.
			s.createSender(s.createQueue("dls.email")).send(s.createTextMessage("Hello"));
		}
		finally {
			c.close();
		}
		// The queue empties only if the message is acknowledged and not redelivered.
		for (int i = 0; i < 50 && queue("dls.email").getMessages().getCount() > 0; i++)
			Thread.sleep(100);
		assertEquals(0, queue("dls.email").getMessages().getCount(), "messages on the email queue");
	}

	/** The statistics of a queue of the service's message broker. */
	private static DestinationStatistics queue(String name) throws Exception
	{
		return BrokerRegistry.getInstance().lookup("delivery").getDestination(new ActiveMQQueue(name)).getDestinationStatistics();
	}

	@Test
	public void whiteListFromSettingThenFromConfigurationKey() throws Exception
	{
		configure("emf.dls.whitelistdomains=mail.example");
		run("admin", "Listed", "carol@mail.example", "eve@other.example");
		// Only one mail arrives, addressed to carol; eve's domain is not listed.
		s_smtp.await(1, 10000);
		// With the setting empty, the configuration key's list applies.
		configure("emf.dls.whitelistdomains=\nconfig.keys.NotificationService.whitelistdomains="
			+ "{\"NotificationService.whitelistdomains\":\"other.example\"}");
		run("admin", "Listed", "carol@mail.example", "eve@other.example");
		s_smtp.await(2, 10000);
		// Each entry holds one mail's accepted recipients: carol the first time, eve the second.
		assertEquals("[[carol@mail.example], [eve@other.example]]", s_smtp.m_rcpts.toString());
		// any letter case, spaces after the commas, a two-letter name
		configure("emf.dls.whitelistdomains=other.example, Mail.Example");
		run("admin", "Listed", "carol@MAIL.example", "jo@mail.example");
		s_smtp.await(3, 10000);
		assertEquals("[carol@MAIL.example, jo@mail.example]", s_smtp.m_rcpts.get(2));
		// a long list checked by several consumer threads at once: each check sees all of it
		StringBuilder domains = new StringBuilder();
		// 3000 domains, with mail.example appended last, so a check must read the list to its end.
		for (int i = 0; i < 3000; i++)
			domains.append("d" + i + ".example,");
		configure("emf.dls.whitelistdomains=" + domains + "mail.example");
		final AtomicInteger wrong = new AtomicInteger();
		Thread[] threads = new Thread[4];
		for (int i = 0; i < threads.length; i++) {
			threads[i] = new Thread() {
				public void run()
				{
					// 4 threads × 200 checks = 800 checks, and all must say yes.
					for (int j = 0; j < 200; j++)
						try {
							if (!WhiteListAddressChecker.getInstance().hasAllowedDomain("carol@mail.example"))
								wrong.incrementAndGet();
						}
						catch (RuntimeException e) {
							wrong.incrementAndGet();
						}
				}
			};
			threads[i].start();
		}
		for (Thread t : threads)
			t.join();
		assertEquals(0, wrong.get(), "wrong answers");
	}

	@Test
	public void senderFromTenantGlobalOrDefault() throws Exception
	{
		// tina (tenant t1) and gus (tenant t2, no tenant setting) have no email
		run("tina", "T", "carol@mail.example");
		// From tenant t1's notification setting.
		assertEquals("t1-sender@mail.example", s_smtp.await(1, 10000).get(0).getFrom()[0].toString());
		run("gus", "G", "carol@mail.example");
		// t2 has no tenant setting, so the global sender is used.
		assertEquals("global-sender@mail.example", s_smtp.await(2, 10000).get(1).getFrom()[0].toString());
		// a reconfigure lets the next mail ask the configuration service again
		configure("config.tenants.t1.notification={\"defaultSender\":\"t1-new@mail.example\"}");
		run("tina", "T", "carol@mail.example");
		assertEquals("t1-new@mail.example", s_smtp.await(3, 10000).get(2).getFrom()[0].toString());
		// a tenant setting whose sender is the text null: the global sender
		configure("config.tenants.t1.notification={\"defaultSender\":\"null\"}");
		run("tina", "T", "carol@mail.example");
		assertEquals("global-sender@mail.example", s_smtp.await(4, 10000).get(3).getFrom()[0].toString());
		// after a reconfigure the global sender and every tenant's are asked for again
		configure("config.keys.global/NC.defaultSender={\"defaultSender\":\"global-new@mail.example\"}\n"
			+ "config.tenants.t1.notification={\"defaultSender\":\"t1-sender@mail.example\"}");
		run("gus", "G", "carol@mail.example");
		assertEquals("global-new@mail.example", s_smtp.await(5, 10000).get(4).getFrom()[0].toString());
		run("tina", "T", "carol@mail.example");
		assertEquals("t1-sender@mail.example", s_smtp.await(6, 10000).get(5).getFrom()[0].toString());
		// Even admin, who has an email of its own, then sends as the default sender.
		configure("alwaysUseDefaultSender=true");
		run("admin", "A", "carol@mail.example");
		assertEquals("delivery@mail.example", s_smtp.await(7, 10000).get(6).getFrom()[0].toString());
	}

	@Test
	public void limitPerSender() throws Exception
	{
		configure("limit.per.email.sender=2");
		for (int i = 1; i <= 3; i++) {
			run("lim", "Mail " + i, "carol@mail.example");
			// The third run may send nothing, so await(2) expects no third mail and returns at
			// once.
			s_smtp.await(Math.min(i, 2), 10000);
		}
		// Gives a late third mail 1.5 s to show before counting.
		Thread.sleep(1500);
		assertEquals(2, s_smtp.m_mails.size());
	}

	/** A small SMTP server on loopback: answers 550 to RCPT of BAD, keeps each mail and its accepted recipients. */
	static class Smtp implements Runnable
	{
		final int m_port;
		final ServerSocket m_socket;
		/**
		 * Each connection is served on its own thread while the test thread reads these lists.
		 */
		final List<MimeMessage> m_mails = Collections.synchronizedList(new ArrayList<MimeMessage>());
		final List<String> m_rcpts = Collections.synchronizedList(new ArrayList<String>());
		final List<String> m_tried = Collections.synchronizedList(new ArrayList<String>());

		Smtp(int port) throws Exception
		{
			m_port = port;
			// Backlog 50, bound to loopback only.
			m_socket = new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1"));
			thread(this);
		}

		private static void thread(Runnable r)
		{
			Thread t = new Thread(r);
			// Daemon threads never keep the JVM alive after the tests.
			t.setDaemon(true);
			t.start();
		}

		void clear()
		{
			m_mails.clear();
			m_rcpts.clear();
			m_tried.clear();
		}

		List<MimeMessage> await(int count, long millis) throws Exception
		{
			// Polls every 50 ms until count is reached or time runs out. The assertion below fails
			// on more mails as well as fewer.
			for (long end = System.currentTimeMillis() + millis; m_mails.size() < count && System.currentTimeMillis() < end;)
				Thread.sleep(50);
			assertEquals(count, m_mails.size(), "mails received");
			// The live list, not a copy: later mails appear in it.
			return m_mails;
		}

		public void run()
		{
			try {
				while (true) {
					final Socket s = m_socket.accept();
					thread(new Runnable() {
						public void run() { serve(s); }
					});
				}
			}
			catch (Exception e) {
				// closed
			}
		}

		private void serve(Socket s)
		{
			try {
				// ISO-8859-1 maps each byte to one char and back, so 8-bit mail data survives the
				// re-encoding below.
				BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), "ISO-8859-1"));
				Writer out = new OutputStreamWriter(s.getOutputStream(), "ISO-8859-1");
				out.write("220 test\r\n");
				out.flush();
				List<String> rcpt = new ArrayList<String>();
				for (String line; (line = in.readLine()) != null;) {
					// Every other command (EHLO, RSET, …) just gets 250.
					String cmd = line.toUpperCase(), reply = "250 OK";
					// A new transaction drops the recipients of an earlier mail on the same
					// connection.
					if (cmd.startsWith("MAIL"))
						rcpt.clear();
					else if (cmd.startsWith("RCPT")) {
						String address = line.substring(line.indexOf('<') + 1, line.indexOf('>'));
						// Every RCPT is recorded, rejected ones too.
						m_tried.add(address);
						if (BAD.equals(address))
							reply = "550 5.1.1 <" + address + ">: Recipient address rejected";
						else
							rcpt.add(address);
					}
					else if (cmd.startsWith("DATA")) {
						out.write("354 go on\r\n");
						out.flush();
						StringBuilder data = new StringBuilder();
						for (String d; (d = in.readLine()) != null && !d.equals(".");)
							data.append(d.startsWith(".") ? d.substring(1) : d).append("\r\n");
						// Recipients go in before the mail, so once await sees mail i, its entry
						// in m_rcpts is already there.
						m_rcpts.add(rcpt.toString());
						m_mails.add(new MimeMessage(Session.getInstance(new Properties()),
							new ByteArrayInputStream(data.toString().getBytes("ISO-8859-1"))));
					}
					else if (cmd.startsWith("QUIT")) {
						out.write("221 bye\r\n");
						out.flush();
						break;
					}
					// After DATA, this 250 ends the data phase; QUIT leaves the loop before
					// reaching it.
					out.write(reply + "\r\n");
					out.flush();
				}
				s.close();
			}
			catch (Exception e) {
				// connection ended
			}
		}
	}
}
