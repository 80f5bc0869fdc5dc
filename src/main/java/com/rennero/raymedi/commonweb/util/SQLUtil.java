/*
 * Builds report SQL from metadata tables: one base row in med_report_base (FROM text, WHERE,
 * HAVING, parameter lists, date filter column), field rows in med_report_field (select columns,
 * grouping, ordering, totals, header rows) and filter rows in med_report_field_filter. getQuery
 * assembles the main statement in this order: select list, FROM text, category join, WHERE,
 * filters, GROUP BY (plain or ROLLUP), HAVING and ORDER BY. It publishes the result and many side
 * maps as request attributes. When a request is given, getSummaryQuery reads the "mainQuery"
 * attribute that getQuery stored and wraps it in an outer SUM/AVG query. `$name` placeholders in
 * the stored fragments are filled from a WebMacro context built out of request parameters, session
 * attributes and request attributes; main and testQueries print or run the generated SQL for a
 * range of report ids.
 */
package com.rennero.raymedi.commonweb.util;

import com.rennero.raymedi.common.displaytag.SimpleColumnDecorator;
import com.rennero.raymedi.common.util.CommonReportDiagnosis;
import com.rennero.raymedi.common.util.CommonReportUtil;
import com.rennero.raymedi.common.util.ConnectionUtil;
import com.rennero.raymedi.common.util.DBUtil;
import com.rennero.raymedi.common.util.DatabaseUtil;
import com.rennero.raymedi.common.util.SetupConfig;
import com.rennero.raymedi.common.util.WebUtil;
import com.rennero.raymedi.common.util.WmUtil;

import java.net.URLDecoder;
import java.net.URLEncoder;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Properties;
import java.util.SortedMap;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import org.webmacro.Context;
import org.webmacro.WM;
import org.webmacro.WebMacro;

/**
 * Holds only static members. The debug flag and the two name caches are class-wide state shared by
 * every caller in the process.
 */
public class SQLUtil {

	public SQLUtil() {
	}

	/**
	 * The logger name is the literal text "SQLUtil.class", so logging configuration has to target
	 * that exact string.
	 */
	private static Logger logger = Logger.getLogger("SQLUtil.class");
	/**
	 * When true, extra INFO lines log the query id, the filter and having clauses, each WebMacro
	 * context put and the final SQL. main sets it to true before building anything.
	 */
	public static boolean debug = false;

	/**
	 * Runs the query and returns one Properties object per row, keyed by column label and holding
	 * each column's string value. Any exception is logged rather than thrown, and the rows read
	 * before it are returned, so an empty Vector can mean either no rows or a failure.
	 */
	public static Vector getDataObject(Connection conn, String Query) {
		Statement stmt = null;
		ResultSet rs = null;
		DBUtil.querylog(Query);
		Vector dataObject = new Vector();
		try {
			stmt = conn.createStatement();
			rs = stmt.executeQuery(Query);

			ResultSetMetaData rsmd = rs.getMetaData();
			int cols = rsmd.getColumnCount();

			while (rs.next()) {
				Properties p = new Properties();

				// JDBC column indexes start at 1, hence the loop runs from 1 to cols inclusive.
				// Two columns with the same label share one key, and the later column's value
				// replaces the earlier one.
				for (int i = 1; i < cols + 1; i++)
					p.setProperty(rsmd.getColumnName(i), rs.getString(i));

				dataObject.add(p);
			}
		} catch (Exception e) {
			logger.log(Level.INFO, "Exception", e);
		} finally {
			// The result set and the statement are closed in separate try blocks, so a failure
			// closing one still lets the other close.
			if (rs != null)
				try {
					rs.close();
				} catch (Exception e) {
					logger.log(Level.INFO, "Exception", e);
				}
			if (stmt != null)
				try {
					stmt.close();
				} catch (Exception e) {
					logger.log(Level.INFO, "Exception", e);
				}

		}
		return dataObject;

	}

	/**
	 * Expects the query to return the MENU_NAME, child_menuname, MENU_ID and child_menuid columns
	 * and turns each row into a four-element String array in that order. Errors are logged, and
	 * the rows collected up to that point are returned.
	 */
	public static ArrayList getDataObjectArray(Connection conn, String Query) {

		Statement stmt = null;
		ResultSet rs = null;
		DBUtil.querylog(Query);
		ArrayList dataObject = new ArrayList();
		try {
			stmt = conn.createStatement();
			rs = stmt.executeQuery(Query);

			while (rs.next()) {
				String[] arrdata = new String[4];

				arrdata[0] = rs.getString("MENU_NAME");
				arrdata[1] = rs.getString("child_menuname");
				arrdata[2] = rs.getString("MENU_ID");
				arrdata[3] = rs.getString("child_menuid");

				dataObject.add(arrdata);
			}
		} catch (Exception e) {
			logger.log(Level.INFO, "Exception", e);
		} finally {
			if (rs != null)
				try {
					rs.close();
				} catch (Exception e) {
					logger.log(Level.INFO, "Exception", e);
				}
			if (stmt != null)
				try {
					stmt.close();
				} catch (Exception e) {
					logger.log(Level.INFO, "Exception", e);
				}

		}
		return dataObject;
	}

	/**
	 * The shorter getQuery overloads only fill the missing arguments with null and finally reach
	 * the eight-argument form with isAddOrderBy set to true. Calling without a request skips every
	 * request-dependent step: WebMacro evaluation, request-driven filters and all request
	 * attributes.
	 */
	public static String getQuery(Connection conn, int query_id) throws Exception {
		return getQuery(conn, query_id, (String) null);
	}

	/**
	 * Used by callers that need column metadata as well as SQL: columnFields receives one
	 * XReportField per field row, keyed by the upper-case alias or bare column name.
	 */
	public static String getQuery(Connection conn, int query_id, Hashtable columnFields, HttpServletRequest request)
			throws Exception {
		return getQuery(conn, query_id, null, null, null, columnFields, request);
	}

	public static String getQuery(Connection conn, int query_id, String dateRange) throws Exception {
		return getQuery(conn, query_id, dateRange, null);
	}

	public static String getQuery(Connection conn, int query_id, String dateRange, String extraWhereClause)
			throws Exception {
		return getQuery(conn, query_id, dateRange, extraWhereClause, null);
	}

	public static String getQuery(Connection conn, int query_id, String dateRange, String extraWhereClause,
			String extraEndClause) throws Exception {
		return getQuery(conn, query_id, dateRange, extraWhereClause, extraEndClause, null, null);
	}

	public static String getQuery(Connection conn, int query_id, String dateRange, String extraWhereClause,
			String extraEndClause, Hashtable columnFields) throws Exception {
		return getQuery(conn, query_id, dateRange, extraWhereClause, extraEndClause, columnFields, null);
	}

	public static String getQuery(Connection conn, int query_id, String dateRange, String extraWhereClause,
			String extraEndClause, HttpServletRequest request) throws Exception {
		return getQuery(conn, query_id, dateRange, extraWhereClause, extraEndClause, (Hashtable) null, request);
	}

	public static String getQuery(Connection conn, int query_id, String dateRange, String extraWhereClause,
			String extraEndClause, Hashtable columnFields, HttpServletRequest request) throws Exception {

		return getQuery(conn, query_id, dateRange, extraWhereClause, extraEndClause, columnFields, request, true);
	}

