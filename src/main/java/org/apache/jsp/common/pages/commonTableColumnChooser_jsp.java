/*
 * Renders the column chooser form for a report table, emitting its stylesheets and scripts and one
 * JavaScript array entry per column. Visible columns are listed first and hidden ones after, and
 * that combined list goes to `initColumnChooser` on the client. Hidden inputs carry the report id,
 * action name, table id, data source and product id back to `commonTableColumnChooser.do` on Save.
 * Two Struts tag pools are created in `_jspInit`, borrowed by the helper methods on each request
 * and released in `_jspDestroy`. If a `closeWindow` bean is present, a script is added that
 * reports the save and closes the dialog or popup.
 */
package org.apache.jsp.common.pages;

import com.rennero.raymedi.common.util.CommonReportUtil;
import com.rennero.raymedi.common.util.Lang;
import com.rennero.raymedi.commonweb.util.SQLUtil;

import java.util.ArrayList;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.jsp.JspFactory;
import javax.servlet.jsp.JspWriter;
import javax.servlet.jsp.PageContext;
import javax.servlet.jsp.SkipPageException;
import javax.servlet.jsp.tagext.BodyTag;
import javax.servlet.jsp.tagext.Tag;

import org.apache.jasper.runtime.HttpJspBase;
import org.apache.jasper.runtime.JspSourceDependent;

public final class commonTableColumnChooser_jsp extends HttpJspBase implements JspSourceDependent {

	/**
	 * Holds the one included fragment path, returned by `getDependants` so the container can tell
	 * when this page needs rebuilding.
	 */
	private static java.util.List _jspx_dependants;
	/**
	 * Pooled tag handlers shared across requests; they exist only between `_jspInit` and
	 * `_jspDestroy`, and each helper must hand its handler back with `reuse`.
	 */
	private org.apache.jasper.runtime.TagHandlerPool _jspx_tagPool_rewrite;
	private org.apache.jasper.runtime.TagHandlerPool _jspx_tagPool_logic_present_name;

	static {
		_jspx_dependants = new ArrayList(1);
		_jspx_dependants.add("/common/pages/jspf/common_include.jspf");
	}

	public final Object getDependants() {
		return _jspx_dependants;
	}

	public final void _jspInit() {
		_jspx_tagPool_rewrite = org.apache.jasper.runtime.TagHandlerPool
				.getTagHandlerPool(getServletConfig());
		_jspx_tagPool_logic_present_name = org.apache.jasper.runtime.TagHandlerPool
				.getTagHandlerPool(getServletConfig());
	}

	public final void _jspDestroy() {
		_jspx_tagPool_rewrite.release();
		_jspx_tagPool_logic_present_name.release();
	}

