package com.rennero.raymedi.webreporter.util;

import com.rennero.smart.api.db.DBUtils;
import com.rennero.smart.api.db.NamedPreparedStatement;
import com.rennero.smart.api.metamodel.Order;
import com.rennero.smart.api.metamodel.Search;
import com.rennero.smart.api.util.APIUtils;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;

/**
 * Reads the rows of a WebReporter handler's query (e.g. the customer list) with the API's search criteria
 * (":key" parameters), order and page.
 */
public final class POSDataAccessor {

	private POSDataAccessor() {
	}

	/**
	 * @param searchList search criteria, may be null
	 * @param orderBy the API order ("field[,field] [asc|desc]"), null for the id attribute
	 * @param page page number (1 is the first), used when pageSize &gt; 0
	 * @param pageSize rows of a page, 0 for all rows
	 * @param idAttribute the column the rows are ordered by when no order is given
	 * @param query the query of the rows
	 * @return the rows of the page
	 */
	public static ResultSet findAll(List<Search> searchList, String orderBy, int page, int pageSize, String idAttribute,
			String query, Connection connection) throws SQLException {
		// The query is wrapped as the derived table POS_Q, so the criteria apply to its output
		// columns whatever its own WHERE says.
		StringBuilder sql = new StringBuilder("SELECT * FROM (").append(query).append(") POS_Q").append(where(searchList));
		// Without paging no ORDER BY is added, and the rows come in whatever order the database
		// returns.
		if (pageSize > 0) {
			// ROW_NUMBER needs an ORDER BY, so a blank order falls back to idAttribute.
			Order order = Order.getOrder(orderBy == null || orderBy.trim().length() == 0 ? idAttribute : orderBy);
			StringBuilder orderClause = new StringBuilder();
			for (String field : order.getFields()) {
				orderClause.append(orderClause.length() > 0 ? ", " : "").append(field);
			}
			if (order.getOrderType() != null) {
				orderClause.append(' ').append(order.getOrderType());
			}
			int start = APIUtils.getStartPosition(page, pageSize);
			// Rows after start and up to start + pageSize are kept. Example: start 20 and pageSize
			// 10 keep rows 21 to 30.
			sql = new StringBuilder("SELECT * FROM (SELECT ROW_NUMBER() OVER (ORDER BY ").append(orderClause)
					.append(") AS POS_ROW_NO, POS_P.* FROM (").append(sql).append(") POS_P) POS_R WHERE POS_ROW_NO > ")
					.append(start).append(" AND POS_ROW_NO <= ").append(start + pageSize).append(" ORDER BY POS_ROW_NO");
		}
		// The ":key" placeholders written by where() are bound from the same searchList.
		return DBUtils.executeQuery(new NamedPreparedStatement(connection, sql.toString()), searchList);
	}

	/**
	 * @return the number of rows of the query that meet the search criteria
	 */
	public static int getCount(List<Search> searchList, String query, Connection connection) throws SQLException {
		String sql = "SELECT COUNT(*) FROM (" + query + ") POS_Q" + where(searchList);
		ResultSet rs = DBUtils.executeQuery(new NamedPreparedStatement(connection, sql), searchList);
		try {
			// No row gives 0.
			return rs.next() ? rs.getInt(1) : 0;
		} finally {
			DBUtils.closeResultSet(rs);
		}
	}

	private static String where(List<Search> searchList) {
		StringBuilder where = new StringBuilder();
		if (searchList != null) {
			for (Search search : searchList) {
				where.append(where.length() == 0 ? " WHERE " : " " + (search.getConjunction() == null ? "AND" : search.getConjunction()) + " ")
						.append(search.getColumnName()).append(' ').append(search.getOperator()).append(" :").append(search.getKey());
			}
		}
		return where.toString();
	}
}
