/*
 * Handles report user notes through one action driven by request parameters. It can return a
 * note's detail rows as XML for an Ajax call, save a new note header with its first detail row and
 * a report snapshot, update a note and its details, or add a further detail row. After a save,
 * update or add note, it lists the notes for the report action. Row-level comments are always
 * saved and then return null instead of listing. Queries are scoped by the outlet filter and the
 * connection chosen by dsname. Any failure becomes a ServletException, and the result set and
 * connection are closed in finally.
 */
package com.rennero.raymedi.commonweb.action;

import com.rennero.raymedi.common.base.CommonCoreAction;
import com.rennero.raymedi.common.db.CustomView;
import com.rennero.raymedi.common.db.CustomViewManager;
import com.rennero.raymedi.common.util.AjaxUtil;
import com.rennero.raymedi.common.util.CommonReportUtil;
import com.rennero.raymedi.common.util.ConnectionUtil;
import com.rennero.raymedi.common.util.DatabaseUtil;
import com.rennero.raymedi.common.util.WebUtil;

import java.io.IOException;
import java.io.PrintWriter;
import java.sql.Connection;
import java.sql.ResultSet;
import java.util.HashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

/**
 * CommonUserNoteAction, the controller class for User Note.
 */
public class CommonUserNoteAction extends CommonCoreAction {

	/** This is the Logger instance for this class. */
	private Logger logger7 = Logger.getLogger("CommonUserNoteAction.class");
	
