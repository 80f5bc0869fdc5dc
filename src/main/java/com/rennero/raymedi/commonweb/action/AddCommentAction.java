/*
 * Builds and processes the user-comment page for a report as a Struts action. executeCoreAction
 * copies request parameters into UserCommentForm, doubling single quotes in the text fields, and
 * fills the dropdown lists. It then opens one connection and passes it to every helper that needs
 * it, closing it in its own finally. In edit mode it first loads the stored note header and its
 * latest detail row, unless the button is Update. It then saves a new note through saveComment, or
 * updates one in place. Last, for edit mode, it puts the note and history lists into request
 * attributes for the view.
 */
package com.rennero.raymedi.commonweb.action;

import com.rennero.raymedi.common.base.CommonCoreAction;
import com.rennero.raymedi.common.util.CommonReportUtil;
import com.rennero.raymedi.common.util.ConnectionUtil;
import com.rennero.raymedi.common.util.DatabaseUtil;
import com.rennero.raymedi.common.util.SetupConfig;
import com.rennero.raymedi.common.util.WebUtil;
import com.rennero.raymedi.commonweb.forms.UserCommentForm;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.util.LabelValueBean;

public class AddCommentAction extends CommonCoreAction {

   	/**
   	 * Shared by every method here, including the static helpers. The logger name is the literal
   	 * string shown, so logging configuration has to target that exact name.
   	 */
   	private static Logger logger1 = Logger.getLogger("AddCommentAction.class");

