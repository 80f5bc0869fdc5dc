/*
 * Drives a report filter settings screen. It opens a connection for the data source named in the
 * request and, when asked, loads a child report's saved filters into the request. On a Save
 * submission it copies the parent report's fields into a child report and then stores its filters;
 * otherwise it fills the form's filter label and type lists from the titles posted in numbered
 * rows. The outlet filter string from CommonReportUtil is appended to each query so that reads and
 * writes stay scoped to the current outlet. Saving runs in a fixed order: saveReportFields
 * publishes the report id and codes as request attributes, and saveReportFilters reads them back
 * before deleting stale filters, updating kept ones and inserting new ones.
 */
package com.rennero.raymedi.commonweb.action;

import com.rennero.raymedi.common.base.CommonCoreAction;
import com.rennero.raymedi.common.db.CustomView;
import com.rennero.raymedi.common.db.CustomViewManager;
import com.rennero.raymedi.common.util.CommonReportUtil;
import com.rennero.raymedi.common.util.ConnectionUtil;
import com.rennero.raymedi.common.util.CustomReportInterface;
import com.rennero.raymedi.common.util.DatabaseUtil;
import com.rennero.raymedi.commonweb.forms.ReportConfigForm;

import java.sql.Connection;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.util.LabelValueBean;

public class ReportFilterSettingsAction extends CommonCoreAction {

	/**
	 * The logger name is the literal string shown, not one derived from the class object.
	 */
	private static Logger logger = Logger.getLogger("ReportFilterSettingsAction.class");

