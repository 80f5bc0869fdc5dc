/*
 * Answers GET and POST with the rows of one SQL query written as JSON of the form
 * {"list":[{...},...]}. The query is either a stored template looked up by "ajaxid" or "ajax_id",
 * filled with request parameters through WebMacro, or the raw "query" parameter. Each request
 * opens one connection, and both the lookup and the data query run on it before it is closed in
 * finally. hqAuthClass is resolved once when the class loads; when present it supplies the service
 * user id and two filter functions to templates.
 */
package com.rennero.raymedi.commonweb.ajax;

import com.rennero.raymedi.common.util.ConnectionUtil;
import com.rennero.raymedi.common.util.DatabaseUtil;
import com.rennero.raymedi.common.util.DebugUtil;
import com.rennero.raymedi.common.util.JSONUtil;
import com.rennero.raymedi.common.util.WmUtil;

import java.io.IOException;
import java.io.PrintWriter;
import java.lang.reflect.Method;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.webmacro.Context;
import org.webmacro.WM;
import org.webmacro.WebMacro;

public class CommonAjaxJsonServlet extends HttpServlet {
    /**
     * Created on the first templated query and then shared by all later requests.
     */
    private static WebMacro webMacro = null;

    private static String lineSeparator = System.getProperty("line.separator");

    private static String quote = "\"";

    private static String listKey = "list";
    
    /**
     * Set only by the static block, and null when neither class name can be loaded.
     */
    static final  Class  hqAuthClass ;
    public CommonAjaxJsonServlet() {
        super();
    }

