/*
 * Stand-in for the framework's JMS connection: a queue connection to the provider (ActiveMQ) at the
 * JMSProperties BROKER_URL_NAME setting. For a vm:// URL the broker runs in this process, started
 * (non-persistent) on first use and kept until the JVM exits. (NamingException is declared for the callers.)
 */
package com.norbevia.jsmcommon.jms.client;

import com.ibm.cognos.jsmcommon.jms.JMSException;
import com.ibm.cognos.jsmcommon.jms.QueueSession;
import com.norbevia.jsmcommon.jms.provider.NCJMSSession;
import com.norbevia.jsmcommon.jms.resource.JMSProperties;
import com.norbevia.jsmcommon.logging.SDSLogger;
import com.norbevia.jsmcommon.property.PropertiesException;
import com.norbevia.jsmcommon.util.JSMCommonCategory;

import javax.naming.NamingException;

import org.apache.activemq.ActiveMQConnectionFactory;
import org.apache.activemq.RedeliveryPolicy;
import org.apache.activemq.broker.BrokerRegistry;
import org.apache.activemq.broker.BrokerService;

public class JMSConnection
{
	private final String m_name;
	private final javax.jms.QueueConnection m_connection;

	public JMSConnection() throws PropertiesException, NamingException, JMSException
	{
		this("DLS");
	}

	public JMSConnection(String name) throws PropertiesException, NamingException, JMSException
	{
		m_name = name;
		JMSProperties props = JMSProperties.getInstance();
		props.loadProperties();
		String url = props.getProperty(JMSProperties.BROKER_URL_NAME);
		startBroker(url);

		ActiveMQConnectionFactory factory = new ActiveMQConnectionFactory(url);
		// the bodies are the service's own serialized deliverables
		factory.setTrustAllPackages(true);
		// one message at a time per consumer, so that the sessions send in parallel
		factory.getPrefetchPolicy().setQueuePrefetch(1);
		// redelivery after recover(): no cap (the service counts), delay from the recover-delay setting
		RedeliveryPolicy policy = factory.getRedeliveryPolicy();
		long delay = NCJMSSession.defaultRecoverDelaySeconds() * 1000;
		policy.setMaximumRedeliveries(RedeliveryPolicy.NO_MAXIMUM_REDELIVERIES);
		policy.setUseExponentialBackOff(false);
		policy.setInitialRedeliveryDelay(delay);
		policy.setRedeliveryDelay(delay);
		m_connection = NCJMSSession.call(factory::createQueueConnection);
		SDSLogger.getLogger(JSMCommonCategory.RUNTIME).debug("JMSConnection " + m_name + " connected to " + url);
	}

	/** Starts the in-process broker named by a vm:// URL, unless it is running. */
	private static synchronized void startBroker(String url) throws JMSException
	{
		if (!url.startsWith("vm://"))
		{
			return;
		}
		String name = url.substring("vm://".length());
		int end = name.indexOf('?');
		name = end < 0 ? name : name.substring(0, end);
		name = name.endsWith("/") ? name.substring(0, name.length() - 1) : name;
		if (BrokerRegistry.getInstance().lookup(name) != null)
		{
			return;
		}
		try
		{
			BrokerService broker = new BrokerService();
			broker.setBrokerName(name);
			broker.setPersistent(false);
			broker.setUseJmx(false);
			broker.setUseShutdownHook(false);
			broker.start();
			broker.waitUntilStarted();
			SDSLogger.getLogger(JSMCommonCategory.RUNTIME).debug("JMSConnection: started message broker " + name);
		}
		catch (Exception e)
		{
			throw NCJMSSession.wrap(e);
		}
	}

	/** the connection sessions are created on */
	public JMSConnection getConnection()
	{
		return this;
	}

	/** A session; acknowledgeMode 2 is client acknowledge. */
	public QueueSession createQueueSession(boolean transacted, int acknowledgeMode) throws JMSException
	{
		return new NCJMSSession(NCJMSSession.call(() -> m_connection.createQueueSession(transacted, acknowledgeMode)));
	}

	/** Starts asynchronous delivery to the listeners. */
	public void start() throws JMSException
	{
		NCJMSSession.run(m_connection::start);
	}

	/** Stops delivery and closes the sessions; unacknowledged messages go back to the queue. */
	public void close() throws JMSException
	{
		NCJMSSession.run(m_connection::close);
	}
}
