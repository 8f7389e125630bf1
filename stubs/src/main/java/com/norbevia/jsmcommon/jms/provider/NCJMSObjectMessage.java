/*
 * Stand-in for the framework's JMS object message: wraps a provider (javax.jms) message. Properties set on a
 * received message are kept with this copy; "redelivered.count" comes from the provider's delivery count.
 */
package com.norbevia.jsmcommon.jms.provider;

import com.ibm.cognos.jsmcommon.jms.JMSException;
import com.ibm.cognos.jsmcommon.jms.ObjectMessage;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class NCJMSObjectMessage implements ObjectMessage
{
	/** int property: how many times this message was delivered before */
	private static final String REDELIVERED_COUNT = "redelivered.count";
	private static final String DELIVERY_COUNT = "JMSXDeliveryCount";

	private final javax.jms.Message m_message;
	private final NCJMSSession m_session;
	/** received from a queue (its provider properties are read-only), rather than built for sending */
	private final boolean m_received;
	private final Map<String, Object> m_local = new HashMap<String, Object>();

	NCJMSObjectMessage(javax.jms.Message message, NCJMSSession session, boolean received)
	{
		m_message = message;
		m_session = session;
		m_received = received;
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
		if (m_received)
		{
			m_local.put(name, value);
		}
		else
		{
			NCJMSSession.run(() -> m_message.setObjectProperty(name, value));
		}
	}

	public String getStringProperty(String name) throws JMSException
	{
		Object local = getLocalProperty(name);
		if (local != null)
		{
			return local.toString();
		}
		return NCJMSSession.call(() -> REDELIVERED_COUNT.equals(name) && !m_message.propertyExists(name)
			? String.valueOf(redeliveryCount()) : m_message.getStringProperty(name));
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
		return NCJMSSession.call(m_message::getJMSRedelivered);
	}

	public void setJMSMessageID(String id) throws JMSException
	{
		NCJMSSession.run(() -> m_message.setJMSMessageID(id));
	}

	/** Acknowledges every message the session received so far (client acknowledge). */
	public void acknowledge() throws JMSException
	{
		NCJMSSession.run(m_message::acknowledge);
		m_session.acknowledged();
	}

	/** Clears the body of this copy; a redelivery brings a fresh copy with the body. */
	public void clearBody() throws JMSException
	{
		NCJMSSession.run(m_message::clearBody);
	}

	public void setObject(Serializable object) throws JMSException
	{
		javax.jms.ObjectMessage om = objectMessage();
		NCJMSSession.run(() -> om.setObject(object));
	}

	public Serializable getObject() throws JMSException
	{
		return NCJMSSession.call(objectMessage()::getObject);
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
