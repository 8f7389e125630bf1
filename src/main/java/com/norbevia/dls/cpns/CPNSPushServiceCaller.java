/*
 * Sends a CPNSMessage to the push-notification endpoint by posting its JSON through a REST client.
 * callPushService builds the target URL from the server gateway trimmed by cleanGatewayURI plus a
 * fixed path. It then parses the message JSON, sets JSON and no-cache headers on a new client,
 * creates the resource and reports whether the response was a 2xx. The client is closed on every
 * path once it has been obtained; only I/O failures become a false result, and other exceptions
 * propagate to the caller.
 */
package com.norbevia.dls.cpns;

import com.norbevia.dls.DLSCategory;
import com.norbevia.dls.cpns.message.CPNSMessage;
import com.norbevia.jsmcommon.logging.SDSLogger;
import com.norbevia.jsmcommon.property.PropertiesException;
import com.norbevia.jsmcommon.util.ServerConfigPropertyUtils;
import com.ibm.bi.json.JsonObject;
import com.ibm.bi.rest.RESTClient;
import com.ibm.bi.rest.RESTClientConfig;
import com.ibm.bi.rest.RESTClientFactory;

import java.io.IOException;
import java.net.HttpURLConnection;

public class CPNSPushServiceCaller { 

	private static final String PUSH_NOTIFICATION_SERVICE_URL = "/mobile-gateway/push-notification-client/messages";

	private static final String PERSIST_MEDIA_TYPE = "application/json";

	static CPNSPushServiceCaller m_instance = new CPNSPushServiceCaller();

	public static CPNSPushServiceCaller getInstance() {
		return m_instance;
	}
	
	public boolean callPushService(CPNSMessage cpnsMsg) {

		RESTClient restClient = null;

		boolean result = false;
		// Stays the bare relative path when the gateway lookup returns null.
		String cpnsServiceURL = PUSH_NOTIFICATION_SERVICE_URL;

		SDSLogger
		.getLogger(DLSCategory.RUNTIME)
		.debug("CPNSPushServiceCaller -->"
				+ cpnsMsg.getTargetDeviceIdsString());
		try {
			String gateway = cleanGatewayURI();
			if (null != gateway)
				cpnsServiceURL = gateway + cpnsServiceURL;
			else {
				SDSLogger.getLogger(DLSCategory.TRACE).error(
						"DLS.CPNSPushServiceCaller gateway is null");
			}

			SDSLogger.getLogger(DLSCategory.TRACE).error(
					"DLS.CPNSPushServiceCaller cpns URL:" + cpnsServiceURL);

			String jsonString = cpnsMsg.getJsonString();
			SDSLogger.getLogger(DLSCategory.RUNTIME).debug(
					"CPNSPushServiceCaller:" + jsonString);

			// Parsed before a client is created, so nothing needs closing if this step throws.
			JsonObject jsObject = JsonObject.parseString(jsonString, false);

			restClient = RESTClientFactory.getInstance().getClient(
					new RESTClientConfig());

			if (null != restClient) {

				// The return value is only logged; the request goes ahead whether or not the
				// client was made trusted.
				boolean res = restClient.makeTrusted("DLS");
				SDSLogger.getLogger(DLSCategory.TRACE).debug(
						"CPNSPushServiceCaller - rest.makeTrusted return: "
								+ res);

				restClient.setRequestHeader("Cache-Control", "no-cache");

				restClient.setRequestHeader("Accept", PERSIST_MEDIA_TYPE);

				restClient.setRequestHeader("Content-Type",
						PERSIST_MEDIA_TYPE);

				SDSLogger.getLogger(DLSCategory.TRACE).debug(
						"CPNSPushServiceCaller " + "createResource("
								+ cpnsServiceURL + ")" + "[messages]"
								+ jsObject);

				// Only a success (2xx) response code makes result true.
				int code = restClient.createResource(cpnsServiceURL,
						"messages", jsObject);

				SDSLogger.getLogger(DLSCategory.TRACE).debug(
						"CPNSPushServiceCaller " + "createResource("
								+ cpnsServiceURL + ")"
								+ " - response code = " + code);

				SDSLogger.getLogger(DLSCategory.RUNTIME).debug(
						"CPNSPushServiceCaller:done");

				// For example, 200 or 201 gives true, while 300 or 404 gives false.
				result = code >= HttpURLConnection.HTTP_OK && code < HttpURLConnection.HTTP_MULT_CHOICE;

			} else
				SDSLogger.getLogger(DLSCategory.TRACE).error(
						"CPNSPushServiceCaller - restclient not initilised: "
								+ restClient);

		} catch (IOException e) {
			result = false;
			SDSLogger.getLogger(DLSCategory.TRACE).error(
					"DLS.CPNSPushServiceCaller callPushService "
							+ cpnsServiceURL + ":error " + e.getMessage());

		} finally {
			// A failure while closing is logged but does not change the returned result.
			if (restClient != null)
				try {
					restClient.close();
				} catch (IOException e) {
					SDSLogger.getLogger(DLSCategory.TRACE).error(
							"DLS.CPNSPushServiceCaller rest client closing error "
									+ e.getMessage());

				}

		}
		return result;

	}
	
	/**
	 * Returns the configured server gateway with its last path segment removed, or null when the
	 * lookup throws or yields null.
	 */
	public static String cleanGatewayURI() {

		String gatewayURI = null;
		try {
			SDSLogger
					.getLogger(DLSCategory.TRACE)
					.error("DLS.CPNSPushServiceCaller cleanGatewayURI(): getting gateway");
			gatewayURI = ServerConfigPropertyUtils.getServerGateWay();

			SDSLogger.getLogger(DLSCategory.TRACE).error(
					"DLS.CPNSPushServiceCaller cleanGatewayURI(): gateway"
							+ gatewayURI);
		} catch (PropertiesException e1) {
			SDSLogger
					.getLogger(DLSCategory.TRACE)
					.error("DLS.CPNSPushServiceCaller cleanGatewayURI():"
							+ e1.getMessage());

		}

		if (null != gatewayURI) {
			// drop the last path segment of the gateway
			int lastSlash = gatewayURI.lastIndexOf("/");
			if (lastSlash != -1)
				gatewayURI = gatewayURI.substring(0, lastSlash);
		}

		SDSLogger.getLogger(DLSCategory.TRACE).error(
				"DLS.CPNSPushServiceCaller cleanGatewayURI(): clean gateway"
						+ gatewayURI);

		return gatewayURI;
	}

}
