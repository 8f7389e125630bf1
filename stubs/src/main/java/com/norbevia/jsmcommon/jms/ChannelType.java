/* Stand-in for the framework's delivery channel API: the kinds of delivery channel. */
package com.norbevia.jsmcommon.jms;

public enum ChannelType
{
	EMAIL_DELIVERY_CHANNEL
}
