package com.rennero.raymedi.webreporter.util;

import com.rennero.raymedi.common.util.ConnectionUtil;
import com.rennero.smart.api.metamodel.Search;
import com.rennero.smart.api.util.APIUtils;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Runs the WebReporter API's list queries: the query's rows filtered by the search criteria (on its column
 * names), ordered and paged.
 */
public final class POSDataAccessor {

	private static final Logger logger = Logger.getLogger(POSDataAccessor.class.getName());

	private POSDataAccessor() {
	}

	/**
	 * @param orderBy the column to order by (the id column when empty)
	 * @param pageSize rows of a page; 0 for all rows
	 * @return the rows (the statement is closed with the result set's statement)
	 */
	public static ResultSet findAll(List<Search> searchCriteriaList, String orderBy, int pageNo, int pageSize,
			String idColumn, String query, Connection connection) throws SQLException {
		String order = (orderBy == null || orderBy.trim().length() == 0) ? idColumn : orderBy;
		String sql = "SELECT * FROM (" + query + ") POS_Q" + getWhereClause(searchCriteriaList) + " ORDER BY " + order;
		if (pageSize > 0) {
			sql = ConnectionUtil.getLimitQuery(sql, APIUtils.getStartPosition(pageNo, pageSize), pageSize);
		}
		return execute(connection, sql, searchCriteriaList);
	}

	/**
	 * @return the number of rows of the query that match the search criteria
	 */
	public static int getCount(List<Search> searchCriteriaList, String query, Connection connection) throws SQLException {
		ResultSet rs = execute(connection, "SELECT COUNT(*) FROM (" + query + ") POS_Q" + getWhereClause(searchCriteriaList),
				searchCriteriaList);
		try {
			return rs.next() ? rs.getInt(1) : 0;
		} finally {
			rs.getStatement().close();
		}
	}

	private static String getWhereClause(List<Search> searchCriteriaList) {
		StringBuilder where = new StringBuilder();
		if (searchCriteriaList != null) {
			for (Search search : searchCriteriaList) {
				where.append(where.length() == 0 ? " WHERE " : " AND ").append(search.getColumnName())
						.append(search.getOperator()).append('?');
			}
		}
		return where.toString();
	}

	private static ResultSet execute(Connection connection, String sql, List<Search> searchCriteriaList) throws SQLException {
		logger.log(Level.INFO, "query : " + sql);
		PreparedStatement ps = connection.prepareStatement(sql);
		if (searchCriteriaList != null) {
			for (int i = 0; i < searchCriteriaList.size(); i++) {
				ps.setObject(i + 1, searchCriteriaList.get(i).getValue());
			}
		}
		return ps.executeQuery();
	}
}
