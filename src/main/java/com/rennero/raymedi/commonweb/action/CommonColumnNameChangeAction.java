package com.rennero.raymedi.commonweb.action;

import com.rennero.raymedi.common.base.CommonCoreAction;
import com.rennero.raymedi.common.util.CommonReportUtil;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

/**
 * Renames a report's columns: commonColumnNameChange.jsp posts UPDATE_LIST ("column###new title###old title;...")
 * or restore_default=true (back to the default titles); warning / valid flag an empty or invalid name.
 */
public class CommonColumnNameChangeAction extends CommonCoreAction {

    @Override
    public ActionForward executeCoreAction(ActionMapping actionMapping, ActionForm actionForm,
            HttpServletRequest request, HttpServletResponse response) throws ServletException {

        String reportId = request.getParameter("reportid");
        String actionName = request.getParameter("actionName");
        String updateList = request.getParameter("UPDATE_LIST");
        String restoreDefault = request.getParameter("restore_default");

        if (actionName != null) {
            actionName = actionName.replaceAll("@@@", "&");
        }

        String productId = "";

        if ((productId = request.getParameter("productId")) != null && productId.trim().length() > 0) {
            request.setAttribute("productId", productId);
        }

        if (updateList != null && updateList.trim().length() > 0) {
            String warning = request.getParameter("warning");
            if (!"true".equalsIgnoreCase(restoreDefault) && warning != null && warning.trim().length() > 0) {
                request.setAttribute("Warning", "Warning");
            } else if (!"true".equalsIgnoreCase(restoreDefault) && "false".equals(request.getParameter("valid"))) {
                request.setAttribute("valid", "valid");
            } else {
                try {
                    CommonReportUtil.updateColumnNameChgList(reportId, request, productId, updateList, restoreDefault);
                    request.setAttribute("closeWindow", "closeWindow");
                } catch (Exception ex) {
                    throw new ServletException(ex.getMessage() + " [ report_id=" + reportId + ", actionName="
                            + actionName + "]", ex);
                }
            }
        }

        return actionMapping.findForward("success");
    }
}
