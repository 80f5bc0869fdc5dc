/*
 * Command line tool that reads a web.xml, groups the children of its web-app elements by element
 * name, and writes them back in a fixed order to WEB-INF/<serverName>_web.xml under the web
 * directory. main chooses the input file, builds a table of flags for the requested server name,
 * and calls writeWebXml, which parses, sorts the nodes into vectors and prints each vector through
 * printNodes. A flag key turns its group into an XML comment. For two of the three accepted server
 * names, the input's resource-ref elements are replaced by fixed data-source references. Failures
 * are logged and end the process with exit code 1.
 */
package com.rennero.raymedi.common.util;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.util.Hashtable;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;

/**
 * Command line tool that writes an application server specific web.xml.
 *
 */

final public class AppServerPortingUtility {

  /**
   * The logger is named by this literal string, so logging configuration must use that exact name
   * rather than the package-qualified class name.
   */
  private static Logger logger = Logger.getLogger(
                                  "AppServerPortingUtility.class"
                               );

  /**
   * Ends each line of the fixed resource-ref blocks, so those lines use the line ending of the
   * platform running the tool.
   */
  private static String lineSeparator = System.getProperty("line.separator");

  /**
   * Everything is static, so no instance is ever needed.
   */
  private AppServerPortingUtility() {
  } // End of method.


