package com.rennero.raymedi.commonweb.servlet;

import com.rennero.raymedi.common.util.CommonAuthUtil;
import com.rennero.raymedi.common.util.DBCPUtil;
import com.rennero.raymedi.common.util.DatabaseUtil;
import com.rennero.raymedi.common.util.XmlUtil;

import java.io.IOException;
import java.io.PrintWriter;
import java.sql.Connection;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Debug servlet to open, close and print a shared database connection.
 */

public class ConnectionTestServlet extends HttpServlet {

    /**
     * Logger member.
     */
    private Logger logger               = Logger.getLogger("ConnectionTestServlet.class");

    /**
     * Connection member.
     */
    private static Connection connection         = null;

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

    private void processRequest (final HttpServletRequest request, final HttpServletResponse response) throws ServletException, IOException {

        // When the debug IP check fails the method returns at once, so no message and no forms are
        // written.
        if (!CommonAuthUtil.isDebugAllowedForThisIPAddress(request, response)) {
            return;
        }
        
        PrintWriter out = response.getWriter();
        response.setContentType("text/html");
        String cmd = request.getParameter("cmd");

        try {
            if (cmd == null) {
                logger.log(Level.FINE, "... donothing...");
            }
            else if ("open_connection".equalsIgnoreCase(cmd)) {
                // The connection is static and shared by every request to this servlet. Only one
                // may be open at a time, and a second open reports an error instead of replacing
                // the existing connection.
                if (connection == null) {
                    connection = DatabaseUtil.getConnection();
                    request.setAttribute("message", "Opened the connection");
                }
                else {
                    request.setAttribute("message", "ERROR: already connection is open");
                }
            }
            else if ("close_connection".equalsIgnoreCase(cmd)) {
                if (connection == null) {
                    request.setAttribute("message", "ERROR: connection is not open");
                }
                else {
                    connection.close();
                    // Clearing the field lets a later open_connection succeed. If close() throws,
                    // the field still holds the old connection.
                    connection = null;
                    request.setAttribute("message", "Successfully closed the connection");
                }
            }
            else if ("print_connection".equalsIgnoreCase(cmd)) {
                out.write("<pre>");
                // The connection details go into the same response, between the pre tags written
                // around this call.
                DBCPUtil.printConnectionDetails(new PrintWriter(out)); 
                out.write("</pre>");
            } else {
                // The unknown command is echoed back after XML escaping, with &apos; changed to
                // &#39; because HTML 4 does not define &apos;. For example, cmd=a'b shows as
                // "Invalid command :: a&#39;b".
                request.setAttribute("message", new StringBuilder("Invalid command :: ").append(XmlUtil.escapeXml(cmd).replace("&apos;", "&#39;")).toString());
            }

        }
        catch (Exception e) {
            logger.log(Level.INFO, "Exception", e);
            // An exception message replaces any message set earlier in the same request.
            request.setAttribute("message", e.getMessage());
        }

        // The message is null when cmd was absent or print_connection ran, so no pre block is
        // printed.
        String message = (String) request.getAttribute("message");

        if (message != null) {
            out.write("<pre>");
            out.write(message);
            out.write("</pre>");
        }

        out.write("<br>");
        out.write("<br>");
        // Each form sends one fixed cmd back to this servlet. Forms use GET by default, so the
        // request arrives through doGet.
        out.write("<form action='connectionTestServlet.view'>");
        out.write("<input name='cmd' type='hidden' value='open_connection'>");
        out.write("<input name='submit' type='submit' value='Open Connection'>");
        out.write("</form>");
        out.write("<br>");
        out.write("<br>");
        out.write("<form action='connectionTestServlet.view'>");
        out.write("<input name='cmd' type='hidden' value='close_connection'>");
        out.write("<input name='submit' type='submit' value='Close Connection'>");
        out.write("</form>");
        out.write("<form action='connectionTestServlet.view'>");
        out.write("<input name='cmd' type='hidden' value='print_connection'>");
        out.write("<input name='submit' type='submit' value='Print Connection'>");
        out.write("</form>");       
        
    }
}
