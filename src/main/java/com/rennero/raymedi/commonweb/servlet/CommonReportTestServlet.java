/*
 * Servlet that passes every GET and POST straight to CommonReportTestHelper.processRequest; any
 * exception is logged at INFO as its toString text and rethrown wrapped in a ServletException.
 */
package com.rennero.raymedi.commonweb.servlet;

import com.rennero.raymedi.commonweb.util.CommonReportTestHelper;

import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class CommonReportTestServlet extends HttpServlet {

    /**
     * The logger name is the literal string shown, not the class's full name.
     */
    private static final Logger logger = Logger.getLogger("CommonReportTestServlet.class");

    @Override
    protected void doGet(HttpServletRequest request, HttpServletResponse response)
                throws ServletException, IOException {
        try {
            CommonReportTestHelper.processRequest(request, response);
        } catch (Exception ex) {
            // Only the exception's toString is logged here, not its stack trace; the wrapped
            // exception still carries the trace to the container.
            logger.log(Level.INFO, new StringBuilder().append("Exception ::").append(ex).toString());
            throw new ServletException(ex);
        }
    }

    @Override
    protected void doPost(HttpServletRequest request, HttpServletResponse response)
                throws ServletException, IOException {
        try {
            CommonReportTestHelper.processRequest(request, response);
        } catch (Exception ex) {
            // Same handling as doGet, so both methods fail the same way.
            logger.log(Level.INFO,new StringBuilder().append("Exception ::").append(ex).toString());
            throw new ServletException(ex);
        }
    }

}
