package com.rennero.raymedi.commonweb.forms;

/**
 * The Class ViewReportForm is the form used for viewing reports
 * 
 */
public class ViewReportForm {

	/** The column no. */
	private Integer columnNo = 0;
	
	/** The column title. */
	private String columnTitle = null;
	
	/** The order by. */
	private Integer orderBy = 0;
	
	/** The group by. */
	private Integer groupBy = 0;
	
	/** The hide by. */
	private Integer hideBy = 0;
	
	/** The count by. */
	private Integer countBy = 0;
	
	/** The total by. */
	private Integer totalBy = 0;
	
	
	/**
	 * Gets the column title.
	 *
	 * @return the column title
	 */
	public String getColumnTitle() {
		return columnTitle;
	}
	
	/**
	 * Sets the column title.
	 *
	 * @param columnTitle the new column title
	 */
	public void setColumnTitle(String columnTitle) {
		this.columnTitle = columnTitle;
	}
	
	/**
	 * Gets the column no.
	 *
	 * @return the column no
	 */
	public Integer getColumnNo() {
		// This class extends no form base, so it is a plain bean. Its Integer fields start at 0
		// rather than null, but the setters accept null, and a caller unboxing such a value gets a
		// NullPointerException.
		return columnNo;
	}
	
	/**
	 * Sets the column no.
	 *
	 * @param columnNo the new column no
	 */
	public void setColumnNo(Integer columnNo) {
		this.columnNo = columnNo;
	}
	
	/**
	 * Gets the order by.
	 *
	 * @return the order by
	 */
	public Integer getOrderBy() {
		return orderBy;
	}
	
	/**
	 * Sets the order by.
	 *
	 * @param orderBy the new order by
	 */
	public void setOrderBy(Integer orderBy) {
		// orderBy, groupBy, hideBy, countBy and totalBy share the default of 0 and take any
		// Integer, including negatives, since nothing here limits the range.
		this.orderBy = orderBy;
	}
	
	/**
	 * Gets the group by.
	 *
	 * @return the group by
	 */
	public Integer getGroupBy() {
		return groupBy;
	}
	
	/**
	 * Sets the group by.
	 *
	 * @param groupBy the new group by
	 */
	public void setGroupBy(Integer groupBy) {
		this.groupBy = groupBy;
	}
	
	/**
	 * Gets the hide by.
	 *
	 * @return the hide by
	 */
	public Integer getHideBy() {
		return hideBy;
	}
	
	/**
	 * Sets the hide by.
	 *
	 * @param hideBy the new hide by
	 */
	public void setHideBy(Integer hideBy) {
		this.hideBy = hideBy;
	}
	
	/**
	 * Gets the count by.
	 *
	 * @return the count by
	 */
	public Integer getCountBy() {
		return countBy;
	}
	
	/**
	 * Sets the count by.
	 *
	 * @param countBy the new count by
	 */
	public void setCountBy(Integer countBy) {
		this.countBy = countBy;
	}
	
	/**
	 * Gets the total by.
	 *
	 * @return the total by
	 */
	public Integer getTotalBy() {
		return totalBy;
	}
	
	/**
	 * Sets the total by.
	 *
	 * @param totalBy the new total by
	 */
	public void setTotalBy(Integer totalBy) {
		this.totalBy = totalBy;
	}
	
	
}
