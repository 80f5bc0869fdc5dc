package com.rennero.raymedi.dtag;

import java.io.IOException;
import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.jsp.JspException;
import javax.servlet.jsp.PageContext;
import javax.servlet.jsp.tagext.BodyTagSupport;

import org.apache.commons.lang.StringEscapeUtils;

/**
 * Display table: shows the rows of a list as an HTML table, one {@link ColumnTag} per column in its body.
 * <code>name</code> is an EL expression without <code>${}</code> (e.g. <code>requestScope.results.rows</code>)
 * giving an array, collection, iterator or enumeration; the body is evaluated once per row with the row in the
 * page attribute <code>uid</code> and its 1-based number in <code>uid_rowNum</code>. Column headers link back to
 * the page with <code>sortColumn</code>/<code>sortType</code> (read by SearchAction) for sortable columns.
 */
public class TableTag extends BodyTagSupport {

	private static final long serialVersionUID = 1L;
	private static final Logger logger = Logger.getLogger(TableTag.class.getName());

	private String name;
	private String styleClass;
	private String width;

	private List<Object> list;
	private int rowIndex;
	private final List<ColumnTag.Header> headers = new ArrayList<ColumnTag.Header>();
	private final StringBuilder rowsHtml = new StringBuilder();
	private StringBuilder currentRow;

	public void setName(String name) {
		this.name = name;
	}

	public void setUid(String uid) {
		setId(uid);
	}

	public void setClass(String styleClass) {
		this.styleClass = styleClass;
	}

	public void setWidth(String width) {
		this.width = width;
	}

	@Override
	public int doStartTag() throws JspException {
		// Reset because a handler can be reused for another table.
		headers.clear();
		rowsHtml.setLength(0);
		rowIndex = 0;
		list = toList(evaluate());
		// With an empty list the body never runs and doEndTag writes the "Nothing found" row.
		if (list.isEmpty()) {
			return SKIP_BODY;
		}
		// The first row's page attributes must be set before the body runs.
		startRow();
		return EVAL_BODY_BUFFERED;
	}

	@Override
	public int doAfterBody() throws JspException {
		// The row must be ended before rowIndex moves on, because its odd/even class comes from
		// the index. The buffer is cleared so the next row's columns start empty.
		endRow();
		if (bodyContent != null) {
			bodyContent.clearBody();
		}
		rowIndex++;
		if (rowIndex < list.size()) {
			startRow();
			return EVAL_BODY_AGAIN;
		}
		return SKIP_BODY;
	}

	@Override
	public int doEndTag() throws JspException {
		StringBuilder html = new StringBuilder(rowsHtml.length() + 512);
		html.append("<table");
		if (styleClass != null) {
			html.append(" class=\"").append(styleClass).append('"');
		}
		if (width != null) {
			html.append(" width=\"").append(width).append('"');
		}
		html.append(" cellspacing=\"0\" cellpadding=\"2\" border=\"1\">\n");
		if (list.isEmpty()) {
			html.append("<tr><td>Nothing found to display.</td></tr>\n");
		} else {
			html.append("<thead><tr>");
			for (ColumnTag.Header header : headers) {
				html.append(header.toHtml((HttpServletRequest) pageContext.getRequest()));
			}
			html.append("</tr></thead>\n<tbody>\n").append(rowsHtml).append("</tbody>\n");
		}
		html.append("</table>\n");
		try {
			pageContext.getOut().write(html.toString());
		} catch (IOException e) {
			throw new JspException(e);
		}
		// Removed so the last row does not outlive the table in page scope.
		if (getId() != null) {
			pageContext.removeAttribute(getId(), PageContext.PAGE_SCOPE);
			pageContext.removeAttribute(getId() + "_rowNum", PageContext.PAGE_SCOPE);
		}
		list = null;
		headers.clear();
		rowsHtml.setLength(0);
		return EVAL_PAGE;
	}

	/** @return the row being shown */
	Object getCurrentRow() {
		// Valid only while the body runs; rowIndex always indexes list.
		return list.get(rowIndex);
	}

	/** Adds the cell of a column to the row being shown (and its header, on the first row). */
	void addCell(ColumnTag.Header header, String content, String align, String styleClass) {
		// Headers come from the first row only, so every row must have the same columns in the
		// same order.
		if (rowIndex == 0) {
			headers.add(header);
		}
		currentRow.append("<td");
		if (align != null) {
			currentRow.append(" align=\"").append(align).append('"');
		}
		if (styleClass != null) {
			currentRow.append(" class=\"").append(styleClass).append('"');
		}
		currentRow.append('>').append(content).append("</td>");
	}

	private void startRow() {
		currentRow = new StringBuilder(256);
		if (getId() != null) {
			pageContext.setAttribute(getId(), list.get(rowIndex));
			pageContext.setAttribute(getId() + "_rowNum", Integer.valueOf(rowIndex + 1));
		}
	}

	private void endRow() {
		// Index 0 (row number 1) is "odd", then the classes alternate.
		rowsHtml.append("<tr class=\"").append(rowIndex % 2 == 0 ? "odd" : "even").append("\">").append(currentRow).append("</tr>\n");
	}

	private Object evaluate() throws JspException {
		if (name == null) {
			return null;
		}
		try {
			// name is wrapped in "${}". A failed evaluation is logged and gives null, which shows
			// as an empty table.
			return pageContext.getExpressionEvaluator().evaluate("${" + name + "}", Object.class, pageContext.getVariableResolver(), null);
		} catch (Exception e) {
			logger.log(Level.INFO, "Could not evaluate " + StringEscapeUtils.escapeJava(name), e);
			return null;
		}
	}

	private static List<Object> toList(Object value) {
		// Copied into a list so the size is known up front. An iterator or enumeration is consumed
		// here, and any other single object, a Map included, becomes one row.
		List<Object> result = new ArrayList<Object>();
		if (value == null) {
			return result;
		}
		if (value.getClass().isArray()) {
			for (int i = 0; i < Array.getLength(value); i++) {
				result.add(Array.get(value, i));
			}
		} else if (value instanceof Collection) {
			result.addAll((Collection) value);
		} else if (value instanceof Iterator) {
			for (Iterator it = (Iterator) value; it.hasNext();) {
				result.add(it.next());
			}
		} else if (value instanceof Enumeration) {
			for (Enumeration en = (Enumeration) value; en.hasMoreElements();) {
				result.add(en.nextElement());
			}
		} else {
			result.add(value);
		}
		return result;
	}
}
