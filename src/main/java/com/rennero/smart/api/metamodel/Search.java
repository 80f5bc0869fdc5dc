package com.rennero.smart.api.metamodel;

/**
 * One search criterion: column operator :key, with the value bound to the named parameter key.
 */
public class Search {

	/**
	 * Must equal the named parameter ":key" in the WHERE clause that the value is bound to.
	 */
	private final String key;
	private final String tableName;
	private final String columnName;
	/**
	 * Written right after the column with no spaces around it, e.g. "t.age>=:minAge".
	 */
	private final String operator;
	private final Object value;
	/**
	 * Ignored for the first criterion of a list.
	 */
	private final String conjunction;

	public Search(String key, String tableName, String columnName, String operator, Object value, String conjunction) {
		this.key = key;
		this.tableName = tableName;
		this.columnName = columnName;
		this.operator = operator;
		this.value = value;
		this.conjunction = conjunction;
	}

	public String getKey() {
		return key;
	}

	public String getTableName() {
		return tableName;
	}

	public String getColumnName() {
		return columnName;
	}

	public String getOperator() {
		return operator;
	}

	public Object getValue() {
		return value;
	}

	public String getConjunction() {
		return conjunction;
	}
}
