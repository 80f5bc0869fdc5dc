/*
 * Handles the custom SQL report editor. It loads a stored report from MED_REPORT_BASE, runs a
 * typed SELECT query as a preview, and saves the query as an edited or a new report together with
 * its column filters. executeCoreAction picks the path from the submit button and the reportid and
 * reportcount parameters, and passes results to the page through request attributes such as
 * reportSql, columnNames, results and errormsg. Saving goes through updateReport or insertReport:
 * both reformat the SQL with doQueryProcess, look for a report of the same name with isUniqueName,
 * write the row, add a menu entry for new reports, record audit details and rewrite
 * MED_REPORT_FIELD through updateFilters. The list of offered filters is built once into a static
 * array that later requests share.
 */
package com.rennero.raymedi.commonweb.action;

import com.rennero.raymedi.common.base.CommonCoreAction;
import com.rennero.raymedi.common.db.CustomView;
import com.rennero.raymedi.common.db.CustomViewManager;
import com.rennero.raymedi.common.util.CommonReportUtil;
import com.rennero.raymedi.common.util.ConnectionUtil;
import com.rennero.raymedi.common.util.CustomReportInterface;
import com.rennero.raymedi.common.util.DatabaseUtil;
import com.rennero.raymedi.common.util.Lang;
import com.rennero.raymedi.common.util.WebUtil;
import com.rennero.raymedi.commonweb.forms.ReportConfigForm;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

/**
 * Description :  This class is for generating a SQL query.
 */

public class ReportQueryAction extends CommonCoreAction {
    /**
     * Logger used by every method, both for failure messages and for full stack traces at INFO
     * level.
     */
    private Logger logger20 = Logger.getLogger("ReportQueryAction.class");

    /**
     * Passed to CommonReportUtil.getNewCommonReportId whenever a new MED_REPORT_BASE row needs an
     * id; nothing here changes it.
     */
    private int reportIdSeed = 89999999;

    /**
     * Null until the first prepareFilters call fills it; being static, one list serves all
     * instances and requests for the life of the class.
     */
    private static String[] ajaxFilterNames = null;

