/*
 * Serves a chart popup. It reads a chart id and an optional date range from the request, and loads
 * the chart's display settings and parameter placeholders from the database into request
 * attributes and one shared map. A few chart master ids then add computed values to that map, and
 * CommOutboundUtil renders the chart from it as a string. The map named merged is filled in order
 * by date conversion, loadChartInfo, loadOutboundParams, addParamFilters and prepareChartData, so
 * later steps can overwrite keys written by earlier ones. prepareChartData reads the
 * CHART_MASTER_ID request attribute that loadChartInfo sets, so loadChartInfo must run first.
 */
package com.rennero.raymedi.commonweb.action;

import com.rennero.common.fw.io.util.CommOutboundUtil;
import com.rennero.raymedi.common.base.CommonCoreAction;
import com.rennero.raymedi.common.util.CommonUtil;
import com.rennero.raymedi.common.util.DatabaseUtil;
import com.rennero.raymedi.common.util.FileLogUtil;

import java.io.File;
import java.sql.Connection;
import java.sql.ResultSet;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Locale;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class PopUpChartAction extends CommonCoreAction {

	private static Logger logger = Logger.getLogger("popUpChartAction.class");

	/**
	 * Output directory for chart files, built once at class load from the app_path entry of
	 * FileLogUtil.filePathMap and passed to the outbound call as FILE_OUT_DIRECTORY.
	 */
	private static String chartImageDir = FileLogUtil.filePathMap
			.get("app_path")
			+ "web" + File.separator
			+ "images"
			+ File.separator
			+ "FusionCharts" + File.separator;

	@Override
	public ActionForward executeCoreAction(ActionMapping mapping,
			ActionForm form, HttpServletRequest request,
			HttpServletResponse response) {
		// A missing chart_id becomes 0. A non-numeric one throws NumberFormatException, which the
		// outer catch logs, and the action still forwards to default with no chart data.
		int chartId = request.getParameter("chart_id") == null ? 0 : Integer
				.parseInt(request.getParameter("chart_id"));
		logger.log(Level.INFO, "Your Report ID = " + chartId);
		try {
			Integer chartIdInteger = new Integer(chartId);
			Connection connection = null;
			HashMap chartParams = new HashMap();
			HashMap merged = new HashMap();
			HashMap chartResult = new HashMap();
			// Every failure inside is only logged, and the finally releases the connection whether
			// or not the queries and the outbound call succeed.
			try {
				connection = DatabaseUtil.getConnection();
				if ((chartIdInteger == null)
						|| (chartIdInteger.toString().length() <= 0)) {
					logger.log(Level.INFO, "The ID you Mentioned was Wrong");
				} else {

					HashMap temp = merged;
					HttpServletRequest request1 = request;
					SimpleDateFormat fromformat1 = new SimpleDateFormat(
							"dd/mm/yyyy", Locale.ENGLISH);
					SimpleDateFormat toformat1 = new SimpleDateFormat(
							"yyyy-mm-dd", Locale.ENGLISH);
					// Convert Filter Strings to Date Format YYYY-MM-DD.
					String startDate;
					String endDate;
					// Dates are converted only when fromdate is present, and todate is then read
					// as well. If dateformat equals yyyy-mm-dd, both strings pass through
					// unchanged. Otherwise they are parsed with the supplied pattern, or with the
					// default pattern when none is given, and are reformatted with toformat1.
					if (request1.getParameter("fromdate") != null) {
						String dateFormat = request1
								.getParameter("dateformat");
						if ("yyyy-mm-dd".equals(dateFormat)) {
							startDate = request1.getParameter("fromdate");
							endDate = request1.getParameter("todate");
						} else {
							if (CommonUtil.isNotNull(dateFormat)) {
								SimpleDateFormat fromformat = new SimpleDateFormat(
										dateFormat, Locale.ENGLISH);
								startDate = toformat1.format(fromformat
										.parse(request1
												.getParameter("fromdate")));
								endDate = toformat1.format(fromformat
										.parse(request1
												.getParameter("todate")));
							} else {
								startDate = toformat1.format(fromformat1
										.parse(request1
												.getParameter("fromdate")));
								endDate = toformat1.format(fromformat1
										.parse(request1
												.getParameter("todate")));
							}
						}
						temp.put("FROMDATE", startDate);
						temp.put("TODATE", endDate);
					}

					// addParamFilters runs after loadOutboundParams, so a name listed in paramlist
					// replaces the SQL fragment stored under the same key with the raw request
					// value.
					loadChartInfo(chartIdInteger, request, merged, connection);
					loadOutboundParams(chartIdInteger, request, merged,
							connection);
					addParamFilters(request, merged);
				}
				// is_return_string asks for the rendered chart as a string, which is read back
				// from chartParams under output_in_string after sendOutbound.
				chartParams.put("FILE_OUT_DIRECTORY", chartImageDir);
				chartParams.put("is_return_string", "yes");

				// This attribute is null when no ERP_CHART_INFO row matched. The equals call in
				// prepareChartData then throws, the exception is logged, and xmldata_successRatio
				// is never set.
				String chart_master_id = (String) request
						.getAttribute("CHART_MASTER_ID");
				prepareChartData(chart_master_id, request, merged);
				CommOutboundUtil commOutboundUtil = new CommOutboundUtil();
				commOutboundUtil.sendOutbound(connection, connection,chart_master_id,
						merged, chartResult, chartParams);

				String output = (String) chartParams.get("output_in_string");
				request.setAttribute("xmldata_successRatio", output);
				logger.log(Level.INFO, "sample String : " + output);

			} catch (Exception exception) {
				logger.log(Level.SEVERE, "exception", exception);
			} finally {
				DatabaseUtil.closeConnection(connection);
			}
		} catch (Exception exception) {
			logger.log(Level.SEVERE, "exception", exception);
		}
		return mapping.findForward("default");
	}

	/**
	 * Sets IS_ARCHIVAL to NO and copies the first ERP_CHART_INFO row for the id into request
	 * attributes. SWF_Path is wrapped in double quotes so it can be written into the page as a
	 * quoted value. If no row matches, no attributes are set.
	 */
	private static void loadChartInfo(Integer chart_id,
			HttpServletRequest request, HashMap merged, Connection connection)
			throws Exception {
		ResultSet resultSet = null;
		try {
			merged.put("IS_ARCHIVAL", "NO");
			String deailsQuery = "select CHART_ID,CHART_NAME,XML_GEN_PATH,CHART_HEIGHT,CHART_WIDTH,SWF_SRC_PATH,CHART_MASTER_ID from ERP_CHART_INFO where CHART_ID="
					+ chart_id;

			logger.log(Level.INFO, "Query : " + deailsQuery);

			resultSet = DatabaseUtil.getResultSet(connection, deailsQuery);

			if (resultSet.next()) {

				request.setAttribute("div_id", 1);

				request.setAttribute("SWF_Path", "\""
						+ resultSet.getString("SWF_SRC_PATH") + "\"");
				request.setAttribute("Width", resultSet
						.getString("CHART_WIDTH"));
				request.setAttribute("Height", resultSet
						.getString("CHART_HEIGHT"));
				request.setAttribute("MyChartName", resultSet
						.getString("CHART_NAME"));
				request.setAttribute("CHART_MASTER_ID", resultSet
						.getString("CHART_MASTER_ID"));

			}
		} finally {
			DatabaseUtil.closeResultSet(resultSet);
		}
	}

	/**
	 * For each PARAM column of segment 1 of the outbound master whose id equals the chart id, in
	 * COLUMN_NO order, this stores a filter under the upper-cased column name. If the request has
	 * a value, the filter is an "and COL = 'value'" fragment; otherwise it is an empty string, so
	 * the placeholder drops out. For example, column outlet_type with request value A'B gives key
	 * OUTLET_TYPE and value " and outlet_type = 'A''B'".
	 */
	private static void loadOutboundParams(Integer chart_id,
			HttpServletRequest request, HashMap merged, Connection connection)
			throws Exception {
		ResultSet resultSet = null;
		try {
			resultSet = DatabaseUtil
					.getResultSet(connection,
							"SELECT OUT_COLUMN_NAME FROM ERP_OUTBOUND_SEG_FIELD WHERE OUT_SEGMENT_ID=1  AND OUT_GEN_TYPE='PARAM' AND OUT_MASTER_ID="
									+ chart_id + " ORDER BY COLUMN_NO ");
			while (resultSet.next()) {

				// FROMDATE and TODATE are skipped so the converted dates already in merged are not
				// replaced by filter fragments.
				if ((resultSet.getString("OUT_COLUMN_NAME")
						.equalsIgnoreCase("FROMDATE"))
						|| (resultSet.getString("OUT_COLUMN_NAME")
								.equalsIgnoreCase("TODATE"))) {
					continue;
				} else {
					if (request.getParameter(resultSet
							.getString("OUT_COLUMN_NAME")) != null) {
						String paramValue = request
								.getParameter(resultSet
										.getString("OUT_COLUMN_NAME"));
						String paramFilter = " and "
								+ resultSet.getString("OUT_COLUMN_NAME")
								+ " = '" + sqlEscape(paramValue) + "'";
						merged.put(resultSet.getString("OUT_COLUMN_NAME")
								.toUpperCase(), paramFilter);
					} else {
						merged.put(resultSet.getString("OUT_COLUMN_NAME")
								.toUpperCase(), "");
					}
				}
			}
		} finally {
			DatabaseUtil.closeResultSet(resultSet);
		}
	}

	/**
	 * Each comma-separated name in paramlist is copied with its raw request value, and names
	 * absent from the request map to null. RETAIL_OUTLET_ID becomes an empty filter for ALL. Any
	 * other value, such as 12, gives " AND RETAIL_OUTLET_ID = '12'" and also stores the raw 12
	 * under OUTLETID. If it is absent, neither key is touched.
	 */
	private static void addParamFilters(HttpServletRequest request, HashMap merged) throws Exception {
		String paramlist;
		if ((paramlist = request.getParameter("paramlist")) != null) {
			String[] paramarr = paramlist.split(",");
			for (int i = 0; i < paramarr.length; i++) {
				merged.put(paramarr[i], request.getParameter(paramarr[i]));
			}
		}
		if ((request.getParameter("RETAIL_OUTLET_ID") != null)
				&& (request.getParameter("RETAIL_OUTLET_ID").equals("ALL"))) {
			merged.put("RETAIL_OUTLET_ID", "");
		} else if ((request.getParameter("RETAIL_OUTLET_ID") != null)
				&& (!request.getParameter("RETAIL_OUTLET_ID").equals("ALL"))) {
			merged.put("RETAIL_OUTLET_ID", " AND RETAIL_OUTLET_ID = "
					+ sqlLiteral(request.getParameter("RETAIL_OUTLET_ID")));
			merged.put("OUTLETID", request.getParameter("RETAIL_OUTLET_ID"));
		}
	}

	/**
	 * Adds chart-specific values for master ids 10011, 10015, 10016 and 10017. For any other id it
	 * only runs the closing calls at the end, with resultSet still null.
	 */
	private static void prepareChartData(String chart_master_id,
			HttpServletRequest request, HashMap merged) throws Exception {
		ResultSet resultSet = null;
		if (chart_master_id.equals("10011")) {
			String outletsql = "SELECT CASE WHEN B.VALUE IS NULL THEN 'UNDEFINED' ELSE B.VALUE END NAME,'1' SHOWNAME "
					+ " FROM ( SELECT CASE WHEN S.ITEM_CODE IS NULL THEN SR.ITEM_CODE ELSE S.ITEM_CODE END ITEM_CODE,"
					+ "SUM(NVL(S.TRAN_QTY,0)-NVL(SR.TRAN_QTY,0)) VALUE,SUM(NVL(S.TRAN_AMT,0)-NVL(SR.TRAN_AMT,0))AMOUNT,SUM(NVL(S.PROFIT,0)-NVL(SR.PROFIT,0)) MARGIN "
					+ " FROM (SELECT * FROM (SELECT ITEM_CODE,A.RETAIL_OUTLET_ID,SUM(TRAN_QTY) AS TRAN_QTY, SUM(TRAN_AMT) AS TRAN_AMT,SUM(PROFIT) AS PROFIT FROM hq_arch_item_sales A INNER JOIN HQ_RETAIL_OUTLET_INFO B ON A.RETAIL_OUTLET_ID=B.RETAIL_OUTLET_ID WHERE TRAN_DATE "
					+ "BETWEEN '$FROMDATE' AND "
					+ " '$TODATE' AND B.STATUS='ACTIVE'  GROUP BY ITEM_CODE,A.RETAIL_OUTLET_ID)  WHERE 1=1 "
					+ " $RETAIL_OUTLET_ID ) S FULL OUTER JOIN "
					+ "(SELECT * FROM (SELECT ITEM_CODE,A.RETAIL_OUTLET_ID ,SUM(TRAN_QTY) AS TRAN_QTY,SUM(TRAN_AMT) AS TRAN_AMT, SUM(PROFIT) AS PROFIT FROM hq_arch_item_sr A INNER JOIN HQ_RETAIL_OUTLET_INFO B ON A.RETAIL_OUTLET_ID=B.RETAIL_OUTLET_ID WHERE TRAN_DATE "
					+ "BETWEEN '$FROMDATE' AND '$TODATE' AND B.STATUS='ACTIVE' GROUP BY ITEM_CODE,A.RETAIL_OUTLET_ID) WHERE 1=1 "
					+ " $RETAIL_OUTLET_ID ) SR ON S.ITEM_CODE=SR.ITEM_CODE AND S.RETAIL_OUTLET_ID=SR.RETAIL_OUTLET_ID "
					+ " GROUP BY S.ITEM_CODE,SR.ITEM_CODE) A LEFT JOIN HQ_ITEM_ATT_DTL B ON  (A.ITEM_CODE=B.HQ_ITEM_CODE AND B.RETAIL_OUTLET_ID"
					+ " IN (SELECT RETAIL_OUTLET_ID FROM VIEW_HQ_INFO) $A_ID)  GROUP BY B.VALUE ORDER BY B.VALUE";
			// Placeholders are rewritten from $NAME to PARAM_NAME before substitution.
			outletsql = outletsql.replace("$", "PARAM_");

			// Without the PARAM_ rewrite, a literal $ in the replaceAll patterns below would be
			// read as an end-of-input anchor and match nothing.
			logger.log(Level.INFO, "catquery======================" + outletsql);
			String outletsql1= outletsql.replaceAll("PARAM_FROMDATE", (String)merged.get("FROMDATE"));
			outletsql1 = outletsql1.replaceAll("PARAM_TODATE", (String)merged.get("TODATE"));
			// When RETAIL_OUTLET_ID is absent, the else branch inserts " AND RETAIL_OUTLET_ID=
			// NULL", because sqlLiteral returns the bare keyword for null.
			if ((request.getParameter("RETAIL_OUTLET_ID") != null)
					&& (request.getParameter("RETAIL_OUTLET_ID").equals("ALL"))) {
			outletsql1=outletsql1.replaceAll("PARAM_RETAIL_OUTLET_ID", "");
			}else{
				outletsql1=outletsql1.replaceAll("PARAM_RETAIL_OUTLET_ID", " AND RETAIL_OUTLET_ID= "+ sqlLiteral(request.getParameter("RETAIL_OUTLET_ID")));
			}
			// A_ID comes from merged, put there by loadOutboundParams or paramlist. If no entry
			// exists, the concatenation puts the text null between the quotes.
			outletsql1=outletsql1.replaceAll(("PARAM_A_ID"), " and A_ID='" + sqlEscape((String) merged.get("A_ID")) + "' ");
logger.log(Level.INFO, "catquery11111======================" + outletsql1);
		    resultSet = DatabaseUtil.getResultSet(outletsql1);

			// Only the row count is used. One or two rows are raised to three, so the height is 0
			// for no rows, 675 for up to three rows, and 900 for four rows. This overwrites the
			// Height set by loadChartInfo.
			int i = 0;
			while (resultSet.next())  
			{
				i = i + 1;

			}
			
			DatabaseUtil.closeResultSet(resultSet);
			DatabaseUtil.closeStatement(resultSet);
			logger.log(Level.INFO,"my query count"+i);
			if ((i==1) || (i==2))
			{
				i=3;
			}
			request.setAttribute("Height", Integer.toString(i*75*3));
		}

		// Computes a band around AVGSALES from daily SALES_QTY totals. ro_id is the
		// RETAIL_OUTLET_ID fragment from addParamFilters, appended directly, so it is empty for
		// ALL. Example: daily totals 8 and 12, AVGSALES 10, NOOFDAYS 2 and SIGMAVAL 3 give squared
		// deviations 4+4=8, then 8/2=4, sqrt 2, times 3 is 6. That yields PLUSSIGMA "16.0",
		// MINUSSIGMA "4.0" and AVERAGE "10".
		if (chart_master_id.equals("10015")) {
			String selectedyear = request.getParameter("YEAR");
			String selectedmonth = request.getParameter("MONTH");
			String ro_id = (String) merged.get("RETAIL_OUTLET_ID");
			String itemcode = request.getParameter("ITEM_CODE");
			String avgsales = request.getParameter("AVGSALES");
			String noofdays = request.getParameter("NOOFDAYS");
			String sigmaval = request.getParameter("SIGMAVAL");
			String querystr = "SELECT SUM(SALES_QTY) SALES_QTY"
					+ " FROM VIEW_ITEM_QTY_SALES"
					+ " WHERE ITEM_CODE="
					+ sqlLiteral(itemcode)
					+ ro_id 
					+ " AND MONTH="
					+ sqlLiteral(selectedmonth)
					+ " AND YEAR="
					+ sqlLiteral(selectedyear)
					+ " GROUP BY TRAN_DATE ORDER BY TRAN_DATE";
			resultSet = DatabaseUtil.getResultSet(querystr);
			Double sigmavalue = 0.00;
			while (resultSet.next()) {
				sigmavalue = sigmavalue
						+ Math.pow((resultSet.getDouble("SALES_QTY") - Double
								.parseDouble(avgsales)), 2);
			}

			DatabaseUtil.closeResultSet(resultSet);
			DatabaseUtil.closeStatement(resultSet);

			logger.log(Level.INFO,
					"sigma value1111111111==============" + sigmavalue);
			// Standard deviation, rounded, scaled by the requested sigma multiple.
			Double sigmaval1 = sigmavalue / Double.parseDouble(noofdays);
			Double sigmaval2 = Math.sqrt(sigmaval1);
			// Rounding happens before the multiply, so the band width is always a whole multiple
			// of SIGMAVAL.
			sigmaval2 = Double.valueOf(Math.round(sigmaval2));
			long sigmaval3 = sigmaval2.longValue()
					* Long.parseLong(sigmaval);
			logger.log(Level.INFO, "sigma value222222222222=============="
					+ sigmaval3);
			merged.put("PLUSSIGMA", Double.toString(Double
					.parseDouble(avgsales)
					+ Double.parseDouble(Long.toString(sigmaval3))));
			merged.put("MINUSSIGMA", Double.toString(Double
					.parseDouble(avgsales)
					- Double.parseDouble(Long.toString(sigmaval3))));
			merged.put("AVERAGE", avgsales);
		}

		// Builds two UNION ALL queries with one branch per day from 1 to days, adding the
		// separator only between branches. A days value of 0 leaves both queries empty. QUERY1
		// zero-pads month and day with lpad, so month 3 and day 5 give yr-03-05. QUERY2 compares
		// BILL_DATE with the unpadded text yr-3-5.
		if ((chart_master_id.equals("10016")) || chart_master_id.equals("10017")) {
			String yr = request.getParameter("year");
			String mon = request.getParameter("month");
			String daystr = request.getParameter("days");
			StringBuffer buff = new StringBuffer();

			for (int i = 1; i <= Integer.parseInt(daystr); i++) {

				buff.append("SELECT concat('"
						+ sqlEscape(yr)
						+ "-',concat(lpad('"
						+ sqlEscape(mon)
						+ "',2,'0'),concat('-',lpad('"
						+ i
						+ "',2,'0')))) AS name,'1' as showname from dual");

				if (i < Integer.parseInt(daystr)) {

					buff.append(" UNION ALL ");

				}
			}

			merged.put("QUERY1", buff.toString());

			StringBuffer buff1 = new StringBuffer();
			for (int i = 1; i <= Integer.parseInt(daystr); i++) {
				buff1
						.append(" SELECT RETAIL_OUTLET_ID, " + i
								+ " AS Days,");
				buff1.append(" SUM(CASE WHEN BILL_DATE='" + sqlEscape(yr) + "-" + sqlEscape(mon)
						+ "-" + i + "' THEN  BILL_AMT ELSE 0 END) AS VALUE ");
				buff1.append(" FROM hq_arch_sales_info ");
				buff1.append(" GROUP BY RETAIL_OUTLET_ID ");
				if (i < Integer.parseInt(daystr)) {

					buff1.append(" UNION ALL ");
				}
			}
			merged.put("QUERY2", buff1.toString());
		}

		// For 10011 and 10015 the result set was already closed above. For the other ids it is
		// still null here.
		DatabaseUtil.closeResultSet(resultSet);
		DatabaseUtil.closeStatement(resultSet);
	}

	/**
	 * Doubles single quotes so the value stays inside a quoted SQL literal. A null value stays
	 * null.
	 */
	private static String sqlEscape(String value) {
		return value == null ? null : value.replace("'", "''");
	}

	/**
	 * A null value becomes the bare NULL keyword; any other value is escaped and wrapped in single
	 * quotes.
	 */
	private static String sqlLiteral(String value) {
		return value == null ? "NULL" : "'" + sqlEscape(value) + "'";
	}

}
