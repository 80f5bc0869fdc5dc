/*
 * Lists a user's recent or favorite reports, or the shared sub and query reports, and can first
 * delete checked entries. The user id is the session's ROLE_ID. When that is blank and the app is
 * not in web-reporter mode, the id comes instead from an employee lookup by LOGIN_ID. A "Delete"
 * request type on the form runs deleteSelectedReports before the list query, so the listing
 * reflects the removal. Found reports go onto the form as a list of id-to-name maps, and
 * rptsAvailable is set to "true" or "false". Database failures are logged rather than rethrown,
 * and the request always forwards to "default".
 */
package com.rennero.raymedi.commonweb.action;

import com.rennero.raymedi.common.base.CommonCoreAction;
import com.rennero.raymedi.common.util.CommonReportUtil;
import com.rennero.raymedi.common.util.ConnectionUtil;
import com.rennero.raymedi.common.util.DatabaseUtil;
import com.rennero.raymedi.common.util.Lang;
import com.rennero.raymedi.commonweb.forms.CommonFavReportForm;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class CommonFavRecentReportAction extends CommonCoreAction {

    /**
     * Shared by the action and deleteSelectedReports for every log message.
     */
    private Logger logger3 = Logger.getLogger("FavoriteRecentReportAction.class");

    @Override
    public ActionForward executeCoreAction(ActionMapping actionMapping, ActionForm actionForm,
            HttpServletRequest request, HttpServletResponse response) throws ServletException {

        CommonFavReportForm favReportForm = (CommonFavReportForm) actionForm;
        
        // ROLE_ID serves as the user key matched against MUR_USER_ID and MUF_USER_ID below.
        String userId = (String) request.getSession().getAttribute("ROLE_ID");
        String reportType = request.getParameter("reportType");

        Connection connection = null;
        ResultSet resultSet = null;

        try {
            // The employee lookup runs only outside web-reporter mode and only when no ROLE_ID is
            // present; if no employee row matches, userId keeps its null or blank value.
            if (!CommonReportUtil.isWebReporter && (userId == null || userId.trim().length() == 0)) {
                String loginId = (String) request.getSession().getAttribute("LOGIN_ID");
                StringBuilder loginQry = (new StringBuilder(
                        "select REM_EMP_ID from rsm_employee_master where REM_EMP_USERID = '")).append(loginId)
                        .append("'");
                connection = ConnectionUtil.getConnection();
                resultSet = DatabaseUtil.getResultSet(connection,
                        loginQry.toString());
                if (resultSet.next()) {
                    userId = resultSet.getString("REM_EMP_ID");
                }
                // Closing and nulling here on success keeps the finally block from closing the
                // same objects again.
                resultSet.close();
                resultSet = null;
                connection.close();
                connection = null;
            }
        } catch (Exception exception) {
            // A failed lookup is only logged; processing continues with whatever userId holds.
            this.logger3.log(Level.INFO, "Exception", exception);
        } finally {

            try {
                if (connection != null) {
                    connection.close();
                }
                if (resultSet != null) {
                    resultSet.close();
                }
            } catch (Exception exception) {
                this.logger3.log(Level.INFO, "Exception", exception);
            }
        }

        // A missing report type is logged as severe but not rejected; the listing block further
        // down is then skipped entirely.
        if (reportType != null) {
            request.setAttribute("reportType", reportType);
            this.logger3.log(Level.INFO, (new StringBuilder("ReportType : "))
                    .append(reportType).toString());
        } else {
            this.logger3.log(Level.SEVERE, "ReportType is Null");
        }
        // Deletion happens before the listing query so removed reports do not appear; its failure
        // is swallowed here after deleteSelectedReports has already set errormsg.
        if ("Delete".equalsIgnoreCase(favReportForm.getRequestType())) {
            try {
                this.deleteSelectedReports(request, reportType, userId);
            } catch (Exception exception) {
                this.logger3.log(Level.INFO, "Exception", exception);
            }
        }

        // Resets the shared variables for the second, listing phase with its own connection.
        connection = null;
        Statement statement = null;
        resultSet = null;
        String query = "";
        String title = "";
        int reportCount = 0;

        try {
            connection = ConnectionUtil.getConnection();
            // A scrollable result set is needed because the rows are rewound with beforeFirst
            // after the existence probe.
            statement = connection.createStatement(ResultSet.TYPE_SCROLL_SENSITIVE, ResultSet.CONCUR_UPDATABLE);

            StringBuffer reportList = new StringBuffer();

            String userLangCode = Lang.getUserLangPreference();

            if (reportType != null) {

                // Recent reports are ordered newest first by Mur_recent_id descending; favorites
                // are ordered ascending.
                if ("recent".equalsIgnoreCase(reportType)) {
                    query = (new StringBuilder(
                            "SELECT Mur_Report_Name as name,Mur_Report_Id  as id from Med_User_RecentRpts where Mur_User_Id  = '"))
                            .append(userId).append("' order by Mur_recent_id desc").toString();
                    title = "Recent Report List";

                } else if ("favorite".equalsIgnoreCase(reportType)) {
                    query = (new StringBuilder(
                            "SELECT Muf_Report_Name as name,Muf_Report_Id as id from Med_User_FavRpts where Muf_User_Id  = '"))
                            .append(userId).append("' order by Muf_recent_id ").toString();
                    title = "Favorite Report List";

                } else if ("sub".equalsIgnoreCase(reportType)) {
                    query = "SELECT Mrb_Name as name,Mrb_Id as id from Med_Report_Base where Mrb_Group like 'Sub' or Mrb_Group like 'Query'";
                    title = "Sub Reports List";

                } else if ("rpt_cust".equalsIgnoreCase(reportType)) {
                    // rpt_cust runs the same query as "sub" and differs only in the link target
                    // built below.
                    query = "SELECT Mrb_Name as name,Mrb_Id as id from Med_Report_Base where Mrb_Group like 'Sub' or Mrb_Group like 'Query'";
                }

                // The query text passes through ConnectionUtil.queryOptimisation before execution.
                resultSet = DatabaseUtil.getResultSet(statement, ConnectionUtil.queryOptimisation(query));
                // This next() only probes for a first row, so reportCount is a 0/1 flag, not a
                // count.
                if (resultSet.next()) {
                    reportCount = 1;
                }
                String reportName = "";
                ArrayList reportNameList = new ArrayList(0);
                if (reportCount != 0) {

                    // The probe consumed the first row, so the cursor is rewound to keep it in the
                    // loop.
                    resultSet.beforeFirst();

                    while (resultSet.next()) {

                        // The name column is treated as a message key; the displayed name is what
                        // Lang.get returns for it.
                        String reportNameKey = resultSet.getString("name");
                        Lang.get("EN", reportNameKey);
                        reportName = Lang.get(reportNameKey);

                        // Each report links to commonReport.do, or for rpt_cust to the customize
                        // screen of createNewReport.do, with the report id appended.
                        String reportLocation = "commonReport.do?reportid=" + resultSet.getString("id");

                        if ("rpt_cust".equalsIgnoreCase(reportType)) {
                            reportLocation = "createNewReport.do?mode=Customize&reportid=" + resultSet.getString("id");
                        }

                        // Each report becomes a table row whose link calls the page's
                        // openNewWindow script with the location above.
                        reportList.append(" <tr><td colspan=\"3\"> <a Href=# ");
                        reportList.append(" OnClick=\"javascript:openNewWindow('");
                        reportList.append(reportLocation);
                        reportList.append("')\">");
                        reportList.append(reportName);
                        reportList.append(" </a></li></td>");
                        reportList.append("</tr> ");

                        // One single-entry map per row keeps the query order in the list and
                        // allows a repeated id to appear twice.
                        HashMap reportNameMap = new HashMap();
                        reportNameMap.put(resultSet.getString("id"), reportName);
                        reportNameList.add(reportNameMap);

                    }
                    favReportForm.setReportList(reportNameList);
                    request.setAttribute("rptsAvailable", "true");
                    this.logger3.log(Level.INFO, "Reports Available!!!");

                } else {
                    // With no rows, the message row names the list, e.g. "Favorite Report List is
                    // currently empty!", and rptsAvailable is "false".
                    this.logger3.log(Level.INFO, "Reports Not Available!!!");
                    reportList.append(" <tr><td colspan=\"3\"> <center><font color=\"red\">");
                    reportList.append(title).append(" is currently empty! </font></center></td></tr> ");
                    request.setAttribute("rptsAvailable", "false");

                }
            }
        } catch (Exception exception) {
            // A failure here is logged at INFO only, so rptsAvailable can be left unset for the
            // view.
            this.logger3.log(Level.INFO, "Exception", exception);
        } finally {

            try {
                if (connection != null) {
                    connection.close();
                }
                if (statement != null) {
                    statement.close();
                }
                if (resultSet != null) {
                    resultSet.close();
                }
            } catch (Exception exception) {
                this.logger3.log(Level.INFO, "Exception", exception);
            }
        }

        return actionMapping.findForward("default");
    }

    /**
     * Deletes the checked report ids for this user from the recent or favorite table; it returns
     * at once when no box is checked. On failure it logs, sets the errormsg request attribute and
     * rethrows, and the connection is closed either way.
     */
    private void deleteSelectedReports(HttpServletRequest request, String reportType, String userId) throws Exception {

        Connection connection = null;
        try {
            String checkedRports[] = request.getParameterValues("report_check_box");
            if (checkedRports == null || checkedRports.length <= 0) {
                return;
            }

            StringBuilder checkedReport = new StringBuilder("50");
            // Clearing the builder makes the separator test below see length zero before the first
            // id, so no leading comma is written.
            checkedReport.setLength(0);

            // Checked values A and O'B give the list 'A', 'O''B', since each quote is doubled
            // inside its literal.
            for (int i = 0; i < checkedRports.length; i++) {
                if (checkedReport.length() > 0) {
                    checkedReport.append(", ");
                }
                // request values are quoted as literals so they cannot alter the statement
                checkedReport.append("'").append(checkedRports[i].replace("'", "''")).append("'");
            }

            String reportTable = null;
            String whereCondition = null;

            // Matching is case-insensitive, so "recent" from the listing code selects
            // MED_USER_RECENTRPTS here.
            if ("Recent".equalsIgnoreCase(reportType)) {
                reportTable = " MED_USER_RECENTRPTS ";
                whereCondition = new StringBuilder(" WHERE MUR_USER_ID = '").append(userId)
                        .append("' AND MUR_REPORT_ID IN (").append(checkedReport).append(")").toString();
            } else if ("favorite".equalsIgnoreCase(reportType)) {
                reportTable = " MED_USER_FAVRPTS ";
                whereCondition = new StringBuilder(" WHERE MUF_USER_ID = '").append(userId)
                        .append("' AND MUF_REPORT_ID IN (").append(checkedReport).append(")").toString();
            }

            StringBuilder deleteQry = new StringBuilder(100);
            deleteQry.append("DELETE FROM ").append(reportTable);
            deleteQry.append(whereCondition);

            // The connection is opened only after the whole statement is built, so an empty check
            // list never opens one.
            connection = ConnectionUtil.getConnection();
            DatabaseUtil.executeQuery(connection, deleteQry.toString());

        } catch (Exception exception) {
            this.logger3.log(Level.SEVERE, "Problem in Delete Selected Reports!!", exception);
            request.setAttribute("errormsg",
                    (new StringBuilder("Problem in Delete Reports : ")).append(exception.getMessage()).toString());
            // Rethrown so the caller can log it; errormsg is already on the request for the view.
            throw exception;
        } finally {
            // Closing in finally releases the connection whether the delete succeeds or throws.
            if (connection != null) {
                connection.close();
            }
        }

    }

}
