/*
 * Acts as a SAX handler that loads an inbound XML or CSV file into database tables or, for the
 * html inbound type, turns its field definitions into an HTML form, tracking open elements as a
 * slash-terminated path. Metadata elements fill columnMetaData, which maps each data-segment path
 * to parallel column lists and a segInfo list. When that section ends, setMetaData prepares
 * per-segment SQL or generateTemplate builds templates, and both store the result in objectCache
 * under the same path. Matching data elements gather values into dbRowValues, which
 * executeProcessType binds, evaluates or renders row by row. Ending the START_TAG path flushes
 * batches or assembles the final page, so metadata must come before data.
 */
package com.rennero.common.fw.io.util;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.sql.Clob;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.sql.Types;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import au.com.bytecode.opencsv.CSVReader;
import com.ibm.db2.jcc.t2zos.DB2LobFactory;
import com.rennero.raymedi.common.util.Base64Util;
import com.rennero.raymedi.common.util.CommonUtil;
import com.rennero.raymedi.common.util.ConnectionUtil;
import com.rennero.raymedi.common.util.DBUtil;
import com.rennero.raymedi.common.util.DatabaseUtil;
import com.rennero.raymedi.common.util.ERPUtil;
import org.webmacro.Context;
import org.webmacro.Template;
import org.webmacro.WM;
import org.webmacro.WebMacro;
import org.webmacro.engine.StringTemplate;
import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;
import org.xml.sax.helpers.AttributesImpl;
import org.xml.sax.helpers.DefaultHandler;

// SAX handler that turns inbound XML into database rows or an HTML design.
@SuppressWarnings({"unchecked", "rawtypes"})
public class CommAHDXmlConvertor extends DefaultHandler {

	// Registered under the literal name shown rather than the class object; every message from
	// this class, including row-level errors and timing, goes to this logger.
	private static Logger logger = Logger.getLogger("CommAHDXmlConvertor.class");

	// Platform line separator, read once in the static block; its characters break the generated
	// CREATE TABLE text into one column per line so the logged schema is readable.
	private static final String lineSeparator;
	private static char lineSeparatorChars[];

	// Compiled regular expressions keyed by the format text given in DATA_FORMAT. getPattern fills
	// it lazily, so each distinct format is compiled once per handler instance rather than once
	// per row.
	private HashMap<String, Pattern> patternCache = new HashMap<String, Pattern>();
	// Trimmed name of the element most recently started; startElement appends it to currentPath,
	// and endElement resets it to empty.
	private String content = "";
	private String currentElement;
	private StringBuilder contentBuffer = new StringBuilder(1024);
	// Comma-joined database column names of the segment whose statements setMetaData is building;
	// cleared at the start of each segment.
	private StringBuilder columnNameBuffer = new StringBuilder(1024);
	private String segmentName = "";
	// Slash-terminated path of the currently open elements, for example xml/DATA/ORDER/ after
	// opening xml, DATA and ORDER. It is the key into columnMetaData, objectCache and dbRowValues,
	// so metadata paths must be built with the same trailing slash.
	private String currentPath = "";
	// True from the start of a data-segment element until its row is processed. startElement uses
	// it to process the open row first when another segment begins before the first one has ended.
	private boolean isCapturing = false;
	// Set to 3 by erp_master_info and to 2 by default_value table_info. Only at the default of 1
	// does executeProcessType turn the markers null, #SP# and #EM# into a real null, a single
	// space and an empty string.
	private int level = 1;
	// Becomes true when process types 7 (with format 3), 9 or 10 put values into metaData; when
	// the START_TAG path ends, metaData is then published into metaDataMap under the key metaData.
	private boolean hasMetaData = false;
	// Decrypted INBOUND_TYPE from erp_master_info. The value html switches every segment from
	// database loading to template rendering and makes the final tag build the HTML page.
	private String inboundType = "";
	// Enabled by the erp_master_info and default_value metadata. processData then rejects any row
	// value whose name is not a declared column and, for in-type 1 columns, any declared column
	// missing from the row.
	private boolean validateColumns = false;
	private String schemaName = "";
	private String hiddenFlag = "";
	private long startTime = 0;
	private long endTime = 0;
	// Numeric database code from config databaseType. It selects the column types from
	// dataTypeConvertion, whether CREATE TABLE adds an explicit null clause, the dual table used
	// in MERGE and guarded inserts, and how CLOB values are bound.
	private int databaseType = 0;
	// Copied from config fileGenFormat; the value 2 means the first CSV line is a header that
	// supplies the column names in place of the segment's xmlColumn list.
	private String fileGenFormat = "1";
	private Connection connection = null;
	// Paths of segments whose pending row startElement already processed because another segment
	// started; endElement removes the path instead of processing the same row a second time.
	private ArrayList<String> processedSegmentPaths = new ArrayList<String>();
	// Number of rows batched before flushBatches runs. setMetaData resets it from ConnectionUtil
	// and lowers it to 1 once any column of any segment is a string, clob, text or ntext type,
	// which then holds for all later rows.
	private int maxQueryArraySize = ConnectionUtil.MAX_QRY_ARRAY_SIZE;
	// The lists from here on hold per-column data of the segment being handled and are reassigned
	// from columnMetaData for each segment; within one segment every list is parallel, so index i
	// in each describes the same column.
	private ArrayList<String> xmlColumns = null;
	private ArrayList<String> ciColumns = null;
	private ArrayList<String> dbColumns = null;
	private ArrayList<String> upExcepColumns = null;
	private ArrayList<String> dbColumnInputTypes = null;
	private ArrayList<String> columnGenTypes = null;
	private ArrayList<String> defaultValues = null;
	private ArrayList<String> dbDataTypes = null;
	private ArrayList<String> inTypes = null;
	private ArrayList<String> titles = null;
	private ArrayList<String> dbOptValues = null;
	private ArrayList<String> ajaxParams = null;
	private ArrayList<String> dataList = null;
	private ArrayList<String> ajaxPostFuns = null;
	private ArrayList<String> ajaxEmptyFuns = null;
	private ArrayList<String> ajaxIds = null;
	private ArrayList<String> dbDisplayNames = null;
	private ArrayList<String> links = null;
	private ArrayList<String> columnNumbers = null;
	private ArrayList<String> dbMaxLengths = null;
	private ArrayList<String> rawColumns = null;
	private ArrayList<String> mandatoryTypes = null;
	private ArrayList<String> mandatoryQueries = null;
	private ArrayList<String> classNames = null;
	private ArrayList<String> dbTextTypes = null;
	// The next four lists gain one entry per erp_segment_info element in document order, so the
	// same index names the same segment; generateTemplate and createFinalHtmlDesign treat index 0
	// as the first, outermost segment.
	private ArrayList<String> segmentXmlPaths = new ArrayList<String>();
	private ArrayList<String> parentSegmentIds = new ArrayList<String>();
	private ArrayList<String> segmentIds = new ArrayList<String>();
	private ArrayList<String> segmentNames = new ArrayList<String>();

	// MIG_TYPE of each segment, in the same order as segmentXmlPaths; createFinalHtmlDesign wraps
	// layout 3 segments in a table with header cells and leaves layout 5 segments out of the tab
	// list.
	private ArrayList<String> layoutTypes = new ArrayList<String>();

	private ArrayList<String> dbDataFormats = null;
	// Column clauses such as NAME varchar(50) null for one CREATE TABLE, looked up by column index
	// while the statement is built and cleared after each segment so the next segment starts again
	// at index 0.
	private ArrayList<String> columnDefinitions = new ArrayList<String>();
	// Key marker per column: 1 adds an equality condition to the WHERE and MERGE ON clauses, 2
	// adds a less-than condition, and anything else marks a plain column.
	private ArrayList<String> primaryKeyInfo = null;
	// Type code per column, holding the very Integer objects of intDataType to clobDataType;
	// executeProcessType compares them with ==, so the list must be filled from those fields.
	private ArrayList<Integer> dataTypeCodes = null;
	// Per-column marker derived from the declared type: 1 for datetime, 2 for boolean or bit, 0
	// otherwise. processData uses 2 to map true or yes to 1 and false or no to 0.
	private ArrayList<String> columnDatatypes = null;
	private ArrayList<String> dbDataSizes = null;
	// Parsed WebMacro templates keyed by segment path for process types 3 and 4. The same map
	// object is stored in every segment's objectCache entry, so reloading it in startElement keeps
	// all templates available.
	private HashMap<String, Object> queryTemplates = new HashMap<String, Object>();
	// Character data of the current element, cleared at each start and end because SAX delivers
	// text in pieces through characters; endElement stores it as a column value when the element
	// sits directly inside a segment.
	private StringBuilder textBuffer = new StringBuilder(1024);
	// Rows added to the current batch since the last flush; reaching maxQueryArraySize triggers
	// flushBatches and a reset to 0.
	private int nodeCounter = 0;
	// Rows processed so far, incremented before each row. It serves as the row number in error
	// messages, as zrow_debug_count when rendering HTML rows, and as current_row_count in
	// metaDataMap.
	private Integer insertedCount = new Integer(0);
	// segInfo index 5. In setMetaData, 0, 1, 5, 6 and 7 give a plain INSERT, 2 a MERGE, 3 an
	// UPDATE, and 4 an insert guarded by a count of matching keys; in generateTemplate it picks
	// the form layout.
	private String displayType = "1";
	// True for process type 2, where the target table is dropped and recreated from the declared
	// columns before loading, so no delete or pre-execute statement is needed.
	private boolean dropTable = false;
	// Set when the metadata branches open their own connection through DatabaseUtil; the handler
	// then closes that connection when the xml or default_value root element ends.
	private boolean closeConnection = false;
	private boolean deleteTable = true;
	private boolean attributeTypeSeen = false;
	// From config md_bkpType, defaulting to complete. complete deletes matching rows before
	// loading, complete_trunc truncates, and period keeps existing rows and relies on a delete or
	// update per row before each insert.
	private String backupType = "";
	private StringBuffer htmlBuffer = new StringBuffer();
	// Settings shared with the caller. Besides reading it, this class writes many keys into it,
	// such as START_TAG, master_id, BASE_TAG, segmentName, TARGET_TABLE and retail_filter, which
	// later steps read back.
	private HashMap<String, String> config = new HashMap<String, String>();
	// Result map of the caller; this handler puts metaData, htmlOutput, current_row_count and
	// ib_process_name into it.
	private HashMap<String, Object> metaDataMap = new HashMap<String, Object>();
	// Maps each segment path to named per-column lists (xmlColumn, dbColumn, dbDataType, inType
	// and others) plus segInfo. segInfo indexes 0 to 6 are the SQL query or user process, target
	// table, process type, format or posting database, parent row path, display type and delete
	// filter.
	private HashMap<String, HashMap<String, ArrayList<String>>> columnMetaData = new HashMap<String, HashMap<String, ArrayList<String>>>();
	// Maps each segment path to the values of its current row: attributes under their names,
	// child-element text under the element name and, after processData, each resolved value under
	// its database column name. It is cleared when the segment element ends.
	private HashMap<String, HashMap<String, String>> dbRowValues = new HashMap<String, HashMap<String, String>>();

	// Maps each segment path to what setMetaData or generateTemplate prepared: statements, flags,
	// data type codes, the template design and the rendered rows. startElement and processData
	// reload the instance fields from it for each row.
	private HashMap<String, HashMap<String, Object>> objectCache = new HashMap<String, HashMap<String, Object>>();
	private String processType = "";
	private HashMap<String, String> metaData = null;
	// Path of the segment whose row was opened most recently; it lets startElement and endElement
	// tell whether a different segment is being entered or left.
	private String currentSchema = "";
	// Upper-cased column name mapped to the name as written in the file, filled from
	// s:AttributeType elements, so processData can find attributes regardless of case.
	private HashMap<String, String> columnAliases = new HashMap<String, String>();
	private String pstmtQuery = null;
	private PreparedStatement insertStatement = null;
	// True when no batched row is waiting to run. Binding a row sets it false and flushBatches
	// sets it back to true; flushBatches returns at once while it is already true.
	private boolean hasPstmt = false;
	// Pre-execute statement, a delete or an update by key, whose batch runs before the insert
	// batch for period backups; null when the segment has none.
	private PreparedStatement updateStatement = null;
	// These two flags choose which columns are also bound to updateStatement: key columns for the
	// delete, non-key columns for the update.
	private boolean freshDeleteStmt = false;
	private boolean freshUpdateStmt = false;
	// Type codes 0 to 5 for the bound columns; they are compared by identity with the entries of
	// dataTypeCodes, which are filled from these same objects.
	private Integer intDataType = 0;
	private Integer charDataType = 1;
	private Integer dateTimeDataType = 2;
	private Integer dateDataType = 3;
	private Integer numericDataType = 4;
	private Integer clobDataType = 5;
	// One WebMacro context shared by all segments. processData puts each column value under its
	// XML column name, so a template of process type 3 or 4 sees the current row, plus values left
	// by earlier rows under other names.
	private Context webMacroContext = null;
	// Resolved values of the current row in column order, rebuilt by processData;
	// executeProcessType binds position i to parameter i+1.
	private ArrayList<String> rowValues2 = new ArrayList<String>();
	// segInfo index 3; the value 3 makes process type 7 add SegmentId and MasterId to metaData
	// before calling the user method.
	private String formatVersion = "1";
	// Value of config FILE_EXTN_TYPE; csv routes importItem to parseCSVFile and makes processData
	// look columns up by their upper-cased names.
	private String fileExtnType = "";
	// Set by setMetaDataFromFile; only then does the end of xml/s:Schema/ prune undeclared columns
	// and prepare statements.
	private boolean inSchema = false;
	// Read from the debug_data_size property; when true, a character value longer than its
	// declared size stops the row instead of being passed to the database.
	private boolean isDebugEnabled = false;
	private boolean isPropsLoaded = false;
	// For display type 7, the comma-joined key values of the last row whose pre-execute statement
	// was batched. The current row's values are in rowKeyValues, and an identical pair skips a
	// second batch entry.
	private String lastBatchedKeyValues = "";
	private String rowKeyValues = "";
	// Running TABINDEX for generated inputs, shared by all segments so the tab order follows
	// generation order across the whole page.
	private int tabIndex = 0;
	// Counter that makes ids unique and alternates grid row classes; the multiselect builders also
	// advance it, per item or per widget.
	private int idCounter = 0;
	// Maps each table name to the three switches setMetaData applied: identity insert, disabled
	// constraints and disabled triggers. putConstraint reads it to restore each table, and null
	// means nothing was changed.
	private HashMap<String, HashMap<String, Boolean>> constraintFlags = null;

	// Parenthesis fragments with a leading space, used around the column and placeholder lists of
	// generated SQL.
	private static final char openParenChars[] = " (".toCharArray();
	private static final char closeParenChars[] = " )".toCharArray();
	// Matches the letter T that separates date and time in ISO-style values, so those values can
	// be parsed with a space-separated pattern.
	private static final Pattern tokenPattern = Pattern.compile("T");
	// Static, so shared by all instances. currentChildTable is the name of the last subtable seen
	// and builds the row path of a nested subtable; the three fields below carry one tabledefval
	// column to assignDefaultValue.
	private static String currentChildTable = "";
	private static String defaultValueTable = "";
	private static String defaultValueColumn = "";
	private static String defaultValueData = "";

	// Maps table,column to the column's index in its segment lists, for example ORDERS,QTY to 2;
	// filled by toPassParam and read by assignDefaultValue.
	private HashMap<String, Integer> columnIndexMap = new HashMap<String, Integer>();
	// Segment id to the slash path of segment names from the outermost segment, for example 10 to
	// ORDER and 11 to ORDER/LINE.
	private HashMap<String, String> segmentPathMap = new HashMap<String, String>();
	// Segment name to a comma list of parent,child id pairs. The entry of the first segment
	// collects pairs whose parent is the first segment or is already listed, and this decides
	// which tabs start visible.
	private HashMap<String, String> nameMap = new HashMap<String, String>();
	private HashMap<String, String> segmentIdByName = new HashMap<String, String>();
	private HashMap<String, String> segmentTypeByName = new HashMap<String, String>();

	private HashMap<String, String> segmentNameById = new HashMap<String, String>();

	private HashMap<String, String> segmentDescById = new HashMap<String, String>();
	private HashMap<String, String> parentSegNameByName = new HashMap<String, String>();
	private HashMap<String, String> parentSegIdByName = new HashMap<String, String>();
	// Column lists of the segment currently being declared. It is replaced by a new map at each
	// erp_segment_info, so the erp_seg_field_info elements that follow attach to that segment
	// only.
	private HashMap<String, ArrayList<String>> segmentColInfo = new HashMap<String, ArrayList<String>>();

	static {
		// Read once when the class loads; the separator depends on the platform, for example a
		// single newline on Unix-like systems.
		lineSeparator = System.getProperty("line.separator");
		lineSeparatorChars = lineSeparator.toCharArray();
		new HashMap<String, Object>();
	}

	public CommAHDXmlConvertor() {
		new Integer(0);
	}

	// Stores the caller's connection, settings and metadata without preparing statements;
	// setMetaData runs later, when the xml/s:Schema/ element ends, because inSchema is set here.
	public void setMetaDataFromFile(Connection connection, HashMap<String, String> config, HashMap<String, Object> metaDataMap, HashMap<String, HashMap<String, ArrayList<String>>> columnMetaData) {
		this.connection = connection;
		this.config = config;
		this.metaDataMap = metaDataMap;
		this.columnMetaData = columnMetaData;
		inSchema = true;
	}

	// Reads the debug_data_size property once per instance. isPropsLoaded is set before the query,
	// so a failing query is logged and not retried, and debugging stays off.
	public void setXFWProp() throws Exception {

		String fileDebugFlag = "";

		isPropsLoaded = true;

		try {
			
			// The flag changes only when a value comes back; any text other than true, in any
			// letter case, turns checking off.
			if ((fileDebugFlag = DatabaseUtil.getString("select EXP_PROP_VALUE  from erp_xfw_prop where EXP_PROP_NAME='debug_data_size'")) != null) {
				isDebugEnabled = "true".equalsIgnoreCase(fileDebugFlag) ? true : false;
			}

		} catch (Exception ex) {
			logger.log(Level.SEVERE, "Exception", ex);
		}

	}