    /**
     * Runs one editor request in a fixed order. Cancel returns at once. Otherwise the outlet is
     * resolved, and a stored report is loaded when reportid is given and reportcount is "0". The
     * query is then checked and previewed for any button other than the two save buttons, and
     * finally Save or Save as New Report writes to the database. Each failed check sets errormsg
     * and forwards to "default"; Cancel and successful saves forward to "sucess".
     */
    @Override
    public ActionForward executeCoreAction(ActionMapping mapping,
        ActionForm form, HttpServletRequest request,
        HttpServletResponse response) {
        ReportConfigForm reportForm = (ReportConfigForm) form;
        // Clears the button on the form before leaving, so the bean no longer holds Cancel.
        if ("Cancel".equalsIgnoreCase(reportForm.getSubmitButton())) {
            reportForm.setSubmitButton(null);
            return mapping.findForward("sucess");
        } else {

            // Shared by the load step and the preview step; each step opens its own connection and
            // closes it in its own finally block.
            Connection connection = null;
            ResultSet resultSet = null;
            StringBuilder sqlBuilder = new StringBuilder("");

            //holds sql query.
            String sqlText = "";
            String reportId = request.getParameter("reportid");
            String reportCount = request.getParameter("reportcount");
            // Raw csdb parameter. It later chooses the preview data source and the resource name
            // stored by insertReport.
            String csdb = request.getParameter("csdb");

            // Puts csdb on the page only when it is non-empty; loading a stored report below
            // overwrites this attribute with the report's saved resource name.
            if (request.getParameter("csdb") != null
                && !"".equalsIgnoreCase(request.getParameter("csdb"))) {
                request.setAttribute("csdb", request.getParameter("csdb"));
            }
            // dsName is the data source for loading and saving reports; csdb may replace it, but
            // only for the preview run.
            String dsName = CommonReportUtil.getNullCheckedValue(request
                .getParameter("dsName"));
            String mode = CommonReportUtil.getNullCheckedValue(request
                .getParameter("mode"));
            request.setAttribute("mode", mode);

            // A missing reportcount counts as "0", so a request that carries only reportid loads
            // the stored report.
            if (reportCount == null) {
                reportCount = "0";
            }
            // If getLowVersionOutlet throws, the value stays null and is still passed to the
            // queries and save methods below.
            String lowVersionOutlet = null;
            try {
                lowVersionOutlet = CommonReportUtil.getLowVersionOutlet(request,
                    null);
                // In web reporter mode the outlet found above is replaced by the fixed default;
                // otherwise "5" is used only when no outlet was found.
                if (CommonReportUtil.isWebReporter) {
                    lowVersionOutlet = String
                        .valueOf(CommonReportUtil.DEFAULT_WR_RETAIL_OUTLET_ID);
                } else {
                    if (lowVersionOutlet == null) {
                        lowVersionOutlet = "5";
                    }
                }
            } catch (Exception e) {
                logger20.log(Level.SEVERE,
                    "Problem in getting Low Version Outlet and its Filter!!");
                logger20.log(Level.INFO, "Exception", e);
            }

            // The page always gets a reportId attribute; a missing or blank parameter becomes
            // "-1".
            if (reportId != null && reportId.trim().length() > 0) {
                request.setAttribute("reportId", reportId);
            } else {
                request.setAttribute("reportId", "-1");
            }
            // Loads the stored report only when reportcount is "0"; a successful load sets the
            // reportCount attribute to "1".
            if (reportId != null && "0".equals(reportCount)) {
                try {
                    //sets the Connection variable
                    connection = ConnectionUtil
                        .getConnection(dsName);

                    // The report id and the outlet are appended without quotes, so both have to be
                    // numeric text.
                    sqlBuilder
                            .append("select MRB_NAME, MRB_SQL, MRB_DESC,"
                                  + "MRB_RESOURCE_NAME from MED_REPORT_BASE ");
                    sqlBuilder.append("where MRB_ID = "
                        + reportId + " and RETAIL_OUTLET_ID = "
                        + lowVersionOutlet);

                    // The result set is closed below, or in finally if something fails; the
                    // connection is closed only in finally.
                    resultSet = DatabaseUtil.getResultSet(connection,
                        sqlBuilder.toString());
                    // Only the first matching row is used. When no row matches, no report
                    // attributes are set, but prepareFilters still runs below for this reportId.
                    if (resultSet.next()) {
                        sqlText = resultSet.getString("MRB_SQL");
                        request.setAttribute("reportName", resultSet
                            .getString("MRB_NAME"));
                        request.setAttribute("reportSql", resultSet
                            .getString("MRB_SQL"));
                        request.setAttribute("reportDesc", resultSet
                            .getString("MRB_DESC"));
                        request.setAttribute("reportCount", "1");
                        // Replaces the csdb attribute taken from the request with the resource
                        // name stored on the report.
                        request.setAttribute("csdb", resultSet
                            .getString("MRB_RESOURCE_NAME"));

                        String sqlValue = resultSet.getString("MRB_SQL");
                        sqlValue = CommonReportUtil
                            .getNullCheckedValue(sqlValue);
                        // Get the column names and display it in jsp
                        if (sqlValue != null) {
                            // The stored SQL is run through CustomViewManager against dsName, not
                            // csdb, only to get its column names for the page.
                            CustomView customView = CustomViewManager
                                .getCustomView(dsName, request, sqlValue);
                            String[] columnName = customView.getColumnNames();
                            request.setAttribute("columnNames", columnName);
                        }

                    }
                    // Closing and nulling here keeps the finally block from closing the result set
                    // a second time.
                    resultSet.close();
                    resultSet = null;
                    sqlBuilder.setLength(0);

                    // Must run while the connection is still open, because loadExistingFilters
                    // reads MED_REPORT_FIELD through it; finally closes the connection afterwards.
                    prepareFilters(request, connection, reportId,
                        lowVersionOutlet);

                } catch (Exception e) {
                    // Load failures are only logged; the request goes on with whatever attributes
                    // were already set.
                    logger20.log(Level.INFO, "Exception", e);
                } finally {
                    try {
                        if (resultSet != null) {
                            resultSet.close();
                        }
                        if (connection != null) {
                            connection.close();
                        }
                    } catch (SQLException e) {
                        // An SQLException with error code 0 while closing is shown as a closed
                        // connection; any other code becomes a general SQL error message.
                        if (e.getErrorCode() == 0) {
                            request
                                .setAttribute("errormsg",
                                    "DataBase Connection is closed. Check the "
                                        + "Connection");
                            logger20.log(Level.SEVERE,
                                "Exception reason :DataBase Connection"
                                    + " is closed", e);
                        } else {
                            request.setAttribute("errormsg",
                                "SQL Query Exception");
                            logger20.log(Level.SEVERE,
                                "Exception reason :", e);
                        }
                    }
                }
            } else {
                //sets the value for sql_editor
                sqlText = reportForm.getQueryField();
            }

            // firstTime drops to 0 whenever a firstTime parameter is present, whatever its value,
            // while the attribute sent to the page is always "1".
            int firstTime = 1;
            String strFirstTime = request.getParameter("firstTime");
            if (strFirstTime != null) {
                firstTime = 0;
            }
            request.setAttribute("firstTime", "1");
            // An empty query is refused only when a button was pressed and the firstTime parameter
            // came back.
            if (reportForm.getSubmitButton() != null
                && CommonReportUtil.getNullCheckedValue(sqlText) == null
                && firstTime == 0) {
                request.setAttribute("errormsg", Lang
                    .get("common.reportqry.qry_should_not_null"));
                return mapping.findForward("default");
            }

            //Validates the result before RUNMySql Query Command
            if (sqlText != null
                && sqlText.trim().length() > 0
                && (reportForm.getSubmitButton() != null && !reportForm
                    .getSubmitButton().equalsIgnoreCase("Save"))
                && (!reportForm.getSubmitButton().equalsIgnoreCase(
                    "Save as New Report"))) {
                // The preview runs for a non-blank query with any non-null button other than Save
                // and Save as New Report; the save buttons skip it and go straight to the save
                // methods.
                try {
                    String proceedQry = "true";
                    String dbId = dsName;
                    // The csdb parameter replaces dsName as the data source unless it is blank or
                    // the literal text "null".
                    if (csdb != null
                        && csdb.trim().length() > 0
                        && !"null".equalsIgnoreCase(csdb)) {
                        dbId = csdb;
                    }
                    connection = ConnectionUtil
                        .getConnection(dbId);

                    String sql = sqlText.trim();
                    // Queries of six characters or fewer are refused, which also keeps
                    // substring(0, 6) in range; "select" alone has length 6 and fails here.
                    if (sql.length() <= 6) {
                        request.setAttribute("errormsg", Lang
                            .get("common.reportqry.qry_incomplete"));
                        return mapping.findForward("default");
                    }
                    String select = "SELECT";
                    // Compares the first six characters ignoring case, so "Select x" passes while
                    // a query starting with WITH or with a leading comment is refused.
                    String sub = sql.substring(0, 6);
                    proceedQry = String.valueOf(select
                        .equalsIgnoreCase(sub));

                    if (!"true".equals(proceedQry)) {
                        request
                            .setAttribute(
                                "errormsg",
                                Lang
                                    .get("common.reportqry.qry_should_start_with_select"));
                        return mapping.findForward("default");
                    }
                    // The keyword checks below run on a lower-cased copy, so "WEBPOS_" and
                    // "webpos_" match alike; the query itself keeps its case.
                    String sqlString = sqlText.toLowerCase();

                    // Reject queries referring to restricted tables or schemas
                    int i = sqlString.indexOf("webpos_");
                    // Each refused query returns from inside the try, so the finally block still
                    // closes the connection opened above.
                    if (i > 0) {
                        request
                            .setAttribute("errormsg",
                                Lang
                                    .get("common.reportqry.qry_violating_security"));
                        return mapping.findForward("default");
                    }
                    i = sqlString.indexOf("ostore_");
                    if (i > 0) {
                        request
                            .setAttribute("errormsg",
                                Lang
                                    .get("common.reportqry.qry_violating_security"));
                        return mapping.findForward("default");
                    }
                    i = sqlString.indexOf("mysql.");
                    if (i > 0) {
                        request
                            .setAttribute("errormsg",
                                Lang
                                    .get("common.reportqry.qry_violating_security"));
                        return mapping.findForward("default");
                    }
                    i = sqlString.indexOf("information_schema.");
                    if (i > 0) {
                        request
                            .setAttribute("errormsg",
                                Lang
                                    .get("common.reportqry.qry_violating_security"));
                        return mapping.findForward("default");
                    }
                    //process the query to format query

                    sqlText = doQueryProcess(sqlText);
                    // The page gets the reformatted text, and CustomViewManager runs that same
                    // text next.
                    request.setAttribute("reportSql", sqlText);

                    // Execute the Resulted Custom Query and display the results
                    CustomView customView = CustomViewManager.getCustomView(
                        dbId, request, sqlText);
                    // The total record count, the result view and the column names all come from
                    // the one CustomView built for the preview.
                    request.setAttribute("totalRecord", customView
                        .getTotalRecords());

                    request.setAttribute("results", customView);
                    String[] columnNames = customView.getColumnNames();
                    request.setAttribute("columnNames", columnNames);

                    // Skips loading filters when the load step above already set
                    // availableAjaxFilters in this request.
                    if (request.getAttribute("availableAjaxFilters") == null) {
                        prepareFilters(request, connection, reportId,
                            lowVersionOutlet);
                    }

                } catch (Exception e) {
                    logger20.log(Level.INFO, "Exception", e);
                    // sqlText is non-blank on this path, so any failure during the preview sets
                    // executedStatus "0", shows the exception text and returns to "default".
                    if (sqlText != null && sqlText.trim().length() > 0) {
                        request.setAttribute("executedStatus", "0");
                        request
                            .setAttribute("errormsg", "exception " + e);
                        return mapping.findForward("default");
                    }
                } finally {
                    if (connection != null) {
                        try {
                            connection.close();
                        } catch (Exception e) {
                            logger20.log(Level.INFO, "Exception", e);
                        }
                    }
                }
                // Reached only when the preview finished without an exception.
                request.setAttribute("executedStatus", "1");
            }

            // Saves the Query with the User Supplied Name and Description
            if (reportForm.getSubmitButton() != null) {

                // Button names are matched ignoring case; a failed save stays on "default" so the
                // page can show errormsg.
                if (reportForm.getSubmitButton().equalsIgnoreCase("Save")) {
                    boolean saveQuery = updateReport(reportForm, request,
                        dsName, lowVersionOutlet, csdb);
                    if (!saveQuery) {
                        return mapping.findForward("default");
                    } else {
                        return mapping.findForward("sucess");
                    }
                } else if (reportForm.getSubmitButton().equalsIgnoreCase(
                    "Save as New Report")) {
                    boolean saveQuery = insertReport(reportForm, request,
                        dsName, lowVersionOutlet, csdb);
                    if (!saveQuery) {
                        return mapping.findForward("default");
                    } else {
                        return mapping.findForward("sucess");
                    }
                }

            }

        } //end of if-else statement.
        // Any other button, or none, ends here after the preview attributes have been set.
        return mapping.findForward("default");

    }

