package com.rennero.ecommerce.util;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.rennero.ecommerce.model.NotificationServiceAttributes;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Sends a notification to the e-commerce notification service: a JSON POST to NS_URL with the NS_TOKEN in the
 * X-Auth-Token header.
 */
public final class NotificationUtils {

	private static final Logger logger = Logger.getLogger(NotificationUtils.class.getName());
	/**
	 * Applies separately to connecting and to each read.
	 */
	private static final int TIMEOUT_MILLIS = 10000;

	private NotificationUtils() {
	}

	/**
	 * @return true when the service accepted the notification (2xx)
	 */
	public static boolean send(NotificationServiceAttributes attributes) {
		// Only the URL is required; every other field may be null.
		if (attributes.getNsUrl() == null) {
			logger.log(Level.SEVERE, "Notification service URL (NS_URL) is not set");
			return false;
		}
		Map<String, Object> body = new LinkedHashMap<String, Object>();
		body.put("customerId", attributes.getCustomerId());
		body.put("skewCode", attributes.getSkewCode());
		body.put("type", attributes.getType());
		body.put("message", attributes.getNsMsg());
		HttpURLConnection connection = null;
		try {
			connection = (HttpURLConnection) new URL(attributes.getNsUrl()).openConnection();
			connection.setConnectTimeout(TIMEOUT_MILLIS);
			connection.setReadTimeout(TIMEOUT_MILLIS);
			connection.setRequestMethod("POST");
			connection.setDoOutput(true);
			connection.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
			if (attributes.getNsToken() != null) {
				connection.setRequestProperty("X-Auth-Token", attributes.getNsToken());
			}
			OutputStream out = connection.getOutputStream();
			try {
				out.write(new ObjectMapper().writeValueAsBytes(body));
			} finally {
				out.close();
			}
			int status = connection.getResponseCode();
			// The body is not read. The stream is only closed so the connection is released. From
			// 400 up the error stream is used, and it may be null.
			InputStream in = status < 400 ? connection.getInputStream() : connection.getErrorStream();
			if (in != null) {
				in.close();
			}
			logger.log(Level.INFO, "Notification service answered " + status);
			// Only 2xx counts as accepted; every other status returns false.
			return status >= 200 && status < 300;
		} catch (Exception e) {
			logger.log(Level.SEVERE, "Unable to reach the notification service " + attributes.getNsUrl(), e);
			return false;
		} finally {
			if (connection != null) {
				connection.disconnect();
			}
		}
	}
}
