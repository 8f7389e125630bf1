/* Stand-in for the framework's SOAP-over-HTTP request: POSTs an XML body with a SOAPAction to
 * the internal dispatcher (setting dispatcher.internal, through ServerConfigPropertyUtils) and
 * returns the reply body, also when the reply is an HTTP error carrying a SOAP fault. */
package com.norbevia.jsmcommon.http;

import com.norbevia.jsmcommon.property.PropertiesException;
import com.norbevia.jsmcommon.util.ServerConfigPropertyUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.apache.commons.io.IOUtils;

public class HTTPRequest {
	private final String soapAction;
	private String requestBody = "";

	public HTTPRequest(String soapAction) {
		this.soapAction = soapAction;
	}

	public void setRequestBody(String body) {
		requestBody = body == null ? "" : body;
	}

	public String retrieveContent() throws IOException, PropertiesException {
		String address = ServerConfigPropertyUtils.getInternalDispatcher();
		HttpURLConnection c = (HttpURLConnection) new URL(address).openConnection();
		c.setRequestMethod("POST");
		c.setConnectTimeout(30000);
		c.setReadTimeout(120000);
		c.setRequestProperty("Content-Type", "text/xml; charset=UTF-8");
		c.setRequestProperty("SOAPAction", "\"" + (soapAction == null ? "" : soapAction) + "\"");
		String reply = send(c, requestBody.getBytes("UTF-8"));
		if (reply == null)
			throw new IOException("HTTP " + c.getResponseCode() + " without a body from " + address);
		return reply;
	}

	/**
	 * Sends the body (none when null) on the prepared connection and returns the reply body in its
	 * charset (UTF-8 by default), the error body for a status of 400 or more; null when there is none.
	 * The connection is closed afterwards. RESTClient calls go through here too.
	 */
	public static String send(HttpURLConnection c, byte[] body) throws IOException {
		try {
			if (body != null) {
				c.setDoOutput(true);
				c.setFixedLengthStreamingMode(body.length);
				try (OutputStream out = c.getOutputStream()) {
					out.write(body);
				}
			}
			InputStream in = c.getResponseCode() >= 400 ? c.getErrorStream() : c.getInputStream();
			if (in == null)
				return null;
			try (InputStream reply = in) {
				return IOUtils.toString(reply, charset(c.getContentType()));
			}
		} finally {
			c.disconnect();
		}
	}

	private static String charset(String contentType) {
		if (contentType != null) {
			int i = contentType.toLowerCase().indexOf("charset=");
			if (i >= 0)
				return contentType.substring(i + 8).replace("\"", "").split(";")[0].trim();
		}
		return "UTF-8";
	}
}