	/**
	 * Add, update and show the user comments of a report.
	 * 
	 * @param ActionMapping
	 * @param ActionForm
	 * @param HttpServletRequest
	 * @param HttpServletResponse
	 */
	@Override
	public ActionForward executeCoreAction(ActionMapping mapping,
			ActionForm actionForm, HttpServletRequest request,
			HttpServletResponse response) throws ServletException {

		// Assign the PageTitle
		request.setAttribute("pagetitle", "User Comments");
		// Avoid the Menu
		request.setAttribute("printHide", "true");
		// Avoid the Footer
		request.setAttribute("footerHide", "true");

		// The cast expects the mapping to supply a UserCommentForm. Any other form type throws
		// ClassCastException here, before any try block, so the catch-and-flag handling below
		// never sees it.
		final UserCommentForm form = (UserCommentForm) actionForm;
		final String loginId = WebUtil.getLoginId(request);
		// Never reassigned, so every outcome forwards to "default". Success or failure reaches the
		// view only through the request attributes "saved", "updated" and "error".
		String item = "default";

		String dbPrefix = "";

		final String commentType = request.getParameter("commentType");
		request.setAttribute("commentType", commentType);

		// Row Wise comment related parameters
		boolean isRowComment = false;
		// Only "rowComment", in any case, selects a row-wise comment. A null or any other
		// commentType produces a comment on the whole report.
		if ("rowComment".equalsIgnoreCase(commentType)) {
			isRowComment = true;
		}

		// Get the parameters
		form.setSubmitButton(request.getParameter("submitButton"));
		final String reportId = request.getParameter("reportid");
		form.setReportid(reportId);
		request.setAttribute("productId", request.getParameter("productId"));

		// Each "@@@" is turned back into "&", so "rep.do?a=1@@@b=2" becomes "rep.do?a=1&b=2". In
		// web-reporter mode, a URL with no '?' also gets "?reportid=" plus the report id appended.
		// If reportid is absent, that appends the text "null".
		String item2 = null;
		item2 = request.getParameter("actionName");
		if (item2 != null) {
			item2 = item2.replaceAll("@@@", "&");
			if (CommonReportUtil.isWebReporter && item2.indexOf('?') < 0) {
				item2 += "?reportid=" + reportId;
			}
		}
		form.setActionName(item2);

		String cmt_summary = null;
		cmt_summary = request.getParameter("cmt_summary");
		// The form keeps SQL-ready text: "O'Neil" is stored as "O''Neil" because these values are
		// later placed between single quotes in the insert and update statements. The indexOf test
		// avoids running the regex when there is no quote.
		if (cmt_summary != null && cmt_summary.indexOf('\'') >= 0) {
			cmt_summary = cmt_summary.replaceAll("'", "''");
		}
		form.setCmt_summary(cmt_summary);

		String cmt_description = null;
		cmt_description = request.getParameter("cmt_description");
		if (cmt_description != null && cmt_description.indexOf('\'') >= 0) {
			cmt_description = cmt_description.replaceAll("'", "''");
		}
		form.setCmt_description(cmt_description);

		// Stored as given. The edit-load and Update branches parse it as an integer before it
		// reaches any query.
		form.setCmt_id(request.getParameter("cmt_id"));
		String item3 = null;
		item3 = request.getParameter("cmt_type");
		// A missing type or impact becomes "", so escapeQuotes returns "" rather than null. The
		// fields set just below keep null when absent, and a null concatenated into a statement
		// becomes the text null.
		if (item3 == null) {
			item3 = "";
		}
		form.setCmt_type(escapeQuotes(item3));
		item3 = null;
		item3 = request.getParameter("cmt_impacts");
		if (item3 == null) {
			item3 = "";
		}
		form.setCmt_impacts(escapeQuotes(item3));
		form.setCmt_assignedName(request.getParameter("cmt_assignedName"));
		form.setCmt_assigned(escapeQuotes(request.getParameter("cmt_assigned")));
		form.setCmt_status(escapeQuotes(request.getParameter("cmt_status")));
		form.setCmt_assigned_status(escapeQuotes(request.getParameter("cmt_assigned_status")));
		form.setCmt_view_status(escapeQuotes(request.getParameter("cmt_view_status")));
		// The view gets the posted flag here. In edit mode this value is replaced from the
		// database, except when Update is pressed: then this posted value is what the Update
		// branch reads to decide whether the header may change.
		request.setAttribute("isCreatedUser", request
				.getParameter("isCreatedUser"));

		// When no dbPrefix is posted, the default depends only on ConnectionUtil.baseProduct. The
		// value is passed to the view and is not used in any query in this class.
		dbPrefix = request.getParameter("dbPrefix");
		if (dbPrefix == null) {
			if ("DE".equalsIgnoreCase(ConnectionUtil.baseProduct)) {
				dbPrefix = "raymedi..";
			} else {
				dbPrefix = "";
			}
		}
		request.setAttribute("dbPrefix", dbPrefix);

		// Each code in reportColumns is also the name of a request parameter that holds that row's
		// cell value. For example, reportColumns "A,B" with A=5 and B=x gives the map {A=5, B=x}.
		// A blank list leaves the map null. saveComment rebuilds the same map for the snapshot.
		if (isRowComment) {
			// Request additional parameter for row wise comment
			final String reportColumns = request.getParameter("reportColumns");
			request.setAttribute("reportColumns", reportColumns);
			request.setAttribute("reportColumnAligns", request.getParameter("reportColumnAligns"));
			request.setAttribute("reportXmlIdentifier", request.getParameter("reportXmlIdentifier"));

			// Prepare the Row Map
			HashMap rowValueMap = null;
			String reportColumnAttr[] = null;
			if (reportColumns != null && reportColumns.trim().length() > 0) {
				rowValueMap = new HashMap();
				reportColumnAttr = reportColumns.split(",");
				for (String columnCode : reportColumnAttr) {
					rowValueMap.put(columnCode, request.getParameter(columnCode));
				}
			}
			request.setAttribute("rowValueMap", rowValueMap);
		}

		// These loads take no connection and run before the main one is opened. An exception is
		// logged at INFO and swallowed, so the page still renders. A failure in one load skips the
		// loads listed after it.
		try {
			loadImpactList(form);
			loadTypeList(form);
			loadGradeList(form);
			loadAcsTypeList(form);
			loadStatusTypeList(form);
		} catch (Exception e) {
			logger1.log(Level.INFO, "Exception", e);
		}
		final String buttonValue = form.getSubmitButton();
		Connection connection = null;
		try {
			// This single connection serves the edit-load, save, update and history steps. The
			// finally block at the end closes it on every path.
			connection = ConnectionUtil.getConnection();

			// Get the Low Version Outlet
			String outletCode = CommonReportUtil.getLowVersionOutlet(request,
					connection);
			// With no low-version outlet, "1" is used. This value feeds the outlet filter and is
			// written unquoted into RETAIL_OUTLET_ID.
			if (outletCode == null) {
				outletCode = "1";
			}

			// According to the User Action Set the Data
			final String mode = request.getParameter("mode");
			// Runs in edit mode for any button other than Update, including Save and a first visit
			// with no button. The stored summary, description, priority and other values therefore
			// replace the posted ones in the form before the Save branch runs.
			if ("edit".equals(mode) && !"Update".equalsIgnoreCase(buttonValue)) {

				// Local Variables
				String cmtId = null;
				ResultSet resultSet = null;
				StringBuffer query = null;

				// set the Values From DB
				cmtId = form.getCmt_id();
				try {
					// The Note Id must be numeric
					try {
						// cmtId is concatenated unquoted into the header query, so it must be an
						// integer literal. A null or non-numeric id throws here. The exception is
						// logged, rethrown, and ends in the outer catch, which sets "error".
						Integer.parseInt(cmtId);
					} catch (Exception ie) {
						logger1.log(Level.SEVERE, "Invalid User Note Id!!", ie);
						throw ie;
					}
					// The returned filter text is appended verbatim after the id condition in both
					// queries below.
					String outletFilter = CommonReportUtil
							.getLowerVersionOutletFilter(outletCode);

					// Set the User Note Details
					query = new StringBuffer(250);
					query.append(" SELECT * ");
					query.append(" FROM MED_REPORT_USERNOTE");
					query.append(" WHERE MRU_USERNOTE_ID = ").append(
							cmtId);
					query.append(outletFilter);
					resultSet = DatabaseUtil.getResultSet(connection, query
							.toString());
					// The header row supplies the subject, the description and the creator.
					// Without a row, the exception skips the detail query, and the outer catch
					// sets "error".
					if (resultSet.next()) {
						form.setCmt_summary(resultSet
								.getString("MRU_USERNOTE_SUB"));
						form.setCmt_description(resultSet
								.getString("MRU_USERNOTE_DESC"));
						form.setCreatedByName(getUserName(connection,
								resultSet.getString("MRU_LOGIN_ID")));

						// Compared without regard to case. Only the note's creator gets
						// isCreatedUser "true", and the Update branch checks that flag before it
						// rewrites the header.
						if (loginId.equalsIgnoreCase(resultSet
								.getString("MRU_LOGIN_ID"))) {
							request.setAttribute("isCreatedUser", "true");
						} else {
							request.setAttribute("isCreatedUser", "false");
						}
						request.setAttribute("createdDate", resultSet
								.getString("MRU_USERNOTE_DATE"));
						request.setAttribute("createdBy", resultSet
								.getString("MRU_LOGIN_ID"));
					} else {
						throw new Exception(
								"Required Information is not available for User Note Id : "
										+ cmtId);
					}
					// Closed and nulled so the finally block closes only a result set that an
					// exception left open.
					resultSet.close();
					resultSet = null;
					// Set the Last Update Detail
					query.setLength(0);
					query
							.append(" select * from MED_REPORT_USERNOTE_DTL");
					query.append(" where MRU_USERNOTE_HDR_ID='" + cmtId
							+ "' ");
					query.append(outletFilter);
					query.append(" order by MRU_USERNOTE_DTL_DATE desc");
					resultSet = DatabaseUtil.getResultSet(connection, query
							.toString());
					if (resultSet.next()) {
						form.setCmt_type(resultSet
								.getString("MRU_USERNOTE_PRIORITY"));
						form.setCmt_impacts(resultSet
								.getString("MRU_USERNOTE_SEVERITY"));
						form.setCmt_assigned(resultSet
								.getString("MRU_ASSIGNED_TO"));
						form.setCmt_status(resultSet
								.getString("MRU_USERNOTE_STATUS"));
						form.setCmt_assigned_status(resultSet
								.getString("MRU_ASSIGNED_STATUS"));
						form
								.setCmt_view_status(resultSet
										.getString("MRU_VIEW_STATUS"));
						// The assignee's display name is looked up only for a non-blank assignee.
						// Otherwise it is cleared, so the posted name does not linger.
						if (form.getCmt_assigned() != null
								&& form.getCmt_assigned().trim().length() > 0) {
							form.setCmt_assignedName(getUserName(
									connection, resultSet
											.getString("MRU_ASSIGNED_TO")));
						} else {
							form.setCmt_assignedName("");
						}
						request.setAttribute("updatedDate", resultSet
								.getString("MRU_USERNOTE_DTL_DATE"));
					}

					// Close the resources
					resultSet.close();
					resultSet = null;
				} catch (Exception me) {
					logger1.log(Level.SEVERE,
							"Problem in Set Existing Comment Details", me);
					throw me;
				} finally {
					if (resultSet != null) {
						resultSet.close();
					}
				}
				// The mode attribute is set only after a successful edit-load. An exception above
				// skips it.
				request.setAttribute("mode", mode);
			} else {
				// Get the User Name
				form.setCreatedByName(getUserName(connection, loginId));
			}

			// The button is compared without regard to case. A null or any other value, such as a
			// first page view, neither saves nor updates.
			if ("Save".equalsIgnoreCase(buttonValue)) {
				// Save the Comment in DB Table
				saveComment(form, request, connection, loginId, outletCode,
						isRowComment);

			} else if ("Update".equalsIgnoreCase(buttonValue)) {
				// Local Variables
				String query = null;
				try {
					// Set Outlet Filter
					String outletFilter = CommonReportUtil
							.getLowerVersionOutletFilter(outletCode);

					// The Note Id must be numeric
					Integer.parseInt(form.getCmt_id());

					// Edit-load is skipped for Update, so this attribute still holds the posted
					// isCreatedUser. A missing value becomes false. When it is true, the WHERE
					// clause also requires MRU_LOGIN_ID to match the current user.
					boolean isCreatedUser = Boolean
							.valueOf((String) request
									.getAttribute("isCreatedUser"));
					logger1.log(Level.INFO, "isCreatedUser : " + isCreatedUser);
					if (isCreatedUser) {
						query = "update MED_REPORT_USERNOTE " + " SET MRU_USERNOTE_DESC = '"
								+ form.getCmt_description()
								+ "', "
								+ " MRU_USERNOTE_SUB = '"
								+ form.getCmt_summary()
								+ "' "
								+ " where "
								+ " MRU_USERNOTE_ID = '"
								+ form.getCmt_id() + "' and MRU_LOGIN_ID = '"
								+ loginId + "' " + outletFilter;
						DatabaseUtil.executeQuery(connection, query);
					}
					// When the checked value is null, notes stays null and goes into the VALUES
					// list unquoted as SQL NULL. Text is quoted with its quotes doubled: it's
					// becomes 'it''s'. The notes loader later skips rows with a null description.
					String notes = request.getParameter("cmt_note");
					notes = CommonReportUtil.getNullCheckedValue(notes);
					if (notes != null) {
						if (notes.indexOf('\'') >= 0) {
							notes = notes.replaceAll("'", "''");
						}
						notes = "'" + notes+"'";
					}

					// Check the Product
					int notesSeqId = 0;
					// Only when databaseType is 2 is the detail id chosen here, as MAX plus one
					// under the outlet filter. Other types leave the id to the database, and the
					// id column is left out of the insert.
					if (ConnectionUtil.databaseType == 2) {
						// Get the MAX NoteId For Dtl Table
						notesSeqId = getNextId(connection,
								"MED_REPORT_USERNOTE_DTL", "MRU_USERNOTE_DTL_ID",
								outletFilter);
					}

					// Add the Comment Detail in DB Table
					query = "insert into MED_REPORT_USERNOTE_DTL (MRU_USERNOTE_HDR_ID, "
							+ " MRU_USERNOTE_DTL_DESC, MRU_USERNOTE_DTL_LOGINID, "
							+ " MRU_USERNOTE_DTL_DATE , RETAIL_OUTLET_ID, "
							+ " MRU_USERNOTE_PRIORITY, MRU_USERNOTE_SEVERITY, MRU_ASSIGNED_TO, "
							+ " MRU_USERNOTE_STATUS, MRU_VIEW_STATUS, MRU_ASSIGNED_STATUS";
					// The optional id column and its value, added at the end of the VALUES list,
					// must be added under the same condition so the column and value counts match.
					if (ConnectionUtil.databaseType == 2) {
						query += ", MRU_USERNOTE_DTL_ID";
					}
					query += ") "
							+ " values ('"
							+ form.getCmt_id()
							+ "', "
							+ notes
							+ ", '"
							+ loginId
							+ "', "
							+ " " + " NOW(), " + outletCode + ",  "
							+ "'" + form.getCmt_type() + "', " + "'"
							+ form.getCmt_impacts() + "', " + "'"
							+ form.getCmt_assigned() + "', " + " '"
							+ form.getCmt_status() + "', "
							+ "'" + form.getCmt_view_status()
							+ "', " + "'"
							+ form.getCmt_assigned_status() + "'";
					if (ConnectionUtil.databaseType == 2) {
						query += ", " + notesSeqId;
					}
					query += ")";
					// If the database refuses an explicit value for the identity column, the same
					// insert is retried without the id column so the database assigns the id. Only
					// an error message that contains that exact text triggers the retry; any other
					// SQLException is rethrown.
					if (ConnectionUtil.databaseType == 2) {
						try {
							DatabaseUtil.executeQuery(connection, query);
						} catch (SQLException se) {
							if (se
									.getMessage()
									.indexOf(
											"Cannot insert explicit value for identity column in table") >= 0) {
								logger1.log(Level.INFO,
										"Explicit Value Insert handled...");
								query = null;
								StringBuilder updCmtDtl = new StringBuilder();
								updCmtDtl.setLength(0);
								updCmtDtl
										.append("insert into MED_REPORT_USERNOTE_DTL (MRU_USERNOTE_HDR_ID, ");
								updCmtDtl
										.append(" MRU_USERNOTE_DTL_DESC, MRU_USERNOTE_DTL_LOGINID, ");
								updCmtDtl
										.append(" MRU_USERNOTE_DTL_DATE , RETAIL_OUTLET_ID, ");
								updCmtDtl
										.append(" MRU_USERNOTE_PRIORITY, MRU_USERNOTE_SEVERITY, MRU_ASSIGNED_TO, ");
								updCmtDtl
										.append(" MRU_USERNOTE_STATUS, MRU_VIEW_STATUS, MRU_ASSIGNED_STATUS");
								updCmtDtl.append(") values (");
								updCmtDtl.append("'" + form.getCmt_id()
										+ "', " + notes + ", " + "'" + loginId
										+ "', ");
								updCmtDtl.append("  NOW(), " + outletCode
										+ ", ");
								updCmtDtl.append("'" + form.getCmt_type()
										+ "', " + "'" + form.getCmt_impacts()
										+ "', " + "'" + form.getCmt_assigned()
										+ "', ");
								updCmtDtl.append("'" + form.getCmt_status()
										+ "', " + "'"
										+ form.getCmt_view_status() + "', "
										+ "'"
										+ form.getCmt_assigned_status() + "'");
								updCmtDtl.append(")");
								query = updCmtDtl.toString();
								updCmtDtl = null;
								DatabaseUtil.executeQuery(connection, query);
							} else {
								throw se;
							}
						} catch (Exception oe) {
							throw oe;
						}
					} else {
						DatabaseUtil.executeQuery(connection, query);
					}

					// Set only after the detail insert succeeds. Any failure before this point
					// skips it, and the outer catch sets "error" instead.
					request.setAttribute("updated", "Updated Successfully");
				} catch (Exception me) {
					logger1.log(Level.SEVERE, "Problem in Update Comment!!", me);
					throw me;
				}
			}

			// Search the NOTES HISTORY
			if ("edit".equals(mode)) {

				// Date Formate
				String dateFormate = "to_char(MRU_USERNOTE_DTL_DATE, 'Day DD/Mon/YYYY') MRU_USERNOTE_DTL_DATE";
				if (ConnectionUtil.databaseType == 0) {
					dateFormate = "date_format(MRU_USERNOTE_DTL_DATE, '%W %d/%b/%Y') MRU_USERNOTE_DTL_DATE";
				} else if (ConnectionUtil.databaseType == 2) {
					dateFormate = "convert(varchar(19), MRU_USERNOTE_DTL_DATE) MRU_USERNOTE_DTL_DATE";
				}

				// Get the User Notes Details
				loadCommentNotes(request, connection, form, dateFormate);

				// Get the User Comment History
				loadCommentHistory(request, connection, form, dateFormate);
			}
		} catch (final Exception e) {
			// Every exception from the steps above ends here, including those the helpers rethrow.
			// It is logged, the "error" attribute is set, and the request still forwards normally.
			logger1.log(Level.SEVERE, "Problem in Add/Update Comments!!", e);
			request.setAttribute("error", "error");
		} finally {
			// Connection closed
			try {
				// Closed here whatever happened above. A close failure is only logged, so it
				// cannot replace the forward.
				if (connection != null) {
					connection.close();
				}
			} catch (final Exception ce) {
				logger1.log(Level.SEVERE, "Error in Close Connection!!", ce);

			}
		}
		// The forward is always "default"; the view chooses what to show from the request
		// attributes.
		return mapping.findForward(item);
	}
	
