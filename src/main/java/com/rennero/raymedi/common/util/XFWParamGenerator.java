/*
 * Reads one configuration row from xfw_param_gen for a given master id and uses its PARAM_TYPE to
 * add entries to the caller's map. Type "1" runs the stored query and takes columns one and two as
 * key and value. Type "2" runs it and maps each column name to its value. Type "3" creates an
 * instance of a named class and calls one of its methods reflectively. Type "4" parses literal
 * pairs from the stored text. The map is changed in place, errors are logged rather than thrown,
 * and main runs one id from the command line.
 */
package com.rennero.raymedi.common.util;

import com.rennero.common.fw.io.util.CommOutboundUtil;

import java.lang.reflect.Method;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.util.HashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

public final class XFWParamGenerator {

    private static Logger paramGenLogger = Logger.getLogger("XFWParamGenerator.class");

    /**
     * Only static members exist, so the class is never instantiated.
     */
    private XFWParamGenerator() {
    }

    /**
     * Adds to commonProps in place and returns nothing. A null id or an id with no matching row
     * leaves the map untouched. If a step fails, entries added before the failure stay in the map.
     */
    @SuppressWarnings("unchecked")
    public static void paramGeneration(String paramMasterId, HashMap<String, String> commonProps, Connection conn) {
        // Each result set is set to null after a normal close, so the finally block closes only
        // the ones left open by an exception.
        ResultSet rs = null, rs1 = null, rs2 = null;
        String paramQuery = null;

        if (paramMasterId == null) {
            return;
        }

        try {
            String paramType = null, className = null, methodName = null;
            boolean found = false;

            // Quotes are doubled so the id cannot end the SQL string literal
            rs = DatabaseUtil.getResultSet(conn, "select PARAM_QUERY,PARAM_TYPE,CLASS_NAME,METHOD_NAME from xfw_param_gen where PARAM_MASTER_ID=\'" + paramMasterId.replace("'", "''") + "\'");

            // Only the first matching row is read; found stays false when there is none.
            if (rs.next()) {
                paramType = rs.getString("PARAM_TYPE");
                paramQuery = rs.getString("PARAM_QUERY");
                className = rs.getString("CLASS_NAME");
                methodName = rs.getString("METHOD_NAME");
                found = true;
            }

            rs.close();
            rs = null;

            if (found) {
                // A null or unknown PARAM_TYPE matches no branch, so nothing is added.
                if ("1".equalsIgnoreCase(paramType)) {
                    // Query returns key/value pairs in its first two columns
                    if (paramQuery != null) {
                        // The stored query goes through getStringUsingMacro together with the
                        // current map before it runs, so values already in commonProps can shape
                        // the query.
                        rs1 = DatabaseUtil.getResultSet(conn, CommOutboundUtil.getStringUsingMacro(paramQuery, commonProps));

                        while (rs1.next()) {
                            // Rows with a null key or value are skipped. A repeated key keeps the
                            // later row, e.g. rows (A,1) then (A,2) leave A=2.
                            if (rs1.getString(1) != null && rs1.getString(2) != null) {
                                commonProps.put(rs1.getString(1), rs1.getString(2));
                                paramGenLogger.log(Level.INFO, rs1.getString(1) + ">>===================" + rs1.getString(2));
                            }
                        }

                        rs1.close();
                        rs1 = null;
                    }
                } else if ("2".equalsIgnoreCase(paramType)) {
                    // Every column name becomes a key with its value
                    if (paramQuery != null) {
                        rs2 = DatabaseUtil.getResultSet(conn, CommOutboundUtil.getStringUsingMacro(paramQuery, commonProps));
                        ResultSetMetaData rsMetaData = rs2.getMetaData();
                        int colCount = rsMetaData.getColumnCount();

                        while (rs2.next()) {
                            // JDBC columns are 1-based, hence cnt + 1. Every row writes the same
                            // keys, so the last row's values win, and null column values are
                            // stored too.
                            for (int cnt = 0; cnt < colCount; cnt++) {
                                String colNameStr = rsMetaData.getColumnName(cnt + 1);
                                commonProps.put(colNameStr, rs2.getString(cnt + 1));
                                paramGenLogger.log(Level.INFO, colNameStr + "<<===================" + rs2.getString(cnt + 1));
                            }
                        }

                        rs2.close();
                        rs2 = null;
                    }
                } else if ("3".equalsIgnoreCase(paramType)) {
                    // Invokes the configured method, passing it the props map
                    if (className != null) {
                        Object obj = null;
                        Method m = null;
                        Class[] param = new Class[1];
                        Object[] paramValues = new Object[1];
                        param[0] = HashMap.class;
                        paramValues[0] = new HashMap(commonProps);
                        // Class.newInstance needs an accessible no-argument constructor.
                        // getDeclaredMethod finds only a method declared on that class whose
                        // single parameter is exactly HashMap.
                        Class c = Class.forName(className.trim());
                        obj = c.newInstance();
                        m = c.getDeclaredMethod(methodName.trim(), param);
                        // The caller's own map is passed, so anything the invoked method puts into
                        // it becomes part of the result.
                        m.invoke(obj, commonProps);
                    }
                } else if ("4".equalsIgnoreCase(paramType)) {
                    // Literal "key=value" pairs separated by '|'
                    String[] paramValsArr = paramQuery.split("\\|");
                    String[] paramKeyVal = null;

                    for (int cnt = 0; cnt < paramValsArr.length; cnt++) {
                        if (paramValsArr[cnt].contains("=")) {
                            // A limit of 2 splits only at the first '=', so any later '=' stays in
                            // the value.
                            paramKeyVal = paramValsArr[cnt].split("=", 2);
                            commonProps.put(paramKeyVal[0], paramKeyVal[1]);
                            paramGenLogger.log(Level.INFO, paramKeyVal[0] + "<<===================" + paramKeyVal[1]);
                        }
                    }
                }
            }
        } catch (Exception e) {
            // Any failure (SQL, reflection, or parsing) is logged at INFO level and swallowed, and
            // the caller is not told.
            paramGenLogger.log(Level.INFO, "Exception", e);
        } finally {
            if (rs != null) {
                try {
                    rs.close();
                } catch (Exception e) {
                    paramGenLogger.log(Level.INFO, "Exception", e);
                }
            }

            if (rs1 != null) {
                try {
                    rs1.close();
                } catch (Exception e) {
                    paramGenLogger.log(Level.INFO, "Exception", e);
                }
            }

            if (rs2 != null) {
                try {
                    rs2.close();
                } catch (Exception e) {
                    paramGenLogger.log(Level.INFO, "Exception", e);
                }
            }
        }
        return;
    }

    /**
     * args[0] is the master id. The map starts empty and is not returned, so the results show only
     * in the INFO log.
     */
    public static void main(String args[]) throws Exception {
        SetupConfig.connection_standalone = true;
        // With no arguments, the method does nothing.
        if (args.length > 0) {
            Connection con = null;
            HashMap<String, String> dataMap = new HashMap<String, String>();

            try {
                con = DatabaseUtil.getConnection();

                paramGeneration(args[0], dataMap, con);
            } catch (Exception e) {
                paramGenLogger.log(Level.INFO, "Exception", e);
            } finally {
                // This close is outside the try, so an exception thrown while closing propagates
                // out of main.
                if (con != null) {
                    con.close();
                }
            }
        }
    }
}
