/*
 * Collects cache directives and extra headers for a successful web-service response; the setters
 * write straight into one CacheControl.
 */
package com.rennero.common.webservice.model;

import java.util.HashMap;
import java.util.Map;

import javax.ws.rs.core.CacheControl;

public class ResponseControl {
    
    /**
     * Keeps the JAX-RS CacheControl defaults until a setter changes it.
     */
    private CacheControl cacheControl = new CacheControl();
    
    /**
     * A HashMap, so adding a header name twice keeps only the last value, and iteration order is
     * unspecified.
     */
    private Map<String, String> headers = new HashMap<>();

    public CacheControl getCacheControl() {
        return cacheControl;
    }
    
    public Map<String, String> getHeaders() {
        return headers;
    }
    
    public void setMaxAge(int maxAge) {
        cacheControl.setMaxAge(maxAge);
    }
    
    public void setMustRevalidate(boolean mustRevalidate) {
        cacheControl.setMustRevalidate(mustRevalidate);
    }
    
    public void setNoCache(boolean noCache) {
        cacheControl.setNoCache(noCache);
    }
    
    public void setNoStore(boolean noStore) {
        cacheControl.setNoStore(noStore);
    }
    
    public void addHeader(String name, String value) {
        headers.put(name, value);
    }
}
