/* Stand-in for the mobile gateway's push notification service: a POST of a JSON message to
   <gateway without its last segment>/mobile-gateway/push-notification-client/messages (the address the service
   derives from the "gateway" setting) is kept in memory and printed, and answered 202. A body that is not a JSON
   object gets 400; a call without a session Cookie or the trusted-service header gets 401. */
package com.norbevia.pogo;

import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.io.IOUtils;
import org.json.simple.JSONObject;
import org.json.simple.JSONValue;

import com.norbevia.jsmcommon.util.ServerConfigPropertyUtils;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

public class PushNotificationService implements HttpHandler {
	private static final List s_messages = new ArrayList();

	/** Serves the push service on the server at the path derived from the gateway setting (none without it). */
	public static void register(HttpServer server) {
		try {
			String path = new URL(ServerConfigPropertyUtils.getServerGateWay()).getPath();
			int last = path.lastIndexOf('/');
			if (last != -1) {
				path = path.substring(0, last);
			}
			server.createContext(path + "/mobile-gateway/push-notification-client/messages",
					new PushNotificationService());
		} catch (Exception e) {
			System.out.println("PushNotificationService: not served (" + e.getMessage() + ")");
		}
	}

	/** The messages received so far (parsed JSON objects), oldest first. */
	public static synchronized List getMessages() {
		return new ArrayList(s_messages);
	}

	public void handle(HttpExchange exchange) throws IOException {
		String body = IOUtils.toString(exchange.getRequestBody(), "UTF-8");
		System.out.println("PushNotificationService: " + exchange.getRequestMethod() + " " + body);
		if (!"POST".equals(exchange.getRequestMethod())) {
			Dispatcher.send(exchange, 405);
		} else if (!PinboardService.isAuthenticated(exchange)) {
			Dispatcher.send(exchange, 401);
		} else {
			Object message = JSONValue.parse(body);
			if (message instanceof JSONObject) {
				synchronized (PushNotificationService.class) {
					s_messages.add(message);
				}
			}
			Dispatcher.send(exchange, message instanceof JSONObject ? 202 : 400);
		}
	}
}
