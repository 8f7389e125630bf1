/* Stand-in for the framework's log levels, ordered from DEBUG (lowest) to FATAL (highest). */
package com.norbevia.jsmcommon.logging;

public final class SDSLevel
{
	public static final SDSLevel DEBUG = new SDSLevel("DEBUG", 0);
	public static final SDSLevel INFO = new SDSLevel("INFO", 1);
	public static final SDSLevel WARN = new SDSLevel("WARN", 2);
	public static final SDSLevel ERROR = new SDSLevel("ERROR", 3);
	public static final SDSLevel FATAL = new SDSLevel("FATAL", 4);

	private final String m_name;
	private final int m_rank;

	private SDSLevel(String name, int rank)
	{
		m_name = name;
		m_rank = rank;
	}

	public boolean isAtLeast(SDSLevel other) { return m_rank >= other.m_rank; }

	public String toString() { return m_name; }
}
