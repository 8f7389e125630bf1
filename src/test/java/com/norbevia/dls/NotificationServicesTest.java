/*
 * Exercises three notification paths of the service (human-task notification lists, pinboard
 * subscriptions and mobile push) and checks what HumanTaskService, PinboardService and
 * PushNotificationService recorded, read through their static accessors. Every request is sent in
 * a session as a named user. The two tests that subscribe use different pinboards, pb-team and
 * pb-sales, so their subscriber lists do not overlap.
 */
package com.norbevia.dls;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static com.norbevia.dls.RunningService.addresses;
import static com.norbevia.dls.RunningService.memoParts;
import static com.norbevia.dls.RunningService.option;
import static com.norbevia.dls.RunningService.subject;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.RegisterExtension;

import com.icegreen.greenmail.util.GreenMail;
import com.norbevia.pogo.HumanTaskService;
import com.norbevia.pogo.PinboardService;
import com.norbevia.pogo.PushNotificationService;

/** Human-task notifications, pinboard subscriptions and mobile push, through the stand-in services (hts/content.xml). */
public class NotificationServicesTest
{
	private static final String REPORT = "/content/folder[@name='Reports']/report[@name='Quarterly']";
	private static final String TEAM = "/content/folder[@name='Reports']/pinboard[@name='Team board']";
	private static final String SALES = "/content/folder[@name='Reports']/pinboard[@name='Sales board']";

	private static final GreenMail s_mail = RunningService.startMail();

	@RegisterExtension
	static final RunningService s_service = RunningService.withMail("hts/content.xml", s_mail);

	/** A request signed in as user, from a session. */
	private static RunningService.Reply call(String user, String body) throws Exception
	{
		return s_service.callInSession(user, body);
	}

	private static String link(String id)
	{
		// The output id serves as both label and storeID, so the task shows which output each link
		// came from.
		return "<item><label>" + id + "</label><searchPath>storeID(\"" + id + "\")</searchPath></item>";
	}

	@Test
	public void humanTaskNotificationGoesToTheListWithALinkPerOutput() throws Exception
	{
		RunningService.Reply reply = call("admin", RunningService.request("run", REPORT,
			option("deliveryOptionSearchPathSingleObject", "notificationList", REPORT) + subject("Quarterly &amp; more")
			+ memoParts("<item xsi:type=\"bus:memoPartObjectLinks\"><links>" + link("o-pdf") + link("o-html") + link("o-mht")
			+ link("o-layout") + "</links></item>")));
		assertTrue(reply.text.contains("conversationComplete"), reply.text);

		List tasks = HumanTaskService.getTasks();
		assertEquals(1, tasks.size(), tasks.toString());
		// Removing namespace declarations and newlines lets the expected fragments below be
		// matched as single-line text.
		String task = ((String) tasks.get(0)).replaceAll(" xmlns=\"[^\"]*\"|\n", "");
		assertTrue(task.contains("<subject>Quarterly &amp; more</subject><recipients><recipient>CAMID(\"Local:u:admin\")"
			+ "</recipient><recipient>CAMID(\"Local:u:ann\")</recipient></recipients>"), task);
		assertTrue(task.contains("<links><link><class>output</class><label>Quarterly</label><reportView>storeID('r-quarterly')"
			+ "</reportView><output>o-pdf</output><format>PDF</format></link><link><class>output</class><label>Quarterly"
			+ "</label><reportView>storeID('r-quarterly')</reportView><output>o-html</output><format>HTML</format></link>"
			+ "</links>"), task);

		// no links send nothing; an output with no report above it is linked without a report view; an agent's list is used
		String[] links = {"", link("o-alert"), link("o-alert")};
		String[] lists = {REPORT, REPORT, "/content/folder[@name='Reports']/agent[@name='Alert']"};
		for (int i = 0; i < links.length; i++) {
			reply = call("admin", RunningService.request("run", REPORT, option("deliveryOptionSearchPathSingleObject",
				"notificationList", lists[i]) + memoParts("<item xsi:type=\"bus:memoPartObjectLinks\"><links>" + links[i]
				+ "</links></item>")));
			assertTrue(reply.text.contains("conversationComplete"), reply.text);
		}
		tasks = HumanTaskService.getTasks();
		assertEquals(3, tasks.size(), tasks.toString());
		// o-alert has no report above it, so its link has an empty reportView and its own id as
		// label.
		assertTrue(((String) tasks.get(1)).contains("<label>o-alert</label><reportView/><output>o-alert</output>"),
			(String) tasks.get(1));
		// With the agent's notification list the only recipient is bob.
		assertTrue(((String) tasks.get(2)).contains("<recipients><recipient>CAMID(\"Local:u:bob\")</recipient></recipients>"),
			(String) tasks.get(2));
	}

