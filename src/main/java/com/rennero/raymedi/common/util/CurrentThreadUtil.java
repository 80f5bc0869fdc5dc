package com.rennero.raymedi.common.util;

import javax.servlet.http.HttpServletRequest;

/**
  * Provides fetch and attach methods for current thread specific variables.
  */
public final class CurrentThreadUtil {
    /**
     * private variable for the Thread local object to store
     * http servlet request.
     */
    private static final ThreadLocal requestHolder = new ThreadLocal();

    /**
     * Private constructor to restrict the instance creation.
     *
     */
    private CurrentThreadUtil() { }

    /**
     * To set the current HttpServletRequest object into the
     * ThreadLocal variable.
     *
     * @param request
     *          the current request
     */
    public static void setHttpServletRequest(final HttpServletRequest request) {
        // The request stays bound to this thread until it is replaced or set to null.
        requestHolder.set(request);
    }

    /**
     * To retrieve current HttpServletRequest object from the
     * current thread.
     *
     * @return HttpServletRequest
     */
    public static HttpServletRequest getHttpServletRequest() {
        // This returns null when nothing was set on the current thread.
        return (HttpServletRequest) requestHolder.get();
    }
}
