/*
 * Exercises e-mail content end to end. An in-process GreenMail server and one RunningService wired
 * to it are shared by every test. Each test builds memo parts as XML text with the small builders,
 * and send() wraps them in a run request carrying user preferences. send() posts the request,
 * waits for the one resulting mail and returns it. The tests then walk the MIME parts with part(),
 * names(), bytes() and string() and compare names, types and contents. The size-limit test changes
 * service properties through a test call and always resets them afterwards.
 */
package com.norbevia.dls;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static com.norbevia.dls.RunningService.addresses;
import static com.norbevia.dls.RunningService.await;
import static com.norbevia.dls.RunningService.memoParts;
import static com.norbevia.dls.RunningService.paths;
import static com.norbevia.dls.RunningService.request;
import static com.norbevia.dls.RunningService.subject;

import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.Properties;
import java.util.Random;
import java.util.zip.ZipInputStream;

import javax.mail.BodyPart;
import javax.mail.Multipart;
import javax.mail.Part;
import javax.mail.Session;
import javax.mail.internet.MimeMessage;

import org.apache.commons.io.IOUtils;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.RegisterExtension;

import com.icegreen.greenmail.util.GreenMail;
import com.norbevia.developer.schemas.bibus._3.Base64BinaryMIMEProp;
import com.norbevia.developer.schemas.bibus._3.MemoPart;
import com.norbevia.developer.schemas.bibus._3.MemoPartComposite;
import com.norbevia.developer.schemas.bibus._3.MemoPartMIMEAttachment;
import com.norbevia.developer.schemas.bibus._3.MemoPartObject;
import com.norbevia.developer.schemas.bibus._3.Output;
import com.norbevia.developer.schemas.bibus._3.SmtpContentDispositionEnum;
import com.norbevia.developer.schemas.bibus._3.SmtpContentTypeEnum;
import com.norbevia.dls.util.attachmentcheck.TruncationAttachmentProcessor;
import com.norbevia.dls.util.attachmentcheck.ZippingAttachmentProcessor;
import com.norbevia.dls.util.attachmentcheck.strategy.AttachmentCheckStrategy;
import com.norbevia.dls.util.attachmentcheck.strategy.ZipOrTruncateAttachmentCheckStrategy;

/** Email content: report outputs, reports, agents, links, request attachments, size limits, missing content. */
public class EmailContentTest
{
	private static final String REPORTS = "/content/folder[@name='Reports']";
	private static final String SALES = REPORTS + "/report[@name='Sales']";
	/**
	 * Image bytes used as the related page's picture; they are compared byte for byte after
	 * delivery.
	 */
	private static final byte[] PNG = Base64.getDecoder().decode(
		"iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mNk+M9QDwADhgGAWjR9awAAAABJRU5ErkJggg==");

	/**
	 * Started while the class initializes, before the extension below is created, so the service
	 * can be wired to it.
	 */
	private static final GreenMail s_mail = RunningService.startMail();

	@RegisterExtension
	static final RunningService s_service = RunningService.withMail("emailcontent/content.xml", s_mail);

	private static String text(String text)
	{
		// A memo text part; an empty text is used below to stand for a memo with no text.
		return "<item xsi:type=\"bus:memoPartString\"><contentDisposition>inline</contentDisposition><text>" + text + "</text></item>";
	}

	private static String object(String type, String path, String name, String more)
	{
		// A null name leaves the name element out, so the service has to choose the file name
		// itself.
		return "<item xsi:type=\"bus:" + type + "\"><contentDisposition>attachment</contentDisposition>"
			+ (name == null ? "" : "<name>" + name + "</name>") + "<searchPath>" + path + "</searchPath>" + more + "</item>";
	}

	private static String object(String path, String name)
	{
		return object("memoPartObject", path, name, "");
	}

	private static String mime(String disposition, String name, String type, byte[] data)
	{
		// A null disposition or name leaves that element out; the data is Base64-encoded as the
		// XML field expects.
		return "<item xsi:type=\"bus:memoPartMIMEAttachment\">" + (disposition == null ? "" : "<contentDisposition>" + disposition
			+ "</contentDisposition>") + (name == null ? "" : "<name>" + name + "</name>") + "<dataType>" + type + "</dataType><data>"
			+ Base64.getEncoder().encodeToString(data) + "</data></item>";
	}