    private void prepareFilters(HttpServletRequest request,
        Connection connection, String reportId, String lowVersionOutlet)
        throws Exception {
        // Puts the cached filter code list into the request, building it on first use, then loads
        // the report's saved filters through the given connection. Failures are logged and
        // rethrown, so the caller's try block skips its remaining work.
        try {
            // Loads all available filter codes once, except the excluded ones
            if (ajaxFilterNames == null) {
                String[] tempFilterNames = new String[0];
                StringBuilder sbNames = new StringBuilder(0);

                HashMap filterCodeMap = WebUtil
                    .getFilterCodeMap();
                if (filterCodeMap != null) {
                    // These three filter codes are never offered, whatever the map holds.
                    Set<String> ignoreSet = new HashSet<String>(3);
                    ignoreSet.add("monthrangefilter_dt");
                    ignoreSet.add("month_to_month_filter");
                    ignoreSet.add("common_report_fw_ajax_filter");
                    // Names are joined with commas and split again below, in the map's key order;
                    // a code that contained a comma would come back as separate entries.
                    for (String name : (Set<String>) filterCodeMap.keySet()) {
                        if (!ignoreSet.contains(name)) {
                            if (sbNames.length() > 0) {
                                sbNames.append(",");
                            }
                            sbNames.append(name);
                        }
                    }
                }

                // Without this check, splitting an empty string would give an array holding one
                // empty name instead of an empty array.
                if (sbNames.length() > 0) {
                    tempFilterNames = sbNames.toString().split(",");
                }
                ajaxFilterNames = tempFilterNames;
            }

            request.setAttribute("availableAjaxFilters", ajaxFilterNames);

            loadExistingFilters(connection, request, reportId,
                lowVersionOutlet);
        } catch (Exception e) {
            logger20.log(Level.SEVERE, "Problem in Initializing!!", e);
            throw e;
        }
    }

