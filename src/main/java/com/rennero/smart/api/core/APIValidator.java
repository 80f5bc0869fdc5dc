package com.rennero.smart.api.core;

import com.rennero.smart.api.metamodel.InvalidRequestDataException;
import com.rennero.smart.api.metamodel.Order;
import com.rennero.smart.api.metamodel.RequestData;
import com.rennero.smart.api.metamodel.Segment;
import com.rennero.smart.api.util.APIErrorCodes;

import java.util.Map;

/**
 * Checks the parameters and ids of a request against the resource definition.
 */
public final class APIValidator {

	private APIValidator() {
	}

	/**
	 * Every requested field must be an attribute or an association of the segment.
	 */
	public static void validateFields(Segment segment, String[] fields) throws InvalidRequestDataException {
		// fields must not be null. An empty array passes.
		for (String field : fields) {
			if (segment.getAttributeByName(field) == null && !segment.isAssociationName(field)) {
				throw new InvalidRequestDataException(APIErrorCodes.Errors.INVALID_FIELD_LIST, field, "unknown field");
			}
		}
	}

	/**
	 * The orderBy fields must be attributes of the segment.
	 */
	public static void validateOrderBy(Segment segment, String orderBy) throws InvalidRequestDataException {
		// A null or blank orderBy means no ordering and is accepted.
		if (orderBy == null || orderBy.trim().length() == 0) {
			return;
		}
		// Unlike validateFields, associations are not accepted here.
		for (String field : Order.getOrder(orderBy).getFields()) {
			if (segment.getAttributeByName(field) == null) {
				throw new InvalidRequestDataException(APIErrorCodes.Errors.INCORRECT_API_PARAM, "orderBy", field);
			}
		}
	}

	/**
	 * The record of a PUT/DELETE must be the one of the path: an id in the body must match it, a missing one is
	 * taken from the path.
	 */
	public static void validateRequestId(RequestData record, String idName, String requestId)
			throws InvalidRequestDataException {
		if (requestId == null) {
			throw new InvalidRequestDataException(APIErrorCodes.Errors.INVALID_RECORD_ID, idName, "record id missing in the path");
		}
		Map<String, Object> data = record.getData();
		Object id = data.get(idName);
		// A missing id is written into the record's data, so the later update or delete uses the
		// path id.
		if (id == null) {
			data.put(idName, requestId);
		} else if (!requestId.equals(id.toString())) {
			throw new InvalidRequestDataException(APIErrorCodes.Errors.INVALID_RECORD_ID, idName, "id of the body differs from the path");
		}
	}
}
