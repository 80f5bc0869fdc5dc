package com.rennero.raymedi.commonweb.forms;

import com.rennero.raymedi.common.base.CommonCoreActionForm;

import java.util.ArrayList;

import org.apache.struts.util.LabelValueBean;

/**
 * The Class UserCommentForm is the Form used for giving user feedbacks
 */
public class UserCommentForm extends CommonCoreActionForm {

	/** The submit button. */
	private String submitButton = null;

	/** The report id. */
	private String reportId = null;

	/** The action name. */
	private String actionName = null;

	/** The cmt summary. */
	private String cmtSummary = null;

	/** The cmt description. */
	private String cmtDescription = null;

	/** The cmt id. */
	private String cmtId = null;

	/** The cmt type. */
	private String cmtType = null;

	/** The cmt impacts. */
	private String cmtImpacts = null;

	/** The cmt assigned. */
	private String cmtAssigned = null;

	/** The cmt assigned name. */
	private String cmtAssignedName = null;

	/** The cmt status. */
	private String cmtStatus = null;

	/** The cmt view status. */
	private String cmtViewStatus = null;

	/** The cmt assigned status. */
	private String cmtAssignedStatus = null;

	/** The created by name. */
	private String createdByName = null;

	/** The type list. */
	private ArrayList<LabelValueBean> typeList = null;

	/** The impact list. */
	private ArrayList<LabelValueBean> impactList = null;

	/** The grade list. */
	private ArrayList<LabelValueBean> gradeList = null;

	/** The acs type list. */
	private ArrayList<LabelValueBean> acsTypeList = null;

	/** The status type list. */
	private ArrayList<LabelValueBean> statusTypeList = null;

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
	 * Gets the reportid.
	 *
	 * @return the reportid
	 */
	public String getReportid() {
		// The bean property is reportid, all lowercase.
		return reportId;
	}

	/**
	 * Sets the reportid.
	 *
	 * @param reportId the new reportid
	 */
	public void setReportid(String reportId) {
		this.reportId = reportId;
	}

	/**
	 * Gets the action name.
	 *
	 * @return the action name
	 */
	public String getActionName() {
		return actionName;
	}

	/**
	 * Sets the action name.
	 *
	 * @param actnType the new action name
	 */
	public void setActionName(String actnType) {
		// The parameter name differs, but the value is stored as actionName.
		this.actionName = actnType;
	}

	/**
	 * Gets the cmt_summary.
	 *
	 * @return the cmt_summary
	 */
	public String getCmt_summary() {
		// Accessors with underscores expose properties named with them, here cmt_summary, so
		// request parameters and page tags must use that spelling.
		return cmtSummary;
	}

	/**
	 * Sets the cmt_summary.
	 *
	 * @param cmtSummary the new cmt_summary
	 */
	public void setCmt_summary(String cmtSummary) {
		this.cmtSummary = cmtSummary;
	}

	/**
	 * Gets the cmt_description.
	 *
	 * @return the cmt_description
	 */
	public String getCmt_description() {
		return cmtDescription;
	}

	/**
	 * Sets the cmt_description.
	 *
	 * @param cmtDesc the new cmt_description
	 */
	public void setCmt_description(String cmtDesc) {
		// Stored in cmtDescription, and the bean property is cmt_description.
		this.cmtDescription = cmtDesc;
	}

	/**
	 * Gets the cmt_id.
	 *
	 * @return the cmt_id
	 */
	public String getCmt_id() {
		// cmt_id is a String, so any numeric id is kept as text.
		return cmtId;
	}

	/**
	 * Sets the cmt_id.
	 *
	 * @param cmtId the new cmt_id
	 */
	public void setCmt_id(String cmtId) {
		this.cmtId = cmtId;
	}

	/**
	 * Gets the cmt_type.
	 *
	 * @return the cmt_type
	 */
	public String getCmt_type() {
		return cmtType;
	}

	/**
	 * Sets the cmt_type.
	 *
	 * @param cmtType the new cmt_type
	 */
	public void setCmt_type(String cmtType) {
		this.cmtType = cmtType;
	}

	/**
	 * Gets the cmt_impacts.
	 *
	 * @return the cmt_impacts
	 */
	public String getCmt_impacts() {
		return cmtImpacts;
	}

	/**
	 * Sets the cmt_impacts.
	 *
	 * @param cmtImpacts the new cmt_impacts
	 */
	public void setCmt_impacts(String cmtImpacts) {
		this.cmtImpacts = cmtImpacts;
	}

	/**
	 * Gets the cmt_assigned.
	 *
	 * @return the cmt_assigned
	 */
	public String getCmt_assigned() {
		// cmt_assigned and cmt_assignedName are separate fields, and setting one does not change
		// the other.
		return cmtAssigned;
	}

