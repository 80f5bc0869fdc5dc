package com.rennero.smart.api.metamodel;

import com.rennero.smart.api.util.APIErrorCodes;

/**
 * Thrown when the data of a request breaks a rule; answered as 400 with its JSON error.
 */
public class InvalidRequestDataException extends Exception {

	private static final long serialVersionUID = 1L;

	private final APIErrorCodes.Errors error;
	private final String field;
	private final String description;

	public InvalidRequestDataException(APIErrorCodes.Errors error) {
		this(error, "", "", null);
	}

	public InvalidRequestDataException(APIErrorCodes.Errors error, Throwable cause) {
		// A cause without a message gives the description "null".
		this(error, "", cause == null ? "" : String.valueOf(cause.getMessage()), cause);
	}

	public InvalidRequestDataException(APIErrorCodes.Errors error, String field, String description) {
		this(error, field, description, null);
	}

	public InvalidRequestDataException(APIErrorCodes.Errors error, String field, String description, Throwable cause) {
		// Message parts are joined with " : ", and an empty or null field or description is left
		// out. For example, "msg : name : too long".
		super(error.getMessage() + (field == null || field.length() == 0 ? "" : " : " + field)
				+ (description == null || description.length() == 0 ? "" : " : " + description), cause);
		this.error = error;
		this.field = field;
		this.description = description;
	}

	public APIErrorCodes.Errors getError() {
		return error;
	}

	/**
	 * @return {"error":{"message":..,"code":..,"field":..,"desc":..}}
	 */
	public String toJSONString() {
		StringBuilder json = new StringBuilder(120);
		// The code is written unescaped; field and desc appear only when not empty.
		json.append("{ \"error\" : { \"message\" : \"").append(escape(error.getMessage())).append("\" , \"code\" : \"")
				.append(error.getCode()).append('"');
		if (field != null && field.length() > 0) {
			json.append(" , \"field\" : \"").append(escape(field)).append('"');
		}
		if (description != null && description.length() > 0) {
			json.append(" , \"desc\" : \"").append(escape(description)).append('"');
		}
		return json.append("}}").toString();
	}

	private static String escape(String text) {
		// Backslashes are replaced first so the backslashes added for quotes and line breaks are
		// not doubled.
		return text.replace("\\", "\\\\").replace("\"", "\\\"").replace("\n", "\\n").replace("\r", "\\r");
	}
}
