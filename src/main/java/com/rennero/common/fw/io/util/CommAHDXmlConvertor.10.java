package com.rennero.common.fw.io.util;

import com.rennero.raymedi.common.util.Base64Util;
import com.rennero.raymedi.common.util.CommonUtil;
import com.rennero.raymedi.common.util.ConnectionUtil;
import com.rennero.raymedi.common.util.DBUtil;
import com.rennero.raymedi.common.util.DatabaseUtil;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.webmacro.Context;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class CommAHDXmlConvertor extends DefaultHandler {
	private static Logger logger = Logger.getLogger("CommAHDXmlConvertor.class");
	private HashMap<String, Pattern> patternCache = new HashMap<String, Pattern>();
	private String currentElement, segmentName = "", currentPath = "";
	private boolean hasError;
	private String schemaName;
	private long startTime;
	private int databaseType;
	private ArrayList<String> xmlColumns, ciColumns, dbColumns, defaultValues, dbDataTypes, inTypes;
	private ArrayList<String> dbDataFormats, primaryKeyInfo; 
	private ArrayList<Integer> indexValues;
	private ArrayList<String> columnDatatypes;
	private ArrayList<String> dbDataSizes;
	private HashMap<String, Object> queryTemplates;
	private StringBuilder textBuffer;
	private Integer insertedCount;
	private String displayType;
	private boolean dropTable, deleteTable;
	private HashMap<String, HashMap<String, ArrayList<String>>> columnMetaData;
	private HashMap<String, HashMap<String, String>> dbRowValues;
	private HashMap<String, HashMap<String, Object>> objectCache;
	private String processType;
	private HashMap<String, String> metaData; 
	private HashMap<String, String> columnAliases;
	private String pstmtQuery;
	private PreparedStatement insertStatement, updateStatement;
	private boolean freshDeleteStmt, freshUpdateStmt;
	private Context webMacroContext;
	private ArrayList<String> rowValues2;
	private String formatVersion, fileExtnType;

	private static String defaultValueTable = "";
	private static String defaultValueColumn = "";
	private static String defaultValueData = "";
	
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
			indexValues = (ArrayList<Integer>) objectCache.get(currentPath).get("strSchemaDatatypeInInt");
			dropTable = (Boolean) objectCache.get(currentPath).get("do_drop_table");
			pstmtQuery = (String) objectCache.get(currentPath).get("pstmt_query");
			primaryKeyInfo = (ArrayList<String>) objectCache.get(currentPath).get("dbPrimaryKeyInfo");
			String rowValueIdentifier = columnMetaData.get(currentPath).get("segInfo").get(4);
			int xmlColumnsSize = xmlColumns.size();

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

			if(hasError) {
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
					inType = Integer.parseInt(inTypes.get(i));
				}
				catch(Exception e) {
					inType = 0;
				}
				
				if(inType == 1) {
					if(hasError) {
						if(!dataInfo.containsKey(ciColumns.get(i))) {
							throw new java.lang.Exception("Column >>>> " + ciColumns.get(i) + " is not present in the Row ".toString());
						}
					}
				}
				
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
					columnValue = metaData.get(xmlColumns.get(i));
				}
				
				if(inType == 4) {
					columnValue = defaultValues.get(i);
				}
				
				if(inType == 3) {
					columnValue = dbRowValues.get(rowValueIdentifier).get(dbColumns.get(i));
				}

				if(inType == 6 || inType == 8) {
					if(columnValue == null || "".equalsIgnoreCase(columnValue.trim())) {
						insertedCount += 1;
						throw new SAXException(" This column " + ciColumns.get(i) + " is MANDATORY COLUMN :Check row number : " + insertedCount);
					}
				}

				if(inType == 7 || inType == 8) {
					columnValue = getValueListType(columnValue, defaultValues.get(i));
				}
				
				if("1".equalsIgnoreCase(processType) || "2".equalsIgnoreCase(processType)) {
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
					
					if(rem != null && rem.length() > 0) {
						maxLength = Integer.parseInt(rem);
					}
					String dbDataType = dbDataTypes.get(i);
					String dbDataFormat = dbDataFormats.get(i);
					Pattern pat = null;

					if(columnValue != null && !"".equalsIgnoreCase(columnValue.trim())) {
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
					throw new SAXException(e.getMessage() + ":Column Is : "+ ciColumns.get(i) + " : Check Row Number : " + insertedCount);
				}
				
				if("3".equalsIgnoreCase(this.processType) || "4".equalsIgnoreCase(this.processType)) {
					this.webMacroContext.put(xmlColumns.get(i), columnValue);
				}
				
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
		String columnValueInside;
		
		if(columnValue != null) {
			columnValueInside = columnValue.toUpperCase();
		}
		else {
			return "";
		}
		
		String dummy = new StringBuilder("|").append(defaultValues).append("|").toString();
		String dummyInside = dummy.toUpperCase();
		if(dummyInside.toUpperCase().contains(new StringBuilder("|").append(columnValueInside.toUpperCase()).append("=").toString())) {
			String dummyIn = dummy.substring(dummyInside.indexOf("|" + columnValueInside.toUpperCase() + "=") + 1);
			columnValueInside = dummyIn.substring(dummyIn.indexOf('=') + 1, dummyIn.indexOf('|'));
		}
		else {
			new Exception(new StringBuilder(" unsupported value: for intype type(7):").append(columnValueInside).toString());
		}

		return columnValueInside;
	}
	
	public String dataTypeConvertion(String dataType, String size) {
		String converedType = dataType;
		List<String> varchar = Arrays.asList("varchar", "char", "string", "binary", "varchar2", "nvarchar", "nchar", "text", "ntext");
		List<String> integer = Arrays.asList("float", "numeric", "number", "double", "r4");
		List<String> smallInt = Arrays.asList("int", "smallint", "bigint", "tinyint", "i2", "i8");

		if(size == null || "".equalsIgnoreCase(size)) {
			size = "10";
		}

		switch(databaseType) {
			case 0 : // MySQL
				if(smallInt.contains(dataType.toLowerCase())) {
					converedType = "integer";
				}
				else if(integer.contains(dataType.toLowerCase())) {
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
				else if(integer.contains(dataType.toLowerCase())) {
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
				else if(integer.contains(dataType.toLowerCase())) {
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
				else if(integer.contains(dataType.toLowerCase())) {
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

	@Override
	public final void characters(char[] inputBuffer, int offset, int len) {
		textBuffer.append(inputBuffer, offset, len);
	}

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
		Statement statement = null;
		
		try {
			statement = connection.createStatement();

			// Oracle
			if(databaseType == 1) {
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
		for(String currentPath : columnMetaData2.keySet()) {
			String segmentName = columnMetaData2.get(currentPath).get("segInfo").get(1);
			
			if(segmentName.equalsIgnoreCase(defaultValueTable)) {
				if (mapPosition.get(defaultValueTable + "," + defaultValueColumn) == null) {
					continue;
				}

				int index = mapPosition.get(defaultValueTable + "," + defaultValueColumn).intValue();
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
		
		segementArray.add(0, dataInfo2.get("sqlQuery"));
		segementArray.add(1, dataInfo2.get("TARGET_TABLE"));
		segementArray.add(2, dataInfo2.get("processType"));
		segementArray.add(3, dataInfo2.get("PostingDB"));
		segementArray.add(4, "");
		segementArray.add(5, dataInfo2.get("MIG_TYPE"));
		segementArray.add(6, null);
		columnMetaData.put("segInfo", segementArray);
		columnMetaData2.put(currentPath2, columnMetaData);
	}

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
}
