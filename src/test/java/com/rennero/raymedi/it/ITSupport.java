package com.rennero.raymedi.it;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;

/** What the integration tests share: HTTP calls to the running webapp and a connection to its database. */
public final class ITSupport {

	/**
	 * Override with -Dapp.url to test a webapp deployed elsewhere.
	 */
	public static final String BASE = System.getProperty("app.url", "http://localhost:8080/raymedi");

	/** The Location header of the last answer of call(), null if it had none. */
	public static String location;

	/** The session cookie (JSESSIONID=...) the last answer set, null if it set none: send it back as a "Cookie" header. */
	public static String setCookie;

	private ITSupport() {
	}

	/** GET (body null) or POST of a form or JSON body; asserts the status and returns the answer's text. */
	public static String call(String path, String body, String contentType, int expected) throws Exception {
		return request(body == null ? "GET" : "POST", path, body, expected, "Content-Type", contentType);
	}

	/** Any method (PUT, DELETE...), with request headers as name/value pairs; as call(...). */
	public static String request(String method, String path, String body, int expected, String... headers) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(BASE + path).openConnection();
		// Redirects are not followed, so a test can assert the 302 itself and read its Location
		// header.
		c.setInstanceFollowRedirects(false);
		c.setRequestMethod(method);
		// Headers are read as name/value pairs; a trailing name without a value is ignored.
		for (int i = 0; i + 1 < headers.length; i += 2) {
			// A null value skips the header, so a GET from call() sends no Content-Type.
			if (headers[i + 1] != null) {
				c.setRequestProperty(headers[i], headers[i + 1]);
			}
		}
		if (body != null) {
			c.setDoOutput(true);
			OutputStream os = c.getOutputStream();
			os.write(body.getBytes("UTF-8"));
			os.close();
		}
		int code = c.getResponseCode();
		location = c.getHeaderField("Location");
		String cookie = c.getHeaderField("Set-Cookie");
		// Only the name=value part before the first ';' is kept, which is the form a Cookie header
		// takes.
		setCookie = cookie == null ? null : cookie.split(";")[0];
		// For 400 and above the body is on the error stream, which can be null; the loop below
		// then reads nothing.
		InputStream in = code < 400 ? c.getInputStream() : c.getErrorStream();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] b = new byte[8192];
		for (int n; in != null && (n = in.read(b)) > 0;) {
			out.write(b, 0, n);
		}
		String text = out.toString("UTF-8");
		// Asserted only after the body is read, so a wrong status reports the server's answer in
		// the message.
		assertEquals(path + ": " + text, expected, code);
		return text;
	}

	public static String get(String path, int expected) throws Exception {
		return call(path, null, null, expected);
	}

	public static String post(String path, String form, int expected) throws Exception {
		return call(path, form, "application/x-www-form-urlencoded", expected);
	}

	/** The database the webapp uses (the settings of src/main/resources/dbconfig.properties). */
	public static Connection db() throws Exception {
		return DriverManager.getConnection("jdbc:mariadb://localhost:3306/raymedi", "raymedi", "raymedi");
	}

	public static void sql(String... statements) throws Exception {
		try (Connection c = db(); Statement s = c.createStatement()) {
			for (String q : statements) {
				s.execute(q);
			}
		}
	}
}
