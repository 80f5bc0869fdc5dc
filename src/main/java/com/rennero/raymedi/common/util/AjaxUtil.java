/*
 * Runs a SQL query and returns its rows as an XML document built in a StringBuilder, with an
 * inline DTD declared ahead of the data. A root list element holds one element per row named by
 * rowName, and inside it one child per column named by the lowercased column name, with each value
 * in CDATA. The two-argument overload passes a null data-source name.
 */
package com.rennero.raymedi.common.util;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;

public class AjaxUtil {

  public static StringBuilder getXml(String sql, String rowName) 
  throws Exception {
    return getXml(sql, rowName, null);
  } // End of method.


  public static StringBuilder getXml(String sql, String rowName, String ds) 
  throws Exception {
    StringBuilder xml =  new StringBuilder(1024);
    Connection conn = null;
    ResultSet rs = null;      
    ds = CommonReportUtil.getNullCheckedValue(ds);
    try {
      conn = ConnectionUtil.getConnection(ds);

      rs = DatabaseUtil.getResultSet(conn, sql);
      
      

      ResultSetMetaData rsmd = rs.getMetaData();
      int cols = rsmd.getColumnCount();

      String []columns = new String[cols];

      // i walks the 1-based JDBC column indexes and j the 0-based array; for example, columns ID
      // and NAME become id and name.
      for (int i = 1, j = 0; i <= cols; ++i, ++j) {
        columns[j] = rsmd.getColumnName(i).toLowerCase();
      }

      xml.append("<?xml version=\"1.0\" standalone=\"yes\"?>");
      
      xml.append("<!DOCTYPE list [  <!ELEMENT list (" );

      for (int i = 0; i < cols; ++i) {
        xml.append(columns[i]);
        // Commas go only between names, so two columns give (id,name).
        if(i + 1 != cols) {
          xml.append(",");
        }
      }
      xml.append(")>");

      for(int i = 0; i < cols; ++i) {
        xml.append("<!ELEMENT "); 
        xml.append(columns[i]); 
        xml.append(" (#PCDATA)>"); 
      }
      xml.append("]>");
      
      
      xml.append("<list>");

      while (rs.next()) {
        xml.append("<");
        xml.append(rowName);
        xml.append(">");

        for (int i = 0; i < cols; ++i) {
          xml.append("<");
          xml.append(columns[i]);
          xml.append(">");

          // CDATA holds < and & without escaping; a SQL NULL becomes an empty section.
          xml.append("<![CDATA[");
          String value = rs.getString(i + 1);
          xml.append(value == null ? "" : value);
          xml.append("]]>");

          xml.append("</");
          xml.append(columns[i]);
          xml.append(">");
        }
        xml.append("</");
        xml.append(rowName);
        xml.append(">");
      }
      // Nulling rs here keeps the finally block from closing it a second time.
      rs.close(); rs = null;
      xml.append("</list>");

    } finally {
      if (rs != null) {
        rs.close();
      }
      if (conn != null) {
        conn.close();
      }
    }

    return xml;
  } // End of method.
} // End of class.
