/*
 * Compares table definitions read from data-dictionary XML files against the tables crawled from a
 * live database, and writes the differences as an HTML table. main loads a properties file and
 * parses every XML file named in it into one map. It then opens a JDBC connection from the
 * property settings, crawls that schema into a second map, and hands both maps to writeDiffReport.
 * writeDiffReport walks the XML tables in map order and looks each one up by name in the database
 * map. For each match it gathers notes on missing columns, datatype or varchar length differences
 * and default values into one report row. Bad arguments, an unreadable properties file, or an
 * exception while parsing, crawling or writing end the process with status 1.
 */
package com.rennero.raymedi.common.util;

import com.rennero.raymedi.common.schema.DBSchemaCrawler;
import com.rennero.raymedi.common.schema.SchemaUtil;
import com.rennero.raymedi.common.schema.SchemaXmlParser;
import com.rennero.raymedi.common.schema.XColumn;
import com.rennero.raymedi.common.schema.XTable;

import java.io.BufferedWriter;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.sql.Connection;
import java.sql.DriverManager;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * SchemaDiffReport: This class reads the tables described in the data
 * dictionary xml files and compares them with the schema of a database,
 * writing the differences as an html report.
 *
 * The database is considered the reference.
 *
 * Usage:
 *
 * $ java SchemaDiffReport schemadiff.properties outfile
 *
 */

public final class SchemaDiffReport {

  private static Logger logger = Logger.getLogger("SchemaDiffReport.class");
  private static final String lineSeparator = System
      .getProperty("line.separator");
  /**
   * Shared by every report row: "even" rows get a light grey background, "odd" rows get none, and
   * both set the same height, padding and font.
   */
  private static String cssStyle = " table.mars tr.even "
      + "{height: 20px;padding-left: 3px;font-family: Verdana, Arial, Helvetica, "
      + "sans-serif;font-size: 10px;color: #000000;background-color: #EFEFEF;}"
      + "table.mars tr.odd {height: 20px;padding-left: 3px;font-family: Verdana, "
      + "Arial, Helvetica, sans-serif;font-size: 10px;color: #000000;}";

  private SchemaDiffReport() {
  }

