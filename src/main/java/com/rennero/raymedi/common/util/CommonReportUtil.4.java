package com.rennero.raymedi.common.util;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Types;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Set;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;

public final class CommonReportUtil {

	// CLASS LOGGER
	private static Logger logger = Logger.getLogger("CommonReportUtil.class");
	
	public static boolean isWebReporter = false;
	
	public static int DEFAULT_WR_RETAIL_OUTLET_ID = 1;
	
	
	/**
	 * This method is used for getting the column details of an existing report
	 * @param rs (ResultSet)
	 * @return (String)
	 * @throws Exception
	 */
	private static String getColumnNames(ResultSet rs) throws Exception{
			
			ResultSetMetaData rsMetaData = null;
			int no_cols = 0;
			StringBuilder columnNames = null;
			String columnList = null;
			try{
				rsMetaData = rs.getMetaData();
				no_cols = rsMetaData.getColumnCount();
				columnNames = new StringBuilder();
				columnNames.setLength(0);
				for (int i = 1; i <= no_cols; i++){
					if (columnNames.length()>0)
						columnNames.append(",");
					columnNames.append(rsMetaData.getColumnName(i));
				}
				logger.log(Level.INFO,"Total Column List : "+columnNames);
				if (columnNames.length()>0)
					columnList = columnNames.toString();
			} catch (Exception e) {
				logger.log(Level.INFO,"Exception",e);
				throw e;
			} 
			return columnList;
	}
	
	/**
	 * This method is used for getting the columns for which number format is defined
	 * @param hashTemplateMaster
	 * @param columnList
	 * @return
	 */
	private static HashMap<String, NumberFormat> getNumberFormats(Hashtable hashTemplateMaster, String columnList) {

		String report_fields = columnList;
		String[] arrColumns = report_fields.split(",");
		HashMap<String, NumberFormat> numberFormat = new HashMap<String, NumberFormat>(arrColumns.length);

		String columnName = null;
		String pattern = null;
		DecimalFormat decimalFormat = null;
		// Collect the number format of each column
		int total_columns = arrColumns.length;
		for (int i = 0; i < total_columns; i++) {

			columnName = arrColumns[i];
			// Getting number format
			pattern = (String) hashTemplateMaster.get(columnName+ "_PATTERN");
			if (pattern!=null){
				// creates a DecimalFormat
				decimalFormat = new DecimalFormat(pattern);
				numberFormat.put(columnName.toLowerCase(), decimalFormat);
			}
		}
		return numberFormat;
	}
	
