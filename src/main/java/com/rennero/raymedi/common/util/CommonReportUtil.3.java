package com.rennero.raymedi.common.util;
import java.io.File;
import java.io.FileWriter;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.SortedMap;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

public final class CommonReportUtil {

	private static Logger logger = Logger.getLogger("CommonReportUtil.class");
	public static boolean isWebReporter = false;

	private static String cachedValue = null;

	private static String defaultValue = "";

	public static String getFormatedDescription(String description) {
		StringBuilder str = new StringBuilder(25);
		description = description.replaceAll("_", " ");
		String intDes[] = description.split(" ");
		str.setLength(0);
		for (String val : intDes) {
			if ("".equals(val.trim())) {
				continue;
			}
			if (str.length() != 0) {
				str.append(" ");
			}
			str.append(val.substring(0, 1).toUpperCase() + val.substring(1).toLowerCase());
		}
		if (str.length() > 0) {
			description = str.toString();
		}
		return description;
	}

	public static boolean checkAlreadyExistInFavoriteList(String userId, String reportId) throws Exception {
		Connection conn = null;
		PreparedStatement ps = null;
		ResultSet rs = null;
		boolean flag = false;
		StringBuilder sql = new StringBuilder(250);
		sql.setLength(0);
		try {
			conn = ConnectionUtil.getConnection();
			sql.append("SELECT MUF_USER_ID, MUF_REPORT_ID FROM MED_USER_FAVRPTS ");
			sql.append("WHERE MUF_USER_ID = ? ");
			sql.append("AND MUF_REPORT_ID = ? ");
			ps = conn.prepareStatement(sql.toString());
			ps.setString(1, userId);
			ps.setString(2, reportId);
			rs = ps.executeQuery();
			if (rs.next()) {
				flag = true;
			}
		} catch (Exception e) {
			logger.log(Level.INFO, "Exception", e);
			throw e;
		} finally {
			if (rs != null) {
				rs.close();
			}
			if (ps != null) {
				ps.close();
			}
			if (conn != null) {
				conn.close();
			}
		}
		return flag;
	}

	public static String getNullCheckedValue(String param) {
		return getNullCheckedValue(param, new String[] {});
	}

	public static String getNullCheckedValue(String param, String[] nullValues) {
		if (param != null && param.trim().length() <= 0) {
			param = null;
		} else if ("null".equalsIgnoreCase(param)) {
			param = null;
		}
		if (param != null) {
			param = param.trim();
			for (int i = 0; i < nullValues.length; i++) {
				if (nullValues[i].equalsIgnoreCase(param)) {
					param = null;
					break;
				}
			}
		}
		return param;
	}

	// Appends "_" to column names that clash with SQL reserved words.
	private static String suffixReservedWord(String columnName) {
		String columnNameFinal = columnName;
		String skipKey[] = { "GROUP", "ORDER", "SIZE", "USER", "ADD", "FROM", "CHECK", "AUTHORIZATION", "TABLE" };
		for (String skip : skipKey) {
			if (skip.equalsIgnoreCase(columnName)) {
				columnNameFinal = columnName + "_";
			}
		}
		return columnNameFinal;
	}

	public static String getCustomizedTitleName(String columnName) {
		String value = columnName;
		if (value.indexOf('%') > 0) {
			value = value.trim().replaceAll("%", "_P_");
		}
		if (value.indexOf('(') > 0) {
			value = value.trim().replace("(", "_O_");
		}
		if (value.indexOf(')') > 0) {
			value = value.trim().replace(")", "_C_");
		}
		value = value.trim().replaceAll("[^\\w]", "_");
		// Names starting with a digit are quoted or prefixed so they are valid identifiers.
		Pattern pp = Pattern.compile("^\\d.");
		Matcher mm = pp.matcher(value.trim());
		if (mm.find()) {
			if (ConnectionUtil.databaseType == 1) {
				value = "\"" + value + "\"";
			} else {
				value = "_" + value;
			}
		}
		value = suffixReservedWord(value);
		return value;
	}

