/*
 * Checked exception that carries an error code next to its message. The message also goes to
 * Exception, so getMessage returns it, but a later setErrorMsg changes only getErrorMsg.
 */
package com.rennero.raymedi.common.util;

public class UserDefinedCommonException extends Exception {

    private String errorMsg;
    private String errorCode;

    public UserDefinedCommonException ( String errorMsg, String errorCode){
        super(errorMsg);
        this.errorCode = errorCode;
        this.errorMsg = errorMsg;
    }

    public String getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(String errorCode) {
        this.errorCode = errorCode;
    }

    public String getErrorMsg() {
        return errorMsg;
    }

    public void setErrorMsg(String errorMsg) {
        this.errorMsg = errorMsg;
    }

}
