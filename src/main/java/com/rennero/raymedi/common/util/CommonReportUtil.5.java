package com.rennero.raymedi.common.util;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;

public final class CommonReportUtil {

    private static Logger logger = Logger.getLogger("CommonReportUtil.class");

    public static boolean isWebReporter = false;

    public static int DEFAULT_WR_RETAIL_OUTLET_ID = 1;

    private static String cachedValue = null;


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

    public static String getCategoryJoinQueryString(Connection connection, int reportId, String outletId, String outletFilter) throws Exception {
        return getCategoryJoinQueryString(null, connection, reportId, getLowerVersionOutletFilter(outletId), outletId, outletFilter, null);
    }

    public static String getCategoryJoinQueryString(Connection connection, int reportId, String outletId, String outletFilter,
            Connection metadataConnection) throws Exception {
        return getCategoryJoinQueryString(null, connection, reportId, getLowerVersionOutletFilter(outletId), outletId, outletFilter, metadataConnection);
    }

    public static String getCategoryJoinQueryString(HttpServletRequest httpRequest, Connection connection, int reportId, String componentClause,
            String outletId, String outletFilter) throws Exception {
        return getCategoryJoinQueryString(httpRequest, connection, reportId, componentClause, outletId, outletFilter, null);
    }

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

            String csSearch = ConnectionUtil.getDBConfigProperty("cs.enable");
            boolean conductSearch = (csSearch != null && "true".equalsIgnoreCase(csSearch));
            String currentDateFunction = getCurrentDateFunction();
            retailConnectionName = getDataBaseResourceName((metadataConnection == null ? connection : metadataConnection), reportId, outletId);
            retailConnection = ConnectionUtil.getConnection(retailConnectionName);
            String installType = getInstallType();

