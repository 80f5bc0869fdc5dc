package com.rennero.ecommerce.util;

import com.rennero.ecommerce.queryGen.QueryGenFactory;
import com.rennero.ecommerce.queryGen.QueryGenInterface;
import com.rennero.raymedi.common.util.ConnectionUtil;
import com.rennero.smart.api.metamodel.Search;
import com.rennero.smart.api.util.APIUtils;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Item catalogue queries of the e-commerce Items handler, built by the database's QueryGenInterface
 * (QueryGenFactory: Oracle and SQL Server only): the items (per location or summed), their count and the
 * items of a product set.
 */
public final class AccessDataUtil {

	private static final Logger logger = Logger.getLogger(AccessDataUtil.class.getName());
	private static final String ITEM_TIMESTAMP = "itemTimeStamp";
	private static final String PRODUCT_SET = "select * from vuItemProdset where itemId = ?";
	/**
	 * Set once QueryGenFactory is initialised; read and written only inside the synchronized
	 * getQueryGen.
	 */
	private static boolean initialized = false;

	private AccessDataUtil() {
	}

	private static synchronized QueryGenInterface getQueryGen(String version) throws SQLException {
		// Checked on every call, before initialisation, so other database types never reach the
		// factory.
		if (ConnectionUtil.databaseType != 1 && ConnectionUtil.databaseType != 2) {
			throw new SQLException("E-commerce item queries exist for Oracle (1) and SQL Server (2) only; databaseType is "
					+ ConnectionUtil.databaseType);
		}
		if (!initialized) {
			QueryGenFactory.initDBTypeObject();
			initialized = true;
		}
		return QueryGenFactory.getDBTypeObj(version);
	}

	public static ResultSet findAll(List<Search> searchList, String orderBy, int page, int perPage, String userId,
			Connection connection, Boolean isSelectAll, String version) throws SQLException {
		QueryGenInterface queryGen = getQueryGen(version);
		String isLocationSpec = EcommerceUtil.getIsLocationSpec(userId, connection);
		List<Object> params = new ArrayList<Object>();
		if ("Y".equals(isLocationSpec)) {
			int location = EcommerceUtil.getUserLocation(userId, connection);
			// Five copies of the location, bound ahead of the where-clause values. The count must
			// match the placeholders of the location-specific query.
			for (int i = 0; i < 5; i++) {
				params.add(location);
			}
		}
		// Parameters follow the order of the text: location values first, then one per search
		// criterion. Without orderBy the items sort by b.itemId.
		String query = "select " + queryGen.getQuery(isLocationSpec) + getWhereClause(searchList, isSelectAll, queryGen, params)
				+ queryGen.getGroupBy() + " order by " + (orderBy == null || orderBy.trim().length() == 0 ? "b.itemId" : "b." + orderBy);
		query = ConnectionUtil.getLimitQuery(query, APIUtils.getStartPosition(page, perPage), perPage);
		// The caller owns the result set and must close its statement, as getCount does.
		return execute(connection, query, params);
	}

	public static int getCount(List<Search> searchList, String userId, Connection connection, Boolean isSelectAll,
			String version) throws SQLException {
		QueryGenInterface queryGen = getQueryGen(version);
		String isLocationSpec = EcommerceUtil.getIsLocationSpec(userId, connection);
		// No location values are bound here, so neither count query may hold placeholders of its
		// own.
		List<Object> params = new ArrayList<Object>();
		String query = queryGen.getCountQuery(isLocationSpec) + getWhereClause(searchList, isSelectAll, queryGen, params)
				+ ") cnt";
		ResultSet rs = execute(connection, query, params);
		try {
			return rs.next() ? rs.getInt(1) : 0;
		} finally {
			// Closing the statement also closes its result set.
			rs.getStatement().close();
		}
	}

	/**
	 * @return the items of the product set, each a map of column to value
	 */
	public static List<Map<String, Object>> getItemProdset(String itemId, Connection connection) throws SQLException {
		PreparedStatement ps = connection.prepareStatement(PRODUCT_SET);
		try {
			ps.setString(1, itemId);
			ResultSet rs = ps.executeQuery();
			List<Map<String, Object>> items = new ArrayList<Map<String, Object>>();
			ResultSetMetaData meta = rs.getMetaData();
			while (rs.next()) {
				Map<String, Object> item = new LinkedHashMap<String, Object>();
				// Keys are column labels in query order; a duplicate label keeps the last value.
				for (int i = 1; i <= meta.getColumnCount(); i++) {
					item.put(meta.getColumnLabel(i), rs.getObject(i));
				}
				items.add(item);
			}
			return items;
		} finally {
			ps.close();
		}
	}

	/**
	 * Search criteria on the item list (b), and only items sold online unless all are asked for.
	 */
	private static String getWhereClause(List<Search> searchList, Boolean isSelectAll, QueryGenInterface queryGen,
			List<Object> params) {
		StringBuilder where = new StringBuilder(" where 1 = 1");
		// Null and FALSE both restrict the list to online items; only TRUE lists all.
		if (!Boolean.TRUE.equals(isSelectAll)) {
			where.append(" and b.appliesOnline = 'Y'");
		}
		for (Search search : searchList) {
			where.append(" and b.").append(search.getColumnName()).append(search.getOperator()).append('?');
			Object value = search.getValue();
			// itemTimeStamp (in any case) goes through the database-specific converter. The value
			// is turned into a string first, so null becomes "null".
			params.add(ITEM_TIMESTAMP.equalsIgnoreCase(search.getColumnName()) ? queryGen.getTimeStampValue(String.valueOf(value)) : value);
		}
		return where.toString();
	}

	private static ResultSet execute(Connection connection, String query, List<Object> params) throws SQLException {
		logger.log(Level.INFO, "item query : " + query + " " + params);
		PreparedStatement ps = connection.prepareStatement(query);
		for (int i = 0; i < params.size(); i++) {
			ps.setObject(i + 1, params.get(i));
		}
		return ps.executeQuery();
	}
}