	/** A related composite: an HTML page and the image it shows. */
	private static String related(String disposition, String name) throws Exception
	{
		// The image part gets the content ID "chart", inserted just before dataType, so the page's
		// cid:chart reference resolves to it.
		return related(disposition, name, mime("inline", null, "text/html", "<html><body><img src=\"cid:chart\"></body></html>"
			.getBytes("UTF-8")) + mime("inline", null, "image/png", PNG).replace("<dataType>", "<contentID>chart</contentID><dataType>"));
	}

	private static String related(String disposition, String name, String parts)
	{
		return "<item xsi:type=\"bus:memoPartComposite\"><contentDisposition>" + disposition + "</contentDisposition>"
			+ "<contentType>related</contentType>" + (name == null ? "" : "<name>" + name + "</name>") + "<parts>" + parts + "</parts></item>";
	}

	/** Runs a composite memo part for the recipient option (typed address or store path) as admin; returns the mail. */
	private static MimeMessage send(String recipient, String parts) throws Exception
	{
		// An '@' after the first character is treated as a typed address; anything else is taken
		// as a store search path.
		String to = recipient.indexOf('@') > 0 ? addresses("toAddress", recipient) : paths("to", recipient);
		String body = request("run", SALES, to + subject("Sales") + memoParts(parts));
		// the gateway sends the user's preferences in the header
		String envelope = RunningService.envelope("admin", body).replace("</CAM>", "</CAM><userPreferenceVars><item>"
			+ "<name>contentLocale</name><value>en-us</value></item><item><name>format</name><value>PDF</value></item></userPreferenceVars>");
		// Emptied first, so the mail awaited below can only come from this request.
		s_mail.purgeEmailFromAllMailboxes();
		RunningService.Reply reply = s_service.post("/dispatch", "text/xml; charset=utf-8", envelope.getBytes("UTF-8"));
		assertTrue(reply.text.contains("conversationComplete"), reply.text);
		// Waits for exactly one message and returns it.
		return await(s_mail, 1)[0];
	}

	private static BodyPart part(Part p, int i) throws Exception
	{
		return ((Multipart) p.getContent()).getBodyPart(i);
	}

	/** The file names of the parts after the first (the memo text). */
	private static String names(Part p) throws Exception
	{
		String names = "";
		// Starts at index 1 to skip the memo text. A part without a file name shows as "null"
		// through string concatenation.
		for (int i = 1; i < ((Multipart) p.getContent()).getCount(); i++)
			names += (i > 1 ? ", " : "") + part(p, i).getFileName();
		return names;
	}

	private static byte[] bytes(Part p) throws Exception
	{
		return IOUtils.toByteArray(p.getInputStream());
	}

	private static String string(Part p) throws Exception
	{
		// Line endings are normalized so the expected strings can use "\n" alone.
		return new String(bytes(p), "UTF-8").replace("\r\n", "\n"); // text lines travel as CRLF
	}