    // Prepares every segment of columnMetaData for loading and stores the result in objectCache
    // under its path. For process types 1 and 2 it classifies column types, builds the INSERT,
    // MERGE, UPDATE or guarded insert and an optional pre-execute delete or update, then empties,
    // truncates or drops and recreates the table. For 3 and 4 it parses the SQL template. It must
    // run before the first data row, since startElement reads these entries.
    public void setMetaData(Connection connection, HashMap<String, String> config, HashMap<String, Object> metaDataMap,
            HashMap<String, HashMap<String, ArrayList<String>>> columnMetaData) throws Exception {
        this.connection = connection;
        this.config = config;
        this.metaDataMap = metaDataMap;
        this.columnMetaData = columnMetaData;
        // Reset here, yet a text or clob column in any segment below lowers it to 1 again for the
        // rest of the load.
        this.maxQueryArraySize = ConnectionUtil.MAX_QRY_ARRAY_SIZE;
        this.databaseType = Integer.parseInt(config.get("databaseType"));
        this.fileExtnType = this.config.get("FILE_EXTN_TYPE");
        this.backupType = this.config.get("md_bkpType");
        this.fileGenFormat = this.config.get("fileGenFormat");
        // Declared outside the segment loop, so once a tran_year key is found it also adds the
        // tran_year filter to the deletes of the segments that follow.
        boolean tranYearKey = false;
        if (!this.isPropsLoaded) {
            this.setXFWProp();
        }
        // A missing backup type means complete, which deletes existing rows before loading.
        if (this.backupType == null) {
            this.backupType = "complete";
        }
        // These values are used for macro substitution in table names and for in-type 2 columns;
        // without them table names are used as written.
        if (metaDataMap.get("metaData") != null) {
            this.metaData = (HashMap<String, String>) metaDataMap.get("metaData");
        }

        // Relax identity, constraint and trigger checks on the target tables and remember what was changed
        boolean identityInsert = false;
        // Each of the three switches is checked only when its config flag is true. Each check
        // first confirms that the table exists, or has an identity column, and then issues the
        // bracketed-identifier statement for that table.
        boolean noCheckConstraint = false;
        boolean disableTrigger = false;
        for (String segment : this.columnMetaData.keySet()) {
            // segInfo index 1 is the table name before substitution; putConstraint restores with
            // the same raw name, so both sides use matching keys.
            String tableName = this.columnMetaData.get(segment).get("segInfo").get(1);
            if ("true".equalsIgnoreCase(this.config.get("ERP_MSSQL_IDENTITY"))) {
                // Only a table that really has an identity column gets IDENTITY_INSERT ON, which
                // allows explicit values in that column.
                String checkQuery = "SELECT   OBJECT_NAME(OBJECT_ID) AS TABLENAME,NAME AS COLUMNNAME, SEED_VALUE, INCREMENT_VALUE, LAST_VALUE, IS_NOT_FOR_REPLICATION    FROM     SYS.IDENTITY_COLUMNS    where OBJECT_NAME(OBJECT_ID)='" + tableName + "'    ";
                identityInsert = DatabaseUtil.isRecordExists(this.connection, checkQuery);
                if (identityInsert) {
                    DatabaseUtil.executeQuery(this.connection, "SET IDENTITY_INSERT [" + tableName + "] ON ");
                }
            }
            if ("true".equalsIgnoreCase(this.config.get("ERP_NOCHECK_CONSTRAINT"))) {
                String checkQuery = "select 'X' from information_schema.tables where TABLE_NAME='" + tableName + "'";
                noCheckConstraint = DatabaseUtil.isRecordExists(this.connection, checkQuery);
                if (noCheckConstraint) {
                    DatabaseUtil.executeQuery(this.connection, "ALTER TABLE [" + tableName + "] NOCHECK CONSTRAINT ALL");
                }
            }
            if ("true".equalsIgnoreCase(this.config.get("ERP_DISABLE_TRIGGER"))) {
                String checkQuery = "select 'X' from information_schema.tables where TABLE_NAME='" + tableName + "'";
                disableTrigger = DatabaseUtil.isRecordExists(this.connection, checkQuery);
                if (disableTrigger) {
                    DatabaseUtil.executeQuery(this.connection, "DISABLE TRIGGER  ALL ON [" + tableName + "] ");
                }
            }
            // Tables with no change get no entry, so putConstraint does nothing for them.
            if (!identityInsert && !noCheckConstraint && !disableTrigger) {
                continue;
            }
            HashMap<String, Boolean> flags = null;
            // Created on first use; putConstraint returns at once while it is null.
            if (this.constraintFlags == null) {
                this.constraintFlags = new HashMap<>();
            } else {
                flags = this.constraintFlags.get(tableName);
            }
            if (flags == null) {
                flags = new HashMap<>();
            }
            flags.put("ERP_MSSQL_IDENTITY", identityInsert);
            flags.put("ERP_NOCHECK_CONSTRAINT", noCheckConstraint);
            flags.put("ERP_DISABLE_TRIGGER", disableTrigger);
            this.constraintFlags.put(tableName, flags);
        }

        for (String segment : columnMetaData.keySet()) {
            this.dataTypeCodes = new ArrayList<>();
            this.columnDatatypes = new ArrayList<>();
            this.dbColumns = columnMetaData.get(segment).get("dbColumn");
            this.upExcepColumns = columnMetaData.get(segment).get("upExcepColumn");
            this.dbDataTypes = columnMetaData.get(segment).get("dbDataType");
            this.dbDataSizes = columnMetaData.get(segment).get("dbDataSize");
            // Macro substitution replaces placeholders in the table name with metaData values
            // before any SQL is built.
            String tableName = columnMetaData.get(segment).get("segInfo").get(1);
            if (this.metaData != null && tableName != null) {
                tableName = CommOutboundUtil.getStringUsingMacro(tableName, this.metaData);
            }
            // segInfo index 6 is extra delete condition text appended after where 1=1; toPassParam
            // writes it in the form ' and <condition>'.
            String deleteFilter = columnMetaData.get(segment).get("segInfo").get(6);
            String processType = columnMetaData.get(segment).get("segInfo").get(2);
            String targetType = columnMetaData.get(segment).get("segInfo").get(3);
            this.displayType = columnMetaData.get(segment).get("segInfo").get(5);
            this.inTypes = columnMetaData.get(segment).get("inType");
            this.primaryKeyInfo = columnMetaData.get(segment).get("dbPrimaryKeyInfo");
            // Process 2 with segInfo index 3 equal to 2 targets the table inside
            // ConnectionUtil.db_dump instead of the normal schema.
            boolean useDumpSchema = "2".equalsIgnoreCase(processType) && "2".equalsIgnoreCase(targetType);
            // A dropped and recreated table is empty, so display type 1, a plain insert, is
            // forced.
            this.dropTable = "2".equalsIgnoreCase(processType);
            if (this.dropTable) {
                this.displayType = "1";
            }
            HashMap<String, Object> segmentInfo = new HashMap<>();
            // Cleared per segment so the pre-execute statement and flags of the previous segment
            // are not stored with this one.
            this.updateStatement = null;
            this.freshDeleteStmt = false;
            this.freshUpdateStmt = false;
            String retailFilter = "";
            // The outlet filter, for example 'and retail_outlet_id=7', is kept in config because
            // endProcess appends it to its delete as well.
            if (this.config.get("retail_outlet_id") != null) {
                retailFilter = "and retail_outlet_id=" + this.config.get("retail_outlet_id");
            }
            this.config.put("retail_filter", retailFilter);
            // Process types 1 and 2 build SQL below; 3 and 4 parse a query template; 7, 9 and 10
            // only need a metaData map to write to when the caller gave none.
            if (!"1".equalsIgnoreCase(processType) && !"2".equalsIgnoreCase(processType)) {
                if (!"3".equalsIgnoreCase(processType) && !"4".equalsIgnoreCase(processType)) {
                    if (("9".equalsIgnoreCase(processType) || "10".equalsIgnoreCase(processType) || "7".equalsIgnoreCase(processType))
                            && metaDataMap.get("metaData") == null) {
                        this.metaData = new HashMap<>();
                    }
                } else {
                    WebMacro webMacro = new WM();
                    // The context is created once and reused by every template segment, so values
                    // from earlier rows stay visible to later templates.
                    if (this.webMacroContext == null) {
                        this.webMacroContext = webMacro.getContext();
                    }
                    String sqlQuery;
                    // For types 3 and 4, segInfo index 0 holds the WebMacro template text; without
                    // it the segment cannot run.
                    if ((sqlQuery = columnMetaData.get(segment).get("segInfo").get(0)) == null) {
                        throw new Exception("\n \n \n \n :::::::::::::::::   The Required SQL_QUERY is empty for the segment " + segment + " with PROCESS TYPE 3 or 4    :::::::::::::::::\n \n \n");
                    }
                    StringTemplate template;
                    ((Template) (template = new StringTemplate(webMacro.getBroker(), columnMetaData.get(segment).get("segInfo").get(0)))).parse();
                    this.queryTemplates.put(segment, template);
                }
            } else {
                // The order of the tests decides the code. Anything containing int, such as bigint
                // or tinyint, is an integer; datetime and smalldatetime are checked before date;
                // varchar, char, nchar, timestamp and binary become character; string, clob, text
                // and ntext become clob; float, decimal, money and similar become numeric; any
                // other type stops setMetaData. For example nvarchar(40) gives the character code
                // and ntext the clob code.
                for (int column = 0; column < this.dbDataTypes.size(); ++column) {
                    String dataType = this.dbDataTypes.get(column);
                    String dataSize = this.dbDataSizes.get(column);
                    String lowerType = dataType.toLowerCase();
                    Integer dataTypeCode;
                    if (!lowerType.startsWith("int") && !lowerType.startsWith("tinyint") && !lowerType.startsWith("smallint") && !lowerType.startsWith("boolean") && !lowerType.startsWith("bit") && !lowerType.startsWith("i2") && !lowerType.startsWith("i8") && !lowerType.startsWith("ui1") && !lowerType.contains("int")) {
                        if (!lowerType.startsWith("datetime") && !lowerType.startsWith("smalldatetime")) {
                            if (lowerType.startsWith("date")) {
                                dataTypeCode = this.dateDataType;
                            } else if (!lowerType.startsWith("varchar") && !lowerType.startsWith("char") && !lowerType.startsWith("nchar") && !lowerType.startsWith("nvarchar") && !lowerType.startsWith("timestamp") && !lowerType.startsWith("binary") && !lowerType.startsWith("bin.hex")) {
                                if (!lowerType.startsWith("string") && !lowerType.startsWith("clob") && !lowerType.startsWith("text") && !lowerType.startsWith("ntext")) {
                                    if (!lowerType.startsWith("r4") && !lowerType.startsWith("double") && !lowerType.startsWith("float") && !lowerType.startsWith("num") && !lowerType.startsWith("money") && !lowerType.startsWith("smallmoney") && !lowerType.startsWith("decimal") && !lowerType.startsWith("real")) {
                                        throw new Exception("Unknown datatype - " + dataType);
                                    }
                                    dataTypeCode = this.numericDataType;
                                } else {
                                    // Large text columns are written one row at a time
                                    this.maxQueryArraySize = 1;
                                    dataTypeCode = this.clobDataType;
                                }
                            } else {
                                dataTypeCode = this.charDataType;
                            }
                        } else {
                            dataTypeCode = this.dateTimeDataType;
                        }
                    } else {
                        dataTypeCode = this.intDataType;
                    }

                    // The database-specific DDL type, used only for the CREATE TABLE of process
                    // type 2.
                    String convertedType = this.dataTypeConvertion(dataType, dataSize);
                    String nullClause = " null ";
                    // Database types 0 and 4 leave nullability to the database default; the others
                    // state null explicitly.
                    if (this.databaseType != 0 && this.databaseType != 4) {
                        this.columnDefinitions.add(this.dbColumns.get(column) + " " + convertedType + " " + nullClause);
                    } else {
                        this.columnDefinitions.add(this.dbColumns.get(column) + " " + convertedType + " ");
                    }

                    // The list is new for each segment, so the insert index equals the column
                    // index.
                    this.dataTypeCodes.add(column, dataTypeCode);
                    // Exact name matches here, unlike the prefix tests above: datetime gives 1,
                    // boolean or bit gives 2, anything else 0.
                    if ("datetime".equalsIgnoreCase(this.dbDataTypes.get(column))) {
                        this.columnDatatypes.add("1");
                    } else if (!"boolean".equalsIgnoreCase(this.dbDataTypes.get(column)) && !"bit".equalsIgnoreCase(this.dbDataTypes.get(column))) {
                        this.columnDatatypes.add("0");
                    } else {
                        this.columnDatatypes.add("2");
                    }
                }

                // Stored in the segment's metadata so processData can apply the boolean mapping
                // per column.
                columnMetaData.get(segment).put("column_datatypes", this.columnDatatypes);
                StringBuilder query = new StringBuilder(1024);
                StringBuilder preExecuteQuery = new StringBuilder(1024);
                StringBuilder columnList = new StringBuilder(1024);
                StringBuilder mergeUpdateSet = new StringBuilder(1024);
                StringBuilder updateSet = new StringBuilder(1024);
                StringBuilder placeholders = new StringBuilder(1024);
                StringBuilder keyCondition = new StringBuilder(1024);
                StringBuilder mergeKeyCondition = new StringBuilder(1024);
                StringBuilder createTable;
                (createTable = new StringBuilder(1024)).setLength(0);
                // The dump schema prefix applies to every statement built below, including CREATE,
                // DROP, DELETE and TRUNCATE.
                if (useDumpSchema) {
                    tableName = ConnectionUtil.db_dump + "." + tableName;
                }

                createTable.append("CREATE TABLE ");
                this.columnNameBuffer.setLength(0);
                createTable.append(tableName).append(" (").append(lineSeparatorChars);
                int nonKeyCount = 0;

                // One pass builds all fragments. For columns ID (key 1), NAME and QTY it gives
                // columnList ID,NAME,QTY, placeholders ?,?,?, keyCondition ' AND ID = ?',
                // mergeKeyCondition ' AND A.ID = B.ID' and updateSet 'A.NAME= ?,A.QTY= ?'.
                for (int column = 0; column < this.dbColumns.size(); ++column) {
                    if (column != 0) {
                        this.columnNameBuffer.append(",");
                        createTable.append(",");
                        createTable.append(lineSeparatorChars);
                        columnList.append(",");
                        placeholders.append(",");
                    }

                    this.columnNameBuffer.append(this.dbColumns.get(column));
                    createTable.append(this.columnDefinitions.get(column));
                    columnList.append(this.dbColumns.get(column));
                    placeholders.append("?");
                    if ("1".equalsIgnoreCase(this.primaryKeyInfo.get(column))) {
                        // With tran_year_check, a key column named tran_year adds the TRAN_YEAR
                        // value to the delete filter further down.
                        if ("true".equalsIgnoreCase(config.get("tran_year_check")) && "tran_year".equalsIgnoreCase(this.dbColumns.get(column))) {
                            tranYearKey = true;
                        }

                        keyCondition.append(" AND " + this.dbColumns.get(column) + " = ?");
                        mergeKeyCondition.append(" AND A." + this.dbColumns.get(column) + " = B." + this.dbColumns.get(column));
                    } else if (this.upExcepColumns == null || this.upExcepColumns != null && !this.upExcepColumns.get(column).equalsIgnoreCase(this.dbColumns.get(column))) {
                        if (nonKeyCount != 0) {
                            mergeUpdateSet.append(",");
                            updateSet.append(",");
                        }

                        nonKeyCount++;
                        mergeUpdateSet.append("A." + this.dbColumns.get(column) + "=B." + this.dbColumns.get(column));
                        updateSet.append("A." + this.dbColumns.get(column) + "= ?");
                    }

                    // A key of type 2 adds a less-than condition; since it is not a type 1 key, it
                    // was also placed in the update sets above.
                    if ("2".equalsIgnoreCase(this.primaryKeyInfo.get(column))) {
                        keyCondition.append(" AND " + this.dbColumns.get(column) + " < ?");
                        mergeKeyCondition.append(" AND A." + this.dbColumns.get(column) + " < B." + this.dbColumns.get(column));
                    }
                }

                createTable.append(lineSeparatorChars);
                createTable.append(closeParenChars);
                createTable.append(lineSeparatorChars);
                query.setLength(0);
                // Plain insert of the form INSERT INTO T (ID,NAME ) VALUES (?,? ), with one
                // parameter per column in column order.
                if ("0".equalsIgnoreCase(this.displayType) || "1".equalsIgnoreCase(this.displayType) || "7".equalsIgnoreCase(this.displayType)
                        || "5".equalsIgnoreCase(this.displayType) || "6".equalsIgnoreCase(this.displayType)) {
                    query.append("INSERT INTO ");
                    query.append(tableName);
                    query.append(openParenChars);
                    query.append(columnList.toString());
                    query.append(closeParenChars);
                    query.append(" VALUES  ");
                    query.append(openParenChars);
                    query.append(placeholders.toString());
                    query.append(closeParenChars);
                }
                // A MERGE needs at least one key condition; with none, the query stays empty and
                // no new statement is prepared for the segment.
                if ("2".equalsIgnoreCase(this.displayType) && mergeKeyCondition.toString().trim().length() > 0) {
                    this.freshDeleteStmt = false;
                    query.setLength(0);
                    query.append(" MERGE INTO ");
                    query.append(tableName);
                    query.append(" A USING (");
                    query.append("SELECT ");
                    // Replacing each comma with ',? ' aliases every placeholder by its column:
                    // ID,NAME becomes '? ID,? NAME'. The derived table B then exposes the row
                    // under the target column names, and parameters still follow column order.
                    query.append("? " + columnList.toString().replaceAll(",", ",? "));
                    if (this.databaseType == 4) {
                        query.append(" from sysibm.dual ) B ");
                    } else {
                        query.append(" from dual ) B ");
                    }

                    query.append(" on( ");
                    // replaceFirst removes the leading AND, leaving ' A.ID = B.ID' as the ON
                    // condition.
                    query.append(mergeKeyCondition.toString().replaceFirst("AND", ""));
                    query.append(" ) WHEN MATCHED THEN  ");
                    query.append("  UPDATE SET  ");
                    query.append(mergeUpdateSet);
                    query.append("  WHEN NOT MATCHED THEN  INSERT( ");
                    // Column lists are prefixed the same way: ID,NAME becomes A.ID,A.NAME for the
                    // insert target and B.ID,B.NAME for the values.
                    query.append("A." + columnList.toString().replaceAll(",", ",A."));
                    query.append(" ) values(B." + columnList.toString().replaceAll(",", ",B.") + ")");
                } else if ("3".equalsIgnoreCase(this.displayType)) {
                    // The plain UPDATE has no alias, so the A. prefixes are removed from the
                    // update set.
                    query.setLength(0);
                    query.append("  UPDATE ");
                    query.append(tableName);
                    query.append("  SET  ");
                    query.append(updateSet.toString().replace("A.", ""));
                    query.append(" WHERE  ");
                    query.append(keyCondition.toString().replaceFirst("AND", ""));
                } else if ("4".equalsIgnoreCase(this.displayType)) {
                    // Inserts the row only when the count of rows with the same key is zero, using
                    // a one-row select from the dual table of the database type.
                    query.setLength(0);
                    query.append("INSERT INTO ");
                    query.append(tableName);
                    query.append(openParenChars);
                    query.append(columnList.toString());
                    query.append(closeParenChars);
                    query.append("SELECT ");
                    query.append("? " + columnList.toString().replaceAll(",", ",? "));
                    if (this.databaseType == 4) {
                        query.append(" from sysibm.dual ");
                    } else {
                        query.append(" from dual ");
                    }

                    query.append(" where  ");
                    query.append(" (select count(*) from  ");
                    query.append(tableName);
                    query.append(" WHERE  ");
                    query.append(keyCondition.toString().replaceFirst("AND", ""));
                    query.append(" )=0  ");
                }

                // Period backups keep existing rows, so a statement runs per row before the
                // insert. Display types 0, 1, 5 and 7 delete the row with the same key, display
                // type 4 updates the non-key columns by key, and the other types get none.
                if ("period".equalsIgnoreCase(this.backupType) && !this.dropTable) {
                    if (!"0".equalsIgnoreCase(this.displayType) && !"1".equalsIgnoreCase(this.displayType) && !"7".equalsIgnoreCase(this.displayType) && !"5".equalsIgnoreCase(this.displayType)) {
                        if ("4".equals(this.displayType)) {
                            this.freshUpdateStmt = true;
                            preExecuteQuery.setLength(0);
                            preExecuteQuery.append("  UPDATE ");
                            preExecuteQuery.append(tableName);
                            preExecuteQuery.append("  SET  ");
                            preExecuteQuery.append(updateSet.toString().replace("A.", ""));
                            preExecuteQuery.append(" WHERE  ");
                            preExecuteQuery.append(keyCondition.toString().replaceFirst("AND", ""));
                        }
                    } else {
                        preExecuteQuery.setLength(0);
                        preExecuteQuery.append("Delete FROM  ");
                        preExecuteQuery.append(tableName);
                        preExecuteQuery.append(" WHERE  ");
                        preExecuteQuery.append(keyCondition.toString().replaceFirst("AND", ""));
                        this.freshDeleteStmt = true;
                    }
                }

                String deleteQuery = "";
                // No rows are batched yet for this segment, so flushBatches has nothing to run.
                this.hasPstmt = true;
                String tranYear;
                // TRAN_YEAR, in either letter case, supplies the year; it is applied only when a
                // key column is tran_year.
                if ((tranYear = this.config.get("TRAN_YEAR")) == null) {
                    tranYear = this.config.get("tran_year");
                }

                if (tranYear != null && tranYearKey) {
                    retailFilter = retailFilter + " and tran_year='" + tranYear + "'";
                }

                // Complete backups clear the table before loading: display type 5 truncates and
                // the others delete with filters. deleteundefined true uses only the configured
                // condition; an absent setting adds the outlet and year filter as well.
                if ("complete".equalsIgnoreCase(this.backupType) && !this.dropTable) {
                    this.deleteTable = true;
                    if ("5".equalsIgnoreCase(this.displayType)) {
                        DatabaseUtil.executeQuery(this.connection, new StringBuilder("TRUNCATE TABLE  ").append(tableName).toString());
                    } else {
                        if (deleteFilter == null) {
                            deleteFilter = "";
                        }

                        if ("true".equalsIgnoreCase(this.config.get("deleteundefined"))) {
                            deleteQuery = "Delete from " + tableName + " where 1=1 " + deleteFilter;
                        } else if (this.config.get("deleteundefined") == null) {
                            deleteQuery = "Delete from " + tableName + " where 1=1 " + retailFilter + deleteFilter;
                        }

                        DatabaseUtil.executeQuery(this.connection, deleteQuery);
                    }
                } else if ("complete_trunc".equalsIgnoreCase(this.backupType) && !this.dropTable) {
                    // complete_trunc truncates whatever the display type is.
                    DatabaseUtil.executeQuery(this.connection, "TRUNCATE TABLE  " + tableName);
                } else if ("period".equalsIgnoreCase(this.backupType) && !this.dropTable && ("1".equalsIgnoreCase(this.displayType) || "0".equalsIgnoreCase(this.displayType)
                        || "4".equalsIgnoreCase(this.displayType) || "7".equalsIgnoreCase(this.displayType))) {
                    // Period backup with display type 0, 1, 4 or 7: the pre-execute statement is
                    // prepared only when there is a key condition; without a key both flags are
                    // cleared and rows are only inserted.
                    if (keyCondition.toString().trim().length() <= 0) {
                        this.freshDeleteStmt = false;
                        this.freshUpdateStmt = false;
                    } else {
                        this.updateStatement = this.connection.prepareStatement(preExecuteQuery.toString());
                    }
                }

                // A non-empty query becomes the statement that rows are batched into.
                if (query.toString().length() > 1) {
                    this.hasPstmt = true;
                    this.pstmtQuery = query.toString();
                    this.insertStatement = this.connection.prepareStatement(this.pstmtQuery);
                }

                // Process type 2 drops the table if present and creates it from the declared
                // columns; a failing drop, for example for a missing table, is logged and ignored.
                if (this.dropTable) {
                    String dropQuery = "DROP TABLE " + tableName + " ";
                    Statement statement = null;

                    try {
                        (statement = this.connection.createStatement()).executeUpdate(dropQuery);
                    } catch (Exception e) {
                        int errorCode = -1;
                        if (e instanceof SQLException) {
                            SQLException sqlException;
                            errorCode = (sqlException = (SQLException) e).getErrorCode();
                        }

                        // Error code -204 on database type 4 is logged as a missing table, and
                        // other codes get a general message; either way the create still runs.
                        if (errorCode == -204 && ConnectionUtil.databaseType == 4) {
                            logger.log(Level.INFO, "WARNING: table does not exist. Query: " + dropQuery + " " + e.getMessage());
                        } else {
                            logger.log(Level.INFO, "Dont worry. Error does not have any impact. error code " + errorCode + "...." + e.getMessage());
                        }
                    } finally {
                        if (statement != null) {
                            try {
                                statement.close();
                            } catch (Exception closeError) {
                                logger.log(Level.SEVERE, "Exception", closeError);
                                throw closeError;
                            }
                        }
                    }

                    logger.log(Level.INFO, "       create schema " + createTable.toString());
                    DatabaseUtil.executeQuery(this.connection, createTable.toString());
                    // The new table is empty, so no delete per row is needed.
                    this.freshDeleteStmt = false;
                }

                // Cleared because the next segment reads its definitions by index, starting from
                // 0.
                this.columnDefinitions.clear();
                this.contentBuffer.setLength(0);
            }

            // Stored for every segment, whatever its process type, so startElement can reload the
            // same set of keys for any segment.
            segmentInfo.put("pstmt", this.insertStatement);
            segmentInfo.put("is_pstmt_fresh_delete", this.freshDeleteStmt);
            segmentInfo.put("is_pstmt_fresh_update", this.freshUpdateStmt);
            segmentInfo.put("pstmt_pre_execute", this.updateStatement);
            segmentInfo.put("do_delete_table", this.deleteTable);
            segmentInfo.put("queryListTemplate", this.queryTemplates);
            segmentInfo.put("strSchemaDatatypeInInt", this.dataTypeCodes);
            segmentInfo.put("do_drop_table", this.dropTable);
            segmentInfo.put("pstmt_query", this.pstmtQuery);
            segmentInfo.put("dbPrimaryKeyInfo", this.primaryKeyInfo);
            this.objectCache.put(segment, segmentInfo);
        }
    }

    // Undoes, table by table, the identity, constraint and trigger changes that setMetaData
    // recorded in constraintFlags, and does nothing when no table was changed. Call it after all
    // rows have been written.
    public void putConstraint() throws Exception {
        if (this.constraintFlags == null) {
            return;
        }
        // Restore the identity, constraint and trigger settings changed in setMetaData
        for (String segment : this.columnMetaData.keySet()) {
            boolean identityInsert = false;
            boolean noCheckConstraint = false;
            boolean disableTrigger = false;
            String tableName = this.columnMetaData.get(segment).get("segInfo").get(1);
            HashMap<String, Boolean> flags;
            // A table without an entry keeps all three switches off.
            if ((flags = this.constraintFlags.get(tableName)) != null) {
                identityInsert = flags.get("ERP_MSSQL_IDENTITY");
                noCheckConstraint = flags.get("ERP_NOCHECK_CONSTRAINT");
                disableTrigger = flags.get("ERP_DISABLE_TRIGGER");
            }

            if (identityInsert) {
                DatabaseUtil.executeQuery(this.connection, "SET IDENTITY_INSERT [" + tableName + "] OFF ");
            }

            if (noCheckConstraint) {
                DatabaseUtil.executeQuery(this.connection, "ALTER TABLE [" + tableName + "] CHECK CONSTRAINT ALL");
            }

            if (disableTrigger) {
                DatabaseUtil.executeQuery(this.connection, "ENABLE TRIGGER  ALL ON [" + tableName + "] ");
            }
        }
    }

    // Evaluates a field's mandatory check and records the outcome. Type 1 runs the query and is
    // true when it returns a row; type 2 evaluates the text as an expression. An empty or 'null'
    // check, or a check that throws, leaves the result true. A true result sets UI_MAND_RESULT to
    // 1 for the field in xfw_ui_seg_field.
    private boolean updateMandatoryField(String ui_master_id,String ui_segment_id,String ui_column_no,String ui_mandatory_chk_qry,int mand_chk_type){
        boolean returnValue=true;
        Connection con=null;
        try {            
            con = DatabaseUtil.getConnection();
            String ui_query = ui_mandatory_chk_qry;
            if (ui_query != null && !"".equalsIgnoreCase(ui_query.trim()) && !"null".equalsIgnoreCase(ui_query.trim())) {
                if(config !=null) {
                    
                    // Placeholders in the check are replaced from config before it runs.
                    ui_query = CommOutboundUtil.getStringUsingMacro(ui_query,config);
                }
                if(mand_chk_type == 1) { // QUERY execution
                    returnValue= DatabaseUtil.isRecordExists(con, ui_query);
                }
                if(mand_chk_type == 2) { // expression evaluation
                    returnValue= CommOutboundUtil.getStringUsingEval(ui_query);
                }
            }

      
        } catch (Exception e) {
            logger.log(Level.SEVERE,"Exception",e);
        }finally {
            try {
                if(con!=null){
                    con.close();
                }
            } catch (Exception e) {
                logger.log(Level.SEVERE,"Exception",e);
            }
        }
        // Runs after the check connection is closed, through DatabaseUtil's own connection; a
        // failure is logged and the result is still returned.
        try{
            if(returnValue){
            	StringBuilder query = new StringBuilder("update xfw_ui_seg_field set UI_MAND_RESULT='1' where ui_master_id='");
                query.append(ui_master_id);
                query.append("' and ui_COLUMN_NO='");
                query.append(ui_column_no);
                query.append("' and ui_SEGMENT_ID='");
                query.append(ui_segment_id);
                query.append("'");
                DatabaseUtil.executeQuery(query.toString());
            }
        }catch (Exception e) {
            logger.log(Level.SEVERE,"Exception",e);
        }
        return returnValue;
    }

    // Builds the event handler attributes for one form field. The first pass reads default methods
    // for the field's input type from xfw_type_spec_method; the second reads xfw_event_map for the
    // segment column and adds default plus specific methods when the check passes, or default plus
    // common methods otherwise. Texts are collected by event name, and a later text goes in front
    // of an earlier one for the same event.
    public String methodChkQryEval(String ui_master_id, String SEGMENT_ID, String COLUMN_ID, String COLUMN_INPUT_TYPE, HashMap<String, String> config) {
        String methodValue="";
        Connection con=null;
        ResultSet res = null;
        HashMap<String, String> specmethodList=new HashMap<>();
        //Get Spec Method Values
        try {            
            // Each pass opens and closes its own connection; a failure in one pass is logged and
            // the other pass still runs.
            con = DatabaseUtil.getConnection();
            StringBuilder qry=new StringBuilder("select event_id,DEFAULT_METHOD");
            qry.append(" from xfw_type_spec_method where MASTER_ID='");
            qry.append(ui_master_id);
            qry.append("' and COLUMN_INPUT_TYPE='");
            qry.append(COLUMN_INPUT_TYPE);
            qry.append("'");
            res=DatabaseUtil.getResultSet(con, qry.toString());
            while(res.next()){
                String methodText="";
                if(res.getString("DEFAULT_METHOD") !=null){
                    String dMthd=res.getString("DEFAULT_METHOD");
                    if(config !=null) {
                        dMthd = CommOutboundUtil.getStringUsingMacro(dMthd,config);
                    }
                    methodText=dMthd;
                }
                StringBuilder eventSql=new StringBuilder("select EVENT from xfw_event_mast where event_id='");
                eventSql.append(res.getString("event_id"));
                eventSql.append("'");
                // The event name, looked up by id, becomes the attribute name in the output, so
                // two ids with the same event name share one attribute.
                String eventName = DatabaseUtil.getString(eventSql.toString());
                String finalMetthodValue = "";
                // Existing text for the event is appended after the new text: spec text 'a();'
                // followed by map text 'b();' gives 'b();a();'.
                if(specmethodList.get(eventName) !=null){
                    finalMetthodValue = specmethodList.get(eventName);
                }
                specmethodList.put(eventName,methodText+finalMetthodValue);
            }
      
        } catch (Exception e) {
            logger.log(Level.SEVERE,"Exception",e);
        }finally {
            try {
                if(con!=null){
                    con.close();
                    con=null;
                }
                if(res!=null){
                    res.close();
                    res=null;
                }
            } catch (Exception e) {
                logger.log(Level.SEVERE,"Exception",e);
            }
        }
        //Get Event Method Check Query & Values
        try {            
            con = DatabaseUtil.getConnection();
            StringBuilder qry = new StringBuilder("select event_id,method_chk_qry,METHOD_CHK_TYPE,SPECIFIC_METHOD,COMMON_METHOD,DEFAULT_METHOD ");
            qry.append(" from xfw_event_map where master_id='");
            qry.append(ui_master_id);
            qry.append("' and segment_id='");
            qry.append(SEGMENT_ID);
            qry.append("' and column_id='");
            qry.append(COLUMN_ID);
            qry.append("'");
            res=DatabaseUtil.getResultSet(con, qry.toString());
            while(res.next()){
                StringBuilder eventSql=new StringBuilder("select EVENT from xfw_event_mast where event_id='");
                eventSql.append(res.getString("event_id"));
                eventSql.append("'");
                String eventName = DatabaseUtil.getString(eventSql.toString());
                String methodText="";
                // Without a check query the result stays false, so the default and common methods
                // are used.
                boolean checkQueryresults=false;
                String ui_query=res.getString("method_chk_qry");
                int mand_chk_type=res.getInt("METHOD_CHK_TYPE");
                if (ui_query != null && !"".equalsIgnoreCase(ui_query.trim()) && !"null".equalsIgnoreCase(ui_query.trim())) {
                    if(config !=null) {
                        ui_query = CommOutboundUtil.getStringUsingMacro(ui_query,config);
                    }
                    if(mand_chk_type == 1) { // QUERY execution
                        checkQueryresults= DatabaseUtil.isRecordExists(con, ui_query);
                    }else if(mand_chk_type == 2) {
                        checkQueryresults= CommOutboundUtil.getStringUsingEval(ui_query);
                    }
                }
                if(checkQueryresults){
                    if(res.getString("DEFAULT_METHOD") !=null){
                        String dMthd=res.getString("DEFAULT_METHOD");
                        if(config !=null) {
                            dMthd = CommOutboundUtil.getStringUsingMacro(dMthd,config);
                        }
                        methodText+=dMthd;
                    }
                    if(res.getString("SPECIFIC_METHOD") !=null){
                        String dMthd=res.getString("SPECIFIC_METHOD");
                        if(config !=null) {
                            dMthd = CommOutboundUtil.getStringUsingMacro(dMthd,config);
                        }
                        methodText+=dMthd;
                    }
                }else{
                    if(res.getString("DEFAULT_METHOD") !=null){
                        String dMthd=res.getString("DEFAULT_METHOD");
                        if(config !=null) {
                            dMthd = CommOutboundUtil.getStringUsingMacro(dMthd,config);
                        }
                        methodText+=dMthd;
                    }
                    if(res.getString("COMMON_METHOD") !=null){
                        String dMthd=res.getString("COMMON_METHOD");
                        if(config !=null) {
                            dMthd = CommOutboundUtil.getStringUsingMacro(dMthd,config);
                        }
                        methodText+=dMthd;
                    }
                }
                String finalMetthodValue = "";
                if(specmethodList.get(eventName) !=null){
                    finalMetthodValue = specmethodList.get(eventName);
                }
                specmethodList.put(eventName,methodText+finalMetthodValue);
            }
      
        } catch (Exception e) {
            logger.log(Level.SEVERE,"Exception",e);
        }finally {
            try {
                if(con!=null){
                    con.close();
                }
                if(res!=null){
                    res.close();
                }
            } catch (Exception e) {
                logger.log(Level.SEVERE,"Exception",e);
            }
        }
        // Each event becomes an attribute such as onblur="b();a();" with spaces around it; the
        // attribute order follows the HashMap, not the tables.
        for (Map.Entry<String, String> pairs : specmethodList.entrySet()) {  
            methodValue+=" "+pairs.getKey()+"=\"";
            methodValue+=pairs.getValue()+"\" ";
            logger.log(Level.INFO,pairs.getKey()+" = "+pairs.getValue());  
        }
        return methodValue;
    }

	// The fields from here to templateColumnMetaData hold the per-column lists of the segment
	// whose template generateTemplate is building.
	private String currentText = "";

	private ArrayList<String> dbColumnGenTypes;

	private ArrayList<String> dbDefaultValues;

	private ArrayList<String> dbajaxparams;

	private ArrayList<String> dbDataList;

	private ArrayList<String> dbajaxPostFuns;

	private ArrayList<String> dbajaxEmptyFuns;

	private ArrayList<String> LINK;

	private ArrayList<String> columVal;

	private ArrayList<String> dbMandatorys;

	private ArrayList<String> dbMandTypes;

	private ArrayList<String> dbMandQryString;

	private ArrayList<String> dbClassNames;

	private ArrayList<String> primKeyInfos;

	// The column metadata passed to generateTemplate, kept apart from columnMetaData while
	// templates are built.
	private HashMap<String, HashMap<String, ArrayList<String>>> templateColumnMetaData;