	/**
	 * Returns "success" for Close or a successful save and "default" in every other case. Each
	 * stage logs its own exceptions and carries on, so a failure in one stage does not stop the
	 * later stages from running.
	 */
	@Override
	public ActionForward executeCoreAction(ActionMapping mapping, ActionForm form, HttpServletRequest request,
			HttpServletResponse response) {
		ReportConfigForm reportForm = (ReportConfigForm) form;
		ArrayList filterLabels = new ArrayList();
		ArrayList filterTypes = new ArrayList();
		Connection connection = null;
		ResultSet resultSet = null;
		String outletFilter = "";
		String lowVersionOutlet = null;
		String dsName = null;
		// If getting the connection fails, the exception is only logged. The connection and outlet
		// then stay null and outletFilter keeps its empty initial value, so later queries are
		// built without outlet scoping.
		try {
			dsName = CommonReportUtil.getNullCheckedValue(request.getParameter("dsname"));
			connection = ConnectionUtil.getConnection(dsName);
			lowVersionOutlet = CommonReportUtil.getLowVersionOutlet(request, connection);
			outletFilter = CommonReportUtil.getLowerVersionOutletFilter(lowVersionOutlet);
		} catch (Exception e) {
			logger.log(Level.SEVERE, "Problem in Getting Connection");
			logger.log(Level.INFO, "Exception", e);
		}
		String saveAndRun = request.getParameter("btnSaveAndRun");
		// The Close path clears the submit button and closes the connection itself, because it
		// returns before the finally block at the end of this method.
		if ("Close".equalsIgnoreCase(reportForm.getSubmitButton())) {
			reportForm.setSubmitButton(null);
			if (connection != null) {
				try {
					connection.close();
				} catch (Exception ex) {
					logger.log(Level.INFO, "Exception", ex);
				}
			}
			return mapping.findForward("success");
		}
		// The check uses a request attribute, not a parameter, so the saved filters load only when
		// an earlier handler set "viewFilterSettings" on the request.
		if (request.getAttribute("viewFilterSettings") != null
				&& "viewFilterSettings".equalsIgnoreCase(request.getAttribute("viewFilterSettings").toString())) {
			String reportId = reportForm.getChildCode();
			String qry = null;
			// "Create New Report" is the child code used when no saved report exists yet, so there
			// are no filters to load.
			if (reportId != null && !"Create New Report".equalsIgnoreCase(reportId)) {
				try {
					// toNumber parses the id as a long, so " 0042 " is embedded as 42. A
					// non-numeric child code throws, and the catch below shows its message as
					// errormsg.
					qry = "SELECT TSID, MRFF_TITLE, MRFF_OPERATOR, MRFF_VALUE from med_report_field_filter WHERE MRFF_REPORT_ID = "
							+ toNumber(reportId) + outletFilter;
					CustomView customView = CustomViewManager.getCustomView(dsName, request, qry);
					// Both attributes are set only when at least one filter row exists, so the
					// page sees them absent for an empty result.
					if (customView.getTotalRecords() > 0) {
						request.setAttribute("totalRecord", customView.getTotalRecords());
						request.setAttribute("results", customView);
					}
				} catch (Exception e) {
					request.setAttribute("errormsg", e.getMessage());
					logger.log(Level.INFO, "Exception", e);
				}
			}
		}
		try {
			// Only "Save" is acted on. Any other button value is logged and control falls through
			// to rebuilding the filter lists.
			if (saveAndRun != null) {
				if ("Save".equalsIgnoreCase(saveAndRun)) {
					// saveReportFilters closes this connection in its own finally block, and both
					// save outcomes return here at once, so the connection is not used again on
					// this path.
					boolean isSaved = saveReportFilters(connection, reportForm, request, lowVersionOutlet);
					if (isSaved)
						return mapping.findForward("success");
					else
						return mapping.findForward("default");
				} else {
					logger.log(Level.INFO, "Invalid btnSaveAndRun value = '" + saveAndRun + "'");
				}
			}
		} catch (Exception e) {
			logger.log(Level.SEVERE, "Problem in Save Report!!");
			logger.log(Level.INFO, "Exception", e);
		}
		try {
			String parentCode = reportForm.getParentCode();
			// rowno must be posted and parse as an int. Otherwise the exception is caught at the
			// end of the block and the form lists stay as they were. A value of zero or less
			// leaves param empty and takes the warning branch.
			int rowno = Integer.parseInt(request.getParameter("rowno"));
			StringBuilder param = new StringBuilder(100);
			param.setLength(0);

			// Rows are numbered from 1, and col1<i> holds each row's title. For example, rowno=2
			// with titles A and O'Neil builds 'A', 'O''Neil' for the IN list.
			for (int i = 1; i <= rowno; i++) {
				String value = escapeQuotes(request.getParameter("col1" + i));
				if (param.length() > 0)
					param.append(", ");
				param.append("'" + value + "'");
			}
			if (param.length() > 0) {
				// Looks up the parent report's field definitions whose titles were posted.
				String query = "select MRF_COLUMN, MRF_TITLE, MRF_TYPE from MED_REPORT_FIELD where MRF_REPORT_ID = "
						+ toNumber(parentCode) + " and  MRF_TITLE in(" + param + ")" + outletFilter;
				resultSet = DatabaseUtil.getResultSet(connection, query);
				while (resultSet.next()) {
					String str1 = resultSet.getString("MRF_COLUMN");
					String str2 = resultSet.getString("MRF_TITLE");
					String str3 = resultSet.getString("MRF_TYPE");
					// The label bean pairs title with column, and the type bean uses the type as
					// both label and value. The two lists grow together, one entry per result row,
					// so their indexes line up.
					filterLabels.add(new LabelValueBean(str2, str1));
					filterTypes.add(new LabelValueBean(str3, str3));
				}
				resultSet.close();
				resultSet = null;
				reportForm.setFilterList(filterLabels);
				reportForm.setFilterType(filterTypes);
			} else {
				logger.log(Level.WARNING, "Required Title(s) is/are not found!!");
			}
		} catch (Exception e) {
			logger.log(Level.INFO, "Exception", e);
		} finally {
			// Closes the result set only if the loop above failed before its own close, then
			// releases the connection on every path that reaches here.
			if (resultSet != null) {
				try {
					resultSet.close();
				} catch (Exception e) {
					logger.log(Level.INFO, "Exception", e);
				}
			}
			if (connection != null) {
				try {
					connection.close();
				} catch (Exception ex) {
					logger.log(Level.INFO, "Exception", ex);
				}
			}
		}
		return mapping.findForward("default");
	}

