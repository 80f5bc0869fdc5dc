/*
 * Finds resource keys defined more than once across the resource XML files listed in a config
 * file. main reads the config's conf elements, resolves each xmlfile path through getRealFilename,
 * requires every file to exist, and collects those whose path contains "_resource".
 * checkResourceFile then records the first file seen for each ARM_ID and ARM_LABEL_KEY value in
 * static maps and notes any later repeats. The duplicates are logged, and the exit code is 1 if
 * any were found or an error occurred, and 0 otherwise.
 */
package com.rennero.raymedi.common.util;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class CheckDuplicateResource {
  private static Logger logger = Logger.getLogger("CheckDuplicateResource.class");
  private final static String fileSeparator = System.getProperty("file.separator");
  /**
   * Static state filled by main and checkResourceFile within one run. IDs and label keys share the
   * duplicates map, keyed by the repeated value.
   */
  private static ArrayList resourceConfigs = new ArrayList();
  private static HashMap armIdFiles = new HashMap();
  private static HashMap labelKeyFiles = new HashMap();
  private static HashMap duplicates = new HashMap();

  public CheckDuplicateResource() {
  }

  public void checkDulicate(String filename) {
  }

  /**
   * Reads every row element of one resource file and checks its ARM_ID and ARM_LABEL_KEY against
   * all files read before it.
   */
  private static void checkResourceFile(File file) throws Exception {
    String parentFile = file.getParent();
    FileInputStream in = null;
    try {
      in = new FileInputStream(file);
      DocumentBuilderFactory docBuilderFactory = DocumentBuilderFactory.newInstance();
      docBuilderFactory.setIgnoringElementContentWhitespace(true);
      docBuilderFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
      docBuilderFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
      DocumentBuilder db = docBuilderFactory.newDocumentBuilder();
      Document doc = db.parse(in);

      NodeList confNodes = doc.getElementsByTagName("row");
      File file1 = null;
      Element conf = null;

      if (confNodes != null) {
        for (int i = 0; i < confNodes.getLength(); i++) {
          conf = (Element)confNodes.item(i);

          String idId = conf.getAttribute("ARM_ID");
          String labelKey = conf.getAttribute("ARM_LABEL_KEY");

          // The first file seen for a key is kept. Each later repeat overwrites the duplicates
          // entry with "current and first", so a key seen three times reports only the last pair.
          // A repeat inside the same file names that file twice.
          if (armIdFiles.get(idId) == null) {
            armIdFiles.put(idId, file);
          } else {
            file1 = (File)armIdFiles.get(idId);
            duplicates.put(idId, file + " and " + file1.getPath());
          }

          if (labelKeyFiles.get(labelKey) == null) {
            labelKeyFiles.put(labelKey, file);
          } else {
            file1 = (File)labelKeyFiles.get(labelKey);
            duplicates.put(labelKey, file + " and " + file1.getPath());
          }
        }
      }
    }
    catch (Exception ex) {
      throw ex;
    }
    finally {
      try {
        if (in != null) {
          in.close();
        }
      } catch (Exception e) {
        logger.log(Level.INFO, "Exception", e);
      }
    }
  }

  /**
   * Fills in the #prodname# and #dbname# placeholders from ConnectionUtil. A placeholder is
   * replaced only when it is not at index 0, so "#dbname#_x.xml" stays unchanged, while
   * "a/#dbname#_x.xml" is filled in.
   */
  public static String getRealFilename(String fileName) {
    if (fileName.indexOf("#prodname#") > 0) {
      fileName = fileName.replaceAll("#prodname#", ConnectionUtil.baseProduct);
    }
    if (fileName.indexOf("#dbname#") > 0) {
      fileName = fileName.replaceAll("#dbname#", ConnectionUtil.getDatabaseTypeName());
    }
    return fileName;
  }

  public static void main(String[] args) {
    String filename = args[0];
    try {
      File file = new File(filename);

      String parentFile = file.getParent();

      if (parentFile == null) {
        parentFile = ".";
      }

      FileInputStream in = null;
      try {
        in = new FileInputStream(file);
        DocumentBuilderFactory docBuilderFactory = DocumentBuilderFactory.newInstance();
      docBuilderFactory.setIgnoringElementContentWhitespace(true);
        docBuilderFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
        docBuilderFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        DocumentBuilder db = docBuilderFactory.newDocumentBuilder();
        Document doc = db.parse(in);

        NodeList confNodes = doc.getElementsByTagName("conf");
        File xfile = null;
        Element conf = null;
        HashMap resourceCofig = null;

        if (confNodes != null) {
          for (int i = 0; i < confNodes.getLength(); i++) {
            conf = (Element)confNodes.item(i);

            String id = conf.getAttribute("name");
            String className = conf.getAttribute("class");
            String xmlfilePath = conf.getAttribute("xmlfile");

            xmlfilePath = getRealFilename(xmlfilePath);

            if (id == null) {
              throw new Exception("name property should not be null");
            }

            if (className == null) {
              throw new Exception("class property should not be null");
            }

            if (xmlfilePath == null) {
              throw new Exception("xmlfile property should not be null");
            }

            xfile = new File(parentFile + fileSeparator + xmlfilePath);

            if (!xfile.exists()) {
              throw new Exception("Xml file " + xfile + " not found.");
            }

            // The marker must appear after index 0 of the resolved path. Other existing files pass
            // the existence check but are not scanned.
            if (xmlfilePath.indexOf("_resource") > 0) {
              resourceCofig = new HashMap();
              resourceCofig.put("name", id);
              resourceCofig.put("xfile", xfile);
              resourceConfigs.add(resourceCofig);
            }
          }
        }
      } catch (Exception ex) {
        throw ex;
      } finally {
        try {
          if (in != null) {
            in.close();
          }
        }
        catch (Exception e) {
          logger.log(Level.INFO, "Exception", e);
        }
      }

      HashMap resourceCofig = null;
      // Resource files are scanned in config order, so the earlier-listed file is the one reported
      // second in each duplicate pair.
      for (int i = 0; i < resourceConfigs.size(); i++) {
        resourceCofig = (HashMap)resourceConfigs.get(i);
        checkResourceFile((File)resourceCofig.get("xfile"));
      }

      int cnt = duplicates.size();
      Set set = duplicates.keySet();

      for (Iterator itr = set.iterator(); itr.hasNext(); ) {
        String key = (String)itr.next();
        logger.log(Level.INFO, "  key=" + key + " duplicate in " + duplicates.get(key));

      }

      // The exit code reflects the number of distinct duplicated keys: any such key gives status
      // 1.
      if (cnt > 0) {
        logger.log(Level.INFO, "Total count: " + cnt);
        System.exit(1);
      }
      System.exit(0);
    }
    catch (Exception e) {
      logger.log(Level.SEVERE, "Exception", e);
      System.exit(1);
    }
  }
}
