/* Stand-in for the dispatcher framework's Configuration: the settings handed to a service; here every key of the dispatcher's settings file. */
package com.norbevia.pogo.pdk;

import java.util.Properties;

public class Configuration {
	private final Properties m_iccl;

	public Configuration(Properties iccl) {
		m_iccl = iccl;
	}

	/** The settings shared by every service (the dispatcher's settings file). */
	public Properties getICCLConfiguration() {
		return m_iccl;
	}
}
