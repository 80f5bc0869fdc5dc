/*
 * Saves one transaction by running save steps configured in gft_save_queries for a transaction
 * number and an operation. saveData runs header steps ('H'), then detail steps for each grid row,
 * then footer steps ('F'). Each step is dispatched by its TYPE: CLS calls a TransSaveInterface
 * class loaded by name, AUD calls a TranAuditSaveInterface class, CPY copies values into
 * resultData, and any other type runs SQL through runStatement. Values are named "PREFIX.NAME":
 * RESULT reads the shared resultData map, CONST is a literal, and a grid prefix reads a field at
 * the column index that getConstants loads. Prepared statements are created by the loader methods
 * and closed in saveData's finally block.
 */
package com.rennero.raymedi.common.util;

import com.rennero.raymedi.common.api.TranAuditSaveInterface;
import com.rennero.raymedi.common.api.TransSaveInterface;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

public class TransSaveUtil {

    private static Logger logger = Logger.getLogger("TransSaveUtil.class");
    static {
        new Object();
    }
    /**
     * Step-class instance for CLS steps. It is reset to null at the start of each detail grid and
     * after the detail phase, so within one grid it is created once and reused for every row.
     */
    private TransSaveInterface detailSaver = null;
    /**
     * Audit implementation for the current AUD step. A new instance is created for every AUD step,
     * and TransAudUtil is used when CLASS_NAME is null or empty.
     */
    private TranAuditSaveInterface auditSaver = null;

