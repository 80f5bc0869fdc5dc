/*
 * Serves report requests whose body is JSON, and builds report SQL or runs a report's configured
 * stored procedure. processRequest reads the body into a map and takes the outlet id from
 * productId, defaulting to "5". Module id "1024" writes the names of LOV columns whose lookup
 * query fails to run. Module id "1023" loads report metadata, may run the procedure through
 * runProcedure, and then writes the SQL from SQLUtil.getQuery. The helpers share state through
 * request attributes such as procedure_arg, catQuery, xreportcolfilter_ht, outlet_filter_column
 * and is_cs. processProcedure runs a procedure without a request, reading its settings from
 * SR_REPORT_BASE instead.
 */
package com.rennero.raymedi.commonweb.util;

import com.rennero.raymedi.common.util.CommonReportUtil;
import com.rennero.raymedi.common.util.ConnectionUtil;
import com.rennero.raymedi.common.util.DatabaseUtil;
import com.rennero.raymedi.common.util.JSONUtil;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.PrintWriter;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.ResultSet;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Pattern;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.json.JSONObject;

public class CommonReportTestHelper {
	/**
	 * The logger is looked up by the literal string shown, so its name carries the ".class" text
	 * rather than the class's full name.
	 */
	private static final Logger logger = Logger.getLogger("CommonReportTestHelper.class");
	/**
	 * Matches a comma-separated list where each item is a single-quoted string or a bare token of
	 * word characters, dots and hyphens, with optional spaces around it. Inside quotes a quote is
	 * written as two quotes and a backslash is not allowed. For example "'A', 12, x.y" matches,
	 * while "a b" fails because two tokens are not separated by a comma. getLovQuery applies it to
	 * srcStr before srcStr goes into an IN list.
	 */
	private static final Pattern IN_LIST_PATTERN = Pattern.compile(
			"\\s*(?:'(?:[^'\\\\]|'')*'|[\\w.\\-]+)\\s*(?:,\\s*(?:'(?:[^'\\\\]|'')*'|[\\w.\\-]+)\\s*)*");

	/**
	 * Every member is static, so the class is never instantiated.
	 */
	private CommonReportTestHelper() {
	}
	
