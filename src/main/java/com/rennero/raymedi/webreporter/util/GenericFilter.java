/*
 * Fills the HTTP session with user identity and profile attributes when a request arrives in a
 * session that has no LOGIN_ID yet, then passes the request down the chain. doFilter takes the
 * user name from the container's remote user, from the session, or from a Login request whose
 * credentials pass isUserPassword. It cuts any prefix up to the first colon and stores the name,
 * IDs, role, rights and rep and customer codes looked up through DisplayContent. Once LOGIN_ID is
 * set, later requests in that session skip this setup and only refresh USER_ID. The request is
 * exposed through CurrentThreadUtil while the chain runs and cleared afterwards.
 */
package com.rennero.raymedi.webreporter.util;

import com.rennero.raymedi.common.util.CurrentThreadUtil;
import com.rennero.raymedi.common.util.DatabaseUtil;
import com.rennero.raymedi.tomcat.auth.AuthUtil;
import com.rennero.raymedi.webreporter.servlet.InitWebReporterServlet;

import java.io.IOException;
import java.sql.Connection;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

/**
 * Holds no per-instance state, so one instance can serve concurrent requests; all per-user data
 * lives in the session.
 */
public class GenericFilter implements Filter {

    private static final Logger logger = Logger.getLogger("GenericFilter.class");

    public void init(FilterConfig filterConfig) throws ServletException {
    }

    public void destroy() {
    }

