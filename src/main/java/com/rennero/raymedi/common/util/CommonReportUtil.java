/*
 * Static helpers behind a configurable report screen. They read and write per-user column layouts
 * in med_report_disp_config, field settings in med_report_field and report rows in
 * MED_REPORT_BASE, and they keep the recent, favourite and related report lists. They also
 * generate dynamic procedure and category fields, add menu entries and audit rows, and export a
 * report as an XML snapshot gzipped to a .gft file. Methods that open their own connection close
 * it, except getConnectionByDSName, which hands its connection to the caller; methods that receive
 * a Connection leave it open. The public static isWebReporter flag changes SQL details, outlet
 * filtering and where visibility is stored, so it must be set before these methods run.
 * setDateFilterColumnAndTitle stores a report's date column in static fields that
 * getCustomizedXlink reads later, so it must run first, and every request shares that value.
 */
package com.rennero.raymedi.common.util;
import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Properties;
import java.util.Set;
import java.util.SortedMap;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.GZIPOutputStream;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

public final class CommonReportUtil {

    // CLASS LOGGER
    private static Logger logger = Logger.getLogger("CommonReportUtil.class");
    
    /**
     * Class-wide switch read by most methods here. When it is set, visibility comes from
     * MED_REPORT_FIELD.MRF_HIDE instead of the per-user config, outlet filters are mostly dropped,
     * UPPER replaces UCASE and related reports are always stored as type 0. It is static and
     * public, so one assignment changes behaviour for every request in the process.
     */
    public static boolean isWebReporter = false;

    /**
     * Within this class only getSendOutletButtonEnable reads this flag; it turns true into "1" and
     * false into "0".
     */
    public static boolean isTrueBookButEnb = false;
    

    /**
     * Retail outlet id written by updateDynamicProcedureValues when isWebReporter is set.
     * getCategoryJoinQueryString also uses it as the outlet in that mode, when it gets a request
     * without an outlet id.
     */
    public static int DEFAULT_WR_RETAIL_OUTLET_ID = 1;
    
    public static int REPORT_ACC_TYPE_VALUE = 0;
    
    public static int RECORD_COUNT_LIMIT_EXPORT = 15000;
    
    
    
    /**
     * All members are static; the private constructor keeps the class from being instantiated.
     */
    private CommonReportUtil() {
    }

    /**
     * Fills showList and hideList with {column, title} String pairs for the column chooser; the
     * lists belong to the caller and are appended to, not cleared. When reportID is a real id,
     * rows come from med_report_field joined to the user's display config. When reportID is blank,
     * "null" or "-1", rows come from the display config alone, matched by defaultTableName. A
     * cnamelist request parameter narrows the result to the listed columns, overrides their titles
     * and appends any listed column the query did not return.
     */
    public static void setColumnsListForView(String reportID, String reportAction, String defaultTableName, ArrayList showList, ArrayList hideList, HttpServletRequest request)
            throws Exception {
        Connection connection = null;
        ResultSet rs = null;
        String loginId = WebUtil.getLoginId(request);
        // Each "@@@" becomes "&" so the action compares equal to the MRD_REPORT_ACTION values the
        // queries match on.
        if (reportAction.indexOf("@@@") >= 0) {
            reportAction = (reportAction.replaceAll("@@@", "&"));
        }
        
        // Insertion order is kept so that requested columns left over after the query reach
        // showList in the order the request listed them.
        LinkedHashMap selectedColumnMap = new LinkedHashMap();
            String selectedColumnNames = request.getParameter("cnamelist");
            String selectedColumnTitles = request.getParameter("ctitlelist");
            // Blank or "null" parameters become null, which turns the column filter off for the
            // rest of the method.
            selectedColumnNames = CommonReportUtil.getNullCheckedValue(selectedColumnNames);
            selectedColumnTitles = CommonReportUtil.getNullCheckedValue(selectedColumnTitles);
            
            if (selectedColumnNames != null) {
                request.setAttribute("cnamelist", selectedColumnNames);
                request.setAttribute("ctitlelist", selectedColumnTitles);

                // Names and titles pair up by index and empty names are skipped: cnamelist "A,,B"
                // with ctitlelist "x,y,z" yields A→x and B→z.
                String[] columns = selectedColumnNames.split(",");
                String[] titles = selectedColumnTitles.split(",");
                
                for (int colCount = 0; colCount < columns.length; colCount++) {
                    if (columns[colCount].length() != 0) {
                        selectedColumnMap.put(columns[colCount], titles[colCount]);
                    }
                }
                
                Set set = selectedColumnMap.keySet();
                for (Iterator iter = set.iterator(); iter.hasNext(); ) {
                    String element = (String)iter.next();
                    logger.log(Level.INFO, "key="+element);
                }
            }
        String query =  "";
        String retailFilterStr="";
            
        connection = getConnectionByDSName(request);
            
        // A null or "-1" id selects the config-only query in the else branch.
        reportID = CommonReportUtil.getNullCheckedValue(reportID);
        if ( (!"-1".equals(reportID)) && reportID != null) {
            // getLowVersionOutlet returns null when isWebReporter is set, so only the other mode
            // limits fields to one outlet. For example, productId "7" adds " and
            // rf.retail_outlet_id = 7 ".
            if (getLowVersionOutlet(request, connection) != null &&
                    getLowVersionOutlet(request, connection).trim().length() > 0) {
                retailFilterStr = " and rf.retail_outlet_id = " +
                        getLowVersionOutlet(request, connection) + " ";
            }
        
            String visibleColumn = "MRD_VISIBLE ";
            String hideCondition = " AND MRF_HIDE=0 ";
            
            // With isWebReporter the visible flag is computed in SQL from MRF_HIDE instead of
            // being read from the user's config. Hidden fields are not excluded; they are returned
            // and then sorted by the visibility test below.
            if (isWebReporter) {
                visibleColumn = "~MRF_HIDE as MRD_VISIBLE ";
                hideCondition = "";
            }
            
             // The LEFT JOIN keeps fields the user never configured; their null MRD_COLUMN_POS
             // groups them together, ordered by MRF_POSITION. A config row matches on either the
             // field's column or its title, which lets updateColumnList store expression columns
             // under their title. Filter-only, removed, grouped and select-hidden fields are left
             // out.
             query = " SELECT MRF_COLUMN,MRF_TITLE,MRD_COLUMN_POS,"
                     + visibleColumn
                    + " from med_report_field rf " + " "
                    + " LEFT JOIN med_report_disp_config dc on rf.MRF_REPORT_ID = dc.MRD_REPORT_ID "
                    + "   and (rf.MRF_COLUMN=dc.MRD_COLUMN or rf.MRF_TITLE = dc.MRD_COLUMN) and MRD_LOGIN_ID='"+loginId+"' " 
                    + "   and dc.MRD_REPORT_ACTION='"+reportAction+"' "
                    + " WHERE  MRF_REPORT_ID="+reportID+" "+ hideCondition
                    + " AND IFNULL(MRF_SELECT_HIDE,0) <>  1  "
                    + retailFilterStr + " and MRF_SELECTED_FIELD <> 0   "
                    + " and (MRF_FILTER <> 1 and MRF_COLUMN_REMOVED <> 1) and MRF_GROUP<>1 "
                    + " ORDER BY MRD_COLUMN_POS,MRF_POSITION ";
            
        } else {
            // Layouts not tied to a report id are read straight from the config rows keyed by
            // defaultTableName; the stored column name doubles as the title.
            query = "SELECT MRD_COLUMN as MRF_COLUMN, MRD_COLUMN as MRF_TITLE, MRD_COLUMN_POS, MRD_VISIBLE "
                    + " from med_report_disp_config dc "
                    + " WHERE MRD_REPORT_ACTION='"+reportAction+"' AND MRD_LOGIN_ID='" + loginId
                    + "'  AND MRD_TABLE_ID='"+ defaultTableName +"' " 
                    + " ORDER BY MRD_COLUMN_POS ";
        } 
        logger.log(Level.INFO, "query=" + query);
        try {
            rs = DatabaseUtil.getResultSet(connection, query);

            while (rs.next()) {
                String columnName = rs.getString("MRF_COLUMN");
                String columnTitle = rs.getString("MRF_TITLE");
                String VISIBILITY = rs.getString("MRD_VISIBLE");
                if (selectedColumnNames != null) {
                    // While a request selection is active, any column not listed is dropped from
                    // both lists.
                    if (selectedColumnMap.get(columnName) == null) {
                        continue;
                    }
                    // Removing the entry marks it as used, so the loop after the query only
                    // appends requested columns the database did not return.
                    String title = (String) selectedColumnMap.get(columnName);
                    if (title != null) {
                        columnTitle = title;
                        selectedColumnMap.remove(columnName);
                    }
                }
                
                String[] columnStr = new String[2];
                columnStr[0] = columnName;
                columnStr[1] = columnTitle;
                
                // A missing config row (null) counts as visible; any stored value other than "1",
                // such as "0", sends the column to hideList.
                if (VISIBILITY != null && !"1".equals(VISIBILITY)) {
                    hideList.add(columnStr);
                } else {
                    showList.add(columnStr);
                }
            }
            
            // Each leftover requested column is shown with the request's title, after all database
            // rows.
            Set set = selectedColumnMap.keySet();
            for (Iterator iter = set.iterator(); iter.hasNext(); ) {
                String element = (String)iter.next();
                String columnName = element;
                String columnTitle = (String) selectedColumnMap.get(element);
                String[] columnStr = new String[2];
                columnStr[0] = columnName;
                columnStr[1] = columnTitle;
                showList.add(columnStr);
            }
        }finally{
            if (rs != null) {
                rs.close();
            }
            if (connection != null) {
                connection.close();
            }
        }

    }
    
 /**
  * Replaces the user's saved layout for one report action and table. All matching rows in
  * med_report_disp_config are deleted first. Then each entry of showListColumns is inserted as
  * visible and each of hideListColumns as hidden, with positions numbered from 1 across both
  * arrays. Entries have the form "column###title". Auto-commit is off, so nothing is committed
  * until every row is written; exceptions are rethrown and the connection is closed in finally.
  */
 public static void updateColumnList(String reportID, String reportAction, String defaultTableName,String []showListColumns,
 		String []hideListColumns, HttpServletRequest request) throws Exception {
    String loginId = WebUtil.getLoginId(request);
    
	// Action and report id are bound as parameters. The table id and login id are written into the
	// text directly, and the outlet filter is appended when the statement runs.
	String deleteQuery = " DELETE from med_report_disp_config "
			+ " WHERE MRD_REPORT_ACTION=? AND MRD_REPORT_ID=?"
            + "  AND MRD_TABLE_ID='"+ defaultTableName +"' " 
			+ "  AND MRD_LOGIN_ID='"+ loginId +"' ";
	
	int columnPosition = 0;
    Connection connection = null;
    
	try {
        connection = getConnectionByDSName(request);
        connection.setAutoCommit(false);
        
        // The outlet id sets both the row filter for the deletes and the RETAIL_OUTLET_ID value
        // added to each insert.
        String lowVersionOutlet = getLowVersionOutlet(request, connection);
        String lowVersionFilterString = getLowerVersionOutletFilter(lowVersionOutlet);
        String outletNullColumn = "";
        String outletNullValue = "";
        
        // RETAIL_OUTLET_ID takes the low-version outlet when there is one, or 1 when isWebReporter
        // is set. When ConnectionUtil.isWebPOS is set, 5 replaces either value. With no outlet and
        // neither flag set, the column is left out of the inserts.
        if (lowVersionOutlet != null && lowVersionOutlet.trim().length() > 0) {
            outletNullColumn = ", RETAIL_OUTLET_ID";
            outletNullValue = (", " + lowVersionOutlet);
        } else if (isWebReporter) {
            outletNullColumn = ", RETAIL_OUTLET_ID";
            outletNullValue = ", 1";
        }
        
        if (ConnectionUtil.isWebPOS) {
            outletNullColumn = ", RETAIL_OUTLET_ID";
            outletNullValue = ", 5";
        }
        
        // Clearing every row first means a column missing from both arrays loses its saved
        // position and visibility.
        executeStatement(connection,
                deleteQuery+lowVersionFilterString, reportAction, reportID);
    
	for(int i=0;i<showListColumns.length;i++){
            // Each entry splits into [column, title]; the title is used below only when the column
            // is an expression.
            String[] showColumns=(showListColumns[i].split("###"));
            logger.log(Level.INFO,"ShowListColumn : "+showColumns[0]);
            
            if(!"".equals(showColumns[0])){
                // column names arrive with "@#%" in place of single quotes
                showColumns[0]=showColumns[0].replaceAll("@#%", "'");
                String columnName=showColumns[0];
                // Expressions such as "sum(qty)" are stored under their title, so the later join
                // on MRF_TITLE = MRD_COLUMN links the row back to its field.
                if (getDummyColumnName(showColumns[0], showColumns[1]) != null) {
                    columnName = getDummyColumnName(showColumns[0], showColumns[1]);
                }
                // This column's row is deleted again before the insert, so a column listed twice
                // keeps only its last entry.
                String showUpdateQuery = (" DELETE from med_report_disp_config "
                        + " WHERE MRD_COLUMN = ? AND MRD_REPORT_ACTION=? AND MRD_REPORT_ID=?"
                        + "  AND MRD_TABLE_ID='"+ defaultTableName +"' AND MRD_LOGIN_ID='"+ loginId +"' "+lowVersionFilterString);

                executeStatement(connection, showUpdateQuery, columnName, reportAction, reportID);
                
                logger.log(Level.INFO,"Show List Column : "+showColumns[0]);
                logger.log(Level.INFO,"Show List Tite   : "+showColumns[1]);
                // Positions carry on into the hide loop, so hidden columns always sort after
                // visible ones: three shown and two hidden give 1, 2, 3 (visible) and 4, 5
                // (hidden).
                columnPosition = columnPosition+1;
                showUpdateQuery = (" INSERT into med_report_disp_config (MRD_REPORT_ACTION,MRD_REPORT_ID,"
                       + " MRD_TABLE_ID,MRD_LOGIN_ID,MRD_COLUMN,MRD_COLUMN_POS,MRD_VISIBLE"+ outletNullColumn+") "
                        +" VALUES (?,?, '"+ defaultTableName +"','"+ loginId +"',"
                        +"?,"+columnPosition+",1" + outletNullValue + ")");
                executeStatement(connection, showUpdateQuery, reportAction, reportID, columnName);
                
                // With isWebReporter, visibility is also written into MRF_HIDE on the field row,
                // which setColumnsListForView and getColumnOrder read in that mode. This update is
                // not limited to one login.
                if(isWebReporter) {
                    executeStatement(connection, 
                            "Update MED_REPORT_FIELD set MRF_HIDE=0 where mrf_report_id= ?"+
                            " and mrf_column =?", reportID, columnName );
                }
            }
	}
  
	for(int i=0;i<hideListColumns.length;i++){
            String[] hideColumns=(hideListColumns[i].split("###"));
            logger.log(Level.INFO,"HideListColumn : "+hideColumns[0]);
            
            // Hidden entries use the same format and column mapping as visible ones but are
            // inserted with MRD_VISIBLE 0.
            if(!"".equals(hideColumns[0])){
                hideColumns[0]=hideColumns[0].replaceAll("@#%", "'");
                String columnName=hideColumns[0];
                if (getDummyColumnName(hideColumns[0], hideColumns[1]) != null) {
                    columnName = getDummyColumnName(hideColumns[0], hideColumns[1]);
                }
                logger.log(Level.INFO,"Hide List Column : "+hideColumns[0]);
                logger.log(Level.INFO,"Hide List Tite   : "+hideColumns[1]);
                columnPosition = columnPosition+1;
                String hideUpdateQuery = (" INSERT into med_report_disp_config (MRD_REPORT_ACTION,MRD_REPORT_ID,"
                        + " MRD_TABLE_ID,MRD_LOGIN_ID,MRD_COLUMN,MRD_COLUMN_POS,MRD_VISIBLE" + 
                        outletNullColumn + ") "
                        + " VALUES (?,?, '"+ defaultTableName +"','"+ loginId +"',"
                        + "?,"+columnPosition+",0" + outletNullValue + ")");
                executeStatement(connection, hideUpdateQuery, reportAction, reportID, columnName);
                
                if(isWebReporter) {
                    executeStatement(connection,
                            "Update MED_REPORT_FIELD set MRF_HIDE=1 where mrf_report_id= ?"+
                            " and mrf_column =?", reportID, columnName );
                }
            }
	}
    // The single commit; every delete and insert above takes effect here.
    DatabaseUtil.commit(connection.createStatement());
    
	} catch (Exception e) {
        throw e;
    } finally {
		if (connection != null) {
            try {
                connection.close();
            } catch (Exception e) {
                logger.log(Level.SEVERE,"exception ",e);
            }
        } 
	}
 }	
 
    /**
     * Same as the four-argument form with table id "default", the key the config-only query uses
     * when no report id is given.
     */
    public static String[] getColumnOrder(Connection connection, HttpServletRequest request, HashMap hiddenColumnMap) throws Exception {
        return getColumnOrder(connection, request, "default", hiddenColumnMap);
    }
 
    /**
     * Returns the visible column names of the current report in the user's order, upper-cased, and
     * puts each hidden name into hiddenColumnMap as both key and value. Report id, action and
     * login come from the request. The passed connection is used only for a real report id on the
     * request's own data source, and it is never closed here.
     */
    public static String[] getColumnOrder(Connection connection, HttpServletRequest request, String defaultTableName, HashMap hiddenColumnMap) throws Exception {
        ResultSet rs = null;
        String loginId = WebUtil.getLoginId(request);
        String reportID = request.getParameter("reportid");
        String reportAction=WebUtil.getSpecialActionPath(request);
        String dsname = (String)request.getAttribute("dsname");
        String resourceName = (String)request.getAttribute("resource_name");
        
        // Null or blank attributes become "", so two missing values compare equal below.
        dsname = getNullCheckedValue(dsname) == null? "":dsname;
        resourceName = getNullCheckedValue(resourceName) == null? "":resourceName;

        String query =  " ";
        String retailFilterStr="";
        int reportFromMBRE=0;
        boolean closeCBRE=false;
        
        // When dsname differs from resource_name, reportFromMBRE is set and the query goes through
        // DatabaseUtil.getResultSet without the passed connection.
        if(!dsname.equalsIgnoreCase(resourceName)){
            reportFromMBRE = 1;
            logger.log(Level.INFO, "Report belongs to Cash Register!!!");
        } 

        // Only a non-blank id other than "-1" uses the field query. Long.parseLong makes a
        // non-numeric id throw NumberFormatException before any query runs.
        if ((!"-1".equals(reportID)) && !"".equals(reportID) && reportID != null) {

            if (getLowVersionOutlet(request, connection) != null &&
                    getLowVersionOutlet(request, connection).trim().length() > 0) {
                retailFilterStr = " and rf.retail_outlet_id = " +
                        getLowVersionOutlet(request, connection) + " ";
            }
        
            String visibleColumn = "MRD_VISIBLE";
            
            if(isWebReporter) {
                visibleColumn = "~MRF_HIDE as MRD_VISIBLE";
            } 
            
            // Unlike setColumnsListForView, this query keeps hidden and grouped fields;
            // MRD_VISIBLE decides whether each one goes to hiddenColumnMap or the order list.
            query = " SELECT MRF_COLUMN,MRF_TITLE,MRD_COLUMN_POS,"
                    + visibleColumn 
                    + " from med_report_field rf " + " " 
                    + " LEFT JOIN med_report_disp_config dc on rf.MRF_REPORT_ID = dc.MRD_REPORT_ID "
                    + "   and (rf.MRF_COLUMN=dc.MRD_COLUMN or rf.MRF_TITLE = dc.MRD_COLUMN) and MRD_LOGIN_ID='" + loginId + "'" 
                    + "   and dc.MRD_REPORT_ACTION='" + reportAction + "' "
                    + " WHERE  MRF_REPORT_ID=" + Long.parseLong(reportID.trim()) + " AND MRF_SELECTED_FIELD <>0 "
                    + retailFilterStr  
                    + " AND MRF_COLUMN_REMOVED=0 "
                    + "and MRF_FILTER=0 "
                    + " ORDER BY MRD_COLUMN_POS,MRF_POSITION ";
        } else {
            // Config-only layout for the table id, read the same way as in setColumnsListForView.
            query = " SELECT MRD_COLUMN as MRF_COLUMN,MRD_COLUMN as MRF_TITLE,  MRD_COLUMN_POS,MRD_VISIBLE "
                    + " from med_report_disp_config dc "
                    + " WHERE MRD_REPORT_ACTION='" + reportAction + "' AND MRD_LOGIN_ID='" + loginId + "' "
                    + "  AND MRD_TABLE_ID='"+ defaultTableName +"' "
                    + " ORDER BY MRD_COLUMN_POS ";
        }
        
        ArrayList orderList = new ArrayList(15);

        try {
            // The passed connection serves only a real report on the matching data source. In that
            // case closeCBRE closes the result set directly; the other two paths hand it to
            // DatabaseUtil.closeResultSet.
            if(reportFromMBRE!=0) {
                rs = DatabaseUtil.getResultSet(query);
            } else {
                if ((!"-1".equals(reportID)) && !"".equals(reportID) && reportID != null) {
                    closeCBRE=true;
                    rs = DatabaseUtil.getResultSet(connection,query);
                } else {
                    rs = DatabaseUtil.getResultSet(query);
                }
            }

            while (rs.next()) {
                String columnName = rs.getString("MRF_COLUMN");
                String visibility = rs.getString("MRD_VISIBLE");
                String title = rs.getString("MRF_TITLE");
                // An expression column is replaced by its title made into an identifier: column
                // "sum(qty)" titled "Total Qty" gives "Total_Qty", and "TOTAL_QTY" after
                // upper-casing.
                String dummyName = getDummyColumnName(columnName,title);

                if (dummyName != null) {
                    columnName = getCustomizedTitleName(dummyName);
                }
                
                columnName = columnName.toUpperCase();
                // Same rule as setColumnsListForView: a null flag means shown, anything but "1"
                // means hidden.
                if (visibility != null && !"1".equals(visibility)) {
                    hiddenColumnMap.put(columnName,columnName);
                } else {
                    orderList.add(columnName);
                }
            }
        } finally {
            if (rs != null) {
                if(closeCBRE) {
                    try {
                        rs.close();
                    } catch (Exception e) {
                        logger.log(Level.SEVERE,"exception ",e);
                    }
                } else {
                    DatabaseUtil.closeResultSet(rs);
                }
            }
        }
        return (String[]) orderList.toArray(new String[orderList.size()]);
    }
    
    
    
    
     /**
      * Reads the action name and the reportid parameter from the request and delegates.
      */
     public static ArrayList getRelatedReport(HttpServletRequest request){
         String reportAction = WebUtil.getActionName(request);
         String reportID = request.getParameter("reportid");
         return getRelatedReport(reportAction, reportID);
     }
     
     /**
      * Returns the reports and menus linked to this action as String[4] {link, name, action, id}.
      * A null id becomes "-1". An id that is not an integer after trimming, such as "12a", returns
      * an empty list without a query. Query failures are logged, and the rows read so far are
      * returned.
      */
     public static ArrayList getRelatedReport(String reportAction, String reportID){
         if(reportID==null) {
             reportID = "-1";
         }
         if (!reportID.trim().matches("-?[0-9]+")) {
             return new ArrayList();
         }
         // HRR_ACTION_TYPE is 0 for the commonReport action and 1 for anything else, the same rule
         // saveRelatedReport uses when writing.
         int actionType = 1;
        
         if (reportAction.equals("commonReport")) {
            actionType = 0;
        }

        StringBuilder query = new StringBuilder(250);
        query.setLength(0);
        
        // Both joins are LEFT joins tied to the related type. The MENU_NAME test keeps only rows
        // whose menu join matched, that is related type 1.
        if (!isWebReporter) {
            query.append("SELECT HRR_RELATED_ACTION_TYPE,HRR_RELATED_ACTION_ID, ");
            query.append(" menu.MENU_ID, menu.MENU_NAME,menu.ACTION, ");
            query.append(" mrb.MRB_ID,mrb.MRB_NAME,mrb.MRB_ACTION_NAME ");
            query.append(" FROM hq_related_report hrr ");
            query.append(" LEFT JOIN view_menu menu on menu.MENU_ID=hrr.HRR_RELATED_ACTION_ID  and HRR_RELATED_ACTION_TYPE=1 ");
            query.append(" LEFT JOIN med_report_base mrb on mrb.MRB_ID=hrr.HRR_RELATED_ACTION_ID and HRR_RELATED_ACTION_TYPE=0 ");
            query.append(" WHERE HRR_ACTION_TYPE= " + actionType
                    + " AND HRR_ACTION_ID = " + reportID
                    + " AND HRR_ACTION_NAME = '" + reportAction + "' ");
            query.append(" AND menu.MENU_NAME is not null ");
        } else {
            query.append("SELECT HRR_RELATED_ACTION_TYPE, HRR_RELATED_ACTION_ID, ");
            query.append(" mrb.MRB_ID, mrb.MRB_NAME, mrb.MRB_ACTION_NAME ");
            query.append(" FROM hq_related_report hrr ");
            query.append(" LEFT JOIN med_report_base mrb on mrb.MRB_ID=hrr.HRR_RELATED_ACTION_ID and HRR_RELATED_ACTION_TYPE = 0 ");
            query.append(" WHERE HRR_ACTION_TYPE= " + actionType
                    + " AND HRR_ACTION_ID = " + reportID
                    + " AND HRR_ACTION_NAME = '" + reportAction + "' ");
        }
        
        
        ArrayList relatedReportList = new ArrayList();
        ResultSet rs = null;

        try {
            rs = DatabaseUtil.getResultSet(query);
            while (rs.next()) {
                String actionTypes = rs.getString("HRR_RELATED_ACTION_TYPE");
                String menu_name = null,menu_id= null, menu_action=null;
                if (!isWebReporter) {
                    menu_name = rs.getString("MENU_NAME");
                    menu_id = rs.getString("MENU_ID");
                    menu_action = rs.getString("ACTION");
                }
                String relatedActionID = rs.getString("MRB_ID");
                String relatedActionName = rs.getString("MRB_NAME");
                String action = null;
                String relatedReportID = null;
                
                // Outside isWebReporter, type "1" is a menu entry and takes its action, id and
                // name from the menu row. Every other row becomes a common-report link: MRB_ID 42
                // gives {"commonReport.do?reportid=42", MRB_NAME, "commonReport", "42"}.
                if ("1".equals(actionTypes) && !isWebReporter) {
                    action = menu_action;
                    relatedReportID = menu_id;
                    relatedActionName = menu_name;
                    relatedActionID = menu_action;
                } else {
                    action = "commonReport";
                    relatedReportID = relatedActionID;
                    relatedActionID = "commonReport.do?reportid=" + relatedActionID;
                }
                String[] reportStr = new String[4];
                reportStr[0] = relatedActionID;
                reportStr[1] = relatedActionName;
                reportStr[2] = action;
                reportStr[3] = relatedReportID;
                relatedReportList.add(reportStr);
            }
        } catch (Exception e) {
            logger.log(Level.INFO,"Exception",e);
        } finally {
            if (rs != null) {
                DatabaseUtil.closeResultSet(rs);
            }
        }
        return relatedReportList;
     }

	/**
	 * Binds params to the placeholders in order, starting at index 1. Numbers go through
	 * setObject, which keeps their type; every other value is cast to String, so params must be
	 * Numbers, Strings or null. The caller closes the returned statement.
	 */
	private static PreparedStatement prepare(Connection con, String sql, Object... params) throws SQLException {
		PreparedStatement ps = con.prepareStatement(sql);
		for (int i = 0; i < params.length; i++) {
			if (params[i] instanceof Number) {
				ps.setObject(i + 1, params[i]);
			} else {
				ps.setString(i + 1, (String) params[i]);
			}
		}
		return ps;
	}

