/*
 * JAX-RS exception that ends a request with HTTP 403, optionally carrying the message as a
 * plain-text body.
 */
package com.rennero.common.webservice.exception;

import javax.ws.rs.WebApplicationException;
import javax.ws.rs.core.Response;

public class ForbiddenException extends WebApplicationException {

    public ForbiddenException() {
        super(Response.status(Response.Status.FORBIDDEN).build());
    }

    public ForbiddenException(String message) {
        super(Response.status(Response.Status.FORBIDDEN).entity(message).type("text/plain").build());
    }
}
