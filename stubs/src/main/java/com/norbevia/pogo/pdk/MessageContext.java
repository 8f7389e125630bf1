/* Stand-in for the dispatcher framework's MessageContext: one request in flight. Holds the parsed "request.envelope", the raw
   request (for Axis and its attachments), and what the service answers: a reply message or a Fault. */
package com.norbevia.pogo.pdk;

public class MessageContext {
	private final BIBusEnvelope m_envelope;
	private final byte[] m_request;
	private final String m_requestContentType;
	private byte[] m_response;
	private String m_responseContentType;
	private boolean m_responseIsFault;
	private Fault m_fault;

	/** raw: the HTTP body as received; contentType: its Content-Type (text/xml or multipart/related). */
	public MessageContext(BIBusEnvelope envelope, byte[] raw, String contentType) {
		m_envelope = envelope;
		m_request = raw;
		m_requestContentType = contentType;
	}

	/** "request.envelope": the parsed request; null for any other name. */
	public Object getProperty(String name) {
		return "request.envelope".equals(name) ? m_envelope : null;
	}

	public byte[] getRequestBytes() {
		return m_request;
	}

	public String getRequestContentType() {
		return m_requestContentType;
	}

	/** The reply as it goes on the wire; isFault marks a SOAP fault reply. */
	public void setResponse(byte[] body, String contentType, boolean isFault) {
		m_response = body;
		m_responseContentType = contentType;
		m_responseIsFault = isFault;
	}

	public byte[] getResponseBytes() {
		return m_response;
	}

	public String getResponseContentType() {
		return m_responseContentType;
	}

	public boolean isResponseFault() {
		return m_responseIsFault;
	}

	public void setFault(Fault fault) {
		m_fault = fault;
	}

	public Fault getFault() {
		return m_fault;
	}
}
