/*
 * Serves an HTML menu of links to diagnostic pages, answering GET and POST the same way once an
 * access check passes. Before that check it gathers the configured allowed-domain and allowed-IP
 * lists and the request's Host header into a summary, which is written as an HTML comment only if
 * access is granted. The static addLinks method lets other code register extra menu entries in a
 * list shared by every instance. processRequest renders those entries after the fixed links, so
 * entries stay for later requests and repeated calls add duplicates.
 */
package com.rennero.raymedi.commonweb.servlet;

import com.rennero.raymedi.common.util.CommonAuthUtil;
import com.rennero.raymedi.common.util.SetupConfig;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class DebugServlet extends HttpServlet {

    /**
     * Logger member.
     */
    private Logger logger                              = Logger.getLogger("DBCPStatusServlet.class");

    /**
     * Holds ready-made anchor markup strings in the order addLinks added them; this raw list is
     * read back with a String cast.
     */
    private static ArrayList              links    = new ArrayList();

    

    public static void addLinks(String name, String link) {
        // The href is unquoted and neither part is escaped, so a link holding a space or '>'
        // breaks the tag; addLinks("Cache", "cache.do") stores <a class="hrefclass"
        // href=cache.do>Cache</a>.
        String aname = "<a class=\"hrefclass\" href=" + link + ">" + name + "</a>";
        String lineContent = aname;
        links.add(lineContent);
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
        // GET and POST both delegate here, so the page does not depend on the method used.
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

        response.setContentType("text/html");
        StringBuilder sb = new StringBuilder(1024);
        
        
        // A null list is reported as such, while an empty array adds nothing; domains {"a","b"}
        // append " dlist [0] = a dlist [1] = b".
        if (SetupConfig.debugAllowedDomainList == null ) {
            sb.append(" dlist= null ");
        } else {
            for (int i = 0; i < SetupConfig.debugAllowedDomainList.length; i++) {
                String d = SetupConfig.debugAllowedDomainList[i];
                sb.append(" dlist [" + i + "] = " + d);
            }
        }
        
        if (SetupConfig.debugAllowedIPAddressList == null ) {
            sb.append("dlist2 = null ");
        } else {
            for (int i = 0; i < SetupConfig.debugAllowedIPAddressList.length; i++) {
                String d = SetupConfig.debugAllowedIPAddressList[i];
                sb.append(" dlist2 [" + i + "] = " + d);
            }
        }
        // If the Host header is absent, getHeader yields null and the text " host=null" is
        // appended.
        sb.append(" host=" + request.getHeader("host"));
        
        
        PrintWriter out = response.getWriter();
        // The writer is taken before the check and handed to it; on refusal this method returns
        // without writing the menu or closing the writer.
        if (!CommonAuthUtil.isDebugAllowedForThisIPAddress(request, response, out)) {
            return;
        }
        // Wrapping the summary in <!-- --> keeps it out of the rendered page but visible in the
        // page source.
        out.write("<!-- " + sb.toString() + " -->");
        
        
        
        try {

            out.write("<style type=\"text/css\">.listclass{color:green;list-style-type:circle;} .hrefclass{color:black;text-decoration:none;}</style>");
            out
            .write("<div id=\"mydiv\" style=\"line-height:170%;overflow-x:auto;width:auto;min-height:500px;max-height:500px;overflow-y:scroll;font-family: Verdana, Arial, Helvetica, sans-serif;font-size: 15px;background-color:#e9e9e9;border-color:black;border-width:3px;border-style:solid;\" >"
                    + "<p style=\"font-weight:bold;color:green;\">&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;Click on Debug Interfaces to Go</p>"
                    + "<ul>");
            // Each li is left unclosed; HTML ends it implicitly at the next li or at the closing
            // ul.
            out.write("<li class=\"listclass\"><a class=\"hrefclass\" href=dbcpstatus.view>DBCP status</a>");
            out.write("<li class=\"listclass\"><a class=\"hrefclass\" href=connectionTestServlet.view>Connection Test Servlet</a>");
            out.write("<li class=\"listclass\"><a class=\"hrefclass\" href=tdump.view>Thread Dump</a>");
            out.write("<li class=\"listclass\"><a class=\"hrefclass\" href=dbstatus.do>DB Status</a>");
            out.write("<li class=\"listclass\"><a class=\"hrefclass\" href=debugconfig.do>Debug config</a>");
            out.write("<li class=\"listclass\"><a class=\"hrefclass\" href=sessionInfo.do>Session Info</a>");
            out.write("<li class=\"listclass\"><a class=\"hrefclass\" href=requestInfo.view>Http Request Info</a>");
            out.write("<li class=\"listclass\"><a class=\"hrefclass\" href=systemInfo.view>System Properties</a>");
            out.write("<li class=\"listclass\"><a class=\"hrefclass\" href=systemInfo.do>System Info </a>");
            out.write("<li class=\"listclass\"><a class=\"hrefclass\" href=schedulerstatusservlet.view>Scheduler Status</a>");
            out.write("<li class=\"listclass\"><a class=\"hrefclass\" href=logLevelManager.do>LogLevel Config</a>");
            out.write("<li class=\"listclass\"><a class=\"hrefclass\" href=allLogs.view>Consolidated Logs</a>");
            out.write("<li class=\"listclass\"><a class=\"hrefclass\" href=runSQL.do>DataBase Information</a>");
            out.write("<li class=\"listclass\"><a class=\"hrefclass\" href=tomcatInfo.do>Tomcat Log Download</a>");
            out.write("<li class=\"listclass\"><a class=\"hrefclass\" href=commonDownloadServlet.view>Download Utility</a>");
            out.write("<li class=\"listclass\"><a class=\"hrefclass\" href=commonTail.do>Tail log view</a>");
            
            
          // Registered links follow the fixed entries in insertion order, each inside its own list
          // item.
          for (int i=0 ; i < links.size(); i++) {
              out.write("<li class=\"listclass\">");
              out.write((String)links.get(i));
          }
                        
             out.write("</ul>"
                     + "</div>");

        }
        catch (Exception e) { // Catch exception if any
            // A failure while writing is only logged at INFO, and the early return skips closing
            // the writer.
            logger.log(Level.INFO, "Exception", e);
            return;
        }
        // Closing happens only on the success path, after the list and div are ended.
        out.close();
    }

}
