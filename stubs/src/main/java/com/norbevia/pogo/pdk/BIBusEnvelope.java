/* Stand-in for the dispatcher framework's BIBusEnvelope: a SOAP envelope held as a dom4j document (parsed from a request or reply, or built empty to be filled). */
package com.norbevia.pogo.pdk;

import java.io.Reader;

import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.dom4j.Namespace;
import org.dom4j.io.SAXReader;

public class BIBusEnvelope {
	public static final String SOAP_ENV_NS = "http://schemas.xmlsoap.org/soap/envelope/";

	private final Document m_document;

	/** An empty envelope with a Header and a Body. */
	public BIBusEnvelope() {
		m_document = DocumentHelper.createDocument();
		Namespace ns = Namespace.get("SOAP-ENV", SOAP_ENV_NS);
		Element env = m_document.addElement(DocumentHelper.createQName("Envelope", ns));
		env.addElement(DocumentHelper.createQName("Header", ns));
		env.addElement(DocumentHelper.createQName("Body", ns));
	}

	/** Parses an envelope; the text must be a SOAP envelope (no DTDs are read). */
	public BIBusEnvelope(Reader reader) throws DocumentException {
		SAXReader sax = new SAXReader();
		try {
			sax.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
		} catch (Exception e) {
			// parser without the feature: parse as is
		}
		m_document = sax.read(reader);
		if (!"Envelope".equals(m_document.getRootElement().getName())) {
			throw new DocumentException("Not a SOAP envelope: " + m_document.getRootElement().getQualifiedName());
		}
	}

	private Element child(String localName) {
		Element root = m_document.getRootElement();
		for (Object o : root.elements()) {
			if (localName.equals(((Element) o).getName())) {
				return (Element) o;
			}
		}
		return root.addElement(DocumentHelper.createQName(localName, root.getNamespace()));
	}

	public Element getHeader() {
		return child("Header");
	}

	public Element getBody() {
		return child("Body");
	}

	public Document getAsDocument() {
		return m_document;
	}

	/** The faultstring of a SOAP fault in the body, or null when the body holds no fault. */
	public String getFaultString() {
		for (Object o : getBody().elements()) {
			Element e = (Element) o;
			if ("Fault".equals(e.getName())) {
				return e.element("faultstring") != null ? e.element("faultstring").getTextTrim() : e.getStringValue().trim();
			}
		}
		return null;
	}
}