	// Builds the HTML template of every segment for the html inbound type. Per column it gathers
	// event handlers and a mandatory flag from the database, then emits cells by input type
	// through the parseXmlTo helpers in the layout of the display type: 1 one field per row, 2 two
	// per row, 3 a grid row with edit and save buttons, 4 one row for all. Templates use $column
	// placeholders filled later per data row, and rely on the segment maps filled by
	// erp_segment_info elements.
	@SuppressWarnings({ "unchecked", "static-access" })
	public void generateTemplate(Connection con, HashMap<String, String> prop_values,
			HashMap<String, Object> metaDataMap,
			HashMap<String, HashMap<String, ArrayList<String>>> columnMetaData) throws Exception {
		this.connection = con;
		this.config = prop_values;
		this.metaDataMap = metaDataMap;
		templateColumnMetaData = columnMetaData;
		maxQueryArraySize = ConnectionUtil.MAX_QRY_ARRAY_SIZE;
		databaseType = Integer.parseInt(prop_values.get("databaseType"));
		fileExtnType = this.config.get("FILE_EXTN_TYPE");
		backupType = this.config.get("md_bkpType");
		fileGenFormat = this.config.get("fileGenFormat");
		if(!isPropsLoaded)
			setXFWProp();
		if(backupType == null)
			backupType = "complete";
		if(metaDataMap.get("metaData") != null)
			metaData = (HashMap<String, String>) metaDataMap.get("metaData");
		Iterator<String> it = columnMetaData.keySet().iterator();
		// One map for all segments: every segment's emptyParamValue is this same object, holding a
		// blank for each column of every segment plus zrow_debug_count 1, so templates can be
		// rendered with no data.
		HashMap<String, String> initialValues = new HashMap<>();
		while(it.hasNext()) {
			StringBuffer templateDesign = new StringBuffer();
			HashMap<String, Object>  hmScreen = new HashMap<>();
			String segKey = it.next();
			dataTypeCodes = new ArrayList<>();
			columnDatatypes = new ArrayList<>();
			// These lists come from erp_seg_field_info attributes; each has one entry per field,
			// null where the attribute was missing.
			dbColumns = templateColumnMetaData.get(segKey).get("dbColumn");
			upExcepColumns = templateColumnMetaData.get(segKey).get("upExcepColumn");
			dbDataTypes = templateColumnMetaData.get(segKey).get("dbDataType");
			dbDataSizes = templateColumnMetaData.get(segKey).get("dbDataSize");
			dbColumnInputTypes = templateColumnMetaData.get(segKey).get("dbColumnInputType");
			dbColumnGenTypes = templateColumnMetaData.get(segKey).get("dbColumnGenType");
			titles = templateColumnMetaData.get(segKey).get("dbTitle");
			dbOptValues = templateColumnMetaData.get(segKey).get("dbOptValue");
			dbDisplayNames = templateColumnMetaData.get(segKey).get("dbDisplayName");
			ajaxIds = templateColumnMetaData.get(segKey).get("dbAjaxId");
			dbMaxLengths = templateColumnMetaData.get(segKey).get("dbMaxLength");
			dbMandatorys = templateColumnMetaData.get(segKey).get("dbMandatory");
			dbMandTypes = templateColumnMetaData.get(segKey).get("dbMandType");
			dbMandQryString = templateColumnMetaData.get(segKey).get("dbMandQry");
			dbClassNames = templateColumnMetaData.get(segKey).get("dbClassName");
			templateColumnMetaData.get(segKey).get("dbTypeId");
			dbTextTypes = templateColumnMetaData.get(segKey).get("dbTextType");
			dbDefaultValues = templateColumnMetaData.get(segKey).get("defaultValue");
			dbajaxparams = templateColumnMetaData.get(segKey).get("dbAjaxParam");
			dbDataList = templateColumnMetaData.get(segKey).get("dbservletname");
			dbajaxPostFuns = templateColumnMetaData.get(segKey).get("dbajaxpostfun");
			dbajaxEmptyFuns = templateColumnMetaData.get(segKey).get("dbajaxemptyfun");
			templateColumnMetaData.get(segKey).get("dbMandResult");
			String currentProcess = templateColumnMetaData.get(segKey).get("segInfo").get(2);
			displayType = templateColumnMetaData.get(segKey).get("segInfo").get(5);
			inTypes = templateColumnMetaData.get(segKey).get("inType");
			primKeyInfos = templateColumnMetaData.get(segKey).get("dbPrimaryKeyInfo");
			LINK = templateColumnMetaData.get(segKey).get("dbLink");
			columVal = templateColumnMetaData.get(segKey).get("dbColumno");
			// The segment name is the last path part: xml/DATA/ORDER/LINE/ loses its trailing
			// slash and yields LINE.
			String splittedString = segKey.substring(0,segKey.lastIndexOf("/"));
			String segNames  = splittedString.substring(splittedString.lastIndexOf("/")+1);
			String types = segmentTypeByName.get(segNames);
			// segmentNames index 0 is the first declared segment, whose nameMap entry lists the
			// parent,child pairs of the visible tabs.
			String parentName = segmentNames.get(0);
			String masterId= this.config.get("master_id");
			String parentSegId = parentSegIdByName.get(segNames);
			String segId = segmentIdByName.get(segNames);
			// Element ids join the master, parent segment and segment ids, for example M1_0_10 for
			// segment 10 with no parent in master M1.
			String ids=masterId+"_"+parentSegId+"_"+segId;
			String filedJoins;
			// The name groups the fragment in the final page: an outermost segment uses its own
			// name and a child its parent's, as in _UI_CHILD_ORDER#M1_0_10. Segment type 6 adds
			// @@, which later moves the fragment into a single separate block.
			if("0".equalsIgnoreCase(parentSegId)){
				if("6".equalsIgnoreCase(types)){
					filedJoins="_UI_CHILD_"+segNames+"#"+ids+"@@";
				}else{
					filedJoins="_UI_CHILD_"+segNames+"#"+ids;
				}
			}else{
				String parentSegName = parentSegNameByName.get(segNames);
				if("6".equalsIgnoreCase(types)){
					filedJoins="_UI_CHILD_"+parentSegName+"#"+ids+"@@";
				}else{
					filedJoins="_UI_CHILD_"+parentSegName+"#"+ids;
				}
			}
			// Display type 3 opens no div here, since createFinalHtmlDesign wraps grid rows
			// itself. Otherwise the div is visible for the first segment, a type 6 segment, or one
			// whose parent id is listed for the first segment; failing that, type 7 gets a hidden
			// link_Display div with the segment name as id, and anything else a hidden tab div.
			if(!"3".equalsIgnoreCase(displayType) && segmentIds.get(0).equalsIgnoreCase(segmentIdByName.get(segNames)) ||
					!"3".equalsIgnoreCase(displayType) &&"6".equalsIgnoreCase(types)||
					!"3".equalsIgnoreCase(displayType) && nameMap.get(parentName).contains(parentSegIdByName.get(segNames))) {
				templateDesign.append("<div id=\""+ids+"\" name=\""+filedJoins+"\" class=\"tab_content\" > \n ");
			} else  if(!"3".equalsIgnoreCase(displayType) && "7".equalsIgnoreCase(types)) {
				templateDesign.append("<div style=\"display:none;\"  name=\""+filedJoins+"\"  id=\""+segNames+"\"  class=\"link_Display\"  > \n");
			} else if(!"3".equalsIgnoreCase(displayType)) {
				templateDesign.append("<div style=\"display:none;\"  name=\""+filedJoins+"\"  id=\""+ids+"\"  class=\"tab_content\"  > \n");
			}
			if("1".equalsIgnoreCase(displayType)){
				// one field per row
				templateDesign.append("<table >");
				// k counts visible fields so the label class alternates between labelClass2 and
				// labelClass.
				int k = 0;
				for(int i=0; i<dbDataTypes.size(); i++) {
					String  field       = dbColumns.get(i);
					String  inType      = dbColumnInputTypes.get(i);
					String  ColumnGenType=dbColumnGenTypes.get(i);
					String  dbtitle     = titles.get(i);
					String  dboptvalue  = dbOptValues.get(i);
					String  dbdisplayname = dbDisplayNames.get(i);
					String  dbajaxid =  ajaxIds.get(i);
					String  links =LINK.get(i);
					String  colums =columVal.get(i);
					String  dbmaxlength =dbMaxLengths.get(i);
					String  dbmandatory = dbMandatorys.get(i);
					String  dbmandtype = dbMandTypes.get(i);
					String  dbmandqry = dbMandQryString.get(i);
					String  dbclassName = dbClassNames.get(i);
					String  dbtextype = dbTextTypes.get(i);
					String  dbdefault = dbDefaultValues.get(i);
					String  dbajaxparam = dbajaxparams.get(i);
					String  dbservletname = dbDataList.get(i);
					String  dbajaxpost = dbajaxPostFuns.get(i);
					String  dbajaxlast = dbajaxEmptyFuns.get(i);
					// Each field costs database round trips: the event lookup here and, for
					// mandatory types 1 and 2, the check below.
					String  methodName=methodChkQryEval(masterId,segId,colums,inType,this.config);
					// Mandatory type 1 or 2 replaces the stored flag with the check result for the
					// input control; the red asterisk of the label still follows the stored
					// IS_MANDATORY value.
					if("1".equalsIgnoreCase(dbmandtype) || "2".equalsIgnoreCase(dbmandtype)) {
						boolean flag = updateMandatoryField(masterId,segId,colums,dbmandqry,Integer.parseInt(dbmandtype));
						if(flag)
							dbmandatory = "1";
						else
							dbmandatory = "0";
					}
					if("datetime".equalsIgnoreCase(dbDataTypes.get(i)))
						columnDatatypes.add("1");
					else if("boolean".equalsIgnoreCase(dbDataTypes.get(i)) || "bit".equalsIgnoreCase(dbDataTypes.get(i)))
						columnDatatypes.add("2");
					else
						columnDatatypes.add("0");
					// Blank values let the empty form render; zrow_debug_count 1 fills the row
					// counter placeholder.
					initialValues.put(field, "");
					initialValues.put("zrow_debug_count", "1");
					// Hidden fields still get a table row, styled display:none.
					if("hidden".equalsIgnoreCase(inType))
						templateDesign.append("<tr style=\"width:100%;vertical-align:middle;display:none;\"> \n");
					else
						templateDesign.append("<tr style=\"width:100%;vertical-align:middle;\"> \n");
					// Per-field settings handed to the cell builders; isMig3 no selects form cells
					// rather than grid cells, and dbwidth is passed along as 200px.
					HashMap<String, String> dbResults = new HashMap<>();
					dbResults.put("ColumnName", field);
					dbResults.put("masterid", masterId);
					dbResults.put("processType", currentProcess);
					dbResults.put("dbtitle", dbtitle);
					dbResults.put("dboptvalue", dboptvalue);
					dbResults.put("dbdisplayname", dbdisplayname);
					dbResults.put("dbmaxlength", dbmaxlength);
					dbResults.put("dbmandatory", dbmandatory);
					dbResults.put("dbclassName", dbclassName);
					dbResults.put("dbtextype", dbtextype);
					dbResults.put("dbdefault", dbdefault);
					dbResults.put("dbcolumno", colums);
					dbResults.put("SegId", segmentIdByName.get(segNames));
					dbResults.put("eventToPass", methodName);
					dbResults.put("colInputType", inType);
					dbResults.put("ColumnGenType", ColumnGenType);
					dbResults.put("dbajaxid", dbajaxid);
					dbResults.put("dbwidth", "200px");
					dbResults.put("isMig3", "no");
					dbResults.put("dbajaxparam", dbajaxparam);
					dbResults.put("dbservlet",dbservletname);
					dbResults.put("dbajaxpost",dbajaxpost);
					dbResults.put("dbajaxlast", dbajaxlast);
					String className ;
					// Even counts give labelClass2 and odd counts labelClass, so visible rows
					// alternate.
					if(k%2 == 0){
						className = "labelClass2";
					} else {
						className = "labelClass";
					}
					if("textbox".equalsIgnoreCase(inType)){
						String mandatoryFlag =dbMandatorys.get(i);
						if(dbdisplayname != null && !"".equalsIgnoreCase(dbdisplayname.trim()) && !"null".equalsIgnoreCase(dbdisplayname)) {
							templateDesign.append(new StringBuilder().append("<td class=\"").append(className).append("\" ><LABEL  alt=\"textbox\" class=\"labelc\">").toString());
							templateDesign.append(new StringBuilder().append(" ").append(dbdisplayname).append("</LABEL>").toString());
							if("1".equalsIgnoreCase(mandatoryFlag))
								templateDesign.append(" <font color=\"red\" size=\"3\" >*</font> </td> \n ");
						} else {
							templateDesign.append(new StringBuilder().append("<td class=\"").append(className).append("\" ><LABEL  alt=\"textbox\"  class=\"labelc\">").toString());
							templateDesign.append(new StringBuilder().append(" ").append(toFormat(field)).append("</LABEL>").toString());
							if("1".equalsIgnoreCase(mandatoryFlag))
								templateDesign.append(" <font color=\"red\" size=\"3\" >*</font></td> \n ");
						}
						templateDesign.append(parseXmlToHtmlTextBox(dbResults));
					} else if("ajax".equalsIgnoreCase(inType) || "ajaxhidden".equalsIgnoreCase(inType)){
						String mandatoryFlag = dbMandatorys.get(i);
						if(dbdisplayname != null && !"".equalsIgnoreCase(dbdisplayname.trim()) && !"null".equalsIgnoreCase(dbdisplayname)) {
							templateDesign.append(new StringBuilder().append("<td class=\"").append(className).append("\" ><LABEL  alt=\"ajaxbox\" class=\"labelc\">").toString());
							templateDesign.append(new StringBuilder().append(" ").append(dbdisplayname).append("</LABEL>").toString());
							if("1".equalsIgnoreCase(mandatoryFlag))
								templateDesign.append(" <font color=\"red\" size=\"3\" >*</font> </td> \n ");
						} else {
							templateDesign.append(new StringBuilder().append("<td class=\"").append(className).append("\" ><LABEL  alt=\"ajaxbox\"  class=\"labelc\">").toString());
							templateDesign.append(new StringBuilder().append(" ").append(toFormat(field)).append("</LABEL>").toString());
							if("1".equalsIgnoreCase(mandatoryFlag))
								templateDesign.append(" <font color=\"red\" size=\"3\" >*</font></td> \n ");
						}
						templateDesign.append(parseXmlToHtmlAjax(dbResults));
					} else if("checkbox".equalsIgnoreCase(inType) || "radio".equalsIgnoreCase(inType)) {
						String mandatoryFlag = dbMandatorys.get(i);
						if(dbdisplayname != null && !"".equalsIgnoreCase(dbdisplayname.trim()) && !"null".equalsIgnoreCase(dbdisplayname)) {
							templateDesign.append(new StringBuilder().append("<td class=\"").append(className).append("\"><LABEL  class=\"labelc\" alt=\"checkradio\">").toString());
							templateDesign.append(new StringBuilder().append(" ").append(dbdisplayname).append("</LABEL>").toString());
						} else {
							templateDesign.append(new StringBuilder().append("<td class=\"").append(className).append("\"><LABEL   class=\"labelc\" alt=\"checkradio\" >").toString());
							templateDesign.append(new StringBuilder().append(" ").append(toFormat(field)).append("</LABEL>").toString());
						}
						if("1".equalsIgnoreCase(mandatoryFlag))
							templateDesign.append(" <font color=\"red\" size=\"3\" >*</font></td> \n ");
						templateDesign.append(parseXmlToHtmlCheckBox(dbResults));
					} else if("select".equalsIgnoreCase(inType)) {
						String mandatoryFlag = dbMandatorys.get(i);
						if(dbdisplayname != null && !"".equalsIgnoreCase(dbdisplayname.trim()) && !"null".equalsIgnoreCase(dbdisplayname)) {
							templateDesign.append(new StringBuilder().append("<td class=\"").append(className).append("\"><LABEL  class=\"labelc\" alt=\"select\">").toString());
							templateDesign.append(new StringBuilder().append(" ").append(dbdisplayname).append("</LABEL>").toString());
						} else {
							templateDesign.append(new StringBuilder().append("<td class=\"").append(className).append("\"><LABEL   class=\"labelc\" alt=\"select\">").toString());
							templateDesign.append(new StringBuilder().append(" ").append(toFormat(field)).append("</LABEL>").toString());
						}
						if("1".equalsIgnoreCase(mandatoryFlag))
							templateDesign.append(" <font color=\"red\" size=\"3\" >*</font></td> \n ");
						templateDesign.append(parseXmlToHtmlOption(dbResults));
					} else if("gftmultiselect".equalsIgnoreCase(inType)) {
						String mandatoryFlag = dbMandatorys.get(i);
						if(dbdisplayname != null && !"".equalsIgnoreCase(dbdisplayname.trim()) && !"null".equalsIgnoreCase(dbdisplayname)) {
							templateDesign.append(new StringBuilder().append("<td class=\"").append(className).append("\"><LABEL  class=\"labelc\" alt=\"select\">").toString());
							templateDesign.append(new StringBuilder().append(" ").append(dbdisplayname).append("</LABEL>").toString());
						} else {
							templateDesign.append(new StringBuilder().append("<td class=\"").append(className).append("\"><LABEL   class=\"labelc\" alt=\"select\">").toString());
							templateDesign.append(new StringBuilder().append(" ").append(toFormat(field)).append("</LABEL>").toString());
						}
						if("1".equalsIgnoreCase(mandatoryFlag))
							templateDesign.append(" <font color=\"red\" size=\"3\" >*</font></td> \n ");
						templateDesign.append(parseXmlToGftMultiSelect(dbResults));
					}  else if("targetMultiSelect".equalsIgnoreCase(inType)) {
						String mandatoryFlag = dbMandatorys.get(i);
						if(dbdisplayname != null && !"".equalsIgnoreCase(dbdisplayname.trim()) && !"null".equalsIgnoreCase(dbdisplayname)) {
							templateDesign.append(new StringBuilder().append("<td class=\"").append(className).append("\"><LABEL  class=\"labelc\" alt=\"select\">").toString());
							templateDesign.append(new StringBuilder().append(" ").append(dbdisplayname).append("</LABEL>").toString());
						} else {
							templateDesign.append(new StringBuilder().append("<td class=\"").append(className).append("\"><LABEL   class=\"labelc\" alt=\"select\">").toString());
							templateDesign.append(new StringBuilder().append(" ").append(toFormat(field)).append("</LABEL>").toString());
						}
						if("1".equalsIgnoreCase(mandatoryFlag))
							templateDesign.append(" <font color=\"red\" size=\"3\" >*</font></td> \n ");
						templateDesign.append(targetMultiSelect(dbResults));
					} else if("submit".equalsIgnoreCase(inType) || "button".equalsIgnoreCase(inType) || "save".equalsIgnoreCase(inType)) {
						templateDesign.append(parseXmlToHtmlButton(dbResults));
					} else if("link".equalsIgnoreCase(inType)) {
						// Link fields output the HREF_LINK text as the cell content.
						templateDesign.append(new StringBuilder().append("<td class=\"").append(className).append("\" id=\"").append(masterId).append("\">").append(links).append("</td> \n ").toString());
					}
					else if("label".equalsIgnoreCase(inType)) {
						// Labels render only for gen type lbl with default text. The current row
						// is closed and a full-width heading row inserted, its width being the
						// text length plus 140 pixels, for example 147px for Address.
						if ("lbl".equalsIgnoreCase(ColumnGenType) && dbdefault != null && !"".equalsIgnoreCase(dbdefault.trim()) && !"null".equalsIgnoreCase(dbdefault)) {
							int width= dbdefault.length()+140;
							if(dbclassName != null && !"".equalsIgnoreCase(dbclassName.trim()) && !"null".equalsIgnoreCase(dbclassName)) {
								templateDesign.append(new StringBuilder().append("</tr><tr class=\"labelCls\"><td COLSPAN=2 id=\"").append(masterId).append("\"><label style=\"width=").append(width).append("px;\" class=\"").append(dbclassName).append("\">").append(dbdefault).append("<LABEL class=\"labelc\"></td></tr><tr></tr><tr> \n ").toString());
							} else {
								templateDesign.append(new StringBuilder().append("</tr><tr class=\"labelCls\"><td COLSPAN=2 id=\"").append(masterId).append("\"><label style=\"width=").append(width).append("px;\" class=\"segHead\">").append(dbdefault).append("<LABEL class=\"labelc\"></td></tr><tr></tr><tr> \n ").toString());
							}
						}
					}else if("hidden".equalsIgnoreCase(inType)) {
						templateDesign.append(parseXmlTohidden(dbResults));
					}
					templateDesign.append("</tr>\n");
					// Hidden fields and labels do not advance k, so visible rows keep alternating
					// classes.
					if(!"hidden".equalsIgnoreCase(inType) && !"label".equalsIgnoreCase(inType)) {
						k++ ;
					}
					else {
						logger.log(Level.FINE, "... donothing...");
					}
				}
				templateDesign.append("</table> \n");
			} else if("2".equalsIgnoreCase(displayType)) {
				// two fields per row
				int index=0,k=0;
				// index counts placed controls. A row opens when index is even, a spacer cell
				// comes before the second control, and the row closes once index minus one is odd,
				// so two controls share a row.
				templateDesign.append("<table > \n");
				for(int i=0; i<dbDataTypes.size(); i++) {
					String  field = dbColumns.get(i);
					String  inType = dbColumnInputTypes.get(i);
					String  ColumnGenType=dbColumnGenTypes.get(i);
					String  dbtitle = titles.get(i);
					String  dboptvalue = dbOptValues.get(i);
					String  dbdisplayname = dbDisplayNames.get(i);
					String  dbajaxid =  ajaxIds.get(i);
					String  dbmaxlength = dbMaxLengths.get(i);
					String  dbmandatory = dbMandatorys.get(i);
					String  dbmandtype = dbMandTypes.get(i);
					String  dbmandqry = dbMandQryString.get(i);
					String  dbclassName = dbClassNames.get(i);
					String  dbtextype = dbTextTypes.get(i);
					String  dbdefault = dbDefaultValues.get(i);
					String  dbajaxparam = dbajaxparams.get(i);
					String  dbservletname = dbDataList.get(i);
					String  dbajaxpost = dbajaxPostFuns.get(i);
					String  dbajaxlast = dbajaxEmptyFuns.get(i);
					String  links =LINK.get(i);
					String  colums =columVal.get(i);
					String   methodName=methodChkQryEval(masterId,segId,colums,inType,this.config);
					if("1".equalsIgnoreCase(dbmandtype) || "2".equalsIgnoreCase(dbmandtype)) {
						boolean flag = updateMandatoryField(masterId,segId,colums,dbmandqry,Integer.parseInt(dbmandtype));
						if(flag)
							dbmandatory = "1";
						else
							dbmandatory = "0";
					}
					if("datetime".equalsIgnoreCase(dbDataTypes.get(i)))
						columnDatatypes.add("1");
					else if("boolean".equalsIgnoreCase(dbDataTypes.get(i)) || "bit".equalsIgnoreCase(dbDataTypes.get(i)))
						columnDatatypes.add("2");
					else
						columnDatatypes.add("0");
					initialValues.put(field, "");
					initialValues.put("zrow_debug_count", "1");
					String tdClassName;
					// Both label cells of a row share a class: the first cell tests k before it is
					// incremented, the second tests the incremented k the opposite way, so the
					// class alternates from row to row.
					if(index%2 == 0) {
						templateDesign.append("<tr style=\"width:100%;vertical-align:middle;\">\n");
						if(k % 2 == 0)
							tdClassName = "labelClass2";
						else
							tdClassName ="labelClass";
						k++;
					} else {
						if(k%2 != 0)
							tdClassName ="labelClass2";
						else
							tdClassName ="labelClass";
						templateDesign.append("<td style=\"width:80px;\"></td>\n");
					}
					HashMap<String, String> dbResults = new HashMap<>();
					dbResults.put("ColumnName", field);
					dbResults.put("masterid", masterId);
					dbResults.put("processType", currentProcess);
					dbResults.put("dbtitle", dbtitle);
					dbResults.put("dboptvalue", dboptvalue);
					dbResults.put("dbdisplayname", dbdisplayname);
					dbResults.put("dbmaxlength", dbmaxlength);
					dbResults.put("dbmandatory", dbmandatory);
					dbResults.put("dbclassName", dbclassName);
					dbResults.put("dbtextype", dbtextype);
					dbResults.put("dbdefault", dbdefault);
					dbResults.put("dbcolumno", colums);
					dbResults.put("SegId", segmentIdByName.get(segNames));
					dbResults.put("eventToPass", methodName);
					dbResults.put("colInputType", inType);
					dbResults.put("dbajaxid", dbajaxid);
					dbResults.put("dbwidth", "200px");
					dbResults.put("isMig3", "no");
					dbResults.put("dbajaxparam", dbajaxparam);
					dbResults.put("dbservlet",dbservletname);
					dbResults.put("dbajaxpost",dbajaxpost);
					dbResults.put("dbajaxlast", dbajaxlast);
					if("textbox".equalsIgnoreCase(inType)) {
						if(dbdisplayname != null && !"".equalsIgnoreCase(dbdisplayname.trim()) && !"null".equalsIgnoreCase(dbdisplayname)) {
							templateDesign.append(new StringBuilder().append("<td class=\"").append(tdClassName).append("\"><LABEL  class=\"labelc\">").append(dbdisplayname).append("</LABEL></td> \n").toString());
						} else {
							templateDesign.append(new StringBuilder().append("<td class=\"").append(tdClassName).append("\"><LABEL   class=\"labelc\">").append(toFormat(field)).append("</LABEL></td> \n").toString());
						}
						templateDesign.append(parseXmlToHtmlTextBox(dbResults));
						index++;
					} else if("ajax".equalsIgnoreCase(inType) || "ajaxhidden".equalsIgnoreCase(inType)) {
						if(dbdisplayname != null && !"".equalsIgnoreCase(dbdisplayname.trim()) && !"null".equalsIgnoreCase(dbdisplayname)) {
							templateDesign.append(new StringBuilder().append("<td class=\"").append(tdClassName).append("\"><LABEL  class=\"labelc\">").append(dbdisplayname).append("</LABEL></td> \n").toString());
						} else {
							templateDesign.append(new StringBuilder().append("<td class=\"").append(tdClassName).append("\"><LABEL    class=\"labelc\">").append(toFormat(field)).append("</LABEL></td> \n").toString());
						}
						templateDesign.append(parseXmlToHtmlAjax(dbResults));
						index++;
					} else if("checkbox".equalsIgnoreCase(inType) || "radio".equalsIgnoreCase(inType)) {
						if(dbdisplayname != null && !"".equalsIgnoreCase(dbdisplayname.trim()) && !"null".equalsIgnoreCase(dbdisplayname)) {
							templateDesign.append(new StringBuilder().append("<td class=\"").append(tdClassName).append("\"><LABEL  class=\"labelc\">").append(dbdisplayname).append("</LABEL></td> \n").toString());
						} else {
							templateDesign.append(new StringBuilder().append("<td class=\"").append(tdClassName).append("\"><LABEL  class=\"labelc\">").append(toFormat(field)).append("</LABEL></td> \n").toString());
						}
						templateDesign.append(parseXmlToHtmlCheckBox(dbResults));
						index++;
					} else if("select".equalsIgnoreCase(inType)) {
						if(dbdisplayname != null && !"".equalsIgnoreCase(dbdisplayname.trim()) && !"null".equalsIgnoreCase(dbdisplayname)) {
							templateDesign.append(new StringBuilder().append("<td class=\"").append(tdClassName).append("\"><LABEL   class=\"labelc\">").append(dbdisplayname).append("</LABEL></td> \n").toString());
						} else {
							templateDesign.append(new StringBuilder().append("<td class=\"").append(tdClassName).append("\"><LABEL    class=\"labelc\">").append(toFormat(field)).append("</LABEL></td> \n").toString());
						}
						templateDesign.append(parseXmlToHtmlOption(dbResults));
						index++;
					} else if("submit".equalsIgnoreCase(inType) || "button".equalsIgnoreCase(inType) || "save".equalsIgnoreCase(inType)) {
						templateDesign.append(parseXmlToHtmlButton(dbResults));
						index++;
					} else if ("link".equalsIgnoreCase(inType)) {
						templateDesign.append(new StringBuilder().append("<td class=\"").append(tdClassName).append("\">").append(links).append("</td> \n ").toString());
						index++;
					} else if ("label".equalsIgnoreCase(inType)) {
						if ("lbl".equalsIgnoreCase(ColumnGenType) && dbdefault != null && !"".equalsIgnoreCase(dbdefault.trim()) && !"null".equalsIgnoreCase(dbdefault)) {
							int width = 140 + dbdefault.length();
							if(dbclassName != null && !"".equalsIgnoreCase(dbclassName.trim()) && !"null".equalsIgnoreCase(dbclassName)) {
								templateDesign.append(new StringBuilder().append("</tr><tr class=\"labelCls\"><td COLSPAN=2 id=\"").append(masterId).append("\"><label style=\"width=").append(width).append("px;\" class=\"").append(dbclassName).append("\">").append(dbdefault).append("<LABEL class=\"labelc\"></td></tr><tr></tr><tr> \n ").toString());
							} else {
								templateDesign.append(new StringBuilder().append("</tr><tr class=\"labelCls\"><td COLSPAN=2 id=\"").append(masterId).append("\"><label style=\"width=").append(width).append("px;\" class=\"segHead\">").append(dbdefault).append("<LABEL class=\"labelc\"></td></tr><tr></tr><tr> \n ").toString());
							}
						}
					} else if("hidden".equalsIgnoreCase(inType)) {
						templateDesign.append(parseXmlTohidden(dbResults));
					}
					// Tested after every field, including hidden ones that do not advance index;
					// at index 2 the row holds its two controls and is closed.
					if((index-1)%2  != 0)
						templateDesign.append("</tr>\n");
				}
				templateDesign.append("</table>\n");
			} else if("3".equalsIgnoreCase(displayType)) {
				// grid row with edit and save buttons
				if(idCounter%2 ==0) {
					// Grid row ids end with $zrow_debug_count, which is replaced by the row number
					// when each data row is rendered, so every row gets its own id. The class
					// alternates with idCounter, which is read once per grid template.
					templateDesign.append(new StringBuilder().append("<tr id=\"").append(ids).append("_$zrow_debug_count\"  class=\"labelClass\" style=\"vertical-align:middle;\">\n").toString());
				} else {
					templateDesign.append(new StringBuilder().append("<tr id=\"").append(ids).append("_$zrow_debug_count\" class=\"labelClass2\" style=\"vertical-align:middle;\">\n").toString());
				}
				for(int i = 0; i<dbDataTypes.size();i++) {
					String  links = LINK.get(i);
					String  colums = columVal.get(i);
					String  field = dbColumns.get(i);
					String  inType = dbColumnInputTypes.get(i);
					String  dbtitle = titles.get(i);
					String  dboptvalue = dbOptValues.get(i);
					String  dbdisplayname = dbDisplayNames.get(i);
					String  dbajaxid =  ajaxIds.get(i);
					String  dbmaxlength =dbMaxLengths.get(i);
					String  dbmandatory = dbMandatorys.get(i);
					String  dbmandtype = dbMandTypes.get(i);
					String  dbmandqry = dbMandQryString.get(i);
					String  dbclassName = dbClassNames.get(i);
					String  dbtextype = dbTextTypes.get(i);
					String  dbdefault = dbDefaultValues.get(i);
					String  dbajaxparam = dbajaxparams.get(i);
					String  dbservletname = dbDataList.get(i);
					String  dbajaxpost = dbajaxPostFuns.get(i);
					String  dbajaxlast = dbajaxEmptyFuns.get(i);
					String   methodName=methodChkQryEval(masterId,segId,colums,inType,this.config);
					if("1".equalsIgnoreCase(dbmandtype) || "2".equalsIgnoreCase(dbmandtype)) {
						boolean flag = updateMandatoryField(masterId,segId,colums,dbmandqry,Integer.parseInt(dbmandtype));
						if (flag) {
							dbmandatory = "1";
						} else {
							dbmandatory = "0";
						}
					}
					if("datetime".equalsIgnoreCase(dbDataTypes.get(i)))
						columnDatatypes.add("1");
					else if("boolean".equalsIgnoreCase(dbDataTypes.get(i)) || "bit".equalsIgnoreCase(dbDataTypes.get(i)))
						columnDatatypes.add("2");
					else
						columnDatatypes.add("0");
					initialValues.put(field, "");
					initialValues.put("zrow_debug_count", "1");
					HashMap<String, String> dbResults = new HashMap<>();
					dbResults.put("ColumnName", field);
					dbResults.put("masterid", masterId);
					dbResults.put("processType", currentProcess);
					dbResults.put("dbtitle", dbtitle);
					dbResults.put("dboptvalue", dboptvalue);
					dbResults.put("dbdisplayname", dbdisplayname);
					dbResults.put("dbmaxlength", dbmaxlength);
					dbResults.put("dbmandatory", dbmandatory);
					dbResults.put("dbclassName", dbclassName);
					dbResults.put("dbtextype", dbtextype);
					dbResults.put("dbdefault", dbdefault);
					dbResults.put("dbcolumno", colums);
					dbResults.put("SegId", segmentIdByName.get(segNames));
					dbResults.put("eventToPass", methodName);
					dbResults.put("colInputType", inType);
					dbResults.put("dbajaxid", dbajaxid);
					dbResults.put("dbwidth", "50px");
					dbResults.put("dbheight", "10px");
					dbResults.put("isMig3", "yes");
					dbResults.put("dbajaxparam", dbajaxparam);
					dbResults.put("dbservlet",dbservletname);
					dbResults.put("dbajaxpost",dbajaxpost);
					dbResults.put("dbajaxlast", dbajaxlast);
					if("textbox".equalsIgnoreCase(inType)) {
						templateDesign.append(parseXmlToHtmlTextBox(dbResults));
					} else if("ajax".equalsIgnoreCase(inType) || "ajaxhidden".equalsIgnoreCase(inType)) {
						templateDesign.append(parseXmlToHtmlAjax(dbResults));
					} else if("checkbox".equalsIgnoreCase(inType) || "radio".equalsIgnoreCase(inType)) {
						templateDesign.append(parseXmlToHtmlCheckBox(dbResults));
					} else if("select".equalsIgnoreCase(inType)) {
						templateDesign.append(parseXmlToHtmlOption(dbResults));
					} else if("submit".equalsIgnoreCase(inType) || "button".equalsIgnoreCase(inType) || "save".equalsIgnoreCase(inType)) {
						templateDesign.append(parseXmlToHtmlButton(dbResults));
					} else if ("link".equalsIgnoreCase(inType)) {
						templateDesign.append(new StringBuilder().append("<td class=\"labelClass1\">").append(links).append("</td> \n ").toString());
					} else if("hidden".equalsIgnoreCase(inType)) {
						templateDesign.append(parseXmlTohidden(dbResults));
					}
				}
				// The edit and save buttons pass the row id, so the scripts act on the row that
				// was clicked.
				templateDesign.append(new StringBuilder().append("<td><input type=\"button\" value=\"edit\" class=\"formStylebuttonAct\"   onclick=\"javascript:edit_grid('").append(ids).append("_$zrow_debug_count');\"/> </td>").toString());
				templateDesign.append(new StringBuilder().append("<td><input type=\"button\" value=\"save\" class=\"formStylebuttonAct\"   onclick=\"javascript:save_grid('").append(ids).append("_$zrow_debug_count');\"/> </td>").toString());
				templateDesign.append("</tr>\n");
				// Advanced once per grid segment, so the next grid template starts with the other
				// row class.
				idCounter+=1 ;
			} else if("4".equalsIgnoreCase(displayType)) {
				// all fields in a single row
				templateDesign.append("<table  >\n");
				// All controls go in one row, each preceded by a 15px spacer cell, and labels use
				// labelClass throughout.
				templateDesign.append("<tr style=\"width:100%;vertical-align:middle;\">\n");
				for(int i=0; i<dbDataTypes.size(); i++) {
					String  field = dbColumns.get(i);
					String  inType = dbColumnInputTypes.get(i);
					String  ColumnGenType = dbColumnGenTypes.get(i);
					String  dbtitle = titles.get(i);
					String  dboptvalue = dbOptValues.get(i);
					String  dbdisplayname = dbDisplayNames.get(i);
					String  dbajaxid =  ajaxIds.get(i);
					String  dbmaxlength =dbMaxLengths.get(i);
					String  dbmandatory = dbMandatorys.get(i);
					String  dbmandtype = dbMandTypes.get(i);
					String  dbmandqry = dbMandQryString.get(i);
					String  dbclassName = dbClassNames.get(i);
					String  dbtextype = dbTextTypes.get(i);
					String  dbdefault = dbDefaultValues.get(i);
					String  dbajaxparam = dbajaxparams.get(i);
					String  dbservletname = dbDataList.get(i);
					String  dbajaxpost = dbajaxPostFuns.get(i);
					String  dbajaxlast = dbajaxEmptyFuns.get(i);
					String  links = LINK.get(i);
					String  colums =columVal.get(i);
					String   methodName=methodChkQryEval(masterId,segId,colums,inType,this.config);
					if("1".equalsIgnoreCase(dbmandtype) || "2".equalsIgnoreCase(dbmandtype)) {
						boolean flag = updateMandatoryField(masterId,segId,colums,dbmandqry,Integer.parseInt(dbmandtype));
						if(flag)
							dbmandatory = "1";
						else
							dbmandatory = "0";
					}
					if("datetime".equalsIgnoreCase(dbDataTypes.get(i)))
						columnDatatypes.add("1");
					else if("boolean".equalsIgnoreCase(dbDataTypes.get(i)) || "bit".equalsIgnoreCase(dbDataTypes.get(i)))
						columnDatatypes.add("2");
					else
						columnDatatypes.add("0");
					initialValues.put(field, "");
					initialValues.put("zrow_debug_count", "1");
					// The spacer cell comes first, so every field adds three cells: spacer, label
					// and control.
					templateDesign.append("<td style=\"width:15px;\"></td>\n");
					HashMap<String, String> dbResults = new HashMap<>();
					dbResults.put("ColumnName", field);
					dbResults.put("masterid", masterId);
					dbResults.put("processType", currentProcess);
					dbResults.put("dbtitle", dbtitle);
					dbResults.put("dboptvalue", dboptvalue);
					dbResults.put("dbdisplayname", dbdisplayname);
					dbResults.put("dbmaxlength", dbmaxlength);
					dbResults.put("dbmandatory", dbmandatory);
					dbResults.put("dbclassName", dbclassName);
					dbResults.put("dbtextype", dbtextype);
					dbResults.put("dbdefault", dbdefault);
					dbResults.put("dbcolumno", colums);
					dbResults.put("SegId", segmentIdByName.get(segNames));
					dbResults.put("eventToPass", methodName);
					dbResults.put("colInputType", inType);
					dbResults.put("dbajaxid", dbajaxid);
					dbResults.put("dbwidth", "50px");
					dbResults.put("dbheight", "10px");
					dbResults.put("isMig3", "no");
					dbResults.put("dbajaxparam", dbajaxparam);
					dbResults.put("dbservlet",dbservletname);
					dbResults.put("dbajaxpost",dbajaxpost);
					dbResults.put("dbajaxlast", dbajaxlast);
					if("textbox".equalsIgnoreCase(inType)){
						if(dbdisplayname != null && !"".equalsIgnoreCase(dbdisplayname.trim()) && !"null".equalsIgnoreCase(dbdisplayname)) {
							templateDesign.append(new StringBuilder().append("<td class=\"labelClass\"><LABEL   class=\"labelc\">").append(dbdisplayname).append("</LABEL></td> \n").toString());
						} else {
							templateDesign.append(new StringBuilder().append("<td class=\"labelClass\"><LABEL  class=\"labelc\">").append(toFormat(field)).append("</LABEL></td> \n").toString());
						}
						templateDesign.append(parseXmlToHtmlTextBox(dbResults));
					} else if("ajax".equalsIgnoreCase(inType) || "ajaxhidden".equalsIgnoreCase(inType)) {
						if(dbdisplayname != null && !"".equalsIgnoreCase(dbdisplayname.trim()) && !"null".equalsIgnoreCase(dbdisplayname)) {
							templateDesign.append(new StringBuilder().append("<td class=\"labelClass\"><LABEL  class=\"labelc\">").append(dbdisplayname).append("</LABEL></td> \n").toString());
						} else {
							templateDesign.append(new StringBuilder().append("<td class=\"labelClass\"><LABEL   class=\"labelc\">").append(toFormat(field)).append("</LABEL></td> \n").toString());
						}
						templateDesign.append(parseXmlToHtmlAjax(dbResults));
					} else if("checkbox".equalsIgnoreCase(inType) || "radio".equalsIgnoreCase(inType)) {
						if(dbdisplayname != null && !"".equalsIgnoreCase(dbdisplayname.trim()) && !"null".equalsIgnoreCase(dbdisplayname)) {
							templateDesign.append(new StringBuilder().append("<td class=\"labelClass\"><LABEL   class=\"labelc\">").append(dbdisplayname).append("</LABEL></td> \n").toString());
						} else {
							templateDesign.append(new StringBuilder().append("<td class=\"labelClass\"><LABEL   class=\"labelc\">").append(toFormat(field)).append("</LABEL></td> \n").toString());
						}
						templateDesign.append(parseXmlToHtmlCheckBox(dbResults));
					} else if("select".equalsIgnoreCase(inType)) {
						if(dbdisplayname != null && !"".equalsIgnoreCase(dbdisplayname.trim()) && !"null".equalsIgnoreCase(dbdisplayname)) {
							templateDesign.append(new StringBuilder().append("<td class=\"labelClass\"><LABEL   class=\"labelc\">").append(dbdisplayname).append("</LABEL></td> \n").toString());
						} else {
							templateDesign.append(new StringBuilder().append("<td class=\"labelClass\"><LABEL    class=\"labelc\">").append(toFormat(field)).append("</LABEL></td> \n").toString());
						}
						templateDesign.append(parseXmlToHtmlOption(dbResults));
					} else if("submit".equalsIgnoreCase(inType) || "button".equalsIgnoreCase(inType) || "save".equalsIgnoreCase(inType)) {
						templateDesign.append(parseXmlToHtmlButton(dbResults));
					} else if ("link".equalsIgnoreCase(inType)) {
						templateDesign.append(new StringBuilder().append("<td class=\"labelClass\">").append(links).append("</td> \n ").toString());
					} else if ("label".equalsIgnoreCase(inType)) {
						if ("lbl".equalsIgnoreCase(ColumnGenType) && dbdefault != null && !"".equalsIgnoreCase(dbdefault.trim()) && !"null".equalsIgnoreCase(dbdefault)) {
							int width= 140 + dbdefault.length();
							if(dbclassName != null && !"".equalsIgnoreCase(dbclassName.trim()) && !"null".equalsIgnoreCase(dbclassName)) {
								templateDesign.append(new StringBuilder().append("</tr><tr class=\"labelCls\"><td COLSPAN=2 id=\"").append(masterId).append("\"><label style=\"width=").append(width).append("px;\" class=\"").append(dbclassName).append("\">").append(dbdefault).append("<LABEL class=\"labelc\"></td></tr><tr></tr><tr> \n ").toString());
							} else {
								templateDesign.append(new StringBuilder().append("</tr><tr class=\"labelCls\"><td COLSPAN=2 id=\"").append(masterId).append("\"><label style=\"width=").append(width).append("px;\" class=\"segHead\">").append(dbdefault).append("<LABEL class=\"labelc\"></td></tr><tr></tr><tr> \n ").toString());
							}
						}
					} else if("hidden".equalsIgnoreCase(inType)) {
						templateDesign.append(parseXmlTohidden(dbResults));
					}
				}
				templateDesign.append("</tr>\n</table>\n");
			}
			// Grid rows have no div of their own, so only the other layouts close theirs, after
			// adding an error span and a message paragraph used by the scripts.
			if(!"3".equalsIgnoreCase(displayType)) {
				templateDesign.append("<span id=\"erroshowing\" class=\"errorshowing\"  style=\"display:none\" ></span>");
				templateDesign.append("<p id=\"displ\"  style=\"display:none\" ></p>");
				templateDesign.append("</div>\n");
			}
			logger.log(Level.INFO, new StringBuilder("******************").append(currentProcess).append("***************").append(templateDesign.toString()).toString());
			// The load flags are copied from the fields as they stand; generateTemplate does not
			// compute them.
			hmScreen.put("is_pstmt_fresh_delete", freshDeleteStmt);
			hmScreen.put("is_pstmt_fresh_update", freshUpdateStmt);
			hmScreen.put("do_delete_table", deleteTable);
			hmScreen.put("queryListTemplate", queryTemplates);
			hmScreen.put("strSchemaDatatypeInInt", dataTypeCodes);
			hmScreen.put("do_drop_table", dropTable);
			hmScreen.put("dbPrimaryKeyInfo", primKeyInfos);
			hmScreen.put("emptyParamValue", initialValues);
			// Stored in the metadata the same way setMetaData stores it, for the boolean mapping
			// in processData.
			columnMetaData.get(segKey).put("column_datatypes", columnDatatypes);
			// The design before rendering; createSegDesign renders it once per data row, and
			// createFinalHtmlDesign renders it with blanks when no row arrived.
			hmScreen.put("TemplateDesign", templateDesign.toString());
			objectCache.put(segKey, hmScreen);
		}
	}

