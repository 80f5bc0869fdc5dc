package com.rennero.common.webservice.exception;

import javax.ws.rs.WebApplicationException;
import javax.ws.rs.core.Response;

public class UnauthorizedException extends WebApplicationException {

	public UnauthorizedException() {
		super(Response.status(Response.Status.UNAUTHORIZED).build());
	}

	/**
	 * The message goes back as the plain-text body of the 401 response.
	 */
	public UnauthorizedException(String message) {
		super(Response.status(Response.Status.UNAUTHORIZED).entity(message).type("text/plain").build());
	}
}