	/**
	 * Builds the main report SQL. dateRange has two forms: a "from#to" pair, whose halves replace
	 * the '$fromdate' and '$todate' placeholders and bound the date column, or text without '#',
	 * which is appended as a complete condition. extraWhereClause goes in right after the filters
	 * with no connector, and extraEndClause goes after the date condition and before GROUP BY. Any
	 * failure is logged and rethrown, so a caller gets either the full SQL or an exception.
	 */
	public static String getQuery(Connection conn, int query_id, String dateRange, String extraWhereClause,
			String extraEndClause, Hashtable columnFields, HttpServletRequest request, boolean isAddOrderBy)
			throws Exception {
		Statement statement = null;
		ResultSet resultSet = null;
		ResultSet rsWhere = null;
		ResultSet resultSet3 = null;
		String reportAccText = null;

		if (debug) {
			logger.log(Level.INFO, ("query id=" + query_id));
		}
		String groupBy = "";

		StringBuilder formedQuery = null;
		boolean sub = false;

		if (request != null) {
			// Setting the request attribute "sub" to "yes" (in any case) marks a sub report. The
			// base date filter column and MRB_FILTER_LIST are then not read, and '#'-separated
			// parameter lists are narrowed to the current report's part.
			sub = "yes".equalsIgnoreCase((String) request.getAttribute("sub"));
		}

		WM wm = null;
		Context wmContext = null;
		String paramList = null;

		String paramCheckList = null;

		String param_condition = null;
		String switchversionsoutletsid = null;
		String printViewColumns = "";
		try {
			String loginId = "";
			if (request != null) {
				switchversionsoutletsid = (String) request.getAttribute("low_version_outlet");
				loginId = (String) request.getSession().getAttribute("LOGIN_ID");
			}
			// retail_outlet_id is a SQL fragment produced by CommonReportUtil and appended to each
			// metadata query below. Passing it as a bare id would break those queries.
			String retail_outlet_id = CommonReportUtil.getLowerVersionOutletFilter(switchversionsoutletsid);
			String multiOutlet = "";
			// The field rows are restricted to one outlet only when the low_version_outlet
			// attribute is not blank. For example, "12" yields " and
			// med_report_field.RETAIL_OUTLET_ID = 12".
			if (switchversionsoutletsid != null && switchversionsoutletsid.trim().length() > 0) {
				multiOutlet = " and med_report_field.RETAIL_OUTLET_ID = " + switchversionsoutletsid;
			}
			String innerSQL = "select * from med_report_base where MRB_ID =" + query_id + " " + retail_outlet_id;
			// The left join lets a user's saved column position (mrd_column_pos for this login)
			// override the default mrf_position in the ordering below. Unselected, removed and
			// filter-only fields, and fields that belong to header rows (MRF_HEADER_ID not 0), are
			// excluded.
			String outerSQL = "select * from med_report_field "
					+ " left join med_report_disp_config on mrf_report_id = mrd_report_id and "
					+ "(MRF_COLUMN=MRD_COLUMN or MRF_TITLE = MRD_COLUMN) and MRD_LOGIN_ID='" + loginId + "' where 1=1 "
					+ multiOutlet + " and MRF_REPORT_ID = " + query_id
					+ " and MRF_SELECTED_FIELD = 1  and MRF_COLUMN_REMOVED <> 1 and MRF_FILTER <> 1"
					+ " and MRF_HEADER_ID = 0\t";

			// The null-substitution function differs by database type: nvl for type 1, ifnull for
			// type 0 and isnull for any other value. A new database type that uses none of these
			// needs its own branch here.
			if (ConnectionUtil.databaseType == 1)

				outerSQL += " order by nvl(mrd_column_pos,mrf_position) ";
			else if (ConnectionUtil.databaseType == 0)
				outerSQL += " order by ifnull(mrd_column_pos,mrf_position) ";
			else
				outerSQL += " order by isnull(mrd_column_pos,mrf_position) ";

			formedQuery = new StringBuilder();

			resultSet = DatabaseUtil.getResultSet(conn, innerSQL);

			String sql_text = null;
			String where_text = null;
			String inv_type = null;
			String group_text = null;
			String order_by = null;
			String date_Based_Column = null;
			String time_filter = null;
			boolean isModifyDate = false;
			String orginalParam_list = null;
			HashMap columnTypeMap = new HashMap();
			// The map is published before it is filled. Holders of the attribute still see every
			// entry added later, because the same map object is shared.
			if (request != null) {
				request.setAttribute("SQLUtil.columnType", columnTypeMap);
			}
			String tempDateFilter = null;
			// Only the first matching base row is read. When none matches, every base value stays
			// null, and the result holds only the select list and whatever filters follow.
			if (resultSet.next()) {
				sql_text = resultSet.getString("MRB_SQL");

				group_text = resultSet.getString("MRB_GROUP");

				where_text = resultSet.getString("MRB_WHERE");

				inv_type = resultSet.getString("MRB_INV_TYPE");
				// With a request, the base date filter column is read only when the procedure_arg
				// attribute is "0" and the report is not a sub report. Without a request, it is
				// always read.
				if (request != null) {
					if ("0".equalsIgnoreCase((String) request.getAttribute("procedure_arg")) && !sub) {
						tempDateFilter = resultSet.getString("MRB_DATE_FILTER");
					}
				} else if (request == null) {
					tempDateFilter = resultSet.getString("MRB_DATE_FILTER");
				}
				if (!sub)
					order_by = resultSet.getString("MRB_FILTER_LIST");

				paramList = resultSet.getString("MRB_PARAM_LIST");
				paramCheckList = resultSet.getString("MRB_PARAM_CHECK_LIST");
				param_condition = resultSet.getString("MRB_PARAM_CONDITION");

				time_filter = resultSet.getString("MRB_TIME_FILTER");

				// A trimmed MRB_DATE_REPLACE value ending in "1" turns on the rewrite of built-in
				// current-date expressions into the '$fromdate'/'$todate' placeholders below.
				isModifyDate = resultSet.getString("MRB_DATE_REPLACE") != null
						&& resultSet.getString("MRB_DATE_REPLACE").trim().endsWith("1");

			}
			resultSet.close();
			resultSet = null;
			Pattern fromDateReplace = null;
			Pattern toDateReplace = null;

			int isQueryEnabled = 0;
			// The date rewrite, and the forced fromdate/todate parameters, apply only when
			// CommonReportUtil reports a non-blank date filter column.
			if (CommonReportUtil.getMrbDateFilterColumn() != null
					&& CommonReportUtil.getMrbDateFilterColumn().trim().length() > 0) {
				if (isModifyDate) { // if date modified anywhere inside the base_report SQL
					// Type 2 uses getdate() patterns that allow spaces around the minus. Other
					// types match now()-1 written without spaces. The "minus one" pattern must run
					// before the plain one; otherwise the plain pattern would consume the
					// getdate() inside "getdate() - 1" and leave "'$todate' - 1".
					if (ConnectionUtil.databaseType == 2) {
						fromDateReplace = Pattern.compile("[gG][eE][tT][dD][aA][tT][eE]\\(\\)\\s*+-\\s*+1");
						toDateReplace = Pattern.compile("[gG][eE][tT][dD][aA][tT][eE]\\(\\)");
					} else {
						fromDateReplace = Pattern.compile("[nN][oO][wW]\\(\\)-1");
						toDateReplace = Pattern.compile("[nN][oO][wW]\\(\\)");
					}

					// Any SQL text that contains getdate() switches to the getdate patterns,
					// whatever the configured database type.
					if (sql_text.toLowerCase().indexOf("getdate()") >= 0) {
						fromDateReplace = Pattern.compile("[gG][eE][tT][dD][aA][tT][eE]\\(\\)\\s*+-\\s*+1");
						toDateReplace = Pattern.compile("[gG][eE][tT][dD][aA][tT][eE]\\(\\)");
					}
					Matcher fromDateReplaceSQL = fromDateReplace.matcher(sql_text);
					// In replaceAll the '$' has to be escaped, or it would be read as a group
					// reference. As an example, "d >= getdate() - 1 and d < getdate()" becomes "d
					// >= '$fromdate' and d < '$todate'".
					sql_text = fromDateReplaceSQL.replaceAll("'\\$fromdate'");
					Matcher toDateReplaceSQL = toDateReplace.matcher(sql_text);
					sql_text = toDateReplaceSQL.replaceAll("'\\$todate'");
					if (debug)
						logger.log(Level.INFO, "Date Format Modified in FROM SQL!!");
					isQueryEnabled = 1;
				} else if (CommonReportUtil.isWebReporter) {
					isQueryEnabled = 1;
				}
			}
			// fromdate and todate have to appear in the check list so that buildWmContext puts
			// them into the context. For example, "outlet" becomes "outlet,fromdate,todate". If
			// only one of the two is present, both are appended, and the repeated name just puts
			// the same value again.
			if (isQueryEnabled != 0) {
				paramCheckList = (paramCheckList == null) ? "" : paramCheckList.trim();
				if ("".equals(paramCheckList)) {
					paramCheckList = "fromdate,todate";
				} else if (paramCheckList.toLowerCase().indexOf("fromdate") < 0
						|| paramCheckList.toLowerCase().indexOf("todate") < 0) {
					paramCheckList = paramCheckList + ",fromdate,todate";
				}
			}

			// The full parameter list is kept here so that it can be restored before the filters
			// are built, after the sub-report narrowing below has cut it down.
			if (paramList != null && paramList.trim().length() > 0) {
				orginalParam_list = paramList;
			}

			if (paramList != null && paramList.indexOf('#') >= 0 && sub) {
				// several param lists separated by '#'; the current one comes as <index>#<param list>
				String currentReportValue = CommonReportUtil.getCurrentReportParamList(request, paramList);
				if (currentReportValue != null) {
					// substring(2) drops the "<index>#" prefix, which assumes a one-character
					// index. For example, "1#fromdate,todate" leaves "fromdate,todate".
					paramList = currentReportValue.substring(2);
				}
			}

			// When the report is not a sub report and no base date column was read, the first
			// date-type filter field is used instead, or failing that a date column listed in the
			// filter table.
			if (!sub && (tempDateFilter == null || tempDateFilter.length() <= 0)) {
				tempDateFilter = getSpecialDateFilterFromMrfReportField(conn, query_id,
						switchversionsoutletsid);
			}

			boolean isQuery = false;
			// An MRB_GROUP value of "Query" marks MRB_SQL as a complete statement. No "SELECT "
			// prefix is written here, and the text is later wrapped as a sub-query.
			if ("Query".equalsIgnoreCase(group_text)) {
				isQuery = true;
			}

			if (!isQuery)
				formedQuery.append("SELECT ");

			boolean processParams = false;

			if (paramList != null && !"".equals(paramList)) {
				processParams = true;
			} else if (paramCheckList != null && !"".equals(paramCheckList)) {
				processParams = true;
			}

			// A WebMacro context exists only when there is a request and at least one parameter
			// list. Without it, every `$name` placeholder in the fragments stays literal. The WM
			// and context objects are also stored as request attributes for later use.
			if (request != null && processParams) {

				wm = new WM();
				wmContext = buildWmContext(wm, request, paramList, paramCheckList, true);
				request.setAttribute("report_wm", wm);
				request.setAttribute("report_context", wmContext);
			}

			resultSet = DatabaseUtil.getResultSet(conn, outerSQL);

			// titleSortMap maps a raw column expression to its upper-case sort alias.
			// xReportFieldTitleMap maps an upper-case title to the upper-case select alias, and
			// buildSumOverQuery reads it later as "title_map". xfieldCache holds the lower-case
			// select expressions already written, so duplicates are skipped.
			HashMap titleSortMap = new HashMap();
			HashMap xReportFieldTitleMap = new HashMap();
			HashMap xfieldCache = new HashMap();
			while (resultSet.next()) {

				String tblColumn = resultSet.getString("MRF_COLUMN");
				// A column identity of "1" means MRF_SUB_COLUMN replaces MRF_COLUMN. A blank sub
				// column aborts the whole build with an exception.
				if ("1".equals(resultSet.getString("MRF_COLUMN_IDENTITY"))) {
					if (resultSet.getString("MRF_SUB_COLUMN") != null
							&& resultSet.getString("MRF_SUB_COLUMN").trim().length() > 0)
						tblColumn = resultSet.getString("MRF_SUB_COLUMN");
					else
						throw new Exception("Sub Column Enabled but Required Column is Null!!");
				}
				// The same date rewrite used on MRB_SQL is applied to each column expression, so
				// date-relative columns follow the chosen range.
				if (fromDateReplace != null && toDateReplace != null) {
					Matcher matcher = fromDateReplace.matcher(tblColumn);
					tblColumn = matcher.replaceAll("'\\$fromdate'");
					Matcher matcher_todate = toDateReplace.matcher(tblColumn);
					tblColumn = matcher_todate.replaceAll("'\\$todate'");
					if (debug)
						logger.log(Level.INFO, "Date Format Modified in COLUMN!!.");
				}
				String titlename = resultSet.getString("MRF_TITLE");

				// A blank title aborts the build, because titles drive the aliases and the maps
				// below.
				if (titlename == null || titlename.trim().equals("")) {

					throw new Exception("Title name is Null or Empty for the column \"" + tblColumn + "\"");

				}
				String sortTitleName = CommonReportUtil.getCustomizedTitleName(titlename);
				String titleSortColumn = CommonReportUtil.getDummyColumnName(tblColumn, sortTitleName);
				if (titleSortColumn == null)
					titleSortColumn = tblColumn;

				// When getDummyColumnName gives no alias, the raw expression maps to its own
				// upper-case text.
				titleSortMap.put(tblColumn, titleSortColumn.toUpperCase());

				String dummyColumnName = null;

				// columns hidden from the select list are not added to it
				if (!"1".equalsIgnoreCase(resultSet.getString("MRF_SELECT_HIDE"))) {
					// A column whose text contains DUMMY is emitted as a string literal aliased by
					// its own name: DUMMY1 becomes 'DUMMY1' AS DUMMY1, with a "text" prefix on
					// type 5. Other columns may receive an alias from getDummyColumnName.
					if (tblColumn.toUpperCase().contains("DUMMY")) {
						if (ConnectionUtil.databaseType == 5)
							tblColumn = "text '" + tblColumn + "' AS " + tblColumn;
						else
							tblColumn = "'" + tblColumn + "' AS " + tblColumn;
					} else {
						dummyColumnName = CommonReportUtil.getDummyColumnName(tblColumn, sortTitleName);
					}

					// Placeholders are evaluated before the duplicate check, so two fields that
					// expand to the same text produce only one select column.
					if (wm != null)
						tblColumn = WmUtil.evaluateAsString(wm, wmContext, tblColumn);

					// a column already in the select list is skipped entirely
					if (xfieldCache.get(tblColumn.toLowerCase()) != null)
						continue;

					// On type 5, a quoted literal gets a ::text cast appended.
					if (ConnectionUtil.databaseType == 5) {
						if (tblColumn.matches("^'.*'$")) {
							tblColumn = tblColumn + "::text";
						}
					}
					// Every written column is followed by a comma, and the trailing comma is
					// removed after the loop.
					formedQuery.append(tblColumn);
					xfieldCache.put(tblColumn.toLowerCase(), tblColumn);
					if (dummyColumnName != null) {
						formedQuery.append(" AS " + dummyColumnName);
						xReportFieldTitleMap.put(resultSet.getString("MRF_TITLE").toUpperCase(),
								dummyColumnName.toUpperCase());
					} else {
						xReportFieldTitleMap.put(resultSet.getString("MRF_TITLE").toUpperCase(),
								tblColumn.toUpperCase());
					}

					formedQuery.append(",");
				}

				// This block sits outside the MRF_SELECT_HIDE check, so fields hidden from the
				// select list still receive an XReportField.
				if (columnFields != null) {

					XReportField xRField = new XReportField();

					xRField.columnName = resultSet.getString("MRF_COLUMN");
					xRField.subColumnName = resultSet.getString("MRF_SUB_COLUMN");

					// The label is the alias when one was generated; otherwise it is the raw
					// MRF_COLUMN text.
					if (dummyColumnName != null) {
						xRField.columnLabelName = dummyColumnName;
					} else {
						xRField.columnLabelName = resultSet.getString("MRF_COLUMN");
					}

					xRField.titlesort = sortTitleName;
					xRField.title = getTitleForDisplay(sortTitleName);
					xRField.link = resultSet.getString("MRF_LINK");
					xRField.editLink = resultSet.getString("MRF_EDIT_LINK");
					xRField.skipSort = resultSet.getString("MRF_SKIP_SORT");
					String numeric_field = resultSet.getString("MRF_NUMERIC_FIELD");
					xRField.columnWidth = resultSet.getString("MRF_WIDTH");
					// Non-numeric text in MRF_NUMERIC_FIELD makes parseInt throw, which aborts the
					// build.
					if (!"".equals(numeric_field) && numeric_field != null) {
						xRField.mrf_numeric_field = Integer.parseInt(numeric_field);
					}

					// Empty strings from the table are normalised to null, so later code only has
					// to test for null. An empty width becomes "10".
					if ("".equals(xRField.link))
						xRField.link = null;

					if ("".equals(xRField.columnWidth))
						xRField.columnWidth = "10";

					if ("".equals(xRField.editLink))
						xRField.editLink = null;

					xRField.decorator = resultSet.getString("MRF_DECORATOR");

					if ("".equals(xRField.decorator))
						xRField.decorator = null;

					xRField.group_id = resultSet.getString("MRF_REPORT_COL_GROUP_ID");

					if ("".equals(xRField.group_id))
						xRField.group_id = null;

					xRField.type = resultSet.getString("MRF_TYPE");
					// Type M always enables the date-time filter, even when the field has no
					// filter condition.
					if ("M".equalsIgnoreCase(xRField.type)) {
						xRField.dateTimeFilter = true;
					}

					String filterCondition = resultSet.getString("MRF_FILTER_CONDITION");
					// Filter conditions are read only outside sub reports. A type D field that has
					// a condition becomes the date column used with dateRange when the base row
					// has none; the last such field in row order wins.
					if (filterCondition != null && !sub) {
						if (filterCondition.indexOf("datetimefilter") >= 0) {
							xRField.dateTimeFilter = true;
						}
						xRField.filter_condition_list = filterCondition.split(",");

						if ("D".equalsIgnoreCase(xRField.type))
							date_Based_Column = xRField.columnName;
					}

					// "1".endsWith(value) is true for "1" and also for an empty string, so both of
					// those hide the column.
					if (resultSet.getString("MRF_HIDE") != null) {
						xRField.hide = "1".endsWith(resultSet.getString("MRF_HIDE"));
					}

					String printHide = resultSet.getString("MRF_PRINT_HIDE");
					// Columns with a print-hide value of "0" or null are printable. Each label is
					// added with a leading comma, so the attribute reads like ",NAME,QTY".
					if ("0".equals(printHide) || printHide == null) {
						printViewColumns += "," + xRField.columnLabelName;
						xRField.printhide = false;
					} else
						xRField.printhide = true;

					String col_name = xRField.columnName;
					String col_title = xRField.title;
					// Carriage returns and line feeds are stripped before the alias lookup, so
					// multi-line column text still matches. The type map key is the title when an
					// alias exists and the cleaned column otherwise.
					col_name = col_name.replaceAll("\r", "");
					col_name = col_name.replaceAll("\n", "");

					String dummyTitleName = CommonReportUtil.getDummyColumnName(col_name, col_title);
					if (dummyTitleName != null) {
						columnTypeMap.put(col_title, xRField.type);
					} else {
						columnTypeMap.put(col_name, xRField.type);
					}

					if (CommonReportUtil.getNullCheckedValue(resultSet.getString("MRF_GROUP")) != null) {
						xRField.is_group = "1".endsWith(resultSet.getString("MRF_GROUP"));
					}

					// The total flag is honoured only for types Q, C and N. For any other type,
					// is_sum keeps its default.
					if ((CommonReportUtil.getNullCheckedValue(resultSet.getString("MRF_TOTAL")) != null)
							&& ("Q".equalsIgnoreCase(xRField.type) || "C".equalsIgnoreCase(xRField.type)
									|| "N".equalsIgnoreCase(xRField.type))) {
						xRField.is_sum = "1".endsWith(resultSet.getString("MRF_TOTAL"));
					}

					// The key is the alias if there is one; otherwise it is the text after the
					// first dot, upper-cased. For example, "mih.mih_name" becomes "MIH_NAME". A
					// later row with the same key replaces the earlier entry.
					String key = resultSet.getString("MRF_COLUMN");

					if (dummyColumnName != null) {
						key = dummyColumnName;
					} else if (key.indexOf('.') > 0) {
						key = key.substring(key.indexOf('.') + 1);
					}

					key = key.toUpperCase();
					columnFields.put(key, xRField);

					if (debug) {
						logger.log(Level.INFO, ("xfield added for column  :: " + key + " :: "
								+ resultSet.getString("MRF_COLUMN")));
					}

				} // if(columnFields != null)
			} // while(resultSet.next())
			resultSet.close();
			resultSet = null;

			if (request != null) {
				request.setAttribute("PRINT_VIEW_COLUMNS", printViewColumns);
				request.setAttribute("title_map", xReportFieldTitleMap);
			}

			if (request != null && titleSortMap.size() > 0) {
				request.setAttribute("column_and_title_map", titleSortMap);
			}

			// This removes the trailing comma. If no column was written, it removes the space
			// after "SELECT " instead, and the append below puts that space back.
			if (formedQuery.length() > 0) {
				formedQuery.deleteCharAt((formedQuery.length() - 1));

				formedQuery.append(" ");
			}
			if (sql_text != null) {
				if (request != null && wm != null) {
					String sql_text_wm = WmUtil.evaluateAsString(wm, wmContext, sql_text);
					if (sql_text_wm != null)
						sql_text = sql_text_wm;
				}

				// A full query is stripped of its ORDER BY and wrapped, so the filters and
				// grouping added later apply to its output as a derived table.
				if (isQuery == true) {
					String orderRemovedQuery = CommonReportUtil.getOrderRemovedQuery(sql_text, false);
					sql_text = "SELECT * FROM (" + orderRemovedQuery + ") CustomSubQuery WHERE 1=1 ";
				}
				// The placeholder patterns include the quotes, so each half of dateRange must
				// carry its own quoting. With "X#Y", '$fromdate' becomes X and '$todate' becomes
				// Y.
				if (dateRange != null && dateRange.trim().length() > 0 && dateRange.indexOf('#') >= 0) {
					String[] val = dateRange.split("#");
					sql_text = sql_text.replaceAll("'\\$fromdate'", val[0]);
					sql_text = sql_text.replaceAll("'\\$todate'", val[1]);
				}

				formedQuery.append(sql_text);
			}
			String catQueryStr = null;
			// With a request, the category join is taken from the "catQuery" attribute that other
			// code sets. Only without a request is it computed here.
			if (request != null) {
				catQueryStr = (String) request.getAttribute("catQuery");
			} else {
				catQueryStr = getCategoryJoinQueryString(request, conn, query_id, retail_outlet_id);
			}

			String catJoin = CommonReportUtil.getNullCheckedValue(catQueryStr);
			boolean isCategoryColsAvailable = false;
			if (catJoin != null) {
				formedQuery.append(" ");
				formedQuery.append(catJoin);
				isCategoryColsAvailable = true;
			}

			// This flag comes from the base row when no join text was added. It later decides
			// whether a ROLLUP may be used.
			if (!isCategoryColsAvailable)
				isCategoryColsAvailable = hasCategoryColumns(conn, query_id, retail_outlet_id);

			// A WHERE text of one character or less is ignored. On the web reporter, for non-Query
			// reports, " WHERE 1 = 1" is written instead, so that later conditions can start with
			// AND.
			if (where_text != null && where_text.length() > 1) {
				formedQuery.append(" WHERE ");
				if (request != null && wm != null) {
					String where_text_wm = WmUtil.evaluateAsString(wm, wmContext, where_text);
					if (where_text_wm != null)
						where_text = where_text_wm;
				}
				if (dateRange != null && dateRange.trim().length() > 0 && dateRange.indexOf('#') >= 0) {
					String[] val = dateRange.split("#");
					where_text = where_text.replaceAll("'\\$fromdate'", val[0]);
					where_text = where_text.replaceAll("'\\$todate'", val[1]);
				}
				formedQuery.append(where_text);

			} else if (CommonReportUtil.isWebReporter && isQuery == false) {
				formedQuery.append(" WHERE 1 = 1");
			}

			String filter_query = null;
			String having_filter = null;

			boolean bHavingExists = false;
			boolean bFirstHaving = false;

			// The full parameter list is restored so buildFilterClauses can narrow it itself.
			if (orginalParam_list != null && orginalParam_list.trim().length() > 0) {
				paramList = orginalParam_list;
			}

			boolean has_time_filter = false;
			boolean has_monthRange_dt = false;
			if ("1".equalsIgnoreCase(time_filter) && tempDateFilter != null && tempDateFilter.length() > 0)
				has_time_filter = true;

			if (order_by != null && tempDateFilter != null && order_by.indexOf("monthrangefilter_dt") >= 0)
				has_monthRange_dt = true;

			// With a date column and a dateRange, only the range is used, and buildFilterClauses
			// is skipped entirely. For example, "A#B" on column d gives "A<=d AND B>=d" on the web
			// reporter and "A<=d AND B>d" elsewhere. A dateRange without '#' leaves filter_query
			// null here and is appended as raw text later.
			if (((tempDateFilter != null && tempDateFilter.length() > 0) || (date_Based_Column != null && date_Based_Column
					.length() > 0)) && dateRange != null && dateRange.trim().length() > 0) {
				String dateCoulmn = null;
				if (tempDateFilter != null && tempDateFilter.length() > 0) {
					dateCoulmn = tempDateFilter;
				} else if (date_Based_Column != null && date_Based_Column.length() > 0) {
					dateCoulmn = date_Based_Column;
				}

				if (dateRange.indexOf('#') >= 0) {
					String[] val = dateRange.split("#");
					if (CommonReportUtil.isWebReporter) {
						filter_query = val[0] + "<=" + dateCoulmn + " AND " + val[1] + ">=" + dateCoulmn;
					} else {
						filter_query = val[0] + "<=" + dateCoulmn + " AND " + val[1] + ">" + dateCoulmn;
					}
					having_filter = "";
				}
			} else {
				String[] filter_conditions = buildFilterClauses(conn, query_id, request, columnFields,
						paramList, param_condition, tempDateFilter, has_monthRange_dt, has_time_filter,
						wm, wmContext, retail_outlet_id, isModifyDate);

				// A clause that still holds '$' is used only if it can be evaluated. With no
				// context it is dropped, and the variable stays null.
				if (filter_conditions[0] != null && filter_conditions[0].contains("$")) {
					if (wm != null)
						filter_query = WmUtil.evaluateAsString(wm, wmContext, filter_conditions[0]);
				} else {
					filter_query = filter_conditions[0];
				}

				if (filter_conditions[1] != null && filter_conditions[1].contains("$")) {
					if (wm != null)
						having_filter = WmUtil.evaluateAsString(wm, wmContext, filter_conditions[1]);
				} else {
					having_filter = filter_conditions[1];
				}
			}
			if (debug) {
				logger.log(Level.INFO, ("filter_query=" + filter_query));
				logger.log(Level.INFO, ("having_filter=" + having_filter));
			}

			boolean where_already_added = false;
			// The test is a plain substring search over all the text so far. A "WHERE" inside the
			// FROM text or a column expression therefore also makes later conditions start with
			// AND.
			if (formedQuery.toString().contains("WHERE")) {
				where_already_added = true;
			}

			reportAccText = CommonReportUtil.getNullCheckedValue(inv_type);
			// MRB_INV_TYPE names a column that is compared with REPORT_ACC_TYPE_VALUE. The
			// condition is skipped when that value is 0.
			if ((reportAccText != null) && CommonReportUtil.REPORT_ACC_TYPE_VALUE != 0) {
				if (where_already_added == false) {
					formedQuery.append(" WHERE ");
					where_already_added = true;
				} else
					formedQuery.append(" AND ");

				formedQuery.append(reportAccText + " = " + CommonReportUtil.REPORT_ACC_TYPE_VALUE);
			}

			if (having_filter != null && having_filter.trim().length() > 0) {
				bHavingExists = true;
				// Clauses from buildFilterClauses begin with " HAVING ", so the keyword is found
				// at index 1. That marks the keyword as already present.
				if (having_filter.indexOf("HAVING") > 0) {
					bFirstHaving = true;
				}
			}

			if (filter_query != null && filter_query.trim().length() > 0) {
				if (where_already_added == false)
					formedQuery.append(" WHERE ");
				else
					formedQuery.append(" AND ");

				formedQuery.append(filter_query);
			}

			// The extra clause is appended verbatim, so it must bring its own leading AND or other
			// connector.
			if (extraWhereClause != null)
				formedQuery.append(extraWhereClause);

			if (dateRange != null && dateRange.trim().length() > 0 && dateRange.indexOf('#') < 0) {
				if (where_already_added == false)
					formedQuery.append(" WHERE ");
				else
					formedQuery.append(" AND ");

				formedQuery.append(dateRange);
			}

			if (extraEndClause != null)
				formedQuery.append(extraEndClause);

			// Group-by columns are read in mrf_groupby order and joined with "@#@", so expressions
			// containing commas survive until they are split.
			String sql3 = "SELECT MRF_COLUMN from med_report_field   where 1=1 " + retail_outlet_id
					+ " and mrf_report_id=" + query_id + " and MRF_SELECTED_FIELD = 1 "
					+ " and mrf_groupby <>0 and MRF_COLUMN_REMOVED <> 1" + " and MRF_HEADER_ID = 0 "
					+ " order by mrf_groupby ";

			statement = conn.createStatement();
			resultSet3 = statement.executeQuery(sql3);

			int count1 = 0;
			StringBuilder groupByColumns = new StringBuilder("");
			while (resultSet3.next()) {
				String grp_field = resultSet3.getString("MRF_COLUMN");
				// Outside the web reporter, a trailing alias is cut off unless the part after the
				// last " AS" contains "(". For example, "a.qty AS QTY" becomes "a.qty".
				if (!CommonReportUtil.isWebReporter) {
					int index = grp_field.lastIndexOf(" AS");
					if (index >= 0) {
						String subName = grp_field.substring(index);
						if (!subName.contains("(")) {
							grp_field = grp_field.substring(0, index);
						}
					}
				}
				if (count1 > 0)
					groupByColumns.append("@#@");
				groupByColumns.append(grp_field);

				count1++;
			}
			resultSet3.close();
			resultSet3 = null;

			String having_condition = " and MRF_SELECTED_FIELD <> 0 and (MRF_COLUMN_REMOVED = 0 or MRF_COLUMN_REMOVED is NULL)"
					+ " and (MRF_FILTER = 0  or MRF_FILTER is NULL)" + " and MRF_HEADER_ID = 0 ";
			String fetchGroup = having_condition
					+ " and (MRF_COLUMN not like '%,%' or MRF_COLUMN not like '%*%')";
			boolean bRollup = false;
			if (groupByColumns.length() > 0) {
				String groupBy1 = null;
				if (wm != null) {
					groupBy1 = WmUtil.evaluateAsString(wm, wmContext, groupByColumns.toString());
				} else {
					groupBy1 = groupByColumns.toString();
				}
				// A ROLLUP is built only when there are no category columns and at least one
				// group-total column. Otherwise the markers simply become commas.
				bRollup = hasGroupTotalColumns(conn, query_id, retail_outlet_id, fetchGroup);

				if (!isCategoryColsAvailable && bRollup) {
					groupBy = buildRollupClause(conn, request, query_id, groupBy1, titleSortMap,
							retail_outlet_id, fetchGroup, wm, wmContext);
				} else {
					groupBy = groupBy1.replaceAll("@#@", ",");
				}
				formedQuery.append(" GROUP BY " + groupBy);
			}

			// The group-total titles are stored for row rendering only when a rollup was requested
			// for this report.
			if (request != null && bRollup) {
				storeGroupColumns(request, conn, query_id, titleSortMap, retail_outlet_id,
						fetchGroup);
			}

			String sql_having = "select Mrb_Having from Med_Report_base where mrb_id=" + query_id + " "
					+ retail_outlet_id;
			String having = "";
			String combined_having = null;
			rsWhere = DatabaseUtil.getResultSet(conn, sql_having);
			if (rsWhere.next()) {
				String andCondt = rsWhere.getString("Mrb_Having");
				if (andCondt != null && !"".equals(andCondt.trim())) {

					String andcondit_wm = null;
					if (request != null && wm != null) {
						andcondit_wm = WmUtil.evaluateAsString(wm, wmContext, andCondt);
						if (andcondit_wm != null)
							andCondt = andcondit_wm;
					}

					combined_having = andCondt;
				}
			}

			rsWhere.close();
			rsWhere = null;

			// Trace with a filter clause of " HAVING x" and base having "b": the string becomes "
			// AND  HAVING x", then cutting 4 characters leaves "  HAVING x", and the base part
			// adds " AND b".
			if (bHavingExists) {
				if (bFirstHaving == false) {
					having = having + " HAVING " + having_filter;
					bFirstHaving = true;
				} else {
					having = having + " AND " + having_filter;
				}

			}
			if (combined_having != null) {
				if (bFirstHaving == false) {
					having = having + " HAVING " + combined_having;
					bFirstHaving = true;
				} else {
					having = having + " AND " + combined_having;
				}
			}

			if (having != null && having.startsWith(" AND "))
				having = having.substring(4);

			formedQuery.append(having);

			// ORDER BY is skipped when a rollup was built for this request, because
			// buildRollupClause sets "rollup_exist". It is also skipped when the caller passes
			// isAddOrderBy false.
			if (isAddOrderBy && ((request != null && request.getAttribute("rollup_exist") == null) || !bRollup)) {
				appendOrderBy(conn, wm, wmContext, query_id, retail_outlet_id, formedQuery, request);
			}

			// rows of product type 4 are added through a UNION ALL copy of the query that uses the
			// report's category field name
			StringBuilder updatedQuery = formedQuery;
			int selectedReportId = query_id;
			Connection con = conn;
			String upperQuery = updatedQuery.toString().toUpperCase();

			// All four spacings of the "<>4" condition are matched in the upper-cased text. The
			// copy used for the second branch stays entirely upper-case, so any literal in it is
			// upper-cased as well.
			if (upperQuery.indexOf("MIH_PRODTYPE<>4") >= 0
					|| upperQuery.indexOf("MIH_PRODTYPE<> 4") >= 0
					|| upperQuery.indexOf("MIH_PRODTYPE <>4") >= 0
					|| upperQuery.indexOf("MIH_PRODTYPE <> 4") >= 0)
			{
				ResultSet rs = null;
				StringBuilder query = new StringBuilder(100);
				query.setLength(0);
				try {
					String catfld = null;
					query.append("SELECT MRB_CATFLDNAME FROM MED_REPORT_BASE WHERE MRB_ID = ");
					query.append(selectedReportId);
					query.append(" ").append(retail_outlet_id);
					rs = DatabaseUtil.getResultSet(con, query.toString());
					if (rs.next()) {
						catfld = rs.getString("MRB_CATFLDNAME");
					}
					rs.close();
					rs = null;

					if (catfld != null && catfld.trim().length() > 0) {
						// The category prefix is replaced with MRB_CATFLDNAME, and "<>4" is
						// flipped to "= 4", so the second branch selects only the rows the first
						// branch excludes.
						upperQuery = upperQuery.replaceAll("MIH.MIH_CATEGORY_", catfld);
						upperQuery = upperQuery.replaceAll("MIH_CATEGORY_", catfld);
						upperQuery = upperQuery.replaceAll("MIH_PRODTYPE<>4", "MIH_PRODTYPE = 4");
						upperQuery = upperQuery.replaceAll("MIH_PRODTYPE <> 4", "MIH_PRODTYPE = 4");
						upperQuery = upperQuery.replaceAll("MIH_PRODTYPE <>4", "MIH_PRODTYPE = 4");
						upperQuery = upperQuery.replaceAll("MIH_PRODTYPE<> 4", "MIH_PRODTYPE = 4");
					}
					String tempSwitch1 = formedQuery.toString();
					// Each branch loses its trailing ORDER BY, because it cannot stay inside a
					// UNION operand. The copy's ORDER BY is reapplied on the outer wrapper, except
					// on the web reporter, which gets the bare union.
					int idx1 = tempSwitch1.lastIndexOf("ORDER BY");
					if (idx1 > 0) {
						tempSwitch1 = tempSwitch1.substring(0, idx1);
					}
					String tempSwitch2 = upperQuery;
					int idx2 = tempSwitch2.lastIndexOf("ORDER BY");
					String orderBy2 = "";
					if (idx2 > 0) {
						orderBy2 = tempSwitch2.substring(idx2, tempSwitch2.length());
						tempSwitch2 = tempSwitch2.substring(0, idx2);
					}

					formedQuery.setLength(0);

					if (!CommonReportUtil.isWebReporter)
						formedQuery.append("SELECT * FROM ( ");
					formedQuery.append(tempSwitch1);
					formedQuery.append(" UnIoN AlL ");
					formedQuery.append(tempSwitch2);
					if (!CommonReportUtil.isWebReporter)
						formedQuery.append(" ) " + orderBy2);

				} catch (Exception e) {
					logger.log(Level.INFO, "Exception", e);
					throw e;
				} finally {
					if (rs != null)
						rs.close();
				}
			}
			String outlet_filter_column = null;
			if (request != null) {
				outlet_filter_column = (String) request.getAttribute("outlet_filter_column");
			}
			boolean bHasOurletFilterColumn = ((outlet_filter_column != null) && (outlet_filter_column.trim().length() > 0));

			// The #outlet_filter# marker is replaced only when the outlet_filter_column attribute
			// is set. Otherwise the marker stays in the SQL.
			if ((formedQuery.indexOf("#outlet_filter#") >= 0) && bHasOurletFilterColumn) {

				String strQuery = formedQuery.toString();
				String queryOutlet_id = null;
				if (request != null) {
					queryOutlet_id = request.getParameter(outlet_filter_column + "_code");
				}
				String replaceString = "";
				if ((queryOutlet_id != null) && (queryOutlet_id.trim().length() > 0)) {
					// The "<column>_code" parameter is parsed as a long, so non-numeric text
					// throws. With no value, the marker is simply removed.
					replaceString = "WHERE RETAIL_OUTLET_ID = " + Long.parseLong(queryOutlet_id.trim());
				}
				strQuery = strQuery.replaceAll("#outlet_filter#", replaceString);
				formedQuery.setLength(0);
				formedQuery.append(strQuery);
			}

			if (debug)
				logger.log(Level.INFO, ("formed query=" + formedQuery.toString()));
		} catch (Exception e) {
			logger.log(Level.INFO, "Exception", e);
			throw e;
		} finally {
			if (resultSet != null)
				try {
					resultSet.close();
				} catch (Exception e) {
					logger.log(Level.INFO, "Exception", e);
				}

			if (resultSet3 != null)
				try {
					resultSet3.close();
				} catch (Exception e) {
					logger.log(Level.INFO, "Exception", e);
				}
			if (statement != null)
				try {
					statement.close();
				} catch (Exception e) {
					logger.log(Level.INFO, "Exception", e);
				}
			if (rsWhere != null)
				try {
					rsWhere.close();
				} catch (Exception e) {
					logger.log(Level.INFO, "Exception", e);
				}
		}
		if (statement != null)
			try {
				statement.close();
			} catch (Exception e) {
				logger.log(Level.INFO, "Exception", e);
			}
		if (request != null) {
			// The StringBuilder itself is stored, and getSummaryQuery reads it back from this
			// attribute to wrap the main query.
			request.setAttribute("mainQuery", formedQuery);
		}

		return formedQuery.toString();
	}