	/**
	 * Opens one connection, passes it to every helper the request reaches, and closes it in the
	 * outer finally. Failures in the "1023" path write {"error":"1"}. Failures anywhere else are
	 * only logged, so the response may carry no body.
	 */
	public static void processRequest(HttpServletRequest request, HttpServletResponse response) {
		Connection connection = null;
		Map params = null;
		try {
			connection = ConnectionUtil.getConnection();
			response.setContentType("application/json");
			// Default outlet id, used unless the body supplies a non-blank productId.
			String retailOutletId = "5";
			StringBuilder builder = new StringBuilder();
			String aux = "";
			// The body is read line by line and the line breaks are dropped, which JSON parsing
			// does not need. It is parsed only when something was read.
			BufferedReader reader = request.getReader();
			while ((aux = reader.readLine()) != null) {
				builder.append(aux);
			}
			if (builder.length() > 0) {
				JSONObject json = new JSONObject(builder.toString());
				params = JSONUtil.getHashMap(json);
			}
			// Reset to "0" for each request. runProcedure sets it to "1" when it substitutes PARA
			// placeholders from the request.
			request.setAttribute("procedure_arg", "0");
			String subReport = request.getParameter("sub");
			if ("yes".equalsIgnoreCase(subReport)) { 
				request.setAttribute("sub", "yes"); 
			}
			String popUp = request.getParameter("popup");
			if ("true".equalsIgnoreCase(popUp)) { 
				request.setAttribute("popup", "true"); 
			}
			String moduleId = (String)params.get("moduleid");
			String reportIdString = (String)params.get("reportId");
			String productId = (String)params.get("productId");
			if(productId != null && productId.trim().length() > 0) {
				// Parsing as a long and printing it again normalises the id, so " 007 " becomes
				// "7". A non-numeric value throws, and the outer catch only logs it.
				retailOutletId = String.valueOf(Long.parseLong(productId.trim()));
			}
			// Both attributes receive the same outlet id, which later calls read back from the
			// request.
			request.setAttribute("low_version_outlet", retailOutletId);
			request.setAttribute("productId", retailOutletId);
			String loginId = (String)request.getSession().getAttribute("LOGIN_ID");
			// LOV check: the response body is the concatenated names of fields whose LOV query
			// fails, an empty string when every query runs, or "-1" on error.
			if ("1024".equals(moduleId)) {
				String lovStr = getLovColumns(request, connection, Integer.parseInt(reportIdString), loginId, retailOutletId);
				response.setContentType("text/html; charset=UTF-8");
				response.setCharacterEncoding("UTF-8");
				PrintWriter out = response.getWriter();
				if (lovStr != null) {
					out.print(lovStr);
				} else {
					out.print("-1");
				}
				out.close();
			} else {
				// Normal flow
				ResultSet resultSet1 = null;
				ResultSet resultSet2 = null;
				try {
					params.get("sort");
					params.get("filters");
					params.get("sumFilters");
					int reportId = Integer.parseInt((String)params.get("reportId"));
					String DIPSQuery = (String)params.get("dipsQry");
					// The lower-version outlet filter is only used to build the category join
					// below.
					String lowerOutletId = CommonReportUtil.getLowVersionOutlet(request, connection);
					String lowerOutletFilter = CommonReportUtil.getLowerVersionOutletFilter(lowerOutletId);
					StringBuilder builderF = new StringBuilder();
					builderF.setLength(0);
					if (DIPSQuery != null && DIPSQuery.trim().length() > 0) {
						builderF.append(DIPSQuery);
					}
					params.get("invtype");
					// The body's value holds unless the "1023" branch finds a metadata row, in
					// which case the presence of procedure text decides it.
					String isProcedureReport = (String)params.get("isProcedureReport");
					Hashtable calFilters = new Hashtable<>();
					if ("1023".equals(moduleId)) {
						int category = 0;
						String procedure;
						// Reads the procedure text and the category flag, which ISNULL turns into
						// 0 when absent. When no row exists, category stays 0 and
						// isProcedureReport keeps its body value.
						resultSet2 = DatabaseUtil.getResultSet(connection, "select mrb_Procedure,ISNULL(mrf_category_id,0) from med_report_base " +
								"where MRB_ID =" + reportId + " and  retail_outlet_id = " + retailOutletId);
						if (resultSet2.next()) {
							procedure = resultSet2.getString(1);
							category = resultSet2.getInt(2);
							if (procedure != null && procedure.trim().length() > 0) {
								isProcedureReport = "TRUE";
							} else {
								isProcedureReport = "FALSE";
							}
						}
						resultSet2.close(); resultSet2 = null;
						// A category join is built only for category 1. A catQuery already on the
						// request is reused instead of rebuilding it.
						if (category == 1) { // Category is present
							String catJoinStr = (String)request.getAttribute("catQuery");
							if (catJoinStr == null) {
								catJoinStr = CommonReportUtil.getCategoryJoinQueryString(request, connection, reportId, lowerOutletFilter, null, null);
							}
							// Only a non-null join is stored, and storing it also sets the
							// group-add flag to "false".
							catJoinStr = CommonReportUtil.getNullCheckedValue(catJoinStr);
							if (catJoinStr != null) {
								request.setAttribute("navigation.disable_commongroupadd", "false");
								request.setAttribute("catQuery", catJoinStr);
							}
						}
						// Called for the request attributes it sets, such as xreportcolfilter_ht
						// and outlet_filter_column; its returned string is not used here.
						buildFilterNames(request, connection, reportId, retailOutletId);
					}
					// Call procedure execution
					if ("TRUE".equalsIgnoreCase(isProcedureReport)) {
						if ("1023".equals(moduleId)) {
							String procedure = null;
							String viewName = null;
							String fixedCol = null;
							String paramList = null;
							String paramCheckList = null;
							// Reads the same row again for the columns runProcedure needs: view
							// names, fixed columns and the two parameter lists.
							resultSet1 = DatabaseUtil.getResultSet(connection, "select mrb_Procedure,Mrb_FixedCol,Mrb_RetViewName,Mrb_Param_List,"
									+ "Mrb_Param_Check_List from med_report_base where mrb_id=" + reportId + " and retail_outlet_id = " + retailOutletId);
							if (resultSet1.next()) {
								procedure = resultSet1.getString("mrb_Procedure");
								fixedCol = resultSet1.getString("Mrb_FixedCol");
								viewName = resultSet1.getString("Mrb_RetViewName");
								paramList = resultSet1.getString("Mrb_Param_List");
								paramCheckList = resultSet1.getString("Mrb_Param_Check_List");
							}
							resultSet1.close(); resultSet1 = null;
							// Passing the request lets runProcedure fill PARA placeholders and
							// listed parameters from request values. reportCon is null, so the
							// database resource is resolved through this connection.
							CommonReportTestHelper.runProcedure(connection, reportId, procedure, viewName, fixedCol, request, retailOutletId, null, paramList, paramCheckList);
						}
					}
					// The SQL text is written back as the response. calFilters is still empty at
					// this point, and "error" is written when getQuery returns null.
					if ("1023".equals(moduleId)) {
						response.setContentType("text/html; charset=UTF-8");
						response.setCharacterEncoding("UTF-8");
						PrintWriter out = response.getWriter();
						String reportQry = null;
						reportQry= SQLUtil.getQuery(connection, reportId,
								null, null, null, calFilters, request, false);
						if(reportQry != null) { 
							out.print(reportQry); 
						}else{ 
							out.print("error"); 
						}
						out.close();
					}
				} catch (Exception e) {
					// The inner catch answers with a small JSON error object. A failure while
					// writing that answer is only logged.
					logger.log(Level.INFO, "Exception :: ", e);
					try{
						PrintWriter out = response.getWriter();
						out.write("{\"error\":\"1\"}");
					} catch(IOException ie) {
						logger.log(Level.INFO, "Exception :: ", ie);
					}
				}finally {
					// On the normal path the result sets were already closed and nulled, so this
					// only closes a set left open by an exception.
					try {
						if (resultSet1 != null) { resultSet1.close(); }
						if (resultSet2 != null) { resultSet2.close(); }
					} catch (Exception e) {
						logger.log(Level.INFO, "Exception :: ", e);
					}
				}
			}
		} catch (Exception e) {
			logger.log(Level.INFO, "Exception :: ", e);
		} finally {
			try {
				if (connection != null) { connection.close(); }
			} catch (Exception e) {
				logger.log(Level.INFO, "Exception :: ", e);
			}
		}
	}
	
