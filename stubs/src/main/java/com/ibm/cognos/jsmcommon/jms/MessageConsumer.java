/* Stand-in for the framework's JMS API: receives the messages of one queue. */
package com.ibm.cognos.jsmcommon.jms;

public interface MessageConsumer
{
	/** Messages are then delivered asynchronously, one at a time, on the session's thread. */
	void setMessageListener(MessageListener listener) throws JMSException;
}
