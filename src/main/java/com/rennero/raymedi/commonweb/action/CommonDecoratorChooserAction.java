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
 * Chooses the number format (decimals) of a report's numeric columns: commonDecoratorChooser.jsp posts
 * UPDATE_LIST ("title###decimals;...", decimals 0-4).
 */
public class CommonDecoratorChooserAction extends CommonCoreAction {

    @Override
    public ActionForward executeCoreAction(ActionMapping actionMapping, ActionForm actionForm,
            HttpServletRequest request, HttpServletResponse response) throws ServletException {

        String reportId = request.getParameter("reportid");
        String actionName = request.getParameter("actionName");
        String updateList = request.getParameter("UPDATE_LIST");

        // Restores "&" from "@@@"; here the action name only appears in the error message.
        if (actionName != null) {
            actionName = actionName.replaceAll("@@@", "&");
        }

        String productId = "";

        if ((productId = request.getParameter("productId")) != null && productId.trim().length() > 0) {
            request.setAttribute("productId", productId);
        }

        // The list is passed on unparsed. A missing or blank list updates nothing and leaves out
        // closeWindow.
        if (updateList != null && updateList.trim().length() > 0) {
            try {
                CommonReportUtil.updateDecoratorList(reportId, request, productId, updateList);
                // Set only after the update succeeds. A failure becomes a ServletException
                // carrying the report id and action name.
                request.setAttribute("closeWindow", "closeWindow");
            } catch (Exception ex) {
                throw new ServletException(ex.getMessage() + " [ report_id=" + reportId + ", actionName=" + actionName
                        + "]", ex);
            }
        }

        return actionMapping.findForward("success");
    }
}
