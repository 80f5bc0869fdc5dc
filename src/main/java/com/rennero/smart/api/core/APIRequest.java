package com.rennero.smart.api.core;

import com.rennero.smart.api.metamodel.Resource;
import com.rennero.smart.api.util.APIUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.ServletRequest;
import javax.servlet.http.HttpServletRequest;

/**
 * One API call as the handlers see it: the resource, the path parameters after it, the query parameters
 * (fields, search, orderBy, page, limit) and the JSON body.
 */
public class APIRequest {

	private static final int DEFAULT_LIMIT = 50;

	private final HttpServletRequest request;
	private final Resource resource;
	private final String[] resourceParams;
	private final Object rawData;

	/**
	 * @param resourceParams the path segments after the resource name (an id first)
	 * @param rawData the parsed JSON body (a Map or a List), or null
	 */
	public APIRequest(HttpServletRequest request, Resource resource, String[] resourceParams, Object rawData) {
		this.request = request;
		this.resource = resource;
		this.resourceParams = resourceParams;
		this.rawData = rawData;
	}

	public ServletRequest getRequest() {
		return request;
	}

	public Resource getResource() {
		return resource;
	}

	public String getAPIVersion() {
		return (String) request.getAttribute("API_VERSION");
	}

	public String getPathInfo() {
		return (String) request.getAttribute("PATH_INFO");
	}

	public String getMethod() {
		return (String) request.getAttribute("HTTP_METHOD");
	}

	public Object getAttribute(String name) {
		return request.getAttribute(name);
	}

	public String getHeader(String name) {
		return request.getHeader(name);
	}

	public String getParameter(String name) {
		return request.getParameter(name);
	}

	public String getTenant() {
		return APIUtils.getTenant(request);
	}

	/** @return the data source named by the dataContext parameter, or null */
	public String getDataContext() {
		return request.getParameter("dataContext");
	}

	/** @return the caller's time zone (header X-Time-Zone), or null */
	public String getTenantTimeZoneId() {
		return request.getHeader("X-Time-Zone");
	}

	/** @return the fields parameter split at commas, or null */
	public String[] getFields() {
		String fields = request.getParameter("fields");
		if (fields == null || fields.trim().length() == 0) {
			return null;
		}
		// Spaces around commas are dropped. Example: " a , b " gives ["a", "b"].
		return fields.trim().split("\\s*,\\s*");
	}

	public String getOrderBy() {
		return request.getParameter("orderBy");
	}

	/** @return the page parameter (1 when absent) */
	public int getPage() {
		return intParameter("page", 1);
	}

	/** @return the limit parameter (50 when absent) */
	public int getLimit() {
		return intParameter("limit", DEFAULT_LIMIT);
	}

	private int intParameter(String name, int defaultValue) {
		String value = request.getParameter(name);
		// Blank uses the default. A non-numeric value throws NumberFormatException.
		return (value == null || value.trim().length() == 0) ? defaultValue : Integer.parseInt(value.trim());
	}

	/**
	 * @return the search criteria by conjunction: every search parameter, split at ';', under "AND"
	 */
	public Map<String, List<String>> getSearchParams() {
		// Always returns a map, which is empty when no search parameter is sent.
		Map<String, List<String>> params = new LinkedHashMap<String, List<String>>();
		String[] values = request.getParameterValues("search");
		if (values != null) {
			List<String> criteria = new ArrayList<String>();
			for (String value : values) {
				// Example: search=a;b and search=c give AND: [a, b, c]. Blank pieces are dropped.
				for (String criterion : value.split(";")) {
					if (criterion.trim().length() > 0) {
						criteria.add(criterion.trim());
					}
				}
			}
			params.put("AND", criteria);
		}
		return params;
	}

	public String[] getResourceParams() {
		return resourceParams;
	}

	/** @return the record id of the path (the first path segment after the resource), or null */
	public String getResourceId() {
		// resourceParams must not be null.
		return resourceParams.length > 0 ? resourceParams[0] : null;
	}

	public boolean isSearchById() {
		// Any GET with at least one path segment counts as a lookup by id.
		return "GET".equalsIgnoreCase(getMethod()) && resourceParams.length > 0;
	}

	/** @return true when the body is a JSON array (several records) */
	public boolean isBulkOperation() {
		// A JSON object (Map) or no body gives false.
		return rawData instanceof List;
	}

	public Object getRawData() {
		return rawData;
	}

	@Override
	public String toString() {
		// The method comes from the HTTP_METHOD attribute, not from the servlet request's own
		// method.
		return getMethod() + " " + resource.getId() + " " + Arrays.toString(resourceParams);
	}
}