    /**
     * Runs the header, detail and footer phases in that order on the caller's connection, and
     * issues no commit or rollback itself. dumpAllDetailMap is both input (grid name to field list
     * or row lists) and output. Returns true after replacing the map's contents with resultData.
     * On failure it returns false, leaving either an "Error" entry or the merged resultData in the
     * map.
     */
    public boolean saveData(Connection con, int transNo, String operation, HashMap dumpAllDetailMap) {

        ArrayList headerQueries = null;
        HashMap detailQueries = null;
        ArrayList footerQueries = null;
        try {
            // Maps "GRID.NAME" to a column index. Every reference below that is neither RESULT nor
            // CONST is resolved through it.
            HashMap allConstants = getConstants(con, transNo);
            // Collects RESULT.* values written by QRY steps, CPY steps and step classes. Later
            // steps read these values, and on success the map becomes the caller's output.
            HashMap resultData = new HashMap();
            String dataName;
            String condValue;
            String loopThro, queryType;
            ArrayList otherDetailArr;
            // Grid names that have detail steps, in the order of their first configured step.
            ArrayList detailNameArr = getDetailName(con, transNo, operation);

            // Header steps ordered by gsq_order. Each map carries TYPE, the condition fields, and
            // either a prepared STMT or a QRYSTMT template.
            headerQueries = getHeaderFooterQueries(con, transNo, "H", operation); // header queries
            for (int i = 0; i < headerQueries.size(); i++) {
                HashMap headerData = (HashMap) headerQueries.get(i);
                dataName = (String) headerData.get("COND_NAME");
                condValue = (String) headerData.get("COND_VALUE");
                loopThro = (String) headerData.get("LT_NAME");
                queryType = (String) headerData.get("TYPE");
                // A step with a condition name runs only when the resolved value equals
                // COND_VALUE. A step without one runs unconditionally.
                if (dataName != null && !dataName.equals("")) {
                    String checkValueOf = "";
                    String dataLoop = dataName.split("\\.")[0];
                    // For a CONST condition the compared value is COND_VALUE itself, so the
                    // equality test passes and the step always runs.
                    if (dataLoop.equals("CONST")) {
                        checkValueOf = condValue;
                    } else if (dataLoop.equals("RESULT")) {
                        checkValueOf = (String) resultData.get(dataName);
                    } else {
                        otherDetailArr = (ArrayList) dumpAllDetailMap.get(loopThro);
                        checkValueOf = (String) otherDetailArr.get((Integer) allConstants.get(dataName));
                    }
                    if (checkValueOf.equals(condValue)) {
                        // Dispatch by TYPE: CLS delegates to a class loaded by name, AUD to an
                        // audit class, CPY copies values into resultData, and every other type
                        // runs SQL.
                        if (queryType.equals("CLS")) {
                            // A new instance is created for every header CLS step. It receives the
                            // prepared STMT (absent when the step has WCOND fields or no query
                            // text) and no current row.
                            detailSaver = (TransSaveInterface) Class.forName((String) headerData.get("CLASS_NAME")).newInstance();
                            if (!detailSaver.saveDetail(con, (PreparedStatement) headerData.get("STMT"), allConstants, dumpAllDetailMap, null, (String) headerData.get("PARAM"), resultData, transNo)) {
                                logger.log(Level.INFO, "class = " + headerData.get("CLASS_NAME") + " returns false ... (Code: 1)");
                                // Merging resultData lets the caller see values the step class
                                // placed there before returning false.
                                dumpAllDetailMap.putAll(resultData);
                                return false;
                            }
                        } else if (queryType.equals("AUD")) {
                            if (headerData.get("CLASS_NAME") != null && headerData.get("CLASS_NAME").toString().length() > 0) {
                                auditSaver = (TranAuditSaveInterface) Class.forName((String) headerData.get("CLASS_NAME")).newInstance(); // If class name is empty defaultly calling TransAudUtil class
                            } else {
                                auditSaver = (TranAuditSaveInterface) Class.forName("com.rennero.raymedi.common.util.TransAudUtil").newInstance();
                            }
                            if (!auditSaver.saveAudDetail(transNo, con, queryType, headerData, loopThro, dumpAllDetailMap, resultData, allConstants, operation, (String) headerData.get("AUD_PARAM"), (String) headerData.get("AUD_PARAM_DESC"))) {
                                dumpAllDetailMap.put("Error", "Error in Audit Posting");
                                return false;
                            }
                        } else if (queryType.equals("CPY")) {
                            copyFields(queryType, headerData, "", null, dumpAllDetailMap, resultData, allConstants);
                        } else {
                            runStatement(con, queryType, headerData, "", null, dumpAllDetailMap, resultData, allConstants);
                        }
                    }
                } else { // if dataName is empty
                    if (queryType.equals("CLS")) {
                        detailSaver = (TransSaveInterface) Class.forName((String) headerData.get("CLASS_NAME")).newInstance();
                        if (!detailSaver.saveDetail(con, (PreparedStatement) headerData.get("STMT"), allConstants, dumpAllDetailMap, null, (String) headerData.get("PARAM"), resultData, transNo)) {
                            logger.log(Level.INFO, "class = " + headerData.get("CLASS_NAME") + " returns false ... (Code: 2)");
                            dumpAllDetailMap.putAll(resultData);
                            return false;
                        }
                    } else if (queryType.equals("AUD")) {
                        if (headerData.get("CLASS_NAME") != null && headerData.get("CLASS_NAME").toString().length() > 0) {
                            auditSaver = (TranAuditSaveInterface) Class.forName((String) headerData.get("CLASS_NAME")).newInstance(); // If class name is empty defaultly calling TransAudUtil class
                        } else {
                            auditSaver = (TranAuditSaveInterface) Class.forName("com.rennero.raymedi.common.util.TransAudUtil").newInstance();
                        }
                        if (!auditSaver.saveAudDetail(transNo, con, queryType, headerData, loopThro, dumpAllDetailMap, resultData, allConstants, operation, (String) headerData.get("AUD_PARAM"), (String) headerData.get("AUD_PARAM_DESC"))) {
                            dumpAllDetailMap.put("Error", "Error in Audit Posting");
                            return false;
                        }
                    } else if (queryType.equals("CPY")) {
                        copyFields(queryType, headerData, "", null, dumpAllDetailMap, resultData, allConstants);
                    } else {
                        runStatement(con, queryType, headerData, "", null, dumpAllDetailMap, resultData, allConstants);
                    }
                }
            }
            // Detail phase: each grid's rows are walked one by one. For each row, every distinct
            // condition of that grid selects a group of steps to run.
            int detailSize = detailNameArr.size();
            for (int j = 0; j < detailSize; j++) {
                String detailName = (String) detailNameArr.get(j);
                ArrayList detailQueryHdrs = getQueryHeaders(con, transNo, operation, detailName);
                // Because the saver is cleared here, the first CLS step of this grid creates the
                // instance. That instance then serves every later CLS step of the grid, whatever
                // its CLASS_NAME.
                detailSaver = null;
                // Statements prepared for the previous grid are closed before this grid's
                // statements are prepared; the last grid's are closed in finally. On the first
                // pass the argument is null and nothing is closed.
                closePreparedStatements(detailQueries);
                // Keyed both by "COND.VALUE" (a list of "TYPE_ORDER" tags) and by
                // "COND.VALUE_TYPE_ORDER" (a step map).
                detailQueries = getQueries(con, transNo, "D", operation, detailName);

                ArrayList detailArr = (ArrayList) dumpAllDetailMap.get(detailName);
                // A grid that has steps but no rows in the input map is skipped.
                if (detailArr != null) {
                    for (int k = 0; k < detailArr.size(); k++) {
                        ArrayList tDetail = (ArrayList) detailArr.get(k);
                        for (int i = 0; i < detailQueryHdrs.size(); i++) {
                            HashMap detailData = (HashMap) detailQueryHdrs.get(i);
                            dataName = (String) detailData.get("COND_NAME");
                            loopThro = (String) detailData.get("LT_NAME");

                            String checkValueOf = "";
                            // For CONST.X the compared value is X, so the lookup key becomes
                            // "CONST.X.X". That key matches steps stored with condition name
                            // CONST.X and value X.
                            if (dataName != null && !dataName.equals("") && dataName.split("\\.")[0].equals("CONST")) {
                                checkValueOf = dataName.split("\\.")[1];
                            } else if (dataName != null && !dataName.equals("") && dataName.split("\\.")[0].equals("RESULT")) {
                                checkValueOf = (String) resultData.get(dataName);
                            }
                            String finValueOf;
                            // An empty value means the condition names a grid field. Its column
                            // index comes from allConstants. The value is read from the current
                            // row when LT_NAME is this grid, and otherwise from the list stored
                            // under LT_NAME.
                            if (checkValueOf.equals("")) {
                                int sNo = (Integer) allConstants.get(dataName);
                                if (detailName.equals(loopThro)) {// if Loop Thro = current grid
                                    finValueOf = (String) tDetail.get(sNo);
                                } else {
                                    otherDetailArr = (ArrayList) dumpAllDetailMap.get(loopThro); // get details
                                    finValueOf = (String) otherDetailArr.get(sNo); // get value from detail
                                }
                            } else {
                                finValueOf = checkValueOf;
                            }
                            // Example: condition ITEM.TYPE with row value "S" gives "ITEM.TYPE.S".
                            // When no steps were stored for that value, this row runs nothing for
                            // this condition.
                            String finDataName = dataName + "." + finValueOf; //finDataName - condition name + "." + value
                            ArrayList al = (ArrayList) detailQueries.get(finDataName);   // Header Specific SQL
                            if (al != null) {
                                // Tags within a group are in gsq_order, so the group's steps run
                                // in that order for this row.
                                for (int j1 = 0; j1 < al.size(); j1++) {
                                    String oType = (String) al.get(j1);
                                    HashMap detailData1 = (HashMap) detailQueries.get(finDataName + "_" + oType); // one of the sql query
                                    queryType = (String) detailData1.get("TYPE");
                                    if (queryType.equals("CLS")) {
                                        if (detailSaver == null) {
                                            detailSaver = (TransSaveInterface) Class.forName((String) detailData1.get("CLASS_NAME")).newInstance(); //Creating object by class name.
                                        }
                                        // Unlike header and footer steps, the current row is
                                        // passed so the step class can read or change its fields.
                                        if (!detailSaver.saveDetail(con, (PreparedStatement) detailData1.get("STMT"), allConstants, dumpAllDetailMap, tDetail, (String) detailData1.get("PARAM"), resultData, transNo)) {
                                            logger.log(Level.INFO, "class = " + detailData1.get("CLASS_NAME") + " returns false ... (Code: 3)");
                                            dumpAllDetailMap.putAll(resultData);

                                            return false;
                                        }
                                    } else if (queryType.equals("AUD")) {
                                        if (detailData1.get("CLASS_NAME") != null && detailData1.get("CLASS_NAME").toString().length() > 0) {
                                            auditSaver = (TranAuditSaveInterface) Class.forName((String) detailData1.get("CLASS_NAME")).newInstance(); // If class name is empty defaultly calling TransAudUtil class
                                        } else {
                                            auditSaver = (TranAuditSaveInterface) Class.forName("com.rennero.raymedi.common.util.TransAudUtil").newInstance();
                                        }
                                        // Detail AUD steps receive the "TYPE_ORDER" tag as their
                                        // type argument, while header and footer steps pass the
                                        // bare TYPE.
                                        if (!auditSaver.saveAudDetail(transNo, con, oType, detailData1, loopThro, dumpAllDetailMap, resultData, allConstants, operation, (String) detailData1.get("AUD_PARAM"), (String) detailData1.get("AUD_PARAM_DESC"))) {
                                            dumpAllDetailMap.put("Error", "Error in Audit Posting");
                                            return false;
                                        }
                                    } else if (queryType.equals("CPY")) {
                                        // Detail CPY and SQL steps get the grid name and the row,
                                        // so references with this grid's prefix read from and
                                        // write to the current row.
                                        copyFields(oType, detailData1, detailName, tDetail, dumpAllDetailMap, resultData, allConstants);
                                    } else {
                                        runStatement(con, queryType, detailData1, detailName, tDetail, dumpAllDetailMap, resultData, allConstants);
                                    }
                                }
                            }
                        }
                    }
                }
            } // Details

            // Reset so the footer does not reuse the last detail instance; each footer CLS step
            // creates its own.
            detailSaver = null;

            // Footer steps run after all grids, with the same condition rules as the header.
            footerQueries = getHeaderFooterQueries(con, transNo, "F", operation);
            if (footerQueries != null) {
                for (int i = 0; i < footerQueries.size(); i++) {
                    HashMap footerData = (HashMap) footerQueries.get(i);
                    dataName = (String) footerData.get("COND_NAME");
                    condValue = (String) footerData.get("COND_VALUE");
                    loopThro = (String) footerData.get("LT_NAME");
                    queryType = (String) footerData.get("TYPE");
                    if (dataName != null && !dataName.equals("")) {
                        String checkValueOf = "";
                        String dataLoop = dataName.split("\\.")[0];
                        if (dataLoop.equals("CONST")) {
                            checkValueOf = condValue;
                        } else if (dataLoop.equals("RESULT")) {
                            checkValueOf = (String) resultData.get(dataName);
                        } else {
                            otherDetailArr = (ArrayList) dumpAllDetailMap.get(loopThro);
                            checkValueOf = (String) otherDetailArr.get((Integer) allConstants.get(dataName));
                        }
                        if (checkValueOf.equals(condValue)) {
                            if (queryType.equals("CLS")) {
                                detailSaver = (TransSaveInterface) Class.forName((String) footerData.get("CLASS_NAME")).newInstance();
                                if (!detailSaver.saveDetail(con, (PreparedStatement) footerData.get("STMT"), allConstants, dumpAllDetailMap, null, (String) footerData.get("PARAM"), resultData, transNo)) {
                                    logger.log(Level.INFO, "class = " + footerData.get("CLASS_NAME") + " returns false ... (Code: 4)");
                                    dumpAllDetailMap.putAll(resultData);
                                    return false;
                                }
                            } else if (queryType.equals("AUD")) {
                                if (footerData.get("CLASS_NAME") != null && footerData.get("CLASS_NAME").toString().length() > 0) {
                                    auditSaver = (TranAuditSaveInterface) Class.forName((String) footerData.get("CLASS_NAME")).newInstance(); // If class name is empty defaultly calling TransAudUtil class
                                } else {
                                    auditSaver = (TranAuditSaveInterface) Class.forName("com.rennero.raymedi.common.util.TransAudUtil").newInstance();
                                }
                                if (!auditSaver.saveAudDetail(transNo, con, queryType, footerData, loopThro, dumpAllDetailMap, resultData, allConstants, operation, (String) footerData.get("AUD_PARAM"), (String) footerData.get("AUD_PARAM_DESC"))) {
                                    dumpAllDetailMap.put("Error", "Error in Audit Posting");
                                    return false;
                                }
                            } else if (queryType.equals("CPY")) {
                                copyFields(queryType, footerData, "", null, dumpAllDetailMap, resultData, allConstants);
                            } else {
                                runStatement(con, queryType, footerData, "", null, dumpAllDetailMap, resultData, allConstants);
                            }
                        }
                    } else {
                        if (queryType.equals("CLS")) {
                            detailSaver = (TransSaveInterface) Class.forName((String) footerData.get("CLASS_NAME")).newInstance();
                            if (!detailSaver.saveDetail(con, (PreparedStatement) footerData.get("STMT"), allConstants, dumpAllDetailMap, null, (String) footerData.get("PARAM"), resultData, transNo)) {
                                logger.log(Level.INFO, "class = " + footerData.get("CLASS_NAME") + " returns false ... (Code: 5)");
                                dumpAllDetailMap.putAll(resultData);
                                return false;
                            }
                        } else if (queryType.equals("AUD")) {
                            if (footerData.get("CLASS_NAME") != null && footerData.get("CLASS_NAME").toString().length() > 0) {
                                auditSaver = (TranAuditSaveInterface) Class.forName((String) footerData.get("CLASS_NAME")).newInstance(); // If class name is empty defaultly calling TransAudUtil class
                            } else {
                                auditSaver = (TranAuditSaveInterface) Class.forName("com.rennero.raymedi.common.util.TransAudUtil").newInstance();
                            }
                            if (!auditSaver.saveAudDetail(transNo, con, queryType, footerData, loopThro, dumpAllDetailMap, resultData, allConstants, operation, (String) footerData.get("AUD_PARAM"), (String) footerData.get("AUD_PARAM_DESC"))) {
                                dumpAllDetailMap.put("Error", "Error in Audit Posting");
                                return false;
                            }
                        } else if (queryType.equals("CPY")) {
                            copyFields(queryType, footerData, "", null, dumpAllDetailMap, resultData, allConstants);
                        } else {
                            runStatement(con, queryType, footerData, "", null, dumpAllDetailMap, resultData, allConstants);
                        }
                    }
                } // Queries
            }
            // On success the input map is emptied and refilled with resultData, so the caller
            // reads the produced RESULT.* values from the same map it passed in.
            dumpAllDetailMap.clear();
            dumpAllDetailMap.putAll(resultData);
            return true;
        } catch (Exception e) {
            dumpAllDetailMap.put("Error", e.getMessage()); // Setting Error key to report the failure to the caller.
            logger.log(Level.INFO, "Exception", e);
            // After logging, the exception is passed to DBUtil for analysis. Failure is reported
            // to the caller through the return value and the "Error" entry, not by throwing.
            DBUtil.analyzeSQLException(con, e);
            return false;
        } finally {
            // Closing runs on every exit path. A failure while closing is only logged, so the
            // return value chosen above is kept.
            try {
                closePreparedStatements(headerQueries);
                closePreparedStatements(detailQueries);
                closePreparedStatements(footerQueries);
            } catch (Exception e) {
                logger.log(Level.INFO, "Exception", e);
            }
        }
    }

