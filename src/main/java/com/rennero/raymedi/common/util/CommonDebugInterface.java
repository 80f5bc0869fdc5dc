/*
 * Lets a debug manager report its name, list its flags and set one by key.
 */
package com.rennero.raymedi.common.util;

public interface CommonDebugInterface {
  String getDebugManagerName();

  String[][] getDebugParamValues();

  void setDebugParamValues(String key, String val);
}