            logger.log(Level.INFO, "Install Type : " + installType);
            if ("jdbc/csdb".equalsIgnoreCase(retailConnectionName) || !"HQ".equalsIgnoreCase(installType)) {
                int firstCategoryPosition = getInitialCatFldPosition(connection, reportId, componentClause, metadataConnection);
                logger.log(Level.INFO, "Initial Position of Category is : " + firstCategoryPosition);

                boolean reportBase = checkGroupColumnAvailability((metadataConnection == null ? connection : metadataConnection), reportId, componentClause);
                String[] categoryProperties = getCategoryTypeCodeAndName((metadataConnection == null ? retailConnection : metadataConnection), componentClause);
                String categoryType = categoryProperties[0];
                categoryCount = getCategoryCount(httpRequest, (metadataConnection == null ? retailConnection : metadataConnection), outletId);

                DatabaseUtil.executeQuery((metadataConnection == null ? connection : metadataConnection), "update MED_REPORT_FIELD set MRF_POSITION = MRF_POSITION + " + categoryCount
                        + " where 1 = 1 " + componentClause + " and MRF_REPORT_ID = " + reportId + " and MRF_HEADER_ID = 0 and MRF_POSITION <= "
                        + categoryCount);

                DatabaseUtil.executeQuery((metadataConnection == null ? connection : metadataConnection), "delete from MED_REPORT_FIELD where 1 = 1 " + componentClause
	                    + " and MRF_REPORT_ID =  " + reportId
	                    + " and MRF_HEADER_ID = 0  and (MRF_COLUMN like '%MIH_CAT%' or MRF_COLUMN like '%MID_CAT%' or MRF_COLUMN like '%MCD|_CAT%' ESCAPE '|') "
	                    + " and MRF_TODELETE is null");

                StringBuilder removeMakeDefCats = new StringBuilder(250);
                removeMakeDefCats.setLength(0);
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
                queryStringBuilders.append("?, ?, ?, 0, ?, ");
                queryStringBuilders.append("20, 0, 0, 0, 0, 1, 'N', ");
                queryStringBuilders.append("1, 0, 0, 0, ");
                queryStringBuilders.append("0, 0, 0, 1, ");
                queryStringBuilders.append("'distinct MCD_CAT_NAME', 'MED_CATEGORY_DTL mcd', 'MCD_CAT_CODE', ?, ?, 2, 0, ");
                queryStringBuilders.append("?, 'Category Name,Category Code', ").append(currentDateFunction).append(", 0, ?, ? , ? ");
                queryStringBuilders.append(retailOutletClause);
                queryStringBuilders.append(")");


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
                
                query = "select DISTINCT MCH_CAT_ANAME," + upperDefaultCase + "(MCH_CAT_DISPLAY_NAME) MCH_CAT_DISPLAY_NAME, MCH_CAT_SEQUENCE ";

                if ("RPOS7".equalsIgnoreCase(dbConfigProperty)) {
                    query += ", '0' AS MCH_DEFGROUPRPT ";
                }

                query += "from MED_CATEGORY_HDR  where MCH_TYPE_CODE =  " + categoryType + " and MCH_CAT_ENABLED = 'Y' ";

                if (!isWebReporter)
                    query	+= " and retail_outlet_id in (select Outlet_id from view_outlet_info where Status = 'ACTIVE')";

                query	+= " order by MCH_CAT_SEQUENCE ";
				
                resultSet = DatabaseUtil.getResultSet(retailConnection, query);
                StringBuilder keyFieldName = new StringBuilder(250);
                keyFieldName.setLength(0);
                boolean newConnection = false;
                String sqlSequence = null;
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
                    fieldInsertStatement.setInt(8, (reportBase ? 1 : 0));
                    fieldInsertStatement.setString(9, resultSet.getString("MCH_CAT_DISPLAY_NAME"));
                    fieldInsertStatement.setInt(10, 1);
                    fieldInsertStatement.executeUpdate();

                    boolean showByDefault = false;

                    if ("RPOS7".equalsIgnoreCase(dbConfigProperty)) {
                        String groupReport = resultSet.getString("MCH_DEFGROUPRPT");
                        showByDefault = ("Y".equalsIgnoreCase(CommonReportUtil.getNullCheckedValue(groupReport))); // MCH_DEFGROUPRPT from category_hdr
                    }

                    fieldInsertStatement.setString(1, Integer.toString(reportId));
                    fieldInsertStatement.setString(2, "MCD" + Integer.toString(count).trim() + ".MCD_CAT_NAME");

                    String columnName = resultSet.getString("MCH_CAT_DISPLAY_NAME");

                    if (ConnectionUtil.databaseType == 0) {
                        columnName = "\"" + columnName + "\"";
                    }
                    fieldInsertStatement.setString(3, columnName);
                    fieldInsertStatement.setInt(4, (showByDefault ? 1 : 0));
                    fieldInsertStatement.setInt(5, (showByDefault ? 1 : firstCategoryPosition));
                    fieldInsertStatement.setInt(6, 0);
                    fieldInsertStatement.setString(7, "T");
                    fieldInsertStatement.setInt(8, (reportBase ? 1 : 0));
                    fieldInsertStatement.setString(9, resultSet.getString("MCH_CAT_DISPLAY_NAME"));
                    fieldInsertStatement.setInt(10, 0);
                    fieldInsertStatement.executeUpdate();

                    String name = resultSet.getString("MCH_CAT_ANAME");
                    String lovName = name;
                    String lovClause = "where MCD_TYPE_CODE = " + categoryType + " and (MCD_CAT_ANAME = '" + name
                            + "') ";

                    String lovWhere = buildOutletFilter(httpRequest, name, outletFilter);

                    int groupAllowed = (reportBase ? 1 : 0);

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

                    joinQueryString = joinQueryString + " left outer join med_category_dtl mcd" + Integer.toString(count).trim() + " on mcd"
                            + Integer.toString(count).trim() + ".mcd_cat_code=" + resultSet.getString("mch_cat_aname");

                    if (conductSearch) {
                        if (!newConnection) {
                            sqlSequence = getCategoryPrefix((metadataConnection == null ? connection : metadataConnection), reportId, componentClause);
                            newConnection = true;
                        }

                        if (sqlSequence != null) {
                            joinQueryString += " and MCD" + Integer.toString(count).trim() + ".RETAIL_OUTLET_ID = " + sqlSequence + ".RETAIL_OUTLET_ID ";

                            if ("DE".equalsIgnoreCase(dbConfigProperty)) {
                                joinQueryString += " and MCD" + Integer.toString(count).trim() + ".TRAN_YEAR = " + sqlSequence + ".TRAN_YEAR ";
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
        return CommonReportUtil.getNullCheckedValue(joinQueryString);
    }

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
}
