package com.rennero.raymedi.common.util;

import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Conversions between org.json objects and plain java collections.
 * <p>
 * Towards JSON: Map values become JSONObjects, Collections and arrays become JSONArrays and null
 * becomes JSONObject.NULL. Towards java: JSONObjects become HashMaps, JSONArrays ArrayLists,
 * JSONObject.NULL null and every other scalar (number, boolean, text) its String form, since the
 * callers read the values as Strings.
 */
public final class JSONUtil {

	private JSONUtil() {
	}

	/**
	 * Convert a map of String values to its JSON text.
	 *
	 * @param pMap - the map
	 * @return the JSON text of the map ("{}" for null)
	 */
	public static String convertHashMapToJson(HashMap<String, String> pMap) {
		return getJSONObject(pMap).toString();
	}

	/**
	 * Escape a value for use inside a JSON string literal (without the surrounding quotes).
	 *
	 * @param pValue - the value
	 * @return the escaped value, "" for null
	 */
	public static String escape(String pValue) {
		if (pValue == null) {
			return "";
		}
		String quoted = JSONObject.quote(pValue);
		// quote adds the surrounding quotes, which are cut off here: a"b is quoted as "a\"b" and
		// returned as a\"b.
		return quoted.substring(1, quoted.length() - 1);
	}

	/**
	 * Convert a map (nested maps and lists included) to a JSONObject.
	 *
	 * @param pMap - the map
	 * @return the JSONObject (empty for null)
	 */
	public static JSONObject getJSONObject(Map pMap) {
		JSONObject jsonObject = new JSONObject();
		if (pMap == null) {
			return jsonObject;
		}
		for (Iterator iter = pMap.entrySet().iterator(); iter.hasNext();) {
			Map.Entry entry = (Map.Entry) iter.next();
			// Entries with a null key are left out of the object.
			if (entry.getKey() == null) {
				continue;
			}
			// Keys go in by toString, so the Integer key 5 becomes "5".
			jsonObject.put(entry.getKey().toString(), toJSONValue(entry.getValue()));
		}
		return jsonObject;
	}

	/**
	 * Convert a list (nested maps and lists included) to a JSONArray.
	 *
	 * @param pList - the list
	 * @return the JSONArray (empty for null)
	 */
	public static JSONArray getJSONArray(Collection pList) {
		JSONArray jsonArray = new JSONArray();
		if (pList == null) {
			return jsonArray;
		}
		for (Iterator iter = pList.iterator(); iter.hasNext();) {
			jsonArray.put(toJSONValue(iter.next()));
		}
		return jsonArray;
	}

	/**
	 * Convert a JSONObject to a HashMap (nested objects to HashMaps, arrays to ArrayLists).
	 *
	 * @param pJsonObject - the JSON object
	 * @return the map (empty for null)
	 */
	public static HashMap getHashMap(JSONObject pJsonObject) {
		HashMap map = new HashMap();
		if (pJsonObject == null) {
			return map;
		}
		for (Iterator iter = pJsonObject.keys(); iter.hasNext();) {
			String key = (String) iter.next();
			map.put(key, toJavaValue(pJsonObject.opt(key)));
		}
		return map;
	}

	/**
	 * Convert a JSONArray to an ArrayList (nested objects to HashMaps, arrays to ArrayLists).
	 *
	 * @param pJsonArray - the JSON array
	 * @return the list (empty for null)
	 */
	public static ArrayList getArrayList(JSONArray pJsonArray) {
		ArrayList list = new ArrayList();
		if (pJsonArray == null) {
			return list;
		}
		for (int i = 0; i < pJsonArray.length(); i++) {
			list.add(toJavaValue(pJsonArray.opt(i)));
		}
		return list;
	}

	private static Object toJSONValue(Object pValue) {
		if (pValue == null) {
			// A null value becomes JSONObject.NULL, since putting plain null would drop the key
			// from the object.
			return JSONObject.NULL;
		}
		// Existing JSON objects and arrays are put in as they are, not converted again.
		if (pValue instanceof JSONObject || pValue instanceof JSONArray) {
			return pValue;
		}
		if (pValue instanceof Map) {
			return getJSONObject((Map) pValue);
		}
		if (pValue instanceof Collection) {
			return getJSONArray((Collection) pValue);
		}
		// Arrays of any type, primitives included, are read by reflection: int[] {1, 2} becomes
		// [1,2].
		if (pValue.getClass().isArray()) {
			JSONArray jsonArray = new JSONArray();
			int length = Array.getLength(pValue);
			for (int i = 0; i < length; i++) {
				jsonArray.put(toJSONValue(Array.get(pValue, i)));
			}
			return jsonArray;
		}
		return pValue;
	}

	private static Object toJavaValue(Object pValue) {
		// JSONObject.NULL turns back into null, so a null written by toJSONValue reads back as
		// null.
		if (pValue == null || JSONObject.NULL.equals(pValue)) {
			return null;
		}
		if (pValue instanceof JSONObject) {
			return getHashMap((JSONObject) pValue);
		}
		if (pValue instanceof JSONArray) {
			return getArrayList((JSONArray) pValue);
		}
		// Every other scalar comes back as its String form: the number 5 as "5", true as "true".
		return pValue.toString();
	}
}
