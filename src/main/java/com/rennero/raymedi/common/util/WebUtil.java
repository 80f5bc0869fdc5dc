package com.rennero.raymedi.common.util;

import java.io.IOException;
import java.io.PrintWriter;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;
import javax.servlet.jsp.JspWriter;

import org.json.JSONObject;

/**
 * Helpers for the web layer: the logged-in user, the action path of a request, the menu access
 * check, the search box of the list pages and the registry of report filter generators.
 */
public final class WebUtil {

	private static final Logger logger = Logger.getLogger(WebUtil.class.getName());

	/** '#'-separated code columns of the LOV filters rendered so far (CommonWebFilterCodeGenerator) */
	public static String lov_cols = "";

	/** ','-separated name columns of the LOV filters rendered so far (CommonWebFilterCodeGenerator) */
	public static String lov_cols_names = "";

	private static final String DEFAULT_WRITER_ID = "remoteWrite";

	private static final String WRITER_ID_SUFFIX = "Write";

	/** filter name -> generator of its HTML and SQL condition */
	private static final HashMap<String, FilterCodeInterface> filterCodeMap = new HashMap<String, FilterCodeInterface>();

	private WebUtil() {
	}

	// ------------------------------------------------------------------ user and request

	/**
	 * Login id of the user of the request: the session attribute LOGIN_ID.
	 *
	 * @param pRequest - the request
	 * @return the login id, null when there is no session or login
	 */
	public static String getLoginId(HttpServletRequest pRequest) {
		if (pRequest == null) {
			return null;
		}
		// getSession(false): no session is created just to read the login.
		HttpSession session = pRequest.getSession(false);
		if (session == null) {
			return null;
		}
		Object loginId = session.getAttribute("LOGIN_ID");
		return loginId == null ? null : loginId.toString();
	}

	/**
	 * Path of the action that handles the request, without the leading '/' (commonReport.do), with
	 * "?reportid=&lt;id&gt;" added when the request names a (numeric) report. This is the key under
	 * which the user's display settings of a report page are stored (MRD_REPORT_ACTION).
	 * When called from a JSP the request was forwarded to, the path of the original action is used.
	 *
	 * @param pRequest - the request
	 * @return the action path
	 */
	public static String getSpecialActionPath(HttpServletRequest pRequest) {
		String path = getActionPath(pRequest);
		String reportId = pRequest.getParameter("reportid");
		// Only whole numbers are added, negative ones included: "-1" is added, "12a" is not.
		if (reportId != null && reportId.trim().matches("-?[0-9]+")) {
			path = path + "?reportid=" + reportId.trim();
		}
		return path;
	}

	/**
	 * Name of the action that handles the request: its path without directories and extension
	 * (/commonReport.do gives commonReport).
	 *
	 * @param pRequest - the request
	 * @return the action name
	 */
	public static String getActionName(HttpServletRequest pRequest) {
		String path = getActionPath(pRequest);
		// "admin/commonReport.do" gives "commonReport". A dot at index 0 is kept.
		int slash = path.lastIndexOf('/');
		if (slash >= 0) {
			path = path.substring(slash + 1);
		}
		int dot = path.lastIndexOf('.');
		if (dot > 0) {
			path = path.substring(0, dot);
		}
		return path;
	}

	private static String getActionPath(HttpServletRequest pRequest) {
		// The container sets this attribute on a forward. It holds the original action's path, so
		// a JSP sees its action and not its own path.
		String path = (String) pRequest.getAttribute("javax.servlet.forward.servlet_path");
		if (path == null) {
			path = pRequest.getServletPath();
		}
		if (path == null) {
			path = "";
		}
		// Every leading '/' is removed, and isMenuLinkOf strips menu links the same way, so both
		// sides compare alike.
		while (path.startsWith("/")) {
			path = path.substring(1);
		}
		return path;
	}

