package com.rennero.raymedi.common.util;

import java.util.List;

/**
 * String helpers.
 */
public final class StringUtil {

	private StringUtil() {
	}

	/**
	 * Render a list of strings as "[a, b, c]" (for logging).
	 *
	 * @param pList - the list
	 * @return the text form, "null" for null
	 */
	public static String getAsString(List<String> pList) {
		if (pList == null) {
			return "null";
		}
		return getAsString(pList.toArray(new String[pList.size()]));
	}

	/**
	 * Render an array of strings as "[a, b, c]" (for logging).
	 *
	 * @param pArray - the array
	 * @return the text form, "null" for null
	 */
	public static String getAsString(String[] pArray) {
		if (pArray == null) {
			return "null";
		}
		// An initial guess of 16 characters per item; the builder grows as needed.
		StringBuilder buffer = new StringBuilder(16 * (pArray.length + 1));
		buffer.append('[');
		for (int i = 0; i < pArray.length; i++) {
			if (i > 0) {
				buffer.append(", ");
			}
			// A null element prints as "null": {"a", null} gives "[a, null]".
			buffer.append(pArray[i]);
		}
		buffer.append(']');
		return buffer.toString();
	}
}
