/*
 * At startup, logs the JVM's system properties and memory figures, passes the application name and
 * the web root path to SetupConfig.doInit, and then, unless the skip-db-check init parameter is
 * "true", opens a test database connection through ConnectionUtil. The check retries every 30
 * seconds while the failure message matches recognised texts and gives up after more than 50
 * retries. When it gets a connection, it logs the driver and product metadata and then closes it.
 * A ServletException from the check sets SetupConfig.initStatus to false before being rethrown,
 * and InitQuartzServlet checks that flag before it starts. GET and POST return an empty HTML body.
 */
package com.rennero.raymedi.common.servlet;

import com.rennero.raymedi.common.util.ConnectionUtil;
import com.rennero.raymedi.common.util.SetupConfig;

import java.io.IOException;
import java.io.PrintWriter;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.UnavailableException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Servlet implementation class InitDatabaseServlet
 */
public class InitDatabaseServlet extends HttpServlet {

    private static Logger logger = Logger.getLogger("InitDatabaseServlet.class");

    /** {@inheritDoc} */
    @Override
    public void init(ServletConfig config) throws ServletException {
        super.init(config);

        Properties props = System.getProperties();
        String nlnc = System.getProperty("line.separator"); // New Line Character
        Runtime hRT = Runtime.getRuntime();
        // 1024 is only the starting capacity; the builder grows when the properties dump is
        // longer.
        StringBuilder infoStr = new StringBuilder(1024);

        infoStr.append(" Printing System Properties....").append(nlnc);
        infoStr.append("==============================").append(nlnc);
        // Concatenating with "" uses Properties.toString, which writes every key=value pair inside
        // braces on one line.
        infoStr.append(props + "").append(nlnc);
        infoStr.append("Available Processors=" + hRT.availableProcessors()).append(nlnc);
        infoStr.append("Max Memory =" + hRT.maxMemory()).append(nlnc);
        infoStr.append("Total Memory now = " + hRT.totalMemory()).append(nlnc);
        infoStr.append("Free memory now = " + hRT.freeMemory()).append(nlnc);
        // Used memory is derived as total minus free, in bytes; for example, a 512 MB total with
        // 200 MB free logs 312 MB.
        infoStr.append("Used memory now =" + (hRT.totalMemory() - hRT.freeMemory())).append(nlnc);
        infoStr.append("==============================").append(nlnc);

        logger.log(Level.INFO, infoStr.toString());

        // getRealPath returns null when the container cannot map the web root to a filesystem
        // path, and that null is then passed to SetupConfig.doInit.
        String tcurl = getServletContext().getRealPath("/");
        String appname = config.getInitParameter("appname");
        // A missing parameter does not stop init: the literal string "null" is passed on, and the
        // exception is built only so its stack trace gets logged.
        if (appname == null) {
            appname = "null";
            Exception e = new Exception("appname paramter is not available");
            logger.log(Level.INFO, "Exception", e);
        }

        // Runs before the database check, so configuration is set up even when the check later
        // fails.
        SetupConfig.doInit(appname, tcurl);

        String skipDbCheck = config.getInitParameter("skip-db-check");
        boolean performEnsureConnection = true;
        // Only the exact lowercase value "true" skips the check; values such as "TRUE" or "yes"
        // still run it.
        if (skipDbCheck != null && "true".equals(skipDbCheck)) {
            performEnsureConnection = false;
        }
        try {
            if (performEnsureConnection) {
                ensureConnectionIsProper();
            }
        } catch (ServletException e) {
            // UnavailableException extends ServletException, so a failed check ends up here;
            // clearing the flag makes InitQuartzServlet refuse to start.
            SetupConfig.initStatus = false;
            throw e;
        }
    }