	/**
	 * Convenience overload: the same connection is used both to read the settings and to run the
	 * procedure.
	 */
	public static boolean processProcedure(Connection connection, int reportId, String retailOutletId)
	throws Exception {
		return processProcedure(connection, reportId, retailOutletId, null);
	}
	/**
	 * When con1 is given, it is used to read SR_REPORT_BASE and to resolve the database resource
	 * name. connection still gets the auto-commit changes and the dynamic-value update. Returns
	 * runProcedure's result, or false when no settings row exists; exceptions are logged and
	 * rethrown.
	 */
	public static boolean processProcedure(Connection connection, int reportId, String retailOutletId, Connection con1)
			throws Exception {
		ResultSet resultSet1 = null;
		try {
			String procedure = null;
			String viewName = null;
			String fixedCol = null;
			String strParamList = null;
			String strParamCheckList = null;
			if (con1 != null) {
				resultSet1 = DatabaseUtil.getResultSet(con1, "select PROCEDURE_REPORT, PROCEDURE_VIEW_NAME, "
						+ "PROCEDURE_FIXED_COLUMN,PARAM_LIST,PARAM_CHECK_LIST from SR_REPORT_BASE where REPORT_ID = "
						+ reportId + " and RETAIL_OUTLET_ID = " + retailOutletId);
			} else {
				resultSet1 = DatabaseUtil.getResultSet(connection, "select PROCEDURE_REPORT, PROCEDURE_VIEW_NAME, "
						+ "PROCEDURE_FIXED_COLUMN,PARAM_LIST,PARAM_CHECK_LIST from SR_REPORT_BASE where REPORT_ID = "
						+ reportId + " and RETAIL_OUTLET_ID = " + retailOutletId);
			}
			if (resultSet1.next()) {
				procedure = resultSet1.getString("PROCEDURE_REPORT");
				viewName = resultSet1.getString("PROCEDURE_VIEW_NAME");
				fixedCol = resultSet1.getString("PROCEDURE_FIXED_COLUMN");
				strParamList = resultSet1.getString("PARAM_LIST");
				strParamCheckList = resultSet1.getString("PARAM_CHECK_LIST");
				// The settings row is closed before the procedure runs so it is not held open
				// meanwhile. Setting it to null keeps the finally block from closing it a second
				// time.
				DatabaseUtil.closeStatement(resultSet1);
				resultSet1 = null;
				// With no request, PARA substitution is skipped and any listed parameter in the
				// call is replaced by an empty string.
				return runProcedure(connection, reportId, procedure, viewName, fixedCol, null, retailOutletId, con1,
						strParamList, strParamCheckList);
			}
		}catch(Exception e) {
			logger.log(Level.INFO, "Exception :: ", e);
			throw e;
		} finally {
			if (resultSet1 != null) { DatabaseUtil.closeStatement(resultSet1); }
		}
		return false;
	}
	