	public static String getTitleForDisplay(String description) {
		description = description.toUpperCase();
		logger.log(Level.INFO, "..., CommonReport ^^^^^^^^^^^^^^^^^^^^^^^^ ::: " + description);
		if (description.equalsIgnoreCase("RETAILOUTLETID") || description.equalsIgnoreCase("RETAIL_OUTLET_ID")) {
			description = "OUTLET NAME";
		}
		description = description.replaceAll("_P_", "%");
		description = description.replace("_O_", "(");
		description = description.replace("_C_", ")");
		description = description.replace("\"", "");
		if (description.startsWith("RCOL_")) {
			description = description.replace("RCOL_", "RCOL.");
			description = description.toLowerCase();
			description = Lang.get(description);
		} else if (description.startsWith("RCOL.")) {
			description = description.replace("RCOL.", "rcol.");
			description = Lang.get(description);
		} else {
			description = description.trim().replaceAll("_", " ");
		}
		return description;
	}

	public static String getLowVersionOutlet(HttpServletRequest request, Connection conn) throws Exception {
		if (isWebReporter) {
			return null;
		}
		String productId = "5";
		if (getNullCheckedValue((String) request.getAttribute("productId")) != null) {
			productId = (String) request.getAttribute("productId");
		}
		return productId;
	}

	public static String getLowerVersionOutletFilter(HttpServletRequest request, Connection conn) throws Exception {
		String productId = getLowVersionOutlet(request, conn);
		return getLowerVersionOutletFilter(productId);
	}

	public static String getLowerVersionOutletFilter(String outletId) {
		String filterString = "";
		if (outletId != null && outletId.trim().length() > 0) {
			filterString = " and RETAIL_OUTLET_ID = " + outletId;
		}
		return filterString;
	}

	public static boolean checkZero(Object obj) {
		if (obj instanceof Integer) {
			if (((Integer) obj).intValue() == 0) {
				return true;
			}
		} else if (obj instanceof Double) {
			if (((Double) obj).doubleValue() == 0) {
				return true;
			}
		} else if (obj instanceof Float) {
			if (((Float) obj).floatValue() == 0) {
				return true;
			}
		} else if (obj instanceof String) {
			try {
				if (Double.valueOf(Double.parseDouble((String) obj)).doubleValue() == 0) {
					return true;
				}
			} catch (Exception e) {
				return false;
			}
		}
		return false;
	}

	public static boolean checkNetTotalRow(SortedMap sortedCalculateRows, String[] valueList) {
		boolean blankRow = true;
		for (int i = 0; i < valueList.length; i++) {
			Object value = sortedCalculateRows.get(valueList[i]);
			if (value != null) {
				blankRow = false;
				break;
			}
		}
		return blankRow;
	}

	public static String getReportSnapShotXMLForRowWiseComment(HttpServletRequest request, String reportName, String reportId, HashMap<String, String> commentMap,
			String valueList, String align, String filterQueryString) throws Exception {
		HttpSession session = request.getSession();
		ReportDesigner obj = (ReportDesigner) session.getAttribute("ReportDesigner");
		obj.init();
		String quote = "\"";
		String newLine = "\r\n";
		String space = " ";
		StringBuilder xml = new StringBuilder(500);
		xml.setLength(0);
		String title = getNullCheckedValue(obj.getTitle());
		if (title == null) {
			title = "";
		}
		String columns = valueList.toLowerCase().replaceAll(" ", "_");
		xml.append("<report id=").append(quote + reportId + quote);
		xml.append(space);
		xml.append("name=").append(quote + title + quote);
		xml.append(space);
		xml.append("rowcount=").append(quote + 1 + quote);
		xml.append(space).append(newLine);
		xml.append("columns=").append(quote).append(columns).append(quote);
		xml.append(space).append(newLine);
		xml.append("titles=").append(quote + valueList + quote);
		xml.append(space).append(newLine);
		xml.append("align=").append(quote + align + quote);
		xml.append(">");
		xml.append(newLine);
		xml.append(newLine);
		xml.append("<row num=").append(quote + "1" + quote).append(space);
		String[] titles = valueList.split(",");
		for (int i = 0; i < titles.length; i++) {
			String titleName = titles[i];
			String comment = commentMap.get(titleName);
			String attributeName = titleName.replaceAll(" ", "_");
			String commentValue = getNullCheckedValue(comment);
			String escapedValue = XmlUtil.escapeXml(commentValue == null ? "" : commentValue);
			xml.append(attributeName).append("=").append(quote).append(escapedValue).append(quote);
			xml.append(space);
			if (i % 3 == 0) {
				xml.append(newLine);
			}
		}
		xml.append("/>");
		xml.append(newLine);
		xml.append(newLine);
		xml.append("</report>");
		return saveReportFile(request, reportName, reportId, 1, xml.toString(), filterQueryString, 0);
	}