	/**
	 * Doubles every single quote, so "a'b" becomes "a''b". Null passes through as null. The
	 * pattern has no regex metacharacters, so replaceAll matches the quote literally.
	 */
	private static String escapeQuotes(String value) {
		return value == null ? null : value.replaceAll("'", "''");
	}

	/**
	 * Resolves a login id to a display name. SetupConfig.PRODUCT_NAME decides which table is read.
	 * With no matching customer row the name is "" and a warning is logged. With no matching
	 * employee row the login id itself is returned. A matching row with a null name gives "" in
	 * both cases.
	 */
	private static String getUserName(Connection connection, String loginId)
			throws Exception {
		String userName = "";
		ResultSet resultSet = null;
		try {
			// Execute the Query
			if ("SMS_GATE_WAY".equalsIgnoreCase(SetupConfig.PRODUCT_NAME)) {
				// Get the User Name
				resultSet = DatabaseUtil.getResultSet(connection,
						"select CM_CNAME from CUSTOMER_MASTER "
								+ "WHERE CM_CUSTID = '" + loginId + "' ");
				// Only the first matching row is read. A null name column leaves userName as "".
				if (resultSet.next()) {
					if (resultSet.getString("CM_CNAME") != null) {
						userName = resultSet.getString("CM_CNAME");
					}
				} else {
					logger1.log(Level.WARNING,
							"Required Customer Name is not found!!");
				}
				// Close the resources
				resultSet.close();
				resultSet = null;
			} else {
				// Get the User Name
				resultSet = DatabaseUtil.getResultSet(connection,
						"select REM_FULLNAME from RSM_EMPLOYEE_MASTER where"
								+ " REM_EMP_USERID = '" + loginId + "' ");
				// Same lookup against the employee table. With no match, the login id is returned,
				// so the page still shows some creator or assignee.
				if (resultSet.next()) {
					if (resultSet.getString("REM_FULLNAME") != null) {
						userName = resultSet.getString("REM_FULLNAME");
					}
				} else {
					// Default User Name
					userName = loginId;
					logger1.log(Level.WARNING,
							"Required Employee Name is not found!!");
				}
				// Close the resources
				resultSet.close();
				resultSet = null;

			}
		} catch (Exception me) {
			logger1.log(Level.INFO, "Exception", me);
			throw me;
		} finally {
			// Close the Resources
			if (resultSet != null) {
				resultSet.close();
			}
		}
		return userName;
	}