  /**
   * Writes the report to filename, replacing any existing file. xlst holds the XML XTables, and
   * lst holds database table maps keyed by table name. Every per-database loop runs only for idx
   * 0, so only lst[0] is read. sb[0] holds the cell text for the current table and is reset for
   * each table.
   */
  private static void writeDiffReport(String filename, LinkedHashMap xlst,
      LinkedHashMap lst[]) {
    BufferedWriter fw = null;

    int idx = 0;
    StringBuilder sb[] = new StringBuilder[1];
    for (idx = 0; idx <= 0; idx++) {
      sb[idx] = new StringBuilder();
    }

    try {
      fw = new BufferedWriter(new FileWriter(filename));

      fw.write("<style>");
      fw.write(cssStyle);
      fw.write("</style>");
      fw.write(lineSeparator);
      fw.write("<table class=mars>");

      // Write First row of the table
      // ==============================

      fw.write("<tr>");
      fw.write("<td>");
      fw.write("Xml table");
      fw.write("</td>");

      // sb[0] is still empty here, so the header's second cell is blank.
      for (idx = 0; idx <= 0; idx++) {
        fw.write("<td>");
        fw.write(sb[idx].toString());
        fw.write("</td>");
      }
      fw.write("</tr>");

      // Main stuff below.
      // =================

      int doDOMCompare = 0;

      int rowNum = 0;
      String tableName = "";
      XTable t1 = null;
      XTable t2 = null;
      Iterator iter = null;
      String[] classNames = { "odd", "even" };

      boolean found = false;

      // Cleared for each table. A column name mapped to TRUE marks a column present in the
      // database table, and a key "name.idx.column_notfound" holds the message for a missing
      // column.
      HashMap columnFlags = new HashMap();
      String column_name = null;
      XColumn c1 = null;
      XColumn c2 = null;

      // Write the difference between the xml and the db1.
      // ===================================================

      String key = null;
      iter = xlst.keySet().iterator();

      while (iter.hasNext()) {
        key = (String) iter.next();
        t1 = (XTable) xlst.get(key);
        // The database lookup uses the XTable's own name, not the key it is stored under in xlst.
        tableName = t1.name;
        found = false;

        // Look the table up in each database.

        for (idx = 0; idx <= 0; idx++) {
          sb[idx].setLength(0);

          t2 = (XTable) lst[idx].get(tableName);
          // found stays false for a table missing from the database, so no row is written for it
          // and the "Not found." text is never output.
          if (t2 == null) {
            sb[idx].append("Not found.");
          } else {
            found = true;
            sb[idx].append("Found");
            sb[idx].append("<br>");

            // Check if every column stuff is fine

            Iterator columns = t1.ht_column.keySet().iterator();
            columnFlags.clear();
            while (columns.hasNext()) { // Loop For XColumns
              column_name = (String) columns.next();
              c1 = (XColumn) t1.ht_column.get(column_name);
              c2 = (XColumn) t2.ht_column.get(column_name);

              // A missing column skips the type and default checks. Its stored message is only
              // emitted by the second pass below.
              if (c2 == null) {
                columnFlags.put(column_name + "." + idx + ".column_notfound",
                    "Column '" + column_name + "' is not found in table "
                        + tableName);
                continue;
              }
              columnFlags.put(column_name, Boolean.TRUE);

              // Only a warning: the comparison still goes on with this datatype value.
              if (c1.datatype == null || "null".equals(c1.datatype)) {
                sb[idx].append("WARNING: datatype is '" + c1.datatype
                    + "' for the table:" + tableName + " column:" + c1.name
                    + "  (debug info: xt_column_name=" + column_name);
                sb[idx].append("<br>");
                sb[idx].append(lineSeparator);
              }

              // Assume a mismatch until the types are found equal ignoring case, or until both map
              // to the same compatible datatype.
              doDOMCompare = 1;

              if (c2.datatype.equalsIgnoreCase(c1.datatype)) {
                // Source and destination datatype are same.
                doDOMCompare = 0;
                logger.log(Level.FINE, "... donothing...");
              } else {
                if (SchemaUtil.compatibleDatatype(c2.datatype)
                    .equalsIgnoreCase(
                        SchemaUtil.compatibleDatatype(c1.datatype))) {
                  // Source and destination datatype
                  // are equivalent.
                  doDOMCompare = 0;
                  logger.log(Level.FINE, "... donothing...");
                }
              }

              if (doDOMCompare == 1) {

                String a = SchemaUtil.compatibleDatatype(c2.datatype);
                String b = SchemaUtil.compatibleDatatype(c1.datatype);
                boolean datatypeNotMatched = true;

                // a comes from the database column and b from the XML column. For example,
                // database varchar(50) and XML varchar(100) give i1=50 and i2=100, so the length
                // warning is written. XML varchar(30) instead falls through to the generic "data
                // type differs" note.
                if (a.startsWith("varchar") && b.startsWith("varchar")) {

                  // Takes the text between the first '(' and the first ')'. If either part is
                  // absent or not numeric, substring or parseInt throws, and the outer catch
                  // rethrows that as a RuntimeException.
                  String a1 = a.substring(a.indexOf('(') + 1, a.indexOf(')'));
                  int i1 = Integer.parseInt(a1);
                  String b1 = b.substring(b.indexOf('(') + 1, b.indexOf(')'));
                  int i2 = Integer.parseInt(b1);
                  if (i2 >= i1) {
                    sb[idx].append("WARNING: datalength of the "
                        + "xt varchar exceeds. " + b1 + " Vs. " + a1 + " ");

                    sb[idx].append("Column '" + column_name + "' datatype='"
                        + c2.datatype + "' vs. '" + c1.datatype + "' ");

                    sb[idx].append("<br>");
                    sb[idx].append(lineSeparator);
                    datatypeNotMatched = false;
                  }
                }

                String ssign1 = SchemaUtil.getSignString(c2.unsigned);
                String ssign2 = SchemaUtil.getSignString(c1.unsigned);

                // Reached for every mismatch except a varchar pair whose XML length is at least
                // the database length.
                if (datatypeNotMatched) {
                  sb[idx].append(" Column '" + column_name
                      + "' data type differs. " + "'" + c2.datatype + "' "
                      + ssign1 + "  Vs. " + "'" + c1.datatype + "' " + ssign2
                      + "  [ " + SchemaUtil.compatibleDatatype(c2.datatype)
                      + " Vs.    " + SchemaUtil.compatibleDatatype(c1.datatype)
                      + " ] ");

                  sb[idx].append("<br>");
                  sb[idx].append(lineSeparator);
                }
              }

              // Check the default value.

              if (!CheckSchema.checkDefaultValue(c1, c2)) {
                String dv1 = c2.default_value;
                if (dv1 == null) {
                  dv1 = "(null)";
                }
                String dv2 = c1.default_value;
                if (dv2 == null) {
                  dv2 = "(null)";
                }

                sb[idx].append("Column '" + column_name + "[" + c1.datatype
                    + "] ' default value differs. " + "\"" + dv1 + "\" Vs. "
                    + "\"" + dv2 + "\" ");

                sb[idx].append("<br>");
                sb[idx].append(lineSeparator);
              }

            } // Loop For XColumns

            // A second pass in XML column order, so the missing-column messages follow all type
            // and default notes in the cell.
            Iterator xt_columns = t1.ht_column.keySet().iterator();
            while (xt_columns.hasNext()) {
              // Report the xml columns that are
              // not found in the database table
              // =========================================

              column_name = (String) xt_columns.next();
              Boolean val = (Boolean) columnFlags.get(column_name);
              if (val != null && val.equals(Boolean.TRUE)) {
                continue;
              }

              // Runs once. The message key is built from idx, the database index, not from k.
              for (int k = 0; k <= 0; k++) {

                String s = null;
                s = (String) columnFlags.get(column_name + "." + idx
                    + ".column_notfound");
                if (s == null) {
                  continue;
                }
                sb[idx].append(s);

                sb[idx].append("<br>");
                sb[idx].append(lineSeparator);

              }
            }
          }
        }

        // rowNum is toggled before it is used, so the first written row gets "even", and rows
        // alternate after that.
        if (found) {
          // Write A row of the table
          // ==============================
          if (rowNum == 0) {
            rowNum = 1;
          } else {
            rowNum = 0;
          }
          fw.write("<tr class=" + classNames[rowNum] + ">");
          fw.write(lineSeparator);
          fw.write("<td valign=top>");
          fw.write(tableName);
          fw.write("</td>");

          for (idx = 0; idx <= 0; idx++) {
            fw.write("<td valign=top>");
            fw.write(sb[idx].toString());
            fw.write("</td>");
          }
        }

      }// while

      fw.write("</table>");

    }// try
    catch (Exception e) {
      logger.log(Level.INFO, "Exception", e);
      throw new RuntimeException(e);
    } finally {
      if (fw != null) {
        try {
          fw.close();
        } catch (Exception e) {
          logger.log(Level.INFO, "Exception", e);
        }
      }

    }

  }

