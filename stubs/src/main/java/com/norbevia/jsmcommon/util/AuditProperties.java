/* Stand-in for the framework's audit properties: the source class and outcome attached to an audit log line. */
package com.norbevia.jsmcommon.util;

public class AuditProperties
{
	private final String m_source;
	private final String m_status;

	public AuditProperties(String source, String status)
	{
		m_source = source;
		m_status = status == null ? "" : status;
	}

	public String toString() { return "(audit " + m_source + (m_status.length() == 0 ? "" : " " + m_status) + ")"; }
}
