/*
 * Decides whether a request may open debug pages. It first matches the Host header against a
 * configured domain list, then the client IP against the loopback address and a configured IP
 * list, and writes a denial message when nothing matches.
 */
package com.rennero.raymedi.common.util;

import java.io.IOException;
import java.io.PrintWriter;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public final class CommonAuthUtil {
  private CommonAuthUtil() {

  }

  /**
   * A null writer makes the method below use the response's writer.
   */
  public static boolean isDebugAllowedForThisIPAddress(HttpServletRequest httpRequest, HttpServletResponse httpResponse) throws IOException {
    return isDebugAllowedForThisIPAddress(httpRequest, httpResponse, null);
  }

  /**
   * Allows debug access for configured host names, the loopback address and configured IP addresses;
   * writes an access denied message otherwise.
   */
  public static boolean isDebugAllowedForThisIPAddress(HttpServletRequest httpRequest, HttpServletResponse httpResponse, PrintWriter out)
      throws IOException {

    // A null domain list skips this check. The Host header is compared exactly, so any port must
    // also appear in the entry.
    if (SetupConfig.debugAllowedDomainList != null) {
      String domain = httpRequest.getHeader("host");
      String allowedDomain = null;
      for (int i = 0; i < SetupConfig.debugAllowedDomainList.length; i++) {
        allowedDomain = SetupConfig.debugAllowedDomainList[i];
        if (allowedDomain.equals(domain)) {
          return true;
        }
      }
    }

    // With no IP list configured, every request passes, even one whose host matched no domain.
    if (SetupConfig.debugAllowedIPAddressList == null) {
      return true;
    }

    String ipAddress = httpRequest.getRemoteAddr();
    if (ipAddress.equals("127.0.0.1")) {
      return true;
    }
    String allowedAddress = null;
    for (int i = 0; i < SetupConfig.debugAllowedIPAddressList.length; i++) {
      allowedAddress = SetupConfig.debugAllowedIPAddressList[i];
      if (allowedAddress.equals(ipAddress)) {
        return true;
      }
    }

    // The writer is taken only on denial, so allowed requests leave the response untouched.
    if (out == null) {
      out = httpResponse.getWriter();
    }
    out.write("Access Denied. You are not authorized to view the debug [" + ipAddress + "]");
    return false;
  }
}
