/* Stand-in for the framework's JMS API: a named point-to-point queue. */
package com.ibm.cognos.jsmcommon.jms;

public interface Queue
{
	String getQueueName() throws JMSException;
}
