/*
 * Runs named-parameter SQL through NamedPreparedStatement. getResultSet binds each entry of a
 * parameter map by name and executes a query, while executeUpdate does the same for a write
 * statement and returns the affected row count. The Connection overload of getResultSet only wraps
 * the query in a new statement and delegates.
 */
package com.rennero.CustomerMaster.util;

import com.rennero.smart.api.db.DBUtils;
import com.rennero.smart.api.db.DataAccessException;
import com.rennero.smart.api.db.NamedPreparedStatement;
import com.rennero.smart.api.util.APIErrorCodes;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

public class CommonUtil {

    private static final Logger LOG = Logger.getLogger("CommonUtil.class");

    private CommonUtil() {
    }

    public static ResultSet getResultSet(NamedPreparedStatement statement, Map<String, Object> params) throws
            SQLException {
        ResultSet rs = null;
        // The statement is not closed here, because closing it would also close the returned
        // result set; the caller owns both.
        try {
            statement.prepare();

            // A null or empty map skips binding, and the query runs as prepared.
            if ((params != null) && !params.isEmpty()) {
                for (String param : params.keySet()) {

                    statement.setObject(param, params.get(param));
                }

            }
            LOG.log(Level.INFO, "" + statement);
            rs = statement.executeQuery();
        } catch (Exception ex) {
            LOG.log(Level.SEVERE, "Result set exception ::: " + ex);
            // Any exception, not only an SQLException, leaves this method as an SQLException that
            // carries the cause.
            throw new SQLException("Exception ::: ", ex);
        }
        return rs;

    }

    public static int executeUpdate(Connection conn, String query, Map<String, Object> params) throws DataAccessException {
        LOG.log(Level.INFO, "Exceute Update for :: " + query);
        LOG.log(Level.INFO, "Params :: " + params);
        NamedPreparedStatement statement = null;
        int success = 0;
        try {
            statement = new NamedPreparedStatement(conn, query);
            statement.prepare();
            if ((params != null) && !params.isEmpty()) {
                for (String param : params.keySet()) {

                    statement.setObject(param, params.get(param));
                }

            }
            success = statement.executeUpdate();
        } catch (SQLException ex) {
            LOG.log(Level.INFO, "Exception :::: " + ex);
            // Error code 1062 is reported with DUPLICATE_KEY_FOUND so callers can tell it apart
            // from other failures; every other SQL error becomes a plain DataAccessException.
            if (ex.getErrorCode() == 1062) {
                throw new DataAccessException("Duplicate key found ", APIErrorCodes.Errors.DUPLICATE_KEY_FOUND, ex);
            } else {
                throw new DataAccessException("Exception ::: ", ex);
            }
        } finally {
            // Runs on both success and failure, so each call opens and releases its own statement.
            DBUtils.closeStatement(statement);
        }
        return success;

    }

    public static ResultSet getResultSet(Connection conn, String query, Map<String, Object> param) throws
            SQLException {
        NamedPreparedStatement statement = new NamedPreparedStatement(conn, query);
        return CommonUtil.getResultSet(statement, param);
    }

}
