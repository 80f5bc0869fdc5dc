/*
 * Creates the JVM temporary directory from java.io.tmpdir, along with any missing parents. The
 * boolean result of mkdirs is not checked.
 */
package com.rennero.raymedi.common.util;

import java.io.File;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;

public final class CommonInitServlet {
  private CommonInitServlet() {

  }

  /**
   * Makes sure the temporary directory exists.
   */
  public static void init(ServletConfig config) throws ServletException {
    String path = System.getProperty("java.io.tmpdir");
    if (path != null) {
      File localFile = new File(path);
      localFile.mkdirs();
    }
  }
}
