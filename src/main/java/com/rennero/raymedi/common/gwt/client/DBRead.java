/*
 * Declares lookups that return a Result by table name, type, or parameter map.
 */
package com.rennero.raymedi.common.gwt.client;

import java.util.Map;

public interface DBRead {

	public Result getResult(String atableName, String atype);
	public Result getResult(String atableName);
	public Result getResult(Map hmParams);
}