    /**
     * Binds and executes one SQL step. Parameters come from PARAM first; when the step has WCOND
     * fields they then come from WCOND_VALUE, where each value may fill several placeholders. A
     * QRY step copies the first result row into the RESULT_NAME targets; any other type runs
     * executeUpdate. PARAM must be non-null, because it is split unconditionally.
     */
    private void runStatement(Connection con, String oType, HashMap sqlDetail, String grid1, ArrayList tDetailArr, HashMap dumpAllDetailMap, HashMap resultData, HashMap allConstants) throws Exception {
        PreparedStatement pstmt = null;
        String pstmtStr = null;
        ArrayList debugPstmtArr = new ArrayList();
        String dataName = (String) sqlDetail.get("PARAM");
        String resultName = (String) sqlDetail.get("RESULT_NAME");
        ResultSet rs = null;
        pstmt = (PreparedStatement) sqlDetail.get("STMT"); //Prepared Statement Object
        String query = (String) sqlDetail.get("QRYSTMT"); // For susbsititue where condition values
        String wcondValue = (String) sqlDetail.get("WCOND_VALUE");
        String wcondSepa = (String) sqlDetail.get("WCOND_SEPA");
        // With a QRYSTMT template the statement is built for this call, so IN lists match the
        // number of values in the current data. Such a statement is closed at the end of this
        // method, not by closePreparedStatements.
        if (query != null) {
            pstmt = getPreparedStatement(con, query,
                    (String) sqlDetail.get("WCOND_FIELDS"),
                    wcondValue,
                    (String) sqlDetail.get("WCOND_OPER"),
                    wcondSepa,
                    grid1,
                    tDetailArr,
                    dumpAllDetailMap,
                    resultData,
                    allConstants);
        }
        int pstmtCount = 1;
        // Number of plain PARAM entries. Indexes at or beyond this number belong to WCOND values.
        int paCount = dataName.split(",").length;
        String wcondSepas[] = null;
        if (query != null) {
            // WCOND values are appended after PARAM so that one loop binds both. wcondSepas[q]
            // holds the separator for the q-th WCOND value, split on ';' as in
            // getPreparedStatement.
            dataName = dataName + "," + wcondValue;
            wcondSepas = wcondSepa.split(";");
        }

        String dataNameFull[] = dataName.split(",");

        for (int i = 0; i < dataNameFull.length; i++) {
            String vf = "";
            // RESULT reads resultData by the full name, and CONST uses NAME literally. The current
            // grid's prefix reads the row at its column index. Another grid's prefix reads that
            // grid's list, and the value stays "" when the grid is absent.
            String dataLoop = dataNameFull[i].split("\\.")[0];
            String dataNameNew = dataNameFull[i].split("\\.")[1];
            if (dataLoop.equals("RESULT")) {
                vf = (String) resultData.get(dataNameFull[i]);
            } else if (dataLoop.equals("CONST")) {
                vf = dataNameNew;
            } else {
                if (dataLoop.equals(grid1)) {
                    vf = (String) tDetailArr.get((Integer) allConstants.get(dataNameFull[i]));
                } else {
                    ArrayList otherDetailArr = (ArrayList) dumpAllDetailMap.get(dataLoop);
                    if (otherDetailArr != null) {
                        vf = (String) otherDetailArr.get((Integer) allConstants.get(dataNameFull[i]));
                    }
                }
            }
            logger.log(Level.INFO, " dataName: " + dataNameFull[i] + " " + vf);
            // Empty values are bound as SQL NULL.
            if (vf != null && vf.equals("")) {
                vf = null;
            }

            // Plain parameters take one placeholder each.
            if (paCount > i) {
                pstmt.setString(pstmtCount, vf);
                pstmtCount = pstmtCount + 1;
                debugPstmtArr.add(vf);
            } else {
                // A WCOND value is split with its own separator, which String.split treats as a
                // regular expression, into one placeholder per piece, the same count
                // getPreparedStatement used. A null value binds one NULL. Example: PARAM
                // "RESULT.ID" and WCOND value "P~Q" with separator "~" bind 1=ID, 2="P", 3="Q".
                int q = i - paCount; // Split condition separator index
                String pstmtArr[] = vf != null ? vf.split(wcondSepas[q]) : new String[]{null};
                for (int o = 0; o < pstmtArr.length; o++) {
                    pstmt.setString(pstmtCount, pstmtArr[o]);
                    pstmtCount = pstmtCount + 1;
                    debugPstmtArr.add(pstmtArr[o]);
                }
            }
        }

        try {
            // Only the first row is read. Later rows are ignored, and when there is no row every
            // target stays unchanged.
            if (oType.equals("QRY")) {
                rs = pstmt.executeQuery();
                if (rs.next()) {
                    String resultFull[] = resultName.split(",");
                    // Result columns map by position to RESULT_NAME entries: column 1 goes to the
                    // first name, column 2 to the second, and so on.
                    for (int i1 = 1; i1 <= resultFull.length; i1++) {
                        logger.log(Level.INFO, resultFull[i1 - 1] + " " + rs.getString(i1));
                        String dataLoop = resultFull[i1 - 1].split("\\.")[0];
                        if (dataLoop.equals("RESULT")) {
                            resultData.put(resultFull[i1 - 1], rs.getString(i1));
                        } else {
                            // Targets other than RESULT write into the current row or into another
                            // grid's list, at the target's column index. A target whose grid is
                            // absent is skipped.
                            if (dataLoop.equals(grid1)) {
                                tDetailArr.set((Integer) allConstants.get(resultFull[i1 - 1]), rs.getString(i1));
                            } else {
                                ArrayList otherDetailArr = (ArrayList) dumpAllDetailMap.get(dataLoop);
                                if (otherDetailArr != null) {
                                    otherDetailArr.set((Integer) allConstants.get(resultFull[i1 - 1]), rs.getString(i1));
                                }
                            }
                        }
                    }
                }
                rs.close();
            } else {
                pstmt.executeUpdate();
            }
        } catch (Exception e) {
            logger.log(Level.INFO, "Problem in execute query: " + query);
            logger.log(Level.INFO, "pstmt=" + pstmt);
            pstmtStr = (String) sqlDetail.get("STMT_DEBUG_QUERY");
            logger.log(Level.INFO, "mDetail=" + sqlDetail);
            logger.log(Level.INFO, "debugPstmtArr=" + debugPstmtArr);
            if (pstmtStr != null) {
                logger.log(Level.INFO, "pstmt parsed = ");
                String debugPstmtArr1[] = new String[debugPstmtArr.size()];
                for (int o = 0; o < debugPstmtArr1.length; o++) {
                    debugPstmtArr1[o] = (String) debugPstmtArr.get(o);
                }
                DebugUtil.printQuery(pstmtStr, debugPstmtArr1);
            }
            if (pstmt != null) {
                pstmt.close();
            }
            throw (e);
        }
        // Only per-call statements are closed here. Prepared STMT objects are reused for later
        // rows and closed by saveData.
        if (query != null) {
            pstmt.close();
        }
    }

