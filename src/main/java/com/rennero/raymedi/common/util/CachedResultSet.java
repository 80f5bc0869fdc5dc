/*
 * Holds a full copy of a JDBC result set's rows and column names in memory, so it can be
 * serialized and stored in memcache. The constructor reads every row at once with values kept as
 * strings, and afterwards only a cursor moves over the stored rows. Callers call next before
 * reading values, by column name or by one-based position.
 */
package com.rennero.raymedi.common.util;

import java.io.Serializable;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

public class CachedResultSet implements Serializable {
	private static Logger log=Logger.getLogger("CachedResultSet.class");
	private ArrayList rows = new ArrayList();
	private int rowCount = 0;
	private int columnCount = 0;
	/**
	 * Maps each upper-cased column name to its zero-based position; when names repeat, the last
	 * column wins, while columnNames keeps every name as reported.
	 */
	private HashMap columnIndexes = new HashMap();
	private ArrayList columnNames = new ArrayList();
	private String query = "";
	/**
	 * -1 means before the first row; next moves the cursor, and the getString methods read the row
	 * it points to.
	 */
	private int currentRow = -1;

	public CachedResultSet(ResultSet resultSet, String query) throws Exception
	{
		try
		{
			ResultSetMetaData resultSetMetaData = resultSet.getMetaData();
			columnCount = resultSetMetaData.getColumnCount();
		    this.query = query;

			for(int i = 1;i <= columnCount;i++)
			{
				columnIndexes.put(resultSetMetaData.getColumnName(i).toUpperCase(),i-1);
				columnNames.add(resultSetMetaData.getColumnName(i));
			}

			while(resultSet.next())
			{
			   	String currentValues[] = new String[columnCount];

			   	for(int i = 1;i <= columnCount;i++)
				{
				   	currentValues[i-1] = resultSet.getString(i);
				}

				// Each row is stored as a fixed-size list of strings, with null for SQL NULL
				// values.
				rows.add(Arrays.asList(currentValues));
				rowCount++;
			}
		}catch (Exception e) {
			log.log(Level.INFO, "Exception",e);
			throw e;
		}
		log.log(Level.INFO, "rowcnt = " + rowCount);
	}

	public boolean next()
	{
		log.log(Level.INFO, "rowcnt = " + rowCount + " thisrow=" + currentRow);
		if (rowCount == 0) return false;
		// With rowCount 2, currentRow goes from -1 to 0 to 1 and returns true each time, then
		// stays at 1 and returns false.
		if (rowCount > (currentRow + 1)) 
		{
			currentRow++;
			return true;
		}
		else
			return false;
	}

	public String getString(String str) throws SQLException
	{
		// The lookup ignores case because the keys were upper-cased when built.
		String varName = str.toUpperCase();
		Integer ivar = (Integer) columnIndexes.get(varName);

		if(ivar == null)
		{
			throw new SQLException("Unknown column name : "+str);
		}

		List alist = (List)rows.get(currentRow);

		if(alist==null) 
		{
			log.log(Level.INFO, "DEBUG: alist value is null");
			log.log(Level.INFO, "DEBUG: thisrow=" + currentRow + " str=" + str + " ivar=" + ivar );
		}

		return (String)alist.get(ivar.intValue()) ;
	}
	public String getString(int which) 
	{
		List alist =(List)rows.get(currentRow);
		// The which argument is one-based like JDBC, so 1 reads list index 0.
		return (String)alist.get(which-1);
	}

	public int getNumberOfColumns()
	{
		return columnCount;
	}

	public String getColumnName(int which)
	{
		return (String)columnNames.get(which-1);
	}

	public String getQuery()
	{
		return query;
	}
}
