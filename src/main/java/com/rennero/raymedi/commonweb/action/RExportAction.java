/*
 * Shows and saves two report export settings, the XLS footer text and default pagination, kept as
 * name/value rows in hq_jasp_prop, and lists the jasper reports. On first display the form is
 * filled from that table. On Save both values are written back, and in both cases the report list
 * is built through SearchAction and CustomViewManager into request attributes. Any failure is
 * logged and the action still forwards to default.
 */
package com.rennero.raymedi.commonweb.action;

import com.rennero.raymedi.common.base.CommonCoreAction;
import com.rennero.raymedi.common.db.CustomView;
import com.rennero.raymedi.common.db.CustomViewManager;
import com.rennero.raymedi.common.util.DatabaseUtil;
import com.rennero.raymedi.common.util.SearchAction;
import com.rennero.raymedi.commonweb.forms.RXSettingForm;

import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class RExportAction extends CommonCoreAction {
	private Logger logger = Logger.getLogger("RExportAction.class");

	@Override
	public ActionForward executeCoreAction(ActionMapping mapping,
			ActionForm form, HttpServletRequest request,
			HttpServletResponse response) {
		
		RXSettingForm rXForm = (RXSettingForm) form;
		try {
		
		// A null submit button marks the first display of the page, so the stored settings are
		// loaded into the form.
		if (rXForm.getSubmitButton() == null) {
			fillBean(rXForm);
		}
		if (("Save").equalsIgnoreCase(rXForm.getSubmitButton())) {
			String xls_footer_text=rXForm.getXls_footer_text();
			// The checkbox is stored as the text TRUE or FALSE, matching the case-insensitive TRUE
			// check in fillBean.
			String pagination="FALSE";
			if(rXForm.isEnablePagination()){
				pagination = "TRUE";
			}
			try {
				updateHqJaspprop("XLS_FOOTER_TEXT",xls_footer_text);
				updateHqJaspprop("DEFAULT_JASPER_PAGINATION",pagination);
				// The message names only the footer, although both properties were written.
				request.setAttribute("errormsg","XLS_FOOTER_TEXT set successfully.");
			} catch (Exception ex) {
				request.setAttribute("errormsg","Error in XLS_FOOTER_TEXT set :"+ex.getMessage());
				logger.log(Level.INFO, "Exception",ex);
			}
		}
	
		CustomView customView;
		String suserSearch = "SELECT REPORT_ID, REPORT_NAME from jasper_report "
				+ " ORDER BY REPORT_ID";
		// SearchAction adapts the base query to the request's search input with REPORT_ID as the
		// key column, and the resulting view supplies the total count and the rows.
		suserSearch = SearchAction.searchAction(suserSearch, null, request,
				"REPORT_ID");
		customView = CustomViewManager.getCustomView(request, suserSearch);
		request.setAttribute("totalRecord", customView.getTotalRecords());
		request.setAttribute("results", customView);
		 
		 }catch (Exception e) {
			logger.log(Level.SEVERE, "Exception reason :", e);
		}
		return mapping.findForward("default");
	}
	
	/**
	 * Deletes any existing row for the name, then inserts one row, relying on the table's column
	 * order of name then value. Only the value has its quotes doubled; propName is placed into
	 * both statements as given. A null value is stored as the text null.
	 */
	public void updateHqJaspprop(String propName, String propValue) throws Exception {
	    // Single quotes are doubled so the value stays inside its SQL literal.
	    String safeValue = propValue == null ? null : propValue.replace("'", "''");
	    ArrayList setInfoQuery=new ArrayList();
	    setInfoQuery.add(" DELETE FROM hq_jasp_prop WHERE JASP_PROP_NAME IN ('"+propName+"') ");
	    setInfoQuery.add(" INSERT into hq_jasp_prop values ('"+propName+"','"+safeValue+"') ");
		DatabaseUtil.executeQuery( setInfoQuery);
	}
	
	/**
	 * Copies each of the two stored properties into the form. A missing row leaves that field
	 * unchanged. Any pagination value other than TRUE, ignoring case, turns pagination off. A null
	 * pagination value throws, and the exception is caught and logged.
	 */
	public void fillBean(RXSettingForm rXForm) {
		StringBuilder sqlQuery = new StringBuilder("");
		sqlQuery.append(" SELECT * from hq_jasp_prop WHERE JASP_PROP_NAME IN ('XLS_FOOTER_TEXT','DEFAULT_JASPER_PAGINATION') ");
		ResultSet resultSet = null;
		try {
			resultSet = DatabaseUtil.getResultSet(sqlQuery);
			while (resultSet.next()) {
				String propName = resultSet.getString("JASP_PROP_NAME");
				if("XLS_FOOTER_TEXT".equals(propName)){
					rXForm.setXls_footer_text(resultSet.getString("JASP_PROP_VALUE"));
				}else if("DEFAULT_JASPER_PAGINATION".equals(propName)){
					String  pagination = resultSet.getString("JASP_PROP_VALUE");
					if(pagination.equalsIgnoreCase("TRUE")){
						rXForm.setEnablePagination(true);
					}else{
						rXForm.setEnablePagination(false);
					}
				}
			}

		} catch (Exception e) {
			logger.log(Level.INFO, "Exception", e);
		} finally {
			try {
				if (resultSet != null) {
					DatabaseUtil.closeResultSet(resultSet);
				}
			} catch (Exception e) {
				logger.log(Level.SEVERE, "Exception reason :", e);
			}
		}

	}

}