	/**
	 * Save Comments in Database Table
	 * 
	 * @param UserCommentForm
	 *            form
	 * @param HttpServletRequest
	 *            request
	 * @throws Exception
	 */
	private void saveComment(UserCommentForm form, HttpServletRequest request,
			Connection connection, String loginId, String outletCode,
			boolean isRowComment) throws Exception {

		// Local Variable
		String query = null;
		// Closed either in sequence below or in the finally block, whichever runs first.
		ResultSet rs = null;
		// Holds the new header id. When databaseType is 2 it comes from getNextId, or from
		// executeQueryAuto if the retry path runs. For other types it is the value
		// executeQueryAuto returns. The detail rows use it as MRU_USERNOTE_HDR_ID.
		int reportSeqId = 0;
		// Next ids are taken over the whole table
		String outletFilter = "";

		Statement st = null;

		try {
			// Comment query buffer
			StringBuilder updCommentInfo = new StringBuilder(250);

			// Get the Report Id for Report Bases Tables
			String actionName = form.getActionName();
			String reportId = form.getReportid();

			// Set Outlet Filter
			String reportFilter = CommonReportUtil
					.getLowerVersionOutletFilter(CommonReportUtil
							.getLowVersionOutlet(request, connection));
			// Get the Report Resource Name From the Resource Table
			query = "select MRB_RESOURCE_NAME from med_report_base where mrb_id='"
					+ escapeQuotes(reportId) + "' " + reportFilter;
			// A plain Statement from the shared connection is used here, rather than DatabaseUtil.
			// It is closed right after the read or in the finally block.
			st = connection.createStatement();
			rs = st.executeQuery(query);
			String resourceName = "";
			if (rs.next()) {
				resourceName = rs.getString("MRB_RESOURCE_NAME");

			}
			if (resourceName == null || resourceName.trim().length() <= 0) {
				// The resource name is only checked, not used
			}
			rs.close();
			rs = null;
			st.close();
			st = null;
			String reportSnapShotXML = "";

			// Get the Report Snapshot
			if (isRowComment) {
				// Request additional parameter for row wise comment
				final String reportColumns = request
						.getParameter("reportColumns");
				final String reportColumnAligns = request
						.getParameter("reportColumnAligns");
				final String reportXmlIdentifier = request
						.getParameter("reportXmlIdentifier");

				// Prepare the Row Map
				HashMap rowValueMap = null;
				String reportColumnAttr[] = null;
				if (reportColumns != null && reportColumns.trim().length() > 0) {
					rowValueMap = new HashMap();
					reportColumnAttr = reportColumns.split(",");
					for (String columnCode : reportColumnAttr) {
						rowValueMap.put(columnCode, request
								.getParameter(columnCode));
					}
				}

				// Get the Row Wise Report Snapshot
				reportSnapShotXML = CommonReportUtil
						.getReportSnapShotXMLForRowWiseComment(request,
								outletCode, reportId, rowValueMap, reportColumns,
								reportColumnAligns, reportXmlIdentifier);

			} else {
				reportSnapShotXML = CommonReportUtil.getReportSnapShotXML(
						request, outletCode, actionName, reportId);
			}

			// Check the Product
			if (ConnectionUtil.databaseType == 2) {
				// Get the MAX ReportId For Report Table
				reportSeqId = getNextId(connection, "MED_REPORT_USERNOTE",
						"MRU_USERNOTE_ID", outletFilter);
			}
			updCommentInfo.setLength(0);
			updCommentInfo
					.append("insert into MED_REPORT_USERNOTE (MRU_REPORT_ACTION, MRU_REPORT_ID, ");
			updCommentInfo
					.append(" MRU_USERNOTE_SUB, MRU_USERNOTE_DESC, MRU_LOGIN_ID, ");
			updCommentInfo
					.append(" MRU_USERNOTE_DATE, MRU_USERNOTE_TYPE_ID, RETAIL_OUTLET_ID, MRU_USERNOTE_SNAPSHOT");
			if (ConnectionUtil.databaseType == 2) {
				updCommentInfo.append(", MRU_USERNOTE_ID");
			}
			updCommentInfo.append(") values (");
			// The action name and report id are escaped here, while the summary and description
			// were already escaped when the form was filled. NOW() stamps the time, the type id is
			// fixed at 1, and the outlet code goes in unquoted.
			updCommentInfo.append("'" + escapeQuotes(actionName) + "', " + "'" + escapeQuotes(reportId)
					+ "', ");
			updCommentInfo.append("'" + form.getCmt_summary() + "', " + "'"
					+ form.getCmt_description() + "', " + "'" + loginId
					+ "', ");
			updCommentInfo.append("NOW(), 1 ," + outletCode + ", " + "'"
					+ reportSnapShotXML + "'");
			if (ConnectionUtil.databaseType == 2) {
				updCommentInfo.append(", " + reportSeqId);
			}
			updCommentInfo.append(")");
			query = updCommentInfo.toString();
			// Same fallback as in the Update branch. When the explicit id is refused, the header
			// is inserted without it, and the id from executeQueryAuto replaces the computed one,
			// so the detail rows point at the real header.
			if (ConnectionUtil.databaseType == 2) {
				try {
					DatabaseUtil.executeQuery(connection, query);
				} catch (SQLException se) {
					if (se
							.getMessage()
							.indexOf(
									"Cannot insert explicit value for identity column in table") >= 0) {
						logger1.log(Level.INFO,
								"Explicit Value Insert handled...");
						query = null;
						updCommentInfo.setLength(0);
						updCommentInfo
								.append("insert into MED_REPORT_USERNOTE (MRU_REPORT_ACTION, MRU_REPORT_ID, ");
						updCommentInfo
								.append(" MRU_USERNOTE_SUB, MRU_USERNOTE_DESC, MRU_LOGIN_ID, ");
						updCommentInfo
								.append(" MRU_USERNOTE_DATE, MRU_USERNOTE_TYPE_ID, RETAIL_OUTLET_ID, MRU_USERNOTE_SNAPSHOT");
						updCommentInfo.append(") values (");
						updCommentInfo.append("'" + escapeQuotes(actionName) + "', " + "'"
								+ escapeQuotes(reportId) + "', ");
						updCommentInfo.append("'" + form.getCmt_summary()
								+ "', " + "'" + form.getCmt_description() + "', "
								+ "'" + loginId + "', ");
						updCommentInfo.append("NOW(), 1 ," + outletCode + ", "
								+ "'" + reportSnapShotXML + "'");
						updCommentInfo.append(")");
						query = updCommentInfo.toString();
						reportSeqId = DatabaseUtil.executeQueryAuto(connection, query);
					} else {
						throw se;
					}
				} catch (Exception oe) {
					throw oe;
				}
			} else {
				// Execute Auto Query
				reportSeqId = DatabaseUtil
						.executeQueryAuto(connection, query);
			}

			// Same null and quote handling as in the Update branch: a null note is inserted as SQL
			// NULL, and text is quoted with its quotes doubled.
			String notes = request.getParameter("cmt_note");
			notes = CommonReportUtil.getNullCheckedValue(notes);
			if (notes != null) {
				if (notes.indexOf('\'') >= 0) {
					notes = notes.replaceAll("'", "''");
				}
				notes = "'" + notes+"'";
			}

			// Check the Product
			int notesSeqId = 0;
			// Computed only after the header insert, so the MAX already counts any rows added so
			// far. With no detail rows yet, the result is 1.
			if (ConnectionUtil.databaseType == 2) {
				// Get the MAX NoteId For Dtl Table
				notesSeqId = getNextId(connection, "MED_REPORT_USERNOTE_DTL",
						"MRU_USERNOTE_DTL_ID", outletFilter);
			}

			// Add the Comment Detail in DB Table
			updCommentInfo.setLength(0);
			updCommentInfo
					.append("insert into MED_REPORT_USERNOTE_DTL (MRU_USERNOTE_HDR_ID, ");
			updCommentInfo
					.append(" MRU_USERNOTE_DTL_DESC, MRU_USERNOTE_DTL_LOGINID, ");
			updCommentInfo
					.append(" MRU_USERNOTE_DTL_DATE , RETAIL_OUTLET_ID, ");
			updCommentInfo
					.append(" MRU_USERNOTE_PRIORITY, MRU_USERNOTE_SEVERITY, MRU_ASSIGNED_TO, ");
			updCommentInfo
					.append(" MRU_USERNOTE_STATUS, MRU_VIEW_STATUS, MRU_ASSIGNED_STATUS");
			if (ConnectionUtil.databaseType == 2) {
				updCommentInfo.append(", MRU_USERNOTE_DTL_ID");
			}
			updCommentInfo.append(" ) ");
			updCommentInfo
					.append(" values ('" + reportSeqId + "', " + notes
							+ ", " + "'" + loginId + "', ");
			updCommentInfo
					.append("  NOW(), " + outletCode + ", ");
			updCommentInfo.append("'" + form.getCmt_type() + "', " + "'"
					+ form.getCmt_impacts() + "', " + "null, ");
			updCommentInfo.append("'" + form.getCmt_status() + "', " + "'"
					+ form.getCmt_view_status() + "', " + "'"
					+ form.getCmt_assigned_status() + "'");

			if (ConnectionUtil.databaseType == 2) {
				updCommentInfo.append(", " + notesSeqId);
			}
			updCommentInfo.append(")");
			query = updCommentInfo.toString();
			// Same identity-column fallback: on that exact error the detail row is inserted again
			// without MRU_USERNOTE_DTL_ID.
			if (ConnectionUtil.databaseType == 2) {
				try {
					DatabaseUtil.executeQuery(connection, query);
				} catch (SQLException se) {
					if (se
							.getMessage()
							.indexOf(
									"Cannot insert explicit value for identity column in table") >= 0) {
						logger1.log(Level.INFO,
								"Explicit Value Insert handled...");
						query = null;
						updCommentInfo.setLength(0);
						updCommentInfo
								.append("insert into MED_REPORT_USERNOTE_DTL (MRU_USERNOTE_HDR_ID, ");
						updCommentInfo
								.append(" MRU_USERNOTE_DTL_DESC, MRU_USERNOTE_DTL_LOGINID, ");
						updCommentInfo
								.append(" MRU_USERNOTE_DTL_DATE , RETAIL_OUTLET_ID, ");
						updCommentInfo
								.append(" MRU_USERNOTE_PRIORITY, MRU_USERNOTE_SEVERITY, MRU_ASSIGNED_TO, ");
						updCommentInfo
								.append(" MRU_USERNOTE_STATUS, MRU_VIEW_STATUS, MRU_ASSIGNED_STATUS");
						updCommentInfo.append(" ) ");
						updCommentInfo.append(" values ('" + reportSeqId
								+ "', " + notes + ", " + "'" + loginId
								+ "', ");
						updCommentInfo
								.append("  NOW(), " + outletCode + ", ");
						updCommentInfo.append("'" + form.getCmt_type() + "', "
								+ "'" + form.getCmt_impacts() + "', "
								+ "null, ");
						updCommentInfo.append("'" + form.getCmt_status()
								+ "', " + "'"
								+ form.getCmt_view_status() + "', " + "'"
								+ form.getCmt_assigned_status() + "'");
						updCommentInfo.append(")");
						query = updCommentInfo.toString();
						DatabaseUtil.executeQuery(connection, query);
					} else {
						throw se;
					}
				} catch (Exception oe) {
					throw oe;
				}
			} else {
				DatabaseUtil.executeQuery(connection, query);
			}

			// Add a detail row for the Assigned user
			if (CommonReportUtil.getNullCheckedValue(form.getCmt_assigned()) != null) {

				// Check the Product
				notesSeqId = 0;
				// Reset and recomputed because the previous detail insert has raised the table's
				// MAX.
				if (ConnectionUtil.databaseType == 2) {
					// Get the MAX NoteId For Dtl Table
					notesSeqId = getNextId(connection,
							"MED_REPORT_USERNOTE_DTL", "MRU_USERNOTE_DTL_ID",
							outletFilter);
				}
				updCommentInfo.setLength(0);
				updCommentInfo
						.append("insert into MED_REPORT_USERNOTE_DTL (MRU_USERNOTE_HDR_ID, ");
				updCommentInfo
						.append(" MRU_USERNOTE_DTL_DESC, MRU_USERNOTE_DTL_LOGINID, ");
				updCommentInfo
						.append(" MRU_USERNOTE_DTL_DATE , RETAIL_OUTLET_ID, ");
				updCommentInfo
						.append(" MRU_USERNOTE_PRIORITY, MRU_USERNOTE_SEVERITY, MRU_ASSIGNED_TO, ");
				updCommentInfo
						.append(" MRU_USERNOTE_STATUS, MRU_VIEW_STATUS, MRU_ASSIGNED_STATUS");
				if (ConnectionUtil.databaseType == 2) {
					updCommentInfo.append(", MRU_USERNOTE_DTL_ID");
				}
				updCommentInfo.append(" ) ");
				updCommentInfo.append(" values ('" + reportSeqId + "', "
						+ notes + ", " + "'" + loginId + "', ");
				updCommentInfo.append("  NOW(), " + outletCode + ", ");
				updCommentInfo.append("'" + form.getCmt_type() + "', " + "'"
						+ form.getCmt_impacts() + "', " + "'"
						+ form.getCmt_assigned() + "', ");
				updCommentInfo.append("'" + form.getCmt_status() + "', " + "'"
						+ form.getCmt_view_status() + "', " + "'"
						+ form.getCmt_assigned_status() + "'");
				if (ConnectionUtil.databaseType == 2) {
					updCommentInfo.append(", " + notesSeqId);
				}
				updCommentInfo.append(")");
				query = updCommentInfo.toString();
				// Same identity-column fallback as the first detail row.
				if (ConnectionUtil.databaseType == 2) {
					try {
						DatabaseUtil.executeQuery(connection, query);
					} catch (SQLException se) {
						if (se
								.getMessage()
								.indexOf(
										"Cannot insert explicit value for identity column in table") >= 0) {
							logger1.log(Level.INFO,
									"Explicit Value Insert handled...");
							query = null;
							updCommentInfo.setLength(0);
							updCommentInfo
									.append("insert into MED_REPORT_USERNOTE_DTL (MRU_USERNOTE_HDR_ID, ");
							updCommentInfo
									.append(" MRU_USERNOTE_DTL_DESC, MRU_USERNOTE_DTL_LOGINID, ");
							updCommentInfo
									.append(" MRU_USERNOTE_DTL_DATE , RETAIL_OUTLET_ID, ");
							updCommentInfo
									.append(" MRU_USERNOTE_PRIORITY, MRU_USERNOTE_SEVERITY, MRU_ASSIGNED_TO, ");
							updCommentInfo
									.append(" MRU_USERNOTE_STATUS, MRU_VIEW_STATUS, MRU_ASSIGNED_STATUS");
							updCommentInfo.append(" ) ");
							updCommentInfo.append(" values ('" + reportSeqId
									+ "', " + notes + ", " + "'" + loginId
									+ "', ");
							updCommentInfo.append("  NOW(), " + outletCode
									+ ", ");
							updCommentInfo.append("'" + form.getCmt_type()
									+ "', " + "'" + form.getCmt_impacts()
									+ "', " + "'" + form.getCmt_assigned()
									+ "', ");
							updCommentInfo.append("'" + form.getCmt_status()
									+ "', " + "'"
									+ form.getCmt_view_status() + "', " + "'"
									+ form.getCmt_assigned_status() + "'");
							updCommentInfo.append(")");
							query = updCommentInfo.toString();
							DatabaseUtil.executeQuery(connection, query);
						} else {
							throw se;
						}
					} catch (Exception oe) {
						throw oe;
					}
				} else {
					DatabaseUtil.executeQuery(connection, query);
				}
			}

			// Set only after the header and all its detail rows are inserted. An exception skips
			// it, and executeCoreAction then sets "error".
			request.setAttribute("saved", "Saved Successfully");
		} catch (Exception me) {
			logger1.log(Level.SEVERE, "Problem in Create Comments!!", me);
			throw me;
		} finally {
			// Close the resources
			if (st != null) {
				st.close();
			}
			if (rs != null) {
				rs.close();
			}
		}
	}

