/*
 * Reads COL_NAME and COL_STATUS rows for one id from gtable_config and stores them in a request
 * attribute named by sessionName, as a Hashtable of TRUE/FALSE flags.
 */
package com.rennero.raymedi.common.util;

import java.sql.ResultSet;
import java.util.Hashtable;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;

public final class GTableUtil {

	private GTableUtil(){
		
	}
	
	/**
	 * Logger declaration
	 */
	private static Logger logger = Logger.getLogger("GTableUtil.class");
	
	/**
	 * 
	 * @param req
	 * @param sessionName
	 * @param id
	 */
	public static void getGTableProperty(HttpServletRequest req, String sessionName, String id){
	  ResultSet rs = null;
		try{
		
			Hashtable<String,String> hashTab = new Hashtable<String,String>();

		// escape single quotes so the id cannot break out of the literal
		String safeId = id == null ? null : id.replace("'", "''");
		// Quotes in the id are doubled, so it's becomes it''s; a null id is compared against the
		// text null.
		rs = DatabaseUtil.getResultSet("SELECT COL_NAME,COL_STATUS from gtable_config where id='"+safeId+"'");
			while(rs.next()){
			  String key = rs.getString("COL_NAME");
			  // Any status other than TRUE, ignoring case and including null, becomes FALSE; a
			  // repeated COL_NAME keeps its last row.
			  if("TRUE".equalsIgnoreCase(rs.getString("COL_STATUS"))){
				hashTab.put(key, "TRUE");
			  }else{
				hashTab.put(key, "FALSE");
			  }
			}
			
			// No matching rows leaves the attribute unset; errors are only logged.
			if (hashTab.size() > 0) {
			   req.setAttribute(sessionName, hashTab);
			}
		
		
		}catch(Exception e){
					logger.log(Level.SEVERE, "exception", e);
			}
		finally{
		  if(rs != null){
			DatabaseUtil.closeResultSet(rs);
		  }
		}
	}
}
