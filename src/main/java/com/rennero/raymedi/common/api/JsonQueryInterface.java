package com.rennero.raymedi.common.api;

import java.util.HashMap;

/**
 * Instructs to follow the method signature specified in the below interface.
 * This is a common select query interface.
 */
public interface JsonQueryInterface {
 /**
  * Builds the select statement text from the submitted form fields.
  */
 public String getQuery(HashMap<String, String> formFields);
}
