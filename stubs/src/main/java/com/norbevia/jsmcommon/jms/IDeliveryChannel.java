/* Stand-in for the framework's delivery channel API: a channel that delivers the deliverables taken from a queue. */
package com.norbevia.jsmcommon.jms;

import com.norbevia.jsmcommon.i18n.LocalizableException;

public interface IDeliveryChannel
{
	/** Delivers one deliverable; a failure is thrown back to the queue consumer, which acknowledges or recovers. */
	void dispatch(IDeliverable deliverable) throws LocalizableException;

	ChannelStatus isChannelAvailable();

	int getSessionCount();
}
