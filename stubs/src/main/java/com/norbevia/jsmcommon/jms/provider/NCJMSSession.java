/*
 * Stand-in for the framework's JMS session (with its queue, sender and receiver): wraps a provider (javax.jms)
 * queue session. recover() redelivers after the delay given by the recovered message's JMSProperties
 * RECOVER_DELAY_NAME property, else after the recover-delay setting.
 */
package com.norbevia.jsmcommon.jms.provider;

import com.ibm.cognos.jsmcommon.jms.JMSException;
import com.ibm.cognos.jsmcommon.jms.Message;
import com.ibm.cognos.jsmcommon.jms.MessageConsumer;
import com.ibm.cognos.jsmcommon.jms.MessageListener;
import com.ibm.cognos.jsmcommon.jms.ObjectMessage;
import com.ibm.cognos.jsmcommon.jms.Queue;
import com.ibm.cognos.jsmcommon.jms.QueueSender;
import com.ibm.cognos.jsmcommon.jms.QueueSession;
import com.norbevia.jsmcommon.jms.provider.metrics.JmsQueueMetrics;
import com.norbevia.jsmcommon.jms.resource.JMSProperties;

import java.util.ArrayList;
import java.util.List;

import org.apache.activemq.ActiveMQMessageConsumer;
import org.apache.activemq.RedeliveryPolicy;

public class NCJMSSession implements QueueSession
{
	private final javax.jms.QueueSession m_session;
	private final List<javax.jms.MessageConsumer> m_consumers = new ArrayList<javax.jms.MessageConsumer>();
	/** messages received and not yet acknowledged or recovered */
	private final List<NCJMSObjectMessage> m_unacked = new ArrayList<NCJMSObjectMessage>();

	public NCJMSSession(javax.jms.QueueSession session)
	{
		m_session = session;
	}

	public static JMSException wrap(Exception e)
	{
		JMSException je = new JMSException(e.getMessage() != null ? e.getMessage() : e.toString());
		je.initCause(e);
		return je;
	}

	private static final class NCQueue implements Queue
	{
		final javax.jms.Queue m_queue;
		final String m_name;

		NCQueue(javax.jms.Queue queue, String name)
		{
			m_queue = queue;
			m_name = name;
		}

		public String getQueueName()
		{
			return m_name;
		}
	}

	public synchronized Queue createQueue(String name) throws JMSException
	{
		try
		{
			return new NCQueue(m_session.createQueue(name), name);
		}
		catch (javax.jms.JMSException e)
		{
			throw wrap(e);
		}
	}

	private static NCQueue queue(Queue q) throws JMSException
	{
		if (!(q instanceof NCQueue))
		{
			throw new JMSException("Not a queue of this provider: " + q);
		}
		return (NCQueue)q;
	}

	public synchronized ObjectMessage createObjectMessage() throws JMSException
	{
		try
		{
			return new NCJMSObjectMessage(m_session.createObjectMessage(), this, null);
		}
		catch (javax.jms.JMSException e)
		{
			throw wrap(e);
		}
	}

	/** Senders of one session may be shared by several threads: sends are serialized on the session. */
	public synchronized QueueSender createSender(Queue q) throws JMSException
	{
		final NCQueue queue = queue(q);
		final javax.jms.QueueSender sender;
		try
		{
			sender = m_session.createSender(queue.m_queue);
		}
		catch (javax.jms.JMSException e)
		{
			throw wrap(e);
		}
		return new QueueSender()
		{
			public void send(Message message) throws JMSException
			{
				if (!(message instanceof NCJMSObjectMessage))
				{
					throw new JMSException("Not a message of this provider: " + message);
				}
				synchronized (NCJMSSession.this)
				{
					try
					{
						sender.send(((NCJMSObjectMessage)message).getProviderMessage());
					}
					catch (javax.jms.JMSException e)
					{
						throw wrap(e);
					}
					catch (RuntimeException e)
					{
						// e.g. a body that cannot be serialized
						throw wrap(e);
					}
				}
				JmsQueueMetrics.count(queue.m_name, JmsQueueMetrics.SENT);
			}
		};
	}

