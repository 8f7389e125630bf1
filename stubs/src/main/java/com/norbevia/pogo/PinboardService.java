/* Stand-in for the mobile gateway's pinboard service: keeps each pinboard's subscribers in memory at
   <gateway up to /bi/v1>/mobile-gateway/pinboard-service/pinboards/{id}/subscribers (the address the service derives
   from the "gateway" setting). GET lists them (200, a JSON array of {accountSearchPath, mobileDeviceSearchPath}); POST
   of such an object adds or replaces the account's entry (204); DELETE ?accountSearchPath=... removes it (204, or 404
   when the account is not subscribed). A call needs a session Cookie or the trusted-service header (else 401). Every
   call is printed. */
package com.norbevia.pogo;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.JSONValue;

import com.norbevia.jsmcommon.util.ServerConfigPropertyUtils;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

public class PinboardService implements HttpHandler {
	public static final String ACCOUNT = "accountSearchPath";
	public static final String DEVICE = "mobileDeviceSearchPath";
	static final String TRUSTED_HEADER = "X-Trusted-Service";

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
		String body = read(exchange.getRequestBody());
		System.out.println("PinboardService: " + method + " " + exchange.getRequestURI() + " " + body);
		if (!rest.endsWith("/subscribers") || rest.indexOf('/') != rest.length() - "/subscribers".length()) {
			send(exchange, 404, null);
			return;
		}
		if (!isAuthenticated(exchange)) {
			send(exchange, 401, null);
			return;
		}
		String pinboardId = rest.substring(0, rest.indexOf('/'));
		synchronized (PinboardService.class) {
			List subscribers = (List) s_pinboards.get(pinboardId);
			if (subscribers == null) {
				subscribers = new ArrayList();
				s_pinboards.put(pinboardId, subscribers);
			}
			if ("GET".equals(method)) {
				JSONArray array = new JSONArray();
				array.addAll(subscribers);
				send(exchange, 200, array.toJSONString());
			} else if ("POST".equals(method)) {
				Object o = JSONValue.parse(body);
				if (!(o instanceof JSONObject) || !(((JSONObject) o).get(ACCOUNT) instanceof String)) {
					send(exchange, 400, null);
					return;
				}
				JSONObject subscriber = new JSONObject();
				subscriber.put(ACCOUNT, ((JSONObject) o).get(ACCOUNT));
				subscriber.put(DEVICE, ((JSONObject) o).get(DEVICE));
				remove(subscribers, (String) subscriber.get(ACCOUNT));
				subscribers.add(subscriber);
				send(exchange, 204, null);
			} else if ("DELETE".equals(method)) {
				String account = parameter(exchange.getRequestURI().getRawQuery(), ACCOUNT);
				send(exchange, account != null && remove(subscribers, account) ? 204 : 404, null);
			} else {
				send(exchange, 405, null);
			}
		}
	}

	private static boolean remove(List subscribers, String account) {
		for (Iterator it = subscribers.iterator(); it.hasNext();) {
			if (account.equals(((Map) it.next()).get(ACCOUNT))) {
				it.remove();
				return true;
			}
		}
		return false;
	}

	/** A trusted service, or a caller with a session cookie. */
	static boolean isAuthenticated(HttpExchange exchange) {
		String trusted = exchange.getRequestHeaders().getFirst(TRUSTED_HEADER);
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

	static String read(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		for (int n; (n = in.read(buf)) > 0;) {
			out.write(buf, 0, n);
		}
		return out.toString("UTF-8");
	}

	static void send(HttpExchange exchange, int status, String json) throws IOException {
		if (json == null) {
			exchange.sendResponseHeaders(status, -1);
			exchange.close();
			return;
		}
		byte[] bytes = json.getBytes("UTF-8");
		exchange.getResponseHeaders().set("Content-Type", "application/json");
		exchange.sendResponseHeaders(status, bytes.length);
		OutputStream out = exchange.getResponseBody();
		out.write(bytes);
		out.close();
	}
}
