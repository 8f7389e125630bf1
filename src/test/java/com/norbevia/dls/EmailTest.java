/*
 * Drives the delivery service through RunningService with email options and checks what two
 * GreenMail servers receive. Each test sends a run, validate or setTestProperties request as a
 * named user, waits for an expected number of received messages, then inspects headers, MIME parts
 * and per-address inboxes. s_mail is the server the service starts with; s_mail2 is only reached
 * after setTestProperties or an /admin/reconfigure points smtpMailServer at it, and both tests
 * that do so point it back before they end. Both servers' mailboxes are purged before each test,
 * so every count starts from zero.
 */
package com.norbevia.dls;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static com.norbevia.dls.RunningService.addresses;
import static com.norbevia.dls.RunningService.await;
import static com.norbevia.dls.RunningService.memo;
import static com.norbevia.dls.RunningService.memoParts;
import static com.norbevia.dls.RunningService.option;
import static com.norbevia.dls.RunningService.paths;
import static com.norbevia.dls.RunningService.request;
import static com.norbevia.dls.RunningService.smtp;
import static com.norbevia.dls.RunningService.subject;

import java.util.Base64;

import javax.mail.Message;
import javax.mail.Multipart;
import javax.mail.internet.MimeMessage;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.RegisterExtension;

import com.icegreen.greenmail.user.GreenMailUser;
import com.icegreen.greenmail.util.GreenMail;

/** Email delivery: run and validate with email options, sent through the queue to GreenMail; SMTP settings changes. */
public class EmailTest
{
	private static final String SALES = "/content/folder[@name='Reports']/report[@name='Sales']";
	/**
	 * Static fields initialize in textual order, so both servers exist before withMail below
	 * receives them; moving these after s_service would hand it nulls.
	 */
	private static final GreenMail s_mail = RunningService.startMail(), s_mail2 = RunningService.startMail();

	/**
	 * The static field registers the service at class level, so one service instance serves every
	 * test here, and changes to its mail server carry from one test to the next.
	 */
	@RegisterExtension
	static final RunningService s_service = RunningService.withMail("email/content.xml", s_mail, s_mail2);

	@BeforeEach
	public void purge() throws Exception
	{
		// Without the purge, await(s_mail, 3) and the inbox counts would also see mail from
		// earlier tests.
		s_mail.purgeEmailFromAllMailboxes();
		s_mail2.purgeEmailFromAllMailboxes();
	}

	private static final String BODY = memo("Hello from the report");

	private static RunningService.Reply run(String user, String options) throws Exception
	{
		return s_service.call(user, request("run", SALES, options));
	}

	/** The number of messages in the mailbox of one address (a bcc recipient is in no header). */
	private static int inbox(GreenMail mail, String address) throws Exception
	{
		// An address that has no mailbox returns a null user here, which counts as zero messages
		// instead of failing.
		GreenMailUser user = mail.getManagers().getUserManager().getUserByEmail(address);
		return user == null ? 0 : mail.getManagers().getImapHostManager().getInbox(user).getMessageCount();
	}

	/** Sends a plain mail to one address as admin and waits for it at the given server. */
	private static void sendOne(GreenMail mail, String to) throws Exception
	{
		int before = mail.getReceivedMessages().length;
		RunningService.Reply reply = run("admin", addresses("toAddress", to) + subject("Check") + BODY);
		assertTrue(reply.text.contains("conversationComplete"), reply.text);
		await(mail, before + 1);
		// Checks that this address's mailbox got the mail, not merely that the server received
		// something.
		assertEquals(1, inbox(mail, to), to);
	}

	@Test
	public void typedAddressesSubjectAndBody() throws Exception
	{
		RunningService.Reply reply = run("admin", addresses("toAddress", "carol@mail.example")
			+ addresses("ccAddress", "dave@mail.example") + addresses("bccAddress", "erin@mail.example")
			+ subject("Sales figures") + BODY);
		assertTrue(reply.text.contains("conversationComplete"), reply.text);
		// GreenMail records one received message per recipient, so to, cc and bcc give three; the
		// first is inspected.
		MimeMessage m = await(s_mail, 3)[0];
		assertEquals("Sales figures", m.getSubject());
		assertEquals("admin@mail.example", m.getFrom()[0].toString());
		assertEquals("carol@mail.example", m.getRecipients(Message.RecipientType.TO)[0].toString());
		assertEquals("dave@mail.example", m.getRecipients(Message.RecipientType.CC)[0].toString());
		// The bcc address appears in no header, yet the inbox check at the end shows erin still
		// got a copy.
		assertNull(m.getHeader("Bcc"));
		assertTrue(m.getContentType().startsWith("text/plain"), m.getContentType());
		assertEquals("Hello from the report", m.getContent());
		assertEquals(1, inbox(s_mail, "erin@mail.example"));
	}

