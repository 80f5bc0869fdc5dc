package com.rennero.smart.api.metamodel;

/**
 * Thrown when a resource definition lacks what a request needs (an attribute, a segment).
 */
public class ModelDefinitionException extends Exception {

	private static final long serialVersionUID = 1L;

	/**
	 * DefaultAPIRead answers it as INVALID_REQUEST_DATA.
	 */
	public ModelDefinitionException(String message) {
		super(message);
	}
}
