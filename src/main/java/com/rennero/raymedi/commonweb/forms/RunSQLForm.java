package com.rennero.raymedi.commonweb.forms;

import com.rennero.raymedi.common.base.CommonCoreActionForm;

import java.util.ArrayList;

import org.apache.struts.util.LabelValueBean;

/**
 * The Class RunSQLForm is the Form used for Executing SQL Queries
 */
public class RunSQLForm extends CommonCoreActionForm {

	/** The submit button. */
	private String submitButton = null;

	/** The query description. */
	private String queryDescription = null;

	/** The database name. */
	private String dbName = null;

	/** The database list. */
	private ArrayList<LabelValueBean> dbList = null;

	

	/**
	 * Gets the submit button.
	 *
	 * @return the submit button
	 */
	public String getSubmitButton() {
		return submitButton;
	}

	/**
	 * Sets the submit button.
	 *
	 * @param submitButton the new submit button
	 */
	public void setSubmitButton(String submitButton) {
		this.submitButton = submitButton;
	}

	/**
	 * Gets the query description.
	 *
	 * @return the query description
	 */
	public String getQueryDescription() {
		return queryDescription;
	}

	/**
	 * Sets the query description.
	 *
	 * @param queryDescription the new query description
	 */
	public void setQueryDescriptione(String queryDescription) {
		// This spelling exposes a separate bean property, queryDescriptione. It writes the same
		// field as setQueryDescription, so whichever setter is called last decides the value.
		this.queryDescription = queryDescription;
	}

	/**
	 * Sets the query description.
	 *
	 * @param queryDescription the new query description
	 */
	public void setQueryDescription(String queryDescription) {
		this.queryDescription = queryDescription;
	}

	/**
	 * Gets the database list.
	 *
	 * @return the database list
	 */
	public ArrayList<LabelValueBean> getDbList() {
		// Null until setDbList runs, since nothing in this form fills it.
		return dbList;
	}

	/**
	 * Sets the database list.
	 *
	 * @param dbList the new database list
	 */
	public void setDbList(ArrayList<LabelValueBean> dbList) {
		this.dbList = dbList;
	}

	/**
	 * Sets the dbname.
	 *
	 * @param dbName the new dbname
	 */
	public void setDbname(String dbName) {
		// The bean property is dbname, all lowercase, while getDbList exposes dbList.
		this.dbName = dbName;
	}

	/**
	 * Gets the dbname.
	 *
	 * @return the dbname
	 */
	public String getDbname() {
		return this.dbName;
	}
}