    /**
     * Moves values from PARAM references into resultData under the RESULT_NAME at the same
     * position, without touching the database. References resolve as in runStatement, and empty
     * values become null. Example: PARAM "HDR.DATE,CONST.N" with RESULT_NAME "RESULT.D,RESULT.F"
     * stores the HDR date under RESULT.D and "N" under RESULT.F. PARAM entries past the last
     * RESULT_NAME are resolved but dropped.
     */
    public void copyFields(String oType, HashMap sqlDetail, String grid1, ArrayList tdArrayList, HashMap dumpAllDetailMap, HashMap resultData, HashMap allConstants) throws Exception {
        String dataName = (String) sqlDetail.get("PARAM");
        String resultName = (String) sqlDetail.get("RESULT_NAME");
        String s1[] = dataName.split(",");
        String s2[] = resultName.split(",");
        int s1Len = s1.length;
        int s2Len = s2.length;
        for (int i1 = 0; i1 < s1Len; i1++) {
            String vf = "";
            String dataLoop = s1[i1].split("\\.")[0];
            String dataNameNew = s1[i1].split("\\.")[1];
            if (dataLoop.equals("RESULT")) {
                vf = (String) resultData.get(s1[i1]);
            } else if (dataLoop.equals("CONST")) {
                vf = dataNameNew;
            } else {
                if (dataLoop.equals(grid1)) {
                    vf = (String) tdArrayList.get((Integer) allConstants.get(s1[i1]));
                } else {
                    ArrayList otherDetailArr = (ArrayList) dumpAllDetailMap.get(dataLoop);
                    if (otherDetailArr != null) {
                        vf = (String) otherDetailArr.get((Integer) allConstants.get(s1[i1]));
                    }
                }
            }
            logger.log(Level.INFO, " copy fields dataName: " + s1[i1] + " " + vf);
            if (vf != null && vf.equals("")) {
                vf = null;
            }
            if (s2Len > i1) {
                resultData.put(s2[i1], vf);
            }
        }
    }

