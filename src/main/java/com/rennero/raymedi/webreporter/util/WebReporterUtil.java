package com.rennero.raymedi.webreporter.util;

import com.rennero.raymedi.common.util.DatabaseUtil;

import java.io.InputStream;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

/**
 * Company, version and user helpers of the WebReporter shell.
 * <p>
 * A company is known by its transaction code (Cmp_FinYear of WR_COMPANYMAST); its database is named
 * <code>&lt;code&gt;db</code> (the names listed in the setting additional_db_list). The session keeps the code
 * as <code>companyTRcode</code> and the database as <code>dsname</code>.
 */
public final class WebReporterUtil {

	private static final Logger logger = Logger.getLogger(WebReporterUtil.class.getName());

	private static final String RESOURCES = "/com/rennero/raymedi/webreporter/resources/ApplicationResources.properties";

	/** Major version of a DE base product ("5" or "6"), set at start (InitWebReporterServlet). */
	public static String de5or6 = "";

	private WebReporterUtil() {
	}

	/**
	 * Puts the default company (project property DEFAULT_COMPANY_TRAN_CODE) into a session that has none yet.
	 */
	public static void defaultCompanyProcess(HttpServletRequest request) {
		HttpSession session = request.getSession();
		// A company already in the session is kept, so the default never overwrites a chosen one.
		if (session.getAttribute("companyTRcode") != null) {
			return;
		}
		try {
			String companyTRcode = DatabaseUtil.getProjectProperty("DEFAULT_COMPANY_TRAN_CODE");
			// A blank property leaves the session without a company. Failures are only logged.
			if (companyTRcode != null && companyTRcode.trim().length() > 0) {
				setDsNameToSession(session, companyTRcode.trim());
			}
		} catch (Exception e) {
			logger.log(Level.INFO, "Exception while reading the default company", e);
		}
	}

	/**
	 * Makes the given company the session's company: its code and its database name.
	 */
	public static void setDsNameToSession(HttpSession session, String companyTRcode) {
		session.setAttribute("companyTRcode", companyTRcode);
		// Example: code "X1" gives the database name "X1db".
		session.setAttribute("dsname", companyTRcode + "db");
	}

	/**
	 * Puts the name and address of the session's company (WR_COMPANYMAST) into the session as COMPANY_NAME and
	 * COMPANY_ADDRESS.
	 */
	public static void setCompanyNameAndAddress(HttpSession session) {
		String companyTRcode = (String) session.getAttribute("companyTRcode");
		Connection con = null;
		PreparedStatement ps = null;
		ResultSet rs = null;
		try {
			// Uses the default connection, not the company's, because the company master is read
			// from raymedi by its qualified name.
			con = DatabaseUtil.getConnection();
			ps = con.prepareStatement("select CNAME, CADDRESS from raymedi..WR_COMPANYMAST where Cmp_FinYear = ?");
			ps.setString(1, companyTRcode);
			rs = ps.executeQuery();
			// With no row for the code, COMPANY_NAME and COMPANY_ADDRESS keep any earlier values.
			if (rs.next()) {
				session.setAttribute("COMPANY_NAME", rs.getString("CNAME"));
				session.setAttribute("COMPANY_ADDRESS", rs.getString("CADDRESS"));
			}
		} catch (Exception e) {
			logger.log(Level.INFO, "Exception while reading the company name and address", e);
		} finally {
			close(rs, ps, con);
		}
	}

	/**
	 * @return the login id of the administrator, the user with REM_EMP_ID 1; null if there is none
	 */
	public static String getAdminUserLoginId() {
		try {
			// Read through the default connection, since no data source is given.
			return DatabaseUtil.getString("select REM_EMP_USERID from rsm_employee_master where REM_EMP_ID = 1");
		} catch (Exception e) {
			logger.log(Level.INFO, "Exception while reading the administrator", e);
			return null;
		}
	}

	/**
	 * @return true when the login id belongs to a customer (CUSTOMERLIST.LOGIN_ID) of the given database
	 */
	public static boolean isCustomerLogin(String loginId, String dsName) {
		// getCustCode also returns null on a failed query, so a lookup error reads as "not a
		// customer".
		return DisplayContent.getCustCode(loginId, null, dsName) != null;
	}

	/**
	 * @return the WebReporter version (build.version of ApplicationResources.properties)
	 */
	public static String getWebReporterVersionNumber() {
		Properties props = new Properties();
		InputStream in = null;
		try {
			in = WebReporterUtil.class.getResourceAsStream(RESOURCES);
			// A missing resource makes the load fail. The error is logged and the method returns
			// null.
			props.load(in);
		} catch (Exception e) {
			logger.log(Level.INFO, "Exception while reading " + RESOURCES, e);
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (Exception e) {
					logger.log(Level.INFO, "Exception", e);
				}
			}
		}
		return props.getProperty("build.version");
	}

	/**
	 * @return the base product's version (project property BASE_PRODUCT_VERSION), 0 when it is not set
	 */
	public static double getCurrentBaseProductVersion() {
		try {
			String version = DatabaseUtil.getProjectProperty("BASE_PRODUCT_VERSION");
			if (version != null && version.trim().length() > 0) {
				// A value that is not a number, e.g. "6.x", is logged and gives 0, the same as an
				// unset property.
				return Double.parseDouble(version.trim());
			}
		} catch (Exception e) {
			logger.log(Level.INFO, "Exception while reading the base product version", e);
		}
		return 0d;
	}

	/**
	 * Shared with DisplayContent. The result set is closed before its statement, and the
	 * connection is closed even when closing them fails.
	 */
	static void close(ResultSet rs, PreparedStatement ps, Connection con) {
		try {
			if (rs != null) {
				rs.close();
			}
			if (ps != null) {
				ps.close();
			}
		} catch (Exception e) {
			logger.log(Level.INFO, "Exception", e);
		}
		DatabaseUtil.closeConnection(con);
	}
}
