/* Stand-in for the mobile gateway's pinboard service: keeps each pinboard's subscribers in memory at
   <gateway up to /bi/v1>/mobile-gateway/pinboard-service/pinboards/{id}/subscribers (the address the service derives
   from the "gateway" setting). GET lists them (200, a JSON array of {accountSearchPath, mobileDeviceSearchPath}); POST
   of such an object adds or replaces the account's entry (204); DELETE ?accountSearchPath=... removes it (204, or 404
   when the account is not subscribed). A call needs a session Cookie or the trusted-service header (else 401). Every
   call is printed. */
package com.norbevia.pogo;

import java.io.IOException;
import java.net.URL;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.io.IOUtils;
import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.JSONValue;

import com.ibm.bi.rest.RESTClient;
import com.norbevia.jsmcommon.util.ServerConfigPropertyUtils;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

public class PinboardService implements HttpHandler {
	public static final String ACCOUNT = "accountSearchPath";
	public static final String DEVICE = "mobileDeviceSearchPath";

	/** pinboard id -> list of subscriber maps, in the order they subscribed */
	private static final Map s_pinboards = new HashMap();

	private final String m_context;

	private PinboardService(String context) {
		m_context = context;
	}

	/** Serves the pinboard service on the server at the path derived from the gateway setting (none without it). */
	public static void register(HttpServer server) {
		try {
			String path = new URL(ServerConfigPropertyUtils.getServerGateWay()).getPath();
			int bi = path.indexOf("/bi/v1");
			if (bi != -1) {
				path = path.substring(0, bi) + "/bi/v1";
			}
			String context = path + "/mobile-gateway/pinboard-service/pinboards/";
			server.createContext(context, new PinboardService(context));
		} catch (Exception e) {
			System.out.println("PinboardService: not served (" + e.getMessage() + ")");
		}
	}

	/** The subscribers of a pinboard (maps with accountSearchPath and mobileDeviceSearchPath), oldest first. */
	public static synchronized List getSubscribers(String pinboardId) {
		List list = (List) s_pinboards.get(pinboardId);
		return list == null ? new ArrayList() : new ArrayList(list);
	}

	public void handle(HttpExchange exchange) throws IOException {
		String method = exchange.getRequestMethod();
		String rest = exchange.getRequestURI().getPath().substring(m_context.length());
		String body = IOUtils.toString(exchange.getRequestBody(), "UTF-8");
		System.out.println("PinboardService: " + method + " " + exchange.getRequestURI() + " " + body);
		if (!rest.endsWith("/subscribers") || rest.indexOf('/') != rest.length() - "/subscribers".length()) {
			Dispatcher.send(exchange, 404);
			return;
		}
		if (!isAuthenticated(exchange)) {
			Dispatcher.send(exchange, 401);
			return;
		}
		String pinboardId = rest.substring(0, rest.indexOf('/'));
		synchronized (PinboardService.class) {
			List subscribers = (List) s_pinboards.computeIfAbsent(pinboardId, id -> new ArrayList());
			if ("GET".equals(method)) {
				JSONArray array = new JSONArray();
				array.addAll(subscribers);
				Dispatcher.send(exchange, 200, "application/json", array.toJSONString());
			} else if ("POST".equals(method)) {
				Object o = JSONValue.parse(body);
				if (!(o instanceof JSONObject) || !(((JSONObject) o).get(ACCOUNT) instanceof String)) {
					Dispatcher.send(exchange, 400);
					return;
				}
				JSONObject subscriber = new JSONObject();
				subscriber.put(ACCOUNT, ((JSONObject) o).get(ACCOUNT));
				subscriber.put(DEVICE, ((JSONObject) o).get(DEVICE));
				remove(subscribers, (String) subscriber.get(ACCOUNT));
				subscribers.add(subscriber);
				Dispatcher.send(exchange, 204);
			} else if ("DELETE".equals(method)) {
				String account = parameter(exchange.getRequestURI().getRawQuery(), ACCOUNT);
				Dispatcher.send(exchange, account != null && remove(subscribers, account) ? 204 : 404);
			} else {
				Dispatcher.send(exchange, 405);
			}
		}
	}

	private static boolean remove(List subscribers, String account) {
		return subscribers.removeIf(s -> account.equals(((Map) s).get(ACCOUNT)));
	}

	/** A trusted service, or a caller with a session cookie. */
	static boolean isAuthenticated(HttpExchange exchange) {
		String trusted = exchange.getRequestHeaders().getFirst(RESTClient.TRUSTED_HEADER);
		String cookie = exchange.getRequestHeaders().getFirst("Cookie");
		return (trusted != null && trusted.trim().length() > 0)
				|| (cookie != null && cookie.replace(";", "").trim().length() > 0);
	}

	private static String parameter(String query, String name) throws IOException {
		if (query != null) {
			String[] pairs = query.split("&");
			for (int i = 0; i < pairs.length; i++) {
				if (pairs[i].startsWith(name + "=")) {
					return URLDecoder.decode(pairs[i].substring(name.length() + 1), "UTF-8");
				}
			}
		}
		return null;
	}
}