    public void doFilter(ServletRequest servletRequest, ServletResponse servletResponse, FilterChain chain) throws IOException, ServletException {
        // Any exception, including one thrown by later filters or the servlet, is logged at INFO
        // and not rethrown, so the container sees a normal return.
        try {

            if (servletRequest instanceof HttpServletRequest) {
                HttpServletRequest request = (HttpServletRequest) servletRequest;
                // getSession() creates a session when none exists, so every HTTP request passing
                // here ends up with one.
                HttpSession session = request.getSession();
                String userLoginId = (String) session.getAttribute("LOGIN_ID");
                String urlPath = request.getRequestURI();
                String requestUsername = null;
                String requestedWith = null;
                boolean doProcessing = true;

                // Because indexOf must be greater than 0, a match at position 0 does not count.
                // REST requests still get the USER_ID refresh, but they never get the first-time
                // session setup.
                if (urlPath != null && urlPath.indexOf("/rest/") > 0) {
                    doProcessing = false;
                }
                // Only Login URLs read the credentials. requestUsername stays non-null only when
                // the password check passes, and it is used below only together with the
                // Requested-With header.
                if (urlPath != null && urlPath.indexOf("/Login") > 0) {
                    requestedWith = request.getHeader("Requested-With");
                    requestUsername = request.getParameter("username");
                    // the app's login names its user together with his password (upper-case MD5 in rsm_employee_master)
                    if (requestUsername != null && !isUserPassword(requestUsername, request.getParameter("password"))) {
                        requestUsername = null;
                    }
                }
                // An already logged-in session recomputes USER_ID on every request from the stored
                // login name and data source.
                if (userLoginId != null) {
                    String databaseName = (String) session.getAttribute("dsname");
                    session.setAttribute("USER_ID", DisplayContent.getUserId(request, userLoginId, databaseName));
                }

                if (userLoginId == null && doProcessing) {
                    WebReporterUtil.defaultCompanyProcess(request);
                    // dsname is read after defaultCompanyProcess returns, so the lookups below use
                    // whatever data source name the session holds at that point.
                    String databaseName = (String) session.getAttribute("dsname");
                    String remoteUser = request.getRemoteUser();
                    // Sources are tried in order: the container-authenticated user, then the
                    // session's LOGIN_ID read again after the call above, then a verified Login
                    // username, which is accepted only when a Requested-With header is present.
                    if (remoteUser == null) {
                        remoteUser = (String) session.getAttribute("LOGIN_ID");
                    }
                    if (remoteUser == null && requestedWith != null && requestUsername != null) {
                        remoteUser = requestUsername;
                    }
                    logger.log(Level.INFO, "Remoteuser::" + remoteUser);
                    if (remoteUser != null) {
                        String displayUserName;
                        // Only a colon after position 0 splits the name: "ACME:jdoe" gives
                        // colonIndex 4 and the name "jdoe", while ":jdoe" has colonIndex 0 and is
                        // kept whole.
                        int colonIndex = remoteUser.indexOf(':');
                        if (colonIndex > 0) {
                            displayUserName = remoteUser.substring(colonIndex + 1);
                        } else {
                            displayUserName = remoteUser;
                        }
                        session.setAttribute("USER_NAME", displayUserName);
                        session.setAttribute("USER_TYPE", DisplayContent.getUserType(request, databaseName));
                        session.setAttribute("HAS_ADMIN_RIGHTS", DisplayContent.getUserRights(databaseName, displayUserName));
                        String userIDValue = DisplayContent.getUserId(request, displayUserName, databaseName);
                        session.setAttribute("ROLE_ID", DisplayContent.getRoleId(displayUserName, databaseName));
                        session.setAttribute("SERVICE_USER_ID", 1);
                        session.setAttribute("RETAIL_OUTLET_ID", "1");
                        // Setting LOGIN_ID here is what sends the next request in this session
                        // down the refresh-only path instead of repeating this setup.
                        session.setAttribute("LOGIN_ID", displayUserName);
                        session.setAttribute("SWITCH_LOGIN_ID", displayUserName);
                        session.setAttribute("USER_ID", userIDValue);
                        session.setAttribute("JSESSIONID_GF_INIT", "Init");
                        try {
                            // repCode is split as code#type, so "R12#SALES" stores REP_CODE R12
                            // and REP_TYPE SALES. A value without '#' makes repcd[1] throw, and
                            // the catch logs it, leaving REP_CODE set but REP_TYPE and CUST_CODE
                            // unset.
                            if (!"RPOS6".equalsIgnoreCase(InitWebReporterServlet.base_product)) {

                                String repCode = DisplayContent.getRepCode(displayUserName, request, databaseName);
                                if (repCode != null) {
                                    String[] repcd = repCode.split("#");
                                    session.setAttribute("REP_CODE", repcd[0]);
                                    session.setAttribute("REP_TYPE", repcd[1]);
                                } else {
                                    session.setAttribute("REP_CODE", repCode);
                                    session.setAttribute("REP_TYPE", repCode);
                                }
                                session.setAttribute("CUST_CODE", DisplayContent.getCustCode(displayUserName, request, databaseName));
                            }
                        } catch (Exception e) {
                            logger.log(Level.INFO, "Exception while setting rep and customer code ", e);
                        }
                        try {
                            DisplayContent.updateUserSessionInfo(request, displayUserName, databaseName);
                            // The admin login ID is looked up only if the session lacks it, and a
                            // null result is not stored.
                            String adminLoginId = (String) session.getAttribute("ADMIN_USER_LOGIN_ID");
                            if (adminLoginId == null) {
                                adminLoginId = WebReporterUtil.getAdminUserLoginId();
                                if (adminLoginId != null) {
                                    session.setAttribute("ADMIN_USER_LOGIN_ID", adminLoginId);
                                }
                            }
                        } catch (Exception e) {
                            logger.log(Level.INFO, "Exception in generic filter ", e);
                        }
                        if (WebReporterUtil.isCustomerLogin(displayUserName, (String) session.getAttribute("dsname"))) {
                            // Customer logins under base product DE or RPOS6 are redirected to the
                            // sales order page. The ts value is formatted to the minute, so the
                            // URL changes once per minute. chain.doFilter still runs after
                            // sendRedirect.
                            if (("DE".equalsIgnoreCase(InitWebReporterServlet.base_product) || "RPOS6".equalsIgnoreCase(InitWebReporterServlet.base_product)) && servletResponse instanceof HttpServletResponse) {
                                HttpServletResponse response = (HttpServletResponse) servletResponse;
                                String reportUrl = "/WebReporter/salesorder/index.html?version="
                                        + WebReporterUtil.getWebReporterVersionNumber() + "&ts=" + new SimpleDateFormat("yyyyMMddHHmm").format(new Date());
                                response.sendRedirect(reportUrl);
                            }
                        }
                    }
                }
                // The request is set only for HTTP requests, but the finally block clears it for
                // every request.
                CurrentThreadUtil.setHttpServletRequest(request);
            }
            chain.doFilter(servletRequest, servletResponse);
        } catch (Exception e) {
            logger.log(Level.INFO, "error in generic filter", e);
        } finally {
            // the request ends here: a pooled thread must not hand it to the next request (*.do reads CurrentThreadUtil too)
            CurrentThreadUtil.setHttpServletRequest(null);
        }
    }

    /**
     * Returns true only when the table check passes. A null password, or any exception such as a
     * failed connection, gives false. Only the part after the first colon is checked: "ACME:jdoe"
     * checks "jdoe", and a name without a colon gives indexOf -1 plus 1 = 0, so the whole name is
     * checked.
     */
    private static boolean isUserPassword(String username, String password) {
        if (password == null) {
            return false;
        }
        Connection con = null;
        try {
            con = DatabaseUtil.getConnection();
            return AuthUtil.doTableAuth(con, "rsm_employee_master", "REM_EMP_USERID", username.substring(username.indexOf(':') + 1),
                    "REM_EMP_PASSWORD", AuthUtil.getMD5(password));
        } catch (Exception e) {
            logger.log(Level.INFO, "Exception while checking the app login", e);
            return false;
        } finally {
            // Runs on every path, including the return from inside the try, so the connection is
            // always handed back.
            DatabaseUtil.closeConnection(con);
        }
    }
}
