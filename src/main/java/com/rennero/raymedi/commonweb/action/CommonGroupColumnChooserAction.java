/*
 * Saves a report's group-by columns. VIEW_LIST holds semicolon-separated "first###second" entries,
 * and the part before "###" of each is kept and joined with "###". The result goes to
 * CommonReportUtil.updateGroupColumnsList. Saving happens only when both VIEW_LIST and HIDE_LIST
 * are posted, though HIDE_LIST only gates it; the request always forwards to "success".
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

public class CommonGroupColumnChooserAction extends CommonCoreAction {

    public CommonGroupColumnChooserAction() {
        Logger logger = Logger.getLogger("CommonReportAction.class");
    }

    @Override
    public ActionForward executeCoreAction(ActionMapping actionMapping, ActionForm actionForm,
            HttpServletRequest request, HttpServletResponse response) throws ServletException {

        String reportId = request.getParameter("reportid");
        String actionName = request.getParameter("actionName");
        String viewColumnAndTitle = request.getParameter("VIEW_LIST");
        String hideColumnAndTitle = request.getParameter("HIDE_LIST");

        // "@@@" in the posted action name is turned back into "&" for use in the error message.
        if (actionName != null) {
            actionName = actionName.replaceAll("@@@", "&");
        }

        String productId = "";

        // The assignment in the test leaves productId null when the parameter is missing; only a
        // non-blank value is exposed to the view.
        if ((productId = request.getParameter("productId")) != null && productId.trim().length() > 0) {
            request.setAttribute("productId", productId);
        }

        if (viewColumnAndTitle != null && hideColumnAndTitle != null) {

            String tempArray[] = viewColumnAndTitle.split(";");
            String viewColumns = "";
            // Unlike the print and order-by actions this keeps the first part: "A###x;B###y"
            // yields "###A###B", then "A###B" once the leading separator is dropped.
            for (int i = 0; i < tempArray.length; i++) {
                String tempS[] = tempArray[i].split("###");
                viewColumns += "###" + tempS[0];
            }

            viewColumns = viewColumns.replaceFirst("###", "");
            // Each "@#%" becomes two single quotes in the saved column names.
            viewColumns = viewColumns.replaceAll("@#%", "''");

            // closeWindow is set only after a successful update; failures are rethrown with report
            // id and action name.
            try {
                CommonReportUtil.updateGroupColumnsList(reportId, request,productId, viewColumns);
                request.setAttribute("closeWindow", "closeWindow");
            } catch (Exception ex) {
                throw new ServletException(ex.getMessage() + " [ report_id=" + reportId + ", actionName=" + actionName
                        + "]", ex);
            }
        }

        return actionMapping.findForward("success");
    }
}
