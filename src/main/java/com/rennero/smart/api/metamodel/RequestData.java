package com.rennero.smart.api.metamodel;

import java.util.List;
import java.util.Map;

/**
 * One record of a save request (a JSON object), with the resource it is for.
 */
public class RequestData {

	public enum MODES {
		CREATE, UPDATE, DELETE
	}

	private final Resource resource;
	private final Map<String, Object> data;
	private final MODES mode;

	public RequestData(Resource resource, Map<String, Object> data, MODES mode) {
		this.resource = resource;
		this.data = data;
		this.mode = mode;
	}

	public Resource getResource() {
		return resource;
	}

	public Map<String, Object> getData() {
		return data;
	}

	public MODES getMode() {
		return mode;
	}

	public Object get(String key) {
		return data.get(key);
	}

	/**
	 * @return the value of the root segment's id attribute
	 */
	public Object getId() {
		// Null when data has no value under the root segment's id attribute name.
		return data.get(resource.getRootSegment().getIdAttributeName());
	}

	/**
	 * @return the child list of that name (a JSON array of objects), or null
	 */
	@SuppressWarnings("unchecked")
	public List<Map<String, Object>> getList(String key) {
		// A value that is not a list fails here with ClassCastException; element types are not
		// checked.
		return (List<Map<String, Object>>) data.get(key);
	}
}
