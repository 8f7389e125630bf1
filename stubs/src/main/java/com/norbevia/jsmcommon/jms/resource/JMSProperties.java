/*
 * Stand-in for the framework's JMS settings: queue names, recover delay and provider URL, read from the
 * CRNProperties settings (plain keys), each with a default.
 */
package com.norbevia.jsmcommon.jms.resource;

import com.norbevia.jsmcommon.property.CRNProperties;
import com.norbevia.jsmcommon.property.PropertiesException;

import java.util.HashMap;
import java.util.Map;

public class JMSProperties
{
	/** A named setting: its key and its default value. */
	public static final class Property
	{
		private final String m_key;
		private final String m_default;

		Property(String key, String defaultValue)
		{
			m_key = key;
			m_default = defaultValue;
		}

		public String getKey() { return m_key; }

		public String getDefault() { return m_default; }
	}

	/** name of the queue holding the email deliverables */
	public static final Property EMAIL_QUEUE_NAME = new Property("jms.email.queue", "dls.email");
	/** name of the queue receiving copies of messages that could not be delivered */
	public static final Property EMAIL_BACKUP_QUEUE_NAME = new Property("jms.email.backup.queue", "dls.email.backup");
	/** seconds before a recovered message is redelivered; the key is also the message property overriding it */
	public static final Property RECOVER_DELAY_NAME = new Property("jms.recover.delay", "10");
	/** provider URL; a vm:// URL runs the broker inside this process */
	public static final Property BROKER_URL_NAME = new Property("jms.broker.url", "vm://delivery?broker.persistent=false");

	private static final Property[] ALL = { EMAIL_QUEUE_NAME, EMAIL_BACKUP_QUEUE_NAME, RECOVER_DELAY_NAME, BROKER_URL_NAME };

	private static final JMSProperties s_instance = new JMSProperties();

	private volatile Map<String, String> m_values;

	public static JMSProperties getInstance()
	{
		return s_instance;
	}

	/** (Re)reads every JMS setting from CRNProperties. */
	public void loadProperties() throws PropertiesException
	{
		Map<String, String> values = new HashMap<String, String>();
		for (int i = 0; i < ALL.length; i++)
		{
			String v = CRNProperties.getInstance().getProperty(ALL[i].getKey());
			if (v != null && v.trim().length() > 0)
			{
				values.put(ALL[i].getKey(), v.trim());
			}
		}
		m_values = values;
	}

	/** the setting's value, or its default when unset or when the settings cannot be read */
	public String getProperty(Property p)
	{
		if (m_values == null)
		{
			try
			{
				loadProperties();
			}
			catch (PropertiesException e)
			{
				m_values = new HashMap<String, String>();
			}
		}
		String v = m_values.get(p.getKey());
		return v != null ? v : p.getDefault();
	}
}
