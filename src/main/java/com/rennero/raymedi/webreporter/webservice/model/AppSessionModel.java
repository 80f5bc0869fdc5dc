package com.rennero.raymedi.webreporter.webservice.model;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.servlet.http.HttpSession;

/**
 * A session opened from the WebReporter app (LicenseFilter), kept by session id in active_session.
 */
public class AppSessionModel {

	/** Sessions opened from the app, by session id. */
	public static final Map<String, AppSessionModel> active_session = new ConcurrentHashMap<String, AppSessionModel>();

	private String loginId;
	private String appName;
	private String deviceName;
	private String ipAddress;
	/**
	 * Kept as text, in whatever format the caller sets.
	 */
	private String loginTime;
	private String sessionId;
	/**
	 * Holds the container's session itself, so an entry in active_session keeps that session
	 * reachable until the entry is removed.
	 */
	private HttpSession session;

	public void setLoginId(String loginId) {
		this.loginId = loginId;
	}

	public void setAppName(String appName) {
		this.appName = appName;
	}

	public void setDeviceName(String deviceName) {
		this.deviceName = deviceName;
	}

	public void setIpAddress(String ipAddress) {
		this.ipAddress = ipAddress;
	}

	public void setLoginTime(String loginTime) {
		this.loginTime = loginTime;
	}

	public void setSessionId(String sessionId) {
		this.sessionId = sessionId;
	}

	public void setSession(HttpSession session) {
		this.session = session;
	}
}