	@Test
	public void outputsAttachedAndInlineMhtUnpacked() throws Exception
	{
		MimeMessage m = send("carol@mail.example", text("See attached") + object(SALES + "/reportVersion/output[@format='PDF']",
			"Sales.pdf") + object("storeID(\"o-html\")", null) + object("storeID(\"d-news\")", null));
		// The second and third parts had no name, so their names come from the object, the locale
		// and the format.
		assertEquals("Sales.pdf, Sales en-us.HTML, Sales en-us.PDF", names(m));
		assertTrue(part(m, 1).isMimeType("application/pdf"));
		String pdf = string(part(m, 1));
		// 282 is the stored PDF's length after the CRLF-to-LF change made by string().
		assertTrue(pdf.startsWith("%PDF-1.4") && pdf.endsWith("%%EOF\n") && pdf.length() == 282, pdf);
		assertEquals("<html><body><h1>Sales 2024</h1></body></html>", string(part(m, 2)));
		assertEquals("%PDF-1.4 News", string(part(m, 3))); // the document content, named after the periodical's producer
		// an MHT output without a content disposition, next to a memo text: attached
		m = send("carol@mail.example", text("See attached") + object("storeID(\"o-mht\")", null).replace(
			"<contentDisposition>attachment</contentDisposition>", ""));
		assertEquals("Sales en-us.MHT", names(m));

		// an empty memo text: the report's latest MHT output replaces the inline HTML part, unpacked
		m = send("carol@mail.example", text("") + mime("inline", null, "text/html", "<p>x</p>".getBytes("UTF-8")) + object(SALES, null));
		Part related = part(m, 1);
		assertTrue(related.isMimeType("multipart/related"), related.getContentType());
		// The MHT is unpacked into a multipart/related whose first part is the page and whose
		// second part is the image, with its Content-ID and bytes kept.
		assertEquals("<html><body><h1>Sales 2024</h1><img src=\"cid:chart\"></body></html>", string(part(related, 0)));
		assertEquals("<chart>", part(related, 1).getHeader("Content-ID")[0]);
		assertArrayEquals(PNG, bytes(part(related, 1)));
	}

	@Test
	public void reportAndAgentGiveLatestOutputsBurstOnlyToItsRecipient() throws Exception
	{
		String regional = object("memoPartAgentObject", REPORTS + "/agent[@name='Regional alert']", "region.pdf", "<format>PDF</format>");
		// The recipient address decides which burst output of the regional agent is sent.
		MimeMessage m = send("east@mail.example", text("Latest") + object(SALES, null) + object(REPORTS + "/agent[@name='Sales alert']", null)
			+ object("memoPartAgentObject", REPORTS + "/agent[@name='Sales alert']", "alert.html", "<format>HTML</format><locale>de-de</locale>")
			+ regional);
		// Only the East output of the regional agent arrives, renamed with its burst key before
		// the extension.
		assertEquals("Sales en-us.MHT, Sales alert en-us.MHT, alert.html, region_East.pdf", names(m));
		assertTrue(string(part(m, 1)).contains("<img src=\"cid:chart\">"));
		// The agent part asked for de-de, so the German output is chosen over the user's en-us.
		assertEquals("<p>Ziel erreicht</p>", string(part(m, 3)));
		assertEquals("%PDF-1.4 East", string(part(m, 4)));
		// a store account as the one recipient: the outputs are read as that account
		m = send("CAMID(\"Local:u:east\")", text("Latest") + regional);
		assertEquals("region_East.pdf", names(m));
	}

