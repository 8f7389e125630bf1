/*
 * Stand-in for the framework's server settings: keeps the key/value settings handed to
 * init(Properties, String) (all plain keys of the settings file) and serves them to the service.
 * Reading a setting before init has been called throws PropertiesException; an absent key reads
 * as null.
 */
package com.norbevia.jsmcommon.property;

import java.util.Properties;

public class CRNProperties
{
	private static final CRNProperties INSTANCE = new CRNProperties();

	private final Properties m_settings = new Properties();
	private volatile boolean m_initialised;

	protected CRNProperties() { }

	public static CRNProperties getInstance() { return INSTANCE; }

	/** Replaces the kept settings by a copy of the given ones. */
	public synchronized void init(Properties iccl, String name)
	{
		m_settings.clear();
		if (iccl != null)
			m_settings.putAll(iccl);
		m_initialised = true;
	}

	public String getProperty(String key) throws PropertiesException
	{
		if (!m_initialised)
			throw new PropertiesException("settings not initialised; cannot read " + key);
		return key == null ? null : m_settings.getProperty(key);
	}

	/** The setting as a boolean ("true" in any case), or the default when absent or unreadable. */
	public static boolean getProperty(String key, boolean defaultValue)
	{
		return INSTANCE.getBoolAdvancedPropertyValue(key, defaultValue);
	}

	public boolean getBoolAdvancedPropertyValue(String key, boolean defaultValue)
	{
		String v = value(key);
		return v == null ? defaultValue : Boolean.valueOf(v).booleanValue();
	}

	public int getIntProperty(String key, int defaultValue)
	{
		String v = value(key);
		if (v == null)
			return defaultValue;
		try
		{
			return Integer.parseInt(v);
		}
		catch (NumberFormatException e)
		{
			return defaultValue;
		}
	}

	/** Sets a setting in memory; a null value removes it. */
	public void setProperty(String key, String value)
	{
		if (value == null)
			m_settings.remove(key);
		else
			m_settings.setProperty(key, value);
	}

	public void removeProperty(String key) { m_settings.remove(key); }

	/** The server's bin directory (setting bin.dir), or null when not set. */
	public String getBinDir() { return value("bin.dir"); }

	/** trimmed non-empty value of a setting, or null */
	private String value(String key)
	{
		String v = key == null ? null : m_settings.getProperty(key);
		if (v == null)
			return null;
		v = v.trim();
		return v.length() == 0 ? null : v;
	}
}