	/**
	 * Delegates to CommonReportUtil, passing null for the two extra arguments.
	 */
	public static String getCategoryJoinQueryString(HttpServletRequest request, Connection conn, int queryId,
			String retail_outlet_id) throws Exception {

		return CommonReportUtil.getCategoryJoinQueryString(request, conn, queryId, retail_outlet_id, null, null);
	}

	/**
	 * Returns two entries: [0] is the WHERE conditions without the keyword, or null; [1] is HAVING
	 * text that starts with " HAVING ", or an empty string. The sources, in order, are
	 * filter-table rows, per-column request filters, the date filter column, key-field filters,
	 * the evaluated parameter condition and return-view columns.
	 */
	private static String[] buildFilterClauses(Connection conn, int report_id, HttpServletRequest request, Hashtable columnFields, String paramList,
			String param_condition, String date_Filter, boolean has_monthRange_dt, boolean has_time_filter,
			WebMacro wm, Context wm_context, String retail_outlet_id, boolean isModifyDate)
			throws Exception {
		ResultSet resultSet = null;
		Statement stmt = null;
		String filter_query = null;
		boolean sub = false;
		StringBuilder hava_condit = new StringBuilder(512);
		hava_condit.setLength(0);

		try {
			String sql = "select * from med_report_field_filter where MRFF_REPORT_ID =" + report_id + " "
					+ retail_outlet_id;

			stmt = conn.createStatement();
			resultSet = stmt.executeQuery(sql);
			if (request != null) {
				sub = "yes".equalsIgnoreCase((String) request.getAttribute("sub"));
			}

			// The first character of the current value picks the condition part. For example,
			// "1#a,b" sets the parameter list to "a,b" and uses the second '#'-separated
			// condition.
			if (param_condition != null && param_condition.indexOf('#') >= 0 && sub) {
				// several param conditions separated by '#'; the current param list comes as <index>#<param list>
				String currentReportValue = CommonReportUtil.getCurrentReportParamList(request, paramList);
				if (currentReportValue == null) {
					throw new Exception("Current Report param list is Null");
				} else {
					paramList = currentReportValue.substring(2);
					int index = Integer.parseInt(currentReportValue.substring(0, 1));
					String[] value = param_condition.split("#");
					param_condition = value[index];
					logger.log(Level.INFO, ("new param_condition=" + param_condition + " [index returns =" + index + "]"));
				}
			}

			while (resultSet.next()) {
				String column = resultSet.getString("MRFF_COLUMN");
				String operator = resultSet.getString("MRFF_OPERATOR");
				String value = resultSet.getString("MRFF_VALUE");
				boolean bAND = resultSet.getBoolean("MRFF_AND");
				boolean bOR = resultSet.getBoolean("MRFF_OR");
				String predicate;
				if ((bAND == false) && (bOR == true)) {
					predicate = "OR";
				} else {
					// AND unless only OR is set
					predicate = "AND";
				}
				// A trailing alias is cut, since an alias cannot appear inside a WHERE condition.
				int iAs = column.indexOf(" AS");
				if (iAs >= 0) {
					column = column.substring(0, iAs);
				}
				if (filter_query == null)
					filter_query = "";
				// Named operators become quoted comparisons; for example, qty "contains" 5 gives "
				// AND qty LIKE '%5%'". Any other operator is inserted as-is with an unquoted
				// value: ">" with 10 gives " AND qty > 10 ".
				if (operator.equalsIgnoreCase("is")) {
					filter_query = filter_query + " " + predicate + " " + column + "= '" + value + "' ";
				} else if (operator.equalsIgnoreCase("isn't")) {
					filter_query = filter_query + " " + predicate + " " + column + "<> '" + value + "' ";
				} else if (operator.equalsIgnoreCase("contains")) {
					filter_query = filter_query + " " + predicate + " " + column + " LIKE '%" + value + "%'";
				} else if (operator.equalsIgnoreCase("doesn't contain")) {
					filter_query = filter_query + " " + predicate + " " + column + " NOT LIKE '%" + value + "%'";
				} else if (operator.equalsIgnoreCase("starts with")) {
					filter_query = filter_query + " " + predicate + " " + column + " LIKE '" + value + "%'";
				} else if (operator.equalsIgnoreCase("ends with")) {
					filter_query = filter_query + " " + predicate + " " + column + " LIKE '%" + value + "'";
				} else {
					filter_query = filter_query + " " + predicate + " " + column + " " + operator + " " + value
							+ " ";
				}

			}
			resultSet.close();
			resultSet = null;

			// A leading "AND " is cut so the clause does not begin with a connector.
			filter_query = CommonReportUtil.getNullCheckedValue(filter_query);
			if (filter_query != null) {
				if (filter_query.startsWith("AND "))
					filter_query = filter_query.substring(4);
			}
		} catch (Exception e) {
			throw e;
		} finally {
			if (resultSet != null)
				resultSet.close();
			if (stmt != null)
				stmt.close();
		}
		if (stmt != null)
			stmt.close();
		boolean bHavingExists = false;
		// Request filters are built only when both a request and columnFields are given. The table
		// is also published as column_details_table.
		if (request != null && columnFields != null) {
			boolean bFilterExists = false;
			boolean bHavingAdded = false;
			StringBuilder filtered_query = new StringBuilder();

			request.setAttribute("column_details_table", columnFields);

			// Hashtable enumeration order is unspecified, so the order of the AND-ed conditions
			// can vary between runs. Conditions that contain aggregates go to HAVING instead.
			Enumeration e = columnFields.keys();
			while (e.hasMoreElements()) {
				String key = (String) e.nextElement();

				XReportField fld = (XReportField) columnFields.get(key);

				if (fld.filter_condition_list != null) {
					// Cutting the _DYNCATLOV suffix changes the XReportField held in columnFields
					// itself, so callers see the shortened name afterwards.
					if (fld.columnName.indexOf("_DYNCATLOV") > 0) {
						fld.columnName = fld.columnName.substring(0, fld.columnName.indexOf("_DYNCATLOV"));
					}
					String filterStr = WebUtil.generateSearchQueryFilter(fld.columnName,
							fld.filter_condition_list, request);
					if (filterStr != null) {
						boolean hasAgg = hasAggregateFunction(filterStr);

						if (hasAgg) {
							if (bHavingAdded == false) {
								bHavingAdded = true;
								hava_condit.append(" HAVING ");
							} else
								hava_condit.append(" AND ");
							hava_condit.append(filterStr);
						} else {
							if (bFilterExists == false) {
								bFilterExists = true;
							} else
								filtered_query.append(" AND ");
							filtered_query.append(filterStr);
						}
					}
				}
			}

			// The date filter is chosen in this order: monthrangefilter_dt, then datetimefilter,
			// then monthrangefilter. It is skipped in date-replace mode, because the dates are
			// already in the SQL text.
			if (date_Filter != null && date_Filter.length() > 0 && !isModifyDate) {
				String[] filterString = null;
				if (has_monthRange_dt) {
					String filter1 = "monthrangefilter_dt";
					filterString = new String[1];
					filterString[0] = filter1;
				} else if (has_time_filter) {
					String filter1 = "datetimefilter";
					filterString = new String[1];
					filterString[0] = filter1;
				} else {
					String filter1 = "monthrangefilter";
					filterString = new String[1];
					filterString[0] = filter1;
				}
				String filterStr = WebUtil.generateSearchQueryFilter(date_Filter,
						filterString, request);
				if (filterStr != null) {
					if (bFilterExists == false) {
						bFilterExists = true;
					} else
						filtered_query.append(" AND ");

					filtered_query.append(filterStr);
				}
			}

			// Retrieving Key column details....
			String query = "select * from MED_REPORT_FIELD where 1 = 1" + retail_outlet_id + " and MRF_REPORT_ID = "
					+ report_id + " and MRF_COLUMN_REMOVED <> 1";

			String auxKeyqry = query
					+ " and (MRF_FILTER = 1 or (MRF_KEYFIELD is not null "
					+ "and MRF_KEYFIELD <> ' ' and MRF_KEYFIELD <> '0' and MRF_KEYFIELD <> 'null'))";

			String sql_aux_key = auxKeyqry + " and MRF_HEADER_ID = 0 ";
			resultSet = DatabaseUtil.getResultSet(conn, sql_aux_key + " order by MRF_POSITION");
			while (resultSet.next()) {
				String keyPath = null;
				keyPath = resultSet.getString("MRF_KEYFIELD");
				// Rows whose key field is one character or shorter are skipped. Each remaining row
				// gets an ajax filter named "common_report_fw_ajax_filter#<column>".
				if (keyPath == null || keyPath.trim().length() <= 1)
					continue;

				String column = resultSet.getString("MRF_COLUMN").trim();

				if (column.indexOf("_DYNCATLOV") > 0) {
					column = column.substring(0, column.indexOf("_DYNCATLOV"));
				}

				String uiFilter = "common_report_fw_ajax_filter";
				String inFunctionName = uiFilter + "#" + column;

				String filtStr = WebUtil.generateSearchQueryFilter(column,
						new String[] { inFunctionName }, request);

				// A RetailOutletId field whose code parameter is "0" adds no filter.
				if ("RetailOutletId".equalsIgnoreCase(resultSet.getString("MRF_TITLE"))
						&& "0".equalsIgnoreCase(request.getParameter(resultSet.getString("MRF_COLUMN") + "_code"))) {
					filtStr = null;
				}

				if (filtStr != null) {
					if (bFilterExists == false) {
						bFilterExists = true;
					} else
						filtered_query.append(" AND ");

					filtered_query.append(filtStr);
				}
			}
			resultSet.close();

			// Filter-table conditions and request conditions are combined as "(rows) AND (request
			// filters)".
			if (bFilterExists) {
				if (filter_query != null && filter_query.trim().length() > 0) {
					filter_query = "(" + filter_query + ") AND (" + filtered_query.toString() + ")";
				} else
					filter_query = filtered_query.toString();
			}
		}

		// In the callers shown, a context is created only when there is a request, so request is
		// not null here. The parameter condition is used only for base reports ("isBaseReport" set
		// to "true") or sub reports.
		if (wm != null) {
			String isBaseReport = (String) request.getAttribute("isBaseReport");
			boolean isNeedToAddParamList = false;
			if ("true".equalsIgnoreCase(isBaseReport) || sub)
				isNeedToAddParamList = true;

			String temp_key = null;
			String url_filter = null;

			if (param_condition != null && isNeedToAddParamList) {
				url_filter = WmUtil.evaluateAsString(wm, wm_context, param_condition);
			}
			String end_char = "";
			// Among the ';'-separated parts, the last one that does not end in '=' is kept. For
			// example, "a=;b=5;c=" gives "b=5", and a part ending in '=' counts as unfilled.
			if (url_filter != null && url_filter.length() > 1 && isNeedToAddParamList) {
				if (url_filter.indexOf(';') >= 0) {
					String[] val = url_filter.split(";");
					for (int i = 0; i < val.length; i++) {
						if (val[i].substring(val[i].length() - 1).indexOf('=') < 0) {
							temp_key = val[i];
						}
					}
					// the last part that does not end with '=' is used
					if (temp_key != null)
						url_filter = temp_key;
				}
				end_char = url_filter.substring(url_filter.length() - 1);
			}

			if (url_filter != null && url_filter.length() > 1) {

				// A condition that still ends in '=' is left out, because its value was empty.
				if (end_char.indexOf('=') < 0) {

					boolean hasAgg = hasAggregateFunction(url_filter);

					if (hasAgg) {
						hava_condit.append(hava_condit.length() == 0 ? " HAVING " : " AND ");
						bHavingExists = true;
						hava_condit.append(url_filter);
					} else {
						// A null clause becomes " " before the condition is added. An existing
						// non-blank clause gets " AND " first.
						if (filter_query == null)
							filter_query = " ";
						else if (filter_query.trim().length() > 1)
							filter_query = filter_query + " AND ";
						try {
							// the parameter values are still encoded: double their quotes (and on MySQL backslashes) so each stays inside its literal
							String escaped = url_filter.replace("%27", "%27%27");
							url_filter = URLDecoder.decode(ConnectionUtil.databaseType == 0 ? escaped.replace("%5C", "%5C%5C") : escaped, "UTF-8");
						} catch (Exception e) {
							logger.log(Level.INFO, "Exception", e);
						}
						filter_query += url_filter;
					}
				}
			}
		} else {
			logger.log(Level.INFO, ("param_list value is '" + paramList + "'. Not taken for filter...."));
		}

		StringBuilder retFilter = new StringBuilder(250);
		retFilter.setLength(0);
		// auto enable filter for return view columns...
		if (request != null) {
			// When "retview_col_filter" is "true", a Vector of Vectors of column expressions
			// becomes "( a <> 0 OR b <> 0 )". It goes to HAVING if it contains an aggregate.
			if ("true".equals(request.getAttribute("retview_col_filter"))) {
				Vector cols = (Vector) request.getAttribute("ret_view_columns");

				if (cols != null && cols.size() > 0) {
					for (int row = 0; row < cols.size(); row++) {
						Vector values = (Vector) cols.get(row);
						for (int col = 0; col < values.size(); col++) {
							if (retFilter.length() > 0)
								retFilter.append(" OR ");
							retFilter.append((String) values.get(col)).append(" <> 0 ");
						}
					}
				}
			}
		}
		if (retFilter.length() > 0) {
			String temp = retFilter.toString();
			retFilter.setLength(0);
			retFilter.append("( ").append(temp).append(" )");
			if (hasAggregateFunction(retFilter.toString())) {
				if (hava_condit.length() == 0) {
					hava_condit.append(" HAVING ");
				} else {
					hava_condit.append(" AND ");
				}
				hava_condit.append(retFilter);
			} else {
				if (filter_query == null)
					filter_query = " ";
				else if (filter_query.trim().length() > 1)
					filter_query = filter_query + " AND ";

				filter_query = filter_query + retFilter.toString();
			}
		}
		String[] finalStr = new String[2];
		finalStr[0] = filter_query;
		finalStr[1] = hava_condit.toString();
		return finalStr;
	}