    // executes a update sql  and return true/false
    private boolean updateReport(ReportConfigForm reportForm,
        HttpServletRequest request, String dsName, String lowVersionOutlet,
        String csdb) {
        // Saves for the Save button. When a report with the form's name exists for the outlet,
        // that row is updated; otherwise a new row is inserted. After that it adds menus, records
        // the audit entry and rewrites the filters. Any failure sets errormsg and returns false.
        Connection connection = null;
        ResultSet resultSet = null;
        String updateSql;
        boolean isInsert;
        String reportQuery = reportForm.getQueryField();
        String reportDesc = reportForm.getReportDesc();
        String reportName = reportForm.getReportName();

        // When the existing row is updated, this id is replaced by the one found by name.
        String reportId = request.getParameter("reportid");
        try {
            //sets the Connection variable
            connection = ConnectionUtil
                .getConnection(dsName);

            // Filter text from CommonReportUtil that is appended after the WHERE clause of the
            // UPDATE below.
            String lowerVersionOutletFilter = CommonReportUtil
                .getLowerVersionOutletFilter(lowVersionOutlet);

            if (reportQuery == null || reportQuery.trim().length() <= 0) {
                request.setAttribute("errormsg", Lang
                    .get("common.reportqry.qry_should_not_null"));
                return false;
            } else {
                String temp = reportQuery.trim();
                // A trimmed query shorter than four characters makes substring throw; the catch
                // below then sets errormsg to the exception text and returns false.
                String showcond = temp.substring(0, 4);
                // Queries starting with SHOW, in any case, are refused; on this path nothing
                // checks that the query starts with SELECT.
                if ("SHOW".equalsIgnoreCase(showcond)) {
                    request.setAttribute("errormsg", Lang
                        .get("common.reportqry.qry_not_support"));
                    return false;
                } else {
                    reportQuery = doQueryProcess(reportQuery);
                    request.setAttribute("reportSql", reportQuery);
                }
            }
            // Runs the processed query on dsName before saving, so a query that fails there ends
            // the save through the catch.
            resultSet = DatabaseUtil.getResultSet(connection,
                reportQuery);

            // true when a report with this name already exists
            isInsert = isUniqueName(connection, reportName, lowVersionOutlet);

            String temporalSql = reportQuery;
            // Doubles single quotes so the SQL fits inside a quoted literal; WHERE a='x' is
            // written as WHERE a=''x'', which the database stores as the original text.
            reportQuery = reportQuery.replaceAll("'", "''");

            int newCommonReportId = 0;
            if (isInsert) {
                // The UPDATE targets the id found by name, not the reportid parameter; if no row
                // is found, "-1" is used.
                reportId = findReportId(connection, lowVersionOutlet,
                    reportName);

                updateSql = "UPDATE med_report_base SET MRB_NAME='"
                    + reportName + "'," + "MRB_SQL='" + reportQuery.trim()
                    + "', MRB_DESC='" + reportDesc + "' WHERE MRB_ID='"
                    + reportId + "'" + lowerVersionOutletFilter;
            } else {
                // A new id is requested only for the insert branch; newCommonReportId stays 0 when
                // a row is updated.
                newCommonReportId = CommonReportUtil.getNewCommonReportId(
                    connection, lowVersionOutlet, reportIdSeed);
                String resourceName;
                // WebPOS installs always save the fixed resource name; others store the csdb
                // parameter, which may be null or blank.
                if (ConnectionUtil.isWebPOS) {
                    resourceName = "jdbc/csdb";
                } else {
                    resourceName = csdb;
                }
                // Column list and values must stay in the same order; MRB_GROUP is always Query,
                // MRB_BASE and MRB_BASEID are 0, and MRB_ACTION_NAME is genReport.do.
                updateSql = "INSERT INTO med_report_base"
                    + " (MRB_ID,MRB_NAME,MRB_SQL,MRB_GROUP,MRB_BASE,MRB_BASEID,"
                    + "MRB_ACTION_NAME,MRB_DESC, RETAIL_OUTLET_ID,"
                    + "MRB_RESOURCE_NAME" + " ) VALUES (" + newCommonReportId
                    + ",'" + reportName + "','" + reportQuery.trim() + "','"
                    + "Query" + "',0" + ",0"
                    + ",'genReport.do','" + reportDesc + "'," + lowVersionOutlet
                    + ",'" + resourceName + "'" + ")";
            }
            DatabaseUtil.executeQuery(connection, updateSql);

            // Menu entries are added only for newly inserted reports; the update branch adds none.
            if (!isInsert) {
                String actionName = "commonReport.do";

                // Outside web reporter mode, CommonReportUtil adds the menu directly. In web
                // reporter mode, the CustomReportInterface gets the same values in a Hashtable; a
                // missing implementation is only logged, and the save goes on.
                if (!CommonReportUtil.isWebReporter) {
                    CommonReportUtil.addMenuConfig(request, actionName,
                        newCommonReportId, false, reportName);
                } else {
                    CustomReportInterface customReportInterfaceObject = CommonReportUtil
                        .getCustomReportInterfaceObject();
                    if (customReportInterfaceObject != null) {
                        Hashtable queryParams = new Hashtable();

                        // Hashtable.put throws on a null value, so a null outlet or report name
                        // here ends the save through the catch.
                        queryParams.put("reportId", newCommonReportId);
                        queryParams.put("actionName", actionName);
                        queryParams.put("reportName", reportName);
                        queryParams.put("isCs", false);
                        queryParams.put("retailOutletId", lowVersionOutlet);

                        customReportInterfaceObject.addMenuConfig(request,
                            queryParams);
                    } else {
                        logger20.log(Level.SEVERE,
                            "Required CustomReportInterface is Null!!");
                    }
                }
            }

            // Audit and mode use "Edit" with the found id for an update, and "New" with the
            // generated id for an insert.
            String actionValue = "Edit";
            String auditIdentifier = reportId;
            if (!isInsert) {
                actionValue = "New";
                auditIdentifier = Integer.toString(newCommonReportId);
            }
            request.setAttribute("mode", actionValue);
            CommonReportUtil.updateCustomReportAuditDetails(connection, request,
                auditIdentifier, reportName, actionValue, lowVersionOutlet);

            // Filters are rewritten last. A missing rowCount parameter makes updateFilters throw,
            // and the method returns false after the report statement has already run.
            updateFilters(connection, request, auditIdentifier);

        } catch (Exception e) {
            request.setAttribute("errormsg", "exception " + e);
            logger20.log(Level.SEVERE, "Exception reason :", e);
            return false;
        } finally {
            // The result set and the connection are closed in separate try blocks, so a failing
            // close of one still closes the other.
            try {
                if (resultSet != null) {
                    resultSet.close();
                }
            } catch (Exception e) {
                logger20.log(Level.INFO, "Exception", e);
            }
            if (connection != null) {
                try {
                    connection.close();
                } catch (Exception e) {
                    logger20.log(Level.INFO, "Exception", e);
                }
            }
        }
        return true;
    }