	/**
	 * Sets the cmt_assigned.
	 *
	 * @param cmtAssigned the new cmt_assigned
	 */
	public void setCmt_assigned(String cmtAssigned) {
		this.cmtAssigned = cmtAssigned;
	}

	/**
	 * Gets the cmt_assigned name.
	 *
	 * @return the cmt_assigned name
	 */
	public String getCmt_assignedName() {
		// The bean property is cmt_assignedName, mixing underscore and camel case.
		return cmtAssignedName;
	}

	/**
	 * Sets the cmt_assigned name.
	 *
	 * @param cmtAssignedName the new cmt_assigned name
	 */
	public void setCmt_assignedName(String cmtAssignedName) {
		this.cmtAssignedName = cmtAssignedName;
	}

	/**
	 * Gets the cmt_status.
	 *
	 * @return the cmt_status
	 */
	public String getCmt_status() {
		// The bean property is cmt_status. cmt_view_status and cmt_assigned_status are kept in
		// separate fields.
		return cmtStatus;
	}

	/**
	 * Sets the cmt_status.
	 *
	 * @param cmtStatus the new cmt_status
	 */
	public void setCmt_status(String cmtStatus) {
		this.cmtStatus = cmtStatus;
	}

	/**
	 * Gets the cmt_view_status.
	 *
	 * @return the cmt_view_status
	 */
	public String getCmt_view_status() {
		return cmtViewStatus;
	}

	/**
	 * Sets the cmt_view_status.
	 *
	 * @param cmtViewStatus the new cmt_view_status
	 */
	public void setCmt_view_status(String cmtViewStatus) {
		this.cmtViewStatus = cmtViewStatus;
	}

	/**
	 * Gets the created by name.
	 *
	 * @return the created by name
	 */
	public String getCreatedByName() {
		return createdByName;
	}

	/**
	 * Sets the created by name.
	 *
	 * @param createdByName the new created by name
	 */
	public void setCreatedByName(String createdByName) {
		this.createdByName = createdByName;
	}

	/**
	 * Gets the type list.
	 *
	 * @return the type list
	 */
	public ArrayList<LabelValueBean> getTypeList() {
		// The option lists start null and stay null until their setters run, so a reader must
		// allow for null.
		return typeList;
	}

	/**
	 * Sets the type list.
	 *
	 * @param typeList the new type list
	 */
	public void setTypeList(ArrayList<LabelValueBean> typeList) {
		this.typeList = typeList;
	}

	/**
	 * Gets the impact list.
	 *
	 * @return the impact list
	 */
	public ArrayList<LabelValueBean> getImpactList() {
		return impactList;
	}

	/**
	 * Sets the impact list.
	 *
	 * @param impactList the new impact list
	 */
	public void setImpactList(ArrayList<LabelValueBean> impactList) {
		this.impactList = impactList;
	}

	/**
	 * Gets the grade list.
	 *
	 * @return the grade list
	 */
	public ArrayList<LabelValueBean> getGradeList() {
		return gradeList;
	}

	/**
	 * Sets the grade list.
	 *
	 * @param gradeList the new grade list
	 */
	public void setGradeList(ArrayList<LabelValueBean> gradeList) {
		this.gradeList = gradeList;
	}

	/**
	 * Gets the acs type list.
	 *
	 * @return the acs type list
	 */
	public ArrayList<LabelValueBean> getAcsTypeList() {
		// Like the other lists, this holds LabelValueBean entries and is null until set.
		return acsTypeList;
	}

	/**
	 * Sets the acs type list.
	 *
	 * @param acsTypeList the new acs type list
	 */
	public void setAcsTypeList(ArrayList<LabelValueBean> acsTypeList) {
		this.acsTypeList = acsTypeList;
	}

	/**
	 * Gets the cmt_assigned_status.
	 *
	 * @return the cmt_assigned_status
	 */
	public String getCmt_assigned_status() {
		return cmtAssignedStatus;
	}

	/**
	 * Sets the cmt_assigned_status.
	 *
	 * @param cmtAssignedStatus the new cmt_assigned_status
	 */
	public void setCmt_assigned_status(String cmtAssignedStatus) {
		this.cmtAssignedStatus = cmtAssignedStatus;
	}

	/**
	 * Gets the status type list.
	 *
	 * @return the status type list
	 */
	public ArrayList<LabelValueBean> getStatusTypeList() {
		return statusTypeList;
	}

	/**
	 * Sets the status type list.
	 *
	 * @param statusTypeList the new status type list
	 */
	public void setStatusTypeList(ArrayList<LabelValueBean> statusTypeList) {
		this.statusTypeList = statusTypeList;
	}
}
