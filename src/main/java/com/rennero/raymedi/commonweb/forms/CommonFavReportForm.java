package com.rennero.raymedi.commonweb.forms;

import com.rennero.raymedi.common.base.CommonCoreActionForm;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The Class CommonFavReportForm is the Form used for displaying of the favorite reports.
 */
public class CommonFavReportForm extends CommonCoreActionForm {

	/** The submit button. */
	private String submitButton = null;

	/** The user name. */
	private String userName = null;

	/** The user id. */
	private String userId = null;

	/** The selected id. */
	private String selectedId = null;

	/** The rpt name. */
	private String rptName = null;

	/** The rpt id. */
	private String rptId = null;
	
	/** The report list. */
	private ArrayList<HashMap<String, String>> reportList = new ArrayList<HashMap<String, String>>();
	
	/** The request type. */
	private String requestType = null;
	

	/**
	 * Instantiates a new common fav report form.
	 */
	public CommonFavReportForm() {

	}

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
	 * Gets the user name.
	 *
	 * @return the user name
	 */
	public String getuserName() {
		// The bean property that Struts and JSP tags see is userName. The text after get has its
		// first letter lowercased, which leaves it unchanged here.
		return this.userName;
	}

	/**
	 * Sets the user name.
	 *
	 * @param userName the new "user name"
	 */
	public void setuserName(String userName) {
		this.userName = userName;
	}

	/**
	 * Gets the user id.
	 *
	 * @return the user id
	 */
	public String getuserId() {
		// The same naming rule applies, so these lowercase accessors expose the properties userId,
		// selectedId, rptName and rptId.
		return this.userId;
	}

	/**
	 * Sets the user id.
	 *
	 * @param userId the new user id
	 */
	public void setuserId(String userId) {
		this.userId = userId;
	}

	/**
	 * Gets the selected id.
	 *
	 * @return the selected id
	 */
	public String getselectedId() {

		return selectedId;
	}

	/**
	 * Sets the selected id.
	 *
	 * @param selectedId the new selected id
	 */
	public void setselectedId(String selectedId) {
		this.selectedId = selectedId;

	}

	/**
	 * Gets the rpt name.
	 *
	 * @return the rpt name
	 */
	public String getrptName() {
		return this.rptName;
	}

	/**
	 * Sets the rpt name.
	 *
	 * @param rptName the new "rpt name"
	 */
	public void setrptName(String rptName) {
		this.rptName = rptName;
	}

	/**
	 * Gets the rpt id.
	 *
	 * @return the rpt id
	 */
	public String getrptId() {
		return this.rptId;
	}

	/**
	 * Sets the rpt id.
	 *
	 * @param rptId the new rpt id
	 */
	public void setrptId(String rptId) {
		this.rptId = rptId;
	}

	/**
	 * Gets the report list.
	 *
	 * @return the report list
	 */
	public ArrayList<HashMap<String, String>> getReportList() {
		// Returns the stored list itself, not a copy, so changes the caller makes show up in the
		// form.
		return reportList;
	}

	/**
	 * Sets the report list.
	 *
	 * @param reportList the new report list
	 */
	public void setReportList(ArrayList<HashMap<String, String>> reportList) {
		// Stores the reference as given. A null here replaces the empty list the field starts
		// with, so later readers get null.
		this.reportList = reportList;
	}

	/**
	 * @return the requestType
	 */
	public String getRequestType() {
		return requestType;
	}

	/**
	 * @param requestType the requestType to set
	 */
	public void setRequestType(String requestType) {
		this.requestType = requestType;
	}
}
