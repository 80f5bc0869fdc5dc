package com.rennero.smart.api.handler;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.rennero.smart.api.core.APIRequest;
import com.rennero.smart.api.core.APIResponse;
import com.rennero.smart.api.db.DataAccessException;
import com.rennero.smart.api.db.ResourceDataAccessor;
import com.rennero.smart.api.metamodel.InvalidRequestDataException;
import com.rennero.smart.api.metamodel.RequestData;
import com.rennero.smart.api.util.APIErrorCodes;

import java.io.IOException;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletResponse;

/**
 * Saves a resource (POST creates, PUT updates, DELETE deletes) in one transaction: for each record of the body
 * beforeCreate/create/afterCreate (or the update/delete steps), then commit and afterCommit. Answers the ids
 * saved: {"id":..} for one record, [{"id":..},..] for an array. By default the root segment's row is written.
 */
public class DefaultAPISave extends AbstractRequestProcessor {

	private static final Logger logger = Logger.getLogger(DefaultAPISave.class.getName());

	@Override
	public void processRequest(APIRequest apiRequest, APIResponse apiResponse) {
		ResourceDataAccessor rda = null;
		Connection connection = null;
		try {
			if (!init(apiRequest, apiResponse)) {
				return;
			}
			connection = getConnection();
			// With auto-commit off, all records of the body are committed or rolled back together.
			connection.setAutoCommit(false);
			rda = new ResourceDataAccessor(getFilteredResource(), connection);
			List<Map<String, Object>> saved = new ArrayList<Map<String, Object>>();
			// Records are processed in body order, and the hooks run once per record, inside the
			// transaction.
			for (RequestData requestData : getRequestData()) {
				String id;
				if (RequestData.MODES.CREATE == getMode()) {
					beforeCreate(requestData);
					id = create(rda, requestData);
					afterCreate(requestData, id);
				} else if (RequestData.MODES.UPDATE == getMode()) {
					beforeUpdate(requestData);
					id = update(rda, requestData);
					afterUpdate(requestData, id);
				} else {
					// Any mode other than CREATE or UPDATE deletes, and no before or after hooks
					// run for it.
					id = delete(rda, requestData);
				}
				Map<String, Object> result = new LinkedHashMap<String, Object>();
				result.put("id", id);
				saved.add(result);
			}
			// Commit happens only after every record succeeded; any exception before this rolls
			// back every record of the body.
			connection.commit();
			// An exception thrown here still leads to the rollback call, but the records are
			// already committed.
			afterCommit();
			apiResponse.setStatus(RequestData.MODES.CREATE == getMode() ? HttpServletResponse.SC_CREATED
					: HttpServletResponse.SC_OK);
			// A request that is not a bulk operation answers its only id as an object.
			Object answer = apiRequest.isBulkOperation() ? saved : saved.get(0);
			apiResponse.getSerializer().writeRaw(new ObjectMapper().writeValueAsString(answer));
			apiResponse.getSerializer().close();
		} catch (InvalidRequestDataException e) {
			rollback(connection);
			logger.log(Level.SEVERE, "InvalidRequestDataException occurred while saving " + apiRequest, e);
			apiResponse.sendErrorResponse(HttpServletResponse.SC_BAD_REQUEST, e.toJSONString());
		} catch (DataAccessException e) {
			rollback(connection);
			logger.log(Level.SEVERE, "DataAccessException occurred while saving " + apiRequest, e);
			apiResponse.sendErrorResponse(HttpServletResponse.SC_INTERNAL_SERVER_ERROR, e.getError());
		} catch (SQLException e) {
			rollback(connection);
			logger.log(Level.SEVERE, "SQLException occurred while saving " + apiRequest, e);
			apiResponse.sendErrorResponse(HttpServletResponse.SC_INTERNAL_SERVER_ERROR,
					APIErrorCodes.Errors.INTERNAL_PROCESSING_ERROR);
		} catch (IOException e) {
			// An IOException rolls back and is logged, but no error answer is sent.
			rollback(connection);
			logger.log(Level.SEVERE, "IOException occurred while saving " + apiRequest, e);
		} finally {
			// rda is null when init failed, or when a failure happened before it was built.
			if (rda != null) {
				rda.close();
			}
			destroy();
		}
	}

	/**
	 * A failed rollback is only logged, so the error answer for the original exception still goes
	 * out.
	 */
	private static void rollback(Connection connection) {
		if (connection != null) {
			try {
				connection.rollback();
			} catch (SQLException e) {
				logger.log(Level.INFO, "Rollback failed", e);
			}
		}
	}

	@Override
	protected void beforeValidate() throws InvalidRequestDataException {
	}

	@Override
	protected void afterValidate() throws InvalidRequestDataException {
	}

	protected void beforeCreate(RequestData requestData) throws DataAccessException, InvalidRequestDataException {
	}

	/**
	 * @return the id of the record created
	 */
	protected String create(ResourceDataAccessor resourceDataAccessor, RequestData requestData)
			throws DataAccessException, InvalidRequestDataException {
		return resourceDataAccessor.create(requestData);
	}

	protected void afterCreate(RequestData requestData, String id) throws DataAccessException,
			InvalidRequestDataException {
	}

	protected void beforeUpdate(RequestData requestData) throws DataAccessException, InvalidRequestDataException {
	}

	/**
	 * @return the id of the record updated
	 */
	protected String update(ResourceDataAccessor resourceDataAccessor, RequestData requestData)
			throws DataAccessException, InvalidRequestDataException {
		return resourceDataAccessor.update(requestData);
	}

	protected void afterUpdate(RequestData requestData, String id) throws DataAccessException,
			InvalidRequestDataException {
	}

	protected String delete(ResourceDataAccessor resourceDataAccessor, RequestData requestData)
			throws DataAccessException, InvalidRequestDataException {
		return resourceDataAccessor.delete(requestData);
	}

	/**
	 * Runs after the transaction is committed.
	 */
	protected void afterCommit() throws InvalidRequestDataException {
	}
}
