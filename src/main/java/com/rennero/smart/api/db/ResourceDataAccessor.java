package com.rennero.smart.api.db;

import com.rennero.smart.api.metamodel.RequestData;
import com.rennero.smart.api.metamodel.Resource;

import java.sql.Connection;

/**
 * Saves the root record of a resource (the default create/update/delete of DefaultAPISave).
 */
public class ResourceDataAccessor {

	private final DataAccessor rootAccessor;

	public ResourceDataAccessor(Resource resource, Connection connection) {
		this.rootAccessor = new DataAccessor(resource.getRootSegment(), connection);
	}

	public String create(RequestData requestData) throws DataAccessException {
		return rootAccessor.create(requestData.getData());
	}

	public String update(RequestData requestData) throws DataAccessException {
		rootAccessor.update(requestData.getData());
		// The request's id is returned whatever the update count is, 0 rows included. A null id
		// gives "null".
		return String.valueOf(requestData.getId());
	}

	public String delete(RequestData requestData) throws DataAccessException {
		rootAccessor.delete(requestData.getId());
		return String.valueOf(requestData.getId());
	}

	public void close() {
		// Only the statements are closed. The connection remains the caller's.
		rootAccessor.close();
	}
}
