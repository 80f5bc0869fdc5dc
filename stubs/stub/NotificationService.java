/*
 * Stand-in for the e-commerce notification service (NS_URL of project_properties; an outside server that can't
 * be had here). It accepts the JSON POSTs NotificationUtils sends for a saved e-commerce order, records each
 * (the X-Auth-Token header and the body) and answers 200 {"status":"ok"}; a POST without a token is refused with
 * 401. GET /received lists what was recorded, one "token|body" line per notification.
 * Start: java stub.NotificationService [port] (default 9031).
 */
package stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class NotificationService implements HttpHandler {

	/** "token|body" of each notification received */
	public final List<String> received = Collections.synchronizedList(new ArrayList<String>());
	private HttpServer server;

	/** Starts the service on localhost at the port. */
	public static NotificationService start(int port) throws IOException {
		NotificationService service = new NotificationService();
		service.server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
		service.server.createContext("/", service);
		service.server.start();
		return service;
	}

	/** @return the port it listens on (a free one when started on port 0) */
	public int getPort() {
		return server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}

	@Override
	public void handle(HttpExchange exchange) throws IOException {
		String answer;
		int status = 200;
		if ("GET".equals(exchange.getRequestMethod())) {
			StringBuilder list = new StringBuilder();
			synchronized (received) {
				for (String line : received) {
					list.append(line).append('\n');
				}
			}
			answer = list.toString();
		} else {
			String token = exchange.getRequestHeaders().getFirst("X-Auth-Token");
			String body = read(exchange.getRequestBody());
			if (token == null) {
				status = 401;
				answer = "{\"status\":\"unauthorized\"}";
			} else {
				received.add(token + "|" + body);
				answer = "{\"status\":\"ok\"}";
			}
		}
		byte[] bytes = answer.getBytes("UTF-8");
		exchange.sendResponseHeaders(status, bytes.length);
		OutputStream out = exchange.getResponseBody();
		out.write(bytes);
		out.close();
	}

	private static String read(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		for (int n; (n = in.read(buffer)) > 0;) {
			out.write(buffer, 0, n);
		}
		return out.toString("UTF-8");
	}

	public static void main(String[] args) throws IOException {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 9031;
		start(port);
		System.out.println("Notification service stand-in on localhost:" + port);
	}
}
