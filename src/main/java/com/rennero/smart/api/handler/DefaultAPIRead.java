package com.rennero.smart.api.handler;

import com.rennero.raymedi.common.util.ConnectionUtil;
import com.rennero.smart.api.core.APIRequest;
import com.rennero.smart.api.core.APIResponse;
import com.rennero.smart.api.db.DBUtils;
import com.rennero.smart.api.db.DataAccessException;
import com.rennero.smart.api.db.NamedPreparedStatement;
import com.rennero.smart.api.metamodel.Attribute;
import com.rennero.smart.api.metamodel.InvalidRequestDataException;
import com.rennero.smart.api.metamodel.ModelDefinitionException;
import com.rennero.smart.api.metamodel.Order;
import com.rennero.smart.api.metamodel.Resource;
import com.rennero.smart.api.metamodel.Search;
import com.rennero.smart.api.metamodel.Segment;
import com.rennero.smart.api.serializer.SerializerInterface;
import com.rennero.smart.api.util.APIErrorCodes;
import com.rennero.smart.api.util.APIUtils;

import java.io.IOException;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletResponse;

import org.javalite.common.Inflector;

/**
 * Reads a resource (GET): by default the root segment's rows that match the search criteria, ordered and paged,
 * written as {"resource":[records], count, total_records, current_page, per_page, total_pages}. Handlers override
 * processRead for their own queries.
 */
public class DefaultAPIRead extends AbstractRequestProcessor {

	private static final Logger logger = Logger.getLogger(DefaultAPIRead.class.getName());

	@Override
	public void processRequest(APIRequest apiRequest, APIResponse apiResponse) {
		try {
			// When init returns false nothing is read here and the serializer is not closed;
			// destroy still runs.
			if (init(apiRequest, apiResponse)) {
				beforeRead();
				processRead(apiRequest, apiResponse);
				// Reached only when processRead returns normally. A failure before this skips the
				// flush, so a catch block can still send an error answer.
				apiResponse.getSerializer().close();
			}
		} catch (ModelDefinitionException e) {
			logger.log(Level.SEVERE, "ModelDefinitionException occurred while reading " + apiRequest, e);
			apiResponse.sendErrorResponse(APIErrorCodes.Errors.INVALID_REQUEST_DATA);
		} catch (DataAccessException e) {
			logger.log(Level.SEVERE, "DataAccessException occurred while reading " + apiRequest, e);
			apiResponse.sendErrorResponse(HttpServletResponse.SC_INTERNAL_SERVER_ERROR, e.getError());
		} catch (SQLException e) {
			logger.log(Level.SEVERE, "SQLException occurred while reading " + apiRequest, e);
			apiResponse.sendErrorResponse(HttpServletResponse.SC_INTERNAL_SERVER_ERROR,
					APIErrorCodes.Errors.INTERNAL_PROCESSING_ERROR);
		} catch (IOException e) {
			// An IOException is only logged; no error answer is sent for it.
			logger.log(Level.SEVERE, "IOException occurred while reading " + apiRequest, e);
		} finally {
			destroy();
		}
	}

	@Override
	protected void beforeValidate() throws InvalidRequestDataException {
	}

	@Override
	protected void afterValidate() throws InvalidRequestDataException {
	}

	/**
	 * Runs after the request is validated, before processRead.
	 */
	protected void beforeRead() throws DataAccessException {
	}

