package com.rennero.raymedi.common.db;

import com.rennero.raymedi.common.util.ConnectionUtil;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

/**
 * Runs a query and returns its result as a {@link CustomView}. With a request, only the page the request asks for
 * is read (request attributes <code>currentPage</code>, 0-based, and <code>noRows</code>, set by
 * CommonCoreAction), the total number of records is counted, and the time the query took is left in the request
 * attribute <code>timeTaken</code> (milliseconds).
 */
public final class CustomViewManager {

	private static final Logger logger = Logger.getLogger(CustomViewManager.class.getName());

	private CustomViewManager() {
	}

	/**
	 * Runs the query on the data source of the session (<code>dsname</code>), paged as the request asks.
	 */
	public static CustomView getCustomView(HttpServletRequest request, String sql) throws Exception {
		// Does not create a session; without one the data source name is null.
		HttpSession session = request.getSession(false);
		String dsName = session == null ? null : (String) session.getAttribute("dsname");
		return getCustomView(dsName, request, sql);
	}

	/**
	 * Runs the query on the named data source, paged as the request asks.
	 */
	public static CustomView getCustomView(String dsName, HttpServletRequest request, String sql) throws Exception {
		Connection con = ConnectionUtil.getConnection(dsName);
		try {
			long start = System.currentTimeMillis();
			// A missing or non-numeric currentPage or noRows reads as -1, and a noRows of -1 reads
			// all rows.
			CustomView view = runQuery(con, sql, intAttribute(request, "currentPage"), intAttribute(request, "noRows"));
			// The time covers the count and page queries, not opening the connection.
			request.setAttribute("timeTaken", Long.valueOf(System.currentTimeMillis() - start));
			return view;
		} finally {
			close(con);
		}
	}

	/**
	 * Runs the query on the default data source and reads all its rows.
	 */
	public static CustomView getCustomView(String sql) throws Exception {
		return getCustomView(sql, (String) null);
	}

	/**
	 * Runs the query on the data source of the resource (null: the default) and reads all its rows.
	 */
	public static CustomView getCustomView(String sql, String resourceName) throws Exception {
		return getCustomView(sql, (String) null, resourceName);
	}

	/**
	 * Runs the query on the data source <code>dsName</code>, else that of the resource, and reads all its rows.
	 */
	public static CustomView getCustomView(String sql, String dsName, String resourceName) throws Exception {
		Connection con = ConnectionUtil.getConnection(dsName != null ? dsName : resourceName);
		try {
			return getCustomView(sql, con);
		} finally {
			close(con);
		}
	}

	/**
	 * Runs the query on the given connection (left open) and reads all its rows.
	 */
	public static CustomView getCustomView(String sql, Connection con) throws Exception {
		return runQuery(con, sql, -1, -1);
	}

	private static CustomView runQuery(Connection con, String sql, int currentPage, int noRows) throws SQLException {
		Statement st = con.createStatement();
		try {
			// When noRows is 0 or less, every row is read and the total is the number of rows
			// read.
			if (noRows <= 0) {
				ResultSet rs = st.executeQuery(sql);
				try {
					return new CustomView(rs, -1);
				} finally {
					rs.close();
				}
			}
			int total = 0;
			// The count runs first so that a page past the end can be pulled back.
			ResultSet crs = st.executeQuery(ConnectionUtil.getTotalRowsCountQuery(sql));
			try {
				if (crs.next()) {
					total = crs.getInt(1);
				}
			} finally {
				crs.close();
			}
			int page = Math.max(0, currentPage);
			// A page past the end moves to the last page. Example: total 25, noRows 10, page 5
			// gives page 2 (rows 20 to 24). A total of 0 gives page 0.
			if (page > 0 && page * noRows >= total) {
				page = total == 0 ? 0 : (total - 1) / noRows;
			}
			// The start offset is 0-based: page 2 of 10 rows starts at 20.
			ResultSet rs = st.executeQuery(ConnectionUtil.getLimitQuery(sql, Integer.valueOf(page * noRows), Integer.valueOf(noRows)));
			try {
				return new CustomView(rs, total);
			} finally {
				rs.close();
			}
		} catch (SQLException e) {
			// Only the SQL is logged here; the exception goes on to the caller.
			logger.log(Level.INFO, "Query failed: " + sql);
			throw e;
		} finally {
			st.close();
		}
	}

	private static int intAttribute(HttpServletRequest request, String name) {
		Object value = request.getAttribute(name);
		if (value == null) {
			value = request.getParameter(name);
		}
		// Attributes win over parameters. A number of any type is truncated to int.
		if (value instanceof Number) {
			return ((Number) value).intValue();
		}
		try {
			return value == null ? -1 : Integer.parseInt(value.toString().trim());
		} catch (NumberFormatException e) {
			return -1;
		}
	}

	private static void close(Connection con) {
		try {
			con.close();
		} catch (SQLException e) {
			logger.log(Level.INFO, "Exception", e);
		}
	}
}