	/**
	 * Runs one parameterised update and closes the statement whether or not it succeeds.
	 */
	private static void executeStatement(Connection con, String sql, Object... params) throws SQLException {
		PreparedStatement ps = prepare(con, sql, params);
		try {
			ps.executeUpdate();
		} finally {
			ps.close();
		}
	}
	
			
	/**
	 * Replaces the related-report list of one action. Rows for (type, rprTyp, rptId) are deleted,
	 * then one row is inserted per pair relatedRprTypArray[i] and relatedRptIdArray[i], so the id
	 * array must be at least as long. Everything runs on a transaction connection and is committed
	 * once at the end. Exceptions are rethrown and the connection is closed in finally.
	 */
	public static void saveRelatedReport(String rprTyp, String rptId, String[] relatedRprTypArray, String[] relatedRptIdArray) throws Exception{
		
		// Same type rule as getRelatedReport, so the rows written here are the ones it finds.
		int related_report_type = 1;
		
		if(rprTyp.equals("commonReport")){
			related_report_type = 0;
		}
		
		Connection con = null;
			try {
				con = DatabaseUtil.getTransactionConnection();
				StringBuilder sbLocal = new StringBuilder();
				
				sbLocal.append("DELETE from hq_related_report ");
				sbLocal.append(" WHERE HRR_ACTION_TYPE=?");
				sbLocal.append(" AND HRR_ACTION_NAME=? ");
				sbLocal.append("   AND HRR_ACTION_ID=? ");
				executeStatement(con, sbLocal.toString(), related_report_type, rprTyp, rptId);
												
				for(int i = 0; i < relatedRprTypArray.length; i++){
					String relatedRprTyp = relatedRprTypArray[i];
					String relatedRptId = relatedRptIdArray[i];
					
					
					// A related entry is type 0 when it is a common report, and always with
					// isWebReporter, matching the only join that mode reads back.
					int related_rprType = 1;
					if(relatedRprTyp.equals("commonReport") || CommonReportUtil.isWebReporter){
						related_rprType = 0;
					}
					
					sbLocal.setLength(0);
					sbLocal.append("INSERT into hq_related_report (HRR_ACTION_TYPE, HRR_ACTION_NAME, HRR_ACTION_ID, HRR_RELATED_ACTION_TYPE, HRR_RELATED_ACTION_ID )");
					sbLocal.append(" VALUES (?,  ");
					sbLocal.append("?, ?, ?,?)");
					executeStatement(con, sbLocal.toString(), related_report_type, rprTyp, rptId, related_rprType, relatedRptId);
					
				}
				
				DatabaseUtil.commit(con);
			}catch(Exception e){
				throw e;
				
			}finally{
				if (con != null) {
					try {
						con.close();

					} catch (Exception e) {
						logger.log(Level.SEVERE, "exception ", e);
					}
				}
			}
			
		
	}
	
    // Returns the dummy column name when the expression is not a plain column name, else null
    public static String getDummyColumnName(String bString, String dummyColumnName){
        String rStr = null;

        // Checks run in order and the first hit returns the title. Some tests need the character
        // past position 0. "qty*rate" and "a.b" match, and "123" matches the digits-only test. "
        // qty" (leading space) and "-5" match none and return null.
        if (bString.indexOf(' ') > 0 || bString.indexOf('+') > 0 || bString.indexOf('*') > 0 || bString.indexOf('/') > 0){
            rStr = dummyColumnName;
        } else if (bString.indexOf("sum(") >= 0 || bString.indexOf("SUM(") >= 0 || bString.indexOf("count(") >= 0 || bString.indexOf("COUNT(") >= 0){
            rStr = dummyColumnName;
        } else if (bString.indexOf("case ") >= 0){
            rStr = dummyColumnName;
        } else if (bString.indexOf('[') >= 0){
            rStr = dummyColumnName;
        } else if (bString.indexOf('(') >= 0){
            rStr = dummyColumnName;
        } else if (bString.indexOf('.') >= 0){
            rStr = dummyColumnName;
        } else if (bString.startsWith("'") ){
            rStr = dummyColumnName;
        } else if (bString.matches("[0-9]+")){
            rStr = dummyColumnName;
        } else if (bString.indexOf('-') > 0){
            rStr = dummyColumnName;
        } else if (bString.indexOf("concat") > 0){
            rStr = dummyColumnName;
        }

        return rStr;
    }
	
    /**
     * Takes the outlet from the request and asks for the next id above 89999999.
     * getLowVersionOutlet returns null only when isWebReporter is set, so the "1" fallback applies
     * to that mode alone.
     */
    public static int getNewCommonReportId(Connection con, HttpServletRequest request) throws Exception {
        String r_retailOutletId = getLowVersionOutlet(request, con);
        if (r_retailOutletId == null){
            r_retailOutletId = "1";
        }
        return getNewCommonReportId(con, r_retailOutletId, 89999999);
    }

    /**
     * Returns one more than the largest MRB_ID above minValue, never less than minValue + 1; the
     * outlet filter applies unless isWebReporter is set. With no such ids the SQL gives 0, which
     * is raised to minValue, so 89999999 yields 90000000. An existing 90000005 yields 90000006.
     */
    public static int getNewCommonReportId(Connection con, String selectedRetailOutletId, int minValue) throws Exception {
        ResultSet rs = null;
        PreparedStatement ps = null;
        int maxid = 0;
    	String outletfilter = "";
    	  
    	if(!isWebReporter)
    		outletfilter = "  and RETAIL_OUTLET_ID = ?"; 
    	
        try{
            StringBuilder rQuery = new StringBuilder();
            rQuery.setLength(0);
            rQuery.append("select ifnull(max(MRB_ID), 0) as MAX_ID ");
            rQuery.append("from MED_REPORT_BASE ");
            rQuery.append("where MRB_ID > ").append(minValue).append(" ");
            rQuery.append(outletfilter);
            
            if (outletfilter.length() > 0) {
                ps = prepare(con, rQuery.toString(), selectedRetailOutletId);
            } else {
                ps = prepare(con, rQuery.toString());
            }
            rs = ps.executeQuery();
            
            // The aggregate always yields exactly one row, so the result of next() is not checked.
            rs.next();
            maxid = rs.getInt("MAX_ID");
            if ( maxid < minValue){
                maxid = minValue;
            }
            maxid = maxid + 1;
        } catch (Exception ex) {
            throw ex;
        } finally {
            if ( rs != null ) {
                try{
                    rs.close();
                } catch (Exception ex) {
                    logger.log(Level.SEVERE, "exception ", ex);
                }
            }
            if ( ps != null ) {
                try{
                    ps.close();
                } catch (Exception ex) {
                    logger.log(Level.SEVERE, "exception ", ex);
                }
            }
        }
        return maxid;
    }

    /**
     * Same as the five-argument form without an outlet.
     */
    public static void getRecentRpts(String usernam,String userid,String MrbId,Connection con) {
        getRecentRpts(usernam,userid,MrbId,con,null);
    }
    /**
     * Puts report MrbId at the top of the user's recent list in Med_User_RecentRpts. It looks up
     * the report name, trims one row when the list is full, drops any older entry for the same
     * report and inserts a row with the next id. It returns quietly when userid is null or the
     * report is missing. Exceptions are logged rather than thrown, and the connection stays open.
     */
    public static void getRecentRpts(String usernam,String userid,String MrbId,Connection con, String retailOutletId) {

        ResultSet rset = null;
        PreparedStatement pstmt = null;
        String MrbName = null;
        long maxrow =0;
        int rowcount = 0;
        String outletFilter = "";
        String outletFieldToInsert = "";
        String outletFieldValueToInsert = "";
        
        try {
        	// A non-blank outlet adds " and RETAIL_OUTLET_ID = <id>" to every query and one extra
        	// bound column to the insert.
        	if (retailOutletId != null && retailOutletId.trim().length() > 0) {
        		outletFilter = getLowerVersionOutletFilter(retailOutletId);
        		
        		outletFieldToInsert = ", RETAIL_OUTLET_ID";
        		outletFieldValueToInsert = ", ?";
			}
        	
        	
            if (userid ==null) {
               return;
            }


            
            StringBuilder rQuery = new StringBuilder();
            rQuery.setLength(0);
            rQuery.append("Select Mrb_name ");
            rQuery.append("From Med_report_Base ");
            rQuery.append("where mrb_id = ?").append(outletFilter);
            
            pstmt = prepare(con, rQuery.toString(), MrbId);
            rset = pstmt.executeQuery();

           
            // A report missing from Med_report_Base ends the method before anything is changed.
            if (rset.next()) {
                MrbName = rset.getString(1);
            } else {
                logger.log(Level.INFO,"Report id : \""+MrbId+"\" does not exist in Med_Report_base");
                return;
            }
            rset.close();
            rset =null;
            pstmt.close();
            pstmt = null;
            
            rQuery.setLength(0);
            // Count and highest id are read once, before any delete, and both feed the steps
            // below.
            rQuery.append("Select Count(*),isnull(Max(Mur_Recent_id),0) ");
            rQuery.append("from Med_User_RecentRpts");
            rQuery.append(" where Mur_User_Id= ?").append(outletFilter);
            
            pstmt = prepare(con, rQuery.toString(), userid);
            rset = pstmt.executeQuery();
           
            if (rset.next()) {
                rowcount = rset.getInt(1);
                maxrow = rset.getLong(2);
            }
            rset.close();
            rset =null;
            pstmt.close();
            pstmt = null;
            	

            // At exactly 11 rows the row with the lowest Mur_Recent_id is removed, so after the
            // insert the list holds at most 11. A count above 11 is not trimmed.
            if (rowcount==11) {
               	rQuery.setLength(0);
                rQuery.append("Delete from Med_User_RecentRpts ");
                rQuery.append("where Mur_Recent_id = (select min(Mur_Recent_Id) ");
                rQuery.append("from Med_User_RecentRpts");
                rQuery.append(" where Mur_User_Id =?)").append(outletFilter);
                
                executeStatement(con, rQuery.toString(), userid);
            
            }


            
            // Removing any existing entry for this report moves it to the top instead of listing
            // it twice.
            rQuery.setLength(0);
            rQuery.append("Delete from Med_User_RecentRpts ");
            rQuery.append("where Mur_User_Id = ? ");
            rQuery.append("and Mur_Report_Id = ?").append(outletFilter);
            
            executeStatement(con, rQuery.toString(), userid, MrbId);
            

            
            rQuery.setLength(0);
            rQuery.append("insert into Med_User_RecentRpts(Mur_Recent_id, ");
            rQuery.append("Mur_User_Id ,Mur_User_Name ,Mur_Report_Id ,Mur_Report_Name").append(outletFieldToInsert).append(") ");
            // The new id is the earlier maximum plus one, so it is above every remaining row: with
            // ids 1 to 11, id 1 is deleted and the new row gets 12.
            rQuery.append("values( ").append(maxrow + 1).append(",?,");
            rQuery.append("?,?,?").append(outletFieldValueToInsert).append(")");
            
            Object[] insertParams = outletFieldValueToInsert.length() > 0
                    ? new Object[] {userid, usernam, MrbId, MrbName, retailOutletId}
                    : new Object[] {userid, usernam, MrbId, MrbName};
            executeStatement(con, rQuery.toString(), insertParams);

        } catch (Exception Ex) {
            logger.log(Level.INFO,"Exception",Ex);
        }   finally{
        	try{
        	if (rset != null) rset.close();
        	if (pstmt != null) pstmt.close();
        	}catch(Exception e){
        		logger.log(Level.SEVERE, "exception ", e);
        	}
        }


    }




    /**
     * Delegates without an outlet argument.
     */
    public static boolean setFavoritReport(String MrbId, String empId, HttpServletRequest request) {
    	return setFavoritReport(MrbId, empId, null, request);
    }

    /**
     * Adds report MrbId to employee empId's favourites in Med_User_FavRpts, with the same steps as
     * getRecentRpts: look up names, trim at 11 rows, drop an older entry for the same report,
     * insert with the next id. The outlet comes from the request through getLowVersionOutlet.
     * Returns false for a null MrbId or any exception and true otherwise, even when the report or
     * employee was missing and null names were stored.
     */
    public static boolean setFavoritReport(String MrbId, String empId, String userRetailOutletId, HttpServletRequest request) {

        Connection con = null;
    	ResultSet rset = null;
    	PreparedStatement pstmt = null;
    	String MrbName = null;
    	long maxrow =0;
    	int rowcount = 0;
    	String userid = null;
    	String outletId="";
    	String outletFilter = "";
        String outletFieldToInsert = "";
        String outletFieldValueToInsert = "";

       	try {


            // Opened before the null check; finally closes it on that early return too.
            con = DatabaseUtil.getConnection();

            if (MrbId ==null) {
                logger.log(Level.INFO,"Report id is NULL");
                return false;
            }

            // Outlet filtering applies only outside isWebReporter; in that mode
            // getLowVersionOutlet returns null.
            outletId =  getLowVersionOutlet(request, con);
            
            if(outletId != null && outletId.trim().length() >0){
            	outletFilter = getLowerVersionOutletFilter(outletId);
            	
            	outletFieldToInsert = ", RETAIL_OUTLET_ID";
        		outletFieldValueToInsert = ", ?";
            }
             
            StringBuilder sbUserQuery = new StringBuilder();
            sbUserQuery.append("select rem_emp_userid from rsm_employee_master where rem_emp_id =?");
            
            // The employee's login user id is stored as Muf_User_Name; it stays null when empId
            // has no employee row.
            pstmt = prepare(con, sbUserQuery.toString(), empId);
            rset = pstmt.executeQuery();

            

            if (rset.next()) {
                userid = rset.getString(1);
            }
            rset.close();
            rset =null;
            pstmt.close();
            pstmt = null;


            StringBuilder sbQuery = new StringBuilder();
            sbQuery.append("Select Mrb_name ");
            sbQuery.append("From Med_report_Base ");
            sbQuery.append("where mrb_id = ?").append(outletFilter);
            
            pstmt = prepare(con, sbQuery.toString(), MrbId);
            rset = pstmt.executeQuery();

            // Unlike getRecentRpts, a missing report does not stop the method; the row is inserted
            // with a null name.
            if (rset.next()) {
                MrbName = rset.getString(1);
            }
            rset.close();
            rset =null;
            pstmt.close();
            pstmt = null;
            

            sbQuery.setLength(0);
            sbQuery.append("Select Count(*),isnull(Max(Muf_Recent_id),0) ");
            sbQuery.append("from Med_User_FavRpts");
            sbQuery.append(" where Muf_User_Id= ?").append(outletFilter);
            
            pstmt = prepare(con, sbQuery.toString(), empId);
            rset = pstmt.executeQuery();

            if (rset.next()) {
              rowcount = rset.getInt(1);
              maxrow = rset.getLong(2);
            }

            rset.close();
            rset =null;
            pstmt.close();
            pstmt = null;

          

            // At exactly 11 favourites the lowest Muf_Recent_id is removed, as in getRecentRpts.
            if (rowcount==11) {
            	sbQuery.setLength(0);
                sbQuery.append("Delete from Med_User_FavRpts ");
                sbQuery.append("where Muf_Recent_id = (select min(Muf_Recent_Id) ");
                sbQuery.append("from Med_User_FavRpts");
                sbQuery.append(" where Muf_User_Id =?)").append(outletFilter);
                
                
                executeStatement(con, sbQuery.toString(), empId);
            }

            


            
            sbQuery.setLength(0);
            sbQuery.append("Delete from Med_User_FavRpts ");
            sbQuery.append("where Muf_User_Id = ? ");
            sbQuery.append("and Muf_Report_Id = ?").append(outletFilter);
            
            
            executeStatement(con, sbQuery.toString(), empId, MrbId);
            
            

           
            sbQuery.setLength(0);
            sbQuery.append("insert into Med_User_FavRpts(Muf_Recent_id, ");
            sbQuery.append("Muf_User_Id ,Muf_User_Name ,Muf_Report_Id ,Muf_Report_Name").append(outletFieldToInsert).append(") ");
            sbQuery.append("values( ").append(maxrow + 1).append(",?,");
            sbQuery.append("?,?,?").append(outletFieldValueToInsert).append(")");

           
            // The outlet id is bound last, matching the extra RETAIL_OUTLET_ID column added to the
            // insert.
            Object[] insertParams = outletFieldValueToInsert.length() > 0
                    ? new Object[] {empId, userid, MrbId, MrbName, outletId}
                    : new Object[] {empId, userid, MrbId, MrbName};
            executeStatement(con, sbQuery.toString(), insertParams);

       	} catch (Exception e) {
            logger.log(Level.INFO,"Exception",e);
       	    return false;
        } finally{
            try{
		        if(con !=null)
		        	con.close();
		        if(rset !=null)
                    rset.close();
		        if(pstmt !=null)
                    pstmt.close();
		   } catch (Exception e){
		        logger.log(Level.SEVERE, "exception ", e);
		   }

        }
       	
        return true;

   }


    
    /**
     * Shared by all requests. setDateFilterColumnAndTitle writes it, and getCustomizedXlink reads
     * it through getMrbDateFilterColumn to decide whether to add date parameters. It is null until
     * the first successful call, and each later call overwrites the previous report's value.
     */
    private static String mrbDateFilterColumn = null;
    /**
     * Display title of that column, set together with it; "" when none was found.
     */
    private static String mrbDateFilterTitle = "";
    /**
     * Finds the report's date filter field and stores its column and display title in the static
     * fields above. A given dateFilterColumn is matched on MRF_COLUMN; without one, the first
     * field of type 'D' is taken. Exceptions are logged, not thrown, and leave the previous values
     * in place.
     */
    public static void setDateFilterColumnAndTitle(Connection con, int reportId, String dateFilterColumn) throws Exception {
    	ResultSet rs = null;
    	String replaceCommentsField = "";
    	StringBuilder sb = new StringBuilder(150);
    	
    	try {
    		dateFilterColumn = getNullCheckedValue(dateFilterColumn);
    		sb.setLength(0);
        	sb.append("select MRF_COLUMN, MRF_TITLE from MED_REPORT_FIELD where 1=1 ");
        	sb.append(replaceCommentsField).append(" ");
    		sb.append("and MRF_REPORT_ID = ");
    		sb.append(reportId).append(" ");
        	if ( dateFilterColumn != null) {
            	sb.append("and MRF_COLUMN = '");
            	// Single quotes are doubled so the name can sit inside the SQL literal.
            	sb.append(dateFilterColumn.replaceAll("'", "''")).append("'");
        	} else { 
            	sb.append("and MRF_TYPE = 'D'");
        	}
        	rs = DatabaseUtil.getResultSet(con, sb.toString());
        	
            String mrfField = null;
            String mrfTitle = null;

            // Only the first row is used; the query sets no order.
            if ( rs.next()) {
        		mrfField = rs.getString("MRF_COLUMN");
        		mrfTitle = rs.getString("MRF_TITLE");
        		mrfTitle = getTitleForDisplay(mrfTitle);
        	}
            rs.close();
            rs = null;

        	mrfField = getNullCheckedValue(mrfField);
        	mrfTitle = getNullCheckedValue(mrfTitle);
    		// A given column with no matching field is still stored as given: "bill_dt" stores
    		// "bill_dt" with title "". With no column given and no 'D' field the value is "",
    		// which is not null, so getCustomizedXlink still treats a date column as present.
    		if (mrfField == null) {
        		if ( dateFilterColumn == null) {
        			mrfField = "";
        		} else {
        			mrfField = dateFilterColumn;
        		}
        	}
    		
    		if (mrfTitle == null ) {
    			mrfTitle = "";
    		}
    		CommonReportUtil.mrbDateFilterColumn = mrfField;
    		CommonReportUtil.mrbDateFilterTitle = mrfTitle;
        	logger.log(Level.FINE,"Date Column is : "+CommonReportUtil.mrbDateFilterColumn);
        	logger.log(Level.FINE,"Date Title is  : "+CommonReportUtil.mrbDateFilterTitle);
		} catch (Exception e) {
        	logger.log(Level.INFO,"Exception",e);
		} finally {
			if ( rs != null) {
				rs.close();
			}
		}
    }
    
    /**
     * Null until setDateFilterColumnAndTitle has succeeded once; after that never null, but
     * possibly "".
     */
    public static String getMrbDateFilterColumn() {
    	return mrbDateFilterColumn;
    }
    
    public static String getMrbDateFilterTitle() {
    	return mrbDateFilterTitle;
    }
    
    /**
     * Returns the first argument that directly follows an opening parenthesis. The value is split
     * on "(", and the text before the first comma is taken from the first piece that has a comma
     * past position 0. "date_format(bill_dt,'%d')" gives "bill_dt", and a value with no such comma
     * gives null. The early return on a second match still returns the first one.
     */
    public static String getDateFilterColumn(String value) throws Exception {
    	String[] innerArray = value.split("\\(");
    	String rStr = null;
    	for ( int i = 0; i < innerArray.length; i++) {
    		int index = innerArray[i].indexOf(',');
    		if ( index>0 ) {
    			if ( rStr !=null) {
    				return rStr;
    			}
    			rStr = innerArray[i].split(",")[0];
    		}
    		
    	}
    
    	
    	return rStr;

	}
 
    /**
     * Only with isWebReporter: splits the link on single quotes, adds
     * "&fromdate=$fromdate&todate=$todate" to each piece containing ".do" and joins the pieces
     * with quotes again. "open('r.do?id=1')" becomes
     * "open('r.do?id=1&fromdate=$fromdate&todate=$todate')". A link with no quote, or whose first
     * quote is at position 0, is returned unchanged.
     */
    private static String addDateRangeParams(String nameValPairs) throws Exception {
    
		if ( !CommonReportUtil.isWebReporter ) {
			return nameValPairs;
		}
		
    	String localRetStr = nameValPairs;
    	
		StringBuilder sbUrl = new StringBuilder(150);
		sbUrl.setLength(0);
    	if (localRetStr != null && localRetStr.indexOf('\'') >0 ) {
    		String[] strArray = localRetStr.split("'");
    		for (String str: strArray) {
        		if (str.indexOf(".do")>=0) {
        			str = str + "&fromdate=$fromdate&todate=$todate";
        		}
        	    if ( sbUrl.length()>0 ) {
        	    	sbUrl.append("'");
        	    }
        	    sbUrl.append(str);
    	    }
    	}
    	if (sbUrl.length()>0) {
    		localRetStr = sbUrl.toString();
    	}
		return localRetStr;
		
	}
    /**
     * Fills a link template. Each map key found in xlink is replaced by its value, literally and
     * at every occurrence, in the map's iteration order. Date placeholders are added when a date
     * filter column is set and the template has none, spaces become "%20", and a leading "{" is
     * removed, along with the last character when the link has no "#". "{r.do?id=$ID}" with $ID→5
     * gives "r.do?id=5"; a null or empty map returns null.
     */
    public static String getCustomizedXlink(HashMap<String, String> hm, String xlink, boolean debug) throws Exception {
    	
    	String customized_xlink = null;
    	Iterator<String> keys = null;
    	if (debug) {
    		logger.log(Level.INFO,"map = "+hm);
    	}
    	if ( hm != null && hm.size()>0) {
    		keys = hm.keySet().iterator();
    	}
    	if ( keys != null) {
    		customized_xlink = xlink;
    		while (keys.hasNext()) {
    			String key = keys.next();
    			if (customized_xlink.contains(key)) {
    				customized_xlink = customized_xlink.replace(key, hm.get(key));
    			}
    		}
    		// The test runs on the original template, so a fromdate or todate that only arrives
    		// through a map value does not stop the placeholders being added.
    		if ( getMrbDateFilterColumn() != null && ( xlink.indexOf("fromdate") < 0 && xlink.indexOf("todate") < 0)) {
    			customized_xlink = addDateRangeParams(customized_xlink);
    		}
    		if (customized_xlink.indexOf(' ')>=0) {
    			customized_xlink = customized_xlink.replaceAll(" ", "%20");
    		}

    		if (customized_xlink.startsWith("{")) {
    			customized_xlink = customized_xlink.substring(1);
    			if ( customized_xlink.indexOf('#') <0) {
    				customized_xlink = customized_xlink.substring(0, customized_xlink.length()-1);
    			}
    		}
     	}
    	if (debug) {
        	logger.log(Level.INFO,"xlink : "+xlink);
    		logger.log(Level.INFO,"customized_xlink : "+customized_xlink);
    	}
		return 	customized_xlink;
    
    }    

    /**
     * Works out which parameter set defined for the report matches the request. A
     * current_param_list parameter is copied to the attribute and returned without checks.
     * Otherwise the request's parameter names, minus the standard ones, are sorted and compared
     * with each "#"-separated alternative in dbParam. The first match is returned as
     * "<index>@<sorted list>" and stored as the current_param_list attribute; no match throws. A
     * null request returns null.
     */
    public static String getCurrentReportParamList(HttpServletRequest request, String dbParam) throws Exception {

    	String params = null;
    	Enumeration<String> enm = null;
    	StringBuilder sb = new StringBuilder(20);
		sb.setLength(0);
    	
		if(request != null){
			if((params = request.getParameter("current_param_list")) != null){
				request.setAttribute("current_param_list", params);
			}else{
		    	enm = request.getParameterNames(); 
			}
		}
		
    	
    	
    	if(enm != null){
    		// Parameters that every report receives are ignored when matching.
    		String[] Request_Names = {"debug","reportid", "sub","fromdate","todate","dsname","linkid","popup", "productId"};
    		
            while (enm.hasMoreElements()) {
            	
            	// Names are lower-cased and trimmed, so "StoreId" matches a definition written as
            	// "storeid".
            	String paramName = enm.nextElement().toLowerCase().trim();
            	boolean isExists = false;
            	for(String defaultParam : Request_Names){
					if(defaultParam.equalsIgnoreCase(paramName)){
						isExists = true;
						break;
					}
				}
            	
            	if(!isExists){
            		if(sb.length() != 0){
		            	sb.append(",");
		            }
		            sb.append(paramName);
            	}
            	
            }
            
            
            // Both sides are sorted, so order does not matter: request "itemid,storeid" against
            // dbParam "storeid#itemid,storeid" matches alternative 1 and returns
            // "1@itemid,storeid".
            String requestParams = sb.toString();
            if(!"".equals(requestParams))
            	requestParams = sortCommaList(requestParams);
            
            boolean match = true;
            
            String[] paramsAry = dbParam.split("#");
            
            for (int i = 0; i < paramsAry.length; i++) {
            	
				// An empty alternative stays "", so a request with only standard parameters
				// matches it: dbParam "" yields "0@".
				String tmpParam = paramsAry[i].toLowerCase().trim();
				if(tmpParam != null && tmpParam.trim().length() > 0)
					tmpParam = sortCommaList(tmpParam);
				logger.log(Level.INFO,"Params defined in DataBase : "+tmpParam+" <-: :-> Params Available in Request : "+requestParams);
				
            	if(requestParams.equals(tmpParam)){
					params = i+"@"+tmpParam;
					request.setAttribute("current_param_list", params);
					match = false;
					logger.log(Level.INFO,"Param \""+requestParams+"\" matched with \""+tmpParam+"\"");
					break;
				}
			}
            
			// The message lists the request's names and the alternatives joined by " (OR) ".
			if(match)
        		throw new Exception("Param(s) is/are not matched with the param(s) defined in DataBase. Available Param(s) : \""+requestParams+"\" should be matched with : "+dbParam.replaceAll("#", " (OR) ").toLowerCase());
        	
    	}

    	logger.log(Level.INFO," return value :: "+params);
    	
        return params;
    
    }
    /**
     * Sorts the comma-separated items in String's natural, case-sensitive order and joins them
     * again: "b,a,c" gives "a,b,c". Duplicates are kept; an input that yields nothing returns
     * null.
     */
    private static String sortCommaList(String commaList){
    	String rtnValue = null;
    	StringBuilder sbLocal = new StringBuilder(50);
    	
    	sbLocal.setLength(0);

        String[] filterStrArray = commaList.split(",");
        Arrays.sort(filterStrArray);
        
        for (String param : filterStrArray) {
        	if(sbLocal.length() != 0){
            	sbLocal.append(",");
            }
            sbLocal.append(param);
		
        }
        
        if(sbLocal.length() > 0)
        	rtnValue = sbLocal.toString();
    	
    	return rtnValue;
    }

