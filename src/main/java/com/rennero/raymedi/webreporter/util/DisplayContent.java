package com.rennero.raymedi.webreporter.util;

import com.rennero.raymedi.common.util.DatabaseUtil;
import com.rennero.raymedi.webreporter.servlet.InitWebReporterServlet;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;

/**
 * The logged-in user's details that GenericFilter puts into a new session, read from the user's company
 * database (dsName): the user (rsm_employee_master), his menus (WR_USER_MENUS), the customer he logs in for
 * (CUSTOMERLIST), and the record of his sessions (wr_user_session_info).
 */
public final class DisplayContent {

	private static final Logger logger = Logger.getLogger(DisplayContent.class.getName());

	/** Role that gives administrator rights. */
	private static final String ADMIN_ROLE_ID = "1";

	private DisplayContent() {
	}

	/**
	 * @return the user's id (REM_EMP_ID), null if the login id is unknown
	 */
	public static String getUserId(HttpServletRequest request, String loginId, String dsName) {
		// Returns null both when no row matches and when the query fails, because getString logs
		// and swallows every exception.
		return getString(dsName, "select REM_EMP_ID from rsm_employee_master where REM_EMP_USERID = ?", loginId);
	}

	/**
	 * @return "USER" when the session's user (USER_NAME) has menus of his own (WR_USER_MENUS), else "ROLE"
	 * (his role's menus, WR_ROLE_MENUS)
	 */
	public static String getUserType(HttpServletRequest request, String dsName) {
		String userId = getUserId(request, (String) request.getSession().getAttribute("USER_NAME"), dsName);
		// An unknown login id skips the menu count, so the user falls back to "ROLE".
		String menus = userId == null ? null
				: getString(dsName, "select count(*) from " + wrPrefix() + "WR_USER_MENUS where userid = ?", userId);
		// count(*) arrives as text through getString. Any count other than "0", e.g. "3", means
		// own menus. A failed count (null) also gives "ROLE".
		return menus != null && !"0".equals(menus) ? "USER" : "ROLE";
	}

	/**
	 * @return the user's role (REM_ROLE_ID)
	 */
	public static String getRoleId(String loginId, String dsName) {
		return getString(dsName, "select REM_ROLE_ID from rsm_employee_master where REM_EMP_USERID = ?", loginId);
	}

	/**
	 * @return "true" when the user has the administrator role, else "false"
	 */
	public static String getUserRights(String dsName, String loginId) {
		// Compared with the constant on the left, so a missing or unreadable role simply gives
		// "false".
		return String.valueOf(ADMIN_ROLE_ID.equals(getRoleId(loginId, dsName)));
	}

	/**
	 * @return the sales representative the user is, as "code#type" (REM_REP_CODE, REM_REP_TYPE), null if none
	 */
	public static String getRepCode(String loginId, HttpServletRequest request, String dsName) {
		String code = getString(dsName, "select REM_REP_CODE from rsm_employee_master where REM_EMP_USERID = ?", loginId);
		// A missing or blank code ends here without the second query. Example: "  " gives null.
		if (code == null || code.trim().length() == 0) {
			return null;
		}
		// Example: code "R12" with type "S" gives "R12#S".
		return code + "#" + getString(dsName, "select REM_REP_TYPE from rsm_employee_master where REM_EMP_USERID = ?", loginId);
	}

	/**
	 * @return the code of the customer whose login this is (CUSTOMERLIST), null if none
	 */
	public static String getCustCode(String loginId, HttpServletRequest request, String dsName) {
		return getString(dsName, "select CUST_CODE from CUSTOMERLIST where LOGIN_ID = ?", loginId);
	}

	/**
	 * Records the user's session (wr_user_session_info): session id, user, address and login time.
	 */
	public static void updateUserSessionInfo(HttpServletRequest request, String loginId, String dsName) throws SQLException {
		Connection con = null;
		PreparedStatement ps = null;
		try {
			con = DatabaseUtil.getConnection(dsName);
			// One timestamp is taken so that the update and the insert record the same login time.
			Timestamp now = new Timestamp(System.currentTimeMillis());
			String sessionId = request.getSession().getId();
			// Update first and insert only when no row has this session id, so each session keeps
			// a single row and a repeated login refreshes it.
			ps = con.prepareStatement("update wr_user_session_info set USER_NAME = ?, IP_ADDRESS = ?, LOGIN_TIME = ? where SESSION_ID = ?");
			ps.setString(1, loginId);
			ps.setString(2, request.getRemoteAddr());
			ps.setTimestamp(3, now);
			ps.setString(4, sessionId);
			int count = ps.executeUpdate();
			// Closed and cleared so the finally block does not close it twice, and so the insert
			// statement can take its place.
			ps.close();
			ps = null;
			if (count == 0) {
				ps = con.prepareStatement("insert into wr_user_session_info (SESSION_ID, USER_NAME, IP_ADDRESS, LOGIN_TIME) values (?, ?, ?, ?)");
				ps.setString(1, sessionId);
				ps.setString(2, loginId);
				ps.setString(3, request.getRemoteAddr());
				ps.setTimestamp(4, now);
				ps.executeUpdate();
			}
		} finally {
			// Unlike getString, failures here propagate to the caller. The finally block still
			// closes whichever statement is open and the connection.
			WebReporterUtil.close(null, ps, con);
		}
	}

	/** DE keeps the WebReporter tables in the raymedi database of its SQL Server. */
	private static String wrPrefix() {
		// Written with the constant first, so a null base_product reads as "not DE". Other
		// products find the tables in dsName itself, with no prefix.
		return "DE".equalsIgnoreCase(InitWebReporterServlet.base_product) ? "raymedi.." : "";
	}

	/**
	 * Returns the first column of the first row. No row and a failed query both give null, so
	 * callers cannot tell them apart. The connection is always closed.
	 */
	private static String getString(String dsName, String query, String param) {
		Connection con = null;
		PreparedStatement ps = null;
		ResultSet rs = null;
		try {
			con = DatabaseUtil.getConnection(dsName);
			ps = con.prepareStatement(query);
			ps.setString(1, param);
			rs = ps.executeQuery();
			return rs.next() ? rs.getString(1) : null;
		} catch (Exception e) {
			logger.log(Level.INFO, "Exception in query " + query, e);
			return null;
		} finally {
			WebReporterUtil.close(rs, ps, con);
		}
	}
}