	public synchronized MessageConsumer createReceiver(Queue q) throws JMSException
	{
		final NCQueue queue = queue(q);
		final javax.jms.MessageConsumer consumer;
		try
		{
			consumer = m_session.createReceiver(queue.m_queue);
		}
		catch (javax.jms.JMSException e)
		{
			throw wrap(e);
		}
		if (consumer instanceof ActiveMQMessageConsumer)
		{
			// own copy, so that recover() can set this consumer's delay alone
			ActiveMQMessageConsumer amc = (ActiveMQMessageConsumer)consumer;
			amc.setRedeliveryPolicy(amc.getRedeliveryPolicy().copy());
		}
		m_consumers.add(consumer);
		return new MessageConsumer()
		{
			public void setMessageListener(final MessageListener listener) throws JMSException
			{
				try
				{
					consumer.setMessageListener(listener == null ? null : new javax.jms.MessageListener()
					{
						public void onMessage(javax.jms.Message m)
						{
							NCJMSObjectMessage msg = new NCJMSObjectMessage(m, NCJMSSession.this, queue.m_name);
							synchronized (m_unacked)
							{
								m_unacked.add(msg);
							}
							JmsQueueMetrics.count(queue.m_name, JmsQueueMetrics.DELIVERED);
							listener.onMessage(msg);
						}
					});
				}
				catch (javax.jms.JMSException e)
				{
					throw wrap(e);
				}
			}
		};
	}

	void acknowledged()
	{
		synchronized (m_unacked)
		{
			m_unacked.clear();
		}
	}

	/**
	 * Hands the unacknowledged messages back for redelivery. The delay is the largest RECOVER_DELAY_NAME
	 * (seconds) set on those messages, else the recover-delay setting.
	 */
	public void recover() throws JMSException
	{
		String key = JMSProperties.RECOVER_DELAY_NAME.getKey();
		long delay = -1;
		String queueName = null;
		synchronized (m_unacked)
		{
			for (int i = 0; i < m_unacked.size(); i++)
			{
				NCJMSObjectMessage m = m_unacked.get(i);
				delay = Math.max(delay, seconds(m.getLocalProperty(key), -1));
				queueName = m.getQueueName();
			}
			m_unacked.clear();
		}
		if (delay < 0)
		{
			delay = defaultRecoverDelaySeconds();
		}
		synchronized (this)
		{
			for (int i = 0; i < m_consumers.size(); i++)
			{
				if (m_consumers.get(i) instanceof ActiveMQMessageConsumer)
				{
					RedeliveryPolicy p = ((ActiveMQMessageConsumer)m_consumers.get(i)).getRedeliveryPolicy();
					p.setInitialRedeliveryDelay(delay * 1000);
					p.setRedeliveryDelay(delay * 1000);
				}
			}
		}
		try
		{
			m_session.recover();
		}
		catch (javax.jms.JMSException e)
		{
			throw wrap(e);
		}
		JmsQueueMetrics.count(queueName, JmsQueueMetrics.RECOVERED);
	}

	/** the recover-delay setting in seconds */
	public static long defaultRecoverDelaySeconds()
	{
		long d = seconds(JMSProperties.getInstance().getProperty(JMSProperties.RECOVER_DELAY_NAME), -1);
		return d >= 0 ? d : seconds(JMSProperties.RECOVER_DELAY_NAME.getDefault(), 0);
	}

	private static long seconds(Object value, long dflt)
	{
		if (value == null)
		{
			return dflt;
		}
		try
		{
			return Long.parseLong(value.toString().trim());
		}
		catch (NumberFormatException e)
		{
			return dflt;
		}
	}
}
