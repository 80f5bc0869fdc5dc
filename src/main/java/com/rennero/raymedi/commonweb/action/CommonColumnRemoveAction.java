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
 * Removes (and orders) a report's columns: commonColumnRemove.jsp posts VIEW_LIST
 * ("column###title###true|false###position;..."); unchecked columns are removed, all get their position.
 */
public class CommonColumnRemoveAction extends CommonCoreAction {

    @Override
    public ActionForward executeCoreAction(ActionMapping actionMapping, ActionForm actionForm,
            HttpServletRequest request, HttpServletResponse response) throws ServletException {

        String reportId = request.getParameter("reportid");
        String actionName = request.getParameter("actionName");
        String viewColumnAndTitle = request.getParameter("VIEW_LIST");

        if (actionName != null) {
            actionName = actionName.replaceAll("@@@", "&");
        }

        String productId = "";

        if ((productId = request.getParameter("productId")) != null && productId.trim().length() > 0) {
            request.setAttribute("productId", productId);
        }

        if (viewColumnAndTitle != null && viewColumnAndTitle.trim().length() > 0) {

            String tempArray[] = viewColumnAndTitle.split(";");
            String positions = "";
            String removed = "";
            for (int i = 0; i < tempArray.length; i++) {
                String tempS[] = tempArray[i].split("###");
                positions += "###" + tempS[1] + "," + tempS[3];
                if (!"true".equals(tempS[2])) {
                    removed += "###" + tempS[1];
                }
            }

            positions = positions.replaceFirst("###", "");
            removed = removed.replaceFirst("###", "");

            try {
                CommonReportUtil.updateColumnRemoveList(reportId, request, productId, removed, positions);
                request.setAttribute("closeWindow", "closeWindow");
            } catch (Exception ex) {
                throw new ServletException(ex.getMessage() + " [ report_id=" + reportId + ", actionName=" + actionName
                        + "]", ex);
            }
        }

        return actionMapping.findForward("success");
    }
}
