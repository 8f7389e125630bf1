/*
 * Drives archive delivery end to end. One RunningService is started for the whole class, with a
 * temporary directory as the archive root and a file-name length limit. Each test builds a run
 * request with archive options and posts it as multipart/related, carrying the envelope and zero
 * or more attachments. It then inspects the files written under the root or the fault text
 * returned. The static fields are shared by all tests, which write into different subfolders or
 * names, and the test that removes the root setting puts it back in a finally block.
 */
package com.norbevia.dls;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static com.norbevia.dls.RunningService.memo;
import static com.norbevia.dls.RunningService.option;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.net.URL;
import java.nio.file.Files;
import java.time.Instant;
import java.util.Arrays;
import java.util.Date;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.norbevia.dls.fs.OutputPropertiesBean;
import com.norbevia.dls.fs.UnsafePathChecker;
import com.norbevia.jsmcommon.property.CRNProperties;

/** Archive delivery: run with archive options writes the request's one attachment and its descriptor below the root. */
public class ArchiveTest
{
	/**
	 * The report path used both as the run target and, in one case, as a search path that names no
	 * archive location.
	 */
	private static final String SALES = "/content/folder[@name='Reports']/report[@name='Sales']";
	/**
	 * The location every test uses unless it is checking a particular alias.
	 */
	private static final String LOCATION = location("Sales archive");
	/**
	 * Must match the boundary parameter in the content type posted in post(), or the parts could
	 * not be split.
	 */
	private static final String BOUNDARY = "archive-part";

	@TempDir
	static File s_root;

	private static RunningService s_service;

	@BeforeAll
	public static void start() throws Exception
	{
		// room for 70 characters of file name in the archive location "long"
		int max = new File(s_root, "long").getCanonicalPath().length() + 71;
		// The limit is counted on the whole path. With a canonical path of 30 characters for
		// "long", max is 101, which leaves the separator plus 70 characters for a file name.
		s_service = new RunningService("archive/content.xml", RunningService.settings("archiveLocationFileSchemeRoot",
			s_root.toURI().toString(), "archive.max.filename.length", String.valueOf(max)));
	}

	@AfterAll
	public static void stop()
	{
		s_service.stop();
	}

	/** The run request: archive options for the given location, file name, extension and conflict resolution. */
	private static String run(String location, String filename, String ext, String resolution)
	{
		// A null resolution leaves the conflict option out entirely, so the service's default
		// applies. The descriptor carries fixed times, locale, format and a Year parameter that
		// the tests look for in the written descriptor.
		return RunningService.request("run", SALES, "<parameterValues/>" + option("deliveryOptionChannel", "channel", "archive")
			+ memo("output") + option("archiveOptionSearchPathSingleObject", "archiveLocation", location)
			+ option("archiveOptionDescriptor", "descriptor",
				"<asOfTime>2024-05-01T10:00:00Z</asOfTime><executionTime>2024-05-01T10:05:00Z</executionTime>"
			+ "<defaultName>Sales</defaultName><defaultDescription>Sales by region</defaultDescription>"
			+ "<filename>" + filename + "</filename>"
			+ "<options><item xsi:type=\"bus:runOptionStringArray\"><name>outputFormat</name><value><item>PDF</item></value></item>"
			+ "<item xsi:type=\"bus:runOptionLanguageArray\"><name>outputLocale</name><value><item>en-us</item></value></item></options>"
			+ "<parameters><item><name>Year</name><value><item xsi:type=\"bus:simpleParmValueItem\">"
			+ "<inclusive>true</inclusive><display>2024</display><use>2024</use></item></value></item></parameters>"
			+ "<reportSearchPath>" + SALES + "</reportSearchPath><reportStoreID>r-sales</reportStoreID>")
			+ option("archiveOptionString", "filenameExtension", ext)
			+ (resolution == null ? "" : option("archiveOptionConflictResolution", "conflictResolution", resolution)));
	}

	/** Posts the request as multipart/related: the envelope, then one part per attachment. */
	private static RunningService.Reply post(String body, String... attachments) throws Exception
	{
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// The envelope must be the first part, and its Content-ID must equal the start parameter
		// given in the content type below.
		out.write(("--" + BOUNDARY + "\r\nContent-Type: text/xml; charset=utf-8\r\nContent-ID: <envelope>\r\n\r\n"
			+ RunningService.envelope("admin", body)).getBytes("UTF-8"));
		// Each attachment gets the next Content-ID in sequence, output0, output1 and so on, and is
		// sent as UTF-8 text labelled application/pdf.
		for (int i = 0; i < attachments.length; i++)
			out.write(("\r\n--" + BOUNDARY + "\r\nContent-Type: application/pdf\r\nContent-ID: <output" + i + ">\r\n\r\n"
				+ attachments[i]).getBytes("UTF-8"));
		// The closing boundary ends with "--"; without it the multipart body is incomplete.
		out.write(("\r\n--" + BOUNDARY + "--\r\n").getBytes("UTF-8"));
		return s_service.post("/dispatch", "multipart/related; type=\"text/xml\"; start=\"<envelope>\"; boundary=\""
			+ BOUNDARY + "\"", out.toByteArray());
	}

