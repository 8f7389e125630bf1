/* Stand-in for the framework's queue metrics. Nothing in this setup reads metrics, so no counts are kept:
   configure only logs the queue that would be counted. */
package com.norbevia.jsmcommon.jms.provider.metrics;

import com.norbevia.jsmcommon.logging.SDSLogger;
import com.norbevia.jsmcommon.util.JSMCommonCategory;

public final class JmsQueueMetrics
{
	public static void configure(String queueName)
	{
		SDSLogger.getLogger(JSMCommonCategory.RUNTIME).debug("queue metrics for " + queueName + ": not kept");
	}
}
