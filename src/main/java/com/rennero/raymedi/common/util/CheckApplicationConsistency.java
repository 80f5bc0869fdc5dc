/*
 * Checks a product tree for views that are created in more than one patch script, and can also
 * check that the schema dictionary files named in a properties file parse without errors. main
 * seeds the patchSqlFiles queue with two common view scripts, then calls checkFiles on the master
 * patch config. checkFiles and processFile each handle one file and then call the next queued
 * file, so the two TreeSet queues and the nine view maps act as state shared across a chain of
 * recursive calls. When both queues are empty, checkAllDuplicates logs every view name that is
 * recorded against two or more distinct files, per product and database.
 */
package com.rennero.raymedi.common.util;

import com.rennero.raymedi.common.schema.SchemaXmlParser;

import java.io.File;
import java.io.FileInputStream;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Properties;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class CheckApplicationConsistency {

  private static Logger logger = Logger.getLogger("CheckApplicationConsistency.class");
  
  public static final String fileSeparator = System.getProperty("file.separator");
  private Properties properties = new Properties() ;
  /**
   * Absolute path given by -prod_dir. Only main sets it, and toRelativePath calls indexOf with it,
   * so main must run before checkFiles or processFile.
   */
  private static String prodDir = null;
  
  /**
   * Loads the properties file, then parses each comma-separated entry of schema.list, resolved
   * against the properties file's directory, into one shared applicationSchema map. The
   * schema.list key must be present, because its value is split without a null check.
   */
  public void checkAppConsistency(String propertyFileName) throws Exception {
    
    String schema_file = null;
    LinkedHashMap applicationSchema = new LinkedHashMap();
    try {
      File file = new File(propertyFileName);
      properties.load(new FileInputStream(file));
      
      logger.log(Level.INFO,"allprop=" + properties );
      String parentFile = file.getParent();
      
      if (parentFile == null) {
        parentFile = ".";
      }
      
       // Parse errors are judged once, from throw_error_count, after every listed schema file has
       // been parsed.
       SchemaXmlParser.throw_exception = false;
      String allschemaList = properties.getProperty("schema.list");
      
      String schemaList[] = allschemaList.split(",") ;
       for (int j =0; j < schemaList.length; j++) {
         schema_file = parentFile +fileSeparator+ schemaList[j];
         logger.log(Level.INFO,"parsing " + schema_file);
         SchemaXmlParser.parseDataDictionary(schema_file, applicationSchema);
       }
      
      if (SchemaXmlParser.throw_error_count != 0) {
        throw new Exception("Please do fix the SchemaXmlParser error to proceeed.");
      }
    } catch (Exception e) {
      throw e;
    }
  }
    
    
  /**
   * Nine maps, one for each product (DE, RPOS6, RPOS7) and database (Oracle, MySQL, DB2) pair.
   * Each maps an uppercased view name to the set of relative file paths that create it.
   */
  private HashMap<String, TreeSet<String>> deOracleViews = new HashMap<String, TreeSet<String>>(500);
  private HashMap<String, TreeSet<String>> deMysqlViews = new HashMap<String, TreeSet<String>>(500);
  private HashMap<String, TreeSet<String>> deDb2Views = new HashMap<String, TreeSet<String>>(500);

  private HashMap<String, TreeSet<String>> rpos6OracleViews = new HashMap<String, TreeSet<String>>(500);
  private HashMap<String, TreeSet<String>> rpos6MysqlViews = new HashMap<String, TreeSet<String>>(500);
  private HashMap<String, TreeSet<String>> rpos6Db2Views = new HashMap<String, TreeSet<String>>(500);

  private HashMap<String, TreeSet<String>> rpos7OracleViews = new HashMap<String, TreeSet<String>>(500);
  private HashMap<String, TreeSet<String>> rpos7MysqlViews = new HashMap<String, TreeSet<String>>(500);
  private HashMap<String, TreeSet<String>> rpos7Db2Views = new HashMap<String, TreeSet<String>>(500);

  /**
   * Work queues drained by pollFirst. As TreeSets they hand files out in sorted order, and a file
   * queued twice is processed once.
   */
  private TreeSet<String> defaultValueUpdateFiles = new TreeSet<String>();
  private TreeSet<String> patchSqlFiles = new TreeSet<String>();


  /**
   * Parses a config file's conf elements and queues each referenced file that exists, sorting it
   * by its class attribute. It then processes exactly one queued file, choosing a
   * DefaultValueUpdate file first (re-read as another config), then a PatchSQL file, and otherwise
   * runs the duplicate report. The parser is built on the first call and reused by the later
   * recursive calls.
   */
  public void checkFiles(String patch_all_config_xml) {
    Document doc = null ;
    NodeList nodes = null ;
    Element element = null ;
    int len =0;
    
    try {
      if (documentBuilderFactory == null) {
        documentBuilderFactory = DocumentBuilderFactory.newInstance();
        documentBuilderFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
        documentBuilderFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        documentBuilder = documentBuilderFactory.newDocumentBuilder();
      }
      
      File xmlFile = new File(patch_all_config_xml);  

      doc = documentBuilder.parse(xmlFile);
      nodes = doc.getElementsByTagName("conf"); 
      len = nodes.getLength(); 
      
      for(int i = 0; i < len; i++){
        element = (Element)nodes.item(i);         
        String className = element.getAttribute("class");      
        String xmlfile = element.getAttribute("xmlfile");
        
        String tempParentFile = xmlFile.getParent();
        String tempFile = null;
        // Generated per-database names are mapped to their source file. For example,
        // "output/#dbname#_view.xml" becomes "view.xml" in the config file's directory.
        if (xmlfile.contains("#dbname#")) {
          //this could be create view file.
          logger.log(Level.INFO, "processing #dbname# file " + tempParentFile+"/"+xmlfile);
          tempFile = tempParentFile + "/"+xmlfile.replace("output/", "").replace("#dbname#_", "");
          logger.log(Level.INFO, "modified file to be processed to find create view is " + tempFile);
        } else {
          tempFile = tempParentFile + "/"+xmlfile;
        }
        
        File file = new File(tempFile );
        
        // A missing file is logged and skipped, so it never reaches the view maps.
        if (file.exists()) {
          logger.log(Level.INFO, "about to process " +tempFile+" as it exists.");
          // Entries whose class is anything other than these two are ignored even when the file
          // exists.
          if ("com.rennero.raymedi.common.util.PatchSQL".equals(className)) {
            logger.log(Level.INFO, "aading to process file lsit" +tempFile+" as it exists.");
            patchSqlFiles.add(tempFile) ;
          } else if ("com.rennero.raymedi.common.util.DefaultValueUpdate".equals(className)) {
            logger.log(Level.INFO, "adding to process file list " + tempFile+" as it exists.");
             defaultValueUpdateFiles.add(tempFile);
          }
        } else {
          logger.log(Level.INFO, toRelativePath(file.getAbsolutePath()) + " does not exist, hence it is not processed. xmlfile attribute = "+ element.getAttribute("xmlfile") +" file name = "+patch_all_config_xml);
        }
      }   
      
      // Drives the chain: each call consumes one queued file and recurses, and the report runs
      // only when both queues are empty.
      if (defaultValueUpdateFiles.size() > 0) {
        checkFiles(defaultValueUpdateFiles.pollFirst());
      } else if (patchSqlFiles.size() > 0) {
        processFile(patchSqlFiles.pollFirst());
      } else {
        //process the duplicate
        checkAllDuplicates();
      }
      return;
    } catch (Exception e) {
      // An exception ends the chain here, so the remaining queued files and the duplicate report
      // are skipped.
      logger.log(Level.INFO, " exception ", e);
    }
  } 
  
  /**
   * Reads every query in a patch SQL file through QueryManager with the oracle setting. For each
   * CREATE OR REPLACE VIEW statement it records the view against the products named in BASEPRODUCT
   * and the database named in PRODUCT. It then continues the chain with the next patch file, or
   * runs the report.
   */
  public void processFile (String fileName) {
     
    try {
      QueryManager queryManager =  new QueryManager(fileName, "oracle", false);
      TreeMap query_container = queryManager.getQueries();
      Hashtable tab ;
      
      for (Iterator itr = query_container.keySet().iterator(); itr.hasNext();) {
        Object key = itr.next() ;
        tab = (Hashtable) query_container.get(key);
        
        String query = (String) tab.get("QUERY");
        if (CommonUtil.isNotNull(query)) {
          String uQuery = query.trim().toUpperCase();
          if (uQuery.startsWith("CREATE OR REPLACE VIEW ")) {
            // Statements are uppercased first, so "create or replace view v_emp as select ..."
            // yields viewName "V_EMP", the first space-separated token after the prefix.
            String viewquery = uQuery.substring("CREATE OR REPLACE VIEW ".length()).trim();
            String []arrStr = viewquery.split(" ");
            String viewName = arrStr [0];
            logger.log(Level.INFO," view name = "+viewName);
            String baseProduct = (String) tab.get("BASEPRODUCT");
            String currentProduct = (String) tab.get("PRODUCT");
            if (CommonUtil.isNotNull(baseProduct)) {
              logger.log(Level.INFO, "baseproduct for "+viewName +" in file "+ fileName + " is "+baseProduct);
              baseProduct = baseProduct.toUpperCase();
              // The product code must be enclosed in commas, as in ",RPOS6,". Only the first match
              // in DE, RPOS6, RPOS7 order is used, so ",DE,RPOS7," records the view under DE
              // alone.
              if (baseProduct.contains(",DE,")) {
                distributeView (viewName, fileName, currentProduct, deOracleViews,deMysqlViews, deDb2Views);
              } else if (baseProduct.contains(",RPOS6,")) {
                distributeView (viewName, fileName, currentProduct, rpos6OracleViews,rpos6MysqlViews, rpos6Db2Views);
              } else if (baseProduct.contains(",RPOS7,")) {
                distributeView (viewName, fileName, currentProduct, rpos7OracleViews,rpos7MysqlViews, rpos7Db2Views);
              }
            } else {
              logger.log(Level.INFO, "baseproduct for "+viewName +" in file "+ fileName + " is null, hence considering it for all products"	);
              //assuming this is valid in all products
              distributeView (viewName, fileName, currentProduct, deOracleViews,deMysqlViews, deDb2Views);
              distributeView (viewName, fileName, currentProduct, rpos6OracleViews,rpos6MysqlViews, rpos6Db2Views);
              distributeView (viewName, fileName, currentProduct, rpos7OracleViews,rpos7MysqlViews, rpos7Db2Views);
            }
          } else {
            logger.log(Level.INFO, "query in order "+key +" in file "+ fileName + " is not a view");
          }
        } else {
          logger.log(Level.INFO, "invalid query in order "+key +" in file "+ fileName) ;
        }
      }
      
      // Continues with the next queued patch file.
      if (patchSqlFiles.size() > 0) {
        processFile(patchSqlFiles.pollFirst());
      } else {
        //process the duplicate
        checkAllDuplicates();
      }
      return;
    } catch (Exception e) {
      logger.log(Level.INFO, " exception ", e);
    }
  } 

  /**
   * Logs nine reports in a fixed order: each product in turn, with Oracle, MySQL and DB2 inside
   * it.
   */
  private void checkAllDuplicates() {
    reportDuplicates("DE", "ORACLE", deOracleViews);
    reportDuplicates("DE", "MYSQL", deMysqlViews);
    reportDuplicates("DE", "DB2", deDb2Views);

    reportDuplicates("RPOS6", "ORACLE", rpos6OracleViews);
    reportDuplicates("RPOS6", "MYSQL", rpos6MysqlViews);
    reportDuplicates("RPOS6", "DB2", rpos6Db2Views);

    reportDuplicates("RPOS7", "ORACLE", rpos7OracleViews);
    reportDuplicates("RPOS7", "MYSQL", rpos7MysqlViews);
    reportDuplicates("RPOS7", "DB2", rpos7Db2Views);
  }
  
  /**
   * Logs each view that maps to more than one file. The MessageFormat placeholders follow the
   * array order: {0} is the view, {1} the product, {2} the database and {3} the file set. If no
   * view qualifies, one "No duplicate" line is logged instead.
   */
  private static void reportDuplicates(String product, String db,
      HashMap<String, TreeSet<String>> views) {
    
    logger.log(Level.INFO, "Trying to find duplicates for {0} in {1} :",new String[]{product, db});
    TreeSet<String> tmp;
    boolean duplicateFound = false;
    for (String viewName : views.keySet()) {
      tmp = views.get(viewName);
      // The set holds distinct paths, so a view created twice in the same file does not count as a
      // duplicate.
      if (tmp.size() > 1) {
        logger.log(Level.INFO, "product {1} in DB {2} has duplicated view {0} in files : {3} ", new String[]{viewName, product, db, tmp.toString()});
        duplicateFound = true;
      }
    }
    
    if (!duplicateFound) {
      logger.log(Level.INFO, "No duplicate views for {0} in {1} :",new String[]{product, db});
    }
  }

  /**
   * Chooses which of one product's three database maps receive the view. An empty PRODUCT (as
   * judged by CommonUtil.isNotNull) or "ALL" goes to all three. Otherwise the first of ORACLE,
   * MYSQL or DB2 found in the uppercased value wins, and any other value records nothing.
   */
  private void distributeView(String viewName, String fileName, String product, 
                              HashMap<String, TreeSet<String>> oraViews, HashMap<String, TreeSet<String>> mysqlViews, HashMap<String, TreeSet<String>> db2views) {
    if (!CommonUtil.isNotNull(product) || "ALL".equalsIgnoreCase(product)) {
      recordView(viewName, fileName,oraViews);
      recordView(viewName, fileName,mysqlViews);
      recordView(viewName, fileName,db2views);
    } else if (product.trim().toUpperCase().contains("ORACLE")){
      recordView(viewName, fileName,oraViews);
    } else if (product.trim().toUpperCase().contains("MYSQL")){
      recordView(viewName, fileName,mysqlViews);
    } else if (product.trim().toUpperCase().contains("DB2")){
      recordView(viewName, fileName,db2views);
    }
  }
  
  /**
   * Creates the view's file set on first sight, then adds the file's relative path.
   */
  private void recordView(String viewName, String fileName, HashMap<String, TreeSet<String>> productViews) {
    String relativePath = toRelativePath(fileName);
    TreeSet<String> tmp ;
    
    if ((tmp = productViews.get(viewName))==null) {
      tmp = new TreeSet<String>();
      productViews.put(viewName, tmp);
    }
    
    //store the file name as a path relative to the product directory
    tmp.add(relativePath);
  }

  /**
   * Created lazily by the first checkFiles call and shared by all the recursive calls that follow.
   */
  private DocumentBuilderFactory documentBuilderFactory = null;
  private DocumentBuilder documentBuilder = null;
  
  /**
   * Strips the prodDir prefix only when the path starts with it, so "<prodDir>/web/a.xml" becomes
   * "/web/a.xml". It then removes the WEB-INF segment that is reached through the PATCHES
   * directory; the pattern is a regular expression, so each dot in it matches any character.
   */
  private static String toRelativePath(String fileName){
    
    if (fileName.indexOf(prodDir) == 0) {
      fileName = fileName.substring(prodDir.length());
    }
    fileName =  fileName.replaceAll("/dev_help/PATCHES/../../web/WEB-INF/", "");
    return fileName;
  }
  
  public static void main(String[] args) throws Exception {
    CheckApplicationConsistency cac = null ;
    int len  = args.length;
    String usage = "java CheckApplicationConsistency"+" -prop <patch_prop> -prod_dir <ExampleCorp directory>";
    
    // Exactly four arguments are required: the two flags and their values.
    if (len != 4) {
      logger.log(Level.INFO, usage);
      System.exit(1);
    }
    
    String propfile = null;
    File prod_dir = null;
    
    for (int i=0; i < args.length; i++) {
      if ("-prop".equalsIgnoreCase(args[i])) {
        propfile = args[i+1];
      }
      // Unlike -prop, this flag is matched case-sensitively.
      if (args[i].equals("-prod_dir")) {
        prod_dir = new File(args[i+1]);
        prodDir = prod_dir.getAbsolutePath();
      }
    } 
    
    if (propfile == null) {
      logger.log(Level.INFO, usage);
      System.exit(1);
    }
    
    if (prod_dir == null || !prod_dir.exists()) {
      logger.log(Level.INFO, "Please specify proper directory name");
      System.exit(1);
    }
    
    cac = new CheckApplicationConsistency(); 

    try {
      //process all the view files, view files are to be processed with different way.
      //the common view files are added separately.
      cac.patchSqlFiles.add(prodDir+"/web/common_web/sqlscript/create_common_view.xml");
      cac.patchSqlFiles.add(prodDir+"/web/common_web/sqlscript/tfw_view.xml");
      cac.checkFiles(prodDir+"/dev_help/PATCHES/patch_all_config.xml");
    } catch (Exception e) {
      logger.log(Level.INFO, "Exception",e);
      System.exit(1);
    }
  }
}
