/*
 * Holds the display settings of a report: its id and name, grouping, column, width, title, sum and
 * skip fields, alignment, an XLS footer text and a pagination switch. All values are strings
 * except the pagination flag, which is a primitive boolean.
 */
package com.rennero.raymedi.commonweb.forms;

import com.rennero.raymedi.common.base.CommonCoreActionForm;

public class RXSettingForm extends CommonCoreActionForm {
	private String reportName = null;

	private String groupedBy = null;

	private String reportId = null;

	private String colom = null;

	private String width = null;

	private String title = null;

	private String sumField = null;

	private String skipField = null;

	private String align = null;

	private String submitButton = null;

	private String xlsFooterText = null;

	/**
	 * A primitive that defaults to false; with the is-prefixed getter the bean property is
	 * "enablePagination". An unchecked HTML checkbox sends no parameter, so the setter is not
	 * called and the field keeps its current value.
	 */
	private boolean enablePagination = false;

	public String getReportId() {
		return this.reportId;
	}

	public void setReportId(String reportId) {
		this.reportId = reportId;
	}

	public String getColom() {
		return this.colom;
	}

	public void setColom(String colom) {
		this.colom = colom;
	}

	public String getWidth() {
		return this.width;
	}

	public void setWidth(String width) {
		this.width = width;
	}

	public String getTitle() {
		return this.title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getSumField() {
		return this.sumField;
	}

	public void setSumField(String sumField) {
		this.sumField = sumField;
	}

	public String getSkipField() {
		return this.skipField;
	}

	public void setSkipField(String skipField) {
		this.skipField = skipField;
	}

	public String getSubmitButton() {
		return this.submitButton;
	}

	public void setSubmitButton(String submitButton) {
		this.submitButton = submitButton;
	}

	public String getReportName() {
		return this.reportName;
	}

	public void setReportName(String reportName) {
		this.reportName = reportName;
	}

	public String getGroupedBy() {
		return this.groupedBy;
	}

	public void setGroupedBy(String groupedBy) {
		this.groupedBy = groupedBy;
	}

	public String getAlign() {
		return this.align;
	}

	public void setAlign(String align) {
		this.align = align;
	}

	/**
	 * The property is bound as "xls_footer_text" because the name comes from the method, so the
	 * form field must use that spelling.
	 */
	public String getXls_footer_text() {
		return this.xlsFooterText;
	}

	public void setXls_footer_text(String xlsFooterText) {
		this.xlsFooterText = xlsFooterText;
	}

	public boolean isEnablePagination() {
		return this.enablePagination;
	}

	public void setEnablePagination(boolean enablePagination) {
		this.enablePagination = enablePagination;
	}
}
