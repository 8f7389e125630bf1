/* Stand-in for the framework's BiBusUtilities: the bus header of the current SOAP request (read from the thread's
   current Axis MessageContext), the operation a request envelope names, a deep copy of a header, and an empty
   envelope carrying a given header (serialized by the deployed Axis engine's type mappings). */
package com.norbevia.jsmcommon.util;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.StringWriter;
import java.util.Iterator;

import javax.xml.namespace.QName;

import org.apache.axis.AxisEngine;
import org.apache.axis.AxisFault;
import org.apache.axis.MessageContext;
import org.apache.axis.description.ServiceDesc;
import org.apache.axis.encoding.SerializationContext;
import org.apache.axis.message.SOAPHeaderElement;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;

import com.norbevia.developer.schemas.bibus._3.BiBusHeader;
import com.norbevia.jsmcommon.soap.service.AxisServiceHandler;
import com.norbevia.pogo.pdk.BIBusEnvelope;

public final class BiBusUtilities {
	private static final String BIBUS_NS = "http://developer.norbevia.com/schemas/bibus/3/";
	/** Element name of the header, and the schema type the wsdd maps to BiBusHeader. */
	private static final QName BIBUS_HEADER = new QName(BIBUS_NS, "biBusHeader");

	/** The local name of the body's first element (the operation), or null for an empty body. */
	public static String getOperation(BIBusEnvelope envelope) {
		if (envelope == null) {
			return null;
		}
		Iterator it = envelope.getBody().elementIterator();
		return it.hasNext() ? ((Element) it.next()).getName() : null;
	}

	/** The biBusHeader SOAP header of the request Axis is processing on this thread. */
	public static BiBusHeader extractBiBusHeader() throws AxisFault {
		MessageContext mc = MessageContext.getCurrentContext();
		if (mc == null || mc.getRequestMessage() == null) {
			throw new AxisFault("No SOAP request is being processed on this thread");
		}
		SOAPHeaderElement element = mc.getRequestMessage().getSOAPEnvelope().getHeaderByName(BIBUS_NS,
				BIBUS_HEADER.getLocalPart());
		if (element == null) {
			throw new AxisFault("The request has no biBusHeader");
		}
		try {
			element.setProcessed(true);
			return (BiBusHeader) element.getValueAsType(BIBUS_HEADER, BiBusHeader.class);
		} catch (Exception e) {
			throw AxisFault.makeFault(e);
		}
	}

	/** A copy sharing no objects with the original (the bus beans are Serializable). */
	public static BiBusHeader getDeepCopy(BiBusHeader header) {
		try {
			return (BiBusHeader) serialCopy(header);
		} catch (Exception e) {
			throw new IllegalStateException("Cannot copy the biBusHeader: " + e);
		}
	}

	/** A copy made by serializing the object (null gives null); the content store copies its values so too. */
	public static Object serialCopy(Object o) throws IOException, ClassNotFoundException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		ObjectOutputStream out = new ObjectOutputStream(bytes);
		out.writeObject(o);
		out.close();
		return new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray())).readObject();
	}

	/** An envelope with the given header in its Header and an empty Body. */
	public static BIBusEnvelope getHeadedEnvelope(BiBusHeader header) throws AxisFault {
		BIBusEnvelope envelope = new BIBusEnvelope();
		if (header == null) {
			return envelope;
		}
		MessageContext current = MessageContext.getCurrentContext();
		AxisEngine engine = current != null ? current.getAxisEngine() : AxisServiceHandler.getDefaultServer();
		if (engine == null) {
			throw new AxisFault("No SOAP engine is deployed to serialize the biBusHeader");
		}
		try {
			MessageContext mc = new MessageContext(engine);
			if (current != null && current.getService() != null) {
				mc.setService(current.getService());
			} else { // outside a request: the bus type mappings of the first deployed service
				Iterator services = engine.getConfig().getDeployedServices();
				if (services.hasNext()) {
					mc.setTargetService(((ServiceDesc) services.next()).getName());
				}
			}
			mc.setEncodingStyle("");
			StringWriter text = new StringWriter();
			SerializationContext ctx = new SerializationContext(text, mc);
			ctx.setSendDecl(false);
			ctx.setPretty(false);
			ctx.setDoMultiRefs(false);
			ctx.serialize(BIBUS_HEADER, null, header, BIBUS_HEADER, BiBusHeader.class, Boolean.FALSE, Boolean.FALSE);
			envelope.getHeader().add(DocumentHelper.parseText(text.toString()).getRootElement().detach());
		} catch (Exception e) {
			throw AxisFault.makeFault(e);
		}
		return envelope;
	}
}
