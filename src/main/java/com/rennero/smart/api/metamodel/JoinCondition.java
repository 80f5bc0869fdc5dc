package com.rennero.smart.api.metamodel;

/**
 * One condition of a join: column = withColumn, or column = withValue ($USERID stands for the caller).
 */
public class JoinCondition {

	private String column;
	private String withColumn;
	private String withValue;

	public JoinCondition(String column, String withColumn, String withValue) {
		this.column = column;
		this.withColumn = withColumn;
		this.withValue = withValue;
	}

	public String getColumn() {
		return column;
	}

	public String getWithColumn() {
		return withColumn;
	}

	public String getWithValue() {
		return withValue;
	}

	/**
	 * The only mutable value. Segment.filter shares the joins list, so a change shows in every
	 * copy holding this condition.
	 */
	public void setWithValue(String withValue) {
		this.withValue = withValue;
	}
}
