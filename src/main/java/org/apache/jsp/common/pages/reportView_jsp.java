package org.apache.jsp.common.pages;

import com.rennero.raymedi.common.db.CustomView;
import com.rennero.raymedi.common.displaytag.DecoratorUtil;
import com.rennero.raymedi.commonweb.util.SQLUtil;
import com.rennero.raymedi.commonweb.util.XReportField;

import java.io.IOException;
import java.io.PrintWriter;
import java.math.BigDecimal;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;
import java.util.Map;
import java.util.SortedMap;
import java.util.Vector;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.beanutils.PropertyUtils;
import org.apache.commons.lang.StringEscapeUtils;
import org.apache.jasper.runtime.HttpJspBase;
import org.apache.struts.action.ActionForm;

/**
 * Plain view standing for the report pages not in this source (commonReport.jsp, reportConfig.jsp, createNewReport.jsp,
 * ...; see web.xml): shows what the action put in the request. The rows of <code>results</code> are shown in the
 * columns of <code>display_field_vec</code> (visible report fields, their titles and decorators; totals of the
 * total columns) when the report engine set it, else in all their columns; header links sort
 * (sortColumn/sortType), the paging links move between pages (currentPage); the other plain attributes are listed.
 */
public final class reportView_jsp extends HttpJspBase {

	private static final long serialVersionUID = 1L;

	@Override
	public void _jspService(HttpServletRequest request, HttpServletResponse response) throws IOException, ServletException {
		// The content type is set before getWriter so the writer uses UTF-8.
		response.setContentType("text/html;charset=UTF-8");
		PrintWriter out = response.getWriter();
		// pagetitle takes precedence over title.
		Object title = first(request, "pagetitle", "title");
		out.write("<html><head><title>" + esc(title == null ? "Report" : title) + "</title></head>\n<body>\n");
		out.write("<h2>" + esc(title == null ? "" : title) + "</h2>\n");
		// Messages are shown in this fixed order, each with its key as the element id.
		for (String key : new String[] { "errormsg", "commonreport.message", "commonreport.message2", "commonreport.header_error", "Warning", "MESSAGE", "filterlist" }) {
			if (request.getAttribute(key) != null) {
				out.write("<p class=\"message\" id=\"" + esc(key) + "\">" + esc(request.getAttribute(key)) + "</p>\n");
			}
		}
		Object results = request.getAttribute("results");
		// Any other type, or no results at all, means no table and no paging.
		if (results instanceof CustomView) {
			writeResults(request, out, (CustomView) results);
		}
		writeAttributes(request, out);
		out.write("</body></html>\n");
	}

