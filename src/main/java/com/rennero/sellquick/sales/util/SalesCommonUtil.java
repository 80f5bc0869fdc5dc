package com.rennero.sellquick.sales.util;

import com.rennero.smart.api.db.DBUtils;
import com.rennero.smart.api.db.DataAccessException;
import com.rennero.smart.api.db.NamedPreparedStatement;
import com.rennero.smart.api.metamodel.InvalidRequestDataException;
import com.rennero.smart.api.metamodel.RequestData;
import com.rennero.smart.api.util.APIErrorCodes;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Statement and validation helpers of the SellQuick (POS) handlers. Queries use named parameters (:name); a
 * save query may instead use ? places, bound in order from the comma-separated parameter list stored beside it
 * (QUERY_PARAM of smart_api_save_qry).
 */
public final class SalesCommonUtil {

	private static final Logger logger = Logger.getLogger(SalesCommonUtil.class.getName());

	private SalesCommonUtil() {
	}

	/**
	 * @throws SQLException when the query is missing (a save query not defined for the resource)
	 */
	private static NamedPreparedStatement newStatement(Connection connection, String query) throws SQLException {
		// A resource without a save query fails here with a clear message rather than deep inside
		// the statement.
		if (query == null) {
			throw new SQLException("Query not defined (smart_api_save_qry)");
		}
		return new NamedPreparedStatement(connection, query);
	}

	/**
	 * Binds the parameters and runs the query.
	 */
	public static ResultSet getResultSet(NamedPreparedStatement statement, Map<String, Object> params) throws SQLException {
		// prepare must come before setObjects. With null params nothing is bound, so the query
		// must then have no named parameters.
		statement.prepare();
		if (params != null) {
			statement.setObjects(params);
		}
		logger.log(Level.INFO, "query : " + statement);
		return statement.executeQuery();
	}

	/**
	 * @return the rows of the query, each a map of column label to value
	 */
	public static List<Map<String, Object>> getResultSetData(Connection connection, String query, Map<String, Object> params)
			throws DataAccessException {
		NamedPreparedStatement statement = null;
		ResultSet rs = null;
		try {
			statement = newStatement(connection, query);
			rs = getResultSet(statement, params);
			// LinkedHashMap keeps column order, which getId and recordExists rely on to take the
			// first column.
			List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
			ResultSetMetaData meta = rs.getMetaData();
			while (rs.next()) {
				Map<String, Object> row = new LinkedHashMap<String, Object>();
				for (int i = 1; i <= meta.getColumnCount(); i++) {
					// Keyed by label, so an alias (AS name) becomes the key. Duplicate labels keep
					// only the last value.
					row.put(meta.getColumnLabel(i), rs.getObject(i));
				}
				rows.add(row);
			}
			return rows;
		} catch (SQLException e) {
			// SQL errors are wrapped with the query text and an API error code. The finally block
			// closes the result set and the statement in every case.
			throw new DataAccessException("Unable to read : " + query, DBUtils.getAPIErrorCode(e), e);
		} finally {
			DBUtils.closeResultSet(rs);
			DBUtils.closeStatement(statement);
		}
	}

	/**
	 * @return the first row of the query, or an empty map
	 */
	public static Map<String, Object> getResultSetDataMap(Connection connection, String query, Map<String, Object> params)
			throws DataAccessException {
		List<Map<String, Object>> rows = getResultSetData(connection, query, params);
		// Returns a fresh empty map rather than null when there is no row. Rows after the first
		// are ignored.
		return rows.isEmpty() ? new HashMap<String, Object>() : rows.get(0);
	}

	/**
	 * @return the first column of the first row as an int (0 when there is none)
	 */
	public static int getId(Connection connection, String query) throws DataAccessException {
		List<Map<String, Object>> rows = getResultSetData(connection, query, null);
		if (rows.isEmpty()) {
			return 0;
		}
		Object value = rows.get(0).values().iterator().next();
		// The first column must be numeric, or the cast throws ClassCastException.
		return value == null ? 0 : ((Number) value).intValue();
	}

	/**
	 * @return the id (first column) of the row the query finds with the named fields of the data, or 0
	 */
	public static int recordExists(Connection connection, String query, Map<String, Object> data, String[] params)
			throws DataAccessException {
		Map<String, Object> values = new HashMap<String, Object>();
		// Only the listed fields are bound. A field missing from the data binds null.
		for (String param : params) {
			values.put(param, data.get(param));
		}
		List<Map<String, Object>> rows = getResultSetData(connection, query, values);
		if (rows.isEmpty()) {
			return 0;
		}
		Object value = rows.get(0).values().iterator().next();
		// Parsed from text, so a numeric column or numeric string works. Example: "42" gives 42,
		// while "4.5" throws NumberFormatException.
		return value == null ? 0 : Integer.parseInt(value.toString());
	}

	/**
	 * @return true when the query finds a row
	 */
	public static boolean isActive(Connection connection, Map<String, Object> params, String query) throws SQLException {
		NamedPreparedStatement statement = newStatement(connection, query);
		ResultSet rs = null;
		try {
			rs = getResultSet(statement, params);
			// Only whether a row exists counts; its values are ignored.
			return rs.next();
		} finally {
			DBUtils.closeResultSet(rs);
			DBUtils.closeStatement(statement);
		}
	}