	/**
	 * Turns underscores into spaces, drops empty words, and upper-cases the first letter of each
	 * word while lower-casing the rest: "NET_sales  amt" gives "Net Sales Amt". An input of only
	 * blanks and underscores comes back with underscores replaced and nothing else changed.
	 */
	public static String getFormatedDescription(String description) {
		StringBuilder str = new StringBuilder(25);
		description = description.replaceAll("_", " ");
		String intDes[] = description.split(" ");
		str.setLength(0);
		for (String val : intDes) {
			if ("".equals(val.trim())) {
				continue;
			}
			if (str.length() != 0) {
				str.append(" ");
			}
			str.append(val.substring(0, 1).toUpperCase() + val.substring(1).toLowerCase());
		}
		if (str.length() > 0) {
			description = str.toString();
		}
		return description;
	}

	/**
	 * Tells whether the user already has this report as a favourite; any row in MED_USER_FAVRPTS
	 * counts, whatever its outlet. Opens and closes its own connection; exceptions are logged and
	 * rethrown.
	 */
	public static boolean checkAlreadyExistInFavoriteList(String userId, String reportId) throws Exception {
		Connection conn = null;
		PreparedStatement ps = null;
		ResultSet rs = null;
		boolean flag = false;
		StringBuilder sql = new StringBuilder(250);
		sql.setLength(0);
		try {
			conn = ConnectionUtil.getConnection();
			sql.append("SELECT MUF_USER_ID, MUF_REPORT_ID FROM MED_USER_FAVRPTS ");
			sql.append("WHERE MUF_USER_ID = ? ");
			sql.append("AND MUF_REPORT_ID = ? ");
			ps = conn.prepareStatement(sql.toString());
			ps.setString(1, userId);
			ps.setString(2, reportId);
			rs = ps.executeQuery();
			if (rs.next()) {
				flag = true;
			}
		} catch (Exception e) {
			logger.log(Level.INFO, "Exception", e);
			throw e;
		} finally {
			if (rs != null) {
				rs.close();
			}
			if (ps != null) {
				ps.close();
			}
			if (conn != null) {
				conn.close();
			}
		}
		return flag;
	}

	/**
	 * Shorthand for the two-argument form with no extra null markers.
	 */
	public static String getNullCheckedValue(String param) {
		return getNullCheckedValue(param, new String[] {});
	}

	/**
	 * Returns null for null, blank text, "null" in any case, or any of nullValues compared
	 * case-insensitively after trimming; otherwise returns the trimmed value. The "null" test runs
	 * before trimming, so " NULL " comes back as "NULL" while "NULL" gives null.
	 */
	public static String getNullCheckedValue(String param, String[] nullValues) {
		if (param != null && param.trim().length() <= 0) {
			param = null;
		} else if ("null".equalsIgnoreCase(param)) {
			param = null;
		}
		if (param != null) {
			param = param.trim();
			for (int i = 0; i < nullValues.length; i++) {
				if (nullValues[i].equalsIgnoreCase(param)) {
					param = null;
					break;
				}
			}
		}
		return param;
	}

	// Appends "_" to column names that clash with SQL reserved words.
	private static String suffixReservedWord(String columnName) {
		String columnNameFinal = columnName;
		// Compares the whole name, ignoring case: "order" becomes "order_", while "ORDERS" is left
		// alone.
		String skipKey[] = { "GROUP", "ORDER", "SIZE", "USER", "ADD", "FROM", "CHECK", "AUTHORIZATION", "TABLE" };
		for (String skip : skipKey) {
			if (skip.equalsIgnoreCase(columnName)) {
				columnNameFinal = columnName + "_";
			}
		}
		return columnNameFinal;
	}

	/**
	 * Turns a title into an identifier that getTitleForDisplay can turn back. "%", "(" and ")"
	 * become "_P_", "_O_" and "_C_", other non-word characters become "_", a name starting with a
	 * digit is quoted or prefixed, and reserved words get "_" appended. "Margin (%)" gives
	 * "Margin__O__P__C_". Each marker is used only when the character's first occurrence is past
	 * position 0; otherwise the character becomes a plain "_".
	 */
	public static String getCustomizedTitleName(String columnName) {
		String value = columnName;
		if (value.indexOf('%') > 0) {
			value = value.trim().replaceAll("%", "_P_");
		}
		if (value.indexOf('(') > 0) {
			value = value.trim().replace("(", "_O_");
		}
		if (value.indexOf(')') > 0) {
			value = value.trim().replace(")", "_C_");
		}
		value = value.trim().replaceAll("[^\\w]", "_");
		// Names starting with a digit are quoted or prefixed so they are valid identifiers.
		Pattern pp = Pattern.compile("^\\d.");
		// The pattern needs a digit followed by at least one more character, so a lone "7" is
		// kept. "1st_qty" becomes "\"1st_qty\"" for database type 1 and "_1st_qty" for any other
		// type.
		Matcher mm = pp.matcher(value.trim());
		if (mm.find()) {
			if (ConnectionUtil.databaseType == 1) {
				value = "\"" + value + "\"";
			} else {
				value = "_" + value;
			}
		}
		value = suffixReservedWord(value);
		return value;
	}

	/**
	 * Reverses getCustomizedTitleName for display. The text is upper-cased, the _P_, _O_ and _C_
	 * markers become "%", "(" and ")", double quotes are removed and the remaining underscores
	 * become spaces, so "Margin__O__P__C_" shows as "MARGIN (%)". Both outlet-id spellings show as
	 * "OUTLET NAME". Names beginning RCOL_ or RCOL. are instead passed to Lang.get. A null
	 * description throws.
	 */
	public static String getTitleForDisplay(String description) {
		description = description.toUpperCase();
		logger.log(Level.INFO, "..., CommonReport ^^^^^^^^^^^^^^^^^^^^^^^^ ::: " + description);
		if (description.equalsIgnoreCase("RETAILOUTLETID") || description.equalsIgnoreCase("RETAIL_OUTLET_ID")) {
			description = "OUTLET NAME";
		}
		description = description.replaceAll("_P_", "%");
		description = description.replace("_O_", "(");
		description = description.replace("_C_", ")");
		description = description.replace("\"", "");
		// "RCOL_NET_AMT" has every "RCOL_" turned into "RCOL." and is lower-cased whole to
		// "rcol.net_amt". A name already starting "RCOL." only has its prefix lower-cased, e.g.
		// "rcol.NET_AMT", before Lang.get.
		if (description.startsWith("RCOL_")) {
			description = description.replace("RCOL_", "RCOL.");
			description = description.toLowerCase();
			description = Lang.get(description);
		} else if (description.startsWith("RCOL.")) {
			description = description.replace("RCOL.", "rcol.");
			description = Lang.get(description);
		} else {
			description = description.trim().replaceAll("_", " ");
		}
		return description;
	}

	/**
	 * Returns the outlet id that report queries filter on. It is null when isWebReporter is set.
	 * Otherwise it is the productId request attribute when that is non-blank, or "5" when it is
	 * not. Callers outside isWebReporter therefore always get a value.
	 */
	public static String getLowVersionOutlet(HttpServletRequest request, Connection conn) throws Exception {
		if (isWebReporter) {
			return null;
		}
		String productId = "5";
		if (getNullCheckedValue((String) request.getAttribute("productId")) != null) {
			productId = (String) request.getAttribute("productId");
		}
		return productId;
	}

	public static String getLowerVersionOutletFilter(HttpServletRequest request, Connection conn) throws Exception {
		String productId = getLowVersionOutlet(request, conn);
		return getLowerVersionOutletFilter(productId);
	}

	/**
	 * Builds a clause to append to a WHERE: "7" gives " and RETAIL_OUTLET_ID = 7", null or blank
	 * gives "". The id goes into the text unchanged.
	 */
	public static String getLowerVersionOutletFilter(String outletId) {
		String filterString = "";
		if (outletId != null && outletId.trim().length() > 0) {
			filterString = " and RETAIL_OUTLET_ID = " + outletId;
		}
		return filterString;
	}

	/**
	 * True only for an Integer, Double or Float equal to zero, or a String that parses as a zero
	 * double, such as "0.00" or "-0". Unparsable text, null and other types such as Long or
	 * BigDecimal give false.
	 */
	public static boolean checkZero(Object obj) {
		if (obj instanceof Integer) {
			if (((Integer) obj).intValue() == 0) {
				return true;
			}
		} else if (obj instanceof Double) {
			if (((Double) obj).doubleValue() == 0) {
				return true;
			}
		} else if (obj instanceof Float) {
			if (((Float) obj).floatValue() == 0) {
				return true;
			}
		} else if (obj instanceof String) {
			try {
				if (Double.valueOf(Double.parseDouble((String) obj)).doubleValue() == 0) {
					return true;
				}
			} catch (Exception e) {
				return false;
			}
		}
		return false;
	}

	/**
	 * True when no key in valueList has a non-null value in the map, meaning the row would be
	 * blank; an empty valueList gives true.
	 */
	public static boolean checkNetTotalRow(SortedMap sortedCalculateRows, String[] valueList) {
		boolean blankRow = true;
		for (int i = 0; i < valueList.length; i++) {
			Object value = sortedCalculateRows.get(valueList[i]);
			if (value != null) {
				blankRow = false;
				break;
			}
		}
		return blankRow;
	}

	/**
	 * Builds a one-row report XML with one comment per title and saves it through saveReportFile
	 * in the comment folder, returning the .gft file name. The session must hold a ReportDesigner
	 * under "ReportDesigner". valueList is the comma-separated title list; each title becomes an
	 * attribute with spaces turned into underscores. Each comment is XML-escaped, and a missing or
	 * blank one is written as "".
	 */
	public static String getReportSnapShotXMLForRowWiseComment(HttpServletRequest request, String reportName, String reportId, HashMap<String, String> commentMap,
			String valueList, String align, String filterQueryString) throws Exception {
		HttpSession session = request.getSession();
		ReportDesigner obj = (ReportDesigner) session.getAttribute("ReportDesigner");
		obj.init();
		String quote = "\"";
		String newLine = "\r\n";
		String space = " ";
		StringBuilder xml = new StringBuilder(500);
		xml.setLength(0);
		String title = getNullCheckedValue(obj.getTitle());
		if (title == null) {
			title = "";
		}
		// The columns attribute is the title list lower-cased, with spaces as underscores: "Net
		// Amt,Qty" gives "net_amt,qty".
		String columns = valueList.toLowerCase().replaceAll(" ", "_");
		xml.append("<report id=").append(quote + reportId + quote);
		xml.append(space);
		xml.append("name=").append(quote + title + quote);
		xml.append(space);
		xml.append("rowcount=").append(quote + 1 + quote);
		xml.append(space).append(newLine);
		xml.append("columns=").append(quote).append(columns).append(quote);
		xml.append(space).append(newLine);
		xml.append("titles=").append(quote + valueList + quote);
		xml.append(space).append(newLine);
		xml.append("align=").append(quote + align + quote);
		xml.append(">");
		xml.append(newLine);
		xml.append(newLine);
		xml.append("<row num=").append(quote + "1" + quote).append(space);
		String[] titles = valueList.split(",");
		for (int i = 0; i < titles.length; i++) {
			String titleName = titles[i];
			String comment = commentMap.get(titleName);
			String attributeName = titleName.replaceAll(" ", "_");
			String commentValue = getNullCheckedValue(comment);
			String escapedValue = XmlUtil.escapeXml(commentValue == null ? "" : commentValue);
			xml.append(attributeName).append("=").append(quote).append(escapedValue).append(quote);
			xml.append(space);
			// A line break follows the attributes at indices 0, 3, 6 and so on, which keeps the
			// row element readable.
			if (i % 3 == 0) {
				xml.append(newLine);
			}
		}
		xml.append("/>");
		xml.append(newLine);
		xml.append(newLine);
		xml.append("</report>");
		return saveReportFile(request, reportName, reportId, 1, xml.toString(), filterQueryString, 0);
	}

	/**
	 * Same as the five-argument form with folder type 0, which saveReportFile maps to the comment
	 * folder.
	 */
	public static String getReportSnapShotXML(HttpServletRequest request, String reportName, String valueList, String reportId) throws Exception {
		return getReportSnapShotXML(request, reportName, valueList, reportId, 0);
	}

	/**
	 * Exports the session designer's report query as XML. The query runs, the user's visible
	 * columns come from setColumnsListForView and are checked against the result's columns, and
	 * rows are built with per-column number formats and totals. saveReportFile then writes and
	 * gzips the XML, and its .gft file name is returned. A missing query, template table or column
	 * list throws, as does any chosen column absent from the result. The connection comes from
	 * getConnectionByDSName and is closed here.
	 */
	public static String getReportSnapShotXML(HttpServletRequest request, String reportName, String valueList, String reportId, int folderType) throws Exception {
		HttpSession session = request.getSession();
		ReportDesigner obj = (ReportDesigner) session.getAttribute("ReportDesigner");
		obj.init();
		String reportQuery = null;

		reportQuery = obj.getQuery();
		if (reportQuery == null)
			throw new Exception("Requried Query is Null..");
		// "ROLLUP(" is removed together with everything from the last ")" on: "... GROUP BY
		// ROLLUP(a, b)" becomes "... GROUP BY a, b".
		if (reportQuery.indexOf("ROLLUP(") >= 0) {
			String query = reportQuery.replace("ROLLUP(", "");
			query = query.substring(0, query.lastIndexOf(')'));
			reportQuery = query;
			logger.log(Level.INFO, "Rollup Changed!!!");
		}
		String query = reportQuery;
		String xml = "";
		Connection conn = null;
		ResultSet rs = null;
		try {
			conn = getConnectionByDSName(request);
			// The session setting is switched before the query and set to "BINARY_CI" once it has
			// run.
			ConnectionUtil.setRevertSession(conn);
			// A scrollable cursor is needed so the rows can be counted with last() and rewound
			// with beforeFirst() before buildReportXml reads them.
			Statement st = conn.createStatement(ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY);
			int recordCount = 0;
			try {
				query = ConnectionUtil.queryOptimisation(reportQuery);
				logger.log(Level.INFO, "Query : " + query);
				rs = st.executeQuery(query);
				ConnectionUtil.setRevertSession(conn, "BINARY_CI");
				// With no rows the count stays 0 and the cursor is left where it is.
				if (rs.next()) {
					rs.last();
					recordCount = rs.getRow();
					rs.beforeFirst();
				}
				logger.log(Level.INFO, "Total Rows : " + recordCount);
			} catch (SQLException e) {
				logger.log(Level.SEVERE, "Problem in execute Query = " + query);
				logger.log(Level.INFO, "Exception", e);
			}
			ArrayList orderList = new ArrayList();
			ArrayList unselectableList = new ArrayList();
			// valueList is passed as the report action of setColumnsListForView, which reads the
			// user's layout. orderList receives the visible columns in order and unselectableList
			// the hidden ones.
			setColumnsListForView(reportId, valueList, null, orderList, unselectableList, request);

			Hashtable jasper_prop = obj.getJasper_prop();
			if (jasper_prop == null)
				throw new Exception("Required Jasper Prop is Null!!");
			String selectedColumnList = null;

			// getDisplayColumns and getDisplayColumnTitles skip these action pseudo-columns, so
			// they never reach the XML.
			String[] notIn = { "SELECT", "EDIT", "UPDATE", "REORDER" };
			HashMap keyMap = new HashMap(4);

			for (String key : notIn) {
				keyMap.put(key, key);
			}
			selectedColumnList = getDisplayColumns(orderList, keyMap);
			if (selectedColumnList == null)
				throw new Exception("Requried displayColumnList is Null..");
			HashMap numberFormat = getNumberFormats(jasper_prop, selectedColumnList);
			String displayColumnTitleList = getDisplayColumnTitles(orderList, keyMap);
			if (displayColumnTitleList == null)
				throw new Exception("Requried displayColumnTitleList is Null..");

			String completeColumnList = null;
			completeColumnList = getColumnNames(rs);
			if (completeColumnList == null)
				throw new Exception("Requried completeColumnList is Null..");
			// Any chosen column missing from the result's metadata stops the export, and the
			// message names the missing columns.
			String dbColumList = subtractColumnNames(completeColumnList, selectedColumnList);
			if (dbColumList != null) {
				throw new Exception("Columns : \"" + dbColumList + "\" are not found in complete column list.");
			}
			// A filterQueryString on the request replaces the designer's own before the XML is
			// built; buildReportXml writes it into a filter element.
			String filterQueryString = getNullCheckedValue(request.getParameter("filterQueryString"));
			if (filterQueryString != null) {
				obj.setFilterQueryString(filterQueryString);
			}
			xml = buildReportXml(obj, jasper_prop, reportId, rs, selectedColumnList, displayColumnTitleList, recordCount, numberFormat);
			xml = saveReportFile(request, reportName, reportId, recordCount, xml, null, folderType);
		} catch (Exception e) {
			throw e;
		} finally {
			try {
				if (rs != null)
					rs.close();
			} catch (Exception e) {
				logger.log(Level.SEVERE, "exception ", e);
			}
			try {
				if (conn != null)
					conn.close();
			} catch (Exception e) {
				logger.log(Level.SEVERE, "exception ", e);
			}
		}
		return xml;
	}

	// Writes the report XML into the project's report folder, compresses it to a .gft file,
	// removes the XML and returns the .gft file name.
	private static String saveReportFile(HttpServletRequest request, String reportName, String reportId, int recordCount, String xml, String filterQueryString, int folderType)
			throws Exception {
		String finalPath = "";

		String fileSeparator = System.getProperty("file.separator");
		String catalinaBasePath = System.getProperty("catalina.home");

		String contextPath = request.getContextPath();

		// Two context paths are mapped to other project folder names before the path is built.
		if ("/weborder".equalsIgnoreCase(contextPath)) {
			contextPath = "/WebReporter";
		}
		if ("/RayMedi_HQ".equalsIgnoreCase(contextPath)) {
			contextPath = "/RenneRoHQ";
		}
		String projectName = contextPath.substring(1);
		// The erp_adapter context takes its folder name from the ERP_ADAPTER_CONTEXT project
		// property.
		if (projectName.equalsIgnoreCase("erp_adapter")) {
			projectName = DatabaseUtil.getProjectProperty("ERP_ADAPTER_CONTEXT");
		}
		// The base folder is <catalina.home>/../<project>/: catalina.home "/opt/tomcat" and
		// context "/reports" give "/opt/tomcat/../reports/".
		String mainProjectPath = catalinaBasePath + fileSeparator + ".." + fileSeparator + projectName + fileSeparator;

		try {
			File mainProjectdirectory = new File(mainProjectPath);
			if (!mainProjectdirectory.exists()) {
				// mkdir creates only the last folder, so the folder above the project folder must
				// already exist.
				mainProjectdirectory.mkdir();
				logger.log(Level.INFO, "Main Folder Newly Created !!!");
			}
			logger.log(Level.INFO, "Main Folder Name with full Path: " + mainProjectPath);
		} catch (Exception e) {
			logger.log(Level.SEVERE, "Problem in Main Folder " + "\"" + mainProjectPath + "\"" + " creation!!");
			logger.log(Level.INFO, "Exception", e);
			throw e;
		}
		String folderPath = null;
		// Folder type 1 writes to EmailReport, 2 to SavedReports, and any other value to
		// CommentReport.
		if (folderType == 1) {
			folderPath = mainProjectPath + "EmailReport";
		} else if (folderType == 2) {
			folderPath = mainProjectPath + "SavedReports";
		} else {
			folderPath = mainProjectPath + "CommentReport";
		}
		try {
			File directory = new File(folderPath);
			if (!directory.exists()) {
				directory.mkdir();
				logger.log(Level.INFO, "Folder Newly Created !!!");
			}
			logger.log(Level.INFO, "Folder Name with full Path: " + folderPath);
		} catch (Exception e) {
			logger.log(Level.SEVERE, "Problem in Folder " + "\"" + folderPath + "\"" + " creation!!");
			logger.log(Level.INFO, "Exception", e);
			throw e;
		}
		Calendar nowDate = Calendar.getInstance();
		SimpleDateFormat formatt = new SimpleDateFormat("ddMMMyy_HH_mm_ss");
		String dateString = formatt.format(nowDate.getTime());
		String sessionId = request.getSession().getId();
		// Only the part of the session id before the first "." is kept, so "ABC123.node1" becomes
		// "ABC123".
		if (sessionId != null && sessionId.indexOf('.') > 0) {
			sessionId = sessionId.substring(0, sessionId.indexOf('.'));
		}
		String reportNamePrefix = "";
		String checkedReportName = getNullCheckedValue(reportName);
		if (checkedReportName != null) {
			reportNamePrefix = checkedReportName + "_";
		}
		getNullCheckedValue(filterQueryString);
		// The name follows the pattern
		// [reportName_]reportId_<ddMMMyy_HH_mm_ss>_<session>_<recordCount>.xml.
		String xmlFileName = reportNamePrefix + reportId + "_" + dateString + "_" + sessionId + "_" + recordCount + ".xml";
		String xmlFileNamePath = folderPath + fileSeparator + xmlFileName;
		try {
			File directory = new File(xmlFileNamePath);
			if (!directory.exists()) {
				directory.createNewFile();
				logger.log(Level.INFO, "File Newly Created !!!");
			}
			logger.log(Level.INFO, "File Name with full Path: " + xmlFileNamePath);
		} catch (Exception e) {
			logger.log(Level.SEVERE, "Problem in File " + "\"" + xmlFileNamePath + "\"" + " creation!!");
			logger.log(Level.INFO, "Exception", e);
			throw e;
		}
		// FileWriter uses the platform's default character set.
		FileWriter fWriter = new FileWriter(xmlFileNamePath);
		fWriter.write(xml);
		fWriter.close();
		// The .gft file takes the XML name with its extension swapped. The XML is deleted after
		// compression, and only the bare file name, without the folder, is returned.
		String compressedFilePath = xmlFileNamePath.substring(0, xmlFileNamePath.lastIndexOf('.') + 1) + "gft";
		compressFile(xmlFileNamePath, compressedFilePath);
		File f = new File(xmlFileNamePath);
		if (f.exists()) {
			f.delete();
		}
		finalPath = xmlFileName.substring(0, xmlFileName.lastIndexOf('.') + 1) + "gft";

		return finalPath;
	}

	// Returns the columns of reportColumnList that are missing from sourceColumnList, or null if none.
	private static String subtractColumnNames(String sourceColumnList, String reportColumnList) {
		String columnList = null;
		StringBuilder columnListSb = new StringBuilder(100);
		columnListSb.setLength(0);
		// Matching ignores case and keeps reportColumnList's order: source "A,B,C" and report
		// "b,D" give "D".
		String columns[] = sourceColumnList.split(",");
		String cond[] = reportColumnList.split(",");
		boolean flag = false;
		for (int j = 0; j < cond.length; j++) {
			flag = false;
			for (int i = 0; i < columns.length; i++) {
				if (cond[j].equalsIgnoreCase(columns[i])) {
					flag = true;
					break;
				}
			}
			if (!flag) {
				if (columnListSb.length() > 0) {
					columnListSb.append(",");
				}
				columnListSb.append(cond[j]);
			}
		}
		if (columnListSb.length() > 0) {
			columnList = columnListSb.toString();
		}
		return columnList;
	}

	/**
	 * Builds the comma-separated column identifiers for the export. An expression column uses its
	 * title, and every name goes through getCustomizedTitleName: {"sum(qty)", "Total Qty"} gives
	 * "Total_Qty" and {"item_code", "Item"} gives "item_code". Names found in keyMap, compared
	 * upper-cased, are left out; an empty result is null.
	 */
	private static String getDisplayColumns(ArrayList<String[]> orderList, HashMap<String, String> keyMap) {
		String columnList = null;
		StringBuilder columnListSb = new StringBuilder(250);
		columnListSb.setLength(0);
		for (int i = 0; i < orderList.size(); i++) {
			String[] value = orderList.get(i);
			String oldColumn = getDummyColumnName(value[0], value[1]);
			if (oldColumn == null) {
				oldColumn = value[0];
			}
			if (keyMap.get(oldColumn.toUpperCase()) == null) {
				if (columnListSb.length() > 0) {
					columnListSb.append(",");
				}
				columnListSb.append(getCustomizedTitleName(oldColumn));
			}
		}
		logger.log(Level.INFO, "Display Columns : " + columnListSb);
		if (columnListSb.length() > 0) {
			columnList = columnListSb.toString();
		}
		return columnList;
	}

	/**
	 * Builds the matching title list. Each title is made into an identifier, skipped when keyMap
	 * holds it upper-cased, and lower-cased, so "Total Qty" gives "total_qty".
	 */
	private static String getDisplayColumnTitles(ArrayList<String[]> orderList, HashMap<String, String> keyMap) {
		String columnTitleList = null;
		StringBuilder columnTitleListSb = new StringBuilder(250);
		columnTitleListSb.setLength(0);
		for (int i = 0; i < orderList.size(); i++) {
			String[] value = orderList.get(i);
			String oldColumn = value[1];
			oldColumn = getCustomizedTitleName(oldColumn);
			if (keyMap.get(oldColumn.toUpperCase()) == null) {
				if (columnTitleListSb.length() > 0) {
					columnTitleListSb.append(",");
				}
				columnTitleListSb.append(oldColumn.toLowerCase());
			}
		}
		logger.log(Level.INFO, "Display Column Titles : " + columnTitleListSb);
		if (columnTitleListSb.length() > 0) {
			columnTitleList = columnTitleListSb.toString();
		}
		return columnTitleList;
	}

	/**
	 * This method is used for getting the column details of an existing report
	 * @param rs (ResultSet)
	 * @return (String)
	 * @throws Exception
	 */
	private static String getColumnNames(ResultSet rs) throws Exception{
			
			ResultSetMetaData rsMetaData = null;
			int no_cols = 0;
			StringBuilder columnNames = null;
			String columnList = null;
			try{
				// Uses getColumnName rather than the column label and joins the names with commas
				// in result order; a result with no columns gives null.
				rsMetaData = rs.getMetaData();
				no_cols = rsMetaData.getColumnCount();
				columnNames = new StringBuilder();
				columnNames.setLength(0);
				for (int i = 1; i <= no_cols; i++){
					if (columnNames.length()>0)
						columnNames.append(",");
					columnNames.append(rsMetaData.getColumnName(i));
				}
				logger.log(Level.INFO,"Total Column List : "+columnNames);
				if (columnNames.length()>0)
					columnList = columnNames.toString();
			} catch (Exception e) {
				logger.log(Level.INFO,"Exception",e);
				throw e;
			} 
			return columnList;
	}
	
	/**
	 * This method is used for getting the columns for which number format is defined
	 * @param hashTemplateMaster
	 * @param columnList
	 * @return
	 */
	private static HashMap<String, NumberFormat> getNumberFormats(Hashtable hashTemplateMaster, String columnList) {

		// Returns a map from lower-cased column name to a DecimalFormat for each column that has a
		// pattern in the template table; columns without one are absent.
		String report_fields = columnList;
		String[] arrColumns = report_fields.split(",");
		HashMap<String, NumberFormat> numberFormat = new HashMap<String, NumberFormat>(arrColumns.length);

		String columnName = null;
		String pattern = null;
		DecimalFormat decimalFormat = null;
		// Collect the number format of each column
		int total_columns = arrColumns.length;
		for (int i = 0; i < total_columns; i++) {

			columnName = arrColumns[i];
			// Getting number format
			pattern = (String) hashTemplateMaster.get(columnName+ "_PATTERN");
			if (pattern!=null){
				// creates a DecimalFormat
				decimalFormat = new DecimalFormat(pattern);
				// Patterns are looked up under the column's exact spelling plus "_PATTERN" but
				// stored under the lower-cased name, because buildReportXml looks fields up in
				// lower case. "Total_Qty_PATTERN" = "#,##0.00" is stored under "total_qty".
				numberFormat.put(columnName.toLowerCase(), decimalFormat);
			}
		}
		return numberFormat;
	}
	
