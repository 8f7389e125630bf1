/* Stand-in for the dispatcher framework's Fault: the fault a handler puts on a MessageContext instead of a reply; the dispatcher answers it as a SOAP fault. */
package com.norbevia.pogo.pdk;

public class Fault {
	private final String m_faultString;

	public Fault(String faultString) {
		m_faultString = faultString;
	}

	public String getFaultString() {
		return m_faultString;
	}
}
