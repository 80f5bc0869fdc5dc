/*
 * Puts today's date into the request twice: as yyyy-MM-dd under dbdate and as dd/MM/yyyy under
 * userdate. It then logs both and forwards to "default". Unlike the other actions, it overrides
 * executeAuthCoreAction of CommonAuthCoreAction.
 */
package com.rennero.raymedi.commonweb.action;

import com.rennero.raymedi.common.base.CommonAuthCoreAction;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class TomcatInfoAction extends CommonAuthCoreAction {

    private static Logger logger = Logger.getLogger("TomcatInfoAction.class");

    @Override
    public ActionForward executeAuthCoreAction(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) {

        try {
            Date date = new Date();
            // Fresh formatters are built on each call, so no SimpleDateFormat, which is not
            // thread-safe, is shared between requests.
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
            SimpleDateFormat format_ui = new SimpleDateFormat("dd/MM/yyyy");

            // Both strings format the same Date object, so dbdate and userdate always name the
            // same day.
            String dbdate = format.format(date);
            String userdate = format_ui.format(date);
            request.setAttribute("dbdate", dbdate);
            request.setAttribute("userdate", userdate);
            logger.log(Level.INFO, new StringBuilder().append(dbdate).append("[db] hi this is [user]").append(userdate).toString());

        } catch (Exception exception) {
            logger.log(Level.INFO, "Exception", exception);
        }

        return mapping.findForward("default");
    }
}
