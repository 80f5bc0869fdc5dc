/*
 * Serves the custom report audit screen. By default it lists one row per report name and updater
 * from CUSTOM_REPORT_AUDIT_DTL joined to MED_REPORT_BASE, limited to a date range and paged
 * through SearchAction and CustomViewManager. With actionType getHistory, it instead writes one
 * report's audit history as XML straight to the response. The date parameters are normalized twice
 * by CommonWebFilterCodeGenerator: once for the display attributes and once for the HAVING filter.
 */
package com.rennero.raymedi.commonweb.action;

import com.rennero.raymedi.common.base.CommonCoreAction;
import com.rennero.raymedi.common.db.CustomView;
import com.rennero.raymedi.common.db.CustomViewManager;
import com.rennero.raymedi.common.util.AjaxUtil;
import com.rennero.raymedi.common.util.CommonReportUtil;
import com.rennero.raymedi.common.util.SearchAction;
import com.rennero.raymedi.commonweb.util.CommonWebFilterCodeGenerator;

import java.io.PrintWriter;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class CustomReportAuditAction extends CommonCoreAction {

	private Logger logger = Logger.getLogger("CustomReportAuditAction.class");
	   
	/**
	 * The history branch returns null because it writes the response itself; the list branch
	 * always forwards to default, even after an error.
	 */
	@Override
	public ActionForward executeCoreAction(ActionMapping mapping,
			ActionForm form, HttpServletRequest request,
			HttpServletResponse response) {
		
		 String actionType = null;
		 if ((actionType = request.getParameter("actionType")) != null
	                && "getHistory".equalsIgnoreCase(actionType)) {
	            
			 	return sendHistory(request, response);
	        }
		 
		 request.setAttribute("pagetitle", "Custom Reports Audit Details");
		 request.setAttribute("GOTO_NOT_REQUIRED","true");
		 
			
		 String fmDate = request.getParameter("fromdate");
		 String toDate = request.getParameter("todate");
		 String display_FmDate="";
		 String display_toDate="";
		 
		 // Entries 0 and 1 are display texts; entries 2 and 3 are returned to the page as fromdate
		 // and todate.
		 String [] fmToDate  = CommonWebFilterCodeGenerator.getDateRangeStandard(fmDate,toDate,true);
		 
		 display_FmDate = fmToDate[0];
		 display_toDate = fmToDate[1];
			
		 String frmDate = fmToDate[2];
		 String toDt = fmToDate[3];
		 
		 request.setAttribute("fromdate", frmDate);
		 request.setAttribute("todate",toDt);
		 request.setAttribute("fromdate_display", display_FmDate);
		 request.setAttribute("todate_display", display_toDate);
		 
		 String [] filterrange = CommonWebFilterCodeGenerator.getDateRange(fmDate,toDate,false,false);
		 String fromdt = filterrange[0];
		 String todt = filterrange[1];
			
			
		 // The filter applies to each group's latest CREATED_DATE, keeping groups where from date
		 // <= that date < to date.
		 String filterdate = " having '"+ fromdt +"' <= max(CREATED_DATE) And '"+todt+"' > max(CREATED_DATE)";

		 try{
			 
			 StringBuilder query = new StringBuilder(250);
			 		// Grouping by name and updater means a report edited by two users appears
			 		// twice. REPORT_GROUP is SUB REPORT when the largest MRB_GROUP is 'Sub',
			 		// otherwise QUERY REPORT, and STATUS is the group's smallest value.
			 		query.append("SELECT max(custom_report_id) CUSTOM_REPORT_ID, CUSTOM_REPORT_NAME, max(CREATED_DATE) CREATED_DATE, max(CREATED_BY) CREATED_BY, max(UPDATED_DATE) UPDATED_DATE, UPDATED_BY ");
			 		query.append(", CASE WHEN MAX(MRB_GROUP)='Sub' THEN 'SUB REPORT' ELSE 'QUERY REPORT' END REPORT_GROUP, min(STATUS) STATUS ");
			 		query.append("FROM CUSTOM_REPORT_AUDIT_DTL ");
			 		query.append("INNER JOIN MED_REPORT_BASE ON MRB_ID = CUSTOM_REPORT_ID ");
			 		query.append("GROUP BY CUSTOM_REPORT_NAME, UPDATED_BY ").append(filterdate);
			     
			// Results default to newest UPDATED_DATE first. A failure is only logged, so the page
			// renders without the results attributes.
			CustomView customView = CustomViewManager.getCustomView(request,
					 SearchAction.searchAction(query.toString(), null, request, "UPDATED_DATE DESC"));

					request.setAttribute("totalRecord",
							customView.getTotalRecords());
					request.setAttribute("results", customView);
	  
		 }catch(Exception e){
			 logger.log(Level.SEVERE, "Exception reason : ", e);
		 }

		 return mapping.findForward("default");
}
	/**
	 * Gives the Audit details of the Report
	 */
	private ActionForward sendHistory(HttpServletRequest request,
			HttpServletResponse response) {
		 
		// When getNullCheckedValue gives null for rptId, nothing is written and null is returned.
		// A non-numeric rptId makes Long.parseLong throw, which is caught and logged below.
		String rptId = null;
		 if(CommonReportUtil.getNullCheckedValue(rptId = request.getParameter("rptId")) == null) {
			 logger.log(Level.SEVERE, "Required Report Id is null!!");
			 return null;
		 }
		 try {
			    
			 	String dsName = request.getParameter("dsName");
			 	// Lists every audit row for the report, newest update first. The rows go to
			 	// AjaxUtil.getXml under the name history, together with the dsName parameter, and
			 	// the XML text is printed to the response.
			 	String query = "SELECT CUSTOM_REPORT_ID rptid, UPDATED_DATE upddt, UPDATED_BY updby, STATUS status, TSID tsid FROM CUSTOM_REPORT_AUDIT_DTL WHERE CUSTOM_REPORT_ID =  "+Long.parseLong(rptId.trim());
			    query += " ORDER BY UPDATED_DATE DESC";
			   
			    StringBuilder doc = AjaxUtil.getXml(query, "history", dsName);
			    logger.log(Level.INFO, "Resultant XML value is : " + doc);
			    PrintWriter out = response.getWriter();

			    out.println(doc.toString());
		 } catch (Exception e) {
			 logger.log(Level.SEVERE, "Exception in getSenderDetails ",e);
		 }
		 return null;
	}

}
