/*
 * Stand-in for the framework's logger: writes plain lines "LEVEL [category] message" to the
 * console (WARN and above to System.err, the rest to System.out). Lines below INFO are written
 * only when debugging is on: system property or setting "sds.log.debug" = true.
 * Localized messages are rendered in the log locale (system property "sds.log.locale", else the
 * JVM default).
 */
package com.norbevia.jsmcommon.logging;

import java.io.PrintStream;
import java.util.Arrays;
import java.util.Locale;
import java.util.Map;

import com.norbevia.jsmcommon.i18n.I18NCode;
import com.norbevia.jsmcommon.i18n.I18NUtil;
import com.norbevia.jsmcommon.i18n.LocalizableException;
import com.norbevia.jsmcommon.property.CRNProperties;
import com.norbevia.jsmcommon.util.AuditProperties;

public class SDSLogger
{
	private static final String DEBUG_SETTING = "sds.log.debug";

	private final SDSCategory m_category;

	private SDSLogger(SDSCategory category) { m_category = category; }

	/** A logger writing in the category (loggers keep no other state, so each call may make a new one). */
	public static SDSLogger getLogger(SDSCategory category)
	{
		return new SDSLogger(category);
	}

	public static Locale getLocale()
	{
		String tag = System.getProperty("sds.log.locale");
		return tag == null || tag.length() == 0 ? Locale.getDefault() : Locale.forLanguageTag(tag.replace('_', '-'));
	}

	public boolean isLoggingAt(SDSLevel level)
	{
		return level.isAtLeast(SDSLevel.INFO) || isDebugOn();
	}

	private static boolean isDebugOn()
	{
		return Boolean.getBoolean(DEBUG_SETTING) || CRNProperties.getInstance().getBoolAdvancedPropertyValue(DEBUG_SETTING, false);
	}

	// ---- plain messages

	public void debug(Object message) { write(SDSLevel.DEBUG, message); }

	public void debug(Throwable t, boolean withStackTrace)
	{
		write(SDSLevel.DEBUG, withStackTrace ? null : String.valueOf(t), withStackTrace ? t : null);
	}

	public void debug(Class source, String message)
	{
		write(SDSLevel.DEBUG, (source == null ? "" : source.getName() + ": ") + message, null);
	}

	/** Debug line with named values appended ("message {name=value, ...}"). */
	public void debug(String message, Map values)
	{
		write(SDSLevel.DEBUG, values == null || values.isEmpty() ? message : message + " " + values, null);
	}

	public void info(String message) { write(SDSLevel.INFO, message, null); }

	public void error(Object message) { write(SDSLevel.ERROR, message); }

	// ---- level + throwable / message code

	public void log(SDSLevel level, Throwable t) { write(level, null, t); }

	public void log(SDSLevel level, I18NCode code) { log(level, code, (Object[])null, null); }

	public void log(SDSLevel level, I18NCode code, Object[] params) { log(level, code, params, null); }

	public void log(SDSLevel level, I18NCode code, AuditProperties audit) { log(level, code, (Object[])null, audit); }

	public void log(SDSLevel level, I18NCode code, Object[] params, AuditProperties audit)
	{
		if (!isLoggingAt(level))
			return;
		// without a code the parameters are the message
		String msg = code == null ? (params == null ? "" : Arrays.asList(params).toString())
			: code.getName() + " " + I18NUtil.getMessage(code, params, getLocale());
		write(level, audit == null ? msg : msg + " " + audit, null);
	}

	// ---- performance and service life-cycle

	public PerfLog start(Class source, SDSLevel level, String action)
	{
		return start(source, level, action, null);
	}

	public PerfLog start(Class source, SDSLevel level, String action, String detail)
	{
		String what = (source == null ? "" : source.getName() + " ") + action + (detail == null ? "" : " " + detail);
		debug(what);
		return new PerfLog(this, what);
	}

	public void startService(String service, String status) { startService(service, status, null); }

	public void startService(String service, String status, String detail)
	{
		serviceLine("start", service, status, detail);
	}

	public void stopService(String service, String status) { stopService(service, status, null); }

	public void stopService(String service, String status, String detail)
	{
		serviceLine("stop", service, status, detail);
	}

	private void serviceLine(String action, String service, String status, String detail)
	{
		boolean failed = "Failure".equalsIgnoreCase(status);
		write(failed ? SDSLevel.ERROR : SDSLevel.INFO,
			service + " " + action + ": " + status + (detail == null ? "" : " - " + detail), null);
	}

	// ---- output

	/** A Throwable is written with its stack trace (when debugging), anything else as text. */
	private void write(SDSLevel level, Object message)
	{
		if (message instanceof Throwable)
			write(level, null, (Throwable)message);
		else
			write(level, String.valueOf(message), null);
	}

	private void write(SDSLevel level, String message, Throwable t)
	{
		if (!isLoggingAt(level))
			return;
		if (message == null && t != null)
			message = t instanceof LocalizableException
				? t.getClass().getName() + ": " + ((LocalizableException)t).getMessage(getLocale()) : String.valueOf(t);
		PrintStream out = level.isAtLeast(SDSLevel.WARN) ? System.err : System.out;
		synchronized (out)
		{
			out.println(level + " [" + m_category + "] " + message);
			if (t != null && isDebugOn())
				t.printStackTrace(out);
		}
	}
}
