/*
 * Writes JDBC query results as XML through XmlWriterUtil: one element per row, named by the
 * caller, with one child element per column holding the column value as text. The
 * createXMLFragment overloads that take a query all delegate to the six-argument version. Their
 * defaults are no row limit, no sno attribute and an empty placeholder row when nothing matches.
 * The other overloads write only the current row of a ResultSet the caller has already positioned,
 * using either the column metadata or a column list built by getMetadataColList. SQL NULL or the
 * text "null" becomes empty text, and timestamps and dates share one format pattern.
 */
package com.rennero.common.fw.io.util;

import com.rennero.raymedi.common.util.DatabaseUtil;
import com.rennero.raymedi.common.util.XmlWriterUtil;

import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.logging.Logger;

public class CommCommonNtXmlUtil {
	private static Logger logger=Logger.getLogger("CommonNtXmlUtil.class");
	/**
	 * Shared by every writeRowColumns call. It uses a 24-hour clock, so a timestamp at 9:05 pm
	 * renders with the time part 21:05:00.
	 */
	private static SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    public CommCommonNtXmlUtil() {
    }

    
    /**
     * method to create XMLFragment with the information from DB.
     *  
     * @param xmlUtil
     * @param entityName
     * @param query
     * @throws Exception
     */
    public static void createXMLFragment(XmlWriterUtil xmlUtil, String entityName, String query) throws Exception {
    	
    	// -1 selects the unlimited query path in the six-argument version.
    	createXMLFragment(xmlUtil, entityName, query, -1);
    	
    }
    
    
    /**
     * method to create XMLFragment with the information from DB. 
     *  
     * @param xmlUtil
     * @param entityName
     * @param query
     * @param includeSnoAttr
     * @throws Exception
     */
    public static void createXMLFragment(XmlWriterUtil xmlUtil, String entityName, String query, boolean includeSnoAttr) throws Exception {
    	
    	createXMLFragment(xmlUtil, entityName, query, -1, includeSnoAttr, false);
    	
    }
    
    /**
     * method to create XMLFragment with the information from DB.
     *  
     * @param xmlUtil
     * @param entityName
     * @param query
     * @param rowLimit
     * @throws Exception
     */
    public static void createXMLFragment(XmlWriterUtil xmlUtil, String entityName, String query, int rowLimit) throws Exception {
    	
    	createXMLFragment(xmlUtil, entityName, query, rowLimit, false);
    	
    }
    
