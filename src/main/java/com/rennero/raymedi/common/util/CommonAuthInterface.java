/*
 * Declares one check that decides whether an HTTP request is authorized.
 */
package com.rennero.raymedi.common.util;

import javax.servlet.http.HttpServletRequest;

public interface CommonAuthInterface {
  boolean isAuthorizedRequest(HttpServletRequest httpRequest);
}
