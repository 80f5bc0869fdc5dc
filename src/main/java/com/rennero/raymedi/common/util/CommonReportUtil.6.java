package com.rennero.raymedi.common.util;

import java.io.File;
import java.io.FileInputStream;
import java.sql.Connection;
import java.sql.ResultSet;
import java.util.Hashtable;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;

public final class CommonReportUtil {

    private static Logger logger = Logger.getLogger("CommonReportUtil.class");

    public static boolean isWebReporter = false;

    private static String cachedValue = null;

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

    public static boolean updateCategoryBasedValues(Connection con, String outletId) {
        return updateCategoryBasedValues(con, outletId, null);
    }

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

    public static void addMenuConfig(HttpServletRequest request, String formName, int menuId, boolean isDialog, String menuName) throws Exception {
        int vParentId = 9876;
        if (ConnectionUtil.isWebPOS) {
            vParentId = 9001;
        }
        addMenuConfig(request, formName, menuId, isDialog, menuName, vParentId);
    }

    public static void addMenuConfig(HttpServletRequest request, String formName, int menuId, boolean isDialog, String menuName, int vParentId) throws Exception {
        if (menuId >= 90000000 && menuId <= 99999999) {
            Connection con = null;
            try {
                con = ConnectionUtil.getConnection();
                String query = "select RETAIL_OUTLET_ID from view_hq_info";
                ResultSet rs = DatabaseUtil.getResultSet(query);
                String retailOutletId = null;
                if (rs.next()) {
                    retailOutletId = rs.getString("RETAIL_OUTLET_ID");
                }

                String prodId = CommonReportUtil.getLowVersionOutlet(request, con);
                String strPopup = "";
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
}