	// Replaces &, <, >, double quotes and single quotes with entities; null stays null. Applied to
	// values read from database result sets before they go into option and checkbox markup.
	private static String escapeHtml(String value) {
		if (value == null) {
			return null;
		}
		StringBuilder sb = new StringBuilder(value.length());
		for (int i = 0; i < value.length(); i++) {
			char c = value.charAt(i);
			switch (c) {
				case '&': sb.append("&amp;"); break;
				case '<': sb.append("&lt;"); break;
				case '>': sb.append("&gt;"); break;
				case '"': sb.append("&quot;"); break;
				case '\'': sb.append("&#39;"); break;
				default: sb.append(c);
			}
		}
		return sb.toString();
	}

	// Turns an underscore separated name into capitalised words, each followed by a space.
	public static String toFormat(String name) {
		// For example order_line_no gives 'Order Line No ' with a trailing space. Each part
		// between underscores must be non-empty, since charAt(0) of an empty part throws.
		String orginalformat =name;
		String[] words = name.split("_");
		String formatname = "";
		for (int i = 0; i < words.length; i++) {
			char first = words[i].toUpperCase().charAt(0);
			String rest = words[i].substring(1).toString().toLowerCase() + " ";
			words[i] = first + rest ;
			formatname = formatname + words[i];
		}
		return formatname;
	}

	
	
	// Builds the cell for a text input. Op code E with text type hidden or readonly makes the
	// input hidden or read-only; op code Save fills the configured default, otherwise the value is
	// the $column placeholder. Grid cells get a row-specific id ending in _$zrow_debug_count and
	// are read-only; form cells also get a hint handler and a hidden mandatory span with the same
	// master_column_segment id.
	public StringBuffer parseXmlToHtmlTextBox(HashMap<String, String> columnWise) throws Exception {
		StringBuffer out = new StringBuffer();
		String mand = "'F'";
		String hint = "'F'";
		String opCode = config.get("dbOpCode");
		String classname = columnWise.get("dbclassName");
		String columnname = columnWise.get("ColumnName");
		String masterid = columnWise.get("masterid");
		String title = columnWise.get("dbtitle");
		String maxlen = columnWise.get("dbmaxlength");
		String mandatory = columnWise.get("dbmandatory");
		String texttype = columnWise.get("dbtextype");
		String defaultval = columnWise.get("dbdefault");
		String columnno = columnWise.get("dbcolumno");
		String inputtype = "text";
		String segid = columnWise.get("SegId");
		String handler = columnWise.get("eventToPass");
		String isMig3 = columnWise.get("isMig3");
		String inputtypehidden = "hidden";
		// Evaluated only with op code E, which then needs a text type, since its length is read
		// first.
		boolean hidden = "E".equalsIgnoreCase(opCode) && (texttype.length() > 0 && ("hidden").equalsIgnoreCase(texttype)) ? true : false;
		boolean readonly = "E".equalsIgnoreCase(opCode) && (texttype.length() > 0 && ("readonly").equalsIgnoreCase(texttype)) ? true : false;
		boolean defaultcheck = "Save".equalsIgnoreCase(opCode) ? true : false;

		if (hidden) {
			inputtype = inputtypehidden;
		}

		try {
			if ("1".equalsIgnoreCase(mandatory)) {
				mand = "'T'";
			}

			if ((title.length() > 0) && title != null) {
				hint = "'T'";
			}
			
			if("yes".equalsIgnoreCase(isMig3)){
				out.append("<td class=\"tdclass1\"><input type=\"text\" title=\"" + title + "\"  name=\"" + columnname + "\" id=\"" + masterid + "_" + columnno + "_" + segid + "_$zrow_debug_count\" style=\"width:100%;height:100%;\" class=\"" + classname + "\" maxlength=\"" + maxlen + "\"  " + handler + "  alt=\"" + mand + "\" ");
				}
			else{
			// Each form input takes the next TABINDEX, shared across the whole page.
			out.append("<td  class=\"tdclass\"><input type=\"" + inputtype + "\" TABINDEX=\"" + (++tabIndex) + "\"  style=\"width:100%;height:100%;\" class=\""+classname+"\" maxlength=\""+maxlen+"\"   alt=\""+mand+"\" name=\"" + columnname + "\"    "+handler+" ");
			}
			if (readonly) {
				out.append(" readonly ");
			}
			
			 if ("yes".equalsIgnoreCase(isMig3)) {
				out.append(" readonly ");
			} 
			
			// Save pre-fills the default; otherwise the $column placeholder is filled with the row
			// value, or a blank, when the template is rendered.
			if (defaultcheck) {
				out.append("value=\"" + defaultval + "\" ");
			} else {
				out.append("value=\"$" + columnname + "\"");
			}
			if(!"yes".equalsIgnoreCase(isMig3)){
			out.append(" onfocus=\"javascript:showHint(this," + hint + ");\"  title=\"" + title + "\" id=\"" + masterid + "_" + columnno + "_" + segid + "\" class=\"textbox\" />");
			out.append("<span name=\"mandatory\" id=\"" + masterid + "_" + columnno + "_" + segid + "\" alt=\"textbox\" class=\"" + mand + "\" style=\"display:none;\" title=\"" + columnname + "\" ></span></td>");
			}else if ("yes".equalsIgnoreCase(isMig3)) {
				out.append("/></td>");
			}
		} catch (Exception e) {
			logger.log(Level.SEVERE, "Exception", e);
		}
		return out;
	}

	// Builds an autocomplete cell whose focus handler calls showAjax with the ajax id, parameter,
	// servlet and the post and empty functions. A hidden input with the same name and an id ending
	// _code holds the chosen code. Grid cells pass '3' as an extra count and use a hidden code_
	// input with a row-specific id.
	public StringBuffer parseXmlToHtmlAjax(HashMap<String, String> columnWise) {
		StringBuffer out = new StringBuffer();
		String mand = "'F'";
		String hint = "'F'";
		String columnname = columnWise.get("ColumnName");
		String masterid = columnWise.get("masterid");
		String title = columnWise.get("dbtitle");
		String mandatory = columnWise.get("dbmandatory");
		String ajaxid = columnWise.get("dbajaxid");
		String columnno = columnWise.get("dbcolumno");
		String segid = columnWise.get("SegId");
		String handler = columnWise.get("eventToPass");
		String isMig3 = columnWise.get("isMig3");

		String ajaxparam = columnWise.get("dbajaxparam");
		String servlet = columnWise.get("dbservlet");
		String ajaxpost = columnWise.get("dbajaxpost");
		String ajaxlast = columnWise.get("dbajaxlast");
		String opCode = config.get("dbOpCode");

		if ("1".equalsIgnoreCase(mandatory)) {
			mand = "'T'";
		}

		if (title != null && (title.length() > 0)) {
			hint = "'T'";
		}

		boolean defaultcheck = "Save".equalsIgnoreCase(opCode) ? true : false;
		String count ="";
		if ("yes".equalsIgnoreCase(isMig3)){
			count = "3";
		}

		try {
			
			if("yes".equalsIgnoreCase(isMig3)){
			out.append("<td class=\"tdclass1\"><input type=\"text\" TABINDEX=\"ajaxhide\" id=\"" + masterid + "_" + columnno + "_" + segid + "_$zrow_debug_count\"  style=\"width:100%;height:100%;\" class=\"form-autocomplete\"  name=\"" + columnname + "\"   alt=\"" + mand + "\" ");
			}else{
			out.append("<td class=\"tdclass\"><input type=\"text\"    TABINDEX=\""+ (++tabIndex) +"\" style=\"width:100%;height:100%;\" class=\"form-autocomplete\"  name=\""+columnname+"\"   alt=\""+mand+"\" ");
			}
			
			if ("yes".equalsIgnoreCase(isMig3)) {
				out.append(" readonly ");
			}
			if (defaultcheck) {
				out.append("value=\"\"");
			} else {
				out.append("value=\"$" + columnname + "\"");
			}
			if(!"yes".equalsIgnoreCase(isMig3)){
			out.append("onFocus=\"javascript:showHint(this,"+hint+");showAjax(this.id,'"+ajaxid+"','"+ajaxparam+"','"+servlet+"','"+ajaxpost+"','"+ajaxlast+"');\"   title=\""+title+"\"    id=\""+masterid+"_"+columnno+"_"+segid+"\"     "+handler+" />");
			out.append("<span name=\"mandatory\" id=\"" + masterid + "_" + columnno + "_" + segid + "\" alt=\"ajax\" class=\"" + mand + "\" style=\"display:none;\" title=\"" + columnname + "\" ></span></td>");
			out.append("<input type=\"hidden\" name=\"" + columnname + "\"  ");
				if (defaultcheck) {
					out.append(" value=\"\" ");
				} else {
					out.append("value=\"$" + columnname + "\"");
				}
			
			out.append(" id=\"" + masterid + "_" + columnno + "_" + segid + "_code\" />");
		}
			else if ("yes".equalsIgnoreCase(isMig3)) {
				out.append("onFocus=\"javascript:showHint(this," + hint + ");showAjax(this.id," + "'" + ajaxid + "'" + "," + "'" + ajaxparam + "'" + "," + "'" + servlet + "'"	+ "," + "'" + ajaxpost + "'" + "," + "'" + ajaxlast + "'"+ "," + "'" + count + "'"+ ");\"" + "" + "   title=\"" + title + "\"      "+ handler + " />");
				String maskId = "code_"+masterid + "_" + columnno + "_" + segid+"_$zrow_debug_count";
				out.append("<input type=\"hidden\" name=\""+columnname+"\"  value=\"\" id=\""+maskId+"\" />");
			}
		} catch (Exception e) {
			logger.log(Level.SEVERE, "Exception",e);
		}
		return out;
	}
	
// Builds one checkbox or radio input per option; the option text has the form
// value~label,value~label, so Y~Yes,N~No gives inputs valued Y and N labelled Yes and No. Save
// marks the default checked; edit adds a WebMacro #if that checks the stored value when rendered.
public StringBuffer parseXmlToHtmlCheckBox(HashMap<String, String> columnWise) throws Exception {
	StringBuffer out = new StringBuffer();
	String mand ="'F'";
	String classname =columnWise.get("dbclassName");
	String columnname=columnWise.get("ColumnName");
	String  coltype=columnWise.get("colInputType");
	String masterid=columnWise.get("masterid");
	String option=columnWise.get("dboptvalue");
	String mandatory=columnWise.get("dbmandatory");
	String defaultval=columnWise.get("dbdefault");
	String columnno=columnWise.get("dbcolumno");
	String segid=columnWise.get("SegId");
	String handler=columnWise.get("eventToPass");
	String isMig3= columnWise.get("isMig3");	
	String alt= columnWise.get("masterid");
	if("1".equals(mandatory)){
		mand="'T'";
	}
	
	String opCode = config.get("dbOpCode");
	boolean defaultcheck = "Save".equalsIgnoreCase(opCode)?true:false;
	boolean editcheck = "E".equalsIgnoreCase(opCode)?true:false;
	 
	String vmColumnName = "$"+columnname;
	
	try{  
	  // Each part of the option list must carry a label after ~; a part without one makes the
	  // label lookup fail, which is logged.
	  String[] par =option.split(",");
	  if("yes".equalsIgnoreCase(isMig3)){
		  out.append("<td class=\"tdclass1\">");
	  }
	  else{
		  out.append("<td class=\"tdclass\">");
	  }
	  for(int i=0;i<par.length;i++){
		String[] str = par[i].split("~");
		out.append("<input type=\""+coltype+"\"  TABINDEX=\""+ (++tabIndex) +"\"  class=\""+classname+"\"  name=\""+columnname+"\"  id=\""+masterid+"_"+columnno+"_"+segid+"\"  alt=\""+mand+"\" "+handler+" ");
		if(defaultcheck){
		if (str[0].equals(defaultval)){
			out.append(" checked ");
		  }
		}
		// In edit mode the check is left to WebMacro: #if($col='Y'){ checked } marks the stored
		// value when the design is rendered.
		if (editcheck) {
			out.append("#if("+vmColumnName+"='"+str[0]+"'){ checked }");
		}
		out.append("  value=\""+str[0]+"\" class=\"textbox\"/>");
		out.append(str[1]);
		if("yes".equalsIgnoreCase(isMig3)){
			out.append("<input type=\"hidden\" name=\"MIG3" + alt + "_" + columnno + "_" + segid + "\"  value=\"" + alt + "_" + columnno + "_" + segid + "_$zrow_debug_count\" id=\"" + alt + "_" + columnno + "_" + segid + "_$zrow_debug_count\" />");
		}	
	} 
	out.append("<span name=\"mandatory\" id=\""+alt+"_"+columnno+"_"+segid+"\" alt=\""+coltype+"\" class=\""+mand+"\" style=\"display:none;\" title=\""+columnname+"\" ></span>");
	out.append("</td>");
	} catch (Exception e) {
		logger.log(Level.SEVERE, "Exception",e);
	  }
	return out;
  }
// Builds a select whose first option, valued -1, asks for a choice. Save selects the default, edit
// adds a WebMacro #if per option, and grid options are disabled.
public StringBuffer parseXmlToHtmlOption(HashMap<String,String> columnWise) throws Exception{
	StringBuffer out = new StringBuffer();
	String opCode = config.get("dbOpCode");
	String mand = "'F'";
	String classname = columnWise.get("dbclassName");
	String columnname = columnWise.get("ColumnName");
	String masterid = columnWise.get("masterid");
	String option = columnWise.get("dboptvalue");
	String mandatory = columnWise.get("dbmandatory");
	String defaultval = columnWise.get("dbdefault");
	String columnno = columnWise.get("dbcolumno");
	String segid = columnWise.get("SegId");
	String handler = columnWise.get("eventToPass");
	String isMig3 = columnWise.get("isMig3");
	String alt = columnWise.get("masterid");
	String ajaxparam = columnWise.get("dbajaxparam");

	if ("1".equalsIgnoreCase(mandatory)) {
		mand = "'T'";
	}

	boolean defaultcheck = "Save".equalsIgnoreCase(opCode) ? true : false;

	boolean editcheck = "E".equalsIgnoreCase(opCode) ? true : false;

	String vmColumnName = "$" + columnname;

	try {
		String[] par = option.split(",");
		if("yes".equalsIgnoreCase(isMig3)){
			out.append("<td class=\"tdclass1\"><select name=\"" + columnname + "\" TABINDEX=\""+ (++tabIndex) +"\"  style=\"width:100%;height:100%;\"  class=\"" + classname + "\"  id=\"" + masterid + "_" + columnno + "_" + segid + "\" alt=\"" + mand + "\" class=\"\"    " + handler + " >");
		}else{
		out.append("<td class=\"tdclass\"><select name=\"" + columnname + "\"  TABINDEX=\""+ (++tabIndex) +"\" style=\"width:100%;height:100%;\"  class=\"" + classname + "\"  id=\"" + masterid + "_" + columnno + "_" + segid + "\" alt=\"" + mand + "\" class=\"\"    " + handler + " >");
		}
		// A static option list is used when its text is present and not the word null; otherwise
		// the ajax parameter query supplies the options.
		if(par.length>0 && !"null".equalsIgnoreCase(option) && option!=null && !"".equalsIgnoreCase(option)){
		out.append("<option value=\"-1\">Select Value From Below Option");
		for (int i = 0; i < par.length; i++) {
			String[] st = par[i].split("~");
			out.append("<option value=\"" + st[0] + "\" ");
			if ("yes".equalsIgnoreCase(isMig3)) {
				out.append(" disabled ");
			}
			if (defaultcheck) {
				if (st[0].equals(defaultval)) {
					out.append(" selected ");
				}
			}
			if (editcheck) {
				out.append("#if(" + vmColumnName + "='" + st[0] + "'){ selected }");
			}
			out.append(" > " + st[1] + " </option> ");
		}
                
		out.append("</select>");
		}else if(ajaxparam.length() > 0){
			// Runs the ajax parameter as SQL, column 1 giving values and column 2 labels, both
			// escaped; it uses and closes its own connection, and a failure is logged with the
			// select left as built so far.
			ResultSet rs = null;
			Connection conn = null;
			try {
			String query=ajaxparam;
			conn = DatabaseUtil.getConnection();
			if(query != null && query.length() > 0) {
			 rs = DatabaseUtil.getResultSet(conn, query);							
			}
			else {
				logger.log(Level.INFO,"Query Size is zero for  column "+columnname+"in xfw_ui_seg_field :::ajaxparam is empty");
				
			}
			out.append("<option value=\"-1\">Select Value From Below Option");
			while (rs.next()) {
				
				out.append("<option value=\"" + escapeHtml(rs.getString(1)) + "\" ");
			if ("yes".equalsIgnoreCase(isMig3)) {
				out.append(" disabled ");
			}
				if (defaultcheck) {
					if (rs.getString(1).equals(defaultval)) {
						out.append(" selected ");
					}
				}
				if (editcheck) {
					out.append("#if(" + vmColumnName + "='" + rs.getString(1) + "'){ selected }");
				}
				out.append(" > " +  escapeHtml(rs.getString(2)) + " </option> ");
			}
			out.append("</select>");
			} catch (Exception e) {
			logger.log(Level.SEVERE, "Exception",e);
			} finally {
				if (rs != null) {
					try {
						rs.close();
					} catch (Exception e) {
						logger.log(Level.SEVERE, "Exception", e);
					}
				}
				if (conn != null) {
					try {
						conn.close();
					} catch (Exception e) {
						logger.log(Level.SEVERE, "Exception", e);
					}
				}
			}
		}
		if("yes".equalsIgnoreCase(isMig3)){
		out.append("<input type=\"hidden\" name=\"MIG3" + alt + "_" + columnno + "_" + segid + "\"  value=\"" + alt + "_" + columnno + "_" + segid + "_$zrow_debug_count\" id=\"" + alt + "_" + columnno + "_" + segid + "_$zrow_debug_count\" />");
		}
		out.append("<span name=\"mandatory\" id=\"" + alt + "_" + columnno + "_" + segid + "\" alt=\"select\" class=\"" + mand + "\" style=\"display:none;\" title=\"" + columnname + "\" ></span>");
		out.append("</td>");
	} catch (Exception e) {
		logger.log(Level.SEVERE, "Exception",e);
	}
	return out;
}

// Builds a dropdown list of checkboxes from the ajax parameter query, with values from column 1
// and labels from column 2, plus search, check-all and uncheck-all controls. A hidden input whose
// id ends _gftmultiselect collects the choices. idCounter goes into each container and checkbox id
// and advances per row, so ids stay unique in the page.
public StringBuffer parseXmlToGftMultiSelect(HashMap<String,String> columnWise) throws Exception{
	StringBuffer out = new StringBuffer();
	 String opCode = config.get("dbOpCode");
     String columnno=columnWise.get("dbcolumno");
	 String segid=columnWise.get("SegId");
	 String masterid=columnWise.get("masterid");
	 String columnname=columnWise.get("ColumnName");
	  String ajaxparam=columnWise.get("dbajaxparam");
	 String vmColumnName = "$"+columnname;
    
     String query = ajaxparam.toString();
     ResultSet rs = null;
     Connection conn = null;
	 boolean editcheck = "E".equalsIgnoreCase(opCode)?true:false;
	 // l is passed to loaddiv as 1 in edit mode and 0 otherwise.
	 int l = 0;
	 if(editcheck){
	    l =1;
	 }
	 try{
		conn = DatabaseUtil.getConnection();
		if(query != null && query.length() > 0) {
		 rs = DatabaseUtil.getResultSet(conn, query);							
		}
		else {
			logger.log(Level.INFO,"Query Size is zero for  column "+columnname+"in xfw_ui_seg_field :::ajaxparam is empty");
		}
	 
	   out.append("<td class=\"tdclass\" >");
	   out.append("<input type=\"hidden\" name=\""+columnname+"\" alt=\"gftmultiselect\" id=\""+masterid+"_"+columnno+"_"+segid+"_gftmultiselect\"  value=\"\" />");
	   
	   if(ajaxparam.length() > 0 && ajaxparam != null && !"null".equalsIgnoreCase(ajaxparam)){
		    // Container ids use the counter before the rows advance it, so the handlers below
		    // refer to this widget.
		    String divname3="spandiv3"+idCounter;
		    String dvi = "item"+idCounter;
	   
	   out.append("<span class=\"background1\" id=\"spandiv1"+idCounter+"\" >Multiple select check box<img src=\"images/down.png\" onclick=\"javascript:loaddiv('spandiv2"+idCounter+"','spandiv3"+idCounter+"','"+vmColumnName+"','"+l+"','"+dvi+"');\"id=\"img1\" style=\"float:right\" />");
	   out.append("<span id=\"spandiv2"+idCounter+"\" class=\"spandiv2\" style=\"display:none\"><ul id=\"ulist\"><span class=\"item\" id=\"item"+idCounter+"\">0 Item(s) selected</span><br>");
       out.append("Search Filter<input type=\"text\" value=\"\" onkeyup=\"javascript:checkindex('spandiv3"+idCounter+"',this.value);\"  onkeydown=\"javascript:checkindex('spandiv3"+idCounter+"',this.value);\"  id=\"search\"> <br>");
	   out.append("<img src=\"images/tick.jpg\"/><a href=\"#\" onclick=\"javascript:checkall('spandiv3"+idCounter+"','"+dvi+"');\">checkall</a>");
	   out.append("<img src=\"images/wrong.jpg\"/><a href=\"#\" onclick=\"javascript:uncheckall('spandiv3"+idCounter+"','"+dvi+"');\">uncheckall</a></ul>");
	   out.append("<ul><div id=\"spandiv3"+idCounter+"\"  style=\"display:none\">");
	   while(rs.next()){  
		     out.append("<li style=\"display:block\" id=\""+escapeHtml(rs.getString(2))+"_"+idCounter+"\"  alt=\""+escapeHtml(rs.getString(2))+"\" ");
		     out.append("<input type=\"checkbox\" id=\""+masterid+"_"+columnno+"_"+segid+"_"+idCounter+"\" name=\""+escapeHtml(rs.getString(2))+"\" onclick=\"javascript:checkitem('"+divname3+"',this,'"+dvi+"','"+masterid+"_"+columnno+"_"+segid+"_gftmultiselect')\" ");  
			 out.append("   value=\""+escapeHtml(rs.getString(1))+"\" /> ");
			 out.append("   "+escapeHtml(rs.getString(2))+"</li>");
			 idCounter++;	
			}
	 		out.append("</div></ul></span></span>");
	    out.append("</td>");
	rs.close();
	conn.close();
	}
	
   }catch(Exception e){
	   logger.log(Level.SEVERE, "Exception",e);
	   return out;
   }finally{
	   if (rs != null) {
		   rs.close();
	   }
	 if(conn != null && !conn.isClosed()){
		   conn.close();   
	    } 
   }
	return out;
  }

