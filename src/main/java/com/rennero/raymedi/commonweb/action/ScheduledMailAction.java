/*
 * Struts action that shows or changes the scheduled send time of a bulk mail whose bulk_mail_hdr
 * status is 'SH'. With status=update, it converts scheduletime from day/month/year time to
 * year-month-day time and writes it; otherwise it reads the current time into schedulestime.
 * errormsg "1" means no scheduled row matched and "2" means the update succeeded. One connection
 * is opened per request and closed in finally.
 */
package com.rennero.raymedi.commonweb.action;

import com.rennero.raymedi.common.base.CommonCoreAction;
import com.rennero.raymedi.common.util.DatabaseUtil;

import java.sql.Connection;
import java.sql.ResultSet;
import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class ScheduledMailAction extends CommonCoreAction {

    private static Logger logger23 = Logger.getLogger("ScheduledMailAction.class");

    @Override
    public ActionForward executeCoreAction(ActionMapping actionMapping, ActionForm actionForm, HttpServletRequest request, HttpServletResponse response) {

        String mailId = request.getParameter("mailid");

        String statusdate = request.getParameter("status");

        Connection conn = null;

        try {
            conn = DatabaseUtil.getConnection();
            // Parsing as a long and back means only a whole number reaches the SQL; " 42 " becomes
            // "42". Non-numeric input throws, is logged, and sets no attribute. A missing mailid
            // stays null and is written as BMH_MAIL_ID=null, which matches no row in SQL.
            if (mailId != null) mailId = String.valueOf(Long.parseLong(mailId.trim()));

            if (statusdate != null && statusdate.equals("update")) {
                String scheduletime = request.getParameter("scheduletime");
                SimpleDateFormat inputFormate = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss", Locale.ENGLISH);
                SimpleDateFormat outputFormate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
                // An empty scheduletime writes SQL NULL and clears the scheduled time; otherwise
                // the parsed value is quoted in year-month-day form.
                String schedule_time = scheduletime.length() > 0 ? "'" + outputFormate.format(inputFormate.parse(scheduletime)) + "'" : null;
                int RCount = DatabaseUtil.executeUpdate(conn, "UPDATE bulk_mail_hdr SET BMH_SCHEDULED_TIME=" + schedule_time + " WHERE BMH_MAIL_ID=" + mailId + " AND BMH_STATUS='SH'");
                // A count of zero means no mail with this id is in status 'SH'.
                if (RCount <= 0) {
                    request.setAttribute("errormsg", "1");
                } else {

                    request.setAttribute("errormsg", "2");
                    request.setAttribute("schedulestime", scheduletime.length() > 0 ? outputFormate.format(inputFormate.parse(scheduletime)) : "");

                }
            } else {

                // checkScheduleStatus returns 1 only when no 'SH' row exists; otherwise the
                // current time is read on this request's connection.
                int status = checkScheduleStatus(mailId);

                if (status == 1) {
                    request.setAttribute("errormsg", "1");
                } else {
                    ResultSet rs = null;
                    rs = DatabaseUtil.getResultSet(conn, "SELECT BMH_SCHEDULED_TIME FROM bulk_mail_hdr WHERE BMH_MAIL_ID=" + mailId + " AND BMH_STATUS='SH'");
                    if (rs.next()) {
                        request.setAttribute("schedulestime", rs.getString(1));

                    }
                    rs.close();
                }
            }
        } catch (Exception e) {
            logger23.log(Level.INFO,"Exception", e);
        } finally {

            DatabaseUtil.closeConnection(conn);
        }


        return actionMapping.findForward("default");
    }

    /**
     * Counts the 'SH' rows for the id through DatabaseUtil.getResultCount, which does not use the
     * caller's connection. It returns 0 when a row exists and 1 when none does; a failed count is
     * logged and also returns 0, so the caller then tries to read the time.
     */
    private static int checkScheduleStatus(String bulHdId) {

        try {

            String sql = "SELECT BMH_STATUS FROM bulk_mail_hdr WHERE BMH_MAIL_ID=" + bulHdId + " AND BMH_STATUS='SH'";
            int rscount = DatabaseUtil.getResultCount(sql);

            if (rscount > 0) {
                return 0;
            } else {
                return 1;
            }
        } catch (Exception e) {
            logger23.log(Level.INFO,"Exception", e);
        }

        return 0;
    }


}