	@Test
	public void objectLinksInTextAndHtml() throws Exception
	{
		String[] paths = {"storeID(\"o-pdf\")", SALES, REPORTS + "/reportView[@name='Sales view']", REPORTS + "/agent[@name='Sales alert']",
			REPORTS + "/URL[@name='Home page']", "storeID(\"d-news\")", REPORTS + "/report[@name='Gone']"};
		String links = "";
		// Only the second link gets a label; the others take their text from the stored objects.
		for (int i = 0; i < paths.length; i++)
			links += "<item>" + (i == 1 ? "<label>Sales report</label>" : "") + "<searchPath>" + paths[i] + "</searchPath></item>";
		MimeMessage m = send("carol@mail.example", text("Links:") + mime("inline", null, "text/html", "<html><body>Hi</body></html>"
			.getBytes("UTF-8")) + "<item xsi:type=\"bus:memoPartObjectLinks\"><links>" + links + "</links></item>");
		// Links point at the gateway on this test's own port.
		String gw = "http://127.0.0.1:" + s_service.getPort() + "/bi/v1/disp";
		String viewer = gw + "?b_action=norbeviaViewer&ui.action=view&ui.object=";
		String text = string(part(m, 0));
		String[] expected = {"Links: \nSales PDF en-us\n<" + gw + "?objRef=o-pdf&reportId=r-sales>\nSales report\n<" + gw
			+ "?objRef=o-nodata&reportId=r-sales>\nSales view HTML en-us\n<" + gw + "?objRef=o-view&reportId=v-sales>\n",
			"Sales alert HTML en-us\n<" + viewer + "defaultOutput%28%2Fcontent%2Ffolder%5B%40name%3D%27Reports%27%5D%2Fagent%5B%40",
			"%27HTML%27%29&nh=1&tb=0>\nHome page \n<http://www.example.com/home>\nSales PDF en-us\n<" + viewer
			+ "storeID%28%22d-news%22%29&nh=1&tb=0>\nDLS-ERR-1008 The default output of \"" + paths[6] + "\" is not available."};
		// Each search starts just after where the previous string was found, so the expected
		// pieces must appear in this order, though other text may lie between them.
		for (int i = 0, at = 0; i < expected.length; i++, at++)
			assertTrue((at = text.indexOf(expected[i], at)) >= 0, expected[i] + " in " + text);
		String html = string(part(m, 1));
		// In the HTML part the links are appended after the given body, as anchors separated by
		// line breaks.
		assertTrue(html.startsWith("<html><body>Hi<br/><A href=\"" + gw + "?objRef=o-pdf&reportId=r-sales\">Sales PDF en-us</A><br><A"), html);
		// The quote in the missing path is written as a numeric entity in the HTML form.
		assertTrue(html.endsWith("Gone&#39;]\" is not available.</body></html>"), html);

		// labels and stored names with markup characters are escaped in the HTML form; a document content
		// outside a periodical gets an empty label; a report without outputs takes the user's format
		links = "";
		for (String path : new String[] {SALES, REPORTS + "/powerPlay8Report[@name='Cube']"})
			links += "<item><label>R&amp;D &lt;Q1&gt;</label><searchPath>" + path + "</searchPath></item>";
		for (String id : new String[] {"u-rd", "d-loose", "r-empty"})
			links += "<item><searchPath>storeID(\"" + id + "\")</searchPath></item>";
		m = send("carol@mail.example", text("Links:") + mime("inline", null, "text/html", "<html><body>Hi</body></html>"
			.getBytes("UTF-8")) + "<item xsi:type=\"bus:memoPartObjectLinks\"><links>" + links + "</links></item>");
		html = string(part(m, 1));
		// Checks escaping in both label and URL. The stored URL's '&' becomes '&amp;', the
		// periodical-less document has an empty anchor, and the report without outputs is labelled
		// with the user's format, PDF.
		assertTrue(html.matches("<html><body>Hi<br/><A href=\"" + gw + "\\?objRef=[^\"]*\">R&amp;D &lt;Q1&gt;</A><br><A href=\""
			+ viewer.replace("?", "\\?") + "[^\"]*\">R&amp;D &lt;Q1&gt;</A><br><A href=\"http://www.example.com/rd\\?a=1&amp;b=2\">"
			+ "R&amp;D &lt;Q1&gt; </A><br><A href=\"[^\"]*d-loose[^\"]*\"></A><br><A href=\"[^\"]*\">Empty PDF en-us</A><br></body></html>"), html);
	}

	@Test
	public void requestAttachmentsAndRelatedComposite() throws Exception
	{
		MimeMessage m = send("carol@mail.example", text("Files") + mime("attachment", "notes.csv", "text/csv", "a,b\n1,2\n"
			.getBytes("UTF-8")) + related("attachment", "page.mht") + related("inline", null));
		// The third part is a related composite with no name, so it has no file name.
		assertEquals("notes.csv, page.mht, null", names(m));
		// A text attachment is still sent Base64-encoded, as the transfer-encoding header shows.
		assertTrue(part(m, 1).isMimeType("text/csv") && "base64".equals(part(m, 1).getHeader("Content-Transfer-Encoding")[0]));
		assertEquals("a,b\n1,2\n", string(part(m, 1)));
		// a related composite named *.mht: one text/html file holding the whole MIME document
		assertTrue(part(m, 2).isMimeType("text/html"), part(m, 2).getContentType());
		// The .mht part is parsed back as a whole MIME message, to show it holds the complete
		// related document.
		MimeMessage page = new MimeMessage(Session.getInstance(new Properties()), part(m, 2).getInputStream());
		assertTrue(page.isMimeType("multipart/related"));
		assertEquals("<html><body><img src=\"cid:chart\"></body></html>", string(part(page, 0)));
		assertEquals("<chart>", part(page, 1).getHeader("Content-ID")[0]);
		assertArrayEquals(PNG, bytes(part(page, 1)));
		// without a name: a nested inline multipart/related
		assertTrue(part(m, 3).isMimeType("multipart/related") && Part.INLINE.equals(part(m, 3).getDisposition()));
		assertArrayEquals(PNG, bytes(part(part(m, 3), 1)));
	}

