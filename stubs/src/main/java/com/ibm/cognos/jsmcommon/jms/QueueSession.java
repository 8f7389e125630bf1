/* Stand-in for the framework's JMS API: a session creating queues, senders and receivers. */
package com.ibm.cognos.jsmcommon.jms;

public interface QueueSession extends Session
{
	Queue createQueue(String name) throws JMSException;

	QueueSender createSender(Queue queue) throws JMSException;

	MessageConsumer createReceiver(Queue queue) throws JMSException;
}