    // executes a update sql and return true/false
    private boolean insertReport(ReportConfigForm reportForm,
        HttpServletRequest request, String dsName, String lowVersionOutlet,
        String csdb) {
        // Saves for Save as New Report. A name that already exists for the outlet is refused;
        // otherwise a new row with a fresh id is inserted, the menu is added, a "New" audit entry
        // is recorded and the filters are written. Unlike updateReport, it always stores the csdb
        // parameter as the resource name.
        Connection connection = null;
        ResultSet resultSet = null;
        String updateSql;
        String reportQuery = reportForm.getQueryField();
        String reportDesc = reportForm.getReportDesc();
        String reportName = reportForm.getReportName();

        try {
            //sets the Connection variable
            connection = ConnectionUtil
                .getConnection(dsName);

            if (reportQuery == null || reportQuery.trim().length() <= 0) {
                request.setAttribute("errormsg", Lang
                    .get("common.reportqry.qry_should_not_null"));
                return false;
            } else {
                String temp = reportQuery.trim();
                String showcond = temp.substring(0, 4);
                if ("SHOW".equalsIgnoreCase(showcond)) {
                    request.setAttribute("errormsg", Lang
                        .get("common.reportqry.qry_not_support"));
                    return false;
                } else {
                    reportQuery = doQueryProcess(reportQuery);
                    request.setAttribute("reportSql", reportQuery);
                }
            }

            // Same test run of the processed query as in updateReport; a failure ends the save
            // with errormsg set.
            resultSet = DatabaseUtil.getResultSet(connection,
                reportQuery);

            // isUniqueName returns true when the name is taken, so the insert happens only when it
            // returns false.
            boolean isInsert = isUniqueName(connection, reportForm
                .getReportName(), lowVersionOutlet);
            if (!isInsert) {
                int newCommonReportId = CommonReportUtil
                    .getNewCommonReportId(connection, lowVersionOutlet,
                        reportIdSeed);
                // Quote doubling is applied inline here, on SQL already reformatted by
                // doQueryProcess.
                updateSql = " INSERT INTO med_report_base "
                    + "(MRB_ID,MRB_NAME,MRB_SQL,MRB_GROUP,MRB_BASE, "
                    + "MRB_BASEID,MRB_ACTION_NAME,MRB_DESC, RETAIL_OUTLET_ID,"
                    + "MRB_RESOURCE_NAME )  VALUES " + "(" + newCommonReportId
                    + ",'" + reportName + "','"
                    + reportQuery.replaceAll("'", "''").trim() + "','"
                    + "Query" + "'," + "0," + "0" + ",'genReport.do','"
                    + reportDesc + "'," + lowVersionOutlet + ",'" + csdb + "')";

                // Adding menu for the new report.
                String actionName = "commonReport.do";

                // The menu entry is added before the INSERT statement runs, so an INSERT failure
                // comes after the menu call.
                if (!CommonReportUtil.isWebReporter) {
                    CommonReportUtil.addMenuConfig(request, actionName,
                        newCommonReportId, false, reportName);
                } else {
                    CustomReportInterface customReportInterfaceObject = CommonReportUtil
                        .getCustomReportInterfaceObject();

                    if (customReportInterfaceObject != null) {
                        Hashtable queryParams = new Hashtable();
                        queryParams.put("reportId", newCommonReportId);
                        queryParams.put("actionName", actionName);
                        queryParams.put("reportName", reportName);
                        queryParams.put("isCs", false);
                        queryParams.put("retailOutletId", lowVersionOutlet);

                        customReportInterfaceObject.addMenuConfig(request,
                            queryParams);
                    } else {
                        logger20.log(Level.SEVERE,
                            "Required CustomReportInterface is Null!!");
                    }
                }

                DatabaseUtil.executeQuery(connection, updateSql);

                CommonReportUtil.updateCustomReportAuditDetails(connection,
                    request, Integer.toString(newCommonReportId), reportName,
                    "New", lowVersionOutlet);

                updateFilters(connection, request, Integer
                    .toString(newCommonReportId));
            } else {
                // The name that is already taken is passed to the localized message as its
                // argument.
                request.setAttribute("errormsg", Lang.getWithArgs(
                    "common.reportqry.qry_report_name_exists", reportForm
                        .getReportName()));
                return false;
            }

        } catch (Exception e) {
            request.setAttribute("errormsg", "exception " + e);
            logger20.log(Level.SEVERE, "Exception reason :", e);
            return false;
        } finally {
            try {
                if (resultSet != null) {
                    resultSet.close();
                }
            } catch (Exception e) {
                logger20.log(Level.INFO, "Exception", e);
            }
            if (connection != null) {
                try {
                    connection.close();
                } catch (Exception e) {
                    logger20.log(Level.INFO, "Exception", e);
                }
            }
        }
        return true;
    }