	/**
	 * Get the Comment Notes Details of Notes Id
	 * 
	 * @param HttpServletRequest
	 *            request
	 * @param Connection
	 *            connection
	 * @param UserCommentForm
	 *            form
	 * @param String
	 *            dateFormate
	 * @throws Exception
	 */
	private static void loadCommentNotes(HttpServletRequest request,
			Connection connection, UserCommentForm form, String dateFormate)
			throws Exception {

		// Local Variables
		ResultSet resultSet = null;
		// Reached only in edit mode after the edit-load or Update branch has parsed cmt_id as an
		// integer, which is needed because the id is concatenated unquoted into the WHERE clause.
		final StringBuilder query = new StringBuilder();
		try {
			// Get the Comment Notes Details
			query.append("select " + dateFormate
					+ ", MRU_USERNOTE_DTL_LOGINID, MRU_USERNOTE_DTL_DESC ");
			query.append("FROM MED_REPORT_USERNOTE_DTL ");
			query.append("where MRU_USERNOTE_HDR_ID = "
					+ form.getCmt_id()
					+ " and MRU_USERNOTE_DTL_DESC is not null ");
			query.append("order by MRU_USERNOTE_DTL_DATE desc");

			// Execute the Query
			resultSet = DatabaseUtil.getResultSet(connection, query.toString());
			// Each entry is a String[3] of date, login id and note text. The list is set even when
			// it is empty, so the view always finds the attribute.
			final ArrayList commentNoteDtlsList = new ArrayList(0);
			while (resultSet.next()) {
				final String[] commentNoteDetails = new String[3];
				commentNoteDetails[0] = resultSet
						.getString("MRU_USERNOTE_DTL_DATE");
				commentNoteDetails[1] = resultSet
						.getString("MRU_USERNOTE_DTL_LOGINID");
				commentNoteDetails[2] = resultSet
						.getString("MRU_USERNOTE_DTL_DESC");
				commentNoteDtlsList.add(commentNoteDetails);
			}
			resultSet.close();
			resultSet = null;

			// Set the Note Details
			request.setAttribute("commentNoteDtlsList", commentNoteDtlsList);
		} catch (final Exception me) {
			logger1.log(Level.SEVERE, "Problem in Get Comment Notes!!", me);
			throw me;
		} finally {
			// Close the resultSet
			if (resultSet != null) {
				resultSet.close();
			}
		}
	}

