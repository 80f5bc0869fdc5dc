/*
 * Sorts the ADD_LIST entries of a report's list of values into visible and hidden column lists and
 * saves both with CommonReportUtil.updateLovList. The entries are separated by semicolons and each
 * has at least three "###" parts. The second part is the column, and the third decides its list:
 * "false" hides it and any other value shows it. Nothing is saved when ADD_LIST is missing or
 * blank.
 */
package com.rennero.raymedi.commonweb.action;

import com.rennero.raymedi.common.base.CommonCoreAction;
import com.rennero.raymedi.common.util.CommonReportUtil;

import java.util.logging.Logger;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class CommonLovCustomizerAction extends CommonCoreAction {

    public CommonLovCustomizerAction() {
        Logger logger = Logger.getLogger("CommonReportAction.class");
    }

    @Override
    public ActionForward executeCoreAction(ActionMapping actionMapping, ActionForm actionForm,
            HttpServletRequest request, HttpServletResponse response) throws ServletException {

        String reportId = request.getParameter("reportid");
        String actionName = request.getParameter("actionName");
        String addColumns = request.getParameter("ADD_LIST");

        if (actionName != null) {
            actionName = actionName.replaceAll("@@@", "&");
        }

        String productId = "";

        // productId becomes null when the parameter is absent, because of the assignment inside
        // the test.
        if ((productId = request.getParameter("productId")) != null && productId.trim().length() > 0) {
            request.setAttribute("productId", productId);
        }

        String viewColumns = "";
        String hiddenColumns = "";

        if (addColumns != null && addColumns.trim().length() > 0) {
            String temp[] = addColumns.split(";");

            // "T1###C1###true;T2###C2###false;T3###C3###x" gives viewColumns "C1###C3" and
            // hiddenColumns "C2" after the leading "###" is stripped.
            for (int i = 0; i < temp.length; i++) {
                String tempS[] = temp[i].split("###");

                if (tempS[2].equals("false")) {
                    hiddenColumns += "###" + tempS[1];
                } else {
                    viewColumns += "###" + tempS[1];
                }
            }

            hiddenColumns = hiddenColumns.replaceFirst("###", "");
            hiddenColumns = hiddenColumns.replaceAll("@#%", "''");

            viewColumns = viewColumns.replaceFirst("###", "");
            viewColumns = viewColumns.replaceAll("@#%", "''");

            try {
                // Since && binds tighter than ||, the Warning is set whenever viewColumns is
                // blank; the save below still runs in that case.
                if (viewColumns == null || viewColumns.trim().length() == 0 && hiddenColumns != null) {
                    request.setAttribute("Warning", "Warning");
                }
                CommonReportUtil.updateLovList(reportId, request, productId, viewColumns, hiddenColumns);
                // closeWindow is set only if updateLovList returns; an exception skips it and is
                // rethrown with context.
                request.setAttribute("closeWindow", "closeWindow");
            } catch (Exception ex) {
                throw new ServletException(ex.getMessage() + " [ report_id=" + reportId + ", actionName=" + actionName
                        + "]", ex);
            }
        }
        return actionMapping.findForward("success");
    }
}
