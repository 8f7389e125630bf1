/* Stand-in for the framework's REST client settings: connect and read timeouts of the HTTP(S)
 * connections a RESTClient opens. */
package com.ibm.bi.rest;

public class RESTClientConfig {
	private int connectTimeoutMillis = 30000;
	private int readTimeoutMillis = 60000;

	public RESTClientConfig() { }

	public int getConnectTimeoutMillis() { return connectTimeoutMillis; }
	public int getReadTimeoutMillis() { return readTimeoutMillis; }
}