  /**
   * Needs exactly two arguments: the path of the properties file and the path of the output HTML
   * file.
   */
  public static void main(String argv[]) {

    int argc = 0;
    String usage = "Usage: java SchemaDiffReport schemadiff.properties outfile";
    if (argv.length != 2) {

      logger.log(Level.INFO, usage);
      System.exit(1);
    }

    String propertiesUrl = argv[argc++];
    String output = argv[argc++];

    Properties p = new Properties();
    try {
      p.load(new FileInputStream(propertiesUrl));
    } catch (Exception e) {
      logger.log(Level.INFO, "Exception", e);
      System.exit(1);
    }

    // ===============================================

    SetupConfig.connection_standalone = true;
    Connection c_schema1 = null;
    Connection c_schema2 = null;
    // These regular expressions go to the crawler. The exclude pattern drops names that start with
    // CTX, DR$, SYS_, BIN$, view_ or VIEW_.
    String schema_include = ".*";
    String schema_exclude = "CTX.*|DR\\$.*|SYS_.*|BIN\\$.*|view_.*|VIEW_.*";
    String[] types = DBSchemaCrawler.DEFAULT_TYPES;
    LinkedHashMap ht_schema_tables1 = new LinkedHashMap();
    LinkedHashMap ht_schema_tables2 = new LinkedHashMap();
    LinkedHashMap ht_xtable_tables = new LinkedHashMap();

    //  To get the schema the database.
    // =================================
    try {
      Vector v = new Vector();
      // A comma-separated list of XML file paths. The tokens are not trimmed. If the property is
      // absent, no XML tables are loaded and the report has only its header row.
      String schemaList = p.getProperty("schema.list");

      if (schemaList != null) {
        StringTokenizer st = new StringTokenizer(schemaList, ",");
        while (st.hasMoreElements()) {
          v.addElement((String) st.nextElement());
        }
      }

      String xmlfile = null;
      for (int i = 0; i < v.size(); i++) {
        xmlfile = (String) v.elementAt(i);
        // Every file fills the same ht_xtable_tables map.
        SchemaXmlParser.parseDataDictionary(xmlfile, ht_xtable_tables);
      }

      c_schema1 = ConnectionUtil.getConnection();

      // The connection settings come from p through DatabaseUtil with an empty prefix.
      // databaseType must parse as an int; otherwise NumberFormatException leads to exit 1.
      Properties smp = DatabaseUtil.getConnectionStringProperties(p, "");
      Class.forName(smp.getProperty("driverName"));
      c_schema2 = DriverManager.getConnection(smp.getProperty("url"),
          smp.getProperty("userName"), smp.getProperty("password"));
      int dbType = Integer.parseInt(smp.getProperty("databaseType"));
      String schemaName = smp.getProperty("db_name");
      // Database type 2 is crawled with a wildcard schema name.
      if (dbType == 2) {
        schemaName = "%";
      }

      DBSchemaCrawler.getInfo(c_schema2, dbType, ht_schema_tables2, schemaName,
          types, schema_include, schema_exclude);

      logger.log(Level.INFO, "ht_xtable_tables= " + ht_xtable_tables);
      logger.log(Level.INFO, "ht_schema_tables1 = " + ht_schema_tables1);
      logger.log(Level.INFO, "ht_schema_tables2 = " + ht_schema_tables2);
      logger.log(Level.INFO, "");
      logger.log(Level.INFO, "");
      logger.log(Level.INFO, "");
      logger.log(Level.INFO, "Differences between the DB1 and DB2 ....");
      logger.log(Level.INFO, "==========================================");

      // The report is compared only against the tables crawled through c_schema2.
      LinkedHashMap[] lst = new LinkedHashMap[1];
      lst[0] = ht_schema_tables2;
      writeDiffReport(output, ht_xtable_tables, lst);
    } catch (Exception e) {
      logger.log(Level.INFO, "Exception", e);
      System.exit(1);
    } finally {
      if (c_schema1 != null) {
        try {
          c_schema1.close();
        } catch (Exception e) {
          logger.log(Level.INFO, "Exception", e);
        }
      }

      if (c_schema2 != null) {
        try {
          c_schema2.close();
        } catch (Exception e) {
          logger.log(Level.INFO, "Exception", e);
        }
      }
    }

    // Reached only after the report was written without an exception.
    System.exit(0);
  }
}