	@Test
	public void pinboardSubscriptionNeedsAMobileDevice() throws Exception
	{
		String path = "<objectPath>" + TEAM + "</objectPath>";
		// A successful add stores admin's account together with admin's device, as the map checks
		// below show.
		assertFalse(call("admin", "<bus:addNotification>" + path + "</bus:addNotification>").isFault());
		List subscribers = PinboardService.getSubscribers("pb-team");
		assertEquals(1, subscribers.size());
		assertEquals("CAMID(\"Local:u:admin\")", ((Map) subscribers.get(0)).get(PinboardService.ACCOUNT));
		assertEquals("storeID(\"s-admin-device\")", ((Map) subscribers.get(0)).get(PinboardService.DEVICE));
		RunningService.Reply reply = call("admin", "<bus:queryNotification>" + path + "</bus:queryNotification>");
		assertTrue(reply.text.contains(">on<"), reply.text);

		assertFalse(call("admin", "<bus:deleteNotification>" + path + "</bus:deleteNotification>").isFault());
		reply = call("admin", "<bus:queryNotification>" + path + "</bus:queryNotification>");
		assertTrue(reply.text.contains(">off<"), reply.text);

		reply = call("bob", "<bus:addNotification>" + path + "</bus:addNotification>");
		// bob's add fails with a content store update fault, and the count that follows shows the
		// failed add left no subscriber behind.
		assertTrue(reply.isFault() && reply.text.contains("content store update of " + TEAM + " failed"), reply.text);
		assertEquals(0, PinboardService.getSubscribers("pb-team").size());
	}

	@Test
	public void mobilePushGoesToThePinboardSubscribersDevices() throws Exception
	{
		String path = "<objectPath>" + SALES + "</objectPath>";
		assertFalse(call("admin", "<bus:addNotification>" + path + "</bus:addNotification>").isFault());
		// Both users subscribe so the push must reach two devices, expected in the order admin,
		// ann.
		assertFalse(call("ann", "<bus:addNotification>" + path + "</bus:addNotification>").isFault());

		String payload = "{\"pinboardId\":\"pb-sales\",\"message\":\"Sales passed the target\"}";
		RunningService.Reply reply = call("admin", "<bus:run>" + path
			+ addresses("toAddress", "admin@mail.example") + subject("Sales")
			+ option("genericOptionString", "pushNotificationAdditionalData", payload) + "</bus:run>");
		assertTrue(reply.text.contains("conversationComplete"), reply.text);

		// Polls up to 100 times at 100 ms, about 10 s, for the push message.
		for (int i = 0; i < 100 && PushNotificationService.getMessages().isEmpty(); i++)
			Thread.sleep(100);
		List messages = PushNotificationService.getMessages();
		assertEquals(1, messages.size(), messages.toString());
		Map message = (Map) messages.get(0);
		assertEquals(Arrays.asList("device-admin", "device-ann"), message.get("deviceIds"));
		assertEquals("pb-sales", ((Map) message.get("payload")).get("pinboardId"));
		// Although a toAddress was given, this run sent a push message and no mail reached
		// GreenMail.
		assertEquals(0, s_mail.getReceivedMessages().length);
	}
}
