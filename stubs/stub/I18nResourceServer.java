/*
 * Stand-in for the i18n resource server (project property I18N_RESOURCE_BASE_URL), the outside server
 * UpdateLocalResourceServlet fetches language resources from. It serves the files of a folder:
 *   GET /i18n?lang_code=<CODE>  the file <folder>/ApplicationResources_<CODE>.properties; 404 when there is none
 * Start: java stub.I18nResourceServer [port] [folder] (defaults 9035 and stubs/i18n).
 */
package stub;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

public class I18nResourceServer {

	private final HttpServer server;
	private final File folder;

	private I18nResourceServer(int port, File folder) throws IOException {
		this.folder = folder;
		server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
		server.createContext("/i18n", this::resource);
		server.start();
	}

	public static I18nResourceServer start(int port, File folder) throws IOException {
		return new I18nResourceServer(port, folder);
	}

	public void stop() {
		server.stop(0);
	}

	private void resource(HttpExchange exchange) throws IOException {
		String query = exchange.getRequestURI().getQuery();
		String code = null;
		for (String param : query == null ? new String[0] : query.split("&")) {
			if (param.startsWith("lang_code=")) {
				code = param.substring("lang_code=".length());
			}
		}
		File file = code != null && code.matches("[A-Za-z0-9_-]+")
				? new File(folder, "ApplicationResources_" + code.toUpperCase() + ".properties") : null;
		byte[] body = file != null && file.isFile() ? Files.readAllBytes(file.toPath()) : "not found".getBytes("UTF-8");
		exchange.getResponseHeaders().set("Content-Type", "text/plain; charset=UTF-8");
		exchange.sendResponseHeaders(file != null && file.isFile() ? 200 : 404, body.length);
		OutputStream out = exchange.getResponseBody();
		out.write(body);
		out.close();
	}

	public static void main(String[] args) throws Exception {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 9035;
		File folder = new File(args.length > 1 ? args[1] : "stubs/i18n");
		start(port, folder);
		System.out.println("i18n resource server on http://localhost:" + port + "/i18n serving " + folder.getAbsolutePath());
	}
}
