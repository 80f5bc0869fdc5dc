package com.rennero.raymedi.common.util;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;

public final class CommonReportUtil {

    private static Logger logger = Logger.getLogger("CommonReportUtil.class");
    
    public static boolean isWebReporter = false;

    public static boolean isTrueBookButEnb = false;
    

    public static int DEFAULT_WR_RETAIL_OUTLET_ID = 1;
    
    public static int REPORT_ACC_TYPE_VALUE = 0;
    
    public static int RECORD_COUNT_LIMIT_EXPORT = 15000;
    
    
    
    private CommonReportUtil() {
    }

    public static void setColumnsListForView(String reportID, String reportAction, String defaultTableName, ArrayList showList, ArrayList hideList, HttpServletRequest request)
            throws Exception {
        Connection connection = null;
        ResultSet rs = null;
        String loginId = WebUtil.getLoginId(request);
        if (reportAction.indexOf("@@@") >= 0) {
            reportAction = (reportAction.replaceAll("@@@", "&"));
        }
        
        LinkedHashMap selectedColumnMap = new LinkedHashMap();
            String selectedColumnNames = request.getParameter("cnamelist");
            String selectedColumnTitles = request.getParameter("ctitlelist");
            selectedColumnNames = CommonReportUtil.getNullCheckedValue(selectedColumnNames);
            selectedColumnTitles = CommonReportUtil.getNullCheckedValue(selectedColumnTitles);
            
            if (selectedColumnNames != null) {
                request.setAttribute("cnamelist", selectedColumnNames);
                request.setAttribute("ctitlelist", selectedColumnTitles);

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
            
        reportID = CommonReportUtil.getNullCheckedValue(reportID);
        if ( (!"-1".equals(reportID)) && reportID != null) {
            if (getLowVersionOutlet(request, connection) != null &&
                    getLowVersionOutlet(request, connection).trim().length() > 0) {
                retailFilterStr = " and rf.retail_outlet_id = " +
                        getLowVersionOutlet(request, connection) + " ";
            }
        
            String view_table_str = "MRD_VISIBLE ";
            String retailOutletStr = " AND MRF_HIDE=0 ";
            
            if (isWebReporter) {
                view_table_str = "~MRF_HIDE as MRD_VISIBLE ";
                retailOutletStr = "";
            }
            
             query = " SELECT MRF_COLUMN,MRF_TITLE,MRD_COLUMN_POS,"
                     + view_table_str
                    + " from med_report_field rf " + " "
                    + " LEFT JOIN med_report_disp_config dc on rf.MRF_REPORT_ID = dc.MRD_REPORT_ID "
                    + "   and (rf.MRF_COLUMN=dc.MRD_COLUMN or rf.MRF_TITLE = dc.MRD_COLUMN) and MRD_LOGIN_ID='"+loginId+"' " 
                    + "   and dc.MRD_REPORT_ACTION='"+reportAction+"' "
                    + " WHERE  MRF_REPORT_ID="+reportID+" "+ retailOutletStr
                    + " AND IFNULL(MRF_SELECT_HIDE,0) <>  1  "
                    + retailFilterStr + " and MRF_SELECTED_FIELD <> 0   "
                    + " and (MRF_FILTER <> 1 and MRF_COLUMN_REMOVED <> 1) and MRF_GROUP<>1 "
                    + " ORDER BY MRD_COLUMN_POS,MRF_POSITION ";
            
        } else {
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
                    if (selectedColumnMap.get(columnName) == null) {
                        continue;
                    }
                    String title = (String) selectedColumnMap.get(columnName);
                    if (title != null) {
                        columnTitle = title;
                        selectedColumnMap.remove(columnName);
                    }
                }
                
                String[] columnStr = new String[2];
                columnStr[0] = columnName;
                columnStr[1] = columnTitle;
                
                if (VISIBILITY != null && !"1".equals(VISIBILITY)) {
                    hideList.add(columnStr);
                } else {
                    showList.add(columnStr);
                }
            }
            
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
    
 public static void updateColumnList(String reportID, String reportAction, String defaultTableName,String []showListColumns,
 		String []hideListColumns, HttpServletRequest request) throws Exception {
    String loginId = WebUtil.getLoginId(request);
    
	String deleteQuery = " DELETE from med_report_disp_config "
			+ " WHERE MRD_REPORT_ACTION='"+reportAction+"' AND MRD_REPORT_ID="+reportID
            + "  AND MRD_TABLE_ID='"+ defaultTableName +"' " 
			+ "  AND MRD_LOGIN_ID='"+ loginId +"' ";
	
	int columnPosition = 0;
    Connection connection = null;
    
	try {
        connection = getConnectionByDSName(request);
        connection.setAutoCommit(false);
        
        String lowVersionOutlet = getLowVersionOutlet(request, connection);
        String lowVersionFilterString = getLowerVersionOutletFilter(lowVersionOutlet);
        String outletNullColumn = "";
        String outletNullValue = "";
        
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
        
        DatabaseUtil.executeUpdate(connection.createStatement(),
                deleteQuery+lowVersionFilterString);
    
	for(int i=0;i<showListColumns.length;i++){
            String[] showColumns=(showListColumns[i].split("###"));
            logger.log(Level.INFO,"ShowListColumn : "+showColumns[0]);
            
            if(!"".equals(showColumns[0])){
                // column names arrive with "@#%" in place of single quotes
                showColumns[0]=showColumns[0].replaceAll("@#%", "'");
                String columnName=showColumns[0];
                if (getDummyColumnName(showColumns[0], showColumns[1]) != null) {
                    columnName = getDummyColumnName(showColumns[0], showColumns[1]);
                }
                String showUpdateQuery = (" DELETE from med_report_disp_config "
                        + " WHERE MRD_COLUMN = '"+ columnName +"' AND MRD_REPORT_ACTION='"+reportAction+"' AND MRD_REPORT_ID="+reportID
                        + "  AND MRD_TABLE_ID='"+ defaultTableName +"' AND MRD_LOGIN_ID='"+ loginId +"' "+lowVersionFilterString);

                DatabaseUtil.executeUpdate(connection.createStatement(), showUpdateQuery);
                
                logger.log(Level.INFO,"Show List Column : "+showColumns[0]);
                logger.log(Level.INFO,"Show List Tite   : "+showColumns[1]);
                columnPosition = columnPosition+1;
                showUpdateQuery = (" INSERT into med_report_disp_config (MRD_REPORT_ACTION,MRD_REPORT_ID,"
                       + " MRD_TABLE_ID,MRD_LOGIN_ID,MRD_COLUMN,MRD_COLUMN_POS,MRD_VISIBLE"+ outletNullColumn+") "
                        +" VALUES ('"+reportAction+"',"+reportID+", '"+ defaultTableName +"','"+ loginId +"',"
                        +"'"+ columnName +"',"+columnPosition+",1" + outletNullValue + ")");
                Statement insertStatement = connection.createStatement();
                DatabaseUtil.executeUpdate(insertStatement, showUpdateQuery);
                
                if(isWebReporter) {
                    DatabaseUtil.executeUpdate(insertStatement, 
                            "Update MED_REPORT_FIELD set MRF_HIDE=0 where mrf_report_id= "+reportID+
                            " and mrf_column ='"+ columnName +"'" );
                }
            }
	}
  
	for(int i=0;i<hideListColumns.length;i++){
            String[] hideColumns=(hideListColumns[i].split("###"));
            logger.log(Level.INFO,"HideListColumn : "+hideColumns[0]);
            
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
                        + " VALUES ('"+reportAction+"',"+reportID+", '"+ defaultTableName +"','"+ loginId +"',"
                        + "'"+ columnName +"',"+columnPosition+",0" + outletNullValue + ")");
                Statement insertStatement = connection.createStatement();
                DatabaseUtil.executeUpdate(insertStatement, hideUpdateQuery);
                
                if(isWebReporter) {
                    DatabaseUtil.executeUpdate(insertStatement,
                            "Update MED_REPORT_FIELD set MRF_HIDE=1 where mrf_report_id= "+reportID+
                            " and mrf_column ='"+ columnName +"'" );
                }
            }
	}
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
 
    public static String[] getColumnOrder(Connection connection, HttpServletRequest request, HashMap hiddenColumnMap) throws Exception {
        return getColumnOrder(connection, request, "default", hiddenColumnMap);
    }
 
    public static String[] getColumnOrder(Connection connection, HttpServletRequest request, String defaultTableName, HashMap hiddenColumnMap) throws Exception {
        ResultSet rs = null;
        String loginId = WebUtil.getLoginId(request);
        String reportID = request.getParameter("reportid");
        String reportAction=WebUtil.getSpecialActionPath(request);
        String dsname = (String)request.getAttribute("dsname");
        String resourceName = (String)request.getAttribute("resource_name");
        
        dsname = getNullCheckedValue(dsname) == null? "":dsname;
        resourceName = getNullCheckedValue(resourceName) == null? "":resourceName;

        String query =  " ";
        String retailFilterStr="";
        int reportFromMBRE=0;
        boolean closeCBRE=false;
        
        if(!dsname.equalsIgnoreCase(resourceName)){
            reportFromMBRE = 1;
            logger.log(Level.INFO, "Report belongs to Cash Register!!!");
        } 

        if ((!"-1".equals(reportID)) && !"".equals(reportID) && reportID != null) {

            if (getLowVersionOutlet(request, connection) != null &&
                    getLowVersionOutlet(request, connection).trim().length() > 0) {
                retailFilterStr = " and rf.retail_outlet_id = " +
                        getLowVersionOutlet(request, connection) + " ";
            }
        
            String reportColumnFrom = "MRD_VISIBLE";
            
            if(isWebReporter) {
                reportColumnFrom = "~MRF_HIDE as MRD_VISIBLE";
            } 
            
            query = " SELECT MRF_COLUMN,MRF_TITLE,MRD_COLUMN_POS,"
                    + reportColumnFrom 
                    + " from med_report_field rf " + " " 
                    + " LEFT JOIN med_report_disp_config dc on rf.MRF_REPORT_ID = dc.MRD_REPORT_ID "
                    + "   and (rf.MRF_COLUMN=dc.MRD_COLUMN or rf.MRF_TITLE = dc.MRD_COLUMN) and MRD_LOGIN_ID='" + loginId + "'" 
                    + "   and dc.MRD_REPORT_ACTION='" + reportAction + "' "
                    + " WHERE  MRF_REPORT_ID=" + reportID + " AND MRF_SELECTED_FIELD <>0 "
                    + retailFilterStr  
                    + " AND MRF_COLUMN_REMOVED=0 "
                    + "and MRF_FILTER=0 "
                    + " ORDER BY MRD_COLUMN_POS,MRF_POSITION ";
        } else {
            query = " SELECT MRD_COLUMN as MRF_COLUMN,MRD_COLUMN as MRF_TITLE,  MRD_COLUMN_POS,MRD_VISIBLE "
                    + " from med_report_disp_config dc "
                    + " WHERE MRD_REPORT_ACTION='" + reportAction + "' AND MRD_LOGIN_ID='" + loginId + "' "
                    + "  AND MRD_TABLE_ID='"+ defaultTableName +"' "
                    + " ORDER BY MRD_COLUMN_POS ";
        }
        
        ArrayList orderList = new ArrayList(15);

        try {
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
                String reportFrom = rs.getString("MRD_VISIBLE");
                String title = rs.getString("MRF_TITLE");
                String dummyName = getDummyColumnName(columnName,title);

                if (dummyName != null) {
                    columnName = getCustomizedTitleName(dummyName);
                }
                
                columnName = columnName.toUpperCase();
                if (reportFrom != null && !"1".equals(reportFrom)) {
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
    
    
    
    
     public static ArrayList getRelatedReport(HttpServletRequest request){
         String reportAction = WebUtil.getActionName(request);
         String reportID = request.getParameter("reportid");
         return getRelatedReport(reportAction, reportID);
     }
     
     public static ArrayList getRelatedReport(String reportAction, String reportID){
         if(reportID==null) {
             reportID = "-1";
         }
         int actionType = 1;
        
         if (reportAction.equals("commonReport")) {
            actionType = 0;
        }

        StringBuilder query = new StringBuilder(250);
        query.setLength(0);
        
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
}
