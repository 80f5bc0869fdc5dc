package com.rennero.raymedi.commonweb.servlet;

import com.rennero.raymedi.common.util.CommonAuthUtil;
import com.rennero.raymedi.common.util.DBCPUtil;
import com.rennero.raymedi.common.util.SetupConfig;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Debug servlet that shows the connection count and connection details of the DBCP pool.
 */
public class DBCPStatusServlet extends HttpServlet {

    /**
     * Logger member.
     */
    private Logger logger = Logger.getLogger("DBCPStatusServlet.class");
    /**
     * The doGet method of the servlet. <br>
     * Calls processRequest method.
     * 
     * @param request the request send by the client to the server
     * @param response the response send by the server to the client
     * @exception ServletException if an error occurred
     */
    protected void doGet (HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
        processRequest(request, response);
    }

    /**
     * The doPost method of the servlet. <br>
     * Calls processRequest method.
     * 
     * @param request the request send by the client to the server
     * @param response the response send by the server to the client
     * @exception ServletException if an error occurred
     */
    protected void doPost (HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
        processRequest(request, response);

    }

    /**
     * It handles GET and POST request.
     * 
     * @param request HttpServletRequest
     * @param response HttpServletResponse
     * @throws ServletException
     */

    private void processRequest (HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {

        if (!CommonAuthUtil.isDebugAllowedForThisIPAddress(request, response)) {
            return;
        }
        
        PrintWriter out = response.getWriter();
        out.write("     <HTML> "
        		+ "\t     <BODY> "
        		+ "\t     <h2>DBCP STATUS:</h2>"
        		+ "\t     <table border=\"1\" cellpadding=\"5\" cellspacing=\"5\"><tr bgcolor=#FFFFFF ><td>");
        
        String force = request.getParameter("force");
        
        boolean forceEnabled = false;
        
        // Force is on only for "true" in any letter case. A missing value or any other value
        // leaves it off.
        if ("true".equalsIgnoreCase(force)) {
            forceEnabled = true;
        }
        
        // This static setting is shared by all requests. It is saved here so the finally block can
        // restore it after a forced print.
        boolean is_enable_dbcpstatus  = SetupConfig.is_enable_dbcpstatus ; 
        
        try {
            
            // The connection count is read again for the log line, so the printed and logged
            // counts come from separate calls.
            out.println("Num Connection=" + DBCPUtil.getConnectionCount());

            logger.log(Level.INFO, "Num Connection=" + DBCPUtil.getConnectionCount());

                
                out.write("</td></tr>\n"
                        + "<tr bgcolor=#99CCFF><td>");
                out.write("<pre>");
                if (forceEnabled) {
                      // The flag is raised only around printConnectionDetails, so that call can
                      // run even when the setting is off.
                      SetupConfig.is_enable_dbcpstatus  = true; 
                }
                DBCPUtil.printConnectionDetails(out);
                out.write("</pre>");
                out.write("</td></tr></table></BODY></HTML>");

        }
        catch (Exception e) { // Catch exception if any
            logger.log(Level.INFO, "Exception", e);
            // After an exception the table and HTML tags are left unclosed. The finally block
            // still runs.
            return;
        } finally {
        	// Restores the value saved before this request, both on success and after an
        	// exception.
        	SetupConfig.is_enable_dbcpstatus = is_enable_dbcpstatus;
        }
    }

}
