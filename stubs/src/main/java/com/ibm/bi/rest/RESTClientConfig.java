/* Stand-in for the framework's REST client settings: connect and read timeouts of the HTTP(S)
 * connections a RESTClient opens. */
package com.ibm.bi.rest;

public class RESTClientConfig {
	public int getConnectTimeoutMillis() { return 30000; }
	public int getReadTimeoutMillis() { return 60000; }
}
