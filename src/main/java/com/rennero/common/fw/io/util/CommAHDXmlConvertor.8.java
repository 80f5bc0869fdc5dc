package com.rennero.common.fw.io.util;
import com.rennero.raymedi.common.util.ConnectionUtil;
import com.rennero.raymedi.common.util.DBUtil;
import com.rennero.raymedi.common.util.DatabaseUtil;
import com.rennero.raymedi.common.util.ERPUtil;
import com.ibm.db2.jcc.t2zos.DB2LobFactory;
import java.sql.Clob;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.Timestamp;
import java.sql.Types;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Pattern;

import org.webmacro.Context;
import org.webmacro.Template;
import org.xml.sax.helpers.DefaultHandler;

public class CommAHDXmlConvertor extends DefaultHandler {

    private static Logger logger = Logger.getLogger("CommAHDXmlConvertor.class");
    private String currentElement;
    private StringBuilder contentBuffer = new StringBuilder(1024);
    private String segmentName = "";
    private String currentPath = "";
    private int level = 1;
    private boolean hasMetaData = false;
    private String inboundType = "";
    private int databaseType;
    private Connection connection;
    private int maxQueryArraySize;
    private ArrayList<String> ciColumns;
    private ArrayList<String> dbColumns;
    private ArrayList<String> dbDataTypes;
    private ArrayList<String> primaryKeyInfo;
    private ArrayList<Integer> indexValues;
    private ArrayList<String> columnDatatypes;
    private ArrayList<String> dbDataSizes;
    private HashMap<String, Object> queryTemplates;
    private int nodeCounter;
    private Integer insertedCount;
    private String displayType;
    private boolean dropTable;
    private String backupType;
    private HashMap<String, String> config;
    private HashMap<String, Object> metaDataMap;
    private HashMap<String, HashMap<String, ArrayList<String>>> columnMetaData;
    private HashMap<String, HashMap<String, String>> dbRowValues;
    private HashMap<String, HashMap<String, Object>> objectCache;
    private String processType;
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
    private ArrayList<String> rowValues2;
    private String formatVersion;
    private boolean isDebugEnabled;
    private String lastSql;
    private String lastColumn;

