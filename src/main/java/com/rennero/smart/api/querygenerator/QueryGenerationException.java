package com.rennero.smart.api.querygenerator;

/**
 * Thrown when a query cannot be built from a segment and the request.
 */
public class QueryGenerationException extends Exception {

	private static final long serialVersionUID = 1L;

	/**
	 * Carries only a message, with no cause.
	 */
	public QueryGenerationException(String message) {
		super(message);
	}
}
