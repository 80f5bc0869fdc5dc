/*
 * Generates numeric keys by reading the current maximum of a key column and adding the increment.
 * generateKeys calls generateKey once per attribute. generateKey takes the table, the key field
 * and the conditions from the attribute's AutoKeyGenerator and passes them to getNextKey.
 * getNextKey builds a named-parameter SELECT whose WHERE clause keeps each condition column below
 * its bound value, runs it and returns the single number. The prepared statement stays on the
 * instance between calls and is released only by close.
 */
package com.rennero.CustomerMaster.handler;

import com.rennero.smart.api.db.DBUtils;
import com.rennero.smart.api.db.KeyGenerator;
import com.rennero.smart.api.db.NamedPreparedStatement;
import com.rennero.smart.api.metamodel.Attribute;
import com.rennero.smart.api.metamodel.AutoKeyGenerator;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.commons.lang.StringUtils;

/**
 * Key generator that computes each key as MAX(keyField) + incrementBy over the rows whose condition fields are
 * less than the values taken from the data.
 *
 */
public class LedgerKeyGenerator implements KeyGenerator {

    private static final Logger LOGGER = Logger.getLogger("LedgerKeyGenerator.class");
    /**
     * Built on the first getNextKey call and reused by every later call on this instance, so its
     * SQL text comes from that first call's arguments; getNewInstance returns an instance that has
     * none yet.
     */
    private transient NamedPreparedStatement selectStmt;
    private static final String SELECT = "SELECT ";
    private static final String WHERE = " WHERE ";
    private static final String FROM = " FROM ";
    private static final String LESSER = " < ";
    private static final String COLON = ":";
    private static final String AND = " AND ";
    private static final String MAX = " MAX ";
    private static final String CLOSE_PARENTHESIS = " ) ";
    private static final String OPEN_PARENTHESIS = " ( ";
    private static final String SINGLE_SPACE = " ";
    private static final String PLUS = "+";

    @Override
    public KeyGenerator getNewInstance() {
        return new LedgerKeyGenerator();
    }

    @Override
    public Map<String, Long> generateKeys(Connection conn, Attribute[] attributes, Map<String, Object> data,
            int incrementBy) throws SQLException {
        // Each key is stored under its attribute's name, so a repeated name keeps only the last
        // value generated.
        Map<String, Long> keys = new HashMap<String, Long>(attributes.length);

        for (Attribute attribute : attributes) {
            keys.put(attribute.getName(), generateKey(conn, attribute, data, incrementBy));
        }

        return keys;
    }

    @Override
    public long generateKey(Connection conn, Attribute attribute, Map<String, Object> data,
            int incrementBy) throws SQLException {
        AutoKeyGenerator generator = attribute.getAutoKeyGenerator();
        String table = generator.getTable();
        String keyField = generator.getKeyField();
        return getNextKey(conn, table, keyField, incrementBy, generator.getConditions(data));
    }

    private static String getSelectQuery(String table, String keyField, int incrementBy,
            Map<String, Object> conditions) {
        StringBuilder query = new StringBuilder(150);
        // For keyField id, incrementBy 1, table t and conditions a and b this builds "SELECT  MAX
        // ( id )  +1  FROM t WHERE a < :a AND b < :b".
        query.append(SELECT).append(MAX).append(OPEN_PARENTHESIS).append(keyField).append(CLOSE_PARENTHESIS)
                .append(SINGLE_SPACE).append(PLUS).append(incrementBy).append(SINGLE_SPACE)
                .append(FROM).append(table).append(getWhereClause(conditions));
        return query.toString();
    }

    private static String getWhereClause(Map<String, Object> conditions) {
        List<String> conditionsList = new ArrayList<String>();

        // Each map key serves as both the column and the parameter name, and the pieces are joined
        // with AND in the map's iteration order; an empty map leaves the text ending in " WHERE ".
        for (String key : conditions.keySet()) {
            conditionsList.add(new StringBuilder().append(key)
                    .append(LESSER).append(COLON).append(key).toString());
        }

        return WHERE + StringUtils.join(conditionsList.toArray(), AND);
    }

    private long getNextKey(Connection conn, String table, String keyField, int incrementBy,
            Map<String, Object> conditions) throws SQLException {
        ResultSet nextKeyRS = null;
        long nextId = -1;

        try {
            if (selectStmt == null) {
                selectStmt = new NamedPreparedStatement(conn, getSelectQuery(table, keyField, incrementBy, conditions));
            }

            LOGGER.log(Level.INFO, "Select query::" + selectStmt.getParsedQuery());
            selectStmt.prepare();
            // The condition values are bound again on every call, so one cached statement serves
            // new data each time.
            selectStmt.setObjects(conditions);
            nextKeyRS = DBUtils.getResultSet(selectStmt);

            // MAX over no matching rows is SQL NULL, and getLong reads NULL as 0, so an empty
            // range gives 0; the -1 default remains only when no row comes back at all.
            if (nextKeyRS.next()) {
                nextId = nextKeyRS.getLong(1);
            }

        } finally {
            // Only the result set is closed here; the statement stays open for reuse until close.
            DBUtils.closeResultSet(nextKeyRS);
        }

        return nextId;
    }

    @Override
    public void close() {
        DBUtils.closeStatement(selectStmt);
    }
}
