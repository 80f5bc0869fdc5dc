package com.rennero.raymedi.commonweb.forms;

import com.rennero.raymedi.common.base.CommonCoreActionForm;
import com.rennero.raymedi.common.util.ConnectionUtil;
import com.rennero.raymedi.commonweb.action.CreateNewReportAction;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;

import org.apache.struts.action.ActionErrors;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.action.ActionMessage;

/**
 * The Class ReportConfigForm is the form used for creating and customizing reports
 */
public class ReportConfigForm extends CommonCoreActionForm {

	/** The submit button. */
	private String submitButton = null;

	/** The row id. */
	private String rowId = null;

	/** The main list. */
	private ArrayList mainList = null;

	/** The sub list. */
	private ArrayList subList = null;

	/** The field list. */
	private ArrayList fieldList = null;

	/** The selected field list. */
	private ArrayList selectedFieldList = null;

	/** The filter list. */
	private ArrayList filterList = null;

	/** The filter type. */
	private ArrayList filterType = null;

	/** The parent code. */
	private String parentCode = null;

	/** The child code. */
	private String childCode = null;

	/** The field name. */
	private String fieldName = null;

	/** The filter name. */
	private String filterName = null;

	/** The search field 1. */
	private String searchField1 = null;

	/** The selected columns. */
	private String[] selectedColumns = null;

	/** The table 1. */
	private String table1 = null;

	/** The report name. */
	private String reportName = null;

	/** The report desc. */
	private String reportDesc = null;
	
	/** The report table. */
	private String reportTable = null;

	/** The report id. */
	private String reportId = null;

	/** The selected id. */
	private String[] selectedId = new String[0];
	
	/** The selected row id. */
	private String[] selectedRowId = new String[0];
	
	/** The value. */
	private String[] value = new String[0];
	
	/** The Delete row id. */
	private String[] rowId1 = new String[0];
	
	/** The report query. */
	private String reportQuery = null;
	
	/** The queryfield. */
	private String queryfield = null;
	
	/** The mode. */
	private String mode = null;
	
	/** The report type. */
	private String  reportType =null;

	/** The Constant logger. */
	private static final Logger logger = Logger.getLogger("ReportConfigForm.class");
	
	/**
	 * Gets the mode.
	 *
	 * @return the mode
	 */
	public String getMode() {
		return mode;
	}

	/**
	 * Sets the mode.
	 *
	 * @param mode the new mode
	 */
	public void setMode(String mode) {
		this.mode = mode;
	}
	
