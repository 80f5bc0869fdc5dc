/*
 * Holds static debug switches that other classes read directly, such as CommonAjaxUtil through
 * mfw_debug. It reports them under the name "Common" as key/value pairs and updates them by key.
 * Because the flags are static, every instance and caller shares the same values.
 */
package com.rennero.raymedi.common.util;

public class CommonDebugLogManager implements CommonDebugInterface {
  public static boolean sendfileutil_debug = false;
  public static boolean commfiletrans_debug = false;
  public static boolean autoFileUpload_debug = false;
  public static boolean registerip_debug = false;
  public static boolean mfw_debug = false;
  public static boolean request_response_debug = false;
  public static boolean license_debug = false;

  @Override
  public String getDebugManagerName() {
    return "Common";
  }

  @Override
  public String[][] getDebugParamValues() {

    // Each value is "true" or "false", and the pairs come back in a fixed order.
    return new String[][] { { "FILE_TRANS_DEBUG", Boolean.toString(commfiletrans_debug) }, { "AUTO_FILE_UPLOAD", Boolean.toString(autoFileUpload_debug) },
        { "REGISTER_IP_DEBUG", Boolean.toString(registerip_debug) }, { "SEND_FILE_UTIL", Boolean.toString(sendfileutil_debug) },
        { "MFW_DEBUG", Boolean.toString(mfw_debug) }, { "REQUEST_RESPONSE_DEBUG", Boolean.toString(request_response_debug) },
        { "LICENSE_DEBUG", Boolean.toString(license_debug) },};
  }

  @Override
  public void setDebugParamValues(String key, String val) {
    // The key must not be null, and an unknown key is ignored. parseBoolean gives true only for
    // "true" in any case, so "yes" or null sets false.
    if (key.equals("SEND_FILE_UTIL")) {
      sendfileutil_debug = Boolean.parseBoolean(val);
    } else if (key.equals("MFW_DEBUG")) {
      mfw_debug = Boolean.parseBoolean(val);
    } else if (key.equals("REGISTER_IP_DEBUG")) {
      registerip_debug = Boolean.parseBoolean(val);
    } else if (key.equals("FILE_TRANS_DEBUG")) {
      commfiletrans_debug = Boolean.parseBoolean(val);
    } else if (key.equals("AUTO_FILE_UPLOAD")) {
      autoFileUpload_debug = Boolean.parseBoolean(val);
    } else if (key.equals("REQUEST_RESPONSE_DEBUG")) {
      request_response_debug = Boolean.parseBoolean(val);
    } else if (key.equals("LICENSE_DEBUG")) {
      license_debug = Boolean.parseBoolean(val);
    }
  }
}