	private static void limits(String total, String zip) throws Exception
	{
		// Names and values are paired by position, given in MB. For example 0.001 MB is 1048.6
		// bytes, about 1049, and 0.0002 MB is about 210 bytes.
		RunningService.Reply reply = s_service.call("admin", "<bus:setTestProperties><names>dsMaximumEMailSize</names><names>"
			+ "dsCompressAttachmentLimit</names><values>" + total + "</values><values>" + zip + "</values></bus:setTestProperties>");
		assertFalse(reply.isFault(), reply.text);
	}

	@Test
	public void sizeLimitsTruncateZipOrBoth() throws Exception
	{
		byte[] csv = new byte[2000];
		Arrays.fill(csv, (byte) 'x');
		// Seeded random bytes barely compress, and the fixed seed keeps the sizes the same on
		// every run.
		byte[] jpg = new byte[600]; // zips to about 730 bytes
		new Random(1).nextBytes(jpg);
		// the related page comes before the output: zipping the output must not zip the page
		String parts = text("Limits") + related("attachment", "page.mht") + mime("attachment", "big.csv", "text/csv", csv)
			+ mime("attachment", "photo.jpg", "image/jpeg", jpg) + object("storeID(\"o-pdf\")", "Sales.pdf");
		byte[] bin = new byte[2400]; // with the page, zips to more than 1049 bytes
		new Random(2).nextBytes(bin);
		// a file without a disposition, and related pages that do not zip small enough, holding a file or an output
		String more = text("More") + mime(null, "photo.jpg", "image/jpeg", csv) + related("attachment", "data.mht", mime("inline",
			null, "text/html", "<p>data</p>".getBytes("UTF-8")) + mime("inline", "data.bin", "application/octet-stream", Arrays
			.copyOf(bin, 1000)));
		String pdf = text("Pdf") + related("attachment", "pdf.mht", mime("inline", null, "text/html", ("<p>" + Base64.getEncoder()
			.encodeToString(bin) + "</p>").getBytes("UTF-8")) + object("storeID(\"o-pdf\")", "Sales.pdf"));
		try {
			// Total limit only, with zip limit 0. Parts over the limit on their own, or the
			// largest while the total is over, are replaced by .txt notices; the page and the
			// 282-byte PDF stay.
			limits("0.001", "0"); // 1049 bytes in all: over the limit alone, or the largest while the total is over
			MimeMessage m = send("carol@mail.example", parts);
			assertEquals("page.mht, big.csv.txt, photo.jpg.txt, Sales.pdf", names(m));
			assertEquals("The attachment big.csv (text/csv, 0.01 MB) was removed because the e-mail size limit is 0.001 MB.",
				string(part(m, 2)));
			m = send("carol@mail.example", more);
			// The file without a disposition comes first and is still present, as a plain-text
			// part.
			assertTrue(part(m, 1).isMimeType("text/plain"), part(m, 1).getContentType());
			// Total limit 0 and zip limit about 210 bytes: each attachment over 210 bytes is
			// zipped, the page excepted.
			limits("0", "0.0002"); // zip what is over 210 bytes
			m = send("carol@mail.example", parts);
			assertEquals("page.mht, big.csv.zip, photo.jpg.zip, Sales.pdf.zip", names(m));
			ZipInputStream zip = new ZipInputStream(part(m, 4).getInputStream());
			assertEquals("Sales.pdf", zip.getNextEntry().getName());
			// The zip holds the output under its own name, with all 282 bytes.
			assertEquals(282, IOUtils.toByteArray(zip).length);
			// both: zipped, the photo would still leave the total over 1049 bytes, so it is truncated instead
			limits("0.001", "0.0002");
			m = send("carol@mail.example", parts);
			assertEquals("page.mht, big.csv.zip, photo.jpg.txt, Sales.pdf.zip", names(m));
			// the file or output is truncated instead
			m = send("carol@mail.example", more);
			// The 2000 repeated bytes named photo.jpg zip small. The data.mht page does not, so
			// the file inside it is truncated, as the .txt name below shows.
			assertEquals("photo.jpg.zip, data.mht", names(m));
			assertTrue(string(part(m, 2)).contains("data.bin.txt"), string(part(m, 2)));
			m = send("carol@mail.example", pdf);
			// Here the output inside the page is truncated, and the notice file takes its name
			// with .txt added.
			assertTrue(string(part(m, 1)).contains("name=Sales.pdf.txt"), string(part(m, 1)));
			// no request reaches these: a strategy without a processor, or a map, or a deliverable; zipping an inline HTML
			// page or an inline output without a deliverable or a parent
			MemoPartMIMEAttachment big = new MemoPartMIMEAttachment();
			big.setName("big.csv");
			big.setDataType("text/csv");
			big.setData(csv);
			// Neither call should throw: one strategy has no processor, the other gets null for
			// every argument.
			new AttachmentCheckStrategy(null, null).checkAllAttachments(null, null, new HashMap(), Arrays.asList(big));
			new AttachmentCheckStrategy(null, new TruncationAttachmentProcessor()).checkAllAttachments(null, null, null, null);
			// Zipping the 2000-byte attachment succeeds and renames it with .zip added.
			assertTrue(new ZipOrTruncateAttachmentCheckStrategy().checkAttachment(big));
			assertEquals("big.csv.zip", big.getName());
			ZippingAttachmentProcessor zipper = new ZippingAttachmentProcessor(null);
			MemoPartMIMEAttachment html = new MemoPartMIMEAttachment();
			html.setContentDisposition(SmtpContentDispositionEnum.inline);
			html.setDataType("text/html");
			html.setData(csv);
			MemoPartComposite page = new MemoPartComposite();
			page.setContentType(SmtpContentTypeEnum.related);
			page.setParts(new MemoPart[] {html});
			// The inline HTML part inside the page is replaced in place by a zipped part.
			zipper.replaceAttachmentMemoPart(html, page, csv.length);
			assertEquals("application/x-zip-compressed", ((MemoPartMIMEAttachment) page.getParts()[0]).getDataType());
			Output output = new Output();
			output.setData(new Base64BinaryMIMEProp());
			output.getData().setValue(csv);
			MemoPartObject object = new MemoPartObject();
			object.setName("Sales.pdf");
			// With no deliverable and no parent, zipping still renames the object.
			zipper.replaceAttachmentMemoPart(object, null, output, true);
			assertEquals("Sales.pdf.zip", object.getName());
		} finally {
			// Both limits are set back to 0 even after a failure, so other tests run without
			// limits.
			limits("0", "0");
		}
	}