	public static String getReportSnapShotXML(HttpServletRequest request, String reportName, String valueList, String reportId) throws Exception {
		return getReportSnapShotXML(request, reportName, valueList, reportId, 0);
	}

	public static String getReportSnapShotXML(HttpServletRequest request, String reportName, String valueList, String reportId, int folderType) throws Exception {
		HttpSession session = request.getSession();
		ReportDesigner obj = (ReportDesigner) session.getAttribute("ReportDesigner");
		obj.init();
		String correctPath = null;

		correctPath = obj.getQuery();
		if (correctPath == null)
			throw new Exception("Requried Query is Null..");
		if (correctPath.indexOf("ROLLUP(") >= 0) {
			String query = correctPath.replace("ROLLUP(", "");
			query = query.substring(0, query.lastIndexOf(')'));
			correctPath = query;
			logger.log(Level.INFO, "Rollup Changed!!!");
		}
		String query = correctPath;
		String xml = "";
		Connection conn = null;
		ResultSet rs = null;
		try {
			conn = getConnectionByDSName(request);
			ConnectionUtil.setRevertSession(conn);
			Statement st = conn.createStatement(ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY);
			int recordCount = 0;
			try {
				query = ConnectionUtil.queryOptimisation(correctPath);
				logger.log(Level.INFO, "Query : " + query);
				rs = st.executeQuery(query);
				ConnectionUtil.setRevertSession(conn, "BINARY_CI");
				if (rs.next()) {
					rs.last();
					recordCount = rs.getRow();
					rs.beforeFirst();
				}
				logger.log(Level.INFO, "Total Rows : " + recordCount);
			} catch (SQLException e) {
				logger.log(Level.SEVERE, "Problem in execute Query = " + query);
				logger.log(Level.INFO, "Exception", e);
			}
			ArrayList orderList = new ArrayList();
			ArrayList unselectableList = new ArrayList();
			setColumnsListForView(reportId, valueList, null, orderList, unselectableList, request);

			Hashtable jasper_prop = obj.getJasper_prop();
			if (jasper_prop == null)
				throw new Exception("Required Jasper Prop is Null!!");
			String selectedColumnList = null;

			String[] notIn = { "SELECT", "EDIT", "UPDATE", "REORDER" };
			HashMap keyMap = new HashMap(4);

			for (String key : notIn) {
				keyMap.put(key, key);
			}
			selectedColumnList = getDisplayColumns(orderList, keyMap);
			if (selectedColumnList == null)
				throw new Exception("Requried displayColumnList is Null..");
			HashMap numberFormat = getNumberFormats(jasper_prop, selectedColumnList);
			String displayColumnTitleList = getDisplayColumnTitles(orderList, keyMap);
			if (displayColumnTitleList == null)
				throw new Exception("Requried displayColumnTitleList is Null..");

			String completeColumnList = null;
			completeColumnList = getColumnNames(rs);
			if (completeColumnList == null)
				throw new Exception("Requried completeColumnList is Null..");
			String dbColumList = subtractColumnNames(completeColumnList, selectedColumnList);
			if (dbColumList != null) {
				throw new Exception("Columns : \"" + dbColumList + "\" are not found in complete column list.");
			}
			String filterQueryString = getNullCheckedValue(request.getParameter("filterQueryString"));
			if (filterQueryString != null) {
				obj.setFilterQueryString(filterQueryString);
			}
			xml = buildReportXml(obj, jasper_prop, reportId, rs, selectedColumnList, displayColumnTitleList, recordCount, numberFormat);
			xml = saveReportFile(request, reportName, reportId, recordCount, xml, null, folderType);
		} catch (Exception e) {
			throw e;
		} finally {
			try {
				if (rs != null)
					rs.close();
			} catch (Exception e) {
				logger.log(Level.SEVERE, "exception ", e);
			}
			try {
				if (conn != null)
					conn.close();
			} catch (Exception e) {
				logger.log(Level.SEVERE, "exception ", e);
			}
		}
		return xml;
	}

