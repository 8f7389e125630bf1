/* Stand-in for the dispatcher that hosts the service: reads one settings file, deploys one handler class and drives its
   lifecycle (compose_impl, configure, initialize, start, allServicesStarted; stop on shutdown), then serves SOAP over
   HTTP on 127.0.0.1. A POST to the gateway path (text/xml or multipart/related) is one request; /admin?op=suspend|
   resume|stop drives the service; POST /admin/reconfigure hands it changed settings (ReconfigureService). Other
   services the hosted one calls are stand-ins here too (HumanTaskService, PinboardService, PushNotificationService,
   ConfigurationService); they answer through the send helpers at the end. Usage: java com.norbevia.pogo.Dispatcher settings.properties */
package com.norbevia.pogo;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.Properties;
import java.util.concurrent.Executors;

import org.apache.axis.Message;
import org.apache.commons.io.IOUtils;
import org.dom4j.Element;

import com.norbevia.jsmcommon.soap.client.ContentStore;
import com.norbevia.pogo.async.AsyncService;
import com.norbevia.pogo.async.Asyncable;
import com.norbevia.pogo.pdk.BIBusEnvelope;
import com.norbevia.pogo.pdk.BasicHandler;
import com.norbevia.pogo.pdk.Configuration;
import com.norbevia.pogo.pdk.Fault;
import com.norbevia.pogo.pdk.MessageContext;
import com.norbevia.pogo.pdk.PogoEngine;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

public class Dispatcher {
	private final BasicHandler m_service;
	private final String m_serviceName;
	private HttpServer m_http;
	private boolean m_stopped;

	private Dispatcher(BasicHandler service, String serviceName) {
		m_service = service;
		m_serviceName = serviceName;
	}

	public static void main(String[] args) throws Exception {
		if (args.length != 1) {
			System.err.println("usage: java com.norbevia.pogo.Dispatcher <settings.properties>");
			System.exit(2);
		}
		File settingsFile = new File(args[0]).getAbsoluteFile();
		Properties settings = new Properties();
		try (InputStream in = new FileInputStream(settingsFile)) {
			settings.load(in);
		}
		// A relative content file is relative to the settings file.
		String content = settings.getProperty("content.file");
		if (content != null && !new File(content).isAbsolute()) {
			settings.setProperty("content.file", new File(settingsFile.getParentFile(), content).getPath());
		}
		try {
			start(settings);
		} catch (Exception e) {
			System.err.println("Dispatcher: the service failed to start: " + e);
			e.printStackTrace();
			System.exit(1);
		}
	}

	/** Loads the content store, deploys and starts the handler, and serves HTTP; tests start it this way too. */
	public static Dispatcher start(Properties settings) throws Exception {
		String content = settings.getProperty("content.file");
		if (content == null) {
			throw new IllegalArgumentException("The settings have no content.file");
		}
		ContentStore.load(content);

		String name = settings.getProperty("dispatcher.service", "deliveryService");
		BasicHandler service = (BasicHandler) Class
				.forName(settings.getProperty("dispatcher.handler", "com.norbevia.dls.service.DLSHandler")).newInstance();
		Configuration config = new Configuration(settings);
		PogoEngine engine = new PogoEngine();
		engine.register(name, service, config);
		final Dispatcher dispatcher = new Dispatcher(service, name);
		service.compose_impl(engine);
		service.configure(config);
		service.initialize();
		service.start();
		service.allServicesStarted();
		Runtime.getRuntime().addShutdownHook(new Thread(dispatcher::shutdown));
		int port = Integer.parseInt(settings.getProperty("dispatcher.port", "9300").trim());
		String path = settings.getProperty("dispatcher.path", "/dispatch");
		dispatcher.serve(port, path);
		System.out.println("Dispatcher: " + name + " started; SOAP at http://127.0.0.1:" + port + path
				+ ", admin at http://127.0.0.1:" + port + "/admin?op=suspend|resume|stop");
		return dispatcher;
	}

	private void serve(int port, String path) throws IOException {
		m_http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		m_http.setExecutor(Executors.newCachedThreadPool());
		m_http.createContext(path, new HumanTaskService(this::handleRequest)); // human task requests by SOAPAction
		m_http.createContext("/admin", this::handleAdmin);
		PinboardService.register(m_http); // mobile gateway stand-ins at the paths derived from the gateway setting
		PushNotificationService.register(m_http);
		ReconfigureService.register(m_http, m_service); // POST /admin/reconfigure: changed settings, then reconfigure
		ConfigurationService.register(m_http); // GET /bi/v1/configuration/keys/{key}, .../tenants/{id}/notification
		m_http.start();
	}

