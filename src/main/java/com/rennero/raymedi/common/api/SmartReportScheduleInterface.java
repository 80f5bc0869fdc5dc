/*
 * Declares report export hooks that work on a JDBC Connection and the current servlet request.
 */
package com.rennero.raymedi.common.api;

import com.rennero.raymedi.common.db.CustomView;

import java.sql.Connection;
import java.util.Hashtable;

import javax.servlet.http.HttpServletRequest;

/**
 * Instructs to follow the method signature specified in the below interface.
 */
public interface SmartReportScheduleInterface {
	  /**
	   * Builds the export query for a report id, a date range and a document code.
	   */
	  public String  getExportQuery(Connection con,int crsId,String dateFrom,String dateTo,String docCode,Hashtable docCodeData,HttpServletRequest httpservletrequest) throws Exception;
	  /**
	   * Produces the export and returns its result as a String.
	   */
	  public String  createSRFExport(HttpServletRequest httpservletrequest,CustomView view,Hashtable docCodeData, Hashtable dateFilter, Connection con,String exportAs,String rootPath,String docCode,String sheetNames,String shopCIds,String dateFrom,String dateTo,String crsId) throws Exception;

}