	/**
	 * Get the Comment History Details of Notes Id
	 * 
	 * @param HttpServletRequest
	 *            request
	 * @param Connection
	 *            connection
	 * @param UserCommentForm
	 *            form
	 * @param String
	 *            dateFormate
	 * @throws Exception
	 */
	private static void loadCommentHistory(HttpServletRequest request,
			Connection connection, UserCommentForm form, String dateFormate)
			throws Exception {

		// Local Variables
		ResultSet resultSet = null;
		final StringBuilder query = new StringBuilder();
		try {
			// Every detail row of the note is returned, with its description replaced by the fixed
			// text 'Note Added.', together with the priority, severity, status and assignee used
			// to build the change summary.
			query.append("select  " + dateFormate
					+ ", MRU_USERNOTE_DTL_LOGINID, ");
			query.append("'Note Added.' MRU_USERNOTE_DTL_DESC, MRU_USERNOTE_PRIORITY, MRU_USERNOTE_SEVERITY, MRU_USERNOTE_STATUS, ");
			query.append("MRU_ASSIGNED_TO FROM MED_REPORT_USERNOTE_DTL ");
			query.append("where MRU_USERNOTE_HDR_ID = "
					+ form.getCmt_id()
					+ " order by MRU_USERNOTE_DTL_DATE desc");

			// Execute the Query
			resultSet = DatabaseUtil.getResultSet(connection, query.toString());
			final ArrayList commentHistoryList = new ArrayList(0);
			String tmpStr = null;
			// Reused for every row and cleared at the start of each pass, so one row's priority
			// and severity never carry into the next.
			StringBuilder impactStr = new StringBuilder(50);
			while (resultSet.next()) {
				// Set History Details in String
				impactStr.setLength(0);
				final String[] commentHistoryDetails = new String[4];
				commentHistoryDetails[0] = resultSet
						.getString("MRU_USERNOTE_DTL_DATE");
				commentHistoryDetails[1] = resultSet
						.getString("MRU_USERNOTE_DTL_LOGINID");
				commentHistoryDetails[2] = resultSet
						.getString("MRU_USERNOTE_DTL_DESC");
				tmpStr = resultSet.getString("MRU_USERNOTE_PRIORITY");
				// Blank or null priority and severity are left out. When both are present they are
				// joined with " - ", for example "Priority : high - Severity : low".
				if (tmpStr != null && tmpStr.trim().length() > 0) {
					impactStr.append("Priority : ");
					impactStr.append(tmpStr);
				}
				tmpStr = resultSet.getString("MRU_USERNOTE_SEVERITY");
				if (tmpStr != null && tmpStr.trim().length() > 0) {
					// Add Severity
					if (impactStr.length() > 0) {
						impactStr.append(" - ");
					}
					impactStr.append("Severity : ");
					impactStr.append(tmpStr);
				}
				final String status = resultSet
						.getString("MRU_USERNOTE_STATUS");
				// For "feedback" the summary is "Feedback " plus the bracketed impact text, if
				// any, for example "Feedback (Priority : high)". For "assigned" it is "Assigned To
				// => u1(Priority : high)". Any other status, including null, is shown as it
				// stands, without impact text.
				if ("feedback".equalsIgnoreCase(status)) {
					tmpStr = "Feedback ";
					if (impactStr.length() > 0) {
						tmpStr += "(" + impactStr + ")";
					}
					commentHistoryDetails[3] = tmpStr;
				} else if ("assigned".equalsIgnoreCase(status)) {
					tmpStr = "Assigned To => "
							+ resultSet.getString("MRU_ASSIGNED_TO");
					if (impactStr.length() > 0) {
						tmpStr += "(" + impactStr + ")";
					}
					commentHistoryDetails[3] = tmpStr;
				} else {
					commentHistoryDetails[3] = status;
				}
				// Each entry is a String[4] of date, login id, the fixed description, and the
				// status summary.
				commentHistoryList.add(commentHistoryDetails);
			}
			resultSet.close();
			resultSet = null;

			// Set Comment History Details
			request.setAttribute("commentHistoryList", commentHistoryList);
		} catch (final Exception me) {
			logger1.log(Level.SEVERE, "Problem in Get Comment History!!", me);
			throw me;
		} finally {
			// Close the resultSet
			if (resultSet != null) {
				resultSet.close();
			}
		}
	}

