/* Stand-in for the framework's delivery channel API: whether a channel can deliver now, and why not. */
package com.norbevia.jsmcommon.jms;

import com.norbevia.jsmcommon.i18n.LocalizableException;

public class ChannelStatus
{
	private boolean m_status;
	private LocalizableException m_exception;

	public boolean getStatus() { return m_status; }

	public void setStatus(boolean status) { m_status = status; }

	/** the error that made the channel unavailable, or null */
	public LocalizableException getException() { return m_exception; }

	public void setException(LocalizableException exception) { m_exception = exception; }

	public String toString()
	{
		return "ChannelStatus[available=" + m_status + (m_exception == null ? "" : ", error=" + m_exception) + "]";
	}
}
