/*
 * Gives a host page one string-in, string-out entry point, process, for host details and raw
 * printing. The static block reads the OS user name and Java version once per class load. init
 * reads the debug parameter, then builds the hardware address list inside a privileged block and
 * caches it, and later getMacAddress commands return that cached value. Print requests arrive as a
 * bracketed, comma-separated hex list that getCharArray turns into characters and printData hands
 * to a service chosen by findPrintService.
 */
package com.rennero.raymedi.common.print;

import java.io.InputStream;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.security.AccessController;
import java.security.PrivilegedAction;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.print.Doc;
import javax.print.DocFlavor;
import javax.print.DocPrintJob;
import javax.print.PrintService;
import javax.print.PrintServiceLookup;
import javax.print.SimpleDoc;
import javax.swing.JApplet;

public class GeneralApplet extends JApplet
{
    public String general = "";
    private static String osUserName = "";
    private static String javaVersion = "";
    /**
     * Decides whether getMacAddress collects and logs per-interface diagnostics, so it only has an
     * effect if set before init runs the lookup; set from the debug applet parameter or by the
     * debug command.
     */
    private boolean debug = false;
    /**
     * Set once in init; it stays empty if the lookup threw, and becomes null when no interface
     * list was available.
     */
    private String macAddress = "";
    private static Logger logger = Logger.getLogger("GeneralApplet.class");

    /**
     * Runs the address lookup once with debug false and discards the result, so only build info,
     * per-byte lines and the final list are logged.
     */
    public static void main(String[] args) {
      new GeneralApplet().getMacAddress();
    }

    static {
      // Runs once per class load, so both values are shared by every instance; if a property read
      // throws, the failure is logged and any value not yet read keeps its empty default.
      try {
        osUserName = System.getProperty("user.name");
        javaVersion = System.getProperty("java.version");
        logger.log(Level.INFO, " GeneralApplet :: USER NAME :: " + osUserName);
      } catch (Throwable t) {
        logger.log(Level.INFO, "1) ######## problem in readin user name ");
      }
    }

    public void init() {
      String debugParam = getParameter("debug");
      logger.log(Level.INFO, " Applet int :: " + debugParam);
      // A missing parameter (null) or any text other than true, in any case, leaves debug false.
      if ("true".equalsIgnoreCase(debugParam)) debug = true;

      // doPrivileged makes permission checks stop at this class's protection domain for the
      // interface reads; a thrown error is printed and leaves macAddress empty.
      AccessController.doPrivileged(new PrivilegedAction()
      {
        public Object run() {
          try {
            macAddress = getMacAddress();
          } catch (Throwable t) {
            t.printStackTrace();
          }
          return null;
        }
      });
    }

    public String getJavaVersion()
    {
      return javaVersion;
    }

    /**
     * Matches command names exactly and case-sensitively; the debug command, unknown commands and
     * any error, which is only logged, return an empty string. getMacAddress answers from the
     * value cached by init and may return null.
     */
    public String process(String command, String data) {
      try {
        if ("print".equals(command)) {
          printData(getCharArray(data));
          return "";
        }if ("getMacAddress".equals(command))
          return this.macAddress;
        if ("getOSUserName".equals(command))
          return osUserName;
        if ("javaversion".equals(command))
          return getJavaVersion();
        if ("debug".equals(command))
          this.debug = true;
      }
      catch (Throwable t)
      {
        logger.log(Level.INFO, "Internal error(1)::" + t.getMessage());
      }
      return "";
    }

    /**
     * Removes every square bracket, splits on commas and parses each trimmed part as hex, so "[41,
     * 42]" gives {'A','B'}. A part that fails to parse leaves 0 in its slot, so "[]" gives one 0
     * char; values above FFFF lose their high bits in the char cast.
     */
    public char[] getCharArray(String hexList)
    {
      logger.log(Level.INFO, hexList);
      hexList = hexList.replace("[", "").replace("]", "");
      String[] parts = hexList.split(",");
      char[] chars = new char[parts.length];
      for (int i = 0; i < parts.length; i++) {
        try
        {
          chars[i] = ((char)Integer.parseInt(parts[i].trim(), 16));
        }
        catch (Exception e) {
          e.printStackTrace();
        }
      }
      return chars;
    }

