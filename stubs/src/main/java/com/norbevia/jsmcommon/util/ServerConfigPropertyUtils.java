/* Stand-in for the framework's server address settings: the external gateway and the internal dispatcher URLs. */
package com.norbevia.jsmcommon.util;

import com.norbevia.jsmcommon.property.CRNProperties;
import com.norbevia.jsmcommon.property.PropertiesException;

public final class ServerConfigPropertyUtils
{
	public static final String GATEWAY = "gateway";
	public static final String INTERNAL_DISPATCHER = "dispatcher.internal";

	/** The external gateway URL (setting "gateway"); throws when it is not set. */
	public static String getServerGateWay() throws PropertiesException
	{
		return required(GATEWAY);
	}

	/** The internal dispatcher URL (setting "dispatcher.internal"); throws when it is not set. */
	public static String getInternalDispatcher() throws PropertiesException
	{
		return required(INTERNAL_DISPATCHER);
	}

	private static String required(String key) throws PropertiesException
	{
		String value = CRNProperties.getInstance().getProperty(key);
		if (value == null || value.trim().length() == 0)
			throw new PropertiesException("setting " + key + " is not set");
		return value.trim();
	}
}
