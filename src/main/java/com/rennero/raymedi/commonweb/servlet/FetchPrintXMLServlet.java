package com.rennero.raymedi.commonweb.servlet;

import com.rennero.common.fw.io.util.CommonNtXmlUtil;
import com.rennero.raymedi.common.util.CommonAjaxUtil;
import com.rennero.raymedi.common.util.CommonUtil;
import com.rennero.raymedi.common.util.SetupConfig;
import com.rennero.raymedi.common.util.WebUtil;
import com.rennero.raymedi.common.util.XmlWriterUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.HashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Writes either an XML fragment for an ajax query or the raw lines of a file under the application
 * home.
 */
public class FetchPrintXMLServlet extends HttpServlet {

    private static Logger logger  = Logger.getLogger("FetchPrintXMLServlet.class");

    private static void processRequest (final HttpServletRequest request, final HttpServletResponse response) throws ServletException, IOException {

        response.setContentType("text/xml");

        PrintWriter out = response.getWriter();

        XmlWriterUtil xmlWriterUtil = null;
        BufferedReader br = null;
        String query = null;
        HashMap map = null;
        // ajax_id takes precedence over file. When neither is a valid string, the response is an
        // empty text/xml body.
        String ajax_id = request.getParameter("ajax_id");
        String file = request.getParameter("file");
        try {

            //If ajaxId is passed in request, it will include the XMLFragment of query corresponds to this ajaxId.
            if (CommonUtil.isValidString(ajax_id)) {
                // The whole parameter map goes to getQuery. It is kept outside the try block so
                // the catch block can log it.
                map = WebUtil.getParamMap(request);
                query = CommonAjaxUtil.getQuery(map);
                xmlWriterUtil = new XmlWriterUtil(out);
                // The fragment is wrapped in a print_data root element, which endEntity closes.
                xmlWriterUtil.writeEntity("print_data");
                CommonNtXmlUtil.createXMLFragment(xmlWriterUtil, ajax_id, query);
                xmlWriterUtil.endEntity();
            }
            else if (CommonUtil.isValidString(file)) {
                String filePath = SetupConfig.app_home + File.separator + file;

                // Both paths are made canonical before the comparison, which resolves ".." and
                // symlinks. For example, file=../x resolves above the application home and is
                // rejected.
                File baseDir = new File(SetupConfig.app_home + File.separator).getCanonicalFile();
                File requestedFile = new File(filePath).getCanonicalFile();

                // Only files inside the application home may be read.
                if (requestedFile.toPath().startsWith(baseDir.toPath())) {
                    br = new BufferedReader(new FileReader(filePath));
                    String sCurrentLine;

                    // Each line is both logged at INFO and written to the response.
                    while ((sCurrentLine = br.readLine()) != null) {
                        logger.log(Level.INFO, sCurrentLine);
                        out.println(sCurrentLine);
                    }
                }
                else {
                    // A rejection is only logged, and the client receives an empty response.
                    logger.log(Level.INFO, "Rejected file outside app home: " + file);
                }
            }

        }
        catch (Exception e) {
            logger.log(Level.INFO, "ajax_id=" + ajax_id);
            if (map != null) {
                logger.log(Level.INFO, "request map =" + map);
            }
            logger.log(Level.INFO, "Exception", e);
            // The ajax_id and parameter map are logged first, then the failure is reported to the
            // container.
            throw new ServletException(e.getMessage());
        }
        finally {
            // Always flushes, even after an exception. Close failures are logged and swallowed so
            // they do not replace the exception being thrown.
            out.flush();
            if (xmlWriterUtil != null) {
                try {
                    xmlWriterUtil.close();
                }
                catch (Exception e) {
                    logger.log(Level.INFO, "Exception", e);
                }
            }
            if (br != null) {
                try {
                    br.close();
                }
                catch (Exception e) {
                    logger.log(Level.INFO, "Exception", e);
                }
            }
        }
    }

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

}