    protected void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
        processRequest(request, response);
    }

    protected void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
        processRequest(request, response);
    }

    private static void processRequest(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
        // Sources are tried in the order "ajaxid", "ajax_id", then "query", and the first
        // non-blank one wins.
        String ajaxId = request.getParameter("ajaxid");
        StringBuilder sb = null;
        Connection conn = null;
        try {
        	conn  = DatabaseUtil.getConnection();
            if(ajaxId != null && ajaxId.trim().length() > 0) {
                sb = buildFromAjaxId(request, conn, ajaxId);
            } else {
                ajaxId = request.getParameter("ajax_id");
                if(ajaxId != null && ajaxId.trim().length() > 0) {
                    sb = buildFromAjaxId(request, conn, ajaxId);
                } else {
                    String query = request.getParameter("query");
                    if(query != null && query.trim().length() > 0) {
                        sb = buildJsonList(conn, query);
                    } else {
                        // This is thrown inside the try, so the catch logs it and wraps it in a
                        // further ServletException.
                        throw new ServletException("Neither ajaxid nor query provided");
                    }
                }
            }
        } catch(Exception e) {
        	DebugUtil.printRequestDetails(request);
            logger.log(Level.SEVERE, "exception ", e);
            // Because the exception is rethrown here, nothing is written to the response on
            // failure.
            throw new ServletException(e);
        } finally {
        	DatabaseUtil.closeConnection(conn);
        }
        response.setContentType("text/plain");
        PrintWriter out = response.getWriter(); // get the stream to write the data
        out.write(sb.toString()); // write the data
        out.close();
    }

    private static StringBuilder buildFromAjaxId(HttpServletRequest request, Connection conn, String ajaxId) throws Exception {
        ResultSet rs = null;
        // quotes in the id are doubled so it stays a single SQL literal
        String sql = "SELECT AJAX_QUERY,AJAX_QUERY_EXTN,AJAX_PARAM from ajax_view_defn  WHERE AJAX_ID='" + ConnectionUtil.getEscapeString(ajaxId) + "' ";
        StringBuilder sb = new StringBuilder();
        try {
            rs = DatabaseUtil.getResultSet(conn, sql);
            if(rs.next()) {
                String ajaxQuery = rs.getString("AJAX_QUERY");
                String ajaxQueryExtn = rs.getString("AJAX_QUERY_EXTN");
                String ajaxParam = rs.getString("AJAX_PARAM");
                if(ajaxQueryExtn != null && ajaxQueryExtn.length() > 0) {
                    // The extension is appended with no separator, so it must supply its own
                    // leading space.
                    ajaxQuery += ajaxQueryExtn;
                }
                // The lookup result set is released before the data query runs on the same
                // connection. Setting it to null keeps finally from closing it again.
                rs.close();
                rs = null;
                // When AJAX_PARAM is empty, the stored query is not run and sb stays empty, so the
                // response body is an empty string.
                if(ajaxParam != null && !"".equals(ajaxParam)) {
                    if (webMacro == null) {
                        webMacro = new WM();
                    }
                    Context context = webMacro.getContext();
                    String dataType = ConnectionUtil.getDatabaseTypeName();
                    context.put("dataType", dataType);
                    WmUtil.initialize(context, dataType);
                    // AJAX_PARAM lists parameter names separated by commas, and each becomes a
                    // template variable holding the escaped request value.
                    String[] paramArray = ajaxParam.split(",");
                    for(int i = 0; i < paramArray.length; i++) {
                        String param = paramArray[i];
                        String paramValue = request.getParameter(param);
                        if(paramValue == null || " ".equals(paramValue.trim())) {
                            paramValue = "";
                            // A missing HQ_SERV_USER_ID is filled by calling getServiceUserId as a
                            // static method with no arguments. Other missing parameters become "".
                            if("HQ_SERV_USER_ID".equals(param) && hqAuthClass != null){
                            	Method m = hqAuthClass.getMethod("getServiceUserId", null);
                            	int serviceUserId = (Integer)(m.invoke(hqAuthClass));
                            	paramValue = Integer.toString(serviceUserId);
                            }
                        }
                        context.put(param, ConnectionUtil.getEscapeString(paramValue));
                    }
                    if(hqAuthClass != null){
                    	context.putFunction("getUserOutletFilter", hqAuthClass, "getUserOutletFilter");
                    	context.putFunction("getUserCompanyFilter", hqAuthClass, "getUserCompanyFilter");
                    }
                    // The evaluated template text is the SQL that is actually run.
                    ajaxQuery = WmUtil.evaluateAsString(webMacro, context, ajaxQuery);
                    sb = buildJsonList(conn, ajaxQuery);
                }
            } else {
                throw new Exception("Could not able to get the defn for ajax_id='" + ajaxId + "' ");
            }
        } catch(Exception e) {
            throw e;
        } finally {
            if(rs != null) {
                rs.close();
            }
        }
        return sb;
    }

    /**
     * Writes the JSON by hand. Keys are lower-cased column names and every value is a quoted,
     * escaped string. For example, one row with ID=1 and NAME=x gives {"list":[
     * {"id":"1","name":"x"}]} with line breaks, and no rows gives {"list":[ ]}.
     */
    private static StringBuilder buildJsonList(Connection conn, String query) throws Exception {
        StringBuilder sb = new StringBuilder();
        ResultSet rs = null;
        try {
            rs = DatabaseUtil.getResultSet(conn, query);

            sb.append("{" + quote + listKey + quote + ":[ " + lineSeparator);
            ResultSetMetaData rsmd = rs.getMetaData();
            int noOfColumns = rsmd.getColumnCount();
            int rowCount = 0;

            while(rs.next()) {

                // rowCount only marks whether a row has been written yet, so commas go between
                // rows and never before the first.
                if(rowCount != 0) {
                    sb.append(",");
                } else {
                    rowCount = 1;
                }
                sb.append("   {" + lineSeparator);

                for(int i = 1; i <= noOfColumns; i++) {
                    if(i != 1) {
                        sb.append(",");
                    }
                    sb.append(lineSeparator);
                    sb.append(" " + quote + rsmd.getColumnName(i).toLowerCase() + quote + ":" + quote + JSONUtil.escape(rs.getString(i)) + quote);
                }
                sb.append("   }" + lineSeparator);
            }
            sb.append("]}");
        } catch(Exception e) {
            throw e;
        } finally {
            if(rs != null) {
                rs.close();
            }
        }
        return sb;
    }

    static {
    	// The first class name is tried, then the second. If both fail, a message is printed and
    	// hqAuthClass stays null.
    	Class  tmpClass = null;
		try{
			tmpClass = Class.forName("com.rennero.raymedi.util.HQAuthUtil");
		}catch(Exception e){
			try{
				tmpClass = Class.forName("com.rennero.hq.fw.util.HQAuthUtil");
			}catch(Exception e1){
				System.out.println("Cannot able to get HQAuthUtil class....");
			}
		}
		hqAuthClass = tmpClass ;
	}
    private static Logger logger = Logger.getLogger("CommonAjaxJsonServlet.class");
}