	/**
	 * The outlet comes from the low_version_outlet attribute, or is "" when that attribute is
	 * absent.
	 */
	public static String getSummaryQuery(Connection conn, int query_id, Hashtable columnFields,
			HttpServletRequest request) throws Exception {

		String retail_outlet_id = "";
		if (request != null) {
			retail_outlet_id = (String) request.getAttribute("low_version_outlet");
		}
		if (retail_outlet_id == null)
			retail_outlet_id = "";

		return getSummaryQuery(conn, query_id, columnFields, request, retail_outlet_id);
	}

	/**
	 * Builds a totals query for total or formula fields of types N and P. With a request and a
	 * non-empty "mainQuery", it wraps that query through buildSumOverQuery. Otherwise it builds a
	 * stand-alone aggregate query from the base row and, if that query groups, wraps it again.
	 * Returns null when no field qualifies.
	 */
	public static String getSummaryQuery(Connection conn, int query_id, Hashtable columnFields,
			HttpServletRequest request, String retail_outlet_id) throws Exception {
		String query = null;

		Statement statementSum = null;
		ResultSet resultSetSum = null;
		ResultSet resultSet = null;
		Statement stmt1 = null;
		ResultSet resultSet2 = null;
		ResultSet rsWhere = null;
		StringBuilder final_Query = new StringBuilder(512);
		StringBuilder titleName = new StringBuilder(512);
		ArrayList<String> titleTypes = new ArrayList<String>();

		boolean sub = false;

		if (request != null) {
			sub = "yes".equalsIgnoreCase((String) request.getAttribute("sub"));
		}

		WM wm = null;
		Context context = null;
		String outletFilter = CommonReportUtil.getLowerVersionOutletFilter(retail_outlet_id);

		try {
			StringBuilder buf = new StringBuilder(225);
			buf.append("select MRF_COLUMN, MRF_TITLE, MRF_FORMULA_COND,MRF_TYPE from med_report_field where 1 = 1 ");
			buf.append(outletFilter);
			buf.append(" and MRF_REPORT_ID = ").append(query_id);
			buf.append(" and (MRF_TOTAL = 1 or MRF_FORMULA_COND is not null) and MRF_TYPE in ( 'N', 'P') ");
			buf.append(" and MRF_SELECTED_FIELD = 1 and MRF_COLUMN_REMOVED <> 1 and MRF_FILTER <> 1");
			buf.append(" and MRF_HEADER_ID = 0 ");
			buf.append(" order by MRF_POSITION");
			query = buf.toString();
			final_Query.setLength(0);
			if (request != null) {
				// With a request, the "mainQuery" attribute that getQuery stores is expected, and
				// its length decides which route is taken.
				StringBuilder QueryFromFW = (StringBuilder) request.getAttribute("mainQuery");
				boolean bQueryFromFW = QueryFromFW.length() != 0;
				if (bQueryFromFW) {
					return buildSumOverQuery(request, conn, query, QueryFromFW);
				}
			}

			String sql_text = "select * from med_report_base where MRB_ID =" + query_id + " " + outletFilter;
			Statement stmt2 = conn.createStatement();
			resultSet2 = stmt2.executeQuery(sql_text);
			// The result of next() is not tested. When no base row exists, the following getString
			// fails, and that exception is logged and rethrown.
			resultSet2.next();

			sql_text = resultSet2.getString("MRB_SQL");

			String group_text = resultSet2.getString("MRB_GROUP");

			String where_text = resultSet2.getString("MRB_WHERE");

			String inv_type = resultSet2.getString("MRB_INV_TYPE");

			String param_list = resultSet2.getString("MRB_PARAM_LIST");

			String param_checkList = resultSet2.getString("MRB_PARAM_CHECK_LIST");

			String param_condition = resultSet2.getString("MRB_PARAM_CONDITION");

			String mydate_filter = null;

			if (request != null) {
				if ("0".equalsIgnoreCase((String) request.getAttribute("procedure_arg")) && !sub)
					mydate_filter = resultSet2.getString("MRB_DATE_FILTER");
			}
			String order_by = null;

			if (!sub)
				order_by = resultSet2.getString("MRB_FILTER_LIST");

			boolean isModifyDate = resultSet2.getString("MRB_DATE_REPLACE") != null
					&& resultSet2.getString("MRB_DATE_REPLACE").trim().endsWith("1");

			resultSet2.close();
			boolean processParams = false;
			String orginal_param_list = null;
			if (param_list != null && param_list.trim().length() > 0) {
				orginal_param_list = param_list;
			}

			// Unlike getQuery, the '#' parameter list is narrowed here even when the report is not
			// a sub report.
			if (param_list != null && param_list.indexOf('#') >= 0) {
				String currentReportValue = CommonReportUtil.getCurrentReportParamList(request, param_list);
				if (currentReportValue != null) {
					param_list = currentReportValue.substring(2);
				}
			}

			if (param_list != null && !"".equals(param_list)) {
				processParams = true;
			} else if (param_checkList != null && !"".equals(param_checkList)) {
				processParams = true;
			}

			if (!sub && (mydate_filter == null || mydate_filter.length() <= 0)) {
				mydate_filter = getSpecialDateFilterFromMrfReportField(conn, query_id, retail_outlet_id);
			}

			if (request != null && processParams) {

				wm = new WM();
				context = buildWmContext(wm, request, param_list, param_checkList, false);
			}

			boolean isQuery = false;
			if ("Query".equalsIgnoreCase(group_text)) {
				isQuery = true;
			}
			statementSum = conn.createStatement();
			resultSetSum = statementSum.executeQuery(query);

			if (!isQuery)
				final_Query.append("SELECT ");

			boolean fieldFound = false;
			titleName.setLength(0);
			while (resultSetSum.next()) {
				String column = resultSetSum.getString("MRF_COLUMN");
				String title = resultSetSum.getString("MRF_TITLE");
				String aliasTitle = null;

				if (wm != null) {
					column = WmUtil.evaluateAsString(wm, context, column);
				}

				// Keywords are upper-cased so the checks below can use fixed spellings. The
				// patterns also match the same letters inside longer names; for example, case_no
				// becomes CASE_no.
				column = column.replaceAll(" [cC][oO][uU][nN][tT]", "COUNT");

				column = column.replaceAll("[sS][eE][lL][eE][cC][tT]", "SELECT");
				column = column.replaceAll("[iI][sS][nN][uU][lL][lL]", "ISNULL");
				column = column.replaceAll("[iI][fF][nN][uU][lL][lL]", "IFNULL");
				column = column.replaceAll("[sS][uU][mM]", "SUM");
				column = column.replaceAll("[cC][aA][sS][eE]", "CASE");
				column = column.replaceAll("[aA][vV][gG]", "AVG");
				column = column.replaceAll("[mM][aA][xX]", "MAX");

				// Sub-selects, COUNT, AVG, MAX and plain numbers are left out of the totals. A
				// quoted title alias is made for expressions that contain a space, +, *, -, "(" or
				// a dot.
				if (column.replaceAll("[sS][eE][lL][eE][cC][tT]", "SELECT").indexOf("SELECT ") < 0
						&& column.indexOf("SELECT(") < 0 && column.indexOf("COUNT(") < 0
						&& column.indexOf("count(") < 0 && column.indexOf("AVG(") < 0 && column.indexOf("MAX") < 0
						&& !column.matches("[0-9]+")) {
					if (column.indexOf(' ') > 0 || column.indexOf('+') > 0 || column.indexOf('*') > 0
							|| column.indexOf('-') > 0) {
						aliasTitle = "\"" + title + "\"";
					} else if (column.indexOf('(') >= 0) {
						aliasTitle = "\"" + title + "\"";
					} else if (column.indexOf('.') > 0) {
						aliasTitle = "\"" + title + "\"";
					}
				} else
					continue;

				String col = column.trim();
				col = col.replaceAll("[sS][uU][mM]", "SUM");
				col = col.replaceAll("[iI][sS][nN][uU][lL][lL]", "ISNULL");
				col = col.replaceAll("[cC][aA][sS][eE]", "CASE");
				col = col.replaceAll("[cC][oO][uU][nN][tT]", "COUNT");
				col = col.replaceAll("[iI][fF][nN][uU][lL][lL]", "IFNULL");
				// Spaces in the alias become "__" so the alias stays one token; the outer wrapper
				// turns them back into spaces. "Net Amount" becomes "Net__Amount" inside its
				// quotes.
				if (aliasTitle != null)
					aliasTitle = aliasTitle.trim().replaceAll(" ", "__");

				if ((column.startsWith("SUM(") || col.startsWith("SUM(") || column.startsWith("SUM (")
						|| col.startsWith("SUM ("))
						|| (column.startsWith("COUNT(") || col.startsWith("COUNT(")
								|| column.startsWith("(SUM") || col.startsWith("(SUM"))
						|| column.startsWith("IFNULL(") || col.startsWith("IFNULL")) {
					// For an expression containing '/', inner SUM words are blanked and the whole
					// expression is wrapped once. "SUM(a)/SUM(b)" becomes "SUM( (a)/ (b))".
					if (column.indexOf('/') > 0) {
						column = column.replaceAll("SUM", " ");
						column = "SUM(" + column + ")";
					}
					final_Query.append(column + " ");

					if (aliasTitle != null)
						final_Query.append(" AS " + aliasTitle);
				} else {
					// Plain expressions are wrapped in SUM. The alias defaults to the column text
					// itself when no quoted title was made.
					if (aliasTitle == null) {
						aliasTitle = column;
					}
					if (column.contains("CASE") || column.indexOf("SUM(") > 0) {
						column = column.replaceAll("SUM", " ");
					}
					final_Query.append("SUM(" + column + ") " + " AS " + aliasTitle + " ");
				}

				final_Query.append(",");

				fieldFound = true;
				if (titleName.length() != 0)
					titleName.append(",");
				titleName.append(aliasTitle);
				titleTypes.add(resultSetSum.getString("MRF_TYPE"));
			}

			if (!fieldFound)
				return null;

			// This removes the trailing comma left after the last column.
			final_Query.setLength((final_Query.length() - 1));
			final_Query.append(" ");

			// Only the text before the first "UNION" is kept, so only the first branch is
			// totalled.
			if (sql_text.indexOf("UNION") > 0)
				sql_text = sql_text.substring(0, sql_text.indexOf("UNION"));

			if (sql_text != null) {
				if (request != null && wm != null) {
					String sql_text_wm = WmUtil.evaluateAsString(wm, context, sql_text);
					if (sql_text_wm != null)
						sql_text = sql_text_wm;
				}

				final_Query.append(sql_text);
			}
			boolean isCategoryReport = false;
			isCategoryReport = CommonReportUtil.checkCategoryReport(conn, query_id, outletFilter);
			if (isCategoryReport) {
				String catQueryString = null;
				if (request != null) {
					catQueryString = (String) request.getAttribute("catQuery");
				} else {
					catQueryString = getCategoryJoinQueryString(request, conn, query_id, outletFilter);
				}

				if (catQueryString != null) {
					final_Query.append(" ");
					final_Query.append(catQueryString);
				}
			}

			if (where_text != null && where_text.length() > 1) {
				final_Query.append(" WHERE ");
				final_Query.append(where_text);
			}

			if ((orginal_param_list != null) && orginal_param_list.trim().length() > 0) {
				param_list = orginal_param_list;
			}

			boolean time_filter = false;
			boolean has_monthRange_dt = false;
			if (order_by != null && mydate_filter != null) {
				if (order_by.indexOf("monthrangefilter_dt") >= 0) {
					has_monthRange_dt = true;
				} else if (order_by.indexOf("datetimefilter") >= 0) {
					time_filter = true;
				}
			}
			String[] conditionString = buildFilterClauses(conn, query_id, request, columnFields, param_list,
					param_condition, mydate_filter, has_monthRange_dt, time_filter, wm, context, outletFilter,
					isModifyDate);
			String filter_query = conditionString[0];
			String having_condit = conditionString[1];

			boolean where_already_added = false;
			if (final_Query.toString().contains("WHERE")) {
				where_already_added = true;
			}

			// Here the type column is compared with the constant 1, whereas getQuery uses
			// REPORT_ACC_TYPE_VALUE.
			if (inv_type != null && inv_type.length() > 0) {
				if (!where_already_added) {
					final_Query.append(" WHERE ");
					where_already_added = true;
				} else
					final_Query.append(" AND ");

				final_Query.append(inv_type + " = 1 ");
			}

			if (filter_query != null && filter_query.trim().length() > 0) {
				if (where_already_added == false)
					final_Query.append(" WHERE ");
				else
					final_Query.append(" AND ");
				final_Query.append(filter_query);
			}

			if (final_Query.toString().endsWith(" AND ")) {
				final_Query.setLength(final_Query.length() - 5);
			}

			int count1 = 0;
			StringBuilder groupByColumns = new StringBuilder("");
			// Unlike getQuery, group columns are joined directly with commas and are not filtered
			// by the selected or removed flags.
			String sql3 = "SELECT MRF_COLUMN from med_report_field   where 1=1 " + outletFilter
					+ " and  mrf_report_id=" + query_id + " and mrf_groupby <>0 " + " and MRF_HEADER_ID = 0 "
					+ " order by mrf_groupby ";
			stmt1 = conn.createStatement();
			resultSet = stmt1.executeQuery(sql3);
			while (resultSet.next()) {
				String grp_field = resultSet.getString("MRF_COLUMN");
				int index = grp_field.lastIndexOf(" AS");
				if (index >= 0) {
					String subName = grp_field.substring(index);
					if (!subName.contains("(")) {
						grp_field = grp_field.substring(0, index);
					}
				}
				if (count1 > 0)
					groupByColumns.append(",");
				groupByColumns.append(grp_field);
				count1++;
			}
			resultSet.close();
			resultSet = null;

			if (groupByColumns.length() > 0) {
				String groupBy = null;
				if (wm != null) {
					groupBy = WmUtil.evaluateAsString(wm, context, groupByColumns.toString());
				} else {
					groupBy = groupByColumns.toString();
				}
				final_Query.append(" GROUP BY " + groupBy);
			}

			if (having_condit != null && having_condit.trim().length() > 0) {
				// The having text from buildFilterClauses normally already starts with " HAVING ";
				// the keyword is added only if it is missing.
				if (!having_condit.contains("HAVING"))
					final_Query.append(" HAVING ");
				final_Query.append(having_condit);
			}
			String having = "";
			String sql_having = "select Mrb_Having from Med_Report_base where mrb_id=" + query_id + " "
					+ outletFilter;
			rsWhere = DatabaseUtil.getResultSet(conn, sql_having);
			String combined_having = null;
			if (rsWhere.next()) {
				String andCondt = rsWhere.getString("Mrb_Having");
				if (andCondt != null && !"".equals(andCondt.trim())) {
					combined_having = andCondt;
				}
			}
			rsWhere.close();
			rsWhere = null;
			if (combined_having != null) {
				// The base HAVING is joined with AND when " HAVING " already appears anywhere in
				// the statement.
				if (final_Query.indexOf(" HAVING ") > 0) {
					having = having + " AND " + combined_having;
				} else
					having = having + " HAVING " + combined_having;
			}
			final_Query.append(having);
		} catch (Exception e) {
			logger.log(Level.INFO, "Exception", e);
			throw e;
		} finally {
			if (resultSetSum != null)
				try {
					resultSetSum.close();
				} catch (Exception e) {
					logger.log(Level.INFO, "Exception", e);
				}
			if (statementSum != null)
				try {
					statementSum.close();
				} catch (Exception e) {
					logger.log(Level.INFO, "Exception", e);
				}
			if (rsWhere != null)
				try {
					rsWhere.close();
				} catch (Exception e) {
					logger.log(Level.INFO, "Exception", e);
				}
			if (resultSet2 != null)
				try {
					resultSet2.close();
				} catch (Exception e) {
					logger.log(Level.INFO, "Exception", e);
				}
			if (resultSet != null)
				try {
					resultSet.close();
				} catch (Exception e) {
					logger.log(Level.INFO, "Exception", e);
				}
			if (stmt1 != null)
				try {
					stmt1.close();
				} catch (Exception e) {
					logger.log(Level.INFO, "Exception", e);
				}
		}
		if (resultSetSum != null) {
			try {
				resultSetSum.close();
				resultSetSum = null;
			} catch (Exception e) {
				logger.log(Level.INFO, "Exception", e);
			}
		}
		if (statementSum != null)
			try {
				statementSum.close();
			} catch (Exception e) {
				logger.log(Level.INFO, "Exception", e);
			}
		if (stmt1 != null)
			try {
				stmt1.close();
			} catch (Exception e) {
				logger.log(Level.INFO, "Exception", e);
			}

		StringBuilder finalSumQuery = new StringBuilder(512);
		finalSumQuery.setLength(0);

		// A grouped query is summed over its groups: SELECT SUM(alias) AS title ... FROM (grouped)
		// SUB, with AVG for type P. titleTypes lines up with titleNames because each kept field
		// adds one entry to both.
		if (final_Query.indexOf(" GROUP BY ") > 0) {
			if (titleName.length() > 0) {
				logger.log(Level.INFO, ("Titles used for Inner Query: " + titleName.toString()));

				String[] titleNames = titleName.toString().split(",");
				for (int i = 0; i < titleNames.length; i++) {
					String title = titleNames[i].replaceAll("__", " ");
					if (finalSumQuery.length() == 0)
						finalSumQuery.append("SELECT ");
					if (i < titleTypes.size() && "P".equalsIgnoreCase(titleTypes.get(i))) {
						finalSumQuery.append("AVG(");
					} else {
						finalSumQuery.append("SUM(");
					}
					// On type 0 the inner reference loses its quotes, while the alias keeps them.
					// "\"Net__Amount\"" gives SUM(Net__Amount) AS "Net Amount".
					if (ConnectionUtil.databaseType == 0) {
						if (titleNames[i].indexOf('"') >= 0)
							titleNames[i] = titleNames[i].replaceAll("\"", "");
					}
					finalSumQuery.append(titleNames[i]);
					finalSumQuery.append(") AS ").append(title).append(", ");
				}
				finalSumQuery.setLength((finalSumQuery.length() - 2));
				finalSumQuery.append(" FROM (");
				finalSumQuery.append(final_Query.toString());
				finalSumQuery.append(") SUB");
			}
		}

		if (finalSumQuery.length() > 0) {
			final_Query.setLength(0);
			final_Query.append(finalSumQuery.toString());
		}

		return final_Query.toString();
	}

