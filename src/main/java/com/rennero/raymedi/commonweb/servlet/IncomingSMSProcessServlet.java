/*
 * Receives an incoming SMS as request parameters and stores it as a row in sms_in with status P
 * and the current database time. Which parameter names are read depends on
 * SMSCommonServicesUtil.SMS_API_CODE: code 3 reads msisdn, operator and message, while code 5
 * reads send, dest and msg. GET is routed through doPost, and any failure is logged and rethrown
 * wrapped in a ServletException.
 */
package com.rennero.raymedi.commonweb.servlet;

import com.rennero.raymedi.common.util.CommonUtil;
import com.rennero.raymedi.common.util.DatabaseUtil;
import com.rennero.raymedi.common.util.SMSCommonServicesUtil;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class IncomingSMSProcessServlet extends HttpServlet {

    /**
     * Logger member.
     */
    private static Logger logger      = Logger.getLogger("IncomingSMSProcessServlet.class");

    
    public void destroy () {
    }

    protected void doGet (HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
        try {
            doPost(request, response);
        }
        catch (Exception e) {
            logger.log(Level.INFO, "Exception", e);
            throw new ServletException(e);
        }
    }

    protected void doPost (HttpServletRequest request1, HttpServletResponse response1) throws ServletException, IOException {
        try {
            HttpServletResponse out = response1;
            HttpServletRequest request = request1;
            String originator = null;
            String gatewayId = null;
            String message = null;
            String apicode = SMSCommonServicesUtil.SMS_API_CODE;

            logger.log(Level.INFO, "sms_api_code:==!!=====>>" + apicode);

            // For any code other than 3 or 5, originator, gatewayId and message all stay null.
            if (apicode.equalsIgnoreCase("3")) {

                originator = request.getParameter("msisdn").trim();
                gatewayId = request.getParameter("operator");
                message = request.getParameter("message");
                String circle = request.getParameter("circle");

            }
            else if (apicode.equalsIgnoreCase("5")) {
                originator = request.getParameter("send").trim();
                gatewayId = request.getParameter("dest");
                message = request.getParameter("msg");
                String date_recieved = request.getParameter("time");
                try {
                    // The time parameter is parsed as dd/MM/yyyy HH:mm:ss only for logging; the
                    // row uses NOW() instead, and a parse failure is logged without stopping the
                    // insert.
                    String formatted_date = CommonUtil.toDatabaseDateTimeFormat(date_recieved, "dd/MM/yyyy HH:mm:ss");
                    logger.log(Level.INFO, "Client AMC Validity Server formatted =" + formatted_date);
                }
                catch (Exception e) {
                    logger.log(Level.INFO, "Exception", e);
                }

            }

            out.setContentType("text/xml");
            PrintWriter pout = out.getWriter();
            // Writes nothing, so the reply body is empty text/xml.
            pout.write("");

            // Each value is passed through escapeSql and then concatenated into a single-quoted
            // literal.
            String queryStr5 = " insert into sms_in (ORIGINATOR,RECEIVE_DATE,TEXT,STATUS,GATEWAY_ID) values ('" + escapeSql(originator) + "',NOW(),'" + escapeSql(message) + "','P','" + escapeSql(gatewayId)
                    + "') ";
            try {
                DatabaseUtil.executeQuery(queryStr5);
                logger.log(Level.INFO, "Query excecution:========>>" + queryStr5);
            }
            catch (Exception e2) {
                logger.log(Level.INFO, "Exception", e2);
                // Rethrown so the outer catch logs it again and wraps it in a ServletException.
                throw e2;
            }

        }
        catch (Exception e) {
            logger.log(Level.INFO, "Exception", e);
            throw new ServletException(e);
        }
    }

    /**
     * Escapes backslashes and single quotes so a request value can be placed inside a quoted SQL literal.
     */
    private static String escapeSql (String value) {
        if (value == null) {
            return null;
        }
        // Backslashes are doubled first and quotes second, so the quote step never touches added
        // backslashes: O'Brien becomes O''Brien, and a\b becomes a\\b. A null value is returned as
        // null.
        return value.replace("\\", "\\\\").replace("'", "''");
    }
}