	private static void writeResults(HttpServletRequest request, PrintWriter out, CustomView view) {
		List<String> columns = new ArrayList<String>();
		List<String> titles = new ArrayList<String>();
		List<XReportField> fields = new ArrayList<XReportField>();
		Object vec = request.getAttribute("display_field_vec");
		// Every element must be an XReportField or the cast throws. An empty Vector falls back to
		// all columns of the view.
		if (vec instanceof Vector && !((Vector) vec).isEmpty()) {
			for (Object o : (Vector) vec) {
				XReportField xr = (XReportField) o;
				columns.add(xr.columnLabelName);
				titles.add(SQLUtil.getTitleForDisplay(xr.title));
				fields.add(xr);
			}
		} else {
			columns.addAll(Arrays.asList(view.getColumnNames()));
			titles.addAll(columns);
			// fields is padded with nulls so index i always matches columns and titles; null means
			// a plain column with no decorator, no totals and default sorting.
			fields.addAll(Collections.<XReportField> nCopies(columns.size(), null));
		}
		int total = view.getTotalRecords();
		int page = intAttr(request, "currentPage", 0);
		int noRows = intAttr(request, "noRows", 0);
		out.write("<p id=\"totalRecord\">Total records: " + total + "</p>\n");
		out.write("<table class=\"report\" border=\"1\" cellspacing=\"0\" cellpadding=\"2\">\n<thead><tr>");
		for (int i = 0; i < columns.size(); i++) {
			XReportField xr = fields.get(i);
			// A field with skipSort "1" gets a plain header with no link.
			boolean sortable = xr == null || !"1".equals(xr.skipSort);
			// The sort key is the field's column name when it has one, else the column label.
			String sortOn = xr != null && xr.columnName != null ? xr.columnName : columns.get(i);
			if (sortable) {
				// The current sort type is echoed only for the column already sorted on, and only
				// when the action set "sort"; other columns start at "0".
				String sortType = sortOn.equals(request.getParameter("sortColumn")) && request.getAttribute("sort") != null ? String.valueOf(request.getAttribute("sort")) : "0";
				// The old sort and page parameters are dropped, so a new sort starts at the first
				// page.
				out.write("<th><a href=\"" + esc(link(request, "sortColumn=" + enc(sortOn) + "&sortType=" + sortType, "sortColumn", "sortType", "currentPage")) + "\">" + esc(titles.get(i)) + "</a></th>");
			} else {
				out.write("<th>" + esc(titles.get(i)) + "</th>");
			}
		}
		out.write("</tr></thead>\n<tbody>\n");
		BigDecimal[] sums = new BigDecimal[columns.size()];
		Arrays.fill(sums, BigDecimal.ZERO);
		boolean anySum = false;
		for (SortedMap row : view.getRows()) {
			out.write("<tr>");
			for (int i = 0; i < columns.size(); i++) {
				XReportField xr = fields.get(i);
				Object value = row.get(columns.get(i));
				String text = text(xr, value);
				// Only sum columns with non-null values are added. A non-numeric value still sets
				// anySum, so the total row can show a zero.
				if (xr != null && xr.is_sum && value != null) {
					anySum = true;
					try {
						sums[i] = sums[i].add(new BigDecimal(String.valueOf(value)));
					} catch (NumberFormatException e) {
						// not a number: no total
					}
				}
				// A field's own alignment wins; without a field, numbers are right-aligned and
				// everything else left-aligned.
				String align = xr != null ? XReportField.getTdAlignment(xr) : (value instanceof Number ? "right" : "left");
				out.write("<td align=\"" + align + "\">" + esc(text) + "</td>");
			}
			out.write("</tr>\n");
		}
		if (anySum) {
			out.write("<tr class=\"total\">");
			for (int i = 0; i < columns.size(); i++) {
				XReportField xr = fields.get(i);
				// The first cell reads "Total" unless it is itself a sum column; sums are shown
				// through the column's decorator.
				out.write("<td align=\"right\">" + (xr != null && xr.is_sum ? esc(text(xr, sums[i])) : (i == 0 ? "Total" : "")) + "</td>");
			}
			out.write("</tr>\n");
		}
		out.write("</tbody></table>\n");
		// currentPage is 0-based. Example: total 45 and noRows 20 give last = 44 / 20 = 2, shown
		// as "Page 1 of 3", with Next up to page index 2.
		if (noRows > 0 && total > noRows) {
			int last = (total - 1) / noRows;
			out.write("<p class=\"paging\">Page " + (page + 1) + " of " + (last + 1));
			if (page > 0) {
				// actionButton is dropped so a paging link does not repeat the button the form
				// last sent.
				out.write(" <a href=\"" + esc(link(request, "currentPage=" + (page - 1), "currentPage", "actionButton")) + "\">Prev</a>");
			}
			if (page < last) {
				out.write(" <a href=\"" + esc(link(request, "currentPage=" + (page + 1), "currentPage", "actionButton")) + "\">Next</a>");
			}
			out.write("</p>\n");
		}
	}

	/** A value as the report shows it: through the column's decorator when it has one. */
	private static String text(XReportField xr, Object value) {
		// The decorator applies only to non-null values when its name is not blank; otherwise null
		// shows as an empty cell.
		if (xr != null && xr.decorator != null && xr.decorator.trim().length() > 0 && value != null) {
			return DecoratorUtil.decorate(xr.decorator, value);
		}
		return value == null ? "" : String.valueOf(value);
	}

