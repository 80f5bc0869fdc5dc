package com.rennero.ecommerce.util;

import com.rennero.raymedi.common.util.DatabaseUtil;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * Look-ups of the e-commerce handlers: the user of an API key (rsm_employee_dtl.api_key, as the WebReporter realm
 * reads it), the user's location (vw_user_location) and the notification settings (project_properties).
 */
public final class EcommerceUtil {

	/**
	 * Only the first matching row is used; an unknown key gives null.
	 */
	private static final String USER_BY_API_KEY = "select REM_EMP_USERID from rsm_employee_master inner join rsm_employee_dtl "
			+ "on userID = rem_emp_id where api_key = ?";
	private static final String SKEW_CODE_BY_API_KEY = "select skew_code from rsm_employee_dtl where api_key = ?";
	private static final String USER_LOCATION = "select id from vw_user_location where userName = ?";

	private EcommerceUtil() {
	}

	/**
	 * @return the user id of the API key, or null when the key is unknown
	 */
	public static String getEcommerceUser(String apiKey, Connection connection) throws SQLException {
		return apiKey == null ? null : getString(connection, USER_BY_API_KEY, apiKey);
	}

	/**
	 * @return the location of the user (0 when the user has none)
	 */
	public static int getUserLocation(String userId, Connection connection) throws SQLException {
		String location = getString(connection, USER_LOCATION, userId);
		// The id is read as text and parsed; no row, or a null id, gives 0.
		return location == null ? 0 : Integer.parseInt(location);
	}

	/**
	 * @return "Y" when the user is bound to a location (stock per location), else "N" (stock summed)
	 */
	public static String getIsLocationSpec(String userId, Connection connection) throws SQLException {
		// Runs the same query as getUserLocation, so findAll asks for it twice. A row with a null
		// id counts as no location.
		return getString(connection, USER_LOCATION, userId) == null ? "N" : "Y";
	}

	/**
	 * @return the project property's value, or null
	 */
	public static String getPropValue(String name, Connection connection) throws SQLException {
		return DatabaseUtil.getProjectProperty(connection, name);
	}

	/**
	 * @return the customer id of this installation (project property CUSTOMER_ID)
	 */
	public static String getCustomerId(Connection connection) throws SQLException {
		return getPropValue("CUSTOMER_ID", connection);
	}

	/**
	 * @return the skew code (the calling app's product code) of the API key, or null
	 */
	public static String getSkewCodeQuery(String apiKey, Connection connection) throws SQLException {
		return apiKey == null ? null : getString(connection, SKEW_CODE_BY_API_KEY, apiKey);
	}

	/**
	 * @return the order type shown in notifications for the app's skew code
	 */
	public static String getType(String skewCode) {
		// Case-insensitive; null or any other code gives "App".
		return "ECOM".equalsIgnoreCase(skewCode) ? "Online" : "App";
	}

	/**
	 * Binds one text parameter; answers the first column of the first row, or null when there is
	 * no row.
	 */
	private static String getString(Connection connection, String query, String value) throws SQLException {
		PreparedStatement ps = connection.prepareStatement(query);
		try {
			ps.setString(1, value);
			ResultSet rs = ps.executeQuery();
			try {
				return rs.next() ? rs.getString(1) : null;
			} finally {
				rs.close();
			}
		} finally {
			ps.close();
		}
	}
}
