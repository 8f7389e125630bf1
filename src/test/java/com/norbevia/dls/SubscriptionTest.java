/*
 * Drives the notification operations over SOAP as different users and checks the outcome in the
 * reply text, through the notification lists that ann reads, and in the accounts stored in the
 * content store. The reload before each test restores the subscriptions and accounts from the
 * content file, so what one test adds or deletes does not reach the next. The replies are searched
 * as text, and the IDs they hold appear with escaped quotes, as in ANN and BOB. The last test also
 * builds NotificationList objects directly to cover objects whose list property is unset.
 */
package com.norbevia.dls;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.RegisterExtension;

import com.norbevia.developer.schemas.bibus._3.Account;
import com.norbevia.developer.schemas.bibus._3.AddressSMTPProp;
import com.norbevia.developer.schemas.bibus._3.BaseAgentDefinition;
import com.norbevia.developer.schemas.bibus._3.BaseReport;
import com.norbevia.developer.schemas.bibus._3.PropEnum;
import com.norbevia.jsmcommon.soap.client.ContentStore;

/**
 * Notification subscriptions through the running service (subscriptions/content.xml): ann may write and set
 * policy and has an email but no notification address, bob may only read and has no address, carl lacks canEmail.
 */
public class SubscriptionTest
{
	/**
	 * The same file the service was started from, given relative to the working directory.
	 */
	private static final String CONTENT = "src/test/resources/subscriptions/content.xml";
	private static final String SALES = "/content/report[@name='Sales']";
	private static final String ALERT = "/content/agent[@name='Alert']";
	/**
	 * ANN and BOB are written as the IDs appear in reply XML, with &quot; for each quote.
	 */
	private static final String ANN = "CAMID(&quot;Local:u:ann&quot;)";
	private static final String BOB = "CAMID(&quot;Local:u:bob&quot;)";
	private static final String COMPLETE = "<status>conversationComplete</status>";

	@RegisterExtension
	static final RunningService s_service = RunningService.forClass("subscriptions/content.xml", null);

	/** Each test starts from the content file. */
	@BeforeEach
	public void reload() throws Exception
	{
		ContentStore.load(CONTENT);
	}

	private static String call(String user, String operation, String path) throws Exception
	{
		return s_service.call(user, RunningService.request(operation, path, "")).text;
	}

	/** on, off or disabled, as queryNotification answers for the user. */
	private static String status(String user, String path) throws Exception
	{
		// Takes the text between the first <status> and the next </status>; at + 8 skips the eight
		// characters of "<status>", and the assertion fails when the reply has no status element.
		String text = call(user, "queryNotification", path);
		int at = text.indexOf("<status>");
		assertTrue(at > 0, text);
		return text.substring(at + 8, text.indexOf("</status>", at));
	}

	/** The notification list of the object, as getNotificationList answers for ann. */
	private static String list(String path) throws Exception
	{
		// Always read as ann, because getNotificationList answers bob with a nil result.
		String text = call("ann", "getNotificationList", path);
		assertTrue(text.contains("<notificationList"), text);
		return text;
	}

	private static String notificationEMail(String user) throws Exception
	{
		// Gives null when the account has no notificationEMail property or that property has no
		// value.
		Account account = (Account) ContentStore.query("CAMID(\"Local:u:" + user + "\")",
			new PropEnum[] {PropEnum.notificationEMail}, null, null, true)[0];
		AddressSMTPProp address = account.getNotificationEMail();
		return address == null || address.getValue() == null ? null : address.getValue().get_value();
	}

	@Test
	public void addSubscribesTheCallerAndQueryAnswers() throws Exception
	{
		// All three adds complete, although carl's changes nothing.
		assertTrue(call("ann", "addNotification", SALES).contains(COMPLETE));
		assertTrue(call("bob", "addNotification", SALES).contains(COMPLETE));
		// no canEmail: completes and changes nothing
		assertTrue(call("carl", "addNotification", SALES).contains(COMPLETE));

		String list = list(SALES);
		// carl is absent from the list even though his add completed.
		assertTrue(list.contains(ANN) && list.contains(BOB) && !list.contains("carl"), list);
		assertEquals("on", status("ann", SALES));
		assertEquals("off", status("carl", SALES));
		assertEquals("disabled", status("ann", "/content/report[@name='Closed']"));
		// the account updates reached the store: the email, else the default, became the notification address
		assertEquals("ann@mail.example", notificationEMail("ann"));
		// bob has no email, so he gets the default address; carl's account is left with none.
		assertEquals("notifications@mail.example", notificationEMail("bob"));
		assertNull(notificationEMail("carl"));
	}

	@Test
	public void deleteRemovesTheCallerAndDeleteAllEveryListing() throws Exception
	{
		// ann and bob subscribe to Sales, and bob also to Alert, so the deletes below have
		// something to remove.
		call("ann", "addNotification", SALES);
		call("bob", "addNotification", SALES);
		call("bob", "addNotification", ALERT);

		assertTrue(call("bob", "deleteNotification", SALES).contains(COMPLETE));
		String list = list(SALES);
		assertTrue(list.contains(ANN) && !list.contains(BOB), list);

		// A null path gives no objectPath; ann is removed from every list, while bob's
		// subscription to Alert stays.
		assertTrue(call("ann", "deleteAllNotifications", null).contains(COMPLETE));
		assertFalse(list(SALES).contains(ANN));
		list = list(ALERT);
		assertTrue(!list.contains(ANN) && list.contains(BOB), list);
	}

	@Test
	public void clearNeedsWriteAndSetPolicy() throws Exception
	{
		call("bob", "addNotification", SALES);

		// bob may only read, so the clear faults with DLS-ERR-1045 and his own entry stays on the
		// list.
		String text = call("bob", "clearNotifications", SALES);
		assertTrue(text.contains("faultstring") && text.contains("DLS-ERR-1045"), text);
		assertTrue(list(SALES).contains(BOB));

		assertTrue(call("ann", "clearNotifications", SALES).contains(COMPLETE));
		// After ann's clear, no ID at all remains on the list.
		assertFalse(list(SALES).contains("CAMID("));
	}

	@Test
	public void getNotificationListNeedsWrite() throws Exception
	{
		// ann is on the Alert list from the content file itself, since this test adds nothing.
		assertTrue(list(ALERT).contains(ANN));
		// For a reader without write, the reply carries a nil result instead of a fault.
		String text = call("bob", "getNotificationList", ALERT);
		assertTrue(text.contains("<result xsi:nil=\"true\""), text);
		// For a missing object, the reply text names the failed store query.
		text = call("ann", "getNotificationList", "/content/report[@name='None']");
		assertTrue(text.contains("The content store query for /content/report[@name='None'] failed."), text);

		// an object whose list property is unset has an empty list
		NotificationList unset = new NotificationList(new BaseAgentDefinition());
		// Both an empty agent definition and an empty report give an empty list, and add still
		// works on the unset report list.
		assertFalse(unset.contains(ANN));
		assertTrue(unset.getAddresses(null).isEmpty());
		unset = new NotificationList(new BaseReport());
		unset.add(ANN);
		assertTrue(unset.contains(ANN));
	}
}
