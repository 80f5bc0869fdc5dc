package com.rennero.raymedi.common.util;

/**
 * A logged-in user's session, kept by ApplicationConfig by token.
 */
public class LoginSessionInfo {

	private final String remoteUser;
	private final String sessionID;
	/**
	 * Milliseconds since the epoch, starting at creation time. This is the only field that
	 * changes.
	 */
	private long lastAccessedTime;

	/**
	 * @param remoteUser the user's login name
	 * @param sessionID the HTTP session id
	 */
	public LoginSessionInfo(String remoteUser, String sessionID) {
		this.remoteUser = remoteUser;
		this.sessionID = sessionID;
		this.lastAccessedTime = System.currentTimeMillis();
	}

	public String getRemoteUser() {
		return remoteUser;
	}

	public String getSessionID() {
		return sessionID;
	}

	public long getLastAccessedTime() {
		return lastAccessedTime;
	}

	public void setLastAccessedTime(long lastAccessedTime) {
		this.lastAccessedTime = lastAccessedTime;
	}
}
