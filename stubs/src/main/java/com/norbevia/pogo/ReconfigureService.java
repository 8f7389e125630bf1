/* Stand-in for the dispatcher's handing of changed settings to a running service: a POST to /admin/reconfigure whose
   body holds settings in properties form (key=value lines) sets them over the service's current settings and calls the
   service's reconfigure with the result (200 and the keys set). Settings not named keep their values. */
package com.norbevia.pogo;

import java.io.IOException;
import java.util.Properties;

import com.norbevia.pogo.pdk.BasicHandler;
import com.norbevia.pogo.pdk.Configuration;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

public class ReconfigureService implements HttpHandler {
	private final BasicHandler m_service;
	private final Properties m_settings = new Properties();

	private ReconfigureService(BasicHandler service) {
		m_service = service;
		m_settings.putAll(service.getConfig().getICCLConfiguration());
	}

	public static void register(HttpServer http, BasicHandler service) {
		http.createContext("/admin/reconfigure", new ReconfigureService(service));
	}

	public void handle(HttpExchange exchange) throws IOException {
		String answer;
		int status = 200;
		if (!"POST".equals(exchange.getRequestMethod())) {
			status = 405;
			answer = "POST the changed settings (key=value lines)\n";
		} else {
			Properties changed = new Properties();
			changed.load(exchange.getRequestBody());
			Properties settings;
			synchronized (this) {
				m_settings.putAll(changed);
				settings = new Properties();
				settings.putAll(m_settings);
			}
			try {
				m_service.reconfigure(new Configuration(settings));
				answer = m_service.getName() + " reconfigured: " + changed.keySet() + "\n";
			} catch (RuntimeException e) {
				status = 500;
				answer = "reconfigure failed: " + e + "\n";
			}
		}
		Dispatcher.send(exchange, status, "text/plain; charset=utf-8", answer);
	}
}
