package com.rennero.raymedi.common.util;

import java.io.Serializable;
import java.util.Hashtable;

/**
 * What an export of a report needs: the report's query and data source, its title lines, the Jasper properties
 * of its columns (titles, widths, alignments, patterns, SKIP_FIELD, SUM_COLUMN ...) and the print-view columns.
 * Kept in the session as <code>ReportDesigner</code> by the report run (ReportExportUtil) for the exports.
 */
public class ReportDesigner implements Serializable {

	/**
	 * This is serializable because it is kept in the HTTP session.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * Set only by the constructor.
	 */
	private final String reportId;
	private String query;
	private String dsName;
	private String title;
	private String subTitle;
	private String titlePosition;
	private String addressOne;
	private String addressTwo;
	private String outletName;
	private String filterQueryString;
	private String printViewColumns;
	/**
	 * Maps a property name to its value. Stays null until set or until init runs.
	 */
	private Hashtable jasper_prop;
	private Hashtable printSummaryValues;
	private boolean groupEnabled;
	private boolean exportGroup;
	private boolean totalBRF;
	private boolean displayOpeningBalance;
	private boolean printSum;

	public ReportDesigner(String reportId) {
		this.reportId = reportId;
	}

	/**
	 * Makes the designer ready for an export: an empty property table when none was set, and the title from the
	 * property <code>JASPER.REPORT_TITLE</code> when none was set.
	 */
	public void init() {
		// After init, getJasper_prop never returns null.
		if (jasper_prop == null) {
			jasper_prop = new Hashtable();
		}
		// A title set explicitly wins over the property. The property value is cast to String, so
		// a value of another type throws ClassCastException.
		if (title == null && jasper_prop.get("JASPER.REPORT_TITLE") != null) {
			title = (String) jasper_prop.get("JASPER.REPORT_TITLE");
		}
	}

	public String getReportId() {
		return reportId;
	}

	public String getQuery() {
		return query;
	}

	public void setQuery(String query) {
		this.query = query;
	}

	public void setDsName(String dsName) {
		this.dsName = dsName;
	}

	public String getDsName() {
		return dsName;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getSubTitle() {
		return subTitle;
	}

	public void setSubTitle(String subTitle) {
		this.subTitle = subTitle;
	}

	public void setTitlePosition(String titlePosition) {
		this.titlePosition = titlePosition;
	}

	public String getAddressOne() {
		return addressOne;
	}

	public void setAddressOne(String addressOne) {
		this.addressOne = addressOne;
	}

	public void setAddressTwo(String addressTwo) {
		this.addressTwo = addressTwo;
	}

	public void setOutletName(String outletName) {
		this.outletName = outletName;
	}

	public String getFilterQueryString() {
		return filterQueryString;
	}

	public void setFilterQueryString(String filterQueryString) {
		this.filterQueryString = filterQueryString;
	}

	/**
	 * @return the columns chosen for the print view (comma separated), null or empty for all columns
	 */
	public String getColumnChooser() {
		// Returns the value given to setPrintViewColumns.
		return printViewColumns;
	}

	public void setPrintViewColumns(String printViewColumns) {
		this.printViewColumns = printViewColumns;
	}

	public Hashtable getJasper_prop() {
		return jasper_prop;
	}

	public void setJasper_prop(Hashtable jasper_prop) {
		this.jasper_prop = jasper_prop;
	}

	public void setPrintSummaryValues(Hashtable printSummaryValues) {
		this.printSummaryValues = printSummaryValues;
	}

	public boolean getGroupEnabled() {
		return groupEnabled;
	}

	public void setGroupEnabled(boolean groupEnabled) {
		this.groupEnabled = groupEnabled;
	}

	public boolean getExportGroup() {
		return exportGroup;
	}

	public void setExportGroup(boolean exportGroup) {
		this.exportGroup = exportGroup;
	}

	public void setTotalBRF(boolean totalBRF) {
		this.totalBRF = totalBRF;
	}

	public void setDisplayOpeningBalance(boolean displayOpeningBalance) {
		this.displayOpeningBalance = displayOpeningBalance;
	}

	public void setPrintSum(boolean printSum) {
		this.printSum = printSum;
	}
}
