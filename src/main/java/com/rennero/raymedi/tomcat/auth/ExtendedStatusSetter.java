package com.rennero.raymedi.tomcat.auth;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * A realm that can tell the login error page why a login failed.
 * ExtendedStatusFormAuthenticator calls it before forwarding to the form error page.
 */
public interface ExtendedStatusSetter {

	/**
	 * Puts the failure message of the given user's last login, if any, into the request and session.
	 */
	void setExtendedStatus(String username, HttpServletRequest request, HttpServletResponse response);
}
