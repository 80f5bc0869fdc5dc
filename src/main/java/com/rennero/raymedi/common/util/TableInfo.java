/*
 * Holds one table's metadata: names, column, key and index lists, foreign keys, indexes, rows and
 * a map from column name to integer type code. Fields are package-private and filled from outside,
 * and the methods only do lookups and build a summary string.
 */
package com.rennero.raymedi.common.util;

import java.util.HashMap;
import java.util.Vector;

class TableInfo 
{
  	String tableName;
  	String[] columnNames;
  	String primaryKey;
  	String sequenceName;
  	String[] keyColumns;
  	String[] indexColumns;
  	HashMap foreignKeys = new HashMap();
  	HashMap indexes = new HashMap();
  	Vector rows = new Vector();
 	String schemaName = null;
 	String catalogName = null;
  	boolean hasAutoIncrement = false;
  	String remarks = null;
  	HashMap<String, Integer> columnDataTypes = new HashMap<String, Integer>();
  	/**
  	 * Returns the stored type code for an exactly matching column name, or 0 when the column has
  	 * no entry.
  	 */
  	public final int getColumnDataType(String pColName)
  	{
  		Integer lType = columnDataTypes.get(pColName);
  		if( lType == null)
  			return 0; //NULL
  		else
  			return lType.intValue();
  	}

	/**
	 * Searches column names, then key columns, then index columns for an exact, case-sensitive
	 * match. All three arrays must be set before this is called.
	 */
	public final boolean containsColumn(String pColName)
	{
		for( int i =0;i< columnNames.length;i++)
		{
			if ( columnNames[i].equals(pColName))
				return true;
		}
			
		for( int i =0;i< keyColumns.length;i++)
		{
			if ( keyColumns[i].equals(pColName))
				return true;
		}
			
		for( int i =0;i< indexColumns.length;i++)
		{
			if ( indexColumns[i].equals(pColName))
				return true;
		}
		
		return false;
	}
  	
  	
  	/**
  	 * Shows only the table name and the type map, not columns, keys or rows.
  	 */
  	public String toString()
  	{
  		StringBuilder buf = new StringBuilder();
  		buf.append("TabInfo: { tableName=");
  		buf.append(tableName);
  		buf.append(" , columnDataType=");
  		buf.append(columnDataTypes);
  		buf.append(" } ");
  		
  		return buf.toString();
  		
  	}
  	 
}