	// Builds a search widget with item name and item value fields, each with a Go button that
	// calls targetmultiselectajax with the ids of hidden helper inputs (_code, _groupid, _dbsave,
	// _node and the pagination fields). local, the pre-incremented idCounter, names the holderul
	// result list and the count, so several widgets can share a page.
	public StringBuffer targetMultiSelect(HashMap<String, String> hash) throws Exception {
		StringBuffer file = new StringBuffer();
		String mandatoryAlt = "'F'";
		String showHint = "'F'";
		String columnName = hash.get("ColumnName");
        String dbmasterid = hash.get("masterid");
        String dbctitle = hash.get("dbtitle");
        String dbcmandatory = hash.get("dbmandatory");
        String dbajaxid = hash.get("dbajaxid");
        String dbcolumno = hash.get("dbcolumno");
        String SegId = hash.get("SegId");
        String eventToPass = hash.get("eventToPass");
        String dbajaxparam = hash.get("dbajaxparam");
        String dbservlet = hash.get("dbservlet");

        
        if ("1".equalsIgnoreCase(dbcmandatory))
        	mandatoryAlt = "'T'";
        if((dbctitle != null) && (dbctitle.length() > 0))
        	showHint="'T'";
        try {			
        	int local = ++idCounter;
        	// Tells the search which inputs supply the like text and the group id, for example
        	// like_seed={M1_3_10},like_condition={M1_3_10_groupid} for master M1, column 3 and
        	// segment 10.
        	String likeseed = "like_seed={"+dbmasterid+"_"+dbcolumno+"_"+SegId+"},like_condition={"+dbmasterid+"_"+dbcolumno+"_"+SegId+"_groupid}"; 
        	// A comma is placed before further ajax parameters only when there are some.
        	String Prefix = "";
        	if((dbajaxparam != null) && (dbajaxparam.length() > 0))
        		Prefix = ",";
        	file.append("<td class=\"tdclass\">");
        	file.append("<a href=\"#\" onclick=\"javascript:openlidiv('"+dbmasterid+"_"+dbcolumno+"_"+SegId+"_li');\">multiselect</a><li id=\""+dbmasterid+"_"+dbcolumno+"_"+SegId+"_li\" style=\"display:none\">");
			file.append("<span id=\""+dbmasterid+"_"+dbcolumno+"_"+SegId+"_float\" style=\"display:block\"class=\"floatdiv\">");
			file.append("Item Name:<input type=\"text\"    TABINDEX=\""+(++tabIndex)+"\" style=\"width:30%;height:50%;\" class=\"form-autocomplete\"  name=\""+columnName+"\"  value=\"\" alt=\""+mandatoryAlt+"\" ");
			file.append("onfocus=\"javascript:showHint(this,"+showHint+");\"    title=\""+dbctitle+"\"    id=\""+dbmasterid+"_"+dbcolumno+"_"+SegId+"\"     "+eventToPass+" /> ");
			file.append("<input type=\"button\" class=\"butt\" value=\"Go\" onclick=\"javascript:targetmultiselectajax('"+dbmasterid+"_"+dbcolumno+"_"+SegId+"','"+dbmasterid+"_"+dbcolumno+"_"+SegId+"_code','"+dbmasterid+"_"+dbcolumno+"_"+SegId+"_groupid','"+dbmasterid+"_"+dbcolumno+"_"+SegId+"_1_dbsave','"+dbajaxid+"','"+likeseed+""+Prefix+""+dbajaxparam+"','holderul"+local+"','"+dbservlet+"','count_"+local+"','"+dbmasterid+"_"+dbcolumno+"_"+SegId+"_node','"+dbmasterid+"_"+dbcolumno+"_"+SegId+"_float','"+dbmasterid+"_"+dbcolumno+"_"+SegId+"_pagenoforpagination','"+dbmasterid+"_"+dbcolumno+"_"+SegId+"_startno');\" ");
			file.append("Item Value:<input type=\"text\"    TABINDEX=\""+(++tabIndex)+"\" style=\"width:30%;height:50%;\" class=\"form-autocomplete\"  name=\""+columnName+"\"  value=\"\" alt=\""+mandatoryAlt+"\" ");
	        file.append("onkeyup=\"javascript:showHint(this,"+showHint+");\"    title=\""+dbctitle+"\"    id=\""+dbmasterid+"_"+dbcolumno+"_"+SegId+"_1\"     "+eventToPass+" /> ");
	        file.append("<input type=\"button\" class=\"butt\" value=\"Go\" onclick=\"javascript:targetmultiselectajax('"+dbmasterid+"_"+dbcolumno+"_"+SegId+"_1','"+dbmasterid+"_"+dbcolumno+"_"+SegId+"_1_code','"+dbmasterid+"_"+dbcolumno+"_"+SegId+"_1_groupid','"+dbmasterid+"_"+dbcolumno+"_"+SegId+"_1_dbsave','"+dbajaxid+"','"+likeseed+""+Prefix+""+dbajaxparam+"','holderul"+local+"','"+dbservlet+"','count_"+local+"','"+dbmasterid+"_"+dbcolumno+"_"+SegId+"_1_node','"+dbmasterid+"_"+dbcolumno+"_"+SegId+"_1_float','"+dbmasterid+"_"+dbcolumno+"_"+SegId+"_1_pagenoforpagination','"+dbmasterid+"_"+dbcolumno+"_"+SegId+"_1_startno');\" ");
			file.append("</span>");
			file.append("<li id=\"facebook-list\" class=\"input-text\"><ul class=\"holder\" id=\"holderul"+local+"\">  <li class=\"bit-input\" alt=\"\" > </li> </ul></li> ");

			file.append("<input type=\"hidden\" name=\""+columnName+"\"  value=\"\" id=\""+dbmasterid+"_"+dbcolumno+"_"+SegId+"_code\" />");
			file.append("<input type=\"hidden\" name=\""+columnName+"_"+local+"\"  value=\"\" id=\""+dbmasterid+"_"+dbcolumno+"_"+SegId+"_quickfindercode\" />");
			file.append("<input type=\"text\" name=\""+columnName+"\"  value=\"'0'\" id=\""+dbmasterid+"_"+dbcolumno+"_"+SegId+"_groupid\" />");
			file.append("<input type=\"hidden\" name=\""+columnName+"\" alt=\"targetmultiselect\" value=\"\" id=\""+dbmasterid+"_"+dbcolumno+"_"+SegId+"_dbsave\" />");
			file.append("<input type=\"hidden\"   value=\"\" id=\""+dbmasterid+"_"+dbcolumno+"_"+SegId+"_node\" />");
			file.append("<input type=\"hidden\"   value=\"0\" id=\""+dbmasterid+"_"+dbcolumno+"_"+SegId+"_pagenoforpagination\" />");
			file.append("<input type=\"hidden\"   value=\"1\" id=\""+dbmasterid+"_"+dbcolumno+"_"+SegId+"_startno\" />");
		    file.append("</li>");
		    file.append("<span name=\"mandatory\" id=\""+dbmasterid+"_"+dbcolumno+"_"+SegId+"\" alt=\"ajax\" class=\""+mandatoryAlt+"\" style=\"display:none;\" title=\""+columnName+"\" ></span></td>");
		    } catch (Exception e) {
			    logger.log(Level.SEVERE, "Exception", e);
		      }
		return file;
	}


	// Builds a button cell by input type. submit calls mysubmit and is labelled Submit on forms,
	// while in grids it reads Save in edit mode and Update otherwise; button shows its column
	// name; save calls mysave with the name. Grid cells add a hidden MIG3 input carrying the
	// row-specific id, and a missing or 'null' column name gives no button.
	public StringBuffer parseXmlToHtmlButton(HashMap<String, String> hash) throws Exception {
		
		String className = hash.get("dbclassName");
        String ColumnName = hash.get("ColumnName");
        String colInputType = hash.get("colInputType");
        String dbcolumno = hash.get("dbcolumno");
        String SegId = hash.get("SegId");
        String eventToPass = hash.get("eventToPass");
        String isMig3 = hash.get("isMig3");
        String masterId  = hash.get("masterid");
        
        boolean isEdit = "E".equalsIgnoreCase(config.get("dbOpCode"));
        StringBuffer html = new StringBuffer();
        try {			
	        
	        if ((ColumnName != null) && (ColumnName.length() > 0) && !"null".equalsIgnoreCase(ColumnName) && "submit".equalsIgnoreCase(colInputType))
	        {
	        	if ("yes".equalsIgnoreCase(isMig3))
	        	{
		        	html.append("<td  class=\"tdclass1\"><input align=\"center\"  class=\""+ className +"\"  type=\"Button\"  onclick=\"javascript:mysubmit(this);\" name=\""+ColumnName+"\" id=\""+ColumnName+"\" ");
		        	if(isEdit) 
		        	{
		        		html.append(" value=\"Save\" class=\"formStylebuttonAct\"  "+eventToPass+" /></td>");
		        	} 
		        	else 
		        	{
		        		html.append(" value=\"Update\" class=\"formStylebuttonAct\"  "+eventToPass+" /></td>");
		        	}
	        	} 
	        	else 
	        	{
	        		html.append("<td  class=\"tdclass\"><input align=\"center\"  class=\""+ className +"\"  type=\"Button\"  onclick=\"javascript:mysubmit(this);\" name=\""+ColumnName+"\" id=\""+ColumnName+"\"  value=\"Submit\" class=\"formStylebuttonAct\"  "+eventToPass+" /></td>");
	        	}
	        }
	        
	        if ((ColumnName != null) && (ColumnName.length() > 0) && !"null".equalsIgnoreCase(ColumnName) && "button".equalsIgnoreCase(colInputType))
	        {
	
	        	if ("yes".equalsIgnoreCase(isMig3))
	        	{
		        	html.append("<td class=\"tdclass1\"><input align=\"center\"  class=\""+ className +"\"   type=\""+colInputType+"\"   name=\""+ColumnName+"\" id=\""+ColumnName+"\" value=\""+ColumnName+"\"  class=\"formStylebuttonAct\"  "+eventToPass+" /></td>");
	        	} 
	        	else 
	        	{
	        		html.append("<td class=\"tdclass\"><input align=\"center\"  class=\""+ className +"\"   type=\""+colInputType+"\"   name=\""+ColumnName+"\" id=\""+ColumnName+"\" value=\""+ColumnName+"\"  class=\"formStylebuttonAct\"  "+eventToPass+" /></td>");
	        	}
	        	
	        }	
	
	         if ((ColumnName != null) && (ColumnName.length() > 0) && !"null".equalsIgnoreCase(ColumnName) && "save".equalsIgnoreCase(colInputType))
	        {
	        	if ("yes".equalsIgnoreCase(isMig3))
	        	{
		        	html.append("<td  class=\"tdclass1\"><input align=\"center\"  class=\""+ className +"\"   type=\""+colInputType+"\"  onclick=\"javascript:mysave('"+ColumnName+"');\"  name=\""+ColumnName+"\" id=\""+ColumnName+"\" value=\""+ColumnName+"\"  class=\"formStylebuttonAct\"  "+eventToPass+" /></td>");
	        	} 
	        	else 
	        	{
	        		html.append("<td  class=\"tdclass\"><input align=\"center\"  class=\""+ className +"\"   type=\""+colInputType+"\"  onclick=\"javascript:mysave('"+ColumnName+"');\"  name=\""+ColumnName+"\" id=\""+ColumnName+"\" value=\""+ColumnName+"\"  class=\"formStylebuttonAct\"  "+eventToPass+" /></td>");	        		
	        	}
	        }
	         if ("yes".equalsIgnoreCase(isMig3))
	        {
		        html.append("<input type=\"hidden\" name=\"MIG3"+masterId+"_"+dbcolumno+"_"+SegId+"\" id=\""+masterId+"_"+dbcolumno+"_"+SegId+"_$zrow_debug_count\" value=\""+masterId+"_"+dbcolumno+"_"+SegId+"_$zrow_debug_count\" />");	     
	        }

        } catch (Exception e) {
		      logger.log(Level.SEVERE, "Exception", e);
		    }
        
         return html;
        
	}


	// Hidden input carrying the configured default as its value, under the usual
	// master_column_segment id.
	public StringBuffer parseXmlTohidden(HashMap<String, String> hash) throws Exception {
		StringBuffer file = new StringBuffer();
		String dbmasterid = hash.get("masterid");
		String dbcolumno = hash.get("dbcolumno");
		String SegId = hash.get("SegId");
		String dbdefault = hash.get("dbdefault");
		String columnname = hash.get("ColumnName");
        file.append("<input type=\"hidden\" name=\""+columnname+"\" id=\""+dbmasterid+"_"+dbcolumno+"_"+SegId+"\"  value=\""+dbdefault+"\" >");
		return file;
	}


	// Parses the file with this object as the SAX handler. File.length returns 0 for an empty or
	// missing file, which is logged and skipped. Parse errors are logged with their line and
	// column and rethrown.
	public void parseXmlFile(String xmlFile, boolean validating)
			throws Exception {

		try {
			File file = new File(xmlFile);

			long length = file.length();
			if(length == 0 ) {
				logger.log(Level.INFO," AHD file size is Zero  or already process hence quitting =========:"+xmlFile);
				return;
			}
			SAXParserFactory factory = SAXParserFactory.newInstance();
			factory.setValidating(validating);
			// Do not resolve external entities from the parsed file
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			SAXParser saxParser = factory.newSAXParser();
			saxParser.parse(file, this);

		} catch (SAXParseException err) {
			logger.log(Level.INFO, "SAXParseException                ::::::::::::::::::::::::::::::::::::::\n");
			logger.log(Level.INFO, "                            Xml Parsing Error occurs at                 File Name          :"
							+ xmlFile + "              \n");
			logger.log(Level.INFO, "                                                                        Line Number        :"
							+ err.getLineNumber() + "              \n");
			logger.log(Level.INFO, "                                                                        Column Number      :"
							+ err.getColumnNumber() + "            \n");
			logger.log(Level.INFO, "SAXException  Message            ::::::::::::::::::::::::::::::::::::::\n");
			err.getMessage();
			logger.log(Level.INFO, "SAXException  StackTrace         ::::::::::::::::::::::::::::::::::::::\n");
			logger.log(Level.SEVERE, "Exception", err);
			throw err;
		} catch (ParserConfigurationException ex) {
			logger.log(Level.INFO, "ParserConfigurationException           ::::::::::::::::::::::::::::::::::::::\n");
			logger.log(Level.SEVERE, "Exception", ex);
			throw ex;
		} catch (IOException ie) {
			logger.log(Level.INFO, "IOException           ::::::::::::::::::::::::::::::::::::::\n");
			logger.log(Level.SEVERE, "Exception", ie);
			throw ie;
		}
	}


	// Replays a CSV file through startElement and endElement as if each row were an element of the
	// first segment in columnMetaData, with one attribute per column. Column names come from that
	// segment's xmlColumn list or, when fileGenFormat is 2, from the first line. After the rows,
	// ending the START_TAG path flushes batches and closes statements.
	public void parseCSVFile(String xmlFile, boolean validating)
			throws Exception {
		
		FileReader fReader = null;
		CSVReader cReader = null;
		try {
			File file = new File(xmlFile);

			long length = file.length();
			if(length == 0 ) {
				logger.log(Level.INFO," AHD file size is Zero  or already process hence quitting =========:"+xmlFile);
				return;
			}

			String delimiter = ",";
		    fReader = new FileReader(xmlFile);
		    cReader = new CSVReader(fReader,delimiter.charAt(0));


			String[] headerRow = null;
			String[] nextLine;

		    int FileRow = 0;
		    int rowCount = 0;
		    Integer localrowcount = 1;
		    StringBuilder buffer = new StringBuilder(1024);
		    AttributesImpl atts = new AttributesImpl();
		    String nullString = "";
		    String instPath = "";
		    String path = "";
		    String tableName1 = "";
		    String type = "String";		    
		    String DefaultNameSpace = "";
		    
		    // Only the first key of columnMetaData is used, so the CSV file maps to a single
		    // segment; HashMap order decides which one when there are several.
		    Iterator<String> itr = columnMetaData.keySet().iterator();
		    segmentName = config.get("TARGET_TABLE");
		    if (itr.hasNext()) {
		    	  tableName1 = itr.next();
		    	  xmlColumns = columnMetaData.get(tableName1).get("xmlColumn");
			      headerRow = new String[xmlColumns.toArray().length];
			      Object [] xmlColumnObj = xmlColumns.toArray();
			      for (int hi = 0; hi < xmlColumnObj.length; hi++) {
				  headerRow[hi] = xmlColumnObj[hi].toString();
				  
			      }
		    }
		    // For the key xml/DATA/ROW/, path becomes xml/DATA/ROW and instPath xml/DATA.
		    // startElement then rebuilds xml/DATA/ROW/ from an empty path, and ending instPath
		    // processes that row.
		    path = tableName1.substring(0,tableName1.length() - 1);
		    String tmp = (String)path.subSequence(0, path.lastIndexOf('/'));
		    instPath = tmp;

		    long startTime = System.currentTimeMillis();
		    int emptyRowCount = 0;
		    while ((nextLine = cReader.readNext()) != null) {
		    	int blankCount = 0;
		    	// A header line only replaces the column names and is not counted as a row.
		    	if (FileRow == 0 && "2".equalsIgnoreCase(fileGenFormat)) {
		          headerRow = nextLine;
		          FileRow++;
		          logger.log(Level.INFO,"Skipping the header ....");
		          continue;
		        }
		    	buffer.setLength(0);
		        FileRow++;
		        atts.clear();
		        // Each field becomes an attribute named after its upper-cased header; a row may
		        // not have more fields than the header has names.
		        for(int i = 0; i < nextLine.length; i++) {
		          String headerName = headerRow[i].toUpperCase();
		          if (headerName != null) {
		            String xmlData = nextLine[i];
		            String dbVal = ConnectionUtil.getEscapeString(xmlData, databaseType);
		            atts.addAttribute(DefaultNameSpace, nullString, headerName, type, dbVal);
		            if(dbVal==null ||("").equalsIgnoreCase(dbVal.trim())){
		            	blankCount++;
		            }
		           }
		        	
		        }
		        // To ignore blank rows
		       
		        if(blankCount == nextLine.length)
		        	emptyRowCount++;
		        
		        
		        // Reset per row so startElement rebuilds exactly the segment path.
		        currentPath = "";
		        startElement(DefaultNameSpace, nullString, path, atts);
		        endElement(nullString, nullString, instPath);
		        // Starts at 1, so the count in the timing log is one more than the rows read.
		        localrowcount = Integer.valueOf(localrowcount.intValue() + 1);        
		        rowCount++;
		    }
		    // No row at all, or a single row that is entirely blank, fails the load; this is
		    // checked after the rows were already bound.
		    if (rowCount == 0) {
		        throw new Exception("Page Contains NO VALUES to Load");
		      }
		    if (rowCount==1&& emptyRowCount>0){
		    	 throw new Exception("Page Contains NO VALUES to Load");
		    }
		    
		    // Ending the START_TAG path flushes the last batch and closes the statements, as at
		    // the end of an XML file.
		    currentPath = config.get("START_TAG");
		    endElement(nullString, nullString, config.get("START_TAG"));
		    long endTime = System.currentTimeMillis();
		    logger.log(Level.INFO,"net time taken ##########"+(endTime - startTime)+" ################## for "+localrowcount);
		} catch (Exception ex) {
			logger.log(Level.SEVERE, "Exception", ex);
			throw ex;
		} finally {
			if(cReader != null) {
				try {
					cReader.close();
				} catch (Exception e2) {
					logger.log(Level.INFO, "Exception", e2);
				}
			}
			
			if(fReader != null) {
				try {
					fReader.close();
				} catch (Exception e2) {
					logger.log(Level.INFO, "Exception", e2);
				}
			}
		}

	}

    // Handles an element end in order: text of an element inside a segment is stored in that
    // segment's row; a segment end processes its row; the START_TAG end finishes loading or builds
    // the page; the end of a metadata section prepares statements or templates; a root end closes
    // a connection opened here. The path is then popped and the text cleared, and any failure
    // becomes a SAXException that stops parsing.
    @Override
    public final void endElement(String uri, String localName, String qName) throws SAXException {
        try {
            this.currentElement = qName;
            String trimmedPath = this.currentPath.trim();


            String parentPath = "";
            // The parent path drops the last element: ending QTY in xml/DATA/ORDER/QTY/ gives
            // xml/DATA/ORDER/. An element found at index 0, such as the root, is not removed.
            if (this.currentPath.lastIndexOf(this.currentElement + "/") > 0) {
                parentPath = this.currentPath.substring(0, this.currentPath.lastIndexOf(this.currentElement + "/"));

            }
            // Values may arrive as child elements: a non-segment element inside a segment stores
            // its text in the segment's row under the element name.
            if ((this.columnMetaData.get(parentPath) != null) && (this.columnMetaData.get(this.currentPath) == null)) {

                this.dbRowValues.get(parentPath).put(this.currentElement, this.textBuffer.toString());
            }

            if (this.columnMetaData.get(this.currentPath) != null) {

                // When batched rows are pending and the ending segment is not the one opened last,
                // as when an outer segment ends after a nested one, the batch is flushed first for
                // process types 1 and 2.
                if (!this.hasPstmt) {
                    if ((!this.currentSchema.equalsIgnoreCase(this.currentPath)) && (("1".equalsIgnoreCase(this.processType)) || ("2".equalsIgnoreCase(this.processType)))) {
                        insertRows();
                    }
                }
                this.isCapturing = false;
                // A row already processed when a nested segment started is skipped here, and its
                // marker is removed.
                if (this.processedSegmentPaths.contains(this.currentPath)) {
                    this.processedSegmentPaths.remove(this.currentPath);
                } else {
                    executeProcessType();
                }
                if (ConnectionUtil.DEBUG_MIG_COUNT_ENABLE) {
                    logger.log(Level.INFO, new StringBuilder().append(" ***********  ").append(this.insertedCount).append(" record is inserted for table ") 
                            .append(this.segmentName).toString());
                }
                // Cleared so the next occurrence of the segment starts with no values from this
                // row.
                this.dbRowValues.get(this.currentPath).clear();
            } else if (trimmedPath.equalsIgnoreCase(this.config.get("START_TAG"))) {
                // The START_TAG path ends the data: pending rows are flushed for process types 1
                // and 2, or the page is built for html, and the statements held in the fields are
                // closed.
                this.endTime = System.currentTimeMillis();
                if ("html".equalsIgnoreCase(this.inboundType)) {
                    createFinalHtmlDesign();
                }else {
                    if (("1".equalsIgnoreCase(this.processType)) || ("2".equalsIgnoreCase(this.processType))) {
                        insertRows();
                    }
                }
                if (this.hasMetaData) {
                    this.metaDataMap.put("metaData", this.metaData);
                }
                if (this.insertStatement != null) {
                    this.insertStatement.close();
                    this.insertStatement = null;
                }
                if (this.updateStatement != null) {
                    this.updateStatement.close();
                    this.updateStatement = null;
                }

                logger.log(Level.INFO, new StringBuilder().append("Time taken : from xml parser  (rows: ").append(this.insertedCount).append(") ").append((this.endTime - this.startTime) / 1000L).append("s for table ").append(this.segmentName).toString());

            } else if (("xml/s:Schema/".equalsIgnoreCase(this.currentPath)) && (this.inSchema)) {
                // End of the s:Schema section when metadata came from setMetaDataFromFile: in-type
                // 1 columns without an AttributeType in the file are removed from the segment
                // lists before statements are prepared.
                this.columnAliases.get(this.schemaName.trim().toUpperCase());

                for (String key : this.columnMetaData.keySet()) {
                    this.xmlColumns = this.columnMetaData.get(key).get("xmlColumn");
                    this.dbColumns = this.columnMetaData.get(key).get("dbColumn");
                    this.dbDataTypes = this.columnMetaData.get(key).get("dbDataType");
                    this.dbDataSizes = this.columnMetaData.get(key).get("dbDataSize");
                    this.primaryKeyInfo = this.columnMetaData.get(key).get("dbPrimaryKeyInfo");
                    this.inTypes = this.columnMetaData.get(key).get("inType");
                    this.dbDataFormats = this.columnMetaData.get(key).get("dbDataFormat");
                    this.defaultValues = this.columnMetaData.get(key).get("defaultValue");

                    // Drop columns without an alias whose in-type is 1
                    int i = 0;
                    // The index advances only when nothing was removed, because removal shifts the
                    // next column into position i; with columns A and B, B being in-type 1 and
                    // only A declared, B is removed and the loop ends.
                    while (i < this.xmlColumns.size()) {
                        String alias;
                        if (((alias = this.columnAliases.get(this.xmlColumns.get(i).toUpperCase())) == null) && ("1".equalsIgnoreCase(this.inTypes.get(i)))) {
                            this.xmlColumns.remove(i);
                            this.dbColumns.remove(i);
                            this.dbDataTypes.remove(i);
                            this.dbDataSizes.remove(i);
                            this.primaryKeyInfo.remove(i);
                            this.inTypes.remove(i);
                            this.dbDataFormats.remove(i);

                            this.defaultValues.remove(i);
                        } else {
                            i++;
                        }
                    }
                }
                setMetaData(this.connection, this.config, this.metaDataMap, this.columnMetaData);
            } else if ("default_value/table/table_info/".equalsIgnoreCase(this.currentPath)) {
                // table_info contains the subtable definitions, so when it ends every table of the
                // default_value file is known and statements can be prepared.
                setMetaData(this.connection, this.config, this.metaDataMap, this.columnMetaData);
            } else if ("xml/MetaData/".equalsIgnoreCase(this.currentPath)) {
                // End of the encrypted metadata: html builds templates, any other type prepares
                // statements. A failure is logged and parsing goes on.
                try {
                    if ("html".equalsIgnoreCase(this.inboundType)) {
                        generateTemplate(this.connection, this.config, this.metaDataMap, this.columnMetaData);
                    } else {
                        setMetaData(this.connection, this.config, this.metaDataMap, this.columnMetaData);
                    }
                } catch (Exception ex) {
                    logger.log(Level.SEVERE, "Exception", ex); 

                }
            }
            // The root element closes the connection this handler opened for the metadata.
            if ("xml/".equalsIgnoreCase(this.currentPath)) {
                try {
                    if (this.closeConnection) {
                        try {
                            this.connection.close();                      
                            logger.log(Level.INFO, "<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<    CONNECTION IS CLOSED SUCCESSFULLY!!!!!     >>>>>>>>>>>>>>>>>>>>>>>>>>>>>");                 

                        } catch (Exception ex) {
                            logger.log(Level.INFO, "Problem in closing connection::::::::");
                            logger.log(Level.SEVERE, "Exception", ex); 

                        }
                    }
                } catch (Exception ex) {
                    logger.log(Level.SEVERE, "Exception", ex); 

                }
            }
            if ("default_value/".equalsIgnoreCase(this.currentPath)) {
                try {
                    if (this.closeConnection) {
                        try {
                            this.connection.close();
                            
                        } catch (Exception ex) {
                            logger.log(Level.INFO, "Problem in closing connection::::::::");
                            logger.log(Level.SEVERE, "Exception", ex); 

                        }
                    }
                } catch (Exception ex) {
                    logger.log(Level.SEVERE, "Exception", ex); 

                }
            }

            // Pops the ended element from the path, for example xml/DATA/ORDER/ back to xml/DATA/.
            if (this.currentPath.lastIndexOf(this.currentElement + "/") > 0) {
                this.currentPath = this.currentPath.substring(0, this.currentPath.lastIndexOf(this.currentElement + "/"));

            }
            this.content = "";
            this.textBuffer.setLength(0);
        } catch (Exception ex) {
            logger.log(Level.SEVERE, "Exception", ex); 

            // Wrapping in SAXException makes the parser stop at the first failing element.
            throw new SAXException(ex);
        }
    }

    // Renders the segment template with the current row, setting zrow_debug_count to the row
    // number so grid ids differ per row, and appends the HTML to the segment's uiSegDesign. A
    // rendering failure is logged and the row is skipped.
    public void createSegDesign(String template, HashMap<String, String> values) {
        try {
            values.put("zrow_debug_count", new StringBuilder().append(this.insertedCount).toString());
            String stringUsingMacro = CommOutboundUtil.getStringUsingMacro(template, values);
            if (this.objectCache.get(this.currentPath).get("uiSegDesign") == null) {
                this.objectCache.get(this.currentPath).put("uiSegDesign", stringUsingMacro);
            } else {
                String previous = (String) this.objectCache.get(this.currentPath).get("uiSegDesign");
                this.objectCache.get(this.currentPath).put("uiSegDesign", previous + stringUsingMacro);
            }
        } catch (Exception ex) {
            logger.log(Level.SEVERE, "Exception", ex); 
 
        }
    }

