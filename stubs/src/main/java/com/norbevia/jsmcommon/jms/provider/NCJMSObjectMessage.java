/*
 * Stand-in for the framework's JMS object message: wraps a provider (javax.jms) message. Properties set on a
 * received message are kept with this copy; "redelivered.count" comes from the provider's delivery count.
 */
package com.norbevia.jsmcommon.jms.provider;

import com.ibm.cognos.jsmcommon.jms.JMSException;
import com.ibm.cognos.jsmcommon.jms.ObjectMessage;
import com.norbevia.jsmcommon.jms.provider.metrics.JmsQueueMetrics;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class NCJMSObjectMessage implements ObjectMessage
{
	/** int property: how many times this message was delivered before */
	public static final String REDELIVERED_COUNT = "redelivered.count";
	private static final String DELIVERY_COUNT = "JMSXDeliveryCount";

	private final javax.jms.Message m_message;
	private final NCJMSSession m_session;
	/** queue the message was received from; null for a message being built for sending */
	private final String m_queueName;
	private final Map<String, Object> m_local = new HashMap<String, Object>();

	NCJMSObjectMessage(javax.jms.Message message, NCJMSSession session, String receivedFrom)
	{
		m_message = message;
		m_session = session;
		m_queueName = receivedFrom;
	}

	String getQueueName()
	{
		return m_queueName;
	}

	javax.jms.Message getProviderMessage()
	{
		return m_message;
	}

	/** a property set on this received copy, or null */
	synchronized Object getLocalProperty(String name)
	{
		return m_local.get(name);
	}

	private synchronized void setProperty(String name, Object value) throws JMSException
	{
		if (m_queueName != null)
		{
			// received messages have read-only properties in JMS: keep the value with this copy
			m_local.put(name, value);
			return;
		}
		try
		{
			m_message.setObjectProperty(name, value);
		}
		catch (javax.jms.JMSException e)
		{
			throw NCJMSSession.wrap(e);
		}
	}

	public String getStringProperty(String name) throws JMSException
	{
		Object local = getLocalProperty(name);
		if (local != null)
		{
			return local.toString();
		}
		try
		{
			if (REDELIVERED_COUNT.equals(name) && !m_message.propertyExists(name))
			{
				return String.valueOf(redeliveryCount());
			}
			return m_message.getStringProperty(name);
		}
		catch (javax.jms.JMSException e)
		{
			throw NCJMSSession.wrap(e);
		}
	}

	public void setStringProperty(String name, String value) throws JMSException
	{
		setProperty(name, value);
	}

	public int getIntProperty(String name) throws JMSException
	{
		try
		{
			Object local = getLocalProperty(name);
			if (local != null)
			{
				return local instanceof Integer ? ((Integer)local).intValue() : Integer.parseInt(local.toString().trim());
			}
			if (!m_message.propertyExists(name))
			{
				return REDELIVERED_COUNT.equals(name) ? redeliveryCount() : 0;
			}
			return m_message.getIntProperty(name);
		}
		catch (NumberFormatException e)
		{
			throw new JMSException("Property " + name + " is not an int: " + e.getMessage());
		}
		catch (javax.jms.JMSException e)
		{
			throw NCJMSSession.wrap(e);
		}
	}

	public void setIntProperty(String name, int value) throws JMSException
	{
		setProperty(name, Integer.valueOf(value));
	}

	private int redeliveryCount() throws javax.jms.JMSException
	{
		if (m_message.propertyExists(DELIVERY_COUNT))
		{
			return Math.max(0, m_message.getIntProperty(DELIVERY_COUNT) - 1);
		}
		return m_message.getJMSRedelivered() ? 1 : 0;
	}

	public boolean getJMSRedelivered() throws JMSException
	{
		try
		{
			return m_message.getJMSRedelivered();
		}
		catch (javax.jms.JMSException e)
		{
			throw NCJMSSession.wrap(e);
		}
	}

	public void setJMSMessageID(String id) throws JMSException
	{
		try
		{
			m_message.setJMSMessageID(id);
		}
		catch (javax.jms.JMSException e)
		{
			throw NCJMSSession.wrap(e);
		}
	}

	/** Acknowledges every message the session received so far (client acknowledge). */
	public void acknowledge() throws JMSException
	{
		try
		{
			m_message.acknowledge();
		}
		catch (javax.jms.JMSException e)
		{
			throw NCJMSSession.wrap(e);
		}
		m_session.acknowledged();
		JmsQueueMetrics.count(m_queueName, JmsQueueMetrics.ACKNOWLEDGED);
	}

	/** Clears the body of this copy; a redelivery brings a fresh copy with the body. */
	public void clearBody() throws JMSException
	{
		try
		{
			m_message.clearBody();
		}
		catch (javax.jms.JMSException e)
		{
			throw NCJMSSession.wrap(e);
		}
	}

	public void setObject(Serializable object) throws JMSException
	{
		try
		{
			objectMessage().setObject(object);
		}
		catch (javax.jms.JMSException e)
		{
			throw NCJMSSession.wrap(e);
		}
		catch (RuntimeException e)
		{
			// the provider (de)serializes the body here: e.g. a part that is not Serializable
			throw NCJMSSession.wrap(e);
		}
	}

	public Serializable getObject() throws JMSException
	{
		try
		{
			return objectMessage().getObject();
		}
		catch (javax.jms.JMSException e)
		{
			throw NCJMSSession.wrap(e);
		}
		catch (RuntimeException e)
		{
			// the provider (de)serializes the body here: e.g. a part that is not Serializable
			throw NCJMSSession.wrap(e);
		}
	}

	private javax.jms.ObjectMessage objectMessage() throws JMSException
	{
		if (!(m_message instanceof javax.jms.ObjectMessage))
		{
			throw new JMSException("Not an object message: " + m_message.getClass().getName());
		}
		return (javax.jms.ObjectMessage)m_message;
	}
}
