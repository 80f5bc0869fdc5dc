package com.rennero.smart.api.metamodel;

import java.util.List;

/**
 * One field of a segment: its API name, the column (and table) it is read from and written to, its type
 * (Text, Number, Date) and the verticals/markets it applies to (empty = all).
 */
public class Attribute {

	private final String name;
	private final String columnName;
	/**
	 * Null means the column lives in the segment's table.
	 */
	private final String tableName;
	private final String type;
	private final List<Integer> verticals;
	private final List<Integer> markets;
	private final AutoKeyGenerator autoKeyGenerator;

	public Attribute(String name, String columnName, String tableName, String type, List<Integer> verticals,
			List<Integer> markets, AutoKeyGenerator autoKeyGenerator) {
		this.name = name;
		this.columnName = columnName;
		this.tableName = tableName;
		this.type = type;
		this.verticals = verticals;
		this.markets = markets;
		this.autoKeyGenerator = autoKeyGenerator;
	}

	public String getName() {
		return name;
	}

	public String getColumnName() {
		return columnName;
	}

	public String getTableName() {
		return tableName;
	}

	public String getType() {
		return type;
	}

	public AutoKeyGenerator getAutoKeyGenerator() {
		return autoKeyGenerator;
	}

	/**
	 * An id of 0 or an empty list matches anything. For example, verticals [2,5] exclude the
	 * attribute for vertical 3 but keep it for vertical 0.
	 */
	boolean appliesTo(int verticalId, int marketId) {
		return (verticalId == 0 || verticals.isEmpty() || verticals.contains(verticalId))
				&& (marketId == 0 || markets.isEmpty() || markets.contains(marketId));
	}
}