	/**
	 * This method is used for building the XML as per the template format.
	 * 
	 * @param reportDesigner
	 * @param hashTemplate
	 * @param reportId
	 * @param arg_rs
	 * @param reportFields
	 * @param titleList
	 * @param noOfRec
	 * @param numberFormat
	 * @return
	 * @throws Exception
	 */
	private static String buildReportXml(ReportDesigner reportDesigner,Hashtable hashTemplate, String reportId,ResultSet arg_rs, 
			String reportFields,String titleList, int noOfRec, HashMap<String, NumberFormat> numberFormat) 
					throws Exception {

		final String DOUBLE_QUOTE = "\"";
		final String LINE_BREAK = "\r\n";
		final String SPACE = " ";
		
		StringBuilder retXml = new StringBuilder(500);
		retXml.setLength(0);
		try {
			String reportTitle = reportDesigner.getTitle();
			String reportName = getNullCheckedValue(reportTitle);
			if (reportName == null)
				reportName = "";
			
			String[] columns = reportFields.split(",");
			StringBuilder aligns = new StringBuilder(200);
			aligns.setLength(0);
			for (int i = 0; i < columns.length; i++) {
				String value = (String)hashTemplate.get(columns[i]+"_ALIGN");
				if (aligns.length()>0){
					aligns.append(",");
				}
				aligns.append(value);
			}
			String sumColumn = (String) hashTemplate.get("SUM_COLUMN");
			String[] arr_sumColumn = new String[0];
			String rFields_combined = reportFields.toLowerCase();
			// Replace any space to underscore
			rFields_combined = rFields_combined.replaceAll(" ", "_");

			retXml.append("<report id=").append(DOUBLE_QUOTE).append(reportId).append(DOUBLE_QUOTE);
			retXml.append(SPACE);
			retXml.append("name=").append(DOUBLE_QUOTE).append(reportName).append(DOUBLE_QUOTE);
			retXml.append(SPACE);
			retXml.append("rowcount=").append(DOUBLE_QUOTE).append(noOfRec).append(DOUBLE_QUOTE);
			retXml.append(SPACE);
			retXml.append(LINE_BREAK);
			retXml.append("columns=").append(DOUBLE_QUOTE).append(rFields_combined).append(DOUBLE_QUOTE);
			retXml.append(SPACE);
			retXml.append(LINE_BREAK);
			retXml.append("titles=").append(DOUBLE_QUOTE).append(titleList).append(DOUBLE_QUOTE);
			
			if (sumColumn!=null && sumColumn.trim().length()>0){
				retXml.append(SPACE);
				retXml.append(LINE_BREAK);
				retXml.append("sumcolumns=").append(DOUBLE_QUOTE).append(sumColumn.toLowerCase()).append(DOUBLE_QUOTE);
				arr_sumColumn = sumColumn.toLowerCase().split(",");
			}
			if (aligns.length()>0){
				retXml.append(SPACE);
				retXml.append(LINE_BREAK);
				retXml.append("align=").append(DOUBLE_QUOTE).append(aligns.toString().toLowerCase()).append(DOUBLE_QUOTE);
			}
			retXml.append(">");
			retXml.append(LINE_BREAK);

			Hashtable totalValue = new Hashtable(arr_sumColumn.length);
			for (int y = 0; y < arr_sumColumn.length; y++) {
				totalValue.put(arr_sumColumn[y], 0.0);
			}
			String values = null;
			double value = 0;
			String rFields[] = rFields_combined.split(",");
			for (int i = 1; arg_rs.next(); i++) {
				
				retXml.append(LINE_BREAK);
				retXml.append("<row num=").append(DOUBLE_QUOTE + (i) + DOUBLE_QUOTE).append(SPACE);

				for (int k = 0; k < rFields.length; k++) {
					String currentField = rFields[k];
					values = arg_rs.getString(currentField);
					
					if (numberFormat!=null && numberFormat.get(currentField)!=null && values!=null && values.trim().length()>0){
						NumberFormat numberFormatter = (NumberFormat)numberFormat.get(currentField);
							// Formatting number based on defined pattern
							values = numberFormatter.format(Double.parseDouble(values));
					}
					
					// Replacing space to underscore
					String title = currentField.replaceAll(" ", "_");
					String curVal = (values == null) ? "" : values;
					curVal = XmlUtil.escapeXml(curVal);
					retXml.append(title).append("=").append(DOUBLE_QUOTE).append(curVal).append(DOUBLE_QUOTE);
					retXml.append(SPACE);
					if (k%3==0)
						retXml.append(LINE_BREAK);
					if (totalValue.get(currentField) != null) {
						if (curVal != null && curVal.trim().length() > 0) {
							value = (Double) totalValue.get(currentField);
							value = value + Double.parseDouble(arg_rs.getString(currentField));
							totalValue.put(currentField, value);
							// updating total map
						}
					}
				}
				retXml.append("/>");
				retXml.append(LINE_BREAK);
			}

			retXml.append(LINE_BREAK);
			retXml.append("<total");
			retXml.append(SPACE);
			for (String key : (Set<String>) totalValue.keySet()) {
				double totalVal = (Double) totalValue.get(key);
				retXml.append(key);
				retXml.append("=");
				// Appending tag total
				if (numberFormat!=null && numberFormat.get(key)!=null){
					NumberFormat numberFormatter = (NumberFormat)numberFormat.get(key);
					// Formatting number based on defined pattern
					retXml.append(DOUBLE_QUOTE+numberFormatter.format(totalVal)+DOUBLE_QUOTE);
				}
				else{
					retXml.append(DOUBLE_QUOTE + Double.toString(totalVal) + DOUBLE_QUOTE);
				}
				retXml.append(SPACE);
			}
			retXml.append("/>");
			retXml.append(LINE_BREAK);
			String strQuery = reportDesigner.getFilterQueryString();
			if (getNullCheckedValue(strQuery)!=null){
				retXml.append(LINE_BREAK);
				retXml.append("<filter");
				retXml.append(SPACE);
				retXml.append("ajaxquery=");
				retXml.append(DOUBLE_QUOTE+strQuery+DOUBLE_QUOTE);
				retXml.append("/>");
				retXml.append(LINE_BREAK);
			}
			retXml.append(LINE_BREAK);
			retXml.append("</report>");
		} catch (SQLException e) {
			logger.log(Level.INFO,"Exception",e);
			throw e;
		} catch (Exception e) {
			logger.log(Level.INFO,"Exception",e);
			throw e;
		}
		return retXml.toString();
	}

