/*
 * Servlet that at startup loads web-service method definitions from the COMM_WEBSERVICE table into
 * a static map that other code reads. init refuses to start when earlier setup failed, then calls
 * getWSMethodInfo, which is public and can reread the table later.
 */
package com.rennero.common.fw.ws.servlet;

import com.rennero.raymedi.common.util.DatabaseUtil;
import com.rennero.raymedi.common.util.SetupConfig;

import java.sql.Connection;
import java.sql.ResultSet;
import java.util.HashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.UnavailableException;
import javax.servlet.http.HttpServlet;

public class CommWSMethodLoadServlet extends HttpServlet {

	private static final Logger logger = Logger.getLogger("CommWSMethodLoadServlet.class");

	/**
	 * Inner maps hold a row's columns under short keys such as CALLING_TYPE and SQL_QUERY; a
	 * repeated method name keeps the last row read.
	 */
	public static HashMap<String, HashMap<String, String>> wsmethodInfo = new HashMap<String,HashMap<String,String>>();//method name as key and methodinfo as value

	@Override
	public void init(ServletConfig config) throws ServletException {
    	super.init(config);
    	
		if (!SetupConfig.initStatus) 
		{
			throw new UnavailableException("Unavaiable due to problem in previous initialization");
		}

		try 
		{
			// A load failure is only logged, so the servlet starts with an empty or partial map.
			getWSMethodInfo();
		} 
		catch (Exception e) 
		{
			logger.log(Level.SEVERE, "Exception reason :",e);
		}
   	}
	
	/**
	 * Entries are added or replaced but never removed, so a rerun keeps methods since deleted from
	 * the table; errors are logged at INFO, not thrown.
	 */
	public static void getWSMethodInfo() 
	{
      	Connection conn = null;
		ResultSet set = null;
		try 
		{
			conn = DatabaseUtil.getConnection();
			String query = "SELECT CW_WSMETHOD_NAME, CW_WSMETHOD_DESC, CW_CALLING_TYPE, " 
			+ "CW_LAYER_CODE, CW_CONN_NAME,CW_SQL_QUERY, CW_CLASS_NAME, CW_METHOD_NAME, " 
			+ "CW_METHOD_PARAM FROM COMM_WEBSERVICE ";
		   
			 set = DatabaseUtil.getResultSet(conn, query);

			 while (set.next()) 
			 {
				 HashMap<String, String> methodInfo = new HashMap<String, String>(); 
				 String wsMethodName = set.getString("CW_WSMETHOD_NAME");
				 
				 methodInfo.put("METHOD_DESC", set.getString("CW_WSMETHOD_DESC"));
			 	 methodInfo.put("CALLING_TYPE", set.getString("CW_CALLING_TYPE"));
			 	 methodInfo.put("LAYER_CODE", set.getString("CW_LAYER_CODE"));
			 	 methodInfo.put("SQL_QUERY", set.getString("CW_SQL_QUERY"));
			 	 methodInfo.put("CONN_NAME", set.getString("CW_CONN_NAME"));
			 	 methodInfo.put("CLASS_NAME", set.getString("CW_CLASS_NAME"));
			 	 methodInfo.put("METHOD_NAME", set.getString("CW_METHOD_NAME"));
			 	 methodInfo.put("METHOD_PARAM", set.getString("CW_METHOD_PARAM"));

				 logger.log (Level.INFO, "Common Webservice Method info added : " + methodInfo);
				 
				 wsmethodInfo.put(wsMethodName , methodInfo );
			}
		}
		catch(Exception e)
		{
			logger.log(Level.INFO,"exception ", e);
		}
		finally 
		{
			DatabaseUtil.closeStatement(set);
			DatabaseUtil.closeConnection(conn);
		}

	}
}