	/**
	 * Writes the page top to bottom in one pass. Any helper that reports SKIP_PAGE ends the
	 * request at once, leaving the rest of the page unwritten.
	 */
	public final void _jspService(HttpServletRequest request,
			HttpServletResponse response) throws java.io.IOException,
			ServletException {

		JspFactory _jspxFactory = null;
		javax.servlet.jsp.PageContext pageContext = null;
		JspWriter out = null;
		JspWriter _jspx_out = null;

		try {
			_jspxFactory = JspFactory.getDefaultFactory();
			response.setContentType("text/html");
			// Routes uncaught errors to `errorpage.jsp`, joins the session, and buffers 8192 chars
			// with autoflush on.
			pageContext = _jspxFactory.getPageContext(this, request, response,
					"/common/pages/errorpage.jsp", true, 8192, true);
			pageContext.getServletContext();
			pageContext.getServletConfig();
			pageContext.getSession();
			out = pageContext.getOut();
			_jspx_out = out;

			out.write('\n');
			out.write('\n');
			out.write('\n');
			out.write('\n');
			out.write('\n');
			out.write('\n');
			out.write('\n');
			out.write('\n');
			out.write('\n');
			out.write('\n');
			out.write('\n');
			out
					.write("\n<link type=\"text/css\" rel=\"stylesheet\" href=\"css/ajax.css\" />\n");
			// Request attributes act as once-per-request flags, so these scripts and the theme
			// stylesheet are written only once even if several included pages reach this code.
			if (request.getAttribute("hq_ajaxtags.js") == null) {
				out.write("\n<script type=\"text/javascript\" src=\"js/popup.js\"></script>\n<script type=\"text/javascript\" src=\"common_web/js/prototype.js\"></script>\n<script type=\"text/javascript\" src=\"common_web/js/ajaxtags.js\"></script>\n");
				request.setAttribute("hq_ajaxtags.js", "1");
				out.write('\n');
			}
			if (request.getAttribute("hq_style.css") == null) {
				// A missing or non-String-matching `theme` makes every `equalsIgnoreCase` test
				// false, so the default `style.css` is written.
				if ("W".equalsIgnoreCase((String) request.getSession()
						.getAttribute("theme"))) {
					out
							.write("\n                <link href=\"css/aqua/portalStyle.css\" rel=\"stylesheet\" type=\"text/css\">\n");
				} else if ("CP".equalsIgnoreCase((String) request.getSession()
						.getAttribute("theme"))) {
					out.write("\n                <link href=\"");
					// A true result means the tag asked to skip the rest of the page, so rendering
					// stops here.
					if (_jspx_meth_rewrite_0(pageContext))
						return;
					out
							.write("\" rel=\"stylesheet\" type=\"text/css\">\n");
				} else if ("EP".equalsIgnoreCase((String) request.getSession()
						.getAttribute("theme"))) {
					out.write("\n                <link href=\"");
					if (_jspx_meth_rewrite_1(pageContext))
						return;
					out
							.write("\" rel=\"stylesheet\" type=\"text/css\">\n");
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
			out.write('\n');
			out.write('\n');
			out.write('\n');
			out.write('\n');
			out
					.write("\n<script language=\"JavaScript1.2\" src=\"common_web/js/listColumnChooser.js\"></script>\n<link rel=\"stylesheet\" type=\"text/css\" media=\"all\" href=\"common_web/css/columnchooser.css\">\n<link rel=\"stylesheet\" href=\"css/jquery-ui.css\" type=\"text/css\" media=\"all\" />\n<script type=\"text/javascript\" src=\"common_web/js/jquery.min.js\"></script>\n<script type=\"text/javascript\" src=\"common_web/js/jquery-ui.min.js\"></script>\n\n");
			// Puts the post-save close script at the top of the page when the tag's body is
			// evaluated.
			if (_jspx_meth_logic_present_0(pageContext))
				return;
			out
					.write("\n\n\t<script>\n        function closeWinOnly(){\n           \n           if(parent.document.getElementById('settingsDiv')!=null){\n                  window.parent.jQuery('.ui-dialog-content').dialog('close');\n              }else{\n                  window.close();\n              }    \n        }\n      \n    </script>\n\n");

			String reportId = request.getParameter("reportid");
			String actionName = request.getParameter("actionName");
			String tableId = request.getParameter("tableid");
			String dsName = request.getParameter("dsname");
			String productId = request.getParameter("productId");
			// "&" arrives encoded as "@@@" in the action name
			if (actionName != null) {
				// For example, `a=1@@@b=2` becomes `a=1&b=2`.
				actionName = actionName.replaceAll("@@@", "&");
			}
			ArrayList cnamelist = new ArrayList();
			ArrayList ctitlelist = new ArrayList();

			// Fills `cnamelist` with the visible columns and `ctitlelist` with the hidden ones.
			// Each entry is read below as a String array whose first two items are the label and
			// the column key.
			CommonReportUtil.setColumnsListForView(reportId, actionName,
					tableId, cnamelist, ctitlelist, request);

			out.write("\n<div id=\"chooserTable\">\n");

			out
					.write("<form name=\"tableview\" action=\"commonTableColumnChooser.do\" method=\"post\">\n<table border=\"0\" align=\"center\" cellpadding=\"0\" cellspacing=\"0\" class=\"ccListTableInline\"><tr><td width=\"80%\"> <div id='ccTable'></div></td>\n<td class=\"ccMovePanel\"> <table width=\"100%\" border=\"0\" cellspacing=\"1\" cellpadding=\"5\"><tr><td align=\"center\"><button onClick=\"return moveColumnUp()\" value=\"^\" class=\"moveUp\" title=\"Move Up\"></button></td></tr> <tr><td align=\"center\"><button onClick=\"return moveColumnDown()\" value=\"^\" class=\"moveDown\" title=\"Move Down\"></button></td></tr></table></td></tr>\n<script>\nvar list = new Array();\n");

			// Runs on across both loops, so hidden columns pick up where visible ones stop. With 3
			// visible and 2 hidden columns, the indices are 0–2 and then 3–4.
			int columncount = 0;
			for (int j = 0; j < cnamelist.size(); j++) {
				String columnlist[] = (String[]) cnamelist.get(j);

				// The label goes inside a single-quoted JavaScript string, where a raw line break
				// would end the literal and break the script.
				columnlist[0] = columnlist[0].replaceAll("\r", "");
				columnlist[0] = columnlist[0].replaceAll("\n", "");

				// Writes a commented-out line followed by `list[j] = new
				// Array('label','key','true','title');`; the `'true'` flag marks the column as
				// shown.
				out.write("\n  // list[");
				out.write("','true');\n  list[");
				out.print(j);
				out.write("] = new Array('");
				// Single quotes become `@#%` so the label cannot close the JavaScript literal. For
				// example, `O'Neil` is written as `O@#%Neil`.
				out.print(columnlist[0].replaceAll("'", "@#%"));
				out.write('\'');
				out.write(',');
				out.write('\'');
				out.print(columnlist[1]);
				out.write("','true','");
				out.print(SQLUtil.getTitleForDisplay(columnlist[1]));
				out.write("');\n");

				columncount++;

			}
			// Writes the same four-item entry with a `'false'` flag, marking these columns as
			// hidden.
			for (int k = 0; k < ctitlelist.size(); k++) {
				String columntitle[] = (String[]) ctitlelist.get(k);

				columntitle[0] = columntitle[0].replaceAll("\r", "");
				columntitle[0] = columntitle[0].replaceAll("\n", "");

				out.write("\n// list[");
				out.write("','false');\nlist[");
				out.print(columncount);
				out.write("] = new Array('");
				out.print(columntitle[0].replaceAll("'", "@#%"));
				out.write('\'');
				out.write(',');
				out.write('\'');
				out.print(columntitle[1]);
				out.write("','false','");
				out.print(SQLUtil.getTitleForDisplay(columntitle[1]));
				out.write("');\n");

				columncount++;

			}

			// Runs only after both loops, so the client receives the full, ordered array in one
			// call.
			out
					.write("\ninitColumnChooser(list, document,false);\n</script>\n");

			// These two fields are written only when an earlier step has stored `cnamelist` in the
			// request.
			if (request.getAttribute("cnamelist") != null) {

				out.write("\n<input type = \"hidden\" name = \"cnamelist\" value = '");
				out.print(request.getAttribute("cnamelist"));
				out
						.write("'>\n<input type = \"hidden\" name = \"ctitlelist\" value = '");
				out.print(request.getAttribute("ctitlelist"));
				out.write("'>\n");

			}

			out.write('\n');
			out.write('\n');

			String save = Lang.get("reports.button.save");
			String cancel = Lang.get("reports.button.cancel");

			// Echoes the request parameters back so the post carries the same context. Each value
			// is escaped because it sits inside a single-quoted attribute, and a missing parameter
			// prints as `null`.
			out.write("\n\n<input type = \"hidden\" name = \"reportid\" value = '");
			out.print(escapeHtml(reportId));
			out.write("'>\n<input type = \"hidden\" name = \"actionName\" value = '");
			out.print(escapeHtml(actionName));
			out.write("'>\n<input type = \"hidden\" name = \"tableid\" value = '");
			out.print(escapeHtml(tableId));
			out.write("'>\n<input type = \"hidden\" name = \"dsname\" value = '");
			out.print(escapeHtml(dsName));
			out.write("'>\n<input type = \"hidden\" name = \"productId\" value = '");
			out.print(escapeHtml(productId));
			out.write("'>");
			// Both lists start empty; the Save button passes their ids to `getColumnChooserValue`.
			out
					.write("\n<input type=hidden id=\"SHOW_LIST\" name=\"SHOW_LIST\" value=\"\"> ");
			out.write("\n<input type=hidden id=\"HIDE_LIST\" name=\"HIDE_LIST\" value=\"\"> ");
			out
					.write("\n<tr><td colspan=\"2\" class=\"ccBtnPanel\"> <input name=\"button\" type=\"button\" class=\"formStylebuttonAct\" value=\"");
			out.print(save);
			out
					.write("\" onClick=\"return getColumnChooserValue('SHOW_LIST','HIDE_LIST');\">\n");
			out.write("<input name=\"Submit2\" type=\"button\" class=\"formStylebuttonAct\" value=\"");
			out.print(cancel);
			out.write("\" onClick=\"closeWinOnly();\"> </td></tr>");

			out.write("</table></form></div>\n\n");
		} catch (Throwable t) {
			if (!(t instanceof SkipPageException)) {
				out = _jspx_out;
				if (out != null && out.getBufferSize() != 0)
					out.clearBuffer();
				if (pageContext != null)
					pageContext.handlePageException(t);
			}
		} finally {
			// Always returns the page context to the factory, even after an error or an early
			// return.
			if (_jspxFactory != null)
				_jspxFactory.releasePageContext(pageContext);
		}
	}

	// Escapes a request value for an HTML attribute; null stays null so it prints as before
	private static String escapeHtml(String value) {
		if (value == null) {
			return null;
		}
		// Replaces only the five characters listed below and copies all others. For example, `a<b
		// & 'c'` becomes `a&lt;b &amp; &#39;c&#39;`.
		StringBuilder escaped = new StringBuilder(value.length());
		for (int i = 0; i < value.length(); i++) {
			char ch = value.charAt(i);
			switch (ch) {
			case '&':
				escaped.append("&amp;");
				break;
			case '<':
				escaped.append("&lt;");
				break;
			case '>':
				escaped.append("&gt;");
				break;
			case '"':
				escaped.append("&quot;");
				break;
			// Apostrophes must be escaped because the hidden inputs above quote their values with
			// single quotes.
			case '\'':
				escaped.append("&#39;");
				break;
			default:
				escaped.append(ch);
			}
		}
		return escaped.toString();
	}

	/**
	 * Writes the context-relative URL that Struts `rewrite` builds for the stylesheet, used for
	 * the CP theme. The result is true only when the tag returns SKIP_PAGE, and the handler goes
	 * back to the pool on both paths.
	 */
	private boolean _jspx_meth_rewrite_0(PageContext pageContext)
			throws Throwable {
		PageContext _jspx_page_context = pageContext;
		pageContext.getOut();
		//  rewrite:rewrite
		org.apache.struts.taglib.html.RewriteTag _jspx_th_rewrite_0 = (org.apache.struts.taglib.html.RewriteTag) _jspx_tagPool_rewrite
				.get(org.apache.struts.taglib.html.RewriteTag.class);
		_jspx_th_rewrite_0.setPageContext(_jspx_page_context);
		_jspx_th_rewrite_0.setParent(null);
		_jspx_th_rewrite_0.setPage("/css/aqua/portalStyle.css");
		_jspx_th_rewrite_0.doStartTag();
		if (_jspx_th_rewrite_0.doEndTag() == Tag.SKIP_PAGE) {
			_jspx_tagPool_rewrite.reuse(_jspx_th_rewrite_0);
			return true;
		}
		_jspx_tagPool_rewrite.reuse(_jspx_th_rewrite_0);
		return false;
	}

	/**
	 * Does the same as `_jspx_meth_rewrite_0`, here for the EP theme.
	 */
	private boolean _jspx_meth_rewrite_1(PageContext pageContext)
			throws Throwable {
		PageContext _jspx_page_context = pageContext;
		pageContext.getOut();
		//  rewrite:rewrite
		org.apache.struts.taglib.html.RewriteTag _jspx_th_rewrite_1 = (org.apache.struts.taglib.html.RewriteTag) _jspx_tagPool_rewrite
				.get(org.apache.struts.taglib.html.RewriteTag.class);
		_jspx_th_rewrite_1.setPageContext(_jspx_page_context);
		_jspx_th_rewrite_1.setParent(null);
		_jspx_th_rewrite_1.setPage("/css/aqua/portalStyle.css");
		_jspx_th_rewrite_1.doStartTag();
		if (_jspx_th_rewrite_1.doEndTag() == Tag.SKIP_PAGE) {
			_jspx_tagPool_rewrite.reuse(_jspx_th_rewrite_1);
			return true;
		}
		_jspx_tagPool_rewrite.reuse(_jspx_th_rewrite_1);
		return false;
	}

	/**
	 * Uses Struts `logic:present` to check for a bean named `closeWindow`. If one is found, it
	 * writes a script that alerts, refreshes the parent and closes the jQuery dialog when
	 * `settingsDiv` exists; otherwise it refreshes the opener and closes the window.
	 */
	private boolean _jspx_meth_logic_present_0(PageContext pageContext)
			throws Throwable {
		PageContext _jspx_page_context = pageContext;
		JspWriter out = pageContext.getOut();
		//  logic:present
		org.apache.struts.taglib.logic.PresentTag _jspx_th_logic_present_0 = (org.apache.struts.taglib.logic.PresentTag) _jspx_tagPool_logic_present_name
				.get(org.apache.struts.taglib.logic.PresentTag.class);
		_jspx_th_logic_present_0.setPageContext(_jspx_page_context);
		_jspx_th_logic_present_0.setParent(null);
		_jspx_th_logic_present_0.setName("closeWindow");
		int _jspx_eval_logic_present_0 = _jspx_th_logic_present_0.doStartTag();
		// The body is written once and then again only while `doAfterBody` returns
		// EVAL_BODY_AGAIN.
		if (_jspx_eval_logic_present_0 != Tag.SKIP_BODY) {
			do {
				out.write("\n    <script>\n\t\t \tif(parent.document.getElementById('settingsDiv')!=null){\n\t\t \t\talert('Saved Successfully');\n\t\t    \tparent.pageButton(-1);\n            \twindow.parent.jQuery(\"#settingsDiv\").dialog(\"close\");\n            } else {\n            \twindow.opener.pageButton(0);\n            \twindow.close();\n            }\n    </script>\n");
				int evalDoAfterBody = _jspx_th_logic_present_0.doAfterBody();
				if (evalDoAfterBody != BodyTag.EVAL_BODY_AGAIN)
					break;
			} while (true);
		}
		// As with the rewrite helpers, true tells `_jspService` to stop, and the handler is
		// returned to its pool either way.
		if (_jspx_th_logic_present_0.doEndTag() == Tag.SKIP_PAGE) {
			_jspx_tagPool_logic_present_name.reuse(_jspx_th_logic_present_0);
			return true;
		}
		_jspx_tagPool_logic_present_name.reuse(_jspx_th_logic_present_0);
		return false;
	}
}