    /**
     * Tries a plain-text char-array document first; only when no service accepts that flavor does
     * it convert with getByteArray and retry with an autosensed byte array. With no service for
     * either flavor nothing is printed and the call returns normally.
     */
    public void printData(char[] chars) {
      try {
        DocFlavor flavor = DocFlavor.CHAR_ARRAY.TEXT_PLAIN;
        PrintService service = findPrintService(flavor);

        Object content = chars;
        if (service == null) {
          logger.log(Level.INFO, "Using byte flavor");
          flavor = DocFlavor.BYTE_ARRAY.AUTOSENSE;
          service = findPrintService(flavor);
          content = getByteArray(chars);
        }

        if (service != null) {
          DocPrintJob job = service.createPrintJob();
          Doc doc = new SimpleDoc(content, flavor, null);
          job.print(doc, null);
        }
      } catch (Exception e) {
        // print failures are silently ignored
      }
    }

    /**
     * Returns the sole match when there is exactly one, otherwise the default service if it is
     * among the matches, otherwise the first match, and null when the lookup finds none.
     */
    private static PrintService findPrintService(DocFlavor flavor) {
      PrintService[] services = PrintServiceLookup.lookupPrintServices(flavor, null);
      PrintService service = null;
      if (services.length == 1) {
        service = services[0];
      } else {
        String[] names = new String[services.length];
        for (int i = 0; i < services.length; i++)
          names[i] = services[i].getName();
        PrintService defaultService = PrintServiceLookup.lookupDefaultPrintService();
        for (int i = 0; i < services.length; i++)
          if (services[i].equals(defaultService)) service = services[i];
        if (service == null && services.length > 0) service = services[0];
      }
      return service;
    }

    /**
     * Keeps the low 8 bits of each char, so 'A' (41 hex) stays 41 while a char of 141 hex also
     * becomes 41.
     */
    public byte[] getByteArray(char[] chars) {
      byte[] bytes = new byte[chars.length];
      for (int i = 0; i < chars.length; i++) {
        bytes[i] = ((byte)chars[i]);
      }
      return bytes;
    }

    /**
     * Looks for build.properties beside this class in its package, logs two of its entries plus
     * the Java version, and logs an error instead of failing when the resource is absent.
     */
    public static void printBuildInfo()
    {
      Properties properties = new Properties();
      try {
        InputStream in = GeneralApplet.class.getResourceAsStream("build.properties");
        if (in != null) {
          properties.load(in);
          logger.log(Level.INFO, "build.jar=" + properties.getProperty("build.jar"));
          logger.log(Level.INFO, "build.datetime=" + properties.getProperty("build.datetime"));
          logger.log(Level.INFO, "version=" + javaVersion);
        } else {
          logger.log(Level.INFO, "ERROR: Could not able to get the ios stream. ios is null");
        }
      }
      catch (Exception e) {
        e.printStackTrace();
      }
    }