	private static String read(File file) throws Exception
	{
		return new String(Files.readAllBytes(file.toPath()), "UTF-8");
	}

	private static String[] list(File dir)
	{
		// Sorted so that index positions used in the tests are stable. dir.list returns null when
		// the directory does not exist, and the sort then throws.
		String[] names = dir.list();
		Arrays.sort(names);
		return names;
	}

	private static String location(String name)
	{
		return "/configuration/archiveLocation[@name='" + name + "']";
	}

	private static void assertFault(RunningService.Reply reply, String message)
	{
		// Requires both a fault and the given text, and reports the whole reply when either check
		// fails.
		assertTrue(reply.isFault() && reply.text.contains(message), reply.text);
	}

	@Test
	public void archivesTheAttachmentAndItsDescriptor() throws Exception
	{
		// The extension is given as "PDF" in upper case, but the file is expected as Quarterly.pdf
		// in the "sales" folder that the Sales archive location points to.
		RunningService.Reply reply = post(run(LOCATION, "Quarterly", "PDF", null), "%PDF-1.4 sales");
		assertTrue(reply.text.contains("<status>conversationComplete</status>"), reply.text);
		File dir = new File(s_root, "sales");
		assertEquals("%PDF-1.4 sales", read(new File(dir, "Quarterly.pdf")));
		// the extension is lower-cased for the descriptor's name and its fileName too
		String desc = read(new File(dir, "Quarterly-pdf_desc.xml"));
		// The expected times are built with Date.toString in the test JVM's default time zone, so
		// they match only the descriptor's form of those instants.
		String[] values = {"<fileName>Quarterly.pdf</fileName>", "<defaultName>Sales</defaultName>",
			"<defaultDescription>Sales by region</defaultDescription>", "<outputLocale>en-us</outputLocale>",
			"<outputFormat>PDF</outputFormat>", "<reportId>r-sales</reportId>", "<reportSearchPath>" + SALES + "<",
			"<asOfTime>" + Date.from(Instant.parse("2024-05-01T10:00:00Z")) + "<",
			"<reportExecutionTime>" + Date.from(Instant.parse("2024-05-01T10:05:00Z")) + "<",
			"<name>Year</name>", "<display>2024</display>", "<use>2024</use>"};
		for (String value : values)
			assertTrue(desc.contains(value), value + " in " + desc);
	}

	@Test
	public void resolvesConflicts() throws Exception
	{
		File dir = new File(s_root, "monthly");
		// Two runs with the default, which replaces, then two with sequence numbers and one with a
		// timestamp, all using the same base name.
		String[] resolutions = {null, null, "appendSequenceNumber", "appendSequenceNumber", "appendDateTime"};
		for (int i = 0; i < resolutions.length; i++) {
			RunningService.Reply reply = post(run(location("Monthly"), "Monthly", "pdf", resolutions[i]), "output " + i);
			assertTrue(reply.text.contains("conversationComplete"), reply.text);
		}
		// Monthly.pdf already exists, so "fail" must raise a fault and write nothing.
		RunningService.Reply reply = post(run(location("Monthly"), "Monthly", "pdf", "fail"), "output 5");
		assertFault(reply, "DLS-ERR-1009 The report output");
		String[] names = list(dir);
		// Eight files means four outputs, each with its descriptor. The two replace runs leave one
		// pair, then Monthly_1, Monthly_2 and the timestamped pair follow.
		assertEquals(8, names.length, Arrays.asList(names).toString());
		// replace (the default): the second output over the first, no .bak left
		assertEquals("output 1", read(new File(dir, "Monthly.pdf")));
		assertEquals("output 2", read(new File(dir, "Monthly_1.pdf")));
		assertEquals("output 3", read(new File(dir, "Monthly_2.pdf")));
		assertTrue(new File(dir, "Monthly_2-pdf_desc.xml").exists());
		// appendDateTime: Monthly_<yyyy-MM-dd'T'HHmmssSSS'Z'>.pdf with its descriptor beside it
		assertTrue(names[6].matches("Monthly_\\d{4}-\\d\\d-\\d\\dT\\d{9}Z-pdf_desc\\.xml"), names[6]);
		assertEquals("output 4", read(new File(dir, names[6].replace("-pdf_desc.xml", ".pdf"))));
	}

