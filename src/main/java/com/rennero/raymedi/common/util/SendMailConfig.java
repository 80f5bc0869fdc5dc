package com.rennero.raymedi.common.util;

/**
 * The SMTP settings one mail is sent with (host, port and login), as read from project_properties or a form.
 */
public class SendMailConfig {
	/**
	 * The only constructor overwrites every default below. postMail logs in only when both flags
	 * are true and the user is not blank.
	 */
	public String SMTP_HOST_NAME = null;
	public String SMTP_AUTH_USER = null;
	public String SMTP_AUTH_PWD = null;
	public int SMTP_PORT = 25;
	public boolean SMTP_AUTH_ENABLED = false;
	public boolean SMTP_LOGIN_REQUIRED = false;

	public SendMailConfig(String hostName, String authUser, String authPwd, int port, boolean authEnabled,
			boolean loginRequired) {
		SMTP_HOST_NAME = hostName;
		SMTP_AUTH_USER = authUser;
		SMTP_AUTH_PWD = authPwd;
		SMTP_PORT = port;
		SMTP_AUTH_ENABLED = authEnabled;
		SMTP_LOGIN_REQUIRED = loginRequired;
	}
}
