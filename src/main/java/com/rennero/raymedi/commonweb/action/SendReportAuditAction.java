/*
 * Serves a Struts action that lists send-report audit rows and answers two AJAX lookups for a
 * single audit transaction. When actionType is getUserDetails or getMailDetails, in any letter
 * case, the matching helper writes XML straight to the response and returns null, so no forward
 * happens. A missing or other actionType falls through to the listing. The listing turns
 * fromdate/todate into display values and a date window on EMAIL_SENT_DATE, runs the query through
 * SearchAction and CustomViewManager, and forwards to "default". All three paths compare the login
 * id with the session's ADMIN_USER_LOGIN_ID and add an EMAIL_SENT_BY filter for anyone else.
 */
package com.rennero.raymedi.commonweb.action;

import com.rennero.raymedi.common.base.CommonCoreAction;
import com.rennero.raymedi.common.db.CustomView;
import com.rennero.raymedi.common.db.CustomViewManager;
import com.rennero.raymedi.common.util.AjaxUtil;
import com.rennero.raymedi.common.util.CommonReportUtil;
import com.rennero.raymedi.common.util.SearchAction;
import com.rennero.raymedi.common.util.WebUtil;
import com.rennero.raymedi.commonweb.util.CommonWebFilterCodeGenerator;

import java.io.PrintWriter;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class SendReportAuditAction extends CommonCoreAction {

    private Logger logger = Logger.getLogger("SendReportAuditAction.class");

    @Override
    public ActionForward executeCoreAction(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) {

        String actionType;
        if ((actionType = request.getParameter("actionType")) != null) {
            if ("getUserDetails".equalsIgnoreCase(actionType)) {
                return writeSenderDetailsXml(request, response);
            } else if ("getMailDetails".equalsIgnoreCase(actionType)) {
                return writeMailDetailsXml(request, response);
            }
        }

        request.setAttribute("pagetitle", "Send Report Audit Details");
        request.setAttribute("GOTO_NOT_REQUIRED", "true");
        String fromdate = request.getParameter("fromdate");
        String todate = request.getParameter("todate");

        // getDateRangeStandard returns at least four strings. Indexes 0 and 1 feed the *_display
        // attributes, and indexes 2 and 3 feed the fromdate/todate attributes that the page reads
        // back.
        String array[] = CommonWebFilterCodeGenerator.getDateRangeStandard(fromdate, todate, true);

        String fromdate_Value = array[0];
        String todate_Value = array[1];
        String fromdate_Value_Dt = array[2];
        String todate_Value_Dt = array[3];

        request.setAttribute("fromdate", fromdate_Value_Dt);
        request.setAttribute("todate", todate_Value_Dt);
        request.setAttribute("fromdate_display", fromdate_Value);
        request.setAttribute("todate_display", todate_Value);


        // A second call, with both flags false, yields the bounds used in SQL. They overwrite the
        // raw parameters, so the strings as sent are not available below this point.
        array = CommonWebFilterCodeGenerator.getDateRange(fromdate, todate, false, false);
        fromdate = array[0];
        todate = array[1];

        // The window is half-open: a row sent exactly at fromdate is included and one sent exactly
        // at todate is excluded.
        String dateConstraint = new StringBuilder(" AND '").append(fromdate).append("' <= EMAIL_SENT_DATE And '").append(todate).append("' > EMAIL_SENT_DATE").toString();

        String login_id = com.rennero.raymedi.common.util.WebUtil.getLoginId(request);
        String adminID = (String) request.getSession().getAttribute("ADMIN_USER_LOGIN_ID");

        // Stays empty for the report admin, so the admin's query is limited only by date.
        // WebUtil.getLoginId must not return null, since equalsIgnoreCase is called on it. A null
        // adminID simply makes everyone a non-admin.
        StringBuilder empIdCondition = new StringBuilder();

        //Report admin can view all records
        if (!login_id.equalsIgnoreCase(adminID)) {
            //Limit the records only for the login user 
            empIdCondition.append(" AND EMAIL_SENT_BY = '").append(login_id).append("'");
        }


        try {
            // "Where 1=1" lets every later condition start with AND, whether or not the sender
            // filter was added.
            String SQL = "SELECT * FROM SEND_REPORT_AUDIT_DTL Where 1=1 " + empIdCondition.toString();
            SQL += dateConstraint;

            // The search is ordered by EMAIL_TRANS_ID DESC, so the highest transaction ids come
            // first.
            CustomView view = CustomViewManager.getCustomView(request, SearchAction.searchAction(SQL, null, request, "EMAIL_TRANS_ID DESC"));

            request.setAttribute("totalRecord", view.getTotalRecords());
            request.setAttribute("results", view);

        } catch (Exception exception) {
            // On failure the error is only logged: totalRecord and results stay unset and the page
            // is still forwarded.
            logger.log(Level.SEVERE, "Exception reason : ", exception);
        }

        return mapping.findForward("default");

    }

    /**
     * Answers the getUserDetails lookup with the sender, from address and SMTP server of one audit
     * transaction, wrapped by AjaxUtil under the name "details". Every path returns null. When
     * transId is missing or not numeric, nothing is written and the client gets an empty body.
     */
    private ActionForward writeSenderDetailsXml(HttpServletRequest request, HttpServletResponse response) {
        String transid = request.getParameter("transId");
        // A value that CommonReportUtil.getNullCheckedValue maps to null counts as missing.
        if (CommonReportUtil.getNullCheckedValue(transid) == null) {
            logger.log(Level.SEVERE, "Required Transaction Id is null!!");
            return null;
        }
        // The id is placed into the query unquoted, so only plain numbers are accepted
        if (!transid.trim().matches("-?\\d+")) {
            logger.log(Level.SEVERE, "Invalid Transaction Id!!");
            return null;
        }
        try {
            // dsName selects the data source that AjaxUtil.getXml queries. It is passed on as
            // sent, even when absent.
            final String dsName = request.getParameter("dsName");
            StringBuilder query = new StringBuilder("SELECT EMAIL_TRANS_ID transid, EMAIL_SENT_BY, EMAIL_FROM fromId, EMAIL_SMTP_ADDRESS server FROM SEND_REPORT_AUDIT_DTL WHERE EMAIL_TRANS_ID = ");
            // The id is appended untrimmed: " 42" passes the trimmed check and enters the query
            // with its space, which the numeric comparison still accepts.
            query.append(transid);
            String login_id = WebUtil.getLoginId(request);
            String adminID = (String) request.getSession().getAttribute("ADMIN_USER_LOGIN_ID");
            //Report admin can view all records
            if (!login_id.equalsIgnoreCase(adminID)) {
                //Limit the records only for the login user
                query.append(" AND EMAIL_SENT_BY = '").append(login_id).append("'");
            }
            final StringBuilder xml = AjaxUtil.getXml(query.toString(), "details", dsName);
            // The whole XML is logged at INFO on every call.
            logger.log(Level.INFO, new StringBuilder("Resultant XML value is : ").append(xml).toString());
            PrintWriter out = response.getWriter();
            out.println(xml.toString());
        } catch (Exception e) {
            logger.log(Level.SEVERE, "Exception in getSenderDetails ", e);
        }
        return null;
    }

    /**
     * Answers the getMailDetails lookup with the stored EMAIL_MESSAGE of one transaction. It
     * follows the same checks, sender restriction and null return as the sender lookup, so a
     * change to either should be mirrored in the other.
     */
    private ActionForward writeMailDetailsXml(HttpServletRequest request, HttpServletResponse response) {
        String transid = request.getParameter("transId");
        if (CommonReportUtil.getNullCheckedValue(transid) == null) {
            logger.log(Level.SEVERE, "Required Transaction Id is null!!");
            return null;
        }
        // The id is placed into the query unquoted, so only plain numbers are accepted
        if (!transid.trim().matches("-?\\d+")) {
            logger.log(Level.SEVERE, "Invalid Transaction Id!!");
            return null;
        }
        try {
            final String dsName = request.getParameter("dsName");
            StringBuilder query = new StringBuilder("SELECT EMAIL_TRANS_ID transid, EMAIL_MESSAGE message FROM SEND_REPORT_AUDIT_DTL WHERE EMAIL_TRANS_ID = ");
            query.append(transid);
            String login_id = WebUtil.getLoginId(request);
            String adminID = (String) request.getSession().getAttribute("ADMIN_USER_LOGIN_ID");
            //Report admin can view all records
            if (!login_id.equalsIgnoreCase(adminID)) {
                //Limit the records only for the login user
                query.append(" AND EMAIL_SENT_BY = '").append(login_id).append("'");
            }
            final StringBuilder xml = AjaxUtil.getXml(query.toString(), "details", dsName);
            logger.log(Level.INFO, new StringBuilder("Resultant XML value is : ").append(xml).toString());
            PrintWriter out = response.getWriter();
            out.println(xml.toString());
        } catch (Exception e) {
            logger.log(Level.SEVERE, "Exception in getMailDetails ", e);
        }
        return null;
    }
}
