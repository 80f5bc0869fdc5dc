/*
 * Serves AJAX lookups whose SQL is stored in the ajax_view_defn table under the request's ajaxid
 * and returns the rows as AjaxXmlBuilder XML. getXmlContent picks a connection from the optional
 * db parameter and loads the stored query plus its extension. When the definition lists
 * parameters, it renders the query as a WebMacro template, with request values, session login
 * values and the HQAuthUtil filter functions available. It then runs the query under a row limit
 * and returns columns 1 and 2 of each row as name/value items. The connection is closed on every
 * path.
 */
package com.rennero.raymedi.commonweb.ajax;

import com.rennero.raymedi.common.util.ConnectionUtil;
import com.rennero.raymedi.common.util.DatabaseUtil;
import com.rennero.raymedi.common.util.DebugUtil;
import com.rennero.raymedi.common.util.WmUtil;
import com.rennero.raymedi.common.util.XmlUtil;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Matcher;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.ajaxtags.helpers.AjaxXmlBuilder;
import org.ajaxtags.servlets.BaseAjaxServlet;
import org.webmacro.Context;
import org.webmacro.WM;
import org.webmacro.WebMacro;

public class CommonAjaxServlet extends BaseAjaxServlet {

    private static WebMacro webMacro = null;

    /**
     * Resolved once per class load from the first of two class names that loads; it stays null
     * when neither loads, and then the filter functions are not registered.
     */
    private static Class hqAuthUtilClass = null;
    private static Logger logger = null;

    static {

        logger = Logger.getLogger("CommonAjaxservlet.class");

        try {
            hqAuthUtilClass = Class.forName("com.rennero.raymedi.util.HQAuthUtil");
        } catch (Exception ex) {
            try {
                hqAuthUtilClass = Class.forName("com.rennero.hq.fw.util.HQAuthUtil");
            } catch (Exception ex2) {
                System.out.println("Cannot able to get HQAuthUtil class....");
            }
        }
    }