	/**
	 * Returns the MRF_COLUMN texts of the total fields as a comma list in position order, or null
	 * when there are none. The outlet is restricted only when the request carries
	 * low_version_outlet.
	 */
	public static String getSumQuery(Connection conn, int query_id, String fieldName, String col_alias)
			throws Exception {
		return getSumQuery(conn, query_id, fieldName, col_alias, null);
	}

	public static String getSumQuery(Connection conn, int query_id, String fieldName, String col_alias,
			HttpServletRequest request) throws Exception {
		Statement stmt = null;
		ResultSet resultSet = null;

		try {
			String sql = "select * from med_report_field where MRF_REPORT_ID ="
					+ query_id + " AND MRF_TOTAL=1 and MRF_HEADER_ID = 0 ";

			if (request != null && request.getAttribute("low_version_outlet") != null)
				sql = sql + " AND RETAIL_OUTLET_ID = " + (String) request.getAttribute("low_version_outlet");

			sql = sql + " ORDER BY MRF_POSITION ";
			stmt = conn.createStatement();
			resultSet = stmt.executeQuery(sql);

			StringBuilder selectStr = new StringBuilder();

			boolean fieldFound = false;

			while (resultSet.next()) {
				selectStr.append(resultSet.getString("MRF_COLUMN"));
				selectStr.append(",");
				fieldFound = true;
			}

			if (fieldFound == false)
				return null;

			selectStr.setLength((selectStr.length() - 1));
			return selectStr.toString();
		} catch (Exception e) {
			logger.log(Level.INFO, "Exception", e);
			throw e;
		} finally {
			if (resultSet != null)
				try {
					resultSet.close();
				} catch (Exception e) {
					logger.log(Level.INFO, "Exception", e);
				}
			if (stmt != null)
				try {
					stmt.close();
				} catch (Exception e) {
					logger.log(Level.INFO, "Exception", e);
				}
		}
	}

	/**
	 * Each param_list name takes the request parameter, else the request attribute, else "",
	 * URL-encoded. Check-list names try the session attribute, then the parameter, then the
	 * attribute; "baseProduct" comes from ConnectionUtil. The "parammap" (param list only) and
	 * "export_param_map" (both lists) attributes are published only when isNeedHashtableAndMap is
	 * true.
	 */
	private static Context buildWmContext(WebMacro wm, HttpServletRequest request, String param_list,
			String param_checkList, boolean isNeedHashtableAndMap) {
		HashMap map = null;
		Hashtable htblParam = null;
		if (isNeedHashtableAndMap) {
			htblParam = new Hashtable();
			map = new HashMap();
		}
		Context wm_context = wm.getContext();
		if (param_list != null) {
			String[] params = param_list.split(",");

			for (int i = 0; i < params.length; i++) {
				String param = params[i];
				String value = request.getParameter(param);
				if (value == null || "".equals(value.trim()) || !(value.trim().length() >= 0)) {
					value = (String) request.getAttribute(param);
				}
				if (value == null || "".equals(value.trim()) || !(value.trim().length() >= 0)) {
					value = "";
				}
				try {
					// Values enter the context URL-encoded; for example, "a b" becomes "a+b".
					// buildFilterClauses decodes the evaluated condition again after doubling the
					// quotes.
					value = URLEncoder.encode(value, "UTF-8");
				} catch (Exception e) {
					logger.log(Level.INFO, "Exception", e);
				}
				if (debug)
					logger.log(Level.INFO, ("param_list -- -- wm_context.put(\"" + param + "\", \"" + value + "\")"));
				wm_context.put(param, value);
				if (htblParam != null) {
					htblParam.put(param, value);
				}
				if (map != null) {
					map.put(param, value);
				}
			}
		}

		if (param_checkList != null) {
			String[] checkParams = param_checkList.split(",");
			HttpSession session = request.getSession();

			for (int i = 0; i < checkParams.length; i++) {
				String param = checkParams[i];
				String value = null;
				if ("baseProduct".equalsIgnoreCase(param)) {
					value = ConnectionUtil.baseProduct;
				} else {

					String sessionValue = null;
					if (session != null) {
						sessionValue = (String) session.getAttribute(param);
					}
					value = (sessionValue != null) ? sessionValue : request.getParameter(param);
				}

				if (value == null || "".equals(value.trim()) || !(value.trim().length() >= 0)) {
					value = (String) request.getAttribute(param);
				}
				if (value == null || "".equals(value.trim()) || !(value.trim().length() >= 0)) {
					value = "";
				}
				try {
					// A fromdate or todate value longer than 10 characters, made only of word
					// characters, spaces, ':', '.', '/' and '-', is kept raw. Every other value is
					// URL-encoded.
					if (value.trim().length() > 10
							&& ("fromdate".equalsIgnoreCase(param) || "todate".equalsIgnoreCase(param))
							&& value.matches("[\\w :./-]+")) {
					} else {
						value = URLEncoder.encode(value, "UTF-8");
					}
				} catch (Exception e) {
					logger.log(Level.INFO, "Exception", e);
				}
				if (debug)
					logger.log(Level.INFO, ("Param_check_list -- wm_context.put(\"" + param + "\", \"" + value + "\")"));
				wm_context.put(param, value);

				if (map != null) {
					map.put(param, value);
				}
			}
		}
		if (htblParam != null) {
			request.setAttribute("parammap", htblParam);
		}
		if (map != null) {
			request.setAttribute("export_param_map", map);
		}
		return wm_context;
	}

	/**
	 * Returns the first selected, non-removed date-type filter field that has no key field, in
	 * position order. If there is none, it returns the first date column also listed in the filter
	 * table. Returns null when nothing matches or an error is logged.
	 */
	public static String getSpecialDateFilterFromMrfReportField(Connection conn, int query_id,
			String retail_outlet_id) {
		ResultSet rsFilterReportField = null;
		String fieldColumn = null;
		boolean isColumnAvailable = false;

		try {
			String outletFilter = CommonReportUtil.getLowerVersionOutletFilter(retail_outlet_id);
			String MultiOutlet = "";
			String MultiOutletAND = "";
			if (retail_outlet_id != null && retail_outlet_id.trim().length() > 0) {
				// The explicit outlet conditions apply only to the fallback join query. The first
				// query uses the fragment from CommonReportUtil.
				MultiOutlet = " and mrf.RETAIL_OUTLET_ID = " + retail_outlet_id;
				MultiOutletAND = " and mrf.RETAIL_OUTLET_ID = mrff.RETAIL_OUTLET_ID ";
			}
			String sql = "SELECT * from med_report_field  where mrf_report_id=" + query_id + " " + outletFilter
					+ " and mrf_filter=1  and ( mrf_keyfield is null or mrf_keyfield=''" + " or mrf_keyfield='0') "
					+ " and mrf_type='D' and (MRF_SELECTED_FIELD = 1 and MRF_COLUMN_REMOVED <> 1)"
					+ " and MRF_HEADER_ID = 0  ORDER BY mrf_position ";

			rsFilterReportField = DatabaseUtil.getResultSet(conn, sql);
			if (rsFilterReportField.next()) {
				fieldColumn = rsFilterReportField.getString("MRF_COLUMN");
				if (CommonReportUtil.getNullCheckedValue(fieldColumn) != null)
					isColumnAvailable = true;
			}
			rsFilterReportField.close();
			rsFilterReportField = null;

			if (!isColumnAvailable) {
				rsFilterReportField = DatabaseUtil
						.getResultSet(
								conn,
								"select mrf_column from med_report_field mrf inner join med_report_field_filter mrff "
										+ "on mrf_report_id = mrff_report_id and mrf_column = mrff_column "
										+ MultiOutletAND + "where mrf_report_id = "
										+ query_id + " and mrf_type = 'D'" + MultiOutlet
										+ " and MRF_HEADER_ID = 0 ");
				if (rsFilterReportField.next()) {
					fieldColumn = rsFilterReportField.getString("MRF_COLUMN");
				}

				rsFilterReportField.close();
				rsFilterReportField = null;
			}
		} catch (Exception e) {
			logger.log(Level.INFO, "Exception", e);
		} finally {
			if (rsFilterReportField != null) {
				try {
					rsFilterReportField.close();
				} catch (Exception e2) {
					logger.log(Level.INFO, "Exception", e2);
				}
			}
		}
		return fieldColumn;
	}

	/**
	 * Returns the column whose filter condition is exactly 'daterangefilter', or null when there
	 * is none or an error occurs. The outlet argument is replaced by its filter fragment before
	 * use.
	 */
	public static String getDateRange(Connection conn, int query_id, String retail_outlet_id) {
		ResultSet rsFilterReportField = null;
		String dateFilterColumn = null;

		try {
			retail_outlet_id = CommonReportUtil.getLowerVersionOutletFilter(retail_outlet_id);
			String sql = "SELECT MRF_COLUMN from med_report_field  where mrf_report_id=" + query_id + " "
					+ retail_outlet_id + " and mrf_filter_condition='daterangefilter' ";

			rsFilterReportField = DatabaseUtil.getResultSet(conn, sql);
			if (rsFilterReportField.next()) {
				dateFilterColumn = rsFilterReportField.getString("MRF_COLUMN");
			}
			rsFilterReportField.close();
			rsFilterReportField = null;

		} catch (Exception e) {
			logger.log(Level.INFO, "Exception", e);
		} finally {
			if (rsFilterReportField != null) {
				try {
					rsFilterReportField.close();
				} catch (Exception e2) {
					logger.log(Level.INFO, "Exception", e2);
				}
			}
		}
		return dateFilterColumn;
	}