    /**
     * Format the query method used to format query when we pass it to this
     * method. Format :
     * 1. "join"-"as"-"and"-"like"-"left"-"from"-"on"-"else"-"group by"-"limit"
     * will come on the next line in the query editor. Returns the formatted sql.
     */
    public String doQueryProcess(String sql) {
        // Main Query Temporary Variable
        String query = sql;

        // Changes all select to SELECT
        query = query.replaceAll("select ", "SELECT ");

        // Normalizes CRLF line endings to LF
        query = query.replaceAll("\r\n", "\n");

        // Conditions to be processed from the Query
        String[] qryCondition = {"join", "as", "and", "like", "left", "from",
            "on", "else", "group by", "limit"};

        // Replace the conditions to be processed in the query with initial spaces
        // and ending with new line and conditions
        for (int i = 0; i < qryCondition.length; i++) {

            // Verify the Query Case which can be lower or upper
            String qLower = qryCondition[i].toLowerCase();
            // Each keyword is handled only in its all-lower and all-upper forms; mixed case such
            // as "From" is left as typed.
            String qUpper = qryCondition[i].toUpperCase();

            // Replacing the conditions to be in the query editor by bring to the
            // next line
            query = query.replaceAll("\n" + qLower + " ", "\n " + qLower + " ");
            // Indents a keyword that starts a line: "SELECT a\nfrom t" becomes "SELECT a\n from
            // t", so once newlines are stripped below it reads "SELECT a from t" instead of
            // "SELECT afrom t".
            query = query.replaceAll("\n" + qUpper + " ", "\n " + qUpper + " ");

            // Correct the Queries typed without space say "from<enter> table"
            query = query.replaceAll(qLower + "\n", qLower + " \n");
            // Adds a space before a newline that follows a keyword, so "from\nt" becomes "from
            // \nt" and later "from t"; the match is not limited to whole words, so "alias\n" also
            // gets the space.
            query = query.replaceAll(qUpper + "\n", qUpper + " \n");
        }

        // To break the query if the query goes beyond the particular length
        String breakChar = "\n  ";
        // Every newline is removed, so the user's own layout is dropped and rebuilt below.
        String wrappedSql = query.replace("\n", "");
        int lastBreakIdx = 0;

        // max word length to check
        int checkWordFrom = 100;
        // Both bounds are 100: wrapping starts only above 100 characters, and each break is
        // searched for at least 100 characters past the previous one.
        int checkWordTo = 100;

        if (wrappedSql.length() > checkWordFrom) {
            // The length test stays true once the text is longer than 100, so the loop ends only
            // when no further comma is found.
            while (wrappedSql.length() > checkWordFrom) {
                // For a 250-character line with commas at 112 and 230, a break goes before the
                // comma at 112 and lastBreakIdx becomes 115. The next search starts at 215 and
                // finds the shifted comma at 233; the search after that starts past the end and
                // stops.
                int thisBreakIdx = wrappedSql.indexOf(",", lastBreakIdx
                    + checkWordTo);
                if (thisBreakIdx != -1) {
                    // The three-character break goes just before the comma, so the comma starts
                    // the next line.
                    wrappedSql = wrappedSql.substring(0, thisBreakIdx)
                        + breakChar + wrappedSql.substring(thisBreakIdx);
                    lastBreakIdx = thisBreakIdx + breakChar.length();
                } else {
                    break;
                }
            }
        }
        sql = wrappedSql;

        // Finds LOWER and UPPER Query Case in the Query String and bring it to
        // a new line
        sql = sql.replaceAll(" LEFT JOIN ", "\n LEFT JOIN ");
        // Only these all-upper or all-lower spellings, with a space on each side, are moved to new
        // lines; WHERE, GROUP BY and ORDER BY are handled in upper case only.
        sql = sql.replaceAll(" left join ", "\n left join ");
        sql = sql.replaceAll(" WHERE ", "\n WHERE ");
        sql = sql.replaceAll(" GROUP BY ", "\n GROUP BY ");
        sql = sql.replaceAll(" ORDER BY ", "\n ORDER BY ");
        sql = sql.replaceAll(" FROM ", "\n FROM ");
        sql = sql.replaceAll(" from ", "\n from ");

        // A SELECT with a space before it also starts a new line; a SELECT at position 0 has no
        // space before it and stays where it is.
        sql = sql.replaceAll(" SELECT ", "\n SELECT ");

        boolean autoLimits = false;
        // Queries containing SQL_CALC_FOUND_ROWS, in exactly this case, keep their LIMIT clause.
        if (sql.indexOf("SQL_CALC_FOUND_ROWS") > 0) {
            autoLimits = true;
        }
        // Otherwise an upper-case " LIMIT " that starts in the last 25 characters is cut off with
        // everything after it. For an 80-character query with " LIMIT 10" at index 70, the search
        // starts at 55 and the result is the first 70 characters. A lower-case limit is never
        // removed.
        if (sql.length() > 25 && !autoLimits) {
            int limitCond = sql.indexOf(" LIMIT ", sql.length() - 25);
            if (limitCond > 0) {
                sql = sql.substring(0, limitCond);
            }
        }
        return sql;

    }