	/**
	 * The session of the record (sessionId) must be open: the query must find it.
	 */
	public static void checkSessionStatus(Connection connection, RequestData requestData, String query)
			throws InvalidRequestDataException {
		try {
			// The whole request data is bound, so the query may use any field, such as :sessionId.
			if (!isActive(connection, requestData.getData(), query)) {
				throw new InvalidRequestDataException(APIErrorCodes.Errors.VALIDATION_FAILED, "sessionId",
						"Session is not open");
			}
		} catch (SQLException e) {
			// A database failure reports an internal error, not a closed session.
			throw new InvalidRequestDataException(APIErrorCodes.Errors.INTERNAL_PROCESSING_ERROR, "", "unable to check the session", e);
		}
	}

	public static int executeUpdate(Connection connection, String query) throws DataAccessException {
		return executeUpdate(connection, query, null);
	}

	public static int executeUpdate(Connection connection, String query, Map<String, Object> params)
			throws DataAccessException {
		NamedPreparedStatement statement = null;
		try {
			statement = newStatement(connection, query);
			statement.prepare();
			if (params != null) {
				statement.setObjects(params);
			}
			logger.log(Level.INFO, "update : " + statement + " " + params);
			return statement.executeUpdate();
		} catch (SQLException e) {
			throw new DataAccessException("Unable to run : " + query, DBUtils.getAPIErrorCode(e), e);
		} finally {
			DBUtils.closeStatement(statement);
		}
	}

	public static Long executeupdateMap(Connection connection, String query, String paramNames, Map<String, Object> data)
			throws DataAccessException {
		return executeupdateMap(connection, query, paramNames, data, false);
	}

	/**
	 * Runs a save query with the values of the data: in the order of paramNames (comma separated) for ? places,
	 * else by name.
	 *
	 * @param returnKey true to return the generated key
	 * @return the generated key (returnKey), else the number of rows changed
	 */
	public static Long executeupdateMap(Connection connection, String query, String paramNames, Map<String, Object> data,
			boolean returnKey) throws DataAccessException {
		// A blank parameter list means named parameters. Otherwise ? places are bound by position.
		if (paramNames == null || paramNames.trim().length() == 0) {
			NamedPreparedStatement statement = null;
			try {
				statement = newStatement(connection, query);
				if (returnKey) {
					// Keys must be requested when preparing, or getGeneratedKeys has nothing to
					// return.
					statement.prepareWithKeys();
				} else {
					statement.prepare();
				}
				statement.setObjects(data);
				logger.log(Level.INFO, "update : " + statement + " " + data);
				int count = statement.executeUpdate();
				return returnKey ? generatedKey(statement.getStatement()) : Long.valueOf(count);
			} catch (SQLException e) {
				throw new DataAccessException("Unable to run : " + query, DBUtils.getAPIErrorCode(e), e);
			} finally {
				DBUtils.closeStatement(statement);
			}
		}
		PreparedStatement statement = null;
		try {
			statement = returnKey ? connection.prepareStatement(query, Statement.RETURN_GENERATED_KEYS)
					: connection.prepareStatement(query);
			// Example: "name, qty" binds data "name" to the first ? and "qty" to the second. Names
			// are trimmed, a missing key binds null, and the count must match the ? places.
			String[] names = paramNames.split(",");
			for (int i = 0; i < names.length; i++) {
				statement.setObject(i + 1, data.get(names[i].trim()));
			}
			logger.log(Level.INFO, "update : " + query + " " + paramNames + " " + data);
			int count = statement.executeUpdate();
			return returnKey ? generatedKey(statement) : Long.valueOf(count);
		} catch (SQLException e) {
			throw new DataAccessException("Unable to run : " + query, DBUtils.getAPIErrorCode(e), e);
		} finally {
			if (statement != null) {
				try {
					statement.close();
				} catch (SQLException e) {
					logger.log(Level.INFO, "Exception", e);
				}
			}
		}
	}

	private static Long generatedKey(Statement statement) throws SQLException {
		ResultSet keys = statement.getGeneratedKeys();
		try {
			// No generated key gives 0.
			return keys.next() ? Long.valueOf(keys.getLong(1)) : Long.valueOf(0);
		} finally {
			keys.close();
		}
	}

	/**
	 * Runs the save query once for each row.
	 */
	public static void executeUpdateList(Connection connection, String query, String paramNames,
			List<Map<String, Object>> rows) throws DataAccessException {
		// Null rows do nothing. Each row runs its own statement, and a failure stops the loop
		// without undoing earlier rows here.
		if (rows != null) {
			for (Map<String, Object> row : rows) {
				executeupdateMap(connection, query, paramNames, row);
			}
		}
	}

	/**
	 * The fields must be present and not empty.
	 */
	public static void validateRequiredFields(Map<String, Object> data, String[] fields) throws InvalidRequestDataException {
		for (String field : fields) {
			Object value = data.get(field);
			// Whitespace-only counts as empty. The check uses toString, so a number 0 counts as
			// present.
			if (value == null || value.toString().trim().length() == 0) {
				throw new InvalidRequestDataException(APIErrorCodes.Errors.EMPTY_VALUE, field, field + " is required");
			}
		}
	}

	/**
	 * The fields must not be sent (the handler sets them).
	 */
	public static void invalidFieldValidation(Map<String, Object> data, String[] fields) throws InvalidRequestDataException {
		for (String field : fields) {
			// The key alone fails the check, even when its value is null.
			if (data.containsKey(field)) {
				throw new InvalidRequestDataException(APIErrorCodes.Errors.VALIDATION_FAILED, field, field + " is not allowed");
			}
		}
	}
}
