package com.rennero.raymedi.common.tags;

import java.io.IOException;

import javax.servlet.ServletRequest;
import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.TagSupport;

/**
 * Paging bar of a list page: "Records a - b of n" and First/Prev/Next/Last buttons. The buttons set the
 * <code>actionButton</code> field of the form (<code>document.&lt;formName&gt;</code>) and submit it; the tag writes
 * the hidden fields CommonCoreActionForm reads (actionButton, currentPage, noRows, totalRecord) from the request
 * attributes currentPage (0-based), noRows and totalRecord.
 */
public class NavigationTag extends TagSupport {

	private static final long serialVersionUID = 1L;

	private String formName;

	public void setFormName(String formName) {
		this.formName = formName;
	}

	@Override
	public int doStartTag() throws JspException {
		ServletRequest request = pageContext.getRequest();
		int currentPage = intAttribute(request, "currentPage", 0);
		int noRows = intAttribute(request, "noRows", 0);
		int total = intAttribute(request, "totalRecord", 0);
		// from is 1-based: page 2 (0-based) of 10-row pages shows records 21 - 30. With no records
		// both ends are 0.
		int from = total == 0 ? 0 : currentPage * noRows + 1;
		// A noRows of 0 or less means no paging: one page holds every record.
		int to = noRows <= 0 ? total : Math.min(total, (currentPage + 1) * noRows);
		// Without formName, the first form of the page receives the button actions.
		String form = "document." + (formName == null ? "forms[0]" : formName);

		StringBuilder html = new StringBuilder(512);
		html.append("<input type=\"hidden\" name=\"actionButton\" value=\"\"/>");
		html.append("<input type=\"hidden\" name=\"currentPage\" value=\"").append(currentPage).append("\"/>");
		html.append("<input type=\"hidden\" name=\"noRows\" value=\"").append(noRows).append("\"/>");
		html.append("<input type=\"hidden\" name=\"totalRecord\" value=\"").append(total).append("\"/>\n");
		html.append("<table class=\"navigation\" width=\"100%\"><tr><td>Records ").append(from).append(" - ").append(to).append(" of ").append(total).append("</td><td align=\"right\">");
		// First and Prev are disabled on the first page. Next and Last are disabled once the shown
		// range reaches the total.
		boolean first = currentPage <= 0;
		boolean last = to >= total;
		button(html, form, "first", "First", first);
		button(html, form, "prev", "Prev", first);
		button(html, form, "next", "Next", last);
		button(html, form, "last", "Last", last);
		html.append("</td></tr></table>\n");
		try {
			pageContext.getOut().write(html.toString());
		} catch (IOException e) {
			throw new JspException(e);
		}
		// The tag writes all of its output itself and has no body.
		return SKIP_BODY;
	}

	private static void button(StringBuilder html, String form, String action, String label, boolean disabled) {
		html.append("<input type=\"button\" value=\"").append(label).append('"');
		if (disabled) {
			html.append(" disabled=\"disabled\"");
		}
		html.append(" onclick=\"").append(form).append(".actionButton.value='").append(action).append("';").append(form).append(".submit();\"/> ");
	}

	/**
	 * The attribute may be stored as a number or as text. Anything unparsable falls back to the
	 * default.
	 */
	private static int intAttribute(ServletRequest request, String name, int defaultValue) {
		Object value = request.getAttribute(name);
		if (value instanceof Number) {
			return ((Number) value).intValue();
		}
		try {
			return value == null ? defaultValue : Integer.parseInt(value.toString());
		} catch (NumberFormatException e) {
			return defaultValue;
		}
	}
}