    //Method to verify whether the Report is Already availble in DB with the same name
    public boolean isUniqueName(Connection dbConnection, String reportName) {
        // Uses ConnectionUtil.hqId as the outlet and, like the three-argument form, returns true
        // when the name is already taken.
        return isUniqueName(dbConnection, reportName, ConnectionUtil.hqId);
    }

    //Method to verify whether the Report is Already availble in DB with the same name
    public boolean isUniqueName(Connection dbConnection, String reportName,
        String lowVersionOutlet) {
        // Returns true if a row with the trimmed name passes the outlet filter. Any exception is
        // logged and gives false, the same answer as a free name. The statement is closed here;
        // the caller's connection stays open.
        boolean flag = false;
        Statement statement = null;
        ResultSet resultSet = null;
        String lowVersionOutletFilter = null;
        try {
            statement = dbConnection.createStatement();
            lowVersionOutletFilter = CommonReportUtil
                .getLowerVersionOutletFilter(lowVersionOutlet);
            if (reportName != null) {
                // A null name is not trimmed and goes into the query as the text null.
                reportName = reportName.trim();
            }

            resultSet = statement
                .executeQuery("SELECT MRB_NAME,MRB_SQL,MRB_DESC" + " from  "
                    + "med_report_base WHERE MRB_NAME='" + reportName + "'"
                    + lowVersionOutletFilter);

            if (resultSet.next()) {
                flag = true;
            }
        } catch (Exception e) {
            logger20.log(Level.INFO, "Exception", e);
        } finally {
            try {
                if (resultSet != null) {
                    resultSet.close();
                }
            } catch (Exception e) {
                logger20.log(Level.INFO, "Exception", e);
            }
            if (statement != null) {
                try {
                    statement.close();
                } catch (SQLException e) {
                    logger20.log(Level.INFO, "Exception", e);
                }
            }
        }
        return flag;
    }

    private String findReportId(Connection connection, String lowVersionOutlet,
        String reportName) throws Exception {
        // "-1" is returned when no report has this name for the outlet; the id is read as text.
        String reportId = "-1";
        ResultSet resultSet = null;
        try {
            String outletCondition = " and RETAIL_OUTLET_ID = "
                + lowVersionOutlet;

            resultSet = DatabaseUtil
                .getResultSet(
                    connection,
                    "select MRB_ID from  MED_REPORT_BASE where MRB_NAME = '"
                        + reportName + "'" + outletCondition);

            // If several reports share the name, only the first row is used.
            if (resultSet.next()) {
                reportId = resultSet.getString("MRB_ID");
            }
            // Closed and nulled on success so finally does not close it again; on failure, finally
            // closes it and the exception is rethrown.
            resultSet.close();
            resultSet = null;
        } catch (Exception e) {
            logger20.log(Level.INFO,
                "Problem in getting Report Id from Report Name!!");
            throw e;
        } finally {
            if (resultSet != null) {
                resultSet.close();
            }
        }
        return reportId;
    }

