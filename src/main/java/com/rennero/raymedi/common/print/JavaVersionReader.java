/*
 * Reads the Java version once at class load, echoes it to standard output and returns it from
 * process whatever arguments are passed; a failed read leaves it empty.
 */
package com.rennero.raymedi.common.print;

import javax.swing.JApplet;

public class JavaVersionReader extends JApplet
{
  private static String javaVersion = "";

  static
  {
    try
    {
      javaVersion = System.getProperty("java.version");
      System.out.println(" javaVersion :: " + javaVersion);
    }
    catch (Throwable t) {
      System.out.print("1) ######## problem in readin user name ");
    }
  }

  public String getJavaVersion() {
    return javaVersion;
  }

  public String process(String param,String val){
    try{
      return getJavaVersion();
    } catch(Throwable ex) {
      System.out.println("Internal error(1)::" + ex.getMessage());
    }
    return "";
  }
}
