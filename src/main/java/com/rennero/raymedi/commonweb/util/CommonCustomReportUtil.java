package com.rennero.raymedi.commonweb.util;

import com.rennero.raymedi.common.util.CommonReportUtil;
import com.rennero.raymedi.common.util.DatabaseUtil;
import com.rennero.raymedi.commonweb.forms.CommonFavReportForm;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;

/**
 * This Utility is used for wrap the Fav Report.
 */
public class CommonCustomReportUtil {

	// Class Varaible Declaration
	private static Logger logger = Logger.getLogger("CustomReportUtil.class");

	public static void getRecentRpts(String userName, String userId, String reportId, Connection con) {
		CommonReportUtil.getRecentRpts(userName, userId, reportId, con);
	}

	/**
	 * Method to add the report to the favorites of the user in the session
	 * 
	 * @param rptId
	 * @param request
	 */
	public static boolean setFavoritReport(String rptId, HttpServletRequest request) {
		// getSession() creates a session when none exists. If USER_ID is missing there, null is
		// passed on as the user id.
		String userId = (String) request.getSession().getAttribute("USER_ID");
		return (setFavoritReport(rptId, userId, request));
	}

	public static boolean setFavoritReport(String rptId, String userId, HttpServletRequest request) {
		return CommonReportUtil.setFavoritReport(rptId, userId, request);
	}

	/**
	 * Method to get the report name from med_report_base
	 * 
	 * @param rptId
	 * @return the report name, or null if not found
	 */
	public static String getReportName(String rptId) {
		Connection con = null;
		PreparedStatement ps = null;
		ResultSet rs = null;
		String s = null;
		try {
			con = DatabaseUtil.getConnection();
			// A null rptId skips the query and returns null, but a connection is still taken and
			// closed.
			if (rptId != null) {
				String SEL_REPORT_NAME = "select mrb_name from med_report_base where mrb_id = ?";
				ps = con.prepareStatement(SEL_REPORT_NAME);
				ps.setString(1, rptId);
				rs = ps.executeQuery();
				// Only the first row is read. If several rows share the id, the one returned first
				// wins.
				if (rs.next()) {
					s = rs.getString("mrb_name");
				}
			}
			return s;
		} catch (Exception e) {
			logger.log(Level.INFO, "Exception", e);
			return null;
		} finally {
			try {
				if (con != null) {
					con.close();
				}
				if (rs != null) {
					rs.close();
				}
				if (ps != null) {
					ps.close();
				}
			} catch (Exception e) {
				logger.log(Level.INFO, "Exception", e);
			}
		}
	}

	/**
	 * Method to log the id selected in a new favorite report form
	 */
	public static void deleteFavoriteReport() {
		CommonFavReportForm cmFav = new CommonFavReportForm();
		String RptId = cmFav.getselectedId();
		logger.log(Level.INFO, "Selected Id : " + RptId);
	}

	/**
	 * Method to check whether the report has already exist in favorite list
	 * 
	 * @param reportid
	 * @param request
	 * @return true if the report is already in the favorite list
	 */
	public static boolean checkAlreadyExistInFavoriteList(String reportid, HttpServletRequest request) throws Exception {
		// USER_ID comes from the session and may be null. Exceptions from the lookup propagate to
		// the caller.
		String userId = (String) request.getSession().getAttribute("USER_ID");
		return CommonReportUtil.checkAlreadyExistInFavoriteList(userId, reportid);
	}
}
