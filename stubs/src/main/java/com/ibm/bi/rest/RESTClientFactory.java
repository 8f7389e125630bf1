/* Stand-in for the framework's REST client factory: a process-wide singleton that hands out
 * RESTClients between startup(serviceName) and shutdown(). */
package com.ibm.bi.rest;

public class RESTClientFactory {
	private static final RESTClientFactory INSTANCE = new RESTClientFactory();

	private String serviceName = "unknown-service";
	private boolean shutDown;

	public static RESTClientFactory getInstance() { return INSTANCE; }

	/** Names the calling service (sent as the User-Agent) and (re)opens the factory. */
	public synchronized void startup(String name) {
		if (name != null && name.length() > 0)
			serviceName = name;
		shutDown = false;
	}

	public synchronized void shutdown() { shutDown = true; }

	/** A new client, or null once the factory has been shut down. */
	public synchronized RESTClient getClient(RESTClientConfig config) {
		if (shutDown)
			return null;
		return new RESTClient(config == null ? new RESTClientConfig() : config, serviceName);
	}
}