	/**
	 * This method is used for building the XML as per the template format.
	 * 
	 * @param reportDesigner
	 * @param hashTemplate
	 * @param reportId
	 * @param arg_rs
	 * @param reportFields
	 * @param titleList
	 * @param noOfRec
	 * @param numberFormat
	 * @return
	 * @throws Exception
	 */
	private static String buildReportXml(ReportDesigner reportDesigner,Hashtable hashTemplate, String reportId,ResultSet arg_rs, 
			String reportFields,String titleList, int noOfRec, HashMap<String, NumberFormat> numberFormat) 
					throws Exception {

		// Builds the XML document. It holds a report element with id, name, row count, columns,
		// titles, sum columns and alignments; one row element per result row with formatted,
		// escaped values; a total element for the sum columns; and a filter element when the
		// designer has a filter string. arg_rs must be positioned before its first row. Exceptions
		// are logged and rethrown.
		final String DOUBLE_QUOTE = "\"";
		final String LINE_BREAK = "\r\n";
		final String SPACE = " ";
		
		StringBuilder retXml = new StringBuilder(500);
		retXml.setLength(0);
		try {
			String reportTitle = reportDesigner.getTitle();
			String reportName = getNullCheckedValue(reportTitle);
			if (reportName == null)
				reportName = "";
			
			// Alignments are read per column from "<column>_ALIGN"; a column with no entry adds
			// the text "null".
			String[] columns = reportFields.split(",");
			StringBuilder aligns = new StringBuilder(200);
			aligns.setLength(0);
			for (int i = 0; i < columns.length; i++) {
				String value = (String)hashTemplate.get(columns[i]+"_ALIGN");
				if (aligns.length()>0){
					aligns.append(",");
				}
				aligns.append(value);
			}
			String sumColumn = (String) hashTemplate.get("SUM_COLUMN");
			String[] arr_sumColumn = new String[0];
			// The lower-cased, underscored names serve as the columns attribute and as the labels
			// passed to getString; JDBC matches column labels without regard to case.
			String rFields_combined = reportFields.toLowerCase();
			// Replace any space to underscore
			rFields_combined = rFields_combined.replaceAll(" ", "_");

			retXml.append("<report id=").append(DOUBLE_QUOTE).append(reportId).append(DOUBLE_QUOTE);
			retXml.append(SPACE);
			retXml.append("name=").append(DOUBLE_QUOTE).append(reportName).append(DOUBLE_QUOTE);
			retXml.append(SPACE);
			retXml.append("rowcount=").append(DOUBLE_QUOTE).append(noOfRec).append(DOUBLE_QUOTE);
			retXml.append(SPACE);
			retXml.append(LINE_BREAK);
			retXml.append("columns=").append(DOUBLE_QUOTE).append(rFields_combined).append(DOUBLE_QUOTE);
			retXml.append(SPACE);
			retXml.append(LINE_BREAK);
			retXml.append("titles=").append(DOUBLE_QUOTE).append(titleList).append(DOUBLE_QUOTE);
			
			if (sumColumn!=null && sumColumn.trim().length()>0){
				retXml.append(SPACE);
				retXml.append(LINE_BREAK);
				retXml.append("sumcolumns=").append(DOUBLE_QUOTE).append(sumColumn.toLowerCase()).append(DOUBLE_QUOTE);
				arr_sumColumn = sumColumn.toLowerCase().split(",");
			}
			if (aligns.length()>0){
				retXml.append(SPACE);
				retXml.append(LINE_BREAK);
				retXml.append("align=").append(DOUBLE_QUOTE).append(aligns.toString().toLowerCase()).append(DOUBLE_QUOTE);
			}
			retXml.append(">");
			retXml.append(LINE_BREAK);

			// Totals start at 0.0 for each SUM_COLUMN name, stored in lower case to match the
			// field names.
			Hashtable totalValue = new Hashtable(arr_sumColumn.length);
			for (int y = 0; y < arr_sumColumn.length; y++) {
				totalValue.put(arr_sumColumn[y], 0.0);
			}
			String values = null;
			double value = 0;
			String rFields[] = rFields_combined.split(",");
			// Rows are numbered from 1.
			for (int i = 1; arg_rs.next(); i++) {
				
				retXml.append(LINE_BREAK);
				retXml.append("<row num=").append(DOUBLE_QUOTE + (i) + DOUBLE_QUOTE).append(SPACE);

				for (int k = 0; k < rFields.length; k++) {
					String currentField = rFields[k];
					values = arg_rs.getString(currentField);
					
					// Non-blank values with a pattern are parsed as doubles and formatted, so
					// "#,##0.00" turns "1234.5" into "1,234.50". Text that does not parse throws
					// and ends the export.
					if (numberFormat!=null && numberFormat.get(currentField)!=null && values!=null && values.trim().length()>0){
						NumberFormat numberFormatter = numberFormat.get(currentField);
							// Formatting number based on defined pattern
							values = numberFormatter.format(Double.parseDouble(values));
					}
					
					// Replacing space to underscore
					String title = currentField.replaceAll(" ", "_");
					String curVal = (values == null) ? "" : values;
					curVal = XmlUtil.escapeXml(curVal);
					retXml.append(title).append("=").append(DOUBLE_QUOTE).append(curVal).append(DOUBLE_QUOTE);
					retXml.append(SPACE);
					if (k%3==0)
						retXml.append(LINE_BREAK);
					// Totals add the raw database value, read again, rather than the formatted
					// text, so grouping separators cannot break the parse. Rows of 10.5 and 4.5
					// give 15.0, shown as "15.00" with the pattern above.
					if (totalValue.get(currentField) != null) {
						if (curVal != null && curVal.trim().length() > 0) {
							value = (Double) totalValue.get(currentField);
							value = value + Double.parseDouble(arg_rs.getString(currentField));
							totalValue.put(currentField, value);
							// updating total map
						}
					}
				}
				retXml.append("/>");
				retXml.append(LINE_BREAK);
			}

			retXml.append(LINE_BREAK);
			retXml.append("<total");
			retXml.append(SPACE);
			// One attribute per sum column, in the Hashtable's own order, formatted with the
			// column's pattern when it has one.
			for (String key : (Set<String>) totalValue.keySet()) {
				double totalVal = (Double) totalValue.get(key);
				retXml.append(key);
				retXml.append("=");
				// Appending tag total
				if (numberFormat!=null && numberFormat.get(key)!=null){
					NumberFormat numberFormatter = numberFormat.get(key);
					// Formatting number based on defined pattern
					retXml.append(DOUBLE_QUOTE+numberFormatter.format(totalVal)+DOUBLE_QUOTE);
				}
				else{
					retXml.append(DOUBLE_QUOTE + Double.toString(totalVal) + DOUBLE_QUOTE);
				}
				retXml.append(SPACE);
			}
			retXml.append("/>");
			retXml.append(LINE_BREAK);
			// The filter element holds the designer's filter string, XML-escaped, and is written
			// only when that string is not blank.
			String strQuery = reportDesigner.getFilterQueryString();
			if (getNullCheckedValue(strQuery)!=null){
				retXml.append(LINE_BREAK);
				retXml.append("<filter");
				retXml.append(SPACE);
				retXml.append("ajaxquery=");
				retXml.append(DOUBLE_QUOTE+XmlUtil.escapeXml(strQuery)+DOUBLE_QUOTE);
				retXml.append("/>");
				retXml.append(LINE_BREAK);
			}
			retXml.append(LINE_BREAK);
			retXml.append("</report>");
		} catch (SQLException e) {
			logger.log(Level.INFO,"Exception",e);
			throw e;
		} catch (Exception e) {
			logger.log(Level.INFO,"Exception",e);
			throw e;
		}
		return retXml.toString();
	}
	/**
	 * Holds the object passed to setCustomReportInterfaceObject; every caller shares it and the
	 * last setter wins.
	 */
	private static CustomReportInterface customReport = null;
	
	/**
	 * This method is used for inserting report dynamic procedure value as report fields
	 * 
	 * @param connection_arg
	 * @param tableNames
	 * @param startIndexes
	 * @param reportId
	 * @throws Exception
	 */
	public static void updateDynamicProcedureValues(Connection connection_arg,
			String[] tableNames, String[] startIndexes, int reportId,String retailoutletId)throws Exception {
		// Runs the full form without a request, so no ret_view_columns attribute is set, and uses
		// connection_arg as the metadata connection.
		updateDynamicProcedureValues(null,connection_arg,tableNames,startIndexes,reportId,retailoutletId,null);
	}
	
	/**
	 * This method is used for inserting report dynamic procedure value as report fields
	 * 
	 * @param request
	 * @param connection_arg
	 * @param tableNames
	 * @param startIndexes
	 * @param reportId
	 * @param retailoutletId
	 * @param controlConnection
	 * @throws Exception
	 */
	public static void updateDynamicProcedureValues(HttpServletRequest request,Connection connection_arg,
			String[] tableNames, String[] startIndexes, int reportId,String retailoutletId,Connection controlConnection)throws Exception {

		// Adds one MED_REPORT_FIELD row for every column after startIndexes[t] in each generated
		// table, after first removing fields flagged for deletion. Field metadata is read and
		// written on controlConnection when given, otherwise on connection_arg. The tables are
		// read through a connection opened by resource name and closed here. connection_arg is in
		// auto-commit during the call, and finally sets it to manual commit whatever its state
		// before. Failures other than the first delete are logged and rethrown.
		ResultSet rs = null;
		Connection connection = null;
		int startIndex = 0;
		try {
			// The resource name comes from MED_REPORT_BASE for this report and outlet, or from the
			// session when isWebReporter is set.
			String resourceName = getDataBaseResourceName((controlConnection == null)?connection_arg:controlConnection,reportId,retailoutletId);
			logger.log(Level.INFO,"Resource Name : "+resourceName);
			connection = ConnectionUtil.getConnection(resourceName);
			connection_arg.setAutoCommit(true);
			
			StringBuilder insertQuery = new StringBuilder(250);
			String tmpStr = getLowerVersionOutletFilter(retailoutletId);
			if (tmpStr==null){
				tmpStr = "";
			}
			String retailOutletColumn = "";
			String retailOutletClause = "";
			String retailOutletWhere = "";
			
			// With isWebReporter every row gets DEFAULT_WR_RETAIL_OUTLET_ID. Otherwise a given
			// outlet fills the column and also filters the rows read from the generated tables.
			if (isWebReporter){
				retailOutletColumn = ", RETAIL_OUTLET_ID";
				retailOutletClause = ", "+DEFAULT_WR_RETAIL_OUTLET_ID;
			}
			else{
				if (retailoutletId!=null && retailoutletId.trim().length()>0){
					retailOutletColumn = ", RETAIL_OUTLET_ID";
					retailOutletClause = ", "+retailoutletId;
					retailOutletWhere = " where RETAIL_OUTLET_ID = "+retailoutletId;
				}
			}
			// Removing the fields flagged for deletion
			try{
				// Fields marked MRF_TODELETE = 1 are removed first; a failure here is logged and
				// the method carries on.
				DatabaseUtil.executeQuery((controlConnection == null)?connection_arg:controlConnection,
						"delete from MED_REPORT_FIELD where 1=1 "+tmpStr+" and MRF_REPORT_ID = "+reportId+" and MRF_TODELETE = 1");
			}
			catch(Exception e){
				logger.log(Level.INFO,"Exception",e);
			}
			// New fields start 11 positions after the highest existing one, and group numbers
			// carry on from the highest. Max position 20 and max group 3 give a first position of
			// 31 and a counter of 4. The counter is raised before each use, so the first grouped
			// column gets 5.
			int[] maxPositionValues = getMaxPositionAndGroup(connection_arg,reportId,tmpStr,controlConnection);
			int position = maxPositionValues[0];	// Report field position	
			int grpByNo = maxPositionValues[1];		// Actual value
			boolean bSummary = hasSummaryColumns(connection_arg,reportId,tmpStr,controlConnection);
			
			String current_date_function = getCurrentDateFunction();
			String columnName = "";
			Vector finalVector = new Vector(0);
			
			for (int t = 0; t < tableNames.length; t++) {
				Vector columnVector = new Vector();
				String tableName = tableNames[t];
				// Metadata columns are 1-based, so startIndex "3" on a six-column table adds
				// fields for columns 4, 5 and 6.
				startIndex = Integer.parseInt(startIndexes[t]); //Last normal field index
				startIndex = startIndex+1;  
				
				// Closing statement
				if (rs!=null){
					try{
						rs.close();
						rs = null;
					}
					catch(Exception e){
						logger.log(Level.INFO,"Exception",e);
					}
				}
				
				// The query runs only so its column metadata can be read.
				String strQuery = "select * from "+tableName+retailOutletWhere;
				rs = DatabaseUtil.getResultSet(connection,strQuery);
				ResultSetMetaData rsMetaData = rs.getMetaData();
				int no_cols = rsMetaData.getColumnCount();
				for (int i = startIndex; i <= no_cols; i++) {
					columnName = rsMetaData.getColumnName(i);
					boolean isCurrency = true;
					int columnType = rsMetaData.getColumnType(i);
					// Only VARCHAR counts as text ('T'); every other JDBC type, CHAR included, is
					// treated as numeric ('N').
					String dataType = "N";
					if (columnType==Types.VARCHAR){
						dataType = "T";
					}
					
					// Checking column type
					if (CommonReportUtil.isPercentageColumn(tableName)) {   //If table name contains "PERC"
						isCurrency = false;
					} else if ("T".equalsIgnoreCase(dataType)) {
						isCurrency = false;
					}
					
					// Converting column name over here
					String rCol = columnName;
					if (CommonReportUtil.isPercentageColumn(tableName)) {
						rCol = rCol + " %";
					}
					
					String title = rCol;	//Report title
					
					boolean summaryColumn = bSummary;
					String realName = columnName;
					String tabName = tableName;
					String defaultQuoteChar = "";
					String closeQuote = "";
					// Database type 2 quotes identifiers with brackets
					if (ConnectionUtil.databaseType == 2){
						defaultQuoteChar = "[";
						closeQuote = "]";
					}
					else{
						defaultQuoteChar = "\"";
						closeQuote = "\"";
					}
					
					String realCols = tabName+"."+defaultQuoteChar+realName+closeQuote;
					
					// Here column will be calculated as total group
					// For percentage columns no need of regrouping
					if (summaryColumn){
						
						// Check not perc, not outlet for normal columns alone
						if (!isPercentageColumn(tabName)){
							
							// Check need for grouping for the currency columns with normal names
							if (!isRetailOutletColumn(realName)){
								// When the report already has summary columns, numeric fields that
								// are neither percentages nor outlet ids are wrapped in a sum,
								// e.g. sum(T.[Qty]), to fit the report's grouping.
								if ("N".equals(dataType)){		// Based on datatype setting it as numeric 
									realCols = "sum("+tabName+"."+defaultQuoteChar+realName+closeQuote+")";
								}
							}
						}
					}
					
					// Here incrementing groupby value manually
					// For outlet
					// For percentage columns
					// For string group
					boolean groupColumn = false;
					// In a summary report, percentage, outlet and text fields become group-by
					// fields and take the next group number; all other fields store 0.
					if (bSummary){
						if (isPercentageColumn(tableName) || isRetailOutletColumn(realName) ||
								"T".equals(dataType)){
							groupColumn = true;
							grpByNo++;
						}
					}
					// Outlet fields get no decorator. Report 670 uses ZeroNumberFormatter and
					// every other report SimpleCurrencyDecorator.
					String customFormatter = "null";
					if (!isRetailOutletColumn(realName)){
						if (reportId==670){
							customFormatter = "'ZeroNumberFormatter'";
						}
						else { 
							 customFormatter = "'SimpleCurrencyDecorator'";
						}
					}
					// The column expression and title go into the SQL text inside quotes.
					// MRF_TYPE, the currency total flags and the decorator come from the checks
					// above, and the date function matches the database type.
					insertQuery.append("insert into MED_REPORT_FIELD (MRF_REPORT_ID,MRF_COLUMN,MRF_TITLE,MRF_TITLE_DEFAULT,MRF_ORDERBY,MRF_POSITION,");
					insertQuery.append("MRF_WIDTH,MRF_GROUP,MRF_TOTAL,MRF_COUNT,MRF_GROUPTOTALALL,MRF_HIDE,MRF_PRINT_HIDE,MRF_TYPE, ");
					insertQuery.append("MRF_SELECTED_FIELD,MRF_HIDE_ALLOW,MRF_GROUP_ALLOW,MRF_TOTAL_ALLOW, ");
					insertQuery.append("MRF_GRPTOTAL_ALLOW,MRF_COUNT_ALLOW,MRF_FORMULA,MRF_FILTER, ");
					insertQuery.append("MRF_FLDNAMES,MRF_TABNAME,MRF_KEYFIELD,MRF_GROUPBY,MRF_WHEREKEYFIELD, ");
					insertQuery.append("MRF_TODELETE,MRF_NUMERIC_FIELD,MRF_COLUMN_REMOVED,MRF_EDIT_DT,MRF_GROUPTOT_DISP,");
					insertQuery.append("MRF_DECORATOR").append(retailOutletColumn).append(") values ");
					insertQuery.append("(").append(reportId).append(", '").append(realCols).append("', '").append(title).append("',");
					insertQuery.append("'").append(title).append("',0,").append(position);
					insertQuery.append(",15,0,").append(isCurrency?1:0).append(",0,0,0,0,'").append(dataType);
					insertQuery.append("',1,0,0,").append(isCurrency?1:0).append(",0,0,1,0,'");
					insertQuery.append("','','',").append(groupColumn?grpByNo:0).append(",'',");
					insertQuery.append("1,2,0,").append(current_date_function).append(",0,");
					insertQuery.append(customFormatter);
					insertQuery.append(retailOutletClause);
					insertQuery.append(") ");
					
					DatabaseUtil.executeQuery((controlConnection == null)?connection_arg:controlConnection,insertQuery.toString());
					insertQuery.setLength(0);
					// Positions keep rising across all tables, so fields from later tables follow
					// earlier ones.
					position++;
					columnVector.add(realCols);
					
				}
				// One Vector of column expressions per table, in table order, exposed as the
				// ret_view_columns request attribute.
				finalVector.add(columnVector);
			}
			if (request != null){
				request.setAttribute("ret_view_columns",finalVector);
			}
		} catch (Exception e) {
			logger.log(Level.INFO,"Exception",e);
			throw e;
		} finally {
			if (connection!=null){
				connection.close();
			}
			if (rs != null) {
				try {
					rs.close();
				} catch (Exception e) {
					logger.log(Level.SEVERE, "exception ", e);
				}
			}
			connection_arg.setAutoCommit(false);
		}
	}
	
	/**
	 * This method is used for getting maximum field group and field positions
	 * @param connection_arg
	 * @param reportId
	 * @param tmpStr
	 * @return
	 */
	private static int[] getMaxPositionAndGroup(Connection connection_arg,int reportId,String tmpStr,Connection controlConnection){
		
		ResultSet rs = null;
		// Returns {max MRF_POSITION + 11, max MRF_GROUPBY + 1} for the report. With no rows the
		// SQL gives nulls, read as 0, so the result is {11, 1}; on failure both values stay 0.
		int[] maxPositionValues = new int[2];
			try {
				rs = DatabaseUtil.getResultSet((controlConnection == null)?connection_arg:controlConnection,"select max(MRF_POSITION),max(MRF_GROUPBY) from MED_REPORT_FIELD where MRF_REPORT_ID = "+reportId+" "+tmpStr);
				 if (rs.next())  {
					 maxPositionValues[0] = rs.getInt(1)+11;
					 maxPositionValues[1] = rs.getInt(2)+1;
				 }
				 DatabaseUtil.closeStatement(rs);
				 rs = null;
			} catch (Exception e) {
				logger.log(Level.INFO,"Exception",e);
			} 
			finally{
				if (rs!=null){
					try{
						DatabaseUtil.closeStatement(rs);
					}
					catch(Exception e){
						logger.log(Level.SEVERE, "exception ", e);
					}
				}
			}
			return maxPositionValues;
	}
	
	/**
	 * This method is used for checking whether the given name contains PERC
	 * @param aColumn
	 * @return
	 */
		private static boolean isPercentageColumn(String aColumn){
			boolean result = false;
			// Case-insensitive substring test, so "sales_percent" matches as well as "PERC_SALES".
			if (aColumn.toUpperCase().indexOf("PERC")>=0){
				result = true;
			}
			return result;
		}
		
		/**
		 * This method is used for checking summary columns available or not
		 * @param connection_arg
		 * @param reportId
		 * @param whereStr
		 * @param controlConnection
		 * @return
		 */
		private static boolean hasSummaryColumns(Connection connection_arg,int reportId,String whereStr,Connection controlConnection){
			// True when the report has a selected field whose column starts with SUM, COUNT( or
			// COUNT (, ignoring case. The OR test leaves out only fields that are both formula and
			// filter fields. UCASE is used outside isWebReporter and UPPER in it; failures are
			// logged and give false.
			boolean bSummary = false;
			ResultSet rs = null;
			StringBuilder strQuery = new StringBuilder(250);
			try {
				String upperDefaultCase = "";
				if (!isWebReporter){
					upperDefaultCase = "UCASE";
				}
				else{
					upperDefaultCase = "UPPER";
				}
				strQuery.append("select count('X') from MED_REPORT_FIELD where (").append(upperDefaultCase).append("(MRF_COLUMN) like 'SUM%' or ");
				strQuery.append(upperDefaultCase).append("(MRF_COLUMN) like 'COUNT(%' or ").append(upperDefaultCase).append("(MRF_COLUMN) like 'COUNT (%') and MRF_SELECTED_FIELD <> 0 and ");
				strQuery.append("(MRF_FORMULA <> 1 or MRF_FILTER<>1) and MRF_REPORT_ID = ").append(reportId).append(" ");
				strQuery.append(whereStr);
				rs = DatabaseUtil.getResultSet((controlConnection == null)?connection_arg:controlConnection,strQuery.toString());
				strQuery.setLength(0);
				 if (rs.next())  {
					bSummary = (rs.getInt(1)>0)?true:false;
				 }
				 DatabaseUtil.closeStatement(rs);
				 rs = null;
			} catch (Exception e) {
				logger.log(Level.INFO,"Exception",e);
			} 
			finally{
				if (rs!=null){
					try{
						DatabaseUtil.closeStatement(rs);
					}
					catch(Exception e){
						logger.log(Level.SEVERE, "exception ", e);
					}
				}
			}
			return bSummary;
		}
		
		
		/**
		 * This method is used for checking whether the given column name contains RETAIL_OUTLET_ID
		 * @param aColumn
		 * @return
		 */
			private static boolean isRetailOutletColumn(String aColumn){
				boolean result = false;
				// Case-insensitive substring test for RETAIL_OUTLET_ID.
				if (aColumn.toUpperCase().indexOf("RETAIL_OUTLET_ID")>=0){
					result = true;
				}
				return result;
			}
	
	/**
	 * This method is used for getting the current date function of the configured database type
	 * 
	 * @return
	 */
	private static String getCurrentDateFunction(){
		// SQL current-date expression for ConnectionUtil.databaseType: getdate() for 2, sysdate
		// for 1 and 4, now() for 0, and getdate() for any other value.
		int dbType = ConnectionUtil.databaseType;
	    String dateFunc = "getdate()";
	    switch(dbType){
			case 2:
				dateFunc = "getdate()";
				break;
			case 1:
				dateFunc = "sysdate";
				break;
			case 0:
				dateFunc  = "now()";
				break;
			case 4:
				dateFunc = "sysdate";
				break;
		}
		return dateFunc;
	}
	
	/**
	 * This method is used for getting initial category position for the given
	 * reportid
	 * 
	 * @param connection_arg
	 * @param reportId
	 * @param tmpStr
	 * @return
	 */
	public static int getInitialCatFldPosition(Connection connection_arg,
			int reportId,String tmpStr,Connection controlConnection) throws Exception{

		// Returns the highest position among the report's key fields (MRF_KEYFIELD set) that are
		// not category detail fields and have header id 0, or 0 when there are none.
		// getCategoryJoinQueryString places its first category field at this position. Exceptions
		// are logged and rethrown.
		ResultSet rs = null;
		int initialCatFldPos = 0;
		try {
			String strQuery =	" select max(MRF_POSITION) from MED_REPORT_FIELD where 1 = 1 "+tmpStr+
								" and MRF_REPORT_ID = "+reportId;
			rs = DatabaseUtil.getResultSet((controlConnection == null)?connection_arg:controlConnection,strQuery+" and MRF_KEYFIELD is not null"+
						"\tand MRF_TABNAME <> 'MED_CATEGORY_DTL' and MRF_HEADER_ID = 0 ");
								
			if (rs.next()) {
				initialCatFldPos = rs.getInt(1);
			}
			DatabaseUtil.closeStatement(rs);
			rs = null;
		} catch (Exception e) {
			logger.log(Level.INFO,"Exception",e);
			throw e;
		} 
		finally{
			if (rs!=null){
				DatabaseUtil.closeStatement(rs);
				rs = null;
			}
		}
		return initialCatFldPos;
	}
	
	/**
	 * This method is used for checking whether any group field is available or
	 * not
	 * 
	 * @param connection
	 * @param reportId
	 * @param tmpStr
	 * @return
	 */
	public static boolean checkGroupColumnAvailability(Connection connection,
			int reportId,String tmpStr) throws Exception {
		// True when any selected, non-removed header field of the report has a non-zero
		// MRF_GROUPBY; tmpStr is appended as an extra filter.
		ResultSet rs = null;
		StringBuilder strQuery = new StringBuilder(100);
		boolean isGroup = false;
		try {
			
			strQuery.append("select 'X' X from MED_REPORT_FIELD where 1=1 ").append(tmpStr);
			strQuery.append(" and MRF_REPORT_ID = ").append(reportId).append(" and MRF_GROUPBY <> 0");
			strQuery.append(" and (MRF_SELECTED_FIELD <> 0 and MRF_COLUMN_REMOVED <> 1)");
			strQuery.append(" and MRF_HEADER_ID = 0 ");
									
			rs = DatabaseUtil.getResultSet(connection, strQuery.toString());
			if (rs.next()) {
				isGroup = true;
			}
			DatabaseUtil.closeStatement(rs);
			rs = null;
		} catch (Exception e) {
			logger.log(Level.INFO,"Exception",e);
			throw e;
		} 
		finally{
			if (rs!=null){
				DatabaseUtil.closeStatement(rs);
				rs = null;
			}
		}
		return isGroup;
	}

    /**
     * Returns {type code, type name} of the first active category type, with "1" for a blank code
     * and "" for a blank name; both stay null when no type is active.
     */
    public static String[] getCategoryTypeCodeAndName(Connection connection, String filter) throws Exception {

        String[] cTypeInfo = new String[2];
        ResultSet resultSet = null;
        StringBuilder queryString = new StringBuilder(100);

        try {
            queryString.append("select MTM_TYPE_CODE, MTM_TYPE_NAME from MED_TYPE_MASTER ");
            queryString.append("where MTM_TYPE_ACTIVE = 'Y' ");

            resultSet = DatabaseUtil.getResultSet(connection, queryString.toString());
            if (resultSet.next()) {
                String typeCode = resultSet.getString("MTM_TYPE_CODE");
                String typeName = resultSet.getString("MTM_TYPE_NAME");

                cTypeInfo[0] = CommonReportUtil.getNullCheckedValue(typeCode) == null ? "1" : typeCode;
                cTypeInfo[1] = CommonReportUtil.getNullCheckedValue(typeName) == null ? "" : typeName;
            }
            DatabaseUtil.closeStatement(resultSet);
            resultSet = null;
        } catch (Exception exception) {
            logger.log(Level.INFO, "Exception", exception);
            throw exception;
        } finally {
            if (resultSet != null)
                DatabaseUtil.closeStatement(resultSet);
        }

        return cTypeInfo;
    }

    /**
     * Counts enabled categories on the given connection; zero is logged as severe but still
     * returned.
     */
    public static int getCategoryCount(HttpServletRequest httpRequest, Connection retailConnection, String outletId) throws Exception {
        int catCount = 0;
        StringBuilder queryString = new StringBuilder(100);
        ResultSet resultSet = null;

        try {
            queryString.append("select count('X') from MED_CATEGORY_HDR where mch_cat_enabled = 'Y'");
            resultSet = DatabaseUtil.getResultSet(retailConnection, queryString.toString());
            if (resultSet.next()) {
                catCount = resultSet.getInt(1);
            }
            resultSet.close();
            resultSet=null;
            if(catCount==0){
                logger.log(Level.SEVERE,"~~~~~~~~~~~~~~~~~~~~~~~~~~ Categories Not Exist in Outlet ~~~~~~~~~~~~~~~~~~~~~~~~~~");
            }
        } catch (Exception exception) {
            logger.log(Level.INFO, "Exception", exception);
            throw exception;
        } finally {
            if (resultSet != null) {
                resultSet.close();
            }
        }
        return catCount;
    }