    /**
     * Throws when no definition row matches ajaxid; errors are logged with the request details and
     * rethrown.
     */
    @Override
    public String getXmlContent(HttpServletRequest request, HttpServletResponse resposnse) throws Exception {

        String ajaxid = request.getParameter("ajaxid");
        String limit_str = request.getParameter("limit");
        String dbName = request.getParameter("db");

        String query = "SELECT AJAX_QUERY,AJAX_QUERY_EXTN,AJAX_PARAM from ajax_view_defn  WHERE AJAX_ID=? ";
        Connection con = null;

        try {

            // A non-empty db parameter selects a named connection; otherwise the default
            // DatabaseUtil connection is used.
            if (dbName != null && dbName.length() > 0) {
                con = ConnectionUtil.getConnection(dbName);
            } else {
                con = DatabaseUtil.getConnection();
            }

            PreparedStatement ps = con.prepareStatement(query);
            ps.setString(1, ajaxid);
            ResultSet rs = ps.executeQuery();
            if (rs.next()) {

                String actualQuery = rs.getString("AJAX_QUERY");
                String qryExtn = rs.getString("AJAX_QUERY_EXTN");
                String ajax_param = rs.getString("AJAX_PARAM");

                // The extension is appended without a separator, so it must carry its own leading
                // space or keyword.
                if (qryExtn != null && qryExtn.length() > 0) {
                    actualQuery = actualQuery + qryExtn;
                }

                rs.close();

                // Every substitution below, including the session placeholders and ##HqUserName##,
                // happens only when AJAX_PARAM is non-empty; a definition without parameters runs
                // its stored text unchanged.
                if (ajax_param != null && !"".equals(ajax_param)) {

                    // One WM instance is created lazily and shared by all requests through the
                    // static field.
                    if (webMacro == null) {
                        webMacro = new WM();
                    }

                    Context context = webMacro.getContext();
                    WmUtil.initProcedureWebMacro(context, ConnectionUtil.getDatabaseTypeName());

                    // AJAX_PARAM is a comma list of request parameter names. Each name becomes a
                    // context variable holding that parameter's value after
                    // ConnectionUtil.getEscapeString. For example, "A,B" with A=" x" and B missing
                    // gives A=" x" (untrimmed) and B="".
                    String params[] = ajax_param.split(",");
                    for (int i = 0; i < params.length; i++) {

                        String param = params[i];
                        String value = request.getParameter(param);
                        if (value == null || "".equals(value.trim()) || value.trim().length() < 0) {
                            value = "";
                        }
                        context.put(param, ConnectionUtil.getEscapeString(value));
                    }
                    try {
                          String hqdefa_user = (String)request.getSession().getAttribute("LOGIN_ID");
                         System.out.println("hqdef="+hqdefa_user);
                        if (hqdefa_user != null) {
                            // quoteReplacement keeps any '$' or '\' in the login id literal
                            // instead of treating it as a group reference.
                            actualQuery = actualQuery.replaceAll("\\$\\(HQ_DEFA_USER\\)", Matcher.quoteReplacement(hqdefa_user));
                        }
                        hqdefa_user = (String)request.getSession().getAttribute("LOGIN_CID");
                        if (hqdefa_user != null) {
                            actualQuery = actualQuery.replaceAll("\\$\\(LOGIN_CID\\)", Matcher.quoteReplacement(hqdefa_user));
                        }
                    } catch (Throwable ex) {
                        logger.log(Level.SEVERE, "exception ", ex);
                    }

                    // Exposes HQAuthUtil's filter methods to the template, so stored queries can
                    // call getUserOutletFilter and getUserCompanyFilter.
                    if (hqAuthUtilClass != null) {
                        context.putFunction("getUserOutletFilter", hqAuthUtilClass, "getUserOutletFilter");
                        context.putFunction("getUserCompanyFilter", hqAuthUtilClass, "getUserCompanyFilter");
                    }
                                        String hqUserName = ConnectionUtil.hqUserName;
                    if (actualQuery.indexOf("##HqUserName##") >= 0 && hqUserName != null) {
                        actualQuery = actualQuery.replace("##HqUserName##", hqUserName);
                    }
                    // Template evaluation runs after the textual replacements, so the evaluated
                    // text already contains the session values.
                    actualQuery = WmUtil.evaluateAsString(webMacro, context, actualQuery);

                }

                AjaxXmlBuilder axb = new AjaxXmlBuilder();
                // Default of 100 rows; a non-numeric limit is logged and the default is kept.
                int limit = 100;
                if (limit_str != null && limit_str.length() > 0) {
                    try {
                        limit = Integer.parseInt(limit_str);
                    } catch (Exception ex) {
                        logger.log(Level.SEVERE, "exception ", ex);
                    }
                }

                rs = DatabaseUtil.getResultSet(con, ConnectionUtil.getLimitQuery(actualQuery, limit));
                StringBuilder sbTmp = new StringBuilder(100);
                StringBuilder sbTmp2 = new StringBuilder(100);
                while (rs.next()) {

                    // The two buffers are reused across rows, so they are cleared before
                    // XmlUtil.escapeXml writes the next values into them.
                    sbTmp.setLength(0);
                    sbTmp2.setLength(0);

                    // Column 1 becomes the item name and column 2 its value; SQL NULLs become
                    // empty strings.
                    String val1 = rs.getString(1);
                    String val2 = rs.getString(2);
                    if (val1 == null) {
                        val1 = "";
                    }
                    if (val2 == null) {
                        val2 = "";
                    }
                    XmlUtil.escapeXml(sbTmp, val1, false, false, false);                    
                    XmlUtil.escapeXml(sbTmp2, val2, false, false, false);   
                    
                    axb.addItem(sbTmp.toString(), sbTmp2.toString());                                       

                }

                return axb.toString();

            } else {
                // Caught by the handler below, which logs the request and rethrows.
                throw new Exception("Could not able to get the defn for ajax_id='" + ajaxid + "' ");
            }

        } catch (Exception ex) {

           DebugUtil.printRequestDetails(request);
           logger.log(Level.SEVERE, "exception ", ex);

            throw ex;
        } finally {

            if (con != null) {
                try {
                    con.close();
                } catch (Exception ex) {
                    logger.log(Level.SEVERE, "exception ", ex);
                }
            }
        }

    }

}