	/**
	 * All request parameters (first value of each), plus HQ_DEFA_USER (the login id) and the
	 * defaults of CommonAjaxUtil.setDefaultValues: the parameter map of a stored (ajax_id) query.
	 *
	 * @param pRequest - the request
	 * @return the parameter map
	 * @throws Exception - when the defaults cannot be read
	 */
	public static HashMap<String, String> getParamMap(HttpServletRequest pRequest) throws Exception {
		HashMap<String, String> params = new HashMap<String, String>();
		for (Enumeration names = pRequest.getParameterNames(); names.hasMoreElements();) {
			Object name = names.nextElement();
			if (name instanceof String) {
				// Only the first value of a multi-valued parameter is kept.
				params.put((String) name, pRequest.getParameter((String) name));
			}
		}
		// Set after the parameters, so it overwrites a request parameter of the same name. It is
		// null without a login.
		params.put("HQ_DEFA_USER", getLoginId(pRequest));
		CommonAjaxUtil.setDefaultValues(params, pRequest);
		return params;
	}

	/**
	 * Write the viewport meta tag when the request comes from a mobile client (session attribute
	 * IS_MOBILE set to 1/true/Y, or a mobile browser).
	 *
	 * @param pRequest - the request
	 * @param pOut - the page being written
	 */
	public static void checkAndAddMobileTag(HttpServletRequest pRequest, PrintWriter pOut) {
		boolean mobile = false;
		HttpSession session = pRequest.getSession(false);
		if (session != null) {
			Object isMobile = session.getAttribute("IS_MOBILE");
			if (isMobile != null) {
				String value = isMobile.toString().trim();
				// The session flag is checked first; the User-Agent is read only when the flag
				// does not say mobile.
				mobile = "1".equals(value) || "true".equalsIgnoreCase(value) || "Y".equalsIgnoreCase(value);
			}
		}
		if (!mobile) {
			String userAgent = pRequest.getHeader("User-Agent");
			// The match is case-sensitive.
			mobile = userAgent != null && (userAgent.indexOf("Mobi") >= 0 || userAgent.indexOf("Android") >= 0);
		}
		if (mobile) {
			pOut.println("<meta name=\"viewport\" content=\"width=device-width, initial-scale=1.0\"/>");
		}
	}

	/**
	 * Id of the DBWriter API object (CommonAPILoader) that saves the data sent by a client:
	 * &lt;sender&gt;Write (a sender already ending in Write is kept), remoteWrite for none.
	 *
	 * @param pSenderName - the sender named in the data
	 * @return the writer id
	 */
	public static String getWriterId(String pSenderName) {
		if (pSenderName == null || pSenderName.trim().length() == 0) {
			return DEFAULT_WRITER_ID;
		}
		String sender = pSenderName.trim();
		// "pos" gives "posWrite" and "posWrite" stays as it is. The check is case-sensitive.
		if (sender.endsWith(WRITER_ID_SUFFIX)) {
			return sender;
		}
		return sender + WRITER_ID_SUFFIX;
	}

	// ------------------------------------------------------------------ menu access

	/**
	 * Whether the logged-in user may open the action of the request: the user (LOGIN_ID =
	 * rsm_employee_master.REM_EMP_USERID) must have an enabled menu (rsm_menu_master with
	 * RSM_SCREEN_ENABLED=1, rsm_exceptional_menus with REM_MENU_STATE=1) whose link is the action
	 * path; a link that names a reportid must name the requested one. Anything else, a database
	 * error included, is refused. The reason is left in the request attribute AUTH_DEBUG.
	 *
	 * @param pRequest - the request
	 * @return true when allowed
	 */
	public static boolean isSubMenuAllowed(HttpServletRequest pRequest) {
		String loginId = getLoginId(pRequest);
		String actionPath = getActionPath(pRequest);
		String reportId = pRequest.getParameter("reportid");
		// Refused without touching the database.
		if (loginId == null) {
			pRequest.setAttribute("AUTH_DEBUG", "no login for " + actionPath);
			return false;
		}
		Connection connection = null;
		PreparedStatement statement = null;
		ResultSet resultSet = null;
		try {
			connection = ConnectionUtil.getConnection();
			statement = connection.prepareStatement("SELECT m.RSM_MENU_LINK FROM rsm_menu_master m"
					+ " INNER JOIN rsm_exceptional_menus e ON m.RSM_MENU_ID = e.REM_MENU_ID"
					+ " AND m.RETAIL_OUTLET_ID = e.RETAIL_OUTLET_ID"
					+ " WHERE m.RSM_SCREEN_ENABLED = 1 AND e.REM_MENU_STATE = 1"
					+ " AND e.REM_EMP_ID IN (SELECT REM_EMP_ID FROM rsm_employee_master WHERE REM_EMP_USERID = ?)");
			statement.setString(1, loginId);
			resultSet = statement.executeQuery();
			while (resultSet.next()) {
				// One matching menu row is enough.
				if (isMenuLinkOf(resultSet.getString(1), actionPath, reportId)) {
					return true;
				}
			}
			pRequest.setAttribute("AUTH_DEBUG", "no enabled menu of " + loginId + " for " + actionPath
					+ (reportId == null ? "" : " reportid=" + reportId));
			return false;
		} catch (Exception e) {
			logger.log(Level.SEVERE, "menu access check failed for " + loginId + " on " + actionPath, e);
			pRequest.setAttribute("AUTH_DEBUG", "menu access check failed: " + e.getMessage());
			return false;
		} finally {
			// Runs after the return value is set. Each close is separate, so one failure does not
			// skip the others.
			closeQuietly(resultSet, statement, connection);
		}
	}

