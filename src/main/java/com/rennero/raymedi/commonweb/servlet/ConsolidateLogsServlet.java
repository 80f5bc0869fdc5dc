package com.rennero.raymedi.commonweb.servlet;

import com.rennero.raymedi.common.util.CommonAuthUtil;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.RequestDispatcher;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * This debug page joins the output of several other debug pages into one response, in a fixed
 * order.
 */
public class ConsolidateLogsServlet extends HttpServlet {

    /**
     * Logger member.
     */
    private Logger logger             = Logger.getLogger("DBCPStatusServlet.class");

    /**
     * The doGet method of the servlet. <br>
     * Calls processRequest method.
     * 
     * @param request the request send by the client to the server
     * @param response the response send by the server to the client
     * @exception ServletException if an error occurred
     * @exception IOException if an error occurred
     */
    protected void doGet (final HttpServletRequest request, final HttpServletResponse response) throws ServletException, IOException {
        processRequest(request, response);
    }

    /**
     * The doPost method of the servlet. <br>
     * Calls processRequest method.
     * 
     * @param request the request send by the client to the server
     * @param response the response send by the server to the client
     * @exception ServletException if an error occurred
     * @exception IOException if an error occurred
     */
    protected void doPost (final HttpServletRequest request, final HttpServletResponse response) throws ServletException, IOException {
        processRequest(request, response);

    }

    /**
     * It handles GET and POST request.
     * 
     * @param request HttpServletRequest
     * @param response HttpServletResponse
     * @throws ServletException
     * @throws IOException
     */

    private void processRequest (HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {

        // The content type is set before the access check, so a denied response is also text/html.
        response.setContentType("text/html");

        if (!CommonAuthUtil.isDebugAllowedForThisIPAddress(request, response)) {
            return;
        }
        
        PrintWriter out = response.getWriter();

        RequestDispatcher requestDispatcher = null;

        try {

            // Each heading is written just before its include, so it appears above that section's
            // output.
            out.write("<b><u>DBCP Status</u>:</b><br>");

            requestDispatcher = request.getRequestDispatcher("/dbcpstatus.view");
            // Included resources write into this same response, and any header changes they make
            // are ignored.
            requestDispatcher.include(request, response);

            out.write("<b><u>Thread Dump</u>:</b><br>");

            requestDispatcher = request.getRequestDispatcher("/tdump.view");
            requestDispatcher.include(request, response);

            out.write("<b><u>DB Status</u>:</b><br>");
             requestDispatcher = request.getRequestDispatcher("/common/pages/dbstatus.jsp");
            requestDispatcher.include(request, response);

            out.write("<b><u>System Info</u>:</b><br>");
           
             requestDispatcher = request.getRequestDispatcher("/sysInfo.do");
            requestDispatcher.include(request, response);

            out.write("<b><u>Scheduler Status</u>:</b><br>");
            requestDispatcher = request.getRequestDispatcher("/schedulerstatusservlet.view");
            requestDispatcher.include(request, response);

        }
        catch (Exception e) { // Catch exception if any
            // The first failing section stops the remaining ones. Output already written stays in
            // the page, and the exception is only logged.
            logger.log(Level.INFO, "Exception", e);
          
        }
        // The writer is closed only after all includes, whether or not one failed.
        out.close();
    }
}
