/*
 * Replaces Tomcat form login's error-page step. When the context's realm implements
 * ExtendedStatusSetter, the realm receives the submitted user name and the underlying servlet
 * request and response, so it can attach failure details before the configured error page is shown
 * by forwarding.
 */
package com.rennero.raymedi.tomcat.auth;

import javax.servlet.RequestDispatcher;

import org.apache.catalina.Realm;
import org.apache.catalina.authenticator.FormAuthenticator;
import org.apache.catalina.connector.Request;
import org.apache.catalina.connector.Response;
import org.apache.catalina.deploy.LoginConfig;

public class ExtendedStatusFormAuthenticator extends FormAuthenticator {

	protected static final String info = "com.ofc.tomcat.ExtendedStatusFormAuthenticator/1.0";

	public String getInfo() {
        return (info);
    }

	protected void forwardToErrorPage(Request request, Response response, LoginConfig config) {

		Realm realm = context.getRealm();
		if (realm instanceof ExtendedStatusSetter) {
			// j_username is the standard form-login field name.
			String username = request.getParameter("j_username");
			System.out.println("ExtendedStatusFormAuthenticator: username="+username);
			((ExtendedStatusSetter)realm).setExtendedStatus(username, request.getRequest(), response.getResponse());
		}
		else {
			System.out.println("realm does not implement ExtendedStatusSetter, NOT setting extended status for error page");
		}

		System.out.println("ExtendedStatusFormAuthenticator: errormesg="+request.getAttribute("com.rennero.raymedi.tomcat.auth.LOGIN_FAILURE_MESSAGE"));
		System.out.println("ExtendedStatusFormAuthenticator: errorpage="+config.getErrorPage());

		// The error page path comes from the login config and is resolved inside this context.
		RequestDispatcher disp = context.getServletContext().getRequestDispatcher(config.getErrorPage());

		try {
		    disp.forward(request.getRequest(), response.getResponse());
		    // Commits the forwarded output; any Throwable from the forward is printed and
		    // swallowed.
		    response.finishResponse();
		}
		catch (Throwable t) {
		    t.printStackTrace();
		}
		
	}
	
}