    /**
     * Builds the "GRID.CONST" to column-index map from TRAN_PROFILE_MAP rows for this transaction
     * and for transaction 0, so entries under 0 apply to every transaction. When both define the
     * same key, the row read last wins. An empty map is logged as severe together with connection
     * details, but it is still returned, so later lookups yield null.
     */
    public HashMap getConstants(Connection conn, int pTransCode) throws Exception {

        HashMap allConstants = new HashMap();
        Statement stmt = conn.createStatement();
        StringBuffer queryBuffer = new StringBuffer(100);
        queryBuffer.append("SELECT TPM_COL_CUST_ORDER,TPM_COL_CONST_NAME,TPM_COL_GRID_NAME FROM TRAN_PROFILE_MAP WHERE TPM_TRANS_ID IN ("+pTransCode+",0) ");

        ResultSet rs = stmt.executeQuery(queryBuffer.toString());
        while (rs.next()) {
            allConstants.put(rs.getString("TPM_COL_GRID_NAME") + "." + rs.getString("TPM_COL_CONST_NAME"), rs.getInt("TPM_COL_CUST_ORDER"));
        }
        if (stmt != null) {
            stmt.close();
        }
        if (rs != null) {
            rs.close();
        }
        if (allConstants.size() == 0) {
            logger.log(Level.INFO, "query=" + queryBuffer);
            Exception e = new Exception("allConstants size is zero. for tranNo=" + pTransCode);
            logger.log(Level.SEVERE, "Check this", e);
            logger.log(Level.INFO, "connecton info = " + DebugUtil.getConnectionDetails(conn));
        }
        return allConstants;
    }

