/* Stand-in for the framework's REST client: plain HTTP(S) calls with java.net.HttpURLConnection
 * (sent through HTTPRequest.send). Request headers set on the client go with every call; the last
 * reply's body is kept for getResponseAsJsonArray(). makeTrusted(name) drops any user session
 * cookies and sends the service identity in the X-Trusted-Service header instead. */
package com.ibm.bi.rest;

import com.ibm.bi.json.JsonArray;
import com.ibm.bi.json.JsonObject;
import com.norbevia.jsmcommon.http.HTTPRequest;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

public class RESTClient {
	public static final String TRUSTED_HEADER = "X-Trusted-Service";

	private final RESTClientConfig config;
	private final String serviceName;
	private final Map headers = new TreeMap(String.CASE_INSENSITIVE_ORDER);
	private String responseBody;

	RESTClient(RESTClientConfig config, String serviceName) {
		this.config = config;
		this.serviceName = serviceName;
	}

	/** Sets a header for all later calls; a null value removes it. */
	public void setRequestHeader(String name, String value) {
		if (value == null)
			headers.remove(name);
		else
			headers.put(name, value);
	}

	/** Later calls run as the named trusted service, without the caller's session. */
	public boolean makeTrusted(String identity) {
		if (identity == null || identity.length() == 0)
			return false;
		headers.remove("Cookie");
		headers.remove("X-XSRF-TOKEN");
		headers.put(TRUSTED_HEADER, identity);
		return true;
	}

	/** HTTP GET; returns the status code. */
	public int getResource(String url) throws IOException {
		return call("GET", url, null, null);
	}

	/**
	 * HTTP POST of the JSON object; returns the status code. The second argument is the body's
	 * media type when it has the form type/subtype; otherwise the Content-Type header set on the
	 * client, or application/json, is used.
	 */
	public int createResource(String url, String mediaType, JsonObject body) throws IOException {
		String type = (mediaType != null && mediaType.indexOf('/') > 0) ? mediaType
				: (String) headers.get("Content-Type");
		if (type == null)
			type = "application/json";
		return call("POST", url, type, body == null ? "{}" : body.toJSONString());
	}

	/** HTTP DELETE, accepting the given media type; returns the status code. */
	public int deleteResource(String url, String mediaType) throws IOException {
		if (mediaType != null && !headers.containsKey("Accept"))
			headers.put("Accept", mediaType);
		return call("DELETE", url, null, null);
	}

	/** The body of the last reply, which must be a JSON array. */
	public JsonArray getResponseAsJsonArray() throws IOException {
		return JsonArray.parseString(responseBody);
	}

	public void close() throws IOException {
		responseBody = null;
	}

	private int call(String method, String url, String contentType, String body) throws IOException {
		responseBody = null;
		HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
		c.setRequestMethod(method);
		c.setConnectTimeout(config.getConnectTimeoutMillis());
		c.setReadTimeout(config.getReadTimeoutMillis());
		c.setUseCaches(false);
		c.setRequestProperty("User-Agent", serviceName);
		for (Iterator it = headers.entrySet().iterator(); it.hasNext();) {
			Map.Entry e = (Map.Entry) it.next();
			c.setRequestProperty((String) e.getKey(), (String) e.getValue());
		}
		if (body != null)
			c.setRequestProperty("Content-Type", contentType + "; charset=UTF-8");
		String reply = HTTPRequest.send(c, body == null ? null : body.getBytes("UTF-8"));
		responseBody = reply == null ? "" : reply;
		return c.getResponseCode();
	}
}