	/*
	 * Method to implement the user note process
	 */
	@Override
	public ActionForward executeCoreAction(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) throws ServletException {
		String loginId = WebUtil.getLoginId(request);
		String repid = request.getParameter("reportid");
		String action_name = request.getParameter("actionName");
		String dsname = request.getParameter("dsname");
		String cnames = request.getParameter("cnamelist");
		String ctitles = request.getParameter("ctitlelist");
		
		// A blank value or the literal "null" (any case) becomes null, e.g. " null " trims to
		// "null" and is cleared. A real name such as " ds1 " is kept trimmed as "ds1".
		if(dsname != null && ((dsname = dsname.trim()).length() <= 0 || "null".equalsIgnoreCase(dsname))) {
			dsname = null;
		}

		if(action_name != null) {
			// Every "@@@" in the incoming action name becomes "&", e.g. "a.do?x=1@@@y=2" becomes
			// "a.do?x=1&y=2".
			action_name = action_name.replaceAll("@@@", "&");
			// In web-reporter mode an action with no query string gets the report id appended,
			// e.g. "rep.do" with reportid 12 becomes "rep.do?reportid=12".
			if(CommonReportUtil.isWebReporter && action_name.indexOf('?') < 0)
			action_name = new StringBuilder(action_name).append("?reportid=").append(repid).toString();
		}

		request.setAttribute("dsname", dsname);
		logger7.log(Level.INFO, new StringBuilder("dsName : ").append(dsname).toString());
		request.setAttribute("actionName", action_name);
		logger7.log(Level.INFO, new StringBuilder("actionName : ").append(action_name).toString());
		request.setAttribute("reportid", repid);
		logger7.log(Level.INFO, new StringBuilder("reportid : ").append(repid).toString());
		request.setAttribute("cnamelist", cnames);
		logger7.log(Level.INFO, new StringBuilder("cnamelist : ").append(cnames).toString());
		request.setAttribute("ctitlelist", ctitles);
		logger7.log(Level.INFO, new StringBuilder("ctitlelist : ").append(ctitles).toString());

		Connection conn = null;
		ResultSet rs = null;
		try {
			conn = ConnectionUtil.getConnection(dsname);
			
			// The outlet id is stored directly in inserted rows, and its filter string is appended
			// after the other conditions in the SELECT and UPDATE statements below.
			String outletId = CommonReportUtil.getLowVersionOutlet(request, conn);
			request.setAttribute("outletid", outletId);
			String outletCompFilter = CommonReportUtil.getLowerVersionOutletFilter(outletId); 
			String SQL;

			String comments = request.getParameter("comments");
			String comm_desc = request.getParameter("comm_desc");
			String com_id = request.getParameter("comment_id");
			String submitBut = request.getParameter("submitButton");
			String commentType = request.getParameter("commentType");
			String reportColumns = request.getParameter("reportColumns");
			String reportColumnAligns = request.getParameter("reportColumnAligns");
			String reportXmlIdentifier = request.getParameter("reportXmlIdentifier");
			
			// Row level comment
			boolean rowWiseInd = false;
			HashMap rwColumns = null;
			// A row comment forces the Save branch. Each name in the comma-separated reportColumns
			// is also read as a request parameter, e.g. "A,B" maps A and B to their posted values.
			// A blank reportColumns leaves rwColumns null.
			if("rowComment".equalsIgnoreCase(commentType)){
				rowWiseInd = true;
				submitBut = "Save";
				if(reportColumns != null && reportColumns.trim().length() > 0){
					rwColumns = new HashMap();
					String tmpColumns[] = reportColumns.split(",");
					for (String tmpColumn : tmpColumns) {
						rwColumns.put(tmpColumn, request.getParameter(tmpColumn));
					}
				}
			}
			
			// Fetch Comments Start
			if("fetchComment".equalsIgnoreCase(submitBut)) {
				String parentId = request.getParameter("i");
				String date_txt = " to_char(MRU_USERNOTE_DTL_DATE, 'dd/mm/yyyy') as \"date\" , ";
				// databaseType picks the date formatting: 0 uses date_format, 2 uses convert style
				// 103, and any other value uses to_char. All three produce dd/mm/yyyy.
				if(ConnectionUtil.databaseType == 0) {
					date_txt = " date_format(MRU_USERNOTE_DTL_DATE, '%d/%m/%Y') as \"date\" , ";
				}  else if(ConnectionUtil.databaseType == 2) {
					date_txt = " convert(varchar(10), MRU_USERNOTE_DTL_DATE, 103) as \"date\" , ";
				}
				String sql = new StringBuilder(" SELECT  MRU_USERNOTE_HDR_ID as id , ")
				.append(date_txt)
				.append(" MRU_USERNOTE_DTL_LOGINID as \"user\",  MRU_USERNOTE_DTL_DESC as \"comment\", ")
				.append(" MRU_USERNOTE_SNAPSHOT as snapshot  from  med_report_usernote_dtl ")
				.append(" WHERE MRU_USERNOTE_HDR_ID='").append(ConnectionUtil.getEscapeString(parentId)).append("'")
				.append(outletCompFilter).toString();

				// The detail rows are serialized as XML under "comments" and written straight to
				// the response.
				StringBuilder sb=AjaxUtil.getXml(sql,"comments",dsname);
				logger7.log(Level.INFO, new StringBuilder("sb=").append(sb).toString());
	
				response.setContentType("text/xml");
				try {
					PrintWriter out = response.getWriter();
					out.println(sb.toString());
					out.flush();
				} catch (IOException e) {
					logger7.log(Level.INFO, "Exception", e);
				}
				// Returning null means Struts forwards nowhere, because the response is already
				// written.
				return null;
			} // End Fetch Comments
			
			// Save, update and add note all need both the action name and the report id; without
			// either, the action returns null and writes nothing. Any other submitButton value
			// writes nothing but still reaches the listing.
			if(action_name != null && repid != null) {
				// Save Comments Start
				if("Save".equalsIgnoreCase(submitBut)) {
					int noteId = 0;
					// For databaseType 2 the id is MAX+1 within the outlet filter, and ISNULL
					// makes the first id 1 on an empty table. Other databases take the id from
					// executeQueryAuto's return value.
					if(ConnectionUtil.databaseType == 2) {
						rs = DatabaseUtil.getResultSet(conn, new StringBuilder("SELECT ISNULL(MAX(MRU_USERNOTE_ID),0) FROM MED_REPORT_USERNOTE WHERE 1=1 ").append(outletCompFilter).toString());
						if(rs.next()) {
							noteId = rs.getInt(1);
						} else {
							// An aggregate query normally returns one row, so reaching here aborts
							// the save through the ServletException wrapper.
							throw new Exception("Auto Increment : Invalid value from Med_Report_Usernote");
						}
						noteId = noteId+1;
						rs = null;
						logger7.log(Level.INFO, new StringBuilder("Auto Increment Value : ").append(noteId).toString());
						// New notes are always stored with type id 1 and the current time from
						// NOW().
						SQL = new StringBuilder("INSERT INTO med_report_usernote (MRU_USERNOTE_ID,MRU_REPORT_ACTION,MRU_REPORT_ID, MRU_USERNOTE_SUB,MRU_USERNOTE_DESC,MRU_LOGIN_ID, MRU_USERNOTE_DATE,MRU_USERNOTE_TYPE_ID, RETAIL_OUTLET_ID ) VALUES (").append(noteId).append(",'").append(ConnectionUtil.getEscapeString(action_name)).append("',").append("'").append(ConnectionUtil.getEscapeString(repid)).append("',").append(" '").append(ConnectionUtil.getEscapeString(comm_desc)).append("',").append("'").append(ConnectionUtil.getEscapeString(comments)).append("',").append("'").append(loginId).append("',").append(" NOW()").append(",1,").append(outletId).append(")").toString();
						DatabaseUtil.executeQuery(conn, SQL);
					} else {
						SQL = new StringBuilder("INSERT INTO med_report_usernote (MRU_REPORT_ACTION,MRU_REPORT_ID, MRU_USERNOTE_SUB,MRU_USERNOTE_DESC,MRU_LOGIN_ID, MRU_USERNOTE_DATE,MRU_USERNOTE_TYPE_ID, RETAIL_OUTLET_ID ) VALUES ('").append(ConnectionUtil.getEscapeString(action_name)).append("',").append("'").append(ConnectionUtil.getEscapeString(repid)).append("',").append(" '").append(ConnectionUtil.getEscapeString(comm_desc)).append("',").append("'").append(ConnectionUtil.getEscapeString(comments)).append("',").append("'").append(loginId).append("',").append(" NOW()").append(",1,").append(outletId).append(")").toString();
						noteId = DatabaseUtil.executeQueryAuto(conn, SQL);
					}

					// Taking snapshot of the report Start
					String snapShot = null;
					// The snapshot is taken after the header insert. A row comment snapshots only
					// the posted row values and columns, while other comments snapshot the whole
					// report.
					if(rowWiseInd) {
						snapShot = CommonReportUtil.getReportSnapShotXMLForRowWiseComment(request,outletId, repid,  rwColumns, reportColumns, reportColumnAligns, reportXmlIdentifier);
					} else {
						snapShot = CommonReportUtil.getReportSnapShotXML(request,outletId, action_name, repid);
					}
					// Taking snapshot of the report End

					SQL = new StringBuilder("INSERT INTO med_report_usernote_dtl (MRU_USERNOTE_HDR_ID, MRU_USERNOTE_DTL_DESC,MRU_USERNOTE_DTL_LOGINID, MRU_USERNOTE_DTL_DATE , RETAIL_OUTLET_ID, MRU_USERNOTE_SNAPSHOT) VALUES ('").append(noteId).append("',").append("'").append(ConnectionUtil.getEscapeString(comments)).append("',").append("'").append(loginId).append("',").append("  NOW(),").append(outletId).append(", '").append(ConnectionUtil.getEscapeString(snapShot)).append("')").toString();
					DatabaseUtil.executeQuery(conn, SQL);
				}// Save Comments End

				// Update Comments Start
				if("Update".equalsIgnoreCase(submitBut)) {

					// Both database branches set the same columns and differ only in column order.
					if(ConnectionUtil.databaseType == 2) {
						SQL = new StringBuilder("UPDATE med_report_usernote  SET MRU_USERNOTE_DESC='").append(ConnectionUtil.getEscapeString(comments)).append("', MRU_USERNOTE_SUB='").append(ConnectionUtil.getEscapeString(comm_desc)).append("',  MRU_LOGIN_ID='").append(loginId).append("',  MRU_USERNOTE_DATE=NOW() ").append(" WHERE  MRU_USERNOTE_ID='").append(ConnectionUtil.getEscapeString(com_id)).append("' ").append(outletCompFilter).toString();
						DatabaseUtil.executeQuery(conn, SQL);
					} else {
						SQL = new StringBuilder("UPDATE med_report_usernote  SET MRU_USERNOTE_SUB = '").append(ConnectionUtil.getEscapeString(comm_desc)).append("', MRU_USERNOTE_DESC = '").append(ConnectionUtil.getEscapeString(comments)).append("',  MRU_LOGIN_ID='").append(loginId).append("',  MRU_USERNOTE_DATE=NOW() ").append(" WHERE  MRU_USERNOTE_ID='").append(ConnectionUtil.getEscapeString(com_id)).append("' ").append(outletCompFilter).toString();
						DatabaseUtil.executeQuery(conn, SQL);
					}

					// Every detail row under the note gets the new comment text, not only the
					// first one.
					SQL = new StringBuilder("UPDATE med_report_usernote_dtl  SET MRU_USERNOTE_DTL_DESC='").append(ConnectionUtil.getEscapeString(comments)).append("'  WHERE MRU_USERNOTE_HDR_ID='").append(ConnectionUtil.getEscapeString(com_id)).append("' ").append(outletCompFilter).toString();
					DatabaseUtil.executeQuery(conn, SQL);
				}// Update Comments End

				// Add Note Comments Start
				if("Add Note".equalsIgnoreCase(submitBut)) {
					// Taking snapshot of the report Start
					String snapShot = CommonReportUtil.getReportSnapShotXML(request,outletId, action_name, repid);
					// Taking snapshot of the report End

					SQL = new StringBuilder("INSERT INTO med_report_usernote_dtl (MRU_USERNOTE_HDR_ID, MRU_USERNOTE_DTL_DESC,MRU_USERNOTE_DTL_LOGINID, MRU_USERNOTE_DTL_DATE, RETAIL_OUTLET_ID, MRU_USERNOTE_SNAPSHOT) VALUES ('").append(ConnectionUtil.getEscapeString(com_id)).append("',").append("'").append(ConnectionUtil.getEscapeString(comments)).append("',").append("'").append(loginId).append("',").append("  NOW(),").append(outletId).append(", '").append(ConnectionUtil.getEscapeString(snapShot)).append("')").toString();
					DatabaseUtil.executeQuery(conn, SQL);
				} // Add Note Comments End
			} else {
				return null;
			}

			// Fetch Last Saved Comments Start
			if (!rowWiseInd) {
				// Report id filter, also for a missing report id
				String reportIdCond = null;
				// At this point repid is known to be non-null, so only the literal string "null"
				// selects notes with no report id.
				if(repid != null && !"null".equalsIgnoreCase(repid)) {
					reportIdCond = new StringBuilder(" AND MRU_REPORT_ID = '").append(ConnectionUtil.getEscapeString(repid)).append("' ").toString();
				} else {
					reportIdCond = " AND MRU_REPORT_ID is null ";
				}

				// Notes for this action and report are listed newest first by descending id.
				SQL = new StringBuilder("SELECT MRU_USERNOTE_ID as COMMENT_ID,MRU_USERNOTE_SUB as COMMENT_DESC, MRU_USERNOTE_DESC as COMMENTS, MRU_USERNOTE_DATE as UPD_DT,  MRU_LOGIN_ID as UPD_BY  FROM med_report_usernote  WHERE MRU_REPORT_ACTION='").append(ConnectionUtil.getEscapeString(action_name)).append("' ").append(reportIdCond).append(outletCompFilter).append(" ORDER BY MRU_USERNOTE_ID DESC ").toString();
				CustomView customViewer = CustomViewManager.getCustomView(dsname, request, SQL);

				request.setAttribute("totalRecord", customViewer.getTotalRecords());
				request.setAttribute("results", customViewer);
			} else {
				return null;
			} // Fetch Last Saved Comments End

		}catch (Exception e) {
			// Every failure, including SQL errors and the auto-increment check, reaches the caller
			// as a ServletException.
			throw new ServletException(e);
		} finally {
			// The result set and the connection are closed in separate try blocks, so a failure
			// closing one does not stop the other from closing.
			try {
				if(rs != null) {
					rs.close();
				}
			} catch (Exception e) {
				logger7.log(Level.INFO, "Exception", e);
			}

			try {
				if(conn!= null) {
					conn.close();
				}
			} catch (Exception e) {
				logger7.log(Level.INFO, "Exception", e);
			}
		}
		
		return mapping.findForward("default");
	}
}
