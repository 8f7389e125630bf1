/* Stand-in for the framework's JMS API: asynchronous receiver of messages. */
package com.ibm.cognos.jsmcommon.jms;

public interface MessageListener
{
	void onMessage(Message message);
}
