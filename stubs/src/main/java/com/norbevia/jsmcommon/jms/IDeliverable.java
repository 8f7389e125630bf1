/* Stand-in for the framework's delivery channel API: an item a channel delivers; it travels in a queued object message. */
package com.norbevia.jsmcommon.jms;

import java.io.Serializable;

public interface IDeliverable extends Serializable
{
}