	@Test
	public void missingContentReplacedByMessages() throws Exception
	{
		MimeMessage m = send("carol@mail.example", text("Missing") + mime("attachment", "empty.csv", "text/csv", new byte[0])
			+ object(REPORTS + "/report[@name='Gone']", "gone.pdf") + object(REPORTS + "/report[@name='Empty']", "empty.pdf")
			+ object("storeID(\"o-nodata\")", "nodata.csv"));
		// Missing content is replaced by messages: plain text for the empty attachment, HTML files
		// for reports that cannot be found or have no output.
		assertEquals("empty.csv.txt, gone.html, empty.html, nodata.csv", names(m));
		// Plain text for the empty request attachment, named after the attachment.
		assertEquals("DLS-ERR-1033 The output \"empty.csv\" is not available.", string(part(m, 1)));
		// The missing report's message uses the name given in the request.
		assertEquals("<html><body>DLS-ERR-1033 The output \"gone.pdf\" is not available.</body></html>", string(part(m, 2)));
		// Here the message names the report itself, Empty, not the requested file name.
		assertEquals("<html><body>DLS-ERR-1033 The output \"Empty\" is not available.</body></html>", string(part(m, 3)));
		assertEquals("", string(part(m, 4))); // an output without data: the code writes no message for it
	}
}