	@Test
	public void storeRecipientsAccountContactAndGroup() throws Exception
	{
		// The group path for bcc must contribute two of the four received messages, gina and hal,
		// alongside pat and carol.
		RunningService.Reply reply = run("admin", paths("to", "CAMID(\"Local:u:pat\")")
			+ paths("cc", "CAMID(\"Local:c:Carol\")") + paths("bcc", "CAMID(\"Local:g:Sales\")")
			+ subject("Team") + BODY);
		assertTrue(reply.text.contains("conversationComplete"), reply.text);
		MimeMessage m = await(s_mail, 4)[0];
		for (String to : new String[] {"pat", "carol", "gina", "hal"})
			assertEquals(1, inbox(s_mail, to + "@mail.example"), to);
		assertEquals("pat@mail.example", m.getRecipients(Message.RecipientType.TO)[0].toString());
		assertEquals("carol@mail.example", m.getRecipients(Message.RecipientType.CC)[0].toString());
	}

	@Test
	public void htmlBodyAndCharacterSetEncoding() throws Exception
	{
		// the inline HTML part's data is in the characterSetEncoding charset; the mail is in emailEncoding (utf-8)
		String latin1 = Base64.getEncoder().encodeToString("<html><body>K\u00f6ln</body></html>".getBytes("ISO-8859-1"));
		// The HTML in the string part is written with &lt; entities so it travels as element text;
		// the assertion on part 0 expects it unescaped, sent as text/html.
		String memo = memoParts("<item xsi:type=\"bus:memoPartString\"><contentDisposition>inline</contentDisposition>"
			+ "<text>&lt;html&gt;&lt;body&gt;&lt;b&gt;Gr\u00fc\u00dfe&lt;/b&gt;&lt;/body&gt;&lt;/html&gt;</text></item>"
			+ "<item xsi:type=\"bus:memoPartMIMEAttachment\"><contentDisposition>inline</contentDisposition>"
			+ "<dataType>text/html</dataType><data>" + latin1 + "</data></item>");
		run("admin", addresses("toAddress", "carol@mail.example") + subject("Gr\u00fc\u00dfe")
			+ option("deliveryOptionString", "characterSetEncoding", "ISO-8859-1") + memo);
		MimeMessage m = await(s_mail, 1)[0];
		assertEquals("Gr\u00fc\u00dfe", m.getSubject());
		Multipart parts = (Multipart) m.getContent();
		assertEquals(2, parts.getCount());
		assertTrue(parts.getBodyPart(0).isMimeType("text/html"), parts.getBodyPart(0).getContentType());
		assertEquals("<html><body><b>Gr\u00fc\u00dfe</b></body></html>", parts.getBodyPart(0).getContent().toString().trim());
		// Part 1's data was sent as ISO-8859-1 bytes, and this checks that it is relabelled utf-8
		// with the same text.
		assertTrue(parts.getBodyPart(1).getContentType().contains("utf-8"), parts.getBodyPart(1).getContentType());
		assertEquals("<html><body>K\u00f6ln</body></html>", parts.getBodyPart(1).getContent());
	}

	@Test
	public void capabilitiesDecideWhatIsSent() throws Exception
	{
		// bob lacks canEmail; pat has canEmail but not canTypeInEmail: both get a fault and nothing is sent
		RunningService.Reply reply = run("bob", addresses("toAddress", "carol@mail.example") + subject("No") + BODY);
		assertTrue(reply.isFault() && reply.text.contains("does not have the capabilities"), reply.text);
		reply = run("pat", addresses("toAddress", "carol@mail.example") + subject("No") + BODY);
		assertTrue(reply.isFault() && reply.text.contains("does not have the capabilities"), reply.text);
		// pat may not attach or include links either, also inside a composite or as the memo itself
		String[] memos = {memoParts("<item xsi:type=\"bus:memoPartMIMEAttachment\"><dataType>text/plain</dataType>"
			+ "<data>aGVsbG8=</data></item>"), memo("memoPartObjectLinks", "<links><item><label>Sales</label><searchPath>"
			+ SALES + "</searchPath></item></links>")};
		// Each forbidden memo goes with a store recipient only, so the fault can come only from
		// the memo; the same recipient with a plain body succeeds below.
		for (int i = 0; i < memos.length; i++) {
			reply = run("pat", paths("to", "CAMID(\"Local:u:gina\")") + subject("No") + memos[i]);
			assertTrue(reply.isFault() && reply.text.contains("does not have the capabilities"), reply.text);
		}
		// a store recipient needs no typed address
		reply = run("pat", paths("to", "CAMID(\"Local:u:gina\")") + subject("Yes") + BODY);
		assertTrue(reply.text.contains("conversationComplete"), reply.text);
		MimeMessage[] got = await(s_mail, 1);
		assertEquals("Yes", got[0].getSubject());
		// The From address is that of the user who ran the request, pat.
		assertEquals("pat@mail.example", got[0].getFrom()[0].toString());
	}