    /**
     * Builds the field filter from outletId and runs without a request or a separate metadata
     * connection.
     */
    public static String getCategoryJoinQueryString(Connection connection, int reportId, String outletId, String outletFilter) throws Exception {
        return getCategoryJoinQueryString(null, connection, reportId, getLowerVersionOutletFilter(outletId), outletId, outletFilter, null);
    }

    /**
     * As above, but field metadata is read and written through metadataConnection.
     */
    public static String getCategoryJoinQueryString(Connection connection, int reportId, String outletId, String outletFilter,
            Connection metadataConnection) throws Exception {
        return getCategoryJoinQueryString(null, connection, reportId, getLowerVersionOutletFilter(outletId), outletId, outletFilter, metadataConnection);
    }

    /**
     * Request form with a field filter built by the caller and no separate metadata connection.
     */
    public static String getCategoryJoinQueryString(HttpServletRequest httpRequest, Connection connection, int reportId, String componentClause,
            String outletId, String outletFilter) throws Exception {
        return getCategoryJoinQueryString(httpRequest, connection, reportId, componentClause, outletId, outletFilter, null);
    }

    /**
     * Rebuilds the category fields of a category report and returns the join clause that adds one
     * med_category_dtl alias per category, or null when the report is not a category report or no
     * clause results. On an HQ install whose retail resource is not jdbc/csdb, it returns join
     * clauses built from HQ_ITEM_ATT_MAST and leaves the fields alone. Otherwise old category
     * fields are deleted and three fields (code, name, list of values) are inserted per enabled
     * category. connection runs in auto-commit during the call and is left in manual commit.
     */
    @SuppressWarnings("resource")
    public static String getCategoryJoinQueryString(HttpServletRequest httpRequest, Connection connection, int reportId, String componentClause,
            String outletId, String outletFilter, Connection metadataConnection) throws Exception {

        if (!checkCategoryReport(connection, reportId, componentClause)) {
            return null;
        }

        int count = 1;
        ResultSet resultSet = null;
        PreparedStatement fieldInsertStatement = null;
        PreparedStatement lovFieldInsertStatement = null;
        int categoryCount = 0;

        String dbConfigProperty = ConnectionUtil.getDBConfigProperty("BaseProduct");

        String joinQueryString = "";

        String query = null;
        Connection retailConnection = null;
        String retailConnectionName = null;

        String retailOutletColumn = "";
        String retailOutletClause = "";

        try {
            long startTime = System.currentTimeMillis();

            connection.setAutoCommit(true);

            // The outlet is resolved from the request only when a request is given and no outlet
            // was passed: DEFAULT_WR_RETAIL_OUTLET_ID with isWebReporter, otherwise
            // getLowVersionOutlet.
            if (httpRequest != null && CommonReportUtil.getNullCheckedValue(outletId) == null) {
            	
            	if(isWebReporter)
            		outletId = String.valueOf(DEFAULT_WR_RETAIL_OUTLET_ID);
            	else
            		outletId = getLowVersionOutlet(httpRequest, connection);
            }

            if (outletId != null && outletId.trim().length() > 0) {
                retailOutletColumn = ", RETAIL_OUTLET_ID";
                retailOutletClause = ", " + outletId;
            }

            // With cs.enable set to "true", list-of-values fields get the _DYNCATLOV suffix and no
            // grouping. Each join then also matches the outlet of the report's category table
            // prefix, plus TRAN_YEAR for base product DE.
            String csSearch = ConnectionUtil.getDBConfigProperty("cs.enable");
            boolean conductSearch = (csSearch != null && "true".equalsIgnoreCase(csSearch));
            String currentDateFunction = getCurrentDateFunction();
            retailConnectionName = getDataBaseResourceName((metadataConnection == null ? connection : metadataConnection), reportId, outletId);
            retailConnection = ConnectionUtil.getConnection(retailConnectionName);
            String installType = getInstallType();

            logger.log(Level.INFO, "Install Type : " + installType);
            // A missing install.ini gives a null install type, which counts as not HQ, so the
            // fields are rebuilt.
            if ("jdbc/csdb".equalsIgnoreCase(retailConnectionName) || !"HQ".equalsIgnoreCase(installType)) {
                int firstCategoryPosition = getInitialCatFldPosition(connection, reportId, componentClause, metadataConnection);
                logger.log(Level.INFO, "Initial Position of Category is : " + firstCategoryPosition);

                // When the report has any group-by field, its category fields get group-by value 1
                // as well.
                boolean isGroup = checkGroupColumnAvailability((metadataConnection == null ? connection : metadataConnection), reportId, componentClause);
                String[] categoryProperties = getCategoryTypeCodeAndName((metadataConnection == null ? retailConnection : metadataConnection), componentClause);
                String categoryType = categoryProperties[0];
                categoryCount = getCategoryCount(httpRequest, (metadataConnection == null ? retailConnection : metadataConnection), outletId);

                // Existing fields at positions up to the category count move up by that count:
                // with 5 categories, fields at 1 to 5 move to 6 to 10.
                DatabaseUtil.executeQuery((metadataConnection == null ? connection : metadataConnection), "update MED_REPORT_FIELD set MRF_POSITION = MRF_POSITION + " + categoryCount
                        + " where 1 = 1 " + componentClause + " and MRF_REPORT_ID = " + reportId + " and MRF_HEADER_ID = 0 and MRF_POSITION <= "
                        + categoryCount);

                // Removes category fields left by an earlier run. ESCAPE '|' makes the underscore
                // in MCD_CAT literal; in the other two patterns "_" still matches any single
                // character.
                DatabaseUtil.executeQuery((metadataConnection == null ? connection : metadataConnection), "delete from MED_REPORT_FIELD where 1 = 1 " + componentClause
	                    + " and MRF_REPORT_ID =  " + reportId
	                    + " and MRF_HEADER_ID = 0  and (MRF_COLUMN like '%MIH_CAT%' or MRF_COLUMN like '%MID_CAT%' or MRF_COLUMN like '%MCD|_CAT%' ESCAPE '|') "
	                    + " and MRF_TODELETE is null");

                StringBuilder removeMakeDefCats = new StringBuilder(250);
                removeMakeDefCats.setLength(0);
                // Fills removeMakeDefCats with the outlet, company and division key mappings that
                // updateLovRelKeyField later places before the category keys.
                appendRetailOutletColumns((metadataConnection == null ? connection : metadataConnection), reportId, removeMakeDefCats, outletId);

                StringBuilder queryStringBuilder = new StringBuilder(500);
                queryStringBuilder.append("insert into MED_REPORT_FIELD (");
                queryStringBuilder.append("MRF_REPORT_ID, MRF_COLUMN, MRF_TITLE, MRF_ORDERBY, MRF_POSITION, MRF_WIDTH, MRF_GROUP, MRF_TOTAL, ");
                queryStringBuilder.append("MRF_COUNT, MRF_GROUPTOTALALL, MRF_HIDE, MRF_TYPE, ");
                queryStringBuilder.append("MRF_SELECTED_FIELD, MRF_HIDE_ALLOW, MRF_GROUP_ALLOW, MRF_TOTAL_ALLOW, ");
                queryStringBuilder.append("MRF_GRPTOTAL_ALLOW, MRF_COUNT_ALLOW, MRF_FORMULA, MRF_FILTER,");
                queryStringBuilder.append("MRF_FLDNAMES, MRF_TABNAME, MRF_KEYFIELD, MRF_GROUPBY, MRF_WHEREKEYFIELD, MRF_NUMERIC_FIELD, MRF_COLUMN_REMOVED, MRF_EDIT_DT, MRF_GROUPTOT_DISP,MRF_TITLE_DEFAULT,MRF_PRINT_HIDE");
                queryStringBuilder.append(retailOutletColumn);
                queryStringBuilder.append(") values (");
                // Parameters in order: report id, column, title, order-by flag, position, hide
                // flag, type, group-by value, default title and print-hide flag. The width is
                // fixed at 20.
                queryStringBuilder.append("?, ?, ?, ?, ?, 20, 0, 0, 0, 0, ?, ?, ");
                queryStringBuilder.append("1, 0, 0, 0, ");
                queryStringBuilder.append("0, 0, 0, 0, ");
                queryStringBuilder.append("'', '', '', ?, '', 2, 0, ");
                queryStringBuilder.append(currentDateFunction);
                queryStringBuilder.append(", 0, ? , ? ");
                queryStringBuilder.append(retailOutletClause);
                queryStringBuilder.append(")");

                StringBuilder queryStringBuilders = new StringBuilder(500);
                queryStringBuilders.append("insert into MED_REPORT_FIELD (MRF_REPORT_ID, MRF_COLUMN, MRF_TITLE, MRF_ORDERBY, MRF_POSITION, ");
                queryStringBuilders.append("MRF_WIDTH, MRF_GROUP, MRF_TOTAL, MRF_COUNT, MRF_GROUPTOTALALL, MRF_HIDE, MRF_TYPE, ");
                queryStringBuilders.append("MRF_SELECTED_FIELD, MRF_HIDE_ALLOW, MRF_GROUP_ALLOW, MRF_TOTAL_ALLOW, ");
                queryStringBuilders.append("MRF_GRPTOTAL_ALLOW, MRF_COUNT_ALLOW, MRF_FORMULA, MRF_FILTER, ");
                queryStringBuilders.append("MRF_FLDNAMES, MRF_TABNAME, MRF_KEYFIELD, MRF_GROUPBY, MRF_WHEREKEYFIELD, MRF_NUMERIC_FIELD, MRF_COLUMN_REMOVED, ");
                queryStringBuilders.append("MRF_TBLNAME_DESC, MRF_LOV_FLDNAME, MRF_EDIT_DT, MRF_GROUPTOT_DISP, MRF_LOVREL_KEYFIELD,MRF_TITLE_DEFAULT,MRF_PRINT_HIDE");
                queryStringBuilders.append(retailOutletColumn);
                queryStringBuilders.append(") values (");
                // Parameters in order: report id, column, title, position, group-by value,
                // where-key clause, table description, related key list, default title and
                // print-hide flag. These rows are hidden filter fields of type 'N' that draw
                // distinct MCD_CAT_NAME values.
                queryStringBuilders.append("?, ?, ?, 0, ?, ");
                queryStringBuilders.append("20, 0, 0, 0, 0, 1, 'N', ");
                queryStringBuilders.append("1, 0, 0, 0, ");
                queryStringBuilders.append("0, 0, 0, 1, ");
                queryStringBuilders.append("'distinct MCD_CAT_NAME', 'MED_CATEGORY_DTL mcd', 'MCD_CAT_CODE', ?, ?, 2, 0, ");
                queryStringBuilders.append("?, 'Category Name,Category Code', ").append(currentDateFunction).append(", 0, ?, ? , ? ");
                queryStringBuilders.append(retailOutletClause);
                queryStringBuilders.append(")");


                // The inserts run on metadataConnection when given, otherwise on connection, the
                // same choice made for every field query here.
                if (metadataConnection == null) {
                    logger.log(Level.SEVERE, "Using CS connection for Dynamic reports : ");
                    fieldInsertStatement = connection.prepareStatement(queryStringBuilder.toString());
                    lovFieldInsertStatement = connection.prepareStatement(queryStringBuilders.toString());
                } else {
                    logger.log(Level.SEVERE, "Using ERP connection for Dynamic reports : ");
                    fieldInsertStatement = metadataConnection.prepareStatement(queryStringBuilder.toString());
                    lovFieldInsertStatement = metadataConnection.prepareStatement(queryStringBuilders.toString());
                }

                String upperDefaultCase;
				
                if(!isWebReporter)
                	upperDefaultCase = "UCASE";
                else
                	upperDefaultCase = "UPPER";
                
                // Categories arrive in MCH_CAT_SEQUENCE order, which sets both the field positions
                // and the MCDn alias numbers. For base product RPOS7 a constant MCH_DEFGROUPRPT
                // column is selected so the loop can read it.
                query = "select DISTINCT MCH_CAT_ANAME," + upperDefaultCase + "(MCH_CAT_DISPLAY_NAME) MCH_CAT_DISPLAY_NAME, MCH_CAT_SEQUENCE ";

                if ("RPOS7".equalsIgnoreCase(dbConfigProperty)) {
                    query += ", '0' AS MCH_DEFGROUPRPT ";
                }

                // Outside isWebReporter, only categories of active outlets are read.
                query += "from MED_CATEGORY_HDR  where MCH_TYPE_CODE =  " + categoryType + " and MCH_CAT_ENABLED = 'Y' ";

                if (!isWebReporter)
                    query	+= " and retail_outlet_id in (select Outlet_id from view_outlet_info where Status = 'ACTIVE')";

                query	+= " order by MCH_CAT_SEQUENCE ";
				
                resultSet = DatabaseUtil.getResultSet(retailConnection, query);
                StringBuilder keyFieldName = new StringBuilder(250);
                keyFieldName.setLength(0);
                boolean newConnection = false;
                String categoryPrefix = null;
                // Each category gets a hidden numeric code field on MCH_CAT_ANAME, a visible text
                // name field on MCDn.MCD_CAT_NAME and a list-of-values field. All three share one
                // position, which then advances by one, and the category key is collected for
                // updateLovRelKeyField.
                while (resultSet.next()) {
                    if (keyFieldName.length() > 0) {
                        keyFieldName.append(",");
                    }
                    keyFieldName.append(resultSet.getString("mch_cat_aname"));

                    fieldInsertStatement.setString(1, Integer.toString(reportId));
                    fieldInsertStatement.setString(2, resultSet.getString("MCH_CAT_ANAME"));
                    fieldInsertStatement.setString(3, resultSet.getString("MCH_CAT_DISPLAY_NAME") + " Code");
                    fieldInsertStatement.setInt(4, 0);
                    fieldInsertStatement.setString(5, Integer.toString(firstCategoryPosition));
                    fieldInsertStatement.setInt(6, 1);
                    fieldInsertStatement.setString(7, "N");
                    fieldInsertStatement.setInt(8, (isGroup ? 1 : 0));
                    fieldInsertStatement.setString(9, resultSet.getString("MCH_CAT_DISPLAY_NAME"));
                    fieldInsertStatement.setInt(10, 1);
                    fieldInsertStatement.executeUpdate();

                    boolean showByDefault = false;

                    if ("RPOS7".equalsIgnoreCase(dbConfigProperty)) {
                        String groupReport = resultSet.getString("MCH_DEFGROUPRPT");
                        showByDefault = ("Y".equalsIgnoreCase(CommonReportUtil.getNullCheckedValue(groupReport))); // MCH_DEFGROUPRPT from category_hdr
                    }

                    fieldInsertStatement.setString(1, Integer.toString(reportId));
                    // The alias number matches the join appended below, so the second category
                    // reads MCD2.MCD_CAT_NAME through the mcd2 join.
                    fieldInsertStatement.setString(2, "MCD" + Integer.toString(count).trim() + ".MCD_CAT_NAME");

                    String columnName = resultSet.getString("MCH_CAT_DISPLAY_NAME");

                    // Database type 0 gets the display name wrapped in double quotes.
                    if (ConnectionUtil.databaseType == 0) {
                        columnName = "\"" + columnName + "\"";
                    }
                    fieldInsertStatement.setString(3, columnName);
                    fieldInsertStatement.setInt(4, (showByDefault ? 1 : 0));
                    fieldInsertStatement.setInt(5, (showByDefault ? 1 : firstCategoryPosition));
                    fieldInsertStatement.setInt(6, 0);
                    fieldInsertStatement.setString(7, "T");
                    fieldInsertStatement.setInt(8, (isGroup ? 1 : 0));
                    fieldInsertStatement.setString(9, resultSet.getString("MCH_CAT_DISPLAY_NAME"));
                    fieldInsertStatement.setInt(10, 0);
                    fieldInsertStatement.executeUpdate();

                    String name = resultSet.getString("MCH_CAT_ANAME");
                    String lovName = name;
                    String lovClause = "where MCD_TYPE_CODE = " + categoryType + " and (MCD_CAT_ANAME = '" + name
                            + "') ";

                    // Builds the related key list from the category's level suffix and the outlet
                    // value; see buildOutletFilter.
                    String lovWhere = buildOutletFilter(httpRequest, name, outletFilter);

                    int groupAllowed = (isGroup ? 1 : 0);

                    // In cs.enable mode the list-of-values field takes the suffixed name and
                    // grouping is not allowed.
                    if (conductSearch) {
                        lovName += "_DYNCATLOV";
                        groupAllowed = 0;
                    }

                    lovFieldInsertStatement.setString(1, Integer.toString(reportId));
                    lovFieldInsertStatement.setString(2, lovName);
                    lovFieldInsertStatement.setString(3, resultSet.getString("mch_cat_display_name") + " LOV");
                    lovFieldInsertStatement.setInt(4, firstCategoryPosition);
                    lovFieldInsertStatement.setInt(5, groupAllowed);
                    lovFieldInsertStatement.setString(6, lovClause);
                    lovFieldInsertStatement.setString(7, resultSet.getString("mch_cat_display_name"));
                    lovFieldInsertStatement.setString(8, lovWhere);
                    lovFieldInsertStatement.setString(9, resultSet.getString("mch_cat_display_name"));
                    lovFieldInsertStatement.setInt(10, 1);
                    lovFieldInsertStatement.executeUpdate();

                    firstCategoryPosition++;

                    // For the first category this appends, for example, " left outer join
                    // med_category_dtl mcd1 on mcd1.mcd_cat_code=ANAME_1"; the category's
                    // MCH_CAT_ANAME value becomes the right-hand side unchanged.
                    joinQueryString = joinQueryString + " left outer join med_category_dtl mcd" + Integer.toString(count).trim() + " on mcd"
                            + Integer.toString(count).trim() + ".mcd_cat_code=" + resultSet.getString("mch_cat_aname");

                    // The category prefix is fetched once, at the first category, and reused; a
                    // null prefix adds no outlet match.
                    if (conductSearch) {
                        if (!newConnection) {
                            categoryPrefix = getCategoryPrefix((metadataConnection == null ? connection : metadataConnection), reportId, componentClause);
                            newConnection = true;
                        }

                        if (categoryPrefix != null) {
                            joinQueryString += " and MCD" + Integer.toString(count).trim() + ".RETAIL_OUTLET_ID = " + categoryPrefix + ".RETAIL_OUTLET_ID ";

                            if ("DE".equalsIgnoreCase(dbConfigProperty)) {
                                joinQueryString += " and MCD" + Integer.toString(count).trim() + ".TRAN_YEAR = " + categoryPrefix + ".TRAN_YEAR ";
                            }
                        }
                    }

                    count++;
                }

                resultSet.close();
                resultSet = null;
                fieldInsertStatement.close();
                fieldInsertStatement = null;
                lovFieldInsertStatement.close();
                lovFieldInsertStatement = null;

                // The key list is written once after the loop, and only to the item-code key
                // field.
                updateLovRelKeyField((metadataConnection == null ? connection : metadataConnection), reportId, removeMakeDefCats, keyFieldName);
                long endTime = System.currentTimeMillis();

                logger.log(Level.INFO, "Category Field Updation for the report id = " + reportId + " took -- " + (endTime - startTime) + " ms");

            } else {
                // HQ installs use the join clauses as they are, without refreshing the report fields
                return getCategoryJoinClauses(connection);
            }
        } catch (Exception exception) {
            logger.log(Level.INFO, "Exception", exception);
            throw exception;
        } finally {
            try {
                // Runs on every path: connection goes back to manual commit, and the retail
                // connection, result set and statements are closed; close failures are only
                // logged.
                connection.setAutoCommit(false);

                if (retailConnection != null) {
                    retailConnection.close();
                }
                if (resultSet != null) {
                    resultSet.close();
                }
                if (fieldInsertStatement != null) {
                    fieldInsertStatement.close();
                }
                if (lovFieldInsertStatement != null) {
                    lovFieldInsertStatement.close();
                }
            } catch (Exception exception) {
                logger.log(Level.INFO, "Exception", exception);
            }
        }
        // An empty clause, e.g. when no category is enabled, is returned as null.
        return CommonReportUtil.getNullCheckedValue(joinQueryString);
    }

    /**
     * True when MED_REPORT_BASE holds the report with MRF_CATEGORY_ID 1; reportFieldFilter is
     * appended to the WHERE. updateCategoryBasedValues sets the flag to 2 after updating a report,
     * so a processed report is skipped until the flag is set back to 1.
     */
    public static boolean checkCategoryReport(Connection connection, int reportId, String reportFieldFilter) throws Exception {
        boolean categoryReport = false;
        ResultSet resultSet = null;
        StringBuilder queryString = new StringBuilder(50);

        try {
            queryString.append("select count('X') from MED_REPORT_BASE where MRB_ID = ").append(reportId);
            queryString.append(" and (MRF_CATEGORY_ID = 1) ").append(reportFieldFilter);

            resultSet = DatabaseUtil.getResultSet(connection, queryString.toString());
            if (resultSet.next() && (resultSet.getInt(1) > 0)) {
                categoryReport = true;
            }
            DatabaseUtil.closeStatement(resultSet);
            resultSet = null;
        } catch (Exception exception) {
            throw exception;
        } finally {
            if (resultSet != null) {
                DatabaseUtil.closeStatement(resultSet);
            }
        }
        return categoryReport;
    }


	/**
	 * Writes MRF_LOVREL_KEYFIELD of the report's item-code key field as the prefix followed by
	 * "#key@key" for each category key, so prefix "P" with keys "A,B" gives "P#A@A#B@B". A blank
	 * key adds only "#". Failures are logged, not thrown.
	 */
	private static void updateLovRelKeyField(Connection connection, int reportId, StringBuilder removeMakeDefCatLovValue, StringBuilder keyFieldNames) {

        String updateQuery = null;
        StringBuilder lovRelKeyField = new StringBuilder(250);

        try {
            lovRelKeyField.append(removeMakeDefCatLovValue);
            String[] keyFields = keyFieldNames.toString().split(",");

            for (int m = 0; m < keyFields.length; m++) {
                if (lovRelKeyField.length() > 0) {
                    lovRelKeyField.append("#");
                }
                if (CommonReportUtil.getNullCheckedValue(keyFields[m]) != null) {
                    lovRelKeyField.append(keyFields[m]);
                    lovRelKeyField.append("@");
                    lovRelKeyField.append(keyFields[m]);
                }
            }
            updateQuery = "update MED_REPORT_FIELD set MRF_LOVREL_KEYFIELD = '" + lovRelKeyField;
            updateQuery += "' where MRF_REPORT_ID = " + reportId;
            updateQuery += " and upper(MRF_KEYFIELD) = 'MIH_ITEM_CODE'";
            updateQuery += " and MRF_HEADER_ID = 0 ";

            DatabaseUtil.executeQuery(connection, updateQuery);
        } catch (Exception e) {
            logger.log(Level.INFO, "Exception", e);
        }
    }

    private static void appendRetailOutletColumns(Connection con, int reportId, StringBuilder fieldsString, String retailOutletId) {
        ResultSet rs = null;
        try {
            String outletVlovFilter = CommonReportUtil.getLowerVersionOutletFilter(retailOutletId);

            StringBuilder keyFieldQuery = new StringBuilder();
            keyFieldQuery.append("select MRF_COLUMN  from MED_REPORT_FIELD where MRF_REPORT_ID = ").append(reportId);
            String query = keyFieldQuery.toString() + outletVlovFilter
                    + " and MRF_KEYFIELD is not null and MRF_HEADER_ID = 0 ";
            rs = DatabaseUtil.getResultSet(con, query);

            boolean hasRetailOutletId = false;
            while (rs.next()) {
                String keyField = rs.getString("MRF_COLUMN");
                if (keyField.toUpperCase().contains("OUTLET")) {
                    fieldsString.append("#med_item_hdr.RETAIL_OUTLET_ID@");
                    fieldsString.append(keyField);
                    hasRetailOutletId = true;
                } else if (keyField.toUpperCase().contains("COMPID")) {
                    fieldsString.append("#MID_COMPID@");
                    fieldsString.append(keyField);
                } else if (keyField.toUpperCase().contains("DIVIID")) {
                    fieldsString.append("#MID_DIVIID@");
                    fieldsString.append(keyField);
                }
            }

            if (!hasRetailOutletId && retailOutletId != null) {
                fieldsString.append("#med_item_hdr.RETAIL_OUTLET_ID@");
                fieldsString.append(retailOutletId);
            }
            if (fieldsString.length() > 0) {
                fieldsString.deleteCharAt(0);
            }
        } catch (Exception e) {

            logger.log(Level.INFO, "Exception", e);
        } finally {

            try {
                if (rs != null) {
                    DatabaseUtil.closeStatement(rs);
                }
            } catch (Exception e) {
                logger.log(Level.SEVERE, "exception ", e);
            }
        }
    }

    /**
     * Reads InstallType from <app_path>/dev_help/install.ini, where app_path comes from
     * FileLogUtil.filePathMap. Returns null when the file is missing, the value is blank or
     * reading fails.
     */
    private static String getInstallType() {
        String sep = System.getProperty("file.separator");
        String appPath = FileLogUtil.filePathMap.get("app_path");
        String fileName = appPath + sep + "dev_help" + sep + "install.ini";
        String installType = null;
        try {
            File iniFile = new File(fileName);
            if (!iniFile.exists()) {
                return null;
            }

            Properties props = new Properties();
            props.load(new FileInputStream(fileName));
            installType = props.getProperty("InstallType");
            installType = getNullCheckedValue(installType);
        } catch (Exception e) {
            logger.log(Level.INFO, "Exception", e);
        }
        return installType;
    }

    /**
     * Builds one LEFT JOIN of hq_item_att_dtl per category attribute (IS_CAT 'C'), in A_ID order.
     * A_ID 3 gives " LEFT JOIN hq_item_att_dtl A3 ON (A3.HQ_ITEM_CODE = HQ_ITEMMASTER.HQ_ITEM_CODE
     * AND A3.A_ID = 3) ". Returns null when none exist; query failures are logged and whatever was
     * built is returned.
     */
    private static String getCategoryJoinClauses(Connection con) throws Exception {

        StringBuilder categoryJoinQuery = new StringBuilder(250);
        ResultSet rs = null;
        try {
            String caegoryQuery = "select A_DESC, A_ID from HQ_ITEM_ATT_MAST where IS_CAT = 'C' order by A_ID";
            rs = DatabaseUtil.getResultSet(con, caegoryQuery);
            categoryJoinQuery.setLength(0);
            while (rs.next()) {
                categoryJoinQuery.append(" LEFT JOIN hq_item_att_dtl A" + rs.getString("A_ID"));
                categoryJoinQuery.append(" ON (A" + rs.getString("A_ID") + ".HQ_ITEM_CODE = HQ_ITEMMASTER.HQ_ITEM_CODE AND");
                categoryJoinQuery.append(" A" + rs.getString("A_ID") + ".A_ID = " + rs.getString("A_ID") + ") ");
            }
        } catch (Exception e) {
            logger.log(Level.INFO, "Exception", e);
        } finally {
            if (rs != null) {
                rs.close();
            }
        }

        if (categoryJoinQuery.length() > 0) {
            return categoryJoinQuery.toString();
        }
        return null;
    }

