package com.rennero.raymedi.common.util;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;

public final class CommonReportUtil {

    private static Logger logger = Logger.getLogger("CommonReportUtil.class");    
    public static boolean isWebReporter = false;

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

            if (isWebReporter) {
                 showColumn = "";
            } else {
                 showColumn = " and mrf_hide=0 ";
            }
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
                if (isWebReporter) {                    
                    status = rs.getString("MRF_PRINT_HIDE").equalsIgnoreCase("0") ? "1" : "0" ;
                }
                String hide = rs.getString("MRF_PRINT_HIDE");
                if (hide == null) {
                    hide = "0";
                }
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
                if (temp[0].indexOf('`') >= 0) {
                    temp[0] = temp[0].replaceAll("`", "'");
                }
                String qry = "";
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
}