    /**
     * Collects the hardware address of each interface that is neither virtual nor loopback,
     * formats it as lower-case colon-separated hex pairs and returns the distinct addresses joined
     * by commas in enumeration order. Returns null with no interface list, and an empty string
     * when nothing qualifies or an error reaches the outer catch.
     */
    public String getMacAddress() {
      printBuildInfo();
      String lineSeparator = System.getProperty("line.separator");
      try {
        Enumeration interfaces = NetworkInterface.getNetworkInterfaces();
        StringBuilder debugInfo = new StringBuilder();
        if (interfaces == null) {
          logger.log(Level.INFO, "ERROR :: ethernet info not found ");
          return null;
        }
        int i = 0;
        ArrayList macList = new ArrayList();
        while (interfaces.hasMoreElements()) {
          i++;
          byte[] macBytes = null;
          NetworkInterface networkInterface = (NetworkInterface)interfaces.nextElement();

          // Diagnostics only; isLoopback here and in the filter below can throw SocketException,
          // which ends the whole lookup through the outer catch rather than skipping one
          // interface.
          if (this.debug) {
            debugInfo.append(lineSeparator);
            debugInfo.append(lineSeparator);
            debugInfo.append(lineSeparator);
            debugInfo.append("loopcount#" + i);
            debugInfo.append(lineSeparator);
            debugInfo.append("isvirtual=" + networkInterface.isVirtual());
            debugInfo.append(lineSeparator);
            debugInfo.append("isLoopback=" + networkInterface.isLoopback());
            debugInfo.append(lineSeparator);
            Enumeration addresses = networkInterface.getInetAddresses();
            int j = 0;
            while (addresses.hasMoreElements()) {
              InetAddress address = (InetAddress)addresses.nextElement();
              debugInfo.append("inet4address=");
              if ((address instanceof Inet4Address)) {
                debugInfo.append("true" + lineSeparator);
              } else {
                debugInfo.append("false" + lineSeparator);
              }
              debugInfo.append("ip=" + address.getHostAddress() + lineSeparator);
              debugInfo.append("name=" + address.getHostName() + lineSeparator);
              debugInfo.append("isanylocaladdr=" + address.isAnyLocalAddress() + lineSeparator);
              debugInfo.append("isLinkLocalAddress=" + address.isLinkLocalAddress() + lineSeparator);
              debugInfo.append("isLoopbackAddress=" + address.isLoopbackAddress() + lineSeparator);
              debugInfo.append("isLoopbackAddress=" + address.isLoopbackAddress() + lineSeparator);
              debugInfo.append("isMCGlobal=" + address.isMCGlobal() + lineSeparator);
              debugInfo.append("isMCLinkLocal=" + address.isMCLinkLocal() + lineSeparator);
              debugInfo.append("isMCNodeLocal=" + address.isMCNodeLocal() + lineSeparator);
              debugInfo.append("isMCOrgLocal=" + address.isMCOrgLocal() + lineSeparator);
              debugInfo.append("isMCSiteLocal=" + address.isMCSiteLocal() + lineSeparator);
              debugInfo.append("isMulticastAddress=" + address.isMulticastAddress() + lineSeparator);
              j++;
            }
            debugInfo.append("inet obj count=" + j);
            debugInfo.append(lineSeparator);
          }

          byte[] hardwareAddress = null;
          // An error reading one interface's hardware address skips just that interface.
          try {
            hardwareAddress = networkInterface.getHardwareAddress();
            if (this.debug)
              if (hardwareAddress != null) {
                debugInfo.append(" hwaddr=" + new String(hardwareAddress));
                debugInfo.append(" hwaddr length=" + hardwareAddress.length);
              } else {
                debugInfo.append("hwaddr=null (geting tmp value is null )" + lineSeparator);
              }
          }
          catch (Throwable t) {
            t.printStackTrace();
            continue;
          }
          if ((!networkInterface.isVirtual()) && (!networkInterface.isLoopback()) && (hardwareAddress != null)) {
            macBytes = hardwareAddress;
          }

          StringBuffer macBuffer = new StringBuffer();
          if (macBytes != null) {
            int m = macBytes.length;
            for (int n = 0; n < m; n++) {
              if (n > 0) {
                macBuffer.append(':');
              }
              byte b = macBytes[n];
              // Bytes are signed, so adding 256 maps -16 to 240, formatted "f0"; one-digit results
              // get a leading zero, so 10 becomes "0a".
              int value = b;
              if (value < 0) {
                value += 256;
              }
              String hex = Integer.toHexString(value).toLowerCase();
              if (hex.trim().length() < 2) {
                hex = "0" + hex;
              }
              logger.log(Level.INFO, " getByteString pgmval [" + b + "] convertval [" + value + "]  hexval [" + Integer.toHexString(value).toLowerCase() + "] finalval [" + hex + "]");
              macBuffer.append(hex);
            }
          }

          // only full colon-separated hardware addresses are collected
          String mac = macBuffer.toString().trim();
          // Six bytes format to 17 characters (six pairs and five colons) and pass; five bytes
          // give 14 and are dropped, as are the empty buffers of filtered interfaces.
          if (mac.length() > 15) {
            String macValue = macBuffer.toString().trim();
            // Interfaces sharing one hardware address contribute it once.
            if (!macList.contains(macValue)) {
              macList.add(macValue);
              debugInfo.append(lineSeparator + "mac=" + macValue);
            }
          } else {
            debugInfo.append(" mac is blew 16 chars " + lineSeparator);
          }
        }

        // Joined with a bare comma, e.g. "aa:bb:cc:dd:ee:ff,11:22:33:44:55:66".
        int k = macList.size();
        StringBuilder joined = new StringBuilder();
        String separator = ",";
        for (int i1 = 0; i1 < k; i1++) {
          if (i1 > 0) {
            joined.append(separator);
          }
          joined.append((String)macList.get(i1));
        }
        String result = joined.toString();
        logger.log(Level.INFO, "final MAC Address :: " + result);

        if (this.debug) {
          logger.log(Level.INFO, debugInfo.toString());
        }
        return result;
      } catch (Throwable t) {
        logger.log(Level.INFO, "Internal error(2)::" + t.getMessage());
      }return "";
    }
}