    /**
     * Builds the related key list for a category's list of values: one "col@col" pair for each
     * level below the column's numeric suffix, then an outlet pair. "ANAME_3" gives
     * "ANAME_1@ANAME_1#ANAME_2@ANAME_2"; a suffix that is not a number throws
     * NumberFormatException. The result is always null when isWebReporter is set.
     */
    private static String buildOutletFilter(HttpServletRequest request, String columnName, String retailOutletId) {
        String outletIdFilter = null;
        StringBuilder filterString = new StringBuilder(250);
        filterString.setLength(0);

        // column names end in "_<level>"; every lower level is added as a key field
        int maxLevel = Integer.parseInt(columnName.substring(columnName.lastIndexOf('_') + 1));
        String primaryColumn = columnName.substring(0, columnName.lastIndexOf('_') + 1);

        if ((maxLevel - 1) > 0) {

            for (int level = 1; level < maxLevel; level++) {
                if (filterString.length() > 0) {
                    filterString.append("#");
                }
                filterString.append(primaryColumn + level);
                filterString.append("@");
                filterString.append(primaryColumn + level);
            }
        }

        // The outlet pair uses retailOutletId unchanged, and updateCategoryBasedValues passes an
        // outlet column name there. Request attributes are used only when it is null and a request
        // exists, outlet_filter_column before low_version_outlet. A null value with no request
        // still goes to the else branch.
        if (request != null && retailOutletId == null) {
            if (request.getAttribute("outlet_filter_column") != null) {
                if (filterString.length() > 0) {
                    filterString.append("#");
                }
                filterString.append("mcd.RETAIL_OUTLET_ID@");
                filterString.append((String) request.getAttribute("outlet_filter_column"));
            } else if (request.getAttribute("low_version_outlet") != null) {
                if (filterString.length() > 0) {
                    filterString.append("#");
                }
                filterString.append("mcd.RETAIL_OUTLET_ID@");
                filterString.append((String) request.getAttribute("low_version_outlet"));
                logger.log(Level.INFO, "Low Version Outlet added in Lov Related keyfield's suffix for the column : "
                        + columnName + "_DYNCATLOV");
            }
        } else {
            if (filterString.length() > 0) {
                filterString.append("#");
            }
            filterString.append("mcd.RETAIL_OUTLET_ID@");
            filterString.append(retailOutletId);
        }

        if (filterString.length() > 0 && !isWebReporter) {
            outletIdFilter = filterString.toString();
        }
        return outletIdFilter;
    }

    /**
     * Runs the three-argument form without a separate web connection.
     */
    public static boolean updateCategoryBasedValues(Connection con, String outletId) {
        return updateCategoryBasedValues(con, outletId, null);
    }

    /**
     * Converts the outlet's category reports (MRF_CATEGORY_ID 1) that have an outlet key or filter
     * field. For each, the category fields are rebuilt, the join clause is appended to MRB_SQL and
     * the flag is set to 2. webCon, when given, serves the read and the SQL update, while con
     * holds the field metadata and the flag update. Returns false once an exception stops the
     * loop, and true otherwise, even when single reports were skipped.
     */
    public static boolean updateCategoryBasedValues(Connection con, String retailOutletId, Connection webCon) {

        StringBuilder query = new StringBuilder(250);
        boolean isSuccess = true;
        ResultSet rs = null;
        try {
            query.append("select MRB_ID, MRF_COLUMN from MED_REPORT_BASE mrb ");
            query.append("inner join MED_REPORT_FIELD mrf on "
                    + "mrb.RETAIL_OUTLET_ID = mrf.RETAIL_OUTLET_ID and mrb.MRB_ID = mrf.MRF_REPORT_ID ");
            query.append("where mrb.RETAIL_OUTLET_ID = " + retailOutletId + " ");
            query.append("and mrb.MRF_CATEGORY_ID = 1 and (mrf.MRF_FILTER = 1 or mrf.mrf_keyfield is not null) "
                    + "and (upper(MRF_COLUMN) like '%RETAIL_OUTLET_ID%' or upper(MRF_COLUMN) like '%RETAILOUTLETID%') "
                    + "order by MRB_ID ");

            Connection con1 = con;
            if (webCon != null) {
                con1 = webCon;
            }
            ConnectionUtil.setRevertSession(con1);

            rs = DatabaseUtil.getResultSet(con1, query.toString());

            ConnectionUtil.setRevertSession(con1, "BINARY_CI");

            // A report with two outlet fields comes up twice. The second time its flag is already
            // 2, so getCategoryJoinQueryString returns null and the row is skipped.
            while (rs.next()) {

                int reportId = rs.getInt("MRB_ID");
                String columnName = rs.getString("MRF_COLUMN");
                String reportJoinQuery = getCategoryJoinQueryString(con, reportId, retailOutletId, columnName, webCon);
                if (reportJoinQuery == null) {
                    logger.log(Level.SEVERE, "Category Join Query is Null for the report : " + reportId);
                    continue;
                }
                boolean isUpdate = updateReportSql(con1, retailOutletId, reportId, reportJoinQuery);
                if (isUpdate) {
                    DatabaseUtil.executeQuery(con,
                            "update MED_REPORT_BASE set MRF_CATEGORY_ID = 2 where RETAIL_OUTLET_ID = "
                                    + retailOutletId + " and MRB_ID = " + reportId);
                } else {
                    logger.log(Level.SEVERE, "Problem in Update Category Join Query for the Report : " + reportId);
                }
            }
        } catch (Exception e) {
            logger.log(Level.SEVERE, "Problem in updateCategoryBasedValues..");
            isSuccess = false;
            logger.log(Level.INFO, "Exception", e);
        } finally {
            if (rs != null) {
                try {
                    rs.close();
                } catch (Exception e) {
                    logger.log(Level.SEVERE, "exception ", e);
                }
            }
        }
        return isSuccess;
    }

    /**
     * Appends " <join>" to MRB_SQL with concat, the join text placed inside the SQL literal
     * unchanged; returns false on failure.
     */
    private static boolean updateReportSql(Connection con, String retailOutletId, int reportId, String joinQuery) {
        boolean isSuccess = true;
        try {
            StringBuilder query = new StringBuilder();
            query.append("update MED_REPORT_BASE set MRB_SQL = concat(MRB_SQL, ' ").append(joinQuery)
                    .append("') where RETAIL_OUTLET_ID = ").append(retailOutletId).append(" and MRB_ID = ")
                    .append(reportId);
            DatabaseUtil.executeQuery(con, query.toString());
        } catch (Exception e) {
            logger.log(Level.SEVERE, "exception ", e);
            isSuccess = false;
        }
        return isSuccess;
    }

    /**
     * Returns the part of MRB_CATFLDNAME before its first dot, so "mih.ITEM_CODE" gives "mih". A
     * name without a dot is returned whole, and a blank or missing one gives null.
     */
    private static String getCategoryPrefix(Connection con, int reportId, String webCatFilter) throws Exception {
        String categoryPrefix = null;

        ResultSet rs = null;
        try {
            StringBuilder query = new StringBuilder();
            query.append("select MRB_CATFLDNAME from MED_REPORT_BASE where 1 = 1 ").append(webCatFilter)
                    .append(" and MRB_ID = ").append(reportId);

            rs = DatabaseUtil.getResultSet(con, query.toString());
            if (rs.next()) {
                categoryPrefix = rs.getString("MRB_CATFLDNAME");
            }
            categoryPrefix = getNullCheckedValue(categoryPrefix);
            if (categoryPrefix != null) {
                int dotIndex = categoryPrefix.indexOf('.');
                if (dotIndex > 0) {
                    categoryPrefix = categoryPrefix.substring(0, dotIndex);
                }
            }
        } catch (Exception e) {
            logger.log(Level.INFO, "Exception", e);
            throw e;
        } finally {
            if (rs != null) {
                rs.close();
            }
        }
        logger.log(Level.INFO, "Category Prefix found as : " + categoryPrefix);
        return categoryPrefix;
    }

    /**
     * Uses parent menu 9876, or 9001 when ConnectionUtil.isWebPOS is set.
     */
    public static void addMenuConfig(HttpServletRequest request, String formName, int menuId, boolean isDialog, String menuName) throws Exception {
        int vParentId = 9876;
        if (ConnectionUtil.isWebPOS) {
            vParentId = 9001;
        }
        addMenuConfig(request, formName, menuId, isDialog, menuName, vParentId);
    }

    /**
     * Adds a menu entry and role rights for a custom report, but only for ids 90000000 to
     * 99999999; other ids do nothing. The outlet id comes from view_hq_info and the role from the
     * session's ROLE_ID. Outside POS mode the role 2 right is always added. For any other role,
     * the logged-in user also gets an exceptional menu row unless their CON_ID is "1". Exceptions
     * are rethrown and the connection is closed.
     */
    public static void addMenuConfig(HttpServletRequest request, String formName, int menuId, boolean isDialog, String menuName, int vParentId) throws Exception {
        if (menuId >= 90000000 && menuId <= 99999999) {
            Connection con = null;
            try {
                menuName = ConnectionUtil.getEscapeString(menuName);
                con = ConnectionUtil.getConnection();
                String query = "select RETAIL_OUTLET_ID from view_hq_info";
                ResultSet rs = DatabaseUtil.getResultSet(query);
                String retailOutletId = null;
                if (rs.next()) {
                    retailOutletId = rs.getString("RETAIL_OUTLET_ID");
                }

                String prodId = CommonReportUtil.getLowVersionOutlet(request, con);
                String strPopup = "";
                // A dialog opens "<form>?reportid=<id>&dsname=jdbc/csdb". Outside isWebReporter
                // and POS mode, where getLowVersionOutlet always returns a value, productId is
                // appended; elsewhere it is left off.
                if (isDialog) {
                    strPopup = formName + "?reportid=" + menuId + "&dsname=jdbc/csdb";
                } else {
                    if (!isWebReporter && !ConnectionUtil.isWebPOS) {
                        strPopup = formName + "?reportid=" + menuId + "&productId=" + prodId.trim();
                    } else {
                        strPopup = formName + "?reportid=" + menuId;
                    }
                }

                String strRole = (String) request.getSession().getAttribute("ROLE_ID");

                String query_MenuMaster = "";
                // POS mode outside isWebReporter fills the full menu row and places the entry
                // after its siblings. The sequence is the parent's highest RSM_SEQUENCE plus one,
                // which is 1 when the parent has no children.
                if (!isWebReporter && ConnectionUtil.isWebPOS) {
                    ResultSet rsMT = DatabaseUtil
                            .getResultSet("Select max(RSM_SEQUENCE) Seq From Rsm_Menu_Master where RSM_PARENT_ID="
                                    + vParentId);
                    int MenuMaxNmbr = 0;
                    if (rsMT.next()) {
                        MenuMaxNmbr = rsMT.getInt("Seq") + 1;
                    }
                    query_MenuMaster = "INSERT INTO RSM_MENU_MASTER (RSM_MENU_ID,RSM_MENU_INTERNALID,RSM_MENU_NAME,RSM_MENU_CAPTION,RSM_FORM_NAME,RSM_PARENT_ID,RSM_SCREEN_ENABLED,RSM_PASSWORD_ENABLED,RSM_PASSWORD,RSM_SEQUENCE,RSM_CATEGORY,RSM_MENU_TYPE,RSM_MENU_SEP,RMM_SCREEN_CODE,RETAIL_OUTLET_ID,RSM_MENU_LINK,RSM_IS_DIALOG,RSM_IS_OFFLINE,RSM_SCREEN_STYLE)  VALUES (" + menuId + ",'MNU'"
                            + ",'" + menuName + "','" + menuName + "','REP" + menuId + "'," + vParentId + ",1,'N','a',"
                            + MenuMaxNmbr + ",'R','D',0,0," + retailOutletId + ",'" + strPopup + "','0','0','N')";
                } else {
                    query_MenuMaster = "INSERT INTO RSM_MENU_MASTER (RETAIL_OUTLET_ID,"
                            + " RSM_FORM_NAME,RSM_MENU_NAME,RSM_MENU_ID,RSM_PARENT_ID,RMM_SCREEN_CODE,ISPOPUP) "
                            + " VALUES (" + retailOutletId + ",'" + strPopup + "','" + menuName + "'," + menuId + ","
                            + vParentId + "," + menuId + ",0)";
                }
                DatabaseUtil.executeQuery(con, query_MenuMaster);
                // In POS mode the current role gets the new menu, and its right to parent 9001 is
                // deleted and inserted again so that exactly one such row exists.
                if (ConnectionUtil.isWebPOS) {
                    DatabaseUtil.executeQuery(con,
                            "insert into rsm_menu_role (RETAIL_OUTLET_ID, RMR_ID, RMR_MENU_ID, RMR_ROLE_ID, SCR_CONTROL_STATUS,RMR_ROLE_TOOLBAR,RMR_MENU_STATUS) values ("
                                    + retailOutletId + "," + menuId + "," + menuId + "," + strRole + ",0,0,1)");
                    DatabaseUtil
                            .executeQuery(con, "delete from rsm_menu_role where RMR_MENU_ID =9001 and RMR_ROLE_ID ="
                                    + strRole);
                    DatabaseUtil.executeQuery(con, "insert into rsm_menu_role (RETAIL_OUTLET_ID, RMR_ID, RMR_MENU_ID, RMR_ROLE_ID, SCR_CONTROL_STATUS,RMR_ROLE_TOOLBAR,RMR_MENU_STATUS) values ("
                            + retailOutletId + ",9001,9001," + strRole + ",0,0,1)");
                } else if (strRole.trim().equals("2")) {
                    DatabaseUtil.executeQuery(con,
                            "insert into rsm_menu_role (RETAIL_OUTLET_ID, RMR_ID, RMR_MENU_ID, RMR_ROLE_ID, SCR_CONTROL_STATUS,RMR_ROLE_TOOLBAR) values ("
                                    + retailOutletId + "," + menuId + "," + menuId + ",2,0,0)");
                } else {
                    DatabaseUtil.executeQuery(con,
                            "insert into rsm_menu_role (RETAIL_OUTLET_ID, RMR_ID, RMR_MENU_ID, RMR_ROLE_ID, SCR_CONTROL_STATUS,RMR_ROLE_TOOLBAR)values ("
                                    + retailOutletId + "," + menuId + "," + menuId + ",2,0,0)");

                    // With no authenticated user name from the container, no exceptional menu row
                    // is written.
                    String loginUserId = request.getRemoteUser();
                    if (loginUserId != null) {
                        loginUserId = loginUserId.toUpperCase();
                        query = "select CON_ID from user_login_master where UPPER(USER_LOGIN_ID) = '" + loginUserId + "'";
                        rs = DatabaseUtil.getResultSet(query);

                        if (rs.next()) {
                            String conId = rs.getString("CON_ID");
                            if (conId.trim().equals("1")) {
                                logger.log(Level.INFO, "Inside con_id=1... please check code flow... critical issue...");
                            } else {
                                query = "insert into rsm_exceptional_menus (OUTLET_ID_JOB, REM_COMP_ID, HQ_CONTACT_ID, REM_ID, REM_MENU_ID, REM_MENU_STATE, SCR_CONTROL_STATUS, REM_PROFILE, CRT_DT_TIME, UPD_DT_TIME) values ("
                                        + retailOutletId + ",1," + conId + "," + menuId + "," + menuId + ",1,0,'R',NOW(),NOW())";
                                DatabaseUtil.executeQuery(con, query);
                            }
                        }
                        if (rs != null) {
                            rs.close();
                        }
                    }
                }

            } catch (Exception e) {
                throw e;
            } finally {
                if (con != null) {
                    con.close();
                }
            }
        }
    }

    /**
     * Deletes the menus listed under "menuIds" (a String[]) in attrVector, along with the session
     * role's rights to them. A null table or missing array is logged and ignored. Each id goes
     * into the SQL text unchanged.
     */
    public static void deleteMenuConfig(HttpServletRequest request, Hashtable attrVector) throws Exception {
        Connection con = null;
        if (attrVector == null) {
            logger.log(Level.SEVERE, "Required ParamList is Null");
            return;
        }
        String[] menuIdArray = (String[]) attrVector.get("menuIds");
        String strRole = (String) request.getSession().getAttribute("ROLE_ID");
        if (menuIdArray == null) {
            logger.log(Level.SEVERE, "Required menuIdArray is Null");
            return;
        }
        try {
            con = ConnectionUtil.getConnection();
            for (int count = 0; count < menuIdArray.length; count++) {
                DatabaseUtil.executeQuery(con, " DELETE FROM RSM_MENU_MASTER WHERE RSM_MENU_ID = " + menuIdArray[count]);
                DatabaseUtil.executeQuery(con,
                        "DELETE FROM RSM_MENU_ROLE WHERE RMR_ROLE_ID = " + strRole + " AND RMR_MENU_ID = "
                                + menuIdArray[count]);
            }
        } catch (Exception e) {
            logger.log(Level.SEVERE, "Problem in Delete Menu Config", e);
            throw e;
        } finally {
            if (con != null) {
                con.close();
            }
        }
    }

    private static String cachedText = null;
    
    
    
    /**
     * Writes one audit row for a custom report in CUSTOM_REPORT_AUDIT_DTL. Mode "New" fills the
     * created and updated user and time, "Edit" only the updated pair, and any other mode is
     * logged and writes nothing. TSID is one more than the highest for this report and outlet, so
     * the first entry gets 1. A blank report id throws; other exceptions are logged and rethrown,
     * and the connection stays open.
     */
    public static void updateCustomReportAuditDetails(Connection pMobileConn, HttpServletRequest pRequest,
                                                      String pReportId, String pReportName, String pMode, String pOutletId)  throws Exception{
        ResultSet lXmlTemplateScheduleResultSet = null;
        PreparedStatement lStatement = null;
        String lReportId = null;
        String lOutletId = null;
        String lUserId = null;
        int lTSId = 0;
        StringBuilder lquery = null;
        lquery = new StringBuilder(150);
        try {
            if(CommonReportUtil.getNullCheckedValue(pReportId)== null) {
                logger.log(Level.SEVERE, "Required Report Id is not available"  );
                throw new Exception("Problem in Custom Report Audit Update. Required Details are not available!!");
            }
            lReportId = pReportId;
            lOutletId = pOutletId;
            // A missing outlet becomes "1" with isWebReporter; otherwise it is the request's
            // low-version outlet, or ConnectionUtil.hqId when that is null.
            if(CommonReportUtil.getNullCheckedValue(lOutletId)== null) {
                if(isWebReporter) {
                    lOutletId = "1";
                }
                else {
                    lOutletId = getLowVersionOutlet(pRequest, pMobileConn);
                    if(lOutletId == null) {
                        lOutletId = ConnectionUtil.hqId;
                    }
                }
            }
            // The user recorded is the session attribute LOGIN_ID.
            lUserId = (String)pRequest.getSession().getAttribute("LOGIN_ID");
            lquery.append("SELECT ISNULL(MAX(TSID), 0) MID FROM CUSTOM_REPORT_AUDIT_DTL WHERE CUSTOM_REPORT_ID = ?").
                   append(" AND RETAIL_OUTLET_ID = ?");
            lStatement = prepareStatement(pMobileConn, lquery.toString(), lReportId, lOutletId);
            lXmlTemplateScheduleResultSet = lStatement.executeQuery();
            if(lXmlTemplateScheduleResultSet.next()) {
                lTSId = lXmlTemplateScheduleResultSet.getInt("MID")+1;
            }
            lXmlTemplateScheduleResultSet.close();
            lXmlTemplateScheduleResultSet = null;
            lStatement.close();
            lStatement = null;
            lquery = null;
            lquery = new StringBuilder(150);
            if("New".equalsIgnoreCase(pMode)) {
                lquery.append("INSERT INTO CUSTOM_REPORT_AUDIT_DTL(");
                lquery.append("CUSTOM_REPORT_ID, CUSTOM_REPORT_NAME, ");
                lquery.append("CREATED_BY, CREATED_DATE, ");
                lquery.append("UPDATED_BY, UPDATED_DATE");
                lquery.append(", TSID");
                lquery.append(", RETAIL_OUTLET_ID");
                lquery.append(")VALUES (");
                lquery.append("?, ?, ");
                lquery.append("?, NOW(), ");
                lquery.append("?, NOW()");
                lquery.append(", ?");
                lquery.append(", ?");
                lquery.append(")");
                lStatement = prepareStatement(pMobileConn, lquery.toString(), lReportId, pReportName, lUserId, lUserId,
                                              Integer.valueOf(lTSId), lOutletId);
            } else if("Edit".equalsIgnoreCase(pMode)) {
                lquery.append("INSERT INTO CUSTOM_REPORT_AUDIT_DTL(");
                lquery.append("CUSTOM_REPORT_ID, CUSTOM_REPORT_NAME, ");
                lquery.append("UPDATED_BY, UPDATED_DATE");
                lquery.append(", TSID");
                lquery.append(", RETAIL_OUTLET_ID");
                lquery.append(")VALUES (");
                lquery.append("?, ?, ");
                lquery.append("?, NOW()");
                lquery.append(", ?");
                lquery.append(", ?");
                lquery.append(")");
                lStatement = prepareStatement(pMobileConn, lquery.toString(), lReportId, pReportName, lUserId,
                                              Integer.valueOf(lTSId), lOutletId);
            }
            else {
                logger.log(Level.SEVERE,"Un Supported Mode was found in Created Report Audit Action."  );
                return;
            }
            lStatement.executeUpdate();

        } catch (Exception ex) {
            logger.log(Level.SEVERE,"Problem in Update Custom Report Audit Details!!" ,  ex );
            throw ex;
        }
        finally {
            if(lXmlTemplateScheduleResultSet != null) {
                lXmlTemplateScheduleResultSet.close();
            }
            if(lStatement != null) {
                lStatement.close();
            }
        }
    }

    /**
     * Stores the object in a static field, so every caller shares it until the next call replaces
     * it.
     */
    public static void setCustomReportInterfaceObject(CustomReportInterface pCustomobjectFromClient) {
        customReport = pCustomobjectFromClient;
    }

    public static CustomReportInterface getCustomReportInterfaceObject() {
        return customReport;
    }

    /**
     * Like prepare, except that only Integer is bound as a number, with setInt. Any other value is
     * cast to String, so callers pass Integer, String or null only.
     */
    private static PreparedStatement prepareStatement(Connection pConnection, String pQuery, Object... pParams)
                 throws SQLException {
        PreparedStatement lStatement = pConnection.prepareStatement(pQuery);
        for (int i = 0; i < pParams.length; i++) {
            if (pParams[i] instanceof Integer) {
                lStatement.setInt(i + 1, ((Integer) pParams[i]).intValue());
            } else {
                lStatement.setString(i + 1, (String) pParams[i]);
            }
        }
        return lStatement;
    }

    // Gzips the text file at the source path into the target path.
    private static void compressFile(String pSourcePath, String pTargetPath) throws Exception {
        BufferedInputStream input = null;
        BufferedOutputStream out = null;
        try {
            // Copies byte by byte through buffered streams; closing out in finally finishes the
            // gzip stream and writes its trailer.
            input = new BufferedInputStream( new FileInputStream(pSourcePath) );
            out = new BufferedOutputStream(
                                new GZIPOutputStream(
                                    new FileOutputStream(pTargetPath)));
            int c;
            while ((c = input.read()) != -1)
               out.write(c);
        } catch (Exception ex) {
            logger.log(Level.SEVERE, "Problem in File Compression!!" , ex);
            throw ex;
        } finally {
            if (input != null)
                input.close();
            if (out != null)
                out.close();
        }
    }

    /**
     * Gives the data source name for a report. With isWebReporter it is the dsname session
     * attribute of the thread's current request, or null when there is none. Otherwise it is
     * MRB_RESOURCE_NAME for the report and outlet (pViewStr), with blank turned into null.
     * updateDynamicProcedureValues and getCategoryJoinQueryString open their data connections by
     * this name.
     */
    public static String getDataBaseResourceName(Connection pConnection, int pReportId, String pViewStr)
                 throws Exception {
        HttpServletRequest lHttpSevletRequest = null;
        String lDSName = null;
        if(isWebReporter) {
            lHttpSevletRequest = CurrentThreadUtil.getHttpServletRequest();
            if(lHttpSevletRequest != null) {
                return (String)lHttpSevletRequest.getSession().getAttribute("dsname");
            }
            else {
                return null;
            }
        }
        PreparedStatement lStatement = null;
        ResultSet lResultSet = null;
        String lValue = null;
        try {
            lStatement = prepareStatement(pConnection, "select MRB_RESOURCE_NAME from MED_REPORT_BASE where MRB_ID = ?  and RETAIL_OUTLET_ID = ?",
                                          Integer.valueOf(pReportId), pViewStr);
            lResultSet = lStatement.executeQuery();
            if (lResultSet.next()) {
                lValue = lResultSet.getString(1);
            }
        } finally {
            if (lResultSet != null) {
                lResultSet.close();
            }
            if (lStatement != null) {
                lStatement.close();
            }
        }
        lDSName = getNullCheckedValue(lValue);
        return lDSName;

    }
    /**
     * Turns a column expression into a field name. Commas, parentheses, hyphens, dots, spaces and
     * "=" become "_"; "+", single quotes and double quotes are removed; the result is upper-cased;
     * "<" and ">" become "_lt_" and "_gt_". "sum(a.qty) - b" gives "SUM_A_QTY____B".
     */
    public static String getOptimizedFieldName(String pColumnName) {
        String lFieldName = pColumnName.replaceAll(",", "_");
        lFieldName = lFieldName.replaceAll("\\(", "_");
        lFieldName = lFieldName.replaceAll("\\)", "_");
        lFieldName = lFieldName.replaceAll("\\+", "");
        lFieldName = lFieldName.replaceAll("'", "");
        lFieldName = lFieldName.replaceAll("-", "_");
        lFieldName = lFieldName.replaceAll("\\.", "_");
        lFieldName = lFieldName.replaceAll(" ", "_");
        lFieldName = lFieldName.replaceAll("=", "_");
        lFieldName = lFieldName.replaceAll("\"", "");
        lFieldName = lFieldName.toUpperCase();
        // These replacements run after upper-casing, so the markers stay lower case: "a<b" gives
        // "A_lt_B".
        lFieldName = lFieldName.replaceAll("<", "_lt_");
        lFieldName = lFieldName.replaceAll(">", "_gt_");
        return (lFieldName);
    }

    /**
     * Cuts the query at its last ORDER BY and, when asked, at its last GROUP BY, both found
     * case-insensitively on an upper-cased copy. "select a from t group by a order by a" gives
     * "select a from t group by a ", or "select a from t " with removeGroupBy.
     */
    public static String getOrderRemovedQuery(String pfinalQry, boolean removeGroupBy) {
        String lcopyqry = null;
        lcopyqry = pfinalQry.toUpperCase();
        int lgroupBy =0;
        int lOrderBy = lcopyqry.lastIndexOf("ORDER BY");
        if (lOrderBy != -1) {
            pfinalQry = pfinalQry.substring(0, lOrderBy);
        }
        lgroupBy = lcopyqry.lastIndexOf("GROUP BY");
        if (lgroupBy != -1 && removeGroupBy) {
            pfinalQry = pfinalQry.substring(0, lgroupBy);
        }
        
        return pfinalQry;
    }