    // Builds the whole page from the segments in declaration order. The first segment, unless of
    // type 7, opens a tab list and container; grid layouts get a table with header cells;
    // fragments are grouped by the name after _UI_CHILD_ into _UI_PARENT_ divs, @@ fragments go
    // into one separate block, and type 7 fragments follow the container. The result goes into
    // metaDataMap under htmlOutput.
    public void createFinalHtmlDesign() throws Exception {
        HashMap childMap = new HashMap();
        HashMap mustMap = new HashMap();
        try {
            this.htmlBuffer.setLength(0);
            this.htmlBuffer.append("<html>\n");

            String extraHtml = "";
            for (int rowIdx = 0; rowIdx < this.segmentXmlPaths.size(); rowIdx++) {
                String rowPath = this.segmentXmlPaths.get(rowIdx);
                String segPath = rowPath;
                String pathPrefix;
                // The segment name is taken from the XML path, as in generateTemplate.
                String segName = (pathPrefix = rowPath.substring(0, rowPath.lastIndexOf("/"))).substring(pathPrefix.lastIndexOf("/") + 1);

                // Rendering with the blank values gives an empty form, used when no data row of
                // the segment arrived.
                String stringUsingMacro = CommOutboundUtil.getStringUsingMacro((String) this.objectCache.get(segPath).get("TemplateDesign"), (HashMap) this.objectCache.get(segPath).get("emptyParamValue"));
                if (this.objectCache.get(segPath).get("uiSegDesign") == null) {
                    this.objectCache.get(segPath).put("uiSegDesign", stringUsingMacro);
                }

                String html = this.objectCache.get(segPath).get("uiSegDesign").toString();
                // The tab list is written once, while handling the first segment, and only when
                // that segment is not of type 7.
                if ((rowIdx == 0) && (!"7".equalsIgnoreCase(this.segmentTypeByName.get(segName)))) {
                    StringBuilder tabBuilder = new StringBuilder();
                    this.htmlBuffer.append("\n<ul class=\"tabs\">\n");
                    String tabList = "";
                    String gridTabs = "";
                    HashMap tabParents = new HashMap();
                    // First pass over all segments: tabList collects every tab id, tabParents
                    // collects the ids along each path under its outermost segment name, and
                    // gridTabs collects the ids of type 6 segments.
                    for (int tabIdx = 0; tabIdx < this.segmentXmlPaths.size(); tabIdx++) {
                        String tabPath = this.segmentXmlPaths.get(tabIdx);
                        String tabSegPath = tabPath;
                        String tabPrefix;
                        String tabSegName = (tabPrefix = tabPath.substring(0, tabPath.lastIndexOf("/"))).substring(tabPrefix.lastIndexOf("/") + 1);

                        String tabId = this.config.get("master_id") + "_" + this.parentSegIdByName.get(tabSegName) + "_" + this.segmentIdByName.get(tabSegName);
                        tabList = tabList + tabId + ",";
                        String parentList = tabId + ",";
                        // segmentPathMap gives the segment's path, for example ORDER/LINE, which
                        // is split into names.
                        String[] parts = this.segmentPathMap.get(this.segmentIds.get(tabIdx)).split("/");
                        for (int partIdx = 0; partIdx < parts.length; partIdx++) {
                            if (!"7".equalsIgnoreCase(this.config.get(parts[partIdx]))) {
                                String partTabId = this.config.get("master_id") + "_" + this.parentSegIdByName.get(parts[partIdx]) + "_" + this.segmentIdByName.get(parts[partIdx]);
                                parentList = parentList + partTabId + ",";
                            }
                            if (tabParents.get(parts[0]) != null) {
                                tabParents.put(parts[0], (String) tabParents.get(parts[0]) + parentList);
                            } else {
                                tabParents.put(parts[0], parentList);
                            }
                        }
                        if ("6".equalsIgnoreCase(this.segmentTypeByName.get(tabSegName))) {
                            gridTabs = gridTabs + tabId + ",";
                        }
                    }

                    for (int tabIdx = 0; tabIdx < this.segmentXmlPaths.size(); tabIdx++) {
                        String tabPath = this.segmentXmlPaths.get(tabIdx);
                        String tabSegPath = tabPath;
                        String tabPrefix;
                        String tabSegName = (tabPrefix = tabPath.substring(0, tabPath.lastIndexOf("/"))).substring(tabPrefix.lastIndexOf("/") + 1);

                        String tabId = this.config.get("master_id") + "_" + this.parentSegIdByName.get(tabSegName) + "_" + this.segmentIdByName.get(tabSegName);
                        // Only outermost segments get a tab; types 7 and 6 and layout 5 are left
                        // out.
                        if ((!"0".equalsIgnoreCase(this.parentSegmentIds.get(tabIdx))) || ("7".equalsIgnoreCase(this.segmentTypeByName.get(tabSegName))) || ("6".equalsIgnoreCase(this.segmentTypeByName.get(tabSegName))) || ("5".equalsIgnoreCase(this.layoutTypes.get(tabIdx)))) {
                            continue;
                        }
                        // The first tab gets an inline gradient style and later tabs the selected
                        // class; both call tabShow with the same argument lists.
                        if (tabIdx == 0) {
                            String label = tabSegName.replaceAll("_", " ");
                            this.htmlBuffer.append(new StringBuilder().append("<li onclick=\"javascript:tabShow('").append((String) tabParents.get(tabSegName)).append("','").append(tabList).append("','").append(tabId).append("','").append(gridTabs).append("','_UI_PARENT _").append(tabSegName).append("');\"  style=\"background: -moz-linear-gradient(center top , rgb(203, 225, 245) 0%, rgb(168, 203, 238) 50%, rgb(161, 199, 237) 50%, rgb(145, 181, 231) 100%) repeat scroll 0% 0% transparent;\" id=\"tab").append(tabId).append("\" >\n").append("<a href=\"javascript:tabShow('").append((String) tabParents.get(tabSegName)).append("','").append(tabList).append("','").append(tabId).append("','").append(gridTabs).append("','_UI_PARENT_").append(tabSegName).append("');\"><span>").append(label).append("</span></a >\n</li>\n").toString());
                        } else {
                            String label = tabSegName.replaceAll("_", " ");
                            this.htmlBuffer.append(new StringBuilder().append("<li onclick=\"javascript:tabShow('").append((String) tabParents.get(tabSegName)).append("','").append(tabList).append("','").append(tabId).append("','").append(gridTabs).append("','_UI_PARENT_").append(tabSegName).append("');\" class=\"selected\" id=\"tab").append(tabId).append("\" >\n").append("<a  href=\"javascript:tabShow('").append((String) tabParents.get(tabSegName)).append("','").append(tabList).append("','").append(tabId).append("','").append(gridTabs).append("','_UI_PARENT_").append(tabSegName).append("');\"><span>").append(label).append("</span></a>\n").append("</li>\n").toString());
                        }
                    }

                    this.htmlBuffer.append("</ul>\n");
                    this.htmlBuffer.append("<div name=\"container\" id=\"container\" class=\"tab_container\">\n");
                    this.htmlBuffer.append("<span  id=\"erroshowing\" class=\"errorshowing\"  style=\"display:none\" ></span>");
                    this.htmlBuffer.append("<p id=\"displ\" style=\"display:none\" ></p>");
                    // A non-grid first segment is used as rendered; a grid one gets a tab div with
                    // a header row and its rows inside a table.
                    if ((!"3".equalsIgnoreCase(this.layoutTypes.get(rowIdx))) || ("7".equalsIgnoreCase(this.segmentTypeByName.get(segName)))) {
                        tabBuilder.append(html);
                        html = tabBuilder.toString();
                    } else {
                        StringBuilder gridBuilder;
                        (gridBuilder = new StringBuilder()).append(tabBuilder.toString());
                        this.dbColumns = (ArrayList) ((HashMap) this.columnMetaData.get(segPath)).get("dbColumn");
                        this.dbDisplayNames = (ArrayList) ((HashMap) this.columnMetaData.get(segPath)).get("dbDisplayName");
                        this.dbDataTypes = (ArrayList) ((HashMap) this.columnMetaData.get(segPath)).get("dbDataType");
                        this.dbColumnInputTypes = (ArrayList) ((HashMap) this.columnMetaData.get(segPath)).get("dbColumnInputType");

                        String gridPrefix;
                        String gridSeg = (gridPrefix = segPath.substring(0, segPath.lastIndexOf("/"))).substring(gridPrefix.lastIndexOf("/") + 1);

                        String gridTabId = this.config.get("master_id") + "_" + this.parentSegIdByName.get(gridSeg) + "_" + this.segmentIdByName.get(gridSeg);

                        String gridParentKey = this.parentSegIdByName.get(gridSeg);

                        String gridSegType = this.segmentTypeByName.get(segName);
                        String gridName;
                        if ("0".equalsIgnoreCase(gridParentKey)) {
                            if ("6".equalsIgnoreCase(gridSegType)) {
                                gridName = new StringBuilder().append("_UI_CHILD_").append(gridSeg).append("#").append(gridTabId).append("@@").toString();
                            } else {
                                gridName = new StringBuilder().append("_UI_CHILD_").append(gridSeg).append("#").append(gridTabId).toString();

                            }
                        } else {
                            String gridParentName;
                            if ("6".equalsIgnoreCase(gridSegType)) {
                                gridParentName = new StringBuilder().append(this.parentSegNameByName.get(gridSeg)).append("#").append(gridTabId).append("@@").toString();
                            } else {
                                gridParentName = new StringBuilder().append(this.parentSegNameByName.get(gridSeg)).append("#").append(gridTabId).toString();
                            }
                            gridName = new StringBuilder().append("_UI_CHILD_").append(gridParentName).toString();
                        }
                        gridBuilder.append(new StringBuilder().append("<div  class=\"tab_content\"   name=\"").append(gridName).append("\" ").toString());
                        if ("3".equalsIgnoreCase(this.displayType)) {
                            gridBuilder.append("title=\"grid\" ");
                        }

                        gridBuilder.append(new StringBuilder().append(" id=\"").append(gridTabId).append("\"  >\n").append("<table   class=\"tableClass1\">\n").append("<tr class=\"trclass1\">\n").toString());

                        // Header cells are made only for data-entry input types, titled by display
                        // name or by the formatted column name.
                        for (int tabIdx = 0; tabIdx < this.dbDataTypes.size(); tabIdx++) {
                            String inputType = this.dbColumnInputTypes.get(tabIdx);
                            if (("textbox".equalsIgnoreCase(inputType)) || ("ajax".equalsIgnoreCase(inputType)) || ("ajaxhidden".equalsIgnoreCase(inputType)) || ("checkbox".equalsIgnoreCase(inputType)) || ("radio".equalsIgnoreCase(inputType)) || ("select".equalsIgnoreCase(inputType))) {
                                String column = this.dbColumns.get(tabIdx);
                                String displayName;
                                if (((displayName = this.dbDisplayNames.get(tabIdx)) == null) || ("".equalsIgnoreCase(displayName.trim())) || ("null".equalsIgnoreCase(displayName))) {
                                    gridBuilder.append(new StringBuilder().append("<th class=\"labelClass1\"><LABEL  class=\"labelc1\">").append(toFormat(column)).append("</LABEL></th> \n").toString());
                                } else {
                                    gridBuilder.append(new StringBuilder().append("<th class=\"labelClass1\"><LABEL  class=\"labelc1\">").append(displayName).append("</LABEL></th> \n").toString());
                                }
                            }
                        }
                        gridBuilder.append("</tr><tr class=\"trclass1\"></tr>\n");
                        gridBuilder.append(html);
                        gridBuilder.append("</table>\n</div>\n");
                        html = gridBuilder.toString();
                    }
                }

                // Later grid segments are wrapped the same way; their div starts visible when the
                // parent id appears in the first segment's nameMap list.
                if (("3".equalsIgnoreCase(this.layoutTypes.get(rowIdx))) && (!"7".equalsIgnoreCase(this.segmentTypeByName.get(segName))) && (rowIdx != 0)) {
                    StringBuilder tabBuilder = new StringBuilder();

                    this.dbColumns = (ArrayList) ((HashMap) this.columnMetaData.get(segPath)).get("dbColumn");
                    this.dbDataTypes = (ArrayList) ((HashMap) this.columnMetaData.get(segPath)).get("dbDataType");
                    this.dbDisplayNames = (ArrayList) ((HashMap) this.columnMetaData.get(segPath)).get("dbDisplayName");
                    this.dbColumnInputTypes = (ArrayList) ((HashMap) this.columnMetaData.get(segPath)).get("dbColumnInputType");

                    String childPath;
                    String childSeg = (childPath = segPath.substring(0, segPath.lastIndexOf("/"))).substring(childPath.lastIndexOf("/") + 1);

                    String childTabId = this.config.get("master_id") + "_" + this.parentSegIdByName.get(childSeg) + "_" + this.segmentIdByName.get(childSeg);

                    String firstParentKey = this.segmentNames.get(0);
                    String childParentKey = this.parentSegIdByName.get(childSeg);
                    String childSegType = this.segmentTypeByName.get(segName);

                    String childName;
                    if ("0".equalsIgnoreCase(childParentKey)) {
                        if ("6".equalsIgnoreCase(childSegType)) {
                            childName = new StringBuilder().append("_UI_CHILD_").append(childSeg).append("#").append(childTabId).append("@@").toString();
                        } else {
                            childName = new StringBuilder().append("_UI_CHILD_").append(childSeg).append("#").append(childTabId).toString();
                        }
                    } else {
                        String parentKeyName = this.parentSegNameByName.get(childSeg);
                        if ("6".equalsIgnoreCase(childSegType)) {
                            childName = new StringBuilder().append("_UI_CHILD_").append(parentKeyName).append("#").append(childTabId).append("@@").toString();
                        } else {
                            childName = new StringBuilder().append("_UI_CHILD_").append(parentKeyName).append("#").append(childTabId).toString();
                        }
                    }
                    if (this.nameMap.get(firstParentKey).contains(this.parentSegIdByName.get(childSeg))) {
                        tabBuilder.append(new StringBuilder().append("<div  class=\"tab_content\"   name=\"").append(childName).append("\"  id=\"").append(childTabId).append("\">\n").append("<table    class=\"tableClass\">\n").append("<tr class=\"trclass\">\n").toString());
                    } else {
                        tabBuilder.append(new StringBuilder().append("<div  class=\"tab_content\"   name=\"").append(childName).append("\"  id=\"").append(childTabId).append("\"  style=\"display:none;\">\n").append("<table   class=\"tableClass\">\n").append("<tr class=\"trclass\">\n").toString());
                    }
                    for (int tabIdx = 0; tabIdx < this.dbDataTypes.size(); tabIdx++) {
                        String inputType = this.dbColumnInputTypes.get(tabIdx);
                        if (("textbox".equalsIgnoreCase(inputType)) || ("ajax".equalsIgnoreCase(inputType)) || ("ajaxhidden".equalsIgnoreCase(inputType)) || ("checkbox".equalsIgnoreCase(inputType)) || ("radio".equalsIgnoreCase(inputType)) || ("select".equalsIgnoreCase(inputType))) {
                            String column = this.dbColumns.get(tabIdx);
                            String displayName;
                            if (((displayName = this.dbDisplayNames.get(tabIdx)) == null) || ("".equalsIgnoreCase(displayName.trim())) || ("null".equalsIgnoreCase(displayName))) {
                                tabBuilder.append(new StringBuilder().append("<th class=\"labelClass1\"><LABEL  class=\"labelc1\">").append(toFormat(column)).append("</LABEL></th> \n").toString());
                            } else {
                                tabBuilder.append(new StringBuilder().append("<th class=\"labelClass1\"><LABEL  class=\"labelc1\">").append(displayName).append("</LABEL></th> \n").toString());
                            }
                        }
                    }
                    tabBuilder.append("</tr><tr class=\"trclass\"></tr>\n");
                    tabBuilder.append(html);
                    tabBuilder.append("</table>\n</div>\n");

                    html = tabBuilder.toString();
                }
                if (!"7".equalsIgnoreCase(this.segmentTypeByName.get(segName))) {
                    String existing = "";
                    String tail;
                    // The group key is the text between name="_UI_CHILD_ and the next #, so a div
                    // named _UI_CHILD_ORDER#M1_0_10 belongs to group ORDER; 16 is the length of
                    // that marker.
                    String childKey = (tail = html.substring(html.indexOf("name=\"_UI_CHILD_") + 16)).substring(0, tail.indexOf('#'));

                    // @@ marks a type 6 segment; the must slot keeps one fragment, so a later one
                    // replaces an earlier one.
                    if (html.contains("@@")) {
                        mustMap.put("must", html);
                    } else {
                        if (childMap.get(childKey) != null) {
                            existing = (String) childMap.get(childKey);
                        }
                        childMap.put(childKey, existing + html);
                    }
                } else {
                    extraHtml = extraHtml + html;
                }
            }

           
            // Each group is wrapped in a div with id _UI_PARENT_ followed by its key; group order
            // follows the HashMap.
            for (Map.Entry entry : ((Set<Map.Entry>) childMap.entrySet())) {
                this.htmlBuffer.append(new StringBuilder().append("<div name=\"_UI_PARENT_").append(entry.getKey()).append("\" id=\"_UI_PARENT_").append(entry.getKey()).append("\" >").toString());
                this.htmlBuffer.append(entry.getValue());
                this.htmlBuffer.append("</div>");
            }
            if (mustMap.get("must") != null) {
                this.htmlBuffer.append((String) mustMap.get("must"));

            }
            // Closes the tab container and appends the type 7 link segments after it.
            this.htmlBuffer.append(new StringBuilder().append("</div>").append(extraHtml).append("</html>\n").toString());
            this.metaDataMap.put("htmlOutput", this.htmlBuffer);
        } catch (Exception ex) {
            logger.log(Level.SEVERE, "Exception", ex); 
            throw ex;
        }
    }

    /**
     * *********************************************** This method shall
     * execute the process type defined for the current segment. For an html
     * inbound the segment design is created. Otherwise the following processes
     * are available 1, 2 - Bind the segment data to the batched statement(s).
     * 3 - Generate the sql statement from a WebMacro Template and execute it.
     * 4 - Generate the sql statement from a WebMacro Template. 6 - Log the
     * data into Migration Schema. 7 - Call the user-defined method for
     * processing. 9, 10 - Populate the meta data.
     *
     * During the parsing of segment, both column name and corresponding data
     * shall be identified and populated by the rowValue map. Later it shall be
     * utilized based on the requirement as above. The datatype information of
     * the table column is utilized to identify the data type match.
     *
     *************************************************
     */
    public void executeProcessType() throws Exception {
        // Counting first makes the first row number 1, both in messages and in rendered row ids.
        insertedCount++;
        metaDataMap.put("current_row_count", insertedCount);

        // Resolves and checks the row and reloads the segment fields, so everything below works on
        // this segment.
        processData(dbRowValues.get(currentPath));

        // For html the row is rendered into the segment's design instead of being written to the
        // database.
        if ("html".equalsIgnoreCase(inboundType)) {
            String insertSegContents = (String) objectCache.get(currentPath).get("TemplateDesign");
            createSegDesign(insertSegContents, dbRowValues.get(currentPath));
        } else if ("1".equalsIgnoreCase(processType) || "2".equalsIgnoreCase(processType)) {

            // A process 1 or 2 segment must have had a statement prepared in setMetaData.
            PreparedStatement pstmt = insertStatement;

            if (pstmt == null) {
                throw new Exception("Unexpected value of pstmt. pstmt value is null");
            }

            // Marks the batch as holding rows, so flushBatches will run it.
            if (hasPstmt) {
                hasPstmt = false;
            }

            boolean isUniqueConstraint = false;
            int initialPos = 0;
            int rowSize = rowValues2.size();
            if (segmentName.equalsIgnoreCase(ConnectionUtil.DEBUG_MIG_TABLE)) {
                logger.log(Level.INFO, new StringBuilder().append(" DEBUG MMM: ").append(rowValues2).append(", size=  ").append(rowValues2.size()).toString());
            }
            int i = 0;
            String value = "";
            Integer dataTypeInt = null;
            try {

                // Column i goes to parameter i+1 of the main statement. Columns chosen by the
                // pre-execute flag are also bound to updateStatement at consecutive positions: for
                // ID (key), NAME and QTY, a delete gets ID at 1, while an update gets NAME at 1
                // and QTY at 2.
                for (i = initialPos; i < rowSize; i++) {
                    if (freshUpdateStmt) {
                        // Neither pre-execute statement is bound for complete backups or when the
                        // table was dropped.
                        isUniqueConstraint = !("1".equalsIgnoreCase(primaryKeyInfo.get(i))) && !("2".equalsIgnoreCase(primaryKeyInfo.get(i))) && !("complete".equalsIgnoreCase(backupType)) && !dropTable && freshUpdateStmt;
                    } else if (freshDeleteStmt) {
                        isUniqueConstraint = (("1".equalsIgnoreCase(primaryKeyInfo.get(i))) || ("2".equalsIgnoreCase(primaryKeyInfo.get(i)))) && !("complete".equalsIgnoreCase(backupType)) && !dropTable && freshDeleteStmt;
                    }

                    value = rowValues2.get(i);

                    // For display type 7 the key values are joined, as in ',101,A', so consecutive
                    // rows can be compared.
                    if (isUniqueConstraint && "7".equals(displayType)) {
                        if (i == 0) {
                            rowKeyValues = "";
                        }
                        rowKeyValues = rowKeyValues + "," + value;
                    }

                    dataTypeInt = dataTypeCodes.get(i);

                    // Blank values become null, except for character columns on database type 2,
                    // where blanks are kept.
                    if (value != null) {
                        if (value.trim().length() == 0 && databaseType != 2) {
                            value = null;
                        } else if (value.trim().length() == 0 && dataTypeInt != charDataType && databaseType == 2) {
                            value = null;
                        }

                        String valBeforeTrim = value;
                        // At level 1 the file can ask for a real null, one space or an empty
                        // string with null, #SP# or #EM#, values the blank rule above would
                        // otherwise turn into null.
                        if (level == 1) {
                            valBeforeTrim = value;
                            if ("null".equalsIgnoreCase(valBeforeTrim)) {
                                valBeforeTrim = null;
                            } else if ("#SP#".equalsIgnoreCase(valBeforeTrim)) {
                                valBeforeTrim = " ";
                            } else if ("#EM#".equalsIgnoreCase(valBeforeTrim)) {
                                valBeforeTrim = "";
                            }
                        }
                        value = valBeforeTrim;
                    }

                    // Integer values are trimmed and parsed; a non-number fails the row, reporting
                    // its column and row number.
                    if (dataTypeInt == intDataType) {

                        if (value == null) {
                            pstmt.setNull(i + 1, Types.INTEGER);
                            if (isUniqueConstraint) {
                                updateStatement.setNull(initialPos + 1, Types.INTEGER);
                            }
                        } else {
                            int valInt = Integer.parseInt(value.trim());
                            pstmt.setInt(i + 1, valInt);
                            if (isUniqueConstraint) {
                                updateStatement.setInt(initialPos + 1, valInt);
                            }
                        }
                    } else if (dataTypeInt == charDataType) {
                        if (value == null) {
                            pstmt.setNull(i + 1, Types.VARCHAR);
                            if (isUniqueConstraint) {
                                updateStatement.setNull(initialPos + 1, Types.VARCHAR);
                            }
                        } else {
                            // With debugging on, a value longer than its declared size fails here
                            // rather than in the database.
                            if (isDebugEnabled && (value.length() > Integer.parseInt(dbDataSizes.get(i)))) {
                                throw new Exception(new StringBuilder().append("value exists its length for the column ").append(dbColumns.get(i)).append(" for the value").append(value).append(" expected size").append(dbDataSizes.get(i)).toString());
                            }
                            // Values over 4000 characters keep their first 3999, so a
                            // 5000-character value is cut to 3999.
                            if (value.length() > 4000) {
                                value = value.substring(0, 3999);
                            }
                            pstmt.setString(i + 1, value);
                            if (isUniqueConstraint) {
                                updateStatement.setString(initialPos + 1, value);
                            }
                        }
                    } else if (dataTypeInt == dateDataType) {

                        if (value == null) {
                            pstmt.setNull(i + 1, Types.DATE);
                            if (isUniqueConstraint) {
                                updateStatement.setNull(initialPos + 1, Types.DATE);
                            }
                        } else {
                            // Dates are cut to 19 characters, dropping fractions and zones, and a
                            // T separator becomes a space. The pattern follows the length and
                            // whether a dash appears after the first character: up to 10
                            // characters a date alone, longer a date and time, with dashes or
                            // slashes as found.
                            if (value.length() >= 19) {
                                value = value.substring(0, 19);
                            }

                            if (value.indexOf("T", 0) >= 0) {
                                value = tokenPattern.matcher(value).replaceAll(" ");
                            }

                            SimpleDateFormat simpleDFormat = null;
                            if (value.length() <= 10) {
                                if (value.indexOf('-') > 0) {
                                    simpleDFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
                                } else {
                                    simpleDFormat = new SimpleDateFormat("yyyy/MM/dd", Locale.ENGLISH);
                                }
                            } else {
                                if (value.indexOf('-') > 0) {
                                    simpleDFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
                                } else {
                                    simpleDFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss", Locale.ENGLISH);
                                }
                            }
                            Date d1 = simpleDFormat.parse(value);
                            // java.sql.Date keeps only the date, so any time part is dropped for
                            // date columns.
                            java.sql.Date datestamp = new java.sql.Date(d1.getTime());
                            pstmt.setDate(i + 1, datestamp);
                            if (isUniqueConstraint) {
                                updateStatement.setDate(initialPos + 1, datestamp);
                            }
                        }

                    } else if (dataTypeInt == numericDataType) {
                        if (value == null) {
                            pstmt.setNull(i + 1, Types.DOUBLE);
                            if (isUniqueConstraint) {
                                updateStatement.setNull(initialPos + 1, Types.DOUBLE);
                            }
                        } else {
                            double valInt = Double.parseDouble(value);
                            pstmt.setDouble(i + 1, valInt);
                            if (isUniqueConstraint) {
                                updateStatement.setDouble(initialPos + 1, valInt);
                            }
                        }
                    } else if (dataTypeInt == dateTimeDataType) {
                        if (value == null) {
                            pstmt.setNull(i + 1, Types.TIMESTAMP);
                        } else {
                            // Same cutting and pattern choice as for dates, but the time is kept
                            // in a Timestamp.
                            if (value.length() >= 19) {
                                value = value.substring(0, 19);
                            }

                            if (value.indexOf("T", 0) >= 0) {
                                value = tokenPattern.matcher(value).replaceAll(" ");
                            }

                            SimpleDateFormat simpleDFormat = null;
                            if (value.length() <= 10) {
                                if (value.indexOf('-') > 0) {
                                    simpleDFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
                                } else {
                                    simpleDFormat = new SimpleDateFormat("yyyy/MM/dd", Locale.ENGLISH);
                                }
                            } else {
                                if (value.indexOf('-') > 0) {
                                    simpleDFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
                                } else {
                                    simpleDFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss", Locale.ENGLISH);
                                }
                            }
                            Date d1 = simpleDFormat.parse(value);
                            Timestamp datestamp = new Timestamp(d1.getTime());

                            pstmt.setTimestamp(i + 1, datestamp);
                            if (isUniqueConstraint) {
                                updateStatement.setTimestamp(initialPos + 1, datestamp);
                            }
                        }
                    } else if (dataTypeInt == clobDataType) {
                        if (value == null) {
                            pstmt.setNull(i + 1, Types.VARCHAR);
                        } else {
                            // Database type 4 receives a Clob built by DB2LobFactory; the other
                            // types take the text directly.
                            if (databaseType == 4) {
                                Clob clob = DB2LobFactory.createClob(value);
                                pstmt.setClob(i + 1, clob);
                                if (isUniqueConstraint) {
                                    updateStatement.setClob(initialPos + 1, clob);
                                }
                            } else {
                                pstmt.setString(i + 1, value);
                                if (isUniqueConstraint) {
                                    updateStatement.setString(initialPos + 1, value);
                                }
                            }
                        }
                    } else {
                        throw new Exception(new StringBuilder().append("Unexpected datatype - ").append(dataTypeInt).toString());
                    }
                    // Only columns bound to the pre-execute statement advance its parameter
                    // position.
                    if (isUniqueConstraint) {
                        initialPos = initialPos + 1;
                    }
                } // End of For loop for all the column values
                // For display type 7 the pre-execute statement is batched only when the key
                // differs from the last batched row, so consecutive rows with key ,101 give one
                // entry; other types batch every row.
                if (updateStatement != null) {
                    if ("7".equals(displayType)) {
                        if (!lastBatchedKeyValues.equals(rowKeyValues)) {
                            updateStatement.addBatch();
                            lastBatchedKeyValues = rowKeyValues;
                        }
                    } else {
                        updateStatement.addBatch();
                    }
                }
                if (pstmt != null) {
                    pstmt.addBatch();
                }
            } catch (Exception e) {
                // The error names the column through ciColumns and gives the row number, then is
                // rethrown so parsing stops.
                logger.log(Level.SEVERE, "Exception", e);
                logger.log(Level.INFO, new StringBuilder().append("Exception while processing the row values : ").append(rowValues2).toString());
                logger.log(Level.INFO, new StringBuilder().append("===========ROW NUMBER=========").append(insertedCount).append("=========== value =========:").append(value).append(":== position ====:").append(i).append(" dt type").append(dataTypeInt).append(":=============column :").append(dbColumns.get(i)).toString());
                throw new Exception(new StringBuilder().append("Exception while processing the row values :column : ").append(ciColumns.get(i)).append(" :Row Number : ").append(insertedCount).append(":value : ").append(value).toString());
            }

            // A full batch runs at once, which happens after every row when a text or clob column
            // set the size to 1.
            nodeCounter++;
            if (nodeCounter == maxQueryArraySize) {
                flushBatches();
                nodeCounter = 0;
            }

            contentBuffer.setLength(0);

        } else if ("3".equalsIgnoreCase(processType) || "4".equalsIgnoreCase(processType)) {
            // Process 3 and 4: the template is evaluated with the row values in the context and a
            // CommInboundMacroUtil under SAPMacroUtil; type 3 executes the resulting SQL, type 4
            // only evaluates the template.
            Template prepareMacro = (Template) queryTemplates.get(currentPath);

            CommInboundMacroUtil inboundMacroUtil = new CommInboundMacroUtil(connection, 1000, config.get("ib_log_id"));
            webMacroContext.put("SAPMacroUtil", inboundMacroUtil);
            String query;
            try {
                query = (String) prepareMacro.evaluate(webMacroContext);
            } catch (Exception e) {
                // Only the text from 'Failure Reason :' up to ' at unknown' of a throwException
                // failure is kept; other failures give an empty message.
                String exceptionMsg = e.getMessage();
                String reason = "";
                if (exceptionMsg.contains("util.InboundMacroUtil.throwException")) {
                    int startIndx = exceptionMsg.indexOf("Failure Reason :");
                    int endIndx = exceptionMsg.indexOf(" at unknown");
                    if (startIndx > 0 && endIndx > 0) {
                        reason = exceptionMsg.substring(startIndx, endIndx);
                    }
                }
                throw new Exception(reason);
            }

            if ("3".equalsIgnoreCase(processType)) {
                DatabaseUtil.executeQuery(connection, query);
            }
        } else if ("6".equalsIgnoreCase(processType)) {
            // Process 6 passes the row to CommInboundUtil.executeMigration, with segInfo index 7
            // stored as out_current_segment_id.
            String segmentId = columnMetaData.get(currentPath).get("segInfo").get(7);
            config.put("out_current_segment_id", segmentId);
            CommInboundUtil.executeMigration(connection, connection, config, config.get("inbound_master_id"), "", dbRowValues.get(currentPath), metaDataMap, "mig");

        } else if ("7".equalsIgnoreCase(processType)) {
            // segInfo index 0 names the user method as Class,method,arg..., which
            // doProcessUserDefined splits.
            String userProcessName = columnMetaData.get(currentPath).get("segInfo").get(0);

            // Format 3 adds the segment and master ids to metaData and makes it published at the
            // end.
            if ("3".equalsIgnoreCase(formatVersion)) {
                hasMetaData = true;
                if (metaData == null) {
                    metaData = new HashMap<>();
                }
                String segmentId = columnMetaData.get(currentPath).get("segInfo").get(7);
                metaData.put("SegmentId", segmentId);
                metaData.put("MasterId", config.get("inbound_master_id"));
                logger.log(Level.INFO, new StringBuilder().append("MasterId::::::::::::::::::::::::").append(config.get("inbound_master_id")).append("SegmentId::::::::::::::::").append(segmentId).toString());
            }

            try {
                doProcessUserDefined(userProcessName, connection, dbRowValues.get(currentPath), metaData);
            } catch (Exception ex) {
                logger.log(Level.SEVERE, "Exception", ex);
                throw ex;
            }
        } else if ("9".equalsIgnoreCase(processType)) {
            // Process 9 uses the first value as key and the second as value, so such segments
            // declare two columns.
            metaData.put(rowValues2.get(0), rowValues2.get(1));
            hasMetaData = true;
        } else if ("10".equalsIgnoreCase(processType)) {
            // Process 10 stores every column under its database column name.
            int startIndx = 0;
            int endIndx = rowValues2.size();

            logger.log(Level.INFO, new StringBuilder().append(" meta data type 10 DEBUG MMM: ").append(rowValues2).append(",").append(rowValues2.size()).toString());

            hasMetaData = true;
            for (int i = startIndx; i < endIndx; i++) {
                metaData.put(dbColumns.get(i), rowValues2.get(i));
            }
        }
    }

    // After loading, for process type 1 or 2 segments with display type 2, the MERGE form, under a
    // complete backup, deletes rows whose HQ_TIMESTAMP_ID is below config AHD_TRAN_ID, narrowed by
    // the outlet filter.
    public void endProcess() throws Exception {

        Iterator<String> itr = columnMetaData.keySet().iterator();

        while (itr.hasNext()) {
            String trdPath = itr.next();
            dataTypeCodes = new ArrayList<>();
            columnDatatypes = new ArrayList<>();

            dbColumns = columnMetaData.get(trdPath).get("dbColumn");
            dbDataTypes = columnMetaData.get(trdPath).get("dbDataType");
            dbDataSizes = columnMetaData.get(trdPath).get("dbDataSize");
            String tabelName = columnMetaData.get(trdPath).get("segInfo").get(1);
            String currentTran = columnMetaData.get(trdPath).get("segInfo").get(2);
            displayType = columnMetaData.get(trdPath).get("segInfo").get(5);

            if (("1".equalsIgnoreCase(currentTran) || "2".equalsIgnoreCase(currentTran))) {
                if ("2".equalsIgnoreCase(displayType)) {
                    if ("complete".equals(backupType)) {
                        // md_bkpType becomes complete1, a value none of setMetaData's backup
                        // branches match; the backupType field is unchanged, so later segments
                        // here still run the delete.
                        config.put("md_bkpType", "complete1");
                        String deleteQuery = "delete from " + tabelName + " where HQ_TIMESTAMP_ID<" + config.get("AHD_TRAN_ID") + "  " + config.get("retail_filter");
                        DatabaseUtil.executeQuery(connection, deleteQuery);
                    }
                }
            }
        }
    }

