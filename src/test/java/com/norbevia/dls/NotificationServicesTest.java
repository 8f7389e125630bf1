package com.norbevia.dls;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetup;
import com.norbevia.pogo.HumanTaskService;
import com.norbevia.pogo.PinboardService;
import com.norbevia.pogo.PushNotificationService;

/** Human-task notifications, pinboard subscriptions and mobile push, through the stand-in services (hts/content.xml). */
public class NotificationServicesTest
{
	private static final String REPORT = "/content/folder[@name='Reports']/report[@name='Quarterly']";
	private static final String TEAM = "/content/folder[@name='Reports']/pinboard[@name='Team board']";
	private static final String SALES = "/content/folder[@name='Reports']/pinboard[@name='Sales board']";

	private static GreenMail s_mail;
	private static RunningService s_service;

	@BeforeAll
	public static void start() throws Exception
	{
		s_mail = new GreenMail(new ServerSetup(RunningService.freePort(), "127.0.0.1", "smtp"));
		s_mail.start();
		Properties settings = new Properties();
		settings.setProperty("smtpMailServer", "127.0.0.1:" + s_mail.getSmtp().getPort());
		s_service = new RunningService("hts/content.xml", settings);
	}

	@AfterAll
	public static void stop()
	{
		s_service.stop();
		s_mail.stop();
	}

	/** A request signed in as user, from a session (the header carries its cookies). */
	private static RunningService.Reply call(String user, String body) throws Exception
	{
		String envelope = RunningService.envelope(user, body).replace("</CAM>", "</CAM><hdrSession><cookieVars><item>"
			+ "<name>cam_passport</name><value>" + user + "-session</value></item></cookieVars></hdrSession>");
		return s_service.post("/dispatch", "text/xml; charset=utf-8", envelope.getBytes("UTF-8"));
	}

	private static String option(String type, String name, String value)
	{
		return "<options xsi:type=\"bus:" + type + "\"><name>" + name + "</name><value>" + value + "</value></options>";
	}

	private static String link(String id)
	{
		return "<item><label>" + id + "</label><searchPath>storeID(\"" + id + "\")</searchPath></item>";
	}

	@Test
	public void humanTaskNotificationGoesToTheListWithALinkPerOutput() throws Exception
	{
		RunningService.Reply reply = call("admin", "<bus:run><objectPath>" + REPORT + "</objectPath>"
			+ option("deliveryOptionSearchPathSingleObject", "notificationList", REPORT)
			+ option("deliveryOptionString", "subject", "Quarterly &amp; more")
			+ "<options xsi:type=\"bus:deliveryOptionMemoPart\"><name>memoPart</name><value xsi:type=\"bus:memoPartComposite\">"
			+ "<parts><item xsi:type=\"bus:memoPartObjectLinks\"><links>" + link("o-pdf") + link("o-html") + link("o-mht")
			+ link("o-layout") + "</links></item></parts></value></options></bus:run>");
		assertTrue(reply.text.contains("conversationComplete"), reply.text);

		List tasks = HumanTaskService.getTasks();
		assertEquals(1, tasks.size(), tasks.toString());
		String task = ((String) tasks.get(0)).replaceAll(" xmlns=\"[^\"]*\"|\n", "");
		assertTrue(task.contains("<subject>Quarterly &amp; more</subject><recipients><recipient>CAMID(\"Local:u:admin\")"
			+ "</recipient><recipient>CAMID(\"Local:u:ann\")</recipient></recipients>"), task);
		assertTrue(task.contains("<links><link><class>output</class><label>Quarterly</label><reportView>storeID('r-quarterly')"
			+ "</reportView><output>o-pdf</output><format>PDF</format></link><link><class>output</class><label>Quarterly"
			+ "</label><reportView>storeID('r-quarterly')</reportView><output>o-html</output><format>HTML</format></link>"
			+ "</links>"), task);
	}

	@Test
	public void pinboardSubscriptionNeedsAMobileDevice() throws Exception
	{
		String path = "<objectPath>" + TEAM + "</objectPath>";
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
		assertTrue(reply.isFault() && reply.text.contains("content store update of " + TEAM + " failed"), reply.text);
		assertEquals(0, PinboardService.getSubscribers("pb-team").size());
	}

	@Test
	public void mobilePushGoesToThePinboardSubscribersDevices() throws Exception
	{
		String path = "<objectPath>" + SALES + "</objectPath>";
		assertFalse(call("admin", "<bus:addNotification>" + path + "</bus:addNotification>").isFault());
		assertFalse(call("ann", "<bus:addNotification>" + path + "</bus:addNotification>").isFault());

		String payload = "{\"pinboardId\":\"pb-sales\",\"message\":\"Sales passed the target\"}";
		RunningService.Reply reply = call("admin", "<bus:run>" + path
			+ option("deliveryOptionAddressSMTPArray", "toAddress", "<item>admin@mail.example</item>")
			+ option("deliveryOptionString", "subject", "Sales")
			+ "<options xsi:type=\"bus:genericOptionString\"><name>pushNotificationAdditionalData</name><value>"
			+ payload + "</value></options></bus:run>");
		assertTrue(reply.text.contains("conversationComplete"), reply.text);

		for (int i = 0; i < 100 && PushNotificationService.getMessages().isEmpty(); i++)
			Thread.sleep(100);
		List messages = PushNotificationService.getMessages();
		assertEquals(1, messages.size(), messages.toString());
		Map message = (Map) messages.get(0);
		assertEquals(Arrays.asList("device-admin", "device-ann"), message.get("deviceIds"));
		assertEquals("pb-sales", ((Map) message.get("payload")).get("pinboardId"));
		assertEquals(0, s_mail.getReceivedMessages().length);
	}
}
