/*
 * Runs RSS tasks through the running service and checks, by querying the content store, the item
 * each run leaves in the channel folder and the path the task's runTimeState records for it. Each
 * request goes through run, which addresses a task by its store ID, and the checks read the store
 * through channel, item and state. All tests share one service started from rss/content.xml, and
 * no test here reloads the store between tests.
 */
package com.norbevia.dls;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.RegisterExtension;

import com.norbevia.developer.schemas.bibus._3.BaseClass;
import com.norbevia.developer.schemas.bibus._3.PropEnum;
import com.norbevia.developer.schemas.bibus._3.RunTimeState;
import com.norbevia.developer.schemas.bibus._3.Shortcut;
import com.norbevia.developer.schemas.bibus._3.URL;
import com.norbevia.jsmcommon.soap.client.ContentStore;

/** Runs on RSS tasks create, replace and delete the item in the task's channel (src/test/resources/rss). */
public class RssTest
{
	private static final String CHANNEL = "/content/folder[@name='News']";

	/**
	 * Started with no extra settings; JUnit calls afterAll on it to stop the service after the
	 * last test of the class.
	 */
	@RegisterExtension
	static final RunningService s_service = RunningService.forClass("rss/content.xml", null);

	/**
	 * createItem and deleteItem are sent with an empty value, so the tests rely only on the option
	 * being present.
	 */
	private static String option(String name, String value)
	{
		return RunningService.option("rssOptionString", name, value);
	}

	/**
	 * For example, run("run", "t-url", x) posts
	 * <bus:run><objectPath>storeID("t-url")</objectPath>x</bus:run>, signed in as admin.
	 */
	private static RunningService.Reply run(String op, String task, String body) throws Exception
	{
		return s_service.call("admin", RunningService.request(op, "storeID(\"" + task + "\")", body));
	}

	/** The items of the channel, as the store holds them. */
	private static BaseClass[] channel(String cls) throws Exception
	{
		// cls is a class name or "*" for every child; the properties asked for cover what describe
		// and item read from both URL and Shortcut objects.
		return ContentStore.query(CHANNEL + "/" + cls, new PropEnum[] {PropEnum.searchPath, PropEnum.defaultName,
			PropEnum.description, PropEnum.screenTip, PropEnum.uri, PropEnum.target}, null, null, true);
	}

	private static String describe(BaseClass o)
	{
		// Reads only the first entry of the description and screen tip values; any class other
		// than URL or Shortcut describes as "".
		if (o instanceof URL)
			return "uri=" + ((URL) o).getUri().getValue() + " description=" + ((URL) o).getDescription().getValue()[0].getValue()
				+ " screenTip=" + ((URL) o).getScreenTip().getValue()[0].getValue();
		if (o instanceof Shortcut)
			return "target=" + ((Shortcut) o).getTarget().getValue()[0].getSearchPath().getValue();
		return "";
	}

	/**
	 * Compares whole search paths exactly and gives null when no child matches, which is how the
	 * agent test shows a deleted item.
	 */
	private static BaseClass item(String path) throws Exception
	{
		BaseClass[] items = channel("*");
		for (int i = 0; i < items.length; i++)
			if (items[i].getSearchPath().getValue().equals(path))
				return items[i];
		return null;
	}

	private static String state(String task) throws Exception
	{
		// Gives null when the task has no runTimeState object, otherwise its state, which the
		// tests expect to be the path of the item the last run made.
		BaseClass[] s = ContentStore.query("storeID(\"" + task + "\")/runTimeState", new PropEnum[] {PropEnum.state}, null, null, true);
		return s.length == 0 ? null : ((RunTimeState) s[0]).getState().getValue();
	}

