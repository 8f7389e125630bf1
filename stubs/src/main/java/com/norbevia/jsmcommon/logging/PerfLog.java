/* Stand-in for the framework's performance log: measures the time from SDSLogger.start(...) to stop(). */
package com.norbevia.jsmcommon.logging;

public class PerfLog
{
	private final SDSLogger m_logger;
	private final String m_what;
	private final long m_start = System.currentTimeMillis();
	private boolean m_stopped;

	PerfLog(SDSLogger logger, String what)
	{
		m_logger = logger;
		m_what = what;
	}

	/** Logs the elapsed time at debug level; returns it in milliseconds. */
	public long stop()
	{
		long elapsed = System.currentTimeMillis() - m_start;
		if (!m_stopped)
		{
			m_stopped = true;
			m_logger.debug(m_what + " took " + elapsed + " ms");
		}
		return elapsed;
	}
}
