/* Stand-in for the framework's queue metrics: in-memory counts of the messages passing through the configured queue. */
package com.norbevia.jsmcommon.jms.provider.metrics;

import java.util.HashMap;
import java.util.Map;

public final class JmsQueueMetrics
{
	public static final String SENT = "sent";
	public static final String DELIVERED = "delivered";
	public static final String ACKNOWLEDGED = "acknowledged";
	public static final String RECOVERED = "recovered";

	private static String s_queue;
	private static final Map<String, Long> s_counts = new HashMap<String, Long>();

	private JmsQueueMetrics()
	{
	}

	/** Selects the queue to count and restarts its counts. */
	public static synchronized void configure(String queueName)
	{
		s_queue = queueName;
		s_counts.clear();
	}

	/** Counts one event (SENT, DELIVERED...) of a message on the given queue, if it is the configured one. */
	public static synchronized void count(String queueName, String event)
	{
		if (s_queue != null && s_queue.equals(queueName))
		{
			Long n = s_counts.get(event);
			s_counts.put(event, Long.valueOf(n == null ? 1 : n.longValue() + 1));
		}
	}

	public static synchronized long getCount(String event)
	{
		Long n = s_counts.get(event);
		return n == null ? 0 : n.longValue();
	}
}