	private static String cachedValue = null;
	private static CustomReportInterface customReport = null;
	
	/**
	 * This method is used for inserting report dynamic procedure value as report fields
	 * 
	 * @param connection_arg
	 * @param tableNames
	 * @param startIndexes
	 * @param reportId
	 * @throws Exception
	 */
	public static void updateDynamicProcedureValues(Connection connection_arg,
			String[] tableNames, String[] startIndexes, int reportId,String retailoutletId)throws Exception {
		updateDynamicProcedureValues(null,connection_arg,tableNames,startIndexes,reportId,retailoutletId,null);
	}
	
	/**
	 * This method is used for inserting report dynamic procedure value as report fields
	 * 
	 * @param request
	 * @param connection_arg
	 * @param tableNames
	 * @param startIndexes
	 * @param reportId
	 * @param retailoutletId
	 * @param controlConnection
	 * @throws Exception
	 */
	public static void updateDynamicProcedureValues(HttpServletRequest request,Connection connection_arg,
			String[] tableNames, String[] startIndexes, int reportId,String retailoutletId,Connection controlConnection)throws Exception {

		ResultSet rs = null;
		Connection connection = null;
		int startIndex = 0;
		try {
			String resourceName = getDataBaseResourceName((controlConnection == null)?connection_arg:controlConnection,reportId,retailoutletId);
			logger.log(Level.INFO,"Resource Name : "+resourceName);
			connection = ConnectionUtil.getConnection(resourceName);
			connection_arg.setAutoCommit(true);
			
			StringBuilder insertQuery = new StringBuilder(250);
			String tmpStr = getLowerVersionOutletFilter(retailoutletId);
			if (tmpStr==null){
				tmpStr = "";
			}
			String reportCodeColumn = "";
			String reportCodeValue = "";
			String reportIdWhere = "";
			
			if (isWebReporter){
				reportCodeColumn = ", RETAIL_OUTLET_ID";
				reportCodeValue = ", "+DEFAULT_WR_RETAIL_OUTLET_ID;
			}
			else{
				if (retailoutletId!=null && retailoutletId.trim().length()>0){
					reportCodeColumn = ", RETAIL_OUTLET_ID";
					reportCodeValue = ", "+retailoutletId;
					reportIdWhere = " where RETAIL_OUTLET_ID = "+retailoutletId;
				}
			}
			// Removing the fields flagged for deletion
			try{
				DatabaseUtil.executeQuery((controlConnection == null)?connection_arg:controlConnection,
						"delete from MED_REPORT_FIELD where 1=1 "+tmpStr+" and MRF_REPORT_ID = "+reportId+" and MRF_TODELETE = 1");
			}
			catch(Exception e){
				logger.log(Level.INFO,"Exception",e);
			}
			int[] maxPositionValues = getMaxPositionAndGroup(connection_arg,reportId,tmpStr,controlConnection);
			int position = maxPositionValues[0];	// Report field position	
			int grpByNo = maxPositionValues[1];		// Actual value
			boolean bSummary = hasSummaryColumns(connection_arg,reportId,tmpStr,controlConnection);
			
			String current_date_function = getCurrentDateFunction();
			String columnName = "";
			Vector finalVector = new Vector(0);
			
			for (int t = 0; t < tableNames.length; t++) {
				Vector columnVector = new Vector();
				String tableName = tableNames[t];
				startIndex = Integer.parseInt(startIndexes[t]); //Last normal field index
				startIndex = startIndex+1;  
				
				// Closing statement
				if (rs!=null){
					try{
						rs.close();
						rs = null;
					}
					catch(Exception e){
						logger.log(Level.INFO,"Exception",e);
					}
				}
				
				String strQuery = "select * from "+tableName+reportIdWhere;
				rs = DatabaseUtil.getResultSet(connection,strQuery);
				ResultSetMetaData rsMetaData = rs.getMetaData();
				int no_cols = rsMetaData.getColumnCount();
				for (int i = startIndex; i <= no_cols; i++) {
					columnName = rsMetaData.getColumnName(i);
					boolean isCurrency = true;
					int columnType = rsMetaData.getColumnType(i);
					String dataType = "N";
					if (columnType==Types.VARCHAR){
						dataType = "T";
					}
					
					// Checking column type
					if (CommonReportUtil.isPercentageColumn(tableName)) {   //If table name contains "PERC"
						isCurrency = false;
					} else if ("T".equalsIgnoreCase(dataType)) {
						isCurrency = false;
					}
					
					// Converting column name over here
					String rCol = columnName;
					if (CommonReportUtil.isPercentageColumn(tableName)) {
						rCol = rCol + " %";
					}
					
					String title = rCol;	//Report title
					
					boolean summaryColumn = bSummary;
					String realName = columnName;
					String tabName = tableName;
					String defaultQuoteChar = "";
					String closeQuote = "";
					// Database type 2 quotes identifiers with brackets
					if (ConnectionUtil.databaseType == 2){
						defaultQuoteChar = "[";
						closeQuote = "]";
					}
					else{
						defaultQuoteChar = "\"";
						closeQuote = "\"";
					}
					
					String realCols = tabName+"."+defaultQuoteChar+realName+closeQuote;
					
					// Here column will be calculated as total group
					// For percentage columns no need of regrouping
					if (summaryColumn){
						
						// Check not perc, not outlet for normal columns alone
						if (!isPercentageColumn(tabName)){
							
							// Check need for grouping for the currency columns with normal names
							if (!isRetailOutletColumn(realName)){
								if ("N".equals(dataType)){		// Based on datatype setting it as numeric 
									realCols = "sum("+tabName+"."+defaultQuoteChar+realName+closeQuote+")";
								}
							}
						}
					}
					
					// Here incrementing groupby value manually
					// For outlet
					// For percentage columns
					// For string group
					boolean groupColumn = false;
					if (bSummary){
						if (isPercentageColumn(tableName) || isRetailOutletColumn(realName) ||
								"T".equals(dataType)){
							groupColumn = true;
							grpByNo++;
						}
					}
					String customFormatter = "null";
					if (!isRetailOutletColumn(realName)){
						if (reportId==670){
							customFormatter = "'ZeroNumberFormatter'";
						}
						else { 
							 customFormatter = "'SimpleCurrencyDecorator'";
						}
					}
					insertQuery.append("insert into MED_REPORT_FIELD (MRF_REPORT_ID,MRF_COLUMN,MRF_TITLE,MRF_TITLE_DEFAULT,MRF_ORDERBY,MRF_POSITION,");
					insertQuery.append("MRF_WIDTH,MRF_GROUP,MRF_TOTAL,MRF_COUNT,MRF_GROUPTOTALALL,MRF_HIDE,MRF_PRINT_HIDE,MRF_TYPE, ");
					insertQuery.append("MRF_SELECTED_FIELD,MRF_HIDE_ALLOW,MRF_GROUP_ALLOW,MRF_TOTAL_ALLOW, ");
					insertQuery.append("MRF_GRPTOTAL_ALLOW,MRF_COUNT_ALLOW,MRF_FORMULA,MRF_FILTER, ");
					insertQuery.append("MRF_FLDNAMES,MRF_TABNAME,MRF_KEYFIELD,MRF_GROUPBY,MRF_WHEREKEYFIELD, ");
					insertQuery.append("MRF_TODELETE,MRF_NUMERIC_FIELD,MRF_COLUMN_REMOVED,MRF_EDIT_DT,MRF_GROUPTOT_DISP,");
					insertQuery.append("MRF_DECORATOR").append(reportCodeColumn).append(") values ");
					insertQuery.append("(").append(reportId).append(", '").append(realCols).append("', '").append(title).append("',");
					insertQuery.append("'").append(title).append("',0,").append(position);
					insertQuery.append(",15,0,").append(isCurrency?1:0).append(",0,0,0,0,'").append(dataType);
					insertQuery.append("',1,0,0,").append(isCurrency?1:0).append(",0,0,1,0,'");
					insertQuery.append("','','',").append(groupColumn?grpByNo:0).append(",'',");
					insertQuery.append("1,2,0,").append(current_date_function).append(",0,");
					insertQuery.append(customFormatter);
					insertQuery.append(reportCodeValue);
					insertQuery.append(") ");
					
					DatabaseUtil.executeQuery((controlConnection == null)?connection_arg:controlConnection,insertQuery.toString());
					insertQuery.setLength(0);
					position++;
					columnVector.add(realCols);
					
				}
				finalVector.add(columnVector);
			}
			if (request != null){
				request.setAttribute("ret_view_columns",finalVector);
			}
		} catch (Exception e) {
			logger.log(Level.INFO,"Exception",e);
			throw e;
		} finally {
			if (connection!=null){
				connection.close();
			}
			if (rs != null) {
				try {
					rs.close();
				} catch (Exception e) {
					logger.log(Level.SEVERE, "exception ", e);
				}
			}
			connection_arg.setAutoCommit(false);
		}
	}
	