    // Splits 'Class,method,a,b' into class, method and the string arguments a and b, with String
    // parameter types, and hands them to ERPUtil.CallCustomDataProcessor with the connection and
    // both maps. At least a class and a method must be given. It returns false whenever it
    // returns; failures are logged and rethrown.
    public static boolean doProcessUserDefined(String userProcessName, Connection con, HashMap<String, String> colMetaMap, HashMap<String, String> passedMetaMap) throws Exception {
        String[] parm = userProcessName.split(",");
        String className = parm[0];
        String methodName = parm[1];

        try {

            if (parm.length > 2) {
                Class[] parameterTypes = new Class[parm.length - 2];
                Object[] parameterValue = new Object[parm.length - 2];
                for (int i = 2; i < parm.length; i++) {
                    parameterTypes[i - 2] = String.class;
                    parameterValue[i - 2] = new String(parm[i]);
                }
                ERPUtil.CallCustomDataProcessor(className, methodName, parameterTypes, parameterValue, con, colMetaMap, passedMetaMap);
            } else {
                Class[] parameterTypes = new Class[0];
                Object[] parameterValue = new Object[0];
                ERPUtil.CallCustomDataProcessor(className, methodName, parameterTypes, parameterValue, con, colMetaMap, passedMetaMap);
            }

        } catch (Exception ex) {
            logger.log(Level.SEVERE, "Exception", ex);
            throw ex;
        }
        return false;
    }

    // Runs the pending batches of the current segment and does nothing while no row is pending.
    // The pre-execute batch runs first, so deletes or updates by key come before the inserts of
    // the same rows. On failure the SQL error is analyzed and rethrown, and the rows stay marked
    // as pending.
    private void flushBatches() throws Exception {

        if (hasPstmt) {
            return;
        }

        if (updateStatement != null) {
            try {
                updateStatement.executeBatch();
            } catch (Exception ex) {
                logger.log(Level.INFO, "Problem in AHDXmlconvertor.queryExecute() pstmt_pre_execute ...");
                logger.log(Level.INFO, new StringBuilder().append("pstmt_pre_execute=").append(updateStatement).toString());
                DBUtil.analyzeSQLException(connection, ex);
                throw ex;
            }
        }

        try {
            insertStatement.executeBatch();
        } catch (Exception ex) {
            logger.log(Level.INFO, "Problem in AHDXmlconvertor.queryExecute() ....");
            logger.log(Level.INFO, new StringBuilder().append("pstmt_query=").append(pstmtQuery).toString());
            DBUtil.analyzeSQLException(connection, ex);
            throw ex;
        }

        if (segmentName.equalsIgnoreCase(ConnectionUtil.DEBUG_MIG_TABLE)) {
            logger.log(Level.INFO, new StringBuilder().append(" batch execute for the table****************").append(segmentName).append(" records inserted  ::").append(insertedCount).toString());
        }
        // Nothing is pending once both batches have run.
        hasPstmt = true;
    }

