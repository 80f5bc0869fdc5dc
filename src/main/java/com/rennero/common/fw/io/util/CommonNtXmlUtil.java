/*
 * Turns SQL query results into XML through an XmlWriterUtil. The shorter createXMLFragment
 * overloads fill in defaults and pass down to the seven-argument one: no row limit (-1), no serial
 * number, a blank root allowed, and the default database. That method opens a connection, runs the
 * query and writes one rootEntityName entity per row, with a child entity per column.
 * writeRowColumns does the per-column work, which the single-row ResultSet overload shares.
 * getMetadataColList builds column names for the list-driven overload, which writes columns by
 * position.
 */
package com.rennero.common.fw.io.util;

import com.rennero.raymedi.common.util.DatabaseUtil;
import com.rennero.raymedi.common.util.XmlWriterUtil;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.logging.Logger;

/**
 * Common methods to create xml fragments from query results.
 *
 */
public class  CommonNtXmlUtil{
	  
	private static final Logger logger = Logger.getLogger("CommonNtXmlUtil.class");
	/**
	 * SimpleDateFormat is not thread-safe, so each thread gets its own instance; every date and
	 * timestamp column is written in this one pattern.
	 */
	private static final ThreadLocal<SimpleDateFormat> dateFormat = ThreadLocal.withInitial(() -> new SimpleDateFormat("yyyy-MM-dd HH:mm:ss"));
	/**
	 * -1 means no row limit.
	 */
	public static void createXMLFragment(XmlWriterUtil xmlwriter, String rootEntityName , String query) throws Exception{
  		
  		createXMLFragment(xmlwriter,rootEntityName,query,-1);
  	}
  	
	public static void createXMLFragment(XmlWriterUtil xmlwriter, String rootEntityName , String query , boolean addsno) throws Exception{
	  		
	  		createXMLFragment(xmlwriter,rootEntityName,query,-1,false,addsno);
  	}

  	public static void createXMLFragment(XmlWriterUtil xmlwriter, String rootEntityName , String query , int maxRowCount)  throws Exception{
  		
  		createXMLFragment(xmlwriter,rootEntityName,query,maxRowCount,false);
  	}

	public static void createXMLFragment(XmlWriterUtil xmlwriter, String rootEntityName , String query , int maxRowCount , boolean addsno)  throws Exception{
  		
  		createXMLFragment(xmlwriter,rootEntityName,query,maxRowCount,addsno,false);
  	}

	/**
	 * An empty dbName selects the default connection.
	 */
	public static void createXMLFragment(XmlWriterUtil xmlwriter, String rootEntityName , String query , int maxRowCount , boolean addsno , boolean donotCreateblankRoot)  throws Exception{

  		createXMLFragment(xmlwriter,rootEntityName,query,maxRowCount,addsno,donotCreateblankRoot,"");
   	}
  	
	public static void createXMLFragment(XmlWriterUtil xmlwriter, String rootEntityName , String query , int maxRowCount , boolean addsno , boolean donotCreateblankRoot , String dbName)  throws Exception
	{
		ResultSet rs = null;
   		Connection conn = null;
  		try 
		{
			
			// A null or empty name falls back to the no-argument DatabaseUtil.getConnection().
			if(dbName != null && ! dbName.equals("")) conn = DatabaseUtil.getConnection(dbName);
    		else conn = DatabaseUtil.getConnection();

  			// Any negative maxRowCount, including the -1 passed by shorter overloads, runs the
  			// query without a limit.
  			if(maxRowCount < 0) rs = DatabaseUtil.getResultSet(conn,query);
  			else rs = DatabaseUtil.getResultSet(conn,query,maxRowCount);//gets result set object for executing the passed query
  			
  			ResultSetMetaData rsMeta = rs.getMetaData();


  			// slno counts rows written. It is the 1-based sno attribute (the third row gets
  			// sno="3") and the empty-result check below.
  			int slno = 0;
  			int colCount = rsMeta.getColumnCount();//get number of columns in a row

  			while(rs.next())
  			{
  				slno++;
  				xmlwriter.writeEntity(rootEntityName);
  				if (addsno) xmlwriter.writeAttribute("sno", String.valueOf(slno));
  				writeRowColumns(xmlwriter , rs , rsMeta);
  				xmlwriter.endEntity();
  			}
  			
  			// no rows: write one root entity with empty columns
  			if (slno == 0 && ! donotCreateblankRoot)
  			{
  				String tvalue = "";
  				xmlwriter.writeEntity(rootEntityName);
  				// Each column still gets an empty child, so the blank root has the same element
  				// names as a filled row; no sno attribute is written here.
  				for (int i = 1; i <= colCount; ++i)
  				{
  	  				xmlwriter.writeEntity(rsMeta.getColumnName(i));
  	  				xmlwriter.writeText(tvalue);
  	  	  			xmlwriter.endEntity();
  				}
      			xmlwriter.endEntity();
  			}

		}
		catch(Exception e)
		{
			throw e;
		}
		finally
		{	
			// Closing in finally releases the connection even when the query or a write throws;
			// the result set is closed before its connection.
			if(rs!=null) rs.close();
			if (conn != null) conn.close();
		}
		
	
  	}
  	