     /**
      * Returns {column, title, flag} rows for the group-by editor; pView is the outlet id and
      * pTableMode the report action. First come fields already grouped (mrf_group 1), in
      * MRF_GROUPBY order, with flag "true". Then come groupable fields not yet grouped, in
      * position order, with flag "false". Errors are logged, and the rows read so far are
      * returned.
      */
     public static ArrayList setGroupColumnsListForView( String pReportId,       HttpServletRequest pRequest,
                                                                                   String pView, String pTableMode) {
            String lUserId = "";
            ArrayList lShowList = new ArrayList();
            Hashtable lHideField = new Hashtable();
            Connection lConnection = null;
            ResultSet lResultSet =null;
            PreparedStatement lStatement = null;
         try {

                lConnection = getConnectionByDSName(pRequest) ;
                lStatement = prepareStatement(lConnection, "SELECT MRF_COLUMN,MRF_TITLE from med_report_field  where 1=1 and retail_outlet_id=? and mrf_report_id=? and MRF_SELECTED_FIELD = 1 and mrf_groupby <>0 and MRF_COLUMN_REMOVED <> 1 and MRF_HEADER_ID = 0 and mrf_group=1 and mrf_prod_config = 0 order by mrf_groupby ",
                                              pView, pReportId);
                lResultSet = lStatement.executeQuery();
                while (lResultSet.next()) {
                    String lcolumnName = lResultSet.getString("MRF_COLUMN");
                    String lcolumnTitle = lResultSet.getString("MRF_TITLE");
                    String titlevalue = getTitleForDisplay(lcolumnTitle);
                    String data[] = new String[3];
                    data[0] = lcolumnName;
                    data[1] = lcolumnTitle;
                    data[2] = "true";
                    lShowList.add(data);
                    lHideField.put(lcolumnName, titlevalue);
                    data = null;
                    titlevalue = null;
                    lcolumnName = null;
                }
                lResultSet.close();
                lResultSet = null;
                lStatement.close();
                lStatement = null;
                lConnection.close();
                lConnection = null;


                // A second connection is opened for the candidate fields after the first was
                // closed. This query also leaves out hidden, category and IFNULL(..., ' ')
                // columns, plus those the user's config hides.
                lUserId = WebUtil.getLoginId(pRequest);
                lConnection = getConnectionByDSName(pRequest);
                String lQry = "SELECT MRF_COLUMN,MRF_TITLE from med_report_field mrf" +
                    " LEFT JOIN med_report_disp_config mrdc on MRF_REPORT_ID = MRD_REPORT_ID " +
                    " and (MRF_COLUMN=MRD_COLUMN or MRF_TITLE = MRD_COLUMN)" +
                    " and mrd_login_id =? and MRD_REPORT_ACTION=?  where mrf_report_id=?" +
                    " and mrf.retail_outlet_id = ?" +
                    "  and mrf_selected_field<>0 and (Mrf_Column_Removed = 0 or mrf_column_removed is null) " +
                    " and mrf_filter=0 and (mrf_tabname <> 'MED_CATEGORY_DTL' or mrf_tabname is NULL) " +
                    " and MRF_COLUMN NOT LIKE 'IFNU%L(%,'' '')' " +
                    " and mrf_groupby <> 0 and mrf_hide = 0" +
                    " and mrf_group<>1  and mrf_prod_config = 0 and (mrd_visible = 1 or mrd_visible is null) order by mrf_position ";
                lStatement = prepareStatement(lConnection, lQry, lUserId, pTableMode, pReportId, pView);
                lResultSet = lStatement.executeQuery();
                while (lResultSet.next()) {
                    String lcolumnName = lResultSet.getString("MRF_COLUMN");
                    String lcolumnTitle = lResultSet.getString("MRF_TITLE");
                    String titlevalue = getTitleForDisplay(lcolumnTitle);
                    String data[] = new String[3];
                    data[0] = lcolumnName;
                    data[1] = lcolumnTitle;
                    data[2] = "false";
                    lShowList.add(data);
                    lHideField.put(lcolumnName, titlevalue);
                    data = null;
                    titlevalue = null;
                    lcolumnName = null;
                }
                lResultSet.close();
                lResultSet = null;
                lStatement.close();
                lStatement = null;
                lConnection.close();
                lConnection = null;
            } catch (Exception ex) {
                logger.log(Level.INFO, "Exception", ex);
            } finally {
                try {
                    if (lConnection != null) {

                        lConnection.close();
                        lConnection = null;
                    }
                    if (lResultSet != null) {
                        lResultSet.close();
                        lResultSet = null;
                    }

                } catch (Exception ex) {
                }
            }
            return lShowList;
    }
         public static void updateGroupColumnsList(String pReportId,
                                                   HttpServletRequest pRequest,
                                                   String pUserView,
                                                   String pData) {
          // Replaces the grouping of a report for outlet pUserView; pData lists the columns as
          // "col###col". Errors are logged, not thrown.
          String lData[] = pData.split("###");
          Connection lMobileCon = null;
          Connection lMobileConn = null;
          PreparedStatement lStatement = null;
          try {
              String lselectfield = "";
              lMobileCon = getConnectionByDSName(pRequest);

              // Every grouped field is first ungrouped and unhidden, so only the columns in pData
              // end up grouped and hidden.
              lStatement = prepareStatement(lMobileCon, "update med_report_field set mrf_group=0 , mrf_hide=0 where retail_outlet_id=? and mrf_report_id= ?" +
                      " and mrf_group=1 ", pUserView, pReportId);
              lStatement.executeUpdate();
              lStatement.close();
              lStatement = null;
            lMobileCon.close();
            lMobileCon = null;

              lMobileConn = getConnectionByDSName(pRequest);

              for (int i = 0; i < lData.length; i++) {
                  lselectfield = "update med_report_field set mrf_group=1,mrf_hide=1 where retail_outlet_id=? and mrf_report_id= ? and mrf_column =?";
                  lStatement = prepareStatement(lMobileConn, lselectfield, pUserView, pReportId, lData[i]);
                  lStatement.executeUpdate();
                  lStatement.close();
                  lStatement = null;
              }
            lMobileConn.close();
            lMobileConn = null;
          }
          catch(Exception ex) {
              logger.log(Level.INFO,"Exception",ex);
          }
          finally {
              try {
                  if (lMobileCon != null) {
                      lMobileCon.close();
                      lMobileCon = null;
                  }
                  if(lMobileConn != null) {
                      lMobileConn.close();
                      lMobileConn = null;
                  }
             }
              catch(Exception ex) {
                  logger.log(Level.SEVERE,"exception ",ex);
              }
          }
      }
     
     /**
      * Returns {column, title, type, precision} for the report's numeric, unhidden, unremoved
      * fields, in the user's order. The decorator maps to a precision digit, so
      * ThreePrecisionCurrencyDecorator gives "3"; no decorator gives "0" and an unlisted one gives
      * null. MRD_VISIBLE = 1 sits in the join condition, so it decides which config row joins and
      * orders the field, not whether the field appears.
      */
     public static ArrayList setNumericColumnsListForView(String pReportId,
                                                          HttpServletRequest pRequest,
                                                          String pView,
                                                          String pTableMode) {
              ArrayList lShowList = new ArrayList();
              Hashtable lHideField = new Hashtable();
              Connection lConnection = null;
              ResultSet lResultSet = null;
              PreparedStatement lStatement = null;
              String lDecorator = null;
              String lType = null;
              String lColumnName = null;
              String lColumnTitle = null;
              String lDecoratorValue = null;
              String titlevalue = null;
              String lUserId = "";
              HashMap formatterCode = new HashMap();
              formatterCode.put("ZeroNumberFormatter", "0");
              formatterCode.put("SimpleCurrencyDecorator", "2");
              formatterCode.put("ThreePrecisionCurrencyDecorator", "3");
              formatterCode.put("FourPrecisionCurrencyDecorator", "4");
              try {
                  lUserId = WebUtil.getLoginId(pRequest);
                  lConnection = getConnectionByDSName(pRequest);
                  String lQry =
                      "SELECT MRF_COLUMN,MRF_TITLE,MRF_DECORATOR,MRF_TYPE from med_report_field mrf" +
                      " LEFT JOIN med_report_disp_config dc on mrf.MRF_REPORT_ID = dc.MRD_REPORT_ID " +
                      " and (mrf.MRF_COLUMN=dc.MRD_COLUMN or mrf.MRF_TITLE = dc.MRD_COLUMN) and MRD_LOGIN_ID=?  " +
                      "  and dc.MRD_REPORT_ACTION=?" +
                      " and MRD_VISIBLE=1  where 1=1 and mrf.retail_outlet_id=?" +
                      " and mrf.mrf_report_id=?" +
                      " and MRF_SELECTED_FIELD = 1 and mrf_type='N' and MRF_COLUMN_REMOVED <> 1 and MRF_HEADER_ID = 0 and" +
                      " MRF_HIDE=0  and mrf_prod_config = 0 and (MRF_FILTER_CONDITION is null or MRF_FILTER_CONDITION ='') " +
                      "order by MRD_COLUMN_POS,MRF_POSITION ";

                  lStatement = prepareStatement(lConnection, lQry, lUserId, pTableMode, pView, pReportId);
                  lResultSet = lStatement.executeQuery();

                  while (lResultSet.next()) {
                     lColumnName = lResultSet.getString("MRF_COLUMN");
                      lColumnTitle = lResultSet.getString("MRF_TITLE");
                      lDecorator = lResultSet.getString("MRF_DECORATOR");
                      lType = lResultSet.getString("MRF_TYPE");
                      if (lDecorator != null && lDecorator.trim().length() > 0) {
                      lDecoratorValue = (String)formatterCode.get(lDecorator);

                      } else {
                            lDecoratorValue = "0";
                            }
                      String data[] = new String[4];
                      data[0] = lColumnName;
                      data[1] = lColumnTitle;
                      data[2] = lType;
                      data[3] = lDecoratorValue;
                      titlevalue = getTitleForDisplay(lColumnTitle);
                      lShowList.add(data);
                      lHideField.put(lColumnName, titlevalue);
                      data = null;

                  }
                  lResultSet.close();
                  lResultSet = null;
                  lStatement.close();
                  lStatement = null;
                  lConnection.close();
                  lConnection = null;
              } catch (Exception ex) {
                  logger.log(Level.INFO, "Exception", ex);
              } finally {
                  try {
                      if (lConnection != null) {

                          lConnection.close();
                          lConnection = null;
                      }
                      if (lResultSet != null) {
                          lResultSet.close();
                          lResultSet = null;
                      }

                  } catch (Exception ex) {
                  }
              }
              return lShowList;
      }

        /**
         * Sets the decorator of each field in pData, given as "title###digit" entries separated by
         * ";". "Net Amt###3" stores ThreePrecisionCurrencyDecorator for title "Net Amt". Digits 1
         * and 2 both map to SimpleCurrencyDecorator, and an unknown digit stores the text "null".
         * Errors are logged.
         */
        public static void updateDecoratorList(String pReportId,
                                                   HttpServletRequest pRequest,
                                                   String pUserView,
                                                   String pData) {
          String lData[] = pData.split(";");
          Connection lMobileCon = null;
          PreparedStatement lStatement = null;
          try {
              String lselectfield = "";
              lMobileCon = getConnectionByDSName(pRequest);
              HashMap decoratorName = new HashMap();
              decoratorName.put("0", "ZeroNumberFormatter");
              decoratorName.put("2", "SimpleCurrencyDecorator");
              decoratorName.put("1", "SimpleCurrencyDecorator");
              decoratorName.put("3", "ThreePrecisionCurrencyDecorator");
              decoratorName.put("4", "FourPrecisionCurrencyDecorator");

              for (int i = 0; i < lData.length; i++) {
                  String vdata[] = lData[i].split("###");
                  lselectfield = "update med_report_field set mrf_decorator=? where retail_outlet_id=? and mrf_report_id= ? and mrf_title =?";
                  lStatement = prepareStatement(lMobileCon, lselectfield, String.valueOf(decoratorName.get(vdata[1])), pUserView, pReportId, vdata[0]);
                  lStatement.executeUpdate();
                  lStatement.close();
                  lStatement = null;
              }
            lMobileCon.close();
            lMobileCon = null;
          }
          catch(Exception ex) {
              logger.log(Level.INFO,"Exception",ex);
          }
          finally {
              try {
                  if (lMobileCon != null) {
                      lMobileCon.close();
                      lMobileCon = null;
                  }
              
              }
              catch(Exception ex) {
                  logger.log(Level.INFO,"Exception",ex);
              }
          }
      }


      /**
       * Returns {column, title, flag, position} rows for the column remover: removed columns first
       * with flag "false", then present ones with "true", each group in position order. Category
       * columns (_CAT_) and filter fields are left out.
       */
      public static ArrayList setColumnRemoveListForView( String pReportId,
                                                                        HttpServletRequest pRequest,
                                                                          String pView, String pTableMode) {
          String lUserId = "";
          String lGroupCondition = "";
          String lHideCondition = "AND MRF_HIDE <>1 ";
          ArrayList lShowList = new ArrayList();
          Hashtable lHideField = new Hashtable();
          Connection lConnection =null;
          ResultSet lResultSet =null;
          PreparedStatement lStatement = null;

          try {
              // Grouped fields are excluded only outside isWebReporter.
              if(!isWebReporter) lGroupCondition = " AND MRF_GROUP<>1 ";
            lConnection = getConnectionByDSName(pRequest);
            String lQry = "SELECT MRF_COLUMN,MRF_TITLE,MRF_POSITION from med_report_field  where 1=1 and retail_outlet_id=? and mrf_report_id=?  AND (MRF_COLUMN_REMOVED = 1 ) " + lGroupCondition+ " AND MRF_FILTER <> 1" +
                                       " AND MRF_SELECTED_FIELD<>0 and mrf_prod_config = 0 AND MRF_COLUMN NOT LIKE '%|_CAT|_%' ESCAPE '|' ORDER BY MRF_POSITION ";
            lStatement = prepareStatement(lConnection, lQry, pView, pReportId);
            lResultSet = lStatement.executeQuery();
            while (lResultSet.next()) {
                String lcolumnName = lResultSet.getString("MRF_COLUMN");
                String lcolumnTitle = lResultSet.getString("MRF_TITLE");
                String lPosition = lResultSet.getString("MRF_POSITION");
                String data[] = new String[4];
                data[0] = lcolumnName;
                data[1] = lcolumnTitle;
                data[2] = "false";
                data[3] = lPosition;
                lShowList.add(data);
                lHideField.put(lcolumnName, lcolumnTitle);
                data = null;
            }
            lResultSet.close();
            lResultSet =null;
            lStatement.close();
            lStatement = null;
            lConnection.close();
            lConnection =null;
           lConnection = getConnectionByDSName(pRequest);
           // Outside isWebReporter the present list also leaves out hidden fields.
           if(isWebReporter) lHideCondition = "";
            lQry = "SELECT MRF_COLUMN,MRF_TITLE,MRF_POSITION from med_report_field  where 1=1 and retail_outlet_id=? and mrf_report_id=?  AND (MRF_COLUMN_REMOVED = 0 OR MRF_COLUMN_REMOVED IS NULL ) " + lGroupCondition+" AND MRF_FILTER <> 1 " + lHideCondition +" AND MRF_SELECTED_FIELD<>0 and mrf_prod_config = 0 AND MRF_COLUMN NOT LIKE '%|_CAT|_%' ESCAPE '|' ORDER BY MRF_POSITION ";
            lStatement = prepareStatement(lConnection, lQry, pView, pReportId);
            lResultSet = lStatement.executeQuery();
            while (lResultSet.next()) {
                String lcolumnName = lResultSet.getString("MRF_COLUMN");
                String lcolumnTitle = lResultSet.getString("MRF_TITLE");
                String lPosition = lResultSet.getString("MRF_POSITION");
                String data[] = new String[4];
                data[0] = lcolumnName;
                data[1] = lcolumnTitle;
                data[2] = "true";
                data[3] = lPosition;
                String titlevalue = lcolumnTitle;
                lShowList.add(data);
                lHideField.put(lcolumnName, titlevalue);
                data = null;
                titlevalue = null;
                lcolumnName = null;
            }
            lResultSet.close();
            lResultSet = null;
            lStatement.close();
            lStatement = null;
            lConnection.close();
            lConnection = null;
          }
          catch(Exception ex) {
              logger.log(Level.INFO,"Exception",ex);
          }
          finally {
              try {
                  if(lConnection != null) {
                      lConnection.close();
                      lConnection = null;
                  }
                  if(lResultSet != null) {
                  lResultSet.close();
                  lResultSet = null;
                  }

              }
              catch(Exception ex) {
                }
            }
          return lShowList;
      }

    /**
     * Binds every parameter as a string, runs the update, returns the number of affected rows and
     * always closes the statement.
     */
    private static int executeParameterizedUpdate(Connection conn, String sql,
            String... params) throws SQLException {
        PreparedStatement ps = conn.prepareStatement(sql);
        try {
            for (int i = 0; i < params.length; i++) {
                ps.setString(i + 1, params[i]);
            }
            return ps.executeUpdate();
        } finally {
            ps.close();
        }
    }

    /**
     * First restores the columns in columnPositions ("title,position###...") at their new
     * positions, then marks the titles in columnRemoveList ("title###...") as removed, so a title
     * in both ends up removed. Matching is by title within one report and outlet; errors are
     * logged.
     */
    public static void updateColumnRemoveList(String reportId,
            HttpServletRequest request, String outletId,
            String columnRemoveList, String columnPositions) {
        String[] columnRemove = null;
        if (columnRemoveList != null && columnRemoveList.trim().length() > 0) {
            columnRemove = columnRemoveList.split("###");
        }
        Connection conn = null;
        Connection conn1 = null;
        try {
            conn = CommonReportUtil.getConnectionByDSName(request);
            String columnRemoves[] = columnPositions.split("###");
            for (int i = 0; i < columnRemoves.length; i++) {
                String values[] = columnRemoves[i].split(",");
                executeParameterizedUpdate(conn, "update med_report_field set Mrf_Column_Removed=0,MRF_POSITION=?"
                        + " where retail_outlet_id=?"
                        + " and mrf_report_id= ?"
                        + " and mrf_title =? AND MRF_SELECTED_FIELD<>0 ",
                        values[1], outletId, reportId, values[0]);
            }
            conn.close();
            conn = null;
            conn1 = CommonReportUtil.getConnectionByDSName(request);
            if (columnRemove != null) {
                for (int j = 0; j < columnRemove.length; j++) {
                    executeParameterizedUpdate(conn1, "update med_report_field set mrf_column_removed=1 where retail_outlet_id=?"
                            + " and mrf_report_id= ?"
                            + " and mrf_title =?"
                            + " AND MRF_SELECTED_FIELD<>0",
                            outletId, reportId, columnRemove[j]);
                }
            }
            conn1.close();
            conn1 = null;
        } catch (Exception e) {
            CommonReportUtil.logger.log(Level.INFO, "Exception", e);
        } finally {

            try {
                if (conn != null) {
                    conn.close();
                }
                if (conn1 != null) {
                    conn1.close();
                }
            } catch (Exception e) {
                CommonReportUtil.logger.log(Level.SEVERE, "exception ", e);
            }

        }
    }

    /**
     * Sample List format is [[MRF_COLUMN,MRF_TITLE,MRF_WIDTH],...,]
     * 
     */
    public static ArrayList setColumnWidthListForView(String reportId,
            HttpServletRequest request, String outletId, String reportAction) {
        java.util.Hashtable ht = new java.util.Hashtable();
        ArrayList dataList = new ArrayList();
        Connection conn = null;
        PreparedStatement ps = null;
        ResultSet rs = null;
        try {
            String loginId = WebUtil.getLoginId(request);
            conn = CommonReportUtil.getConnectionByDSName(request);
            String qry[] = null;
            String showColumn="";

            // Outside isWebReporter, hidden fields are also excluded.
            if (isWebReporter) {
                 showColumn = "";
            } else {
                 showColumn = " and mrf_hide=0 ";
            }
            // Lists {column, title, width} for printable, selected, unremoved fields. MRD_VISIBLE
            // = 1 is part of the join condition, so it does not filter fields out.
            qry = new String[]{
                        "SELECT MRF_COLUMN,MRF_TITLE,MRF_WIDTH from med_report_field mrf "
                        + "Left JOIN med_report_disp_config dc on mrf.MRF_REPORT_ID = dc.MRD_REPORT_ID "
                        + " and (mrf.MRF_COLUMN=dc.MRD_COLUMN or mrf.MRF_TITLE = dc.MRD_COLUMN) "
                        + "and MRD_LOGIN_ID=? "
                        + "   and dc.MRD_REPORT_ACTION=? "
                        + "and MRD_VISIBLE=1 "
                        + " where mrf.mrf_report_id=?"
                        + " and mrf.retail_outlet_id=?"
                        + " and mrf_filter=0 and mrf_column_removed<>1 and mrf_selected_field=1 "
                        + showColumn 
                        +" and MRF_PRINT_HIDE=0 and mrf_prod_config = 0 " 
                        +  "AND MRF_COLUMN NOT LIKE '%|_CAT|_%' ESCAPE '|' "
                         +"order by mrf_position "
                    };
                 

            ps = conn.prepareStatement(qry[0]);
            ps.setString(1, loginId);
            ps.setString(2, reportAction);
            ps.setString(3, reportId);
            ps.setString(4, outletId);
            rs = ps.executeQuery();
            while (rs.next()) {
                String columnName = rs.getString("MRF_COLUMN");
                String displayTitle = rs.getString("MRF_TITLE");
                String width = rs.getString("MRF_WIDTH");
                // A field with no stored width defaults to "10".
                if (width == null || width.trim().length() == 0) {
                    width = "10";
                }
                String[] row = {columnName, displayTitle, width};
                String title = CommonReportUtil.getTitleForDisplay(displayTitle);
                dataList.add(row);
                ht.put(columnName, title);
            }
            rs.close();
            rs = null;
            ps.close();
            ps = null;
            conn.close();
            conn = null;

        } catch (Exception e) {
            CommonReportUtil.logger.log(Level.INFO, "Exception", e);
        } finally {
            try {
                if (conn != null) {
                    conn.close();
                }
                if (rs != null) {
                    rs.close();
                }
                if (ps != null) {
                    ps.close();
                }
            } catch (Exception e) {
            }
        }
        return dataList;
    }

    /**
     * Sets field widths from "title###width" entries separated by ";", such as "Qty###12;Net
     * Amt###20", matched by title within one report and outlet. Errors are logged.
     */
    public static void updateColumnWidthList(String reportId,
            HttpServletRequest request, String outletId, String columnWidth) {
        String[] chgPara = columnWidth.split(";");
        Connection conn = null;
        try {
            conn = CommonReportUtil.getConnectionByDSName(request);
            int i = 0;
            for (i = 0; i < chgPara.length; i++) {
                String temp[] = chgPara[i].split("###");
                executeParameterizedUpdate(conn, "update med_report_field set mrf_width=?"
                        + " where retail_outlet_id=?"
                        + " and mrf_report_id= ?"
                        + " and mrf_title =?",
                        temp[1], outletId, reportId, temp[0]);
            }
            conn.close();
            conn = null;
        } catch (Exception e) {
            CommonReportUtil.logger.log(Level.INFO, "Exception", e);
        } finally {

            try {
                if (conn != null) {
                    conn.close();
                }
            } catch (Exception e) {
                CommonReportUtil.logger.log(Level.INFO, "Exception", e);
            }

        }
    }

    /**
     * Sample List format is [[MRF_COLUMN,MRF_TITLE,visible flag],...,]
     * where the visible flag is "true" or "false".
     */
    public static ArrayList setColumnPrintForView(String reportId,
            HttpServletRequest request, String outletId, String reportAction) {
        ArrayList arrList = new ArrayList();
        Connection conn = null;
        PreparedStatement ps = null;
        ResultSet rs = null;
        try {
            String loginId = WebUtil.getLoginId(request);
            conn = CommonReportUtil.getConnectionByDSName(request);
            String[] qry = new String[]{
                        "SELECT MRF_COLUMN,MRF_TITLE,MRD_COLUMN_POS,"
                        + "MRD_VISIBLE,MRF_PRINT_HIDE"
                        + " from med_report_field rf "
                        + " LEFT JOIN med_report_disp_config dc on rf.MRF_REPORT_ID = dc.MRD_REPORT_ID "
                        + "   and (rf.MRF_COLUMN=dc.MRD_COLUMN or rf.MRF_TITLE = dc.MRD_COLUMN) "
                        + "and MRD_LOGIN_ID=? "
                        + "   and dc.MRD_REPORT_ACTION=? "
                        + " WHERE  MRF_REPORT_ID=?"
                        + "  and rf.retail_outlet_id = ?"
                        + " "
                        + " and MRF_SELECTED_FIELD <> 0 "
                        + "   and (MRF_FILTER <> 1 and MRF_COLUMN_REMOVED <> 1) and mrf_prod_config = 0 "
                        + "ORDER BY MRD_COLUMN_POS,MRF_POSITION "
                    };

            ps = conn.prepareStatement(qry[0]);
            ps.setString(1, loginId);
            ps.setString(2, reportAction);
            ps.setString(3, reportId);
            ps.setString(4, outletId);
            rs = ps.executeQuery();
            while (rs.next()) {
                String columnName = rs.getString("MRF_COLUMN");
                String displayTitle = rs.getString("MRF_TITLE");
                String status = rs.getString("MRD_VISIBLE");
                // With isWebReporter the status is taken from MRF_PRINT_HIDE instead of the user's
                // config.
                if (isWebReporter) {                    
                    status = rs.getString("MRF_PRINT_HIDE").equalsIgnoreCase("0") ? "1" : "0" ;
                }
                String hide = rs.getString("MRF_PRINT_HIDE");
                if (hide == null) {
                    hide = "0";
                }
                // A field prints ("true") when it has no config row or is visible, and
                // MRF_PRINT_HIDE is 0 or null. MRD_VISIBLE "0" gives "false".
                if ((status == null || (status != null && "1".equals(status))) && (hide.equalsIgnoreCase("0"))) {
                    status = "true";
                } else {
                    status = "false";
                }
                String[] row = {columnName, displayTitle, status};
                arrList.add(row);
            }
            rs.close();
            rs = null;
            ps.close();
            ps = null;
            conn.close();
            conn = null;
        } catch (Exception e) {
            CommonReportUtil.logger.log(Level.INFO, "Exception", e);
        } finally {
            try {
                if (conn != null) {
                    conn.close();
                }
                if (rs != null) {
                    rs.close();
                }
                if (ps != null) {
                    ps.close();
                }
            } catch (Exception e) {
            }
        }
        return arrList;
    }

    /**
     * Marks the titles in printHideLog as print-hidden, then the titles in visibleCols as
     * printable, so a title in both ends printable. visibleCols is also kept as the
     * PRINT_VIEW_COLUMNS request attribute. Errors are logged.
     */
    public static void updateColumnPrintList(String reportId,
            HttpServletRequest request, String outletId, String visibleCols,
            String printHideLog, String visibleFlag) {
        String[] visibleColumns = null;
        String[] printHideLogn = null;
        if (visibleCols != null && visibleCols.trim().length() > 0) {
            visibleColumns = visibleCols.split("###");
        }
        request.setAttribute("PRINT_VIEW_COLUMNS", visibleCols);
        if (printHideLog != null && printHideLog.trim().length() > 0) {
            printHideLogn = printHideLog.split("###");
        }
        Connection conn = null;
        Connection conn1 = null;
        try {
            if (printHideLogn != null && printHideLogn.length > 0) {
                conn = CommonReportUtil.getConnectionByDSName(request);
                for (int j = 0; j < printHideLogn.length; j++) {
                    String sql = "update med_report_field set mrf_print_hide=1 where retail_outlet_id=?"
                            + " and mrf_report_id= ?"
                            + " and mrf_title =?";
                    executeParameterizedUpdate(conn, sql, outletId, reportId, printHideLogn[j]);
                }
                conn.close();
                conn = null;
            }

            conn1 = CommonReportUtil.getConnectionByDSName(request);
            if (visibleColumns != null) {
                for (int i = 0; i < visibleColumns.length; i++) {
                    String sql = "update med_report_field set mrf_print_hide=0 where retail_outlet_id=?"
                            + " and mrf_report_id= ?"
                            + " and mrf_title =?";
                    executeParameterizedUpdate(conn1, sql, outletId, reportId, visibleColumns[i]);
                }
            }
            conn1.close();
            conn1 = null;
        } catch (Exception e) {
            CommonReportUtil.logger.log(Level.INFO, "Exception", e);
        } finally {
            try {
                if (conn != null) {
                    conn.close();
                }
                if (conn1 != null) {
                    conn1.close();
                }
            } catch (Exception e) {
                CommonReportUtil.logger.log(Level.SEVERE, "exception ", e);
            }
        }
    }