	/**
	 * Splits the procedure text into batches and runs each batch on a separate connection obtained
	 * for the report's database resource. Afterwards, when views and fixed columns are configured,
	 * it updates their dynamic values. Returns true on success. Returns false for the two error
	 * messages it tolerates and rethrows every other error.
	 */
	private static boolean runProcedure(Connection connection, int reportId, String procedure, String viewName, String fixedCol,
			HttpServletRequest request, String retailOutletId, Connection reportCon, String strParamList,
			String strParamCheckList) throws Exception {
		String strExecute = procedure;
		// Line breaks become spaces so that a GO on its own line sits between spaces and the split
		// below finds it. Upper-casing makes the later PARA, EXEC and GO matches independent of
		// case. For example "exec a\ngo\nexec b" becomes "EXEC A GO EXEC B", which splits into
		// "EXEC A" and "EXEC B".
		strExecute = strExecute.replaceAll("\n"," ");
		strExecute = strExecute.replaceAll("\r"," ");
		strExecute = strExecute.toUpperCase();
		logger.log(Level.INFO," Procedure :::: " + strExecute);
		Pattern p = Pattern.compile(" GO ");
		String[] arrStatements = p.split(strExecute);
		Connection procConn = null;
		String resourceName = null;
		try {
			// Auto-commit stays on while the batches run. The finally block turns it off again,
			// including on the early return when no views are configured.
			connection.setAutoCommit(true);
			resourceName = CommonReportUtil.getDataBaseResourceName((reportCon == null ? connection : reportCon),
					reportId, retailOutletId);
			procConn = ConnectionUtil.getConnection(resourceName);
			for (int innerCount = 0; innerCount < arrStatements.length; innerCount++) {
				String strExecute1 = arrStatements[innerCount].toUpperCase();
				logger.log(Level.INFO, " passing argument :::: " + strExecute1);
				// PARA placeholders are filled only when a request is present. The attribute then
				// records that procedure arguments came from the request.
				if (strExecute1.indexOf("PARA") >= 0 && request != null) {
					strExecute1 = CommonReportTestHelper.replaceProcedureParams(request, connection, strExecute1, reportId);
					request.setAttribute("procedure_arg", "1");
				}
				boolean isParamAvail = false;
				// Listed parameters take part only when either list is non-blank and is not
				// exactly "0".
				if ((strParamList != null && strParamList.trim().length() > 0)
						&& (!"0".equalsIgnoreCase(strParamList.trim()))) {
					isParamAvail = true;
				} else if ((strParamCheckList != null && strParamCheckList.trim().length() > 0)
						&& (!"0".equalsIgnoreCase(strParamCheckList.trim()))) {
					isParamAvail = true;
				}
				// The text from the first quote onward is split on commas and quotes are removed
				// from each piece. A piece matches when it equals a listed name, ignoring case,
				// and every occurrence of a matching piece is replaced by the request value or
				// removed. Pieces are not trimmed, so a space after a comma keeps that piece from
				// matching. The statement is already upper case, so the request parameter is
				// looked up by the upper-case name.
				if (isParamAvail && strExecute1.indexOf('\'') >= 0) {
					String subString = strExecute1.substring(strExecute1.indexOf('\''));
					String[] arrChars = subString.split(",");
					for (int chars = 0; chars < arrChars.length; chars++) {
						boolean isFoundMatch = false;
						String subStr = arrChars[chars].replaceAll("'", "");
						if (strParamList != null) {
							String[] params = strParamList.split(",");
							for (int a = 0; a < params.length; a++) {
								if (params[a].trim().equalsIgnoreCase(subStr)) {
									isFoundMatch = true;
								}
							}
						}
						if (strParamCheckList != null && !isFoundMatch) {
							String[] params = strParamCheckList.split(",");
							for (int a = 0; a < params.length; a++) {
								if (params[a].trim().equalsIgnoreCase(subStr)) {
									isFoundMatch = true;
								}
							}
						}
						if (isFoundMatch) {
							String strParamValue = request != null ? request.getParameter(subStr) : null;
							if (strParamValue != null) {
								strExecute1 = strExecute1.replace(subStr, ConnectionUtil.getEscapeString(strParamValue));
							} else {
								strExecute1 = strExecute1.replace(subStr, "");
							}
						}
					}
				}
				logger.log(Level.INFO, " passing argument completed :::: " + strExecute1);
				// Database types 1 and 5 get JDBC call syntax: the text before the first quote is
				// the procedure name without EXECUTE or EXEC, and the rest becomes the argument
				// list. For example "EXEC MYPROC 'A','B'" becomes "{ call  MYPROC ('A','B')}".
				if (ConnectionUtil.databaseType == 1 || ConnectionUtil.databaseType == 5) {
					int innerpos = strExecute1.indexOf('\'');
					String strProcName = null;
					String strParam = null;
					String strExecProcCall = null;
					if (innerpos > 0) {
						strProcName = strExecute1.substring(0, innerpos);
						strParam = strExecute1.substring(innerpos);
						strExecProcCall = " call " + strProcName.replaceFirst("EXECUTE", "") + "(" + strParam + ")";
						if (strProcName.indexOf("EXEC ") >= 0) {
							strExecProcCall = " call " + strProcName.replaceFirst("EXEC", "") + "(" + strParam + ")";
						}
					} else {
						strExecProcCall = " call " + strExecute1.replaceFirst("EXECUTE", "") + "()";
					}
					logger.log(Level.INFO, "DEBUG: " + strExecProcCall);
					CallableStatement callStatement = procConn
							.prepareCall("{" + strExecProcCall + "}");
					callStatement.execute();
					callStatement.close();
				} else if (ConnectionUtil.databaseType == 2) {
					// Types 2, 0 and 4 run the batch text as it stands. Any other type stops with
					// an exception.
					DatabaseUtil.executeQuery(procConn, strExecute1);
				}else if(ConnectionUtil.databaseType == 0) {
					DatabaseUtil.executeQuery(procConn, strExecute1);
				}else if (ConnectionUtil.databaseType == 4) {
					DatabaseUtil.executeQuery(procConn, strExecute1);
				} else {
					throw new Exception("Unsupported database type - " + ConnectionUtil.databaseType);
				}
			}
			// With no fixed columns or no view name there is nothing to update, so the method
			// reports success right away.
			if (fixedCol == null || viewName == null || viewName.trim().length() == 0) {
				return true;
			}
			String[] viewList = new String[0];
			String[] arrFixedColName = new String[0];
			if (viewName != null && viewName.length() > 0) {
				viewList = viewName.split(",");
			}
			// A fixed-column value of "0" means no columns. For example, views "V1,V2" with fixed
			// columns "C1,C2" pass the count check, while a non-blank view with "0" fails it.
			if (fixedCol != null && fixedCol.length() > 0 && !("0".equalsIgnoreCase(fixedCol.trim()))) {
				arrFixedColName = fixedCol.split(",");
			}
			if (viewList.length != arrFixedColName.length) {
				throw new Exception("Problem in Procedure Support [View count and Fixedcol count is mismatch]");
			} else {
				CommonReportUtil.updateDynamicProcedureValues(request, connection, viewList, arrFixedColName, reportId,
						retailOutletId, reportCon);
			}
			connection.setAutoCommit(false);
		} catch (Exception e) {
			logger.log(Level.INFO, "Exception :: ", e);
			// The message is lowercased and its line breaks are removed so it can be compared with
			// the two tolerated messages. Those two return false, and every other error is
			// rethrown with the same message.
			String errorMessage = e.getMessage().toLowerCase();
			errorMessage = errorMessage.replaceAll("\n", "");
			errorMessage = errorMessage.replaceAll("\r", "");
			if (errorMessage.indexOf("invalid length parameter passed to the") >= 0) {
				logger.log(Level.INFO, "(1)Skipping exception - " + errorMessage);
				return false;
			} else if (errorMessage.indexOf("ora-00936: missing expressionora-06512: at \"raymedi_cs.crosstab_view\"") >= 0) {
				logger.log(Level.SEVERE, "(2)Skipping exception - " + errorMessage);
				return false;
			} else {
				throw new Exception(e.getMessage());
			}
		} finally {
			// The procedure connection is closed here however the method exits.
			if (procConn != null) { procConn.close(); }
			if (connection.getAutoCommit()) { connection.setAutoCommit(false); }
		}
		return true;
	}
	