  /**
   * write -servername-_web.xml
   */
  private static void writeWebXml(
                        String webAppPath,
                        String webXmlPath,
                        Hashtable commentFlags,
                        String serverName
                      )
  throws Exception {
    // Example: webAppPath /app and serverName x give /app/WEB-INF/x_web.xml.
    String newFile = webAppPath + File.separator + "WEB-INF" +
                     File.separator + serverName + "_web.xml";
    FileOutputStream fos = null;
    try {
      FileInputStream fis = new FileInputStream(webXmlPath);

      DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
      factory.setIgnoringElementContentWhitespace(true);
      DocumentBuilder builder = factory.newDocumentBuilder();
      // Any external entity, including the DTD named in the input's DOCTYPE, resolves to an empty
      // stream, so parsing never reads that DTD from disk or the network.
      builder.setEntityResolver(new EntityResolver() {
        public final InputSource resolveEntity(
                                   String publicIDString,
                                   String systemIDString
                                 ) {
          ByteArrayInputStream bas = new ByteArrayInputStream(new byte[0]);
          return new InputSource(bas);
        } // End of method.
      });

      //parse
      Document doc = builder.parse(fis);      

      NodeList list = null;
      Node node = null;
      NodeList nl = null;
      Element ha = null;
      String nodeName = null;

      // There is one vector per recognised web-app child element; others collects the rest so that
      // no element is dropped from the output.
      Vector displayNames = new Vector();
      Vector listeners    = new Vector();
      Vector filters      = new Vector();
      Vector filterMappings = new Vector();
      Vector contextParams  = new Vector();
      Vector servlets       = new Vector();
      Vector servletMappings   = new Vector();
      Vector sessions          = new Vector();
      Vector resourceRefs      = new Vector();
      Vector roles             = new Vector();
      Vector securityConstrts  = new Vector();
      Vector loginConfigs      = new Vector();
      Vector welcomeFileLists  = new Vector();
      Vector errorPages        = new Vector();
      Vector taglibs           = new Vector();
      Vector others            = new Vector();

      if ((list = doc.getElementsByTagName("web-app")) != null) {
        // The children of every web-app element found are pooled into the same vectors, so several
        // web-app elements merge into the single one written below.
        for(int i = 0; i < list.getLength(); ++i) {
          ha = (Element)(list.item(i));
          nl = ha.getChildNodes();
          for(int j = 0; j < nl.getLength(); ++j) {
            node = nl.item(j);
            nodeName = node.getNodeName();
            XmlWriterUtil.toString(node);

            if ("display-name".equals(nodeName)) {
              displayNames.addElement(node);
            } else if ("listener".equals(nodeName)) {
              listeners.addElement(node);
            } else if ("filter".equals(nodeName)) {
              filters.addElement(node);
            } else if ("filter-mapping".equals(nodeName)) {
              filterMappings.addElement(node);
            } else if ("servlet".equals(nodeName)) {
              servlets.addElement(node);
            } else if ("servlet-mapping".equals(nodeName)) {
              servletMappings.addElement(node);
            } else if ("taglib".equals(nodeName)) {
              taglibs.addElement(node);
            } else if ("context-param".equals(nodeName)) {
              contextParams.addElement(node);
            } else if ("session-config".equals(nodeName)) {
              sessions.addElement(node);
            } else if ("resource-ref".equals(nodeName)) {
              resourceRefs.addElement(node);
            } else if ("security-role".equals(nodeName)) {
              roles.addElement(node);
            } else if ("security-constraint".equals(nodeName)) {
              securityConstrts.addElement(node);
            } else if ("login-config".equals(nodeName)) {
              loginConfigs.addElement(node);
            } else if ("welcome-file-list".equals(nodeName)) {
              welcomeFileLists.addElement(node);
            } else if ("error-page".equals(nodeName)) {
              errorPages.addElement(node);
            } else if ("#text".equals(nodeName) || "#comment".equals(nodeName)) {
              //ignore it
            } else {
              // Whitespace text and comments are dropped above; any other node, whether an unknown
              // element or another node type such as a processing instruction, is logged and kept
              // for output at the end.
              logger.log(Level.INFO,
                     new StringBuilder( "Got unexpected node element - ")
                     .append(node.getNodeName()).toString()
              );
              others.addElement(node);
            }
          } // End of for loop.
        } // End of for loop.
 
        // The output file is created only after parsing has succeeded, so a parse error leaves any
        // existing output file as it was.
        fos = new FileOutputStream(newFile);
        PrintStream out = new PrintStream(fos);
        out.println("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
        out.println("<!DOCTYPE web-app PUBLIC \"-//Sun Microsystems, " +
                    "Inc.//DTD Web Application 2.3//EN\"  \"http://java.sun.com" +
                    "/dtd/web-app_2_3.dtd\"> "
        );
        out.println("<web-app>");

        // Groups are written in a fixed order whatever the input order: display-name,
        // context-param, filter, filter-mapping, listener, servlet, servlet-mapping,
        // session-config, welcome-file-list, error-page, taglib, resource-ref,
        // security-constraint, login-config, security-role, then the unrecognised nodes.
        printNodes(out, displayNames, null);
        printNodes(out, contextParams, null);

        // get returns null for an absent key, which writes the group uncommented; the stored value
        // is never inspected, so any value, even "false", comments the group out.
        String flag = (String)commentFlags.get("filter");
        printNodes(out, filters, flag);

        flag = (String)commentFlags.get("filter-mapping");
        printNodes(out, filterMappings, flag);

        flag = (String)commentFlags.get("listener");
        printNodes(out, listeners, flag);

        printNodes(out, servlets, null);
        printNodes(out, servletMappings, null);
        printNodes(out, sessions, null);

        printNodes(out, welcomeFileLists, null);
        printNodes(out, errorPages, null);

        printNodes(out, taglibs, (String)commentFlags.get("taglib"));

        // For this server name, the parsed resource-ref elements are ignored and two fixed
        // references carrying id attributes and a sharing scope are written in their place.
        if ("websphere".equals(serverName)) {
          StringBuilder websphereRef = new StringBuilder();
          websphereRef.append("<resource-ref id=\"mydb_ref\">")
                      .append(lineSeparator);
          websphereRef.append("<description>mydb</description>")
                      .append(lineSeparator);
          websphereRef.append("<res-ref-name>mydb</res-ref-name>")
                      .append(lineSeparator);
          websphereRef.append("<res-type>javax.sql.DataSource</res-type>")
                      .append(lineSeparator);
          websphereRef.append("<res-auth>Container</res-auth>")
                      .append(lineSeparator);
          websphereRef.append("<res-sharing-scope>Shareable</res-sharing-scope>")
                      .append(lineSeparator);
          websphereRef.append("</resource-ref>").append(lineSeparator);
          websphereRef.append(lineSeparator);

          websphereRef.append("<resource-ref id=\"csdb_ref\">")
                      .append(lineSeparator);
          websphereRef.append("<description>csdb</description>")
                      .append(lineSeparator);
          websphereRef.append("<res-ref-name>csdb</res-ref-name>")
                      .append(lineSeparator);
          websphereRef.append("<res-type>javax.sql.DataSource</res-type>")
                      .append(lineSeparator);
          websphereRef.append("<res-auth>Container</res-auth>")
                      .append(lineSeparator);
          websphereRef.append("<res-sharing-scope>Shareable</res-sharing-scope>")
                      .append(lineSeparator);
          websphereRef.append("</resource-ref>").append(lineSeparator);
          websphereRef.append(lineSeparator);

          printBuilder(out, websphereRef);

        } else if ("weblogic".equals(serverName)) {
          // This server name also ignores the parsed resource-refs; its two fixed references use
          // jdbc/-prefixed names and have no id or sharing-scope elements.
          StringBuilder weblogicRef = new StringBuilder(1024);
          weblogicRef.append("<resource-ref>")
                     .append(lineSeparator);
          weblogicRef.append(" <res-ref-name>jdbc/mydb</res-ref-name>")
                     .append(lineSeparator);
          weblogicRef.append(" <res-type>javax.sql.DataSource</res-type>")
                     .append(lineSeparator);
          weblogicRef.append(" <res-auth>Container</res-auth>")
                     .append(lineSeparator);
          weblogicRef.append("</resource-ref>")
                     .append(lineSeparator);
          weblogicRef.append(lineSeparator);

          weblogicRef.append("<resource-ref>").append(lineSeparator);
          weblogicRef.append(" <res-ref-name>jdbc/csdb</res-ref-name>")
                     .append(lineSeparator);
          weblogicRef.append(" <res-type>javax.sql.DataSource</res-type>")
                     .append(lineSeparator);
          weblogicRef.append(" <res-auth>Container</res-auth>")
                     .append(lineSeparator);
          weblogicRef.append("</resource-ref>").append(lineSeparator);

          printBuilder(out, weblogicRef);

        } else {
          // Any other server name keeps the input's resource-ref elements as parsed.
          printNodes(out, resourceRefs, null);
        } // End of if () {} else if () {} else.

        flag = (String)commentFlags.get("security-constraint");
        printNodes(out, securityConstrts, flag);

        flag = (String)commentFlags.get("login-config");
        printNodes(out, loginConfigs, flag);

        flag = (String)commentFlags.get("security-role");
        printNodes(out, roles, flag);

        printNodes(out, others, null);

        out.println("</web-app>");
      } // End of if ((list = doc.getElementsByTagName("web-app")) != null) {
    } finally {
      // Only the output stream is closed here, and a failure while closing is logged instead of
      // thrown, so it cannot replace an exception raised in the try block.
      if (fos != null) {
        try {
          fos.close();
        } catch (Exception e) {
          logger.log(Level.INFO, "Exception", e);
        }
      }
    } // End of try, finally block.
  } // End of method.


  /**
   * The builders passed in already end with line separators, so println adds one more blank line
   * after the block.
   */
  private static void printBuilder(PrintStream out, StringBuilder line) {
    out.println(line.toString());
  } // End of method.

  
  /**
   * A non-null commenter wraps the whole group in one comment pair, which is written even when vec
   * is empty, giving an empty comment. Each node is serialised separately, and every "&#10;"
   * sequence in the text is removed before the text is printed.
   */
  private static void printNodes(PrintStream out, Vector vec, String commenter) {
    if (commenter != null) {
      out.println( "<!--" );
    }
    for(int i = 0; i < vec.size(); ++i) {
      Node node = (Node)vec.elementAt(i);
      String st = XmlWriterUtil.toString(node);
      st = st.replaceAll("&#10;", "");
      out.println(st);
    } // End of for loop.
    if (commenter != null) {
      out.println( "-->");
    }
  } // End of method.


  /**
   * Expects exactly three arguments: the server name, the web application directory, and either
   * "none" or a fragment directory.
   */
  public static void main(String[] args) {
    StringBuilder msg = new StringBuilder(
                             "java AppServerPortingUtility appservername")
                           .append(lineSeparator).append(
                             "Example: java AppServerPortingUtility sun " +
                             "webdir jspc_webxml_fragmentdir");
    // A wrong argument count logs the usage text and exits with status 1 before any file is
    // touched.
    if(args.length != 3) {
      logger.log(Level.INFO, msg.toString());
      System.exit(1);
    }

    String appname = args[0];
    String webdir  = args[1];
    String webXmlFragDir = args[2];

    String webXmlFile = null;
    // With "none", the input is the application's own WEB-INF/web.xml. Otherwise MergeWebXML is
    // called with that file, generated_web.xml and web.xml from the fragment directory, and the
    // last of these becomes the input; for example, fragment directory /f gives input /f/web.xml.
    if ("none".equals(webXmlFragDir)) {
      webXmlFile = webdir + File.separator + "WEB-INF" 
                   + File.separator + "web.xml";
    } else {
      try {
        MergeWebXML.writeWebXML(
          webdir + File.separator + "WEB-INF" + File.separator + "web.xml",
          webXmlFragDir + File.separator + "generated_web.xml",
          webXmlFragDir + File.separator + "web.xml"
        );
      } catch (Exception e) {
        logger.log(Level.INFO, "Exception", e);
        System.exit(1);
      }

     webXmlFile = webXmlFragDir + File.separator + "web.xml";
    } // End of if () {} else {}.

    // Flags by server name: the first name comments out the listener, filter and filter-mapping
    // groups, the second comments out taglib, and the third comments out nothing.
    if ("sun".equals(appname)) {
      try {
        Hashtable flags = new Hashtable();
        flags.put("listener", "true");
        flags.put("filter",   "true");
        flags.put("filter-mapping", "true");

        writeWebXml(webdir, webXmlFile, flags, "sun");
      } catch (Exception e) {
        logger.log(Level.INFO, "Exception", e);
        System.exit(1);
      }
    }  else if("websphere".equals(appname)) {
      try {
        Hashtable flags = new Hashtable();
        flags.put("taglib", "true");

        writeWebXml(webdir, webXmlFile, flags, "websphere");
      } catch (Exception e) {
        logger.log(Level.INFO, "Exception", e);
        System.exit(1);
      }
    } else if ("weblogic".equals(appname)) {
      try {
        Hashtable flags = new Hashtable();
        writeWebXml(webdir, webXmlFile, flags, "weblogic");
      } catch (Exception e) {
        logger.log(Level.INFO, "Exception", e);
        System.exit(1);
      }
    } else {
      // The server name is checked only after the merge step above has run, so with a fragment
      // directory the merge call has already been made even when the name is rejected here.
      logger.log(Level.INFO, new StringBuilder("Invalid appname ")
                 .append(appname).toString());
      System.exit(1);
    }
  } // End of main method.
} // End of class.