    /**
     * Loads the detail steps of one grid for one phase and operation into a single map with two
     * kinds of keys. "COND.VALUE" maps to the list of "TYPE_ORDER" tags in that group, and
     * "COND.VALUE_TYPE_ORDER" maps to the step's field map. Example: condition ITEM.TYPE, value S,
     * type UPD, order 3 gives "ITEM.TYPE.S" -> ["UPD_3"] and "ITEM.TYPE.S_UPD_3" -> step.
     */
    public HashMap getQueries(Connection conn, int transcode, String loopThro, String operation, String detailName) throws Exception {
        HashMap qryHdrmapSpl = new HashMap();
        StringBuffer queryBuffer = new StringBuffer(100);
        // The combined condition key is built in SQL: database type 2 joins the parts with '+',
        // and other types use nested concat().
        if (ConnectionUtil.databaseType == 2) {
            queryBuffer.append("select gsq_qry_hdr,gsq_qry_param,gsq_qry_type,GSQ_LT_NAME,gsq_loop_thro,(gsq_cond_name+'.'+gsq_cond_value) GSQ_COND_VALUE,GSQ_RESULT_NAME,GSQ_OPERATION,gsq_order,GSQ_WCOND_FIELDS,GSQ_WCOND_VALUE,GSQ_WCOND_OPER,GSQ_SEPARATORS,GSQ_CLASS_NAME,GSQ_AUD_PARAM,GSQ_AUD_PARAM_DESC,GSQ_AUD_FIELD,GSQ_AUD_PRIM_FIELD from gft_save_queries a where gsq_tran_no=" + transcode + " and gsq_loop_thro=? and gsq_operation like ? and gsq_detail_name=? order by gsq_cond_value,gsq_order");
        } else {
            queryBuffer.append("select gsq_qry_hdr,gsq_qry_param,gsq_qry_type,GSQ_LT_NAME,gsq_loop_thro,concat(gsq_cond_name,concat('.',gsq_cond_value)) GSQ_COND_VALUE,GSQ_RESULT_NAME,GSQ_OPERATION,gsq_order,GSQ_WCOND_FIELDS,GSQ_WCOND_VALUE,GSQ_WCOND_OPER,GSQ_SEPARATORS,GSQ_CLASS_NAME,GSQ_AUD_PARAM,GSQ_AUD_PARAM_DESC,GSQ_AUD_FIELD,GSQ_AUD_PRIM_FIELD from gft_save_queries a where gsq_tran_no=" + transcode + " and gsq_loop_thro=? and gsq_operation like ? and gsq_detail_name=? order by gsq_cond_value,gsq_order");
        }
        PreparedStatement stmt = conn.prepareStatement(queryBuffer.toString());
        stmt.setString(1, loopThro);
        // The operation matches as a substring, so a row whose GSQ_OPERATION is "ADD,EDIT" applies
        // to both "ADD" and "EDIT".
        stmt.setString(2, "%" + operation + "%");
        stmt.setString(3, detailName);
        ResultSet rs = stmt.executeQuery();
        HashMap tquery;
        String condValue = "";
        ArrayList fqueryarr = null;
        while (rs.next()) {

            // Grouping relies on rows with the same condition key arriving together. When the key
            // changes, the finished list is stored and a new one is started.
            if (!condValue.equals(rs.getString("GSQ_COND_VALUE"))) {
                if (fqueryarr != null) {
                    qryHdrmapSpl.put(condValue, fqueryarr);
                }
                condValue = rs.getString("GSQ_COND_VALUE");
                fqueryarr = new ArrayList();
            }
            tquery = new HashMap();
            tquery.put("HDR", DatabaseUtil.evaluateQuery(rs.getString("GSQ_QRY_HDR"))); // contains entire query
            String wcondFields = rs.getString("GSQ_WCOND_FIELDS");
            // Steps with WCOND fields keep the raw text as QRYSTMT, to be built on each run. Other
            // steps with non-empty query text get a prepared STMT now, plus the text itself for
            // printing on error.
            if ((wcondFields != null) && (!wcondFields.equals(""))) {
                tquery.put("QRYSTMT", DatabaseUtil.evaluateQuery(rs.getString("GSQ_QRY_HDR")));   // If wherecondition fields variable contains values. setting query to "QRYSTMT" key.
            } else {
                if ((rs.getString("GSQ_QRY_HDR") != null) && (!rs.getString("GSQ_QRY_HDR").equals(""))) {
                    String queryHeader = ConnectionUtil.queryOptimisation(DatabaseUtil.evaluateQuery(rs.getString("GSQ_QRY_HDR")));
                    tquery.put("STMT", conn.prepareStatement(queryHeader));
                    tquery.put("STMT_DEBUG_QUERY", queryHeader);
                }
            }
            tquery.put("PARAM", rs.getString("GSQ_QRY_PARAM") != null ? DatabaseUtil.evaluateQuery(rs.getString("GSQ_QRY_PARAM")).trim() : null);
            tquery.put("RESULT_NAME", rs.getString("GSQ_RESULT_NAME"));
            tquery.put("OPERATION", rs.getString("GSQ_OPERATION"));
            tquery.put("WCOND_FIELDS", rs.getString("GSQ_WCOND_FIELDS"));
            tquery.put("WCOND_VALUE", rs.getString("GSQ_WCOND_VALUE"));
            tquery.put("WCOND_OPER", rs.getString("GSQ_WCOND_OPER"));
            tquery.put("WCOND_SEPA", rs.getString("GSQ_SEPARATORS"));
            tquery.put("CLASS_NAME", rs.getString("GSQ_CLASS_NAME"));
            tquery.put("TYPE", rs.getString("GSQ_QRY_TYPE"));
            tquery.put("LT_NAME", rs.getString("GSQ_LT_NAME"));
            tquery.put("AUD_FIELD", rs.getString("GSQ_AUD_FIELD"));
            tquery.put("AUD_PARAM", rs.getString("GSQ_AUD_PARAM"));
            tquery.put("AUD_PARAM_DESC", rs.getString("GSQ_AUD_PARAM_DESC"));
            tquery.put("AUD_PRIM_FIELD", rs.getString("GSQ_AUD_PRIM_FIELD"));

            // Both the tag and the key include the order, so two steps of the same type in one
            // group stay distinct.
            fqueryarr.add(rs.getString("GSQ_QRY_TYPE") + "_" + rs.getString("GSQ_ORDER"));

            qryHdrmapSpl.put(rs.getString("GSQ_COND_VALUE") + "_" + rs.getString("GSQ_QRY_TYPE") + "_" + rs.getString("GSQ_ORDER"), tquery);
        }
        // Stores the last group, which the loop leaves pending.
        if ((!condValue.equals("")) && (fqueryarr != null)) {
            qryHdrmapSpl.put(condValue, fqueryarr);
        }
        if (stmt != null) {
            stmt.close();
        }
        if (rs != null) {
            rs.close();
        }
        return qryHdrmapSpl;
    }

