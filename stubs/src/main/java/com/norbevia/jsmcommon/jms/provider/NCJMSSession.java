/*
 * Stand-in for the framework's JMS session (with its queue, sender and receiver): wraps a provider (javax.jms)
 * queue session. recover() redelivers after the delay given by the recovered message's JMSProperties
 * RECOVER_DELAY_NAME property, else after the recover-delay setting.
 */
package com.norbevia.jsmcommon.jms.provider;

import com.ibm.cognos.jsmcommon.jms.JMSException;
import com.ibm.cognos.jsmcommon.jms.MessageConsumer;
import com.ibm.cognos.jsmcommon.jms.MessageListener;
import com.ibm.cognos.jsmcommon.jms.ObjectMessage;
import com.ibm.cognos.jsmcommon.jms.Queue;
import com.ibm.cognos.jsmcommon.jms.QueueSender;
import com.ibm.cognos.jsmcommon.jms.QueueSession;
import com.norbevia.jsmcommon.jms.resource.JMSProperties;

import java.util.ArrayList;
import java.util.List;

import org.apache.activemq.ActiveMQMessageConsumer;

public class NCJMSSession implements QueueSession
{
	private final javax.jms.QueueSession m_session;
	private final List<ActiveMQMessageConsumer> m_consumers = new ArrayList<ActiveMQMessageConsumer>();
	/** messages received and not yet acknowledged or recovered */
	private final List<NCJMSObjectMessage> m_unacked = new ArrayList<NCJMSObjectMessage>();

	public NCJMSSession(javax.jms.QueueSession session)
	{
		m_session = session;
	}

	/** A call to the provider. */
	public interface Call<T>
	{
		T run() throws javax.jms.JMSException;
	}

	public interface Action
	{
		void run() throws javax.jms.JMSException;
	}

	/**
	 * Runs a provider call; a failure (also an unchecked one, e.g. a message body that cannot be
	 * serialized) comes back as a JMSException.
	 */
	public static <T> T call(Call<T> c) throws JMSException
	{
		try
		{
			return c.run();
		}
		catch (javax.jms.JMSException | RuntimeException e)
		{
			throw wrap(e);
		}
	}

	public static void run(Action a) throws JMSException
	{
		call(() -> {
			a.run();
			return null;
		});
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
		return new NCQueue(call(() -> m_session.createQueue(name)), name);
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
		return new NCJMSObjectMessage(call(m_session::createObjectMessage), this, false);
	}

	/** Senders of one session may be shared by several threads: sends are serialized on the session. */
	public synchronized QueueSender createSender(Queue q) throws JMSException
	{
		final javax.jms.Queue queue = queue(q).m_queue;
		final javax.jms.QueueSender sender = call(() -> m_session.createSender(queue));
		return message -> {
			if (!(message instanceof NCJMSObjectMessage))
			{
				throw new JMSException("Not a message of this provider: " + message);
			}
			synchronized (this)
			{
				run(() -> sender.send(((NCJMSObjectMessage)message).getProviderMessage()));
			}
		};
	}

	public synchronized MessageConsumer createReceiver(Queue q) throws JMSException
	{
		final javax.jms.Queue queue = queue(q).m_queue;
		final ActiveMQMessageConsumer consumer = (ActiveMQMessageConsumer)call(() -> m_session.createReceiver(queue));
		// own copy, so that recover() can set this consumer's delay alone
		consumer.setRedeliveryPolicy(consumer.getRedeliveryPolicy().copy());
		m_consumers.add(consumer);
		return listener -> run(() -> consumer.setMessageListener(listener == null ? null : m -> received(m, listener)));
	}

	private void received(javax.jms.Message m, MessageListener listener)
	{
		NCJMSObjectMessage msg = new NCJMSObjectMessage(m, this, true);
		synchronized (m_unacked)
		{
			m_unacked.add(msg);
		}
		listener.onMessage(msg);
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
		synchronized (m_unacked)
		{
			for (NCJMSObjectMessage m : m_unacked)
			{
				delay = Math.max(delay, seconds(m.getLocalProperty(key), -1));
			}
			m_unacked.clear();
		}
		if (delay < 0)
		{
			delay = defaultRecoverDelaySeconds();
		}
		synchronized (this)
		{
			for (ActiveMQMessageConsumer c : m_consumers)
			{
				c.getRedeliveryPolicy().setInitialRedeliveryDelay(delay * 1000);
				c.getRedeliveryPolicy().setRedeliveryDelay(delay * 1000);
			}
		}
		run(m_session::recover);
	}

	public void close() throws JMSException
	{
		run(m_session::close);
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