	/**
	 * This method is used for getting maximum field group and field positions
	 * @param connection_arg
	 * @param reportId
	 * @param tmpStr
	 * @return
	 */
	private static int[] getMaxPositionAndGroup(Connection connection_arg,int reportId,String tmpStr,Connection controlConnection){
		
		ResultSet rs = null;
		int[] maxPositionValues = new int[2];
			try {
				rs = DatabaseUtil.getResultSet((controlConnection == null)?connection_arg:controlConnection,"select max(MRF_POSITION),max(MRF_GROUPBY) from MED_REPORT_FIELD where MRF_REPORT_ID = "+reportId+" "+tmpStr);
				 if (rs.next())  {
					 maxPositionValues[0] = rs.getInt(1)+11;
					 maxPositionValues[1] = rs.getInt(2)+1;
				 }
				 DatabaseUtil.closeStatement(rs);
				 rs = null;
			} catch (Exception e) {
				logger.log(Level.INFO,"Exception",e);
			} 
			finally{
				if (rs!=null){
					try{
						DatabaseUtil.closeStatement(rs);
					}
					catch(Exception e){
						logger.log(Level.SEVERE, "exception ", e);
					}
				}
			}
			return maxPositionValues;
	}
	
	/**
	 * This method is used for checking whether the given name contains PERC
	 * @param aColumn
	 * @return
	 */
		private static boolean isPercentageColumn(String aColumn){
			boolean result = false;
			if (aColumn.toUpperCase().indexOf("PERC")>=0){
				result = true;
			}
			return result;
		}
		
