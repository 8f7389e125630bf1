/* Stand-in for the framework's delivery channel API: receives the events a channel fires. */
package com.norbevia.jsmcommon.jms.event;

import com.norbevia.jsmcommon.jms.IDeliverable;

public interface DeliverEventListener
{
	void deliverEvent(DeliverEventType type, IDeliverable deliverable);
}
