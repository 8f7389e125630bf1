/* Stand-in for the framework's JMS API: sends messages to one queue. */
package com.ibm.cognos.jsmcommon.jms;

public interface QueueSender
{
	void send(Message message) throws JMSException;
}
