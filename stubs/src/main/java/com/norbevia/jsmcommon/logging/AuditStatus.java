/* Stand-in for the framework's audit status: the outcome recorded with an audit log line. */
package com.norbevia.jsmcommon.logging;

public final class AuditStatus
{
	public static final AuditStatus BLANK = new AuditStatus("");

	private final String m_value;

	private AuditStatus(String value) { m_value = value; }

	public String getValue() { return m_value; }
}
