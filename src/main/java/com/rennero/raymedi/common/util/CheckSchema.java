/*
 * Compares a table schema described in XML data-dictionary files with the schema read from a live
 * database, or from simulation XML files, and logs every difference found. main reads a properties
 * file into static lookup tables and file lists, then parses the XML tables and views into shared
 * static maps. It then either runs a per-table status check and exits, or runs XML-only sanity
 * checks, loads the database side into dbTables, and compares tables, columns, primary keys,
 * foreign keys and indexes in both directions. The XML-driven passes also build ALTER statements
 * and write them as SQL scripts under a "log" directory in the working directory. Every compare
 * method reads the static maps, so they must be called only after main has loaded them.
 */
package com.rennero.raymedi.common.util;

import com.rennero.raymedi.common.schema.DBSchemaCrawler;
import com.rennero.raymedi.common.schema.SchemaUtil;
import com.rennero.raymedi.common.schema.SchemaXmlParser;
import com.rennero.raymedi.common.schema.XColumn;
import com.rennero.raymedi.common.schema.XFkColumn;
import com.rennero.raymedi.common.schema.XFkTable;
import com.rennero.raymedi.common.schema.XIndex;
import com.rennero.raymedi.common.schema.XTable;
import com.rennero.raymedi.common.schema.XView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Properties;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Holds only static state and static methods, so a second run inside the same JVM would see the
 * maps and lists already filled by the first.
 */
public final class CheckSchema {

    /**
     * The logger is looked up by the literal string shown, not by the class's qualified name, so
     * any logging configuration aimed at this tool must use that exact name.
     */
    private static Logger logger = Logger.getLogger("CheckSchema.class");
    /**
     * When 1, main also runs the foreign key and index comparisons; the BASIC argument lowers it
     * to 0, which keeps only the table, column and primary key reports.
     */
    private static int infoLevel = 1;  // 0 means, basic.... 1 means detail

	/**
	 * Used both inside multi-line log messages and as the line ending of the generated SQL
	 * scripts, so the scripts follow the platform's line ending.
	 */
	private static String lineSeparator = System.getProperty("line.separator");	

    /**
     * Never instantiated; every entry point is static.
     */
    private CheckSchema() {
	
    }

    /**
     * Filled either by DBSchemaCrawler or by parsing the simulation files; a LinkedHashMap keeps
     * load order, so reports that iterate it follow that order.
     */
    private static LinkedHashMap dbTables = new LinkedHashMap();
    /**
     * Filled from every file in schema.list and used as the reference by all the XML-only checks.
     */
    private static LinkedHashMap xmlTables = new LinkedHashMap();
    /**
     * View definitions from view.list; compareTables looks here when a database table has no XML
     * table entry.
     */
    private static Hashtable xmlViews = new Hashtable();	

    /**
     * Each set-like table below stores every name as both key and value, so a non-null get means
     * the name is listed.
     */
    private static Hashtable uniqueNotPkExceptions = new Hashtable();
    /**
     * Stores each pair from tablename_case_diff_special_list in both directions, so a table can be
     * matched from either side of the comparison.
     */
    private static Hashtable tableCaseDiffSpecial = new Hashtable();
    private static Hashtable unwantedTables = new Hashtable();
    private static Hashtable dynamicTables = new Hashtable();

    /**
     * Tables that are allowed to have no primary key; checkPrimaryKeys lists them apart from the
     * other tables without one.
     */
    private static Hashtable pkExceptions = new Hashtable();
    /**
     * Kept in the order the files appear in their properties, which is also the order they are
     * parsed in.
     */
    private static Vector schemaListFiles = new Vector();
    private static Vector viewListFiles = new Vector();	
    private static Vector simListFiles = new Vector();	
		
    /**
     * Set from command-line keywords before anything else runs; they are never changed afterwards.
     */
    private static boolean debugMode = false;
    private static boolean simMode = false;
	private static boolean checkDbMode = false;

    /**
     * args[0] must be the properties file path; every later argument is a keyword matched without
     * regard to case, in any order, and unrecognised keywords are ignored.
     */
    public static void main(String[] args) throws Exception {
		 
		// Sends standard error into standard output, so anything written to standard error ends up
		// in the same stream as the normal report.
		System.setErr(System.out);

        String propFile = args[0];

        // "-mt-domain" consumes the next argument as its value and i++ skips it. Example:
        // {"p.props","-mt-domain","host1","DEBUG"} sets the tenant host to "host1" at i=1 and then
        // reads DEBUG at i=3.
        if (args.length >= 2) {
            for (int i = 1; i < args.length; i++) {
                if (args[i].equalsIgnoreCase("BASIC")) {
                    infoLevel = 0;
                } else if (args[i].equalsIgnoreCase("DEBUG")) {
                    debugMode = true;
                } else if (args[i].equalsIgnoreCase("SIM")) {
                    simMode = true;
                } else if (args[i].equalsIgnoreCase("CHECKDB")) {
                    checkDbMode = true;
                } else if (args[i].equalsIgnoreCase("-mt-domain")) {
                    SetupConfig.IS_MULTI_TENANT_ENABLED = true;
                    SetupConfig.standalone_tenant_host = args[i + 1];
                    i++;
                }
            }
        }        

        // Set before any database access below, whether by the crawler or by checkTableStatus.
        SetupConfig.connection_standalone = true;

        logInfo("Date: " + new Date());
        logInfo("Check Schema Info Level=" + infoLevel);

        // Read the configuration file
        Properties props = new Properties();
        // readPropertyLists has to run before the parsing loops because it is what fills
        // schemaListFiles and viewListFiles.
        props.load(new FileInputStream(propFile));
        readPropertyLists(props);

        // Start time for the elapsed-time line printed at the end of either mode.
        long prev = System.currentTimeMillis();
		String schemafile;
        // parse the xml and load the file into the memory
        for (int i = 0; i < schemaListFiles.size(); i++) {
            schemafile = (String) schemaListFiles.elementAt(i);
            SchemaXmlParser.parseDataDictionary(schemafile, xmlTables);
        }
		String viewfile;
        // parse the xml and load the file into the memory
        for (int i = 0; i < viewListFiles.size(); i++) {
            viewfile = (String) viewListFiles.elementAt(i);
            SchemaXmlParser.parseViewXML(viewfile, xmlViews);
        }		

		// CHECKDB mode only runs "check table" for each XML table and then ends the JVM with
		// status 0, so none of the comparisons below run. Elapsed minutes are milliseconds divided
		// by 60000.0, so 90000 ms prints 1.5.
		if (checkDbMode) {
			checkTableStatus();
			long done = System.currentTimeMillis();
			long take = done - prev;
			double minutes = take / (60 * 1000.0);

			logInfo("Time taken to process=" + take + " millisecond. ("
					+ minutes + " minutes)");
			System.exit(0);
		}
				
		
		// These checks look at the XML alone, so they run before the database side is loaded and
		// still report XML problems if that load fails.
		checkForeignKeyTypes();
		checkUnwantedIndexes();
        checkPrimaryKeys();

		
		// SIM mode builds the database-side map from XML files instead of connecting to a
		// database; either way dbTables ends up filled with XTable entries.
		if (simMode) {
			for (int i = 0; i < simListFiles.size(); i++) {
				schemafile = (String) simListFiles.elementAt(i);
				SchemaXmlParser.parseDataDictionary(schemafile, dbTables);
			}
		}
		else {
        	// get the schema from the database
				DBSchemaCrawler.getInfo(dbTables);
		}
        // Reads dbTables, so it must come after the database side has been loaded.
        checkEngineTypes();

        logInfo("");
        logInfo("");
        logInfo("Differences between the SCHEMA Vs. XML  .....");
        logInfo("================================================");
        // This pass walks every XML table, looks it up among the database tables and checks column
        // types, defaults, order, nullability and primary keys; views are null, so a missing table
        // is simply reported.
        compareTables(xmlTables, dbTables, null, true, true);

        logInfo("");
        logInfo("");
        logInfo("Differences between the XML Vs. SCHEMA .....");
        logInfo("================================================");
        // This pass walks the database tables against the XML. checkColumns is false, so only
        // column presence and primary-key membership are checked, while the non-null views
        // argument lets database-only tables be sorted into views, unwanted or dynamic tables.
        compareTables(dbTables, xmlTables, xmlViews, false, true);

        // The four comparisons below run only at the detail level.
        if (infoLevel == 1) {

            logInfo("");
            logInfo("");
            logInfo("Foreign Key Differences between the XML Vs. Schema.....");
            // Direction matters: only the calls with "XML" as the from side collect ALTER
            // statements for missing or renamed keys.
            compareForeignKeys(xmlTables, dbTables, "XML", "Schema");

            logInfo("");
            logInfo("");
            logInfo("Foreign Key Differences between the SCHEMA Vs. XML  .....");
            compareForeignKeys(dbTables, xmlTables, "Schema", "XML");

            logInfo("");
            logInfo("");
            logInfo("Index Key Differences between the XML Vs. Schema.....");
            compareIndexes(xmlTables, dbTables, "XML", "Schema");

            logInfo("");
            logInfo("");
            logInfo("Index Key Differences between the SCHEMA Vs. XML  .....");
            compareIndexes(dbTables, xmlTables, "Schema", "XML");

        }       

        // Get the Program execution end time 

        long done = System.currentTimeMillis();
        // Same arithmetic as in CHECKDB mode: the milliseconds between prev and now, also shown in
        // minutes.
        long take = done - prev;
        double minutes = take / (60 * 1000.0);

        logInfo("Time taken to process=" + take + " millisecond. ("
                + minutes + " mins). ");

        // DEBUG only adds this closing divider here.
        if (debugMode) {
            logInfo("=========================");
        }
    }