 	/**
 	 * Reads only the current row; the caller must already have positioned rs with next().
 	 */
 	private static void writeRowColumns(XmlWriterUtil xmlwriter , ResultSet rs , ResultSetMetaData rsMeta) throws Exception
	{
			String columnValue;

  			int colCount = rsMeta.getColumnCount();//get number of columns in a row

  			for (int i = 1; i <= colCount; ++i)
 			{
  				String columnName = rsMeta.getColumnName(i);//get the column name
  				// Values are looked up by name, so when two columns share a name, JDBC returns the
  				// first matching column for both.
  				columnValue = rs.getString(columnName);   //column value for a specific column
  				// SQL NULL and the literal text null, in any case, both become empty text.
  				if (columnValue == null || "null".equalsIgnoreCase(columnValue))
  				{
  					columnValue = "";
  				}
				// Timestamp is tested first because it is a subclass of java.util.Date and would
				// otherwise take the Date branch.
				if (rs.getObject(columnName) instanceof Timestamp)

				{
				   Timestamp ts = rs.getTimestamp(columnName);
				   Date date = new Date(ts.getTime());
		
				   columnValue=dateFormat.get().format(date);

				}
				else if (rs.getObject(columnName) instanceof Date)
					columnValue = dateFormat.get().format(rs.getDate(columnName));
		   		xmlwriter.writeEntity(columnName);
		   		xmlwriter.writeText(columnValue);
		   		xmlwriter.endEntity();
			}
	}

	/**
	 * Writes only the column children of the current row; the caller supplies any wrapping entity
	 * and advances rs.
	 */
	public static void createXMLFragment(XmlWriterUtil xmlwriter, ResultSet rs) throws Exception
	{
		writeRowColumns(xmlwriter , rs , rs.getMetaData());
	}

	/**
	 * Names are upper-cased, so elements written from this list can differ in case from those
	 * writeRowColumns writes.
	 */
	public static ArrayList<String> getMetadataColList(ResultSetMetaData rsMeta) throws Exception
 	{
  			int colCount = rsMeta.getColumnCount();//get number of columns in a row
  			ArrayList<String> colList = new ArrayList<String>(colCount);

 			for (int i = 1; i <= colCount; ++i)
			{
				colList.add(rsMeta.getColumnName(i).toUpperCase());

 			}
 			return colList;
 	}

	/**
	 * Entry i of colList names column i+1, so the list must not be longer than the row's column
	 * count. Values are written as getString returns them, without date formatting.
	 */
	public static void createXMLFragment(XmlWriterUtil xmlwriter, ArrayList<String> colList , ResultSet rs) throws Exception
	{
		int colCount = colList.size();
		String columnValue;

  		for(int i = 0 ; i < colCount ; i++)
  		{
  	
  			columnValue = rs.getString(i+1);
  			if (columnValue == null || "null".equalsIgnoreCase(columnValue))
  			{
  				columnValue = "";
  			}

	   		xmlwriter.writeEntity(colList.get(i));
	   		xmlwriter.writeText(columnValue);
	   		xmlwriter.endEntity();

  		}
	}

}
