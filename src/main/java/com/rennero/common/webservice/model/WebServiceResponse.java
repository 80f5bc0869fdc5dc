/*
 * Builds JAX-RS responses around a JSON envelope of data, status text and message. The success and
 * failure factories serialize the envelope themselves with one shared, preconfigured ObjectMapper
 * and hand the runtime a String. Error and unauthorized instead pass the object to the runtime's
 * own entity writer. Success can also apply cache and header settings from a ResponseControl.
 */
package com.rennero.common.webservice.model;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.module.SimpleModule;
import com.fasterxml.jackson.databind.ser.std.ToStringSerializer;

import java.util.Map;

import javax.ws.rs.core.Response;

import org.joda.time.DateTime;

public class WebServiceResponse {
    
    /**
     * Configured once in the static block below before any factory can use it; sharing one mapper
     * across requests relies on Jackson's thread safety after configuration.
     */
    private static final ObjectMapper objectMapper = new ObjectMapper();
    
    private enum STATUS {
        
        SUCCESS("success"),
        FAILED("failed"),
        ERROR("error"),
        UNAUTHORIZED("unauthorized");

        /**
         * Lower-case text written into the status field.
         */
        String value = null;
        
        STATUS(String value) {
            this.value = value;
        }
    }
    
    private Object data = null;

    private String status = null;

    private String message = null;
    
    static {
        // Null fields are left out, so success(null, "done") serializes with only status and
        // message.
        objectMapper.setSerializationInclusion(JsonInclude.Include.NON_NULL);
        objectMapper.configure(JsonGenerator.Feature.QUOTE_FIELD_NAMES, true);
        objectMapper.configure(JsonParser.Feature.ALLOW_UNQUOTED_FIELD_NAMES, false);
        // Jackson 2.12+ refuses Joda types without a module: write them as their ISO text
        objectMapper.registerModule(new SimpleModule().addSerializer(DateTime.class, ToStringSerializer.instance));
    }
    
    public WebServiceResponse() {
    }
    
    /**
     * Private, so only the factories set all three fields at once; the public constructor and
     * setters allow bean-style filling.
     */
    private WebServiceResponse(Object data, String status, String message) {
        this.data = data;
        this.status = status;
        this.message = message;
    }
    
    public Object getData() {
        return data;
    }

    public void setData(Object data) {
        this.data = data;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    
    public static Response success(Object data, String message) throws JsonProcessingException {
        return success(data, message, null);
    }

    public static Response success(Object data, String message, ResponseControl responseControl) throws JsonProcessingException {
        // Serialization happens here, so a JsonProcessingException reaches the caller before any
        // response is built.
        String entity = objectMapper.writeValueAsString(new WebServiceResponse(data, STATUS.SUCCESS.value, message));
        Response.ResponseBuilder builder = Response.status(Response.Status.OK).entity(entity);
        // Without a ResponseControl, no Cache-Control or extra headers are set.
        if (responseControl != null) {
            builder.cacheControl(responseControl.getCacheControl());
            for (Map.Entry<String, String> header: responseControl.getHeaders().entrySet()) {
                builder = builder.header(header.getKey(), header.getValue());
            }
        }
        return builder.build();
    }

    public static Response failure(Object data, String message) throws JsonProcessingException {
        // Failure is still HTTP 200, so clients can tell it from success only by the status field.
        String entity = objectMapper.writeValueAsString(new WebServiceResponse(data, STATUS.FAILED.value, message));
        return Response.status(Response.Status.OK).entity(entity).build();
    }
    
    public static Response error(String message) {
        // No JSON is written here, so this factory throws no JsonProcessingException, and the body
        // format depends on the runtime's entity provider.
        return Response.status(Response.Status.INTERNAL_SERVER_ERROR).entity(new WebServiceResponse(null, STATUS.ERROR.value, message)).build();
    }
    
    public static Response unauthorized(String message) {
        return Response.status(Response.Status.UNAUTHORIZED).entity(new WebServiceResponse(null, STATUS.UNAUTHORIZED.value, message)).build();
    }
    
}
