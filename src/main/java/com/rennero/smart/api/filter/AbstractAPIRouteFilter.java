/*
 * Normalises an API request path so it carries a version segment, stores the version, path, HTTP
 * method and resource name as request attributes, and passes the request through route,
 * authentication and authorization checks that subclasses supply. doFilter takes the version from
 * the path info via resolveVersionedPath, else from the servlet path, else "v1", and rebuilds the
 * path when the path info had none. Checks run in the order route (404), authentication (401),
 * authorization (403), and an exception from either user check is answered with 500. Only a
 * request that passes every check reaches the chain.
 */
package com.rennero.smart.api.filter;

import com.rennero.smart.api.core.APIRoutes;
import com.rennero.smart.api.util.APIUtils;

import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public abstract class AbstractAPIRouteFilter implements Filter {

	/**
	 * Accepts paths of slashes and word characters that start with a slash; group 1 captures a
	 * version only when it is the very first segment, as in "/v2/orders", and the last group holds
	 * the rest.
	 */
	private static final Pattern PREFIXED_PATH_PATTERN = Pattern.compile("^/(v[0-9]+)?([/\\w]+)$");
	/**
	 * Version as the final segment, e.g. "orders/v3"; group 2 is null when the path ends in a bare
	 * slash.
	 */
	private static final Pattern SUFFIXED_PATH_PATTERN = Pattern.compile("^([/\\w]+)/(v[0-9]+)?$");
	private static final Pattern VERSION_PATTERN = Pattern.compile("v(\\d+)");
	/**
	 * Matched anywhere in the path, not only at the end, so "/api/123/items" also counts as having
	 * an id.
	 */
	private static final Pattern ID_PATTERN = Pattern.compile("/(\\d+)");
	private static final Logger LOGGER = Logger.getLogger("AbstractAPIRouteFilter.class");

	public abstract void init(FilterConfig filterConfig);

	/* Cases to handle. 
	1: context/api/resource 
	2: context/api/v1/resource 
	3: context/api/resource/v1 
	4: context/api/v1/api/resource 
	5: context/api/api/api/resource 
	6: context/api/api/resource  
	7: context/api/resource/sub1/sub2 
	8: context/api/resource/sub1/123 / context/api/resource/123/sub1 
	9: context/api/api/resource/123 (reqPATH) / resource (servelet)  
	*/

	@Override
	public void doFilter(ServletRequest request, ServletResponse response, FilterChain chain)
			throws IOException, ServletException {
		long begin = System.currentTimeMillis();
		final HttpServletRequest req = (HttpServletRequest) request;
		final HttpServletResponse resp = (HttpServletResponse) response;

		String reqPath = req.getPathInfo();
		String servletPath = req.getServletPath();

		String apiVersion;

		// An empty result means no version was found; a path info that already has a version is
		// kept as is, otherwise the path is rebuilt below even when the version came from the
		// servlet path.
		if ((apiVersion = resolveVersionedPath(reqPath)).length() == 0) {
			// No version in the path info; try the servlet path instead.
			if ((apiVersion = resolveVersionedPath(servletPath)).length() == 0) {
				// Default to version one for non versioned calls
				apiVersion = "v1";
			}

			// cases 4 and 9: insert the version before the resource (and its id, if any)
			String[] arrReqPATH = reqPath.split("/");
			String pathInfo = "";
			Matcher matchId = ID_PATTERN.matcher(reqPath);
			int len = arrReqPATH.length - 1;
			boolean hasId = false;
			if (matchId.find()) {
				// With an id the last two segments are kept together: "/api/orders/123" becomes
				// "/api/" followed by "v1/orders/123".
				len = arrReqPATH.length - 2;
				hasId = true;
			}
			for (int i = 0; i < len; i++) {
				pathInfo += arrReqPATH[i] + "/";
			}
			// Without an id, "/api/orders" splits to ["", "api", "orders"], the loop builds
			// "/api/", and the version goes before the last segment, giving "/api/v1/orders".
			if (hasId) {
				pathInfo += apiVersion + "/" + arrReqPATH[arrReqPATH.length - 2] + "/" + arrReqPATH[arrReqPATH.length - 1];
			} else {
				pathInfo += apiVersion + "/" + arrReqPATH[arrReqPATH.length - 1];
			}

			reqPath = pathInfo;
		}

		// PATH_INFO holds the rebuilt path, not the container's getPathInfo().
		request.setAttribute("API_VERSION", apiVersion);
		request.setAttribute("PATH_INFO", reqPath);

		String httpMethod = APIUtils.getHttpMethod(req);
		request.setAttribute("HTTP_METHOD", httpMethod);

		// The route check sees the rebuilt, versioned path, so subclasses validate against the
		// normalised form.
		if (!isRouteValid(httpMethod, reqPath)) {
			resp.sendError(HttpServletResponse.SC_NOT_FOUND);
			return;
		}

		/* Split the request path at the version segment; the resource name is the first segment after it. */
		String[] resources = reqPath.split("v(\\d+)/");
		// Example: "/api/v1/orders/123" splits into ["/api/", "orders/123"], giving the resource
		// name "orders".
		String[] sub_resources = resources[1].split("/");
		String resourceName = sub_resources[0];

		request.setAttribute("API_RESOURCE", resourceName);

		// Authentication is checked before authorization, and each runs only when APIRoutes
		// requires it for this resource and method.
		if (APIRoutes.isAuthenticationRequired(resourceName, httpMethod)) {
			try {
				if (!isAuthenticatedUser(req)) {
					resp.sendError(HttpServletResponse.SC_UNAUTHORIZED);
					return;
				}
			} catch (Exception exp) {
				resp.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
				return;
			}
		}

		if (APIRoutes.isAuthorizationRequired(resourceName, httpMethod)) {
			try {
				if (!isAuthorizedUser(req)) {
					resp.sendError(HttpServletResponse.SC_FORBIDDEN);
					return;
				}
			} catch (Exception exp) {
				resp.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
				return;
			}
		}

		chain.doFilter(request, response);

		// Timing and the log line are reached only when the chain returns normally; early error
		// responses skip them, and the logged path is the container's original path info.
		long end = System.currentTimeMillis();

		LOGGER.log(Level.INFO, " =============== Request filter time : " + (end - begin)
				+ " milliseconds. : " + req.getPathInfo());

	}

	@Override
	public abstract void destroy();

	/**
	 * Gets the method from APIUtils and the rebuilt path; false ends the request with 404 before
	 * any user check.
	 */
	protected abstract boolean isRouteValid(String requestMethod, String requestPath);

	/**
	 * False gives 401; a thrown exception gives 500.
	 */
	protected abstract boolean isAuthenticatedUser(HttpServletRequest request) throws Exception;

	/**
	 * Called only after authentication passed or was not required; false gives 403, an exception
	 * 500.
	 */
	protected abstract boolean isAuthorizedUser(HttpServletRequest request) throws Exception;

	/**
	 * Returns the version segment found in the path, or an empty string when there is none. Trace:
	 * "/api/v1/orders" leaves group 1 null because "api" follows the slash, so "api/" is stripped
	 * from "api/v1/orders" and the first "v<digits>" match, "v1", is returned.
	 */
	private static String resolveVersionedPath(String uriPath) {

		String apiVersion = "";

		Matcher prefixed_matcher = PREFIXED_PATH_PATTERN.matcher(uriPath);
		Matcher suffixed_matcher = SUFFIXED_PATH_PATTERN.matcher(uriPath);

		if (prefixed_matcher.matches()) {
			if (prefixed_matcher.group(1) != null) {
				apiVersion = prefixed_matcher.group(1);
			} else {
				Matcher version_matcher = VERSION_PATTERN.matcher(prefixed_matcher.group(prefixed_matcher.groupCount()).replace("api/", ""));
				if (version_matcher.find()) {
					String[] arrReqPATH = prefixed_matcher.group(prefixed_matcher.groupCount()).replace("api/", "").split("/");
					int len;
					if (prefixed_matcher.group(prefixed_matcher.groupCount()).contains("api/")) {
						len = arrReqPATH.length;
					} else {
						Matcher matchId = ID_PATTERN.matcher(prefixed_matcher.group(prefixed_matcher.groupCount()).replace("api/", ""));
						len = arrReqPATH.length - 1;
						if (matchId.find()) {
							len = arrReqPATH.length - 2;
						}
					}
					for (int i = 0; i < len; i++) {
						apiVersion += arrReqPATH[i] + "/";
					}
					apiVersion = version_matcher.group();
				}
			}
		} else {
			// Reached only when the prefixed pattern fails; that pattern accepts every path of
			// slashes and word characters that starts with a slash, so this branch can match only
			// such paths without a leading slash.
			if (suffixed_matcher.matches()) {
				if (suffixed_matcher.group(suffixed_matcher.groupCount()) != null) {
					apiVersion = suffixed_matcher.group(suffixed_matcher.groupCount());
				}
			}
		}

		return apiVersion;
	}

}
