package com.rennero.raymedi.common.base;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

/**
 * InitUserActionInterface, method to override user initilisation process
 * <p/>
 * Implementations return a forward to redirect the request, or null to continue with the action
 *
 */
public interface InitUserActionInterface {
    /**
     * Called before executeCoreAction on every action when SetupConfig.initUserActionInterface is
     * set. A non-null return replaces the action's result.
     */
    public ActionForward initUser(ActionMapping actionMapping, ActionForm actionForm, HttpServletRequest request, HttpServletResponse response) throws ServletException;
}
