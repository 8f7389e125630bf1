/* Stand-in for the framework's JMS API: a message whose body is a serialized object. */
package com.ibm.cognos.jsmcommon.jms;

import java.io.Serializable;

public interface ObjectMessage extends Message
{
	void setObject(Serializable object) throws JMSException;
}
