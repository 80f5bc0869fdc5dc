/*
 * Carries mail server settings (server name, port, user name, password) together with the
 * addressing, subject and text of a message, the report it refers to, a status and a date. Every
 * value is kept and returned as a string with no checks or conversion, so any parsing is left to
 * the callers.
 */
package com.rennero.raymedi.commonweb.forms;

import com.rennero.raymedi.common.base.CommonCoreActionForm;

public class EmailConfigForm extends CommonCoreActionForm {
	private String submitButton;

	private String mailServerName;

	private String mailUserName;

	private String mailPassword;

	private String fromEmailId;

	private String toEmailId;

	private String message;

	private String subject;

	private String reportId;

	private String reportName;

	private String emailStatus;

	private String fromDate;

	/**
	 * Kept as a string, so a non-numeric port is accepted here and only fails where it is
	 * converted.
	 */
	private String mailPort;

	public String getSubmitButton() {
		return this.submitButton;
	}

	public void setSubmitButton(String submitButton) {
		this.submitButton = submitButton;
	}

	public String getMailServerName() {
		return this.mailServerName;
	}

	public void setMailServerName(String mailServerName) {
		this.mailServerName = mailServerName;
	}

	public String getMailUserName() {
		return this.mailUserName;
	}

	public void setMailUserName(String mailUserName) {
		this.mailUserName = mailUserName;
	}

	public String getMailPassword() {
		return this.mailPassword;
	}

	/**
	 * Stored exactly as given and returned unchanged by the getter.
	 */
	public void setMailPassword(String mailPassword) {
		this.mailPassword = mailPassword;
	}

	public String getFromEmailId() {
		return this.fromEmailId;
	}

	public void setFromEmailId(String fromEmailId) {
		this.fromEmailId = fromEmailId;
	}

	public String getToEmailId() {
		return this.toEmailId;
	}

	public void setToEmailId(String toEmailId) {
		this.toEmailId = toEmailId;
	}

	public String getMessage() {
		return this.message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public String getSubject() {
		return this.subject;
	}

	public void setSubject(String subject) {
		this.subject = subject;
	}

	public String getReportId() {
		return this.reportId;
	}

	public void setReportId(String reportId) {
		this.reportId = reportId;
	}

	public String getReportName() {
		return this.reportName;
	}

	public void setReportName(String reportName) {
		this.reportName = reportName;
	}

	public String getEmailStatus() {
		return this.emailStatus;
	}

	public void setEmailStatus(String emailStatus) {
		this.emailStatus = emailStatus;
	}

	/**
	 * The accessors are named getFromdate and setFromdate, so the bean property is "fromdate" and
	 * the request parameter must use that spelling rather than "fromDate".
	 */
	public String getFromdate() {
		return this.fromDate;
	}

	public void setFromdate(String iDate) {
		this.fromDate = iDate;
	}

	public String getMailPort() {
		return this.mailPort;
	}

	public void setMailPort(String mailPort) {
		this.mailPort = mailPort;
	}
}
