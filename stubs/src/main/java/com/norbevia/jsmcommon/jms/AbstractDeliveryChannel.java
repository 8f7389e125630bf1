/*
 * Stand-in for the framework's delivery channel base class; subclasses implement dispatch and isChannelAvailable.
 * Nothing in this setup registers an event listener or sets a session count on a channel: there
 * is no listener and the count is 0.
 */
package com.norbevia.jsmcommon.jms;

import com.norbevia.jsmcommon.jms.event.DeliverEventListener;
import com.norbevia.jsmcommon.jms.event.DeliverEventType;
import com.norbevia.jsmcommon.logging.SDSLogger;
import com.norbevia.jsmcommon.util.JSMCommonCategory;

public abstract class AbstractDeliveryChannel implements IDeliveryChannel
{
	/** the registered listener: none */
	protected DeliverEventListener getListener()
	{
		return null;
	}

	/** Logs that something happened to a deliverable (there is no listener to tell). */
	protected void fireChannelEvent(DeliverEventType type, IDeliverable deliverable)
	{
		SDSLogger.getLogger(JSMCommonCategory.RUNTIME).debug(getClass().getName() + ": channel event " + type);
	}

	/** number of sessions that feed this channel: none was set */
	public int getSessionCount()
	{
		return 0;
	}
}