    /**
     * *********************************************** This method shall
     * execute the process type defined for the current segment. For an html
     * inbound the segment design is created. Otherwise the following processes
     * are available 1, 2 - Bind the segment data to the batched statement(s).
     * 3 - Generate the sql statement from a WebMacro Template and execute it.
     * 4 - Generate the sql statement from a WebMacro Template. 6 - Log the
     * data into Migration Schema. 7 - Call the user-defined method for
     * processing. 9, 10 - Populate the meta data.
     *
     * During the parsing of segment, both column name and corresponding data
     * shall be identified and populated by the rowValue map. Later it shall be
     * utilized based on the requirement as above. The datatype information of
     * the table column is utilized to identify the data type match.
     *
     *************************************************
     */
    public void executeProcessType() throws Exception {
        insertedCount++;
        metaDataMap.put("current_row_count", insertedCount);

        processData(dbRowValues.get(currentPath));

        if ("html".equalsIgnoreCase(inboundType)) {
            String insertSegContents = (String) objectCache.get(currentPath).get("TemplateDesign");
            createSegDesign(insertSegContents, dbRowValues.get(currentPath));
        } else if ("1".equalsIgnoreCase(processType) || "2".equalsIgnoreCase(processType)) {

            PreparedStatement pstmt = insertStatement;

            if (pstmt == null) {
                throw new Exception("Unexpected value of pstmt. pstmt value is null");
            }

            if (hasPstmt) {
                hasPstmt = false;
            }

            boolean isUniqueConstraint = false;
            int initialPos = 0;
            int rowSize = rowValues2.size();
            if (segmentName.equalsIgnoreCase(ConnectionUtil.DEBUG_MIG_TABLE)) {
                logger.log(Level.INFO, new StringBuilder().append(" DEBUG MMM: ").append(rowValues2).append(", size=  ").append(rowValues2.size()).toString());
            }
            int i = 0;
            String value = "";
            Integer dataTypeInt = null;
            try {

                for (i = initialPos; i < rowSize; i++) {
                    if (freshUpdateStmt) {
                        isUniqueConstraint = !("1".equalsIgnoreCase(primaryKeyInfo.get(i))) && !("2".equalsIgnoreCase(primaryKeyInfo.get(i))) && !("complete".equalsIgnoreCase(backupType)) && !dropTable && freshUpdateStmt;
                    } else if (freshDeleteStmt) {
                        isUniqueConstraint = (("1".equalsIgnoreCase(primaryKeyInfo.get(i))) || ("2".equalsIgnoreCase(primaryKeyInfo.get(i)))) && !("complete".equalsIgnoreCase(backupType)) && !dropTable && freshDeleteStmt;
                    }

                    value = rowValues2.get(i);

                    if (isUniqueConstraint && "7".equals(displayType)) {
                        if (i == 0) {
                            lastColumn = "";
                        }
                        lastColumn = lastColumn + "," + value;
                    }

                    dataTypeInt = indexValues.get(i);

                    if (value != null) {
                        if (value.trim().length() == 0 && databaseType != 2) {
                            value = null;
                        } else if (value.trim().length() == 0 && dataTypeInt != charDataType && databaseType == 2) {
                            value = null;
                        }

                        String valBeforeTrim = value;
                        if (level == 1) {
                            valBeforeTrim = value;
                            if ("null".equalsIgnoreCase(valBeforeTrim)) {
                                valBeforeTrim = null;
                            } else if ("#SP#".equalsIgnoreCase(valBeforeTrim)) {
                                valBeforeTrim = " ";
                            } else if ("#EM#".equalsIgnoreCase(valBeforeTrim)) {
                                valBeforeTrim = "";
                            }
                        }
                        value = valBeforeTrim;
                    }

                    if (dataTypeInt == intDataType) {

                        if (value == null) {
                            pstmt.setNull(i + 1, Types.INTEGER);
                            if (isUniqueConstraint) {
                                updateStatement.setNull(initialPos + 1, Types.INTEGER);
                            }
                        } else {
                            int valInt = Integer.parseInt(value.trim());
                            pstmt.setInt(i + 1, valInt);
                            if (isUniqueConstraint) {
                                updateStatement.setInt(initialPos + 1, valInt);
                            }
                        }
                    } else if (dataTypeInt == charDataType) {
                        if (value == null) {
                            pstmt.setNull(i + 1, Types.VARCHAR);
                            if (isUniqueConstraint) {
                                updateStatement.setNull(initialPos + 1, Types.VARCHAR);
                            }
                        } else {
                            if (isDebugEnabled && (value.length() > Integer.parseInt(dbDataSizes.get(i)))) {
                                throw new Exception(new StringBuilder().append("value exists its length for the column ").append(dbColumns.get(i)).append(" for the value").append(value).append(" expected size").append(dbDataSizes.get(i)).toString());
                            }
                            if (value.length() > 4000) {
                                value = value.substring(0, 3999);
                            }
                            pstmt.setString(i + 1, value);
                            if (isUniqueConstraint) {
                                updateStatement.setString(initialPos + 1, value);
                            }
                        }
                    } else if (dataTypeInt == dateDataType) {

                        if (value == null) {
                            pstmt.setNull(i + 1, Types.DATE);
                            if (isUniqueConstraint) {
                                updateStatement.setNull(initialPos + 1, Types.DATE);
                            }
                        } else {
                            if (value.length() >= 19) {
                                value = value.substring(0, 19);
                            }

                            if (value.indexOf("T", 0) >= 0) {
                                value = tokenPattern.matcher(value).replaceAll(" ");
                            }

                            SimpleDateFormat simpleDFormat = null;
                            if (value.length() <= 10) {
                                if (value.indexOf('-') > 0) {
                                    simpleDFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
                                } else {
                                    simpleDFormat = new SimpleDateFormat("yyyy/MM/dd", Locale.ENGLISH);
                                }
                            } else {
                                if (value.indexOf('-') > 0) {
                                    simpleDFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
                                } else {
                                    simpleDFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss", Locale.ENGLISH);
                                }
                            }
                            Date d1 = simpleDFormat.parse(value);
                            java.sql.Date datestamp = new java.sql.Date(d1.getTime());
                            pstmt.setDate(i + 1, datestamp);
                            if (isUniqueConstraint) {
                                updateStatement.setDate(initialPos + 1, datestamp);
                            }
                        }

                    } else if (dataTypeInt == numericDataType) {
                        if (value == null) {
                            pstmt.setNull(i + 1, Types.DOUBLE);
                            if (isUniqueConstraint) {
                                updateStatement.setNull(initialPos + 1, Types.DOUBLE);
                            }
                        } else {
                            double valInt = Double.parseDouble(value);
                            pstmt.setDouble(i + 1, valInt);
                            if (isUniqueConstraint) {
                                updateStatement.setDouble(initialPos + 1, valInt);
                            }
                        }
                    } else if (dataTypeInt == dateTimeDataType) {
                        if (value == null) {
                            pstmt.setNull(i + 1, Types.TIMESTAMP);
                        } else {
                            if (value.length() >= 19) {
                                value = value.substring(0, 19);
                            }

                            if (value.indexOf("T", 0) >= 0) {
                                value = tokenPattern.matcher(value).replaceAll(" ");
                            }

                            SimpleDateFormat simpleDFormat = null;
                            if (value.length() <= 10) {
                                if (value.indexOf('-') > 0) {
                                    simpleDFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
                                } else {
                                    simpleDFormat = new SimpleDateFormat("yyyy/MM/dd", Locale.ENGLISH);
                                }
                            } else {
                                if (value.indexOf('-') > 0) {
                                    simpleDFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
                                } else {
                                    simpleDFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss", Locale.ENGLISH);
                                }
                            }
                            Date d1 = simpleDFormat.parse(value);
                            Timestamp datestamp = new Timestamp(d1.getTime());

                            pstmt.setTimestamp(i + 1, datestamp);
                            if (isUniqueConstraint) {
                                updateStatement.setTimestamp(initialPos + 1, datestamp);
                            }
                        }
                    } else if (dataTypeInt == stateError) {
                        if (value == null) {
                            pstmt.setNull(i + 1, Types.VARCHAR);
                        } else {
                            if (databaseType == 4) {
                                Clob clob = DB2LobFactory.createClob(value);
                                pstmt.setClob(i + 1, clob);
                                if (isUniqueConstraint) {
                                    updateStatement.setClob(initialPos + 1, clob);
                                }
                            } else {
                                pstmt.setString(i + 1, value);
                                if (isUniqueConstraint) {
                                    updateStatement.setString(initialPos + 1, value);
                                }
                            }
                        }
                    } else {
                        throw new Exception(new StringBuilder().append("Unexpected datatype - ").append(dataTypeInt).toString());
                    }
                    if (isUniqueConstraint) {
                        initialPos = initialPos + 1;
                    }
                } // End of For loop for all the column values
                if (updateStatement != null) {
                    if ("7".equals(displayType)) {
                        if (!lastSql.equals(lastColumn)) {
                            updateStatement.addBatch();
                            lastSql = lastColumn;
                        }
                    } else {
                        updateStatement.addBatch();
                    }
                }
                if (pstmt != null) {
                    pstmt.addBatch();
                }
            } catch (Exception e) {
                logger.log(Level.SEVERE, "Exception", e);
                logger.log(Level.INFO, new StringBuilder().append("Exception while processing the row values : ").append(rowValues2).toString());
                logger.log(Level.INFO, new StringBuilder().append("===========ROW NUMBER=========").append(insertedCount).append("=========== value =========:").append(value).append(":== position ====:").append(i).append(" dt type").append(dataTypeInt).append(":=============column :").append(dbColumns.get(i)).toString());
                throw new Exception(new StringBuilder().append("Exception while processing the row values :column : ").append(ciColumns.get(i)).append(" :Row Number : ").append(insertedCount).append(":value : ").append(value).toString());
            }

            nodeCounter++;
            if (nodeCounter == maxQueryArraySize) {
                flushBatches();
                nodeCounter = 0;
            }

            contentBuffer.setLength(0);

        } else if ("3".equalsIgnoreCase(processType) || "4".equalsIgnoreCase(processType)) {
            Template prepareMacro = (Template) queryTemplates.get(currentPath);

            CommInboundMacroUtil inboundMacroUtil = new CommInboundMacroUtil(connection, 1000, config.get("ib_log_id"));
            webMacroContext.put("SAPMacroUtil", inboundMacroUtil);
            String query;
            try {
                query = prepareMacro.evaluateAsString(webMacroContext);
            } catch (Exception e) {
                String exceptionMsg = e.getMessage();
                String reason = "";
                if (exceptionMsg.contains("util.InboundMacroUtil.throwException")) {
                    int startIndx = exceptionMsg.indexOf("Failure Reason :");
                    int endIndx = exceptionMsg.indexOf(" at unknown");
                    if (startIndx > 0 && endIndx > 0) {
                        reason = exceptionMsg.substring(startIndx, endIndx);
                    }
                }
                throw new Exception(reason);
            }

            if ("3".equalsIgnoreCase(processType)) {
                DatabaseUtil.executeQuery(connection, query);
            }
        } else if ("6".equalsIgnoreCase(processType)) {
            String segmentId = columnMetaData.get(currentPath).get("segInfo").get(7);
            config.put("out_current_segment_id", segmentId);
            CommInboundUtil.executeMigration(connection, connection, config, config.get("inbound_master_id"), "", dbRowValues.get(currentPath), metaDataMap, "mig");

        } else if ("7".equalsIgnoreCase(processType)) {
            String userProcessName = columnMetaData.get(currentPath).get("segInfo").get(0);

            if ("3".equalsIgnoreCase(formatVersion)) {
                hasMetaData = true;
                if (metaData == null) {
                    metaData = new HashMap<>();
                }
                String segmentId = columnMetaData.get(currentPath).get("segInfo").get(7);
                metaData.put("SegmentId", segmentId);
                metaData.put("MasterId", config.get("inbound_master_id"));
                logger.log(Level.INFO, new StringBuilder().append("MasterId::::::::::::::::::::::::").append(config.get("inbound_master_id")).append("SegmentId::::::::::::::::").append(segmentId).toString());
            }

            try {
                doProcessUserDefined(userProcessName, connection, dbRowValues.get(currentPath), metaData);
            } catch (Exception ex) {
                logger.log(Level.SEVERE, "Exception", ex);
                throw ex;
            }
        } else if ("9".equalsIgnoreCase(processType)) {
            metaData.put(rowValues2.get(0), rowValues2.get(1));
            hasMetaData = true;
        } else if ("10".equalsIgnoreCase(processType)) {
            int startIndx = 0;
            int endIndx = rowValues2.size();

            logger.log(Level.INFO, new StringBuilder().append(" meta data type 10 DEBUG MMM: ").append(rowValues2).append(",").append(rowValues2.size()).toString());

            hasMetaData = true;
            for (int i = startIndx; i < endIndx; i++) {
                metaData.put(dbColumns.get(i), rowValues2.get(i));
            }
        }
    }

