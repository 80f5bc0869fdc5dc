/*
 * Renders a report whose definition is stored in the MED_REPORT_* tables, in a Struts action.
 * executeAuthCoreAction reads the report's metadata and sets many request attributes for the view,
 * such as toolbar flags, filters, title, buttons, footers and column groups. It stops early with a
 * message or an input form when required parameters are missing. Otherwise it may run a configured
 * stored procedure, builds the main query through SQLUtil and SearchAction, and then either
 * returns JSON, forwards to a grid or page view, or exports the result. setOutletFilter must run
 * before the metadata loaders, because they read the "low_version_outlet" and "outlet_filter"
 * attributes it stores. The static debug flag and the two note/column-edit switches are shared by
 * every request.
 */
package com.rennero.raymedi.commonweb.action;

import com.rennero.raymedi.common.base.CommonAuthCoreAction;
import com.rennero.raymedi.common.base.ParameterizedForward;
import com.rennero.raymedi.common.db.CustomView;
import com.rennero.raymedi.common.db.CustomViewManager;
import com.rennero.raymedi.common.util.CommonReportUtil;
import com.rennero.raymedi.common.util.CommonUtil;
import com.rennero.raymedi.common.util.ConnectionUtil;
import com.rennero.raymedi.common.util.DatabaseUtil;
import com.rennero.raymedi.common.util.Lang;
import com.rennero.raymedi.common.util.MultiTenantDateUtil;
import com.rennero.raymedi.common.util.ReportExportUtil;
import com.rennero.raymedi.common.util.SearchAction;
import com.rennero.raymedi.common.util.WebUtil;
import com.rennero.raymedi.common.util.WmUtil;
import com.rennero.raymedi.commonweb.util.CommonWebFilterCodeGenerator;
import com.rennero.raymedi.commonweb.util.SQLUtil;
import com.rennero.raymedi.commonweb.util.XReportColumnFieldFilter;
import com.rennero.raymedi.commonweb.util.XReportColumnGroup;
import com.rennero.raymedi.commonweb.util.XReportField;

import java.io.IOException;
import java.io.PrintWriter;
import java.lang.reflect.Method;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.LinkedHashMap;
import java.util.SortedMap;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Pattern;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.json.JSONObject;
import org.webmacro.Context;
import org.webmacro.WebMacro;

/**
 * One instance handles each report request through executeAuthCoreAction; the helper methods pass
 * their results to the view as request attributes rather than as return values.
 */
public class CommonReportAction extends CommonAuthCoreAction {		

	/**
	 * The logger is looked up by this literal string, not by the class object.
	 */
	private static Logger logger4 = Logger
			.getLogger("CommonReportAction.class");

	/**
	 * Index n holds "0." followed by n zeros, and index 0 stays null; buildDisplayFields uses
	 * these as Jasper number patterns, so index 2 gives "0.00".
	 */
	private static final String[] decimalPatterns = new String[10];

	/**
	 * The value is shared across all requests. Each request to executeAuthCoreAction overwrites
	 * it, and SQLUtil.debug with it, so the last request to run decides whether debug logging is
	 * on.
	 */
	private static boolean debug = false;

	/**
	 * Holds the NtXmlUtil class if it loaded when this class initialised, otherwise null. When it
	 * is null, the reflective sendPendingAllOutlet call after a button action is skipped.
	 */
	private static Class ntXmlUtilClass = null;

	/**
	 * Set through disableCommonusernoteStatus; when it is non-null it is copied into
	 * "navigation.disable_commonusernote" for every report request.
	 */
	private static String commonUserNote = null;

	/**
	 * Set through disableCommoncolumneditStatus; when it is non-null it overrides
	 * "navigation.disable_commoncolumnedit" once the report base row has loaded.
	 */
	private static String commonColumnEdit = null;