    /**
     * Each list property is comma-separated, and a missing property leaves its collection empty.
     * StringTokenizer drops empty tokens but does not trim spaces, so "a,,b" gives "a" and "b",
     * while "a, b" gives "a" and " b", which would never match a table name.
     */
    private static void readPropertyLists(Properties props) {
        String s1 = props.getProperty("unique_not_pk.exception");
		String schemafile;
		String viewfile;
		
		if (s1 != null) {
            StringTokenizer st = new StringTokenizer(s1, ",");
            while (st.hasMoreElements()) {
                s1 = (String) st.nextElement();
                uniqueNotPkExceptions.put(s1, s1);
            }
        }

        s1 = props.getProperty("tablename_case_diff_special_list");
        if (s1 != null) {
            StringTokenizer st = new StringTokenizer(s1, ",");
            while (st.hasMoreElements()) {
                s1 = (String) st.nextElement();
                // Each entry must look like "name:other". An entry with no colon makes indexOf
                // return -1, and substring(0, -1) throws. "Foo:foo_x" stores Foo→foo_x and
                // foo_x→Foo.
                String key = s1.substring(0, s1.indexOf(':'));
                String value = s1.substring(s1.indexOf(':') + 1);
                tableCaseDiffSpecial.put(key, value);
                tableCaseDiffSpecial.put(value, key);
            }
        }

        s1 = props.getProperty("unwanted_tables_list");
        if (s1 != null) {
            StringTokenizer st = new StringTokenizer(s1, ",");
            while (st.hasMoreElements()) {
                s1 = (String) st.nextElement();
                unwantedTables.put(s1, s1);
            }
        }
										   
		
        s1 = props.getProperty("dynamic_tables_list");
        if (s1 != null) {
            StringTokenizer st = new StringTokenizer(s1, ",");
            while (st.hasMoreElements()) {
                s1 = (String) st.nextElement();
                dynamicTables.put(s1, s1);
            }
        }
		
		
        s1 = props.getProperty("pk.exceptions");
        if (s1 != null) {
            StringTokenizer st = new StringTokenizer(s1, ",");
            while (st.hasMoreElements()) {
                s1 = (String) st.nextElement();
                pkExceptions.put(s1, s1);
            }
        }
		
		// Files are added in list order, which is the order main parses them into xmlTables.
		s1 = props.getProperty("schema.list");
		if (s1 != null) {
            StringTokenizer st = new StringTokenizer(s1, ",");
            while (st.hasMoreElements()) {
               	s1 = (String) st.nextElement();
				schemafile = s1;
				schemaListFiles.addElement(schemafile);
            }
        }

		// Read only in SIM mode, where these files take the place of the database.
		s1 = props.getProperty("schema.sim.list");
		if (s1 != null) {
            StringTokenizer st = new StringTokenizer(s1, ",");
            while (st.hasMoreElements()) {
               	s1 = (String) st.nextElement();
				simListFiles.addElement(s1);
            }
        }

	
		// Parsed into xmlViews by main, in list order.
		s1 = props.getProperty("view.list");
		if (s1 != null) {
            StringTokenizer st = new StringTokenizer(s1, ",");
            while (st.hasMoreElements()) {
                s1 = (String) st.nextElement();
                viewfile = s1;
				viewListFiles.addElement(viewfile);
            }
        }

    }