	private static String validate(String options) throws Exception
	{
		// Validation reports problems as messages inside a normal reply, so any fault fails the
		// test, and the text is returned for substring checks.
		RunningService.Reply reply = s_service.call("admin", request("validate", SALES, options));
		assertFalse(reply.isFault(), reply.text);
		return reply.text;
	}

	@Test
	public void validateEmailOptions() throws Exception
	{
		String to = addresses("toAddress", "carol@mail.example");
		// A complete option set (recipient, subject, body) yields no message element at all.
		assertFalse(validate(to + subject("S") + BODY).contains("<message>"));
		String reply = validate(to + BODY);
		// A missing subject is only a warning: the reply holds DLS-WRN-1031 and no DLS-ERR code.
		assertTrue(reply.contains("DLS-WRN-1031") && !reply.contains("DLS-ERR"), reply);
		reply = validate(subject("S") + BODY);
		assertTrue(reply.contains("DLS-ERR-1030") && reply.contains("<severity>error</severity>"), reply);
		// toAddress given as a plain deliveryOptionString, not as an address list, is rejected
		// with DLS-ERR-1018.
		reply = validate(option("deliveryOptionString", "toAddress", "carol@mail.example") + subject("S") + BODY);
		assertTrue(reply.contains("<message>DLS-ERR-1018 The delivery option &quot;toAddress&quot;"), reply);
		// no memo part: nothing to check in the body; a single search path as "to" is no recipient the mail can use
		assertFalse(validate(to + subject("S")).contains("<message>"));
		reply = validate(option("deliveryOptionSearchPathSingleObject", "to", "CAMID(\"Local:u:carol\")") + subject("S") + BODY);
		// The single-object "to" counts as no recipient (DLS-ERR-1030) and does not also raise
		// DLS-ERR-1012.
		assertTrue(reply.contains("DLS-ERR-1030") && !reply.contains("DLS-ERR-1012"), reply);
	}

	private static RunningService.Reply setTestProperty(String user, String name, String value) throws Exception
	{
		// Sends exactly one name paired with one value.
		return s_service.call(user, "<bus:setTestProperties><names>" + name + "</names><values>" + value
			+ "</values></bus:setTestProperties>");
	}

	@Test
	public void setTestPropertiesSwitchesTheMailServer() throws Exception
	{
		RunningService.Reply reply = setTestProperty("pat", "smtpMailServer", smtp(s_mail2));
		// pat may not change test properties: the call faults with DLS-ERR-1045 and the server
		// stays as it was.
		assertTrue(reply.isFault() && reply.text.contains("DLS-ERR-1045"), reply.text);
		reply = setTestProperty("admin", "smtpMailServer", smtp(s_mail2));
		assertFalse(reply.isFault(), reply.text);
		sendOne(s_mail2, "second@mail.example");
		// An empty value returns sending to the default server, shown by the next mail arriving at
		// s_mail.
		assertFalse(setTestProperty("admin", "smtpMailServer", "").isFault());
		sendOne(s_mail, "first@mail.example");
		// One message at each server proves neither mail went to both.
		assertEquals(1, s_mail.getReceivedMessages().length);
		assertEquals(1, s_mail2.getReceivedMessages().length);
	}

	@Test
	public void reconfigureSwitchesTheMailServer() throws Exception
	{
		sendOne(s_mail, "before@mail.example");
		RunningService.Reply reply = s_service.post("/admin/reconfigure", "text/plain",
			("smtpMailServer=" + smtp(s_mail2)).getBytes("UTF-8"));
		// The reconfigure answers 200 and the next mail already goes to s_mail2.
		assertEquals(200, reply.status, reply.text);
		sendOne(s_mail2, "after@mail.example");
		// Points the service back at s_mail so later tests of this class find the default server.
		s_service.post("/admin/reconfigure", "text/plain", ("smtpMailServer=" + smtp(s_mail)).getBytes("UTF-8"));
		sendOne(s_mail, "back@mail.example");
		assertEquals(2, s_mail.getReceivedMessages().length);
		assertEquals(1, s_mail2.getReceivedMessages().length);
	}
}
