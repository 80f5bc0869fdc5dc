package com.rennero.raymedi.common.util;

import java.io.IOException;
import java.io.Reader;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.lang.reflect.Proxy;
import java.sql.Clob;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.SQLWarning;
import java.sql.Statement;
import java.sql.Types;
import java.text.DateFormat;
import java.text.FieldPosition;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.WeakHashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * JDBC helpers over the connections of {@link ConnectionUtil}.
 * <p>
 * Result sets returned by the <code>getResultSet</code> methods close the statement they were created
 * with when they are closed; those created on a connection of their own (no connection argument) close that
 * connection too, whether the result set or its statement is closed. {@link #closeResultSet(ResultSet)} and
 * {@link #closeStatement(ResultSet)} therefore release everything behind such a result set.
 */
public final class DatabaseUtil {

	private static final Logger logger = Logger.getLogger(DatabaseUtil.class.getName());

	/** ISO date-time format (yyyy-MM-dd'T'HH:mm:ss) used by the JSON feeds; safe to share between threads */
	public static final DateFormat isoDTF = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss") {
		private static final long serialVersionUID = 1L;

		@Override
		public synchronized StringBuffer format(Date date, StringBuffer toAppendTo, FieldPosition pos) {
			return super.format(date, toAppendTo, pos);
		}

		@Override
		public synchronized Date parse(String text, ParsePosition pos) {
			return super.parse(text, pos);
		}
	};

	/** true when the file transfer (NetTrade) runs at an outlet POS; set by {@link #setPosNt()} */
	public static boolean pos_nt = false;

	/** queries of the result sets of this class that are open (for the connection status pages) */
	private static final Map<ResultSet, String> openResultSets = new WeakHashMap<ResultSet, String>();

	private DatabaseUtil() {
	}

	// ------------------------------------------------------------------ connections

	public static Connection getConnection() throws SQLException {
		return ConnectionUtil.getConnection();
	}

	public static Connection getConnection(String dsName) throws SQLException {
		return ConnectionUtil.getConnection(dsName);
	}

	/**
	 * @param isHq see {@link ConnectionUtil#getConnection(String, boolean)}
	 */
	public static Connection getConnection(boolean isHq) throws SQLException {
		return ConnectionUtil.getConnection(ConnectionUtil.DEFAULT_DS_NAME, isHq);
	}

	/**
	 * @return a new connection with auto-commit off
	 */
	public static Connection getTransactionConnection() throws SQLException {
		Connection con = ConnectionUtil.getConnection();
		try {
			con.setAutoCommit(false);
		} catch (SQLException e) {
			// Closes the connection before rethrowing, because the caller never receives it and
			// could not release it.
			closeConnection(con);
			throw e;
		}
		return con;
	}

	/**
	 * @return a statement on a new connection with auto-commit off; release it with
	 * {@link #closeTransactionStatement(Statement)}
	 */
	public static Statement getTransactionStatement() throws SQLException {
		Connection con = getTransactionConnection();
		try {
			return con.createStatement();
		} catch (SQLException e) {
			closeConnection(con);
			throw e;
		}
	}

	/**
	 * Turns auto-commit off on the connection and returns a statement on it.
	 */
	public static Statement getTransactionStatement(Connection con) throws SQLException {
		con.setAutoCommit(false);
		return con.createStatement();
	}

	/**
	 * Turns auto-commit off on the connection and returns a prepared statement on it.
	 */
	public static PreparedStatement getTransactionPreparedStatement(Connection con, String sql) throws SQLException {
		con.setAutoCommit(false);
		return con.prepareStatement(sql);
	}

	public static void commit(Statement stmt) throws SQLException {
		stmt.getConnection().commit();
	}

	public static void commit(Connection con) throws SQLException {
		con.commit();
	}

	/**
	 * Rolls back the transaction of the statement's connection (nothing if the statement is null or closed).
	 */
	public static void rollback(Statement stmt) {
		if (stmt == null) {
			return;
		}
		try {
			Connection con = stmt.getConnection();
			// JDBC rollback throws in auto-commit mode, so it is attempted only when auto-commit
			// is off.
			if (con != null && !con.isClosed() && !con.getAutoCommit()) {
				con.rollback();
			}
		} catch (SQLException e) {
			logger.log(Level.INFO, "Exception in rollback", e);
		}
	}

	/**
	 * Closes a statement of {@link #getTransactionStatement()} and its connection (rolling back what was not
	 * committed).
	 */
	public static void closeTransactionStatement(Statement stmt) {
		if (stmt == null) {
			return;
		}
		Connection con = null;
		try {
			// The connection is fetched before the statement is closed, because getConnection on a
			// closed statement throws.
			con = stmt.getConnection();
		} catch (SQLException e) {
			logger.log(Level.INFO, "Exception", e);
		}
		closeStatement(stmt);
		if (con != null) {
			// Rollback comes before close, so uncommitted work is discarded here rather than left
			// to the driver's close behaviour.
			rollbackQuietly(con);
			closeConnection(con);
		}
	}

	// ------------------------------------------------------------------ closing

	public static void closeConnection(Connection con) {
		if (con == null) {
			return;
		}
		try {
			con.close();
		} catch (SQLException e) {
			logger.log(Level.INFO, "Exception in closing the connection", e);
		}
	}

	/**
	 * Closes the result set; for a result set of this class also its statement (and its own connection).
	 */
	public static void closeResultSet(ResultSet rs) {
		if (rs == null) {
			return;
		}
		try {
			rs.close();
		} catch (SQLException e) {
			logger.log(Level.INFO, "Exception in closing the resultset", e);
		}
	}

	/**
	 * Closes the result set and the statement behind it (and a connection this class opened for it).
	 */
	public static void closeStatement(ResultSet rs) {
		if (rs == null) {
			return;
		}
		Statement stmt = null;
		try {
			// Fetched before closing: getStatement on a closed result set throws. For a wrapped
			// result set, closing it already closes the statement and its own connection. The
			// second close repeats a close on objects that are already closed.
			stmt = rs.getStatement();
		} catch (SQLException e) {
			logger.log(Level.INFO, "Exception", e);
		}
		closeResultSet(rs);
		closeStatement(stmt);
	}

	private static void closeStatement(Statement stmt) {
		if (stmt == null) {
			return;
		}
		try {
			stmt.close();
		} catch (SQLException e) {
			logger.log(Level.INFO, "Exception in closing the statement", e);
		}
	}

	private static void rollbackQuietly(Connection con) {
		try {
			if (!con.isClosed() && !con.getAutoCommit()) {
				con.rollback();
			}
		} catch (SQLException e) {
			logger.log(Level.INFO, "Exception in rollback", e);
		}
	}

	/**
	 * Logs the queries of the result sets of this class that are still open.
	 */
	public static void printOpenResultSetQuery() {
		StringBuilder sb = new StringBuilder(256);
		synchronized (openResultSets) {
			sb.append("Open result sets: ").append(openResultSets.size());
			for (String query : openResultSets.values()) {
				sb.append("\n  ").append(query);
			}
		}
		logger.log(Level.INFO, sb.toString());
	}

	// ------------------------------------------------------------------ result sets

	/**
	 * Runs a query on a connection of its own; closing the result set (or its statement) closes that
	 * connection.
	 */
	public static ResultSet getResultSet(String query) throws SQLException {
		return getResultSet(query, 0);
	}

	public static ResultSet getResultSet(StringBuilder query) throws SQLException {
		return getResultSet(query.toString(), 0);
	}

	/**
	 * Runs a query on a connection of its own, fetching at most maxRows rows (all if maxRows &lt;= 0).
	 */
	public static ResultSet getResultSet(String query, int maxRows) throws SQLException {
		Connection con = ConnectionUtil.getConnection();
		try {
			// query() closes its statement on failure, and this closes the connection.
			return query(con, true, query, maxRows, null);
		} catch (SQLException e) {
			closeConnection(con);
			throw e;
		}
	}

	public static ResultSet getResultSet(Connection con, String query) throws SQLException {
		return query(con, false, query, 0, null);
	}

	/**
	 * Runs a query fetching at most maxRows rows (all if maxRows &lt;= 0).
	 */
	public static ResultSet getResultSet(Connection con, String query, int maxRows) throws SQLException {
		return query(con, false, query, maxRows, null);
	}

	/**
	 * Runs a query with ? parameters.
	 */
	public static ResultSet getResultSet(Connection con, String query, Object[] params) throws SQLException {
		// A null params array becomes an empty one so the prepared-statement branch is still
		// taken.
		return query(con, false, query, 0, params == null ? new Object[0] : params);
	}

	/**
	 * Runs a query on the caller's statement (which stays open when the result set is closed).
	 */
	public static ResultSet getResultSet(Statement stmt, String query) throws SQLException {
		return stmt.executeQuery(query);
	}

	private static ResultSet query(Connection con, boolean ownConnection, String query, int maxRows, Object[] params)
			throws SQLException {
		if (con == null) {
			throw new SQLException("No connection for query: " + query);
		}
		Statement stmt;
		ResultSet rs;
		// A non-null params array, even an empty one, selects a prepared statement. Null selects a
		// plain statement.
		if (params != null) {
			// Scroll-insensitive, so callers can move back and forth through the rows, for example
			// to count them.
			PreparedStatement ps = con.prepareStatement(query, ResultSet.TYPE_SCROLL_INSENSITIVE,
					ResultSet.CONCUR_READ_ONLY);
			stmt = ps;
			try {
				for (int i = 0; i < params.length; i++) {
					// JDBC parameters are 1-based: params[0] binds the first '?'.
					ps.setObject(i + 1, params[i]);
				}
				// JDBC treats 0 as no limit, so the limit is set only for positive values.
				if (maxRows > 0) {
					ps.setMaxRows(maxRows);
				}
				rs = ps.executeQuery();
			} catch (SQLException e) {
				closeStatement(ps);
				throw e;
			}
		} else {
			stmt = con.createStatement(ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY);
			try {
				if (maxRows > 0) {
					stmt.setMaxRows(maxRows);
				}
				rs = stmt.executeQuery(query);
			} catch (SQLException e) {
				closeStatement(stmt);
				logger.log(Level.INFO, "Query failed: " + query);
				throw e;
			}
		}
		// The connection is handed to the wrapper only when this class opened it. A caller's
		// connection is never closed by the wrapper.
		return wrap(rs, stmt, ownConnection ? con : null, query);
	}

	// ------------------------------------------------------------------ updates

	/**
	 * Runs a statement on a connection of its own.
	 *
	 * @return the update count (0 for a statement returning rows)
	 */
	public static int executeQuery(String query) throws SQLException {
		Connection con = ConnectionUtil.getConnection();
		try {
			return executeQuery(con, query);
		} finally {
			closeConnection(con);
		}
	}

	public static int executeQuery(StringBuilder query) throws SQLException {
		return executeQuery(query.toString());
	}

	/**
	 * @return the update count (0 for a statement returning rows)
	 */
	public static int executeQuery(Connection con, String query) throws SQLException {
		Statement stmt = con.createStatement();
		try {
			return executeQuery(stmt, query);
		} finally {
			closeStatement(stmt);
		}
	}

	/**
	 * @return the update count (0 for a statement returning rows)
	 */
	public static int executeQuery(Statement stmt, String query) throws SQLException {
		try {
			boolean hasRows = stmt.execute(query);
			// Only the first result is examined. When there are no more results, getUpdateCount
			// returns -1, which is reported as 0.
			return hasRows ? 0 : Math.max(stmt.getUpdateCount(), 0);
		} catch (SQLException e) {
			logger.log(Level.INFO, "Statement failed: " + query);
			throw e;
		}
	}

	/**
	 * Runs the statements as one batch in one transaction on a connection of its own.
	 *
	 * @return the update counts
	 */
	public static int[] executeQuery(ArrayList queries) throws SQLException {
		Connection con = ConnectionUtil.getConnection();
		try {
			// All statements are committed together, or all are rolled back when any of them
			// fails.
			con.setAutoCommit(false);
			int[] counts = executeQuery(con, queries);
			con.commit();
			return counts;
		} catch (SQLException e) {
			rollbackQuietly(con);
			throw e;
		} finally {
			closeConnection(con);
		}
	}

	/**
	 * Runs the statements as one batch on the connection (the caller commits).
	 *
	 * @return the update counts
	 */
	public static int[] executeQuery(Connection con, ArrayList queries) throws SQLException {
		Statement stmt = con.createStatement();
		try {
			for (Object query : queries) {
				// Elements are converted with String.valueOf, so any object is sent as its text,
				// and a null element is sent as "null".
				stmt.addBatch(String.valueOf(query));
			}
			return stmt.executeBatch();
		} finally {
			closeStatement(stmt);
		}
	}

	/**
	 * Runs a statement (Access database file of NetTrade) through the JDBC URL of the setting
	 * <code>mdb.url.prefix</code> followed by the file path.
	 */
	public static int executeQueryMDB(String mdbFile, StringBuilder query) throws SQLException {
		String prefix = ConnectionUtil.getDBConfigProperty("mdb.url.prefix");
		if (prefix == null || prefix.length() == 0) {
			throw new SQLException("No driver configured for Access database files (setting mdb.url.prefix): "
					+ mdbFile);
		}
		// Nothing is inserted between the two parts: prefix "P" and file "C:\d.mdb" give the URL
		// "PC:\d.mdb".
		Connection con = DriverManager.getConnection(prefix + mdbFile);
		try {
			return executeQuery(con, query.toString());
		} finally {
			closeConnection(con);
		}
	}

	public static int executeUpdate(Connection con, String query) throws SQLException {
		Statement stmt = con.createStatement();
		try {
			return stmt.executeUpdate(query);
		} finally {
			closeStatement(stmt);
		}
	}

	public static int executeUpdate(Statement stmt, String query) throws SQLException {
		return stmt.executeUpdate(query);
	}

	/**
	 * Runs an insert and returns the generated key (0 if none).
	 */
	public static int executeQueryAuto(Connection con, String query) throws SQLException {
		Statement stmt = con.createStatement();
		try {
			stmt.executeUpdate(query, Statement.RETURN_GENERATED_KEYS);
			ResultSet keys = stmt.getGeneratedKeys();
			try {
				// Only the first generated key is read, as an int.
				return keys.next() ? keys.getInt(1) : 0;
			} finally {
				keys.close();
			}
		} finally {
			closeStatement(stmt);
		}
	}

	/**
	 * Runs an insert on a connection of its own and returns the generated key (0 if none).
	 */
	public static int executeQueryAuto(String query) throws SQLException {
		Connection con = ConnectionUtil.getConnection();
		try {
			return executeQueryAuto(con, query);
		} finally {
			closeConnection(con);
		}
	}

	/**
	 * Logs the statements of a failed batch, numbered, so that the failing one (the update counts of the
	 * BatchUpdateException give its position) can be found in the log. The statements are not run again: the
	 * caller's transaction may still hold their locks.
	 *
	 * @param con the connection the batch ran on (for the log), or null
	 * @param queries the statements of the batch
	 * @param logQueries true to log every statement, false to log only their number
	 * @return the logged text
	 */
	public static String analyzeBatchQueryError(Connection con, List<String> queries, boolean logQueries) {
		StringBuilder sb = new StringBuilder(256);
		sb.append("Failed batch of ").append(queries == null ? 0 : queries.size()).append(" statements");
		if (con != null) {
			try {
				sb.append(" on ").append(con.getMetaData().getURL());
			} catch (SQLException e) {
				logger.log(Level.FINE, "Exception", e);
			}
		}
		if (logQueries && queries != null) {
			for (int i = 0; i < queries.size(); i++) {
				sb.append("\n  [").append(i).append("] ").append(queries.get(i));
			}
		}
		String text = sb.toString();
		logger.log(Level.SEVERE, text);
		return text;
	}

	/**
	 * Returns the query to run; stored queries are kept in the configured dialect, so this is the query as
	 * given.
	 */
	public static String evaluateQuery(String query) {
		return query;
	}

	// ------------------------------------------------------------------ single values

	/**
	 * @return the first column of the first row, or null
	 */
	public static String getString(Connection con, String query) throws SQLException {
		Statement stmt = con.createStatement();
		try {
			ResultSet rs = stmt.executeQuery(query);
			try {
				return rs.next() ? rs.getString(1) : null;
			} finally {
				rs.close();
			}
		} finally {
			closeStatement(stmt);
		}
	}

	/**
	 * @return the first column of the first row (on a connection of its own), or null
	 */
	public static String getString(String query) throws SQLException {
		Connection con = ConnectionUtil.getConnection();
		try {
			return getString(con, query);
		} finally {
			closeConnection(con);
		}
	}

	/**
	 * @return true when the query returns a row
	 */
	public static boolean isRecordExists(Connection con, String query) throws SQLException {
		Statement stmt = con.createStatement();
		try {
			// One row is enough to answer, so the driver is asked for no more.
			stmt.setMaxRows(1);
			ResultSet rs = stmt.executeQuery(query);
			try {
				return rs.next();
			} finally {
				rs.close();
			}
		} finally {
			closeStatement(stmt);
		}
	}

	/**
	 * @return the number of rows the query returns
	 */
	public static int getResultCount(String query) throws SQLException {
		Connection con = ConnectionUtil.getConnection();
		try {
			Statement stmt = con.createStatement();
			try {
				ResultSet rs = stmt.executeQuery(query);
				int count = 0;
				while (rs.next()) {
					count++;
				}
				rs.close();
				return count;
			} finally {
				closeStatement(stmt);
			}
		} finally {
			closeConnection(con);
		}
	}

	/**
	 * @return true when the configured database has a table (or view) of this name
	 */
	public static boolean isTableExists(String tableName) throws SQLException {
		Connection con = ConnectionUtil.getConnection();
		try {
			java.sql.DatabaseMetaData md = con.getMetaData();
			// Stored identifier case differs between databases, so the name is looked up as given,
			// then in upper case, then in lower case.
			String[] names = { tableName, tableName.toUpperCase(), tableName.toLowerCase() };
			// For databaseType 0 the search is limited to the connection's current catalog.
			// Otherwise all catalogs are searched.
			String catalog = ConnectionUtil.databaseType == 0 ? con.getCatalog() : null;
			for (String name : names) {
				ResultSet rs = md.getTables(catalog, null, name, new String[] { "TABLE", "VIEW" });
				try {
					if (rs.next()) {
						return true;
					}
				} finally {
					rs.close();
				}
			}
			return false;
		} finally {
			closeConnection(con);
		}
	}

	// ------------------------------------------------------------------ properties tables

	/**
	 * @return PROP_VALUE of project_properties for the name, or null
	 */
	public static String getProjectProperty(String propName) throws SQLException {
		Connection con = ConnectionUtil.getConnection();
		try {
			return getProjectProperty(con, propName);
		} finally {
			closeConnection(con);
		}
	}

	/**
	 * @return PROP_VALUE of project_properties for the name, or null
	 */
	public static String getProjectProperty(Connection con, String propName) throws SQLException {
		return getProperty(con, "project_properties", propName);
	}

	/**
	 * Sets a value of project_properties (inserting the row if missing).
	 */
	public static void setProjectProperty(String propName, String propValue) throws SQLException {
		Connection con = ConnectionUtil.getConnection();
		try {
			PreparedStatement ps = con.prepareStatement("UPDATE project_properties SET PROP_VALUE = ? WHERE PROP_NAME = ?");
			int count;
			try {
				ps.setString(1, propValue);
				ps.setString(2, propName);
				// The update runs first so an existing name keeps its single row. The insert runs
				// only when no row matched.
				count = ps.executeUpdate();
			} finally {
				closeStatement(ps);
			}
			if (count == 0) {
				ps = con.prepareStatement("INSERT INTO project_properties (PROP_NAME, PROP_VALUE) VALUES (?, ?)");
				try {
					ps.setString(1, propName);
					ps.setString(2, propValue);
					ps.executeUpdate();
				} finally {
					closeStatement(ps);
				}
			}
		} finally {
			closeConnection(con);
		}
	}

	/**
	 * @return PROP_VALUE of hq_properties for the name, or null
	 */
	public static String getHqProperty(String propName) throws SQLException {
		Connection con = ConnectionUtil.getConnection();
		try {
			return getProperty(con, "hq_properties", propName);
		} finally {
			closeConnection(con);
		}
	}

	/**
	 * @return HEC_VALUE of hq_email_config for the property, or null
	 */
	public static String getEmailProperty(String propName) throws SQLException {
		Connection con = ConnectionUtil.getConnection();
		try {
			PreparedStatement ps = con.prepareStatement("SELECT HEC_VALUE FROM hq_email_config WHERE HEC_PROP = ?");
			try {
				ps.setString(1, propName);
				ResultSet rs = ps.executeQuery();
				try {
					return rs.next() ? rs.getString(1) : null;
				} finally {
					rs.close();
				}
			} finally {
				closeStatement(ps);
			}
		} finally {
			closeConnection(con);
		}
	}

	/**
	 * @param table a properties table with the columns PROP_NAME, PROP_VALUE
	 * @return PROP_VALUE for the name, or null
	 */
	public static String getProperty(Connection con, String table, String propName) throws SQLException {
		// A table name cannot be a bind parameter and is concatenated into the SQL. Only letters,
		// digits, '_' and '.' are accepted: "dbo.hq_properties" passes and "a b" is rejected.
		if (table == null || !table.matches("[A-Za-z0-9_.]+")) {
			throw new SQLException("Invalid table name: " + table);
		}
		PreparedStatement ps = con.prepareStatement("SELECT PROP_VALUE FROM " + table + " WHERE PROP_NAME = ?");
		try {
			ps.setString(1, propName);
			ResultSet rs = ps.executeQuery();
			try {
				return rs.next() ? rs.getString(1) : null;
			} finally {
				rs.close();
			}
		} finally {
			closeStatement(ps);
		}
	}

	// ------------------------------------------------------------------ conversions

	/**
	 * @return map with columnNames (ArrayList of String), columnType (type names), columnTypeIds
	 * (java.sql.Types codes) and data (ArrayList of rows, each an ArrayList of String)
	 */
	public static HashMap getResultSetHashMap(Connection con, String query) throws SQLException {
		ResultSet rs = getResultSet(con, query);
		try {
			return getResultSetHashMap(rs);
		} finally {
			// Closes the result set and its statement. The caller's connection stays open.
			closeStatement(rs);
		}
	}

	/**
	 * @return map with columnNames (ArrayList of String), columnType (type names), columnTypeIds
	 * (java.sql.Types codes) and data (ArrayList of rows, each an ArrayList of String); reads the remaining
	 * rows, the result set stays open
	 */
	public static HashMap getResultSetHashMap(ResultSet rs) throws SQLException {
		ResultSetMetaData md = rs.getMetaData();
		int count = md.getColumnCount();
		ArrayList<String> columnNames = new ArrayList<String>(count);
		ArrayList<String> columnType = new ArrayList<String>(count);
		ArrayList<Integer> columnTypeIds = new ArrayList<Integer>(count);
		for (int i = 1; i <= count; i++) {
			columnNames.add(md.getColumnLabel(i));
			columnType.add(md.getColumnTypeName(i));
			columnTypeIds.add(Integer.valueOf(md.getColumnType(i)));
		}
		ArrayList<ArrayList<String>> data = new ArrayList<ArrayList<String>>();
		while (rs.next()) {
			ArrayList<String> row = new ArrayList<String>(count);
			for (int i = 1; i <= count; i++) {
				// Every value is read as text with getString, and SQL NULL stays null.
				row.add(rs.getString(i));
			}
			data.add(row);
		}
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("columnNames", columnNames);
		map.put("columnType", columnType);
		map.put("columnTypeIds", columnTypeIds);
		map.put("data", data);
		return map;
	}

	/**
	 * @return the whole text of the CLOB (null for null)
	 */
	public static String readClobAsString(Clob clob) throws SQLException, IOException {
		if (clob == null) {
			return null;
		}
		Reader reader = clob.getCharacterStream();
		try {
			// The initial capacity is capped at 1 << 20 = 1,048,576 chars, so a huge CLOB does not
			// reserve its full length in advance. The long length also cannot overflow the int
			// argument.
			StringBuilder sb = new StringBuilder((int) Math.min(clob.length(), 1 << 20));
			char[] buf = new char[4096];
			int n;
			while ((n = reader.read(buf)) > 0) {
				sb.append(buf, 0, n);
			}
			return sb.toString();
		} finally {
			reader.close();
		}
	}

	/**
	 * @return the name of a java.sql.Types code (e.g. VARCHAR), or "UNKNOWN"
	 */
	public static String getTypesInfoString(int type) {
		for (Field f : Types.class.getFields()) {
			// Scans the public static int constants of java.sql.Types, and the first match wins.
			// For example, 12 gives "VARCHAR".
			if (Modifier.isStatic(f.getModifiers()) && f.getType() == int.class) {
				try {
					if (f.getInt(null) == type) {
						return f.getName();
					}
				} catch (IllegalAccessException e) {
					logger.log(Level.INFO, "Exception", e);
				}
			}
		}
		return "UNKNOWN";
	}

	/**
	 * @return the messages of the warning chain, one a line
	 */
	public static String getSQLWarningMessage(SQLWarning warning) {
		StringBuilder sb = new StringBuilder();
		// A null warning gives "". Each line has the form "msg (SQLState S, code N)".
		for (SQLWarning w = warning; w != null; w = w.getNextWarning()) {
			if (sb.length() > 0) {
				sb.append('\n');
			}
			sb.append(w.getMessage()).append(" (SQLState ").append(w.getSQLState()).append(", code ")
					.append(w.getErrorCode()).append(')');
		}
		return sb.toString();
	}

	/**
	 * Reads connection settings (keys databaseType, Driver, URL, User_Name, Password, Database_Name with the
	 * given prefix) from a settings file's properties.
	 *
	 * @return properties driverName, url, userName, password, databaseType, db_name
	 */
	public static Properties getConnectionStringProperties(Properties props, String prefix) {
		return ConnectionUtil.toConnectionStringProperties(props, prefix);
	}

	/**
	 * Sets {@link #pos_nt} from the setting <code>pos_nt</code> (default false).
	 */
	public static void setPosNt() {
		// A missing setting (null) gives false. Only "true", in any case, gives true.
		pos_nt = Boolean.parseBoolean(ConnectionUtil.getDBConfigProperty("pos_nt"));
	}

	// ------------------------------------------------------------------ wrappers

	private static ResultSet wrap(ResultSet rs, Statement stmt, Connection ownConnection, String query) {
		Statement stmtProxy = (Statement) Proxy.newProxyInstance(DatabaseUtil.class.getClassLoader(),
				stmt instanceof PreparedStatement ? new Class<?>[] { PreparedStatement.class }
						: new Class<?>[] { Statement.class },
				new StatementHandler(stmt, ownConnection));
		ResultSet rsProxy = (ResultSet) Proxy.newProxyInstance(DatabaseUtil.class.getClassLoader(),
				new Class<?>[] { ResultSet.class }, new ResultSetHandler(rs, stmtProxy));
		synchronized (openResultSets) {
			openResultSets.put(rsProxy, new Date() + " " + query);
		}
		return rsProxy;
	}

	private static Object invoke(Object target, Method method, Object[] args) throws Throwable {
		try {
			return method.invoke(target, args);
		} catch (InvocationTargetException e) {
			// Rethrows the driver's own exception, for example a SQLException. Otherwise callers
			// would receive an InvocationTargetException or UndeclaredThrowableException.
			throw e.getCause();
		}
	}

	/** Statement whose close() also closes the connection opened for it. */
	private static final class StatementHandler implements InvocationHandler {
		private final Statement stmt;
		private final Connection ownConnection;

		StatementHandler(Statement stmt, Connection ownConnection) {
			this.stmt = stmt;
			this.ownConnection = ownConnection;
		}

		public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
			String name = method.getName();
			// Only the no-argument close is intercepted. The finally block closes the connection
			// even when closing the statement throws.
			if ("close".equals(name) && (args == null || args.length == 0)) {
				try {
					stmt.close();
				} finally {
					if (ownConnection != null) {
						closeConnection(ownConnection);
					}
				}
				return null;
			}
			// Equality and hash are identity-based, as the WeakHashMap key and callers comparing
			// proxies expect. Forwarding them would compare the real objects.
			if ("equals".equals(name) && args != null && args.length == 1) {
				return Boolean.valueOf(proxy == args[0]);
			}
			if ("hashCode".equals(name) && (args == null || args.length == 0)) {
				return Integer.valueOf(System.identityHashCode(proxy));
			}
			return DatabaseUtil.invoke(stmt, method, args);
		}
	}

	/** Result set whose close() also closes its statement; getStatement() gives that statement. */
	private static final class ResultSetHandler implements InvocationHandler {
		private final ResultSet rs;
		private final Statement stmtProxy;

		ResultSetHandler(ResultSet rs, Statement stmtProxy) {
			this.rs = rs;
			this.stmtProxy = stmtProxy;
		}

		public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
			String name = method.getName();
			if ("close".equals(name) && (args == null || args.length == 0)) {
				synchronized (openResultSets) {
					// Removed before closing, so the entry goes even when close throws.
					openResultSets.remove(proxy);
				}
				try {
					rs.close();
				} finally {
					stmtProxy.close();
				}
				return null;
			}
			if ("getStatement".equals(name) && (args == null || args.length == 0)) {
				return stmtProxy;
			}
			if ("equals".equals(name) && args != null && args.length == 1) {
				return Boolean.valueOf(proxy == args[0]);
			}
			if ("hashCode".equals(name) && (args == null || args.length == 0)) {
				return Integer.valueOf(System.identityHashCode(proxy));
			}
			// A request for an interface the proxy implements returns the proxy, so the close
			// interception is kept. Other unwrap calls go to the driver's object.
			if ("unwrap".equals(name) && args != null && args.length == 1 && ((Class<?>) args[0]).isInstance(proxy)) {
				return proxy;
			}
			return DatabaseUtil.invoke(rs, method, args);
		}
	}
}