    /**
     * For each table in h1 it finds the h2 table by exact name, then lower case, then upper case,
     * then the special pair list. Missing tables are reported or classified; found tables have
     * their columns and primary key compared. Summary lists, the missing-primary-key script and
     * the ordinal problems are emitted after the loop.
     */
    public static void compareTables(LinkedHashMap h1, LinkedHashMap h2,
            Hashtable views, boolean checkColumns, boolean checkOrdinal) {
        XTable t2 = null;
        Vector unwanted = new Vector();
        Vector dynamic = new Vector();		
        Vector caseDiffTables = new Vector();
        // Column-order differences are gathered per table and printed together at the end instead
        // of as they are found.
        Hashtable ordinalPositionProblems = new Hashtable();
		StringBuilder alterAddPk = new StringBuilder(1024);
		boolean writeMissingPks = false;

		// Only the column-checking pass writes missing_pk.sql; that file is rewritten even when no
		// statement was generated, which leaves it empty.
		if (checkColumns)
			writeMissingPks = true;
			
        Iterator keysObj = h1.keySet().iterator();
        while (keysObj.hasNext()) {
            String tablename = (String) keysObj.next();

            XTable t1 = (XTable) h1.get(tablename);
            // From here on the table's own name field is used for lookups and messages rather than
            // the map key, and the two may differ.
            tablename = t1.name;

            t2 = (XTable) h2.get(tablename);

            // Example: h1 holds "Patient" and h2 has only "patient"; the exact lookup fails, the
            // lower-case lookup succeeds, and the name is listed as a case difference.
            if (t2 == null) {
                // may be case difference or in special list
                t2 = (XTable) h2.get(tablename.toLowerCase());
                if (t2 != null) {
                    caseDiffTables.addElement(tablename);
                } else {
                    t2 = (XTable) h2.get(tablename.toUpperCase());
                    if (t2 != null) {
                        caseDiffTables.addElement(tablename);
                    }
                }
            }

            // The special pair list is consulted only after both case fallbacks have failed.
            if (t2 == null && tableCaseDiffSpecial.get(tablename) != null) {
                String sname = (String) tableCaseDiffSpecial.get(tablename);
                t2 = (XTable) h2.get(sname);
                if (t2 != null) {
                    caseDiffTables.addElement(tablename);
                }
            }

            if (t2 == null) {
				
                // A null views argument marks the XML-driven pass, where a missing table is just
                // reported.
                if (views == null) {
                    // we cannot find the table 
                    logInfo("Table " + tablename + " not found.");
                } else {
                    // look for view 
                    XView tv = (XView) xmlViews.get(tablename);
                    if (tv == null)
                        tv = (XView) xmlViews.get(tablename.toLowerCase());
                    // A missing table is classified in this order: view, unwanted list, dynamic
                    // list, then the view_surplus_ prefix, which is accepted only in all-lower or
                    // all-upper form; anything else is reported as not found.
                    if (tv == null) {
                        // we cannot find the view defn then lookinto unwanted list
                        if (unwantedTables.get(tablename) != null) {
                            unwanted.addElement(tablename);
                        } else {
                            // look into dynamic tables list
                            if (dynamicTables.get(tablename) != null) {
                                dynamic.addElement(tablename);
                            } else {
								
								if (tablename.startsWith("view_surplus_") || tablename.startsWith("VIEW_SURPLUS_")) 
									dynamic.addElement(tablename);
								else
                                    logInfo("Table or View " + tablename + " not found.");
                            }
                        }
                    }
                }
            } else {
				
                LinkedHashMap ht_x_columns = t1.ht_column;

                Iterator keysColObj = ht_x_columns.keySet().iterator();

                while (keysColObj.hasNext()) {
                    String xt_column_name = (String) keysColObj.next();
                    XColumn xcolumn = (XColumn) ht_x_columns.get(xt_column_name);
                    // Columns are matched by their exact map key, with no case fallback.
                    XColumn xcolumn2 = (XColumn) t2.ht_column.get(xt_column_name);

                    // Missing columns are reported even when checkColumns is false, which is what
                    // the second pass relies on.
                    if (xcolumn2 == null) {
                        logInfo("Column '" + xt_column_name + "' is not found in table " + tablename);
                    }
                    else if (checkColumns) {

                        if (xcolumn.datatype == null || "null".equals(xcolumn.datatype)) {
                            logInfo("WARNING: datatype is '" + xcolumn.datatype + "' for the table:" + tablename + " column:" +xcolumn.name + "  (debug info: xt_column_name=" + xt_column_name);
                        }
                
                        boolean unsigned_match = true;
                        // When databaseType is 1, unsigned_match stays true, so signedness never
                        // causes a type difference.
                        if (ConnectionUtil.databaseType == 1) {
                            logger.log(Level.FINE, "... donothing...");
						}
						else if (xcolumn2.unsigned == xcolumn.unsigned) {
                            unsigned_match = true;
                        }
                        else {
                            unsigned_match = false;
                        }
                    
                        // Types match if they are equal ignoring case, or if
                        // SchemaUtil.compatibleDatatype maps both to the same name; either way
                        // signedness must match too.
                        if (xcolumn2.datatype.equalsIgnoreCase(xcolumn.datatype) && unsigned_match) {
                            logger.log(Level.FINE, "... donothing...");
						}
                        else if (SchemaUtil.compatibleDatatype(xcolumn2.datatype).equalsIgnoreCase(SchemaUtil.compatibleDatatype(xcolumn.datatype)) && unsigned_match) {
                            logger.log(Level.FINE, "... donothing...");
						}
						else {
							String unsignedStr2 = SchemaUtil.getSignString(xcolumn2.unsigned);
                            String unsignedStr = SchemaUtil.getSignString(xcolumn.unsigned);
                            logInfo("Table: " + tablename + " Column '"
                                    + xt_column_name
                                    + "' data type differs. '"
                                    + xcolumn2.datatype + "' " + unsignedStr2
                                    + "  Vs. " + "'"
                                    + xcolumn.datatype + "' " + unsignedStr + "  [ "

                                    + SchemaUtil.compatibleDatatype(xcolumn2.datatype)
                                    + " Vs.    "
                                    + SchemaUtil.compatibleDatatype(xcolumn.datatype)
                                    + " ] ");
							
                        }

                        // The h1 column is passed as the reference, so its datatype decides which
                        // zero-like defaults are tolerated; the message prints the h2 value first
                        // and the h1 value second.
                        boolean matched = checkDefaultValue(xcolumn, xcolumn2);

                        if (!matched) {

                            String quo = "\"";

                            String defaultX2 = xcolumn2.default_value;

                            if (defaultX2 == null) {
                                // "(null)" is only for display and does not affect the comparison
                                // already made.
                                defaultX2 = "(null)";
                            }

                            String defaultX1 = xcolumn.default_value;
                            if (defaultX1 == null) {
                                defaultX1 = "(null)";
                            }

                            logInfo("Table: " + tablename + " Column '" + xt_column_name 
											+ "[" + xcolumn.datatype + "] "
                                            + "' default value differs. "
                                            + quo + defaultX2 + quo + " Vs. " + quo
                                            + defaultX1 + quo + " ");
                        }

                        // An ordinal difference is appended to the table's builder and logged
                        // later; each entry starts with lineSeparator, so every column appears on
                        // its own line under the table.
                        if (xcolumn.sno != xcolumn2.sno && checkOrdinal) {
                            StringBuilder probDesc = (StringBuilder) ordinalPositionProblems.get(tablename);
                            if (probDesc == null) {
                                probDesc = new StringBuilder();
                                ordinalPositionProblems.put(tablename,
                                        probDesc);
                            }
                            probDesc.append(lineSeparator +
									"      Column " + xt_column_name
                                    + " sno value differs "
                                    + xcolumn2.sno + " Vs. "
                                    + xcolumn.sno + " ");
                        }

                        if (xcolumn.notnull != xcolumn2.notnull) {
                            logInfo("Table: " + tablename + " Column '" 
											+ xt_column_name + " notnull value differs. " 
											+ xcolumn2.notnull + " Vs. "
											+ xcolumn.notnull + " ");
                        }

                        // Autoincrement is compared only when databaseType is 0.
                        if (ConnectionUtil.databaseType == 0) {
                            if (xcolumn.autoincrement != xcolumn2.autoincrement) {
                            logInfo("Table: " + tablename + " Column '" 
											+ xt_column_name + " autoincrement value differs. " 
											+ xcolumn2.autoincrement + " Vs. "
											+ xcolumn.autoincrement + " ");
                            }
                        }

					}

                }
				
                // Checking Primary Key
                
				LinkedHashMap ht_x_pk = t1.ht_pk;

                // Every h1 primary-key column must also be in h2's primary-key map. Extra h2
                // primary-key columns are not reported in this direction. This check runs whether
                // or not checkColumns is set.
                Iterator keysPkObj = ht_x_pk.keySet().iterator();
				boolean noError = true;

                while (keysPkObj.hasNext()) {
                    String xt_col_name = (String) keysPkObj.next();
                    XColumn xpk = (XColumn) t2.ht_pk.get(xt_col_name);
                    if (xpk == null) {
						noError = false;
						logInfo("Column '" + xt_col_name
                                + "' is not a PRIMARY KEY in table "
                                + tablename);
                    }

                }
				// One statement covering the whole h1 key is appended per table, no matter how
				// many of its columns were missing.
				if (noError == false) {
					SchemaUtil.generateAlterAddPkStatement(alterAddPk, tablename, ht_x_pk);
				}
			
            }
        } // end of while

        logInfo("");

        // The case-difference list is printed only when databaseType is 0.
        if (ConnectionUtil.databaseType == 0 && caseDiffTables.size() > 0) {
            logInfo("WARNING: The following tables exists with different case ... ");
            for (int i = 0; i < caseDiffTables.size(); i++) {
                logInfo("     - " + (i + 1) + ". " + (String) caseDiffTables.elementAt(i));
            }
            logInfo("");
        }

        if (dynamic.size() > 0) {
            logInfo("INFO: The following dynamic tables available are ");
            for (int i = 0; i < dynamic.size(); i++) {
                logInfo("     - " + (i + 1) + ". "
                        + (String) dynamic.elementAt(i));
            }
            logInfo("");
        }

        if (unwanted.size() > 0) {
            logInfo("WARNING: The following unwanted tables available are ");
            for (int i = 0; i < unwanted.size(); i++) {
                logInfo("     - " + (i + 1) + ". "
                        + (String) unwanted.elementAt(i));
            }
            logInfo("");
        }

		// The "log" directory is relative to the working directory, and mkdirs does nothing if it
		// already exists. A write failure is logged rather than thrown, and getBytes uses the
		// platform default charset.
		if (writeMissingPks) {
			try {
				File dir = new File("log");				
				dir.mkdirs();
				FileOutputStream out = new FileOutputStream("log" + File.separator + "missing_pk.sql");
				out.write(alterAddPk.toString().getBytes());
				out.close();
			} catch (Exception e) {
				logger.log(Level.INFO, "Exception", e);
			}
		}

        // Hashtable enumeration order is unspecified, so tables here may not appear in schema
        // order; numbering is still sequential from 1.
        if (ordinalPositionProblems.size() > 0) {
            int number = 0;
            logInfo("WARNING: The following  tables having ordinal position(sno) problem...(Schema Vs XML)");
            Enumeration keys = ordinalPositionProblems.keys();
            while (keys.hasMoreElements()) {
                String tblName = (String) keys.nextElement();
                StringBuilder snoPro = (StringBuilder) ordinalPositionProblems.get(tblName);
                logInfo(" " + (number + 1) 
					+ ". Table: " + tblName + snoPro);
                number++;
            }
        }

    }

