package com.rennero.smart.api.db;

import com.rennero.smart.api.metamodel.Search;
import com.rennero.smart.api.util.APIErrorCodes;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Statement helpers of the smart.api framework.
 */
public final class DBUtils {

	private static final Logger logger = Logger.getLogger(DBUtils.class.getName());

	/** MySQL/MariaDB and SQL Server error numbers of a duplicate key */
	private static final int MYSQL_DUPLICATE_KEY = 1062;
	private static final int MSSQL_DUPLICATE_KEY = 2627;

	private DBUtils() {
	}

	/**
	 * Binds each search value to its key and runs the query.
	 */
	public static ResultSet executeQuery(NamedPreparedStatement statement, List<Search> searchList) throws SQLException {
		// The statement is prepared before binding. Keys that the query does not contain are
		// ignored.
		statement.prepare();
		if (searchList != null) {
			for (Search search : searchList) {
				statement.setObject(search.getKey(), search.getValue());
			}
		}
		return statement.executeQuery();
	}

	public static ResultSet executeQuery(NamedPreparedStatement statement, Map<String, String> params) throws SQLException {
		statement.prepare();
		if (params != null) {
			statement.setObjects(params);
		}
		return statement.executeQuery();
	}

	/**
	 * Nothing is bound here, so the query runs with whatever was bound before.
	 */
	public static ResultSet getResultSet(NamedPreparedStatement statement) throws SQLException {
		return statement.executeQuery();
	}

	/**
	 * @return the API error of a database error: DUPLICATE_KEY_FOUND for a duplicate key, else
	 *         INTERNAL_PROCESSING_ERROR
	 */
	public static APIErrorCodes.Errors getAPIErrorCode(SQLException exp) {
		int code = exp.getErrorCode();
		// Every other code maps to INTERNAL_PROCESSING_ERROR.
		if (code == MYSQL_DUPLICATE_KEY || code == MSSQL_DUPLICATE_KEY) {
			return APIErrorCodes.Errors.DUPLICATE_KEY_FOUND;
		}
		return APIErrorCodes.Errors.INTERNAL_PROCESSING_ERROR;
	}

	public static void closeResultSet(ResultSet rs) {
		if (rs != null) {
			try {
				rs.close();
			} catch (SQLException e) {
				// Close failures are logged and swallowed so that the remaining cleanup still
				// runs.
				logger.log(Level.INFO, "Exception", e);
			}
		}
	}

	public static void closeStatement(NamedPreparedStatement statement) {
		if (statement != null) {
			try {
				statement.close();
			} catch (SQLException e) {
				logger.log(Level.INFO, "Exception", e);
			}
		}
	}

	public static void closeDBObjects(Connection connection, NamedPreparedStatement statement, ResultSet rs) {
		// Objects are closed innermost first: result set, then statement, then connection. Nulls
		// are skipped.
		closeResultSet(rs);
		closeStatement(statement);
		if (connection != null) {
			try {
				connection.close();
			} catch (SQLException e) {
				logger.log(Level.INFO, "Exception", e);
			}
		}
	}
}
