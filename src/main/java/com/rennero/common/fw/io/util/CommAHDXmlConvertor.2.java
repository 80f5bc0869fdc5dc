package com.rennero.common.fw.io.util;

import com.rennero.raymedi.common.util.ConnectionUtil;
import com.rennero.raymedi.common.util.DatabaseUtil;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.webmacro.Context;
import org.webmacro.Template;
import org.webmacro.WM;
import org.webmacro.WebMacro;
import org.webmacro.engine.StringTemplate;
import org.xml.sax.helpers.DefaultHandler;

public class CommAHDXmlConvertor extends DefaultHandler {

    private static Logger logger = Logger.getLogger("CommAHDXmlConvertor.class");
    private String currentElement;
    private StringBuilder contentBuffer = new StringBuilder(1024);
    private StringBuilder columnNameBuffer = new StringBuilder(1024);
    private int databaseType;
    private String fileGenFormat;
    private Connection connection;
    private int maxQueryArraySize;
    private ArrayList<String> dbColumns;
    private ArrayList<String> upExcepColumns;
    private ArrayList<String> dbDataTypes;
    private ArrayList<String> inTypes;
    private ArrayList<String> columnDefinitions;
    private ArrayList<String> primaryKeyInfo;
    private ArrayList<Integer> indexValues;
    private ArrayList<String> columnDatatypes;
    private ArrayList<String> dbDataSizes;
    private HashMap<String, Object> queryTemplates;
    private static char[] lineSeparatorChars = (lineSeparator = System.getProperty("line.separator")).toCharArray();
    private String displayType;
    private boolean dropTable;
    private boolean deleteTable;
    private String backupType;
    private HashMap<String, String> config;
    private HashMap<String, Object> metaDataMap;
    private HashMap<String, HashMap<String, ArrayList<String>>> columnMetaData;
    private HashMap<String, HashMap<String, Object>> objectCache;
    private HashMap<String, String> metaData;
    private String pstmtQuery;
    private PreparedStatement insertStatement;
    private boolean hasPstmt;
    private PreparedStatement updateStatement;
    private boolean freshDeleteStmt;
    private boolean freshUpdateStmt;
    private Integer intDataType;
    private Integer charDataType;
    private Integer dateTimeDataType;
    private Integer dateDataType;
    private Integer numericDataType;
    private Integer stateError;
    private Context webMacroContext;
    private String fileExtnType;
    private boolean isPropsLoaded;
    private HashMap<String, HashMap<String, Boolean>> constraintFlags;
    private static final char[] openParenChars = " (".toCharArray();
    private static final char[] closeParenChars = " )".toCharArray();