	@Test
	public void urlTaskCreatesThenReplacesItsItem() throws Exception
	{
		// The item name "Sales [Region]" should become "Sales US$ East": the parameter's display
		// value, not its use value "E", replaces the bracketed name; the expected uri is not in
		// this request.
		String body = "<parameterValues><name>[Region]</name><value xsi:type=\"bus:simpleParmValueItem\">"
			+ "<inclusive>true</inclusive><display>US$ East</display><use>E</use></value></parameterValues>"
			+ option("createItem", "") + option("itemName", "Sales [Region]") + option("itemDescription", "Weekly sales")
			+ option("itemScreenTip", "Open the sales page");
		RunningService.Reply reply = run("run", "t-url", body);
		assertFalse(reply.isFault(), reply.text);
		BaseClass[] items = channel("URL");
		// Exactly one URL after the first run.
		assertEquals(1, items.length);
		assertEquals(CHANNEL + "/URL[@name='Sales US$ East']", items[0].getSearchPath().getValue());
		assertEquals("uri=http://intranet.example/sales description=Weekly sales screenTip=Open the sales page", describe(items[0]));
		assertEquals(items[0].getSearchPath().getValue(), state("t-url"));

		// Changing the display value to "US$ West" still leaves one URL, now renamed, so a rerun
		// replaces the task's item instead of adding a second one.
		reply = run("run", "t-url", body.replace("East", "West"));
		assertFalse(reply.isFault(), reply.text);
		items = channel("URL");
		assertEquals(1, items.length);
		assertEquals(CHANNEL + "/URL[@name='Sales US$ West']", items[0].getSearchPath().getValue());
		assertEquals(items[0].getSearchPath().getValue(), state("t-url"));

		// a value without a display value, or no value at all, leaves the name in the text
		String[] bodies = {body.replace("<display>US$ East</display>", ""), body.replaceFirst("<value .*?</value>", "")};
		// bodies[0] drops the display element and bodies[1] removes the first value element
		// through the non-greedy pattern; each run must leave the literal "[Region]" in the name
		// recorded in the state.
		for (int i = 0; i < bodies.length; i++) {
			reply = run("run", "t-url", bodies[i]);
			assertFalse(reply.isFault(), reply.text);
			assertEquals(CHANNEL + "/URL[@name='Sales [Region]']", state("t-url"));
		}
	}

	@Test
	public void shortcutTaskLinksItsLinkOrTheItemTarget() throws Exception
	{
		// Only createItem is sent, so the shortcut's target here is not set by this request.
		RunningService.Reply reply = run("run", "t-shortcut", option("createItem", ""));
		assertFalse(reply.isFault(), reply.text);
		String item = CHANNEL + "/shortcut[@name='Sales report']";
		assertEquals(item, state("t-shortcut"));
		assertEquals("target=/content/folder[@name='Reports']/report[@name='Sales']", describe(item(item)));

		// An itemTarget sent as a single search path option points the same shortcut at the
		// channel itself; the item path is unchanged, so it is updated in place.
		reply = run("run", "t-shortcut", option("createItem", "")
			+ RunningService.option("rssOptionSearchPathSingleObject", "itemTarget", CHANNEL));
		assertFalse(reply.isFault(), reply.text);
		assertEquals("target=" + CHANNEL, describe(item(item)));
	}

	@Test
	public void agentTaskLinksTheAgentHtmlOutputUntilDeleteItem() throws Exception
	{
		// An agent task's shortcut is named after the agent with " output" and targets the agent's
		// output child.
		RunningService.Reply reply = run("run", "t-agent", option("createItem", ""));
		assertFalse(reply.isFault(), reply.text);
		String item = CHANNEL + "/shortcut[@name='Sales alert output']";
		assertEquals(item, state("t-agent"));
		assertEquals("target=/content/folder[@name='Reports']/agent[@name='Sales alert']/output", describe(item(item)));

		// deleteItem removes the item, and the state becomes an empty string rather than null, so
		// the runTimeState object itself remains.
		reply = run("run", "t-agent", option("deleteItem", ""));
		assertFalse(reply.isFault(), reply.text);
		assertNull(item(item));
		assertEquals("", state("t-agent"));
	}

	@Test
	public void taskWithoutChannelFaultsAndValidateCountsCreateItem() throws Exception
	{
		// The quotes in the fault text are entity-escaped, as they appear inside the SOAP reply.
		RunningService.Reply reply = run("run", "t-lost", option("createItem", ""));
		assertTrue(reply.isFault() && reply.text.contains("DLS-ERR-1036 The RSS task &quot;Lost news&quot; has no channel"), reply.text);
		// An itemTarget sent as a plain string option to the URL task faults with DLS-ERR-1024 in
		// its faultstring.
		reply = run("run", "t-url", option("createItem", "") + option("itemTarget", CHANNEL));
		assertTrue(reply.isFault() && reply.text.contains("<faultstring>DLS-ERR-1024 The RSS option &quot;itemTarget&quot;"), reply.text);

		String uri = RunningService.option("rssOptionAnyURI", "itemURI", "http://intranet.example/x");
		// Validate reports its findings in the reply text rather than only as a fault: one
		// createItem and an itemURI give no DLS-ERR, while a second createItem gives DLS-ERR-1021.
		reply = run("validate", "t-url", option("createItem", "") + uri);
		assertFalse(reply.text.contains("DLS-ERR"), reply.text);
		reply = run("validate", "t-url", option("createItem", "") + option("createItem", "") + uri);
		assertTrue(reply.text.contains("DLS-ERR-1021"), reply.text);
	}
}
