package com.rennero.raymedi.commonweb.forms;

import com.rennero.raymedi.common.base.CommonCoreActionForm;

/**
 * The Class ReportForm is the Form used for displaying of reports
 */
public class ReportForm extends CommonCoreActionForm {

	/** The submit button. */
	private String submitButton = null;

	/** The from date. */
	private String fromDate = null;

	/** The to date. */
	private String toDate = null;

	/**
	 * Gets the from date.
	 *
	 * @return the from date
	 */
	public String getFromdate() {
		// The bean properties are fromdate and todate, all lowercase. Both dates are Strings
		// stored as given, with no parsing and no check that fromdate comes before todate.
		return this.fromDate;
	}

	/**
	 * Sets the from date.
	 *
	 * @param fromDate the new from date
	 */
	public void setFromdate(String fromDate) {
		this.fromDate = fromDate;
	}

	/**
	 * Gets the to date.
	 *
	 * @return the to date
	 */
	public String getTodate() {

		return this.toDate;
	}

	/**
	 * Sets the to date.
	 *
	 * @param toDate the new to date
	 */
	public void setTodate(String toDate) {
		this.toDate = toDate;
	}

	/**
	 * Gets the submit button.
	 *
	 * @return the submit button
	 */
	public String getSubmitButton() {
		return this.submitButton;
	}

	/**
	 * Sets the submit button.
	 *
	 * @param submitButton the new submit button
	 */
	public void setSubmitButton(String submitButton) {
		this.submitButton = submitButton;
	}

}