	/**
	 * get the Next Id for the Insert
	 * 
	 * @param Connection
	 *            connection
	 * @param String
	 *            table
	 * @param String
	 *            columnId
	 * @param String
	 *            outletFilter
	 * @throws Exception
	 */
	private static int getNextId(Connection connection, String table,
			String columnId, String outletFilter) throws Exception {

		// Local Variables
		ResultSet resultSet = null;
		// Stays 0 only if the method throws; a normal return is always at least 1.
		int nextId = 0;
		final StringBuilder query = new StringBuilder(150);
		try {
			// Set Query into SB
			query.append("SELECT ISNULL(MAX(").append(columnId).append("), 0)");
			query.append(" FROM ").append(table);
			query.append(" WHERE 1=1 ").append(outletFilter);

			// Execute the Query
			resultSet = DatabaseUtil.getResultSet(connection, query.toString());
			if (resultSet.next()) {
				// Reads the single aggregate column by position. An aggregate query returns one
				// row, so the else branch is reached only if the driver returns none.
				nextId = resultSet.getInt(1);
				nextId = nextId + 1;
			} else {
				// Throws Exception
				throw new Exception(
						"Auto Increment : Invalid value from Med_Report_Usernote");
			}
			// Close the resultSet
			resultSet.close();
			resultSet = null;

			logger1.log(Level.INFO, "Auto Increment Value : " + nextId);
		} catch (final Exception me) {
			logger1.log(Level.SEVERE,
					"Problem in Getting Max Id for the Table : " + table
							+ " and the Column : " + columnId, me);
			throw me;
		} finally {
			// Close the resultSet
			if (resultSet != null) {
				resultSet.close();
			}
		}
		return nextId;
	}