	public static boolean isColumnsAvaiable(Connection conn, int query_id) {
		return isColumnsAvaiable(conn, query_id, "");
	}

	/**
	 * outletId is appended verbatim after "where 1=1 ", so it must be a SQL fragment rather than a
	 * bare id. Returns true when any visible select field exists, and also returns true after a
	 * logged exception.
	 */
	public static boolean isColumnsAvaiable(Connection conn, int query_id, String outletId) {
		ResultSet report_field = null;
		try {
			String MultiOutlet = CommonReportUtil.getNullCheckedValue(outletId);
			if (MultiOutlet == null)
				MultiOutlet = "";

			String sql1 = "select count('X') COLUMNCOUNT from MED_REPORT_FIELD"
					+ " where 1=1 "
					+ MultiOutlet
					+ " and MRF_REPORT_ID = "
					+ query_id
					+ " and MRF_SELECTED_FIELD = 1 and MRF_COLUMN_REMOVED <> 1"
					+ " and MRF_FILTER <> 1 and MRF_HEADER_ID = 0";

			report_field = DatabaseUtil.getResultSet(conn, sql1);

			int count = 0;

			if (report_field.next()) {
				count = report_field.getInt("COLUMNCOUNT");
			}

			report_field.close();
			report_field = null;

			if (count > 0)
				return true;

			return false;
		} catch (Exception e) {
			logger.log(Level.INFO, "Exception", e);
		} finally {
			if (report_field != null) {
				try {
					report_field.close();
				} catch (Exception e2) {
					logger.log(Level.INFO, "Exception", e2);
				}
			}
		}

		return true;
	}

	/**
	 * Detects SUM, MAX, MIN or AVG in any case, followed by "(" or by one space and "(". The match
	 * also fires inside longer names, and COUNT is not among the checks, so a COUNT condition
	 * stays in WHERE.
	 */
	private static boolean hasAggregateFunction(String str) {
		str = str.replaceAll("[sS][uU][mM]", "SUM");
		str = str.replaceAll("[mM][aA][xX]", "MAX");
		str = str.replaceAll("[mM][iI][nN]", "MIN");
		str = str.replaceAll("[aA][vV][gG]", "AVG");
		boolean hasAgg = false;
		if (str.contains("SUM(") || str.contains("SUM ("))
			hasAgg = true;
		else if (str.contains("MAX(") || str.contains("MAX ("))
			hasAgg = true;
		else if (str.contains("MIN(") || str.contains("MIN ("))
			hasAgg = true;
		else if (str.contains("AVG(") || str.contains("AVG ("))
			hasAgg = true;
		else
			hasAgg = false;
		return hasAgg;
	}

	/**
	 * Opens its own connection and loops over every MRB_ID between the optional bounds, building
	 * the main and summary SQL without a request. A failed main build skips that report. A failed
	 * summary build reaches the outer catch, which ends the loop.
	 */
	public static void testQueries(boolean execute_query, String start_id, String end_id) {
		Connection conn = null;
		ResultSet report_list = null;
		ResultSet rsPrintTotal = null;
		ResultSet rsPrint = null;
		ResultSet rsSum = null;
		try {
			conn = DatabaseUtil.getConnection();
			String sql_list = "SELECT  MRB_ID from med_report_base";
			String condition = "";
			if (start_id != null) {
				condition = " MRB_ID>=" + start_id + " ";
			}
			if (end_id != null) {
				if (condition.length() > 0)
					condition += " AND ";
				condition += " MRB_ID<=" + end_id + " ";
			}

			if (condition.length() > 0)
				sql_list += " WHERE " + condition;

			sql_list += " order by MRB_ID ";

			report_list = DatabaseUtil.getResultSet(conn, sql_list);
			String query = null;
			boolean found = false;
			while (report_list.next()) {
				found = true;
				int query_id = report_list.getInt("MRB_ID");

				long start_time = System.currentTimeMillis();

				try {
					query = getQuery(conn, query_id);
				} catch (Exception e) {
					logger.log(Level.INFO, "Exception", e);
					continue;
				}

				if (debug) {
					logger.log(Level.INFO, ("Query (" + query_id + ") =" + query));
					logger.log(Level.INFO, ("******* QUERY ID=" + query_id + " *****************"));
				}

				if (execute_query) {
					try {
						rsPrint = DatabaseUtil.getResultSet(conn, query, 25);
					} catch (Exception e) {
						logger.log(Level.INFO, "Exception", e);
						e.printStackTrace(System.out);
					} finally {
						if (rsPrint != null) {
							rsPrint.close();
							rsPrint = null;
						}
					}

					// On type 2, the total-row-count query from ConnectionUtil is also executed.
					if (ConnectionUtil.databaseType == 2) {
						try {
							rsPrintTotal = DatabaseUtil
									.getResultSet(conn, ConnectionUtil.getTotalRowsCountQuery(query));
						} catch (Exception e) {
							logger.log(Level.INFO, "Exception", e);
						} finally {
							if (rsPrintTotal != null) {
								rsPrintTotal.close();
								rsPrintTotal = null;
							}
						}
					}
				}

				String query_sum = getSummaryQuery(conn, query_id, null, null);
				if (debug) {
					logger.log(Level.INFO, ("Sum Query (" + query_id + ") =" + query_sum));
				}
				if (execute_query && query_sum != null) {
					try {
						rsSum = DatabaseUtil.getResultSet(conn, query_sum);
					} catch (Exception e) {
						logger.log(Level.INFO, "Exception", e);
						e.printStackTrace(System.out);
					} finally {
						if (rsSum != null) {
							rsSum.close();
							rsSum = null;
						}
					}
				}

				long end_time = System.currentTimeMillis();
				end_time = end_time - start_time;

				if (debug) {
					logger.log(Level.INFO, ("REPORT: id = " + query_id + " took " + end_time + " ms."));
				}

			}

			// The message names only start_id, even when a range was given.
			if (found == false)
				logger.log(Level.INFO, ("ERROR: Report id " + start_id + " not found."));

		} catch (Exception e) {
			logger.log(Level.INFO, "Exception", e);
		} finally {
			if (rsPrintTotal != null) {
				try {
					rsPrintTotal.close();
				} catch (Exception e) {
					logger.log(Level.INFO, "Exception", e);
				}
			}
			if (rsPrint != null) {
				try {
					rsPrint.close();
				} catch (Exception e) {
					logger.log(Level.INFO, "Exception", e);
				}
			}
			if (rsSum != null) {
				try {
					rsSum.close();
				} catch (Exception e) {
					logger.log(Level.INFO, "Exception", e);
				}
			}
			if (report_list != null) {
				try {
					report_list.close();
				} catch (Exception e) {
					logger.log(Level.INFO, "Exception", e);
				}
			}
			if (conn != null) {
				try {
					conn.close();
				} catch (Exception e) {
					logger.log(Level.INFO, "Exception", e);
				}
			}
		}
	}

	/**
	 * Wraps buf as SELECT agg AS title ... FROM (buf) SUB. Formula markers are mapped through
	 * "title_map"; for example, "<<Net>>/<<Qty>>" with NET mapped to NET_AMT gives
	 * "sum(NET_AMT)/sum(QTY)". Other fields use SUM, or AVG for type P. An unknown formula title
	 * is logged, and the method then returns null.
	 */
	private static String buildSumOverQuery(HttpServletRequest request, Connection conn, String query,
			StringBuilder buf) throws Exception {
		ResultSet resultSetSum = null;
		StringBuilder finalQueryInner = new StringBuilder(100);
		StringBuilder sumCols = new StringBuilder(100);
		try {
			finalQueryInner.setLength(0);
			sumCols.setLength(0);

			HashMap map = null;
			if (request != null)
				map = (HashMap) request.getAttribute("title_map");

			Hashtable htbl = new Hashtable(0);
			resultSetSum = DatabaseUtil.getResultSet(conn, query);
			boolean fieldFound = false;
			while (resultSetSum.next()) {
				if (sumCols.length() != 0)
					sumCols.append(", ");

				String columnName = CommonReportUtil.getNullCheckedValue(resultSetSum.getString("MRF_FORMULA_COND"));
				if ((columnName != null) && map != null) {
					ArrayList<String> formulaColumns = new ArrayList<String>(0);
					extractFormulaColumns(formulaColumns, columnName.toUpperCase());
					for (int i = 0; i < formulaColumns.size(); i++) {
						String _column = formulaColumns.get(i);
						if (map.get(_column.toUpperCase()) == null) {
							if (debug)
								logger.log(Level.INFO, ("Formula Column(Title) Details : " + map));
							throw new Exception("Formula Column : " + _column
									+ " does not match with report Columns!!");
						}
						columnName = columnName.toUpperCase().replace(_column,
								(CharSequence) map.get(_column.toUpperCase()));
					}
					columnName = columnName.replaceAll("<<", "sum(");
					columnName = columnName.replaceAll(">>", ")");
				}
				String titleColumn = CommonReportUtil.getDummyColumnName(resultSetSum.getString("MRF_COLUMN"),
						resultSetSum.getString("MRF_TITLE"));
				String title = (titleColumn != null) ? CommonReportUtil.getCustomizedTitleName(titleColumn)
						: resultSetSum.getString("MRF_COLUMN");

				if (columnName != null) {
					sumCols.append(columnName).append(" ");
				} else {
					if ("P".equalsIgnoreCase(resultSetSum.getString("MRF_TYPE"))) {
						sumCols.append("AVG(").append(title).append(") ");
					} else {
						sumCols.append("SUM(").append(title).append(") ");
					}
					// Only non-formula columns are recorded with 0.0 in the table published as
					// "sumColumnTable".
					htbl.put(title.toUpperCase(), 0.0);
				}
				sumCols.append("AS ").append(title);
				fieldFound = true;
			}

			resultSetSum.close();
			resultSetSum = null;
			if (fieldFound == true) {
				finalQueryInner.append("SELECT ");
				finalQueryInner.append(sumCols);
				finalQueryInner.append(" FROM (");
				finalQueryInner.append(buf);
				finalQueryInner.append(") SUB");
			}
			request.setAttribute("sumColumnTable", htbl);
		} catch (Exception e) {
			logger.log(Level.INFO, "Exception", e);
		} finally {
			if (resultSetSum != null) {
				resultSetSum.close();
			}
		}

		if (finalQueryInner.length() == 0)
			return null;

		return finalQueryInner.toString();
	}

	/**
	 * Stores the report's outlet key column in the <CODE>outlet_filter_column</CODE> request attribute when it is not
	 * set yet.
	 */
	public static void setOutletFilterAttribute(HttpServletRequest request, String QueryOutletIdCol, Connection conn) throws Exception {
		// The lookup runs only while the attribute is unset. Each row whose column and
		// MRF_TBLNAME_DESC both contain OUTLET sets the attribute, so the last such row in
		// position order wins.
		String outlet_filter_column = (String) request.getAttribute("outlet_filter_column");
		if (outlet_filter_column == null)
		{
			ResultSet rsOutletIdCol = DatabaseUtil
					.getResultSet(conn, "SELECT * from med_report_field where mrf_report_id="
							+ request.getAttribute("reportid") + " " + QueryOutletIdCol
							+ " and mrf_keyfield is not null " + QueryOutletIdCol
							+ " and mrf_keyfield <> 'null' and MRF_HEADER_ID = 0 order by mrf_position");

			while (rsOutletIdCol.next()) {
				String column = rsOutletIdCol.getString("MRF_COLUMN").trim();
				String mrf_tblname_desc = rsOutletIdCol.getString("MRF_TBLNAME_DESC");

				if (column.toUpperCase().indexOf("OUTLET") >= 0) {
					if (mrf_tblname_desc.toUpperCase().indexOf("OUTLET") >= 0) {
						request.setAttribute("outlet_filter_column", column);
						logger.log(Level.INFO, ("Outlet filter column : " + column));
					}
				}
			}
		}
	}

	/**
	 * Builds the outlet condition on the given column from the request's outlet code parameter.
	 */
	public static String getOutletFilter(HttpServletRequest request, String QueryOutletIdCol, Connection conn)
			throws Exception {
		String productVersion = ConnectionUtil.baseProduct;
		// For these two base-product values, outlet filtering is skipped, and a condition for a
		// null outlet is returned instead.
		if ("RPOS7".equalsIgnoreCase(productVersion) || "RE".equalsIgnoreCase(productVersion)) {
			logger.log(Level.INFO, ("Since the product found as \"" + productVersion + "\", Outlet filter has skipped."));
			return " and RETAIL_OUTLET_ID is null ";
		}

		String retail_outlet_id = "";

		if (request != null) {
			setOutletFilterAttribute(request, retail_outlet_id, conn);
		}

		// The "<column>_code" parameter drives the result. A missing value or "null" gives "". "0"
		// or a blank value uses the low_version_outlet attribute. Any other value is parsed as a
		// long; for example, 7 gives " and <col> = 7".
		String AttribueName = request.getAttribute("outlet_filter_column") + "_code";
		logger.log(Level.INFO, ("AttribueName in getOutletFilter : " + AttribueName));
		String OutletId = request.getParameter(AttribueName);

		if ("null".equalsIgnoreCase(OutletId) || OutletId == null) // no outlet code: no filter
			return "";
		else {
			if ("0".equalsIgnoreCase(OutletId) || "".equalsIgnoreCase(OutletId.trim())) // 0 or blank: use the low_version_outlet attribute
			{
				retail_outlet_id = (String) request.getAttribute("low_version_outlet");
				retail_outlet_id = " and " + QueryOutletIdCol + " = " + retail_outlet_id;
			} else
				retail_outlet_id = " and " + QueryOutletIdCol + " = " + Long.parseLong(OutletId.trim()); // otherwise the requested outlet
		}

		return retail_outlet_id;
	}

	/**
	 * Arguments: "print" or "test", then an id, "all" or "range start end";
	 * "print_report_info_problem" runs the diagnosis report and exits.
	 */
	public static void main(String[] args) {
		String lineSpeartor = System.getProperty("line.separator");
		String usage = "java SQLUtil print report_id    :: Prints the given report_id query in the console"
				+ lineSpeartor
				+ "java SQLUtil print all          :: Prints all the query in the console"
				+ lineSpeartor
				+ "java SQLUtil print range start_report_id end_report_id          :: Prints all the query in the console from start_report_id to end_report_id"
				+ lineSpeartor
				+ "java SQLUtil test  report_id    :: Execute the given report_id query "
				+ lineSpeartor
				+ "java SQLUtil test  all          :: Execute all the query "
				+ lineSpeartor
				+ "java SQLUtil test  range start_report_id end_report_id    :: Execute all the query from the start_repot_id to end_report_id"
				+ lineSpeartor
				+ "java SQLUtil print_report_info_problem :: Print reports that have data info problem "
				+ lineSpeartor
				+ "  Example: java SQLUtil print 101 "
				+ lineSpeartor
				+ "           java SQLUtil print all"
				+ lineSpeartor
				+ "           java SQLUtil test  101 " + lineSpeartor + "           java SQLUtil test  all " + lineSpeartor;

		String args0 = null;
		String args1 = null;
		boolean execute_query = false;

		if (args.length == 0) {
			logger.log(Level.INFO, ("Number of arguments is 0 "));
			logger.log(Level.INFO, (usage));
			System.exit(1);
		}

		// The standalone connection mode and debug logging are switched on before any database
		// call.
		SetupConfig.connection_standalone = true;
		SQLUtil.debug = true;

		if ("print_report_info_problem".equalsIgnoreCase(args[0])) {
			CommonReportDiagnosis.generateReportDiagnosisReport();
			System.exit(0);
		}
		if (args.length < 2) {
			logger.log(Level.INFO, (usage));
			System.exit(1);
		} else {
			args0 = args[0];
			args1 = args[1];
		}

		if (args0.equalsIgnoreCase("print")) {
			execute_query = false;
		} else if (args0.equalsIgnoreCase("test")) {
			execute_query = true;
		} else {
			logger.log(Level.INFO, ("Invalid commands...."));
			logger.log(Level.INFO, (usage));
			System.exit(1);
		}

		String start_id = null;
		String end_id = null;

		if (args1.equalsIgnoreCase("range")) {
			if (args.length < 4) {
				logger.log(Level.INFO, (usage));
				System.exit(1);
			}
			start_id = args[2];
			end_id = args[3];
		} else if (args1.equalsIgnoreCase("all")) {
			start_id = null;
			end_id = null;
		} else {
			// A single id becomes both bounds, so exactly that report is processed.
			start_id = args1;
			end_id = args1;
		}

		if (args0.equalsIgnoreCase("print") || args0.equalsIgnoreCase("test")) {
		} else {
			logger.log(Level.INFO, ("Error: Invalid query command value '" + args0 + "' "));
			logger.log(Level.INFO, (usage));
			System.exit(1);
		}

		try {

			testQueries(execute_query, start_id, end_id);

		} catch (Exception e) {
			logger.log(Level.INFO, "Exception", e);
			System.exit(1);
		}

		System.exit(0);
	}

	/**
	 * Outlet id to shop name, loaded on the first call and never refreshed. If loading fails, the
	 * map stays empty, and later calls return null without retrying.
	 */
	private static HashMap<String, String> outletNames = null;