	/**
	 * Replaces each PARAn argument using the MED_REPORT_FIELD row whose Mrf_Procedure_arg is n,
	 * and chooses the request value by that row's type. Only the single character after PARA is
	 * taken, so both PARA1 and PARA1A map to 1, and PARA12 also yields 1. A missing or unknown
	 * type throws.
	 */
	private static String replaceProcedureParams(HttpServletRequest request, Connection connection, String procStr, int reportId)
    throws Exception {
    	String strExecute = procStr;
    	ResultSet resultSet1 = null;
    	StringBuilder builder = new StringBuilder(512);
    	String value = "";
    	String column = "";
    	// The outlet filter attribute is appended to the WHERE clause as raw SQL. An empty string
    	// is used when the attribute is absent.
    	String uRFilter = (String)request.getAttribute("outlet_filter");
    	if (uRFilter == null) {
    		uRFilter = "";
    	}
    	String newStr = strExecute.substring(strExecute.indexOf('\''));
    	logger.log(Level.INFO, " check 1 ::" + newStr);
    	String arrChars[] = newStr.split(",");
    	logger.log(Level.INFO," check 2 ::" + arrChars.length);
    	String[] paramArr = new String[arrChars.length];
    	String strTemp = "";
    	// First parse the parameter string and find argument no
    	for (int chars = 0; chars < arrChars.length; chars++) {
    		strTemp = arrChars[chars];
    		strTemp = strTemp.trim();
    		if (strTemp.contains("PARA")) {
    			if (strTemp.indexOf('\'') >= 0) {
    				// Remove quotes if available
    				strTemp = strTemp.replaceAll("'", "");
    			}
    			logger.log(Level.INFO, " Procedure Substring :::: " + strTemp + "    " + strTemp.substring(4, 5));
    			paramArr[chars] = strTemp.substring(4, 5);
    		}
    	}
    	// Entries left null by pieces without PARA are skipped. A repeated number looks up the
    	// same row again, but finds no placeholder left to replace.
    	for (int chars = 0; chars < paramArr.length; chars++) {
    		String strCount = paramArr[chars];
    		logger.log(Level.INFO, " Procedure Parameter :::: " + strCount);
    		if (strCount != null && !"".equals(strCount.trim())) {
    			try {
    				builder.setLength(0);
	    			// ifnull prefers the filter condition over the column name. The chosen text is
	    			// then lowercased and used as the request parameter name.
	    			builder.append("Select ifnull(MRF_FILTER_CONDITION,mrf_column) mrf_column,mrf_title,mrf_type,mrf_filter,Mrf_Procedure_arg ");
	    			builder.append("From MED_REPORT_FIELD Where 1=1 ");
					builder.append("and MRF_REPORT_ID = ");
	    			builder.append(reportId);
	    			builder.append(" ");
	    			builder.append(uRFilter);
	    			builder.append(" ");
	    			builder.append("and Mrf_Procedure_arg = ");
	    			builder.append(strCount);
	    			builder.append(" ");
	    			resultSet1 = DatabaseUtil.getResultSet(connection, builder.toString());
	    			String dataType = null;
	    			// When no row is found, dataType stays null and reaches the throw below.
	    			if (resultSet1.next()) {
	    				dataType = resultSet1.getString("mrf_type");
	    				column = resultSet1.getString("mrf_column");
	    			}
	    			resultSet1.close(); resultSet1 = null;
	    			logger.log(Level.INFO, " check 3 ::" + dataType + "  " + chars);
	    			if ("D".equalsIgnoreCase(dataType) ) {
	    				String strParaA = request.getParameter("fromdate");
	    				String strParaB = request.getParameter("todate");
	    				logger.log(Level.INFO, " Procedure before replace :: " + procStr + "   " + strCount);
	    				// PARAnA must be replaced before PARAn. Otherwise "PARA1A" would become
	    				// the from-date followed by "A". The to-date fills PARAnA and the
	    				// from-date fills PARAn.
	    				procStr = procStr.replace("PARA" + strCount + "A", ConnectionUtil.getEscapeString(strParaB));
	    				procStr = procStr.replace("PARA" + strCount, ConnectionUtil.getEscapeString(strParaA));
	    				logger.log(Level.INFO, " Procedure after replace :: " + procStr);
	    			} else if ("T".equalsIgnoreCase(dataType) || isNumericColumns(dataType)) {
	    				String strParaData = request.getParameter(column.toLowerCase());
	    				logger.log(Level.INFO, "MyProcedureCall  PARA" + strCount + " columnName ::::" + column
	    						+ "       value is :::: " + strParaData);
	    				value = "";
	    				if (strParaData != null && strParaData.trim().length() > 0) {
	    					value = ConnectionUtil.getEscapeString(strParaData);
	    				}
	    				// A blank value becomes an empty string for text columns and "0" for
	    				// numeric ones, so the call still has a literal in that place.
	    				if (value == null || value.trim().length() <= 0) {
	    					// Prepare null value
	    					value = "T".equalsIgnoreCase(dataType) ? "" : "0";
	    				}
	    				logger.log(Level.INFO, " Procedure before replace :: " + procStr);
	    				procStr = procStr.replace("PARA" + strCount, value);
	    				logger.log(Level.INFO, " Procedure after replace :: " + procStr);
	    			} else {
	    				throw new Exception("Error in passing arguments : Invalid dataType found!!! " + dataType);
	    			}
    			}catch (Exception e) {
    				logger.log(Level.INFO, "Exception :: ", e);
    				throw new Exception(e.getMessage());
    			}finally{
    				if (resultSet1 != null) {
    					try{ resultSet1.close(); }catch(Exception e){
    						logger.log(Level.INFO, "Exception :: ", e);
    					}
    				}
    			}
    		}
    	}
    	logger.log(Level.INFO, "Procedure with parameter : " + procStr);
    	return procStr;
    }