    /**
     * Walks every table in fromTables and looks for its partner in toTables by upper-case and then
     * lower-case name. Each foreign key is then checked for existence, referenced table, column
     * count, name, column pairs and constraint. The running errorCount numbers every logged
     * problem across all tables.
     */
    private static void compareForeignKeys(LinkedHashMap fromTables, LinkedHashMap toTables,
            String fromstring, String tostring) {
        int errorCount = 0;
        Vector warnMessages = new Vector();
		StringBuilder alterAddFk = new StringBuilder(1024);
		StringBuilder alterChangeNameFk = new StringBuilder(1024);		
        XTable targetTab = null;
		boolean writeMissingFK = false;

		// Only the XML-driven call writes missing_fk.sql and changename_fk.sql, so the opposite
		// pass produces no scripts.
		if ("XML".equals(fromstring))
			writeMissingFK = true;

        Iterator keysObj = fromTables.keySet().iterator();
        while (keysObj.hasNext()) {
            String tabKey = (String) keysObj.next();
            XTable refTab = (XTable) fromTables.get(tabKey);
            String tablename = refTab.name;

            Hashtable fkList = refTab.ht_fk;
            targetTab = (XTable) toTables.get(tablename.toUpperCase());
            if (targetTab == null) {
                targetTab =  (XTable) toTables.get(tablename.toLowerCase());
            }

            // A table missing on the other side is skipped here because compareTables already
            // reports it.
            if (targetTab == null) {
				// Table is missing
            }
            else {
                // check the fk for the tablename
                Hashtable fkTo = targetTab.ht_fk;
                // Foreign keys are matched by their exact ht_fk key, with no case fallback.
                Enumeration keysFk = fkList.keys();
				boolean errorFound = false;
				
                while (keysFk.hasMoreElements()) {
                    String fkname = (String) keysFk.nextElement();
                    XFkTable refFk = (XFkTable) fkList.get(fkname);

                    // check in the "To" list
                    XFkTable toFk = (XFkTable) fkTo.get(fkname);
					// Reset for each foreign key, so each faulty key produces at most one add
					// statement.
					errorFound = false;
					
                    if (toFk == null) {
						errorFound = true;

                        errorCount++;
                        logInfo("  " + errorCount + ". Table - " + tablename + " Foreign key defined in " + fromstring + "(" + describeForeignKey(refFk) + ") not found in " + tostring + " ");
                    } else {

                        // Existence, referenced table and column count are exclusive outcomes, so
                        // only one of them is logged per key. The name, column-pair and constraint
                        // checks that follow can each add their own error.
                        if (!refFk.fk_tablename.equalsIgnoreCase(toFk.fk_tablename)) {
							errorFound = true;
                            errorCount++;
                            logInfo("  " + errorCount + ". Table - " + tablename + " Foreign key '" + refFk.fk_name + " ' defined in " + fromstring + " differs in fktable_name ("
                                    + refFk.fk_tablename + " Vs. " + toFk.fk_tablename + " ");
                        } else {
                            if (refFk.fk_column_list.size() != toFk.fk_column_list.size()) {
								errorFound = true;
                                errorCount++;
                                logInfo(" " + errorCount + ". Table - " + tablename + " Number of foreign key defined mismatch between the " + fromstring + " and " + tostring + " ");
                                logInfo("        " + fromstring + " defn. " + describeForeignKey(refFk));
                                logInfo("        " + tostring +  " defn. " + describeForeignKey(toFk));
                            } 
							else {
								// The map key matched, but the fk_name fields can still differ.
								// When databaseType is 1 the names are compared ignoring case. A
								// name difference is only a warning, and it adds a drop and re-add
								// pair to changename_fk.sql.
								if ("XML".equals(fromstring)) {
									boolean fkNameMatch = (ConnectionUtil.databaseType == 1 ?
										refFk.fk_name.equalsIgnoreCase(toFk.fk_name) : refFk.fk_name.equals(toFk.fk_name));
								
									if (fkNameMatch == false) {
										warnMessages.addElement(  
											" Warning Table - " + tablename 
											+ " Foreign key name differs. " 
											+ fromstring + " name= " + refFk.fk_name + "  " 
											+ tostring + " name= " + toFk.fk_name + " "
											+ fromstring + " defn. " + describeForeignKey(refFk));

										alterChangeNameFk.append("ALTER TABLE " + tablename + " drop foreign key " + toFk.fk_name + ";" + lineSeparator);
										SchemaUtil.generateAlterFkStatement(alterChangeNameFk, tablename, refFk);
									}
								}
								
                                Set keysRef = refFk.fk_column_list.keySet();
                                Iterator keysRefObj = keysRef.iterator();
                                while (keysRefObj.hasNext()) {
                                    String key = (String) keysRefObj.next();
                                    XFkColumn xfcolref = (XFkColumn) refFk.fk_column_list.get(key);
                                    // continue skips the name comparison for a column entry that
                                    // has no partner on the other side.
                                    XFkColumn xfcolto = (XFkColumn) toFk.fk_column_list.get(key);

                                    if (xfcolto == null) {
										errorFound = true;
                                        errorCount++;
                                        logInfo(" " + errorCount + ". Table - " + tablename + " Column defn. defined in " + fromstring + " not found.  " + fromstring + " Defn. " + describeFkColumn(xfcolref));
                                        continue;
                                    }

                                    if (xfcolref.local_column_name.equalsIgnoreCase(xfcolto.local_column_name) == false || xfcolref.ref_column_name.equalsIgnoreCase(xfcolto.ref_column_name) == false) {
										errorFound = true;
                                        errorCount++;
                                        logInfo(" " + errorCount + ". Table - " + tablename + " Column definition varies. " + fromstring + " defn. " + describeFkColumn(xfcolref) + "  " + tostring + " defn. " + describeFkColumn(xfcolto));
                                    }

                                }

								// Constraint equality follows checkFkConstraint, which treats a
								// missing constraint as matching only in the cases it lists.
								boolean fkConstraintOK = checkFkConstraint(refFk, toFk);	
								if (fkConstraintOK == false) {
									errorFound = true;
									errorCount++;
									logInfo(" " + errorCount + ". Table - " + tablename 
										+ " Fk: " + refFk.fk_name + " constraint differs. " 
										+ refFk.fk_constraint + " defined in " + fromstring + " Vs. " 
										+ toFk.fk_constraint + " defined in " + tostring + " ");
								}
							}
                        }

                    }

					// The whole from-side definition is written out again as an ALTER, even when
					// only one of its columns differed.
					if (errorFound && writeMissingFK) {
						SchemaUtil.generateAlterFkStatement(alterAddFk, tablename, refFk);
					}

                }


            }
        }

        // Name warnings are gathered during the loop and printed after every table, numbered from
        // 1.
        if (warnMessages.size() > 0) {
            logInfo("");
            logInfo("WARNING: Foreign Key exists with different name");
            for (int i = 0; i < warnMessages.size(); i++) {
                logInfo(" " + (i + 1) + ". "
                        + (String) warnMessages.elementAt(i));
            }


        }

		// Both scripts are rewritten on every XML-driven run, so they end up empty when nothing
		// differed.
		if (writeMissingFK) {
			try {
				File dir = new File("log");				
				dir.mkdirs();
				FileOutputStream out = new FileOutputStream("log" + File.separator + "missing_fk.sql");
				out.write(alterAddFk.toString().getBytes());
				out.close();
			} catch (Exception e) {
				logger.log(Level.INFO, "Exception", e);
			}

			try {
				File dir = new File("log");				
				dir.mkdirs();
				FileOutputStream out = new FileOutputStream("log" + File.separator + "changename_fk.sql");
				out.write(alterChangeNameFk.toString().getBytes());
				out.close();
			} catch (Exception e) {
				logger.log(Level.INFO, "Exception", e);
			}

		}

    }



