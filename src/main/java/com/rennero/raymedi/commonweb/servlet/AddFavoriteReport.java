/*
 * Servlet that adds a report to a user's favourites and answers with a small localized HTML page
 * giving the outcome. GET and POST both go to addFavorite. It first settles the user id, then asks
 * CommonReportUtil whether the report is already a favourite, inserts it if not, and prints one of
 * three pages. When no userId parameter is sent and CommonReportUtil.isWebReporter is false, the
 * id is looked up in the employee master table from the session's LOGIN_ID. Every response ends
 * with a script whose show function closes the window when the Close button is pressed.
 */
package com.rennero.raymedi.commonweb.servlet;

import com.rennero.raymedi.common.util.CommonReportUtil;
import com.rennero.raymedi.common.util.ConnectionUtil;
import com.rennero.raymedi.common.util.Lang;
import com.rennero.raymedi.common.util.WebUtil;

import java.io.IOException;
import java.io.PrintWriter;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class AddFavoriteReport extends HttpServlet {

    /**
     * The logger name is the literal string shown, so logging configuration must use that exact
     * text rather than the class's full name.
     */
    private static Logger logger = Logger.getLogger("AddFavoriteReport.class");

    /**
     * There is nothing to release here: the servlet holds no per-instance resources, and the one
     * connection is opened and closed within a single request.
     */
    public void destroy() {
    }

    /**
     * Handles one request from start to end, with id as the report id and userId as optional; the
     * doGet and doPost callers wrap anything thrown into a ServletException.
     */
    private void addFavorite(HttpServletRequest request, HttpServletResponse response)
                throws ServletException, IOException,Exception {

        PrintWriter  out  = response.getWriter();
        response.setContentType("text/html");
        // This runs before any page markup, so whatever WebUtil writes for mobile clients comes
        // ahead of the HTML.
        WebUtil.checkAndAddMobileTag(request, out);
        String reportId = request.getParameter("id");
        String userId = request.getParameter("userId");
        Connection con = null;
        ResultSet rs = null;
        try {
            // Without a user id, resolve it from the logged-in user's login id
            if(!CommonReportUtil.isWebReporter && (userId == null || userId.trim().length() == 0)) {
                // If the session has no LOGIN_ID attribute, this is null and the query below is
                // expected to find no row.
                String userName = (String) request.getSession().getAttribute("LOGIN_ID");
                String strSQLselectUserId = "select REM_EMP_ID from rsm_employee_master where REM_EMP_USERID = ?";
                con = ConnectionUtil.getConnection();
                PreparedStatement ps = con.prepareStatement(strSQLselectUserId);
                ps.setString(1, userName);
                rs = ps.executeQuery();
                // Only the first matching row is used; if no row matches, userId keeps its blank
                // or null value and is passed on unchanged.
                if(rs.next()) {
                    userId = rs.getString("REM_EMP_ID");
                }
                // The result set and connection are closed and nulled here so the finally block
                // does not close them a second time.
                if(rs != null) {
                    rs.close();
		    rs = null;
                }
                if(con != null) {
                    con.close();
		    con = null;
                }
            }
        } catch( Exception ex) {
            logger.log(Level.INFO, "Exception", ex);
        } finally {
            try {
		if(con != null) {
		    con.close();
		}
		if(rs != null) {
		    rs.close();
		}
            } catch(Exception ex) {
                logger.log(Level.INFO, "Exception", ex);
            }
        }
        // The default is yes, which means add; the test below ignores case, so it matches the
        // literal Yes.
        String isFavoriteReport = "yes";
        // Without an id parameter there is no check, no insert and no page body; only the closing
        // script is sent.
        if(reportId != null) {
            // The duplicate check comes first, so a report that is already listed is reported as
            // such instead of being inserted again.
            boolean isAlreadyExist = CommonReportUtil.checkAlreadyExistInFavoriteList(userId,reportId);
            if(isAlreadyExist) {
                isFavoriteReport = "Exist";
            }
            if(isFavoriteReport.equalsIgnoreCase("Yes")) {
                // setFavoritReport also receives the request; its boolean result picks the green
                // success page or the red problem page.
                boolean isAdded = CommonReportUtil.setFavoritReport(reportId,userId,request);
                if(isAdded) {
                    out.println("<html><head><title>"+ Lang.get("reports.common.add_favourite_report") +"</title>");
                    out.println("<link href=\"css/aqua/style.css\" rel=\"stylesheet\" type=\"text/css\"> ");
                    out.println("</head>");
                    out.println("<body><form name=\"favorit\" method=\"post\" >");
                    out.println("<input type=\"hidden\" name=\"buttonvalue\" id=\"buttonvalue\" value=\"\" >");
                    out.println("<table align=\"center\" cellpadding=\"5\" cellspacing=\"5\" border=\"0\" bordercolor=\"orange\">");
                    out.println("<center><font color=\"#33678E\"><h2>"+Lang.get("reports.common.add_favourite_report")+"<h2><font></center>");
                    out.println("<tr><td align=\"center\">");
                    out.println("<font color=\"green\"><h3>"+ Lang.get("reports.common.favourite_report_added") +"</h3></font>");
                    out.println("</td></tr>");
                    out.println("<tr><td align=\"center\" colspan=\"2\" ><input type=\"button\" class=\"formStylebuttonAct\" name=\"closeButton\" value="+ Lang.get("reports.common.favourite_closebtn") +" onclick=\"javascript:show('Close');\">&nbsp;&nbsp;");
                    out.println("</td></tr>");
                    out.println("</center>");
                    out.println("</table>");
                    out.println("</form></body>");
                    out.println("</html>");
                } else {
                    // Same layout as the success page, but with the problem message in red.
                    out.println("<html><head><title>"+ Lang.get("reports.common.add_favourite_report") +"</title>");
                    out.println("<link href=\"css/aqua/style.css\" rel=\"stylesheet\" type=\"text/css\"> ");
                    out.println("</head>");
                    out.println("<body><form name=\"favorit\" method=\"post\" >");
                    out.println("<input type=\"hidden\" name=\"buttonvalue\" id=\"buttonvalue\" value=\"\" >");
                    out.println("<table align=\"center\" cellpadding=\"5\" cellspacing=\"5\" border=\"0\" bordercolor=\"orange\">");
                    out.println("<center><font color=\"#33678E\"><h2>"+Lang.get("reports.common.add_favourite_report")+"<h2><font></center>");
                    out.println("<tr><td align=\"center\">");
                    out.println("<font color=\"red\"><h3>"+ Lang.get("reports.common.problem_in_favourite") +"</h3></font>");
                    out.println("</td></tr>");
                    out.println("<tr><td align=\"center\" colspan=\"2\" ><input type=\"button\" class=\"formStylebuttonAct\" name=\"closeButton\" value="+ Lang.get("reports.common.favourite_closebtn") +" onclick=\"javascript:show('Close');\">&nbsp;&nbsp;");
                    out.println("</td></tr>");
                    out.println("</center>");
                    out.println("</table>");
                    out.println("</form></body>");
                    out.println("</html>");
                }
            } else if("Exist".equalsIgnoreCase(isFavoriteReport)) {
                out.println("<html><head><title>"+ Lang.get("reports.common.add_favourite_report") +"</title>");
                out.println("<link href=\"css/aqua/style.css\" rel=\"stylesheet\" type=\"text/css\"> ");
                out.println("</head>");
                out.println("<body><form name=\"favorit\" method=\"post\" >");
                out.println("<input type=\"hidden\" name=\"buttonvalue\" id=\"buttonvalue\" value=\"\" >");
                out.println("<table align=\"center\" cellpadding=\"5\" cellspacing=\"5\" border=\"0\" bordercolor=\"orange\">");
                out.println("<center><font color=\"#33678E\"><h2>"+Lang.get("reports.common.add_favourite_report")+"<h2><font></center>");
                out.println("<tr><td align=\"center\">");
                out.println("<font color=\"green\"><h3>"+ Lang.get("reports.common.report_exist_in_favourite") +"</h3></font>");
                out.println("</td></tr>");
                out.println("<tr><td align=\"center\" colspan=\"2\" ><input type=\"button\" class=\"formStylebuttonAct\" name=\"closeButton\" value="+ Lang.get("reports.common.favourite_closebtn") +" onclick=\"javascript:show('Close');\">&nbsp;&nbsp;");
                out.println("</td></tr>");
                out.println("</center>");
                out.println("</table>");
                out.println("</form></body>");
                out.println("</html>");
            }
        }
        // The script is written on every path after the page, so the button's show('Close') call
        // resolves: it stores the value in the hidden field and closes the window for No or Close.
        out.println("<script>");
        out.println("function show(buttonvalue){");
        out.println("document.getElementById('buttonvalue').value = buttonvalue;");
        out.println("if(buttonvalue == 'No' || buttonvalue == 'Close'){");
        out.println("window.close();");
        out.println("}");
        out.println("}");
        out.println("</script>");
        // Closing the writer ends the response body.
        out.close();
    }

    /**
     * GET and POST share one handler; an exception is logged at INFO with its stack trace and
     * rethrown wrapped so the container reports it.
     */
    @Override
    protected void doGet(HttpServletRequest request, HttpServletResponse response)
                throws ServletException, IOException {
        try {
            addFavorite(request,response);
        } catch (Exception ex) {
            logger.log(Level.INFO, "Exception", ex);
            throw new ServletException(ex);
        }
    }

    /**
     * Same wrapping as doGet, so both methods behave the same way.
     */
    @Override
    protected void doPost(HttpServletRequest request, HttpServletResponse response)
                throws ServletException, IOException {
        try {
            addFavorite(request,response);
        } catch (Exception ex) {
            logger.log(Level.INFO, "Exception", ex);
            throw new ServletException(ex);
        }
    }

    @Override
    public String getServletInfo() {
        return "Short description";
    }
}