	public static String getRetailOutletName(String outletId) {
		if (outletNames != null && outletNames != null)
			return outletNames.get(outletId);

		outletNames = new HashMap<String, String>();

		Connection conn = null;
		ResultSet rs = null;
		Statement stmt = null;

		String sql = "select RETAIL_OUTLET_ID, MSM_SHOP_NAME from view_hq_outlet_info";

		try {
			conn = DatabaseUtil.getConnection();
			stmt = conn.createStatement();
			rs = stmt.executeQuery(sql);
			while (rs.next()) {
				String outlet_id = rs.getString("RETAIL_OUTLET_ID").trim();
				String shop_name = rs.getString("MSM_SHOP_NAME").trim();
				outletNames.put(outlet_id, shop_name);
			}
		} catch (Exception e) {
			String emesg = e.getMessage();
			// A missing view is recognised from the message text and logged as optional. Other
			// errors are logged with their message.
			if (emesg.indexOf("Invalid object name") >= 0 || emesg.indexOf("ORA-00942") >= 0) {
				logger.log(Level.INFO, ("Optional view_hq_outlet_info is not available."));
			} else {
				logger.log(Level.INFO, ("emesg='" + emesg + "'"), e);
			}
		} finally {
			if (stmt != null) {
				try {
					stmt.close();
				} catch (Exception e) {
					logger.log(Level.INFO, "Exception", e);
				}
			}
			if (rs != null) {
				try {
					rs.close();
				} catch (Exception e) {
					logger.log(Level.INFO, "Exception", e);
				}
			}
			if (conn != null) {
				try {
					conn.close();
				} catch (Exception e) {
					logger.log(Level.INFO, "Exception", e);
				}
			}
		}
		return outletNames.get(outletId);
	}

	/**
	 * Ledger code to location name, loaded once from chain_master in the same way as the outlet
	 * cache.
	 */
	private static HashMap<String, String> locationNames = null;

	public static String getLocationName(String ledger_code) {
		if (locationNames != null && locationNames != null)
			return locationNames.get(ledger_code);

		ResultSet rs = null;
		Statement stmt = null;
		Connection conn = null;

		locationNames = new HashMap<String, String>();

		String sql = "select Cm_Ledger_code,cm_name from chain_master";

		try {
			conn = DatabaseUtil.getConnection();
			stmt = conn.createStatement();
			rs = stmt.executeQuery(sql);
			while (rs.next()) {
				String locationCode = rs.getString("Cm_Ledger_code").trim();
				String locationName = rs.getString("cm_name").trim();
				locationNames.put(locationCode, locationName);
			}
		} catch (Exception e) {
			String emsg = e.getMessage();
			if (emsg.indexOf("Invalid object name") >= 0 || emsg.indexOf("ORA-00942") >= 0) {
				logger.log(Level.INFO, ("Optional chain_master is not available"));
			} else {
				logger.log(Level.INFO, "Exception", e);
			}
		} finally {
			if (stmt != null) {
				try {
					stmt.close();
				} catch (Exception e) {
					logger.log(Level.INFO, "Exception", e);
				}
			}
			if (rs != null) {
				try {
					rs.close();
				} catch (Exception e) {
					logger.log(Level.INFO, "Exception", e);
				}
			}
			if (conn != null) {
				try {
					conn.close();
				} catch (Exception e) {
					logger.log(Level.INFO, "Exception", e);
				}
			}
		}
		return locationNames.get(ledger_code);
	}

	public static String getTitleForDisplay(String title) {
		return CommonReportUtil.getTitleForDisplay(title);
	}

	/**
	 * Only database type 1 can report group-total columns; every other type returns false, so no
	 * ROLLUP is built. Otherwise it counts fields that have both the group flag and a group-by
	 * position.
	 */
	private static boolean hasGroupTotalColumns(Connection conn, int query_id, String retail_outlet_id,
			String fetchGroup) throws Exception {
		boolean result = false;
		if (ConnectionUtil.databaseType != 1) {
			logger.log(Level.INFO, ("GROUP TOTAL NOT YET IMPLEMENTED FOR THE DATABASE TYPE : " + ConnectionUtil.databaseType));
			return false;
		}
		ResultSet result_rs = null;
		try {
			String sql_qry = "select count('X') from MED_REPORT_FIELD where MRF_REPORT_ID = " + query_id
					+ " and (MRF_GROUP = 1 and MRF_GROUPBY <> 0) " + retail_outlet_id + fetchGroup;
			result_rs = DatabaseUtil.getResultSet(conn, sql_qry);

			int value = 0;
			if (result_rs.next()) {
				value = result_rs.getInt(1);
				if (value > 0)
					result = true;
				else
					result = false;
			}
			result_rs.close();
			result_rs = null;
		} catch (Exception e) {
			throw e;
		} finally {
			if (result_rs != null)
				result_rs.close();
		}
		return result;

	}

	private static String buildRollupClause(Connection conn, HttpServletRequest request, int query_id,
			String group_by, HashMap titleMap, String retail_outlet_id, String fetchGroup, WebMacro wm,
			Context wmContext) throws Exception {
		ResultSet rs_mrf = null;
		StringBuilder rollUpClause = new StringBuilder(100);
		StringBuilder missedGroupColumnCaption = new StringBuilder(100);

		try {
			rollUpClause.setLength(0);
			missedGroupColumnCaption.setLength(0);

			String sql2 = "select replace(mrf_column,',(',', (') as MRF_COLUMN,MRF_TITLE from MED_REPORT_FIELD where MRF_REPORT_ID = "
					+ query_id
					+ " and (MRF_GROUP = 1 and MRF_GROUPBY <> 0) "
					+ retail_outlet_id
					+ fetchGroup + " order by MRF_POSITION";

			rs_mrf = DatabaseUtil.getResultSet(conn, sql2);

			StringBuilder groupColumns = new StringBuilder(50);
			groupColumns.setLength(0);
			ArrayList selectColumnsList = new ArrayList();
			ArrayList groupColumnsTitle = new ArrayList();
			ArrayList currentSelection = new ArrayList();
			int iCnt = 0;

			Context context = wmContext;
			while (rs_mrf.next()) {
				if (rollUpClause.length() <= 0)
					rollUpClause.append("ROLLUP(");

				String column_name = null;
				// Placeholders are evaluated only when the column text contains '$' and a context
				// exists.
				if (wm != null && rs_mrf.getString("MRF_COLUMN").contains("$")) {
					column_name = WmUtil.evaluateAsString(wm, context,
							rs_mrf.getString("MRF_COLUMN"));
				} else {
					column_name = rs_mrf.getString("MRF_COLUMN");
				}

				rollUpClause.append(column_name).append(",");
				groupColumns.append(column_name).append("@#@");

				String _str = CommonReportUtil
						.getDummyColumnName(column_name, rs_mrf.getString("MRF_TITLE"));
				if (_str != null)
					_str = CommonReportUtil.getCustomizedTitleName(_str);
				else
					_str = column_name;

				groupColumnsTitle.add(_str);
				iCnt++;
			}

			rs_mrf.close();
			rs_mrf = null;

			logger.log(Level.INFO, ("before arraylist inside if 1==================="));

			request.setAttribute("groupcolumnstitle", groupColumnsTitle);

			rollUpClause.append("(");
			if (groupColumns.length() > 0)
				groupColumns.setLength(groupColumns.length() - 3);

			// A "search" parameter also publishes "groupcolumnslist" (group-by columns that are
			// not totals) and "selectcolumnslist" (numeric columns that are not grouped).
			if (request.getParameter("search") != null) {
				String sqlSearch = "SELECT MRF_COLUMN,MRF_TITLE FROM MED_REPORT_FIELD WHERE MRF_REPORT_ID="
						+ query_id
						+ retail_outlet_id
						+ " AND MRF_GROUPBY<>0 AND MRF_GROUP=0 AND MRF_HIDE=0 AND MRF_FILTER='0'"
						+ " AND MRF_COLUMN_REMOVED='0' AND MRF_SELECTED_FIELD=1 ORDER BY MRF_POSITION ";

				ResultSet rsSearch = DatabaseUtil.getResultSet(conn, sqlSearch);
				while (rsSearch.next()) {
					String _title = null;

					_title = CommonReportUtil.getDummyColumnName(rsSearch.getString("MRF_COLUMN"),
							rsSearch.getString("MRF_TITLE"));
					if (_title != null)
						_title = CommonReportUtil.getCustomizedTitleName(_title);
					else
						_title = rsSearch.getString("MRF_COLUMN");

					currentSelection.add(_title);
				}

				rsSearch.close();
				request.setAttribute("groupcolumnslist", currentSelection);

				sqlSearch = "SELECT MRF_COLUMN,MRF_TITLE FROM MED_REPORT_FIELD WHERE MRF_REPORT_ID="
						+ query_id
						+ retail_outlet_id
						+ " AND MRF_GROUPBY=0 AND MRF_GROUP=0 AND MRF_HIDE=0 AND MRF_FILTER='0'"
						+ " AND MRF_COLUMN_REMOVED='0' AND MRF_SELECTED_FIELD=1 AND MRF_TYPE='N'  ORDER BY MRF_POSITION ";

				rsSearch = DatabaseUtil.getResultSet(conn, sqlSearch);
				while (rsSearch.next()) {
					String _title = null;

					_title = CommonReportUtil.getDummyColumnName(rsSearch.getString("MRF_COLUMN"),
							rsSearch.getString("MRF_TITLE"));

					if (_title != null)
						_title = CommonReportUtil.getCustomizedTitleName(_title);
					else
						_title = rsSearch.getString("MRF_COLUMN");

					selectColumnsList.add(_title);
				}

				rsSearch.close();

				request.setAttribute("selectcolumnslist", selectColumnsList);
			}

			String group_byArray[] = group_by.split("@#@");
			String group_byArray1[] = groupColumns.toString().split("@#@");
			String groupCombination = "";
			for (int i = 0; i < group_byArray1.length; i++) {
				// Builds "or A is not null or B is not null "; the first "or" is removed before
				// the text is stored as rollup_having_qry.
				groupCombination = groupCombination + "or " + group_byArray1[i] + " is not null ";
			}
			if (iCnt == group_byArray.length) {
				rollUpClause.delete(rollUpClause.length() - 1, rollUpClause.length());
				request.setAttribute("in_rollup_group_notexists", "true");
			}

			for (int i = 0; i < group_byArray.length; i++) {
				boolean bFlag = false;

				for (int j = 0; j < group_byArray1.length; j++) {
					// Matching is by case-insensitive text, so a group-by column that differs only
					// in case counts as present in the rollup.
					if (group_byArray[i].equalsIgnoreCase(group_byArray1[j])) {
						bFlag = true;
						break;
					}
				}
				if (!bFlag) {
					rollUpClause.append(group_byArray[i]);
					rollUpClause.append(",");

					if (missedGroupColumnCaption.length() > 0)
						missedGroupColumnCaption.append(",");

					if (titleMap.get(group_byArray[i]) != null)
						missedGroupColumnCaption.append(titleMap.get(group_byArray[i]));
					else
						missedGroupColumnCaption.append(group_byArray[i]);
				}

			}

			rollUpClause.setLength(rollUpClause.length() - 1);
			if (iCnt != group_byArray.length) // no extra closing brace when every grouping column is in the rollup
				rollUpClause.append(")");
			rollUpClause.append(")");

			request.setAttribute("rollup_exist", "1");
			request.setAttribute("rollup_having_qry", groupCombination.replaceFirst("or", ""));

			HashMap all_group_combination_map = null;

			// Each group-total title maps to the missing captions plus the titles of later group
			// columns. With totals TA and TB and missing TC, TA maps to "TC,TB" and TB maps to
			// "TC".
			for (int i = 0; i < group_byArray1.length; i++) {
				if (all_group_combination_map == null)
					all_group_combination_map = new HashMap();

				String combination = missedGroupColumnCaption.toString();

				String key = (String) titleMap.get(group_byArray1[i]);
				for (int j = i + 1; j < group_byArray1.length; j++) {
					combination = combination + "," + titleMap.get(group_byArray1[j]);
				}
				all_group_combination_map.put(key, combination);
			}

			logger.log(Level.INFO, ("group_col_dtl_map ================ " + all_group_combination_map));

			if (all_group_combination_map != null)
				request.setAttribute("group_col_dtl_map", all_group_combination_map);

		} catch (Exception e) {
			logger.log(Level.INFO, "Exception", e);
		} finally {
			if (rs_mrf != null)
				rs_mrf.close();
		}
		return rollUpClause.toString();
	}

	/**
	 * Publishes "groupColumnsArray": titles of the group-total columns in position order, taken
	 * from titleMap. Columns without a title entry are skipped.
	 */
	private static void storeGroupColumns(HttpServletRequest RequestParams, Connection conn, int query_id,
			HashMap titleMap, String retail_outlet_id, String fetchGroup) throws Exception {
		ResultSet rs_mrf = null;
		StringBuilder groupColumnsbuf = new StringBuilder(50);
		try {
			groupColumnsbuf.setLength(0);

			String sql2 = "select MRF_COLUMN from MED_REPORT_FIELD where MRF_REPORT_ID = " + query_id
					+ " and (MRF_GROUP = 1 and MRF_GROUPBY <> 0) " + retail_outlet_id + fetchGroup
					+ " order by MRF_POSITION";
			rs_mrf = DatabaseUtil.getResultSet(conn, sql2);

			while (rs_mrf.next()) {
				if (titleMap.get(rs_mrf.getString("MRF_COLUMN")) != null) {
					if (groupColumnsbuf.length() > 0)
						groupColumnsbuf.append("@");
					groupColumnsbuf.append(titleMap.get(rs_mrf.getString("MRF_COLUMN")));
				}
			}
			rs_mrf.close();
			rs_mrf = null;
			logger.log(Level.INFO, ("Group Colums : " + groupColumnsbuf));
			String[] groupColumns = null;
			if (groupColumnsbuf.length() > 0) {
				String group_byArray[] = groupColumnsbuf.toString().split("@");
				groupColumns = groupColumnsbuf.toString().split("@");
			}

			if (groupColumns != null) {
				RequestParams.setAttribute("groupColumnsArray", groupColumns);
				logger.log(Level.INFO, ("Group Colums Array has been set to Attribute"));
			}
		} catch (Exception e) {
			logger.log(Level.INFO, "Exception", e);
		} finally {
			if (rs_mrf != null)
				rs_mrf.close();
		}
	}

	/**
	 * Returns the case-insensitive index of column in groupColumns, and throws when it is absent.
	 */
	public static int getGroupColumnPosition(String column, String[] groupColumns) throws Exception {
		int iPosition = 0;
		for (iPosition = 0; iPosition < groupColumns.length; iPosition++) {
			if (column.equalsIgnoreCase(groupColumns[iPosition]))
				break;
		}
		if (iPosition >= groupColumns.length) {
			throw new Exception("Column : " + column + " not found in Column List : " + Arrays.toString(groupColumns));
		}
		return iPosition;
	}

	/**
	 * decorators and groupColumns are parallel arrays. The decorator at the column's position is
	 * applied when it is not null, and a column missing from groupColumns throws.
	 */
	public static Object getColumnValue(SortedMap row_map, String columnName,
			SimpleColumnDecorator[] SimpleDecorators, String[] groupColumns) throws Exception {
		Object currentValue = row_map.get(columnName);
		try {
			if (SimpleDecorators[getGroupColumnPosition(columnName, groupColumns)] != null)
				currentValue = SimpleDecorators[getGroupColumnPosition(columnName, groupColumns)]
						.decorate(currentValue);
		} catch (Exception e) {
			throw e;
		}
		return currentValue;
	}

	/**
	 * Selects the ROLLUP grand-total row, where every group column is null. Groups TA and TB give
	 * "select * from (<main>) net where net.TA is null and net.TB is null". Returns null without
	 * "groupColumnsArray" or when no group column is found in the table.
	 */
	public static String getNetTotalRowFromMainQuery(Connection conn, HttpServletRequest request,
			Hashtable<String, XReportField> column_details_table, String sQueryFromFW)
			throws Exception {
		StringBuilder builder = new StringBuilder(750);
		try {
			StringBuilder compareString = new StringBuilder(50);
			compareString.setLength(0);
			String groupColumns[] = null;
			groupColumns = (String[]) request.getAttribute("groupColumnsArray");
			if (groupColumns == null) {
				return null;
			}

			XReportField column_field;
			String key;
			for (String column_name : groupColumns) {
				if ((column_field = column_details_table.get(column_name)) != null) {

					if (CommonReportUtil.getDummyColumnName(column_name,
							column_field.titlesort) != null) {
						column_name = CommonReportUtil
								.getCustomizedTitleName(CommonReportUtil.getDummyColumnName(
										column_name, column_field.titlesort));
					}
					key = column_name.toUpperCase();

					if (compareString.length() == 0) {
						compareString.append(" where ");
					} else
						compareString.append(" and ");

					compareString.append("net.").append(key);
					compareString.append(" is null");
				} else {
					logger.log(Level.SEVERE, "Required xfield is null at getNetTotalRowFromMainQuery");
				}
			}

			if (compareString.length() <= 0)
				return null;

			builder.append("select * from (");
			builder.append(sQueryFromFW);
			builder.append(") net");
			builder.append(compareString);
		} catch (Exception e) {
			throw e;
		}
		return builder.toString();
	}

