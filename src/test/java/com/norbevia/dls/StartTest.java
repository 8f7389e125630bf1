/*
 * Starts the service from the example content and checks it end to end over SOAP: a validate
 * completes, an admin suspend makes requests fault until resume, wait, cancel and release on a
 * bare conversation fault, specification operations run with no object path, and a user missing
 * from the store is refused. The tests share one service, and the suspend test ends resumed so
 * that the others still get answers.
 */
package com.norbevia.dls;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static com.norbevia.dls.RunningService.addresses;
import static com.norbevia.dls.RunningService.memo;
import static com.norbevia.dls.RunningService.request;
import static com.norbevia.dls.RunningService.subject;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.RegisterExtension;

/** The service started in the dispatcher stand-in, answering SOAP requests (the example files). */
public class StartTest
{
	private static final String SALES = "/content/folder[@name='Reports']/report[@name='Sales']";

	/**
	 * The path climbs from src/test/resources to the project root to reach
	 * stubs/example/content.xml.
	 */
	@RegisterExtension
	static final RunningService s_service = RunningService.forClass("../../../stubs/example/content.xml", null);

	/**
	 * A complete email delivery request: a recipient, a subject and a memo; a null path leaves out
	 * objectPath.
	 */
	private static String validate(String operation, String path)
	{
		return request(operation, path, addresses("toAddress", "carol@mail.example") + subject("Sales") + memo("Hello"));
	}

	@Test
	public void answersSuspendsAndResumes() throws Exception
	{
		RunningService.Reply reply = s_service.call("admin", validate("validate", SALES));
		assertEquals(200, reply.status, reply.text);
		assertTrue(reply.text.contains("<status>conversationComplete</status>"), reply.text);

		// While suspended, the same validate faults with AbortIfSuspendedHandler.serviceStopped
		// instead of completing.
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
		// An empty conversation: wait faults as out of context, while cancel and release are
		// refused as unsupported.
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
		// A runSpecification carrying only a subject, with no recipients, still completes without
		// a fault.
		reply = s_service.call("admin", request("runSpecification", null, subject("Nothing to send")));
		assertFalse(reply.isFault(), reply.text);
		assertTrue(reply.text.contains("conversationComplete"), reply.text);
	}

	@Test
	public void refusesAUserNotInTheStore() throws Exception
	{
		// Only the presence of a fault is checked, not its text.
		RunningService.Reply reply = s_service.call("nobody", validate("run", SALES));
		assertTrue(reply.isFault(), reply.text);
	}
}