	private static boolean isMenuLinkOf(String pLink, String pActionPath, String pReportId) {
		if (pLink == null) {
			return false;
		}
		String link = pLink.trim();
		while (link.startsWith("/")) {
			link = link.substring(1);
		}
		String linkPath = link;
		String linkQuery = null;
		int question = link.indexOf('?');
		if (question >= 0) {
			linkPath = link.substring(0, question);
			linkQuery = link.substring(question + 1);
		}
		// Exact, case-sensitive match. An empty link path never matches.
		if (linkPath.length() == 0 || !linkPath.equals(pActionPath)) {
			return false;
		}
		if (linkQuery != null) {
			String[] params = linkQuery.split("&");
			for (int i = 0; i < params.length; i++) {
				// Only the first reportid of the link counts, and other link parameters are
				// ignored. "commonReport.do?reportid=12" allows only reportid 12, and "012" does
				// not match. A link without reportid allows every report of its action.
				if (params[i].startsWith("reportid=")) {
					String linkReportId = params[i].substring("reportid=".length()).trim();
					return pReportId != null && linkReportId.equals(pReportId.trim());
				}
			}
		}
		return true;
	}

	private static void closeQuietly(ResultSet pResultSet, PreparedStatement pStatement, Connection pConnection) {
		try {
			if (pResultSet != null) {
				pResultSet.close();
			}
		} catch (Exception e) {
			logger.log(Level.FINE, "close failed", e);
		}
		try {
			if (pStatement != null) {
				pStatement.close();
			}
		} catch (Exception e) {
			logger.log(Level.FINE, "close failed", e);
		}
		try {
			if (pConnection != null) {
				pConnection.close();
			}
		} catch (Exception e) {
			logger.log(Level.FINE, "close failed", e);
		}
	}

	// ------------------------------------------------------------------ search box