	protected void processRead(APIRequest apiRequest, APIResponse apiResponse) throws IOException, SQLException,
			DataAccessException, ModelDefinitionException {
		Resource resource = getFilteredResource();
		Segment root = resource.getRootSegment();
		String[] fields = root.getAttributeNamesToShow(apiRequest.getFields());
		List<Search> searchList = getSearchCriteriaList();
		int page = apiRequest.getPage();
		int limit = apiRequest.getLimit();
		// A search by id answers one record under the singular name, with no array, no paging
		// summary and no Content-Range.
		boolean isMultipleRecords = !apiRequest.isSearchById();

		StringBuilder select = new StringBuilder("SELECT ");
		for (int i = 0; i < fields.length; i++) {
			Attribute attribute = root.getAttributeByName(fields[i]);
			// Each column is aliased with the attribute name because writeRecord finds values by
			// column label, e.g. "orders.status AS status".
			select.append(i > 0 ? ", " : "").append(column(root, attribute)).append(" AS ").append(attribute.getName());
		}
		// Holds the table and WHERE but no ORDER BY or paging, so getCount can reuse it and count
		// every matching row, not just the page.
		String from = " FROM " + root.getTableName() + getWhereClause(searchList);
		String query = ConnectionUtil.getLimitQuery(select + from + getOrderByClause(root, apiRequest.getOrderBy()),
				APIUtils.getStartPosition(page, limit), limit);
		logger.log(Level.INFO, "read query : " + query);

		SerializerInterface serializer = apiResponse.getSerializer();
		NamedPreparedStatement statement = new NamedPreparedStatement(getConnection(), query);
		ResultSet rs = null;
		try {
			rs = DBUtils.executeQuery(statement, searchList);
			boolean hasNext = rs.next();
			// With no row, the whole answer is the NO_RECORDS text, with no record wrapper and no
			// summary.
			if (!hasNext) {
				serializer.writeRaw(APIErrorCodes.Errors.NO_RECORDS.toString());
				return;
			}
			// For example, resource "users" answers {"users":[...]} for a list and {"user":{...}}
			// for a search by id.
			String recordName = isMultipleRecords ? resource.getId() : Inflector.singularize(resource.getId());
			serializer.writeRecordStart(recordName);
			if (isMultipleRecords) {
				serializer.writeArrayStart();
			}
			int count = 0;
			// rs.next() was already called once above, so the loop starts on the first row.
			while (hasNext) {
				serializer.writeRecord(rs, root, fields, getTimeZoneId(), true);
				count++;
				hasNext = rs.next();
			}
			if (isMultipleRecords) {
				serializer.writeArrayEnd();
				// A second query with the same search bindings, so the total matches the filter of
				// the page.
				int total = getCount(from, searchList);
				// For example, 45 matching rows at limit 20 give total_pages 3.
				serializer.writeSummary(count, total, page, limit, (int) Math.ceil((total + 0.0) / limit));
				setContentRange(page, limit, total, apiResponse);
			}
			serializer.writeRecordEnd(recordName);
		} finally {
			DBUtils.closeResultSet(rs);
			DBUtils.closeStatement(statement);
		}
	}

	private int getCount(String from, List<Search> searchList) throws SQLException {
		NamedPreparedStatement statement = new NamedPreparedStatement(getConnection(), "SELECT COUNT(*) AS row_count" + from);
		ResultSet rs = null;
		try {
			rs = DBUtils.executeQuery(statement, searchList);
			// With no row the total counts as 0.
			return rs.next() ? rs.getInt(1) : 0;
		} finally {
			DBUtils.closeResultSet(rs);
			DBUtils.closeStatement(statement);
		}
	}

	/**
	 * Uses the attribute's own table when it has one, otherwise the segment's, e.g.
	 * "orders.status".
	 */
	private static String column(Segment segment, Attribute attribute) {
		return (attribute.getTableName() != null ? attribute.getTableName() : segment.getTableName()) + "."
				+ attribute.getColumnName();
	}

	/**
	 * Criteria are joined in list order, and the first one's conjunction is never written. An
	 * empty list gives "", so there is no WHERE.
	 */
	private static String getWhereClause(List<Search> searchList) {
		StringBuilder where = new StringBuilder();
		for (Search search : searchList) {
			where.append(where.length() == 0 ? " WHERE " : " " + search.getConjunction() + " ")
					.append(search.getTableName()).append('.').append(search.getColumnName()).append(search.getOperator())
					.append(':').append(search.getKey());
		}
		return where.toString();
	}

	/**
	 * An empty orderBy sorts by the id column, or adds no ORDER BY when the segment has none. An
	 * unknown field throws ModelDefinitionException.
	 */
	private static String getOrderByClause(Segment segment, String orderBy) throws ModelDefinitionException {
		if (orderBy == null || orderBy.trim().length() == 0) {
			return segment.getIdAttribute() == null ? "" : " ORDER BY " + column(segment, segment.getIdAttribute());
		}
		Order order = Order.getOrder(orderBy);
		StringBuilder clause = new StringBuilder(" ORDER BY ");
		Attribute[] attributes = segment.getAttributesByName(order.getFields(), true);
		for (int i = 0; i < attributes.length; i++) {
			clause.append(i > 0 ? ", " : "").append(column(segment, attributes[i]));
		}
		// The direction is written once, after the last column. For example, "name,age desc" gives
		// ORDER BY t.name, t.age DESC.
		if (order.getOrderType() != null) {
			clause.append(' ').append(order.getOrderType());
		}
		return clause.toString();
	}

	/**
	 * Sets the Content-Range header: first-last/total of the page.
	 */
	protected void setContentRange(int page, int limit, int totalCount, APIResponse apiResponse) {
		int start = APIUtils.getStartPosition(page, limit);
		int end = Math.min(start + limit, totalCount);
		// 1-based and inclusive, capped at the total. For example, start 40, limit 20 and 45 rows
		// give "41-45/45".
		apiResponse.setHeader("Content-Range", (start + 1) + "-" + end + "/" + totalCount);
	}
}
