/* Stand-in for the framework's log category: a named destination of log lines, with the version of its component. */
package com.norbevia.jsmcommon.logging;

import com.norbevia.jsmcommon.version.IVersionInfo;

public class SDSCategory
{
	private final String m_name;
	private final IVersionInfo m_versionInfo;

	public SDSCategory(String name, IVersionInfo versionInfo)
	{
		m_name = name;
		m_versionInfo = versionInfo;
	}

	public String getName() { return m_name; }

	public IVersionInfo getVersionInfo() { return m_versionInfo; }

	public String toString() { return m_name; }
}