	/**
	 * Write the search box of a list page inside its form: the column to search (search), the
	 * condition (searchOption), the text (searchText), the column type (searchHidden) and a
	 * submit button. These are the parameters SearchAction reads; the values of the last search
	 * (request attributes search, searchopt, searchtext) are shown again.
	 *
	 * @param pOut - the page
	 * @param pRequest - the request
	 * @param pColumns - one {column expression, title, type} per searchable column; type A for
	 *            text, I (or D) for numbers
	 * @throws IOException - on a write error
	 */
	public static void generateSearch(JspWriter pOut, HttpServletRequest pRequest, String[][] pColumns) throws IOException {
		// Nothing is written without columns.
		if (pColumns == null || pColumns.length == 0) {
			return;
		}
		// Request attributes, set after a search, come first; otherwise the submitted parameters
		// are used.
		String lastColumn = getAttributeOrParameter(pRequest, "search", "search");
		String lastOption = getAttributeOrParameter(pRequest, "searchopt", "searchOption");
		String lastText = getAttributeOrParameter(pRequest, "searchtext", "searchText");

		StringBuilder html = new StringBuilder(2048);
		html.append("<table border=\"0\" cellspacing=\"2\" cellpadding=\"0\"><tr>");
		html.append("<td class=\"fontBlackBold\" nowrap=\"nowrap\">Search :</td>");
		html.append("<td><select name=\"search\" id=\"search\" class=\"formStyleSelect\" onchange=\"webUtilSearchColumnChanged(null)\">");
		String selectedType = null;
		boolean found = false;
		for (int i = 0; i < pColumns.length; i++) {
			String[] column = pColumns[i];
			// Rows without a column expression are skipped. The title falls back to the
			// expression.
			if (column == null || column.length == 0 || column[0] == null) {
				continue;
			}
			String title = column.length > 1 && column[1] != null ? column[1] : column[0];
			String type = column.length > 2 ? getSearchType(column[2]) : "A";
			// Only the first matching column is selected, even when an expression repeats.
			boolean selected = !found && column[0].equals(lastColumn);
			found = found || selected;
			// The hidden type starts as the selected column's, else row 0's. The script below
			// resets it from the selected option on load.
			if (selected || selectedType == null && i == 0) {
				selectedType = type;
			}
			html.append("<option value=\"").append(escapeHtml(column[0])).append("\" data-type=\"").append(type).append('"');
			if (selected) {
				html.append(" selected=\"selected\"");
			}
			html.append('>').append(escapeHtml(title)).append("</option>");
		}
		html.append("</select></td>");
		html.append("<td><select name=\"searchOption\" id=\"searchOption\" class=\"formStyleSelect\"></select></td>");
		html.append("<td><input type=\"text\" name=\"searchText\" id=\"searchText\" class=\"formStyleTextarea\" value=\"")
				.append(escapeHtml(lastText)).append("\"/>");
		html.append("<input type=\"hidden\" name=\"searchHidden\" id=\"searchHidden\" value=\"")
				.append(selectedType == null ? "A" : selectedType).append("\"/></td>");
		html.append("<td><input type=\"submit\" name=\"searchButton\" value=\"Search\" class=\"formStylebuttonAct\"/></td>");
		html.append("</tr></table>");
		html.append("<script type=\"text/javascript\">\n");
		html.append("var webUtilSearchOptions = {");
		html.append("A:[[\"contains\",\"Contains\"],[\"is\",\"Is\"],[\"isnt\",\"Is Not\"],[\"bw\",\"Begins With\"],[\"ew\",\"Ends With\"]],");
		html.append("I:[[\"=\",\"=\"],[\"!=\",\"!=\"],[\"<\",\"<\"],[\">\",\">\"]]};\n");
		// Date columns offer the numeric conditions.
		html.append("webUtilSearchOptions.D = webUtilSearchOptions.I;\n");
		html.append("function webUtilSearchColumnChanged(selected) {\n");
		html.append(" var column = document.getElementById('search');\n");
		html.append(" var type = column.options[column.selectedIndex].getAttribute('data-type') || 'A';\n");
		html.append(" document.getElementById('searchHidden').value = type;\n");
		html.append(" var list = webUtilSearchOptions[type] || webUtilSearchOptions.A;\n");
		html.append(" var option = document.getElementById('searchOption');\n");
		html.append(" option.options.length = 0;\n");
		html.append(" for (var i = 0; i < list.length; i++) {\n");
		html.append("  var o = new Option(list[i][1], list[i][0]);\n");
		html.append("  if (selected != null && list[i][0] == selected) { o.selected = true; }\n");
		html.append("  option.options[option.options.length] = o;\n");
		html.append(" }\n");
		html.append("}\n");
		// The quoted value is a JavaScript string literal. This call fills searchOption on load
		// and selects the last condition again.
		html.append("webUtilSearchColumnChanged(").append(lastOption == null ? "null" : JSONObject.quote(lastOption)).append(");\n");
		html.append("</script>");
		pOut.write(html.toString());
	}

	/**
	 * Write the button that applies the filters (dates) of a list page: submits its form.
	 *
	 * @param pOut - the page
	 * @param pRequest - the request
	 * @throws IOException - on a write error
	 */
	public static void generateFilterGoButton(JspWriter pOut, HttpServletRequest pRequest) throws IOException {
		pOut.write("<input type=\"submit\" name=\"filterGo\" id=\"filterGo\" value=\"Go\" class=\"formStylebuttonAct\"/>");
	}