	private void handleRequest(HttpExchange exchange) throws IOException {
		if (!"POST".equals(exchange.getRequestMethod())) {
			send(exchange, 405, "text/plain", "POST a SOAP request\n");
			return;
		}
		MessageContext mc;
		try {
			byte[] raw = IOUtils.toByteArray(exchange.getRequestBody());
			String contentType = exchange.getRequestHeaders().getFirst("Content-Type");
			if (contentType == null) {
				contentType = "text/xml; charset=utf-8";
			}
			// Axis splits a multipart/related request; the envelope is its SOAP part.
			byte[] soap = new Message(new ByteArrayInputStream(raw), false, contentType, null).getSOAPPartAsBytes();
			mc = new MessageContext(new BIBusEnvelope(new InputStreamReader(new ByteArrayInputStream(soap), "UTF-8")),
					raw, contentType);
		} catch (Exception e) {
			sendSoap(exchange, "Client", "Bad SOAP request: " + e.getMessage());
			return;
		}
		try {
			if (!m_service.isStartable()) {
				mc.setFault(new Fault("Service " + m_serviceName + " is not available"));
			} else {
				AsyncService async = m_service instanceof Asyncable ? ((Asyncable) m_service).getAsyncRequest(mc) : null;
				if (async == null) {
					m_service.invokeImpl(mc);
				} else {
					async.invoke();
				}
			}
		} catch (Exception e) {
			mc.setFault(new Fault(String.valueOf(e.getMessage())));
		}
		if (mc.getFault() != null) {
			sendSoap(exchange, "Server", mc.getFault().getFaultString());
		} else if (mc.getResponseBytes() == null) {
			sendSoap(exchange, "Server", "No reply from service " + m_serviceName);
		} else {
			send(exchange, mc.isResponseFault() ? 500 : 200, mc.getResponseContentType(), mc.getResponseBytes());
		}
	}

	private void handleAdmin(HttpExchange exchange) throws IOException {
		String query = exchange.getRequestURI().getQuery();
		String op = query != null && query.startsWith("op=") ? query.substring(3) : "";
		String answer;
		try {
			if ("suspend".equals(op)) {
				m_service.suspend(false);
				answer = m_serviceName + " suspended";
			} else if ("resume".equals(op)) {
				m_service.resume();
				answer = m_serviceName + " resumed";
			} else if ("stop".equals(op)) {
				answer = m_serviceName + " stopped; dispatcher exiting";
				new Thread(() -> {
					shutdown();
					System.exit(0);
				}).start();
			} else {
				send(exchange, 400, "text/plain", "op must be suspend, resume or stop\n");
				return;
			}
		} catch (RuntimeException e) {
			send(exchange, 500, "text/plain", op + " failed: " + e.getMessage() + "\n");
			return;
		}
		send(exchange, 200, "text/plain", answer + "\n");
	}

	public synchronized void shutdown() {
		if (m_stopped) {
			return;
		}
		m_stopped = true;
		m_service.stop();
		m_service.dispose();
		if (m_http != null) {
			m_http.stop(0);
		}
		System.out.println("Dispatcher: " + m_serviceName + " stopped");
	}

	/** Answers a SOAP envelope: empty (200), or holding a fault with the given code (500). */
	static void sendSoap(HttpExchange exchange, String faultCode, String faultString) throws IOException {
		BIBusEnvelope envelope = new BIBusEnvelope();
		if (faultCode != null) {
			Element fault = envelope.getBody().addElement("SOAP-ENV:Fault", BIBusEnvelope.SOAP_ENV_NS);
			fault.addElement("faultcode").setText("SOAP-ENV:" + faultCode);
			fault.addElement("faultstring").setText(faultString == null ? "" : faultString);
		}
		send(exchange, faultCode == null ? 200 : 500, "text/xml; charset=utf-8", envelope.getAsDocument().asXML());
	}

	/** Answers without a body. */
	static void send(HttpExchange exchange, int status) throws IOException {
		exchange.sendResponseHeaders(status, -1);
		exchange.close();
	}

	static void send(HttpExchange exchange, int status, String contentType, String text) throws IOException {
		send(exchange, status, contentType, text.getBytes("UTF-8"));
	}

	static void send(HttpExchange exchange, int status, String contentType, byte[] body) throws IOException {
		exchange.getResponseHeaders().set("Content-Type", contentType);
		exchange.sendResponseHeaders(status, body.length);
		OutputStream out = exchange.getResponseBody();
		out.write(body);
		out.close();
	}
}
