/*
 * Serves GET and POST alike by gathering the request parameters and a few session values into one
 * map, running one auto-complete query per requested ajax id through CommonAjaxUtil, and streaming
 * the rows to the client as one JSON object. The object is printed in pieces, in this order: the
 * "data" rows, "columnNames", "columnTypes", every request parameter echoed back as its own key,
 * and a closing "a____endlimiter" entry. writeResultSet turns each result set into comma-separated
 * row arrays and fills the header arrays when it is given them. The getResult overloads run the
 * same lookup for callers in code and return a Result of column names and data rows instead of
 * writing JSON.
 */
package com.rennero.raymedi.common.gwt.server;

import com.rennero.raymedi.common.gwt.client.DBRead;
import com.rennero.raymedi.common.gwt.client.Result;
import com.rennero.raymedi.common.util.CommonAjaxUtil;
import com.rennero.raymedi.common.util.CommonUtil;
import com.rennero.raymedi.common.util.DatabaseUtil;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Servlet that writes the auto-complete query results for the request parameters as JSON.
 * */

public class JsonReadServlet extends HttpServlet implements DBRead {

    private final static Logger logger = Logger.getLogger("JsonReadServlet.class"); //$NON-NLS-1$

    protected void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
        processRequest(request, response);
    }

    protected void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
        processRequest(request, response);
    }

    /**
     * Output goes straight to the response writer as it is produced, so when a later step fails
     * the client gets the text written so far followed by "<<error>>".
     */
    private void processRequest(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
        long start = System.currentTimeMillis();
        Enumeration paramNames = request.getParameterNames();
        Object arg = null;
        String jsonParamName = null;
        String jsonParamVal = null;

        HashMap map = new HashMap();

        JSONObject jsonObj1 = new JSONObject();
        ResultSet rs = null;

        PrintWriter out = response.getWriter();
        response.setContentType("text/plain");

        // With cache=enable the no-cache headers are replaced by an Expires date 14 days ahead,
        // 1000 * 60 * 60 * 24 * 14 = 1,209,600,000 ms, and the l suffix keeps that product in long
        // arithmetic.
        String cache = request.getParameter("cache");
        if ("enable".equalsIgnoreCase(cache)) {
            logger.log(Level.INFO, " Cache control ################# " + cache);
            response.setHeader("Pragma", null);
            response.setHeader("Cache-Control", null);
            response.setHeader("Expires", null);
            response.setDateHeader("Expires", System.currentTimeMillis() + (1000l * 60 * 60 * 24 * 14));
        } else {
            response.setHeader("Pragma", "no-cache");
            response.setHeader("Expires", "0");
            response.setHeader("Cache-Control", "no-store");
        }

        try {
            // Get all the params
            while (paramNames.hasMoreElements()) {
                // Only parameters with String names are copied, and getParameter returns just the
                // first value of a parameter that has several.
                arg = paramNames.nextElement();
                if (arg instanceof String) {
                    jsonParamName = (String) arg;
                    jsonParamVal = request.getParameter(jsonParamName);
                    map.put(jsonParamName, jsonParamVal);
                    jsonObj1.put(jsonParamName, jsonParamVal);
                }
            }
            // These puts come after the request parameters, so session values replace any request
            // parameters of the same names.
            map.put("HQ_DEFA_USER", (String) request.getSession().getAttribute("LOGIN_ID"));
            map.put("SHOW_AREA", (String) request.getSession().getAttribute("SHOW_AREANAME"));
            map.put("DSNAME", (String) request.getSession().getAttribute("dsname"));
            // "ajax_id" is used when present and "ajaxid" only as a fallback, and both are read
            // before setDefaultValues runs.
            String ajax_Ids = (String) map.get("ajax_id");
            if (ajax_Ids == null) {
                ajax_Ids = (String) map.get("ajaxid");
            }
            CommonAjaxUtil.setDefaultValues(map); //Setting default values.

            JSONArray jsonArr1 = new JSONArray();
            JSONArray jsonArr2 = new JSONArray();
            out.print("{\"data\":");
            out.print("[");

            if (ajax_Ids != null) {
                String[] ajaxIds = null;
                // The string is split only when ';' appears after its first character, so "a;b"
                // gives ["a", "b"], while ";a" has ';' at index 0 and is run as a single id.
                if (ajax_Ids.indexOf(';') > 0) {
                    ajaxIds = ajax_Ids.split(";");
                } else {
                    ajaxIds = new String[] { ajax_Ids };
                }
                int idx = 0;
                int rowCount = 0;
                for (String ajax_Id : ajaxIds) {
                    // Each query sees the map with ajax_id replaced by the current single id.
                    map.put("ajax_id", ajax_Id);
                    rs = CommonAjaxUtil.getAutoCompleteResultSet(map);
                    // Each result set is written to a buffer first so that a comma goes out only
                    // between results that had rows. For ids a (0 rows), b (2 rows) and c (1 row),
                    // a prints nothing, b prints with no leading comma, and c prints after a
                    // comma.
                    StringWriter buf = new StringWriter();
                    PrintWriter bufOut = new PrintWriter(buf);
                    int written;
                    // Column names and types are taken from the first result set only
                    if (idx > 0) {
                        written = writeResultSet(bufOut, rs, null, null);
                    } else {
                        written = writeResultSet(bufOut, rs, jsonArr1, jsonArr2);
                    }
                    bufOut.flush();
                    if (written > 0) {
                        if (rowCount > 0) {
                            out.print(",");
                        }
                        out.print(buf.toString());
                        rowCount += written;
                    }
                    idx++;
                    // Clearing rs after closing it keeps the finally block from closing the same
                    // result set a second time.
                    CommonUtil.closeResultSetConnection(rs);
                    rs = null;
                }
            } else {
                // With no ajax id the whole map is handed to one query, and its rows are written
                // straight to the response.
                rs = CommonAjaxUtil.getAutoCompleteResultSet(map);
                writeResultSet(out, rs, jsonArr1, jsonArr2);
            }

            //write the header values.
            out.print("],");
            out.print("\"columnNames\":" + jsonArr1.toString());
            out.print(",");
            out.print("\"columnTypes\":" + jsonArr2.toString());
            out.print(",");
            
            

            // Parameters are echoed from the request itself, so the session values and defaults
            // added to the map do not appear. Every entry ends in a comma, which the closing
            // "a____endlimiter" entry makes valid.
            Enumeration paramRemEnum = request.getParameterNames();
            while (paramRemEnum.hasMoreElements()) {
                arg = paramRemEnum.nextElement();
                if (arg instanceof String) {
                    jsonParamName = (String) arg;
                    jsonParamVal = request.getParameter(jsonParamName);
                    map.put(jsonParamName, jsonParamVal);
                    out.print(JSONObject.quote(jsonParamName) + ":" + JSONObject.quote(jsonParamVal) + ",");
                }
            }
            out.print("\"a____endlimiter\":\"\"}");

            long end = System.currentTimeMillis();
            logger.log(Level.INFO, " .... total time took to process: " + (end - start) + " milliseconds. ");
            out.close();
            out = null;
        } catch (Exception e1) {
            logger.log(Level.SEVERE, "1) Json servlet error while sending response ", e1); //$NON-NLS-1$
            try {
                // The error marker follows whatever partial JSON has already been sent.
                out.write("<<error>>");
                out.close();
            } catch (Exception e2) {
                logger.log(Level.SEVERE, "2) Json servlet error while sending response ", e2); //$NON-NLS-1$
            }
        } finally {
            // rs is still set here only if a query or write threw before it was closed.
            if (rs != null) {
                CommonUtil.closeResultSetConnection(rs);
            }
        }
    }

    /**
     * Prints each row as a JSON array, separated by commas but with no enclosing brackets, and
     * returns the number of rows. Headers are filled only when both arrays are given: names are
     * upper-cased, and a NUMBER column with precision above 0, such as precision 10, is reported
     * as DECIMALNUMBER, while precision 0 stays NUMBER.
     */
    private static int writeResultSet(PrintWriter out, ResultSet rs, JSONArray colNames, JSONArray colTypes) throws Exception {
        int rowCount = 0;

        ResultSetMetaData rsm = rs.getMetaData();
        int colCount = rsm.getColumnCount();
        if (colTypes != null && colNames != null) {
            for (int i = 0; i < colCount; i++) {
                String colName = rsm.getColumnName(i + 1); // Column name
                String colType = rsm.getColumnTypeName(i + 1);
                colNames.put(i, colName.toUpperCase());
                if ("NUMBER".equalsIgnoreCase(colType)) {
                    if (rsm.getPrecision(i + 1) > 0) {
                        colType = "DECIMALNUMBER";
                    }
                }
                colTypes.put(i, colType);
            }
        }

        int rowIdx = 0;
        while (rs.next()) {
            rowCount++;
            if (rowIdx > 0) {
                out.print(",");
            }
            JSONArray rowValues = new JSONArray(); // Not storing result in memory now.
            for (int i = 0; i < colCount; i++) {
                String valStr = null;
                int colType = 0;
                colType = rsm.getColumnType(i + 1);
                // TIMESTAMP and DATE values are formatted with DatabaseUtil.isoDTF, other types
                // are read with getString, and any SQL null becomes a JSON null.
                if (Types.TIMESTAMP == colType) {
                    Timestamp time = rs.getTimestamp(i + 1);
                    if (time != null) {
                        Date date = new Date(time.getTime());
                        valStr = DatabaseUtil.isoDTF.format(date);
                    }
                } else if (Types.DATE == colType) {
                    java.sql.Date pDate = rs.getDate(i + 1);
                    if (pDate != null) {
                        valStr = DatabaseUtil.isoDTF.format((Date) pDate);
                    }
                } else {
                    valStr = rs.getString(i + 1);
                }
                if (valStr == null) {
                    rowValues.put(i, JSONObject.NULL);
                } else {
                    rowValues.put(i, valStr);
                }
            }
            out.print(rowValues.toString());
            rowIdx++;
        }

        return rowCount;

    }
    
    /**
     * Packs the query and database name under the "query" and "db" keys, and a null dbName is
     * stored as given.
     */
    public Result getResult(String query, String dbName) {
		HashMap parameters = new HashMap();
		parameters.put("query",query);
		parameters.put("db", dbName);
		
		return getResult(parameters);
	}

	public Result getResult(String query) {
		return getResult(query, null);
	}

	/**
	 * Builds the Result from the "columnNames" and "data" lists that
	 * DatabaseUtil.getResultSetHashMap returns. Any exception is logged and yields null, and the
	 * finally block closes the connection behind the result set whether or not the call succeeded.
	 */
	public Result getResult(Map parameters){
		ResultSet rs = null;
		try{
			rs = CommonAjaxUtil.getAutoCompleteResultSet(parameters);
			Map result = DatabaseUtil.getResultSetHashMap(rs);
			return new Result((ArrayList) result.get("columnNames"), (ArrayList) result
					.get("data"));
		} catch (Exception e) {
            logger.log(Level.SEVERE, "exception", e);//$NON-NLS-1$
            return null;
        }finally{	
    		try {
    			if (rs != null) {
    				Connection con=rs.getStatement().getConnection();
                    con.close();
    			}
    		} catch (Exception e) {
    			logger.log(Level.SEVERE, "exception", e); //$NON-NLS-1$
    		}
    	}
	}
}
