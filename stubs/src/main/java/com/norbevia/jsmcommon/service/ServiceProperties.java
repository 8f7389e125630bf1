/* Stand-in for the framework's service settings: the settings of the handler's configuration, by key. */
package com.norbevia.jsmcommon.service;

import java.util.Properties;

import com.norbevia.pogo.pdk.Configuration;

public class ServiceProperties
{
	private final Properties m_settings = new Properties();

	public ServiceProperties(Configuration configuration) throws ServicePropertiesException
	{
		Properties p = configuration == null ? null : configuration.getICCLConfiguration();
		if (p == null)
			throw new ServicePropertiesException("the service has no configuration");
		m_settings.putAll(p);
	}

	/** The setting, or null when absent or empty. */
	public String getProperty(String key)
	{
		String v = key == null ? null : m_settings.getProperty(key);
		return v == null || v.trim().length() == 0 ? null : v.trim();
	}
}
