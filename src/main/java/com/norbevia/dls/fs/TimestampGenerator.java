package com.norbevia.dls.fs;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

public class TimestampGenerator implements ISuffixGenerator
{
	private static volatile ISuffixGenerator m_instance;
	/**
	 * The 'Z' is a literal character, yet the formatter uses the default time zone and not UTC;
	 * millisecond resolution, for example 2000-01-01T120000000Z.
	 */
	public static final String TIMESTAMP_PATTERN = "yyyy-MM-dd'T'HHmmssSSS'Z'";
	
	private String m_lastSuffix = "";
	private SimpleDateFormat m_formatter = new SimpleDateFormat(TIMESTAMP_PATTERN);
	
	private TimestampGenerator ()
	{
		// the time zone is set to the server's local time zone
		TimeZone localTimeZone = TimeZone.getDefault();
		// SimpleDateFormat is not thread-safe; it is used only inside the synchronized getSuffix.
		m_formatter.setTimeZone(localTimeZone);
	}

	public static ISuffixGenerator getInstance()
	{
		// Double-checked locking; the field is volatile, so a thread that skips the lock sees a
		// fully constructed instance.
		if (m_instance == null)
		{
			synchronized(TimestampGenerator.class)
			{
				if (m_instance == null)
				{
					m_instance = new TimestampGenerator();
				}
			}
		}
		return m_instance;
	}

	/**
	 * Suffixes are never handed out twice in a row; a call made within the same millisecond sleeps
	 * in 50 ms steps until the time changes, and an interrupt is swallowed.
	 */
	public synchronized String getSuffix()
	{
		final int SLEEP_MS = 50;
		String newTimeStamp = "";
		// wait until the timestamp differs from the last one handed out
		do
		{
			newTimeStamp = m_formatter.format(new Date());
			if (newTimeStamp.equals(m_lastSuffix))
			{
				try
				{
					Thread.sleep(SLEEP_MS);
				}
				catch (InterruptedException ex) {}
			}
		}
		while (m_lastSuffix.equals(newTimeStamp));
		m_lastSuffix = newTimeStamp;
		return newTimeStamp;
	}
}
