/*
 * Runs a method named at run time on a new instance of a class named at run time, first setting
 * its public con field, and in CallCustomDataProcessor also rowData and metaData. Each method
 * trims the names, finds a method declared on that class with the exact parameter types, builds
 * the instance with its no-argument constructor, and invokes only if it implements the matching
 * marker interface.
 */
package com.rennero.raymedi.common.util;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.sql.Connection;
import java.util.HashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * this class contains the util methord for Erp 
 * 
 */
public class ERPUtil {

	/**
	 * Logger declaration
	 */
	private static Logger logger = Logger.getLogger("ERPUtil.class");

	/**
	 * 
	 * @param className
	 * @param methodName
	 * @param paramArray
	 * @param ob
	 * @param con
	 */
	public static void CalldynamicMethod(String className, String methodName,
			Class[] paramArray, Object[] ob, Connection con) {
		try {
			Method meth = null;
			className = className.trim();
			methodName = methodName.trim();

			Class clsType = Class.forName(className);
			meth = clsType.getDeclaredMethod(methodName, paramArray);

			Object obj = clsType.newInstance();
			if (obj instanceof ErpDynamicMethodInterface) {
				// getField returns the class's own public field before the interface constant,
				// which is final and cannot be set, so implementations need their own writable
				// con.
				Field field = clsType.getField("con");
				field.set(obj, con);
				meth.invoke(obj, ob);
			} else {
				// A class of the wrong type is only logged; nothing is invoked and no error
				// reaches the caller.
				logger.log(Level.INFO,
						"==========This is not the valid class type for ERP Impl=============");
			}
		} catch (Exception e) {
			// Any failure, including one thrown by the invoked method, is logged and rethrown
			// unchecked; CallCustomDataProcessor rethrows it unchanged.
			logger.log(Level.SEVERE, "Exception", e);
			throw new RuntimeException(e);
		}
	}

	
	public static void CallCustomDataProcessor(String className,
			String methodName, Class[] paramArray, Object[] ob, Connection con,HashMap<String, String> rowData, HashMap<String, String> metaData)throws Exception {
		try {
			Method meth = null;
			className = className.trim();
			methodName = methodName.trim();

			Class clsType = Class.forName(className);
			meth = clsType.getDeclaredMethod(methodName, paramArray);

			Object obj = clsType.newInstance();
			if (obj instanceof ErpCustomProcessDataInterface) {
				
				Field field = clsType.getField("con");
				field.set(obj, con);
				
				Field field1 = clsType.getField("rowData");
				field1.set(obj, rowData);
				
				Field field2 = clsType.getField("metaData");
				field2.set(obj, metaData);
				meth.invoke(obj, ob);
			} else {
				logger.log(Level.INFO,
						"==========This is not the valid class type for ErpCustomProcessData Impl=============");
			}
		} catch (Exception e) {
			logger.log(Level.INFO, "Exception", e);
			throw e;
		}
	}
	
	
}
