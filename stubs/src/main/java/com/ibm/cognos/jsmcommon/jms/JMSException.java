/* Stand-in for the framework's JMS API: checked exception of every JMS call. */
package com.ibm.cognos.jsmcommon.jms;

public class JMSException extends Exception
{
	public JMSException(String reason)
	{
		super(reason);
	}
}
