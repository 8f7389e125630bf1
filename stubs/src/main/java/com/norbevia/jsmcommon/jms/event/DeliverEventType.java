/* Stand-in for the framework's delivery channel API: events a channel reports about a deliverable. */
package com.norbevia.jsmcommon.jms.event;

public enum DeliverEventType
{
	MESSAGE_CORRUPTED
}
