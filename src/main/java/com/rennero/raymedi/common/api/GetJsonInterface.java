package com.rennero.raymedi.common.api;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Instructs to follow the method signature specified in the below interface.
 * This is a common jsonOutput interface.
 */
public interface GetJsonInterface {
 /**
  * Implementors expose their content as one JSON object and may throw JSONException.
  */
 public JSONObject getAsJsonObject() throws JSONException;
}