	static {

		// ----------------------------------------------------
		// initialize decimal_patterns
		// ----------------------------------------------------
		String pattern = "0.";
		// The loop adds one zero per step: i=1 gives "0.0", i=2 gives "0.00", and i=9 gives
		// "0.000000000".
		decimalPatterns[0] = null;
		for (int i = 1; i < decimalPatterns.length; i++) {
			pattern = pattern + "0";
			decimalPatterns[i] = pattern;
		}

		// If the class cannot be loaded, the failure is only logged at INFO and ntXmlUtilClass
		// stays null.
		try {
			ntXmlUtilClass = Class
					.forName("com.rennero.raymedi.util.NtXmlUtil");
		} catch (Exception e) {

			logger4.log(Level.INFO, "CommonReportAction Note: "
					+ e.getMessage());
		}

	}	
	/**
	 * First redirects to "smartReport" when the report base row has MRB_SMART_ENABLED "2".
	 * Otherwise it sets toolbar flags, loads the report metadata, checks for required parameters,
	 * and runs the main, summary, header and footer queries. It ends with a JSON response, a grid
	 * forward, a popup forward or the "success" page. Failures after the connection opens are
	 * wrapped in ServletException together with the report id.
	 */
	@Override
	public ActionForward executeAuthCoreAction(ActionMapping mapping,
			ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws ServletException {

		// Kept for logReportAudit near the end of the request.
		String loginId = (String) request.getSession().getAttribute(
				"LOGIN_ID");
		ResultSet rs=null;
		String smartEnabled=null;
		String mrbId=request.getParameter("reportid");
		String productId = request.getParameter("productId");
		if(mrbId!=null){
			// When the smart-report lookup has no productId, "5" is used as the outlet id.
			if(productId==null)
				productId="5";
			try {
				// Parsing both ids as numbers first means a non-numeric reportid or productId
				// throws here. The exception is only logged, smartEnabled stays null, and the
				// normal report path runs.
				rs=DatabaseUtil.getResultSet("Select MRB_SMART_ENABLED,MRB_NAME from MED_REPORT_BASE where MRB_ID = '"+Integer.parseInt(mrbId)+"' AND RETAIL_OUTLET_ID = '"+Long.parseLong(productId)+"'");
				if(rs.next()){
					smartEnabled=rs.getString("MRB_SMART_ENABLED");
				}
			} catch (Exception e) {
				logger4.log(Level.INFO, "exception :"+e);
			} finally {
				if (rs != null)
					DatabaseUtil.closeResultSet(rs);
			}
		}

		// Only the value "2" in MRB_SMART_ENABLED sends the request to the smart report view,
		// passing reportId and productId as forward parameters.
		if (mrbId != null && "2".equals(smartEnabled)) {
			ParameterizedForward forward = new ParameterizedForward(
					mapping.findForward("smartReport"));
			forward.addParameter("reportId", mrbId);
			forward.addParameter("productId", productId);
			return forward;

		} else {
			// Any "debug" parameter, even an empty one, turns on debug logging here and in
			// SQLUtil. Omitting it turns both off.
			String debugStr = request.getParameter("debug");
			if (debugStr != null) {
				debug = true;
				SQLUtil.debug = true;
				request.setAttribute("debug", "true");
			} else {
				debug = false;
				SQLUtil.debug = false;
			}

			String popup = request.getParameter("popup");
			if ("true".equalsIgnoreCase(popup)) {
				request.setAttribute("popup", "true");
			}

			// With nofilter=true the required-parameter check further down is skipped, so the
			// query runs even when filter values are missing.
			boolean filter = true;
			String nofilter = request.getParameter("nofilter");

			if ("true".equalsIgnoreCase(nofilter)) {
				request.setAttribute("nofilter", nofilter);
				filter = false;
			}

			String noTotalRows = request.getParameter("noTotalRows");
			if ("true".equalsIgnoreCase(noTotalRows)) {
				request.setAttribute("noTotalRows", "true");
			}

			String noButton = request.getParameter("nobutton");
			if (noButton != null) {
				request.setAttribute("nobutton", noButton);
			}

			// A sub-report (sub=yes) skips date-filter resolution and reduces its parameter list
			// through checkRequiredParams; it also ends on the popup forward.
			boolean sub = false;
			String sub_str = request.getParameter("sub");
			if ("yes".equalsIgnoreCase(sub_str)) {
				sub = true;
				request.setAttribute("sub", "yes");
			}

			// new Boolean(String) is true only for "true", ignoring case, so a missing or other
			// value gives false.
			boolean grid = (new Boolean(request.getParameter("grid")))
					.booleanValue();
			request.setAttribute("grid", String.valueOf(grid));
			boolean fetchData = (new Boolean(
					request.getParameter("fetchData"))).booleanValue();
			request.setAttribute("fetchData", String.valueOf(fetchData));

			String ReportId = request.getParameter("reportid");
			Connection con = null;
			ResultSet rs1 = null;
			ActionForward forward = null;
			// reportId is parsed again here so that a bad id is reported through the catch below
			// as "Invalid report id".
			int reportId = 0;
			try {
				reportId = Integer.parseInt(ReportId);
				// When not running as the web reporter, three metadata queries decide which
				// toolbar actions stay enabled; the web reporter gets a fixed set in the else
				// branch.
				if (!CommonReportUtil.isWebReporter) {
					String outletId = CommonReportUtil
							.getNullCheckedValue(request
									.getParameter("productId"));
					// Parsing the outlet through Long strips whitespace and leading zeros, for
					// example " 007" becomes "7". A non-numeric value throws and ends in the
					// "Invalid report id" forward.
					if (outletId != null)
						outletId = String.valueOf(Long.parseLong(outletId.trim()));
					con = ConnectionUtil.getConnection();
					// If any selected, visible, non-filter field has a column expression
					// containing SUM, group add is disabled.
					rs1 = DatabaseUtil
							.getResultSet(con,
									"select * from med_report_field where mrf_report_id="
											+ reportId
											+ " and retail_outlet_id="
											+ outletId
											+ " and mrf_selected_field<>0 and (Mrf_Column_Removed = 0 or mrf_column_removed is null) and mrf_filter=0 and (mrf_tabname <> 'MED_CATEGORY_DTL' or mrf_tabname is NULL)"
											+ " and upper(mrf_column) like '%SUM%'");
					if (rs1.next())
						request.setAttribute(
								"navigation.disable_commongroupadd", "true");
					else
						request.setAttribute(
								"navigation.disable_commongroupadd", "false");
					rs1.close();
					rs1 = null;
					// The order-by customizer and column-total add are enabled only when at least
					// one such field is marked mrf_group = 1.
					rs1 = DatabaseUtil
							.getResultSet(con,
									"Select * from med_report_field where mrf_report_id="
											+ reportId
											+ " and retail_outlet_id="
											+ outletId
											+ " and mrf_selected_field<>0 and (Mrf_Column_Removed = 0 or mrf_column_removed is null) and mrf_filter=0 and (mrf_tabname <> 'MED_CATEGORY_DTL' or mrf_tabname is NULL)"
											+ " and mrf_group = 1");
					if (rs1.next()) {
						request.setAttribute(
								"navigation.disable_commonOrderByCustomizer",
								"false");
						request.setAttribute(
								"navigation.disable_commonColumnTotalAdd",
								"false");
					} else {
						request.setAttribute(
								"navigation.disable_commonOrderByCustomizer",
								"true");
						request.setAttribute(
								"navigation.disable_commonColumnTotalAdd",
								"true");
					}
					con.close();
					rs1.close();
					con = null;
					rs1 = null;
					
					// A fresh connection is taken for the LOV check because the previous one was
					// closed just above.
					con = ConnectionUtil.getConnection();
					String login_id = WebUtil.getLoginId(request);
					final String specialActionPath = WebUtil
							.getSpecialActionPath(request);
					// The LOV customizer is enabled when at least one selected, displayable field
					// remains after joining the user's display settings for this login and action
					// path. Fields the user has hidden (MRD_VISIBLE other than 1) are excluded.
					rs1 = DatabaseUtil
							.getResultSet(
									con,
									"SELECT MRF_COLUMN,MRF_TITLE,MRF_DECORATOR,MRF_TYPE,MRF_COLUMN_REMOVED from med_report_field mrf LEFT JOIN med_report_disp_config dc on mrf.MRF_REPORT_ID = dc.MRD_REPORT_ID  and (mrf.MRF_COLUMN=dc.MRD_COLUMN or mrf.MRF_TITLE = dc.MRD_COLUMN) and MRD_LOGIN_ID='"
											+ login_id
											+ "'"
											+ "    and dc.MRD_REPORT_ACTION='"
											+ specialActionPath
											+ "'"
											+ "   where 1=1 and mrf.retail_outlet_id="
											+ outletId
											+ " and mrf.mrf_report_id="
											+ reportId
											+ " and MRF_SELECTED_FIELD = 1 and mrf_fldnames is not null and mrf_fldnames <> '0' and MRF_HEADER_ID = 0 and MRF_FILTER_CONDITION is null and ( MRD_VISIBLE=1 or MRD_VISIBLE is null ) "
											+ "order by MRD_COLUMN_POS,MRF_POSITION ");

					if (rs1.next())
						request.setAttribute("navigation.disable_commonLovCustomizer",
								"false");
					else
						request.setAttribute("navigation.disable_commonLovCustomizer",
								"true");

					con.close();
					rs1.close();
					con = null;
					rs1 = null;

				} else {
					// Fixed toolbar state used under the web reporter; no metadata is queried.
					request.setAttribute("navigation.disable_commongroupadd",
							"false");
					request.setAttribute("navigation.disable_commonDecoratoradd",
							"false");
					request.setAttribute("navigation.disable_commonGroupRemove",
							"true");
					request.setAttribute("navigation.disable_commonColumnWidth",
							"true");
					request.setAttribute("navigation.disable_commonPrintView",
							"true");
					request.setAttribute("navigation.disable_commonColumnNameChange",
							"true");
					request.setAttribute("navigation.disable_commonColumnTotalAdd",
							"true");
					request.setAttribute("navigation.disable_commonLovCustomizer", "true");
					request.setAttribute("navigation.disable_commonOrderByCustomizer",
							"true");
				}
				// Report ids strictly between 89999999 and 99999999 override the flags set above:
				// most actions are enabled, the order-by customizer is disabled and column edit is
				// switched off.
				if ((reportId=Integer.parseInt(ReportId)) > 89999999
						&& reportId < 99999999) {
					request.setAttribute("navigation.disable_commoncolumnedit", "true");
					request.setAttribute("navigation.disable_commongroupadd", "false");
					request.setAttribute("navigation.disable_commonDecoratoradd",
							"false");
					request.setAttribute("navigation.disable_commonGroupRemove",
							"false");
					request.setAttribute("navigation.disable_commonColumnWidth",
							"false");
					request.setAttribute("navigation.disable_commonPrintView",
							"false");
					request.setAttribute("navigation.disable_commonColumnNameChange",
							"false");
					request.setAttribute("navigation.disable_commonColumnTotalAdd",
							"false");
					request.setAttribute("navigation.disable_commonLovCustomizer",
							"false");
					request.setAttribute("navigation.disable_commonOrderByCustomizer",
							"true");

				}
			} catch (Exception e) {
				// Any failure in the block above, including a non-numeric reportid or productId,
				// ends the request on "success" with an invalid-id message instead of an error
				// page.
				logger4.log(Level.INFO, "Exception", e);
				request.setAttribute("commonreport.message",
						"Invalid report id - '" + ReportId + "'");
				forward = mapping.findForward("success");
				return forward;
			} finally {
				try {
					if (con != null) {
						con.close();
					}
					if (rs1 != null) {
						rs1.close();
					}
				} catch (Exception e1) {
					logger4.log(Level.INFO, "Exception", e1);
				}

			}

			Connection conn = null;
			request.setAttribute("reportid", ReportId);
			String dsName = "";

			// The data source name comes from the session under the web reporter and from the
			// "dsname" parameter otherwise; it selects the connection opened below.
			if (CommonReportUtil.isWebReporter) {
				dsName = (String) request.getSession().getAttribute("dsname");
				logger4.log(Level.INFO, "Data Resource Name : " + dsName);
			} else {
				dsName = request.getParameter("dsname");
			}

			dsName = CommonReportUtil.getNullCheckedValue(dsName);
			request.setAttribute("dsname", dsName);

			// Here the outlet id defaults to "5" when it is missing or blank, and the result is
			// published as the "productId" attribute.
			String productId1 = CommonReportUtil.getNullCheckedValue(request.getParameter("productId"));

			if (productId1 == null || productId1.trim().length() <= 0) {
				productId1 = "5";
			}

			request.setAttribute("productId", productId1);

			// Default marker; runProcedure changes it to "1" when it substitutes request values
			// into the procedure text.
			request.setAttribute("procedure_arg", "0");
			
			// Send Outlet button enable
			String sedOutBut = CommonReportUtil.getSendOutletButtonEnable();
			// A missing or blank setting is published as "0".
			if (sedOutBut == null || sedOutBut.trim().length() <= 0) {
				sedOutBut = "0";
			}
			request.setAttribute("sendOutBut", sedOutBut);

			try {

				if (ReportId != null) {
					conn = ConnectionUtil.getConnection(dsName);
					// All work on this connection runs in one transaction, committed near the end.
					// runProcedure and logReportAudit switch auto-commit on briefly and then off
					// again.
					conn.setAutoCommit(false);
					// "1" for the ADMIN, SUPERADMIN and SUPERUSER logins, otherwise "0"; see
					// getAdminFlag.
					request.setAttribute("navigation.settings_menu", getAdminFlag(request));
					boolean flag = true;
					boolean isParam = false;
					String outletFilter = "";

					// This must run before the two attribute reads below and before
					// getProcedureParamType, which all rely on its attributes. If it fails, it
					// returns false without setting them, and outletFilter falls back to "".
					setOutletFilter(request, conn);

					String lowVersionOutlet = (String) request.getAttribute("low_version_outlet");

					outletFilter = (String) request.getAttribute("outlet_filter");
					if (outletFilter == null) {
						outletFilter = "";
					}

					// ---------------------------------------------
					// Check for outlet filter column
					// ---------------------------------------------
					String OUTFILSQL = "select MRF_COLUMN from MED_REPORT_FIELD "
							+ "where MRF_REPORT_ID = " + reportId + " "
							+ "and (MRF_FILTER = 1 or MRF_KEYFIELD is not null) "
							+ "and (upper(MRF_COLUMN) like '%RETAIL_OUTLET_ID%' "
							+ "or upper(MRF_COLUMN) like '%RETAILOUTLETID%')";

					// Looks for a filter or key field whose column name contains RETAIL_OUTLET_ID
					// or RETAILOUTLETID. The first match becomes "outlet_filter_column", which
					// exportReportWithFilters uses to label the outlet. Failures here are logged
					// and do not stop the report.
					try {

						// The session setting is changed for this lookup and then set back to
						// "BINARY_CI" once the result set is closed.
						ConnectionUtil.setRevertSession(conn);
						rs1 = DatabaseUtil.getResultSet(conn, OUTFILSQL);
						if (rs1.next()) {
							if (rs1.getString("MRF_COLUMN") != null) {
								request.setAttribute("outlet_filter_column", rs1.getString("MRF_COLUMN"));
								logger4.log(Level.INFO, "Outlet Filter Column \"" + request.getAttribute("outlet_filter_column") + "\" has been set to Attribute");
							}
						}
						DatabaseUtil.closeStatement(rs1);
						rs1 = null;
						ConnectionUtil.setRevertSession(conn, "BINARY_CI");
					} catch (Exception ex) {
						logger4.log(Level.INFO, "Exception", ex);
					} finally {
						try {
							if (rs1 != null) {
								DatabaseUtil.closeStatement(rs1);
							}
						} catch (Exception e) {
							logger4.log(Level.INFO, "Exception", e);
						}
					}

					// ---------------------------------------------------------

					loadReportProperties(request, conn, lowVersionOutlet, reportId);

					// A category join query already stored on the request takes precedence;
					// otherwise one is built for this report and outlet filter.
					String catQuery = (String) request.getAttribute("catQuery");
					if (catQuery == null) {
						catQuery = CommonReportUtil.getCategoryJoinQueryString(request,
								conn, reportId, outletFilter,
								null, null);
					}
					catQuery = CommonReportUtil.getNullCheckedValue(catQuery);
					// A non-empty category join also enables group add, which may override the
					// value chosen earlier.
					if (catQuery != null) {
						request.setAttribute("navigation.disable_commongroupadd", "false");
						request.setAttribute("catQuery", catQuery);
					}

					boolean getXreportcolfilterat = false;
					// "xreportcolfilter_ht" is set by buildAjaxFilterList through setFilterList.
					// If it is already present, this whole block of title, date filter, filter
					// list and parameter checks is skipped.
					if (request.getAttribute("xreportcolfilter_ht") == null) {
						getXreportcolfilterat = true;
					}

					if (getXreportcolfilterat) {

						boolean subReports = sub;
						rs1 = null;

						try {
							String outlet_filter_nested = CommonReportUtil
									.getLowerVersionOutletFilter(lowVersionOutlet);

							// The nested outlet filter is appended directly after the id
							// condition, so it must be empty or begin with its own SQL connector.
							rs1 = DatabaseUtil
									.getResultSet(
											conn,
											"select MRB_NAME, MRB_BASE, MRB_DATE_FILTER, MRB_FILTER_LIST"
													+ ", MRB_PARAM_LIST, MRB_PARAM_CHECK_LIST"
													+ ", MRB_RESOURCE_NAME,MRB_TIME_FILTER "
													+ "from MED_REPORT_BASE " + "where MRB_ID = "
													+ reportId + " " + outlet_filter_nested);

							if (rs1.next()) {

								// ------------------------------
								// Set Title
								// ------------------------------
								String title = rs1.getString("MRB_NAME");
								// The English title is kept separately because it becomes
								// JASPER.REPORT_TITLE for exports, while the page shows the title
								// in the current language.
								String title_english = Lang.get("EN", title);
								title = Lang.get(title);

								request.setAttribute("title", title);
								String pageTitle = title;

								// ------------------------------
								// Set Page Title
								// ------------------------------

								request.setAttribute("pagetitle", pageTitle);
								request.setAttribute("pagetitle_english",
										title_english);

								// Only MRB_BASE "1" marks a base report. checkParamList reports
								// missing parameters only for base reports.
								String is_base = rs1.getString("MRB_BASE");
								if ("1".equals(is_base)) {
									is_base = "true";
								} else {
									is_base = "false";
								}
								request.setAttribute("isBaseReport", is_base);

								// resolve date filter
								String dateFilter = null;
								boolean dateRangeFilter = false;
								// Sub-reports leave dateFilter null, so checkDateFilterRequired
								// never asks them for fromdate or todate.
								if (!subReports) {
									dateFilter = rs1
											.getString("MRB_DATE_FILTER");
									dateRangeFilter = setDateFilter(conn,
											reportId, lowVersionOutlet,
											dateFilter);
								}

								// ---------------------------------------------
								// Set Filter List
								// ---------------------------------------------
								if (!subReports || !ConnectionUtil.isWebPOS) {
									// The filter list is built unless this is a sub-report running
									// under WebPOS.
									String filterstring = rs1
											.getString("MRB_FILTER_LIST");
									String timeFilter = rs1.getString("MRB_TIME_FILTER");
									boolean isTimeFilter = false;
									if ("1".equalsIgnoreCase(timeFilter)) {
										isTimeFilter = true;
									}
									setFilterList(request, conn, reportId,
											outlet_filter_nested, filterstring, dateRangeFilter, isTimeFilter);
								}

								// ---------------------------------------------
								// Set Resource Name (for customized views)
								// ---------------------------------------------
								String resourceName = null;

								// Under the web reporter the data source name doubles as the
								// resource name used by CustomViewManager; otherwise
								// MRB_RESOURCE_NAME from the base row is used.
								if (CommonReportUtil.isWebReporter) {
									resourceName = dsName;

									logger4.log(
											Level.INFO,
											"WebReporter Found, DsName assigned to Resource Name (resource_name = dsname = "
													+ resourceName + ")");

								} else {
									resourceName = rs1
											.getString("MRB_RESOURCE_NAME");
								}

								request.setAttribute("resource_name",
										CommonReportUtil
												.getNullCheckedValue(resourceName));
								// ---------------------------------------------

								isParam = checkRequiredParams(request,
										subReports, rs1
												.getString("MRB_PARAM_LIST"),
										rs1.getString("MRB_PARAM_CHECK_LIST"),
										dateFilter);

								// checkRequiredParams returns true when a listed parameter or a
								// date bound is missing; the attribute set here is read again
								// below.
								if (isParam) {
									request.setAttribute("param_required", "true");
								}

							} // end of rs1.next()

							rs1.close();
							rs1 = null;

						} catch (Exception e) {
							logger4.log(Level.INFO, "Exception", e);
							throw e;
						} finally {
							if (rs1 != null) {
								rs1.close();
							}
						}

					}

					rs1 = null;
					// The flag is re-read from the request so that a value set before this action
					// also counts. When the attribute is absent, Boolean.valueOf(null) gives false
					// and the query runs.
					isParam = Boolean.valueOf((String) request
							.getAttribute("param_required"));

					// When parameters are missing and filtering is on, only the description is
					// loaded and the request forwards to the input view without running the report
					// query. The finally block still closes the connection.
					if (isParam && filter) {
						String desc = null;

						try {
							rs1 = DatabaseUtil
									.getResultSet(
											conn,
											"SELECT MRB_DESC from med_report_base where MRB_ID="
													+ ReportId
													+ " "
													+ outletFilter);

							if (rs1.next()) {
								desc = rs1.getString("MRB_DESC");
								if (CommonReportUtil
										.getNullCheckedValue(desc) != null) {
									request.setAttribute("reportDescription",
											desc);
								}
							}
						} catch (Exception e) {
							logger4.log(Level.INFO, "Exception", e);
						} finally {
							if (rs1 != null) {
								try {
									rs1.close();
								} catch (Exception e1) {
									logger4.log(Level.INFO, "Exception", e1);
								}
							}
						}

						// The forward depends on the request flags: grid, then popup, then the
						// plain page.
						if (grid) {
							return mapping.findForward("gridReport");
						}else if ("true".equalsIgnoreCase(popup)) {
							return mapping.findForward("success_popup");
						}else {
							return mapping.findForward("success");
						}
					}

					Hashtable h = new Hashtable();
					HashMap headerFooterMap = new HashMap(0);
					StringBuilder queryBuffer = new StringBuilder();

					String summaryQuery = null;
					String header[] = null;

					String query = null;
					CustomView res = null;
					CustomView res2 = null;
					boolean isList = false;

					try {
						// The full base row is read again because this part needs many more
						// columns than the filter block above.
						rs1 = DatabaseUtil
								.getResultSet(
										conn,
										"SELECT * from med_report_base where MRB_ID="
												+ ReportId
												+ " "
												+ outletFilter);

						if (rs1.next()) {
							String reportDesc = rs1
									.getString("MRB_DESC");

							if (CommonReportUtil
									.getNullCheckedValue(reportDesc) != null) {
								request.setAttribute(
										"reportDescription",
										reportDesc);
							}

							// Scheduling is offered only when the EMAIL_STATUS property is ACTIVE.
							// The schedule login attribute is set only for ADMIN or SUPERUSER.
							String schEnable = DatabaseUtil.getEmailProperty("EMAIL_STATUS");
							String scheduleLogin = "";
							if ("ACTIVE".equalsIgnoreCase(schEnable)) {
								scheduleLogin = (String) request
										.getSession().getAttribute(
												"LOGIN_ID");
								if ("ADMIN".equalsIgnoreCase(scheduleLogin)
										|| "SUPERUSER"
												.equalsIgnoreCase(scheduleLogin)) {
									request.setAttribute(
											"schedulelogin",
											scheduleLogin);
								}
								// "schedulestatus" is set when MRB_SQL has no '#' or starts with
								// one. For example, "select a from t" sets it, while "select #x"
								// does not.
								String sql = rs1.getString("MRB_SQL");

								if (sql.indexOf('#') <= 0) {
									request.setAttribute(
											"schedulestatus",
											schEnable);
								}
							}

							String javascriptCode = rs1
									.getString("MRB_JAVASCRIPT_CODE");
							if (CommonReportUtil
									.getNullCheckedValue(javascriptCode) != null) {
								request.setAttribute(
										"javascript_code",
										javascriptCode);
							}

							// "#Handled#" is passed as an extra value to the null check on the
							// procedure text.
							String procedureValue = rs1
									.getString("MRB_PROCEDURE");
							procedureValue = CommonReportUtil
									.getNullCheckedValue(
											procedureValue, new String[] { "#Handled#" });

							String retviewname_value = rs1
									.getString("MRB_RETVIEWNAME");
							retviewname_value = CommonReportUtil
									.getNullCheckedValue(retviewname_value);

							String fixedcol_value = rs1
									.getString("MRB_FIXEDCOL");
							fixedcol_value = CommonReportUtil
									.getNullCheckedValue(fixedcol_value);

							// When runProcedure returns false, flag stays false and the request
							// ends on "No Records Found" before the main query runs.
							if (procedureValue != null) {
								flag = runProcedure(conn,
										reportId,
										procedureValue, retviewname_value,
										fixedcol_value, request, lowVersionOutlet, null);
							}

							String groupSql = rs1
									.getString("MRB_GROUP");

							if (groupSql != null) {
								groupSql = groupSql.trim();
							}

							// An MRB_GROUP of "Query" marks a list report. It bypasses the
							// column-availability check, and addDefaultFields later builds field
							// definitions straight from the result columns.
							isList = "Query".equalsIgnoreCase(groupSql);

							// Reports without selectable columns, other than list reports, end
							// here with a message and the column_not_available flag.
							if (!SQLUtil.isColumnsAvaiable(conn,
									reportId,
									outletFilter)
									&& !isList) {

								logger4.log(Level.INFO,
										"Colums not available to display!!! ");
								request.setAttribute(
										"commonreport.message",
										"No fields available for report");
								request.setAttribute(
										"column_not_available", "true");
								forward = mapping.findForward("success");
								return forward;
							}

							String isCommentEnabled = rs1
									.getString("MRB_COMMENT_ENABLED");
							if ("1".equals(isCommentEnabled)) {
								request.setAttribute("comment_enabled",
										"true");
							}

							String isFilterEnabled = rs1
									.getString("MRB_FILTER_ENABLED");
							if ("1".equals(isFilterEnabled)) {
								request.setAttribute("filter_enabled",
										"true");
							}

							String needFixedRow = rs1
									.getString("MRB_NEED_FIXED_ROW");
							if ("1".equals(needFixedRow)) {
								request.setAttribute("need_fixed_row",
										"true");
							}

							String retviewColFilter = rs1
									.getString("MRB_RETVIEW_COL_FILTER");
							if ("1".equals(retviewColFilter)) {
								request.setAttribute(
										"retview_col_filter", "true");
							}

							String asOnStatus = CommonReportUtil
									.getNullCheckedValue(rs1
											.getString("MRB_DATE_ASON"));
							if ("1".equals(asOnStatus)) {
								request.setAttribute("as_on_date", "1");
							}

							// These static switches apply to all requests until the matching
							// disable method is called again.
							if (commonUserNote != null) {
								request.setAttribute(
										"navigation.disable_commonusernote",
										commonUserNote);
							}
							if (commonColumnEdit != null) {
								request.setAttribute(
										"navigation.disable_commoncolumnedit",
										commonColumnEdit);
							}

							// The service user id is published as a string attribute for the view.
							int iValue = CommonUtil.getServiceUserId();
							request.setAttribute("ServiceUserId",
									Integer.toString(iValue));

							rs1.close();
							rs1 = null;

							// Under the web reporter the user name and id from the session go to
							// the view, and the report is passed to getRecentRpts on this
							// connection.
							if (CommonReportUtil.isWebReporter) {
								String USER_NAME = (String) request
										.getSession().getAttribute(
												"USER_NAME");
								String USER_ID = (String) request
										.getSession().getAttribute(
												"USER_ID");
								request.setAttribute("userName",
										USER_NAME);
								request.setAttribute("userId", USER_ID);
								CommonReportUtil.getRecentRpts(
										USER_NAME, USER_ID, ReportId,
										conn, lowVersionOutlet);
							}

							// SQLUtil.getQuery fills h, which is later read as a map from result
							// column name to XReportField. addDefaultFields, buildDisplayFields
							// and buildJsonData all depend on it.
							queryBuffer.append(SQLUtil.getQuery(conn, reportId, h,
									request));

							// One header query per header section; the array may contain nulls,
							// which loadHeaderResultSets turns into empty entries.
							header = SQLUtil.getHeaderQuery(conn,
									reportId, request, lowVersionOutlet);

						} else {
							request.setAttribute("commonreport.message",
									"Invalid report id - '" + ReportId + "'");
							forward = mapping.findForward("success");
							return forward;
						}
					}

					catch (Exception e) {
						logger4.log(Level.INFO, "Exception", e);
						// A failure while loading the base row is wrapped with the report id so
						// the error page shows which report failed.
						throw new ServletException(
								e.getMessage() + " - report id ="
										+ ReportId, e);
					} finally {
						try {
							if (rs1 != null) {

								rs1.close();

							}
						} catch (Exception e) {
							logger4.log(Level.INFO, "Exception", e);
						}

					}

					// All three loaders append the outlet filter directly after the report id, and
					// each stores a list or map attribute for the view.
					loadReportFooter(request, conn,
							ReportId, outletFilter);
					loadReportButtons(request, conn,
							ReportId, outletFilter);
					loadColumnGroups(request, conn,
							ReportId, outletFilter);

					// The text after "ORDER BY " (nine characters including the space) becomes the
					// default sort, so "... ORDER BY 2,3" gives "2,3". A query starting with ORDER
					// BY, or having none, falls back to "1".
					String pquery = queryBuffer.toString();
					String orderByColumn = null;
					if (pquery.indexOf("ORDER BY") > 0) {
						orderByColumn = pquery.substring(pquery
								.indexOf("ORDER BY") + 9);
					}
					// SQLUtil stores "SQLUtil.columnType"; when present, the type of the requested
					// sortColumn is published as "columnType".
					HashMap ColumnTypes = (HashMap) request
							.getAttribute("SQLUtil.columnType");
					String sortColumn;
					String sortColumnType;
					if (ColumnTypes != null) {
						sortColumn = request
								.getParameter("sortColumn");
						if (sortColumn != null) {
							sortColumnType = (String) ColumnTypes
									.get(sortColumn);
							request.setAttribute("columnType", sortColumnType);
						}
					}

					if (orderByColumn == null) {
						orderByColumn = "1";
					}

					// SearchAction applies the request's search and sort options to the built
					// query, using orderByColumn as the default order.
					query = SearchAction.searchAction(queryBuffer.toString(), null,
							request, orderByColumn);

					// Applies only to rollup reports while a search is active. The rollup in the
					// searched query becomes a plain GROUP BY inside a subquery, and an outer
					// query applies ROLLUP again over the grouped and summed columns.
					if (request.getAttribute("rollup_exist") != null) {

						if ((request.getParameter("search") != null && !""
								.equals(request.getParameter("search")))
								|| (request
										.getParameter("mulSearchValue") != null && !""
										.equalsIgnoreCase(request
												.getParameter("mulSearchValue")))) {

							String groupbytitle = "";
							String groupbycolumns = "";

							StringBuilder pfinalquery = new StringBuilder(
									1000);
							pfinalquery.append("SELECT ");

							ArrayList groupcolumnstitle = new ArrayList();
							ArrayList groupcolumnslist = new ArrayList();
							ArrayList selectcolumnslist = new ArrayList();

							// The split point is one character before the last "GROUP BY ROLLUP(",
							// so strOne ends before that character and strTwo begins with it.
							int indexValue = query
									.toUpperCase()
									.lastIndexOf("GROUP BY ROLLUP(") - 1;
							int queryLength = query.length();

							String strOne = query
									.substring(0, indexValue);
							String strTwo = query.substring(indexValue,
									queryLength);
							// Removing the first "(" opens up the ROLLUP list. For example, "
							// GROUP BY ROLLUP(A,(B,C))" becomes " GROUP BY ROLLUP A,(B,C))", and
							// the ",(" step below turns it into " GROUP BY ROLLUP A,B,C))".
							String strThree = strTwo.replaceFirst("\\(",
									" ");

							if (strThree.indexOf(",(") >= 0) {
								String strThree_remove = strThree
										.substring(
												0,
												strThree.indexOf(",("));
								strThree_remove = strThree_remove
										+ ","
										+ strThree.substring(
												strThree.indexOf(",(") + 2,
												strThree.length());
								strThree = strThree_remove;
							}

							String strFour = "";
							// HAVING is matched in upper case only. The text before it loses its
							// trailing "))" or, failing that, its last ")". The HAVING part is
							// then added back after it.
							if (strThree.indexOf("HAVING") >= 0) {

								String rollup_having_qry = "";
								if (request.getAttribute("rollup_having_qry") != null
										&& !""
												.equalsIgnoreCase(request
														.getAttribute("rollup_having_qry")
														.toString())) {
									rollup_having_qry = (String) request
											.getAttribute("rollup_having_qry");
								}

								String strthree_one = strThree
										.substring(0, strThree
												.indexOf("HAVING"));

								String strthree_two = strThree
										.substring(
												strThree.indexOf("HAVING"),
												strThree.length());

								if (strthree_one.lastIndexOf("))") >= 0) {
									strFour = strthree_one.substring(0,
											strthree_one
													.lastIndexOf("))"));
								} else {
									strFour = strthree_one.substring(0,
											strthree_one.lastIndexOf(')'));

								}

								// The extra "rollup_having_qry" condition is ANDed in only when
								// the HAVING text contains a '<' or '>' comparison.
								if (rollup_having_qry != null
										&& rollup_having_qry.trim()
												.length() > 0
										&& (strthree_two.indexOf('<') >= 0
												|| strthree_two
														.indexOf('>') >= 0 || strthree_two
												.indexOf("<>") >= 0)) {
									strthree_two = strthree_two
											+ " and ( "
											+ rollup_having_qry + " ) ";
								}

								strFour = strFour + " " + strthree_two;

							} else if (strThree.toUpperCase().indexOf(
									"ORDER BY") >= 0) {
								String strthree_one = strThree
										.substring(0, strThree
												.toUpperCase().indexOf(
														"ORDER BY"));
								String strthree_two = strThree
										.substring(strThree
												.toUpperCase().indexOf(
														"ORDER BY"),
												strThree.length());

								// With ORDER BY and no HAVING, the group list loses its last "))"
								// and the ORDER BY clause follows it unchanged.
								strthree_one = strthree_one.substring(
										0, strthree_one.lastIndexOf("))"));
								strFour = strthree_one + " "
										+ strthree_two;

							} else {
								strFour = strThree.substring(0,
										strThree.lastIndexOf("))"));
							}

							// Continuing the example, strFour " GROUP BY ROLLUP A,B,C" becomes "
							// GROUP BY  A,B,C", a plain grouping of the inner query.
							String strFive = strFour.replaceFirst(
									"GROUP BY ROLLUP", " GROUP BY ");
							String pquery1 = strOne + strFive;

							logger4.log(Level.INFO, "pquery============="
									+ pquery1);

							if (request.getAttribute("groupcolumnstitle") != null) {
								groupcolumnstitle = (ArrayList) request
										.getAttribute("groupcolumnstitle");
								for (int i = 0; i < groupcolumnstitle
										.size(); i++) {
									// A length of 7 means only "SELECT " has been written, so the
									// first title column goes in without a leading comma.
									// groupbytitle is built the same way so it can open the outer
									// ROLLUP list.
									if (pfinalquery.length() == 7) {
										pfinalquery
												.append(groupcolumnstitle
														.get(i));
										groupbytitle = groupbytitle
												+ groupcolumnstitle
														.get(i);
									} else {
										pfinalquery.append(
												',').append(
												groupcolumnstitle
														.get(i));
										groupbytitle = groupbytitle
												+ ','
												+ groupcolumnstitle
														.get(i);
									}
								}
							}

							// Every entry here is written with a leading comma, so groupbycolumns
							// starts with "," whenever it is non-empty.
							if (request.getAttribute("groupcolumnslist") != null) {
								groupcolumnslist = (ArrayList) request
										.getAttribute("groupcolumnslist");

								for (int i = 0; i < groupcolumnslist
										.size(); i++) {

									pfinalquery
											.append(',')
											.append(groupcolumnslist
													.get(i));

									groupbycolumns = groupbycolumns
											+ ','
											+ groupcolumnslist.get(i);

								}
							}

							// Each plain select column is summed in the outer query and keeps its
							// own name as the alias, for example "sum(QTY) as QTY".
							if (request.getAttribute("selectcolumnslist") != null) {
								selectcolumnslist = (ArrayList) request
										.getAttribute("selectcolumnslist");
								for (int i = 0; i < selectcolumnslist
										.size(); i++) {
									pfinalquery
											.append(',')
											.append("sum(")
											.append(selectcolumnslist
													.get(i)).append(")")
											.append(" as ")
											.append(selectcolumnslist
													.get(i));
								}
							}

							// replaceFirst turns the leading comma of groupbycolumns into ",(" to
							// open a nested group. With title "T" and columns ",C1,C2", the else
							// branch gives "GROUP BY ROLLUP(T,(C1,C2))". When
							// "in_rollup_group_notexists" is set, only one closing parenthesis is
							// added.
							if (request
									.getAttribute("in_rollup_group_notexists") != null
									&& !""
											.equalsIgnoreCase(request
													.getAttribute(
															"in_rollup_group_notexists")
													.toString())) {
								pfinalquery
										.append(" from (")
										.append(pquery1)
										.append(") GROUP BY ROLLUP(")
										.append(groupbytitle)
										.append(
												groupbycolumns.replaceFirst(
														",", ",(")).append(
												")");
							}

							else {
								pfinalquery
										.append(" from (")
										.append(pquery1)
										.append(") GROUP BY ROLLUP(")
										.append(groupbytitle)
										.append(
												groupbycolumns.replaceFirst(
														",", ",(")).append(
												"))");
							}
							query = pfinalquery.toString();

							// A summed DUMMY column is replaced by the literal 'DUMMY'. The match
							// is checked in upper case, but the replacement targets the exact
							// "sum(DUMMY)" text written above.
							if (query.toUpperCase().indexOf(
									"SUM(DUMMY) AS DUMMY") >= 0) {
								query = query.replace("sum(DUMMY)",
										"'DUMMY'");
							}
						}
					}

					String btnvalue = CommonReportUtil
							.getNullCheckedValue(request
									.getParameter("btnvalue"));
					String btnid = CommonReportUtil
							.getNullCheckedValue(request
									.getParameter("btnid"));

					// A button action runs only when both btnvalue and btnid are given. The button
					// id is parsed as a long, so a non-numeric id throws and is rethrown below.
					if (btnvalue != null && btnid != null) {
						String btnClassName = null;
						String btnMethodName = null;
						String btntype = null;
						ResultSet btnrs = null;

						try {
							btnrs = DatabaseUtil
									.getResultSet(
											conn,
											"select * from MED_REPORT_BUTTONS where MRF_REPORT_ID = "
													+ reportId
													+ " and MRF_BTN_ID = "
													+ Long.parseLong(btnid.trim())
													+ outletFilter);

							if (btnrs.next()) {

								// The submitted value must match the stored MRF_BTN_VALUE,
								// ignoring case, before any class is loaded.
								if (btnrs.getString("MRF_BTN_VALUE")
										.equalsIgnoreCase(btnvalue)) {

									if (btnrs.getString("MRF_BTN_CLASS") != null) {
										Class<?> z = null;
										Method m = null;
										Object object = null;

										btntype = btnrs
												.getString("MRF_BTN_TYPE");
										btnClassName = btnrs
												.getString("MRF_BTN_CLASS");
										btnMethodName = btnrs
												.getString("MRF_BTN_METHOD");

										// An "operation" button instantiates the configured class
										// with its no-argument constructor and calls the named
										// method with no arguments.
										if ("operation"
												.equalsIgnoreCase(btntype)) {
											z = Class
													.forName(btnClassName);
											object = z.newInstance();
											m = z.getMethod(btnMethodName);
											m.invoke(object);
										} else {
											if (btntype.toUpperCase()
													.contains("SENDXML")) {
												// For SENDXML types, everything after the first
												// seven characters is passed as the method's single
												// String argument. For example, "SENDXMLORD" passes
												// "ORD".
												String param = btntype
														.substring(
																7,
																btntype
																		.length());
												z = Class
														.forName(btnClassName);
												object = z.newInstance();
												m = z
														.getMethod(
																btnMethodName,
																new Class[] { String.class });
												m.invoke(
														object,
														new Object[] { param });
											}
										}
										logger4.log(Level.INFO,
												"Ntxml util Send File going to call.....................");
										// This runs after any matched button that has a class,
										// whatever its type, provided NtXmlUtil was loaded at
										// class initialisation.
										if (ntXmlUtilClass != null) {
											z = ntXmlUtilClass;
											object = z.newInstance();
											m = z.getMethod("sendPendingAllOutlet");
											m.invoke(object);
										}

									}
								}
							}
							btnrs.close();
							btnrs = null;
						} catch (Exception bte) {
							logger4.log(Level.INFO, " btnType="
									+ btntype + " btnClass="
									+ btnClassName + " btnMethod="
									+ btnMethodName);

							// Rethrown after logging the button details, so the outer catch turns
							// it into a ServletException.
							throw bte;
						} finally {
							if (btnrs != null)
								btnrs.close();
						}
					}

					// flag is false only when the configured procedure reported a skipped error.
					if (flag == false) {

						request.setAttribute("commonreport.message2",
								"No Records Found");
						forward = mapping.findForward("success");
						return forward;

					} else {
						String resourceName = (String) request
								.getAttribute("resource_name");
						// The main query runs through CustomViewManager under the resource name
						// chosen earlier; its row count drives the export limits and the audit.
						res = CustomViewManager.getCustomView(resourceName,
								request, query);

						// At or above CommonReportUtil.RECORD_COUNT_LIMIT_EXPORT rows, the view is
						// told to offer CSV export only.
						if (res.getTotalRecords() >= CommonReportUtil.RECORD_COUNT_LIMIT_EXPORT)
							request.setAttribute("CSV_EXPORT_ONLY", "true");

						// Only the first open, without a "search" parameter, is audited; the
						// "timeTaken" request attribute is cast to Long.
						if (request.getParameter("search") == null) {
							logReportAudit(loginId, request.getSession()
									.getId(), (Long) request
									.getAttribute("timeTaken"), ReportId,
									lowVersionOutlet, conn);
						}

						// List reports get default field definitions for any result column that h
						// does not already describe.
						if (isList) {
							addDefaultFields(res, h);
						}

						request.setAttribute("totalRecord", res.getTotalRecords());

						request.setAttribute("results", res);
						request.setAttribute("hmap", h);

						// With fetchData the rows are written straight to the response and null is
						// returned, so Struts performs no forward. The commit below is not
						// reached, but the finally block still closes the connection.
						if (fetchData) {
							String jsonData = buildJsonData(res, h);

						      // The body is the object-literal text from buildJsonData, sent with
						      // a text/xml content type.
						      response.setContentType("text/xml");
						      PrintWriter out;
						      try 
						      {
						         out = response.getWriter();
						         out.println(jsonData);
						         out.flush();
						      } catch (IOException e) 
						      {
						    	  logger4.log(Level.INFO, "Exception", e);
						      }

						    if (debug)
						    	logger4.log(Level.INFO, "JsonData : " + jsonData);

							return null;
						}

						// The grid view needs per-column sort types, so loadReportColumnDetails
						// runs only on this path before forwarding.
						if (grid) {
							loadReportColumnDetails(request, conn,
									reportId, outletFilter);

							ActionForward gridforward = mapping
									.findForward("gridReport");
							return gridforward;
						}

						String sum_query = null;
						int subtagIndex = 0;
						String sub_queryString = null;
						String net_total = null;
						// Rollup reports take their net-total row from the main query; all other
						// reports build a separate summary query.
						if (request != null
								&& request
										.getAttribute("rollup_exist") != null) {
							net_total = SQLUtil
									.getNetTotalRowFromMainQuery(
											conn, request, h, query);
						} else {
							summaryQuery = SQLUtil
									.getSummaryQuery(conn, reportId,
											h, request);
						}

						if (flag) {
							if (net_total != null) {
								sum_query = net_total;
							} else if (summaryQuery != null) {
								// With cs.enable the summary query is split at its last ')';
								// otherwise it is split at ") SUB". For "select sum(a) from
								// (select ...) SUB", the search is applied to "select sum(a) from
								// (select ..." and ") SUB" is appended afterwards, so the search
								// conditions land inside the subquery.
								if ("true"
										.equalsIgnoreCase(ConnectionUtil
												.getDBConfigProperty("cs.enable"))) {
									subtagIndex = summaryQuery
											.lastIndexOf(')');
								} else {
									subtagIndex = summaryQuery
											.indexOf(") SUB");
								}

								if (subtagIndex > 0) {
									sub_queryString = summaryQuery
											.substring(subtagIndex);
									summaryQuery = summaryQuery
											.substring(0, subtagIndex);
								}

								sum_query = SearchAction
										.searchAction(summaryQuery,
												null, request, null);

								if (subtagIndex > 0
										&& sub_queryString != null
										&& !"".equals(sub_queryString)) {
									sum_query = sum_query
											+ sub_queryString;
								}

								logger4.log(Level.INFO,
										"Sub_inner_query : "
												+ sub_queryString);
							}

							// A failing summary query does not fail the report; the totals row is
							// simply missing.
							if (sum_query != null) {
								try {
									res2 = CustomViewManager
											.getCustomView(sum_query,
													resourceName);
									request.setAttribute("results2",
											res2);
								} catch (Exception sumExec) {
									String exceptionStrLwr = sumExec
											.getMessage().toLowerCase();
									exceptionStrLwr = exceptionStrLwr
											.replaceAll("\n", "");
									exceptionStrLwr = exceptionStrLwr
											.replaceAll("\r", "");

									// A "no more data to read from socket" error is only logged.
									// Any other error also sets "commonreport.message3" for the
									// view.
									if (exceptionStrLwr
											.indexOf("no more data to read from socket") >= 0) {
										logger4.log(
												Level.INFO,
												"SEVERE : Skipping Sum Query Exception --> --> --> --> --> --> --> -->"
														+ exceptionStrLwr);
									} else {
										request.setAttribute(
												"commonreport.message3",
												"skipping sum query");
										logger4.log(Level.INFO,
												"******** Skipping the sumquery ........");

										logger4.log(Level.INFO,
												"Exception", sumExec);
									}
								}

							}

						}

						if (header != null) {
							loadHeaderResultSets(request, header,
									resourceName);
						}

						if (CommonReportAction.debug) {
							logger4.log(Level.INFO,
									"need_fixed_row="
											+ request
													.getAttribute("need_fixed_row"));
						}

						// Header and footer row queries run only when the base row had
						// MRB_NEED_FIXED_ROW set to "1".
						if ("true".equals((String) request
								.getAttribute("need_fixed_row"))) {
							loadHeaderFooterQueries(conn, reportId,
									request, lowVersionOutlet,
									headerFooterMap);
						}

						if (CommonReportAction.debug) {
							logger4.log(
									Level.INFO,
									" ... header_footer_query_map="
											+ request
													.getAttribute("header_footer_query_map"));
						}

						// buildDisplayFields fills v1 with the visible fields in column order and
						// fills jasper_prop with export settings; both stay empty when res is
						// null.
						Vector v1 = new Vector();
						Hashtable jasper_prop = new Hashtable();
						if (res != null) {
							buildDisplayFields(res, v1, h, jasper_prop);

							if (CommonReportAction.debug) {
								logDebug("jasper_prop=" + jasper_prop);
								logDebug("display_field_vec=" + v1);
							}

							// The English title set during the filter block goes into the Jasper
							// properties so exported files carry an untranslated title.
							String title_english = (String) request
									.getAttribute("pagetitle_english");
							jasper_prop
									.put("JASPER.REPORT_TITLE",
											title_english);
							logger4.log(Level.INFO,
									"title_english=" + title_english);
							logger4.log(Level.INFO, "jasper_prop="
									+ jasper_prop);
							logger4.log(Level.INFO,
									"display_field_vec=" + v1);

						}
						request.setAttribute("display_field_vec", v1);

						// setInitialSortColumn needs the final field vector because the sort index
						// it publishes is a position in that vector.
						setInitialSortColumn(request, v1);

						// Export runs only when no procedure error was skipped.
						// exportReportWithFilters itself exports nothing for an empty result.
						if (flag) {

							// ----------------------------------------------
							// Export the report if needed
							// ----------------------------------------------

							exportReportWithFilters(request,
									dsName, h,
									jasper_prop, query, res);
						}

					}

					// Commits the work done on this connection during the request, including
					// anything the procedures and the audit did while auto-commit was off.
					conn.commit();

				} else {
					return mapping.findForward("reportConfig");
				}

			}
			catch(Exception sqlEx) 
			{

				logger4.log(Level.INFO, "Exception", sqlEx);
				throw new ServletException(
						sqlEx.getMessage() + " [ report_id=" + ReportId + "]", sqlEx);

			}
			finally 
			{
				if (conn != null) 
				{
					try 
					{
						// Auto-commit is forced off before closing so the connection is handed
						// back in the same mode it was used in.
						if (conn.getAutoCommit())
							conn.setAutoCommit(false);
						conn.close();
					}
					catch (SQLException sqlE) 
					{
						logger4.log(Level.INFO, "Exception", sqlE);
					}
				}
			}

			// Sub-reports always use the popup view, even without popup=true.
			if ("true".equalsIgnoreCase(popup) || sub) {
				request.setAttribute("popup", "true");
				return mapping.findForward("success_popup");
			} else {
				return mapping.findForward("success");
			}

		}

	}

	/**
	 * Same as the five-argument form, with no low-version outlet and no separate report
	 * connection.
	 */
	public boolean processProcedure(Connection locConn, int reportId,
			String retailOutlet)
			throws Exception {
		return processProcedure(locConn, reportId, retailOutlet, null, null);
	}
	
	/**
	 * Same as the five-argument form, with no separate report connection.
	 */
	public boolean processProcedure(Connection locConn, int reportId,
			String retailOutlet, String lowVersionOutlet)
			throws Exception {
		return processProcedure(locConn, reportId, retailOutlet, lowVersionOutlet, null);
	}
	
	/**
	 * Reads the procedure text and view mapping of the report and runs them. The row comes from
	 * reportConn filtered by lowVersionOutlet when both are given, and from locConn filtered by
	 * retailOutlet otherwise. It returns false when no row exists or on any error, which is logged
	 * rather than thrown. No request is passed, so PARA placeholders are not replaced.
	 */
	public boolean processProcedure(Connection locConn, int reportId,
			String retailOutlet, String lowVersionOutlet, Connection reportConn)
			throws Exception {
		boolean flag = false;
		ResultSet results = null;

		try {
			String procedureValue;
			String retviewname_value;
			String fixedcol_value;
			String sql = null;

			if (lowVersionOutlet != null && reportConn != null) {
				sql = "select MRB_PROCEDURE, MRB_RETVIEWNAME, MRB_FIXEDCOL "
					+ "from MED_REPORT_BASE where mrb_id = " + reportId
					+ " and RETAIL_OUTLET_ID = "
					+ lowVersionOutlet;
				results = DatabaseUtil.getResultSet(reportConn, sql);
			} else {
				sql = "select MRB_PROCEDURE, MRB_RETVIEWNAME, MRB_FIXEDCOL "
					+ "from MED_REPORT_BASE where mrb_id = " + reportId
					+ " and RETAIL_OUTLET_ID = "
					+ retailOutlet;
				results = DatabaseUtil.getResultSet(locConn, sql);
			}

			if (results.next()) {
				procedureValue = results.getString("MRB_PROCEDURE");
				retviewname_value = results.getString("MRB_RETVIEWNAME");
				fixedcol_value = results.getString("MRB_FIXEDCOL");

				// The metadata result set is closed before the procedure runs, and results is set
				// to null so the finally block does not close it twice.
				DatabaseUtil.closeStatement(results);
				results = null;

				flag = runProcedure(locConn, reportId, procedureValue,
						retviewname_value, fixedcol_value, null, lowVersionOutlet, reportConn);
			}
		} catch (Exception e) {
			logger4.log(Level.SEVERE, e.getMessage()
					+ " - report id = " + reportId);
			logger4.log(Level.INFO, "Exception", e);
		} finally {
			if (results != null) {
				DatabaseUtil.closeStatement(results);
			}
		}

		return flag;

	}

	/**
	 * Runs the report's procedure text statement by statement on a connection for the report's
	 * data resource, then passes the view and fixed-column lists to
	 * CommonReportUtil.updateDynamicProcedureValues. It returns false only for the two skipped
	 * error messages below. Any other failure is thrown.
	 */
	private boolean runProcedure(Connection locConn, int reportId,
			String procedureValue, String retviewname_value,
			String fixedcol_value, HttpServletRequest request, String lowVersionOutlet, Connection reportConn)
			throws Exception {
		boolean flag = true;
		// Line breaks become spaces and the text is upper-cased before splitting on " GO". For
		// example, "exec p1\ngo\nexec p2" becomes the statements "EXEC P1" and " EXEC P2".
		procedureValue = procedureValue.replaceAll("\n", " ");
		procedureValue = procedureValue.replaceAll("\r", " ");
		String statementLine = procedureValue.toUpperCase();
		Pattern delimeter = Pattern.compile(" GO");
		String lines[] = delimeter.split(statementLine);
		String statement = "";
		int i = 0;
		Connection conn = null;

		try {
			// locConn runs in auto-commit mode while procedures execute; the finally block turns
			// it off again.
			locConn.setAutoCommit(true);

			conn = ConnectionUtil.getConnection(CommonReportUtil
					.getDataBaseResourceName(reportConn == null ? locConn : reportConn,
							reportId, lowVersionOutlet));

			for (i = 0; i < lines.length; i++) {
				try {
					statement = lines[i].toUpperCase();

					// Placeholders are replaced only when a request is available, which is not the
					// case when called through processProcedure.
					if (statement.indexOf("PARA") >= 0 && request != null) {
						statement = replaceProcedureParams(request, locConn,
								statement, reportId, reportConn);
						request.setAttribute("procedure_arg", "1");
					}

					// For database type 1, the statement is rewritten as a JDBC call escape.
					// "EXECUTE P_X 'A','B'" splits at the first quote into "EXECUTE P_X " and
					// "'A','B'", and runs as "{ call  P_X ('A','B')}". Text without a quote
					// becomes "call P_X()".
					if (ConnectionUtil.databaseType == 1) {
						// this database type runs the procedure through a JDBC call escape
						int tempIndex = statement.indexOf('\'');
						String procCall = "";
						if (tempIndex > 0) {
							String oldStatement = statement.substring(0,
									tempIndex);
							statement = statement.substring(tempIndex);
							procCall = procCall
									+ " call "
									+ oldStatement.replaceFirst("EXECUTE", "")
									+ "(" + statement + ")" + "";
							// A name prefix of "EXEC " is removed instead of "EXECUTE", for
							// example "EXEC P_X 'A'" becomes " call  P_X ('A')".
							if (oldStatement.indexOf("EXEC ") >= 0) {
								procCall = " call "
										+ oldStatement.replaceFirst("EXEC", "")
										+ "(" + statement + ")" + "";

							}

						}

						else {
							procCall = procCall
									+ " call "
									+ statement.replaceFirst("EXECUTE", "")
									+ "()" + "";

						}
						logDebug("DEBUG: " + procCall);
						CallableStatement callableStatement = conn
								.prepareCall("{" + procCall + "}");
						callableStatement.execute();
						callableStatement.close();
					} else if (ConnectionUtil.databaseType == 2) {
						DatabaseUtil.executeQuery(conn, statement);
					} else if (ConnectionUtil.databaseType == 0) {
						DatabaseUtil.executeQuery(conn, statement);
					} else if (ConnectionUtil.databaseType == 4) {
						DatabaseUtil.executeQuery(conn, statement);
					} else {
						throw new Exception("Unsupported database type - "
								+ ConnectionUtil.databaseType);
					}
				}

				catch (Exception e) {
					// The message is lower-cased with line breaks removed so the fixed fragments
					// below can be matched.
					String exceptionStrLwr = e.getMessage().toLowerCase();
					exceptionStrLwr = exceptionStrLwr.replaceAll("\n", "");
					exceptionStrLwr = exceptionStrLwr.replaceAll("\r", "");
					// these known procedure errors are skipped and reported as no result
					if (exceptionStrLwr
							.indexOf("invalid length parameter passed to the substring function") >= 0) {
						// These two known errors end the run with false, which the caller shows as
						// "No Records Found"; any other error is rethrown.
						logger4.log(Level.INFO, "(1)Skipping exception - "
								+ exceptionStrLwr);
						return false;
					}

					else if (exceptionStrLwr
							.indexOf("ora-00936: missing expressionora-06512: at \"raymedi_cs.crosstab_view\"") >= 0) {
						logger4.log(Level.SEVERE, "(2)Skipping exception - "
								+ exceptionStrLwr);
						return false;
					} else {
						throw e;
					}
				}
			}

			// Without both a view list and a fixed-column list, the run ends here with true.
			if (fixedcol_value == null || retviewname_value == null) {
				return flag;
			}
			String[] retViewnameValue = new String[0];

			String[] fixedColValue = new String[0];

			if (retviewname_value != null && retviewname_value.length() > 0) {
				retViewnameValue = retviewname_value.split(",");
			}

			if (fixedcol_value != null && fixedcol_value.length() > 0) {
				fixedColValue = fixedcol_value.split(",");
			}

			// Checking retViewName and fixedCol Values are matching or not.
			if (retViewnameValue.length != fixedColValue.length) {

				// The two comma lists pair up by position, so "V1,V2" with "C1" is rejected.
				throw new Exception(
						"Problem in Procedure Support [View count and Fixedcol count is mismatch]");
			}

			CommonReportUtil.updateDynamicProcedureValues(request, locConn, retViewnameValue,
					fixedColValue, reportId, lowVersionOutlet, reportConn);

			locConn.setAutoCommit(false);

		} catch (Exception e) {

			throw e;
		} finally {
			if (conn != null) {
				conn.close();
			}
			if (locConn.getAutoCommit())
				locConn.setAutoCommit(false);

		}
		return flag;

	}

	/**
	 * Replaces PARAn placeholders in procedure text with request values. Date types become a date
	 * range, while text and number types use a configured default that a matching request
	 * parameter can override. A failure on one parameter is logged and its placeholder is left in
	 * the text.
	 */
	private String replaceProcedureParams(HttpServletRequest request,
			Connection locConn, String procedureText, int reportId, Connection reportConn)
			throws Exception {
		ResultSet results = null;
		StringBuilder sb = new StringBuilder(512);

		String fromDate = null;
		String toDate = null;
		String[] filterDate = new String[2];
		String toReplace = null;
		String param_Default_Value = "";
		String paramCol = "";

		int sIndex = procedureText.indexOf('\'');
		// Parameters are taken from the comma-separated text after the first quote. In "EXEC P
		// 'PARA1','PARA1A','PARA2'", the quotes are dropped and the fifth character is kept,
		// giving the set {1, 2}.
		String[] paramList = procedureText.substring(sIndex).split(",");

		int paramlength = paramList.length;

		HashSet paramSet = new HashSet(paramlength);

		for (int i = 0; i < paramlength; i++) {
			String temp = paramList[i].trim();
			String param;
			if (temp.contains("PARA")) {
				if (temp.indexOf('\'') >= 0) {
					temp = temp.replaceAll("'", "");
				}
				// Only one character after PARA is read, so the numbers are limited to a single
				// character.
				param = temp.substring(4, 5);
				paramSet.add(param);
			}
		}

		String[] paramArray = (String[]) paramSet
				.toArray(new String[paramSet.size()]);
		for (int i = 0; i < paramArray.length; i++) {
			String parmSlno = paramArray[i];

			if (parmSlno == null || "".equals(parmSlno.trim())) {
				continue;
			}

			try {
				// getProcedureParamType returns null when no field is bound to this argument
				// number; that leads to the invalid-type exception below.
				String dataType = getProcedureParamType(request, locConn, reportId,
						parmSlno, reportConn);

				if ("D".equalsIgnoreCase(dataType)
						|| "M".equalsIgnoreCase(dataType)) {
					fromDate = request.getParameter("fromdate");
					toDate = request.getParameter("todate");
					if ("M".equalsIgnoreCase(dataType)) {
						filterDate = CommonWebFilterCodeGenerator
								.getDateTimeRangeStandard(fromDate, toDate,
										false);
					} else {
						filterDate = CommonWebFilterCodeGenerator
								.getDateRange(fromDate, toDate, false, false);
					}

					toReplace = filterDate[0];

					// "PARAnA" is replaced with the range end before "PARAn" is replaced with the
					// start. Doing it the other way round would consume the prefix of PARAnA and
					// leave a stray "A".
					procedureText = procedureText.replace("PARA" + parmSlno
							+ "A", filterDate[1]);
					procedureText = procedureText.replace("PARA" + parmSlno,
							toReplace);

				} else if ("T".equalsIgnoreCase(dataType)
						|| "N".equalsIgnoreCase(dataType)) {
					// The default value comes from the filter settings of the field bound to this
					// argument, limited to the low-version outlet when one is set.
					String lowVersionOutlet = (String) request.getAttribute("low_version_outlet");
					String query = null;
					sb.setLength(0);
					sb.append("select mrf_column, mrff_value ");
					sb.append("from med_Report_field_filter ");
					sb.append("inner join med_report_field mrf on(mrff_column = mrf_column and mrff_report_id = mrf_report_id) ");
					sb.append("where mrf_formula <> 1 and mrff_report_id = "
							+ reportId + " ");
					if (lowVersionOutlet != null
							&& lowVersionOutlet.trim().length() > 0) {
						sb.append("and mrf.RETAIL_OUTLET_ID = "
								+ lowVersionOutlet + " ");
					}
					sb.append("and Mrf_Procedure_arg = " + parmSlno + " ");
					query = sb.toString();
					results = DatabaseUtil.getResultSet(
							reportConn == null ? locConn : reportConn, query);

					if (results.next()) {
						param_Default_Value = results.getString("mrff_value");
						paramCol = results.getString("mrf_column");
					}

					DatabaseUtil.closeStatement(results);
					results = null;

					// Both variables are declared outside the loop, so when no row matches they
					// keep the value from the previous parameter or their initial empty string.
					param_Default_Value = param_Default_Value.replaceAll("'",
							"");
					paramCol = paramCol.replaceAll("'", "");
					if (paramCol != null || paramCol.trim().length() > 1) {
						// Column expressions are reduced to a plain name so it can be used as a
						// request parameter name. For example, "$(CUST)" becomes "CUST".
						if (paramCol.contains("$") || paramCol.contains("(")) {
							paramCol = paramCol.replaceAll("\\$", "");
							paramCol = paramCol.replaceAll("\\(", "");
							paramCol = paramCol.replaceAll("\\)", "");
							paramCol = paramCol.trim();

						}
					}

					// A non-blank request parameter named after the column replaces the default,
					// with single quotes doubled so the value stays inside the quoted SQL literal.
					String paramColumnValue = request.getParameter(paramCol);
					if (paramColumnValue != null
							&& paramColumnValue.trim().length() > 0) {
						param_Default_Value = paramColumnValue.replace("'", "''");
					}
					String loginCid = (String) request.getSession().getAttribute(
							"LOGIN_CID");
					// The LOGIN_CID column always takes the session's login company id, even over
					// a request value.
					if ("LOGIN_CID".equalsIgnoreCase(paramCol)) {
						param_Default_Value = loginCid;
					}

					// An empty result becomes "" for text parameters and "0" for numeric ones.
					if (param_Default_Value == null
							|| param_Default_Value.trim().length() <= 0) {
						if ("T".equalsIgnoreCase(dataType)) {
							param_Default_Value = "";
						} else {
							param_Default_Value = "0";
						}
					}

					procedureText = procedureText.replace("PARA" + parmSlno,
							param_Default_Value);

				} else {
					// Only D, M, T and N are known; this exception is caught and logged just
					// below, so the loop moves on to the next parameter.
					throw new Exception(
							"Error in passing arguments : Invalid dataType found!!! "
							+ dataType);

				}

			}

			catch (Exception e) {
				logger4.log(Level.SEVERE,
						"Exception Reason " + e.getMessage());
				logger4.log(Level.INFO, "Exception", e);

			} finally {
				try {
					if (results != null) {

						DatabaseUtil.closeStatement(results);
						results = null;
					}
				} catch (Exception e) {
					logger4.log(Level.INFO, "Exception", e);
				}
			}
		}
		logDebug("Procedure with parameter : " + procedureText);
		return procedureText;

	}

    /**
     * Returns the mrf_type of the report field bound to the given procedure argument number, using
     * the request's outlet filter. The query runs on reportConn when present, otherwise on
     * locConn. It returns null when no row matches or the query fails.
     */
    private static String getProcedureParamType(HttpServletRequest request, Connection locConn, int reportId, String parm_slno, Connection reportConn)
    {
        String type = null;
        ResultSet results=null;
        StringBuilder builder = new StringBuilder(250);
        try
        {

            String outletFilter = (String) request.getAttribute("outlet_filter");
            if (outletFilter == null) 
            {
                outletFilter = "";
            }

            builder.append("Select mrf_column,mrf_title,mrf_type,mrf_filter,mrf_procedure_arg ");
            builder.append("From Med_Report_Field Where 1=1 and Mrf_Report_id = " + reportId + " ");
            builder.append(outletFilter + " ");
            builder.append("and Mrf_Procedure_arg = "+parm_slno+" ");

            results = DatabaseUtil.getResultSet(reportConn == null ? locConn : reportConn, builder.toString());
            if (results.next()) 
            {
                type = results.getString("mrf_type");
            }
    	    else
    	    {
    	        logger4.log(Level.SEVERE, "Query = "+builder.toString());
    	        logger4.log(Level.SEVERE, "Could not able to get the Procedure param - report_id="+reportId+" paramNumber="+parm_slno);
    	    }
        }
        catch (Exception paraEx) 
        {
            logger4.log(Level.INFO,"Exception", paraEx);

        }
		finally 
		{
            try 
            {
                if (results != null) 
                    DatabaseUtil.closeStatement(results);
            }
            catch (Exception e) 
            {
                logger4.log(Level.SEVERE, "Error in passing arguments : Data problem occured!!! ");
                logger4.log(Level.INFO, "Exception", e);
            }
        }

        return type;

    }

	/**
	 * Adds a plain XReportField for each result column that h lacks, with the column name as label
	 * and title. Entries already in h are left unchanged. A null view adds nothing.
	 */
	private static void addDefaultFields(CustomView res, Hashtable h) {
		if (res == null)
			return;

		String[] col = res.getColumnNames();
		res.getColumnTypes();
		for (int i = 0; i < col.length; i++) {
			XReportField xr = new XReportField();
			xr.columnName = col[i];
			xr.columnLabelName = col[i];
			xr.title = col[i];
			xr.link = null;
			xr.editLink = null;
			xr.decorator = null;
			xr.hide = false;

			if (h.get(col[i]) == null) {
				h.put(col[i], xr);
			}

		}

	}

	/**
	 * Stores h under the header's index after filling it from the header view's columns.
	 */
	private void putHeaderHashtable(CustomView res, Hashtable h,
			HashMap header_hashtable_map, int index) {
		addDefaultFields(res, h);
		header_hashtable_map.put(index, h);
	}

	/**
	 * Visits the result columns in order. Columns missing from h or marked hidden go to
	 * SKIP_FIELD, while visible ones are added to v1 and described in jasper_props with title,
	 * width, alignment and number pattern. Visible fields may also be listed in SKIP_FIELD when
	 * they skip sorting.
	 */
	private static void buildDisplayFields(CustomView res, Vector v1,
			Hashtable h, Hashtable jasper_props) {
		String columns[] = res.getColumnNames();
		if (columns == null)
			return;
		int columnsType[] = res.getColumnTypes();
		String skipfield_list = "";
		String sumcolumn_list = "";
		String groupby_list = "";
		String fieldtype_list = "";

		String[] alignelems = { "RIGHT", "LEFT" };

		for (int i = 0; i < columns.length; i++) {

			// A column with no field definition is skipped both in the view and in the export.
			XReportField xr = (XReportField) h.get(columns[i]);
			if (xr == null) {
				skipfield_list = skipfield_list + "," + columns[i];
				continue;
			}

			if (xr.hide) {
				if (xr.is_group)
					groupby_list = groupby_list + "," + columns[i];
				skipfield_list = skipfield_list + "," + columns[i];
				continue;
			}

			// Fields with skipSort "1" stay visible but are also listed in SKIP_FIELD.
			if ("1".equalsIgnoreCase(xr.skipSort))
				skipfield_list = skipfield_list + "," + columns[i];
			if (xr.is_sum)
				sumcolumn_list = sumcolumn_list + "," + columns[i];
			if ("M".equalsIgnoreCase(xr.type))
				fieldtype_list = fieldtype_list + "," + columns[i];

			v1.addElement(xr);
			int width = 100;
			// A configured width is multiplied by ten, so "12" becomes 120. A missing, blank or
			// "0" width uses 100.
			if (xr.columnWidth != null && xr.columnWidth != ""
					&& xr.columnWidth.trim().length() != 0
					&& !"0".equalsIgnoreCase(xr.columnWidth)) {
				width = Integer.parseInt(xr.columnWidth) * 10;
			}
			jasper_props.put(xr.columnLabelName, "CUSTOM");
			jasper_props.put(xr.columnLabelName.toUpperCase() + "_TITLE",
					xr.title);
			jasper_props.put(xr.columnLabelName.toUpperCase() + "_WIDTH", Integer
					.toString(width));
			xr.database_types_value = columnsType[i];

			// Index 1 of alignelems is "LEFT"; numeric SQL types switch to 0, "RIGHT".
			int align = 1;
			if (columnsType[i] == Types.DECIMAL || columnsType[i] == Types.REAL
					|| columnsType[i] == Types.DOUBLE
					|| columnsType[i] == Types.NUMERIC
					|| columnsType[i] == Types.INTEGER
					|| columnsType[i] == Types.FLOAT) {

				align = 0;
				// A known decorator chooses the pattern: ZeroNumberFormatter gives "0", and the
				// currency decorators give two, three or four decimals. Any other decorator adds
				// no pattern.
				if (xr.decorator != null) {
					if ("ZeroNumberFormatter".equalsIgnoreCase(xr.decorator)) {
						jasper_props.put(xr.columnLabelName.toUpperCase()
								+ "_PATTERN", "0");
					} else if ("SimpleCurrencyDecorator"
							.equalsIgnoreCase(xr.decorator)) {
						jasper_props.put(xr.columnLabelName.toUpperCase()
								+ "_PATTERN", decimalPatterns[2]);
					} else if ("ThreePrecisionCurrencyDecorator"
							.equalsIgnoreCase(xr.decorator)) {
						jasper_props.put(xr.columnLabelName.toUpperCase()
								+ "_PATTERN", decimalPatterns[3]);
					} else if ("FourPrecisionCurrencyDecorator"
							.equalsIgnoreCase(xr.decorator)) {
						jasper_props.put(xr.columnLabelName.toUpperCase()
								+ "_PATTERN", decimalPatterns[4]);
					}

				} else if (xr.mrf_numeric_field > 0
						&& xr.mrf_numeric_field < decimalPatterns.length) {
					jasper_props.put(xr.columnLabelName.toUpperCase()
							+ "_PATTERN", decimalPatterns[xr.mrf_numeric_field]);
				} else {
					jasper_props.put(xr.columnLabelName.toUpperCase()
							+ "_PATTERN", "0");
				}
			}

			else {
				// A field configured as numeric whose SQL type is not numeric is treated as text
				// from here on.
				if ("N".equals(xr.type)) {
					logger4.log(Level.INFO,
							"WARNING: Changing the type from 'N' to 'T' for column "
									+ columns[i] + " datatype="
									+ columnsType[i]);
					xr.type = "T";
				}

			}

			jasper_props.put(xr.columnLabelName.toUpperCase() + "_ALIGN",
					alignelems[align]);
		}

		// Each list was built with a leading comma, which is removed here. ",A,B" becomes "A,B".
		if (skipfield_list.length() > 0)
			skipfield_list = skipfield_list.substring(1);
		jasper_props.put("SKIP_FIELD", skipfield_list);

		if (fieldtype_list.length() > 0)
			fieldtype_list = fieldtype_list.substring(1);
		jasper_props.put("FIELD_TYPE", fieldtype_list);

		if (sumcolumn_list.length() > 0)
			sumcolumn_list = sumcolumn_list.substring(1);
		if (groupby_list.length() > 0)
			groupby_list = groupby_list.substring(1);

		jasper_props.put("SUM_COLUMN", sumcolumn_list);

		try {

			// Failing to read the export group property is only logged; the other properties are
			// still kept.
			jasper_props.put("EXPORT_GROUP", DatabaseUtil
					.getProjectProperty("COMMON_REPORT_EXPORT_GROUP"));
		} catch (Exception e) {
			logger4.log(Level.INFO, "Exception", e);
		}

	}

	/**
	 * Logs only while the shared debug flag is on.
	 */
	private static void logDebug(String message) {
		if (CommonReportAction.debug) {
			logger4.log(Level.INFO, message);
		}
	}

	/**
	 * Publishes the low-version outlet id and its SQL filter fragment as request attributes. On
	 * failure it returns false and sets neither.
	 */
	private static boolean setOutletFilter(HttpServletRequest request,
			Connection conn) {

		String low_version_outlet_id;
		String outlet_filter;

		try {
			low_version_outlet_id = CommonReportUtil.getLowVersionOutlet(
					request, conn);
			outlet_filter = CommonReportUtil
					.getLowerVersionOutletFilter(low_version_outlet_id);
			request.setAttribute("low_version_outlet", low_version_outlet_id);
			request.setAttribute("outlet_filter", outlet_filter);

		} catch (Exception e) {
			logger4.log(Level.INFO, "Exception", e);
			return false;
		}

		logger4.log(Level.INFO, "INFO : Outlet Id is : \""
				+ low_version_outlet_id + "\" and its filter is : \""
				+ outlet_filter + "\"");

		return true;
	}

	/**
	 * Returns true when a base report lacks a request parameter named in the comma list. Names
	 * present in the session, or containing CUST_CODE or REP_CODE, never count as missing. Each
	 * missing name is appended to the "DEBUG_WARNING" attribute.
	 */
	private boolean checkParamList(HttpServletRequest request, String param_list) {
		boolean isParam = false;
		String param = null;
		String dateParam = null;

		String isBase = (String) request.getAttribute("isBaseReport");

		// isBaseReport is set in the filter block; without it, the report is treated as non-base
		// and no name is reported missing.
		if (isBase == null) {
			// set the default value to 'false'

			isBase = "false";
		}

		HttpSession session = request.getSession();

		// A null, empty or "0" list requires nothing.
		if (param_list != null && !"".equals(param_list)
				&& !"0".equals(param_list.trim())) {
			String[] paramList = param_list.split(",");

			int length = paramList.length;

			for (int i = 0; i < length; i++) {
				String paramName = paramList[i];
				dateParam = request.getParameter(paramName);

				if (session.getAttribute(paramName) != null) {
					logger4.log(Level.INFO, "Session Variable \"" + paramName
							+ "\" found in Param/Param Check list!!");
					continue;
				}

				if (paramName.indexOf("CUST_CODE") >= 0
						|| paramName.indexOf("REP_CODE") >= 0) {
					continue;
				}
				if (dateParam == null && "true".equalsIgnoreCase(isBase)) {
					isParam = true;
					logger4.log(Level.INFO, "PARAM_LIST/PARAM_CHECK_LIST("
							+ paramName + ") VALUES REQUIRED!!");
					param = "PARAM_LIST/PARAM_CHECK_LIST(" + paramName
							+ ") VALUES REQUIRED!!";
					String debug_warning = (String) request
							.getAttribute("DEBUG_WARNING");

					if (debug_warning == null) {
						debug_warning = "";
					}
					debug_warning = debug_warning + param + "  ";
					request.setAttribute("DEBUG_WARNING", debug_warning);
				}

			}

		}
		return isParam;

	}

	/**
	 * Returns true when a date filter is configured for a non-sub report and either fromdate or
	 * todate is missing from the request.
	 */
	private static boolean checkDateFilterRequired(HttpServletRequest request,
			String dateFilter, boolean sub) {
		boolean isParam = false;

		if (dateFilter != null && dateFilter.length() > 0 && !sub) {

			String dateRange[] = {
					"fromdate",
					"todate" };

			int arLength = dateRange.length;
			String dateParam = null;

			for (int i = 0; i < arLength; i++) {
				dateParam = request.getParameter(dateRange[i]);
				if (dateParam == null) {
					isParam = true;
					logger4.log(Level.INFO,
							"INFO : MRB_DATE_FILTER VALUES REQUIRED!!");
					break;
				}
			}
		}
		return isParam;

	}

	/**
	 * Runs the "Header" and "Footer" row queries and stores their views under "HeaderQuery" and
	 * "FooterQuery". With several queries of one kind, the last non-null one wins. The map becomes
	 * a request attribute only if it has an entry.
	 */
	private static void loadHeaderFooterQueries(Connection conn, int reportId,
			HttpServletRequest request, String lowVersionOutlet,
			HashMap<String, CustomView> headerFooterMap) throws Exception {

		String fields[] = { "Header", "Footer" };

		int length = 2;

		for (int i = 0; i < length; i++) {
			String[] query = SQLUtil.getHeaderQuery(conn, reportId, request,
					lowVersionOutlet, fields[i]);

			if (query != null) {
				for (String qry : query) {
					if (qry != null) {
						CustomView customView = CustomViewManager
								.getCustomView(qry);
						headerFooterMap.put((fields[i] + "Query"), customView);
					}
				}
			}
		}

		if (headerFooterMap.size() > 0) {
			request.setAttribute("header_footer_query_map", headerFooterMap);
		}

	}

	/**
	 * Loads the report's name/value properties into "reportPropertiesMap" with upper-cased names;
	 * the map is stored even when empty. Outside the web reporter, rows are limited to the given
	 * outlet.
	 */
	private static void loadReportProperties(HttpServletRequest request,
			Connection conn, String productId, int reportId) throws Exception {
		ResultSet rs = null;
		StringBuilder sb = new StringBuilder(150);
		try {
			HashMap reportPropMap = new HashMap();
			sb.append("select MRP_PROP_NAME, MRP_PROP_VALUE from MED_REPORT_PROPS ");
			sb.append("where MRP_REPORT_ID = " + reportId + " ");
			if (!CommonReportUtil.isWebReporter) {
				sb.append("and RETAIL_OUTLET_ID = " + productId + " ");
			}
			rs = DatabaseUtil.getResultSet(conn, sb.toString());
			String propertyName;
			String propertyValue;
			String propName = null;
			while (rs.next()) {
				propertyName = CommonReportUtil.getNullCheckedValue(rs
						.getString("MRP_PROP_NAME"));
				propertyValue = CommonReportUtil.getNullCheckedValue(rs
						.getString("MRP_PROP_VALUE"));

				// Rows whose name or value the null check rejects are skipped.
				if (propertyName != null && propertyValue != null) {
					propName = propertyName.toUpperCase();
					// A "DUMMY" property is keyed with the report id, for example "DUMMY#42".
					if (propName.equalsIgnoreCase("DUMMY")) {
						propName = propName + "#" + reportId;
					}
					reportPropMap.put(propName, propertyValue);
					propName = null;
				}
			}
			request.setAttribute("reportPropertiesMap", reportPropMap);
		} catch (Exception e) {
			logger4.log(Level.SEVERE, "Problem in Report Property Setting!!");
			logger4.log(Level.INFO, "Exception", e);
			throw e;
		} finally {
			if (rs != null) {
				DatabaseUtil.closeStatement(rs);
			}
		}

	}

	/**
	 * Runs each header query and stores the views by index in "header_resultset_list", plus a
	 * field map per index in "header_hashtable_list". A null query gives a null view and an empty
	 * field map. On failure a header error message is set and the exception is rethrown.
	 */
	private void loadHeaderResultSets(HttpServletRequest request,
			String[] header, String resourceName) throws Exception {
		// Build Header resultset

		HashMap header_hashtable_map = new HashMap(0);
		// Keys are the header's position in the header array.
		HashMap header_resultset_map = new HashMap(0);
		try {
			for (int i = 0; i < header.length; i++) {
				Hashtable h_head = new Hashtable();
				CustomView res_head = null;
				if (header[i] != null) {
					res_head = CustomViewManager
							.getCustomView(header[i], resourceName);
				}
				header_resultset_map.put(i, res_head);
				putHeaderHashtable(res_head, h_head, header_hashtable_map, i);

			}

			request.setAttribute("header_resultset_list", header_resultset_map);
		} catch (Exception e) {
			request.setAttribute("commonreport.header_error",
					"Problem in Header");
			logger4.log(Level.SEVERE,
					"----------- Problem in Report Header Information -----------");
			logger4.log(Level.INFO, "Exception", e);
			throw e;
		}

		request.setAttribute("header_hashtable_list", header_hashtable_map);
	}

	/**
	 * Collects every MED_REPORT_FOOTER description for the report into "footerlist" in query
	 * order; the outlet filter is appended directly after the id.
	 */
	private static void loadReportFooter(HttpServletRequest request,
			Connection conn, String reportId, String outletFilter)
			throws Exception {
		ResultSet rs = null;

		try {

			ArrayList footerlist = new ArrayList();

			rs = DatabaseUtil
					.getResultSet(
							conn,
							"select MRF_FOOTER_DESC from MED_REPORT_FOOTER where MRF_REPORT_ID = "
									+ reportId + outletFilter);

			while (rs.next()) {

				footerlist.add(rs.getString("MRF_FOOTER_DESC"));

			}

			DatabaseUtil.closeStatement(rs);
			rs = null;

			request.setAttribute("footerlist", footerlist);

		} catch (Exception e) {
			logger4.log(Level.INFO, "Exception", e);
			throw e;
		} finally {

			if (rs != null) {

				DatabaseUtil.closeStatement(rs);

			}

		}

	}

	/**
	 * Lists the report's configured buttons in "buttonlist". When the request holds a WebMacro
	 * engine and context, the onclick text is evaluated as a template first.
	 */
	private static void loadReportButtons(HttpServletRequest request,
			Connection conn, String reportId, String outletFilter)
			throws Exception {
		ResultSet rs = null;

		try {

			ArrayList buttonlist = new ArrayList();

			WebMacro wm = (WebMacro) request.getAttribute("report_wm");
			Context context = (Context) request.getAttribute("report_context");

			rs = DatabaseUtil
					.getResultSet(
							conn,
							"select * from MED_REPORT_BUTTONS where MRF_REPORT_ID = "
									+ reportId + outletFilter);

			while (rs.next()) {
				String onclick = rs.getString("MRF_BTN_ONCLICK");

				if (wm != null && context != null && onclick != null) {
					onclick = WmUtil.evaluateAsString(wm, context, onclick);
				}

				// The view reads these arrays by position: type, name, value, class, method,
				// onclick, id, id value and style.
				buttonlist.add(new String[] {
						rs.getString("MRF_BTN_TYPE"),
						rs.getString("MRF_BTN_NAME"),
						rs.getString("MRF_BTN_VALUE"),
						rs.getString("MRF_BTN_CLASS"),
						rs.getString("MRF_BTN_METHOD"), onclick,
						rs.getString("MRF_BTN_ID"),
						rs.getString("MRF_BTN_ID_VALUE"),
						rs.getString("MRF_BTN_STYLE") });
			}

			DatabaseUtil.closeStatement(rs);
			rs = null;

			request.setAttribute("buttonlist", buttonlist);

		} catch (Exception e) {
			logger4.log(Level.INFO, "Exception", e);
			throw e;
		} finally {

			if (rs != null) {

				DatabaseUtil.closeStatement(rs);

			}

		}

	}

	/**
	 * Maps each column-group id to its title and style in "group_column_list"; a duplicate id
	 * keeps the last row.
	 */
	private static void loadColumnGroups(HttpServletRequest request,
			Connection conn, String reportId, String outletFilter)
			throws Exception {
		ResultSet rs = null;
		XReportColumnGroup xReportGroup = null;
		try {
			HashMap groupColumnMap = new HashMap();
			rs = DatabaseUtil
					.getResultSet(
							conn,
							"select * from MED_REPORT_COLUMN_GROUP where MED_REPORT_ID = "
									+ reportId + outletFilter);

			while (rs.next()) {
				xReportGroup = new XReportColumnGroup();
				xReportGroup.group_id = rs
						.getString("MED_REPORT_COL_GROUP_ID");
				xReportGroup.group_title = rs
						.getString("MED_REPORT_COL_GROUP_TITLE");
				xReportGroup.group_style = rs
						.getString("MED_REPORT_COL_GROUP_STYLE");

				groupColumnMap.put(xReportGroup.group_id, xReportGroup);
			}
			DatabaseUtil.closeStatement(rs);
			rs = null;
			request.setAttribute("group_column_list", groupColumnMap);
		} catch (Exception e) {
			logger4.log(Level.INFO, "Exception", e);
			throw e;
		} finally {
			if (rs != null) {
				DatabaseUtil.closeStatement(rs);
			}
		}

	}

	/**
	 * Returns true when MRB_DATE_FILTER, or failing that a special date filter from the report
	 * fields, is set. Otherwise it uses SQLUtil.getDateRange, which does not count as a range
	 * filter. The chosen value is always passed to setDateFilterColumnAndTitle.
	 */
	private boolean setDateFilter(Connection conn, int reportId,
			String lowVersionOutlet, String mrb_date_filter) throws Exception {
		boolean dateRangeFilter = false;
		try {

			if (mrb_date_filter != null && mrb_date_filter.length() > 0) {

				logDebug("mrb_date_filter 1 = '" + mrb_date_filter + "'");
				dateRangeFilter = true;
			}

			if (dateRangeFilter == false) {
				mrb_date_filter = SQLUtil
						.getSpecialDateFilterFromMrfReportField(conn, reportId,
								lowVersionOutlet);

				if (mrb_date_filter != null && mrb_date_filter.length() > 0) {

					logDebug("mrb_date_filter 2 = '" + mrb_date_filter + "'");
					dateRangeFilter = true;
				}
			}

			if (!dateRangeFilter) {
				mrb_date_filter = SQLUtil.getDateRange(conn, reportId,
						lowVersionOutlet);
			}

			CommonReportUtil.setDateFilterColumnAndTitle(conn, reportId,
					mrb_date_filter);
		} catch (Exception e) {
			logger4.log(Level.INFO, "Exception", e);
			throw e;
		}

		return dateRangeFilter;

	}

	/**
	 * Builds the colon-separated filter list for the view: configured filters, then a time or
	 * month-range filter, then the field filters from buildAjaxFilterList. For example, "a,b" with
	 * a date range and one field filter X gives
	 * "a:b:monthrangefilter:common_report_fw_ajax_filter#X".
	 */
	private void setFilterList(HttpServletRequest request, Connection conn,
			int reportId, String lowVersionOutlet, String filterstring,
			boolean dateRangeFilter, boolean isTimeFilter) throws Exception {

		String[] filterList = null;
		filterstring = CommonReportUtil.getNullCheckedValue(filterstring);
		try {
			// convert to ':' separated list if it is ',' list
			if (filterstring != null) {

				// A leading ':' is dropped before commas become colons, so ":a,b" becomes "a:b".
				int ind = filterstring.trim().indexOf(':');
				if (ind == 0) {
					filterstring = filterstring.trim().substring(1,
							filterstring.length());
				}
				filterstring = filterstring.replaceAll(",", ":");
			}

			// A time filter takes the place of the month-range filter. The month-range filter is
			// added only when no month-range name is present already.
			if (isTimeFilter) {
				if (filterstring == null) {
					filterstring = "";
				}

				filterstring = filterstring + ":datetimefilter";

			} else if (dateRangeFilter) {
				if (filterstring == null) {
					filterstring = "";
				}

				if (filterstring.indexOf("monthrangefilter_dt") < 0
						&& filterstring.indexOf("monthrangefilter") < 0)
					filterstring = filterstring + ":monthrangefilter";
			}

			// The fourth argument is appended to that method's SQL as it is; the caller passes the
			// nested outlet filter clause.
			String ajaxFilterList = buildAjaxFilterList(request, conn, reportId,
					lowVersionOutlet);

			logDebug("med_report_field_filter_list = " + ajaxFilterList);

			if (ajaxFilterList.length() > 0) {

				if (filterstring == null)
					filterstring = "";
				else
					filterstring = filterstring + ":";// add separator only if
													// consist of old filter
													// lists

				int ind = ajaxFilterList.trim().indexOf(':');
				if (ind == 0) {
					ajaxFilterList = ajaxFilterList.trim().substring(1,
							ajaxFilterList.length());
				}
				filterstring = filterstring + ajaxFilterList;

			}

			// A blank final list leaves "filter_list" unset.
			filterstring = CommonReportUtil.getNullCheckedValue(filterstring);
			if (filterstring != null) {

				int ind = filterstring.trim().indexOf(':');
				if (ind == 0) {
					filterstring = filterstring.trim().substring(1,
							filterstring.length());
				}
				filterList = filterstring.split(":");

				request.setAttribute("filter_list", filterList);

				logDebug("Ajax Filter List : " + Arrays.toString(filterList));
			}

		} catch (Exception e) {
			logger4.log(Level.INFO, "Exception", e);
			throw e;
		}

	}

	/**
	 * For sub-reports the parameter list is replaced by the current report's list, minus its first
	 * two characters, when CommonReportUtil returns one. The result is true if any of the two
	 * parameter lists or the date range is incomplete.
	 */
	private boolean checkRequiredParams(HttpServletRequest request,
			boolean sub, String param_list, String param_check_list,
			String dateFilter) throws Exception {

		boolean isParam = true;

		try {
			if (sub && param_list != null) {
				logDebug("Actual Param List = " + param_list);
				String reportCurrentParam = null;
				reportCurrentParam = CommonReportUtil
						.getCurrentReportParamList(request, param_list);

				if (reportCurrentParam != null) {
					param_list = reportCurrentParam.substring(2);
				}

				logDebug("param_list=" + param_list);
			}

			if (checkParamList(request, param_list)
					|| checkParamList(request, param_check_list)
					|| checkDateFilterRequired(request, dateFilter, sub)) {
				isParam = true;
			} else {
				isParam = false;
			}
		} catch (Exception e) {
			logger4.log(Level.INFO, "Exception", e);

			throw e;
		}

		return isParam;

	}

	// ------------ select and build filter information
	private String buildAjaxFilterList(HttpServletRequest request,
			Connection conn, int reportId, String lowVersionOutlet)
			throws Exception {

		// Creates an XReportColumnFieldFilter for each filter or key field of the report, in
		// MRF_POSITION order, and stores them in "xreportcolfilter_ht" keyed by getKeyName. It
		// returns their filter names, each preceded by ':'. It also guesses "outlet_filter_column"
		// and sets "is_cs" when they are not already on the request.
		HashMap xreportcolfilter_ht;
		XReportColumnFieldFilter xfilter;
		String filterList = "";
		ResultSet rs1 = null;
		try {

			xreportcolfilter_ht = new HashMap();

			StringBuilder sb = new StringBuilder(250);
			sb.append("select * from MED_REPORT_FIELD " + "where MRF_REPORT_ID = "
					+ reportId);
			sb.append(lowVersionOutlet + " and MRF_COLUMN_REMOVED <> 1");
			sb.append(" and (MRF_FILTER = 1 or MRF_KEYFIELD is not null)");

			sb.append(" order by MRF_POSITION");

			rs1 = DatabaseUtil.getResultSet(conn, sb.toString());

			String temp_keyfield = "0";
			String outletFilterColumn;
			String dbConversion;
			while (rs1.next()) {

				// The key field is null-checked with "0" as an extra value; rows the check rejects
				// are skipped.
				temp_keyfield = CommonReportUtil.getNullCheckedValue(
						rs1.getString("MRF_KEYFIELD"), new String[] {
								"0"
						});

				if (temp_keyfield != null) {
					xfilter = new XReportColumnFieldFilter();
					xfilter.mrf_column = rs1.getString("MRF_COLUMN").trim();
					// The part of the column name from "_DYNCATLOV" onwards is dropped, so
					// "CAT_DYNCATLOV" becomes "CAT".
					int index = xfilter.mrf_column.indexOf("_DYNCATLOV");

					if (index > 0)
						xfilter.mrf_column = xfilter.mrf_column.substring(0,
								index);

					xfilter.filtername = "common_report_fw_ajax_filter#"
							+ xfilter.mrf_column;

					// ':' separates the filter list, so a name containing one is rejected.
					if (xfilter.filtername.indexOf(':') > 0) {
						throw new Exception("Filter name " + xfilter.filtername + " contains ':' character");
					}

					String temp = CommonReportUtil
							.getNullCheckedValue(rs1.getString("MRF_TBLNAME_DESC"));

					if (temp != null) {
						xfilter.mrf_tblname_desc = rs1
								.getString("MRF_TBLNAME_DESC");
					} else {
						xfilter.mrf_tblname_desc = rs1.getString("MRF_TITLE");
					}

					xfilter.mrf_fldnames = rs1.getString("MRF_FLDNAMES");
					xfilter.mrf_tabname = rs1.getString("MRF_TABNAME");
					xfilter.mrf_keyfield = rs1.getString("MRF_KEYFIELD");
					xfilter.mrf_wherekeyfield = rs1
							.getString("MRF_WHEREKEYFIELD");
					xfilter.mrf_lov_fldname = rs1.getString("MRF_LOV_FLDNAME");
					xfilter.mrf_rel_keyfield = rs1.getString("MRF_LOVREL_KEYFIELD");

					// If the outlet column was not found earlier, the first field whose column and
					// label both contain OUTLET is used.
					if ((outletFilterColumn = (String) request
							.getAttribute("outlet_filter_column")) == null) {
						if (xfilter.mrf_column.toUpperCase().indexOf("OUTLET") >= 0
								&& xfilter.mrf_tblname_desc.toUpperCase()
										.indexOf("OUTLET") >= 0) {
							request.setAttribute("outlet_filter_column",
									xfilter.mrf_column);
							logger4.log(Level.INFO,
									"INFO : Outlet filter column is : "
											+ xfilter.mrf_column);
						}
					}

					if ((dbConversion = (String) request
							.getAttribute("is_cs")) == null) {
						String csCheck = ConnectionUtil
								.getDBConfigProperty("cs.enable");

						if ("true".equalsIgnoreCase(csCheck)) {
							request.setAttribute("is_cs", csCheck);
						}
					}

					xreportcolfilter_ht.put(xfilter.getKeyName(), xfilter);

					filterList = filterList + ":" + xfilter.filtername;
					xfilter = null;
				}

			}

			rs1.close();
			rs1 = null;

			request.setAttribute("xreportcolfilter_ht", xreportcolfilter_ht);

		} catch (Exception e) {
			logger4.log(Level.INFO, "Exception", e);
			throw e;
		} finally {

			if (rs1 != null) {

				rs1.close();

			}

		}

		return filterList;
	}

	/**
	 * Builds the subtitle and filter text shown on exported reports and stores them as
	 * "filterlist" and "generalfilter". When the view has rows, it exports the report with the
	 * Jasper properties. The subtitle names the outlet or location, or under the web reporter the
	 * company, followed by the date and search filters.
	 */
	private static void exportReportWithFilters(HttpServletRequest request,
			String dsName, Hashtable h, Hashtable jasper_prop,
			String query, CustomView res) throws Exception {
		String outlet_filter_column;
		String outlet_name = null;

		try {
			// ----------------------------------------------
			// Export the report if needed
			// ----------------------------------------------

			String subTitle = "";

			// The outlet label comes from the "<COLUMN>_NAME" parameter, with dots turned into
			// underscores, so "RO.OUTLET_ID" reads "RO_OUTLET_ID_NAME". If that is blank, it shows
			// ALL.
			if (!CommonReportUtil.isWebReporter) {
				if ((outlet_filter_column = (String) request
						.getAttribute("outlet_filter_column")) != null) {
					if (outlet_filter_column.indexOf('.') >= 0) {
						outlet_filter_column = outlet_filter_column.replaceAll(
								"\\.", "_");
					}

					if ((outlet_name = request.getParameter(outlet_filter_column
							.toUpperCase()
							+ "_NAME")) == null
							|| outlet_name.trim().length() <= 0) {
						outlet_name = "ALL";
					}
				}
				// Without an outlet column, an empty, ALL, 0 or comma-separated "retail" value is
				// shown as ALL. A single id is looked up by name.
				if (outlet_name == null) {
					String outlet = request.getParameter("retail");
					if (outlet == null || outlet.length() == 0) {
						outlet_name = "ALL";
					} else if (outlet.equalsIgnoreCase("ALL")) {
						outlet_name = "ALL";
					} else if (outlet.equalsIgnoreCase("0")) {
						outlet_name = "ALL";
					} else if (outlet.indexOf(',') >= 0) {
						outlet_name = "ALL";
					} else {
						outlet_name = SQLUtil.getRetailOutletName(outlet
								.trim());
					}
				}

				String location = request.getParameter("location");

				if (location != null && location.trim().length() > 0) {
					if (location.equalsIgnoreCase("ALL")) {
						location = "ALL";
					} else {
						location = SQLUtil.getLocationName(location.trim());
					}
				}

				// A location, when given, replaces the outlet in the subtitle.
				if (location != null) {
					subTitle = "  Location : " + location + "    ";
				} else {
					subTitle = "  Outlet : " + outlet_name + "   ";
				}
			}

			else {

				query = query.toUpperCase();
				// For the DE base product, the company code is characters 5 to 7 of the data
				// source name, upper-cased, or "C1" when there is none. It is used only to look up
				// the company name.
				if ("DE".equalsIgnoreCase(ConnectionUtil.baseProduct)) {
					String compcode = null;
					if (dsName == null) {

						compcode = "C1";
					} else {
						compcode = dsName.substring(5, 7)
								.toUpperCase();
					}

					String companyQry = null;
					String cname = null;
					companyQry = "select CNAME, CMPCODE from raymedi..WR_COMPANYMAST where CMPCODE = '"
							+ compcode + "'";

					cname = DatabaseUtil.getString(companyQry);
					cname = CommonReportUtil.getNullCheckedValue(cname);

					if (cname != null) {
						subTitle = "  Company : " + cname + " ";
					}
				}

			}

			String fromDate = request.getParameter("fromdate");
			String toDate = request.getParameter("todate");
			String fromDate1 = request.getParameter("asOndate");
			String asOnFl = request.getParameter("reportType");
			if (asOnFl == null)
				asOnFl = "2";

			SimpleDateFormat formatter = new SimpleDateFormat("dd/MM/yyyy HH:mm");

			String print_date = formatter.format(MultiTenantDateUtil.getTodayDateFrmSessionTZ());
			String print_ID = (String) request.getSession().getAttribute(
					"LOGIN_ID");

			// An as-on date is used only when reportType is "1"; reportType defaults to "2".
			// Otherwise both fromdate and todate are needed for the range text.
			if (fromDate1 != null && "1".equalsIgnoreCase(asOnFl)) {
				subTitle = subTitle + "Filtered date as on : " + fromDate1;
			} else if (fromDate != null && toDate != null) {
				String[] dates = CommonWebFilterCodeGenerator.getDateRangeStandard(
						fromDate, toDate, true);
				subTitle = subTitle + "Filtered date From : " + dates[0]
						+ "  To : " + dates[1];
			}

		
			HashMap columnAndTitleMap;
			String search1 = request.getParameter("search");
			String columnName = null;
			XReportField xRF = null;
			// When "column_and_title_map" maps the search value to a field column, the subtitle
			// shows that field's display title instead of the raw search value.
			if ((request.getAttribute("column_and_title_map") != null)
					&& ((columnAndTitleMap = (HashMap)request.getAttribute("column_and_title_map")).get(search1) != null)){
					columnName = (String)columnAndTitleMap.get(search1);
				}

			if(columnName!=null && h.get(columnName)!=null){
				xRF=((XReportField)h.get(columnName));
				if(xRF!=null)
					search1=SQLUtil.getTitleForDisplay(xRF.title);
			}

			if (search1 != null && search1.trim().length() > 0) {

				// "bw" and "ew" are worded as begins with and ends with; any other option is shown
				// as given.
				if ("bw".equalsIgnoreCase(request.getParameter("searchOption"))) {
					subTitle = subTitle + "     Filter Condition : "
							+ search1 + "    begins with   "
							+ request.getParameter("searchText");

				} 
				else if ("ew".equalsIgnoreCase(request.getParameter("searchOption"))) {
					subTitle = subTitle + "     Filter Condition : "
							+ search1 + "    ends with   "
							+ request.getParameter("searchText");
				} 
				
				
				else {
					subTitle = subTitle + "     Filter Condition : "
							+ search1 + "    "
							+ request.getParameter("searchOption") 
							+ "   " + request.getParameter("searchText");
				}

			}

			String generalFilterList = subTitle;
			
			// The multi-search popup name is added without its last four characters and appears
			// only in "generalfilter".
			String mulSearchPopName = request.getParameter("mulSearchPopName");
			if(!("".equalsIgnoreCase(mulSearchPopName)) && mulSearchPopName != null){
				generalFilterList =generalFilterList + " and " + mulSearchPopName.substring(0, mulSearchPopName.length()-4);
			}
			
			// The print time uses the session time zone, and the "As on ... by user" suffix is
			// added only to "filterlist".
			subTitle = subTitle + "   As on  " + print_date + " by user "
					+ print_ID;

			request.setAttribute("filterlist", subTitle);
			request.setAttribute("generalfilter", generalFilterList);

			String report_logo = "";
			String branch_address = "";
			String contactinfo = "";

			// Exports use report id "-1" with no logo, address or contact text.
			if (res.getTotalRecords() > 0) { 	// If no record found then no export
												// file will be generated.
				ReportExportUtil.exportReport(request, "-1", query,
						subTitle, report_logo, branch_address, contactinfo,
						null, jasper_prop);
			}

		} catch (Exception e) {
			logger4.log(Level.INFO, "Exception", e);
			throw e;

		}

	}

	/**
	 * For the grid view, maps each selected, visible, non-filter field's display title to an
	 * XReportField with its sort type. Type N with more than one decimal gives "float", other N
	 * gives "int", T gives "text" and D gives "date". Errors are only logged, and the attribute is
	 * set only when at least one field is found.
	 */
	private static void loadReportColumnDetails(HttpServletRequest request,
			Connection conn, int reportId, String outletFilter)
			throws Exception {
		ResultSet resultSet = null;
		StringBuilder sb = new StringBuilder(150);
		LinkedHashMap columnMap = new LinkedHashMap(0);
		try {
			sb.append("select MRF_COLUMN, MRF_TITLE, MRF_TYPE, ");
			sb.append("case when MRF_TYPE = 'N' then (case when MRF_NUMERIC_FIELD > 1 then 'float' else 'int' end) ");
			sb.append("else case when MRF_TYPE = 'T' then 'text' ");
			sb.append("else case when MRF_TYPE = 'D' then 'date' ");
			sb.append("end end end SORT_TYPE from MED_REPORT_FIELD ");
			sb.append("where MRF_REPORT_ID = " + reportId + outletFilter + " ");
			sb.append("and MRF_SELECTED_FIELD = 1 and MRF_COLUMN_REMOVED <> 1 and MRF_FILTER <> 1 and MRF_HEADER_ID = 0 ");
			sb.append("order by MRF_POSITION");
			resultSet = DatabaseUtil.getResultSet(conn, sb.toString());

			XReportField reportColumn;

			while (resultSet.next()) {
				reportColumn = new XReportField();
				reportColumn.columnName = resultSet.getString("MRF_COLUMN");
				reportColumn.columnLabelName = SQLUtil.getTitleForDisplay(resultSet
						.getString("MRF_TITLE"));
				reportColumn.title = resultSet.getString("MRF_TITLE");
				reportColumn.sort_type = resultSet.getString("SORT_TYPE");

				// The LinkedHashMap keeps MRF_POSITION order; fields with the same display title
				// share one key, and the later field wins.
				columnMap.put(reportColumn.columnLabelName, reportColumn);
			}

			if (columnMap.size() > 0) {
				request.setAttribute("reportColumnDetailsTable", columnMap);
			}

		} catch (Exception e) {
			logger4.log(Level.INFO, "Exception", e);
		} finally {
			if (resultSet != null) {
				resultSet.close();
			}
		}
	}

	/**
	 * Writes the result as a JavaScript object literal with unquoted keys, a single page and one
	 * entry per row. Each row has an autoIncrNo counter from 1 and its visible columns, with
	 * values quoted by JSONObject.quote.
	 */
	private static String buildJsonData(CustomView res, Hashtable h) {

		StringBuilder sb = new StringBuilder(500);
		sb.append(
				"{\n" + "currentPage:\"1\"," + "\n" + "totalPages:1"
						+ "," + "\n" + "totalRecords:\""
						+ res.getTotalRecords() + "\"," + "\n");

		sb.append("rows:[" + "\n");

		String[] columnName = res.getColumnNames();
		res.getColumnTypes();

		SortedMap[] lr = res.getRows();

		for (int i = 0; i < lr.length; i++) {
			SortedMap rs = lr[i];

			boolean hidden = true;
			boolean isnext = false;
			XReportField xr = null;

			sb.append("\t{");
			sb.append("autoIncrNo:\"" + (i + 1) + "\", ");
			for (int k = 0; k < columnName.length; k++) {
				hidden = false;
				isnext = false;
				xr = (XReportField) h.get(columnName[k]);

				// A comma follows column k only if column k+1 is visible. For columns A visible, B
				// hidden and C visible, the row reads A:"1", C:"2", with the comma added while B
				// is processed.
				if (k + 1 < columnName.length) {
					xr = (XReportField) h.get(columnName[k + 1]);
					if (xr != null && !xr.hide) {
						isnext = true;
					}
				}

				xr = (XReportField) h.get(columnName[k]);
				if (xr == null || xr.hide) {
					hidden = true;
				}

				if (!hidden) {
					sb.append(columnName[k]);
					sb.append(":");
					// Values the null check rejects are written as empty strings.
					String tempField = String.valueOf(rs.get(columnName[k]));
					if (CommonReportUtil.getNullCheckedValue(tempField) == null) {
						tempField = "";
					}

					sb.append(JSONObject.quote(tempField));

					if (isnext) {
						sb.append(", ");
					}
				} else {
					if (isnext) {
						sb.append(", ");
					}
				}

			}

			sb.append("}");
			if (i + 1 < lr.length) {
				sb.append(",");
			}

			sb.append("\n");

		}

		sb.append("\t] \n}");

		return sb.toString();
	}

	/**
	 * Publishes "sortindex" as the position in v of the field whose title or column name matches
	 * "1_orderByColumn", ignoring case. Nothing is done when sortindex is already set or no
	 * initial sort column exists. When comments are disabled, the index is one lower, so the third
	 * field gives "1" rather than "2".
	 */
	private static void setInitialSortColumn(HttpServletRequest request,
			Vector v) throws Exception {

		int i = 0;

		String sortIndexName = (String) request.getAttribute("sortindex");
		String initial_sort_column_name = (String) request
				.getAttribute("1_orderByColumn");
		boolean commentEnabled;
		if ((initial_sort_column_name != null) && (sortIndexName == null)) {
			commentEnabled = Boolean.valueOf((String) request
					.getAttribute("comment_enabled")).booleanValue();
			for (i = 0; i < v.size(); i++) {
				XReportField xr = (XReportField) v.elementAt(i);

				if (initial_sort_column_name.equalsIgnoreCase(xr.title)) {
					if (!commentEnabled)
						i = i - 1;
					request.setAttribute("sortindex", String.valueOf(i));
					logger4.log(Level.INFO,
							"INFO : Initial Sort Column is : " + xr.columnName
									+ ", and its Index is : " + i);
					break;
				} else if (initial_sort_column_name.equalsIgnoreCase(xr.columnName)) {
					if (!commentEnabled)
						i = i - 1;
					request.setAttribute("sortindex", String.valueOf(i));
					logger4.log(Level.INFO,
							"INFO : Initial Sort Column is : " + xr.columnName
									+ ", and its Index is : " + i);
					break;
				}
			}
		}

	}

	/**
	 * Inserts one audit row with the open time and duration; under the web reporter the outlet
	 * column is left out. Auto-commit is on for the insert, so the row commits at once. Errors are
	 * logged and do not affect the report.
	 */
	private static void logReportAudit(String loginId, String sessionId,
			Long timeTaken, String reportId, String lowOutlet,
			Connection conn) {
		try {

			String query = null;
			conn.setAutoCommit(true);

			if (!CommonReportUtil.isWebReporter) {
				query = "insert into med_report_audit (RETAIL_OUTLET_ID,"
						+ "MRA_REPORT_ID,MRA_LOGIN_ID,MRA_REPOPEN_DATE,"
						+ "MRA_SESSION_ID,MRA_TIME_TAKEN)" + "  values ("
						+ lowOutlet + "," + reportId + ",'" + loginId
						+ "',now(),'" + sessionId + "'," + timeTaken + ")";
			} else {
				query = "insert into med_report_audit (MRA_REPORT_ID,"
						+ "MRA_LOGIN_ID,MRA_REPOPEN_DATE,"
						+ "MRA_SESSION_ID,MRA_TIME_TAKEN)" + "  values ("
						+ reportId + ",'" + loginId + "',now(),'" + sessionId
						+ "'," + timeTaken + ")";
			}

			DatabaseUtil.executeQuery(conn, query);
			conn.setAutoCommit(false);

		} catch (Exception e) {
			logger4.log(Level.INFO, "Exception", e);
		}
	}

	/**
	 * Returns "1" for ADMIN, SUPERADMIN or SUPERUSER, ignoring case, and "0" for other logins.
	 */
	private static String getAdminFlag(HttpServletRequest request) {
		String returnVal = "";
		try {
			String loginId = (String) request.getSession().getAttribute(
					"LOGIN_ID");

			if ("ADMIN".equalsIgnoreCase(loginId)) {
				returnVal = "1";
			} else if ("SUPERADMIN".equalsIgnoreCase(loginId)) {
				returnVal = "1";
			} else if ("SUPERUSER".equalsIgnoreCase(loginId)) {
				returnVal = "1";
			} else {
				returnVal = "0";
			}
		} catch (Exception e) {
			logger4.log(Level.INFO, "Exception", e);
		}

		return returnVal;
	}

	/**
	 * Affects all later requests in this class loader, since commonUserNote is static.
	 */
	public static void disableCommonusernoteStatus(boolean isDisable) {
		if (isDisable)
			commonUserNote = "true";
		else
			commonUserNote = null;
	}
	/**
	 * Affects all later requests, since commonColumnEdit is static; when it is null the toolbar
	 * value set earlier in the request stays.
	 */
	public static void disableCommoncolumneditStatus(boolean isDisable) {
		if (isDisable)
			commonColumnEdit = "true";
		else
			commonColumnEdit = null;
	}

}
