/*
 * Marks classes ERPUtil.CallCustomDataProcessor will run; its con, rowData and metaData constants
 * are null.
 */
package com.rennero.raymedi.common.util;

import java.sql.Connection;
import java.util.HashMap;

public interface ErpCustomProcessDataInterface{
	public Connection con=null;
	public HashMap<String, String> rowData=null;
	public HashMap<String, String> metaData=null;
}
