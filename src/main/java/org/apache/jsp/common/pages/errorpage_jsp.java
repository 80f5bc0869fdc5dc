/*
 * Renders the error page: it sets status 500 when the request carries a thrown exception, writes
 * the shared style and script includes, then shows the servlet error attributes, the stack traces
 * of the exception and of a ServletException's root cause, and tables of the request headers and
 * attributes. The message, the traces and the header and attribute names and values pass through
 * escapeHtml before being written. Each rewrite helper borrows a RewriteTag from the shared pool
 * to print a context-relative stylesheet URL, and a true result makes the service method return at
 * once.
 */
package org.apache.jsp.common.pages;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.jsp.JspFactory;
import javax.servlet.jsp.JspWriter;
import javax.servlet.jsp.PageContext;
import javax.servlet.jsp.SkipPageException;
import javax.servlet.jsp.tagext.Tag;

import org.apache.jasper.runtime.HttpJspBase;
import org.apache.jasper.runtime.JspRuntimeLibrary;
import org.apache.jasper.runtime.JspSourceDependent;
import org.apache.jasper.runtime.TagHandlerPool;
import org.apache.struts.taglib.html.RewriteTag;

public final class errorpage_jsp extends HttpJspBase implements
		JspSourceDependent {

	private static List _jspx_dependants;

	static {

		_jspx_dependants = new ArrayList<String>(1);
		_jspx_dependants.add("/common/pages/jspf/common_include.jspf");
	}

	/**
	 * Pool of Struts RewriteTag handlers shared by the three rewrite helpers, created in _jspInit
	 * and released in _jspDestroy.
	 */
	private TagHandlerPool _jspx_tagPool_bean_rewrite_page;

	public Object getDependants() {
		return _jspx_dependants;
	}

	public void _jspInit() {
		_jspx_tagPool_bean_rewrite_page = TagHandlerPool
				.getTagHandlerPool(getServletConfig());
	}

	public void _jspDestroy() {
		_jspx_tagPool_bean_rewrite_page.release();
	}

	// Escapes HTML special characters; null is rendered as "null" like out.print
	private static String escapeHtml(Object value) {
		// String.valueOf maps null to the text null and otherwise calls toString, so StringWriter
		// traces can be passed directly; for example a<b & "c" becomes a&lt;b &amp; &quot;c&quot;.
		String text = String.valueOf(value);
		// The capacity is the input length; escaped output is longer whenever a special character
		// occurs, and the builder then grows.
		StringBuilder escaped = new StringBuilder(text.length());
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			switch (c) {
			case '&': escaped.append("&amp;"); break;
			case '<': escaped.append("&lt;"); break;
			case '>': escaped.append("&gt;"); break;
			case '"': escaped.append("&quot;"); break;
			case '\'': escaped.append("&#39;"); break;
			default: escaped.append(c);
			}
		}
		return escaped.toString();
	}

	public void _jspService(HttpServletRequest request,
			HttpServletResponse response) throws IOException,
			ServletException {

		JspFactory _jspxFactory = null;
		javax.servlet.jsp.PageContext pageContext = null;
		JspWriter out = null;
		JspWriter _jspx_out = null;

		// Read before any output so the 500 status can still be set; with no stored throwable, as
		// on a direct visit, the status is left unchanged.
		Throwable exception = JspRuntimeLibrary.getThrowable(request);
		if (exception != null) {
			response
					.setStatus(javax.servlet.http.HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
		} 
		try {
			_jspxFactory = JspFactory.getDefaultFactory();
			response.setContentType("text/html");
			pageContext = _jspxFactory.getPageContext(this, request, response,
					"/common/pages/errorpage.jsp", true, 8192, true);
			pageContext.getServletContext();
			pageContext.getServletConfig();
			pageContext.getSession();
			out = pageContext.getOut();
			_jspx_out = out;

			out.write("\n\n\n\n");
			out.write('\n');
			out.write('\n');
			out.write("\n\n\n\n\n\n\n\n\n\n");
			out.write("<link type=\"text/css\" rel=\"stylesheet\" href=\"css/ajax.css\" />\n");
			if (request.getAttribute("hq_ajaxtags.js") == null) {
				out
						.write("\n<script type=\"text/javascript\" src=\"js/popup.js\"></script>\n<script type=\"text/javascript\" src=\"common_web/js/prototype.js\"></script>\n<script type=\"text/javascript\" src=\"common_web/js/ajaxtags.js\"></script>\n");
				request.setAttribute("hq_ajaxtags.js", "1");
				out.write('\n');
			}

		
			// The theme is read from the session; null or an unrecognised value takes the default
			// style.css branch.
			if (request.getAttribute("hq_style.css") == null) {
				String theme = (String) request.getSession().getAttribute(
						"theme"); 
				if ("W".equalsIgnoreCase(theme)) { 
					out
							.write("\n                <link href=\"css/aqua/portalStyle.css\" rel=\"stylesheet\" type=\"text/css\">\n");
				} else if ("CP".equalsIgnoreCase(theme)) { 
					out
							.write("\n                <link href=\"");

					if (_jspx_meth_bean_rewrite_page_2(pageContext))
						return;

					out.write("\" rel=\"stylesheet\" type=\"text/css\">\n");
				} else if ("EP".equalsIgnoreCase(theme)) { 
					out
							.write("\n                <link href=\"");

					if (_jspx_meth_bean_rewrite_page_3(pageContext))
						return;

					out.write("\" rel=\"stylesheet\" type=\"text/css\">\n");
				} else {
					out
							.write("\n<link href=\"css/aqua/style.css\" rel=\"stylesheet\" type=\"text/css\">\n    ");
				} 
				request.setAttribute("hq_style.css", "1");
			}
			out
					.write("\n<link href=\"common_web/css/report-config.css\" rel=\"stylesheet\" type=\"text/css\">\n");
			request.getParameter("PRINTER_FRIENDLY"); 
			out.write('\n');
			out.write('\n');
			// These are the standard servlet error attributes; each may be null, which out.print
			// writes as the text null.
			Object statusCode = request
					.getAttribute("javax.servlet.error.status_code");
			Object exType = request
					.getAttribute("javax.servlet.error.exception_type");
			Object message = request
					.getAttribute("javax.servlet.error.message");


			out
					.write("\n\n<head>\n<title>Error Page</title>\n<meta http-equiv=\"Content-Type\" content=\"text/html; charset=iso-8859-1\">\n<link href=\"");

			// The head stylesheet is style.css through helper 4, whichever theme branch ran above.
			if (_jspx_meth_bean_rewrite_page_4(pageContext))
				return;

			out
					.write("\" rel=\"stylesheet\" type=\"text/css\">\n</head>\n<body bgcolor=\"#FFFFFF\">\n<table width=\"100%\" border=\"0\" cellpadding=\"0\" cellspacing=\"0\">\n  <tr>\n    <td><a href=\"");
			// encodeURL may add a session id when cookies are not in use, so the Home link can
			// keep the session.
			out.print(response.encodeURL(request.getContextPath()));
			out
					.write("\" class=\"menutext\">Home</a></td>\n  </tr>\n  <tr>\n    <td><HR size=\"1\" noshade></td>\n  </tr>\n</table>\n\n<table width=\"100%\" border=\"0\" cellpadding=\"0\" cellspacing=\"0\">\n  <tr>\n    <td class=\"tableHead\">An Error has occured:</td>\n  </tr>\n</table>\n\n<TABLE border=0 cellPadding=5 cellSpacing=3 width=\"100%\">\n  <TBODY>\n  <TR class=\"whitegrayborder\">\n    <TD width=\"20%\">Status Code</TD>\n    <TD width=\"80%\">");
			out.print(statusCode);
			out
					.write("</TD>\n  </TR>\n  <TR class=\"yellowgrayborder\">\n    <TD width=\"20%\">Exception Type</TD>\n    <TD width=\"80%\">");
			out.print(exType);
			out
					.write("</TD></TR>\n  <TR class=\"whitegrayborder\">\n    <TD width=\"20%\">Message</TD>\n    <TD width=\"80%\">");
			out.print(escapeHtml(message));
			out
					.write("</TD></TR>\n  <TR class=\"yellowgrayborder\">\n    <TD width=\"20%\" valign=\"top\">Exception</TD>\n    <TD width=\"80%\">\n\t    ");
			// The trace is written to standard error and also, escaped, into a PRE block, so
			// markup inside an exception message is shown as text.
			if (exception != null) {
				exception.printStackTrace();
				out.print("<PRE>");
				StringWriter trace = new StringWriter();
				exception.printStackTrace(new PrintWriter(trace));
				out.print(escapeHtml(trace));
				out.print("</PRE>");
			}
			out
					.write("\n    \n    </TD></TR>\n  <TR class=\"whitegrayborder\">\n    <TD width=\"20%\">Root Cause</TD>\n\t<TD>\n\t    ");
			// Only a ServletException is asked for a root cause; for other types, or a null root
			// cause, the cell stays empty.
			if ((exception != null)
					&& (exception instanceof javax.servlet.ServletException)) {
				Throwable rootCause = (Throwable) ((ServletException) exception)
						.getRootCause();
				if (rootCause != null) {
					out.print("<PRE>");
					StringWriter trace = new StringWriter();
					rootCause.printStackTrace(new PrintWriter(trace));
					out.print(escapeHtml(trace));
					out.print("</PRE>");
				}
			}
			out
					.write("\n\t</TD>\n  </TR></TBODY></TABLE>\n\n<HR size=\"1\" noshade>\n\n<TABLE cellPadding=0 cellSpacing=3 class=mars id=rows>\n  <TBODY><THEAD>\n  <TR>\n    <TH colspan=\"2\">Header List </TH>\n    </TR>\n\t</THEAD>\n");

			// Shared by both tables and flipped before each row, so the first header row gets even
			// and the attribute table continues the alternation where the header table stopped.
			String evenOrOdd = "odd";

			Enumeration headerList = request.getHeaderNames();

			while (headerList.hasMoreElements()) {

				String headerName = (String) headerList.nextElement();
				// getHeader returns only the first value when a header is repeated.
				String headerValue = request.getHeader(headerName);

				if (evenOrOdd.equalsIgnoreCase("odd")) {
					evenOrOdd = "even";
				} else {
					evenOrOdd = "odd";
				}

			out.write("\n<tr class=");
			out.print(evenOrOdd);
			out.write(">\n <td>");
			out.print(escapeHtml(headerName));
			out.write("</td>\n <td>");
			out.print(escapeHtml(headerValue));
			out.write("</td>\n</tr>\n");

			}
			out
					.write("\n</TABLE>\n\n<br>\n\n<TABLE cellPadding=0 cellSpacing=3 class=mars id=rows>\n  <TBODY><THEAD>\n  <TR>\n    <TH colspan=\"2\">Attribute List </TH>\n    </TR>\n\t</THEAD>\n");

			Enumeration attributeList = request.getAttributeNames();

			while (attributeList.hasMoreElements()) {

				String attributeName = (String) attributeList.nextElement();
				if (evenOrOdd.equalsIgnoreCase("odd")) {
					evenOrOdd = "even";
				} else {
					evenOrOdd = "odd";
				}
				String attributeValue;
				// The attribute is fetched again for toString; a null value is shown as the text
				// null.
				if (request.getAttribute(attributeName) == null) {
					attributeValue = "null";
				} else {
					attributeValue = request.getAttribute(attributeName)
							.toString();
				}

			out.write("\n<tr class=");
			out.print(evenOrOdd);
			out.write(">\n <td>");
			out.print(escapeHtml(attributeName));
			out.write("</td>\n <td>");
			out.print(escapeHtml(attributeValue));
			out.write("</td>\n</tr>\n");

			}
			out.write("\n</TABLE>\n</body>\n\n");

		} catch (Throwable t) {
			// SkipPageException is ignored; other throwables clear the buffer and are passed to
			// handlePageException.
			if (!(t instanceof SkipPageException)) {
				out = _jspx_out;
				if (out != null && out.getBufferSize() != 0)
					out.clearBuffer();
				if (pageContext != null)
					pageContext.handlePageException(t);
			}
		} finally {
			// The page context is returned to the factory on every path, including early returns
			// after a skip.
			if (_jspxFactory != null)
				_jspxFactory.releasePageContext(pageContext);
		}
	}

	/**
	 * Prints the context-relative URL of portalStyle.css for the CP theme through a pooled
	 * RewriteTag, returning true when the end tag yields SKIP_PAGE; the handler is given back to
	 * the pool on both branches.
	 */
	private boolean _jspx_meth_bean_rewrite_page_2(PageContext _jspx_page_context)
			throws Throwable {
		PageContext pageContext = _jspx_page_context;

		_jspx_page_context.getOut();

		RewriteTag _jspx_th_bean_rewrite_page_2 = (RewriteTag) _jspx_tagPool_bean_rewrite_page
				.get(RewriteTag.class);
		_jspx_th_bean_rewrite_page_2.setPageContext(pageContext);
		_jspx_th_bean_rewrite_page_2.setParent(null);
		_jspx_th_bean_rewrite_page_2.setPage("/css/aqua/portalStyle.css");
		_jspx_th_bean_rewrite_page_2.doStartTag();
		if (_jspx_th_bean_rewrite_page_2.doEndTag() == Tag.SKIP_PAGE) {
			_jspx_tagPool_bean_rewrite_page
					.reuse(_jspx_th_bean_rewrite_page_2);
			return true;
		}
		_jspx_tagPool_bean_rewrite_page.reuse(_jspx_th_bean_rewrite_page_2);
		return false;
	}

	/**
	 * Same steps with its own handler, used for the EP theme.
	 */
	private boolean _jspx_meth_bean_rewrite_page_3(PageContext _jspx_page_context)
			throws Throwable {
		PageContext pageContext = _jspx_page_context;

		_jspx_page_context.getOut();

		RewriteTag _jspx_th_bean_rewrite_page_3 = (RewriteTag) _jspx_tagPool_bean_rewrite_page
				.get(RewriteTag.class);
		_jspx_th_bean_rewrite_page_3.setPageContext(pageContext);
		_jspx_th_bean_rewrite_page_3.setParent(null);
		_jspx_th_bean_rewrite_page_3.setPage("/css/aqua/portalStyle.css");
		_jspx_th_bean_rewrite_page_3.doStartTag();
		if (_jspx_th_bean_rewrite_page_3.doEndTag() == Tag.SKIP_PAGE) {
			_jspx_tagPool_bean_rewrite_page
					.reuse(_jspx_th_bean_rewrite_page_3);
			return true;
		}
		_jspx_tagPool_bean_rewrite_page.reuse(_jspx_th_bean_rewrite_page_3);
		return false;
	}

	/**
	 * Same pattern for style.css, used by the head section whatever the theme.
	 */
	private boolean _jspx_meth_bean_rewrite_page_4(PageContext _jspx_page_context)
			throws Throwable {
		PageContext pageContext = _jspx_page_context;
		_jspx_page_context.getOut();
		RewriteTag _jspx_th_bean_rewrite_page_4 = (RewriteTag) _jspx_tagPool_bean_rewrite_page
				.get(RewriteTag.class);
		_jspx_th_bean_rewrite_page_4.setPageContext(pageContext);
		_jspx_th_bean_rewrite_page_4.setParent(null);
		_jspx_th_bean_rewrite_page_4.setPage("/css/aqua/style.css");
		_jspx_th_bean_rewrite_page_4.doStartTag();
		if (_jspx_th_bean_rewrite_page_4.doEndTag() == Tag.SKIP_PAGE) {
			_jspx_tagPool_bean_rewrite_page
					.reuse(_jspx_th_bean_rewrite_page_4);
			return true;
		}
		_jspx_tagPool_bean_rewrite_page.reuse(_jspx_th_bean_rewrite_page_4);
		return false;
	}
}