	// Writes the report XML into the project's report folder, compresses it to a .gft file,
	// removes the XML and returns the .gft file name.
	private static String saveReportFile(HttpServletRequest request, String reportName, String reportId, int recordCount, String xml, String filterQueryString, int folderType)
			throws Exception {
		String finalPath = "";

		String fileSeparator = System.getProperty("file.separator");
		String catalinaBasePath = System.getProperty("catalina.home");

		String contextPath = request.getContextPath();

		if ("/weborder".equalsIgnoreCase(contextPath)) {
			contextPath = "/WebReporter";
		}
		if ("/RayMedi_HQ".equalsIgnoreCase(contextPath)) {
			contextPath = "/RenneRoHQ";
		}
		String projectName = contextPath.substring(1);
		if (projectName.equalsIgnoreCase("erp_adapter")) {
			projectName = DatabaseUtil.getProjectProperty("ERP_ADAPTER_CONTEXT");
		}
		String mainProjectPath = catalinaBasePath + fileSeparator + ".." + fileSeparator + projectName + fileSeparator;

		try {
			File mainProjectdirectory = new File(mainProjectPath);
			if (!mainProjectdirectory.exists()) {
				mainProjectdirectory.mkdir();
				logger.log(Level.INFO, "Main Folder Newly Created !!!");
			}
			logger.log(Level.INFO, "Main Folder Name with full Path: " + mainProjectPath);
		} catch (Exception e) {
			logger.log(Level.SEVERE, "Problem in Main Folder " + "\"" + mainProjectPath + "\"" + " creation!!");
			logger.log(Level.INFO, "Exception", e);
			throw e;
		}
		String folderPath = null;
		if (folderType == 1) {
			folderPath = mainProjectPath + "EmailReport";
		} else if (folderType == 2) {
			folderPath = mainProjectPath + "SavedReports";
		} else {
			folderPath = mainProjectPath + "CommentReport";
		}
		try {
			File directory = new File(folderPath);
			if (!directory.exists()) {
				directory.mkdir();
				logger.log(Level.INFO, "Folder Newly Created !!!");
			}
			logger.log(Level.INFO, "Folder Name with full Path: " + folderPath);
		} catch (Exception e) {
			logger.log(Level.SEVERE, "Problem in Folder " + "\"" + folderPath + "\"" + " creation!!");
			logger.log(Level.INFO, "Exception", e);
			throw e;
		}
		Calendar nowDate = Calendar.getInstance();
		SimpleDateFormat formatt = new SimpleDateFormat("ddMMMyy_HH_mm_ss");
		String dateString = formatt.format(nowDate.getTime());
		String sessionId = request.getSession().getId();
		if (sessionId != null && sessionId.indexOf('.') > 0) {
			sessionId = sessionId.substring(0, sessionId.indexOf('.'));
		}
		String prefixTime = "";
		String checkedReportName = getNullCheckedValue(reportName);
		if (checkedReportName != null) {
			prefixTime = checkedReportName + "_";
		}
		getNullCheckedValue(filterQueryString);
		String xmlFileName = prefixTime + reportId + "_" + dateString + "_" + sessionId + "_" + recordCount + ".xml";
		String xmlFileNamePath = folderPath + fileSeparator + xmlFileName;
		try {
			File directory = new File(xmlFileNamePath);
			if (!directory.exists()) {
				directory.createNewFile();
				logger.log(Level.INFO, "File Newly Created !!!");
			}
			logger.log(Level.INFO, "File Name with full Path: " + xmlFileNamePath);
		} catch (Exception e) {
			logger.log(Level.SEVERE, "Problem in File " + "\"" + xmlFileNamePath + "\"" + " creation!!");
			logger.log(Level.INFO, "Exception", e);
			throw e;
		}
		FileWriter fWriter = new FileWriter(xmlFileNamePath);
		fWriter.write(xml);
		fWriter.close();
		String compressedFilePath = xmlFileNamePath.substring(0, xmlFileNamePath.lastIndexOf('.') + 1) + "gft";
		compressFile(xmlFileNamePath, compressedFilePath);
		File f = new File(xmlFileNamePath);
		if (f.exists()) {
			f.delete();
		}
		finalPath = xmlFileName.substring(0, xmlFileName.lastIndexOf('.') + 1) + "gft";

		return finalPath;
	}