	/**
	 * Returns true when the map holds an entry for column and every listed column is null in the
	 * row, meaning the row is a subtotal at that grouping level. With TA mapped to "TC,TB", a row
	 * with TC and TB null returns true.
	 */
	public static boolean checkGroupTotalRow(HttpServletRequest request, SortedMap row_map, String column) {
		HashMap all_group_combination_map;
		if ((all_group_combination_map = (HashMap) request.getAttribute("group_col_dtl_map")) != null) {
			boolean bRollupNotExists = true;
			if (all_group_combination_map.get(column) == null)
				return false;
			String groupByColumns[] = null;
			groupByColumns = ((String) all_group_combination_map.get(column)).split(",");

			for (String columnName : groupByColumns) {
				if (row_map.get(columnName) != null) {
					bRollupNotExists = false;
					break;
				}
			}
			return bRollupNotExists;
		}
		return false;
	}

	/**
	 * Appends ORDER BY in MRF_ORDERBY order, using the alias when getDummyColumnName gives one and
	 * cutting any " AS" tail. Text types are wrapped in UPPER except on the web reporter or type
	 * 5. The first field is stored once per request as "1_orderByColumn".
	 */
	private static void appendOrderBy(Connection conn, WebMacro wm, Context wmContext, int selectedReportId,
			String retail_outlet_id, StringBuilder query, HttpServletRequest request) throws Exception {
		ResultSet rsOrderBy = null;
		StringBuilder orderByColumns = new StringBuilder(100);

		try {
			orderByColumns.setLength(0);

			String sql4 = "SELECT MRF_COLUMN, MRF_TYPE,MRF_TITLE ,MRF_ORDERBY_TYPE from MED_REPORT_FIELD  where 1=1 "
					+ retail_outlet_id
					+ " and MRF_REPORT_ID =  "
					+ selectedReportId
					+ " and MRF_ORDERBY <> 0 and (MRF_FILTER <> 1 and MRF_SELECTED_FIELD = 1 and MRF_COLUMN_REMOVED <> 1) "
					+ " and MRF_HEADER_ID = 0 order by MRF_ORDERBY ";

			rsOrderBy = DatabaseUtil.getResultSet(conn, sql4);

			while (rsOrderBy.next()) {
				String order_Field = rsOrderBy.getString("MRF_COLUMN");
				String field_type = rsOrderBy.getString("MRF_TYPE");
				String order_Type = rsOrderBy.getString("MRF_ORDERBY_TYPE");

				if (order_Type == null)
					order_Type = "";

				if (order_Field != null) {
					String title = rsOrderBy.getString("MRF_TITLE");
					title = CommonReportUtil.getCustomizedTitleName(title);
					String col_name = order_Field;
					order_Field = CommonReportUtil.getDummyColumnName(order_Field,
							title);
					if (order_Field == null)
						order_Field = col_name;

					int index = order_Field.indexOf(" AS");
					if (index >= 0) {
						order_Field = order_Field.substring(0, index);
					}

					if (field_type.equalsIgnoreCase("T") && !CommonReportUtil.isWebReporter
							&& ConnectionUtil.databaseType != 5) {
						order_Field = "UPPER(" + order_Field + ")";
					}

					if (orderByColumns.length() > 0)
						orderByColumns.append(", ");
					orderByColumns.append(order_Field).append(" ").append(order_Type);

					if (request != null && request.getAttribute("1_orderByColumn") == null) {
						request.setAttribute("1_orderByColumn", order_Field);
					}
				}
			}
			rsOrderBy.close();
			rsOrderBy = null;

			String orderByValue = null;

			if (debug)
				logger.log(Level.INFO, ("     order_by value is: " + orderByColumns));

			if (orderByColumns.length() > 0) {

				// The joined list is evaluated once, so placeholders in any order field are filled
				// together.
				if (wm != null)
					orderByValue = WmUtil.evaluateAsString(wm, wmContext,
							orderByColumns.toString());
				else
					orderByValue = orderByColumns.toString();

				query.append(" ORDER BY " + orderByValue);
			}
		} catch (Exception e) {
			throw e;
		} finally {
			if (rsOrderBy != null) {
				rsOrderBy.close();
			}
		}
	}

	public static String[] getHeaderQuery(Connection conn, int reportId, HttpServletRequest request,
			String retail_outlet_id) throws Exception {
		return getHeaderQuery(conn, reportId, request, retail_outlet_id, null);
	}

	/**
	 * Builds one SQL string per header id from 1 to the maximum id, stored at index id-1. An entry
	 * stays null when its row is missing, skipped or empty. A non-null requiredRowType selects
	 * fixed rows; "Footer" and "Header" further filter on MRHD_FOOTER. Returns null when no header
	 * rows exist. Errors are logged, and the partly filled array is returned.
	 */
	public static String[] getHeaderQuery(Connection conn, int reportId, HttpServletRequest request,
			String retail_outlet_id, String requiredRowType) throws Exception {
		StringBuilder query = new StringBuilder(512);
		String headerQuery[] = null;
		StringBuilder sqlBuffer = new StringBuilder(200);
		ResultSet rs = null;
		int cnt = 0;
		WM wmMTable = null;
		Context wmContext = null;
		HashMap hashtable = null;

		Vector display_field_vec = (Vector) request.getAttribute("display_field_vec");

		String fixed_row_filter = null;

		if (requiredRowType != null) {
			fixed_row_filter = " and MRHD_NEED_FIXED_ROW = 1 ";
			if (display_field_vec != null) {
				hashtable = new HashMap(display_field_vec.size());
				// Positions 1 to n are pre-filled with "null" aliased dummyN, so that slots with
				// no field of their own still produce a column. Field rows then overwrite their
				// slots by MRF_POSITION.
				for (int dispCnt = 1; dispCnt <= display_field_vec.size(); dispCnt++) {
					hashtable.put(dispCnt, "null#@#dummy" + dispCnt);
				}
			}
		} else {
			fixed_row_filter = " and MRHD_NEED_FIXED_ROW <> 1 ";
		}

		try {
			sqlBuffer.setLength(0);
			sqlBuffer.append("select ifnull(max(MRHD_HEADER_ID), 0) as COUNT from MED_REPORT_HEADER_DTL where 1=1 ");
			sqlBuffer.append("and RETAIL_OUTLET_ID = ").append(retail_outlet_id)
					.append(" and MRHD_BASE_ID = ");
			sqlBuffer.append(reportId);
			sqlBuffer.append(fixed_row_filter);
			rs = DatabaseUtil.getResultSet(conn, sqlBuffer.toString());
			if (rs.next()) {
				cnt = rs.getInt("COUNT");
			}
			rs.close();
			rs = null;

			if (cnt == 0) {
				logger.log(Level.FINE, ("Header Table is not available for this report"));
				return null;
			} else {
				headerQuery = new String[cnt];
				for (int startRow = 1; startRow <= cnt; startRow++) {
					sqlBuffer.setLength(0);
					sqlBuffer.append("select * from med_report_header_dtl where retail_outlet_id = ")
							.append(retail_outlet_id).append(" ");
					sqlBuffer.append("and mrhd_base_id = ").append(reportId)
							.append(" ");
					sqlBuffer.append("and mrhd_header_id = ").append(startRow);
					sqlBuffer.append(fixed_row_filter);
					rs = DatabaseUtil.getResultSet(conn, sqlBuffer.toString());

					String header_from = null;
					String header_where = null;
					String header_having = null;

					String header_param_list = null;
					String param_checkList = null;
					String param_conditions = null;
					int footerFlag = 0;
					boolean isvalidHeaderRow = false;

					if (rs.next()) {
						isvalidHeaderRow = true;
						header_from = rs.getString("MRHD_FROM");
						header_where = rs.getString("MRHD_WHERE");
						header_having = rs.getString("MRHD_HAVING");

						header_param_list = rs.getString("MRHD_PARAM_LIST");
						param_checkList = rs.getString("MRHD_PARAM_CHECK_LIST");
						param_conditions = rs.getString("MRHD_PARAM_CONDITION");

						footerFlag = rs.getInt("MRHD_FOOTER");
					}
					rs.close();
					rs = null;

					if (isvalidHeaderRow) {
						if ("Footer".equals(requiredRowType)) {
							logger.log(Level.INFO, ("Required Row is Footer!!"));

							if (footerFlag != 1) {
								logger.log(Level.INFO, ("Header Row Skipped!!"));
								continue;
							}
						} else if ("Header".equals(requiredRowType)) {
							logger.log(Level.INFO, ("Required Row is Header!!"));
							if (footerFlag != 0) {
								logger.log(Level.INFO, ("Footer Row Skipped!!"));
								continue;
							}
						}

						String orginal_param_list = null;
						if (header_param_list != null && header_param_list.trim().length() > 0) {
							orginal_param_list = header_param_list;
						}

						if (header_param_list != null && header_param_list.indexOf('#') >= 0) {
							String currentReportValue = CommonReportUtil.getCurrentReportParamList(request, header_param_list);
							if (currentReportValue != null) {
								header_param_list = currentReportValue.substring(2);
							}
						}

						if (request != null && header_param_list != null
								&& header_param_list.trim().length() > 0) {
							wmMTable = new WM();
							wmContext = buildWmContext(wmMTable, request, header_param_list, param_checkList,
									false);
						}

						sqlBuffer.setLength(0);
						sqlBuffer.append("select MRF_COLUMN, MRF_TITLE, MRF_POSITION from MED_REPORT_FIELD ");
						sqlBuffer.append("where RETAIL_OUTLET_ID = ").append(retail_outlet_id).append(" ");
						sqlBuffer.append("and MRF_REPORT_ID=").append(reportId).append(" ");
						sqlBuffer.append("and MRF_HEADER_ID = ").append(startRow).append(" and MRF_HIDE <> 1 ");
						sqlBuffer.append("order by mrf_position");

						rs = DatabaseUtil.getResultSet(conn, sqlBuffer.toString());

						query.setLength(0);
						while (rs.next()) {
							String labelName = rs.getString("MRF_COLUMN");
							String lableTitle = rs.getString("MRF_TITLE");
							if (wmMTable != null)
								labelName = WmUtil.evaluateAsString(wmMTable, wmContext,
										labelName);

							if (hashtable != null) {
								String columnPosition = CommonReportUtil
										.getNullCheckedValue(rs.getString("MRF_POSITION"));
								if (columnPosition == null) {
									throw new Exception("Column Position should not be null. Column is : \""
											+ rs.getShort("MRF_COLUMN") + "\"");
								} else if (Integer.parseInt(columnPosition) > display_field_vec.size()) {
									throw new Exception(
											"Column Position value is Invalid. Max value is : \""
													+ display_field_vec.size() + "\" and Column is : \""
													+ rs.getShort("MRF_COLUMN") + "\"");
								}

								hashtable.put(Integer.parseInt(columnPosition),
										(labelName + "#@#" + lableTitle));
							} else {
								if (query.length() == 0)
									query.append("SELECT ");
								else
									query.append(", ");

								query.append(labelName);
								query.append(" AS ");
								query.append(CommonReportUtil
										.getCustomizedTitleName(lableTitle));
							}
						}
						rs.close();
						rs = null;

						if (hashtable != null) {
							for (int i = 1; i <= display_field_vec.size(); i++) {
								if (query.length() == 0)
									query.append("select ");
								else
									query.append(", ");

								String value = (String) hashtable.get(i);

								query.append(value.split("#@#")[0]);
								query.append(" AS ");
								query.append(CommonReportUtil.
										getCustomizedTitleName(value.split("#@#")[1]));
							}
						}

						if (header_from != null && header_from.trim().length() > 0) {
							// The FROM check is case-sensitive: " FROM" is added unless the text
							// already contains "FROM ".
							if (header_from.indexOf("FROM ") < 0)
								query.append(" FROM");
							if (wmMTable != null)
								header_from = WmUtil.evaluateAsString(wmMTable, wmContext,
										header_from);

							query.append(" ").append(header_from);
						}

						boolean isFirstValue = false;

						if (orginal_param_list != null && orginal_param_list.trim().length() > 0) {
							header_param_list = orginal_param_list;
						}
						String[] arrFilter = buildFilterString(request, param_conditions, header_param_list,
								wmMTable, wmContext);

						// buildFilterString returns its parts with the WHERE or HAVING keyword
						// already included, so header_where is joined with AND after it.
						if (arrFilter[0] != null && arrFilter[0].trim().length() > 0) {
							query.append(arrFilter[0]);
							isFirstValue = true;
						}

						if (header_where != null && header_where.trim().length() > 0) {
							if (!isFirstValue)
								query.append(" WHERE ");
							else
								query.append(" AND ");

							if (wmMTable != null)
								header_where = WmUtil.evaluateAsString(wmMTable, wmContext,
										header_where);

							query.append(header_where);
						}

						sqlBuffer.setLength(0);
						sqlBuffer.append("SELECT MRF_COLUMN FROM MED_REPORT_FIELD WHERE 1=1 ");
						sqlBuffer.append("AND RETAIL_OUTLET_ID = ").append(retail_outlet_id).append(" ");
						sqlBuffer.append("AND MRF_REPORT_ID = ");
						sqlBuffer.append(reportId).append(" ");
						sqlBuffer.append("AND MRF_GROUPBY <> 0 ");
						// This query is not limited to the current header id, so every header row
						// receives the same GROUP BY list.
						sqlBuffer.append("AND MRF_HEADER_ID <> 0 ");

						rs = DatabaseUtil.getResultSet(conn, sqlBuffer.toString());

						StringBuilder groupBy = new StringBuilder(50);
						groupBy.setLength(0);

						while (rs.next()) {
							if (groupBy.length() != 0)
								groupBy.append(", ");

							// Each value is taken from its eighth character onwards; a value
							// shorter than seven characters throws.
							groupBy.append(rs.getString("MRF_COLUMN").substring(7));
						}

						rs.close();
						rs = null;

						if (groupBy.length() != 0) {
							query.append(" GROUP BY ");
							query.append(groupBy);
						}

						isFirstValue = false;
						if (arrFilter[1] != null && arrFilter[1].trim().length() > 0) {
							query.append(arrFilter[1]);
							isFirstValue = true;
						}

						if (header_having != null && header_having.trim().length() > 0) {
							if (!isFirstValue)
								query.append(" HAVING ");
							else
								query.append(" AND ");
							query.append(header_having);
						}

						if (query.length() > 0)
							headerQuery[startRow - 1] = query.toString();
					}
				}
			}
			return headerQuery;
		} catch (Exception e) {
			logger.log(Level.INFO, "Exception", e);
		} finally {
			if (rs != null) {
				try {
					rs.close();
				} catch (Exception e2) {
					logger.log(Level.INFO, "Exception", e2);
				}
			}
		}
		return headerQuery;
	}

	// Splits the evaluated header param condition into a WHERE part [0] and a HAVING part [1]
	private static String[] buildFilterString(HttpServletRequest request, String param_condition, String param_list,
			WebMacro wm, Context wm_context) throws Exception {
		String[] filters = new String[2];
		StringBuffer whereFilter = new StringBuffer(200);
		StringBuffer havingFilter = new StringBuffer(200);
		whereFilter.setLength(0);
		havingFilter.setLength(0);

		// The current report's condition is picked the same way as in buildFilterClauses, using
		// the first character of the current value as the index.
		if (param_condition != null && param_condition.indexOf('#') >= 0) {
			String currentReportValue = CommonReportUtil.getCurrentReportParamList(request, param_list);
			if (currentReportValue == null) {
				throw new Exception("Current Report param list is Null");
			}
			param_list = currentReportValue.substring(2);
			int index = Integer.parseInt(currentReportValue.substring(0, 1));
			param_condition = param_condition.split("#")[index];
		}

		if (wm != null) {
			String filter = WmUtil.evaluateAsString(wm, wm_context, param_condition);
			if (filter != null && filter.trim().length() > 0) {
				// A condition that contains an aggregate goes to HAVING; otherwise it goes to
				// WHERE. Without a context, both entries are null.
				if (hasAggregateFunction(filter)) {
					havingFilter.append(" HAVING ");
					havingFilter.append(filter);
					havingFilter.append(" ");
				} else {
					whereFilter.append(" WHERE ");
					whereFilter.append(filter);
					whereFilter.append(" ");
				}
			}
		} else if (debug) {
			logger.log(Level.INFO, ("mrhd_param_list value is '" + param_list + "'. Not taken for filter...."));
		}

		filters[0] = whereFilter.length() == 0 ? null : whereFilter.toString();
		filters[1] = havingFilter.length() == 0 ? null : havingFilter.toString();
		return filters;
	}

	/**
	 * Collects the text between each "<<" and the next ">>". For example, "<<A>>+<<B>>" gives A
	 * and B.
	 */
	private static void extractFormulaColumns(ArrayList<String> formulaColumns, String formulaColumn) throws Exception {
		while (true) {
			int index1 = formulaColumn.indexOf("<<");
			int index2 = formulaColumn.indexOf(">>");
			if ((index1 >= 0) || (index2 >= 0)) {
				formulaColumns.add(formulaColumn.substring(index1 + 2, index2));
				formulaColumn = formulaColumn.substring(formulaColumn.indexOf(">>") + 2);
			} else
				break;
		}
	}

	/**
	 * Returns true when the base row has MRF_CATEGORY_ID equal to 2. getQuery then treats the
	 * report as having category columns, and no ROLLUP is built.
	 */
	private static boolean hasCategoryColumns(Connection conn, int query_id, String retail_outlet_id) throws Exception {
		boolean result = false;

		ResultSet result_rs = null;
		try {
			String sql_qry = "select count('X') from MED_REPORT_BASE where MRB_ID = " + query_id
					+ " and (MRF_CATEGORY_ID = 2) " + retail_outlet_id;
			result_rs = DatabaseUtil.getResultSet(conn, sql_qry);

			int value = 0;
			if (result_rs.next()) {
				value = result_rs.getInt(1);
				if (value > 0)
					result = true;
				else
					result = false;
			}
			result_rs.close();
			result_rs = null;
		} catch (Exception e) {
			throw e;
		} finally {
			if (result_rs != null)
				result_rs.close();
		}
		return result;
	}

}
