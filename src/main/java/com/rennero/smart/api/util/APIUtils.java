package com.rennero.smart.api.util;

import com.rennero.raymedi.common.util.ConnectionUtil;

import java.sql.Timestamp;
import java.util.Calendar;
import java.util.TimeZone;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

/**
 * Request and date helpers of the smart.api framework.
 */
public final class APIUtils {

	private static final String METHOD_OVERRIDE_HEADER = "X-HTTP-Method-Override";

	private APIUtils() {
	}

	/**
	 * @return the HTTP method of the request in upper case; a POST may name another method in the
	 *         X-HTTP-Method-Override header
	 */
	public static String getHttpMethod(HttpServletRequest request) {
		String method = request.getMethod();
		String override = request.getHeader(METHOD_OVERRIDE_HEADER);
		// The override is honoured only on POST, and a blank header is ignored. Example: POST with
		// " delete " yields "DELETE".
		if ("POST".equalsIgnoreCase(method) && override != null && override.trim().length() > 0) {
			method = override.trim();
		}
		return method.toUpperCase();
	}

	/**
	 * @return the tenant (data source name) of the request: parameter dsname, else session dsname, else null
	 *         (the default data source)
	 */
	public static String getTenant(HttpServletRequest request) {
		// A request parameter takes precedence over the session value.
		String tenant = request.getParameter("dsname");
		if (tenant == null) {
			// false means no session is created just to look up the tenant.
			HttpSession session = request.getSession(false);
			if (session != null) {
				tenant = (String) session.getAttribute("dsname");
			}
		}
		return tenant;
	}

	/**
	 * @return the vertical of the tenant (setting api.verticalId; 0 = all verticals)
	 */
	public static int getVerticalIdForTenant(String tenant) {
		// The tenant argument is ignored; every tenant gets the same configured value.
		return intSetting("api.verticalId");
	}

	/**
	 * @return the market of the tenant (setting api.marketId; 0 = all markets)
	 */
	public static int getMarketIdForTenant(String tenant) {
		return intSetting("api.marketId");
	}

	private static int intSetting(String key) {
		String value = ConnectionUtil.getDBConfigProperty(key);
		// A missing or blank setting gives 0; a non-numeric value throws NumberFormatException.
		return (value == null || value.trim().length() == 0) ? 0 : Integer.parseInt(value.trim());
	}

	public static Timestamp getCurrentDateTime() {
		return new Timestamp(System.currentTimeMillis());
	}

	/**
	 * @return the current UTC wall-clock time
	 */
	public static Timestamp getCurrentDateTimeAsUTC() {
		Calendar utc = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
		Calendar local = Calendar.getInstance();
		// clear() resets all fields so nothing from the present local time remains; milliseconds
		// are then set explicitly.
		local.clear();
		// The UTC field values are copied into a local-zone calendar, so the Timestamp prints UTC
		// wall-clock time but its epoch value is shifted. Example: in UTC+5:30 at 10:00 UTC it
		// prints 10:00 and holds 04:30 UTC.
		local.set(utc.get(Calendar.YEAR), utc.get(Calendar.MONTH), utc.get(Calendar.DAY_OF_MONTH),
				utc.get(Calendar.HOUR_OF_DAY), utc.get(Calendar.MINUTE), utc.get(Calendar.SECOND));
		local.set(Calendar.MILLISECOND, utc.get(Calendar.MILLISECOND));
		return new Timestamp(local.getTimeInMillis());
	}

	/**
	 * @return the 0-based offset of the first record of a page (pages start at 1)
	 */
	public static int getStartPosition(int page, int limit) {
		// Page 0, 1 or a negative page gives 0. Example: page 3 with limit 20 gives 40.
		return (page < 2) ? 0 : ((page - 1) * limit);
	}
}