		/**
		 * This method is used for checking summary columns available or not
		 * @param connection_arg
		 * @param reportId
		 * @param whereStr
		 * @param controlConnection
		 * @return
		 */
		private static boolean hasSummaryColumns(Connection connection_arg,int reportId,String whereStr,Connection controlConnection){
			boolean bSummary = false;
			ResultSet rs = null;
			StringBuilder strQuery = new StringBuilder(250);
			try {
				String concatFunction = "";
				if (!isWebReporter){
					concatFunction = "UCASE";
				}
				else{
					concatFunction = "UPPER";
				}
				strQuery.append("select count('X') from MED_REPORT_FIELD where (").append(concatFunction).append("(MRF_COLUMN) like 'SUM%' or ");
				strQuery.append(concatFunction).append("(MRF_COLUMN) like 'COUNT(%' or ").append(concatFunction).append("(MRF_COLUMN) like 'COUNT (%') and MRF_SELECTED_FIELD <> 0 and ");
				strQuery.append("(MRF_FORMULA <> 1 or MRF_FILTER<>1) and MRF_REPORT_ID = ").append(reportId).append(" ");
				strQuery.append(whereStr);
				rs = DatabaseUtil.getResultSet((controlConnection == null)?connection_arg:controlConnection,strQuery.toString());
				strQuery.setLength(0);
				 if (rs.next())  {
					bSummary = (rs.getInt(1)>0)?true:false;
				 }
				 DatabaseUtil.closeStatement(rs);
				 rs = null;
			} catch (Exception e) {
				logger.log(Level.INFO,"Exception",e);
			} 
			finally{
				if (rs!=null){
					try{
						DatabaseUtil.closeStatement(rs);
					}
					catch(Exception e){
						logger.log(Level.SEVERE, "exception ", e);
					}
				}
			}
			return bSummary;
		}
		
		
		/**
		 * This method is used for checking whether the given column name contains RETAIL_OUTLET_ID
		 * @param aColumn
		 * @return
		 */
			private static boolean isRetailOutletColumn(String aColumn){
				boolean result = false;
				if (aColumn.toUpperCase().indexOf("RETAIL_OUTLET_ID")>=0){
					result = true;
				}
				return result;
			}
	
