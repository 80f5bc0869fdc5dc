/*
 * Lets a subclass action run only for a logged-in user whose submenu is allowed.
 * CommonCoreAction's execute calls executeCoreAction. This method checks the session login, then
 * WebUtil's submenu permission, and only then hands off to executeAuthCoreAction.
 */
package com.rennero.raymedi.common.base;

import com.rennero.raymedi.common.util.WebUtil;

import java.io.IOException;
import java.util.logging.Level;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public abstract class CommonAuthCoreAction extends CommonCoreAction {

    /**
     * This method checks for the access authorization and executes the action method
     *
     * @param mapping  Struts mapping
     * @param form     Action form
     * @param request  Http request.
     * @param response Http response.
     */
    @Override
    public ActionForward executeCoreAction(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) throws IOException, ServletException {

        //access allowed users only
        String strUserId = null;

        // A missing LOGIN_ID and the literal id "guest" both count as not logged in and go to the
        // admin login forward.
        if ((strUserId = (String) request.getSession().getAttribute("LOGIN_ID")) == null || "guest".equals(strUserId)) {
            logger.log(Level.INFO, "ERROR: Could not able to get the LOGIN_ID (" + strUserId + ") . Forwarding to LOGIN PAGE");
            return mapping.findForward("adminloginpage");
        }


        // On refusal the AUTH_DEBUG request attribute is logged, and the message key access.Denied
        // is set for the accessDenied page.
        if (!(WebUtil.isSubMenuAllowed(request))) {
            logger.log(Level.SEVERE, "Access Denied.Error Code :5846 :" + this.getClass().getCanonicalName());
            String str = (String) request.getAttribute("AUTH_DEBUG");
            logger.log(Level.SEVERE, "AUTH_DEBUG=" + str);
            request.setAttribute("MESSAGE", "access.Denied");
            return mapping.findForward("accessDenied");
        }

        return executeAuthCoreAction(mapping, form, request, response);
    }

    /**
     * Subclass logic goes here and is reached only after both checks pass.
     */
    public abstract ActionForward executeAuthCoreAction(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) throws IOException, ServletException;
}