    public void setMetaData(Connection connection, HashMap<String, String> config, HashMap<String, Object> metaDataMap,
            HashMap<String, HashMap<String, ArrayList<String>>> columnMetaData) throws Exception {
        this.connection = connection;
        this.config = config;
        this.metaDataMap = metaDataMap;
        this.columnMetaData = columnMetaData;
        this.maxQueryArraySize = ConnectionUtil.MAX_QRY_ARRAY_SIZE;
        this.databaseType = Integer.parseInt(config.get("databaseType"));
        this.fileExtnType = this.config.get("FILE_EXTN_TYPE");
        this.backupType = this.config.get("md_bkpType");
        this.fileGenFormat = this.config.get("fileGenFormat");
        boolean tranYearKey = false;
        if (!this.isPropsLoaded) {
            this.setXFWProp();
        }
        if (this.backupType == null) {
            this.backupType = "complete";
        }
        if (metaDataMap.get("metaData") != null) {
            this.metaData = (HashMap<String, String>) metaDataMap.get("metaData");
        }

        // Relax identity, constraint and trigger checks on the target tables and remember what was changed
        boolean identityInsert = false;
        boolean noCheckConstraint = false;
        boolean disableTrigger = false;
        for (String segment : this.columnMetaData.keySet()) {
            String tableName = this.columnMetaData.get(segment).get("segInfo").get(1);
            if ("true".equalsIgnoreCase(this.config.get("ERP_MSSQL_IDENTITY"))) {
                String checkQuery = "SELECT   OBJECT_NAME(OBJECT_ID) AS TABLENAME,NAME AS COLUMNNAME, SEED_VALUE, INCREMENT_VALUE, LAST_VALUE, IS_NOT_FOR_REPLICATION    FROM     SYS.IDENTITY_COLUMNS    where OBJECT_NAME(OBJECT_ID)='" + tableName + "'    ";
                identityInsert = DatabaseUtil.isRecordExists(this.connection, checkQuery);
                if (identityInsert) {
                    DatabaseUtil.executeQuery(this.connection, "SET IDENTITY_INSERT [" + tableName + "] ON ");
                }
            }
            if ("true".equalsIgnoreCase(this.config.get("ERP_NOCHECK_CONSTRAINT"))) {
                String checkQuery = "select 'X' from information_schema.tables where TABLE_NAME='" + tableName + "'";
                noCheckConstraint = DatabaseUtil.isRecordExists(this.connection, checkQuery);
                if (noCheckConstraint) {
                    DatabaseUtil.executeQuery(this.connection, "ALTER TABLE [" + tableName + "] NOCHECK CONSTRAINT ALL");
                }
            }
            if ("true".equalsIgnoreCase(this.config.get("ERP_DISABLE_TRIGGER"))) {
                String checkQuery = "select 'X' from information_schema.tables where TABLE_NAME='" + tableName + "'";
                disableTrigger = DatabaseUtil.isRecordExists(this.connection, checkQuery);
                if (disableTrigger) {
                    DatabaseUtil.executeQuery(this.connection, "DISABLE TRIGGER  ALL ON [" + tableName + "] ");
                }
            }
            if (!identityInsert && !noCheckConstraint && !disableTrigger) {
                continue;
            }
            HashMap<String, Boolean> flags = null;
            if (this.constraintFlags == null) {
                this.constraintFlags = new HashMap<>();
            } else {
                flags = this.constraintFlags.get(tableName);
            }
            if (flags == null) {
                flags = new HashMap<>();
            }
            flags.put("ERP_MSSQL_IDENTITY", identityInsert);
            flags.put("ERP_NOCHECK_CONSTRAINT", noCheckConstraint);
            flags.put("ERP_DISABLE_TRIGGER", disableTrigger);
            this.constraintFlags.put(tableName, flags);
        }

        for (String segment : columnMetaData.keySet()) {
            this.indexValues = new ArrayList<>();
            this.columnDatatypes = new ArrayList<>();
            this.dbColumns = columnMetaData.get(segment).get("dbColumn");
            this.upExcepColumns = columnMetaData.get(segment).get("upExcepColumn");
            this.dbDataTypes = columnMetaData.get(segment).get("dbDataType");
            this.dbDataSizes = columnMetaData.get(segment).get("dbDataSize");
            String tableName = columnMetaData.get(segment).get("segInfo").get(1);
            if (this.metaData != null && tableName != null) {
                tableName = CommOutboundUtil.getStringUsingMacro(tableName, this.metaData);
            }
            String deleteFilter = columnMetaData.get(segment).get("segInfo").get(6);
            String processType = columnMetaData.get(segment).get("segInfo").get(2);
            String targetType = columnMetaData.get(segment).get("segInfo").get(3);
            this.displayType = columnMetaData.get(segment).get("segInfo").get(5);
            this.inTypes = columnMetaData.get(segment).get("inType");
            this.primaryKeyInfo = columnMetaData.get(segment).get("dbPrimaryKeyInfo");
            boolean useDumpSchema = "2".equalsIgnoreCase(processType) && "2".equalsIgnoreCase(targetType);
            this.dropTable = "2".equalsIgnoreCase(processType);
            if (this.dropTable) {
                this.displayType = "1";
            }
            HashMap<String, Object> segmentInfo = new HashMap<>();
            String retailFilter = "";
            if (this.config.get("retail_outlet_id") != null) {
                retailFilter = "and retail_outlet_id=" + this.config.get("retail_outlet_id");
            }
            this.config.put("retail_filter", retailFilter);
            if (!"1".equalsIgnoreCase(processType) && !"2".equalsIgnoreCase(processType)) {
                if (!"3".equalsIgnoreCase(processType) && !"4".equalsIgnoreCase(processType)) {
                    if (("9".equalsIgnoreCase(processType) || "10".equalsIgnoreCase(processType) || "7".equalsIgnoreCase(processType))
                            && metaDataMap.get("metaData") == null) {
                        this.metaData = new HashMap<>();
                    }
                } else {
                    WebMacro webMacro = new WM();
                    if (this.webMacroContext == null) {
                        this.webMacroContext = webMacro.getContext();
                    }
                    String sqlQuery;
                    if ((sqlQuery = columnMetaData.get(segment).get("segInfo").get(0)) == null) {
                        throw new Exception("\n \n \n \n :::::::::::::::::   The Required SQL_QUERY is empty for the segment " + segment + " with PROCESS TYPE 3 or 4    :::::::::::::::::\n \n \n");
                    }
                    StringTemplate template;
                    ((Template) (template = new StringTemplate(webMacro.getBroker(), columnMetaData.get(segment).get("segInfo").get(0)))).parse();
                    this.queryTemplates.put(segment, template);
                }
            } else {
                for (int column = 0; column < this.dbDataTypes.size(); ++column) {
                    String dataType = this.dbDataTypes.get(column);
                    String dataSize = this.dbDataSizes.get(column);
                    String lowerType = dataType.toLowerCase();
                    Integer dataTypeCode;
                    if (!lowerType.startsWith("int") && !lowerType.startsWith("tinyint") && !lowerType.startsWith("smallint") && !lowerType.startsWith("boolean") && !lowerType.startsWith("bit") && !lowerType.startsWith("i2") && !lowerType.startsWith("i8") && !lowerType.startsWith("ui1") && !lowerType.contains("int")) {
                        if (!lowerType.startsWith("datetime") && !lowerType.startsWith("smalldatetime")) {
                            if (lowerType.startsWith("date")) {
                                dataTypeCode = this.dateDataType;
                            } else if (!lowerType.startsWith("varchar") && !lowerType.startsWith("char") && !lowerType.startsWith("nchar") && !lowerType.startsWith("nvarchar") && !lowerType.startsWith("timestamp") && !lowerType.startsWith("binary") && !lowerType.startsWith("bin.hex")) {
                                if (!lowerType.startsWith("string") && !lowerType.startsWith("clob") && !lowerType.startsWith("text") && !lowerType.startsWith("ntext")) {
                                    if (!lowerType.startsWith("r4") && !lowerType.startsWith("double") && !lowerType.startsWith("float") && !lowerType.startsWith("num") && !lowerType.startsWith("money") && !lowerType.startsWith("smallmoney") && !lowerType.startsWith("decimal") && !lowerType.startsWith("real")) {
                                        throw new Exception("Unknown datatype - " + dataType);
                                    }
                                    dataTypeCode = this.numericDataType;
                                } else {
                                    // Large text columns are written one row at a time
                                    this.maxQueryArraySize = 1;
                                    dataTypeCode = this.stateError;
                                }
                            } else {
                                dataTypeCode = this.charDataType;
                            }
                        } else {
                            dataTypeCode = this.dateTimeDataType;
                        }
                    } else {
                        dataTypeCode = this.intDataType;
                    }

                    String convertedType = this.dataTypeConvertion(dataType, dataSize);
                    String nullClause = " null ";
                    if (this.databaseType != 0 && this.databaseType != 4) {
                        this.columnDefinitions.add(this.dbColumns.get(column) + " " + convertedType + " " + nullClause);
                    } else {
                        this.columnDefinitions.add(this.dbColumns.get(column) + " " + convertedType + " ");
                    }

                    this.indexValues.add(column, dataTypeCode);
                    if ("datetime".equalsIgnoreCase(this.dbDataTypes.get(column))) {
                        this.columnDatatypes.add("1");
                    } else if (!"boolean".equalsIgnoreCase(this.dbDataTypes.get(column)) && !"bit".equalsIgnoreCase(this.dbDataTypes.get(column))) {
                        this.columnDatatypes.add("0");
                    } else {
                        this.columnDatatypes.add("2");
                    }
                }

                columnMetaData.get(segment).put("column_datatypes", this.columnDatatypes);
                StringBuilder query = new StringBuilder(1024);
                StringBuilder preExecuteQuery = new StringBuilder(1024);
                StringBuilder columnList = new StringBuilder(1024);
                StringBuilder mergeUpdateSet = new StringBuilder(1024);
                StringBuilder updateSet = new StringBuilder(1024);
                StringBuilder placeholders = new StringBuilder(1024);
                StringBuilder keyCondition = new StringBuilder(1024);
                StringBuilder mergeKeyCondition = new StringBuilder(1024);
                StringBuilder createTable;
                (createTable = new StringBuilder(1024)).setLength(0);
                if (useDumpSchema) {
                    tableName = ConnectionUtil.db_dump + "." + tableName;
                }

                createTable.append("CREATE TABLE ");
                this.columnNameBuffer.setLength(0);
                createTable.append(tableName).append(" (").append(lineSeparatorChars);
                int nonKeyCount = 0;

                for (int column = 0; column < this.dbColumns.size(); ++column) {
                    if (column != 0) {
                        this.columnNameBuffer.append(",");
                        createTable.append(",");
                        createTable.append(lineSeparatorChars);
                        columnList.append(",");
                        placeholders.append(",");
                    }

                    this.columnNameBuffer.append(this.dbColumns.get(column));
                    createTable.append(this.columnDefinitions.get(column));
                    columnList.append(this.dbColumns.get(column));
                    placeholders.append("?");
                    if ("1".equalsIgnoreCase(this.primaryKeyInfo.get(column))) {
                        if ("true".equalsIgnoreCase(config.get("tran_year_check")) && "tran_year".equalsIgnoreCase(this.dbColumns.get(column))) {
                            tranYearKey = true;
                        }

                        keyCondition.append(" AND " + this.dbColumns.get(column) + " = ?");
                        mergeKeyCondition.append(" AND A." + this.dbColumns.get(column) + " = B." + this.dbColumns.get(column));
                    } else if (this.upExcepColumns == null || this.upExcepColumns != null && !this.upExcepColumns.get(column).equalsIgnoreCase(this.dbColumns.get(column))) {
                        if (nonKeyCount != 0) {
                            mergeUpdateSet.append(",");
                            updateSet.append(",");
                        }

                        nonKeyCount++;
                        mergeUpdateSet.append("A." + this.dbColumns.get(column) + "=B." + this.dbColumns.get(column));
                        updateSet.append("A." + this.dbColumns.get(column) + "= ?");
                    }

                    if ("2".equalsIgnoreCase(this.primaryKeyInfo.get(column))) {
                        keyCondition.append(" AND " + this.dbColumns.get(column) + " < ?");
                        mergeKeyCondition.append(" AND A." + this.dbColumns.get(column) + " < B." + this.dbColumns.get(column));
                    }
                }

                createTable.append(lineSeparatorChars);
                createTable.append(closeParenChars);
                createTable.append(lineSeparatorChars);
                query.setLength(0);
                if ("0".equalsIgnoreCase(this.displayType) || "1".equalsIgnoreCase(this.displayType) || "7".equalsIgnoreCase(this.displayType)
                        || "5".equalsIgnoreCase(this.displayType) || "6".equalsIgnoreCase(this.displayType)) {
                    query.append("INSERT INTO ");
                    query.append(tableName);
                    query.append(openParenChars);
                    query.append(columnList.toString());
                    query.append(closeParenChars);
                    query.append(" VALUES  ");
                    query.append(openParenChars);
                    query.append(placeholders.toString());
                    query.append(closeParenChars);
                }
                if ("2".equalsIgnoreCase(this.displayType) && mergeKeyCondition.toString().trim().length() > 0) {
                    this.freshDeleteStmt = false;
                    query.setLength(0);
                    query.append(" MERGE INTO ");
                    query.append(tableName);
                    query.append(" A USING (");
                    query.append("SELECT ");
                    query.append("? " + columnList.toString().replaceAll(",", ",? "));
                    if (this.databaseType == 4) {
                        query.append(" from sysibm.dual ) B ");
                    } else {
                        query.append(" from dual ) B ");
                    }

                    query.append(" on( ");
                    query.append(mergeKeyCondition.toString().replaceFirst("AND", ""));
                    query.append(" ) WHEN MATCHED THEN  ");
                    query.append("  UPDATE SET  ");
                    query.append(mergeUpdateSet);
                    query.append("  WHEN NOT MATCHED THEN  INSERT( ");
                    query.append("A." + columnList.toString().replaceAll(",", ",A."));
                    query.append(" ) values(B." + columnList.toString().replaceAll(",", ",B.") + ")");
                } else if ("3".equalsIgnoreCase(this.displayType)) {
                    query.setLength(0);
                    query.append("  UPDATE ");
                    query.append(tableName);
                    query.append("  SET  ");
                    query.append(updateSet.toString().replace("A.", ""));
                    query.append(" WHERE  ");
                    query.append(keyCondition.toString().replaceFirst("AND", ""));
                } else if ("4".equalsIgnoreCase(this.displayType)) {
                    query.setLength(0);
                    query.append("INSERT INTO ");
                    query.append(tableName);
                    query.append(openParenChars);
                    query.append(columnList.toString());
                    query.append(closeParenChars);
                    query.append("SELECT ");
                    query.append("? " + columnList.toString().replaceAll(",", ",? "));
                    if (this.databaseType == 4) {
                        query.append(" from sysibm.dual ) B ");
                    } else {
                        query.append(" from dual ) B ");
                    }

                    query.append(" where  ");
                    query.append(" (select count(*) from  ");
                    query.append(tableName);
                    query.append(" WHERE  ");
                    query.append(keyCondition.toString().replaceFirst("AND", ""));
                    query.append(" )=0  ");
                }

                if ("period".equalsIgnoreCase(this.backupType) && !this.dropTable) {
                    if (!"0".equalsIgnoreCase(this.displayType) && !"1".equalsIgnoreCase(this.displayType) && !"7".equalsIgnoreCase(this.displayType) && !"5".equalsIgnoreCase(this.displayType)) {
                        if ("4".equals(this.displayType)) {
                            this.freshUpdateStmt = true;
                            preExecuteQuery.setLength(0);
                            preExecuteQuery.append("  UPDATE ");
                            preExecuteQuery.append(tableName);
                            preExecuteQuery.append("  SET  ");
                            preExecuteQuery.append(updateSet.toString().replace("A.", ""));
                            preExecuteQuery.append(" WHERE  ");
                            preExecuteQuery.append(keyCondition.toString().replaceFirst("AND", ""));
                        }
                    } else {
                        preExecuteQuery.setLength(0);
                        preExecuteQuery.append("Delete FROM  ");
                        preExecuteQuery.append(tableName);
                        preExecuteQuery.append(" WHERE  ");
                        preExecuteQuery.append(keyCondition.toString().replaceFirst("AND", ""));
                        this.freshDeleteStmt = true;
                    }
                }

                String deleteQuery = "";
                this.hasPstmt = true;
                String tranYear;
                if ((tranYear = this.config.get("TRAN_YEAR")) == null) {
                    tranYear = this.config.get("tran_year");
                }

                if (tranYear != null && tranYearKey) {
                    retailFilter = retailFilter + " and tran_year='" + tranYear + "'";
                }

                if ("complete".equalsIgnoreCase(this.backupType) && !this.dropTable) {
                    this.deleteTable = true;
                    if ("5".equalsIgnoreCase(this.displayType)) {
                        new StringBuilder("TRUNCATE TABLE  ").append(tableName);
                    } else {
                        if (deleteFilter == null) {
                            deleteFilter = "";
                        }

                        if ("true".equalsIgnoreCase(this.config.get("deleteundefined"))) {
                            deleteQuery = "Delete from " + tableName + " where 1=1 " + deleteFilter;
                        } else if (this.config.get("deleteundefined") == null) {
                            deleteQuery = "Delete from " + tableName + " where 1=1 " + retailFilter + deleteFilter;
                        }

                        DatabaseUtil.executeQuery(this.connection, deleteQuery);
                    }
                } else if ("complete_trunc".equalsIgnoreCase(this.backupType) && !this.dropTable) {
                    DatabaseUtil.executeQuery(this.connection, "TRUNCATE TABLE  " + tableName);
                } else if ("period".equalsIgnoreCase(this.backupType) && !this.dropTable && ("1".equalsIgnoreCase(this.displayType) || "0".equalsIgnoreCase(this.displayType)
                        || "4".equalsIgnoreCase(this.displayType) || "7".equalsIgnoreCase(this.displayType))) {
                    if (keyCondition.toString().trim().length() <= 0) {
                        this.freshDeleteStmt = false;
                        this.freshUpdateStmt = false;
                    } else {
                        this.updateStatement = this.connection.prepareStatement(preExecuteQuery.toString());
                    }
                }

                if (query.toString().length() > 1) {
                    this.hasPstmt = true;
                    this.pstmtQuery = query.toString();
                    this.insertStatement = this.connection.prepareStatement(this.pstmtQuery);
                }

                if (this.dropTable) {
                    String dropQuery = "DROP TABLE " + tableName + " ";
                    Statement statement = null;

                    try {
                        (statement = this.connection.createStatement()).executeUpdate(dropQuery);
                    } catch (Exception e) {
                        int errorCode = -1;
                        if (e instanceof SQLException) {
                            SQLException sqlException;
                            errorCode = (sqlException = (SQLException) e).getErrorCode();
                        }

                        if (errorCode == -204 && ConnectionUtil.databaseType == 4) {
                            logger.log(Level.INFO, "WARNING: table does not exist. Query: " + dropQuery + " " + e.getMessage());
                        } else {
                            logger.log(Level.INFO, "Dont worry. Error does not have any impact. error code " + errorCode + "...." + e.getMessage());
                        }
                    } finally {
                        if (statement != null) {
                            try {
                                statement.close();
                            } catch (Exception closeError) {
                                logger.log(Level.SEVERE, "Exception", closeError);
                                throw closeError;
                            }
                        }
                    }

                    logger.log(Level.INFO, "       create schema " + createTable.toString());
                    DatabaseUtil.executeQuery(this.connection, createTable.toString());
                    this.freshDeleteStmt = false;
                }

                this.columnDefinitions.clear();
                this.contentBuffer.setLength(0);
            }

            segmentInfo.put("pstmt", this.insertStatement);
            segmentInfo.put("is_pstmt_fresh_delete", this.freshDeleteStmt);
            segmentInfo.put("is_pstmt_fresh_update", this.freshUpdateStmt);
            segmentInfo.put("pstmt_pre_execute", this.updateStatement);
            segmentInfo.put("do_delete_table", this.deleteTable);
            segmentInfo.put("queryListTemplate", this.queryTemplates);
            segmentInfo.put("strSchemaDatatypeInInt", this.indexValues);
            segmentInfo.put("do_drop_table", this.dropTable);
            segmentInfo.put("pstmt_query", this.pstmtQuery);
            segmentInfo.put("dbPrimaryKeyInfo", this.primaryKeyInfo);
            this.objectCache.put(segment, segmentInfo);
        }
    }

