package com.norbevia.dls;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** The service started in the dispatcher stand-in, answering SOAP requests (the example files). */
public class StartTest
{
	private static final String SALES = "/content/folder[@name='Reports']/report[@name='Sales']";

	private static RunningService s_service;

	@BeforeAll
	public static void start() throws Exception
	{
		s_service = new RunningService("../../../stubs/example/content.xml", null);
	}

	@AfterAll
	public static void stop()
	{
		s_service.stop();
	}

	private static String validate(String operation, String path)
	{
		return "<bus:" + operation + ">" + (path == null ? "" : "<objectPath>" + path + "</objectPath>")
			+ "<options xsi:type=\"bus:deliveryOptionAddressSMTPArray\"><name>toAddress</name>"
			+ "<value><item>carol@mail.example</item></value></options>"
			+ "<options xsi:type=\"bus:deliveryOptionString\"><name>subject</name><value>Sales</value></options>"
			+ "<options xsi:type=\"bus:deliveryOptionMemoPart\"><name>memoPart</name>"
			+ "<value xsi:type=\"bus:memoPartString\"><text>Hello</text></value></options></bus:" + operation + ">";
	}

	@Test
	public void answersSuspendsAndResumes() throws Exception
	{
		RunningService.Reply reply = s_service.call("admin", validate("validate", SALES));
		assertEquals(200, reply.status, reply.text);
		assertTrue(reply.text.contains("<status>conversationComplete</status>"), reply.text);

		s_service.admin("suspend");
		reply = s_service.call("admin", validate("validate", SALES));
		assertTrue(reply.isFault() && reply.text.contains("AbortIfSuspendedHandler.serviceStopped"), reply.text);

		s_service.admin("resume");
		reply = s_service.call("admin", validate("validate", SALES));
		assertTrue(reply.text.contains("conversationComplete"), reply.text);
	}

	@Test
	public void waitCancelAndReleaseFault() throws Exception
	{
		String conversation = "<conversation/>";
		RunningService.Reply reply = s_service.call("admin", "<bus:wait>" + conversation + "</bus:wait>");
		assertTrue(reply.isFault() && reply.text.contains("was recieved out of context"), reply.text);
		reply = s_service.call("admin", "<bus:cancel>" + conversation + "</bus:cancel>");
		assertTrue(reply.isFault() && reply.text.contains("Unsupported operation: cancel"), reply.text);
		reply = s_service.call("admin", "<bus:release>" + conversation + "</bus:release>");
		assertTrue(reply.isFault() && reply.text.contains("Unsupported operation: release"), reply.text);
	}

	@Test
	public void specificationOperationsRunWithoutAnObject() throws Exception
	{
		RunningService.Reply reply = s_service.call("admin", validate("validateSpecification", null));
		assertTrue(reply.text.contains("conversationComplete"), reply.text);
		reply = s_service.call("admin", "<bus:runSpecification><options xsi:type=\"bus:deliveryOptionString\">"
			+ "<name>subject</name><value>Nothing to send</value></options></bus:runSpecification>");
		assertFalse(reply.isFault(), reply.text);
		assertTrue(reply.text.contains("conversationComplete"), reply.text);
	}

	@Test
	public void refusesAUserNotInTheStore() throws Exception
	{
		RunningService.Reply reply = s_service.call("nobody", validate("run", SALES));
		assertTrue(reply.isFault(), reply.text);
	}
}