    public void endProcess() throws Exception {

        Iterator<String> itr = columnMetaData.keySet().iterator();

        while (itr.hasNext()) {
            String trdPath = itr.next();
            indexValues = new ArrayList<>();
            columnDatatypes = new ArrayList<>();

            dbColumns = columnMetaData.get(trdPath).get("dbColumn");
            dbDataTypes = columnMetaData.get(trdPath).get("dbDataType");
            dbDataSizes = columnMetaData.get(trdPath).get("dbDataSize");
            String tabelName = columnMetaData.get(trdPath).get("segInfo").get(1);
            String currentTran = columnMetaData.get(trdPath).get("segInfo").get(2);
            displayType = columnMetaData.get(trdPath).get("segInfo").get(5);

            if (("1".equalsIgnoreCase(currentTran) || "2".equalsIgnoreCase(currentTran))) {
                if ("2".equalsIgnoreCase(displayType)) {
                    if ("complete".equals(backupType)) {
                        config.put("md_bkpType", "complete1");
                        String deleteQuery = "delete from " + tabelName + " where HQ_TIMESTAMP_ID<" + config.get("AHD_TRAN_ID") + "  " + config.get("retail_filter");
                        DatabaseUtil.executeQuery(connection, deleteQuery);
                    }
                }
            }
        }
    }

