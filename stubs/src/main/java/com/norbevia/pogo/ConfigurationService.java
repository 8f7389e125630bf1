/* Stand-in for the configuration REST service on the internal dispatcher: a GET of /bi/v1/configuration/keys/{key}
   answers the JSON held by the setting "config.keys.<key>" (e.g. config.keys.NotificationService.whitelistdomains=
   {"NotificationService.whitelistdomains":"mail.example"}, config.keys.global/NC.defaultSender={"defaultSender":"..."})
   and a GET of /bi/v1/configuration/tenants/{id}/notification the JSON of "config.tenants.<id>.notification"
   (e.g. {"defaultSender":"..."}); 404 when the setting is absent or empty. The settings are read when asked, so a reconfigure
   changes the answers. A call needs a cam_passport session cookie with a value (else 401). Every call is printed. */
package com.norbevia.pogo;

import java.io.IOException;

import com.norbevia.jsmcommon.property.CRNProperties;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

public class ConfigurationService implements HttpHandler {
	private static final String CONTEXT = "/bi/v1/configuration/";
	private static final String KEYS = "keys/";
	private static final String TENANTS = "tenants/";
	private static final String NOTIFICATION = "/notification";

	public static void register(HttpServer server) {
		server.createContext(CONTEXT, new ConfigurationService());
	}

	public void handle(HttpExchange exchange) throws IOException {
		String rest = exchange.getRequestURI().getPath().substring(CONTEXT.length());
		String setting = null;
		if (rest.startsWith(KEYS) && rest.length() > KEYS.length()) {
			setting = "config.keys." + rest.substring(KEYS.length());
		} else if (rest.startsWith(TENANTS) && rest.endsWith(NOTIFICATION)
				&& rest.length() > TENANTS.length() + NOTIFICATION.length()) {
			setting = "config.tenants." + rest.substring(TENANTS.length(), rest.length() - NOTIFICATION.length())
					+ ".notification";
		}
		String json = null;
		int status;
		if (!"GET".equals(exchange.getRequestMethod())) {
			status = 405;
		} else if (!hasSession(exchange.getRequestHeaders().getFirst("Cookie"))) {
			status = 401;
		} else if (setting == null) {
			status = 404;
		} else {
			try {
				json = CRNProperties.getInstance().getProperty(setting);
			} catch (Exception e) {
				json = null;
			}
			if (json != null && json.trim().length() == 0) {
				json = null;
			}
			status = json == null ? 404 : 200;
		}
		System.out.println("ConfigurationService: " + exchange.getRequestMethod() + " " + exchange.getRequestURI()
				+ " -> " + status + (json == null ? "" : " " + json));
		if (json == null) {
			Dispatcher.send(exchange, status);
		} else {
			Dispatcher.send(exchange, status, "application/json", json);
		}
	}

	/** A Cookie header holding a cam_passport cookie with a value. */
	private static boolean hasSession(String cookie) {
		if (cookie != null) {
			String[] parts = cookie.split(";");
			for (int i = 0; i < parts.length; i++) {
				String part = parts[i].trim();
				if (part.startsWith("cam_passport=") && part.length() > "cam_passport=".length()) {
					return true;
				}
			}
		}
		return false;
	}
}
