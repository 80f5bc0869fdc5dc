package com.rennero.raymedi.dtag;

import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.BodyTagSupport;

import org.apache.commons.beanutils.PropertyUtils;
import org.apache.commons.lang.StringEscapeUtils;

/**
 * A column of a {@link TableTag}: its cell is the tag's body, or when the body is empty the value of
 * <code>property</code> of the row (map key or bean property). <code>sproperty</code> names the column the
 * header sorts on; <code>ssort="false"</code> makes the column not sortable; a column without either is sortable
 * on its <code>property</code>.
 */
public class ColumnTag extends BodyTagSupport {

	private static final long serialVersionUID = 1L;
	private static final Logger logger = Logger.getLogger(ColumnTag.class.getName());

	private String property;
	private String sproperty;
	private String ssort;
	private String title;
	private String width;
	private String align;
	private String styleClass;

	public void setProperty(String property) {
		this.property = property;
	}

	public void setSproperty(String sproperty) {
		this.sproperty = sproperty;
	}

	public void setSsort(String ssort) {
		this.ssort = ssort;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setWidth(String width) {
		this.width = width;
	}

	public void setAlign(String align) {
		this.align = align;
	}

	public void setClass(String styleClass) {
		this.styleClass = styleClass;
	}

	@Override
	public int doStartTag() throws JspException {
		// Buffered so doEndTag can read the body.
		return EVAL_BODY_BUFFERED;
	}

	@Override
	public int doEndTag() throws JspException {
		TableTag table = (TableTag) findAncestorWithClass(this, TableTag.class);
		if (table == null) {
			throw new JspException("column tag outside a table tag");
		}
		// The body is trimmed, so whitespace alone counts as empty and the property value is shown
		// instead.
		String content = bodyContent == null ? "" : bodyContent.getString().trim();
		if (content.length() == 0 && property != null) {
			Object value = valueOf(table.getCurrentRow(), property);
			// Property values are HTML-escaped; a null value gives an empty cell.
			content = value == null ? "" : StringEscapeUtils.escapeHtml(String.valueOf(value));
		}
		// "false" in any case disables sorting. Otherwise sproperty wins over property, and with
		// neither the column is not sortable.
		String sortOn = "false".equalsIgnoreCase(ssort) ? null : (sproperty != null ? sproperty : property);
		// The title falls back to the property name, then to "".
		table.addCell(new Header(title != null ? title : (property != null ? property : ""), width, sortOn), content, align, styleClass);
		// Cleared so a reused handler does not show the previous row's body when the next body is
		// empty.
		bodyContent = null;
		return EVAL_PAGE;
	}

	private static Object valueOf(Object row, String property) {
		// Map rows are looked up by key. Other rows go through PropertyUtils, where any failure, a
		// null row included, gives null.
		if (row instanceof Map) {
			return ((Map) row).get(property);
		}
		try {
			return PropertyUtils.getProperty(row, property);
		} catch (Exception e) {
			logger.log(Level.FINE, "No property " + property, e);
			return null;
		}
	}

	/** Header of a column: title, width and the column it sorts on (null: not sortable). */
	static final class Header {
		private final String title;
		private final String width;
		private final String sortOn;

		Header(String title, String width, String sortOn) {
			this.title = title;
			this.width = width;
			this.sortOn = sortOn;
		}

		String toHtml(HttpServletRequest request) {
			StringBuilder th = new StringBuilder("<th");
			if (width != null) {
				th.append(" width=\"").append(width).append('"');
			}
			th.append('>');
			String text = StringEscapeUtils.escapeHtml(title);
			if (sortOn == null) {
				return th.append(text).append("</th>").toString();
			}
			// Only the column named in sortColumn carries the request's "sort" attribute on. Every
			// other column links with sortType "0".
			String sortType = sortOn.equals(request.getParameter("sortColumn")) && request.getAttribute("sort") != null
					? String.valueOf(request.getAttribute("sort")) : "0";
			// The URL is HTML-escaped, so each "&" appears as "&amp;" in the href.
			th.append("<a href=\"").append(StringEscapeUtils.escapeHtml(sortUrl(request, sortOn, sortType))).append("\">").append(text).append("</a></th>");
			return th.toString();
		}

		/** The URL of the page (the action forwarded from, when forwarded) sorted on the column. */
		private static String sortUrl(HttpServletRequest request, String column, String sortType) {
			// When forwarded, the URI and query are those of the original request, so the links
			// point at the action rather than the forwarded-to page.
			String uri = (String) request.getAttribute("javax.servlet.forward.request_uri");
			String query = uri != null ? (String) request.getAttribute("javax.servlet.forward.query_string") : request.getQueryString();
			if (uri == null) {
				uri = request.getRequestURI();
			}
			StringBuilder url = new StringBuilder(uri).append('?');
			if (query != null) {
				for (String pair : query.split("&")) {
					String key = pair.split("=", 2)[0];
					// Old sortColumn, sortType and actionButton pairs are dropped so they are not
					// repeated, and empty pairs from "&&" are skipped. For example,
					// "/list.do?a=1&sortColumn=x&sortType=1" sorted on "name" with "0" gives
					// "/list.do?a=1&sortColumn=name&sortType=0".
					if (pair.length() > 0 && !"sortColumn".equals(key) && !"sortType".equals(key) && !"actionButton".equals(key)) {
						url.append(pair).append('&');
					}
				}
			}
			try {
				// Every JVM supports UTF-8, so the fallback below is not reached in practice.
				url.append("sortColumn=").append(java.net.URLEncoder.encode(column, "UTF-8")).append("&sortType=").append(sortType);
			} catch (java.io.UnsupportedEncodingException e) {
				url.append("sortColumn=").append(column).append("&sortType=").append(sortType);
			}
			return url.toString();
		}
	}
}
