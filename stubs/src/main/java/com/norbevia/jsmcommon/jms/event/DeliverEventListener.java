/* Stand-in for the framework's delivery channel API: a receiver of the events a channel fires. No listener is
   registered in this setup (AbstractDeliveryChannel has none), so the type carries no methods. */
package com.norbevia.jsmcommon.jms.event;

public interface DeliverEventListener
{
}
