/* Stand-in for the framework's JMS API: a queued message with properties and client acknowledgement. */
package com.ibm.cognos.jsmcommon.jms;

public interface Message
{
	/** null when the property is not set */
	String getStringProperty(String name) throws JMSException;

	/** Settable also on a received message (the value stays with this copy of the message). */
	void setStringProperty(String name, String value) throws JMSException;

	/** 0 when the property is not set */
	int getIntProperty(String name) throws JMSException;

	void setIntProperty(String name, int value) throws JMSException;

	boolean getJMSRedelivered() throws JMSException;

	void setJMSMessageID(String id) throws JMSException;

	void acknowledge() throws JMSException;

	void clearBody() throws JMSException;
}
