/*
 * Serves the list page for one of five user-comment lookup tables, chosen by the "category"
 * request parameter. The category branch sets the SELECT query, the search descriptors, the
 * forward name, the page title, and the table and key column used for deletion. Outside
 * web-reporter mode, a "Delete Selected" request first removes the checked rows. The query then
 * goes through SearchAction and CustomViewManager, and the results are stored as request
 * attributes for the forwarded view.
 */
package com.rennero.raymedi.commonweb.action;

import com.rennero.raymedi.common.base.CommonCoreAction;
import com.rennero.raymedi.common.db.CustomView;
import com.rennero.raymedi.common.db.CustomViewManager;
import com.rennero.raymedi.common.util.CommonReportUtil;
import com.rennero.raymedi.common.util.ConnectionUtil;
import com.rennero.raymedi.common.util.DatabaseUtil;
import com.rennero.raymedi.common.util.SearchAction;

import java.sql.Connection;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class CommonUserCommentsMasterAction extends CommonCoreAction{

	/** This is the Logger instance for this class. */
	private static Logger logger6 = Logger.getLogger("CommonUserCommentsMasterAction.class");

	@Override
	public ActionForward executeCoreAction(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) {
		String category = request.getParameter("category");
		request.setAttribute("category", category);
		String sql = null;
		String SUCCESS_NAME = null;
		String[] searchtitle = new String[3];
		String[] searchfield = new String[3];
		String COND = "";
		String COND_NAME = "";
		String title = null;
		// Audit and status columns shared by all five tables, placed after each table's id and
		// name columns so every listing has the same trailing columns.
		String append_sql = ", MRU_CREATED_BY, MRU_CREATED_DATE, MRU_UPDATED_BY, MRU_UPDATED_DATE, MRU_EDITABLE, STATUS";

		// Every branch fills the same variables: each search array holds a column name, a display
		// label and a one-letter code ("I" for the id column, "A" for the name column).
		if("Type".equalsIgnoreCase(category)) {
			sql = new StringBuilder("SELECT MRU_USERNOTE_TYPE_ID,MRU_USERNOTE_TYPE").append(append_sql).append(" FROM MED_REPORT_UNOTE_TYPE").toString();
			searchfield[0] = "MRU_USERNOTE_TYPE_ID";
			searchfield[1] = "Type Id";
			searchfield[2] = "I";
			searchtitle[0] = "MRU_USERNOTE_TYPE";
			searchtitle[1] = "Type";
			searchtitle[2] = "A";
			SUCCESS_NAME = "success_type";
			title = "User Comment Type Master";
			COND_NAME = "MED_REPORT_UNOTE_TYPE";
			COND = "MRU_USERNOTE_TYPE_ID";
		} else if("Impact".equalsIgnoreCase(category)) {
			sql = new StringBuilder("SELECT MRU_USERNOTE_IMPACT_ID,MRU_USERNOTE_IMPACT").append(append_sql).append(" FROM MED_REPORT_UNOTE_IMPACT").toString();
			searchfield[0] = "MRU_USERNOTE_IMPACT_ID";
			searchfield[1] = "Impact Id";
			searchfield[2] = "I";
			searchtitle[0] = "MRU_USERNOTE_IMPACT";
			searchtitle[1] = "Impact";
			searchtitle[2] = "A";
			SUCCESS_NAME = "success_impact";
			title = "User Comment Impact Master";
			COND_NAME = "MED_REPORT_UNOTE_IMPACT";
			COND = "MRU_USERNOTE_IMPACT_ID";
		} else if("Grade".equalsIgnoreCase(category)) {
			sql = new StringBuilder("SELECT MRU_USERNOTE_GRADE_ID,MRU_USERNOTE_GRADE").append(append_sql).append(" FROM MED_REPORT_UNOTE_GRADE").toString();
			searchfield[0] = "MRU_USERNOTE_GRADE_ID";
			searchfield[1] = "Grade Id";
			searchfield[2] = "I";
			searchtitle[0] = "MRU_USERNOTE_GRADE";
			searchtitle[1] = "Grade";
			searchtitle[2] = "A";
			SUCCESS_NAME = "success_grade";
			title = "User Comment Grade Master";
			COND_NAME = "MED_REPORT_UNOTE_GRADE";
			COND = "MRU_USERNOTE_GRADE_ID";
		} else if("AcsType".equalsIgnoreCase(category)) {
			sql = new StringBuilder("SELECT MRU_UNOTE_ACS_TYPE_ID,MRU_UNOTE_ACS_TYPE").append(append_sql).append(" FROM MED_RPT_UNOTE_ACS_TYPE").toString();
			searchfield[0] = "MRU_UNOTE_ACS_TYPE_ID";
			searchfield[1] = "Access Type Id";
			searchfield[2] = "I";
			searchtitle[0] = "MRU_UNOTE_ACS_TYPE";
			searchtitle[1] = "Access Type";
			searchtitle[2] = "A";
			SUCCESS_NAME = "success_acs_type";
			title = "User Comment Access Type Master";
			COND_NAME = "MED_RPT_UNOTE_ACS_TYPE";
			COND = "MRU_UNOTE_ACS_TYPE_ID";
		} else if("Status".equalsIgnoreCase(category)) {
			sql = new StringBuilder("SELECT MRU_USERNOTE_STATUS_ID,MRU_USERNOTE_STATUS").append(append_sql).append(" FROM MED_REPORT_UNOTE_STATUS").toString();
			searchfield[0] = "MRU_USERNOTE_STATUS_ID";
			searchfield[1] = "Status Id";
			searchfield[2] = "I";
			searchtitle[0] = "MRU_USERNOTE_STATUS";
			searchtitle[1] = "Status";
			searchtitle[2] = "A";
			SUCCESS_NAME = "success_status";
			title = "User Comment Status Master";
			COND_NAME = "MED_REPORT_UNOTE_STATUS";
			COND = "MRU_USERNOTE_STATUS_ID";
		} else {
			// For an unknown or missing category, only the error message is set, and sql,
			// SUCCESS_NAME, title, COND and COND_NAME stay null.
			request.setAttribute("errormsg", "Invalid Category Found!!");
		}

		// Row 0 describes the id column and row 1 the name column; both rows hold nulls when the
		// category was not matched.
		String[][] searcharray = new String[2][3];
		searcharray[0] = searchfield;
		searcharray[1] = searchtitle;
		request.setAttribute("searchArray", searcharray);

		if(CommonReportUtil.isWebReporter && title != null){
			request.setAttribute("pagetitle", title);
		}

		// Deletion only happens outside web-reporter mode, and in that mode no connection is
		// opened here.
		if(!CommonReportUtil.isWebReporter) {
			String selectedOption = request.getParameter("selected");
			Connection conn = null;
			try {
				conn = ConnectionUtil.getConnection();
				if("Delete Selected".equalsIgnoreCase(selectedOption)) {
					String[] selectedIds = request.getParameterValues("masterDataCheckBox");
					if(selectedIds != null) {
						String ids = "";
						for(int i=0; i<selectedIds.length; i++) {
							// Each checked id is parsed as a long and prefixed with a comma, e.g.
							// ["3"," 7 "] gives ",3,7". A non-numeric value throws before any
							// DELETE runs, and the catch below handles it.
							ids = ids + "," + Long.parseLong(selectedIds[i].trim());
						}
						// substring(1) drops the leading comma, so for "Type" with ids 3 and 7
						// this builds DELETE FROM MED_REPORT_UNOTE_TYPE WHERE MRU_USERNOTE_TYPE_ID
						// IN (3,7). A null COND_NAME throws here and is caught below.
						String SQL = new StringBuilder("DELETE FROM ").append(COND_NAME.toUpperCase()).append(" WHERE ").append(COND).append(" IN (").append(ids.substring(1)).append(")").toString();
						DatabaseUtil.executeQuery(conn, SQL);
						request.setAttribute("deleteSelected", "deleteSelected");
					}
				}
			} catch (Exception e) {
				// Failures are only logged at INFO, and the listing below still runs.
				logger6.log(Level.INFO, "Exception", e);
			} finally {
				// The connection is closed here because the listing below does not use it.
				if(conn != null) {
					try {
						conn.close();
					} catch (Exception ex) {
						logger6.log(Level.INFO, "Exception", ex);
					}
				}
			}
		}

		try {
			// The listing runs after any deletion, so the page shows the rows that remain; a
			// failure leaves "results" and "totalRecord" unset.
			CustomView customViewer = CustomViewManager.getCustomView(request, SearchAction.searchAction(sql, null, request, null));
			request.setAttribute("totalRecord", customViewer.getTotalRecords());
			request.setAttribute("results", customViewer);
		} catch (Exception e) {
			logger6.log(Level.INFO, "Exception", e);
		}

		// The forward name depends on the category and is null when the category was not matched.
		return mapping.findForward(SUCCESS_NAME);
	}

}
