/*
 * Declares one hook that builds a query string from a parameter map.
 */
package com.rennero.raymedi.common.gwt.client;

import java.util.HashMap;

public interface ExternalClassInterface {
	
	public String getQuery(HashMap aParam);

}