    /**
     * Walks every index of every fromTables table and finds the partner table by exact,
     * lower-case, then upper-case name. In the XML-driven call, indexes that are missing or faulty
     * become add statements. In the other call, a from-side index absent from the to-side but
     * keyed like a to-side foreign key is only a warning.
     */
    private static void compareIndexes(LinkedHashMap fromTables, LinkedHashMap toTables,
            String fromstring, String tostring) {
        int errorCount = 0;
        Vector warnMessages = new Vector();
        Vector warnMessages2 = new Vector();
        Vector warnMessages3 = new Vector();		
		Vector unwantedFkIdx = new Vector();
		StringBuilder alterAddIdx = new StringBuilder(1024);
		StringBuilder alterChangeNameIdx = new StringBuilder(1024);
		StringBuilder removeExtraIdx = new StringBuilder(1024);
		boolean writeMissingIdx= false;
		
        XTable targetTab = null;

		if ("XML".equals(fromstring)) {
			writeMissingIdx = true;
		}

        Iterator keysObj = fromTables.keySet().iterator();
        while (keysObj.hasNext()) {
            String tabKey = (String) keysObj.next();
            XTable refTab = (XTable) fromTables.get(tabKey);
            String tablename = refTab.name;

            Hashtable idxList = refTab.ht_idx;
            targetTab = (XTable) toTables.get(tablename);
            if (targetTab == null) {
                targetTab = (XTable) toTables.get(tablename.toLowerCase());
            }
            if (targetTab == null) {
                targetTab = (XTable) toTables.get(tablename.toUpperCase());
            }

            if (targetTab == null) {
				// Table is missing
            }
            else {

                // check the indexes for the tablename
                Hashtable idxTo = targetTab.ht_idx;
                Enumeration keysIdx = idxList.keys();
				boolean errorFound = false;
				
                while (keysIdx.hasMoreElements()) {
					// Reset for each index, so each faulty index produces at most one add
					// statement.
					errorFound = false;
                    String idxkey = (String) keysIdx.nextElement();
					
                    XIndex refIdx = (XIndex) idxList.get(idxkey);

                    // check in the "To" list
                    XIndex toIdx = (XIndex) idxTo.get(idxkey);

                    // In the XML-driven call a missing index is always an error. Otherwise it is
                    // an error only when the to-side table has no foreign key under the same key.
                    if (toIdx == null) {
						if (writeMissingIdx) {
							errorFound = true;
						}
						else {
							XFkTable xfk = (XFkTable) targetTab.ht_fk.get(idxkey);
							if (xfk == null) {
								errorFound = true;
							}
							else {
								// A from-side index that shares its key with a to-side foreign key
								// but has a different name is queued for dropping in
								// wrong_idx_todel.sql and listed in warnMessages3; a matching name
								// is only listed in warnMessages2.
								if (refIdx.name.equals(xfk.fk_name) == false) {
									removeExtraIdx.append("ALTER TABLE " + tablename + " drop key " + refIdx.name + ";" + lineSeparator);
									warnMessages3.addElement(refTab.name + " : " + idxkey + " : "
										+ refIdx.name + " : " + xfk.fk_name);	
								}
								else {
									warnMessages2.addElement(refTab.name + " : " + idxkey + " : "
										+ refIdx.name + " : " + xfk.fk_name);
								}
							}
						}

						if (errorFound) {
							errorCount++;
							logInfo("  " + errorCount + ". Table - " + tablename + " Index key defined in " + fromstring + "(" + describeIndex(refIdx) + ") not found in " + tostring + " ");						
						}

                    } else {

                        // A column-count mismatch is exclusive: none of the name, column or
                        // uniqueness checks below run for that index.
                        if (refIdx.idx_column_list.size() != toIdx.idx_column_list.size()) {
                            errorFound = true;
                            errorCount++;
                            logInfo(" " + errorCount + ". Table - " + tablename + " Number of index key defined mismatch between the " + fromstring + " and " + tostring + " ");
                            logInfo("        " + fromstring + " defn. " + describeIndex(refIdx));
                            logInfo("        " + tostring + " defn. " + describeIndex(toIdx));
                        } 
						else {
						
							// Only in the XML-driven call: if the XML table also has a foreign key
							// under this key, the index is listed as unwanted; otherwise a drop
							// and recreate pair goes to changename_idx.sql.
							if (writeMissingIdx && refIdx.name.equals(toIdx.name) == false) {
								XFkTable xfk = (XFkTable) refTab.ht_fk.get(idxkey);
								if (xfk == null) {
									// index with different name
									warnMessages.addElement(" Warning Table - " + tablename 
										+ " Index key name differs. " 
										+ fromstring + " name= " + refIdx.name + "  " 
										+ tostring + " name= " + toIdx.name + " "
										+ fromstring + " defn. " + describeIndex(refIdx));
									
									alterChangeNameIdx.append("ALTER TABLE " + tablename + " drop key " + toIdx.name + ";" + lineSeparator);
									SchemaUtil.generateAlterIndexStatement(alterChangeNameIdx, tablename, refTab, refIdx);
								}
								else {
									// index is already covered by a foreign key of the same key
									unwantedFkIdx.addElement("Table: " + refTab.name + " idx: " + idxkey);
								}

							}
					
                            Set keysRef = refIdx.idx_column_list.keySet();
                            Iterator keysRefObj = keysRef.iterator();
                            while (keysRefObj.hasNext()) {
                                String key = (String) keysRefObj.next();
                                // Only the from-side keys are looked up. Since both counts are
                                // already equal, a missing key means one column is different
                                // rather than missing.
                                String xfcolto = (String) toIdx.idx_column_list.get(key);
                                if (xfcolto == null) {
                                    errorFound = true;
                                    errorCount++;
                                    logInfo(" " + errorCount + ". Table - " + tablename + " Column defn. defined in " + fromstring + " not found.  " + fromstring + " Defn. " + describeIndex(refIdx));
                                }

                            }

                            // A difference in uniqueness is a separate error, and it also triggers
                            // an add statement in the XML-driven call.
                            if (refIdx.unique != toIdx.unique) {
                                errorFound = true;
                                errorCount++;
                                logInfo(" " + errorCount + ". Table - " + tablename + " unique defn. varies between " + refIdx.unique + " in " + fromstring + " Vs.   " + toIdx.unique + " in " + tostring + " Defn. " + describeIndex(refIdx));
                            }
                        }

                    }
					
					if (errorFound && writeMissingIdx) {
						SchemaUtil.generateAlterIndexStatement(alterAddIdx, tablename, refTab, refIdx);
					}

                } // while keysIdx.hasMoreElements

            } // if targetTab ...
        } // while  keysObj.hasNext

		// When databaseType is 1, the name-difference warnings are not printed, but their rename
		// statements are still written below.
		if (ConnectionUtil.databaseType == 1) {
			logger.log(Level.FINE, "... donothing...");
		}
		else if (warnMessages.size() > 0) {
            logInfo("");
            logInfo("WARNING: Index Key exists with different name");
            for (int i = 0; i < warnMessages.size(); i++) {
                logInfo(" " + (i + 1) + ". "
                        + (String) warnMessages.elementAt(i));
            }
        }

        if (warnMessages3.size() > 0) {
            logInfo("");
            logInfo("WARNING: Index Key exists and associated with the foreign key with different index name");
            logInfo("         (tablename : index_column_name_list : index_name : foreign_key_name) ");
            for (int i = 0; i < warnMessages3.size(); i++) {
                logInfo(" " + (i + 1) + ". "
                        + (String) warnMessages3.elementAt(i));
            }
        }

        if (warnMessages2.size() > 0) {
            logInfo("");
            logInfo("WARNING: Index Key exists with associated with the foreign key");
            logInfo("         (tablename : index_column_name_list : index_name : foreign_key_name) ");
            for (int i = 0; i < warnMessages2.size(); i++) {
                logInfo(" " + (i + 1) + ". "
                        + (String) warnMessages2.elementAt(i));
            }
        }
		
        if (unwantedFkIdx.size() > 0) {
            logInfo("");
            logInfo("WARNING: Unwanted index key defined due to defined in foreign key");
            for (int i = 0; i < unwantedFkIdx.size(); i++) {
                logInfo(" " + (i + 1) + ". "
                        + (String) unwantedFkIdx.elementAt(i));
            }
        }

		// Unlike the primary key and foreign key scripts, these three are written only when they
		// have content, so an old file from an earlier run is left in place otherwise.
		if (removeExtraIdx.length() > 0) {
			try {
				File dir = new File("log");				
				dir.mkdirs();
				FileOutputStream out = new FileOutputStream("log" + File.separator + "wrong_idx_todel.sql");
				out.write(removeExtraIdx.toString().getBytes());
				out.close();
			} catch (Exception e) {
				logger.log(Level.INFO, "Exception", e);
			}		
		}

		if (alterAddIdx.length() > 0) {
			try {
				File dir = new File("log");				
				dir.mkdirs();
				FileOutputStream out = new FileOutputStream("log" + File.separator + "missing_idx.sql");
				out.write(alterAddIdx.toString().getBytes());
				out.close();
			} catch (Exception e) {
				logger.log(Level.INFO, "Exception", e);
			}
		}

		if (alterChangeNameIdx.length() > 0) {
			try {
				File dir = new File("log");				
				dir.mkdirs();
				FileOutputStream out = new FileOutputStream("log" + File.separator + "changename_idx.sql");
				out.write(alterChangeNameIdx.toString().getBytes());
				out.close();
			} catch (Exception e) {
				logger.log(Level.INFO, "Exception", e);
			}		
		}
		
		
    }

