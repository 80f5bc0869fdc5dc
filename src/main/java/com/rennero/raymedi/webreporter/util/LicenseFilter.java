/*
 * Checks each HTTP request against the add-on license and tracks sessions opened from apps.
 * Requests other than /logout.do go through AddOnLicenseUtil.applyLicenseFilter, and a refused
 * request never reaches the chain. An accepted request with a Requested-With header and a
 * logged-in session has setRequiredDetails record its session once in
 * AppSessionModel.active_session, keyed by session id. A /logout.do request goes to
 * removeSessionDetailsOnLogout instead, which drops that entry.
 */
package com.rennero.raymedi.webreporter.util;

import com.rennero.raymedi.common.util.CurrentThreadUtil;
import com.rennero.raymedi.webreporter.webservice.model.AppSessionModel;

import java.io.IOException;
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

public class LicenseFilter implements Filter {

    private static final Logger logger = Logger.getLogger("LicenseFilter.class");

    public void init(FilterConfig filterConfig) throws ServletException {
    }

    public void destroy() {
    }

    public void doFilter(ServletRequest servletRequest, ServletResponse servletResponse, FilterChain chain) throws IOException, ServletException {
        try {

            if (servletRequest instanceof HttpServletRequest) {
                HttpServletRequest request = (HttpServletRequest) servletRequest;
                HttpServletResponse response = (HttpServletResponse) servletResponse;
                String urlPath = request.getRequestURI();
                String appType = request.getHeader("Requested-With");
                // True when "/logout" occurs past position 0, e.g. in "/WebReporter/logout.do"; it
                // is only used to gate removal of the app session entry.
                boolean doProcessing = urlPath.indexOf("/logout") > 0;
                HttpSession session = request.getSession();
                try {
                    if (urlPath != null && urlPath.indexOf("/logout.do") < 0) {
                        // A false result ends the request here: this filter neither calls the
                        // chain nor writes a response, so the client gets whatever
                        // applyLicenseFilter produced.
                        if (AddOnLicenseUtil.applyLicenseFilter(request, response)) {
                            if (appType != null && (String) session.getAttribute("LOGIN_ID") != null) {
                                setRequiredDetails(request.getHeader("App-Name"), request.getHeader("Device-Model"), (String) session.getAttribute("LOGIN_ID"), session, request);
                            }
                        } else {
                            logger.log(Level.INFO, "Printing Not valid for:     " + request.getRemoteAddr() + " --- " + urlPath);
                            return;
                        }
                    } else {
                        removeSessionDetailsOnLogout(session, doProcessing, appType);
                    }
                } catch (Exception e) {
                    // A failure in the license check or the session bookkeeping becomes a 500
                    // response and also stops the chain.
                    logger.log(Level.INFO, "Exception while validating license ", e);
                    response.sendError(500, "Internal server error");
                    return;
                }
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

    public void setRequiredDetails(String appName, String deviceModel, String loginId, HttpSession session, HttpServletRequest httpRequest) {
        logger.log(Level.INFO, "In set Required Details " + httpRequest.getRemoteAddr());
        // Registers at most once per session: the WR_IS_FROM_APP attribute set below blocks later
        // calls, and a request whose requested session id is not valid is skipped.
        if (httpRequest.isRequestedSessionIdValid() && httpRequest.getSession().getAttribute("WR_IS_FROM_APP") == null) {
            logger.log(Level.INFO, "I came in here   ---- " + appName + " ---- " + loginId);
            String dateFormat = "yyyy-MM-dd hh:mm:ss";
            String loginString = new SimpleDateFormat(dateFormat).format(new Date());
            AppSessionModel appSessionStore = new AppSessionModel();
            appSessionStore.setLoginId(loginId);
            appSessionStore.setAppName(appName);
            appSessionStore.setDeviceName(deviceModel);
            appSessionStore.setIpAddress(httpRequest.getRemoteAddr());
            appSessionStore.setLoginTime(loginString);
            appSessionStore.setSessionId(session.getId());
            httpRequest.getSession().setAttribute("WR_IS_FROM_APP", true);
            appSessionStore.setSession(session);
            // The stored model also holds the HttpSession, so each registered session stays
            // referenced from the shared map until its entry is removed, as at logout.
            AppSessionModel.active_session.put(session.getId(), appSessionStore);
        } else {
            logger.log(Level.INFO, " Details are already set for " + loginId);
        }
    }

    public void removeSessionDetailsOnLogout(HttpSession session, boolean doProcessing, String appType) {
        try {
            // Removal needs all three: a Requested-With header, a URI containing /logout, and an
            // existing entry for this session id.
            if (appType != null && doProcessing && AppSessionModel.active_session.containsKey(session.getId())) {
                AppSessionModel.active_session.remove(session.getId());
            }
        } catch (Exception e) {
            // HttpSession.getId() throws IllegalStateException on an invalidated session; that
            // case lands here and is only logged.
            logger.log(Level.INFO, "Session already killed before logout " + e);
        }
    }
}
