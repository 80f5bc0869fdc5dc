/*
 * Loads a table dump written as XML into a database through SAX events. While the s:Schema section
 * is read, the handler collects the column attributes. When s:Schema closes, it builds a CREATE
 * TABLE and a parameterised INSERT and runs them on one connection. Each later z:row element under
 * rs:data has its attributes read in schema order, converted per column type and bound to the
 * INSERT, which is sent in JDBC batches. Progress lives in instance fields such as elementPath,
 * the column lists and the batch flags, none of which are reset, so main builds a new instance per
 * file; importItem opens the connection, sets the dialect and table name source, then parses.
 */
package com.rennero.raymedi.common.util;

import com.ibm.db2.jcc.t2zos.DB2LobFactory;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.sql.Clob;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.sql.Types;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Locale;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class DBXmlConvertor extends DefaultHandler {

	private static Logger LOG = Logger.getLogger("DBXmlConvertor.class");
	private static final String LINE_SEPARATOR = System.getProperty("line.separator");
	private String currentElement = "";
	private char[] columnListChars;
	private static final char[] closingChars = " )".toCharArray();
	private String currentQName ;
	private StringBuilder columnList = new StringBuilder(1024);
	private String tableName = "";
	/**
	 * Slash-terminated path of the open elements, e.g. "xml/rs:data/z:row/" inside a row;
	 * startElement appends each qName, endElement cuts it off again, and both branch on exact
	 * matches of this path.
	 */
	private String elementPath = "";
	private String baseFileName = "";
	private String lowerTableName = "";
	private String columnName = "";
	private String hiddenFlag = "";
	private long startTime = 0 ;
	private long endTime = 0 ;
	private int dialect = 0 ;
	private Connection connection = null;
	/**
	 * Rows per executeBatch; parseXmlFile resets it before parsing, and the schema may then lower
	 * it for the rest of the file.
	 */
	private int batchSize = ConnectionUtil.MAX_QRY_ARRAY_SIZE;

	/**
	 * attributeNames, columnNames, dataTypes and typeCodes get one entry per non-hidden column in
	 * schema order, so index i in each refers to the same column and to INSERT parameter i+1.
	 */
	private ArrayList<String> attributeNames = new ArrayList<String>();
	private ArrayList<String> columnNames = new ArrayList<String>();
	private ArrayList<String> dataTypes = new ArrayList<String>();
	private ArrayList<String> columnDefinitions = new ArrayList<String>();
	private ArrayList<Integer> typeCodes = new ArrayList<Integer>();
	/**
	 * Per column: 1 for datetime, 2 for boolean, 0 otherwise; built when the schema closes and
	 * read for each row to turn boolean text into "1"/"0".
	 */
	private int[] columnTypeFlags = null;
	private StringBuilder textBuffer = new StringBuilder(1024);
	private static char[] newLineChars = LINE_SEPARATOR.toCharArray();
	private int batchRowCount = 0;
	private int totalRowCount = 0;
	/**
	 * Maps lowercased table names derived from the file name to target table names, filled by the
	 * constructor.
	 */
	private Properties tableNameMap = new Properties();
	private boolean dropExistingTable = false;
	private static char[] dotChars = ".".toCharArray();

	private static SimpleDateFormat dateFormatDash = new SimpleDateFormat("yyyy-MM-dd",Locale.ENGLISH);
	private static SimpleDateFormat dateFormatSlash = new SimpleDateFormat("yyyy/MM/dd",Locale.ENGLISH);
	private static SimpleDateFormat dateTimeFormatDash = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss",Locale.ENGLISH);
	private static SimpleDateFormat dateTimeFormatSlash = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss",Locale.ENGLISH);
	private PreparedStatement insertStatement = null;
	/**
	 * True when no bound row is waiting for addBatch. Rows are added one step late: a row's values
	 * are bound at its end tag and only passed to addBatch when the next row ends or flushBatch
	 * runs.
	 */
	private boolean batchCompleted = false;
	/**
	 * Type codes compared with == in endElement; this works because getColumnTypeAsPerDataType
	 * returns these same Integer objects, so typeCodes must only hold values it returned.
	 */
	private Integer INT_TYPE=new Integer(0);
	private Integer STRING_TYPE=new Integer(1);
	private Integer DATETIME_TYPE=new Integer(2);
	private Integer DATE_TYPE=new Integer(3);
	private Integer DOUBLE_TYPE=new Integer(4);
	private Integer LARGE_STRING_TYPE=new Integer(5);
	private StringBuilder whereClause = new StringBuilder();
	/**
	 * Attribute values of the current row in attributeNames order, null where the row lacks the
	 * attribute, which later becomes setNull.
	 */
	private ArrayList<String> rowValues = new ArrayList<String>();
	private static final Pattern separatorPattern = Pattern.compile("T");

	/**
	 * Reads the optional property dbxmlconv.map.prop as comma-separated from:to pairs, e.g.
	 * "abc:xyz,foo:bar" maps table abc to xyz; both sides are lowercased and each entry needs a
	 * colon for pair[1] to exist.
	 */
	public DBXmlConvertor(Properties inProps) {
		super();
		columnList = new StringBuilder(1024);
		String typStr = "";
		dialect = 0;
		if((typStr = inProps.getProperty("dbxmlconv.map.prop")) != null){
			String[] pair ;
			String[] typStrAr = typStr.split(",");
			for(int i=0;i<typStrAr.length;i++){
				pair = typStrAr[i].split(":");
					tableNameMap.put(pair[0].toLowerCase(), pair[1].toLowerCase());
			}
		}
	}

	/** Parse the specified XML document, causing the current instance to receive SAX events regarding the
	 * document structure. Errors encountered during parsing are logged and rethrown.
	 */
	public void parseXmlFile(String xmlFileName, boolean doValidation) throws Exception{
	  //Get our factory
		try {
			File xmlFile = new File(xmlFileName);
			long xlen = xmlFile.length();
			batchSize = ConnectionUtil.MAX_QRY_ARRAY_SIZE;
			// An empty file is skipped without parsing, so no table is created for it.
			if(xlen==0){
				return;
			}
			SAXParserFactory factory = SAXParserFactory.newInstance();
			factory.setValidating(doValidation);
			// External entities are not resolved
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			SAXParser saxParser = factory.newSAXParser();
			// The parser calls startElement, characters and endElement on this instance; failures
			// are logged and rethrown unchanged.
			saxParser.parse(xmlFile, this);

		} catch (SAXException se) {
			LOG.log(Level.INFO,"Exception",se);
			throw se;
		} catch (ParserConfigurationException pce) {
			LOG.log(Level.INFO,"Exception",pce);
			throw pce;
		} catch (IOException ie) {
			LOG.log(Level.INFO,"Exception",ie);
			throw ie;
		}
	}

	/**
	 * Acts on the element path before the closing element is removed from it: a row end binds and
	 * batches the row, the schema end creates the table and prepares the INSERT, and the root end
	 * flushes the last batch. Any failure is logged and rethrown wrapped in a SAXException, which
	 * stops the parse.
	 */
	public final void endElement(String uri, String localName, String qName) throws SAXException{
		try {
			currentQName = qName;
			String pval = "";
			pval = elementPath.trim();
			if(pval.equalsIgnoreCase("xml/rs:data/z:row/")){
				// insertStatement is only set when s:Schema closes, so a row before the schema
				// fails here.
				if(insertStatement == null){
					throw new Exception("Unexpected value of pstmt. pstmt value is null");
				}
				// Right after the schema or a flush nothing is pending, so only the flag is
				// cleared; otherwise the previous row's bound values are added to the batch before
				// they are overwritten below.
				if(batchCompleted){
					batchCompleted = false;
				}else{
					insertStatement.addBatch();
				}
				int max = rowValues.size();
				try {
						// JDBC parameters are 1-based, so column colIdx binds to parameter
						// colIdx+1.
						for(int colIdx=0; colIdx < max; colIdx++){
							String rvalue = rowValues.get(colIdx);
							Integer dtype = typeCodes.get(colIdx);
							if(dtype == INT_TYPE){
								if(rvalue == null){
									insertStatement.setNull(colIdx+1,Types.INTEGER);
								}else{
									int intValue = Integer.parseInt(rvalue);
									insertStatement.setInt(colIdx+1, intValue);
								}
							}else if(dtype == STRING_TYPE){
								if(rvalue == null){
									insertStatement.setNull(colIdx+1,Types.VARCHAR);
								}else{
									insertStatement.setString(colIdx+1, rvalue);
								}
							}else if(dtype == DATE_TYPE){
								if(rvalue == null){
									insertStatement.setNull(colIdx+1,Types.DATE);
								}else{
									// A value shaped yyyy-MM-ddTHH:mm:ss.SSS (23 chars) is cut to
									// its first 19, the T becomes a space, and since length 19 >
									// 10 and a dash follows position 0 it is parsed with
									// dateTimeFormatDash; a 10-char slash value would use
									// dateFormatSlash.
									String dateTimeStr = rvalue.length() > 19 ? rvalue.substring(0,19) : rvalue;
									int ti = dateTimeStr.indexOf('T',0);
									if(ti >= 0){
										Matcher separatorMatcher = separatorPattern.matcher(dateTimeStr);
										dateTimeStr = separatorMatcher.replaceAll(" ");
									}
									SimpleDateFormat dfmt = null;
									if(dateTimeStr.length() <= 10){
										dfmt = dateTimeStr.indexOf('-') > 0 ? dateFormatDash : dateFormatSlash;
									}else{
										dfmt = dateTimeStr.indexOf('-') > 0 ? dateTimeFormatDash : dateTimeFormatSlash;
									}
									java.util.Date d1 = dfmt.parse(dateTimeStr);
									java.sql.Date sqlDate = new java.sql.Date(d1.getTime());
									insertStatement.setDate(colIdx+1, sqlDate);
								}
							}else if(dtype == DOUBLE_TYPE){
								if(rvalue == null){
									insertStatement.setNull(colIdx+1,Types.DOUBLE);
								}else{
									double dvalue = Double.parseDouble(rvalue);
									insertStatement.setDouble(colIdx+1, dvalue);
								}
							}else if(dtype == DATETIME_TYPE){
								if(rvalue == null){
									insertStatement.setNull(colIdx+1,Types.TIMESTAMP);
								}else{
									// Same cutting and format choice as the date case, but bound
									// as a Timestamp.
									String dateTimeStr = rvalue.length() > 19 ? rvalue.substring(0,19) : rvalue;
									int ti = dateTimeStr.indexOf('T',0);
									if(ti >= 0){
										Matcher separatorMatcher = separatorPattern.matcher(dateTimeStr);
										dateTimeStr = separatorMatcher.replaceAll(" ");
									}
									SimpleDateFormat dfmt = null;
									if(dateTimeStr.length() <= 10){
										dfmt = dateTimeStr.indexOf("-") > 0 ? dateFormatDash : dateFormatSlash;
									}else{
										dfmt = dateTimeStr.indexOf("-") > 0 ? dateTimeFormatDash : dateTimeFormatSlash;
									}
									java.util.Date d1 = dfmt.parse(dateTimeStr);
									Timestamp sqlTs = new Timestamp(d1.getTime());
									insertStatement.setTimestamp(colIdx+1, sqlTs);
								}
							}else if(dtype == LARGE_STRING_TYPE){
								if(rvalue == null){
									insertStatement.setNull(colIdx+1,Types.VARCHAR);
								}else{
									// databaseType 4 binds a Clob built by DB2LobFactory; every
									// other type binds the text as a plain string.
									if(ConnectionUtil.databaseType==4){
										Clob clobData = DB2LobFactory.createClob(rvalue);
										insertStatement.setClob(colIdx+1, clobData);
									}else if(ConnectionUtil.databaseType==1){
										insertStatement.setString(colIdx+1, rvalue);
									}else {
										insertStatement.setString(colIdx+1, rvalue);
									}
								}
							}else{
								throw new Exception("Unexpected datatype - "+dtype);
							}
						}
				} catch(Exception e){
					// Logs the whole row before rethrowing so the failing values can be seen.
					LOG.log(Level.INFO,"Exception while processing the row values : "+rowValues);
					throw(e);
				}
				totalRowCount++;
				batchRowCount++;
				// The count includes the row just bound; when it reaches batchSize, flushBatch
				// adds that row and executes, e.g. with batchSize 3 the third row's end sends rows
				// one to three.
				if(batchRowCount == batchSize){
					flushBatch();
					batchRowCount = 0;
				}
			}else if(pval.equalsIgnoreCase("xml/s:Schema/")){
				StringBuilder insertTemplate = new StringBuilder(1024);
				StringBuilder createTemplate = new StringBuilder(1024);
				createTemplate.setLength(0);
				LOG.log(Level.INFO,"table name char ==="+tableName);
      	createTemplate.append("CREATE TABLE ");
        createTemplate.append(ConnectionUtil.db_dump);
				createTemplate.append(dotChars);
				// Produces "CREATE TABLE <db_dump>.<table> (", then one column definition per line
				// joined by commas, then a closing " )"; the INSERT gets one ? per column, e.g.
				// "INSERT INTO <db_dump>.t VALUES ( ?,? ) " for two columns.
				createTemplate.append(tableName).append(" (").append(newLineChars);
				insertTemplate.append("INSERT INTO ");
				insertTemplate.append(ConnectionUtil.db_dump);
				insertTemplate.append(dotChars);
				insertTemplate.append(tableName);
				insertTemplate.append(" VALUES ( ");
				for (int i = 0; i < columnNames.size(); i++) {
					if (i != 0) {
						columnList.append(",");
						createTemplate.append(",");
						createTemplate.append(newLineChars);
						insertTemplate.append(",");
					}
					columnList.append(columnNames.get(i));
					createTemplate.append(columnDefinitions.get(i));
					insertTemplate.append("?");
				}
				createTemplate.append(newLineChars);
				createTemplate.append(closingChars);
				createTemplate.append(newLineChars);
				insertTemplate.append(" ) ");
				insertStatement = connection.prepareStatement(insertTemplate.toString());
				// The new statement has no bound row yet, so the first row end must skip addBatch.
				batchCompleted = true;
				columnListChars = columnList.toString().toCharArray();
				// Drop errors are only logged, so a table that does not exist yet does not stop
				// the import; a failing CREATE does.
				if(dropExistingTable){
					String dropTableSQL = "DROP TABLE "+ConnectionUtil.db_dump+"."+tableName+" "; ;
					try{
						DatabaseUtil.executeQuery(connection,dropTableSQL);
					}catch(Exception dex){
						LOG.log(Level.INFO,"Exception",dex);
					}
				}
				DatabaseUtil.executeQuery(connection,createTemplate.toString());
				columnDefinitions.clear();
				// Built from dataTypes, which is index-aligned with attributeNames used when rows
				// are read.
				columnTypeFlags = new int[dataTypes.size()];
				for(int i=0;i<dataTypes.size();i++){
					if("datetime".equalsIgnoreCase(dataTypes.get(i))){
						columnTypeFlags[i] = 1;
					}else	if("boolean".equalsIgnoreCase(dataTypes.get(i))){
						columnTypeFlags[i] = 2;
					}else {
						columnTypeFlags[i] = 0;
					}
				}
			}else if(pval.equalsIgnoreCase("xml/")){
				// At the root end, flushBatch adds and executes the last pending row; with nothing
				// pending it returns at once.
				endTime = System.currentTimeMillis();
				flushBatch();
				LOG.log(Level.INFO,"Time taken : from xml parser  (rows: "+totalRowCount+") "+(endTime-startTime)/1000+"s for table "+tableName);
			}
			// Removes the closing element from the path, e.g. closing z:row turns
			// "xml/rs:data/z:row/" into "xml/rs:data/"; text collected for the element is
			// discarded.
			int indx = elementPath.lastIndexOf(currentQName+"/");
			elementPath = elementPath.substring(0,indx);
			currentElement = "";
			textBuffer.setLength(0);
		}catch(Exception e){
			LOG.log(Level.INFO,"Exception",e);
			throw new SAXException(e);
		}
	}

	/**
	 * Adds the pending bound row to the batch and executes it; returns at once when batchCompleted
	 * shows nothing is pending, so a second call in a row sends nothing.
	 */
	private void flushBatch() throws Exception{
		if(batchCompleted){
			return;
		}
		insertStatement.addBatch();
		insertStatement.executeBatch();
		batchCompleted = true;
	}

	/**
	 * Extends the element path, then, by the resulting path, reads a row's attributes, registers a
	 * column from s:AttributeType, or records type and nullability from its s:datatype child.
	 * Errors are rethrown as a SAXException holding only the message.
	 */
	public final void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException{
		try {
			currentElement = qName.trim();
			textBuffer.setLength(0);
			elementPath += currentElement+"/";
			String atVal = "";
			if(elementPath.equalsIgnoreCase("xml/rs:data/z:row/")){

				rowValues.clear();

				// Values are looked up by schema attribute name, not position, so attribute order
				// within a row does not matter; a missing attribute gives null.
				int max = attributeNames.size();
				for(int i=0;i < max;i++){
					String attrName = attributeNames.get(i);
					String rvalue = attributes.getValue(attrName);

					if("tsid".equalsIgnoreCase(attrName)){
						whereClause.setLength(0);
						whereClause.append(" where tsid="+rvalue);
					}
					// Boolean columns store "true"/"false" as "1"/"0"; any other text passes
					// unchanged, e.g. "yes" stays "yes".
					if(columnTypeFlags[i] == 2){
						if("true".equalsIgnoreCase(rvalue)){
							rvalue = "1";
						}else if("false".equalsIgnoreCase(rvalue)){
							rvalue = "0";
						}
					}
					rowValues.add(rvalue);
				}
			}else if (elementPath.equalsIgnoreCase("xml/s:Schema/s:ElementType/s:AttributeType/")){ //insert query..
				// The table name is fixed on the first AttributeType: the file base name, then
				// replaced by a mapping if one exists, e.g. file Orders.xml gives "orders" and a
				// map entry orders:ord gives "ord".
				if("".equalsIgnoreCase(tableName)){
					tableName = lowerTableName;
					if(tableNameMap.getProperty(tableName) != null){
						tableName = tableNameMap.getProperty(tableName);
					}
					// Only a warning; the long name is still used.
					if(tableName.length() > 25){
						LOG.log(Level.INFO,"WARNING: DBXmlConvertor - tableName '"+tableName+"' excees "+25+" characters. ("+tableName.length()+") ");
					}
					char[] ch4tname = tableName.toCharArray();
				}
				atVal = "";
				// Columns with rs:hidden="true" are left out here, and the next branch skips their
				// s:datatype child too, which keeps the column lists aligned.
				hiddenFlag = attributes.getValue("rs:hidden");
				if(!"true".equalsIgnoreCase(hiddenFlag)){
					atVal = attributes.getValue("name");
					attributeNames.add(atVal);
					// rs:name is preferred for the SQL column, while name is still what row
					// attributes are read by.
					columnName = attributes.getValue("rs:name");
					if(columnName == null) {
						columnName = attributes.getValue("name");
					}
					columnNames.add(columnName);
				}
			}else if (elementPath.equalsIgnoreCase("xml/s:Schema/s:ElementType/s:AttributeType/s:datatype/") && !"true".equalsIgnoreCase(hiddenFlag)){
				atVal = "";
				// Both dt:type and dt:maxLength must be present, since each is lowercased without
				// a null check.
				String dt_type = attributes.getValue("dt:type");
				dt_type = dt_type.toLowerCase().trim();
				String dt_maxLength = attributes.getValue("dt:maxLength");
				dt_maxLength = dt_maxLength.toLowerCase().trim();
				String dt_convert = dataTypeConvertion(dt_type,dt_maxLength);
				Integer ct;
				String cstValue = "";
				cstValue = attributes.getValue("rs:nullable");
				// An absent rs:nullable adds nothing, "true" adds " null ", and any other value is
				// copied as is.
				if(cstValue == null) {
					cstValue = "";
				}else if("true".equalsIgnoreCase(cstValue)){
					cstValue = " null ";
				}

				ct = getColumnTypeAsPerDataType(dt_type,dt_maxLength);
				dataTypes.add(dt_type);
				// E.g. column qty of type int on dialect 0 with rs:nullable="true" gives "qty
				// integer  null ".
				atVal = columnName +" "+dt_convert +" "+cstValue;
				columnDefinitions.add(atVal);
				typeCodes.add(ct);
			}
		}catch(Exception e){
			LOG.log(Level.INFO,"Exception",e);
			throw new SAXException(e.getMessage());
		}
	}

	/**
	 * Maps an XML data type to a binding code by prefix: int, i2, i8 and ui1 give INT_TYPE;
	 * datetime is tested before date because "datetime" also starts with "date"; string, boolean
	 * and bin.hex give STRING_TYPE, or LARGE_STRING_TYPE when maxLength exceeds 4000 on
	 * databaseType 4 or 1; r4, float and number give DOUBLE_TYPE; anything else throws. String
	 * types need a numeric maxLength.
	 */
	protected Integer getColumnTypeAsPerDataType(String dt_type,String dt_maxLength) throws Exception{
		String dt = dt_type.toLowerCase();
		if(!(dt.startsWith("int")||dt.startsWith("i2")||dt.startsWith("i8")||dt.startsWith("ui1"))){
			if( dt.startsWith("datetime") ){
				return DATETIME_TYPE;
			}else if(dt.startsWith("date")){
				return DATE_TYPE;
			}else if((dt.startsWith("string") || dt.startsWith("boolean") || dt.startsWith("bin.hex"))){
				if(Integer.parseInt(dt_maxLength) > 4000){
					// Large strings are only bound separately on DB2 z/OS and Oracle
					if(ConnectionUtil.databaseType == 4 || ConnectionUtil.databaseType == 1){
						return LARGE_STRING_TYPE;
					}
					else{
						return STRING_TYPE;
					}
				}else{
					return STRING_TYPE;
				}
			}else if((dt.startsWith("r4") || dt.startsWith("float") || dt.startsWith("number"))){
				return DOUBLE_TYPE;
			}else{
				throw new Exception("Unknown datatype - " + dt_type);
			}
		}else{
			return INT_TYPE;
		}
	}

	/**
	 * Picks the SQL column type for the dialect set by importItem (0, 1 or 4); an unlisted XML
	 * type, or any other dialect, returns dt_type unchanged. Strings become text above 1000
	 * characters on dialect 0 and clob above 4000 on 1 and 4, e.g. maxLength 2000 gives text,
	 * varchar2(2000) and varchar(2000).
	 */
	public String dataTypeConvertion(String dt_type,String dt_maxLength){
		String convt_type = dt_type;
		switch(dialect){
		case 0://MySQL
			if("int".equals(dt_type)){
				convt_type = "integer";
			}else if("i2".equals(dt_type)){
				convt_type = "integer";
			}else if("i8".equals(dt_type)){
				convt_type = "integer";
			}else if("r4".equals(dt_type)){
				convt_type = "Double(20,4)";
			}else if("float".equals(dt_type)){
				convt_type = "Double(20,4)";
			}else if("number".equals(dt_type)){
				convt_type = "Double(20,4)";
			}else if("string".equals(dt_type)){
				if(Integer.parseInt(dt_maxLength) > 1000){
					convt_type = "text";
				}else{
					convt_type = "varchar("+dt_maxLength+")";
				}
			}else if("datetime".equals(dt_type)){
				convt_type = "datetime";
			}else if("boolean".equals(dt_type)){
				convt_type = "varchar(10)";
			}else if("ui1".equals(dt_type)){
				convt_type = "smallint";
			}else if("bin.hex".equals(dt_type)){
				convt_type = "varchar(30)";
			}
			break;
		case 1://Oracle
			if("int".equals(dt_type)){
				convt_type = "number(10)";
			}else if("i2".equals(dt_type)){
				convt_type = "number(10)";
			}else if("i8".equals(dt_type)){
				convt_type = "number(12)";
			}else if("r4".equals(dt_type)){
				convt_type = "number(20,4)";
			}else if("float".equals(dt_type)){
				convt_type = "number(20,4)";
			}else if("number".equals(dt_type)){
				convt_type = "number(20,4)";
			}else if("string".equals(dt_type)){
				if(Integer.parseInt(dt_maxLength) > 4000){
					convt_type = "clob";
					// Lowered while the schema is read, so every row of a table with such a column
					// is executed on its own.
					batchSize = 1;
				}else{
					convt_type = "varchar2("+dt_maxLength+")";
				}
			}else if("datetime".equals(dt_type)){
				convt_type = "date";
			}else if("boolean".equals(dt_type)){
				convt_type = "varchar(10)";
			}else if("ui1".equals(dt_type)){
				convt_type = "number(5)";
			}else if("bin.hex".equals(dt_type)){
				convt_type = "varchar2(30)";
			}
			break;
		case 4://db2-db2 zOS
		if("int".equals(dt_type)){
			convt_type = "integer";
		 }else if("i2".equals(dt_type)){
			convt_type = "integer";
		 }else if("i8".equals(dt_type)){
			convt_type = "bigint";
		 }else if("float".equals(dt_type)){
			convt_type = "double";
		 }else if("number".equals(dt_type)){
			convt_type = "Double";
		 }else if("r4".equals(dt_type)){
			convt_type = "double";
		 }else if("string".equals(dt_type)){
			if(Integer.parseInt(dt_maxLength) > 4000){
				convt_type = "clob";
			}else{
			convt_type = "varchar("+dt_maxLength+")";
			}
		 }else if("datetime".equals(dt_type)){
			convt_type = "timestamp";
		 }else if("boolean".equals(dt_type)){
			convt_type = "varchar(10)";
		 }else if("ui1".equals(dt_type)){
			convt_type = "integer";
		 }else if("bin.hex".equals(dt_type)){
			convt_type = "varchar(30)";
		 }else if("smallint".equals(dt_type)){
			convt_type = "integer";
		 }
			break;
	}
		return convt_type;
	}

	/**
	 * Collects element text; the buffer is cleared at every start and end tag, and values are read
	 * from attributes only.
	 */
	public final void characters(char[] ch, int start, int length) {
		textBuffer.append(ch, start, length);
	}

	/**
	 * Prepares one import: stores the dialect for type mapping, derives lowerTableName from
	 * fileName minus .xml, opens a connection from ConnectionUtil and parses sourcePath. The
	 * connection is closed in finally whether parsing succeeds or not; errors are logged with the
	 * path and rethrown.
	 */
	public void importItem(String sourcePath,int dialect,String fileName) throws Exception{
		try{
		startTime = System.currentTimeMillis();
			this.dialect = dialect;
			String file2write = sourcePath;
			file2write = file2write.replaceAll(".xml",".sql");
		baseFileName = fileName;
		baseFileName = baseFileName.replaceAll(".xml","");
		lowerTableName = baseFileName.toLowerCase();
			connection = ConnectionUtil.getConnection();
			char[] dbDumpChars = ConnectionUtil.db_dump.toCharArray();
		totalRowCount = 0;
		parseXmlFile(sourcePath, false);
		}catch(Exception e){
			LOG.log(Level.INFO,"Problem in parsing the xml file:"+sourcePath);
			LOG.log(Level.INFO,"Exception",e);
			throw(e);
		}finally{
		 if(connection != null){
		  try{
			 connection.close();
		  }catch(Exception cex){
		  	LOG.log(Level.INFO,"Exception",cex);
		  }
		 }
		}
	}

	/**
	 * Runs every SQL string as one Statement batch and returns the driver's update counts. For
	 * databaseType 1 a session setting is issued first. On SQLException the statements and
	 * exception go to the analysis helpers before rethrowing, and the statement is closed in every
	 * case.
	 */
	public static int[] executeQueryWithoutQueryOptimization(Connection con, ArrayList<String> sqlQuery) throws Exception{
		Statement stmt = null;
		int[] updCounts = null;
		try {
			stmt = con.createStatement();
			if(ConnectionUtil.databaseType == 1){
				stmt.executeQuery("alter session set NLS_SORT=BINARY");
			}
			for (int i = 0, max = sqlQuery.size(); i < max; i++) {
					stmt.addBatch(sqlQuery.get(i));
			}
			updCounts = stmt.executeBatch();
		}catch (SQLException e) {
			LOG.log(Level.INFO,"Exception",e);
			// Analyze the exception
			DatabaseUtil.analyzeBatchQueryError(null,sqlQuery,true);
			DBUtil.analyzeSQLException(con,e);
			throw(e);
		}catch (Exception e) {
			LOG.log(Level.INFO,"Exception",e);
			throw(e);
		}finally{
			try{
				if(stmt!=null){
					stmt.close();
				}
			}catch(Exception e){
				LOG.log(Level.INFO,"Exception",e);
			}
		}
		return updCounts;
	}

	/**
	 * Command-line entry taking a properties file and either an .xml file, imported with
	 * dropExistingTable set, or an .hqd zip archive whose entries are each extracted into
	 * uploadDir and imported by a fresh converter without dropping. A wrong argument count or any
	 * other extension logs usage and exits with status 1.
	 */
	public static void main(String[] args) throws Exception {
		String usage ="Usage: java DBXmlConvertor propfile {my.xml|abc.hqd}";
		String fileSeparater = System.getProperty("file.separator");
		// Run with a standalone connection
		SetupConfig.connection_standalone=true;

		if(args.length != 2) {
			LOG.log(Level.INFO,usage);
			LOG.log(Level.INFO,"Example: java DBXmlConvertor"+" .."+fileSeparater+"RayMedi_HQ"+fileSeparater+"sqlscript"+fileSeparater+"general.properties my.hqd");
			LOG.log(Level.INFO,"         java DBXmlConvertor"+" .."+fileSeparater+"RayMedi_HQ"+fileSeparater+"sqlscript"+fileSeparater+"general.properties my.xml");
			System.exit(1);
		}
		String propFile2Load = args[0];
		String xmlFile2Load  = args[1];
		String outputDirName = "uploadDir";
		String fileName = "";
		Properties inProps = new Properties();
		inProps.load(new FileInputStream(propFile2Load));
		long timeStart = System.currentTimeMillis();
		DBXmlConvertor tdbx = null;
		if(xmlFile2Load.toLowerCase().endsWith(".xml")){
	    File f = new File(xmlFile2Load);
	    fileName = f.getName();
			tdbx = new DBXmlConvertor(inProps);
			tdbx.dropExistingTable = true;
			tdbx.importItem(xmlFile2Load,ConnectionUtil.databaseType,fileName);
		}else if(xmlFile2Load.toLowerCase().endsWith(".hqd")){
			BufferedInputStream in = new BufferedInputStream(new FileInputStream(xmlFile2Load));
			ZipInputStream zipInput = new ZipInputStream( in );
			ZipEntry entry;
			File uploadDir = new File(outputDirName);
			uploadDir.mkdirs();
			while( (entry = zipInput.getNextEntry()) != null){
				long processStartTime = 0;
				long processEndTime = 0;
				String tname = entry.getName();
				// Strips the directory part of the entry name, e.g. "data/t1.xml" gives "t1.xml";
				// a directory entry such as "data/" leaves an empty name and is skipped.
				String newDirName = tname.substring(0,tname.lastIndexOf("/")+1);
				String tname2 = tname.replaceAll(newDirName,"");
				if(!"".equalsIgnoreCase(tname2)){
	    			String tname3 =  outputDirName + File.separator + tname2;
					byte[] writeBuffer = null;
					FileOutputStream out = new FileOutputStream(tname3);
					writeBuffer = new byte[4096];
					// Copies the entry 4096 bytes at a time until read returns -1 at the end of
					// the entry.
					for(int n; ((n = zipInput.read(writeBuffer)) != -1); out.write(writeBuffer,0,n));
					out.close();
					tdbx = new DBXmlConvertor(inProps);
					processStartTime = System.currentTimeMillis();
					tdbx.importItem(tname3, ConnectionUtil.databaseType,tname2);
					processEndTime = System.currentTimeMillis();
					LOG.log(Level.INFO,"File "+tname2+" processed in " + (processEndTime-processStartTime)+ " ms");
				}
			}
			zipInput.close();
			in.close();
		}else{
			LOG.log(Level.INFO,usage);
			System.exit(1);
		}
		long endTime = System.currentTimeMillis();
		long timeRun = endTime - timeStart;
		LOG.log(Level.INFO,"Process in "+timeRun+" ms ");
    }

}
