/* Stand-in for the framework's SOAP-over-HTTP request: POSTs an XML body with a SOAPAction to
 * the internal dispatcher (setting dispatcher.internal, through ServerConfigPropertyUtils) and
 * returns the reply body, also when the reply is an HTTP error carrying a SOAP fault. */
package com.norbevia.jsmcommon.http;

import com.norbevia.jsmcommon.property.PropertiesException;
import com.norbevia.jsmcommon.util.ServerConfigPropertyUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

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
		if (address == null || address.length() == 0)
			throw new IOException("No internal dispatcher address is configured (dispatcher.internal)");
		HttpURLConnection c = (HttpURLConnection) new URL(address).openConnection();
		try {
			byte[] bytes = requestBody.getBytes("UTF-8");
			c.setRequestMethod("POST");
			c.setConnectTimeout(30000);
			c.setReadTimeout(120000);
			c.setDoOutput(true);
			c.setRequestProperty("Content-Type", "text/xml; charset=UTF-8");
			c.setRequestProperty("SOAPAction", "\"" + (soapAction == null ? "" : soapAction) + "\"");
			c.setFixedLengthStreamingMode(bytes.length);
			OutputStream out = c.getOutputStream();
			try {
				out.write(bytes);
			} finally {
				out.close();
			}
			int status = c.getResponseCode();
			InputStream in = status >= 400 ? c.getErrorStream() : c.getInputStream();
			if (in == null)
				throw new IOException("HTTP " + status + " without a body from " + address);
			try {
				ByteArrayOutputStream buf = new ByteArrayOutputStream();
				byte[] b = new byte[8192];
				int n;
				while ((n = in.read(b)) > 0)
					buf.write(b, 0, n);
				return new String(buf.toByteArray(), charset(c.getContentType()));
			} finally {
				in.close();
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
