/* Stand-in for the human task service the dispatcher routes to: a SOAP request whose SOAPAction is the human task
   action is taken here, any other request goes on to the next handler (the hosted service). The first element of the
   request body (the notification task) is kept in memory and printed, and the reply is an empty SOAP envelope. A
   request without a body element gets a SOAP fault. */
package com.norbevia.pogo;

import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.dom4j.Element;

import com.norbevia.pogo.pdk.BIBusEnvelope;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

public class HumanTaskService implements HttpHandler {
	private static final String SOAP_ACTION = "http://www.ibm.com/xmlns/prod/norbevia/internal/hts/_1";

	private static final List s_tasks = new ArrayList();

	private final HttpHandler m_next;

	public HumanTaskService(HttpHandler next) {
		m_next = next;
	}

	/** The tasks received so far (the XML text of each request's body element), oldest first. */
	public static synchronized List getTasks() {
		return new ArrayList(s_tasks);
	}

	public void handle(HttpExchange exchange) throws IOException {
		String action = exchange.getRequestHeaders().getFirst("SOAPAction");
		if (action == null || !SOAP_ACTION.equals(action.replace("\"", "").trim())) {
			m_next.handle(exchange);
			return;
		}
		String fault = null;
		try {
			BIBusEnvelope request = new BIBusEnvelope(new InputStreamReader(exchange.getRequestBody(), "UTF-8"));
			Iterator it = request.getBody().elementIterator();
			if (it.hasNext()) {
				String task = ((Element) it.next()).asXML();
				synchronized (HumanTaskService.class) {
					s_tasks.add(task);
				}
				System.out.println("HumanTaskService: received " + task);
			} else {
				fault = "The request has no notification task";
			}
		} catch (Exception e) {
			fault = "Bad SOAP request: " + e.getMessage();
		}
		Dispatcher.sendSoap(exchange, fault == null ? null : "Client", fault);
	}
}