	/**
	 * Deletes the child report's saved filter rows whose TSID is not among the posted selected row
	 * ids. With no ids posted, every filter row of the report is deleted. A failure, including a
	 * null id array, is logged and stored as errormsg instead of being thrown.
	 */
	private static void deleteStaleFilters(Connection connection, ReportConfigForm reportForm,
			HttpServletRequest request, String outletFilter) {
		// remove the stale field values
		String[] id = reportForm.getSelectedrowId();

		String reportId = reportForm.getChildCode();
		try {
			StringBuffer sb1 = new StringBuffer(100);
			sb1.setLength(0);
			// Builds a quoted, comma-separated list. For example, ids 7 and 9 give '7','9'.
			for (int i = 0; i < id.length; i++) {
				if (sb1.length() > 0)
					sb1.append(",");
				sb1.append("'").append(escapeQuotes(id[i])).append("'");
			}
			// Nothing is deleted for a null child code or the new-report child code.
			if (reportId != null && !"Create New Report".equalsIgnoreCase(reportId)) {
				String deleteStaleFieldQuery = "delete from MED_REPORT_FIELD_FILTER where MRFF_REPORT_ID = "
						+ toNumber(reportId) + outletFilter;
				if (sb1.length() > 0) {
					deleteStaleFieldQuery += " and TSID not in (" + sb1 + ")";
				}
				DatabaseUtil.executeQuery(connection, deleteStaleFieldQuery);
			}
		} catch (Exception e) {
			logger.log(Level.INFO, "Exception", e);
			request.setAttribute("errormsg", e.getMessage());
		}
	}

