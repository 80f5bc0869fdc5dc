package com.rennero.smart.api.core;

import com.rennero.smart.api.metamodel.RequestData;
import com.rennero.smart.api.metamodel.Resource;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * The records of a save request: one JSON object, or each object of a JSON array.
 */
public class APIRequestData implements Iterable<RequestData> {

	private final List<RequestData> requestDataList = new ArrayList<RequestData>();

	/**
	 * @throws ClassCastException when there is no JSON object
	 */
	@SuppressWarnings("unchecked")
	public APIRequestData(Resource resource, Map data, RequestData.MODES mode, boolean utcEnabled, String userId) {
		// A missing body is reported as ClassCastException, the same as a wrong type, so callers
		// handle one exception.
		if (data == null) {
			throw new ClassCastException("JSON object expected");
		}
		requestDataList.add(new RequestData(resource, (Map<String, Object>) data, mode));
	}

	/**
	 * @throws ClassCastException when an element is not a JSON object
	 */
	@SuppressWarnings("unchecked")
	public APIRequestData(Resource resource, List data, RequestData.MODES mode, boolean utcEnabled, String userId) {
		// An empty array gives no records. A bad element after good ones still throws, and the
		// object built so far is discarded.
		for (Object record : data) {
			if (!(record instanceof Map)) {
				throw new ClassCastException("JSON object expected in the array");
			}
			requestDataList.add(new RequestData(resource, (Map<String, Object>) record, mode));
		}
	}

	public List<RequestData> getRequestDataList() {
		// Returns the live list, so changes by the caller show in iteration.
		return requestDataList;
	}

	@Override
	public Iterator<RequestData> iterator() {
		return requestDataList.iterator();
	}
}
