/*
 * Edits the display settings of one report column stored in jasper_config. With no submit button
 * on the form, it reads the row for the report id and column name from the request and fills the
 * form's width, title, flag and alignment fields. With the "Save" button, it turns the checkbox
 * values into "true"/"false" and writes all fields back with one UPDATE that is keyed by report id
 * and column name. Every branch ends on the default forward, and failures are only logged.
 */
package com.rennero.raymedi.commonweb.action;

import com.rennero.raymedi.common.base.CommonCoreAction;
import com.rennero.raymedi.common.util.ConnectionUtil;
import com.rennero.raymedi.common.util.DatabaseUtil;
import com.rennero.raymedi.commonweb.forms.RXSettingForm;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class RXSettingEditAction extends CommonCoreAction {
	 private Logger logger=Logger.getLogger("RXSettingEditAction.class");
    public RXSettingEditAction() {
    }
    @Override
    public ActionForward executeCoreAction(ActionMapping mapping,
                                           ActionForm form,
                                           HttpServletRequest request,
                                           HttpServletResponse response) {
        RXSettingForm Form = (RXSettingForm) form;

        try {
            // A null submit button means the page was opened for editing rather than posted back,
            // so the current values are loaded.
            if(Form.getSubmitButton()==null){
                   logger.log(Level.INFO,"null");
                   String repid=request.getParameter("reportid");
                   String repname=request.getParameter("reportName");
                   String colom=request.getParameter("colom");
                   Form.setReportId(repid);
                   Form.setReportName(repname);

                   Connection connection = null;
                   PreparedStatement forwardStmt = null;
                   ResultSet rs=null;
                       try{
                           connection = ConnectionUtil.getConnection();
                           forwardStmt = connection.prepareStatement("SELECT REPORT_ID,COLOM_NAME,COLOM_WIDTH,COLOM_TITLE,SUMFIELD,SKIPFIELD, GROUPEDBY,ALIGN from jasper_config where (REPORT_ID = ? AND COLOM_NAME = ?)");
                           forwardStmt.setString(1, repid);
                           forwardStmt.setString(2, colom);
                           rs=forwardStmt.executeQuery();
                           // Only the first matching row is used. If no row matches, the form
                           // fields keep whatever values they already held.
                           if(rs.next()){
                               Form.setWidth(rs.getString("COLOM_WIDTH"));
                                   Form.setTitle(rs.getString("COLOM_TITLE"));
                                   Form.setSumField(rs.getString("SUMFIELD"));
                                   Form.setSkipField(rs.getString("SKIPFIELD"));
                                   Form.setGroupedBy(rs.getString("GROUPEDBY"));
                                   Form.setAlign(rs.getString("ALIGN"));
                           }
                       }catch(Exception e){
                           logger.log(Level.INFO,"Exception",e);
                       }finally {
                            // The result set is closed first, then the statement and connection,
                            // which mirrors the order in which they were opened.
                            DatabaseUtil.closeResultSet(rs);
                            closeStatement(forwardStmt, connection);
                       }
                   return mapping.findForward("default");

               }else if(Form.getSubmitButton().equals("Save") ){
                   String RepID=Form.getReportId();
                   // The column name is read from the request, not the form, so the posted page
                   // must send colom again on save.
                   String Colom=request.getParameter("colom");
                   String width=Form.getWidth();
                   String titles=Form.getTitle();
                   String sumField=Form.getSumField();
                   String groupedBy=Form.getGroupedBy();
                   String align=Form.getAlign();
                   // Unchecked checkboxes arrive as null and are stored as "false", and "on"
                   // becomes "true". Any other value is stored unchanged, for example "true" stays
                   // "true".
                   if (sumField==null)
                    sumField="false";
                   else
                       if(sumField.equals("on"))
                       sumField="true";
                   String skipField=Form.getSkipField();
                   if (skipField==null)
                    skipField="false";
                   else
                   if(skipField.equals("on"))
                       skipField="true";
                   if(groupedBy==null)
                       groupedBy="false";
                   else
                   if(groupedBy.equals("on"))
                       groupedBy="true";
                   Connection connection = null;
                   PreparedStatement dashStmt = null;
                   // This block has no catch, so a failure to connect or update goes to the outer
                   // catch and is logged as SEVERE.
                   try {
                       connection = ConnectionUtil.getConnection();
                       dashStmt = connection.prepareStatement("UPDATE jasper_config SET COLOM_WIDTH = ?,COLOM_TITLE = ?,SUMFIELD = ?,SKIPFIELD = ?, GROUPEDBY = ?, ALIGN = ? WHERE (REPORT_ID = ? AND COLOM_NAME = ?)");
                       dashStmt.setString(1, width);
                       dashStmt.setString(2, titles);
                       dashStmt.setString(3, sumField);
                       dashStmt.setString(4, skipField);
                       dashStmt.setString(5, groupedBy);
                       dashStmt.setString(6, align);
                       dashStmt.setString(7, RepID);
                       dashStmt.setString(8, Colom);
                       // The update changes only existing rows; when no row matches the id and
                       // column, nothing is inserted and no error is raised.
                       dashStmt.executeUpdate();
                   } finally {
                       closeStatement(dashStmt, connection);
                   }
                    return mapping.findForward("default");
               }
        } catch (Exception e) {
            logger.log(Level.SEVERE, "Exception reason :", e);
        }

         // Reached when the button is neither null nor "Save", or after an exception in either
         // branch.
         return mapping.findForward("default");

    }

    // doubles single quotes so a value cannot close its SQL string literal
    private static String escapeSql(String value) {
        return value == null ? null : value.replace("'", "''");
    }

    /**
     * Null arguments are skipped so this can run from a finally block when getConnection or
     * prepareStatement failed. A SQLException while closing is logged, not thrown.
     */
    private void closeStatement(PreparedStatement statement, Connection connection) {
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
