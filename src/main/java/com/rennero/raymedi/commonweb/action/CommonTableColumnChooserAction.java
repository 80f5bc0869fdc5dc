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
 * Saves the columns a user chose (shown, hidden, their order) for a report page: commonTableColumnChooser.jsp
 * posts SHOW_LIST and HIDE_LIST ("column###title;..."), kept in med_report_disp_config under actionName.
 */
public class CommonTableColumnChooserAction extends CommonCoreAction {

    @Override
    public ActionForward executeCoreAction(ActionMapping actionMapping, ActionForm actionForm,
            HttpServletRequest request, HttpServletResponse response) throws ServletException {

        String reportId = request.getParameter("reportid");
        String actionName = request.getParameter("actionName");
        String tableId = request.getParameter("tableid");
        String showColumnAndTitle = request.getParameter("SHOW_LIST");
        String hideColumnAndTitle = request.getParameter("HIDE_LIST");

        // The restored "&" matters here, because actionName is passed on to updateColumnList.
        if (actionName != null) {
            actionName = actionName.replaceAll("@@@", "&");
        }
        // A missing or blank tableid is saved under "default".
        if (tableId == null || tableId.trim().length() == 0) {
            tableId = "default";
        }

        String productId = "";

        if ((productId = request.getParameter("productId")) != null && productId.trim().length() > 0) {
            request.setAttribute("productId", productId);
        }

        // Both lists must be present, though either may be empty. "".split(";") gives one empty
        // entry, not an empty array.
        if (showColumnAndTitle != null && hideColumnAndTitle != null) {
            try {
                CommonReportUtil.updateColumnList(reportId, actionName, tableId, showColumnAndTitle.split(";"),
                        hideColumnAndTitle.split(";"), request);
                request.setAttribute("closeWindow", "closeWindow");
            } catch (Exception ex) {
                throw new ServletException(ex.getMessage() + " [ report_id=" + reportId + ", actionName=" + actionName
                        + "]", ex);
            }
        }

        return actionMapping.findForward("success");
    }
}
