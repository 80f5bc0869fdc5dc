package com.rennero.common.license.util;

import com.rennero.raymedi.common.util.DatabaseUtil;

import java.io.IOException;
import java.net.InetAddress;
import java.sql.Connection;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;

/**
 * Time and host helpers of the licence module.
 */
public final class LicenseUtil {

	private static final Logger logger = Logger.getLogger(LicenseUtil.class.getName());

	private LicenseUtil() {
	}

	/** Now, in the licence time zone (Asia/Kolkata). No NTP time source is configured on this install. */
	public static DateTime getCurrentTime(boolean useNTP) throws IOException {
		if (useNTP) {
			// Callers passing true always get this exception. License.isExpired then treats the
			// licence as expired.
			throw new IOException("No NTP time source is configured");
		}
		return new DateTime(DateTimeZone.forID("Asia/Kolkata"));
	}

	/** A host name (port allowed) that is neither an IP address nor a local name. */
	public static boolean isExternalDomainName(String host) {
		String name = stripPort(host);
		// Text of only digits and dots is taken as an IP address. A name without a dot counts as
		// local.
		if (name == null || name.isEmpty() || name.matches("[0-9.]+") || name.indexOf('.') < 0) {
			return false;
		}
		String lower = name.toLowerCase();
		// The last label must be two or more letters: "a.b.co" passes, "host.lan1" does not.
		return !lower.equals("localhost") && !lower.endsWith(".localhost") && !lower.endsWith(".local")
				&& lower.substring(lower.lastIndexOf('.') + 1).matches("[a-z]{2,}");
	}

	/** An IPv4 address (port allowed) outside the private, loopback and link-local ranges. */
	public static boolean isValidExternalIPv4Address(String host) {
		String ip = stripPort(host);
		if (ip == null || !ip.matches("(\\d{1,3})\\.(\\d{1,3})\\.(\\d{1,3})\\.(\\d{1,3})")) {
			return false;
		}
		String[] part = ip.split("\\.");
		int[] b = new int[4];
		for (int i = 0; i < 4; i++) {
			b[i] = Integer.parseInt(part[i]);
			if (b[i] > 255) {
				return false;
			}
		}
		// Excludes 0/8, 10/8, 127/8, 169.254/16, 172.16/12, 192.168/16, and everything from 224
		// up.
		return !(b[0] == 0 || b[0] == 10 || b[0] == 127 || (b[0] == 169 && b[1] == 254) || (b[0] == 172 && b[1] >= 16 && b[1] <= 31)
				|| (b[0] == 192 && b[1] == 168) || b[0] >= 224);
	}

	/** Keeps the server's host name and address (from the request's Host header) in project_properties SERVER_NAME / SERVER_IP
	 * (written through DatabaseUtil's own connection; the callers pass none). */
	public static void storeServerIdentifiers(Connection connection, String host) {
		try {
			String name = stripPort(host);
			if (name == null || name.isEmpty()) {
				return;
			}
			DatabaseUtil.setProjectProperty("SERVER_NAME", name);
			// SERVER_NAME is already written by this point. If the name cannot be resolved, the
			// error is logged and SERVER_IP keeps its old value.
			DatabaseUtil.setProjectProperty("SERVER_IP", InetAddress.getByName(name).getHostAddress());
		} catch (Exception e) {
			logger.log(Level.SEVERE, "Unable to store the server identifiers", e);
		}
	}

	private static String stripPort(String host) {
		if (host == null) {
			return null;
		}
		String h = host.trim();
		int colon = h.lastIndexOf(':');
		// Only a single colon after the first character is read as a port, so "::1" and ":80" are
		// left whole.
		if (colon > 0 && h.indexOf(':') == colon) {
			h = h.substring(0, colon);
		}
		return h;
	}
}
