package org.apache.jsp.common.pages;

import com.rennero.raymedi.common.tags.CurrencyDecoratorTag;
import com.rennero.raymedi.common.tags.DateTimeDecoratorTag;
import com.rennero.raymedi.common.tags.MessageTag;
import com.rennero.raymedi.common.tags.NavigationTag;
import com.rennero.raymedi.dtag.ColumnTag;
import com.rennero.raymedi.dtag.TableTag;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.jsp.JspFactory;
import javax.servlet.jsp.JspWriter;
import javax.servlet.jsp.PageContext;
import javax.servlet.jsp.SkipPageException;
import javax.servlet.jsp.tagext.BodyContent;
import javax.servlet.jsp.tagext.BodyTag;
import javax.servlet.jsp.tagext.Tag;

import org.apache.jasper.runtime.HttpJspBase;

/**
 * Example page of the tag library (WEB-INF/raymedi.tld), as compiled from:
 * <pre>
 * &lt;%@ taglib uri="http://www.rennero.com/raymedi/tags" prefix="dtag" %&gt;
 * &lt;% request.setAttribute("now", new Date()); request.setAttribute("items", ...3 rows...); %&gt;
 * &lt;dtag:message/&gt;
 * Amount: &lt;dtag:currency value="${param.amount}"/&gt;  Printed: &lt;dtag:datetime value="${requestScope.now}"/&gt;
 * &lt;form&gt;&lt;dtag:navigation formName="forms[0]"/&gt;&lt;/form&gt;
 * &lt;dtag:table name="requestScope.items" uid="rows" class="emailReport"&gt;
 *   &lt;dtag:column property="CODE" title="Code"/&gt;
 *   &lt;dtag:column title="Price" sproperty="PRICE"&gt;&lt;dtag:currency value="${rows.PRICE}"/&gt;&lt;/dtag:column&gt;
 * &lt;/dtag:table&gt;
 * </pre>
 */
public final class tagExamples_jsp extends HttpJspBase {

	private static final long serialVersionUID = 1L;

	@Override
	public void _jspService(HttpServletRequest request, HttpServletResponse response) throws IOException, ServletException {
		JspFactory factory = JspFactory.getDefaultFactory();
		PageContext pageContext = null;
		JspWriter out = null;
		try {
			response.setContentType("text/html");
			// Arguments are: errors go to errorpage.jsp, a session is used, the buffer is 8 KB,
			// and it flushes automatically.
			pageContext = factory.getPageContext(this, request, response, "/common/pages/errorpage.jsp", true, 8192, true);
			out = pageContext.getOut();
			request.setAttribute("now", new Date());
			List<Map<String, Object>> items = new ArrayList<Map<String, Object>>();
			// PRICE values are strings, one row each, so the table shows three rows.
			String[][] data = { { "A100", "12.5" }, { "B200", "1234.567" }, { "C300", "7" } };
			for (String[] d : data) {
				Map<String, Object> row = new LinkedHashMap<String, Object>();
				row.put("CODE", d[0]);
				row.put("PRICE", d[1]);
				items.add(row);
			}
			request.setAttribute("items", items);
			request.setAttribute("totalRecord", Integer.valueOf(items.size()));

			out.write("<html><head><title>Tag examples</title></head><body>\n");
			MessageTag messageTag = new MessageTag();
			messageTag.setPageContext(pageContext);
			messageTag.doStartTag();
			messageTag.doEndTag();

			out.write("\n<p>Amount: <span id=\"amount\">");
			CurrencyDecoratorTag currencyTag = new CurrencyDecoratorTag();
			currencyTag.setPageContext(pageContext);
			currencyTag.setValue("${param.amount}");
			currencyTag.doStartTag();
			currencyTag.doEndTag();
			out.write("</span> Printed: <span id=\"printed\">");
			DateTimeDecoratorTag dateTag = new DateTimeDecoratorTag();
			dateTag.setPageContext(pageContext);
			dateTag.setValue("${requestScope.now}");
			dateTag.doStartTag();
			dateTag.doEndTag();
			out.write("</span></p>\n<form method=\"get\">");
			NavigationTag navigationTag = new NavigationTag();
			navigationTag.setPageContext(pageContext);
			navigationTag.setFormName("forms[0]");
			navigationTag.doStartTag();
			navigationTag.doEndTag();
			out.write("</form>\n");

			TableTag tableTag = new TableTag();
			tableTag.setPageContext(pageContext);
			tableTag.setName("requestScope.items");
			tableTag.setUid("rows");
			tableTag.setClass("emailReport");
			int tableEval = tableTag.doStartTag();
			// While the body runs, out is a BodyContent the table reads. It must be restored by
			// popBody below, or later writes land in that buffer.
			if (tableEval != Tag.SKIP_BODY) {
				out = pageContext.pushBody();
				tableTag.setBodyContent((BodyContent) out);
				tableTag.doInitBody();
				// The body repeats for as long as the table asks for another pass. The column tags
				// are created anew on each pass.
				do {
					ColumnTag code = new ColumnTag();
					code.setPageContext(pageContext);
					// setParent lets each column find its enclosing table.
					code.setParent(tableTag);
					code.setProperty("CODE");
					code.setTitle("Code");
					code.doStartTag();
					code.doEndTag();

					ColumnTag price = new ColumnTag();
					price.setPageContext(pageContext);
					price.setParent(tableTag);
					price.setTitle("Price");
					price.setSproperty("PRICE");
					price.setAlign("right");
					price.doStartTag();
					// The cell body is buffered so the price column receives the decorated
					// currency text. Every pushBody needs a matching popBody before doEndTag.
					JspWriter cellOut = pageContext.pushBody();
					price.setBodyContent((BodyContent) cellOut);
					price.doInitBody();
					CurrencyDecoratorTag cellCurrency = new CurrencyDecoratorTag();
					cellCurrency.setPageContext(pageContext);
					cellCurrency.setParent(price);
					cellCurrency.setValue("${rows.PRICE}");
					cellCurrency.doStartTag();
					cellCurrency.doEndTag();
					price.doAfterBody();
					pageContext.popBody();
					price.doEndTag();
				} while (tableTag.doAfterBody() == BodyTag.EVAL_BODY_AGAIN);
				// This restores out to the page writer for the closing markup.
				out = pageContext.popBody();
			}
			tableTag.doEndTag();
			out.write("</body></html>\n");
		} catch (Throwable t) {
			// A SkipPageException ends the page quietly; any other error clears the partly written
			// output and goes to the error page.
			if (!(t instanceof SkipPageException)) {
				if (out != null && out.getBufferSize() != 0) {
					out.clearBuffer();
				}
				if (pageContext != null) {
					pageContext.handlePageException(t);
				}
			}
		} finally {
			// The page context is released even when rendering fails.
			factory.releasePageContext(pageContext);
		}
	}
}
