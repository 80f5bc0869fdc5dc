/*
 * Serves GET and POST by reading the classname, method and params request parameters, calling the
 * named public method through reflection, and writing its list result as JSON text. processRequest
 * passes the three values to invokeMethodAsJson. That method splits params on commas into String
 * arguments, finds a method taking that many Strings, and builds the JSON by hand from the
 * returned ArrayList of String arrays. main drives the same builder from the command line against
 * a fixed report method. The static character arrays and the list key are formatting pieces shared
 * by both paths.
 */
package com.rennero.raymedi.commonweb.ajax;

import com.rennero.raymedi.common.util.SetupConfig;

import java.io.IOException;
import java.io.PrintWriter;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.json.JSONObject;

public class CommonAjaxMethodServlet extends HttpServlet {

    public CommonAjaxMethodServlet() {
        super();
    }

    protected void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
        processRequest(request, response);
    }

    protected void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
        processRequest(request, response);
    }

    /**
     * Any failure is logged and rethrown as ServletException, so nothing is written to the
     * response in that case. This includes a missing params parameter, which fails at the split.
     */
    private static void processRequest(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
        StringBuilder sb = null;
        String classname = request.getParameter("classname");
        String method = request.getParameter("method");
        String params = request.getParameter("params");
        try {
            sb = invokeMethodAsJson(classname, method, params);
        } catch(Exception e) {
            logger.log(Level.SEVERE, "exception ", e);
            throw new ServletException(e);
        }
        response.setContentType("text/plain");
        PrintWriter out = response.getWriter(); // get the stream to write the data
        out.write(sb.toString()); // write the data
        out.close();
    }

    private static StringBuilder invokeMethodAsJson(String classname, String method, String params) throws Exception {
        StringBuilder sb = new StringBuilder(1024);
        System.out.println("className=" + classname);
        System.out.println("method=" + method);
        System.out.println("params=" + params);
        try {
            // Each comma-separated piece becomes one String argument: "mfrList,-1" gives two, an
            // empty string gives one empty argument, and because String.split drops trailing empty
            // pieces, "a,," gives one.
            String[] paramArray = params.split(",");
            Class targetClass = Class.forName(classname);
            Class[] classArray = new Class[paramArray.length];
            for(int i = 0; i < paramArray.length; i++) {
                classArray[i] = String.class;
            }
            // Only a public method whose parameters are all String, in exactly the count produced
            // by the split, matches; otherwise getMethod throws NoSuchMethodException.
            Method m = targetClass.getMethod(method, classArray);
            // only the program's own list methods are called
            if(!classname.startsWith("com.rennero.") || !ArrayList.class.isAssignableFrom(m.getReturnType())) {
                throw new Exception("Other than ArrayList return is not supported now");
            }
            // For a static method the first argument of invoke is ignored.
            Object res = m.invoke(targetClass, (Object[])paramArray);
            if(res instanceof ArrayList) {

                // The result is a single object whose "list" key holds one entry per row.
                sb.append("{").append(quoteChars).append(listKey).append(quoteChars).append(":[ ");
                sb.append(newline);

                ArrayList l = (ArrayList)res;
                int rowCount = l.size();
                for(int i = 0; i < rowCount; i++) {
                    if(i != 0) {
                        sb.append(commaChars);
                    }
                    Object rowObject = l.get(i);
                    // Each String[] row becomes an object keyed by sarr_ plus the element index,
                    // so ["x","y"] yields "sarr_0":"x" and "sarr_1":"y".
                    if(rowObject instanceof String[]) {
                        String[] sarray = (String[])rowObject;
                        sb.append(openBraceIndent);
                        sb.append(newline);

                        for(int j = 0; j < sarray.length; j++) {
                            if(j != 0) {
                                sb.append(commaChars);
                            }
                            sb.append(newline);
                            sb.append(" ").append(quoteChars).append("sarr_").append(j).append(quoteChars).append(":");
                            // String.valueOf turns a null element into the text null before
                            // JSONObject.quote escapes it and wraps it in quotes.
                            sb.append(JSONObject.quote(String.valueOf(sarray[j])));
                        }
                        sb.append(closeBraceIndent);
                        sb.append(newline);
                    }
                }
                sb.append("]}");
            } else {
                throw new Exception("Other than ArrayList return is not supported now");
            }
        } catch(Exception e) {
            throw e;
        }
        return sb;
    }

    public static void main(String[] args) {
        // Marks the configuration as running outside a container before any report call is made.
        SetupConfig.connection_standalone = true;
        String lineSeparator = System.getProperty("line.separator");
        String usage = "Usage: " + lineSeparator + "java CommonAjaxMethodServlet [actionname] " + lineSeparator + "   Example: java CommonAjaxMethodServlet mfrList " + lineSeparator + "            java CommonAjaxMethodServlet couponMaster ";
        String ajaxId = "mfrList";

        // A first argument of "help" prints the usage text and exits with status 1; any other
        // first argument replaces the default mfrList id.
        if(args.length > 0) {
            if(args[0].equalsIgnoreCase("help")) {
                System.out.println(usage);
                System.exit(1);
            } else {
                ajaxId = args[0];
            }
        }
        try {
            // Appending ",-1" makes two String arguments, so this resolves to a two-String
            // getRelatedReport.
            StringBuilder sb = invokeMethodAsJson("com.rennero.raymedi.common.util.CommonReportUtil", "getRelatedReport", ajaxId + ",-1");
            System.out.println("sb = " + sb);
        } catch(Exception e) {
            logger.log(Level.SEVERE, "exception ", e);
            System.exit(1);
        }
        System.exit(0);
    }

    /**
     * Uses the platform line separator, so the generated text differs between operating systems.
     */
    private static char[] newline = System.getProperty("line.separator").toCharArray();

    private static char[] quoteChars = "\"".toCharArray();

    private static char[] commaChars = ",".toCharArray();

    private static char[] openBraceIndent = "    {".toCharArray();

    private static char[] closeBraceIndent = "     }".toCharArray();

    private static String listKey = "list";

    private static Logger logger = Logger.getLogger("CommonAjaxMethodServlet.class");
}