    public static boolean doProcessUserDefined(String userProcessName, Connection con, HashMap<String, String> colMetaMap, HashMap<String, String> passedMetaMap) throws Exception {
        String[] parm = userProcessName.split(",");
        String className = parm[0];
        String methodName = parm[1];

        try {

            if (parm.length > 2) {
                Class[] parameterTypes = new Class[parm.length - 2];
                Object[] parameterValue = new Object[parm.length - 2];
                for (int i = 2; i < parm.length; i++) {
                    parameterTypes[i - 2] = String.class;
                    parameterValue[i - 2] = new String(parm[i]);
                }
                ERPUtil.CallCustomDataProcessor(className, methodName, parameterTypes, parameterValue, con, colMetaMap, passedMetaMap);
            } else {
                Class[] parameterTypes = new Class[0];
                Object[] parameterValue = new Object[0];
                ERPUtil.CallCustomDataProcessor(className, methodName, parameterTypes, parameterValue, con, colMetaMap, passedMetaMap);
            }

        } catch (Exception ex) {
            logger.log(Level.SEVERE, "Exception", ex);
            throw ex;
        }
        return false;
    }
    private static final Pattern tokenPattern = Pattern.compile("T");

    private void flushBatches() throws Exception {

        if (hasPstmt) {
            return;
        }

        if (updateStatement != null) {
            try {
                updateStatement.executeBatch();
            } catch (Exception ex) {
                logger.log(Level.INFO, "Problem in AHDXmlconvertor.queryExecute() pstmt_pre_execute ...");
                logger.log(Level.INFO, new StringBuilder().append("pstmt_pre_execute=").append(updateStatement).toString());
                DBUtil.analyzeSQLException(connection, ex);
                throw ex;
            }
        }

        try {
            insertStatement.executeBatch();
        } catch (Exception ex) {
            logger.log(Level.INFO, "Problem in AHDXmlconvertor.queryExecute() ....");
            logger.log(Level.INFO, new StringBuilder().append("pstmt_query=").append(pstmtQuery).toString());
            DBUtil.analyzeSQLException(connection, ex);
            throw ex;
        }

        if (segmentName.equalsIgnoreCase(ConnectionUtil.DEBUG_MIG_TABLE)) {
            logger.log(Level.INFO, new StringBuilder().append(" batch execute for the table****************").append(segmentName).append(" records inserted  ::").append(insertedCount).toString());
        }
        hasPstmt = true;
    }
}