    /**
     * method to create XMLFragment with the information from DB. 
     *  
     * @param xmlUtil
     * @param entityName
     * @param query
     * @param rowLimit
     * @param includeSnoAttr
     * @throws Exception
     */
    public static void createXMLFragment(XmlWriterUtil xmlUtil, String entityName, String query, int rowLimit, boolean includeSnoAttr) throws Exception {
    	createXMLFragment(xmlUtil, entityName, query, rowLimit, includeSnoAttr, false);
    }
    
    
    /**
     * method to create XMLFragment with the information from DB. 
     *  
     * @param xmlUtil
     * @param entityName
     * @param query
     * @param rowLimit
     * @param includeSnoAttr
     * @param skipEmptyTag
     * @throws Exception
     */
    public static void createXMLFragment(XmlWriterUtil xmlUtil, String entityName, String query, int rowLimit, boolean includeSnoAttr, boolean skipEmptyTag) throws Exception {
    
    	ResultSet rs = null;
    	
    	int colCount = 0;
    	int rowCount = 0;
    	int count = 0;
    	String colName = "";
    	String val = "";
    	
    	try {
	    	// Any negative limit, not only -1, reads all rows. Zero or more is passed to
	    	// DatabaseUtil as the row limit.
	    	if (rowLimit < 0) {
	    		rs = DatabaseUtil.getResultSet(query);
	    	} else {
	    		rs = DatabaseUtil.getResultSet(query, rowLimit);
	    	}
	    	
	    	ResultSetMetaData metaData = rs.getMetaData();
	    	colCount = metaData.getColumnCount();
	    	
	    	while(rs.next()) {
	    		rowCount++;
	    		
	    		xmlUtil.writeEntity(entityName);
		    	
	    		if (includeSnoAttr) {
	    			// sno is 1-based: the third row is written with sno="3".
	    			xmlUtil.writeAttribute("sno",rowCount+"");
	    		}
	    		
	    		writeRowColumns(xmlUtil, rs, metaData);
	    		
	    		xmlUtil.endEntity();		    	
	    	}
	
	    	
	    	// With no rows, and unless skipEmptyTag is set, one entity is still written with every
	    	// column as an empty child, so the output keeps its shape. No sno attribute is added
	    	// to it.
	    	if (rowCount == 0) {	    		
	    		if (!skipEmptyTag) {
		    		val = "";
		    		
		    		xmlUtil.writeEntity(entityName);
		    		for(count=1; count<=colCount; count++) {
			    		colName = metaData.getColumnName(count);
			    		xmlUtil.writeEntity(colName);
			    		xmlUtil.writeText(val);
			    		xmlUtil.endEntity();
			    	}
			    	
			    	xmlUtil.endEntity();
	    		}
	    	}	    	
    	} finally {
    		// Runs even when writing fails, so the result set is released on every path once it
    		// was obtained.
    		if (rs != null) { DatabaseUtil.closeResultSet(rs); }
    	}
    }
    
	
	private static void writeRowColumns(XmlWriterUtil xmlUtil, ResultSet rs, ResultSetMetaData metaData) throws Exception {
		int colCount = 0;
    	int count = 0;
    	String colName = "";
    	String val = "";
    	
    	colCount = metaData.getColumnCount();
    	
    	for (count=1; count<=colCount; count++) {
    		colName = metaData.getColumnName(count);
    		// Columns are read by name, so when two columns share a name the JDBC first-match rule
    		// returns the first one for both.
    		val = rs.getString(colName);
    		
    		if (val == null || "null".equalsIgnoreCase(val)) { val = ""; }
    		
    		// Timestamp is checked first because it is a subclass of java.util.Date and would
    		// otherwise fall into the date branch. A NULL column gives a null object, matches
    		// neither branch and keeps the empty string.
    		if (rs.getObject(colName) instanceof Timestamp) {
    			Timestamp t = rs.getTimestamp(colName);
                Date d = new Date(t.getTime());
                val = dateFormat.format(d);
    		}  else if (rs.getObject(colName) instanceof Date) {
   	             java.sql.Date d = rs.getDate(colName);
   	             val = dateFormat.format(d);
   	        } 
    		
    		xmlUtil.writeEntity(colName);
    		xmlUtil.writeText(val);
    		xmlUtil.endEntity();
    	}
	}
	
	/**
	 * Writes only the row the cursor is on. The caller must already have called next() and must
	 * write the enclosing entity itself.
	 */
	public static void createXMLFragment(XmlWriterUtil xmlUtil, ResultSet rs) throws Exception {
		
    	ResultSetMetaData metaData = rs.getMetaData();
    	writeRowColumns(xmlUtil, rs, metaData);	    		
	}
	
	public static ArrayList<String> getMetadataColList(ResultSetMetaData metaData) throws Exception {
		int colCount = 0;
    	int count = 0;
    	String colName = "";
    	
    	colCount = metaData.getColumnCount();
    	
    	ArrayList<String> colList = new ArrayList<String>(colCount);
    	
    	for (count=1; count<=colCount; count++) {
    		colName = metaData.getColumnName(count);
    		// Upper-casing makes every tag written from this list upper case, e.g. column
    		// "orderId" becomes <ORDERID>.
    		colList.add(colName.toUpperCase());
    	}
    	
    	return colList;
	}
	
	public static void createXMLFragment(XmlWriterUtil xmlUtil, ArrayList<String> colList, ResultSet rs) throws Exception {
		
    	String val = "";
    	
    	int colCount = colList.size();
    	
    	for (int count=0; count<colCount; count++) {
    		// Values are read by position, so colList must follow the result set's column order.
    		// Unlike writeRowColumns, no date formatting is applied here.
    		val = rs.getString(count+1);
    		
    		if (val == null || "null".equalsIgnoreCase(val)) { val = ""; }
            
            xmlUtil.writeEntity(colList.get(count));
    		xmlUtil.writeText(val);
    		xmlUtil.endEntity();
    	}
	}
	
}
