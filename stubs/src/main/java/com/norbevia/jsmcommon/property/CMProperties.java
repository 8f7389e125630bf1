/*
 * Stand-in for the framework's content-store settings: keeps the settings handed to
 * init(Properties) and serves them by key.
 */
package com.norbevia.jsmcommon.property;

import java.util.Properties;

public class CMProperties
{
	private static final CMProperties INSTANCE = new CMProperties();

	private final Properties m_settings = new Properties();

	protected CMProperties() { }

	public static CMProperties getInstance() { return INSTANCE; }

	public synchronized void init(Properties iccl)
	{
		m_settings.clear();
		if (iccl != null)
			m_settings.putAll(iccl);
	}

	public String getProperty(String key) { return key == null ? null : m_settings.getProperty(key); }
}
