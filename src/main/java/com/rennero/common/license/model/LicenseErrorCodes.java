/*
 * Catalogue of license error codes. Each enum constant pairs a short code string with a readable
 * message, and callers read them back through getCode and getMessage.
 */
package com.rennero.common.license.model;

public interface LicenseErrorCodes {

    enum Errors {

        /**
         * The code here is the plain string "500", while every other constant uses the LICE
         * prefix, so callers must not assume that prefix.
         */
        INTERNAL_SERVER_ERROR("500", "Internal server error while processing request"),

        EMPTY_REQUEST_PARAMS("LICE001", "Request param cannot be empty"),

        INVALID_REQUEST("LICE002", "Invalid request type"),
        
        ORDER_NO_LENGTH_MISMATCH("LICE010", "Order no must be 19 digits long"),
        
        ORDER_NO_DATA_TYPE_MISMATCH("LICE011", "Order no must only contain digits"),

        LICENSE_UPDATE_NOT_SUPPORTED_FROM_CLIENT("LICE003", "License cannot be updated from client machine. Update the license from base product"),

        LICENSE_INFORMATION_TAMPERED("LICE007", "Addon License Information has been tampered");

        private final String message;

        private final String code;

        /**
         * The constructor takes the code first and the message second, matching each constant's
         * argument order; swapping them would return the message from getCode.
         */
        private Errors(String code, String message) {
            this.code = code;
            this.message = message;
        }

        public final String getMessage() {
            return message;
        }

        public final String getCode() {
            return code;
        }
    }

}
