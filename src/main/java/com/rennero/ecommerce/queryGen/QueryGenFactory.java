/*
 * Chooses the query generator class from ConnectionUtil.databaseType and loads one shared
 * prototype by reflection in initDBTypeObject. getDBTypeObj returns version-tagged copies of it,
 * so initDBTypeObject must run first.
 */
package com.rennero.ecommerce.queryGen;

import com.rennero.raymedi.common.util.ConnectionUtil;

import java.util.logging.Level;
import java.util.logging.Logger;

public class QueryGenFactory {
	private final static Logger LOGGER = Logger.getLogger("QueryGenFActory.class");
	private static QueryGenInterface requestHandler=null;
	public static void initDBTypeObject() {
		Class handlerClass=null;
		try {
			LOGGER.log(Level.INFO, "####Path:::::"+getPath());
			 handlerClass = Class.forName(getPath());
			 requestHandler=(QueryGenInterface)handlerClass.newInstance();
		} catch (Exception e) {
			LOGGER.log(Level.INFO, "Exception occured", e);
		}

	}
	private static String getPath() {
		// Type 1 selects Oracle and 2 selects MSSQL; any other value returns null, Class.forName
		// then throws, the error is logged and no prototype is set.
		if(ConnectionUtil.databaseType ==1) {
			return "com.rennero.ecommerce.queryGen.QueryOracle";
		}else if(ConnectionUtil.databaseType ==2) {
			return "com.rennero.ecommerce.queryGen.QueryMSSQL";
		}
		return null;

}
	public static QueryGenInterface getDBTypeObj(String version) {
		LOGGER.log(Level.INFO, "Version ::::::::::: "+version);
		QueryGenInterface handler = requestHandler;
		try {
			// Each call gets its own instance, so versions are not shared between callers; if
			// creation fails, the prototype itself is tagged and returned.
			handler = requestHandler.getClass().newInstance();
		} catch (InstantiationException | IllegalAccessException e) {
			LOGGER.log(Level.INFO, "Exception occured", e);
		}
		handler.setVersion(version);
		return handler;
	}
	
	
}
