/* Stand-in for the framework's AxisServiceHandler: hands a dispatcher request to Axis 1.4. One AxisServer per wsdd resource
   (the service configuration's "wsdd.file"); the request goes to the service named by "service.name"; Axis deserializes
   the body, calls the implementation method the body's first element names, and its reply (or fault) is written back
   on the dispatcher's MessageContext. While Axis runs, the request's Axis MessageContext is the thread's current one. */
package com.norbevia.jsmcommon.soap.service;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import org.apache.axis.AxisFault;
import org.apache.axis.Constants;
import org.apache.axis.Message;
import org.apache.axis.configuration.FileProvider;
import org.apache.axis.server.AxisServer;

import com.norbevia.pogo.pdk.MessageContext;
import com.norbevia.pogo.pdk.PogoException;

public class AxisServiceHandler implements IHandler {
	private static final Map s_servers = new HashMap();
	private static AxisServer s_lastServer;

	private final AxisServer m_server;
	private final String m_serviceName;
	private final MessageContext m_context;
	private org.apache.axis.MessageContext m_axisContext;

	private AxisServiceHandler(AxisServer server, String serviceName, MessageContext context) {
		m_server = server;
		m_serviceName = serviceName;
		m_context = context;
	}

	public static IHandler getHandler(IServiceConfiguration config, MessageContext context) throws PogoException {
		AxisServer server = getServer((String) config.getProperty("wsdd.file"));
		return new AxisServiceHandler(server, (String) config.getProperty("service.name"), context);
	}

	/** The AxisServer deployed from a wsdd class path resource, built on first use. */
	private static synchronized AxisServer getServer(String wsddResource) throws PogoException {
		AxisServer server = (AxisServer) s_servers.get(wsddResource);
		if (server == null) {
			InputStream in = AxisServiceHandler.class.getResourceAsStream(wsddResource);
			if (in == null) {
				throw new PogoException("Deployment descriptor not found: " + wsddResource);
			}
			server = new AxisServer(new FileProvider(in));
			s_servers.put(wsddResource, server);
		}
		s_lastServer = server;
		return server;
	}

	/** The engine last deployed, for serializing beans outside of a request; null before any request. */
	public static synchronized AxisServer getDefaultServer() {
		return s_lastServer;
	}

	/** Marks the request as run by the async toolkit; it runs the same on any thread, so nothing changes here. */
	public void setAsAsync(boolean async) {
	}

	/** Builds the Axis request from the raw request (attachments included). */
	public void prepare() throws PogoException {
		try {
			Message request = new Message(new ByteArrayInputStream(m_context.getRequestBytes()), false,
					m_context.getRequestContentType(), null);
			m_axisContext = new org.apache.axis.MessageContext(m_server);
			m_axisContext.setRequestMessage(request);
			m_axisContext.setTargetService(m_serviceName);
		} catch (Exception e) {
			throw new PogoException("Cannot prepare the request for " + m_serviceName + ": " + e.getMessage(), e);
		}
	}

	/** Runs the request in Axis; a fault thrown by the service becomes the SOAP fault reply. */
	public void execute() throws PogoException {
		Message reply;
		boolean fault = false;
		try {
			m_server.invoke(m_axisContext);
			reply = m_axisContext.getResponseMessage();
			if (reply == null) {
				throw new AxisFault("No reply from service " + m_serviceName);
			}
		} catch (AxisFault f) {
			f.removeFaultDetail(Constants.QNAME_FAULTDETAIL_STACKTRACE);
			f.removeHostname();
			reply = new Message(f);
			fault = true;
		}
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			reply.writeTo(out);
			m_context.setResponse(out.toByteArray(), reply.getContentType(m_axisContext.getSOAPConstants()), fault);
		} catch (Exception e) {
			throw new PogoException("Cannot write the reply of " + m_serviceName + ": " + e.getMessage(), e);
		}
	}
}
