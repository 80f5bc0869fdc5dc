/*
 * Defines the API's numbered error codes and renders each one as the JSON error body the servlet
 * writes to clients, with an optional description held per thread.
 */
package com.rennero.smartmfw.api.util;

/**
 * API Error codes and messages
 */
public interface APIErrorCodes {

    public enum Errors {

        /*
         * Error codes in the range 4400 - 4499 for application errors and 4500 - 4599 for internal errors
         */
        INVALID_FIELD_LIST(4401, "Invalid list of fields in query parameter"),
        RESOURCE_NOT_FOUND(4404, "Resource not available"),
        INVALID_RECORD_ID(4405, "Invalid record ID"),
        NO_RECORDS(4410, "No records available"),
        MISSING_API_PARAM(4411, "Missing parameters error"),
        INCORRECT_API_PARAM(4412, "Incorrect API parameter or API parameter value"),
        INVALID_JSON(4413, "Invalid JSON request"),
        EMPTY_VALUE(4415, "Mandatory field has empty or null value"),
        RECORD_EXISTS(4416, "Record already exists"),
        VALIDATION_FAILED(4417, "Incorrect field value"),
        INVALID_DATE(4418, "Incorrect date/time value"),
        INVALID_NUMBER(4419, "Incorrect number value"),
        INVALID_SEARCH_PARAM(4420, "Wrong value for search parameter and/or search parameter value"),
        INTERNAL_PROCESSING_ERROR(4500, "Internal server error while processing request"),
        UNABLE_TO_PROCESS_REQUEST(4501, "Unable to process request");
        private final int code;
        private final String message;
        /**
         * Enum constants are shared by every request, so the description is kept per thread and
         * concurrent requests cannot see each other's text.
         */
        private final ThreadLocal<String> desc = new ThreadLocal<String>();
        private static final String ERROR_MESSAGE_STR = "{ \"error\" : { \"message\" : \"";
        private static final String CODE_STR = "\" , \"code\" : \"";
        private static final String DESC_STR = "\" , \"desc\" : \"";
        private static final String END_ERROR_STR = "\"}}";

        private Errors(int code, String message) { // NOPMD
            this.code = code;
            this.message = message;
        }

        public String getMessage() {
            return message;
        }

        public int getCode() {
            return code;
        }

        /**
         * The description applies only to the next toString call on this same thread.
         */
        public void setDescription(String desc) {
            this.desc.set(desc);
        }

        @Override
        public String toString() {
            String description = desc.get();
            // Removing the value consumes it, so a later error on this thread, or a pooled thread
            // reused for another request, does not repeat an old description.
            desc.remove();
            StringBuilder errRes = new StringBuilder(100);
            // For example, RESOURCE_NOT_FOUND with no description gives { "error" : { "message" :
            // "Resource not available" , "code" : "4404"}}, where the code is a JSON string.
            errRes.append(ERROR_MESSAGE_STR).append(message).append(CODE_STR).append(code);
            // An empty description is treated like none, so no desc field is added.
            if (description != null && description.length() > 0) {
                errRes.append(DESC_STR).append(description);
            }
            errRes.append(END_ERROR_STR);
            return errRes.toString();
        }
    }
}
