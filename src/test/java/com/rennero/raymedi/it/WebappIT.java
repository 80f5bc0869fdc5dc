package com.rennero.raymedi.it;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.junit.Test;

/** The packaged webapp, started in Tomcat 6 by the build, serves its precompiled pages. */
public class WebappIT {

	static final String BASE = System.getProperty("app.url", "http://localhost:8080/raymedi");

	static String get(String path, int expected) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(BASE + path).openConnection();
		assertEquals(path, expected, c.getResponseCode());
		InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] b = new byte[8192];
		for (int n; in != null && (n = in.read(b)) > 0;) {
			out.write(b, 0, n);
		}
		return out.toString("UTF-8");
	}

	@Test
	public void accessDeniedPageAnswers() throws Exception {
		String page = get("/common/pages/accessDenied.jsp", 200);
		assertTrue(page, page.contains("<title>Access Denied</title>"));
	}
}
