/*
 * Declares a write that takes a map of values and returns a map.
 */
package com.rennero.raymedi.common.gwt.client;

import java.util.HashMap;

public interface DBWriter {
	
	public HashMap write(HashMap e);

}
