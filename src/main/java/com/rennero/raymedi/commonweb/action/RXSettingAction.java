/*
 * Loads the column settings of one report for display. The report id and name come from request
 * parameters, or from request attributes when no id parameter is given, and are copied into the
 * form. The code then reads the jasper_config rows for that id in column order and stores the view
 * and its record count as request attributes. Any exception is only logged, and the default
 * forward is returned in every case.
 */
package com.rennero.raymedi.commonweb.action;

import com.rennero.raymedi.common.base.CommonCoreAction;
import com.rennero.raymedi.common.db.CustomView;
import com.rennero.raymedi.common.db.CustomViewManager;
import com.rennero.raymedi.commonweb.forms.RXSettingForm;

import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class RXSettingAction extends CommonCoreAction {
	private Logger logger=Logger.getLogger("RXSettingAction.class");
    public RXSettingAction() {
    }
    @Override
    public ActionForward executeCoreAction(ActionMapping mapping,
                                           ActionForm form,
                                           HttpServletRequest request,
                                           HttpServletResponse response) {
        RXSettingForm Form = (RXSettingForm) form;
         try{
             String repid=request.getParameter("reportid");
             String repname=request.getParameter("reportName");
             // The fallback runs only when the id parameter is missing or blank, and then the name
             // is also taken from the attribute, even if a name parameter was sent.
             if (repid == null || repid.trim().length() == 0) {
                 repid=(String)request.getAttribute("reportid");
                 repname=(String)request.getAttribute("reportName");
             }

            Form.setReportId(repid);
            Form.setReportName(repname);
             // the report id goes into the query unquoted, so only a number is let through
             String safeRepid = (repid != null && repid.trim().matches("-?\\d+")) ? repid : null;
             // A non-numeric id is concatenated as the text null, giving REPORT_ID =null, which
             // SQL matches to no row.
             StringBuilder dashQry = new StringBuilder("SELECT REPORT_ID,COLOM_NAME,COLOM_WIDTH,COLOM_TITLE,SUMFIELD,SKIPFIELD, GROUPEDBY, ALIGN from jasper_config where REPORT_ID ="+safeRepid+" ORDER BY COLOM_SNO ");
        CustomView dashBoardView = CustomViewManager.getCustomView(request, dashQry.toString());
        // These attributes are set only when the query step succeeds; after an exception the page
        // receives neither.
        request.setAttribute("totalRecord", dashBoardView.getTotalRecords());
        request.setAttribute("results", dashBoardView);
        }catch(Exception e){
            logger.log(Level.SEVERE, "Exception reason :", e);
        }

    return mapping.findForward("default");
    }
}