	/**
	 * Column expressions travel HTML-escaped in the search forms (they may hold quotes, as in
	 * CASE WHEN X='Sub' ...). With pDecode the escaped form is turned back into the expression
	 * (&amp;quot; &amp;#39; &amp;apos; &amp;lt; &amp;gt; &amp;amp;); without it the expression is
	 * escaped.
	 *
	 * @param pColumnName - column expression or search text holding one
	 * @param pDecode - true to decode, false to encode
	 * @return the converted text, null for null
	 */
	public static String getCustomizedColumnName(String pColumnName, boolean pDecode) {
		if (pColumnName == null) {
			return null;
		}
		if (!pDecode) {
			return escapeHtml(pColumnName);
		}
		// &amp; is decoded last, so one level is undone: "&amp;quot;" gives "&quot;", not a quote.
		return pColumnName.replace("&quot;", "\"").replace("&#39;", "'").replace("&apos;", "'").replace("&lt;", "<")
				.replace("&gt;", ">").replace("&amp;", "&");
	}

	private static String escapeHtml(String pValue) {
		// &apos; is not defined in HTML 4, so the numeric form is used.
		return XmlUtil.escapeXml(pValue).replace("&apos;", "&#39;");
	}

	private static String getSearchType(String pType) {
		if (pType == null) {
			return "A";
		}
		String type = pType.trim().toUpperCase();
		if ("I".equals(type) || "D".equals(type)) {
			return type;
		}
		return "A";
	}

	private static String getAttributeOrParameter(HttpServletRequest pRequest, String pAttribute, String pParameter) {
		Object value = pRequest.getAttribute(pAttribute);
		if (value != null) {
			return value.toString();
		}
		return pRequest.getParameter(pParameter);
	}

	// ------------------------------------------------------------------ report filters

	/**
	 * Register the generator of a report filter under its name (as named in MRF_FILTER_CONDITION).
	 *
	 * @param pFilterName - filter name
	 * @param pGenerator - its generator
	 */
	public static void registerFilterCodeInterface(String pFilterName, FilterCodeInterface pGenerator) {
		// A null name or generator is ignored. Registering a name again replaces its generator.
		if (pFilterName == null || pGenerator == null) {
			return;
		}
		synchronized (filterCodeMap) {
			filterCodeMap.put(pFilterName, pGenerator);
		}
	}

	/**
	 * The registered report filters.
	 *
	 * @return a copy of the map filter name -> generator
	 */
	public static HashMap getFilterCodeMap() {
		synchronized (filterCodeMap) {
			// A copy, so callers can iterate without holding the lock.
			return new HashMap<String, FilterCodeInterface>(filterCodeMap);
		}
	}

	/**
	 * SQL condition of a report column for its filters: each filter name (optionally
	 * name#key, the key naming the filter field, else the column) is handed to its registered
	 * generator; the non-empty conditions are joined with AND.
	 *
	 * @param pColumnName - the column (SQL expression) filtered
	 * @param pFilterNames - the filters of the column
	 * @param pRequest - the request holding the filter values
	 * @return the condition, null when there is none
	 * @throws Exception - from a generator
	 */
	public static String generateSearchQueryFilter(String pColumnName, String[] pFilterNames, HttpServletRequest pRequest)
			throws Exception {
		if (pFilterNames == null) {
			return null;
		}
		StringBuilder condition = new StringBuilder();
		for (int i = 0; i < pFilterNames.length; i++) {
			if (pFilterNames[i] == null || pFilterNames[i].trim().length() == 0) {
				continue;
			}
			String filterName = pFilterNames[i].trim();
			String key = pColumnName;
			int hash = filterName.indexOf('#');
			// "DATE#FROM_DT" gives filter DATE with key FROM_DT. A leading '#' is kept as part of
			// the name.
			if (hash > 0) {
				key = filterName.substring(hash + 1);
				filterName = filterName.substring(0, hash);
			}
			FilterCodeInterface generator;
			synchronized (filterCodeMap) {
				generator = filterCodeMap.get(filterName);
			}
			if (generator == null) {
				// An unregistered filter is skipped, not treated as an error.
				logger.log(Level.WARNING, "No generator registered for the filter " + filterName + " of " + pColumnName);
				continue;
			}
			// The generator is called outside the lock.
			String filter = generator.getSearchQueryFilter(pRequest, filterName, key, pColumnName);
			if (filter != null && filter.trim().length() > 0) {
				if (condition.length() > 0) {
					condition.append(" AND ");
				}
				condition.append(filter);
			}
		}
		// Conditions "A=1" and "" give "A=1". No conditions at all give null.
		return condition.length() == 0 ? null : condition.toString();
	}
}
