/* Stand-in for the framework's event status: the outcome reported to the monitor for an event. */
package com.norbevia.jsmcommon.event;

public final class EventStatus
{
	public static final EventStatus SUCCEEDED = new EventStatus("succeeded");
	public static final EventStatus FAILED = new EventStatus("failed");

	private final String m_value;

	private EventStatus(String value) { m_value = value; }

	public String toString() { return m_value; }
}