	/**
	 * Creates or finds the child report row, rewrites its field rows from the parent report's
	 * fields, and then applies the per-row display settings. New reports also get a menu entry,
	 * and every save writes an audit record. On success it sets reportid, childCode and parentCode
	 * as request attributes for saveReportFilters. Any failure sets errormsg and returns false.
	 */
	private static boolean saveReportFields(Connection connection, ReportConfigForm reportForm,
			HttpServletRequest request) {
		ResultSet resultSet = null;
		int reportId = 0;
		String parentCode = reportForm.getParentCode();
		String childCode = reportForm.getChildCode();
		try {
			int rowno = Integer.parseInt(request.getParameter("rowno"));

			String lowVersionOutlet = CommonReportUtil.getLowVersionOutlet(request, connection);
			String outletFilter = CommonReportUtil.getLowerVersionOutletFilter(lowVersionOutlet);

			String outletCol = "";
			String outletValue = "";
			// The outlet column and value are added to the inserts only when an outlet is known
			// and the web reporter flag is off.
			if (lowVersionOutlet != null) {
				if (!CommonReportUtil.isWebReporter) {
					outletCol = ", RETAIL_OUTLET_ID";
					outletValue = ", " + lowVersionOutlet;
				}
			}
			// get the base report's SQL and action name from the parent code
			String query = "SELECT MRB_SQL,MRB_ACTION_NAME FROM med_report_base WHERE MRB_ID=" + toNumber(parentCode)
					+ outletFilter;
			resultSet = DatabaseUtil.getResultSet(connection, query);
			String sql = null;
			String actionName = null;
			// If several base rows match, the last one wins. If none match, sql stays null, the
			// quote check below throws, and the outer catch returns false.
			while (resultSet.next()) {
				sql = resultSet.getString("MRB_SQL");
				actionName = resultSet.getString("MRB_ACTION_NAME");
			}
			resultSet.close();
			resultSet = null;
			// The base SQL is embedded as a quoted literal in the insert below, so its single
			// quotes are doubled first.
			if (sql.indexOf('\'') >= 0) {
				sql = sql.replaceAll("'", "''");
			}
			String reportName = reportForm.getReportName();
			String reportDesc = reportForm.getReportDesc();
			String mode = "New";
			try {
				// In edit mode the existing child report is found by report name, not by child
				// code. If no row has that name, an exception is thrown and the method returns
				// false.
				if (childCode != null && !childCode.equalsIgnoreCase("Create New Report")) {
					query = "select MRB_ID from MED_REPORT_BASE where MRB_NAME = '" + escapeQuotes(reportName) + "'" + outletFilter;
					resultSet = DatabaseUtil.getResultSet(connection, query);
					if (resultSet.next()) {
						String sReportId = resultSet.getString("MRB_ID");
						reportId = Integer.parseInt(sReportId);
					} else {
						throw new Exception("Invalid Report Id in Field Generation for the Report");
					}
					resultSet.close();
					resultSet = null;
					mode = "Edit";
				} else {
					String resourceName = null;
					if (ConnectionUtil.isWebPOS) {
						resourceName = "jdbc/csdb";
					}
					reportId = CommonReportUtil.getNewCommonReportId(connection, request);
					// A new report row is stored as group 'Sub' with base 0 and the parent id as
					// its base id, and it reuses the parent's SQL and action name.
					query = "INSERT INTO med_report_base (MRB_ID,MRB_NAME,MRB_SQL,MRB_GROUP,MRB_BASE,MRB_BASEID,"
							+ "MRB_ACTION_NAME,MRB_DESC" + outletCol + ",MRB_RESOURCE_NAME) VALUES (" + reportId
							+ ",'" + escapeQuotes(reportName) + "','" + sql + "','Sub',0," + toNumber(parentCode) + ",'" + actionName + "','"
							+ escapeQuotes(reportDesc) + "'" + outletValue + ",'" + resourceName + "')";
					DatabaseUtil.executeQuery(connection, query);
				}
			} catch (Exception ex) {
				logger.log(Level.INFO, "Exception", ex);
				request.setAttribute("errormsg", "Exception " + ex.getMessage());
				return false;
			}
			reportForm.setReportid(Integer.toString(reportId));
			// Delete existing fields for the report id
			try {
				// Fields are rewritten from scratch: all rows for the report are deleted before
				// the copies are inserted. A failed delete is rethrown, and the outer catch then
				// returns false.
				query = "delete from MED_REPORT_FIELD where MRF_REPORT_ID = " + reportId + outletFilter;
				DatabaseUtil.executeQuery(connection, query);
			} catch (Exception ex) {
				logger.log(Level.SEVERE, "Problem in Delete Existing columns in Report : " + reportId);
				logger.log(Level.INFO, "Exception", ex);
				throw ex;
			}
			// insert fields in MED_REPORT_FIELD
			for (int i = 1; i <= rowno; i++) {
				String title1 = request.getParameter("col1" + i);
				String title = CommonReportUtil.getNullCheckedValue(title1);
				if (title != null) {
					query = "SELECT * FROM med_report_field WHERE MRF_REPORT_ID=" + toNumber(parentCode) + " AND MRF_TITLE='"
							+ escapeQuotes(title) + "'" + outletFilter;
					resultSet = DatabaseUtil.getResultSet(connection, query);
					String mrf_column = null;
					String mrfTitle = null;
					String mrfType = null;
					String decorator = null;
					int mrfSelected = 0;
					int hide_Allow = 0;
					int group_Allow = 0;
					int total_Allow = 0;
					int grpTotal_Allow = 0;
					int count_Allow = 0;
					if (resultSet.next()) {
						// Column and title are escaped because they are written back inside quoted
						// literals.
						mrf_column = escapeQuotes(resultSet.getString("MRF_COLUMN"));
						mrfTitle = escapeQuotes(resultSet.getString("MRF_TITLE"));
						mrfType = resultSet.getString("MRF_TYPE");
						decorator = resultSet.getString("MRF_DECORATOR");
						if ("1".equals(resultSet.getString("MRF_SELECTED_FIELD"))) {
							mrfSelected = 1;
						}
						if ("1".equals(resultSet.getString("MRF_HIDE_ALLOW"))) {
							hide_Allow = 1;
						}
						if ("1".equals(resultSet.getString("MRF_GROUP_ALLOW"))) {
							group_Allow = 1;
						}
						if ("1".equals(resultSet.getString("MRF_TOTAL_ALLOW"))) {
							total_Allow = 1;
						}
						if ("1".equals(resultSet.getString("MRF_GRPTOTAL_ALLOW"))) {
							grpTotal_Allow = 1;
						}
						if ("1".equals(resultSet.getString("MRF_COUNT_ALLOW"))) {
							count_Allow = 1;
						}
					}
					// The insert runs whether or not a parent row matched, using the defaults
					// declared above. The copied title also becomes MRF_TITLE_DEFAULT.
					query = "INSERT INTO med_report_field (MRF_REPORT_ID,MRF_COLUMN,MRF_TITLE,MRF_TYPE,"
							+ "MRF_SELECTED_FIELD,MRF_HIDE_ALLOW ,MRF_GROUP_ALLOW "
							+ ",MRF_TOTAL_ALLOW ,MRF_GRPTOTAL_ALLOW ,MRF_COUNT_ALLOW,MRF_TITLE_DEFAULT,MRF_DECORATOR"
							+ outletCol
							+ " ) VALUES (" + reportId + ",'" + mrf_column + "','" + mrfTitle + "','" + mrfType + "',"
							+ mrfSelected + "," + hide_Allow + "," + group_Allow + "," + total_Allow + ","
							+ grpTotal_Allow + "," + count_Allow + ",'" + mrfTitle + "','" + decorator + "'"
							+ outletValue + ")";
					DatabaseUtil.executeQuery(connection, query);
				}
			}
			// A second pass applies the row settings. col0<i> is the position, and col2<i> to
			// col6<i> are the order-by, group-by, hide, total and count checkboxes. Unchecked
			// boxes are not posted, so their flag stays "0". For example, row 3 with col23=on and
			// col53=on gives order=1 and total=1.
			for (int i = 1; i <= rowno; i++) {
				String title = request.getParameter("col1" + i);
				String pos = request.getParameter("col0" + i);
				String order = "0";
				String group = "0";
				String hide = "0";
				String total = "0";
				String count = "0";
				for (int j = 2; j < 7; j++) {
					String cur = request.getParameter("col" + j + i);
					if (j == 2) {
						if ("on".equalsIgnoreCase(cur)) {
							order = "1";
						}
					} else if (j == 3) {
						if ("on".equalsIgnoreCase(cur)) {
							group = "1";
						}
					} else if (j == 4) {
						if ("on".equalsIgnoreCase(cur)) {
							hide = "1";
						}
					} else if (j == 5) {
						if ("on".equalsIgnoreCase(cur)) {
							total = "1";
						}
					} else if (j == 6) {
						if ("on".equalsIgnoreCase(cur)) {
							count = "1";
						}
					}
				}
				// Width is fixed at 10, and the row is matched by title. A non-numeric position
				// makes toNumber throw, so the method returns false.
				query = "UPDATE med_report_field SET MRF_WIDTH =10,MRF_POSITION=" + toNumber(pos) + ", MRF_ORDERBY=" + order
						+ ", MRF_GROUPBY=" + group + ", MRF_TOTAL=" + total + ", MRF_COUNT=" + count + ", MRF_HIDE="
						+ hide + " where MRF_REPORT_ID=" + reportId + " AND MRF_TITLE='" + escapeQuotes(title) + "'" + outletFilter;
				DatabaseUtil.executeQuery(connection, query);
			}
			// Only newly created reports get a menu entry. Without the web reporter flag it is
			// added directly; with it, the entry goes through the CustomReportInterface with its
			// values in a Hashtable, and the outlet defaults to "1".
			if ("New".equalsIgnoreCase(mode)) {
				String menuActionName = "commonReport.do";
				if (!CommonReportUtil.isWebReporter) {
					CommonReportUtil.addMenuConfig(request, menuActionName, reportId, false, reportName);
				} else {
					CustomReportInterface customReportImpl = CommonReportUtil.getCustomReportInterfaceObject();
					if (customReportImpl != null) {
						Hashtable<String, Object> valueObject = new Hashtable<String, Object>();
						valueObject.put("reportId", reportId);
						valueObject.put("actionName", menuActionName);
						valueObject.put("reportName", reportName);
						valueObject.put("isCs", false);
						valueObject.put("retailOutletId", lowVersionOutlet == null ? "1" : lowVersionOutlet);
						customReportImpl.addMenuConfig(request, valueObject);
					} else {
						logger.log(Level.SEVERE, "Required CustomReportInterface is Null!!");
					}
				}
			}
			// Each successful save is audited with its mode, New or Edit.
			CommonReportUtil.updateCustomReportAuditDetails(connection, request, Integer.toString(reportId), reportName,
					mode, lowVersionOutlet);
		} catch (Exception ex) {
			logger.log(Level.INFO, "Exception", ex);
			request.setAttribute("errormsg", "Exception4 " + ex.getMessage());
			return false;
		} finally {
			if (resultSet != null) {
				try {
					resultSet.close();
				} catch (Exception exp3) {
					logger.log(Level.INFO, "Exception", exp3);
				}
			}

		}
		// These attributes pass the saved report's identity on to saveReportFilters.
		request.setAttribute("reportid", Integer.toString(reportId));
		request.setAttribute("childCode", childCode);
		request.setAttribute("parentCode", parentCode);
		return true;
	}

