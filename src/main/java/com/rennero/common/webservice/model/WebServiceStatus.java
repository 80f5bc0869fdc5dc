/*
 * Web-service status result, serialized as an XML element named result. Integer codes are mapped
 * to lower-case status words.
 */
package com.rennero.common.webservice.model;

import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name = "result")
public class WebServiceStatus {

    /**
     * These codes are read only by the constructor to choose the status word and are not stored.
     */
    public static final int SUCCESS = 1;
    public static final int ERROR   = 2;
    public static final int FAILED  = 3;


    private String status = null;

    private String message = null;

    
    /**
     * Defaults to success with no message.
     */
    public WebServiceStatus() {
        this(SUCCESS, null);
    }
    
    public WebServiceStatus(int status) {
        this(status, null);
    }
    
    public WebServiceStatus(int status, String message) {
        if (status == SUCCESS) { 
            this.status = "success";
        } else if (status == FAILED ) {
            this.status = "failed";
        } else {
            this.status = "error";
        }
        this.message = message;
    }

    public String getStatus() {
        return status;
    }

    /**
     * Takes any text, bypassing the code mapping.
     */
    public void setStatus(String status) {
        this.status = status;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    @Override
    public String toString() {
        return new StringBuilder(" WebServiceStatus ")
                           .append("[status=").append(status)
                           .append(", message=").append(message).append("]").toString();
    }
    
    public boolean isError() {
        // The comparison ignores case, so a status set to ERROR through setStatus also counts.
        return "error".equalsIgnoreCase(status);
    }

    
    public static WebServiceStatus error(String message) {
        return new WebServiceStatus(ERROR, message);
    }
    
    public static WebServiceStatus failed(String message) {
        return new WebServiceStatus(FAILED, message);
    }
    
    public static WebServiceStatus success() {
        return new WebServiceStatus(SUCCESS);
    }
   
    public static WebServiceStatus success(String message) {
        return new WebServiceStatus(SUCCESS, message);
    }
}
