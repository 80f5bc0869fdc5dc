/*
 * At startup, produces files named mod_jk.conf and workers.properties in WEB-INF/modjk_auto under
 * the web root, creating that directory when it is missing. Each file is built from a template in
 * WEB-INF/modjk_template: every MODJK_PATH in the template is replaced with the absolute path of
 * modjk_auto, and a header saying the file is generated is added at the top. A missing template or
 * an I/O error is logged and skipped, so init never fails because of them. GET and POST return an
 * empty HTML body.
 */
package com.rennero.raymedi.common.servlet;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.util.Date;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.ServletConfig;
import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Servlet implementation class InitModJkServlet
 */
public class InitModJkServlet extends HttpServlet {

    private static Logger logger = Logger.getLogger("InitModJkServlet.class");

    @Override
    public void init(ServletConfig config) throws ServletException {
        super.init(config);

        ServletContext ctx = config.getServletContext();

        String tcurl = ctx.getRealPath("/");

        // tcurl is joined directly to "WEB-INF", so the path is right only when getRealPath
        // returns a path that ends with a separator.
        File modjkDir = new File(tcurl + "WEB-INF" + File.separator + "modjk_auto");
        if (!modjkDir.isDirectory()) {
            try {
                // The boolean result of mkdirs is not checked; if the directory cannot be made,
                // the later writes fail and are logged inside generateConfig.
                modjkDir.mkdirs();
            } catch (Exception expt) {
                logger.log(Level.INFO, "Exception", expt);
            }
        }

        // Adding a String to modjkDir uses File.toString, which is the path exactly as it was
        // built.
        String modjkconfpath = modjkDir + File.separator + "mod_jk.conf";
        String workersconfpath = modjkDir + File.separator + "workers.properties";

        String mjdp;
        try {
            // This absolute path is the value written into the templates in place of MODJK_PATH.
            mjdp = modjkDir.getAbsolutePath();
        } catch (Exception expt) {
            logger.log(Level.INFO, "Cannot able to get the absolute path...");
            return;
        }

        String modjktemplatedirpath = tcurl + "WEB-INF" + File.separator + "modjk_template";

        String modjktemplateconfpath = modjktemplatedirpath + File.separator + "mod_jk_template.conf";
        String workerstemplateconf = modjktemplatedirpath + File.separator + "workers_template.properties";
        // Each row is a {placeholder, replacement} pair; rows are applied in order to every
        // template line.
        String replaceVars[][] = { { "MODJK_PATH", mjdp } };

        // The two calls are independent, so a missing or failing template affects only its own
        // output file.
        generateConfig(modjktemplateconfpath, modjkconfpath, replaceVars);
        generateConfig(workerstemplateconf, workersconfpath, replaceVars);

        logger.log(Level.INFO, "ctx p=" + ctx.getRealPath("/"));
    }

    /**
     * Copies the template to destfilepath line by line with all replacements applied, behind a
     * two-line header and two blank lines, and replaces any earlier copy.
     */
    private static void generateConfig(String srcfilepath, String destfilepath, String replaceVars[][]) {

        File srcfile = new File(srcfilepath);
        // When the template is missing, the method returns without touching the destination, so a
        // file generated earlier stays as it is.
        if (!srcfile.exists()) {
            logger.log(Level.INFO, "Skipping generating mod_jk.conf " + srcfilepath + " file not exists");
            return;
        }

        try {
            BufferedReader br = new BufferedReader(new InputStreamReader(new FileInputStream(srcfilepath)));
            StringBuilder newconf = new StringBuilder(1024);

            String nlnc = System.getProperty("line.separator"); // New Line Character

            newconf.append("### Automatically generated -- " + new Date() + nlnc);
            newconf.append("### Dont edit this file......." + nlnc);
            newconf.append(nlnc);
            newconf.append(nlnc);

            String line;
            while ((line = br.readLine()) != null) {
                // String.replace changes every occurrence in the line; for example, "JkWorkersFile
                // MODJK_PATH/workers.properties" becomes the absolute modjk_auto path followed by
                // /workers.properties.
                for (int i = 0; i <= (replaceVars.length - 1); i++) {
                    line = line.replace(replaceVars[i][0], replaceVars[i][1]);
                }
                // readLine removes line endings, so the output uses the platform line separator
                // whatever endings the template had.
                newconf.append(line);
                newconf.append(nlnc);
            }
            br.close();

            // FileOutputStream truncates an existing file before writing.
            FileOutputStream fos = new FileOutputStream(new File(destfilepath));
            // Both the reader and getBytes use the platform default charset.
            fos.write(newconf.toString().getBytes());
            fos.close();

        } catch (Exception expt) {
            logger.log(Level.INFO, "Exception", expt);
        }
    }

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
