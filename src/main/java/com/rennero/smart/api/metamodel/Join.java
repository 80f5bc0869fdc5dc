package com.rennero.smart.api.metamodel;

import java.util.ArrayList;
import java.util.List;

/**
 * A table joined to a segment's table.
 */
public class Join {

	private final String type;
	private final String table;
	/**
	 * Starts empty; conditions are added through the list getJoinConditions returns.
	 */
	private final List<JoinCondition> joinConditions = new ArrayList<JoinCondition>();

	public Join(String type, String table) {
		this.type = type;
		this.table = table;
	}

	public String getType() {
		return type;
	}

	public String getTable() {
		return table;
	}

	public List<JoinCondition> getJoinConditions() {
		return joinConditions;
	}
}
