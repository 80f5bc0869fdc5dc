/*
 * Lists the custom reports visible to the logged-in user, and can first delete selected reports.
 * The query and create buttons return their own forwards at once. The delete button adds an audit
 * entry for each selected id, sets the matching audit rows to STATUS=0 and removes their menu
 * configuration. The listing step always runs after a delete or when no known button is pressed:
 * it joins MED_REPORT_BASE to its active audit rows and filters by owner, sub-report flag and
 * report type. Reports whose audit rows were set to STATUS=0 therefore drop out of the list.
 */
package com.rennero.raymedi.commonweb.action;

import com.rennero.raymedi.common.base.CommonAuthCoreAction;
import com.rennero.raymedi.common.db.CustomView;
import com.rennero.raymedi.common.db.CustomViewManager;
import com.rennero.raymedi.common.util.CommonReportUtil;
import com.rennero.raymedi.common.util.ConnectionUtil;
import com.rennero.raymedi.common.util.CustomReportInterface;
import com.rennero.raymedi.common.util.DatabaseUtil;
import com.rennero.raymedi.common.util.Lang;
import com.rennero.raymedi.common.util.SearchAction;
import com.rennero.raymedi.commonweb.forms.ReportConfigForm;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Hashtable;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class ReportConfigAction extends CommonAuthCoreAction{
    private Logger logger=Logger.getLogger("ReportConfigAction.class");

    @Override
    public ActionForward executeAuthCoreAction(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response){
        ReportConfigForm reportConfigForm = (ReportConfigForm)form;
        Connection connection = null;
        Statement statement = null;
        // Button labels come from Lang, so the submitted value is matched against the localized
        // text, ignoring case.
        String createButton = Lang.get("reports.custom.newrptbtn");
        String queryButton = Lang.get("reports.custom.queryrptbtn");
        String deleteButton = Lang.get("reports.custom.deleterptbtn");
        request.setAttribute("feedback", "false");
        boolean hasSubRpt = false;
        String condition =" AND MRB_GROUP IS NOT NULL ";
        String subRpt=null;
        if(request != null){
             subRpt = request.getParameter("subRpt");
            // Only the value "yes", in any case, turns on the extra MRB_GROUP condition for the
            // listing.
            if(subRpt!=null && !"".equals(subRpt.trim()) && "yes".equalsIgnoreCase(subRpt)){
                hasSubRpt = true;
                request.setAttribute("subRpt", subRpt);
            }
        }

        String reportType = request.getParameter("reportType");
        // A missing or empty type defaults to "all", which is also written back to the form for
        // the page.
        if(CommonReportUtil.getNullCheckedValue(reportType)==null)
            reportType="all";
        reportConfigForm.setReportType(reportType);
       String reportCondition = "";
        // This filter text is appended to each CUSTOM_REPORT_AUDIT_DTL statement in the delete
        // loop; with neither flag set it stays empty.
        if (CommonReportUtil.isWebReporter)
            reportCondition = CommonReportUtil.getLowerVersionOutletFilter(ConnectionUtil.hqId);
        else if (ConnectionUtil.hqId != null)
            reportCondition= CommonReportUtil.getLowerVersionOutletFilter("5");
        // Query is checked before create, and both return before any database work is done.
        if(queryButton.equalsIgnoreCase(reportConfigForm.getSubmitButton())){
            return mapping.findForward("query");
        }else if(createButton.equalsIgnoreCase(reportConfigForm.getSubmitButton())){
            return mapping.findForward("create");
        }else if(reportConfigForm.getSubmitButton()!=null && deleteButton.equalsIgnoreCase(reportConfigForm.getSubmitButton())){
            reportConfigForm.setSubmitButton(null);
           StringBuilder updateQry = null;
            String[] menuIds = reportConfigForm.getSelectedId();
            try {
                connection = ConnectionUtil.getConnection();
                statement = connection.createStatement();
                ResultSet rs =null;
                // For each id, an Edit audit entry is recorded first, so the newest UPDATED_DATE
                // found next belongs to that entry.
                for(int i = 0;i < menuIds.length; i++) {
                      CommonReportUtil.updateCustomReportAuditDetails(connection,request,menuIds[i],null,"Edit",null);
                    PreparedStatement maxDateStmt = connection.prepareStatement(new StringBuilder("SELECT MAX(UPDATED_DATE) UD FROM CUSTOM_REPORT_AUDIT_DTL WHERE CUSTOM_REPORT_ID = ?"+reportCondition).toString());
                    maxDateStmt.setString(1, menuIds[i]);
                     rs = maxDateStmt.executeQuery();
                    String maxDate = null;
                    int index1 = 0;
                    // MAX returns one row. The text is cut at the last ".0", so a value ending in
                    // ".0" loses that suffix before it is compared as a string literal.
                    if(rs.next()){
                        maxDate = rs.getString("UD");
                        index1 =maxDate.lastIndexOf(".0");
                        if(index1>=0){
                            maxDate = maxDate.substring(0,index1);
                        }
                    }
                    rs.close();
                    maxDateStmt.close();
                   updateQry = new StringBuilder("UPDATE CUSTOM_REPORT_AUDIT_DTL SET STATUS=0 WHERE CUSTOM_REPORT_ID = ?"+reportCondition);
                    // This marks both the TSID 1 row and the newest audit row as STATUS=0, which
                    // removes the report from the listing below.
                    updateQry.append(new StringBuilder(" AND (TSID = 1 OR UPDATED_DATE = '" + maxDate + "')"));
                    PreparedStatement updateStmt = connection.prepareStatement(updateQry.toString());
                    try {
                        updateStmt.setString(1, menuIds[i]);
                                        updateStmt.execute();
                    } finally {
                        updateStmt.close();
                    }
                }
           // The ids are passed under the key menuIds. The web reporter uses the interface object,
           // web POS uses CommonReportUtil, and when neither flag is set no menu configuration is
           // deleted.
           Hashtable hashtable = new Hashtable();
           hashtable.put("menuIds",menuIds);
           if(CommonReportUtil.isWebReporter){
                CustomReportInterface customReportInterface = CommonReportUtil.getCustomReportInterfaceObject();
                if(customReportInterface!=null)
                    customReportInterface.deleteMenuConfig(request,hashtable);
                else
                    logger.log(Level.SEVERE, "Required CustomReportInterface Object is Null!!");
           }else if(ConnectionUtil.isWebPOS){
               CommonReportUtil.deleteMenuConfig(request,hashtable);
           }
                // An empty selection runs no loop iterations but still reaches the menu handlers,
                // and then gets the "select a report" message.
                if (menuIds.length == 0){
                    request.setAttribute("msg", Lang.get("common.reportqry.select_report_to_delete") );
                } else {
                    request.setAttribute("msg", Lang.get("common.reportqry.report_delete_success") );
                }
            } catch (SQLException e) {
                // Error code 0 is reported to the page as a closed connection; any other SQL error
                // gets a generic message.
                if (e.getErrorCode() == 0) {
                    request.setAttribute("errormsg", "DataBase Connection is closed. Check the Connection");
                logger.log(Level.SEVERE, "Exception reason :DataBase Connection is closed", e);
                } else {
                    request.setAttribute("errormsg", "SQL Query Exception");
                    logger.log(Level.SEVERE, "Exception reason :", e);
                }
            } catch (Exception e) {
                request.setAttribute("errormsg", e.getMessage());
                logger.log(Level.SEVERE, "Exception reason :", e);
            } finally {
                // Only the shared statement and connection are closed here; the prepared
                // statements in the loop are closed inside it.
                try {
                    if (statement != null) {
                        statement.close();
                    }
                    if (connection != null) {
                        connection.close();
                    }
                } catch (SQLException sqle) {
                    logger.log(Level.SEVERE, "Exception reason :", sqle);
                }

            }
        }
        // The listing step runs after a delete as well as on a plain page load, so the page always
        // shows the current list.
        try {
            String adminLoginId = (String) request.getSession().getAttribute("ADMIN_USER_LOGIN_ID");
            String loginId = (String) request.getSession().getAttribute("LOGIN_ID");
            request.setAttribute("loginId",loginId);
            String mrbDesc= null;
            // Database types 1 and 2 cast MRB_DESC to a bounded character type; any other type
            // selects the column unchanged.
            if(ConnectionUtil.databaseType == 1)
                mrbDesc ="cast(MRB_DESC as varchar2(4000)) as MRB_DESC";
            else if(ConnectionUtil.databaseType == 2)
                mrbDesc ="cast(MRB_DESC as varchar(8000)) as MRB_DESC";
            else
                mrbDesc = "MRB_DESC";
                StringBuilder query = new StringBuilder();
                query.append(new StringBuilder("SELECT MRB_ID, MRB_NAME, MRB_GROUP, "+ mrbDesc +" , CRA.CREATED_BY ").toString());
                query.append("FROM MED_REPORT_BASE MRB ");
                query.append("INNER JOIN CUSTOM_REPORT_AUDIT_DTL CRA ON CUSTOM_REPORT_ID = MRB_ID ");
                query.append("WHERE 1=1 AND CRA.STATUS=1 ");
                if (ConnectionUtil.hqId != null)
                    query.append("AND MRB.RETAIL_OUTLET_ID = "+"5"+" ");
                query.append(" AND CRA.TSID = 1 ");
                // When the session login id equals the admin id, ignoring case, no creator filter
                // is added and all reports are listed.
                if(!loginId.equalsIgnoreCase(adminLoginId))
                    query.append(new StringBuilder("AND CRA.CREATED_BY = '" +escapeSql(loginId)+"'").toString());

            String vfields ="";
            if(hasSubRpt){
                query.append(condition);
                logger.log(Level.INFO, new StringBuilder("Additional condition \"").append(condition).append("\" has added to query").toString());
            }
            String typefilter = "";

            // An unrecognized report type adds no filter, so the type filter applies only to
            // "all", "sub" and "query".
            if("all".equalsIgnoreCase(reportType))
                typefilter =" and MRB_GROUP is not null ";
            else if("sub".equalsIgnoreCase(reportType))
                typefilter =" and MRB_GROUP = 'Sub' ";
            else if("query".equalsIgnoreCase(reportType))
                typefilter =" and MRB_GROUP = 'Query' ";
                query.append(typefilter);
            // SearchAction receives the query with an empty field list and the sort text
            // CREATED_DATE DESC, and its result is what CustomViewManager runs.
            CustomView reportView = CustomViewManager.getCustomView(request, SearchAction.searchAction(query.toString(),vfields,request,"CREATED_DATE DESC").toString());
            request.setAttribute("totalRecord", reportView.getTotalRecords());
            request.setAttribute("results", reportView);
        } catch (Exception e) {
            logger.log(Level.SEVERE, "Exception reason :", e);
        }

        return mapping.findForward("default");
    }

    // doubles single quotes so a value cannot close its SQL string literal
    private static String escapeSql(String value) {
        return value == null ? null : value.replace("'", "''");
    }

}
