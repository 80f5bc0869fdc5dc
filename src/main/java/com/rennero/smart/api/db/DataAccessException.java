package com.rennero.smart.api.db;

import com.rennero.smart.api.util.APIErrorCodes;

/**
 * Thrown when reading or writing the database fails.
 */
public class DataAccessException extends Exception {

	private static final long serialVersionUID = 1L;

	/**
	 * This is the API error the caller answers with. The two shorter constructors use
	 * INTERNAL_PROCESSING_ERROR.
	 */
	private final APIErrorCodes.Errors error;

	public DataAccessException(String message) {
		this(message, APIErrorCodes.Errors.INTERNAL_PROCESSING_ERROR, null);
	}

	public DataAccessException(String message, Throwable cause) {
		this(message, APIErrorCodes.Errors.INTERNAL_PROCESSING_ERROR, cause);
	}

	public DataAccessException(String message, APIErrorCodes.Errors error, Throwable cause) {
		super(message, cause);
		this.error = error;
	}

	public APIErrorCodes.Errors getError() {
		return error;
	}
}