    public void putConstraint() throws Exception {
        if (this.constraintFlags == null) {
            return;
        }
        // Restore the identity, constraint and trigger settings changed in setMetaData
        for (String segment : this.columnMetaData.keySet()) {
            boolean identityInsert = false;
            boolean noCheckConstraint = false;
            boolean disableTrigger = false;
            String tableName = this.columnMetaData.get(segment).get("segInfo").get(1);
            HashMap<String, Boolean> flags;
            if ((flags = this.constraintFlags.get(tableName)) != null) {
                identityInsert = flags.get("ERP_MSSQL_IDENTITY");
                noCheckConstraint = flags.get("ERP_NOCHECK_CONSTRAINT");
                disableTrigger = flags.get("ERP_DISABLE_TRIGGER");
            }

            if (identityInsert) {
                DatabaseUtil.executeQuery(this.connection, "SET IDENTITY_INSERT [" + tableName + "] OFF ");
            }

            if (noCheckConstraint) {
                DatabaseUtil.executeQuery(this.connection, "ALTER TABLE [" + tableName + "] CHECK CONSTRAINT ALL");
            }

            if (disableTrigger) {
                DatabaseUtil.executeQuery(this.connection, "ENABLE TRIGGER  ALL ON [" + tableName + "] ");
            }
        }
    }

}