	// Returns the columns of reportColumnList that are missing from sourceColumnList, or null if none.
	private static String subtractColumnNames(String sourceColumnList, String reportColumnList) {
		String columnList = null;
		StringBuilder columnListSb = new StringBuilder(100);
		columnListSb.setLength(0);
		String columns[] = sourceColumnList.split(",");
		String cond[] = reportColumnList.split(",");
		boolean flag = false;
		for (int j = 0; j < cond.length; j++) {
			flag = false;
			for (int i = 0; i < columns.length; i++) {
				if (cond[j].equalsIgnoreCase(columns[i])) {
					flag = true;
					break;
				}
			}
			if (!flag) {
				if (columnListSb.length() > 0) {
					columnListSb.append(",");
				}
				columnListSb.append(cond[j]);
			}
		}
		if (columnListSb.length() > 0) {
			columnList = columnListSb.toString();
		}
		return columnList;
	}

	private static String getDisplayColumns(ArrayList<String[]> orderList, HashMap<String, String> keyMap) {
		String columnList = null;
		StringBuilder columnListSb = new StringBuilder(250);
		columnListSb.setLength(0);
		for (int i = 0; i < orderList.size(); i++) {
			String[] value = orderList.get(i);
			String oldColumn = getDummyColumnName(value[0], value[1]);
			if (oldColumn == null) {
				oldColumn = value[0];
			}
			if (keyMap.get(oldColumn.toUpperCase()) == null) {
				if (columnListSb.length() > 0) {
					columnListSb.append(",");
				}
				columnListSb.append(getCustomizedTitleName(oldColumn));
			}
		}
		logger.log(Level.INFO, "Display Columns : " + columnListSb);
		if (columnListSb.length() > 0) {
			columnList = columnListSb.toString();
		}
		return columnList;
	}

	private static String getDisplayColumnTitles(ArrayList<String[]> orderList, HashMap<String, String> keyMap) {
		String columnTitleList = null;
		StringBuilder columnTitleListSb = new StringBuilder(250);
		columnTitleListSb.setLength(0);
		for (int i = 0; i < orderList.size(); i++) {
			String[] value = orderList.get(i);
			String oldColumn = value[1];
			oldColumn = getCustomizedTitleName(oldColumn);
			if (keyMap.get(oldColumn.toUpperCase()) == null) {
				if (columnTitleListSb.length() > 0) {
					columnTitleListSb.append(",");
				}
				columnTitleListSb.append(oldColumn.toLowerCase());
			}
		}
		logger.log(Level.INFO, "Display Column Titles : " + columnTitleListSb);
		if (columnTitleListSb.length() > 0) {
			columnTitleList = columnTitleListSb.toString();
		}
		return columnTitleList;
	}

}