    /**
     * Loads the steps of phase loopThro ('H' or 'F' in saveData) that match the operation
     * substring, as a list of field maps in gsq_order. Statements are prepared as in getQueries
     * but without STMT_DEBUG_QUERY. Each map also carries COND_NAME and COND_VALUE separately, for
     * the equality test in saveData.
     */
    public ArrayList getHeaderFooterQueries(Connection conn, int transcode, String loopThro, String operation) throws Exception {
        ArrayList queries = new ArrayList();
        StringBuffer queryBuffer = new StringBuffer(100);
        queryBuffer.append("select gsq_qry_hdr,gsq_qry_param,gsq_qry_type,gsq_loop_thro,gsq_cond_value,"
                + "GSQ_OPERATION,"
                + "GSQ_RESULT_NAME,GSQ_COND_NAME,GSQ_COND_VALUE,GSQ_LT_NAME,"
                + "GSQ_WCOND_FIELDS,GSQ_WCOND_VALUE,GSQ_WCOND_OPER,GSQ_SEPARATORS,GSQ_CLASS_NAME,"
                + "GSQ_AUD_PARAM,GSQ_AUD_PARAM_DESC,GSQ_AUD_FIELD,GSQ_AUD_PRIM_FIELD "
                + "from gft_save_queries a where "
                + "gsq_tran_no=" + transcode + " and gsq_loop_thro=? "
                + "and gsq_operation like ? order by gsq_order");
        PreparedStatement stmt = conn.prepareStatement(queryBuffer.toString());
        stmt.setString(1, loopThro);
        stmt.setString(2, "%" + operation + "%");
        ResultSet rs = stmt.executeQuery();
        HashMap tquery;

        while (rs.next()) {
            tquery = new HashMap();
            String wcondFields = rs.getString("GSQ_WCOND_FIELDS");
            tquery.put("HDR", DatabaseUtil.evaluateQuery(rs.getString("GSQ_QRY_HDR")));
            if ((wcondFields != null) && (!wcondFields.equals(""))) {
                tquery.put("QRYSTMT", DatabaseUtil.evaluateQuery(rs.getString("GSQ_QRY_HDR")));
            } else {
                if ((rs.getString("GSQ_QRY_HDR") != null) && (!rs.getString("GSQ_QRY_HDR").equals(""))) {
                    tquery.put("STMT", conn.prepareStatement(ConnectionUtil.queryOptimisation(DatabaseUtil.evaluateQuery(rs.getString("GSQ_QRY_HDR")))));
                }
            }
            tquery.put("PARAM", rs.getString("GSQ_QRY_PARAM") != null ? DatabaseUtil.evaluateQuery(rs.getString("GSQ_QRY_PARAM")).trim() : null);
            tquery.put("RESULT_NAME", rs.getString("GSQ_RESULT_NAME"));
            tquery.put("OPERATION", rs.getString("GSQ_OPERATION"));
            tquery.put("TYPE", rs.getString("GSQ_QRY_TYPE"));
            tquery.put("COND_NAME", rs.getString("GSQ_COND_NAME"));
            tquery.put("COND_VALUE", rs.getString("GSQ_COND_VALUE"));
            tquery.put("LT_NAME", rs.getString("GSQ_LT_NAME"));
            tquery.put("WCOND_FIELDS", rs.getString("GSQ_WCOND_FIELDS"));
            tquery.put("WCOND_VALUE", rs.getString("GSQ_WCOND_VALUE"));
            tquery.put("WCOND_OPER", rs.getString("GSQ_WCOND_OPER"));
            tquery.put("WCOND_SEPA", rs.getString("GSQ_SEPARATORS"));
            tquery.put("CLASS_NAME", rs.getString("GSQ_CLASS_NAME"));
            tquery.put("AUD_FIELD", rs.getString("GSQ_AUD_FIELD"));
            tquery.put("AUD_PARAM", rs.getString("GSQ_AUD_PARAM"));
            tquery.put("AUD_PARAM_DESC", rs.getString("GSQ_AUD_PARAM_DESC"));
            tquery.put("AUD_PRIM_FIELD", rs.getString("GSQ_AUD_PRIM_FIELD"));
            queries.add(tquery);
        }
        if (stmt != null) {
            stmt.close();
        }
        if (rs != null) {
            rs.close();
        }
        return queries;
    }

    /**
     * Returns each distinct pair of condition name and loop-through grid among the grid's detail
     * steps; saveData tests each pair for every row. The query has no ORDER BY, so the order in
     * which pairs are tested is left to the database.
     */
    public ArrayList<HashMap> getQueryHeaders(Connection conn, int transcode, String operation, String detailName) throws Exception {
        StringBuffer queryBuffer = new StringBuffer(100);
        ArrayList qryHdrs = new ArrayList();
        queryBuffer.append("select distinct gsq_cond_name,gsq_lt_name from gft_save_queries a where "
                + "gsq_tran_no=" + transcode + " and gsq_loop_thro='D' "
                + "and gsq_operation like ? "
                + "and gsq_detail_name=?");
        PreparedStatement stmt = conn.prepareStatement(queryBuffer.toString());
        stmt.setString(1, "%" + operation + "%");
        stmt.setString(2, detailName);
        ResultSet rs = stmt.executeQuery();
        HashMap tquery;
        while (rs.next()) {
            tquery = new HashMap();
            tquery.put("COND_NAME", rs.getString("GSQ_COND_NAME"));
            tquery.put("LT_NAME", rs.getString("GSQ_LT_NAME"));
            qryHdrs.add(tquery);
        }
        if (stmt != null) {
            stmt.close();
        }
        if (rs != null) {
            rs.close();
        }
        return qryHdrs;
    }

