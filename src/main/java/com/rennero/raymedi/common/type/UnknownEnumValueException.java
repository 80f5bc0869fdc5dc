package com.rennero.raymedi.common.type;

/**
 * Thrown in case of an unknown value for the enum which is being converted from
 * String or internal value.
 */
public class UnknownEnumValueException extends Exception {

	/**
	 * Checked, so every caller of a value lookup must handle an unknown value.
	 */
	public UnknownEnumValueException(String message) {
		super(message);
	}

	public UnknownEnumValueException(Throwable cause) {
		super(cause);
	}

	public UnknownEnumValueException(String message, Throwable cause) {
		super(message, cause);
	}

}