    /**
     * Looks only at the XML. Every table with an empty primary-key map is reported, either in the
     * main list or, if named in pk.exceptions, in a separate exception list.
     */
    private static void checkPrimaryKeys() {
        logInfo("Check Primary Key");

        Vector exception = new Vector();
        boolean firstTime = true;
        int count = 0;

        Iterator keysObj = xmlTables.keySet().iterator();
        while (keysObj.hasNext()) {
            String tabKey = (String) keysObj.next();
            XTable refTab = (XTable) xmlTables.get(tabKey);
            if (refTab.ht_pk.size() == 0) {
                if (pkExceptions.get(refTab.name) != null) {
                    exception.add(refTab.name);
                    continue;
                }

                // The heading is printed once, just before the first table without a key, and
                // never if every table has one.
                if (firstTime) {
                    logInfo("WARNING: The following tables does not have the Primary Key");
                    firstTime = false;
                }				
                logInfo("       - " + (count + 1) + ". "
                        + refTab.name + " ");
                count++;
            }
        }
        if (exception.size() != 0) {
            logInfo("");
            logInfo("WARNING: The following tables does not have the Primary Key (Exception list)");
            for (int i = 0; i < exception.size(); i++) {
                logInfo("       - " + (i + 1) + ". "
                        + exception.elementAt(i) + " ");
            }
        }

    }


