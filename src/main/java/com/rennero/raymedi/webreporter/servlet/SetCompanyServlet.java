/*
 * Switches the session's working company from a form-style request body carrying companyTRcode and
 * an optional default flag, and answers with a JSON object of status and info. changeCompany
 * parses the body by hand and uses isDatabaseConfigured to check that a database named after the
 * code is listed in the connection configuration. It then reads the company row into the session
 * and lets WebReporterUtil update further session details. When default is true it also stores the
 * code as the default company property. The status is one of returned, success, changed or failed.
 */
package com.rennero.raymedi.webreporter.servlet;

import com.rennero.raymedi.common.util.ConnectionUtil;
import com.rennero.raymedi.common.util.DatabaseUtil;
import com.rennero.raymedi.webreporter.util.WebReporterUtil;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.PrintWriter;
import java.sql.ResultSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Servlet for company Configuration.
 */
public class SetCompanyServlet extends HttpServlet {
    private static final Logger logger = Logger.getLogger("SetCompanyServlet.class");

    @Override
    public String getServletInfo() {
        return "Short description";
    }

    @Override
    protected void doGet(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException {
        changeCompany(req, resp);
    }

    @Override
    protected void doPost(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException {
        changeCompany(req, resp);
    }

    /**
     * To change the Company present.
     * @param req
     * @param resp
     * @throws ServletException if changing the company fails
     * @throws IOException 
     */
    private void changeCompany(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException {
        resp.setContentType("application/json");
        PrintWriter out = null;
        HttpSession sess = req.getSession();
        ResultSet rs = null;
        JSONObject jSONData = new JSONObject();
        Map<String, String> postData = new LinkedHashMap<String, String>();
        try {
            out = resp.getWriter();
            String companyTRcode = null;
            StringBuilder buffer = new StringBuilder();
            // The body is read whole; pairs are split on & and the first = without URL-decoding,
            // and a repeated key keeps its last value.
            BufferedReader reader = req.getReader();
            String line;
            while ((line = reader.readLine()) != null) {
                buffer.append(line);
            }
            // An empty body leaves postData empty, which leads to the returned answer below.
            if (buffer.length() > 0 || buffer.toString().trim().length() > 0) {
                String[] postParams = buffer.toString().split("&");
                for (int i = 0; i < postParams.length; i++) {
                    logger.log(Level.INFO, "Test:-   " + postParams[i]);
                    String[] pair = postParams[i].split("=", 2);
                    postData.put(pair[0], pair.length > 1 ? pair[1] : "");
                }
            }
            if (!postData.isEmpty()) {

                // A non-empty body without a companyTRcode key makes get return null and toString
                // throw. That goes to the outer catch as a failed answer plus a ServletException,
                // not the returned answer.
                companyTRcode = postData.get("companyTRcode").toString();
            }
            if (companyTRcode == null) {
                logger.log(Level.WARNING, "Company code is Null!!");
                jSONData.put("status", "returned");
                jSONData.put("info", "Company Not Changed, Invalid code found!!");
                out.write(jSONData.toString());
                return;
            }
            // This check runs before any query or session change, so an unconfigured company
            // leaves the session untouched.
            boolean isDbConfigured = isDatabaseConfigured(companyTRcode);

            if (!isDbConfigured) {
                jSONData.put("status", "returned");
                jSONData.put("info", "DataBase is not yet configured for the company : '" + companyTRcode + "'");
                out.write(jSONData.toString());
                logger.log(Level.WARNING, "DataBase is not yet configured for the company \"" + companyTRcode + "\"");
                return;
            }

            String sql = "select CNAME, RETAIL_OUTLET_ID from raymedi..WR_COMPANYMAST where Cmp_FinYear = '" + companyTRcode + "'";
            rs = DatabaseUtil.getResultSet(sql);
            // If no row matches, COMPANY_NAME and COMPANY_OUTLET_ID keep their earlier values
            // while the WebReporterUtil updates below still run.
            if (rs.next()) {
                sess.setAttribute("COMPANY_NAME", rs.getString("CNAME"));
                sess.setAttribute("COMPANY_OUTLET_ID", rs.getString("RETAIL_OUTLET_ID"));
            }
            // The session is switched before the default update, so a failure in that update still
            // leaves the new company selected.
            WebReporterUtil.setDsNameToSession(sess, companyTRcode);
            WebReporterUtil.setCompanyNameAndAddress(sess);
            jSONData.put("status", "success");
            jSONData.put("info", "Company has been changed successfully!!");

            // Boolean.valueOf is true only for "true" in any letter case; a missing default key
            // gives false.
            boolean setDefault = Boolean.valueOf(postData.get("default"));
            if (setDefault) {
                String sql1 = "update PROJECT_PROPERTIES set PROP_VALUE = '" + companyTRcode + "' where PROP_NAME = 'DEFAULT_COMPANY_TRAN_CODE'";
                try {
                    DatabaseUtil.executeQuery(sql1);
                    jSONData.put("status", "changed");
                    jSONData.put("info", "Default company changed successfully!!");
                    out.write(jSONData.toString());
                } catch (Exception ex) {
                    logger.log(Level.INFO, "Exception while processing my", ex);
                    jSONData.put("status", "failed");
                    jSONData.put("info", "Problem occured in set default company!!");
                    out.write(jSONData.toString());
                    // The outer catch also catches this exception. It writes a second JSON object
                    // with status failed and throws a new ServletException wrapping this one.
                    throw new ServletException(ex);
                }
                return;
            } else {
                out.write(jSONData.toString());
            }
        } catch (Exception e) {
            // Other failures answer with status failed, and the body is written before rethrowing
            // so the client still receives it.
            logger.log(Level.INFO, "Exception while processing my", e);
            try {
                jSONData.put("status", "failed");
                jSONData.put("info", "Problem occured in change company!!");
            } catch (JSONException ex) {
                logger.log(Level.INFO, "JSON Exception ", ex);
            }
            out.write(jSONData.toString());
            throw new ServletException(e);
        } finally {
            if (rs != null) {
                DatabaseUtil.closeResultSet(rs);
            }
            if (out != null) {
                out.close();
            }
        }
    }

    /**
     * To know if db is configured.
     * @param companyCode
     * @return true if configured.
     */
    private static boolean isDatabaseConfigured(String companyCode) {
        // Example: code "c1" becomes "c1db" and matches the list "c1db,c2db" ignoring case;
        // entries are not trimmed, so in "c1db, c2db" the second entry does not match "c2db".
        String companyDb = companyCode + "db";
        boolean isConfigured = false;
        String additionalDbList = ConnectionUtil.getDBConfigProperty("additional_db_list");
        logger.log(Level.INFO, "Additional DataBase List : " + additionalDbList);
        // A missing or blank list means no company counts as configured.
        if (additionalDbList == null || additionalDbList.trim().length() <= 0) {
            return isConfigured;
        }
        String[] tempStr = additionalDbList.split(",");
        for (int i = 0; i < tempStr.length; i++) {
            if (companyDb.equalsIgnoreCase(tempStr[i])) {
                isConfigured = true;
                break;
            }
        }
        return isConfigured;
    }
}