	/** The plain request attributes (text, numbers, lists of them) as a list, for the pages without a table. */
	private static void writeAttributes(HttpServletRequest request, PrintWriter out) {
		out.write("<dl class=\"attributes\">\n");
		List<String> names = new ArrayList<String>();
		for (Enumeration e = request.getAttributeNames(); e.hasMoreElements();) {
			names.add((String) e.nextElement());
		}
		Collections.sort(names);
		for (String name : names) {
			// Container, library and Struts attributes are skipped; values of other types are not
			// listed.
			if (name.startsWith("javax.") || name.startsWith("org.apache.") || name.indexOf("struts") >= 0) {
				continue;
			}
			Object value = request.getAttribute(name);
			String text = null;
			if (value instanceof String || value instanceof Number || value instanceof Boolean) {
				text = String.valueOf(value);
			} else if (value instanceof String[]) {
				text = Arrays.asList((String[]) value).toString();
			} else if (value instanceof Collection || value instanceof Map) {
				text = String.valueOf(value);
			} else if (value instanceof ActionForm) {
				text = formProperties(value);
			}
			if (text != null) {
				out.write("<dt>" + esc(name) + "</dt><dd id=\"attr-" + esc(name) + "\">" + esc(text) + "</dd>\n");
			}
		}
		out.write("</dl>\n");
	}

	/** The properties of the action's form bean (lists the action filled in, e.g. report lists). */
	private static String formProperties(Object form) {
		try {
			// The TreeMap sorts the properties by name, and the framework properties of the form
			// are removed.
			Map<String, Object> properties = new java.util.TreeMap<String, Object>(PropertyUtils.describe(form));
			properties.remove("class");
			properties.remove("servlet");
			properties.remove("servletWrapper");
			properties.remove("multipartRequestHandler");
			return properties.toString();
		} catch (Exception e) {
			// If the form cannot be described, its toString is shown instead.
			return String.valueOf(form);
		}
	}

	/** The URL the request came to (the action, when forwarded) with its parameters, less the named ones, plus extra. */
	private static String link(HttpServletRequest request, String extra, String... drop) {
		// After a forward, getRequestURI names this page; the forward attributes hold the action's
		// URI and query.
		String uri = (String) request.getAttribute("javax.servlet.forward.request_uri");
		// The query is taken from the same source as the URI so the two always match.
		String query = uri != null ? (String) request.getAttribute("javax.servlet.forward.query_string") : request.getQueryString();
		if (uri == null) {
			uri = request.getRequestURI();
		}
		StringBuilder url = new StringBuilder(uri).append('?');
		if (query != null) {
			List<String> dropped = Arrays.asList(drop);
			for (String pair : query.split("&")) {
				// Parameters are dropped by raw name, and empty pairs from "&&" are skipped.
				// Example: "a=1&currentPage=2" with extra "currentPage=3" gives
				// uri?a=1&currentPage=3.
				if (pair.length() > 0 && !dropped.contains(pair.split("=", 2)[0])) {
					url.append(pair).append('&');
				}
			}
		}
		// The result always ends with extra, even when there was no query.
		return url.append(extra).toString();
	}

	private static Object first(HttpServletRequest request, String... names) {
		for (String n : names) {
			if (request.getAttribute(n) != null) {
				return request.getAttribute(n);
			}
		}
		return null;
	}

	/**
	 * Numbers are used as they are and other values are parsed from text; null or unparsable
	 * values give def.
	 */
	private static int intAttr(HttpServletRequest request, String name, int def) {
		Object v = request.getAttribute(name);
		if (v instanceof Number) {
			return ((Number) v).intValue();
		}
		try {
			return v == null ? def : Integer.parseInt(v.toString());
		} catch (NumberFormatException e) {
			return def;
		}
	}

	/**
	 * UnsupportedEncodingException is an IOException; UTF-8 is always supported, so the input is
	 * returned unchanged only in theory.
	 */
	private static String enc(String s) {
		try {
			return URLEncoder.encode(s, "UTF-8");
		} catch (IOException e) {
			return s;
		}
	}

	/**
	 * null becomes the text "null"; every value written to the page passes through here.
	 */
	private static String esc(Object o) {
		return StringEscapeUtils.escapeHtml(String.valueOf(o));
	}
}