    /**
     * For every XML foreign key, checks that each local column and the referenced column it points
     * to exist and have matching types. It uses the same rules as compareTables, except that
     * signedness is always compared. It walks the XFkTableList vector rather than the ht_fk map.
     */
    private static void checkForeignKeyTypes() {
        logInfo("Check Foreign Key");
        Iterator keysObj = xmlTables.keySet().iterator();
        while (keysObj.hasNext()) {
            String tabKey = (String) keysObj.next();
            XTable refTab = (XTable) xmlTables.get(tabKey);
            Vector fkList = refTab.XFkTableList;
            for (int i = 0; i < fkList.size(); i++) {
                XFkTable refFk = (XFkTable) fkList.elementAt(i);

                Set keysRef = refFk.fk_column_list.keySet();
                Iterator keysRefObj = keysRef.iterator();
                while (keysRefObj.hasNext()) {
                    String key = (String) keysRefObj.next();
                    XFkColumn xfcolref = (XFkColumn) refFk.fk_column_list.get(key);

                    String column = xfcolref.local_column_name;
                    String columnRef = xfcolref.ref_column_name;

                    String columnArg[] = null;
                    String columnRefArg[] = null;

                    // Each column entry may hold a comma list that is paired by position: local
                    // "a,b" with ref "x,y" compares a with x and b with y. split keeps surrounding
                    // spaces, so "a, b" looks up " b".
                    columnArg = column.split(",");
                    columnRefArg = columnRef.split(",");

                    // A count mismatch logs an error and skips the whole entry, so none of its
                    // pairs are compared.
                    if (columnArg.length != columnRefArg.length) {
                        // mismatch
                        logInfo("Error: number of argument differs for the table " +
								refTab.name
                                + " column=" + column +
                                " ref column = " + columnRef);
                        continue;
                    }

                    for (int j = 0; j < columnArg.length; j++) {
                        String fkColumn = columnArg[j];
                        String refColumn = columnRefArg[j];

                        XColumn fkColDetail = (XColumn) refTab.ht_column.get(fkColumn);
                        if (fkColDetail == null) {
                            logInfo("Error: unable to find the column from table " +
								refTab.name + " column=" + fkColumn);
                            continue;
                        }

                        // The referenced table is looked up by its exact name in xmlTables, and
                        // the lookup is repeated for every column pair.
                        XTable xtRef = (XTable) xmlTables.get(refFk.fk_tablename);
                        if (xtRef == null) {
                            logInfo("Error: unable to find the reference table "
                                    + refFk.fk_tablename + "  defined in table " + refTab.name + " fk name= " + refFk.fk_name);
                            continue;
                        }
                        XColumn xcRef = (XColumn) xtRef.ht_column.get(refColumn);
                        if (xcRef == null) {
                            logInfo("Error: unable to find the reference column "
                                    + " from table " +
									refFk.fk_tablename + " column=" + refColumn + "  defined in table " + refTab.name + " fk name= " + refFk.fk_name);
                            continue;
                        }

                        // A null local datatype is reported under its own "Error NULL" heading
                        // instead of being compared.
                        if (fkColDetail.datatype == null) {
                            logInfo(lineSeparator + "Error NULL: "
                                + "Table:" + refTab.name
                                + " Reference table: "
                                + refFk.fk_tablename
                                + " Local Column " + fkColumn + " ["
                                + fkColDetail.datatype + "]"
                                + "   Refer Column " + refColumn + "["
                                + xcRef.datatype + "] differs");

                        } 
						else if (fkColDetail.datatype.equalsIgnoreCase(xcRef.datatype)
									&& fkColDetail.unsigned == xcRef.unsigned){
                            logger.log(Level.FINE, "... donothing...");
						}
                        else if (SchemaUtil.compatibleDatatype(fkColDetail.datatype).equalsIgnoreCase(SchemaUtil.compatibleDatatype(xcRef.datatype))
                                && fkColDetail.unsigned == xcRef.unsigned) {
                            logger.log(Level.FINE, "... donothing...");
						}
						else {
                            logInfo(lineSeparator + "Error: "
                                + "Table:" + refTab.name
                                + " Reference table: "
                                + refFk.fk_tablename
                                + " Local Column " + fkColumn + " ["
                                + fkColDetail.datatype + "(" + fkColDetail.unsigned + ")" + "]"
                                + "   Refer Column " + refColumn + "["
                                + xcRef.datatype + "(" + xcRef.unsigned + ")" + "] differs");
						}
                    }

                }

            } // for fkList
        }
    } // Check foreign key

	/**
	 * Reports each XML index whose map key is also a foreign key key in the same XML table; the
	 * heading is printed only before the first such index.
	 */
	private static void checkUnwantedIndexes() {
		int unwantedCount = 0;
        Iterator keysObj = xmlTables.keySet().iterator();
        while (keysObj.hasNext()) {
            String tabKey = (String) keysObj.next();
            XTable refTab = (XTable) xmlTables.get(tabKey);

            Enumeration keysIdx = refTab.ht_idx.keys();
            while (keysIdx.hasMoreElements()) {
                String idxname = (String) keysIdx.nextElement();
                XIndex idxObj = (XIndex) refTab.ht_idx.get(idxname);

                XFkTable xfk = (XFkTable) refTab.ht_fk.get(idxname);
                if (xfk != null) {
					if (unwantedCount == 0) {
						logInfo("");
						logInfo("WARNING: Unwanted index key defined in XML");						
					}
					unwantedCount++;
					logInfo("     - " + unwantedCount + " . " + describeIndex(idxObj) + " (FKName: " + xfk.fk_name + ") ");
                }
            } // keysIdx.hasMoreElements
        } // keysObj.hasNext
	}

    /**
     * Runs only when databaseType is 0. Every XML table whose engine is not exactly "InnoDB" is
     * listed at the end. Engines are then compared with the database table found under the same
     * map key; a table absent from dbTables is skipped.
     */
    private static void checkEngineTypes() {
        Vector problems = new Vector();

		if (ConnectionUtil.databaseType != 0)
			return;
			
        logInfo("");
        logInfo("Check Engine Type ");
        Iterator keysObj = xmlTables.keySet().iterator();
        while (keysObj.hasNext()) {
            String tabKey = (String) keysObj.next();
            XTable refTab = (XTable) xmlTables.get(tabKey);
            String tablename = refTab.name;
            String xmlEngineType = refTab.enginetype;
            if ("InnoDB".equals(xmlEngineType) == false) {
                problems.addElement(tablename);
            }

            String dbEngineType = null;
            XTable dbTable = (XTable) dbTables.get(tabKey);
            if (dbTable != null) {
                dbEngineType = dbTable.enginetype;
                if (dbEngineType == null)
                  dbEngineType = "";
            }
            // An empty XML engine is treated as MyISAM before comparing. XML "" against database
            // "InnoDB" warns "'InnoDB' Vs. 'MyISAM'", while XML "" against "MyISAM" does not. A
            // null database engine becomes "" and is still compared.
            if (dbEngineType != null) {
                if ("".equals(dbEngineType))
                    logger.log(Level.FINE, "... donothing...");
                else if ("".equals(xmlEngineType))
                    xmlEngineType = "MyISAM";

                if (dbEngineType.equalsIgnoreCase(xmlEngineType) == false)				
                    logInfo("WARNING: table " + tablename + " engine type differs (DB Vs. XML): '" + dbEngineType + "' Vs. '" + xmlEngineType + "'");
            }
        }

        // The heading is printed with the first listed table.
        for (int i = 0; i < problems.size(); i++) {
            if (i == 0)
               logInfo("WARNING: The following tables is not an innoDB engine");
            logInfo("          - " + (i + 1) + ". "
                    + (String) problems.elementAt(i));
        }

	} // Check engine type

    /**
     * Builds text such as " Name: fk1 ( a,b ) REFERENCES T ( x,y)" from each column entry in map
     * order, with a comma between entries but not after the last.
     */
    private static StringBuilder describeForeignKey(XFkTable ref) {
        Set keysRef = null;
        Iterator keysRefObj = null;
        String tableRef = ref.fk_tablename;
        StringBuilder strB = new StringBuilder();
        strB.append(" Name: " + ref.fk_name);


                String xfkeyLcol = "";
                String xfkeyRcol = "";

                keysRef = ref.fk_column_list.keySet();
                keysRefObj = keysRef.iterator();
                while (keysRefObj.hasNext()) {
                    String key = (String) keysRefObj.next();
                    XFkColumn xfcolref = (XFkColumn) ref.fk_column_list.get(key);
                    xfkeyLcol = xfkeyLcol + xfcolref.local_column_name;
                    xfkeyRcol = xfkeyRcol + xfcolref.ref_column_name;

                    if (keysRefObj.hasNext()) {
                        xfkeyLcol += ",";
                        xfkeyRcol += ",";
                    }
                }
                strB.append(" ( " + xfkeyLcol + " ) REFERENCES " + tableRef
                        + " ( " + xfkeyRcol + ")");

        return strB;
    }