	/* (non-Javadoc)
	 * @see org.apache.struts.action.ActionForm#validate(org.apache.struts.action.ActionMapping, javax.servlet.http.HttpServletRequest)
	 */
	public ActionErrors validate(ActionMapping mapping, HttpServletRequest request) {
		// Struts calls this before the action runs. A null or empty result lets the request
		// through, while a non-empty one sends the user back to the input page with these
		// messages.
		ActionErrors errors = new ActionErrors();
		Connection con = null;
		PreparedStatement stmt = null;
		ResultSet rs = null;
		String query = null;
		int count = 0;
		// Next is matched by prefix and case-sensitively, and Change is matched exactly but in any
		// case. Any other value, including null, skips all checks.
		if(submitButton!=null&&(submitButton.startsWith("Next")||submitButton.equalsIgnoreCase("Change")))
		{
			if (submitButton.startsWith("Next")) {
				// The duplicate-name check applies only to creating a report, not to other paths
				// that share this form.
				if (mapping.getPath().equals("/createNewReport")) {
					System.out.println("Checking duplicate");

					query = " select MRB_ID from med_report_base WHERE MRB_NAME=?";

					try {
						con = ConnectionUtil.getConnection();
						stmt = con.prepareStatement(query);
						// A null reportName binds SQL NULL. Since MRB_NAME = NULL matches no row,
						// no duplicate error is raised in that case.
						stmt.setString(1, reportName);
						rs = stmt.executeQuery();
						count = 0;

						// One matching row is enough, so the count never goes above 1.
						if (rs.next()) {
							count++;
						}

						if (count > 0) {
							errors.add("reportNameDupErr", new ActionMessage("report.duplicateName"));
						}
					} catch (SQLException sql) {
						// A database failure is logged and the check is skipped, so validation
						// goes on as if the name were unique.
						logger.log(Level.SEVERE, "exception", sql);
					} catch (Exception e) {
						logger.log(Level.SEVERE, "exception", e);
					} finally {
						try {
							// Resources are closed in the reverse order of opening: result set,
							// statement, then connection.
							if (rs != null) {
								rs.close();
							}

							if (stmt != null) {
								stmt.close();
							}

							if (con != null) {
								con.close();
							}
						} catch (SQLException sqle) {
							System.out.println("Exception reason :" + sqle);
						}
					}
				}
			}

			// The column count check runs only when rowno is sent. It must parse as an int, or
			// NumberFormatException leaves validate. Zero or a negative count adds the no-column
			// error.
			if (request.getParameter("rowno") != null) {
				System.out.println("*********** Coming inside validation " + reportName);

				int rowCount = Integer.parseInt(request.getParameter("rowno"));
				System.out.println("counter=" + rowCount);

				if (rowCount <= 0) {
					System.out.println("*********** Coming inside validation at 2 ..modified");
					errors.add("reportNameErr", new  ActionMessage("report.noColumn"));
				}
			}
	
			System.out.println(" errors.isEmpty() :" + errors.isEmpty());
			System.out.println(" errors.isEmpty() :" + errors.size());

			// With no errors, null lets Struts go on to the action.
			if (errors.size() == 0) {
				return (null);
			} else {
				// The input page is shown again with the errors, so its selection lists are first
				// refilled from the stored report id.
				CreateNewReportAction cnrObj = new CreateNewReportAction();

				try {
						cnrObj.fillMainSubList(this, request, this.getReportid());
				} catch (Exception e) {
					logger.log(Level.SEVERE, "exception", e);
					
					// If the lists cannot be refilled, a generic error is added and the request
					// attributes below are not set.
					errors.add("Unexpected Error", new ActionMessage("report.mainSubList"));
					return errors;
				}

				// Next redisplays the create view. Change reloads the report settings and shows
				// the page in Customize mode.
				if (submitButton != null && submitButton.startsWith("Next")) {
					request.setAttribute("view", "view");
					request.setAttribute("Create New Report", "Create New Report");
				} else if (submitButton != null) {
					cnrObj.displayReportSettings(this, request);
					request.setAttribute("mode", "Customize");
				}

				return errors;
			}
		}else
		{
			return null;
		}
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
	 * Gets the main list.
	 *
	 * @return the main list
	 */
	public ArrayList getMainList() {
		return mainList;
	}

	/**
	 * Sets the main list.
	 *
	 * @param mainList the new main list
	 */
	public void setMainList(ArrayList mainList) {
		this.mainList = mainList;
	}

	/**
	 * Gets the parent code.
	 *
	 * @return the parent code
	 */
	public String getParentCode() {
		return parentCode;
	}

	/**
	 * Sets the parent code.
	 *
	 * @param parentCode the new parent code
	 */
	public void setParentCode(String parentCode) {
		this.parentCode = parentCode;
	}

	/**
	 * Gets the sub list.
	 *
	 * @return the sub list
	 */
	public ArrayList getSubList() {
		return subList;
	}

	/**
	 * Sets the sub list.
	 *
	 * @param subList the new sub list
	 */
	public void setSubList(ArrayList subList) {
		this.subList = subList;
	}

	/**
	 * Gets the child code.
	 *
	 * @return the child code
	 */
	public String getChildCode() {
		return childCode;
	}

	/**
	 * Sets the child code.
	 *
	 * @param childCode the new child code
	 */
	public void setChildCode(String childCode) {
		this.childCode = childCode;
	}

	/**
	 * Gets the field list.
	 *
	 * @return the field list
	 */
	public ArrayList getFieldList() {
		return fieldList;
	}

	/**
	 * Sets the field list.
	 *
	 * @param fieldList the new field list
	 */
	public void setFieldList(ArrayList fieldList) {
		this.fieldList = fieldList;
	}

	/**
	 * Gets the field name.
	 *
	 * @return the field name
	 */
	public String getFieldName() {
		return fieldName;
	}

	/**
	 * Sets the field name.
	 *
	 * @param fieldName the new field name
	 */
	public void setFieldName(String fieldName) {
		this.fieldName = fieldName;
	}

	/**
	 * Gets the selected columns.
	 *
	 * @return the selected columns
	 */
	public String[] getSelectedColumns() {
		return selectedColumns;
	}

	/**
	 * Sets the selected columns.
	 *
	 * @param selectedColumns the new selected columns
	 */
	public void setSelectedColumns(String[] selectedColumns) {
		this.selectedColumns = selectedColumns;
	}

	/**
	 * Gets the filter list.
	 *
	 * @return the filter list
	 */
	public ArrayList getFilterList() {
		return filterList;
	}

	/**
	 * Sets the filter list.
	 *
	 * @param filterList the new filter list
	 */
	public void setFilterList(ArrayList filterList) {
		this.filterList = filterList;
	}


	/**
	 * Gets the filter name.
	 *
	 * @return the filter name
	 */
	public String getFilterName() {
		return filterName;
	}

	/**
	 * Sets the filter name.
	 *
	 * @param filterName the new filter name
	 */
	public void setFilterName(String filterName) {
		this.filterName = filterName;
	}

	/**
	 * Gets the search field 1.
	 *
	 * @return the search field 1
	 */
	public String getSearchfield1() {
		// The bean property is searchfield1, all lowercase.
		return searchField1;
	}

	/**
	 * Sets the search field 1.
	 *
	 * @param searchField1 the new search field 1
	 */
	public void setSearchfield1(String searchField1) {
		this.searchField1 = searchField1;
	}

	/**
	 * Gets the filter type.
	 *
	 * @return the filter type
	 */
	public ArrayList getFilterType() {
		return filterType;
	}

	/**
	 * Sets the filter type.
	 *
	 * @param filterType the new filter type
	 */
	public void setFilterType(ArrayList filterType) {
		this.filterType = filterType;
	}

	/**
	 * Gets the row id.
	 *
	 * @return the row id
	 */
	public String getRowId() {
		return rowId;
	}

	/**
	 * Sets the row id.
	 *
	 * @param rowId the new row id
	 */
	public void setRowId(String rowId) {
		this.rowId = rowId;
	}

	/**
	 * Gets the table 1.
	 *
	 * @return the table 1
	 */
	public String getTable1() {
		return table1;
	}

	/**
	 * Sets the table 1.
	 *
	 * @param table1 the new table 1
	 */
	public void setTable1(String table1) {
		this.table1 = table1;
	}

	/**
	 * Gets the report name.
	 *
	 * @return the report name
	 */
	public String getReportName() {
		return reportName;
	}

	/**
	 * Sets the report name.
	 *
	 * @param reportName the new report name
	 */
	public void setReportName(String reportName) {
		this.reportName = reportName;
	}

	/**
	 * Gets the report desc.
	 *
	 * @return the report desc
	 */
	public String getReportDesc() {
		return reportDesc;
	}

	/**
	 * Sets the report desc.
	 *
	 * @param reportDesc the new report desc
	 */
	public void setReportDesc(String reportDesc) {
		this.reportDesc = reportDesc;
	}

	/**
	 * Gets the report table.
	 *
	 * @return the report table
	 */
	public String getReportTable() {
		return reportTable;
	}

	/**
	 * Sets the report table.
	 *
	 * @param reportTable the new report table
	 */
	public void setReportTable(String reportTable) {
		this.reportTable = reportTable;
	}

	/**
	 * Gets the selected id.
	 *
	 * @return the selected id
	 */
	public String[] getSelectedId() {
		// Starts as an empty array, so with no selected ids it has length 0. After clearform or
		// setSelectedId(null) it is null.
		return selectedId;
	}

	/**
	 * Sets the selected id.
	 *
	 * @param selectedId the new selected id
	 */
	public void setSelectedId(String[] selectedId) {
		this.selectedId = selectedId;
	}

	/**
	 * Gets the selected field list.
	 *
	 * @return the selected field list
	 */
	public ArrayList getSelectedFieldList() {
		return selectedFieldList;
	}

	/**
	 * Sets the selected field list.
	 *
	 * @param selectedFieldList the new selected field list
	 */
	public void setSelectedFieldList(ArrayList selectedFieldList) {
		this.selectedFieldList = selectedFieldList;
	}

	/**
	 * Clearform.
	 */
	public void clearform() {
		// Resets the fields used while building a report to null. reportId, reportTable,
		// reportQuery, queryfield, mode, reportType, selectedRowId, value and rowId1 keep their
		// values. selectedId becomes null rather than an empty array.
		this.setSubmitButton(null);
		this.setRowId(null);
		this.setMainList(null);
		this.setSubList(null);
		this.setFieldList(null);
		this.setSelectedFieldList(null);
		this.setFilterList(null);
		this.setFilterType(null);
		this.setParentCode(null);
		this.setChildCode(null);
		this.setFieldName(null);
		this.setFilterName(null);
		this.setSearchfield1(null);
		this.setSelectedColumns(null);
		this.setTable1(null);
		this.setReportName(null);
		this.setReportDesc(null);
		this.setSelectedId(null);
	}

	/**
	 * @return the selectedrowId
	 */
	public String[] getSelectedrowId() {
		// The bean property is selectedrowId. Like value and deleterowId, it starts as an empty
		// array.
		return selectedRowId;
	}

	/**
	 * @param selectedrowId the selectedrowId to set
	 */
	public void setSelectedrowId(String[] selectedrowId) {
		this.selectedRowId = selectedrowId;
	}

	/**
	 * @return the value
	 */
	public String[] getValue() {
		return value;
	}

	/**
	 * @param value the value to set
	 */
	public void setValue(String[] value) {
		this.value = value;
	}	
	
	/**
	 * @return the rowId1
	 */
	public String[] getDeleterowId() {
		// Exposed as the property deleterowId but backed by the field rowId1.
		return rowId1;
	}
	
	/**
	 * @param deleterowId the deleterowId to set
	 */
	public void setDeleterowId(String[] deleterowId) {
		this.rowId1 = deleterowId;
	}
	
	/**
	 * @return reportId the reportId
	 */
    
		public String getReportid() {
		// The bean property is reportid, all lowercase. validate passes this value to
		// fillMainSubList.
		return reportId;
	}
	
	/**
	 * @param reportid the reportId to set
	 */
	public void setReportid(String reportid) {
		this.reportId = reportid;
	}

	/**
	 * Gets the report query.
	 *
	 * @return the report query
	 */
	public String getReportQuery() {
		return reportQuery;
	}
	
	/**
	 * Sets the report query.
	 *
	 * @param reportQuery the new report query
	 */
	public void setReportQuery(String reportQuery) {
		this.reportQuery = reportQuery;
	}
	
	/**
	 * Gets the query field.
	 *
	 * @return the query field
	 */
	public String getQueryField() {
		// The bean property is queryField, while the field is queryfield.
		return queryfield;
	}
	
	/**
	 * Sets the query field.
	 *
	 * @param queryfield the new query field
	 */
	public void setQueryField(String queryfield) {
		this.queryfield = queryfield;
	}

	/**
	 * @return the reportType
	 */
public String getReportType() {
	return reportType;
}

/**
 * @param reportType the reportType to set
 */
public void setReportType(String reportType) {
	this.reportType = reportType;
}

}
