package com.rennero.raymedi.common.util;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Keeps the local language resource files up to date from the i18n resource server.
 */
public final class I18NUtil {

	private static final Logger logger = Logger.getLogger(I18NUtil.class.getName());

	private static final int CONNECT_TIMEOUT_MS = 15000;

	private static final int READ_TIMEOUT_MS = 60000;

	/**
	 * 10 * 1024 * 1024 = 10,485,760 bytes.
	 */
	private static final int MAX_RESOURCE_BYTES = 10 * 1024 * 1024;

	private I18NUtil() {
	}

	/**
	 * Download the resources of one language and store them as the local resource file that
	 * {@link Lang} reads ({@link Lang#getLocalResourceFile(String)}). The URL is
	 * &lt;I18N_RESOURCE_BASE_URL&gt;?lang_code=&lt;LANG&gt;; the answer must be a properties file
	 * (UTF-8) with at least one entry. The previous file is replaced only when the download is
	 * complete and valid. Call {@link Lang#clearCache()} afterwards to use it.
	 *
	 * @param pResourceUrl - the URL with its lang_code parameter
	 * @throws Exception - on a bad URL, an HTTP error or an invalid answer
	 */
	public static void updateLocalResource(String pResourceUrl) throws Exception {
		if (pResourceUrl == null) {
			throw new IllegalArgumentException("resource URL is null");
		}
		URL url = new URL(pResourceUrl);
		String protocol = url.getProtocol();
		// Other schemes such as file: or jar: are refused before any connection is opened.
		if (!"http".equalsIgnoreCase(protocol) && !"https".equalsIgnoreCase(protocol)) {
			throw new IllegalArgumentException("Only http(s) resource URLs are allowed: " + pResourceUrl);
		}
		String langCode = getLangCode(url.getQuery());
		if (langCode == null) {
			throw new IllegalArgumentException("No valid lang_code in the resource URL: " + pResourceUrl);
		}

		byte[] content = download(url);

		Properties messages = new Properties();
		// Parsed before the local file is touched. An empty answer, or one with no entries, throws
		// and leaves the old file in place.
		messages.load(new InputStreamReader(new ByteArrayInputStream(content), StandardCharsets.UTF_8));
		if (messages.isEmpty()) {
			throw new Exception("The resource for lang_code=" + langCode + " has no entries");
		}

		File target = Lang.getLocalResourceFile(langCode);
		File dir = target.getParentFile();
		if (dir != null && !dir.isDirectory() && !dir.mkdirs()) {
			throw new IOException("Could not create the directory " + dir);
		}
		// The temporary file lies in the target's directory, and the target is replaced only after
		// the whole content is written.
		File temp = File.createTempFile(target.getName(), ".tmp", dir);
		try {
			OutputStream out = new FileOutputStream(temp);
			try {
				out.write(content);
			} finally {
				out.close();
			}
			Files.move(temp.toPath(), target.toPath(), StandardCopyOption.REPLACE_EXISTING);
		} finally {
			// After a successful move the temp file no longer exists, so this only removes it when
			// writing or moving failed.
			if (temp.exists() && !temp.delete()) {
				logger.log(Level.WARNING, "Could not delete " + temp);
			}
		}
		logger.log(Level.INFO, "Updated local resource " + target + " (" + messages.size() + " entries) from " + pResourceUrl);
	}

	private static String getLangCode(String pQuery) throws Exception {
		if (pQuery == null) {
			return null;
		}
		String[] params = pQuery.split("&");
		for (int i = 0; i < params.length; i++) {
			int eq = params[i].indexOf('=');
			// eq > 0 skips parameters with an empty name. The first lang_code parameter is used
			// even when its value is invalid.
			if (eq > 0 && "lang_code".equals(params[i].substring(0, eq))) {
				// Decoded before the check below, so an encoded character is checked as the
				// character it stands for, e.g. en%5FUS as en_US.
				String code = URLDecoder.decode(params[i].substring(eq + 1), "UTF-8").trim();
				// the code becomes part of a file name
				if (code.length() == 0 || code.length() > 10 || !code.matches("[A-Za-z0-9_-]+")) {
					return null;
				}
				return code;
			}
		}
		return null;
	}

	private static byte[] download(URL pUrl) throws IOException {
		HttpURLConnection connection = (HttpURLConnection) pUrl.openConnection();
		connection.setConnectTimeout(CONNECT_TIMEOUT_MS);
		connection.setReadTimeout(READ_TIMEOUT_MS);
		// Redirects are not followed: a 3xx answer is not 200 and fails, so the download never
		// leaves the given host.
		connection.setInstanceFollowRedirects(false);
		connection.setRequestMethod("GET");
		InputStream in = null;
		try {
			int status = connection.getResponseCode();
			if (status != HttpURLConnection.HTTP_OK) {
				throw new IOException("HTTP " + status + " from " + pUrl);
			}
			in = connection.getInputStream();
			ByteArrayOutputStream buffer = new ByteArrayOutputStream(8192);
			byte[] chunk = new byte[8192];
			int read;
			while ((read = in.read(chunk)) != -1) {
				buffer.write(chunk, 0, read);
				// Checked after every chunk, so at most one chunk over the limit is buffered
				// before the read stops.
				if (buffer.size() > MAX_RESOURCE_BYTES) {
					throw new IOException("Resource larger than " + MAX_RESOURCE_BYTES + " bytes: " + pUrl);
				}
			}
			return buffer.toByteArray();
		} finally {
			if (in != null) {
				in.close();
			}
			connection.disconnect();
		}
	}
}
