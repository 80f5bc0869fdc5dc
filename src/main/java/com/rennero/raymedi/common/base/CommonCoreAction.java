package com.rennero.raymedi.common.base;

import com.rennero.raymedi.common.util.SetupConfig;
import com.rennero.raymedi.common.util.WebUtil;

import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

/**
 * Parent class to all actions defined in the the application
 * </p>
 */
public abstract class CommonCoreAction extends Action {

    /**
     * @see org.apache.struts.action.Action#execute(org.apache.struts.action.ActionMapping,
     * org.apache.struts.action.ActionForm, javax.servlet.http.HttpServletRequest,
     * javax.servlet.http.HttpServletResponse) <br> <br> This method checks of the parameter
     * responseType=json is passed as a request parameter and format the output as json <br><br>
     * Common reporting features like pagination etc is also been implemented in this method <br><br>
     * Sets the serving time taken for the action to process the request and send response <br><br>
     */
    @Override
    public ActionForward execute(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) throws IOException, ServletException {

        /**
         * Flag to identify whether responseType is requested as Json <Br> See mapping for the Json
         * response id : jsonResponse
         */
        boolean isJsonRequested = false;

        // Case-insensitive. Any other value, or no parameter, keeps the action's own forward.
        if ("json".equalsIgnoreCase(request.getParameter("responseType"))) {
            isJsonRequested = true;
        }

        /**
         * This block stores the start time , to capture the amount of time taken for the action to
         * process.
         */
        long startTime = System.currentTimeMillis();
        long endTime = 0;

        CommonCoreActionForm cForm = null;
        // Forms that are not CommonCoreActionForm skip all pagination handling.
        if (form instanceof CommonCoreActionForm) {
            cForm = (CommonCoreActionForm) form;
        }

        /*
         * Set the current page and no rows and total records to form
         */

        if (cForm != null) {
            String noRowChange = request.getParameter("actionButton");
            // The request parameter resets to page 0 before the form's action button is applied,
            // so "next" after this lands on page 1.
            if (noRowChange != null && noRowChange.equalsIgnoreCase("noRowChange")) {
                cForm.setCurrentPage(0);
            }

            int currentPage = cForm.getCurrentPage();
            int noRows = cForm.getNoRows();

            // A row count of 0 falls back to SetupConfig.default_report_numRows.
            noRows = (noRows == 0) ? SetupConfig.default_report_numRows : noRows;
            String actionButton = cForm.getActionButton();

            if (actionButton != null) {
                //convert action to lower case
                actionButton = actionButton.toLowerCase();
            }

            // Pages are zero-based. "prev" stops at 0, and "next" has no upper bound here.
            if ("first".equals(actionButton)) {
                currentPage = 0;
            } else if ("prev".equals(actionButton)) {
                if (currentPage > 0) {
                    currentPage--;
                }
            } else if ("next".equals(actionButton)) {
                currentPage += 1;
            } else if ("last".equalsIgnoreCase(actionButton)) {
                if (cForm.getTotalRecord() > 0 && cForm.getNoRows() > 0) {
                    // Last page index: 45 records at 10 rows gives (45-1)/10 = 4. The minus one
                    // keeps exact multiples in range: 40 records gives 3, not 4. The page is left
                    // unchanged when either value is 0.
                    currentPage = (cForm.getTotalRecord() - 1) / cForm.getNoRows();
                }
            }

            // clearBean runs before the computed page and row count are written back, so a reset
            // inside it cannot overwrite them.
            clearBean(cForm);
            cForm.setCurrentPage(currentPage);
            cForm.setNoRows(noRows);

            // Exposed as request attributes so the page can render pagination.
            request.setAttribute("currentPage", cForm.getCurrentPage());
            request.setAttribute("noRows", cForm.getNoRows());
        }

        request.setAttribute("url", WebUtil.getSpecialActionPath(request));

        /*
         * If SetupConfig.initUserActionInterface is initialized, call its initUser() method and
         * forward to the returned forward when it is not null
         */

        ActionForward actionFrd;
        // A non-null forward from initUser ends the request here. executeCoreAction is not called
        // and SERVER_TIME_TAKEN is not set.
        if (SetupConfig.initUserActionInterface != null && (actionFrd = SetupConfig.initUserActionInterface.initUser(mapping, form, request, response)) != null) {
            logger.log(Level.INFO, " **************  forwarding to " + actionFrd);
            // For JSON, the real forward is kept in forwardAction and the jsonResponse mapping is
            // returned instead.
            if (isJsonRequested) {
                request.setAttribute("forwardAction", actionFrd);
                actionFrd = mapping.findForward("jsonResponse");
            }
            return actionFrd;
        }

        actionFrd = executeCoreAction(mapping, form, request, response);
        endTime = System.currentTimeMillis();
        // Milliseconds covering pagination setup, initUser and executeCoreAction.
        request.setAttribute("SERVER_TIME_TAKEN", new Long(endTime - startTime));

        if (isJsonRequested) {
            request.setAttribute("forwardAction", actionFrd);
            actionFrd = mapping.findForward("jsonResponse");
        }

        return actionFrd;
    }

    Logger logger = Logger.getLogger("CommonCoreAction.class");

    /**
     * Subclass method to perform the action.
     *
     * @param actionMapping
     * @param actionForm
     * @param request
     * @param response
     * @return the forward to display
     * @throws java.io.IOException
     * @throws javax.servlet.ServletException
     */
    public abstract ActionForward executeCoreAction(ActionMapping actionMapping, ActionForm actionForm, HttpServletRequest request, HttpServletResponse response) throws
            IOException,
                    ServletException;

    /**
     * This method can be used to initialise variables in bean before setting the pagination and
     * calling the relevent business methods
     *
     * @param cForm
     */
    public void clearBean(CommonCoreActionForm cForm) {
    }
}
