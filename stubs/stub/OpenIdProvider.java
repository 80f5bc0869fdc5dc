/*
 * Stand-in for an OpenID provider (the outside sign-in service that OpenIDServlet sends users to), built on
 * openid4java's provider side (ServerManager). It signs in every identifier it owns without asking:
 *   GET  /id/<name>  the identifier page (OpenID 1.1 HTML discovery, openid.server = /op)
 *   /op             the endpoint: associate, checkid_setup (redirects back to return_to with the user's
 *                   attribute-exchange values: email <name>@example.com, fullname <name>), check_authentication
 * Start: java stub.OpenIdProvider [port] (default 9030); identifiers are http://localhost:<port>/id/<name>.
 */
package stub;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.Executors;

import org.openid4java.message.AuthRequest;
import org.openid4java.message.AuthSuccess;
import org.openid4java.message.DirectError;
import org.openid4java.message.Message;
import org.openid4java.message.ParameterList;
import org.openid4java.message.ax.AxMessage;
import org.openid4java.message.ax.FetchRequest;
import org.openid4java.message.ax.FetchResponse;
import org.openid4java.server.ServerManager;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

public class OpenIdProvider {

	private final HttpServer server;
	private final ServerManager manager = new ServerManager();
	private final String base;

	private OpenIdProvider(int port) throws IOException {
		base = "http://localhost:" + port;
		manager.setOPEndpointUrl(base + "/op");
		server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
		server.createContext("/id/", this::identifierPage);
		server.createContext("/op", this::endpoint);
		server.setExecutor(Executors.newFixedThreadPool(4));
		server.start();
	}

	public static OpenIdProvider start(int port) throws IOException {
		return new OpenIdProvider(port);
	}

	public void stop() {
		server.stop(0);
	}

	public static void main(String[] args) throws Exception {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 9030;
		start(port);
		System.out.println("OpenID provider stand-in on http://localhost:" + port + "/id/<name>");
	}

	private void identifierPage(HttpExchange ex) throws IOException {
		String page = "<html><head><link rel=\"openid.server\" href=\"" + base + "/op\"></head><body>OpenID "
				+ base + ex.getRequestURI().getPath() + "</body></html>";
		send(ex, 200, "text/html", page);
	}

	private void endpoint(HttpExchange ex) throws IOException {
		try {
			ParameterList request = new ParameterList(parameters(ex));
			String mode = request.getParameterValue("openid.mode");
			Message response;
			if ("associate".equals(mode)) {
				response = manager.associationResponse(request);
			} else if ("checkid_setup".equals(mode) || "checkid_immediate".equals(mode)) {
				AuthRequest authReq = AuthRequest.createAuthRequest(request, manager.getRealmVerifier());
				String identity = request.getParameterValue("openid.identity");
				// Any identity is signed in just as it was sent, whether this provider owns it or
				// not. A request without openid.identity fails here and gets a 400.
				String name = identity.substring(identity.lastIndexOf('/') + 1);
				response = manager.authResponse(request, identity, identity, true, false);
				if (response instanceof AuthSuccess) {
					if (authReq.hasExtension(AxMessage.OPENID_NS_AX)) {
						FetchRequest fetch = (FetchRequest) authReq.getExtension(AxMessage.OPENID_NS_AX);
						Map<String, String> values = new HashMap<String, String>();
						for (Object alias : fetch.getAttributes().keySet()) {
							String a = (String) alias;
							values.put(a, a.contains("email") ? name + "@example.com" : name);
						}
						((AuthSuccess) response).addExtension(FetchResponse.createFetchResponse(fetch, values));
					}
					manager.sign((AuthSuccess) response);
				}
				ex.getResponseHeaders().set("Location", response.getDestinationUrl(true));
				send(ex, 302, "text/plain", "");
				return;
			} else if ("check_authentication".equals(mode)) {
				response = manager.verify(request);
			} else {
				response = DirectError.createDirectError("Unknown request");
			}
			send(ex, 200, "text/plain", response.keyValueFormEncoding());
		} catch (Exception e) {
			// Errors get a 400 here, checkid requests too. For those, the protocol has a provider
			// send the browser back to return_to with openid.mode=error.
			send(ex, 400, "text/plain", "error:" + e.getMessage() + "\n");
		}
	}

	private static Map<String, String> parameters(HttpExchange ex) throws IOException {
		String query = ex.getRequestURI().getRawQuery();
		if ("POST".equals(ex.getRequestMethod())) {
			InputStream in = ex.getRequestBody();
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			byte[] b = new byte[4096];
			for (int n; (n = in.read(b)) > 0;) {
				body.write(b, 0, n);
			}
			query = body.toString("UTF-8");
		}
		Map<String, String> params = new LinkedHashMap<String, String>();
		if (query != null) {
			for (String pair : query.split("&")) {
				int i = pair.indexOf('=');
				if (i > 0) {
					params.put(URLDecoder.decode(pair.substring(0, i), "UTF-8"), URLDecoder.decode(pair.substring(i + 1), "UTF-8"));
				}
			}
		}
		return params;
	}

	private static void send(HttpExchange ex, int status, String type, String text) throws IOException {
		byte[] bytes = text.getBytes("UTF-8");
		ex.getResponseHeaders().set("Content-Type", type + "; charset=UTF-8");
		ex.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
		if (bytes.length > 0) {
			OutputStream out = ex.getResponseBody();
			out.write(bytes);
			out.close();
		}
		ex.close();
	}
}