	@Test
	public void refusesUnsafeOrMissingLocationsAttachmentsAndRoot() throws Exception
	{
		// The Escape alias points to a relative path that leaves the root, so it is refused before
		// anything is written.
		assertFault(post(run(location("Escape"), "Weekly", "pdf", null), "x"),
			"DLS-ERR-1039 The archive location &quot;../x&quot; is outside the file system root");
		assertFault(post(run(location("None"), "Weekly", "pdf", null), "x"), "DLS-ERR-1027 No archive location is found");
		// A report path is not an archive location, so it gives the same fault as an alias that
		// does not exist.
		assertFault(post(run(SALES, "Weekly", "pdf", null), "x"), "DLS-ERR-1027 No archive location is found");
		assertFault(post(run(LOCATION, "../Weekly", "pdf", null), "x"), "DLS-ERR-1040 The file name &quot;../Weekly&quot;");
		// With no attachment, and with two attachments below, the options are rejected, so a run
		// needs exactly one attachment.
		assertFault(post(run(LOCATION, "Weekly", "pdf", null)), "DLS-ERR-1021 The options of the request are not valid");
		assertFault(post(run(LOCATION, "Weekly", "pdf", null), "a", "b"), "DLS-ERR-1021");
		// None of the refused runs above left a file behind.
		assertFalse(new File(s_root, "sales/Weekly.pdf").exists());
		// an alias naming the root itself stays inside it
		assertTrue(post(run(location("Root"), "Weekly", "pdf", null), "root").text.contains("conversationComplete"));
		assertEquals("root", read(new File(s_root, "Weekly.pdf")));

		// the root setting removed while the service runs
		CRNProperties.getInstance().removeProperty("archiveLocationFileSchemeRoot");
		try {
			assertFault(post(run(LOCATION, "Weekly", "pdf", null), "x"), "DLS-ERR-1023 The archive file system root");
		}
		finally {
			CRNProperties.getInstance().setProperty("archiveLocationFileSchemeRoot", s_root.toURI().toString());
		}
	}

	/** The root alone (no request reaches these): a file URL naming a server gives its network share; the root-only check passes. */
	@Test
	public void checksTheRoot() throws Exception
	{
		OutputPropertiesBean props = new OutputPropertiesBean();
		// A file URL with a host part maps to a UNC-style path beginning with two slashes.
		props.setRoot(new URL("file://server/share/reports"));
		assertEquals(new File("//server/share/reports"), props.getRootFileName());
		assertTrue(UnsafePathChecker.isPathSafe(s_root));
	}

	@Test
	public void shortensATooLongName() throws Exception
	{
		StringBuffer name = new StringBuffer();
		// Eight copies of a 14-character word give a 112-character name; with ".pdf" that is 116
		// characters, 46 over the 70 allowed.
		for (int i = 0; i < 8; i++)
			name.append("LongReportName");
		assertTrue(post(run(location("Long"), name.toString(), "pdf", null), "long").text.contains("conversationComplete"));
		// the paths are 46 (output) and 55 (descriptor) over the limit: each name loses that plus 2,
		// then gets -<locale>~1 (the two are cut apart)
		File dir = new File(s_root, "long");
		// 112 - 46 - 2 = 64 characters kept for the output. The descriptor suffix is 9 characters
		// longer than ".pdf", so it is 55 over and keeps 112 - 57 = 55.
		assertEquals("long", read(new File(dir, name.substring(0, 64) + "-en-us~1.pdf")));
		assertTrue(new File(dir, name.substring(0, 55) + "-en-us~1-pdf_desc.xml").exists(), Arrays.asList(list(dir)).toString());
		// outside replace, a shortened name that exists moves on to ~2, also with brackets in the name
		String q1 = "Sales (Q1) " + name;
		// The first run creates the ~1 names. The second finds them already there and, since the
		// resolution is not replace, moves on to ~2.
		for (int i = 1; i <= 2; i++) {
			RunningService.Reply reply = post(run(location("Long"), q1, "pdf", "appendSequenceNumber"), "q" + i);
			assertTrue(reply.text.contains("conversationComplete"), reply.text);
		}
		assertEquals("q2", read(new File(dir, q1.substring(0, 64) + "-en-us~2.pdf")));
		assertTrue(new File(dir, q1.substring(0, 55) + "-en-us~2-pdf_desc.xml").exists(), Arrays.asList(list(dir)).toString());
	}
}