    /**
     * Closes the STMT entries of step maps in either shape: the list of maps from
     * getHeaderFooterQueries, or the two-kind map from getQueries, whose list values (tag lists)
     * are skipped. A null argument or any other type closes nothing. Statements built from QRYSTMT
     * are not held here; runStatement closes them.
     */
    public void closePreparedStatements(Object obj) throws Exception { //close the Preparedstatements opened while saving details to database
        if ((obj instanceof ArrayList) && (obj != null)) {
            ArrayList al = (ArrayList) obj;
            HashMap fmap;
            PreparedStatement pstmt = null;
            for (int i = 0; i < al.size(); i++) {
                fmap = (HashMap) al.get(i);
                pstmt = (PreparedStatement) fmap.get("STMT");
                if (pstmt != null) {
                    pstmt.close();
                }
            }
        }
        if ((obj instanceof HashMap) && (obj != null)) {
            HashMap hashmap = (HashMap) obj;
            Set s = hashmap.keySet();
            Iterator iterator = s.iterator();
            while (iterator.hasNext()) {
                Object key = iterator.next(); //key
                Object val = hashmap.get(key); //value is either an ArrayList or a HashMap
                if (val instanceof HashMap) {
                    PreparedStatement pstmt = (PreparedStatement) ((HashMap) val).get("STMT");
                    if (pstmt != null) {
                        pstmt.close();
                    }
                }
            }
        }
    }

    /**
     * Grid names that have detail steps for the operation, ordered by each grid's smallest
     * gsq_order, so grids run in the order of their first configured step.
     */
    public ArrayList<String> getDetailName(Connection conn, int transcode, String operation) throws Exception {
        StringBuffer queryBuffer = new StringBuffer(100);
        ArrayList detailNames = new ArrayList();
        queryBuffer.append("select gsq_detail_name from (select gsq_detail_name,min(gsq_order) orderby from gft_save_queries a where "
                + "gsq_tran_no=" + transcode + " and gsq_loop_thro='D' "
                + "and gsq_operation like ? group by gsq_detail_name) s order by orderby");
        PreparedStatement stmt = conn.prepareStatement(queryBuffer.toString());
        stmt.setString(1, "%" + operation + "%");
        ResultSet rs = stmt.executeQuery();
        while (rs.next()) {
            detailNames.add(rs.getString("gsq_detail_name"));
        }
        if (stmt != null) {
            stmt.close();
        }
        if (rs != null) {
            rs.close();
        }
        return detailNames;
    }

    /**
     * Extends a query with one AND condition per WCOND value and prepares it. The fields,
     * operators and separators lists are read by the same index as the values, so each needs at
     * least as many entries. An IN condition gets one placeholder per separator-split piece of the
     * current value, so the statement depends on row data and is rebuilt for each run.
     */
    public PreparedStatement getPreparedStatement(Connection conn, String query,
            String wcondFields,
            String wcondValues,
            String wcondOpers,
            String wcondSepas,
            String grid1,
            ArrayList tdArrayList,
            HashMap dumpAllDetailMap,
            HashMap resultData,
            HashMap allConstants)
            throws Exception {
        String wcondFieldsArray[] = wcondFields.split(",");
        String wcondValuesArray[] = wcondValues.split(",");
        String wcondOpersArray[] = wcondOpers.split(",");
        String wcondSepasArray[] = wcondSepas.split(";");
        StringBuffer pstmtBuffer = new StringBuffer(query);
        for (int i = 0; i < wcondValuesArray.length; i++) {
            String vf = "";
            String dataLoop = wcondValuesArray[i].split("\\.")[0];
            String dataNameNew = wcondValuesArray[i].split("\\.")[1];
            logger.log(Level.INFO, dataLoop + " " + dataNameNew + " " + vf);
            if (dataLoop.equals("RESULT")) {
                vf = (String) resultData.get(wcondValuesArray[i]);
            } else if (dataLoop.equals("CONST")) {
                vf = dataNameNew;
            } else {
                if (dataLoop.equals(grid1)) { // grid1-current grid
                    vf = (String) tdArrayList.get((Integer) allConstants.get(wcondValuesArray[i]));
                } else {
                    ArrayList otherDetailArr = (ArrayList) dumpAllDetailMap.get(dataLoop);
                    if (otherDetailArr != null) {
                        vf = (String) otherDetailArr.get((Integer) allConstants.get(wcondValuesArray[i]));
                    }
                }
            }
            // Any "where" in the text, in any case, counts as an existing clause. Otherwise "
            // where 1=1 " is added so that every condition can start with "and".
            if (!pstmtBuffer.toString().toLowerCase().contains("where")) {
                pstmtBuffer.append(" where 1=1 ");
            }
            // Example: query "select x from t", fields "a,b", values "RESULT.ID,ITEM.CODES", opers
            // "=,in", separators "~;~", with ITEM.CODES holding "P~Q", yields "select x from t
            // where 1=1  and a =? and b in(?,?)".
            if (wcondOpersArray[i].equals("in")) {
                pstmtBuffer.append(" and ");
                pstmtBuffer.append(wcondFieldsArray[i]);
                pstmtBuffer.append(" ");
                pstmtBuffer.append(wcondOpersArray[i]);
                pstmtBuffer.append("(");
                // A null value still gets one placeholder, which runStatement binds as NULL. An
                // empty value also splits into one piece.
                int valLen = vf == null ? 1 : vf.split(wcondSepasArray[i]).length;
                for (int j = 0; j < valLen; j++) {
                    if (j == 0) {
                        pstmtBuffer.append("?");
                    } else {
                        pstmtBuffer.append(",?");
                    }
                }
                pstmtBuffer.append(")");
            } else {
                pstmtBuffer.append(" and ");
                pstmtBuffer.append(wcondFieldsArray[i]);
                pstmtBuffer.append(" ");
                pstmtBuffer.append(wcondOpersArray[i]);
                pstmtBuffer.append("?");
            }
        }

        // The finished text passes through ConnectionUtil.queryOptimisation before preparing, as
        // the fixed statements in the loader methods do.
        PreparedStatement pstmt = conn.prepareStatement(ConnectionUtil.queryOptimisation(pstmtBuffer.toString()));     // Setting prepared statement object to pstmt.
        return pstmt;
    }
}
