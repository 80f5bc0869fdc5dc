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
 * Chooses the totalled columns of a report: commonColumnTotalAdd.jsp posts ADD_LIST
 * ("column###title###true|false;..."); checked columns get a total, the others lose it.
 */
public class CommonColumnTotalAddAction extends CommonCoreAction {

    @Override
    public ActionForward executeCoreAction(ActionMapping actionMapping, ActionForm actionForm,
            HttpServletRequest request, HttpServletResponse response) throws ServletException {

        String reportId = request.getParameter("reportid");
        String actionName = request.getParameter("actionName");
        String addColumnAndTitle = request.getParameter("ADD_LIST");

        // Action names arrive with "@@@" in place of "&", so "list.do?a=1@@@b=2" becomes
        // "list.do?a=1&b=2". Here the name only appears in the error message.
        if (actionName != null) {
            actionName = actionName.replaceAll("@@@", "&");
        }

        String productId = "";

        // productId is null when the parameter is absent and is passed on as null. The request
        // attribute is set only when it is non-blank.
        if ((productId = request.getParameter("productId")) != null && productId.trim().length() > 0) {
            request.setAttribute("productId", productId);
        }

        // A missing or blank ADD_LIST updates nothing and forwards without closeWindow.
        if (addColumnAndTitle != null && addColumnAndTitle.trim().length() > 0) {

            String tempArray[] = addColumnAndTitle.split(";");
            String total = "";
            String nonTotal = "";
            for (int i = 0; i < tempArray.length; i++) {
                // Each entry needs three "###" parts. Only the title (second part) is kept, and
                // only exactly "true" makes it a total.
                String tempS[] = tempArray[i].split("###");
                if ("true".equals(tempS[2])) {
                    total += "###" + tempS[1];
                } else {
                    nonTotal += "###" + tempS[1];
                }
            }

            // Drops the leading separator: "a###Amount###true;b###Qty###false;c###Tax###true"
            // gives total "Amount###Tax" and nonTotal "Qty".
            total = total.replaceFirst("###", "");
            nonTotal = nonTotal.replaceFirst("###", "");

            try {
                CommonReportUtil.updateColumnTotalList(reportId, request, productId, total, nonTotal);
                request.setAttribute("closeWindow", "closeWindow");
            } catch (Exception ex) {
                throw new ServletException(ex.getMessage() + " [ report_id=" + reportId + ", actionName=" + actionName
                        + "]", ex);
            }
        }

        return actionMapping.findForward("success");
    }
}