    /**
     * Checks the database connection using ConnectionUtil, retrying while
     * the database is not yet available.
     * 
     * @throws UnavailableException
     */
    public void ensureConnectionIsProper() throws UnavailableException {

        String errmsg_str = "Sorry. Problem occured during  Database Initialization. Contact System Administrator.";
        int retries = 0;
        Connection conn = null;
        boolean retry = true;
        String conEx = null;

        // The loop ends when a connection is obtained, when an unrecognised error occurs, or when
        // the retry count passes 50.
        while (retry) {
            try {
                conn = ConnectionUtil.getConnection();
                retry = false;
            } catch (Exception expt) {
                // The message is lowercased so that the text matching below ignores case.
                String evmsg = expt.getMessage().toLowerCase();
                // These message texts are treated as passing failures of the database not being
                // ready yet, so the loop waits 30 seconds and tries again.
                if (evmsg.indexOf("oracle initialization") > 0 || evmsg.indexOf("tns:listener") > 0) {
                    retries++;
                    try {
                        // If the sleep is interrupted, the exception is logged and the next
                        // attempt starts at once.
                        Thread.sleep(30000);
                    } catch (Exception e) {
                        logger.log(Level.INFO, "Exception", e);
                    }
                    logger.log(Level.INFO, ".");
                } else if (evmsg.indexOf("poolableconnectionfactory") > 0) {
                    retries++;
                    try {
                        Thread.sleep(30000);
                    } catch (Exception e) {
                        logger.log(Level.INFO, "SQL server exception", e);
                    }
                    logger.log(Level.INFO, ".");
                } else {
                    logger.log(Level.INFO, "Exception", expt);
                    logger.log(Level.INFO, "Breaking the ensureConnectionIsProper ....");
                    conEx = errmsg_str + "\n" + expt.getMessage();
                    retry = false;
                }
            }
            // Checked after every pass; the 51st retryable failure throws, after 51 waits of 30
            // seconds, which is about 25.5 minutes.
            if (retries > 50) {
                logger.log(Level.INFO, "Maximum retries exceeds.............");
                throw new UnavailableException(errmsg_str + "\nMaximum retries exceeds....");
            }
        }

        // Thrown here rather than inside the catch so the loop can end first.
        if (conEx != null) {
            throw new UnavailableException(conEx);
        }

        if (conn != null) {
            try {
                // Get the metadata and printout the connection properties
                DatabaseMetaData metaData = conn.getMetaData();

                String nlnc = System.getProperty("line.separator"); // New Line Character
                StringBuilder infoStr = new StringBuilder(1024);

                infoStr.append("Connection Properties: ").append(nlnc);
                infoStr.append("Connection Prop: catalog = " + conn.getCatalog()).append(nlnc);
                infoStr.append("Connection Prop: driver name = " + metaData.getDriverName()).append(nlnc);
                infoStr.append("Connection Prop: driver version = " + metaData.getDriverVersion()).append(nlnc);
                infoStr.append("Connection Prop: driver major version = " + metaData.getDriverMajorVersion()).append(nlnc);
                infoStr.append("Connection Prop: driver minor version = " + metaData.getDriverMinorVersion()).append(nlnc);
                infoStr.append("Connection Prop: database product name = " + metaData.getDatabaseProductName()).append(nlnc);
                infoStr.append("Connection Prop: database product version = " + metaData.getDatabaseProductVersion()).append(nlnc);
                infoStr.append("Connection Prop: database product major version = " + metaData.getDatabaseMajorVersion()).append(nlnc);
                infoStr.append("Connection Prop: database product minor version = " + metaData.getDatabaseMinorVersion()).append(nlnc);
                logger.log(Level.INFO, infoStr.toString());
            } catch (Exception expt) {
                logger.log(Level.INFO, "Exception", expt);
            } finally {
                try {
                    conn.close();
                } catch (Exception expt1) {
                    logger.log(Level.INFO, "Exception", expt1);
                }
            }
        }

        // Zero means the first attempt succeeded.
        logger.log(Level.INFO, "     Total retries = " + retries);
    }

    /** {@inheritDoc} */
    public void destroy() {
    }

    /**
     * Writes an empty html response.
     * 
     * @param response response
     * @throws ServletException servletexception
     * @throws IOException ioexception
     */
    private static void writeEmptyHtml(HttpServletResponse response) throws ServletException, IOException {
        // Sets the content type and closes the writer without writing anything, so the client gets
        // an empty body.
        response.setContentType("text/html");
        PrintWriter out = response.getWriter();
        out.close();
    }

    /**
     * Handles the HTTP <code>GET</code> method.
     * @param request servlet request
     * @param response servlet response
     * @throws ServletException if a servlet-specific error occurs
     * @throws IOException if an I/O error occurs
     */
    protected void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
        // Both GET and POST give the same empty response.
        writeEmptyHtml(response);
    }

    /**
     * Handles the HTTP <code>POST</code> method.
     * @param request servlet request
     * @param response servlet response
     * @throws ServletException if a servlet-specific error occurs
     * @throws IOException if an I/O error occurs
     */
    protected void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
        writeEmptyHtml(response);
    }

    /**
     * Returns a short description of the servlet.
     * @return a String containing servlet description
     */
    public String getServletInfo() {
        return "Short description";
    }
}
