/*
 * Sends license requests to the SAM license server and turns its replies into LicenseResponse
 * objects. Each method encodes its request text with LicenseEncryptionUtil and builds a new JAX-RS
 * client with a 30-second connect and 10-minute read timeout. It then issues a GET with the
 * encoded text as a query parameter and decodes the body. Any failure switches on both static
 * debug flags in CommonDebugLogManager, and they stay on for all later calls.
 */
package com.rennero.common.license.util;

import com.rennero.common.license.model.License;
import com.rennero.common.license.model.LicenseConstants;
import com.rennero.common.license.model.LicenseResponse;
import com.rennero.raymedi.common.util.CommonDebugLogManager;
import com.rennero.raymedi.common.util.JSONUtil;

import java.io.IOException;
import java.util.HashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.ws.rs.client.Client;
import javax.ws.rs.client.ClientBuilder;
import javax.ws.rs.client.Invocation.Builder;
import javax.ws.rs.client.WebTarget;

public final class LicenseCommunicationUtil {
  
  private static final Logger LOGGER = Logger.getLogger("LicenseCommunicationUtil.class");  
  
  private LicenseCommunicationUtil() {
    // do nothing
  }
  
  /**
   * reqData is encoded as given, with no wrapping. On success the decoded reply is returned, and
   * the local response is filled and returned only when something fails, marked EXCEPTION.
   */
  public static LicenseResponse updateLicenseInfoFromSAM(final String reqData) {
    final LicenseResponse response = new LicenseResponse();
    try {
      
      if(CommonDebugLogManager.license_debug) {
        LOGGER.log(Level.INFO, "License Update Information to be sent to SAM: " + reqData);
      }
      
      final String s = LicenseEncryptionUtil.encodeLicenseMessage(reqData, null);
      
      final Client client = ClientBuilder.newClient();
      client.property("jersey.config.client.connectTimeout", 30000);
      client.property("jersey.config.client.readTimeout", 600000);
      // The encoded text is joined into the query unescaped under the name s, so it must hold only
      // characters legal in a URL query.
      final String url = LicenseConstants.SAM_URL + "?s=" + s;
      
      if(CommonDebugLogManager.request_response_debug) {
        LOGGER.log(Level.INFO, "License Activation URL: " + LicenseConstants.SAM_URL);
        LOGGER.log(Level.INFO, "License Activation Request to SAM: " + s);
      }
      
      final WebTarget webTarget = client.target(url);
      final Builder builder = webTarget.request();
      // get(String.class) throws on a non-success HTTP status. For connection trouble it throws an
      // exception whose cause is the IOException, and both cases end in the catch below.
      final String res = builder.get(String.class);

      if(CommonDebugLogManager.request_response_debug) {
        LOGGER.log(Level.INFO, "License Activation Response from SAM: " + res);
      }
      
      return LicenseEncryptionUtil.decodeLicenseMessage(res, null);
      
    } catch(final Exception e) {
      //Switch on debug logs after a failure
      CommonDebugLogManager.license_debug = true;
      CommonDebugLogManager.request_response_debug = true;
      //Mark the response as failed
      response.setStatus("EXCEPTION");
      // The cause is checked rather than the exception itself because the client wraps network
      // failures. Only those get the connectivity advice; everything else gets the generic
      // message.
      final Throwable c = e.getCause();
      if(c instanceof IOException) {
        LOGGER.log(Level.SEVERE, "I/O Exception. Check your internet connection and proxy settings", e);
        response.setErrorMessage("Not able to connect to license server");
        response.setDetailErrorMessage("Not able to connect to license server. Make sure you are connected to internet. Check your proxy settings. Try again after some time. If problem continues contact our support team.");
      } else {
        response.setErrorMessage("Error fetching license information");
        response.setDetailErrorMessage("Unexpected error. Please try again. Check log for more details");
        LOGGER.log(Level.SEVERE, "Exception: ", e);
      }
    }
    return response;
  }
  
  /**
   * Returns null on any failure, including an invalid license. The IllegalArgumentException thrown
   * below is caught by this method's own handler, so callers must test for null instead of
   * catching it.
   */
  public static LicenseResponse getProductAddons(final License license) throws IllegalArgumentException {
    LOGGER.log(Level.INFO, "Fetching addons for this product from SAM");
    LicenseResponse response = null;
    try {
      // doValidate recomputes the product key and, for kit licenses, checks outlet counts. It
      // throws when the product key is blank, which the catch also turns into a null result.
      if(!ValidationUtil.doValidate(license)) {
        throw new IllegalArgumentException("License is not valid");
      }
      
      final HashMap<String, String> reqDataMap = new HashMap<String, String>();
      
      reqDataMap.put("customer_id", license.getLicenseBean().getContactID());//Customer ID
      reqDataMap.put("root_orderno", license.getOrderNo());//Order No
      reqDataMap.put("request_pcode", license.getProductFCode());//Product Code
      reqDataMap.put("hard_disk_id", LicenseEncryptionUtil.getHardDiskId());//Hard Disk ID
      reqDataMap.put("request_pskew", license.getProductSkew());//Product Skew Code
      
      final StringBuilder reqData = new StringBuilder();
      // The request is the map as JSON between REQ tags, as in <REQ>{...}</REQ>. HashMap gives no
      // fixed key order inside the JSON.
      reqData.append("<REQ>");
      reqData.append(JSONUtil.convertHashMapToJson(reqDataMap));
      reqData.append("</REQ>");
      
      if(CommonDebugLogManager.license_debug) {
        LOGGER.log(Level.INFO, "Addons Fetch Request Data to be sent to SAM: " + reqData);
      }
      
      final String s = LicenseEncryptionUtil.encodeLicenseMessage(reqData.toString(), null);
      
      final Client client = ClientBuilder.newClient();
      client.property("jersey.config.client.connectTimeout", 30000);
      client.property("jersey.config.client.readTimeout", 600000);
      
      if(CommonDebugLogManager.request_response_debug) {
        LOGGER.log(Level.INFO, "Addons Fetch SAM URL: " + LicenseConstants.SAM_ADDON_ACTIVATION_URL);
        LOGGER.log(Level.INFO, "Addons Fetch Request to SAM: " + s);
      }
      
      // The parameter name here is req_list, not the s used by the update call.
      final WebTarget webTarget = client.target(LicenseConstants.SAM_ADDON_ACTIVATION_URL + "?req_list=" + s);
      final Builder builder = webTarget.request();
      String res = builder.get(String.class);
      
      // Trimmed so that whitespace or line breaks around the body never reach the decoder or the
      // debug log.
      res = res.trim();
      
      if(CommonDebugLogManager.request_response_debug) {
        LOGGER.log(Level.INFO, "Addons Fetch Response from SAM: " + res);
      }
      
      response = LicenseEncryptionUtil.decodeAddonMessage(res, null);
      if(CommonDebugLogManager.license_debug) {
        LOGGER.log(Level.INFO, "Addons List object after deserialization: " + response.getAddons());
      }
    } catch(final Exception e) {
      //Switch on debug logs after a failure
      CommonDebugLogManager.license_debug = true;
      CommonDebugLogManager.request_response_debug = true;
      // Here only the log message depends on the cause. No error details are recorded, because the
      // caller gets null.
      final Throwable c = e.getCause();
      if(c instanceof IOException) {
        LOGGER.log(Level.SEVERE, "I/O Exception. Check your internet connection and proxy settings", e);
      } else {
        LOGGER.log(Level.SEVERE, "Exception: ", e);
      }
    }
    return response;
  }

}
