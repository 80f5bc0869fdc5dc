/*
 * Serves a read request that lists categories for one register. processRead rejects a search by
 * id, or a request without the registerId parameter, by writing a JSON error body at status 200.
 * Otherwise it passes the search criteria to a CategoryDataAccess, and writeRecord streams the
 * parent result set through the response serializer as a categories array followed by a paging
 * summary. The registerId field carries the parameter from processRead into writeRecord, and the
 * responseData and data maps hold the error body. Once writeRecord returns, the statements in the
 * data access object's statement map are closed.
 */
package com.rennero.sellquick.sales.handler;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.rennero.smart.api.core.APIRequest;
import com.rennero.smart.api.core.APIResponse;
import com.rennero.smart.api.db.DBUtils;
import com.rennero.smart.api.db.DataAccessException;
import com.rennero.smart.api.db.NamedPreparedStatement;
import com.rennero.smart.api.handler.DefaultAPIRead;
import com.rennero.smart.api.metamodel.ModelDefinitionException;
import com.rennero.smart.api.metamodel.Resource;
import com.rennero.smart.api.metamodel.Search;
import com.rennero.smart.api.serializer.SerializerInterface;
import com.rennero.smart.api.util.APIErrorCodes;

import java.io.IOException;
import java.io.StringWriter;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

public class CategoryRead extends DefaultAPIRead {

    private static final Logger LOGGER = Logger.getLogger("CategoryRead.class");
    private static final String ERROR = "error";
    private static final String MESSAGE = "message";
    private static final String ID = "id";
    private static final String REGISTER_ID = "registerId";
    private static final String CATEGORY = "categories";
    /**
     * Assigned at the start of each processRead and read later by writeRecord when it queries the
     * parent rows, so writeRecord depends on this assignment having happened first.
     */
    private String registerId;
    /**
     * Outer error body; processRead nests the data map under the error key, so getJson yields an
     * object whose error member holds the message. Both maps are instance fields, so their entries
     * stay on this object after the call.
     */
    final Map<String, Object> responseData = new HashMap<>();
    final Map<String, Object> data = new HashMap<>();

    @Override
    protected void processRead(APIRequest request, APIResponse response) throws IOException,
            SQLException, DataAccessException, ModelDefinitionException {

        registerId = request.getParameter(REGISTER_ID);
        Connection connection = getConnection();
        SerializerInterface serializer = response.getSerializer();
        // Every branch below writes through the serializer, so a missing one stops the request
        // with a DataAccessException before any output is produced.
        if (serializer == null) {
            LOGGER.log(Level.SEVERE, "Null serializer found for request" + request.getPathInfo());
            throw new DataAccessException("Null serializer found");
        }
        // The id check comes first, so a search by id is rejected even when registerId is also
        // absent; either case writes a body shaped like {"error":{"message":"..."}}.
        if (request.isSearchById()) {
            responseData.put(ERROR, data);
            data.put(MESSAGE, "id is not required");
            writeError(response, serializer);
        } else if (registerId == null) {
            responseData.put(ERROR, data);
            data.put(MESSAGE, "registerId is required in search params");
            writeError(response, serializer);
        } else {
            // A new data access object per request; its statement map is closed after writeRecord
            // returns.
            CategoryDataAccess categoryDataAccess = new CategoryDataAccess();
            LOGGER.log(Level.INFO, "Start Time" + new Date());
            writeRecord(serializer, connection, getSearchCriteriaList(), getTimeZoneId(), request, categoryDataAccess);
            LOGGER.log(Level.INFO, "End Time" + new Date());
            close(categoryDataAccess.getStatementMap());
        }
    }

    /**
     * Serializes the map with a fresh Jackson ObjectMapper into a string, so the nested data map
     * becomes a nested JSON object.
     */
    private String getJson(Map<String, Object> responseData) throws IOException {
        StringWriter writer = new StringWriter();
        ObjectMapper objectMapper = new ObjectMapper();
        objectMapper.writeValue(writer, responseData);
        return writer.toString();
    }

    private void writeError(APIResponse response, SerializerInterface serializer) throws IOException {
        // Errors are reported with status 200, and the problem is carried only in the body's error
        // member.
        response.setStatus(200);
        serializer.writeRaw(getJson(responseData));
    }

    private void writeRecord(final SerializerInterface serializer, final Connection connection, final List<Search> searchList,
            final String timeZoneId, final APIRequest request, final CategoryDataAccess categoryDataAccess) throws ModelDefinitionException,
            SQLException, DataAccessException, IOException {
        // count tallies the rows written for this page, while totalRecords and totalPages come
        // from a separate count over the same search list.
        int count = 0;
        int totalRecords = 0;
        int totalPages = 0;
        final Resource resource = request.getResource();
        // Get request attributes to show
        String[] fields = request.getFields();
        // Reduces the requested fields to the root segment's attribute names to show; writeRecord
        // emits only these columns.
        String[] searchFields = resource.getRootSegment().getAttributeNamesToShow(fields);
        ResultSet parentRS = null;
        try {
            parentRS = categoryDataAccess.getParentSegmentData(request, connection, searchList, registerId);
            // The first next() both tests for an empty result and positions the cursor on the
            // first row, so the loop starts with a row already loaded.
            boolean hasRecords = parentRS.next();
            if (hasRecords) {
                serializer.writeRecordStart(CATEGORY);
                serializer.writeArrayStart();
                // get total records list for given search criteria
                totalRecords = CategoryDataAccess.getCount(searchList, resource.getRootSegment(), connection);
                totalPages = CategoryDataAccess.getTotalPages(totalRecords, request.getLimit());
                // Each pass writes the current row, then advances; hasRecords turns false after
                // the last row. For three rows, count ends at 3.
                while (hasRecords) {
                    serializer.writeRecord(parentRS, resource.getRootSegment(), searchFields, timeZoneId, false);
                    count++;
                    hasRecords = parentRS.next();
                    serializer.writeRecordEnd(CATEGORY);
                }
                serializer.writeArrayEnd();
                // The summary takes the rows written on this page, the overall total, the
                // requested page and limit, and the computed page count.
                serializer.writeSummary(count, totalRecords, request.getPage(), request.getLimit(), totalPages);
                serializer.writeRecordEnd(CATEGORY);
            } else {
                // An empty result writes the NO_RECORDS error text raw instead of an empty array.
                serializer.writeRaw(APIErrorCodes.Errors.NO_RECORDS.toString());
            }
        } finally {
            // Closes the parent result set whether writing succeeds or throws; it is still null if
            // the query call itself failed.
            DBUtils.closeResultSet(parentRS);
        }
    }

    /**
     * Closes each statement held in the data access object's map, one entry at a time.
     */
    private void close(Map<String, NamedPreparedStatement> statementMap) {
        for (Map.Entry<String, NamedPreparedStatement> stmtMap : statementMap.entrySet()) {
            DBUtils.closeStatement(stmtMap.getValue());
        }
    }
}
