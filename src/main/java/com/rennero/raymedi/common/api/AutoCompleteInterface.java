package com.rennero.raymedi.common.api;

import java.sql.ResultSet;
import java.util.HashMap;

/**
 * Instructs to follow the method signature specified in the below interface.
 */
public interface AutoCompleteInterface {
  /**
   * Receives the submitted form fields and the search text; implementors may throw any exception.
   */
  public ResultSet getAutoCompleteResultSet(HashMap<String, String> formFields,String searchData) throws Exception;
}
