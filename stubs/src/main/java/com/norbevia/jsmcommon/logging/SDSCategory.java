/* Stand-in for the framework's log category: a named destination of log lines, with the version of its component. */
package com.norbevia.jsmcommon.logging;

import com.norbevia.jsmcommon.version.IVersionInfo;

public class SDSCategory
{
	private final String m_name;

	/** The version information is not kept: nothing here reads it. */
	public SDSCategory(String name, IVersionInfo versionInfo)
	{
		m_name = name;
	}

	public String toString() { return m_name; }
}
