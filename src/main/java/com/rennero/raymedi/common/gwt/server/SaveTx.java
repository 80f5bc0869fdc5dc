package com.rennero.raymedi.common.gwt.server;

import java.sql.Connection;
import java.util.Map;

/**
 * A step that runs inside a save transaction on the connection of the save.
 */
public interface SaveTx {

	/**
	 * @param con the connection of the save
	 * @param data the data being saved
	 * @param returnmap the answer of the save so far
	 * @return values to add to the answer, or null
	 */
	public Map process(Connection con, Map data, Map returnmap);
}