    // Handles an element start: the name is added to the path, and the path decides the role. A
    // segment path starts a row; an s:AttributeType records a column alias; erp_master_info,
    // erp_segment_info and erp_seg_field_info declare the master, segments and fields from
    // encrypted attributes; table_info, subtable and tabledefval elements declare tables, child
    // tables and defaults. Failures become SAXException.
    @Override
    public final void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
        try {
            content = qName.trim();
            textBuffer.setLength(0);
            // Opening ORDER under xml/DATA/ gives xml/DATA/ORDER/, the form used as key
            // throughout.
            currentPath = currentPath + content + "/";

            if (columnMetaData.get(currentPath) != null) {
                HashMap attrMap;
                // The row map is reused when it exists; endElement empties it after each row.
                if(dbRowValues.get(currentPath) == null)
                    attrMap = new HashMap<>();
                else
                    attrMap = dbRowValues.get(currentPath);

                // a new data segment starts: process the previous one first
                if (isCapturing) {
                    // currentPath is switched to the open segment for processing and restored
                    // afterwards, and that path is recorded so the segment's own end skips it.
                    String savedPath = currentPath;
                    currentPath = currentSchema;
                    processedSegmentPaths.add(currentPath);
                    executeProcessType();
                    currentPath = savedPath;
                }
                // Switching to another segment flushes the previous segment's pending rows before
                // its statements are replaced below.
                if (!hasPstmt && !currentSchema.equalsIgnoreCase(currentPath) && (("1".equalsIgnoreCase(processType)) || ("2".equalsIgnoreCase(processType)))) {
                    finishSchema();
                }
                isCapturing = true;
                currentSchema = currentPath;
                // The fields of the new segment are reloaded from columnMetaData and objectCache,
                // so the metadata section must have ended first.
                ciColumns = columnMetaData.get(currentPath).get("xmlCiColumn");
                segmentName = columnMetaData.get(currentPath).get("segInfo").get(1);
                processType = columnMetaData.get(currentPath).get("segInfo").get(2);
                formatVersion = columnMetaData.get(currentPath).get("segInfo").get(3);
                displayType = columnMetaData.get(currentPath).get("segInfo").get(5);
                inTypes = columnMetaData.get(currentPath).get("inType");
                primaryKeyInfo = columnMetaData.get(currentPath).get("dbPrimaryKeyInfo");
                upExcepColumns = columnMetaData.get(currentPath).get("upExcepColumn");
                dbColumns = columnMetaData.get(currentPath).get("dbColumn");
                dbDataTypes = columnMetaData.get(currentPath).get("dbDataType");
                dbDataSizes = columnMetaData.get(currentPath).get("dbDataSize");
                insertStatement = (PreparedStatement) objectCache.get(currentPath).get("pstmt");
                freshDeleteStmt = (Boolean) objectCache.get(currentPath).get("is_pstmt_fresh_delete");
                freshUpdateStmt = (Boolean) objectCache.get(currentPath).get("is_pstmt_fresh_update");
                updateStatement = (PreparedStatement) objectCache.get(currentPath).get("pstmt_pre_execute");
                deleteTable = (Boolean) objectCache.get(currentPath).get("do_delete_table");
                queryTemplates = (HashMap<String, Object>) objectCache.get(currentPath).get("queryListTemplate");
                dataTypeCodes = (ArrayList<Integer>) objectCache.get(currentPath).get("strSchemaDatatypeInInt");
                dropTable = (Boolean) objectCache.get(currentPath).get("do_drop_table");
                pstmtQuery = (String) objectCache.get(currentPath).get("pstmt_query");
                primaryKeyInfo = (ArrayList<String>) objectCache.get(currentPath).get("dbPrimaryKeyInfo");
                ciColumns = new ArrayList<>();
                if (!attributeTypeSeen && ciColumns == null) {
                    columnAliases.clear();
                }

                for (int index = 0; (index < attributes.getLength()); index++) {
                    if (!attributeTypeSeen && ciColumns == null) {
                        columnAliases.put(attributes.getQName(index).toUpperCase(), attributes.getQName(index));
                    }
                    // Attribute values are stored under their names as written; processData finds
                    // them through ciColumns.
                    attrMap.put(attributes.getQName(index), attributes.getValue(attributes.getQName(index)));
                }
                dbRowValues.put(currentPath, attrMap);

                // A segment element never also matches a metadata branch.
                return;
            } else if ("xml/s:Schema/s:ElementType/s:AttributeType/".equalsIgnoreCase(currentPath)) {
                // Each non-hidden attribute definition maps its upper-cased rs:name, or name when
                // that is absent, to its name: rs:name OrderNo with name c0 maps ORDERNO to c0, so
                // a column OrderNo is read from attribute c0.
                attributeTypeSeen = true;
                hiddenFlag = attributes.getValue("rs:hidden");
                if (!"true".equalsIgnoreCase(hiddenFlag)) {
                    schemaName = attributes.getValue("rs:name");
                    if (schemaName == null) {
                        schemaName = attributes.getValue("name");
                    }
                    columnAliases.put(schemaName.trim().toUpperCase(), attributes.getValue("name"));
                }
            }
            else if ("xml/MetaData/erp_master_info/".equalsIgnoreCase(currentPath)) {
                // A master definition sets validation, level 3 and START_TAG xml/, resets
                // columnMetaData and opens a connection that is closed when the root ends.
                // Attribute values are Base64 text decrypted with CommonUtil.blowfishDecryption.
                validateColumns = true;
                level = 3;
                config.put("START_TAG", "xml/");
                columnMetaData.clear();
                closeConnection = true;
                String pattern = "";
                connection = DatabaseUtil.getConnection();

                if (attributes.getValue("MASTER_ID") != null) {
                    String masterId = CommonUtil.blowfishDecryption(Base64Util.base64ToByteArray(attributes.getValue("MASTER_ID")), "<blowfish-key>");
                    config.put("master_id", masterId);
                }

                if (attributes.getValue("FILENAME_PATTERN") != null) {
                    pattern = CommonUtil.blowfishDecryption(Base64Util.base64ToByteArray(attributes.getValue("FILENAME_PATTERN")), "<blowfish-key>");
                }

                if (attributes.getValue("INBOUND_TYPE") != null) {
                    inboundType = CommonUtil.blowfishDecryption(Base64Util.base64ToByteArray(attributes.getValue("INBOUND_TYPE")), "<blowfish-key>");
                }

                if (attributes.getValue("TYPE") != null) {
                    // FILE_NAME joins the pattern and the type with a dot.
                    config.put("FILE_NAME", pattern + "." + CommonUtil.blowfishDecryption(Base64Util.base64ToByteArray(attributes.getValue("TYPE")), "<blowfish-key>"));
                }

                if (attributes.getValue("FILE_DESC") != null) {
                    metaDataMap.put("ib_process_name", CommonUtil.blowfishDecryption(Base64Util.base64ToByteArray(attributes.getValue("FILE_DESC")), "<blowfish-key>"));
                }

                if (attributes.getValue("BASE_TAG") != null) {
                    // A slash is added so BASE_TAG can be joined into segment paths.
                    config.put("BASE_TAG", CommonUtil.blowfishDecryption(Base64Util.base64ToByteArray(attributes.getValue("BASE_TAG")), "<blowfish-key>") + "/");
                }
                if (attributes.getValue("CONNECTION_INFO_FILENAME") != null) {
                    config.put("connectionFilename", CommonUtil.blowfishDecryption(Base64Util.base64ToByteArray(attributes.getValue("CONNECTION_INFO_FILENAME")), "<blowfish-key>"));
                }

                if (attributes.getValue("OP_CODE") != null) {
                    config.put("dbOpCode", CommonUtil.blowfishDecryption(Base64Util.base64ToByteArray(attributes.getValue("OP_CODE")), "<blowfish-key>"));
                }
            }
            else if ("xml/MetaData/erp_master_info/erp_segment_info/".equalsIgnoreCase(currentPath)) {
                // Each segment definition records its path, type, ids and names in the lookup maps
                // and lists, and sets the config keys read when its fields are declared.
                closeConnection = true;
                segmentColInfo = new HashMap<>();
                config.put("START_TAG", "xml/");
                String segType = "";
                String segDesc = "";
                String parentSegId = "";
                String segId = "";
                String sqlQuery = "";
                String postingType = "";
                String postingDb = "";
                String targetTable = "";
                String migType = "";
                String segName = "";

                if (attributes.getValue("SQL_QUERY") != null) {
                    sqlQuery = CommonUtil.blowfishDecryption(Base64Util.base64ToByteArray(attributes.getValue("SQL_QUERY")), "<blowfish-key>");
                }
                if (attributes.getValue("SEGMENT_NAME") != null) {
                    segName = CommonUtil.blowfishDecryption(Base64Util.base64ToByteArray(attributes.getValue("SEGMENT_NAME")), "<blowfish-key>");
                }
                if (attributes.getValue("SEGMENT_DESC") != null) {
                    segDesc = CommonUtil.blowfishDecryption(Base64Util.base64ToByteArray(attributes.getValue("SEGMENT_DESC")), "<blowfish-key>");
                }
                if (attributes.getValue("POSTING_TYPE") != null) {
                    postingType = CommonUtil.blowfishDecryption(Base64Util.base64ToByteArray(attributes.getValue("POSTING_TYPE")), "<blowfish-key>");
                }
                if (attributes.getValue("POSTING_DB") != null) {
                    postingDb = CommonUtil.blowfishDecryption(Base64Util.base64ToByteArray(attributes.getValue("POSTING_DB")), "<blowfish-key>");
                }
                if (attributes.getValue("TARGET_TABLE") != null) {
                    targetTable = CommonUtil.blowfishDecryption(Base64Util.base64ToByteArray(attributes.getValue("TARGET_TABLE")), "<blowfish-key>");
                }
                if (attributes.getValue("MIG_TYPE") != null) {
                    migType = CommonUtil.blowfishDecryption(Base64Util.base64ToByteArray(attributes.getValue("MIG_TYPE")), "<blowfish-key>");
                }
                if (attributes.getValue("PARENT_SEGMENT_ID") != null) {
                    parentSegId = CommonUtil.blowfishDecryption(Base64Util.base64ToByteArray(attributes.getValue("PARENT_SEGMENT_ID")), "<blowfish-key>");
                }
                if(attributes.getValue("SEGMENT_ID") != null){
                    segId = CommonUtil.blowfishDecryption(Base64Util.base64ToByteArray(attributes.getValue("SEGMENT_ID")), "<blowfish-key>");
                }
                if(attributes.getValue("SEGMENT_TYPE") != null){
                    segType = CommonUtil.blowfishDecryption(Base64Util.base64ToByteArray(attributes.getValue("SEGMENT_TYPE")), "<blowfish-key>");
                }

                config.put("sqlQuery", sqlQuery);
                String segPath = "", keyBuilder = "";
                // A positive parent id places the segment under its parent's path, so LINE under
                // ORDER gives ORDER/LINE; the parent must be declared first, and the id must be
                // numeric.
                if (Integer.parseInt(parentSegId) > 0) {
                    // child segment: path is built below its parent's path
                    segPath = segPath + segmentPathMap.get(parentSegId) + "/" + segName;
                    String parentNameValue = "";

                    // Pairs are added to the first segment's nameMap entry when the parent is the
                    // first segment or when the parent id is already listed, so the entry gathers
                    // descendants of the first segment.
                    if (!(nameMap.get(segmentNameById.get(segmentIds.get(0))) == null) && !"".equalsIgnoreCase(nameMap.get(segmentNameById.get(segmentIds.get(0))))) {
                        parentNameValue = nameMap.get(segmentNameById.get(segmentIds.get(0)));
                    } else if (parentSegId.equalsIgnoreCase(segmentIds.get(0))) {
                        keyBuilder = keyBuilder + parentSegId + "," + segId + ",";
                    }

                    if (parentNameValue.contains(parentSegId)) {
                        keyBuilder = keyBuilder + parentSegId + "," + segId + ",";
                    }

                    // Every segment other than the first also gets an empty nameMap entry of its
                    // own.
                    nameMap.put(segmentNameById.get(segmentIds.get(0)), parentNameValue + keyBuilder);
                    if (!segName.equalsIgnoreCase(segmentNameById.get(segmentIds.get(0)))) {
                        nameMap.put(segName, "");
                    }

                } else {
                    nameMap.put(segName, "");
                    segPath = segName;
                }

                config.put("segmentName", segPath);
                config.put("segmentDesc", segDesc);
                segmentDescById.put(segId, segDesc);
                config.put("processType", postingType);
                config.put("PostingDB", postingDb);
                config.put("TARGET_TABLE", targetTable);
                config.put("MIG_TYPE", migType);
                // The data path of the segment: BASE_TAG DATA/ and path ORDER/LINE give
                // xml/DATA/ORDER/LINE/.
                String xmlPath = "xml/" + config.get("BASE_TAG") + config.get("segmentName") + "/";
                segmentTypeByName.put(segName, segType);
                // Path, layout type, name, id and parent id are appended together so the lists
                // stay aligned by index.
                segmentXmlPaths.add(xmlPath);
                layoutTypes.add(migType);
                segmentNames.add(segName);
                segmentIds.add(segId);
                segmentPathMap.put(segId, segPath);
                segmentNameById.put(segId, segName);
                segmentIdByName.put(segName, segId);
                parentSegIdByName.put(segName, parentSegId);
                parentSegNameByName.put(segName, segmentNameById.get(parentSegId));
                parentSegmentIds.add(parentSegId);
            }
            else if ("xml/MetaData/erp_master_info/erp_segment_info/erp_seg_field_info/".equalsIgnoreCase(currentPath)) {
                // A field definition adds one entry to each list of the current segment; its
                // attribute values stay encrypted until assignArrayList decrypts them.
                closeConnection = true;
                config.put("START_TAG", "xml/");

                String columnNo = attributes.getValue("COLUMN_NO");
                String genType = attributes.getValue("GEN_TYPE");
                String columnName = attributes.getValue("COLUMN_NAME");
                String targetColumnName = attributes.getValue("TARGET_COLUMN_NAME");
                String defaultValue = attributes.getValue("DEFAULT_VALUE");
                String inType = attributes.getValue("IN_TYPE");
                String dataType = attributes.getValue("DATA_TYPE");
                String dataSize = attributes.getValue("DATA_SIZE");
                String dataFormat = attributes.getValue("DATA_FORMAT");
                String fieldQuery = attributes.getValue("FIELD_QUERY");
                String columnInputType = attributes.getValue("COLUMN_INPUT_TYPE");
                String outTitle = attributes.getValue("OUT_TITLE");
                String outOptValue = attributes.getValue("OUT_OPT_VALUE");
                String outMaxLength = attributes.getValue("OUT_MAXLENGTH");
                String isMandatory = attributes.getValue("IS_MANDATORY");
                String mandatoryType = attributes.getValue("MANDATORY_TYPE");
                String mandatoryQry = attributes.getValue("MANDATORY_QRY");
                String outClassName = attributes.getValue("OUT_CLASSNAME");
                String outId = attributes.getValue("OUT_ID");
                String ajaxId = attributes.getValue("AJAX_ID");
                String textType = attributes.getValue("TEXT_TYPE");
                String uiDisplayName = attributes.getValue("UI_DISPLAY_NAME");
                String mandatoryValue = attributes.getValue("MANDATORY_VALUE");
                String ajaxParam = attributes.getValue("AJAX_PARAM");
                String uiServletName = attributes.getValue("UI_SERVLET_NAME");
                String uiAjaxPostFunc = attributes.getValue("UI_AJAX_POSTFUNC");
                String uiAjaxEmptyFunc = attributes.getValue("UI_AJAX_EMPTYFUNC");
                String mandatoryResult = attributes.getValue("MANDATORY_RESULT");
                String isKey = attributes.getValue("IS_KEY");
                String hrefLink = attributes.getValue("HREF_LINK");

                // The same data path as its segment, so the field lands in that segment's
                // metadata.
                String basePath = "xml/" + config.get("BASE_TAG") + config.get("segmentName") + "/";

                HashMap fieldMap = new HashMap<>();
                fieldMap.put("dbColumnGenType", genType);
                fieldMap.put("xmlColumn", columnName);
                fieldMap.put("dbColumn", targetColumnName);
                fieldMap.put("defaultValue", defaultValue);
                fieldMap.put("inType", inType);
                fieldMap.put("dbDataType", dataType);
                fieldMap.put("dbDataSize", dataSize);
                fieldMap.put("dbDataFormat", dataFormat);
                fieldMap.put("dbColumnFieldQuery", fieldQuery);
                fieldMap.put("dbPrimaryKeyInfo", isKey);
                fieldMap.put("dbColumnInputType", columnInputType);
                fieldMap.put("SegmentName", basePath);
                fieldMap.put("dbLink", hrefLink);
                fieldMap.put("dbTitle", outTitle);
                fieldMap.put("dbOptValue", outOptValue);
                fieldMap.put("dbMaxLength", outMaxLength);
                fieldMap.put("dbMandatory", isMandatory);
                fieldMap.put("dbMandType", mandatoryType);
                fieldMap.put("dbMandQry", mandatoryQry);
                fieldMap.put("dbClassName", outClassName);
                fieldMap.put("dbTypeId", outId);
                fieldMap.put("dbAjaxId", ajaxId);
                fieldMap.put("dbTextType", textType);
                fieldMap.put("dbDisplayName", uiDisplayName);
                fieldMap.put("dbMandValue", mandatoryValue);
                fieldMap.put("dbAjaxParam", ajaxParam);
                fieldMap.put("dbservletname", uiServletName);
                fieldMap.put("dbajaxpostfun", uiAjaxPostFunc);
                fieldMap.put("dbajaxemptyfun", uiAjaxEmptyFunc);
                fieldMap.put("dbMandResult", mandatoryResult);
                fieldMap.put("dbColumno", columnNo);

                // segmentColInfo is the same map for every field of a segment, so each call
                // appends in step.
                assignFieldParam(config, columnMetaData, segmentColInfo, fieldMap, basePath);
            }
            else if("default_value/table/table_info/".equalsIgnoreCase(currentPath)){
                // A default_value table definition sets level 2, resets columnMetaData, opens a
                // connection and makes default_value/table/ the START_TAG; its rows are read from
                // default_value/table/row/.
                level = 2;
                validateColumns = true;
                closeConnection = true;
                config.put("START_TAG", "default_value/table/");
                columnMetaData.clear();
                connection = DatabaseUtil.getConnection();
                String fieldList = attributes.getValue("field_list");
                String updateExceptionList = attributes.getValue("update_exception_list");
                String pk = attributes.getValue("pk");
                String clobFieldList;
                // clob_field_list columns are added after field_list, and toPassParam types them
                // as CLOB.
                if((clobFieldList = attributes.getValue("clob_field_list")) != null && !"".equalsIgnoreCase(clobFieldList)){
                    fieldList = fieldList+","+clobFieldList;
                }
                String rowPath = "default_value/table/row/";
                String tableName = attributes.getValue("name");
                config.put("parent_Table", tableName);
                String deleteUndefinedRecords = attributes.getValue("delete_undefined_records");
                String deleteUndefinedCondition = attributes.getValue("delete_undefined_addl_condition");
                HashMap emptyMap = new HashMap<>();
                config.put("TARGET_TABLE", tableName);
                config.put("processType", "1");
                config.put("MIG_TYPE", "1");
                config.put("connectionFilename", "default");

                HashMap paramMap = new HashMap<>();
                paramMap.put("field_list", fieldList);
                paramMap.put("update_exception_list", updateExceptionList);
                paramMap.put("pk", pk);
                paramMap.put("SegmentName", rowPath);
                paramMap.put("targettable", tableName);
                paramMap.put("deleteundefined", deleteUndefinedRecords);
                paramMap.put("deletecondition", deleteUndefinedCondition);
                paramMap.put("parent_xmltag", null);
                paramMap.put("parent_Col_list", null);

                toPassParam(config, columnMetaData, emptyMap, columnIndexMap, paramMap);
            }
            else if("default_value/table/table_info/childtabledefn/subtable/".equalsIgnoreCase(currentPath)){
                currentChildTable = attributes.getValue("name");
                // A child table's rows sit inside the parent row element, at
                // default_value/table/row/ followed by the table name.
                String tableName = attributes.getValue("name");
                closeConnection = true;
                String fieldList = attributes.getValue("field_list");
                String updateExceptionList = attributes.getValue("update_exception_list");
                String rowPath = "default_value/table/row/" +tableName+"/";
                String pk = attributes.getValue("pk");
                String deleteUndefinedRecords = attributes.getValue("delete_undefined_records");
                String deleteUndefinedCondition = attributes.getValue("delete_undefined_addl_condition");
                String clobFieldList;
                if((clobFieldList = attributes.getValue("clob_field_list")) != null && !"".equalsIgnoreCase(clobFieldList)){
                    fieldList = fieldList+","+clobFieldList;
                }
                String fieldMapList = attributes.getValue("field_map_list");
                // parent column is the part before the first '='
                String parentColList = fieldMapList.substring(0, (fieldMapList.indexOf('=')));
                // With a field_map_list of ORDER_ID=ORDER_ID the parent column is ORDER_ID;
                // toPassParam gives it in-type 3, so its value is taken from the parent row. The
                // list must contain an equals sign.
                String parentXmlTag = "default_value/table/row/";

                HashMap emptyMap = new HashMap<>();
                config.put("TARGET_TABLE", tableName);
                config.put("processType", "1");
                config.put("MIG_TYPE", "1");
                config.put("connectionFilename", "default");
                config.put("START_TAG", "default_value/table/");
                config.put("child_Table1", tableName);

                HashMap paramMap = new HashMap<>();
                paramMap.put("field_list", fieldList);
                paramMap.put("update_exception_list", updateExceptionList);
                paramMap.put("pk", pk);
                paramMap.put("SegmentName", rowPath);
                paramMap.put("targettable", tableName);
                paramMap.put("deleteundefined", deleteUndefinedRecords);
                paramMap.put("deletecondition", deleteUndefinedCondition);
                paramMap.put("parent_xmltag", parentXmlTag);
                paramMap.put("parent_Col_list", parentColList);
                paramMap.put("clob_field_list", clobFieldList);

                toPassParam(config, columnMetaData, emptyMap, columnIndexMap, paramMap);
            }
            else if("default_value/table/table_info/childtabledefn/subtable/subtable/".equalsIgnoreCase(currentPath)){
                // A grandchild table sits inside the row of the last child table, whose name is
                // held in currentChildTable.
                String tableName = attributes.getValue("name");
                String fieldList = attributes.getValue("field_list");
                String updateExceptionList = attributes.getValue("update_exception_list");
                closeConnection = true;
                String clobFieldList;
                if((clobFieldList = attributes.getValue("clob_field_list")) != null && !"".equalsIgnoreCase(clobFieldList)){
                    fieldList = fieldList+","+clobFieldList;
                }
                String pk = attributes.getValue("pk");
                String deleteUndefinedRecords = attributes.getValue("delete_undefined_records");
                String deleteUndefinedCondition = attributes.getValue("delete_undefined_addl_condition");
                String rowPath = "default_value/table/row/" +currentChildTable+"/"+tableName+"/";
                String fieldMapList = attributes.getValue("field_map_list");
                // parent columns: left side of the first and of the last mapping
                String parentColList1 = fieldMapList.substring(0,(fieldMapList.indexOf('=')));
                String parentColList2 = fieldMapList.substring(fieldMapList.lastIndexOf(',')+1);
                // Parent columns are the left sides of the first and last mappings, so A=A,B=B
                // gives A,B.
                String parentColList = parentColList1+","+parentColList2.substring(0,parentColList2.indexOf('='));
                String parentXmlTag = "default_value/table/row/"+currentChildTable+"/";
                HashMap emptyMap = new HashMap<>();
                config.put("TARGET_TABLE", tableName);
                config.put("processType", "1");
                config.put("MIG_TYPE", "1");
                config.put("connectionFilename", "default");
                config.put("child_Table2", tableName);
                config.put("field_map_list", fieldMapList);
                config.put("START_TAG", "default_value/table/");

                HashMap paramMap = new HashMap();
                paramMap.put("field_list", fieldList);
                paramMap.put("update_exception_list", updateExceptionList);
                paramMap.put("pk", pk);
                paramMap.put("SegmentName", rowPath);
                paramMap.put("targettable", tableName);
                paramMap.put("deleteundefined", deleteUndefinedRecords);
                paramMap.put("deletecondition", deleteUndefinedCondition);
                paramMap.put("parent_xmltag", parentXmlTag);
                paramMap.put("parent_Col_list", parentColList);

                toPassParam(config, columnMetaData, emptyMap, columnIndexMap, paramMap);

            }
            else if("default_value/table/table_info/tabledefval/".equalsIgnoreCase(currentPath)){
                // tabledefval names the table whose default values follow.
                defaultValueTable = attributes.getValue("table");
                closeConnection = true;

            }
            else if("default_value/table/table_info/tabledefval/column/".equalsIgnoreCase(currentPath)){
                closeConnection = true;
                defaultValueColumn = attributes.getValue("name");
                defaultValueData = attributes.getValue("value");
                // Each column default replaces the default of that column and gives it in-type 5.
                assignDefaultValue(columnIndexMap, columnMetaData);
            }
        } catch (Exception e) {
            logger.log(Level.SEVERE, "Exception", e);
            throw new SAXException(e);
        }
    }

	// Resolves every column of the current segment from the row map and checks it. In-type 1 reads
	// the file value, 5 uses the default when blank, 2 takes metaData, 4 the default, 3 the parent
	// row, 6 and 8 require a value, and 7 and 8 map through a value list. Dates are reformatted,
	// and varchar and int values checked against patterns and sizes. Results go into rowValues2
	// and, under the database column name, into the row map.
	public void processData(HashMap<String, String> dataInfo) throws SAXException {
		try {
			rowValues2.clear();
			segmentName = columnMetaData.get(currentPath).get("segInfo").get(1);
			processType = columnMetaData.get(currentPath).get("segInfo").get(2);
			formatVersion = columnMetaData.get(currentPath).get("segInfo").get(3);
			displayType = columnMetaData.get(currentPath).get("segInfo").get(5);
			xmlColumns = columnMetaData.get(currentPath).get("xmlColumn");
			dbColumns = columnMetaData.get(currentPath).get("dbColumn");
			dbDataTypes = columnMetaData.get(currentPath).get("dbDataType");
			dbDataSizes = columnMetaData.get(currentPath).get("dbDataSize");
			dbDataFormats = columnMetaData.get(currentPath).get("dbDataFormat");
			defaultValues = columnMetaData.get(currentPath).get("defaultValue");
			columnDatatypes = columnMetaData.get(currentPath).get("column_datatypes");
			ciColumns = columnMetaData.get(currentPath).get("xmlCiColumn");
			inTypes = columnMetaData.get(currentPath).get("inType");
			insertStatement = (PreparedStatement) objectCache.get(currentPath).get("pstmt");
			freshDeleteStmt = (Boolean) objectCache.get(currentPath).get("is_pstmt_fresh_delete");
			freshUpdateStmt = (Boolean) objectCache.get(currentPath).get("is_pstmt_fresh_update");
			updateStatement = (PreparedStatement) objectCache.get(currentPath).get("pstmt_pre_execute");
			deleteTable = (Boolean) objectCache.get(currentPath).get("do_delete_table");
			queryTemplates = (HashMap<String, Object>) objectCache.get(currentPath).get("queryListTemplate");
			dataTypeCodes = (ArrayList<Integer>) objectCache.get(currentPath).get("strSchemaDatatypeInInt");
			dropTable = (Boolean) objectCache.get(currentPath).get("do_drop_table");
			pstmtQuery = (String) objectCache.get(currentPath).get("pstmt_query");
			primaryKeyInfo = (ArrayList<String>) objectCache.get(currentPath).get("dbPrimaryKeyInfo");
			String rowValueIdentifier = columnMetaData.get(currentPath).get("segInfo").get(4);
			int xmlColumnsSize = xmlColumns.size();

			// Resolved once per segment: CSV uses upper-cased names, XML the schema alias or else
			// the name itself, and the list is stored back for later rows.
			if(ciColumns == null) {
				ciColumns = new ArrayList<String>();

				for(int i = 0; i < xmlColumnsSize; i++) {
					if("csv".equalsIgnoreCase(fileExtnType)) {
						ciColumns.add(xmlColumns.get(i).toUpperCase());
					}
					else {
						String columnAlias;

						if((columnAlias = columnAliases.get(xmlColumns.get(i).toUpperCase())) != null) {
							ciColumns.add(columnAliases.get(xmlColumns.get(i).toUpperCase()));
						}
						else {
							ciColumns.add(xmlColumns.get(i));
						}
					}
				}

				// keep the resolved column names for the following rows
				columnMetaData.get(currentPath).put("xmlCiColumn", ciColumns);
			}

			// With validation on, every name in the row map must be a declared column, including
			// names of child elements whose text was stored.
			if(validateColumns) {
				for(Object item : dataInfo.keySet()) {
					if(!ciColumns.contains(item)) {
						throw new java.lang.Exception("Column   >>>> " + item + " is not declared in Field_List of table_info tag ".toString());
					}
				}
			}

			for(int i = 0; i < xmlColumnsSize; i++) {
				String columnValue = dataInfo.get(ciColumns.get(i));
				int inType;
				
				try {
					// An in-type that is not a number counts as 0, and the file value is used as
					// is.
					inType = Integer.parseInt(inTypes.get(i));
				}
				catch(Exception e) {
					inType = 0;
				}
				
				if(inType == 1) {
					if(validateColumns) {
						if(!dataInfo.containsKey(ciColumns.get(i))) {
							throw new java.lang.Exception("Column >>>> " + ciColumns.get(i) + " is not present in the Row ".toString());
						}
					}
				}
				
				// Types outside 1 to 7, including 8, are logged as unsupported, yet 8 is still
				// handled by the mandatory and value list rules below.
				if(!(inType > 0 && inType < 8)) {
					logger.log(Level.INFO, new StringBuilder("ERROR : ===================================in type not yet supported ====================== ").append(ciColumns.get(i)).toString());
				}

				if(inType == 1 || inType == 5) {
					if(columnValue == null) {
						columnValue = "";
					}
					
					if("".equalsIgnoreCase(columnValue.trim())) {
						if(inType == 5) {
							// empty value falls back to the configured default
							columnValue = defaultValues.get(i);
						}
					}
				}

				if(inType == 2) {
					// In-type 2 looks the value up in metaData by XML column name.
					columnValue = metaData.get(xmlColumns.get(i));
				}
				
				if(inType == 4) {
					columnValue = defaultValues.get(i);
				}
				
				if(inType == 3) {
					// In-type 3 reads the parent row, found through segInfo index 4, by this
					// column's database name.
					columnValue = dbRowValues.get(rowValueIdentifier).get(dbColumns.get(i));
				}

				if(inType == 6 || inType == 8) {
					// The row number in the message counts this failing row.
					if(columnValue == null || "".equalsIgnoreCase(columnValue.trim())) {
						insertedCount += 1;
						throw new SAXException(" This column " + ciColumns.get(i) + " is MANDATORY COLUMN :Check row number : " + insertedCount);
					}
				}

				if(inType == 7 || inType == 8) {
					// Value list mapping: Y with list Y=Yes|N=No gives Yes.
					columnValue = getValueListType(columnValue, defaultValues.get(i));
				}
				
				if("1".equalsIgnoreCase(processType) || "2".equalsIgnoreCase(processType)) {
					// Boolean and bit columns store 1 for true or yes and 0 for false or no; other
					// text is left as is.
					if("2".equalsIgnoreCase(columnDatatypes.get(i))) {
						if("true".equalsIgnoreCase(columnValue) || "yes".equalsIgnoreCase(columnValue)) {
							columnValue = "1";
						}
						else if("false".equalsIgnoreCase(columnValue) || "no".equalsIgnoreCase(columnValue)) {
							columnValue = "0";
						}
					}
				}

				try {
					int maxLength = 0;
					String rem = dbDataSizes.get(i);
					
					// An empty or missing size means no length check.
					if(rem != null && rem.length() > 0) {
						maxLength = Integer.parseInt(rem);
					}
					String dbDataType = dbDataTypes.get(i);
					String dbDataFormat = dbDataFormats.get(i);
					Pattern pat = null;

					if(columnValue != null && !"".equalsIgnoreCase(columnValue.trim())) {
						// DATA_FORMAT holds the input and output formats separated by ~~, for
						// example dd-MM-yyyy~~yyyy-MM-dd, and the output defaults to yyyy/MM/dd.
						// Every .0 is removed before parsing.
						if("date".equalsIgnoreCase(dbDataType)) {
							columnValue = columnValue.replace(".0", "");
							if(dbDataFormat != null && !"".equalsIgnoreCase(dbDataFormat)) {
								String[] dateFormatTemp = dbDataFormat.split("~~");
								SimpleDateFormat sdf = new SimpleDateFormat(dateFormatTemp[0], Locale.ENGLISH);								
								SimpleDateFormat newdbDataFormat = dateFormatTemp.length > 1 ? new SimpleDateFormat(dateFormatTemp[1], Locale.ENGLISH) : new SimpleDateFormat("yyyy/MM/dd", Locale.ENGLISH);
								columnValue = newdbDataFormat.format(sdf.parse(columnValue));
							}
						}
						else if("varchar".equalsIgnoreCase(dbDataType)) {
							if(dbDataFormat != null && !"".equalsIgnoreCase(dbDataFormat)) {
								// The whole value must match: emailid and number are built-in
								// patterns, and anything else is compiled as a regular expression.
								pat = getPattern(dbDataFormat);
								Matcher mat = pat.matcher(columnValue);
								if(!mat.matches()) {
									throw new Exception("Value :: '" + columnValue + "' does not match the " + dbDataFormat + " pattern :");
								}
							}

							if(maxLength != 0) {
								if(columnValue.length() > maxLength) {
									throw new Exception("Value :: '" + columnValue + "' exceeds the allowed length : " + maxLength + ":");
								}
							}
						}
						else if("int".equalsIgnoreCase(dbDataType)) {
							// Integers allow an optional sign followed by digits.
							pat = getPattern("^[-+]?[0-9]+$");
							Matcher mat = pat.matcher(columnValue);
							if(!mat.matches()) {
								throw new Exception("Value :: '" + columnValue + "' does not match the " + dbDataFormat + " pattern :");
							}

							if(maxLength != 0) {
								if(columnValue.length() > maxLength) {
									throw new Exception("Value :: '" + columnValue + "' exceeds the allowed length : " + maxLength + ":");
								}
							}
						}
					}
				}
				catch(Exception e) {
					logger.log(Level.SEVERE, "Exception", e);
					insertedCount += 1;
					// The message gives the column and the row number of the failing row.
					throw new SAXException(e.getMessage() + ":Column Is : "+ ciColumns.get(i) + " : Check Row Number : " + insertedCount);
				}
				
				if("3".equalsIgnoreCase(this.processType) || "4".equalsIgnoreCase(this.processType)) {
					// Templates of types 3 and 4 see the value under the XML column name.
					this.webMacroContext.put(xmlColumns.get(i), columnValue);
				}
				
				// Stored under the database column name, which is the name a child segment's
				// in-type 3 columns look up.
				this.dbRowValues.get(currentPath).put(dbColumns.get(i), columnValue);
				rowValues2.add(columnValue);
			}
		}
		catch(Exception e) {
			logger.log(Level.SEVERE, "Exception", e);
			throw new SAXException(e);
		}
	}

	/**
	 * Looks up a value in a value list of the form KEY=VALUE|KEY=VALUE (keys compared case-insensitively).
	 */
	public String getValueListType(String columnValue, String defaultValues) throws Exception {
		// A null value maps to an empty string.
		String columnValueInside;
		
		if(columnValue != null) {
			columnValueInside = columnValue.toUpperCase();
		}
		else {
			return "";
		}
		
		// Framing the list with | lets every pair be found as |KEY=; for value a and list
		// A=Alpha|B=Beta the search for |A= succeeds.
		String dummy = new StringBuilder("|").append(defaultValues).append("|").toString();
		String dummyInside = dummy.toUpperCase();
		if(dummyInside.toUpperCase().contains(new StringBuilder("|").append(columnValueInside.toUpperCase()).append("=").toString())) {
			// The result is cut from the original text between = and the next |, so the list's
			// case is kept and the example yields Alpha; a value not in the list comes back
			// upper-cased.
			String dummyIn = dummy.substring(dummyInside.indexOf("|" + columnValueInside.toUpperCase() + "=") + 1);
			columnValueInside = dummyIn.substring(dummyIn.indexOf('=') + 1, dummyIn.indexOf('|'));
		}
		else {
			new Exception(new StringBuilder(" unsupported value: for intype type(7):").append(columnValueInside).toString());
		}

		return columnValueInside;
	}
	
	// Maps a source type name to a DDL type for databaseType, adding the size where the target
	// needs one. An empty size becomes 10, so int on type 1 gives number(10). Type 0 turns
	// character types over 1000 into text, and type 4 caps them at 4000. Names not listed, and
	// unknown database types, are returned unchanged.
	public String dataTypeConvertion(String dataType, String size) {
		String converedType = dataType;
		List<String> varchar = Arrays.asList("varchar", "char", "string", "binary", "varchar2", "nvarchar", "nchar", "text", "ntext");
		List<String> decimal = Arrays.asList("float", "numeric", "number", "double", "r4");
		List<String> smallInt = Arrays.asList("int", "smallint", "bigint", "tinyint", "i2", "i8");

		if(size == null || "".equalsIgnoreCase(size)) {
			size = "10";
		}

		switch(databaseType) {
			case 0 : // MySQL
				if(smallInt.contains(dataType.toLowerCase())) {
					converedType = "integer";
				}
				else if(decimal.contains(dataType.toLowerCase())) {
					converedType = "Double(20,4)";
				}
				else if(varchar.contains(dataType)) {
					if(Integer.parseInt(size) > 1000) {
						converedType = "text";
					}
					else {
						converedType = "varchar(" + size + ")";
					}
				}
				else if("datetime".equals(dataType)) {
					converedType = "datetime";
				}
				else if("boolean".equals(dataType)) {
					converedType = "varchar(10)";
				}
				else if("ui1".equals(dataType)) {
					converedType = "smallint";
				}
				else if("bin.hex".equals(dataType)) {
					converedType = "varchar(30)";
				}
				break;
			case 1 : // Oracle
				if(smallInt.contains(dataType.toLowerCase())) {
					converedType = "number(" + size + ")";
				}
				else if(decimal.contains(dataType.toLowerCase())) {
					converedType = "number(20,4)";
				}
				else if(varchar.contains(dataType.toLowerCase())) {
					if(Integer.parseInt(size) > 4000) {
						converedType = "varchar2(" + size + ")";
					}
					else {
						converedType = "varchar2(" + size + ")";
					}
				}
				else if("datetime".equals(dataType)) {
					converedType = "date";
				}
				else if("boolean".equals(dataType)) {
					converedType = "varchar(10)";
				}
				else if("ui1".equals(dataType)) {
					converedType = "number(5)";
				}
				else if("bin.hex".equals(dataType)) {
					converedType = "varchar2(30)";
				}
				break;
			case 2 : // SQL Server
				if(smallInt.contains(dataType.toLowerCase())) {
					converedType = "int ";
				}
				else if(decimal.contains(dataType.toLowerCase())) {
					converedType = "decimal(20,4)";
				}
				else if(varchar.contains(dataType.toLowerCase())) {
					if(Integer.parseInt(size) > 4000) {
						converedType = "varchar(" + size + ")";
					}
					else {
						converedType = "varchar(" + size + ")";
					}
				}
				else if("datetime".equals(dataType)) {
					converedType = "datetime";
				}
				else if("boolean".equals(dataType)) {
					converedType = "bit";
				}
				else if("ui1".equals(dataType)) {
					converedType = "int";
				}
				else if("bin.hex".equals(dataType)) {
					converedType = "varchar(30)";
				}
				break;
			case 4 : // PostgreSQL
				if(smallInt.contains(dataType.toLowerCase())) {
					converedType = "integer";
				}
				else if("i8".equals(dataType)) {
					converedType = "bigint";
				}
				else if(decimal.contains(dataType.toLowerCase())) {
					converedType = "Double";
				}
				else if(varchar.contains(dataType.toLowerCase())) {
					if(Integer.parseInt(size) > 4000) {
						converedType = "varchar(4000)";
					}
					else {
						converedType = "varchar(" + size + ")";
					}
				}
				else if("datetime".equals(dataType)) {
					converedType = "timestamp";
				}
				else if("boolean".equals(dataType)) {
					converedType = "varchar(10)";
				}
				else if("ui1".equals(dataType)) {
					converedType = "integer";
				}
				else if("bin.hex".equals(dataType)) {
					converedType = "varchar(30)";
				}
				else if("smallint".equals(dataType)) {
					converedType = "integer";
				}
				break;
			default :
				break;
		}
		return converedType;
	}

	// SAX may split an element's text across several calls, so the pieces are appended and read at
	// the element end.
	@Override
	public final void characters(char[] inputBuffer, int offset, int len) {
		textBuffer.append(inputBuffer, offset, len);
	}

	// Entry point once metadata is in place: resets the row count, sets the database type and
	// parses the file, as CSV when fileExtnType is csv and as XML otherwise, including when it is
	// not set.
	public void importItem(String xmlFile, int dbType, String migType) throws java.lang.Exception {
		try {
			startTime = System.currentTimeMillis();
			databaseType = dbType;
			insertedCount = 0;
			
			logger.log(Level.INFO,new StringBuilder("******** file extn ***").append(fileExtnType).toString());
			if("csv".equalsIgnoreCase(fileExtnType)) {
				parseCSVFile(xmlFile, false);
			}
			else {
				parseXmlFile(xmlFile, false);
			}
		}
		catch(Exception e) {
			logger.log(Level.INFO, new StringBuilder("Problem in parsing the xml file:").append(xmlFile).toString());
			logger.log(Level.SEVERE, "Exception", e);
			throw e;
		}
	}

	/**
	 * Executes the given queries as one batch.
	 * 
	 * @param connection
	 * @param queryList
	 * @return the update counts of the batch
	 * @throws Exception 
	 */
	public int[] executeQueryWithoutQueryOptimization(Connection connection, ArrayList<String> queryList) throws Exception {
		// Runs the queries as one Statement batch and returns its update counts. A SQL failure is
		// analyzed for the whole list and rethrown, and the statement is closed in the finally
		// block.
		Statement statement = null;
		
		try {
			statement = connection.createStatement();

			// Oracle
			if(databaseType == 1) {
				// Database type 1 first sets the session sort order to binary on the same
				// statement.
				statement.executeQuery("alter session set NLS_SORT=BINARY");
			}

			for(int i = 0, size = queryList.size(); i < size; i++) {
				statement.addBatch(queryList.get(i));
			}

			return statement.executeBatch();
		}
		catch(SQLException e) {
			logger.log(Level.SEVERE, "Exception", e);
			DatabaseUtil.analyzeBatchQueryError(null, queryList, true);
			DBUtil.analyzeSQLException(connection, e);
			throw e;
		}
		catch(Exception e) {
			logger.log(Level.SEVERE, "Exception", e);
			throw e;
		}
		finally {
			try {
				if(statement != null) {
					statement.close();
				}
			}
			catch(Exception e) {
				logger.log(Level.SEVERE, "Exception", e);
				throw e;
			}
		}
	}
	
	private Pattern getPattern(String pattern) {
		Pattern pat = patternCache.get(pattern);
		
		if(pat == null) {
			// emailid and number are built-in names; any other text is treated as a regular
			// expression, and an invalid one throws PatternSyntaxException.
			if("emailid".equalsIgnoreCase(pattern)) {
				pat = Pattern.compile("^[a-zA-Z0-9_.+-]+@[a-zA-Z0-9-]+\\.[a-zA-Z0-9-.]+$");
			}
			else if("number".equalsIgnoreCase(pattern)) {
				pat = Pattern.compile("^[-+]?[0-9]+$");
			}
			else {
				pat = Pattern.compile(pattern);
			}
			patternCache.put(pattern, pat);
		}
	
		return pat;
	}
	
	/**
	 * Sets the configured default value for the configured table column and marks it as in type 5.
	 * @param mapPosition
	 * @param columnMetaData2
	 */
	public static void assignDefaultValue(HashMap<String, Integer> mapPosition, HashMap<String, HashMap<String, ArrayList<String>>> columnMetaData2) {
		// Finds the segment whose target table is the one named by the last tabledefval, replaces
		// the default at the column's index and sets its in-type to 5, so blank values take the
		// default. An unknown column is skipped, and the static fields must have been set by the
		// preceding elements.
		for(String currentPath : columnMetaData2.keySet()) {
			String segmentName = columnMetaData2.get(currentPath).get("segInfo").get(1);
			
			if(segmentName.equalsIgnoreCase(defaultValueTable)) {
				if (mapPosition.get(defaultValueTable + "," + defaultValueColumn) == null) {
					continue;
				}

				int index = mapPosition.get(defaultValueTable + "," + defaultValueColumn).intValue();
				// Removing and then adding at the same index replaces the entry and keeps the
				// lists parallel.
				columnMetaData2.get(currentPath).get("defaultValue").remove(index);
				columnMetaData2.get(currentPath).get("defaultValue").add(index, defaultValueData);
				columnMetaData2.get(currentPath).get("inType").remove(index);
				columnMetaData2.get(currentPath).get("inType").add(index, "5");
			}
		}
	}

	/**
	 * Fills the segment's column lists and segment info and stores them under the given path.
	 * @param dataInfo2
	 * @param columnMetaData2
	 * @param columnMetaData
	 * @param dataInfo
	 * @param currentPath2
	 */
	public static void assignFieldParam(HashMap<String, String> dataInfo2, HashMap<String, HashMap<String, ArrayList<String>>> columnMetaData2,
										HashMap<String, ArrayList<String>> columnMetaData, HashMap<String, String> dataInfo, String currentPath2) {
		// Adds the field's values to the segment lists and writes the segment's segInfo; the
		// database type is taken from ConnectionUtil.
		int dbType = 0;
		
		try {
			assignArrayList(columnMetaData, dataInfo);
		}
		catch(Exception e) {
			logger.log(Level.SEVERE, "Exception", e);
		}
		
		if("default".equalsIgnoreCase("default")) {
			dbType = ConnectionUtil.databaseType;
		}
		
		dataInfo2.put("databaseType", String.valueOf(dbType));
		
		ArrayList<String> segementArray = null;
		
		if(columnMetaData.get("segInfo") == null) {
			segementArray = new ArrayList<String>();
		}
		else {
			segementArray = columnMetaData.get("segInfo");
		}
		
		// Each call inserts seven entries at the front and pushes older ones back, so indexes 0 to
		// 6 hold the values of the most recent call.
		segementArray.add(0, dataInfo2.get("sqlQuery"));
		segementArray.add(1, dataInfo2.get("TARGET_TABLE"));
		segementArray.add(2, dataInfo2.get("processType"));
		segementArray.add(3, dataInfo2.get("PostingDB"));
		segementArray.add(4, "");
		segementArray.add(5, dataInfo2.get("MIG_TYPE"));
		// A null delete filter is turned into an empty string by setMetaData.
		segementArray.add(6, null);
		columnMetaData.put("segInfo", segementArray);
		columnMetaData2.put(currentPath2, columnMetaData);
	}

	// Appends each field value to the list of the same key, so the nth field of a segment is at
	// index n of every list. Values other than SegmentName are decrypted first; a value that fails
	// to decrypt is kept as given, and a null is appended as null so the lists stay in step.
	public static void assignArrayList(HashMap<String, ArrayList<String>> columnMetaData, HashMap<String, String> dataInfo) {
		String value = "";
		String key = "";
		
		for(Object o : dataInfo.keySet()) {
			key = (String) o;
			value = dataInfo.get(key);
			
			try {
				if(value != null && !"SegmentName".equalsIgnoreCase(key)) {
					value = CommonUtil.blowfishDecryption(Base64Util.base64ToByteArray(value), "BLOWFISH_KEY_PLACEHOLDER");
				}
			}
			catch(Exception e) {
				logger.log(Level.SEVERE, "Exception", e);
			}
			
			ArrayList<String> tempList = null;
			
			if(columnMetaData.get(key) == null) {
				tempList = new ArrayList<String>();
			}
			else {
				tempList = columnMetaData.get(key);
			}

			tempList.add(value);
			columnMetaData.put(key, tempList);
		}
	}

	// Reads the segment settings and fills in the column, type, key and segment
	// metadata for a table.
	public static void toPassParam(HashMap<String, String> param, HashMap<String, HashMap<String, ArrayList<String>>> segmentInfo, HashMap<String, ArrayList<String>> colInfo,
			HashMap<String, Integer> fIntMapPS, HashMap<String, String> tagVal) {
		// Builds the column lists of one table from comma lists: key columns first, then
		// field_list columns, each typed VARCHAR or CLOB with size 0, in-type 1 or 3 for parent
		// columns, blank defaults and formats, key markers and a segInfo. deleteundefined true
		// selects a complete backup, anything else a period backup. A column named in both pk and
		// field_list appears twice.
		int databaseType = 0;
		String fieldList = tagVal.get("field_list");

		String updateExceptionList = tagVal.get("update_exception_list");
		String pk = tagVal.get("pk");
		String segmentName = tagVal.get("SegmentName");
		String targetTable = tagVal.get("targettable");
		String deleteUndefined = tagVal.get("deleteundefined");
		String deleteCondition = tagVal.get("deletecondition");
		String parentXmlTag = tagVal.get("parent_xmltag");
		String parentColList = tagVal.get("parent_Col_list");
		String clobFieldList = tagVal.get("clob_field_list");

		String dbType = "default";

		if ("default".equalsIgnoreCase(dbType))
			databaseType = ConnectionUtil.databaseType;

		param.put("databaseType", databaseType + "");

		if ("true".equalsIgnoreCase(deleteUndefined)) {
			param.put("md_bkpType", "complete");
			param.put("deleteundefined", "true");
		} else {
			param.put("deleteundefined", "false");
			param.put("md_bkpType", "period");
		}

		if (updateExceptionList == null) {
			updateExceptionList = "";
		}

		String updateExceptionArr[] = updateExceptionList.split(",");

		String[] FieldArr = fieldList.split(",");
		String[] pkArr = pk.split(",");
		// Room for all names plus 50 spare slots; pos counts the slots filled.
		String[] Field = new String[FieldArr.length + pkArr.length + 50];

		int pos = 0;
		for (int i = 0; i < pkArr.length; i++) {
			// An empty pk or field_list contributes no columns.
			if (!"".equalsIgnoreCase(pk)) {
				Field[pos] = pkArr[i].toString();
				pos++;
			}
		}
		for (int i = 0; i < FieldArr.length; i++) {
			if (!"".equalsIgnoreCase(fieldList)) {
				Field[pos] = FieldArr[i].toString();
				pos++;
			}
		}

		String[] clobArr = new String[FieldArr.length + pkArr.length + 50];
		if (clobFieldList != null && !"null".equalsIgnoreCase(clobFieldList)) {
			clobArr = clobFieldList.split(",");
		}

		for (int i = 0; i < pos; i++) {
			ArrayList<String> al = null;
			if (colInfo.get("xmlColumn") == null) {
				al = new ArrayList<String>();
			} else {

				al = colInfo.get("xmlColumn");
			}
			al.add(Field[i].toString());

			ArrayList<String> aupex = null;
			if (colInfo.get("upExcepColumn") == null) {
				aupex = new ArrayList<String>();
			} else {

				aupex = colInfo.get("upExcepColumn");
			}
			// Columns in the update exception list store their own name and others an empty entry,
			// which setMetaData uses to leave them out of the update sets.
			int flagU = 0;
			for (int j = 0; j < updateExceptionArr.length; j++) {
				if (updateExceptionArr[j].equalsIgnoreCase(Field[i].toString())) {
					aupex.add(Field[i].toString());
					flagU++;
				}
			}
			if (flagU == 0)
				aupex.add("");

			int index = al.size();

			// Records the column's position for assignDefaultValue, for example ORDERS,QTY to 2
			// when QTY is third; a repeated name keeps its last position.
			fIntMapPS.put(targetTable + "," + Field[i].toString(), index - 1);

			colInfo.put("xmlColumn", al);
			// xmlColumn and dbColumn are the same list object, so XML and database names are
			// identical for these tables.
			colInfo.put("dbColumn", al);
			colInfo.put("upExcepColumn", aupex);

			ArrayList<String> al1 = null;
			if (colInfo.get("dbDataType") == null) {
				al1 = new ArrayList<String>();
			} else {

				al1 = colInfo.get("dbDataType");
			}
			// Columns named in clob_field_list become CLOB, all others VARCHAR.
			if (clobFieldList != null && !"null".equalsIgnoreCase(clobFieldList)) {
				int flag1 = 0;
				for (int k = 0; k < clobArr.length; k++) {
					if (clobArr[k].equalsIgnoreCase(Field[i].toString())) {
						al1.add("CLOB");
						flag1++;
					}
				}
				if (flag1 == 0)
					al1.add("VARCHAR");
			} else
				al1.add("VARCHAR");

			colInfo.put("dbDataType", al1);

			ArrayList<String> al2 = null;
			if (colInfo.get("dbDataSize") == null) {
				al2 = new ArrayList<String>();
			} else {

				al2 = colInfo.get("dbDataSize");
			}

			al2.add("0");
			colInfo.put("dbDataSize", al2);

			ArrayList<String> al3 = null;
			if (colInfo.get("inType") == null) {
				al3 = new ArrayList<String>();
			} else {

				al3 = colInfo.get("inType");
			}
			// Parent columns take in-type 3 and are read from the parent row; a single name is
			// compared whole, several names are split by commas.
			if (parentColList != null && !"".equalsIgnoreCase(parentColList)) {
				int flag = 0;
				if (parentColList.contains(",")) {
					String[] pcl = parentColList.split(",");
					for (int k = 0; k < pcl.length; k++) {
						if (pcl[k].equalsIgnoreCase(Field[i].toString())) {
							al3.add("3");
							flag++;
						}
					}
					if (flag == 0)
						al3.add("1");

				} else if (parentColList.equalsIgnoreCase(Field[i].toString())) {
					al3.add("3");
				}

				else {
					al3.add("1");
				}

			} else
				al3.add("1");

			colInfo.put("inType", al3);

			ArrayList<String> al4 = null;
			if (colInfo.get("defaultValue") == null) {
				al4 = new ArrayList<String>();
			} else {

				al4 = colInfo.get("defaultValue");
			}
			al4.add("");
			colInfo.put("defaultValue", al4);

			ArrayList<String> al5 = null;
			if (colInfo.get("dbDataFormat") == null) {
				al5 = new ArrayList<String>();
			} else {

				al5 = colInfo.get("dbDataFormat");
			}
			al5.add("");
			colInfo.put("dbDataFormat", al5);

		}

		// Position i is marked 1 when the ith pk name matches a column; as pk columns fill the
		// first positions, pk ID,LINE with field_list QTY gives 1,1,0.
		for (int i = 0; i < pos; i++) {
			int count = 0;

			ArrayList<String> al = null;
			if (colInfo.get("dbPrimaryKeyInfo") == null) {
				al = new ArrayList<String>();
			} else {
				al = colInfo.get("dbPrimaryKeyInfo");
			}
			for (int j = 0; j < pos; j++) {
				if (i < pkArr.length && pkArr[i].toString().equalsIgnoreCase(Field[j].toString())) {
					ArrayList<String> al1 = null;
					if (colInfo.get("dbPrimaryKeyInfo") == null) {
						al1 = new ArrayList<String>();
					} else {
						al1 = colInfo.get("dbPrimaryKeyInfo");
					}
					al1.add("1");
					count++;

					colInfo.put("dbPrimaryKeyInfo", al1);
				}

			}

			if (count == 0) {

				ArrayList<String> al1 = null;
				if (colInfo.get("dbPrimaryKeyInfo") == null) {
					al1 = new ArrayList<String>();
				} else {
					al1 = colInfo.get("dbPrimaryKeyInfo");
				}
				al1.add("0");
				colInfo.put("dbPrimaryKeyInfo", al1);
			}
		}

		ArrayList<String> al7 = null;
		if (colInfo.get("segInfo") == null) {
			al7 = new ArrayList<String>();
		} else {

			al7 = colInfo.get("segInfo");
		}
		al7.add(0, "");
		al7.add(1, targetTable);
		al7.add(2, "1");
		al7.add(3, "1");

		// segInfo index 4 is the parent row path or 0, and index 5 the display type: 1 for a plain
		// insert without update exceptions, 2 for a merge with them.
		if (parentXmlTag != null && !"".equalsIgnoreCase(parentXmlTag))
			al7.add(4, parentXmlTag);
		else if ("null".equalsIgnoreCase(parentXmlTag))
			al7.add(4, "0");
		else
			al7.add(4, "0");
		if ("".equalsIgnoreCase(updateExceptionList))
			al7.add(5, "1");
		else
			al7.add(5, "2");

		if ("true".equalsIgnoreCase(deleteUndefined)) {
			if (deleteCondition != null && !"".equalsIgnoreCase(deleteCondition.trim())) {
				param.put("DeleteCondition", deleteCondition);

				String deleteCond = deleteCondition.toLowerCase();

				// Only the text from where on is kept, lower-cased: the condition where status='X'
				// has where at position 0, so nothing is cut, and removing where gives ' and
				// status='x'' with the value lower-cased as well.
				if (deleteCond.indexOf("where") > 0)
					deleteCond = deleteCond.substring(deleteCond.indexOf("where"));

				al7.add(6, " and " + deleteCond.replace("where", ""));
			} else {
				al7.add(6, "");
			}
		} else {
			al7.add(6, "");
		}

		colInfo.put("segInfo", al7);
		// The table's lists are stored under its row path, the key its data elements will match.
		segmentInfo.put(segmentName, colInfo);
	}

	/**
	 * Called when a data segment ends and at the end of the document, for
	 * process types 1 and 2: executes the rows still batched on the current
	 * insert (and pre-execute update) statement and restarts the batch count.
	 */
	private void insertRows() throws Exception {
		flushBatches();
		// The count restarts so the next batch fills completely before it runs.
		nodeCounter = 0;
	}

	/**
	 * Called when a new data segment starts, for process types 1 and 2:
	 * finishes the previous segment by executing its pending batched rows
	 * before the statements of the new segment are taken over.
	 */
	private void finishSchema() throws Exception {
		// Same steps as insertRows; the two differ in when they are called.
		flushBatches();
		nodeCounter = 0;
	}
}
