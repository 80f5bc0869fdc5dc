/*
 * Shows the Java version and vendor, read once at class load, in one label on a pink applet
 * background; each new instance replaces the shared static label.
 */
package com.rennero.raymedi.common.print;

import java.applet.Applet;
import java.awt.Color;
import java.awt.Label;

public class JavaVersionDisplayApplet extends java.applet.Applet
{
  private static Label versionLabel;
  private static String javaVersion = System.getProperty("java.version");
  private static String javaVendor = System.getProperty("java.vendor");

  public JavaVersionDisplayApplet() {
    setBackground(Color.pink);
    versionLabel = new Label(" Java Version: " + javaVersion + " from " + javaVendor);
    add(versionLabel);
  }
}
