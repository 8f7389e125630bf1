/* Stand-in for the framework's JMS API: a single-threaded session. */
package com.ibm.cognos.jsmcommon.jms;

public interface Session
{
	/** Hands every unacknowledged message of this session back for redelivery. */
	void recover() throws JMSException;

	ObjectMessage createObjectMessage() throws JMSException;

	/** Closes the session with its senders and receivers. */
	void close() throws JMSException;
}
