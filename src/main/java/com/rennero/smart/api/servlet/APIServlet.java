package com.rennero.smart.api.servlet;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.rennero.smart.api.core.APIRequest;
import com.rennero.smart.api.core.APIResponse;
import com.rennero.smart.api.core.APIRoutes;
import com.rennero.smart.api.filter.APIRouteFilter;
import com.rennero.smart.api.handler.RequestProcessor;
import com.rennero.smart.api.metamodel.Resource;
import com.rennero.smart.api.util.APIErrorCodes;

import java.io.IOException;
import java.util.Arrays;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * The API's front servlet, behind APIRouteFilter: takes the resource and path parameters from the routed path
 * (request attributes API_RESOURCE, PATH_INFO), parses a JSON body, creates the handler APIRoutes names for the
 * resource and method, and lets it answer.
 */
public class APIServlet extends HttpServlet {

	private static final long serialVersionUID = 1L;
	private static final Logger logger = Logger.getLogger(APIServlet.class.getName());

	@Override
	protected void service(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		String resourceName = (String) request.getAttribute("API_RESOURCE");
		String method = (String) request.getAttribute("HTTP_METHOD");
		Resource resource = resourceName == null ? null : APIRoutes.getResource(resourceName);
		// An unknown resource, or a resource with no handler for this method, ends in a plain 404
		// before any body is read.
		String handlerClass = resource == null ? null : APIRoutes.getHandlerClass(resourceName, method);
		if (handlerClass == null) {
			response.sendError(HttpServletResponse.SC_NOT_FOUND);
			return;
		}
		APIRouteFilter.getLoginId(request);

		APIResponse apiResponse = new APIResponse(response);
		Object rawData = null;
		// Only POST, PUT and DELETE bodies are read; a GET body is ignored and rawData stays null.
		if ("POST".equals(method) || "PUT".equals(method) || "DELETE".equals(method)) {
			try {
				rawData = readBody(request);
			} catch (IOException e) {
				logger.log(Level.INFO, "Invalid JSON body", e);
				apiResponse.sendErrorResponse(APIErrorCodes.Errors.INVALID_JSON);
				return;
			}
		}
		String path = (String) request.getAttribute("PATH_INFO");
		// PATH_INFO must hold a version segment such as "v1/"; otherwise index [1] throws.
		// Example: "/api/v1/orders/12/items" gives after = ["orders","12","items"] and
		// resourceParams = ["12","items"], because the resource name is dropped.
		String[] after = path.split("v(\\d+)/")[1].split("/");
		String[] resourceParams = Arrays.copyOfRange(after, 1, after.length);

		RequestProcessor handler;
		try {
			// Each request gets a new handler, so handlers keep no state between calls. The class
			// needs a public no-argument constructor.
			handler = (RequestProcessor) Class.forName(handlerClass).newInstance();
		} catch (Exception e) {
			throw new ServletException("Unable to create the handler " + handlerClass + " of " + resourceName, e);
		}
		logger.log(Level.INFO, method + " " + path + " -> " + handlerClass);
		handler.processRequest(new APIRequest(request, resource, resourceParams, rawData), apiResponse);
	}

	/** @return the JSON body as maps and lists, or null when there is none */
	private static Object readBody(HttpServletRequest request) throws IOException {
		byte[] body = org.apache.commons.io.IOUtils.toByteArray(request.getInputStream());
		// The body is decoded only to test for blankness; a blank body yields null, not a JSON
		// error.
		if (new String(body, "UTF-8").trim().length() == 0) {
			return null;
		}
		// JSON objects become maps and arrays become lists. A parse failure is an IOException,
		// which the caller turns into INVALID_JSON.
		return new ObjectMapper().readValue(body, Object.class);
	}
}