    /**
     * Sample List format is [[MRF_COLUMN,MRF_TITLE,MRF_TITLE_DEFAULT],...,]
     * 
     */
    public static ArrayList setColumnNameChgForView(String reportId,
            HttpServletRequest request, String outletId, String reportAction) {
        java.util.Hashtable ht = new java.util.Hashtable();
        ArrayList dataList = new ArrayList();
        Connection conn = null;
        PreparedStatement ps = null;
        ResultSet rs = null;
        try {
            String loginId = WebUtil.getLoginId(request);
            conn = CommonReportUtil.getConnectionByDSName(request);
            String qry[] = null;

            // Lists {column, title, default title} of visible, unremoved, undeleted header fields,
            // without category columns; MRD_VISIBLE = 1 is part of the join condition.
            qry = new String[]{
                        "SELECT MRF_COLUMN,MRF_TITLE,MRF_TITLE_DEFAULT from med_report_field mrf "
                        + "LEFT JOIN med_report_disp_config dc on mrf.MRF_REPORT_ID = dc.MRD_REPORT_ID "
                        + " and (mrf.MRF_COLUMN=dc.MRD_COLUMN or mrf.MRF_TITLE = dc.MRD_COLUMN) "
                        + "and MRD_LOGIN_ID=? "
                        + "   and dc.MRD_REPORT_ACTION=? "
                        + "and MRD_VISIBLE=1 "
                        + " where 1=1 and mrf.retail_outlet_id=?"
                        + " and mrf.mrf_report_id=?"
                        + " and MRF_SELECTED_FIELD = 1 "
                        + " and MRF_COLUMN_REMOVED <> 1 and MRF_HEADER_ID = 0 and MRF_HIDE=0 AND ( MRF_TODELETE=0 or MRF_TODELETE IS NULL ) "
                        + "AND MRF_COLUMN NOT LIKE '%|_CAT|_%' ESCAPE '|' "
                        + "order by MRD_COLUMN_POS,MRF_POSITION "
                    };

            ps = conn.prepareStatement(qry[0]);
            ps.setString(1, loginId);
            ps.setString(2, reportAction);
            ps.setString(3, outletId);
            ps.setString(4, reportId);
            rs = ps.executeQuery();
            while (rs.next()) {
                String columnName = rs.getString("MRF_COLUMN");
                String displayTitle = rs.getString("MRF_TITLE");
                String displayTitleDefault = rs.getString("MRF_TITLE_DEFAULT");
                String[] row = {columnName, displayTitle, displayTitleDefault};
                String title = CommonReportUtil.getTitleForDisplay(displayTitle);
                dataList.add(row);
                ht.put(columnName, title);
            }
            rs.close();
            rs = null;
            ps.close();
            ps = null;
            conn.close();
            conn = null;

        } catch (Exception e) {
            CommonReportUtil.logger.log(Level.INFO, "Exception", e);
        } finally {
            try {
                if (conn != null) {
                    conn.close();
                }
                if (rs != null) {
                    rs.close();
                }
                if (ps != null) {
                    ps.close();
                }
            } catch (Exception e) {
            }
        }
        return dataList;
    }

    /**
     * Renames field titles from ";"-separated "column###new title###old title" entries, e.g.
     * "ITEM_CODE###Code###Item Code". A title changes only where both column and old title match,
     * and user config rows stored under the old title are renamed too. With isReset "true", each
     * entry instead resets all titles to their defaults and renames config rows from the second
     * part to the third. Config renames ignore the outlet with isWebReporter. Errors are logged.
     */
    public static void updateColumnNameChgList(String reportId,
            HttpServletRequest request, String outletId, String columnName,
            String isReset) {
        String[] chgPara = columnName.split(";");
        Connection conn = null;
        try {
            conn = CommonReportUtil.getConnectionByDSName(request);
            int i = 0;
            for (i = 0; i < chgPara.length; i++) {
                String temp[] = chgPara[i].split("###");
                // Backticks in the column are turned into single quotes before matching.
                if (temp[0].indexOf('`') >= 0) {
                    temp[0] = temp[0].replaceAll("`", "'");
                }
                String qry = "";
                // In reset mode the same reset runs once per entry, setting every title of the
                // report and outlet back to MRF_TITLE_DEFAULT.
                if ("true".equalsIgnoreCase(isReset)) {
                    qry = "update med_report_field set mrf_title=mrf_title_default where retail_outlet_id=?"
                            + " and mrf_report_id= ?"
                            + " ";
                    executeParameterizedUpdate(conn, qry, outletId, reportId);
                } else {
                    qry = "update med_report_field set mrf_title=?"
                            + " where retail_outlet_id=?"
                            + " and mrf_report_id= ?"
                            + " and mrf_column =?"
                            + " and mrf_title=?"
                            + " ";
                    executeParameterizedUpdate(conn, qry, temp[1], outletId, reportId, temp[0], temp[2]);
                }
                if ("true".equalsIgnoreCase(isReset)) {
                    if (isWebReporter) {
                        String updateMRDColumn = "update med_report_disp_config set mrd_column = ?"
                                + " where mrd_report_id= ?"
                                + " and mrd_column =?";
                        executeParameterizedUpdate(conn, updateMRDColumn, temp[2], reportId, temp[1]);
                    } else {
                        String updateMRDColumn = "update med_report_disp_config set mrd_column = ?"
                                + " where retail_outlet_id=?"
                                + " and mrd_report_id= ?"
                                + " and mrd_column =?";
                        executeParameterizedUpdate(conn, updateMRDColumn, temp[2], outletId, reportId, temp[1]);
                    }
                } else {
                    if (isWebReporter) {
                        String updateMRDColumn = "update med_report_disp_config set mrd_column = ?"
                                + " where mrd_report_id= ?"
                                + " and mrd_column =?";
                        executeParameterizedUpdate(conn, updateMRDColumn, temp[1], reportId, temp[2]);
                    } else {
                        String updateMRDColumn = "update med_report_disp_config set mrd_column = ?"
                                + " where retail_outlet_id=?"
                                + " and mrd_report_id= ?"
                                + " and mrd_column =?";
                        executeParameterizedUpdate(conn, updateMRDColumn, temp[1], outletId, reportId, temp[2]);
                    }
                }
            }
            conn.close();
            conn = null;
        } catch (Exception e) {
            CommonReportUtil.logger.log(Level.INFO, "Exception", e);
        } finally {
            try {
                if (conn != null) {
                    conn.close();
                }
            } catch (Exception e) {
                CommonReportUtil.logger.log(Level.SEVERE, "exception ", e);
            }
        }
    }

    /**
     * Returns {column, title, "true"/"false"} for numeric fields that are visible or unconfigured;
     * the flag is MRF_TOTAL == 1.
     */
    public static ArrayList setColumnTotalListForView(String reportId,
            HttpServletRequest request, String outletId, String reportAction) {
        java.util.Hashtable ht = new java.util.Hashtable();
        ArrayList dataList = new ArrayList();
        java.util.HashMap precisionList = new java.util.HashMap();
        precisionList.put("ZeroNumberFormatter", "0");
        precisionList.put("SimpleCurrencyDecorator", "2");
        precisionList.put("ThreePrecisionCurrencyDecorator", "3");
        precisionList.put("FourPrecisionCurrencyDecorator", "4");
        Connection conn = null;
        PreparedStatement ps = null;
        ResultSet rs = null;
        try {
            String loginId = WebUtil.getLoginId(request);
            conn = CommonReportUtil.getConnectionByDSName(request);
            String qry[] = null;

            qry = new String[]{
                        "SELECT MRF_COLUMN,MRF_TITLE,MRF_DECORATOR,MRF_TYPE,MRF_TOTAL from med_report_field mrf "
                        + "LEFT JOIN med_report_disp_config dc on mrf.MRF_REPORT_ID = dc.MRD_REPORT_ID "
                        + " and (mrf.MRF_COLUMN=dc.MRD_COLUMN or mrf.MRF_TITLE = dc.MRD_COLUMN) "
                        + "and MRD_LOGIN_ID=? "
                        + "   and dc.MRD_REPORT_ACTION=? "
                        + "  where 1=1 and mrf.retail_outlet_id=?"
                        + " and mrf.mrf_report_id=?"
                        + " and MRF_SELECTED_FIELD = 1 "
                        + "and mrf_type='N' and MRF_COLUMN_REMOVED <> 1 and mrf_prod_config = 0 and MRF_HEADER_ID = 0 and MRF_HIDE=0 "
                        + "and (MRF_FILTER_CONDITION is null or MRF_FILTER_CONDITION ='') and "
                        + "( MRD_VISIBLE=1 or MRD_VISIBLE is null ) "
                        + "order by MRD_COLUMN_POS,MRF_POSITION "
                    };

            ps = conn.prepareStatement(qry[0]);
            ps.setString(1, loginId);
            ps.setString(2, reportAction);
            ps.setString(3, outletId);
            ps.setString(4, reportId);
            rs = ps.executeQuery();
            while (rs.next()) {
                String columnName = rs.getString("MRF_COLUMN");
                String displayTitle = rs.getString("MRF_TITLE");
                int total = rs.getInt("MRF_TOTAL");
                String totalFlag = "";
                if (total == 1) {
                    totalFlag = "true";
                } else {
                    totalFlag = "false";
                }
                String[] row = {columnName, displayTitle, totalFlag};
                String title = displayTitle;
                dataList.add(row);
                ht.put(columnName, title);
            }
            rs.close();
            rs = null;
            ps.close();
            ps = null;
            conn.close();
            conn = null;

        } catch (Exception e) {
            CommonReportUtil.logger.log(Level.INFO, "Exception", e);
        } finally {
            try {
                if (conn != null) {
                    conn.close();
                }
                if (rs != null) {
                    rs.close();
                }
                if (ps != null) {
                    ps.close();
                }
            } catch (Exception e) {
            }
        }
        return dataList;
    }

    /**
     * Sets MRF_TOTAL to 1 for the titles in total and to 0 for those in nonTotal, both
     * "###"-separated, so a title in both ends at 0. Errors are logged.
     */
    public static void updateColumnTotalList(String reportId, HttpServletRequest request, String roId,String total,String nonTotal){
         Connection con = null;
         Connection con1 = null;
         
         try {
            con = getConnectionByDSName(request);
            if (total!= null && total.trim().length()>0) {

                String channelEmailUserArray[] = total.split("###");
                for (int k = 0; k < channelEmailUserArray.length; k++) {
                      executeParameterizedUpdate(con,"update med_report_field set mrf_total=1 where retail_outlet_id=? and mrf_report_id= ? and mrf_title =?", roId, reportId, channelEmailUserArray[k]);
                }
            }
            con.close();
            con = null;

            con1 = getConnectionByDSName(request);
             if (nonTotal!= null && nonTotal.trim().length()>0) {

                String channelEmailUserArray[] = nonTotal.split("###");
                for (int k = 0; k < channelEmailUserArray.length; k++) {
                      executeParameterizedUpdate(con1,"update med_report_field set mrf_total=0 where retail_outlet_id=? and mrf_report_id= ? and mrf_title =?", roId, reportId, channelEmailUserArray[k]);
                }
            }
            con1.close();
            con1 = null;
        } catch (Exception exe) {
            logger.log(Level.INFO, "Exception", exe);
        }
        finally {
           try {
                   if (con != null) {
                   con.close();
                  }
                  if (con1 != null) {
                   con1.close();
                  
                  }
            
            } catch (Exception exception) {
                logger.log(Level.SEVERE, "exception ", exception);
            }
       }
         
         
     }
    /**
     * Returns {column, title, flag, table description} for fields with a list-of-values definition
     * (MRF_FLDNAMES set) that are visible or unconfigured. The flag is "true" unless the field is
     * removed (MRF_COLUMN_REMOVED 1).
     */
    public static ArrayList setLovListForView(String reportID, HttpServletRequest request, String outletId, String actionId) {
    	Hashtable htbl = new Hashtable();
        ArrayList titleList = new ArrayList();
        HashMap decoratorMap = new HashMap();
        decoratorMap.put("ZeroNumberFormatter", "0");
        decoratorMap.put("SimpleCurrencyDecorator", "2");
        decoratorMap.put("ThreePrecisionCurrencyDecorator", "3");
        decoratorMap.put("FourPrecisionCurrencyDecorator", "4");
        Connection con = null;
        ResultSet rs = null;
        try {
            String loginId = WebUtil.getLoginId(request);
            con = getConnectionByDSName(request);
            String sql="SELECT MRF_COLUMN,MRF_TBLNAME_DESC,MRF_TITLE,MRF_DECORATOR,MRF_TYPE,MRF_COLUMN_REMOVED from med_report_field mrf LEFT JOIN med_report_disp_config dc on mrf.MRF_REPORT_ID = dc.MRD_REPORT_ID  and (mrf.MRF_COLUMN=dc.MRD_COLUMN or mrf.MRF_TITLE = dc.MRD_COLUMN) and MRD_LOGIN_ID='"+ loginId + "'    and dc.MRD_REPORT_ACTION='"+ actionId+"'   " +
                    "where 1=1 and mrf.retail_outlet_id="+outletId+" and mrf.mrf_report_id="+reportID+" and MRF_SELECTED_FIELD = 1 and mrf_fldnames is not null and mrf_fldnames <> '0' and mrf_fldnames <> '' and MRF_HEADER_ID = 0 and MRF_FILTER_CONDITION is null and ( MRD_VISIBLE=1 or MRD_VISIBLE is null ) " +
                    "order by MRD_COLUMN_POS,MRF_POSITION ";
            rs = DatabaseUtil.getResultSet(con, sql);
            while (rs.next()) {
                String cols[] = new String[4];
                String aliasName = rs.getString("MRF_COLUMN");
                String title = rs.getString("MRF_TITLE");
                String tableDest = rs.getString("MRF_TBLNAME_DESC");
                String removed = "true";
                int removedFalg = rs.getInt("MRF_COLUMN_REMOVED");
                if(removedFalg == 1){
                	removed = "false";
                }
                cols[0] = aliasName;
                cols[1] = title;
                cols[2] = removed;
                cols[3] = tableDest;
                String disp = getTitleForDisplay(title);
                titleList.add(cols);
                htbl.put(aliasName, disp);
            }
            rs.close();
            rs = null;
           
            con.close();
            con = null;
        } catch (Exception exe) {
            logger.log(Level.INFO, "Exception", exe);
        }
        finally {
           try {
                   if (con != null) {
                   con.close();
                  
                  }
               if (rs != null) {
                   rs.close();
                  
                  
              }
            } catch (Exception exception) {
                
            }
       }
        
        return titleList;
    }
    
    /**
     * Puts the titles in selected back (removed 0) and removes those in unSelected (removed 1),
     * both "###"-separated; the second pass wins for a title in both.
     */
    public static void updateLovList(String reportId, HttpServletRequest request, String roId,String selected,String unSelected){
         Connection con = null;
         Connection con1 = null;
         
         try {
            con = getConnectionByDSName(request);
            if (selected!= null && selected.trim().length()>0) {

                String channelEmailUserArray[] = selected.split("###");
                for (int k = 0; k < channelEmailUserArray.length; k++) {
                      executeParameterizedUpdate(con,"update med_report_field set MRF_COLUMN_REMOVED=0 where retail_outlet_id=? and mrf_report_id= ? and mrf_title =?", roId, reportId, channelEmailUserArray[k]);
                }
            }
            con.close();
            con = null;

            con1 = getConnectionByDSName(request);
             if (unSelected!= null && unSelected.trim().length()>0) {

                String channelEmailUserArray[] = unSelected.split("###");
                for (int k = 0; k < channelEmailUserArray.length; k++) {
                      executeParameterizedUpdate(con1,"update med_report_field set MRF_COLUMN_REMOVED=1 where retail_outlet_id=? and mrf_report_id= ? and mrf_title =?", roId, reportId, channelEmailUserArray[k]);
                }
            }
            con1.close();
            con1 = null;
        } catch (Exception exe) {
            logger.log(Level.INFO, "Exception", exe);
        }
        finally {
           try {
                   if (con != null) {
                   con.close();
                  }
                  if (con1 != null) {
                   con1.close();
                  
                  }
            
            } catch (Exception exception) {
                logger.log(Level.SEVERE, "exception ", exception);
            }
       }
         
         
     }
    
    /**
     * Returns {column, title, selected, order type}. selected is "true" only when the field is
     * visible or unconfigured and MRF_ORDERBY is "1"; a null MRF_ORDERBY counts as 0.
     */
    public static ArrayList setOrderByForView(String reportID, HttpServletRequest request, String outletId, String actionId) {
        ArrayList titleList = new ArrayList();
        Connection con = null;
        ResultSet rs = null;
        try {
            String loginId = WebUtil.getLoginId(request);
            con = getConnectionByDSName(request);
            String sql="SELECT MRF_COLUMN,MRF_TITLE,MRD_COLUMN_POS,MRD_VISIBLE,MRF_ORDERBY,MRF_ORDERBY_TYPE from med_report_field rf "+
            		" LEFT JOIN med_report_disp_config dc on rf.MRF_REPORT_ID = dc.MRD_REPORT_ID   "+
            		" and (rf.MRF_COLUMN=dc.MRD_COLUMN or rf.MRF_TITLE = dc.MRD_COLUMN) "+
            	    "and MRD_LOGIN_ID='"+ loginId + "'   "+ 
            		" and dc.MRD_REPORT_ACTION='"+ actionId+"' "+
            		" WHERE  MRF_REPORT_ID="+reportID+" "+ 
            		" and rf.retail_outlet_id = "+outletId+" "+
            		" and MRF_SELECTED_FIELD <> 0  and mrf_prod_config = 0 "+
            	    "  and (MRF_FILTER <> 1 and MRF_COLUMN_REMOVED <> 1) " + 
            		"  AND MRF_HIDE <>1 ORDER BY MRD_COLUMN_POS,MRF_POSITION ";
            rs = DatabaseUtil.getResultSet(con, sql);
            while (rs.next()) {
                String  cols[] = new String[4];
                String aliasName = rs.getString("MRF_COLUMN");
                String title = rs.getString("MRF_TITLE");
                String flag = rs.getString("MRD_VISIBLE");
                String ordBy = rs.getString("MRF_ORDERBY");
                String ordByType = rs.getString("MRF_ORDERBY_TYPE");
                String Selected = "true";
                if(ordBy == null ){
                	ordBy = "0";
                }
                if (flag == null || "1".equals(flag)){
                	if(!ordBy.equalsIgnoreCase("1")){
                		Selected="false";
                	}
                } 
                else {
                    Selected = "false";
                }
                cols[0] = aliasName;
                cols[1] = title;
                cols[2] = Selected;
                cols[3]=ordByType;
                
                titleList.add(cols);
            }
            rs.close();
            rs=null;
            con.close();
            con = null;
        } catch (Exception exe) {
            logger.log(Level.INFO, "Exception", exe);
        }
        finally {
           try {
                   if (con != null) {
                   con.close();
                  
                  }
               if (rs != null) {
                   rs.close();
                  
                  
              }
            } catch (Exception exception) {
                
            }
       }
        
        return titleList;
    }
   
    /**
     * Entries are ";"-separated "title###order type". Titles in clear get MRF_ORDERBY 0 and those
     * in update get 1, both storing the given type; clear runs first, so a title in both ends up
     * ordered.
     */
    public static void updateOrderByList(String reportId, HttpServletRequest request, String roId,String update,String clear,String column) {
       String columnArray[]=null;
       String updateArray[]=null;
       String clearArray[]=null;
    	if (update!= null && update.trim().length()>0) {
    		updateArray = update.split(";");
    	}
    	if (clear!= null && clear.trim().length()>0) {
    		clearArray = clear.split(";");
    	}
        
         Connection con = null;
         Connection con1 = null;
         try{
        	 if(clearArray != null && clearArray.length>0){
                con = getConnectionByDSName(request);
                for (int k = 0; k < clearArray.length; k++) {
                	columnArray = clearArray[k].split("###");
                	executeParameterizedUpdate(con,"update med_report_field set MRF_ORDERBY=0 , MRF_ORDERBY_TYPE=? where retail_outlet_id=? and mrf_report_id= ? and mrf_title =?", columnArray[1], roId, reportId, columnArray[0]);
                }
                con.close();
                con = null;
            }
            con1 = getConnectionByDSName(request);
            for (int k = 0; k < updateArray.length; k++) {
            	columnArray = updateArray[k].split("###");
            	executeParameterizedUpdate(con1,"update med_report_field set MRF_ORDERBY=1 , MRF_ORDERBY_TYPE=? where retail_outlet_id=? and mrf_report_id= ? and mrf_title =?", columnArray[1], roId, reportId, columnArray[0]);
            }
             con1.close();
             con1 = null;
        } catch (Exception exe) {
            logger.log(Level.INFO, "Exception", exe);
        }
        finally {
           try {
                   if (con != null) {
                   con.close();
                  }
                  if (con1 != null) {
                   con1.close();
                  
                  }
            
            } catch (Exception exception) {
                logger.log(Level.SEVERE, "exception ", exception);
            }
       }
    }

    /**
     * Returns a map whose "user", "role" and "group" entries are Hashtables from key to name, for
     * picking mail recipients. Outside scheduling, a key is "id#email" when the entry has an email
     * (users need more than 3 characters), otherwise just the id. For "schedule" the key is always
     * the id. Errors are logged and the maps filled so far are returned.
     */
    public static HashMap getEmailList(String actionType, HttpServletRequest request) {
        Hashtable userNames = new Hashtable();
        Hashtable rolenames = new Hashtable();
        Hashtable groupnames = new Hashtable();
        HashMap emailMap = new HashMap();
        Connection con = null;
        ResultSet rs = null;
        try {
        	if (CommonReportUtil.isWebReporter) {
            String dsName = (String) request.getSession().getAttribute("dsname");
            logger.log(Level.INFO, "dsname : " + dsName);
            con = ConnectionUtil.getConnection(dsName);
        } else {
            con = ConnectionUtil.getConnection();
        }
        	// With isWebReporter, get_mail is called with the dbo. schema prefix.
        	String dbPrefix="";
			if(CommonReportUtil.isWebReporter)
			{
				dbPrefix="dbo.";
			}
            String sql = "select REM_EMP_ID as ID,REM_FULLNAME as NAME,REM_EMAIL as EMAIL from rsm_employee_master where REM_LOGIN_TYPE='L' and (REM_ACTIVE='A' or REM_ACTIVE='ACTIVE')";
   
            // Users without an email are dropped using the blank test for the database type:
            // ifnull and length for 0, isnull and length for 1, isnull and len for 2. Other types
            // add no test.
            if(ConnectionUtil.databaseType == 0)
            {
                sql += " and ifnull(REM_EMAIL, ' ') <> ' ' and length(REM_EMAIL) <> 0 ";
            }
            else if(ConnectionUtil.databaseType == 1)
            {
                sql += " and isnull(REM_EMAIL, ' ') <> ' ' and length(REM_EMAIL) <> 0 ";
            }
            else if(ConnectionUtil.databaseType == 2)
            {
                sql += " and isnull(REM_EMAIL, ' ') <> ' ' and len(REM_EMAIL) <> 0 ";
            }

            sql +=" order by REM_EMP_ID";
            
            // Role and group ids and emails come from get_mail as comma lists; rows with a null id
            // are left out.
            String roleSQL = "select "+dbPrefix+"get_mail(RRM_ROLE_ID,'R','I') as ID,RRM_ROLE_NAME as NAME,"+dbPrefix+"get_mail(RRM_ROLE_ID,'R','M') as EMAIL  from rsm_role_master where "+dbPrefix+"get_mail(RRM_ROLE_ID,'R','I') is not null ";
            String roleGroupSQL="select "+dbPrefix+"get_mail(EEG_ID,'G','I') as ID,EEG_NAME as NAME,"+dbPrefix+"get_mail(EEG_ID,'G','M') as EMAIL  from email_empgroup_mast where "+dbPrefix+"get_mail(EEG_ID,'G','I') is not null ";
            String key = ""; 
            rs = DatabaseUtil.getResultSet(con, sql);
            String email="";
            while (rs.next()) {
            	email = rs.getString("EMAIL");
            	if(!"schedule".equalsIgnoreCase(actionType))
                {
            		if(email != null && email.trim().length() > 3 ) {
            			key = rs.getString("ID")+"#"+rs.getString("EMAIL");
            		}
            		else
            		{
            			key = rs.getString("ID");
            		}
                }
                else
                {
                	key = rs.getString("ID");
                }
                userNames.put(key, rs.getString("NAME"));
            }

            emailMap.put("user", userNames);
            rs.close();
            rs = null;
            rs = DatabaseUtil.getResultSet(con, roleSQL);
            while (rs.next()) {
            	email = rs.getString("EMAIL");
            	if(!"schedule".equalsIgnoreCase(actionType))
                {
            		if(email != null && email.trim().length() > 0 ) {
            			// With isWebReporter, filterCheckedIds thins out both comma lists before
            			// they form the key.
            			String[] filterCheckedId = filterCheckedIds(rs.getString("ID"),rs.getString("EMAIl"));
            			key = filterCheckedId[0]+"#"+filterCheckedId[1];
            		}
            		else
            		{
            			key = rs.getString("ID");
            		}
                }
                else
                {
                	key = rs.getString("ID");
                }
            	rolenames.put(key, rs.getString("NAME"));
            }
            emailMap.put("role", rolenames);
            rs.close();
            rs = null;
            rs = DatabaseUtil.getResultSet(con, roleGroupSQL);
            while (rs.next()) {
            	email = rs.getString("EMAIL");
            	if(!"schedule".equalsIgnoreCase(actionType))
                {
            		if(email != null && email.trim().length() > 0 ) {
            			key = rs.getString("ID")+"#"+rs.getString("EMAIL");
            		}
            		else
            		{
            			key = rs.getString("ID");
            		}
                }
                else
                {
                	key = rs.getString("ID");
                }
            	groupnames.put(key, rs.getString("NAME"));
            }
            emailMap.put("group", groupnames);
        } catch (Exception exe) {
            logger.log(Level.INFO, "Exception", exe);
        }
        finally {
           try {
                   if (con != null) {
                   con.close();
                  
                  }
               if (rs != null) {
                   rs.close();
                  
                  
              }
            } catch (Exception exception) {
                logger.log(Level.SEVERE, "exception ", exception);
            }
       }
        return emailMap;
    }
    
    // For the web reporter, drops ids of 5000 and above together with their e-mails.
    private static String[] filterCheckedIds(String ids, String emailids) {
		
		String checkedId = "";
		String checkedNames = "";
		if (isWebReporter) {

			// Ids and emails are parallel comma lists, and each id of 5000 or more is dropped
			// together with the email at the same index. Ids "3,6000,7" with emails "x,y,z" give
			// "3,7" and "x,z". A non-numeric id throws NumberFormatException.
			String[] arrId = ids.split(",");
			ArrayList<String> arryId = new ArrayList<String>(Arrays.asList(arrId));

			String[] arrEmailId = emailids.split(",");
			ArrayList<String> arryEmailId = new ArrayList<String>(Arrays.asList(arrEmailId));

			for (int i = 0; i < arryId.size(); i++) {

				int id = Integer.parseInt(arryId.get(i));
				if (id >= 5000) {
					arryId.set(i, "removeThis");
					arryEmailId.set(i, "removeThis");
				}
			}
			
			// Marked entries are removed from both lists, which keeps ids and emails aligned by
			// index.
			arryId.removeAll(Collections.singleton("removeThis"));
			arryEmailId.removeAll(Collections.singleton("removeThis"));

			for (int i = 0; i < arryId.size(); i++) {
				checkedId += arryId.get(i);
				checkedNames += arryEmailId.get(i);
				if(i!=arryEmailId.size()-1)
				{
					checkedId += ",";
					checkedNames += ",";
				}
			}

			logger.log(Level.INFO, "checkedId: " + checkedId);
			logger.log(Level.INFO, "checkedNames: " + checkedNames);
		} else {

			checkedId = ids;
			checkedNames = emailids;
		}
		return new String[] { checkedId, checkedNames };
	}

    /**
     * Returns "1" when isTrueBookButEnb is set, otherwise "0".
     */
    public static String getSendOutletButtonEnable() {
		if (isTrueBookButEnb) {
			return "1";
		} else {
			return "0";
		}
    }
    
    /**
     * Opens a connection for the request's data source. It uses the dsname parameter, or the
     * dsname session attribute when the parameter is missing or the text "null". A blank name
     * becomes null before ConnectionUtil.getConnection. The caller must close the connection.
     */
    public static Connection getConnectionByDSName(HttpServletRequest request) throws Exception{
    	String dsName = request.getParameter("dsname");
    	if( dsName == null || "null".equalsIgnoreCase(dsName))
    		dsName = (String)request.getSession().getAttribute("dsname");
    	dsName = getNullCheckedValue(dsName);
    	logger.log(Level.INFO, "Connection dsname="+dsName);
		return ConnectionUtil.getConnection(dsName);
    }
}