    /**
     * Prints the index's column keys, not its values. For columns a and b this gives "Index idx1 :
     * a, b", with a space before each key.
     */
    private static StringBuilder describeIndex(XIndex ref) {
        Set keysRef = null;
        Iterator keysRefObj = null;
        StringBuilder strB = new StringBuilder();
        strB.append("Index " + ref.name + " : ");

        keysRef = ref.idx_column_list.keySet();
        keysRefObj = keysRef.iterator();
        while (keysRefObj.hasNext()) {
            String key = (String) keysRefObj.next();
            strB.append(" " + key);

            if (keysRefObj.hasNext()) {
                strB.append(",");
            }
        }

        return strB;
    }

    private static StringBuilder describeFkColumn(XFkColumn ref) {
        StringBuilder strB = new StringBuilder();

        String xfkeyLcol = ref.local_column_name;
        String xfkeyRcol = ref.ref_column_name;
        strB.append(" local_column_name=" + xfkeyLcol + " ref_column_name="
                + xfkeyRcol);
        return strB;
    }

    /**
     * Returns true when the two defaults count as equal. The first column is the reference, and
     * its datatype decides which zero-like second values are allowed. Datatype tests are
     * case-sensitive substrings, so "bigint" counts as int while "INT" does not.
     */
    public static boolean checkDefaultValue(XColumn xColxt, XColumn xColxt2) {
        boolean retVal = true;

        String defaultX1 = xColxt.default_value;
        String defaultX2 = xColxt2.default_value;


        // A null or "NULL" reference matches a second value of null, "null", "NULL" or "". It also
        // matches "0" for int, double or varchar types, "0.0000" for double, "0000-00-00" for
        // exactly "date", and "0000-00-00 00:00:00" for datetime.
        if (defaultX1 == null || "NULL".equals(defaultX1)) {
            if (defaultX2 == null) {
                logger.log(Level.FINE, "... donothing...");
            } else if ("null".equals(defaultX2)) {
                logger.log(Level.FINE, "... donothing...");
            } else if (defaultX1 == null && "NULL".equals(defaultX2)) {
                logger.log(Level.FINE, "... donothing...");
            } else if ("NULL".equals(defaultX1) && "NULL".equals(defaultX2)) {
                logger.log(Level.FINE, "... donothing...");
            } else if ("".equals(defaultX2)) {
                logger.log(Level.FINE, "... donothing...");
            } else if ("0".equals(defaultX2)
                    && (xColxt.datatype.indexOf("int") >= 0 || xColxt.datatype.indexOf("double") >= 0)) {
                logger.log(Level.FINE, "... donothing...");
            } else if ("0".equals(defaultX2) && xColxt.datatype.indexOf("varchar") >= 0) {
                logger.log(Level.FINE, "... donothing...");
            } else if ("0.0000".equals(defaultX2) && xColxt.datatype.indexOf("double") >= 0) {
                logger.log(Level.FINE, "... donothing...");
            } else if ("0000-00-00".equals(defaultX2) && xColxt.datatype.equals("date")) {
                logger.log(Level.FINE, "... donothing...");
            } else if ("0000-00-00 00:00:00".equals(defaultX2) && xColxt.datatype.indexOf("datetime") >= 0) {
                logger.log(Level.FINE, "... donothing...");
            } else {
                retVal = false;
            }
        } else if (defaultX1.equals(defaultX2)) {
            logger.log(Level.FINE, "... donothing...");
        } else if (defaultX1.equals("'" + defaultX2 + "'")) {
            logger.log(Level.FINE, "... donothing...");
        } else if (("(" + defaultX1 + ")").equals(defaultX2)) {  // value equals and has (
            logger.log(Level.FINE, "... donothing...");
        } else if (("(" + defaultX1 + ".)").equals(defaultX2)) {  // value equals and has (
            logger.log(Level.FINE, "... donothing...");
        } else if ("0.0".equals(defaultX1)
                && ("0.0000".equals(defaultX2) || "0".equals(defaultX2))) {
            logger.log(Level.FINE, "... donothing...");
        } else if ("0".equals(defaultX1) && "0.0000".equals(defaultX2)) {
            logger.log(Level.FINE, "... donothing...");
        } else if ("0.00".equals(defaultX1) && "0.0000".equals(defaultX2)) {
            logger.log(Level.FINE, "... donothing...");
        } else if ("0".equals(defaultX1) && "0.00".equals(defaultX2)) {
            logger.log(Level.FINE, "... donothing...");
        } else if (defaultX2 != null && defaultX2.endsWith(".0000")) {
            String defaultVal = defaultX2.substring(0,
                    defaultX2.lastIndexOf(".0000"));
            if (!defaultVal.equals(defaultX1)) {
                retVal = false;
            }
        } else {
            retVal = false;
        }

        return retVal;
    }
	
    /**
     * Returns true when both constraints are null. It also returns true when the reference is null
     * and the other is "restrict" in any case, but only when databaseType is 1. Otherwise the
     * match is case-sensitive, so "CASCADE" against "cascade" fails, as does a non-null reference
     * against null.
     */
    public static boolean checkFkConstraint(XFkTable refFk, XFkTable toFk) {
        boolean retVal = true;

		if (refFk.fk_constraint == null && toFk.fk_constraint == null) 
			logger.log(Level.FINE, "... donothing...");
		else if (refFk.fk_constraint == null && "restrict".equalsIgnoreCase(toFk.fk_constraint) && ConnectionUtil.databaseType == 1) {
			logger.log(Level.FINE, "... donothing...");
		}
		else if (refFk.fk_constraint == null || !refFk.fk_constraint.equals(toFk.fk_constraint)) {
            retVal = false;
        }		

        return retVal;
    }

    /**
     * Every report line goes out at INFO level, so where the report appears depends on the logging
     * configuration.
     */
    private static void logInfo(String message) {
        logger.log(Level.INFO, message);
    }

	/**
	 * Opens one connection and one statement, then runs "check table <name>" for each XML table in
	 * order and logs the TABLE and MSG_TEXT columns of every result row.
	 */
	private static void checkTableStatus() {
		Connection conn = null;
		Statement stmt = null;
		ResultSet rs = null;
		try {
			conn = ConnectionUtil.getConnection();
			
			stmt = conn.createStatement();
            Iterator keysObj = xmlTables.keySet().iterator();
            while (keysObj.hasNext()) {
                String tabKey = (String) keysObj.next();
                XTable refTab = (XTable) xmlTables.get(tabKey);
				String stmtStr = "check table " + refTab.name;
				// Under JDBC, running a new query on the same Statement closes the previous
				// ResultSet, which is why the one Statement can be reused for every table.
				rs = stmt.executeQuery(stmtStr);
				while (rs.next()) {
					String tablename = rs.getString("TABLE");
					String msgTextStr = rs.getString("MSG_TEXT");
					logInfo("Table: " + tablename + " STATUS=" + msgTextStr);
				}
		
			}
		
		}
		catch (Exception e) {
			logger.log(Level.INFO, "Exception",e);
		}
		finally {
			if (stmt != null) {
				try {
					stmt.close();
				}
				catch (Exception e) {
					logger.log(Level.INFO, "Exception",e);
				}
			}

			if (rs != null) {
				try {
					rs.close();
				}
				catch (Exception e) {
					logger.log(Level.INFO, "Exception",e);
				}
			}

			if (conn != null) {
				try {
					conn.close();
				}
				catch (Exception e) {
					logger.log(Level.INFO, "Exception",e);
				}
			}
			
		}
		
	}

}
