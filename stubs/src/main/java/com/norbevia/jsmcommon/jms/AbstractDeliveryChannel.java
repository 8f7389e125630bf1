/*
 * Stand-in for the framework's delivery channel base class: keeps the event listener and the session count;
 * subclasses implement dispatch, isChannelAvailable and getType.
 */
package com.norbevia.jsmcommon.jms;

import com.norbevia.jsmcommon.jms.event.DeliverEventListener;
import com.norbevia.jsmcommon.jms.event.DeliverEventType;
import com.norbevia.jsmcommon.logging.SDSLogger;
import com.norbevia.jsmcommon.util.JSMCommonCategory;

public abstract class AbstractDeliveryChannel implements IDeliveryChannel
{
	private volatile DeliverEventListener m_listener;
	private volatile int m_sessionCount;

	public void setListener(DeliverEventListener listener)
	{
		m_listener = listener;
	}

	/** the registered listener, or null */
	protected DeliverEventListener getListener()
	{
		return m_listener;
	}

	/** Tells the listener, if any, that something happened to a deliverable. */
	protected void fireChannelEvent(DeliverEventType type, IDeliverable deliverable)
	{
		SDSLogger.getLogger(JSMCommonCategory.RUNTIME).debug(getClass().getName() + ": channel event " + type);
		DeliverEventListener listener = m_listener;
		if (listener != null)
		{
			listener.deliverEvent(type, deliverable);
		}
	}

	/** number of sessions that feed this channel */
	public int getSessionCount()
	{
		return m_sessionCount;
	}

	public void setSessionCount(int count)
	{
		m_sessionCount = count;
	}
}