	/**
	 * Returns true after saving fields and filters, and false only when saveReportFields reported
	 * failure. Other exceptions are logged and rethrown. The finally block closes the connection
	 * it was given, so the caller must not use it afterwards.
	 */
	private boolean saveReportFilters(Connection connection, ReportConfigForm reportForm, HttpServletRequest request,
			String lowVersionOutlet) throws Exception {
		// saves the report fields and then the report filters
		ResultSet resultSet = null;
		String column = null;
		String filterReportId = null;
		try {
			String outletFilter = CommonReportUtil.getLowerVersionOutletFilter(lowVersionOutlet);
			boolean isSaved = saveReportFields(connection, reportForm, request);
			if (isSaved) {
				int reportId = 0;
				reportId = Integer.parseInt((String) request.getAttribute("reportid"));
				String childCode = (String) request.getAttribute("childCode");
				// For an existing report, filters attach to the child code. For a new report, they
				// attach to the id just created.
				if (childCode != null && !childCode.equalsIgnoreCase("Create New Report")) {
					filterReportId = toNumber(childCode);
				} else {
					filterReportId = reportId + "";
				}
				// Stale filter rows are deleted before the kept rows are updated, so only the rows
				// still selected are rewritten.
				deleteStaleFilters(connection, reportForm, request, outletFilter);
				reportForm.setSubmitButton(null);
				String[] id = reportForm.getSelectedrowId();
				String[] val = reportForm.getValue();
				// val is read in step with id, so it must have at least as many entries as id.
				// Each kept filter's value is rewritten by its TSID.
				for (int i = 0; i < id.length; i++) {
					if (val[i] != null || "".equalsIgnoreCase(val[i].trim())) {
						String updateFilterValuesQuery = "UPDATE med_report_field_filter SET MRFF_VALUE='" + escapeQuotes(val[i])
								+ "' WHERE " + "TSID=" + toNumber(id[i]) + outletFilter;

						DatabaseUtil.executeQuery(connection, updateFilterValuesQuery);
					}
				}
				// rowId holds the number of new filter rows. A null or empty value counts as 0,
				// which records errormsg but still returns true.
				String str = reportForm.getRowId();
				if (reportForm.getRowId() == null || reportForm.getRowId().equals("")) {
					str = "0";
				}
				int rowNo = Integer.parseInt(str);
				String insFilter = null;
				int and = 0;
				int or = 0;
				if (rowNo != 0 && str != null) {
					String outletCol = "";
					String outletValue = "";
					String condition = "";
					// Unlike saveReportFields, the outlet column is added here whenever the outlet
					// is non-blank, whatever the web reporter flag. The same outlet also scopes
					// the TSID lookup.
					if (CommonReportUtil.getNullCheckedValue(lowVersionOutlet) != null) {
						outletCol = ", RETAIL_OUTLET_ID";
						outletValue = ", " + lowVersionOutlet;
						condition = " WHERE RETAIL_OUTLET_ID = " + lowVersionOutlet;
					}
					// With the web reporter flag on, each insert also sets the six period flags to
					// 0.
					if (CommonReportUtil.isWebReporter) {
						outletCol += ", MRFF_TODAY, MRFF_YESTERDAY, MRFF_THISWEEK, MRFF_LASTWEEK, MRFF_THISMONTH, MRFF_LASTMONTH";
						outletValue += ", " + " 0, " + " 0, " + " 0, " + " 0, " + " 0, " + "0";
					}
					for (int i = 1; i <= rowNo; i++) {
						insFilter = null;
						column = null;
						// An empty match value keeps the previous row's AND/OR setting, and any
						// value other than "and", including null, selects OR. For example, rows
						// "and", "" and "or" give (1,0), (1,0) and (0,1).
						String matchStr = request.getParameter("match" + i);
						if (!"".equals(matchStr)) {
							if ("and".equalsIgnoreCase(matchStr)) {
								and = 1;
								or = 0;
							} else {
								and = 0;
								or = 1;
							}
						}
						// The next TSID is the current maximum plus one within the outlet. It
						// starts at 1 on an empty table, since ISNULL turns a missing maximum into
						// 0.
						resultSet = DatabaseUtil.getResultSet(connection,
								"SELECT ISNULL(MAX(TSID), 0) MID FROM MED_REPORT_FIELD_FILTER " + condition);
						int tsid = 0;
						if (resultSet.next()) {
							tsid = resultSet.getInt("MID");
							tsid += 1;
						}
						resultSet.close();
						resultSet = null;
						String tsidCol = ", TSID";
						String tsidValue = ", " + tsid;

						// A row's kind is chosen by which inputs are empty. It is text when the
						// date and number are empty (including when all three are empty), date
						// when the text and number are empty, and number when the text and date
						// are empty. Two filled inputs match no branch, so nothing is inserted.
						// All three parameters must be posted, because .equals is called on each.
						if (request.getParameter("searchdate" + i).equals("")
								&& request.getParameter("searchnum" + i).equals("")) {
							String fieldName = request.getParameter("searchfield" + i);
							String textCondition = request.getParameter("textcondition" + i);
							String searchText1 = request.getParameter("searchtext" + i);
							String title = escapeQuotes(fieldName);
							String oprNew = escapeQuotes(textCondition);
							String textToSearch = escapeQuotes(searchText1);
							if (textToSearch == null) {
								textToSearch = "";
							}
							// The column is resolved by title among the report's selected fields
							// only. The last match wins, and no match leaves column null so the
							// row is skipped.
							String checkTitle = "SELECT * from med_report_field  WHERE MRF_REPORT_ID = " + filterReportId
									+ " AND MRF_SELECTED_FIELD=1  AND " + "MRF_TITLE='" + title + "'" + outletFilter;
							resultSet = DatabaseUtil.getResultSet(connection, checkTitle);
							while (resultSet.next()) {
								column = escapeQuotesChecked(resultSet.getString("MRF_COLUMN"));
							}
							// A row is skipped when its title or operator is "none"
							// (case-insensitive) or its value is blank.
							if (column != null && (!"none".equalsIgnoreCase(title) && !"None".equalsIgnoreCase(oprNew))
									&& (!"".equalsIgnoreCase(textToSearch.trim()))) {
								insFilter = "INSERT INTO med_report_field_filter(MRFF_REPORT_ID,MRFF_COLUMN,"
										+ "MRFF_TITLE, MRFF_OPERATOR,MRFF_VALUE,MRFF_AND,MRFF_OR,MRFF_NOT"+outletCol+tsidCol+") VALUES (" + filterReportId + ",'" + column + "','" + title + "','" + oprNew
										+ "' ,'" + textToSearch + "'," + and + "," + or + "," + 0 + ""+outletValue+tsidValue+") ";
							}
						} else if (request.getParameter("searchtext" + i).equals("")
								&& request.getParameter("searchnum" + i).equals("")) {
							String fieldName = request.getParameter("searchfield" + i);
							String conditionValue = request.getParameter("datecondition" + i);
							String searchText1 = request.getParameter("searchdate" + i);
							String title = escapeQuotes(fieldName);
							String oprNew = escapeQuotes(conditionValue);
							String textToSearch = escapeQuotes(searchText1);
							String checkTitle = "SELECT * from med_report_field  WHERE MRF_REPORT_ID = " + filterReportId
									+ " AND MRF_SELECTED_FIELD=1  AND " + "MRF_TITLE='" + title + "'" + outletFilter;
							resultSet = DatabaseUtil.getResultSet(connection, checkTitle);
							while (resultSet.next()) {
								column = escapeQuotesChecked(resultSet.getString("MRF_COLUMN"));
							}
							if (column != null && (!"none".equalsIgnoreCase(title) && !"None".equalsIgnoreCase(oprNew))
									&& (!"".equalsIgnoreCase(textToSearch.trim()))) {
								insFilter = "INSERT INTO med_report_field_filter(MRFF_REPORT_ID,MRFF_COLUMN,"
										+ "MRFF_TITLE, MRFF_OPERATOR,MRFF_VALUE,MRFF_AND,MRFF_OR,MRFF_NOT"+outletCol+tsidCol+") VALUES (" + filterReportId + ",'" + column + "','" + title + "','" + oprNew
										+ "','" + textToSearch + "'," + and + "," + or + "," + 0 + ""+outletValue+tsidValue+") ";
							}
						} else if (request.getParameter("searchtext" + i).equals("")
								&& request.getParameter("searchdate" + i).equals("")) {
							// The number branch follows the same lookup and checks, using the
							// numcondition and searchnum inputs.
							logger.log(Level.INFO, "At 19");
							String searchNumTitle = escapeQuotes(request.getParameter("searchfield" + i));
							String numCondition = escapeQuotes(request.getParameter("numcondition" + i));
							String searchNum1 = escapeQuotes(request.getParameter("searchnum" + i));
							String checkTitle = "SELECT * from med_report_field  WHERE MRF_REPORT_ID = " + filterReportId
									+ " AND MRF_SELECTED_FIELD=1  AND " + "MRF_TITLE='" + searchNumTitle + "'" + outletFilter;
							resultSet = DatabaseUtil.getResultSet(connection, checkTitle);
							while (resultSet.next()) {
								column = escapeQuotesChecked(resultSet.getString("MRF_COLUMN"));
							}
							if (column != null
									&& (!"none".equalsIgnoreCase(searchNumTitle) && !"None".equalsIgnoreCase(numCondition))
									&& (!"".equalsIgnoreCase(searchNum1.trim()))) {
								insFilter = "INSERT INTO med_report_field_filter(MRFF_REPORT_ID,MRFF_COLUMN,"
										+ "MRFF_TITLE, MRFF_OPERATOR,MRFF_VALUE,MRFF_AND,MRFF_OR,MRFF_NOT"+outletCol+tsidCol+") VALUES (" + filterReportId + ",'" + column + "','"
										+ searchNumTitle + "','" + numCondition + "','" + searchNum1 + "'," + and + ","
										+ or + "," + 0 + ""+outletValue+tsidValue+") ";
							}
						}
						// Each qualifying row produces exactly one insert.
						if (insFilter != null) {
							DatabaseUtil.executeQuery(connection, insFilter);
						}
					}
					logger.log(Level.INFO, "At 20");
					reportForm.setSubmitButton(null);
				} else {
					reportForm.setSubmitButton(null);
					request.setAttribute("errormsg", "rowid is null or rowid value is 0");
					return true;
				}
				return true;
			}
		} catch (Exception e) {
			logger.log(Level.INFO, "Exception", e);
			throw e;
		} finally {
			if (resultSet != null) {
				try {
					resultSet.close();
				} catch (Exception e) {
					logger.log(Level.INFO, "Exception", e);
				}
			}
			if (connection != null) {
				try {
					connection.close();
				} catch (Exception e) {
					logger.log(Level.INFO, "Exception", e);
				}
			}
		}
		// Reached only when saveReportFields returned false.
		return false;
	}

	// Need to escape "'" with "''" to avoid error while query saving
	private static String escapeQuotes(String str) {
		// A null value is returned unchanged. For example, O'Neil becomes O''Neil.
		String strTemp = str;
		if (str != null) {
			if (str.indexOf('\'') >= 0) {
				str = str.replaceAll("'", "''");
			}
			strTemp = str;
		}
		return strTemp;
	}

	/**
	 * Trims the value and reparses it as a long, so "007 " becomes "7". A null value passes
	 * through as null, and non-numeric or out-of-range text throws NumberFormatException.
	 */
	private static String toNumber(String str) {
		if (str == null) {
			return null;
		}
		return String.valueOf(Long.parseLong(str.trim()));
	}

	/**
	 * The value first passes through CommonReportUtil.getNullCheckedValue, and then single quotes
	 * are doubled with a literal replace rather than a regex.
	 */
	private static String escapeQuotesChecked(String str) throws Exception {
		str = CommonReportUtil.getNullCheckedValue(str);
		if (str != null && str.indexOf('\'') >= 0) {
			str = str.replace("'", "''");
		}
		return str;
	}

}
