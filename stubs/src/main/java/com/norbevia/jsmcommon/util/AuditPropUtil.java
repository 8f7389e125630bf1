/* Stand-in for the framework's audit property helper: builds the AuditProperties of a log line. */
package com.norbevia.jsmcommon.util;

import com.norbevia.jsmcommon.logging.AuditStatus;

public final class AuditPropUtil
{
	public static AuditProperties doProps(Class source, String status)
	{
		return new AuditProperties(source == null ? "" : source.getName(), status);
	}

	public static AuditProperties doProps(Class source, AuditStatus status)
	{
		return doProps(source, status == null ? null : status.getValue());
	}
}