	/**
	 * Load the active comment types into the form.
	 * 
	 * @param form
	 * @throws Exception
	 */
	private static void loadTypeList(UserCommentForm form) throws Exception {
		// The same pattern is used by each list loader: active rows (STATUS = 1) in id order, read
		// without passing the action's connection, and closed through DatabaseUtil.closeResultSet.
		ResultSet rs = null;
		StringBuilder query = null;
		try {
			query = new StringBuilder(250);
			query.append("SELECT MRU_USERNOTE_TYPE_ID, MRU_USERNOTE_TYPE FROM MED_REPORT_UNOTE_TYPE WHERE STATUS = 1 ORDER BY MRU_USERNOTE_TYPE_ID ");
			rs = DatabaseUtil.getResultSet(query);
			ArrayList tmpList = new ArrayList(0);
			String tmp = null;

			while (rs.next()) {
				tmp = rs.getString("MRU_USERNOTE_TYPE");
				// Each option shows the stored text and submits it in lowercase. A null name
				// throws NullPointerException here, and executeCoreAction's catch then skips the
				// loads after this one.
				tmpList.add(new LabelValueBean(tmp, tmp.toLowerCase()));
			}
			form.setTypeList(tmpList);
		} catch (Exception me) {
			logger1.log(Level.INFO, "Exception", me);
			throw me;
		} finally {
			if (rs != null) {
				DatabaseUtil.closeResultSet(rs);
			}

		}
	}

	/**
	 * Load the active comment impacts into the form.
	 * 
	 * @param form
	 * @throws Exception
	 */
	private static void loadImpactList(UserCommentForm form) throws Exception {
		ResultSet rs = null;
		StringBuilder query = null;
		try {
			query = new StringBuilder(250);
			query.append("SELECT MRU_USERNOTE_IMPACT_ID, MRU_USERNOTE_IMPACT FROM MED_REPORT_UNOTE_IMPACT WHERE STATUS = 1 ORDER BY MRU_USERNOTE_IMPACT_ID ");
			rs = DatabaseUtil.getResultSet(query);
			ArrayList tmpList = new ArrayList(0);
			String tmp = null;

			while (rs.next()) {
				tmp = rs.getString("MRU_USERNOTE_IMPACT");
				// Impact options use the same label and lowercase-value rule as the type list, and
				// a null impact name aborts this load and the ones after it.
				tmpList.add(new LabelValueBean(tmp, tmp.toLowerCase()));
			}
			form.setImpactList(tmpList);

		} catch (Exception me) {
			logger1.log(Level.INFO, "Exception", me);
			throw me;
		} finally {
			if (rs != null) {
				DatabaseUtil.closeResultSet(rs);
			}
		}
	}

	/**
	 * Load the active comment grades into the form.
	 * 
	 * @param form
	 * @throws Exception
	 */
	private static void loadGradeList(UserCommentForm form) throws Exception {
		ResultSet rs = null;
		StringBuilder query = null;

		try {
			query = new StringBuilder(250);
			query.append("SELECT MRU_USERNOTE_GRADE_ID, MRU_USERNOTE_GRADE FROM MED_REPORT_UNOTE_GRADE WHERE STATUS = 1 ORDER BY MRU_USERNOTE_GRADE_ID ");
			rs = DatabaseUtil.getResultSet(query);
			ArrayList tmpList = new ArrayList(0);
			String tmp = null;

			while (rs.next()) {
				tmp = rs.getString("MRU_USERNOTE_GRADE");
				// Grade options follow the same rule. This is the third load, so a failure here
				// skips the access-type and status lists.
				tmpList.add(new LabelValueBean(tmp, tmp.toLowerCase()));
			}
			form.setGradeList(tmpList);
		} catch (Exception me) {
			logger1.log(Level.INFO, "Exception", me);
			throw me;
		} finally {
			if (rs != null) {
				DatabaseUtil.closeResultSet(rs);
			}
		}
	}

	/**
	 * Load the active comment access types into the form.
	 * 
	 * @param form
	 * @throws Exception
	 */
	private static void loadAcsTypeList(UserCommentForm form) throws Exception {
		ResultSet rs = null;
		StringBuilder query = null;

		try {
			query = new StringBuilder(250);
			query
					.append("SELECT MRU_UNOTE_ACS_TYPE_ID, MRU_UNOTE_ACS_TYPE FROM MED_RPT_UNOTE_ACS_TYPE WHERE STATUS = 1 ORDER BY MRU_UNOTE_ACS_TYPE_ID ");
			rs = DatabaseUtil.getResultSet(query);
			ArrayList tmpList = new ArrayList(0);
			String tmp = null;

			while (rs.next()) {
				tmp = rs.getString("MRU_UNOTE_ACS_TYPE");
				// Access-type options follow the same rule. A failure here skips only the status
				// list.
				tmpList.add(new LabelValueBean(tmp, tmp.toLowerCase()));
			}
			form.setAcsTypeList(tmpList);
		} catch (Exception me) {
			logger1.log(Level.INFO, "Exception", me);
			throw me;
		} finally {
			if (rs != null) {
				DatabaseUtil.closeResultSet(rs);
			}
		}
	}

	/**
	 * Load the active comment statuses into the form.
	 * 
	 * @param form
	 * @throws Exception
	 */
	private static void loadStatusTypeList(UserCommentForm form)
			throws Exception {
		ResultSet rs = null;
		StringBuilder query = null;
		try {
			query = new StringBuilder(250);
			query
					.append("SELECT MRU_USERNOTE_STATUS_ID, MRU_USERNOTE_STATUS FROM MED_REPORT_UNOTE_STATUS WHERE STATUS = 1 ORDER BY MRU_USERNOTE_STATUS_ID ");
			rs = DatabaseUtil.getResultSet(query);
			ArrayList tmpList = new ArrayList(0);
			String tmp = null;
			while (rs.next()) {
				tmp = rs.getString("MRU_USERNOTE_STATUS");
				// The last load: its failure leaves the status list unset and is logged by
				// executeCoreAction without stopping the request.
				tmpList.add(new LabelValueBean(tmp, tmp.toLowerCase()));
			}
			form.setStatusTypeList(tmpList);

		} catch (Exception me) {
			logger1.log(Level.INFO, "Exception", me);
			throw me;
		} finally {
			if (rs != null) {
				DatabaseUtil.closeResultSet(rs);
			}
		}
	}
}