	/**
	 * Reads the report's usable lookup fields, joining the display configuration for this login,
	 * in position order. It builds each field's LOV query with no wildcard and runs it on the
	 * report's resource connection. The names of fields whose query fails are appended with no
	 * separator, so failing fields A and B give "AB". Any error replaces the result with "-1".
	 */
	private static String getLovColumns(HttpServletRequest request, Connection connection, int reportId,
			String loginId, String retailOutletId) {
		Connection con = null;
		ResultSet resultSet = null;
		StringBuilder builder = new StringBuilder();
		String resourceName = null;
		try {
			resourceName = CommonReportUtil.getDataBaseResourceName(connection, reportId, retailOutletId);
			con = ConnectionUtil.getConnection(resourceName);
			resultSet = DatabaseUtil
					.getResultSet(connection,
							" SELECT mrf_column FROM med_report_field RF "
									+ "LEFT JOIN med_report_disp_config DC "
									+ " ON RF.mrf_report_id = DC.mrd_report_id AND RF.RETAIL_OUTLET_ID = DC.RETAIL_OUTLET_ID AND "
									+ " RF.mrf_title = DC.MRD_COLUMN AND " + " MRD_LOGIN_ID='" + loginId + "'"
									+ " WHERE " + " RF.mrf_report_id=" + reportId + " AND RF.RETAIL_OUTLET_ID = "
									+ retailOutletId + " AND Mrf_column_Removed <> 1  "
									+ " AND isnull(mrf_TabName,'0') <>'0' " + " AND isnull(mrf_TabName,' ') <> ' ' "
									+ " AND isnull(mrf_FldNames,'0') <>'0' "
									+ " AND isnull(mrf_FldNames,' ') <> ' ' "
									+ " AND isnull(mrf_KeyField,'0') <>'0' " + " AND isnull(mrf_KeyField,' ') <> ' ' "
									+ " ORDER BY RF.mrf_position, mrf_title DESC ");
			String fldName = null;
			while (resultSet.next()) {
				fldName = resultSet.getString(1);
				if (fldName != null && fldName.trim().length() > 0) {
					String query = getLovQuery(request, con, reportId, retailOutletId, fldName, false);
					// Blank queries are skipped. getLovQuery returns "" when no metadata row
					// exists or when it fails.
					if (query != null && query.trim().length() > 0 && !isQueryValid(con, query)) {
						builder.append(fldName);
					}
				}
			}
			resultSet.close();
			resultSet = null;
		} catch (Exception e) {
			logger.log(Level.INFO, "Exception :: ", e);
			builder.setLength(0);
			builder.append("-1");
		} finally {
			try {
				if (resultSet != null) {
					resultSet.close();
				}
				if (con != null) {
					con.close();
				}
			} catch (Exception e) {
				logger.log(Level.INFO, "Exception :: ", e);
			}
		}

		return builder.toString();
	}
	
	/**
	 * Runs the query and discards the result. Any exception counts as invalid.
	 */
	private static boolean isQueryValid(Connection connection, String query) {
		try {
			DatabaseUtil.getResultSet(connection, query);
		} catch (Exception e) {
			logger.log(Level.INFO, "Exception :: ", e);
			return false;
		}
		return true;
	}
	
	/**
	 * Codes N, I, C, Q and P count as numeric. The match is case-sensitive, unlike the "T" and "D"
	 * checks in replaceProcedureParams.
	 */
	public static boolean isNumericColumns(String strDataType) {
		boolean isNumeric = false;
		if ("N".equals(strDataType)) {
			isNumeric = true;
		} else if ("I".equals(strDataType)) {
			isNumeric = true;
		} else if ("C".equals(strDataType)) {
			isNumeric = true;
		} else if ("Q".equals(strDataType)) {
			isNumeric = true;
		} else if ("P".equals(strDataType)) {
			isNumeric = true;
		}
		return isNumeric;
	}
	
