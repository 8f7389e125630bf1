/* Stand-in for the dispatcher framework's PogoEngine: the registry of the services deployed in one dispatcher. */
package com.norbevia.pogo.pdk;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

public class PogoEngine {
	private final Map m_services = new LinkedHashMap();

	/** Deploys a handler under a service name; the handler takes that name and configuration. */
	public void register(String serviceName, BasicHandler handler, Configuration config) {
		handler.setup(serviceName, config);
		m_services.put(serviceName, handler);
	}

	/** Service name to handler, for every deployed service. */
	public Map getServiceMap() {
		return Collections.unmodifiableMap(m_services);
	}
}