    private void updateFilters(Connection connection,
        HttpServletRequest request, String reportId) throws Exception {
        // Replaces the report's filter definition with the rows posted as column_N and filter_N,
        // for N from 1 to rowCount. Old MED_REPORT_FIELD rows are deleted and MRB_FILTER_LIST is
        // cleared first, so posting no complete pair leaves the report with no filters.
        try {
            String temporaryValue;
            temporaryValue = CommonReportUtil
                .getNullCheckedValue(request.getParameter("rowCount"));
            if (temporaryValue != null) {
                // A non-numeric rowCount throws NumberFormatException, which is logged and
                // rethrown like any other failure here.
                int recordCount = Integer.parseInt(temporaryValue);
                StringBuilder stringBuilder = new StringBuilder(250);
                // The outlet is resolved again, this time with the connection, using the same web
                // reporter default and "5" fallback as executeCoreAction.
                String lowVersionOutlet = CommonReportUtil.getLowVersionOutlet(
                    request, connection);

                if (CommonReportUtil.isWebReporter) {
                    lowVersionOutlet = String
                        .valueOf(CommonReportUtil.DEFAULT_WR_RETAIL_OUTLET_ID);
                } else {
                    if (lowVersionOutlet == null) {
                        lowVersionOutlet = "5";
                    }
                }

                DatabaseUtil.executeQuery(connection,
                    "DELETE FROM MED_REPORT_FIELD WHERE MRF_REPORT_ID = "
                        + reportId + " AND RETAIL_OUTLET_ID = "
                        + lowVersionOutlet);

                DatabaseUtil.executeQuery(connection,
                    "UPDATE MED_REPORT_BASE SET MRB_FILTER_LIST = null"
                        + " WHERE MRB_ID = " + reportId);

                StringBuilder allFilters = new StringBuilder();

                allFilters.setLength(0);
                for (int recordIndex = 1; recordIndex <= recordCount; recordIndex++) {
                    String columnName = CommonReportUtil
                        .getNullCheckedValue(request.getParameter("column_"
                            + recordIndex));
                    String filterName = CommonReportUtil
                        .getNullCheckedValue(request.getParameter("filter_"
                            + recordIndex));
                    // Rows with a blank column or filter are skipped: rowCount 3 with pairs (a,
                    // f1), (blank, f2), (c, f3) inserts two rows and stores "f1,f3".
                    if (columnName != null && filterName != null) {
                        stringBuilder.setLength(0);
                        stringBuilder
                            .append("INSERT INTO MED_REPORT_FIELD(");
                        stringBuilder
                            .append("MRF_REPORT_ID, MRF_COLUMN,"
                                + " MRF_TITLE, MRF_SELECTED_FIELD, MRF_SELECT_HIDE, "
                                + "MRF_FILTER_CONDITION, MRF_TITLE,"
                                + " RETAIL_OUTLET_ID) ");

                        // The report id is quoted here, while the DELETE and UPDATE statements use
                        // it unquoted; the column name fills the three text fields besides the
                        // filter, and both flags are set to 1.
                        stringBuilder.append("VALUES('" + reportId + "', '"
                            + columnName + "', '" + columnName + "', 1, "
                            + " 1, '" + filterName + "', '" + columnName
                            + "', " + lowVersionOutlet + ")");

                        DatabaseUtil.executeQuery(connection, stringBuilder
                            .toString());

                        if (allFilters.length() > 0) {
                            allFilters.append(",");
                        }
                        allFilters.append(filterName);
                    }
                }
                // The comma-joined filter names are written only when at least one pair was
                // inserted.
                if (allFilters.length() > 0) {
                    stringBuilder = new StringBuilder(250);
                    stringBuilder
                        .append("UPDATE MED_REPORT_BASE SET MRB_FILTER_LIST = '"
                            + allFilters + "' WHERE MRB_ID = " + reportId);
                    DatabaseUtil.executeQuery(connection, stringBuilder
                        .toString());
                }
            } else {
                // A missing rowCount is treated as an error, which makes the calling save method
                // return false.
                throw new Exception("Required Row Count for Filter is Null!!");
            }
        } catch (Exception e) {
            logger20.log(Level.SEVERE, "Problem in Filter Updation!!", e);
            throw e;
        }
    }

    private void loadExistingFilters(Connection connection,
        HttpServletRequest request, String reportId, String lowVersionOutlet)
        throws Exception {
        // Reads each saved column and filter condition of the report for the outlet into a list of
        // two-element arrays, [column, condition], stored as existingFilterList. The attribute is
        // null, not an empty list, when the report has no saved filters.
        ResultSet resultSet = null;
        try {
            resultSet = DatabaseUtil.getResultSet(connection, "SELECT"
                + " MRF_COLUMN, MRF_FILTER_CONDITION FROM MED_REPORT_FIELD"
                + " WHERE MRF_REPORT_ID = " + reportId
                + " AND RETAIL_OUTLET_ID = " + lowVersionOutlet);

            ArrayList existingFilterList = null;
            String[] existingFilter = null;
            while (resultSet.next()) {
                if (existingFilterList == null) {
                    existingFilterList = new ArrayList();
                }
                existingFilter = new String[2];
                existingFilter[0] = resultSet.getString("MRF_COLUMN");
                existingFilter[1] = resultSet.getString("MRF_FILTER_CONDITION");

                existingFilterList.add(existingFilter);
            }

            // The result set is passed to DatabaseUtil.closeStatement, then nulled so finally does
            // not close it a second time.
            DatabaseUtil.closeStatement(resultSet);
            resultSet = null;

            request.setAttribute("existingFilterList", existingFilterList);
        } catch (Exception e) {
            logger20.log(Level.SEVERE,
                "Problem in Update Existing Filter Info!!", e);
            throw e;
        } finally {
            if (resultSet != null) {
                DatabaseUtil.closeStatement(resultSet);
            }
        }
    }

}