	/**
	 * Builds one filter object for each filterable or keyed field and stores the map in the
	 * request as xreportcolfilter_ht. Returns every filter name prefixed with ':', for example
	 * ":common_report_fw_ajax_filter#CITY:common_report_fw_ajax_filter#OUTLET_ID".
	 */
	private static String buildFilterNames(HttpServletRequest req, Connection con, int reportId,
			String retailOutletId) throws Exception {
		String filterName = "";
		ResultSet res = null;
		try {
			String tempStr = null;
			HashMap<String, XReportColumnFieldFilter> xreportcolfilter_ht = new HashMap<String, XReportColumnFieldFilter>();
			StringBuilder sqString = new StringBuilder(250);
			sqString.append("select * from MED_REPORT_FIELD where MRF_REPORT_ID = " + reportId);
			sqString.append(" and retail_outlet_id =" + retailOutletId + " and MRF_COLUMN_REMOVED <> 1");
			sqString.append(" and (MRF_FILTER = 1 or MRF_KEYFIELD is not null)");
			sqString.append(" order by MRF_POSITION");
			res = DatabaseUtil.getResultSet(con, sqString.toString());
			// "0" is passed along with each key field value. Rows for which getNullCheckedValue
			// returns null are skipped.
			String temparr[] = { "0" };
			while (res.next()) {
				tempStr = CommonReportUtil.getNullCheckedValue(res.getString("MRF_KEYFIELD"), temparr);
				if (tempStr != null) {
					XReportColumnFieldFilter xcfilter = new XReportColumnFieldFilter();
					xcfilter.mrf_column = res.getString("MRF_COLUMN").trim();
					// A "_DYNCATLOV" suffix is cut off unless it starts the name, so
					// "BRAND_DYNCATLOV" becomes "BRAND".
					int index = xcfilter.mrf_column.indexOf("_DYNCATLOV");
					if (index > 0) {
						xcfilter.mrf_column = xcfilter.mrf_column.substring(0, index);
					}
					xcfilter.filtername = "common_report_fw_ajax_filter#" + xcfilter.mrf_column;
					// ':' is the separator in the returned list, so a name containing one is
					// rejected.
					if (xcfilter.filtername.indexOf(':') > 0) {
						throw new Exception("Filter name " + xcfilter.filtername + " contains ':' character");
					}
					// The description falls back to the title when it is empty.
					tempStr = CommonReportUtil.getNullCheckedValue(res.getString("MRF_TBLNAME_DESC"));
					if (tempStr != null) {
						xcfilter.mrf_tblname_desc = res.getString("MRF_TBLNAME_DESC");
					} else {
						xcfilter.mrf_tblname_desc = res.getString("MRF_TITLE");
					}
					xcfilter.mrf_fldnames = res.getString("MRF_FLDNAMES");
					xcfilter.mrf_tabname = res.getString("MRF_TABNAME");
					xcfilter.mrf_keyfield = res.getString("MRF_KEYFIELD");
					xcfilter.mrf_wherekeyfield = res.getString("MRF_WHEREKEYFIELD");
					xcfilter.mrf_lov_fldname = res.getString("MRF_LOV_FLDNAME");
					xcfilter.mrf_rel_keyfield = res.getString("MRF_LOVREL_KEYFIELD");
					XReportColumnFieldFilter fld = xcfilter;
					HttpServletRequest myRequest = req;
					// The first field whose column and description both contain OUTLET, ignoring
					// case, becomes the outlet filter column. Later rows leave it unchanged.
					if ((tempStr = (String) myRequest.getAttribute("outlet_filter_column")) == null
							&& fld.mrf_column.toUpperCase().indexOf("OUTLET") >= 0
							&& fld.mrf_tblname_desc.toUpperCase().indexOf("OUTLET") >= 0) {
						myRequest.setAttribute("outlet_filter_column", fld.mrf_column);
						logger.log(Level.INFO, "INFO : Outlet filter column is : " + fld.mrf_column);
					}
					// The flag is set only when the config value is "true". Otherwise the property
					// is read again for each row.
					if ((tempStr = (String) myRequest.getAttribute("is_cs")) == null) {
						String cs = ConnectionUtil.getDBConfigProperty("cs.enable");
						if ("true".equalsIgnoreCase(cs)) {
							myRequest.setAttribute("is_cs", cs);
						}
					}
					// Rows with the same key name overwrite each other in the map, but both names
					// are still appended to the returned string.
					xreportcolfilter_ht.put(xcfilter.getKeyName(), xcfilter);
					filterName += ":" + xcfilter.filtername;
				}
			}
			res.close();
			res = null;
			req.setAttribute("xreportcolfilter_ht", xreportcolfilter_ht);
		} catch (Exception e) {
			logger.log(Level.INFO, "Exception", e);
			throw e;
		} finally {
			if (res != null) {
				res.close();
			}
		}
		return filterName;
	}
	
	
	/**
	 * Reads one column's LOV metadata and composes "select names,key[,extra names] from table",
	 * then adds relation, search and order clauses. Because the full name list is selected, extra
	 * columns appear twice: names "NAME,CODE" with key "ID" give "select NAME,CODE,ID,CODE from
	 * T". The first name, with DISTINCT blanked out, is the column used in LIKE searches.
	 */
	public static String getLovQuery(HttpServletRequest request, Connection mReportConnection, int reportId,
			String retailOutletId, String fldName, boolean wild_card) {
		ResultSet lovRes = null;
		String qry = null;
		StringBuilder builder = new StringBuilder();
		try {
			String srcStr = request.getParameter("srcStr");
			String flag = request.getParameter("flag");
			// Both variants default the where-key and relation-key columns to a single space, so
			// the trim calls below see no null.
			if (ConnectionUtil.databaseType == 2) {
				// MS SQL
				qry = "SELECT mrf_FldNames,mrf_KeyField,mrf_TabName,isnull(mrf_whereKeyField,' '), "
						+ "isnull(Mrf_LovRel_Keyfield,' ') LOV_REL_KEYFIELD, MRF_LOV_ORDERBY AS LOVORDER FROM med_report_field "
						+ "WHERE RTRIM(LTRIM(mrf_FldNames)) IS NOT NULL AND mrf_FldNames <> '' AND mrf_FldNames <> '0' "
						+ "AND Mrf_column_Removed<>1 AND mrf_report_id=" + reportId + " AND mrf_column='" + fldName
						+ "'  AND RETAIL_OUTLET_ID =" + retailOutletId;
			} else {
				qry = "SELECT mrf_FldNames,mrf_KeyField,mrf_TabName,IFNULL(mrf_whereKeyField,' '), IFNULL(Mrf_LovRel_Keyfield,' ') LOV_REL_KEYFIELD,"
						+ " MRF_LOV_ORDERBY AS LOVORDER "
						+ "FROM med_report_field WHERE TRIM(mrf_FldNames) IS NOT NULL AND mrf_FldNames <> ' ' AND mrf_FldNames <> '0' "
						+ " AND Mrf_column_Removed<>1 AND mrf_report_id=" + reportId + " AND mrf_column='" + fldName
						+ "' AND RETAIL_OUTLET_ID =" + retailOutletId;
			}
			logger.log(Level.SEVERE, " qry  :: ", qry);
			lovRes = DatabaseUtil.getResultSet(mReportConnection, qry);
			boolean isMultiColumn = false;
			StringBuilder builder1 = new StringBuilder();
			builder1.setLength(0);
			// When no row is found, the builder stays empty and the method returns "".
			if (lovRes.next()) {
				String fldNames = lovRes.getString(1).toUpperCase();
				String fields = fldNames.replace("DISTINCT", " ");
				String[] str = fields.split(",");
				if (str.length > 1) {
					isMultiColumn = true;
					fields = str[0]; // extract Name Column
					for (int a = 1; a < str.length; a++) {
						if (a > 1) {
							builder1.append(",");
						}
						builder1.append(str[a]);
					}
				}
				String keyField = lovRes.getString(2);
				String tabName = lovRes.getString(3);
				String loquery = "select " + fldNames + "," + keyField;
				if (isMultiColumn) {
					loquery += "," + builder1;
				}
				loquery += " from " + tabName;
				String whereKey = lovRes.getString(4);
				String relKeyField = lovRes.getString(5);
				String orderBy = lovRes.getString("lovOrder");
				StringBuilder finalBld = new StringBuilder(0);
				// The relation key is "COLUMN@param" entries joined by '#'. Each entry whose
				// request parameter is present adds "COLUMN = 'v'", or "COLUMN in ('a','b')" when
				// the value contains a comma. The entries are joined with "and". In the '#' branch
				// the text is upper-cased first, so the request parameter names looked up there
				// are upper case.
				if (relKeyField.trim().length() > 0) {
					if (relKeyField.indexOf('#') > 0) {
						String relKeyFields[] = relKeyField.toUpperCase().trim().split("#");
						for (int a = 0; a < relKeyFields.length; a++) {
							if (relKeyFields[a].indexOf('@') > 0) {
								// valid relation is found --> strip out the str
								// values
								String[] uniqueStrArr = relKeyFields[a].trim().split("@");
								String uniqueStr = request.getParameter(uniqueStrArr[1]);
								if (uniqueStr != null) {
									uniqueStr = ConnectionUtil.getEscapeString(uniqueStr);
									if (finalBld.length() > 0) {
										finalBld.append(" and ");
									}
									finalBld.append(" " + uniqueStrArr[0]);
									if (uniqueStr.indexOf(',') > 0) {
										// Multi id found
										finalBld.append(" in ");
										uniqueStr = uniqueStr.replaceAll(",", "','");
										finalBld.append("('" + uniqueStr + "')");
									} else {
										finalBld.append(" = ");
										finalBld.append("'" + uniqueStr + "'");
									}
								}
							}
						}
					} else if (relKeyField.indexOf('@') > 0) {
						String[] uniqueStrArr = relKeyField.trim().split("@");
						String uniqueStr = request.getParameter(uniqueStrArr[1]);
						if (uniqueStr != null) {
							uniqueStr = ConnectionUtil.getEscapeString(uniqueStr);
							if (finalBld.length() > 0) {
								finalBld.append(" and ");
							}
							finalBld.append(" " + uniqueStrArr[0]);
							if (uniqueStr.indexOf(',') > 0) {
								// Multi id found
								finalBld.append(" in ");
								uniqueStr = uniqueStr.replaceAll(",", "','");
								finalBld.append("('" + uniqueStr + "')");
							} else {
								finalBld.append(" = ");
								finalBld.append("'" + uniqueStr + "'");
							}
						}
					}
					String str1 = ConnectionUtil.getDBConfigProperty("BaseProduct");
					logger.log(Level.SEVERE, " rel Key before :: ", finalBld);
					// When the BaseProduct property equals this value, each and-part is wrapped so
					// it also matches the MID_CAT spelling. For example "MIH_CATEGORY_1 = '3'"
					// becomes " (MIH_CATEGORY_1 = '3' or MID_CAT1 = '3')".
					if ("RPOS7".equalsIgnoreCase(str1) && finalBld.toString().trim().length() > 0) {
						String newStr[] = finalBld.toString().trim().split("and");
						finalBld.setLength(0);
						finalBld.append(" ");
						for (int k = 0; k < newStr.length; k++) {
							String newVal = newStr[k];
							if (k > 0) {
								finalBld.append(" and ");
							}
							finalBld.append("(");
							finalBld.append(newVal);
							finalBld.append(" or ");
							finalBld.append(newVal.replace("MIH_CATEGORY_", "MID_CAT"));
							finalBld.append(")");
						}
					}
					logger.log(Level.SEVERE, " rel Key after :: ", finalBld);
				}
				// A non-blank where-key from the metadata gets the relation joined with "and".
				// Otherwise the relation starts a new WHERE clause.
				if (whereKey.trim().length() > 0 && finalBld.toString().trim().length() > 0) {
					whereKey += " and " + finalBld.toString();
				} else if (finalBld.toString().trim().length() > 0) {
					whereKey = " where " + finalBld.toString();
				}
				// With flag "1", srcStr is an IN list of key values and is inserted without
				// escaping once it passes the pattern check. For example "'A','B'" adds "ID
				// in('A','B')".
				if (flag != null && "1".equalsIgnoreCase(flag)) {
					if (srcStr != null && srcStr.trim().length() > 0 && !IN_LIST_PATTERN.matcher(srcStr).matches()) {
						throw new Exception("Invalid search values");
					}
					if (whereKey.trim().length() > 0) {
						builder.append(loquery);
						builder.append(" ");
						builder.append(whereKey);
						if (srcStr != null && srcStr.trim().length() > 0) {
							builder.append(" and ");
							builder.append(keyField);
							builder.append(" in (");
							builder.append(srcStr);
							builder.append(")");
						}
					} else {
						builder.append(loquery);
						if (srcStr != null && srcStr.trim().length() > 0) {
							builder.append(" where ");
							builder.append(keyField);
							builder.append(" in(");
							builder.append(srcStr);
							builder.append(")");
						}
					}
				} else {
					builder.append(loquery);
					builder.append(" ");
					if (whereKey.trim().length() > 0) {
						builder.append(whereKey);
					}
					if (srcStr != null && srcStr.trim().length() > 0) {
						String escapedSrcStr = ConnectionUtil.getEscapeString(srcStr);
						if (whereKey.trim().length() > 0) {
							builder.append("" + " and ");
						} else {
							builder.append(" where ");
						}
						if (ConnectionUtil.databaseType == 2) { // Ms SQL
							builder.append(" rtrim(ltrim(" + fields + ")) ");
						} else {
							builder.append(" trim(" + fields + ") ");
						}
						builder.append(" like '");
						if (wild_card == true || wild_card == true) {
							builder.append("%");
						}
						builder.append(escapedSrcStr);
						builder.append("%'");
						if (wild_card == true) {
							if (ConnectionUtil.databaseType == 2) { // Ms SQL
								builder.append(" and rtrim(ltrim(" + fields + ")) ");
							} else {
								builder.append("" + "and " + " trim(" + fields + ") ");
							}
							builder.append(" not like '");
							builder.append(escapedSrcStr);
							builder.append("%'");
						}
					}
				}
				// The configured order is appended after any WHERE clause.
				if (orderBy != null && orderBy.trim().length() > 0) {
					builder.append(" order by ");
					builder.append(orderBy.trim());
				}
			}
			lovRes.close();
			lovRes = null;
			logger.log(Level.SEVERE, " qry :: ", builder);
		} catch (Exception e) {
			logger.log(Level.INFO, "Exception ::", e);
		} finally {
			try {
				if (lovRes != null) {
					lovRes.close();
				}
			} catch (Exception e) {
				logger.log(Level.INFO, "Exception ::", e);
			}
		}
		return builder.toString();
	}
}
