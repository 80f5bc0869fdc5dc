/*
 * Saves a report's order-by settings. Visible and hidden entries are posted as semicolon-separated
 * "title###column###third" values. Each becomes a "column###third" item in a ";"-joined string,
 * and the visible entries also give a comma-joined list of upper-case titles. All three go to
 * CommonReportUtil.updateOrderByList. A posted hide list with a blank view list only sets a
 * Warning attribute and saves nothing; the request always forwards to "success".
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

public class CommonOrderByCustAction extends CommonCoreAction {

    public CommonOrderByCustAction() {
        Logger logger = Logger.getLogger("CommonReportAction.class");
    }

    @Override
    public ActionForward executeCoreAction(ActionMapping actionMapping, ActionForm actionForm,
            HttpServletRequest request, HttpServletResponse response) throws ServletException {

        String reportId = request.getParameter("reportid");
        String actionName = request.getParameter("actionName");
        String viewColumnAndTitle = request.getParameter("VIEW_LIST");
        String hideColumnAndTitle = request.getParameter("HIDE_LIST");

        // "@@@" in the action name becomes "&"; the name is used only in the error message.
        if (actionName != null) {
            actionName = actionName.replaceAll("@@@", "&");
        }

        String productId = "";

        // The assignment in the test leaves productId null when the parameter is missing; only
        // non-blank values reach the request attributes.
        if ((productId = request.getParameter("productId")) != null && productId.trim().length() > 0) {
            request.setAttribute("productId", productId);
        }

        // Nothing is saved and no warning is set when neither list is posted.
        if (viewColumnAndTitle != null || hideColumnAndTitle != null) {

            if ((viewColumnAndTitle == null || viewColumnAndTitle.trim().length() == 0)
                    && hideColumnAndTitle != null) {
                request.setAttribute("Warning", "Warning");
            } else if (viewColumnAndTitle != null) {
                String tempArray[] = viewColumnAndTitle.split(";");
                String tempArrayT[] = null;

                if (hideColumnAndTitle != null && hideColumnAndTitle.length() > 0) {
                    tempArrayT = hideColumnAndTitle.split(";");
                }

                String viewColumns = "";
                String hiddenColumns = "";

                String titleList = "";

                // "Name###COL_A###v1;Age###COL_B###v2" builds ";COL_A###v1;COL_B###v2" and
                // ",NAME,AGE" when no dummy names are found.
                for (int i = 0; i < tempArray.length; i++) {

                    String tempS[] = tempArray[i].split("###");

                    viewColumns += ";" + tempS[1] + "###" + tempS[2];

                    // A dummy column name swaps the posted title for its customized title.
                    String dummyName = CommonReportUtil.getDummyColumnName(tempS[0], tempS[1]);

                    if (dummyName != null) {
                        String tempName = CommonReportUtil.getCustomizedTitleName(dummyName);
                        titleList += "," + tempName.toUpperCase();
                    } else {
                        titleList += "," + tempS[0].toUpperCase();
                    }

                }

                // Hidden entries add to hiddenColumns only and contribute no titles.
                if (tempArrayT != null && tempArrayT.length > 0) {

                    for (int i = 0; i < tempArrayT.length; i++) {

                        String tempS[] = tempArrayT[i].split("###");
                        hiddenColumns += ";" + tempS[1] + "###" + tempS[2];
                    }

                }

                // The leading ";" is stripped here, not "###", because items are joined with ";"
                // and keep "###" inside each; "@#%" becomes two single quotes.
                viewColumns = viewColumns.replaceFirst(";", "");
                viewColumns = viewColumns.replaceAll("@#%", "''");

                hiddenColumns = hiddenColumns.replaceFirst(";", "");

                hiddenColumns = hiddenColumns.replaceAll("@#%", "''");
                titleList = titleList.replaceFirst(",", "");

                // closeWindow is set only after the update succeeds; any exception is rethrown as
                // ServletException naming the report and action.
                try {
                    CommonReportUtil.updateOrderByList(reportId, request, productId, viewColumns, hiddenColumns,
                            titleList);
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
