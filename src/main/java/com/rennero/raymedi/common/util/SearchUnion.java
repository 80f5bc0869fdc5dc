/*
 * Holds a Vector and a Map in package-visible fields, both starting null.
 */
package com.rennero.raymedi.common.util;

import java.util.Map;
import java.util.Vector;

class SearchUnion {
	Vector elements = null;
	Map lookup = null;
}
