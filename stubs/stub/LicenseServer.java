/*
 * Stand-in for the licence server and the SAM sync server (outside servers that can't be had here). It refuses
 * everything, in the form the program reads as a refusal:
 *   GET  /lic_online.php?s=...                      (activation, update, periodic check) -> encoded {"status":"FAIL",...}
 *   GET  /license_module/addonActivation.php?req_list=... (add-ons)                      -> encoded {"error_code",...}
 *   GET  /get_master_data.php?purpose=...           (roles)                             -> {"status":"0","message":...}
 *   POST /employee_sync.php, /outlet_group_sync.php (SAM syncs)                         -> {"status":"0","message":...}
 *   POST /addon_user_provisioning.php               (add-on provisioning sync)          -> {"status":"failure",...}
 * Messages are URL-safe Base64 of their text, as LicenseEncryptionUtil encodes them.
 * GET /requests lists what was received, one "path|decoded request" line each.
 * Start: java stub.LicenseServer [port] (default 9040).
 */
package stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.List;

public class LicenseServer {

	public static final String REFUSAL = "This installation is not licensed. Contact the vendor to purchase a license.";

	public final List<String> requests = Collections.synchronizedList(new ArrayList<String>());
	private final HttpServer server;

	private LicenseServer(int port) throws IOException {
		server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
		server.createContext("/", this::handle);
		server.start();
	}

	/** Starts the server on localhost:port. */
	public static LicenseServer start(int port) throws IOException {
		return new LicenseServer(port);
	}

	public void stop() {
		server.stop(0);
	}

	public static void main(String[] args) throws Exception {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 9040;
		start(port);
		System.out.println("License server stand-in on localhost:" + port);
	}

	private void handle(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath();
		String query = ex.getRequestURI().getRawQuery();
		String answer;
		if (path.endsWith("/requests")) {
			StringBuilder sb = new StringBuilder();
			synchronized (requests) {
				for (String r : requests) {
					sb.append(r).append('\n');
				}
			}
			answer = sb.toString();
		} else {
			String payload = "POST".equals(ex.getRequestMethod()) ? read(ex.getRequestBody()) : param(query);
			requests.add(path + "|" + decode(payload));
			if (path.endsWith("/lic_online.php")) {
				answer = encode("<RES>{\"status\":\"FAIL\",\"error_code\":\"LIC_REFUSED\",\"error_message\":\"" + REFUSAL + "\"}</RES>");
			} else if (path.endsWith("/addonActivation.php")) {
				answer = encode("{\"error_code\":\"LIC_REFUSED\",\"error_message\":\"" + REFUSAL + "\"}");
			} else if (path.endsWith("/addon_user_provisioning.php")) {
				answer = "{\"status\":\"failure\",\"error_message\":\"" + REFUSAL + "\"}";
			} else {
				answer = "{\"status\":\"0\",\"message\":\"" + REFUSAL + "\"}";
			}
		}
		byte[] b = answer.getBytes(StandardCharsets.UTF_8);
		ex.sendResponseHeaders(200, b.length);
		OutputStream os = ex.getResponseBody();
		os.write(b);
		os.close();
	}

	private static String param(String query) throws IOException {
		if (query == null) {
			return "";
		}
		int eq = query.indexOf('=');
		return URLDecoder.decode(eq < 0 ? query : query.substring(eq + 1), "UTF-8");
	}

	private static String read(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] b = new byte[8192];
		for (int n; (n = in.read(b)) > 0;) {
			out.write(b, 0, n);
		}
		return out.toString("UTF-8");
	}

	private static String encode(String text) {
		return Base64.getUrlEncoder().withoutPadding().encodeToString(text.getBytes(StandardCharsets.UTF_8));
	}

	private static String decode(String text) {
		try {
			return new String(Base64.getUrlDecoder().decode(text.trim()), StandardCharsets.UTF_8);
		} catch (IllegalArgumentException e) {
			return text;
		}
	}
}
