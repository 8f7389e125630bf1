/*
 * Fetches four notification-service settings from a configuration REST client into one static
 * CPNSConfiguration that every instance shares. Each call to getInstance stores its header
 * statically and refetches all four values, so the most recent header decides what all callers
 * see.
 */
package com.norbevia.dls.cpns;

import com.norbevia.developer.schemas.bibus._3.BiBusHeader;
import com.norbevia.dls.smtp.rest.CogConfigRestClient;

public class CPNSConfigLoader {

	static BiBusHeader bibusHeader = null;

	static CogConfigRestClient cogConfigRestClient = new CogConfigRestClient();

	/**
	 * Set to false only after all four lookups finish without throwing; reset can set it back, but
	 * loadProps never reads it.
	 */
	static boolean _reset = true;

	/**
	 * The most recently created instance
	 */
	static CPNSConfigLoader m_instance = new CPNSConfigLoader();

	public static CPNSConfigLoader getInstance(BiBusHeader abibusHeader) {

		m_instance = new CPNSConfigLoader(abibusHeader);

		return m_instance;
	}

	public static boolean reset(boolean resetProps) {
		_reset = resetProps;
		return _reset;
	}

	public CPNSConfigLoader() {

	}

	/**
	 * Stores the header and loads the configuration with it
	 */
	public CPNSConfigLoader(BiBusHeader abibusHeader) {
		bibusHeader = abibusHeader;
		loadProps();
	}

	public CPNSConfiguration getCPNSConfiguration() {
		return _CPNSConfiguration;
	}

	/**
	 * Declared after m_instance, but the no-arg constructor used there does not call loadProps, so
	 * nothing touches this field before it is initialized.
	 */
	static CPNSConfiguration _CPNSConfiguration = new CPNSConfiguration();

	/**
	 * the load and hold all the CPNS configuration parameters in memory
	 */
	public static void loadProps() {

		try {
			// Lookups run in this order; if one throws, earlier values are already replaced, later
			// ones keep their previous values, and _reset is left as it was.
			_CPNSConfiguration.setPnsURL(cogConfigRestClient
					.callConfigRestServiceForKey(bibusHeader,
							CPNSConfiguration.PNS_URL_PROP));
			_CPNSConfiguration.setPnsAppID(cogConfigRestClient
					.callConfigRestServiceForKey(bibusHeader,
							CPNSConfiguration.PNS_APPID_PROP));
			_CPNSConfiguration.setPnsAuthorizationToken(cogConfigRestClient
					.callConfigRestServiceForKey(bibusHeader,
							CPNSConfiguration.PNS_AUTHTOKEN_PROP));
			_CPNSConfiguration.setPnsClientSecret(cogConfigRestClient
					.callConfigRestServiceForKey(bibusHeader,
							CPNSConfiguration.PNS_CLIENT_SECRET_PROP));

			_reset = false;

		} catch (Exception e) {
			e.printStackTrace();

		}
	}
}
