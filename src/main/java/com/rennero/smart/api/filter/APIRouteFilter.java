package com.rennero.smart.api.filter;

import com.rennero.smart.api.core.APIRoutes;

import javax.servlet.FilterConfig;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

/**
 * The API's route filter: a route is valid when the resource has a handler for the method (APIRoutes); the user
 * is the session's LOGIN_ID or the container's remote user, and is put in the request attribute LOGIN_ID; an
 * authorized user is one with admin rights (session HAS_ADMIN_RIGHTS).
 */
public class APIRouteFilter extends AbstractAPIRouteFilter {

	@Override
	public void init(FilterConfig filterConfig) {
	}

	@Override
	public void destroy() {
	}

	@Override
	protected boolean isRouteValid(String requestMethod, String requestPath) {
		String resourceName = getResourceName(requestPath);
		// The method's case does not matter, because APIRoutes upper-cases it.
		return resourceName != null && APIRoutes.getHandlerClass(resourceName, requestMethod) != null;
	}

	/**
	 * @return the resource of a versioned path (the first segment after /vN/), or null
	 */
	static String getResourceName(String requestPath) {
		// The path is split at the first "v<digits>/" wherever it stands. For example,
		// "/api/v1/orders/12" gives "orders", and a path without a version gives null.
		String[] parts = requestPath.split("v(\\d+)/");
		return parts.length < 2 ? null : parts[1].split("/")[0];
	}

	@Override
	protected boolean isAuthenticatedUser(HttpServletRequest request) throws Exception {
		return getLoginId(request) != null;
	}

	@Override
	protected boolean isAuthorizedUser(HttpServletRequest request) throws Exception {
		// getSession(false) checks the session without ever creating one.
		HttpSession session = request.getSession(false);
		// String.valueOf accepts either Boolean.TRUE or the text "true". A missing attribute
		// becomes "null", which gives false.
		return session != null && "true".equalsIgnoreCase(String.valueOf(session.getAttribute("HAS_ADMIN_RIGHTS")));
	}

	/**
	 * @return the logged-in user (session LOGIN_ID, else the remote user), also set as request attribute LOGIN_ID;
	 *         null when there is none
	 */
	public static String getLoginId(HttpServletRequest request) {
		String loginId = null;
		HttpSession session = request.getSession(false);
		// The session's LOGIN_ID takes precedence over the container's remote user.
		if (session != null && session.getAttribute("LOGIN_ID") != null) {
			loginId = session.getAttribute("LOGIN_ID").toString();
		} else if (request.getRemoteUser() != null) {
			loginId = request.getRemoteUser();
		}
		if (loginId != null) {
			// This is set as a side effect of every check, including isAuthenticatedUser.
			request.setAttribute("LOGIN_ID", loginId);
		}
		return loginId;
	}
}
