/*
 * Helper placed into WebMacro template contexts so template text can run SQL on a given
 * connection, read a single value, escape strings, log messages and raise a coded failure.
 * Templates can also store key-value pairs and read them back later. These pairs live in a static
 * map of maps shared by every instance, partitioned by the paramKey given at construction ("0" by
 * default).
 */
package com.rennero.common.fw.io.util;

import com.rennero.raymedi.common.util.ConnectionUtil;
import com.rennero.raymedi.common.util.DatabaseUtil;
import com.rennero.raymedi.common.util.UserDefinedCommonException;

import java.sql.Connection;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

public class CommInboundMacroUtil {

	private static Logger logger = Logger.getLogger("CommInboundMacroUtil.class");
	private Connection connection = null;
	/**
	 * Run as one batch and emptied by dbExecutePendingQuery.
	 */
	private ArrayList pendingQueries = new ArrayList();
	private String paramKey="0";

	/**
	 * Static, so values outlive any one instance; two instances built with the same paramKey read
	 * and write the same inner map.
	 */
	public static HashMap<String, HashMap<String, String>> param = new HashMap();

	/**
	 * Keeps the default paramKey "0".
	 */
	public CommInboundMacroUtil(Connection connection, int maxLimit) {
		this.connection = connection;
	}
	
	public CommInboundMacroUtil(Connection connection, int maxLimit,String paramKey) {
		this.connection = connection;
		this.paramKey=paramKey;
	}
	
	public void throwException(String message) throws Exception{
		// Always throws, with code "10000" and the message prefixed by "Failure Reason : ".
		throw new UserDefinedCommonException("Failure Reason : "+message,"10000");
	}
	
	public void printResult(String message) throws Exception{
		logger.log(Level.INFO,"message from macro util=================");
		logger.log(Level.INFO,message);
	}
	
	public HashMap<String,HashMap<String, String>> getParam(){
		return param;
	}
	
	public void setParamValues(String key,String value)throws Exception{
		// The inner map for this key is created on the first write.
		if(param.get(paramKey)==null)
			param.put(paramKey, new HashMap());
		
		((HashMap)param.get(paramKey)).put(key, value);
	}
	
	public String getParamValues(String key) throws Exception{
		String returnValue;
		// Throws NullPointerException if nothing was ever set under this instance's paramKey. A
		// missing key inside an existing map returns null.
		returnValue=(String)((HashMap)param.get(paramKey)).get(key);
		return returnValue;
	}

	public boolean dbRecordExists(String composedQuery) throws Exception {
		try {
			return DatabaseUtil.isRecordExists(connection, composedQuery);
		} catch (Exception exp) {
			throw exp;
		}
	}

	public String dbExecuteQueryAuto(String composedQuery) throws Exception{
		
		try {
			// The result becomes text by concatenation, so a null result becomes the string
			// "null".
			return DatabaseUtil.executeQueryAuto(connection, composedQuery)+"";
		} catch (Exception exp) {
			throw exp;
		}
	}

	public void dbExecuteQuery(String composedQuery) throws Exception {

		try {
			DatabaseUtil.executeQuery(connection, composedQuery);
		} catch (Exception exp) {
			throw exp;
		}

	}

	public void dbExecutePendingQuery() throws Exception {

		try {
			if (pendingQueries.size() > 0) {
				DatabaseUtil.executeQuery(connection, pendingQueries);
				// Cleared only after a successful run; if execution throws, the queries stay
				// queued for a later call.
				pendingQueries.clear();
			}

		} catch (Exception exp) {
			throw exp;
		}

	}

	public String getEscapeString(String value) {

		String result = "";

		result = ConnectionUtil.getEscapeString(value);

		return result;
	}

	public String getValeFromDB(String query, String defaultVal) {

		// Returns column 1 of the first row. If there are no rows, or the query fails (the error
		// is logged), defaultVal is returned.
		String result = defaultVal;
		ResultSet rs = null;

		try {
			rs = DatabaseUtil.getResultSet(connection, query);

			while (rs.next()) {
				result = rs.getString(1);
				break;
			}

		} catch (Exception exp) {
			logger.log(Level.INFO, "Exception", exp);
		} finally {
			try {
				if (rs != null) {
					rs.close();
				}
			} catch (Exception exp) {
				logger.log(Level.INFO, "Exception", exp);
			}
		}

		return result;
	}

}