	/**
	 * This method is used for getting the current date function of the configured database type
	 * 
	 * @return
	 */
	private static String getCurrentDateFunction(){
		int dbType = ConnectionUtil.databaseType;
	    String dateFunc = "getdate()";
	    switch(dbType){
			case 2:
				dateFunc = "getdate()";
				break;
			case 1:
				dateFunc = "sysdate";
				break;
			case 0:
				dateFunc  = "now()";
				break;
			case 4:
				dateFunc = "sysdate";
				break;
		}
		return dateFunc;
	}
	
	/**
	 * This method is used for getting initial category position for the given
	 * reportid
	 * 
	 * @param connection_arg
	 * @param reportId
	 * @param tmpStr
	 * @return
	 */
	public static int getInitialCatFldPosition(Connection connection_arg,
			int reportId,String tmpStr,Connection controlConnection) throws Exception{

		ResultSet rs = null;
		int initialCatFldPos = 0;
		try {
			String strQuery =	" select max(MRF_POSITION) from MED_REPORT_FIELD where 1 = 1 "+tmpStr+
								" and MRF_REPORT_ID = "+reportId;
			rs = DatabaseUtil.getResultSet((controlConnection == null)?connection_arg:controlConnection,strQuery+" and MRF_KEYFIELD is not null"+
						"\tand MRF_TABNAME <> 'MED_CATEGORY_DTL' and MRF_HEADER_ID = 0 ");
								
			if (rs.next()) {
				initialCatFldPos = rs.getInt(1);
			}
			DatabaseUtil.closeStatement(rs);
			rs = null;
		} catch (Exception e) {
			logger.log(Level.INFO,"Exception",e);
			throw e;
		} 
		finally{
			if (rs!=null){
				DatabaseUtil.closeStatement(rs);
				rs = null;
			}
		}
		return initialCatFldPos;
	}
	
	/**
	 * This method is used for checking whether any group field is available or
	 * not
	 * 
	 * @param connection
	 * @param reportId
	 * @param tmpStr
	 * @return
	 */
	public static boolean checkGroupColumnAvailability(Connection connection,
			int reportId,String tmpStr) throws Exception {
		ResultSet rs = null;
		StringBuilder strQuery = new StringBuilder(100);
		boolean isGroup = false;
		try {
			
			strQuery.append("select 'X' X from MED_REPORT_FIELD where 1=1 ").append(tmpStr);
			strQuery.append(" and MRF_REPORT_ID = ").append(reportId).append(" and MRF_GROUPBY <> 0");
			strQuery.append(" and (MRF_SELECTED_FIELD <> 0 and MRF_COLUMN_REMOVED <> 1)");
			strQuery.append(" and MRF_HEADER_ID = 0 ");
									
			rs = DatabaseUtil.getResultSet(connection, strQuery.toString());
			if (rs.next()) {
				isGroup = true;
			}
			DatabaseUtil.closeStatement(rs);
			rs = null;
		} catch (Exception e) {
			logger.log(Level.INFO,"Exception",e);
			throw e;
		} 
		finally{
			if (rs!=null){
				DatabaseUtil.closeStatement(rs);
				rs = null;
			}
		}
		return isGroup;
	}
	
}
