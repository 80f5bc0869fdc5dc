/*
 * Renders the column-total chooser dialog for a report. The page writes its stylesheet and script
 * includes once per request and emits client-side JavaScript that builds a checkbox table from a
 * `list` array. It fills that array from `CommonReportUtil.setColumnTotalListForView` and ends
 * with a form that posts to `commonColumnTotalAdd.do`, echoing the request parameters in hidden
 * fields. The tag pools are created in `_jspInit` and released in `_jspDestroy`. Each tag helper
 * borrows a handler from a pool and returns true when the tag asks to skip the page, so
 * `_jspService` returns at once.
 */
package org.apache.jsp.common.pages;

import com.rennero.raymedi.common.util.CommonReportUtil;
import com.rennero.raymedi.common.util.Lang;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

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
import org.apache.jasper.runtime.TagHandlerPool;
import org.apache.struts.taglib.html.RewriteTag;
import org.apache.struts.taglib.logic.PresentTag;

public final class commonColumnTotalAdd_jsp extends HttpJspBase
    implements JspSourceDependent {

  /**
   * Holds the single included fragment path, which is handed back through `getDependants` so the
   * container can see that this page depends on it.
   */
  private static List dependantPaths;
  /**
   * Shared by every request to this servlet instance; they are created in `_jspInit` and must
   * exist before any helper calls `get` on them.
   */
  private TagHandlerPool rewriteTagPool;
  private TagHandlerPool presentTagPool;

  static {
    dependantPaths = new ArrayList(1);
    dependantPaths.add("/common/pages/jspf/common_include.jspf");
  }

  public Object getDependants() {
    return dependantPaths;
  }

  public void _jspInit() {
    this.rewriteTagPool = TagHandlerPool.getTagHandlerPool(getServletConfig());
    this.presentTagPool = TagHandlerPool.getTagHandlerPool(getServletConfig());
  }

  /**
   * Releases the pooled handlers that the helpers returned through `reuse`.
   */
  public void _jspDestroy() {
    rewriteTagPool.release();
    presentTagPool.release();
  }

  public void _jspService(HttpServletRequest request, HttpServletResponse  response)
        throws IOException, ServletException {

    JspFactory _jspxFactory = null;
    JspWriter out = null;
    PageContext pageContext = null;
    JspWriter _jspx_out = null;


    try {
      _jspxFactory = JspFactory.getDefaultFactory();
      response.setContentType("text/html");
      // Forwards uncaught errors to the error page, joins the session, and uses an 8192-character
      // auto-flushing buffer; the later `clearBuffer` depends on that buffer.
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
      out.write("\n\n\n\n\n\n\n\n\n\n");
      out.write("<link type=\"text/css\" rel=\"stylesheet\" href=\"css/ajax.css\" />\n");
	
	// The request attribute acts as a per-request guard: when several pages in one request include
	// the same markup, the scripts are written only once, because the attribute is set to "1"
	// right after.
	if(request.getAttribute("hq_ajaxtags.js") == null) {
		out.write("\n<script type=\"text/javascript\" src=\"js/popup.js\"></script>\n<script type=\"text/javascript\" src=\"common_web/js/prototype.js\"></script>\n<script type=\"text/javascript\" src=\"common_web/js/ajaxtags.js\"></script>\n");
	
		request.setAttribute("hq_ajaxtags.js","1");
	out.write('\n');

	}
	
	if(request.getAttribute("hq_style.css") == null) {
		// The session theme is compared case-insensitively. A null or unknown theme matches none
		// of W, CP or EP and falls through to the default style.css.
		if ("W".equalsIgnoreCase((String) request.getSession().getAttribute("theme"))) {
			out.write("\n                <link href=\"css/aqua/portalStyle.css\" rel=\"stylesheet\" type=\"text/css\">\n");
		} else if ("CP".equalsIgnoreCase((String) request.getSession().getAttribute("theme"))) {
			out.write("\n                <link href=\"");
			// The helper writes the rewritten stylesheet URL inside the `href` attribute. A true
			// result means the tag asked to skip the page, so nothing after it is written.
			if (rewriteCpPortalStyle(pageContext))
				return;
			out.write("\" rel=\"stylesheet\" type=\"text/css\">\n");
		} else if ("EP".equalsIgnoreCase((String) request.getSession().getAttribute("theme"))) {
			out.write("\n                <link href=\"");
			if (rewriteEpPortalStyle(pageContext))
				return;
			out.write("\" rel=\"stylesheet\" type=\"text/css\">\n");
		} else {
			out.write("\n<link href=\"css/aqua/style.css\" rel=\"stylesheet\" type=\"text/css\">\n    ");
		}

		// This is set only after the matching link has been written, so a later include in the
		// same request skips the whole theme block.
		request.setAttribute("hq_style.css","1");
	}
	
out.write("\n<link href=\"common_web/css/report-config.css\" rel=\"stylesheet\" type=\"text/css\">\n");

request.getParameter("PRINTER_FRIENDLY");

out.write('\n');
out.write('\n');
out.write('\n');
out.write('\n');
out.write('\n');
out.write('\n');
out.write('\n');
// jquery.min.js must load before jquery-ui.min.js because jQuery UI extends the jQuery object.
out.write("\n<link rel=\"stylesheet\" type=\"text/css\" media=\"all\" href=\"common_web/css/columnchooser.css\">\n<link rel=\"stylesheet\" href=\"css/jquery-ui.css\" type=\"text/css\" media=\"all\" />\n");
out.write("<script type=\"text/javascript\" src=\"common_web/js/jquery.min.js\"></script>\n    <script type=\"text/javascript\" src=\"common_web/js/jquery-ui.min.js\"></script>\n");
// Writes the "saved" alert and the dialog-closing script only when a "closeWindow" attribute is
// present.
if (presentCloseWindow(pageContext))
				return;
out.write('\n');
out.write('\n');
out.write('\n');
if (presentWarning(pageContext))
				return;
out.write('\n');
// Each `_viewObjects` entry is [name, column, visibleFlag, title]. `createAndShowColumns` rebuilds
// the whole table from that array on every change. In non-inline mode it adds a header row with
// the select-all checkbox.
out.write("<script>\n    var _viewObjects = null;\nvar _isInline;\nfunction initColumnRemove(viewObjs, doc, isInline){\nthis._viewObjects = viewObjs;\nthis._isInline = isInline;\ncurrentId = null;\ncreateAndShowColumns(doc);\n}\nvar currentId = null;\nfunction createAndShowColumns(doc){\nvar ccTable = \"\";\nif (this._isInline){\nccTable = ccTable.concat(\"<table cellspacing='0' cellpadding='2' width='100%'>\");\n}else{\nccTable = ccTable.concat(\"<table cellspacing='0' class='ccListTable'><tr>\");\nccTable = ccTable.concat(\"<td class='ccListHeader'><input type='checkbox' onClick='checkAll()' name='all' id='all' /></td>\");\nccTable = ccTable.concat(\"<td class='ccListHeader' colspan='2'>");
out.print(Lang.get("reports.common.select_all"));
// Every value is HTML-escaped before it goes into markup. The checkbox id is the name plus "_INP",
// which `checkAll` and `allCheck` look up later. The row whose name equals `currentId` gets the
// "ccSelected" class.
out.write("</td></tr>\");\n}\n// ccTable = ccTable.concat(\"<table cellspacing='0' class='ccListTable'><tr><td class='ccListHeader' colspan='2'>Columns</td></tr>\");\nfunction escapeHtml(s){\nreturn String(s).replace(/&/g,'&amp;').replace(/</g,'&lt;').replace(/>/g,'&gt;').replace(/\"/g,'&quot;').replace(/'/g,'&#39;');\n}\nvar count = _viewObjects.length;\nfor(var i=0; i<count;i++){\nvar obj = _viewObjects[i];\nvar isVisible = obj[2];\nvar cssName = \"ccNotSelected\";\nvar colName = escapeHtml(obj[0]);\n\nif(currentId != null && currentId == obj[0]){\ncssName = \"ccSelected\";\n}\nccTable = ccTable.concat(\"<TR><td class='\"+cssName+\"' width='20'><input type='checkbox' onClick='selectedColumn(this, true)' column='\" + colName + \"' name='\" + colName + \"' id='\" + colName + \"_INP' value='\" + escapeHtml(obj[1]) + \"' index='\" + i + \"'\");\nif(isVisible == 'true'){\nccTable = ccTable.concat(\" checked\");\n}\nccTable = ccTable.concat(\"/></td><td onClick='selectedColumn(this)' class='\" + cssName + \"' column='\" + colName + \"' id='\"+colName+\"_COL' index='\"+i+\"'>\" + escapeHtml(obj[3]) + \"</td></tr>\");\n}\nccTable = ccTable.concat(\"</table>\");\nif(doc == null){\ndocument.getElementById('ccTable').innerHTML = ccTable;\n}\nelse {\ndoc.getElementById('ccTable').innerHTML = ccTable;\n}\nallCheck();\n");
// `selectedColumn` sets the visibility flag of the matching entry from the checkbox state and
// redraws. `getColumnValue` joins all entries, hidden or not, as "name###column###flag;" into the
// field named by its first argument, then submits the form.
out.write("}\n\nfunction selectedColumn(obj, isCheckbox){\nvar reqId = obj.getAttribute('column');\nif(isCheckbox){\nif(obj.checked == true){\nvar count = _viewObjects.length;\nfor(var i=0; i<count;i++){\nvar curObj = _viewObjects[i];\nif(curObj[0] == reqId){\ncurObj[2] = 'true'\n}\n}\n}\nif(obj.checked == false){\nvar count = _viewObjects.length;\nfor(var i=0; i<count;i++){\nvar curObj = _viewObjects[i];\nif(curObj[0] == reqId){\ncurObj[2] = 'false';\n}\n}\n}\n}\ncurrentId = reqId;\ncreateAndShowColumns();\n}\n\nfunction getColumnValue(sel_name,hide_name) {\n\tvar sel_obj=document.getElementById(sel_name);\n\tvar hide_obj=document.getElementById(hide_name);\n\t\n\tvar sel_str=\"\";\n\tvar hide_str=\"\";\n\n\tvar count = _viewObjects.length;\n\n\tfor(var i = 0; i < count; i++){\n\t\tvar curObj = _viewObjects[i];\n\t\t\tsel_str= sel_str.concat(curObj[0]);\n\t\t\tsel_str= sel_str.concat(\"###\");\n\t\t\tsel_str= sel_str.concat(curObj[1]);\n                        sel_str= sel_str.concat(\"###\");\n\t\t\tsel_str= sel_str.concat(curObj[2]);\n\t\t\tsel_str= sel_str.concat(\";\");\n\n\n\t}\n\tsel_obj.value=sel_str;\n");
// `checkAll` copies the header checkbox state to every row and flag. `allCheck` ticks the header
// only when no row checkbox is unchecked.
out.write("    document.tableview.submit();\n        \n\n //alert('hide_str='+hide_str);\n}\n\n// For check all option : Sr\nfunction checkAll(){\n  var count = _viewObjects.length;\n  var all = document.getElementById('all');\n  var isChecked = all.checked;\n  if(isChecked){\n    for(i=0 ; i<count ; i++){\n      var obj_true = _viewObjects[i];\n      document.getElementById(obj_true[0] + '_INP').checked = true;\n      obj_true[2] = 'true';\n    }\n  }else{\n    for(i=0 ; i<count ; i++){\n      var obj_false = _viewObjects[i];\n      document.getElementById(obj_false[0] + '_INP').checked = false;\n      obj_false[2] = 'false';\n    }\n  }\n}\n\nfunction allCheck(){\n  var count = _viewObjects.length;\n  for(i=0 ; i<count ; i++){\n      var obj_true = _viewObjects[i];\n      var toCheck = 'Yes';\n      var isChecked = document.getElementById(obj_true[0] + '_INP').checked;\n      if(isChecked == false){\n        toCheck = 'No';\n        break;\n      }\n    }\n  if(toCheck == 'Yes'){\n    document.getElementById('all').checked = true;\n  }\n}\n\n</script>\n");

String reportid = request.getParameter("reportid");
String actionName = request.getParameter("actionName");
String tableid = request.getParameter("tableid");
String dsname = request.getParameter("dsname");
String productId = request.getParameter("productId");

if(actionName !=null)
{
	// Turns each "@@@" back into "&". For example, "view.do?a=1@@@b=2" becomes "view.do?a=1&b=2"
	// before it is echoed into the hidden field.
	actionName = actionName.replaceAll("@@@","&");
}

List<String[]> list = new ArrayList<String[]>();
// Replaces the empty list at once. Each element is read below as a String[] with at least three
// entries, and an element with a null name or column would throw, which sends the request to the
// error page.
list = CommonReportUtil.setColumnTotalListForView(reportid, request, productId, actionName);

out.write("\n\n<div id=\"chooserTable\">\n<form name=\"tableview\" action=\"commonColumnTotalAdd.do\" method=\"post\">\n<table border=\"0\" align=\"center\" cellpadding=\"0\" cellspacing=\"0\" class=\"ccListTableInline\"><tr><td width=\"80%\"> <div id='ccTable'></div></td>\n</tr></table>\n");

out.write("<script>\n");
out.write("var list = new Array();\n");
     

		// Kept apart from `i` so that skipped retail-outlet columns leave no gaps in the script
		// array. If row 1 of three is skipped, rows 0 and 2 become list[0] and list[1].
		int cnt =0;
		for(int i=0;i<list.size();i++){
			String arr[] =(String[])list.get(i);
			// Line breaks are removed from the display name, which is also used in element ids and
			// checkbox names on the client.
			arr[0] = arr[0].replaceAll("\r","");
			arr[0] = arr[0].replaceAll("\n","");
			String chk = "false";
			// Only a case-insensitive "true" (for example "TRUE") gives "true". Any other value,
			// including null, gives "false", so the script compares against a fixed string.
			if("true".equalsIgnoreCase(arr[2])) {
				chk = "true";
			}

			// Retail-outlet id columns, in either spelling and in any case, are left out of the
			// chooser entirely.
			if (!(arr[1].equalsIgnoreCase("RETAILOUTLETID") || arr[1].equalsIgnoreCase("RETAIL_OUTLET_ID"))) {
				// Supplies the fourth array slot, which the table shows as the row label.
				String title = CommonReportUtil.getTitleForDisplay(arr[1]);

                out.write("\n");
				out.write("  // list[");
				out.write("','true');\n");
				out.write("  list[");
				out.print(cnt++);
				out.write("] = new Array('");
				// Apostrophes in the name become "@#%" before script escaping, so ids, names and
				// the submitted ADD_LIST value carry "@#%" in their place.
				out.print(escapeScriptString(arr[0].replaceAll("'","@#%")));
				out.write('\'');
				out.write(',');
				out.write('\'');
				out.print(escapeScriptString(arr[1]));
				out.write('\'');
				out.write(',');
				out.write('\'');
				out.print(chk);
				out.write('\'');
				out.write(',');
				out.write('\'');
				out.print(escapeScriptString(title));
				out.write("');\n");

			}
		}
out.write("\n");
// Must run after the array is complete. With `isInline` false, the table gets the header row and
// the select-all checkbox.
out.write("      initColumnRemove(list, document,false);\n");
out.write("</script>\n");

out.write("\n    ");
// The name and title lists are echoed only when "cnamelist" is set. A missing "ctitlelist" is
// printed as the text "null" through `String.valueOf`.
if(request.getAttribute("cnamelist") != null)
{

out.write("\n<input type = \"hidden\" name = \"cnamelist\" value = '");
out.print(escapeAttribute(String.valueOf(request.getAttribute("cnamelist"))));
out.write("'>\n<input type = \"hidden\" name = \"ctitlelist\" value = '");
out.print(escapeAttribute(String.valueOf(request.getAttribute("ctitlelist"))));
out.write("'>\n");

}
out.write('\n');
out.write('\n');

String savebuttonReport = Lang.get("reports.button.save");
String cancelbuttonReport = Lang.get("reports.button.cancel");

// The hidden fields carry the original request context back on the post. A missing parameter
// passes through `escapeAttribute` as null and is printed as "null".
out.write("\n\n<input type = \"hidden\" name = \"reportid\" value = '");
out.print(escapeAttribute(reportid));
out.write("'>\n<input type = \"hidden\" name = \"actionName\" value = '");
out.print(escapeAttribute(actionName));
out.write("'>\n<input type = \"hidden\" name = \"tableid\" value = '");
out.print(escapeAttribute(tableid));
out.write("'>\n<input type = \"hidden\" name = \"dsname\" value = '");
out.print(escapeAttribute(dsname));
out.write("'>\n<input type = \"hidden\" name = \"productId\" value = '");
out.print(escapeAttribute(productId));
// Save runs `getColumnValue`, which fills ADD_LIST and submits. REMOVE_LIST is sent empty.
out.write("'>\n<input type=\"hidden\" id=\"ADD_LIST\" name=\"ADD_LIST\" value=\"\">\n<input type=\"hidden\" id=\"REMOVE_LIST\" name=\"REMOVE_LIST\" value=\"\">\n<table><tr><td colspan=\"2\" class=\"ccBtnPanel\"> <input name=\"button\" type=\"button\" class=\"formStylebuttonAct\" value=\"");
out.print(savebuttonReport);
out.write("\" onClick=\"return getColumnValue('ADD_LIST','REMOVE_LIST');\">\n<input name=\"Submit2\" type=\"button\" class=\"formStylebuttonAct\" value=\"");
out.print(cancelbuttonReport);
// Cancel only closes the jQuery UI dialog in the parent window; nothing is posted.
out.write("\" onClick=\"window.parent.jQuery('#settingsDiv').dialog('close');\"> </td></tr></table></form></div>\n");
} catch (Throwable t) {
      // A SkipPageException is a normal stop and is ignored. Any other failure discards the
      // buffered output when a buffer exists, then hands the error to the page context for the
      // error page.
      if (!(t instanceof SkipPageException)){
        out = _jspx_out;
        if (out != null && out.getBufferSize() != 0)
          out.clearBuffer();
        if (pageContext != null) pageContext.handlePageException(t);
      }
    } finally {
      // Runs on every path, including an early return from a tag helper, so the page context is
      // always given back.
      if (_jspxFactory != null) _jspxFactory.releasePageContext(pageContext);
    }
  }

  // Escapes request values written into single-quoted HTML attributes; null stays null
  private static String escapeAttribute(String value) {
    if (value == null) {
      return null;
    }
    // "&" is replaced first so the entities added afterwards are not escaped twice. For example,
    // "a<'b" becomes "a&lt;&#39;b".
    return value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
        .replace("\"", "&quot;").replace("'", "&#39;");
  }

  // Escapes values written into single-quoted JavaScript string literals; null stays null
  private static String escapeScriptString(String value) {
    if (value == null) {
      return null;
    }
    // Works one character at a time, so an escape that was just added is never escaped again. The
    // extra 16 characters of capacity leave room for a few escapes.
    StringBuilder sb = new StringBuilder(value.length() + 16);
    for (int i = 0; i < value.length(); i++) {
      char c = value.charAt(i);
      switch (c) {
        case '\\': sb.append("\\\\"); break;
        case '\'': sb.append("\\'"); break;
        case '"': sb.append("\\\""); break;
        case '<': sb.append("\\u003C"); break;
        case '>': sb.append("\\u003E"); break;
        case '&': sb.append("\\u0026"); break;
        case '\n': sb.append("\\n"); break;
        case '\r': sb.append("\\r"); break;
        // U+2028 and U+2029 end a line inside a string literal in older JavaScript engines, so
        // they are written as escapes.
        case '\u2028': sb.append("\\u2028"); break;
        case '\u2029': sb.append("\\u2029"); break;
        default: sb.append(c);
      }
    }
    return sb.toString();
  }

  /**
   * Borrows a rewrite handler and points it at the portal stylesheet. `doEndTag` writes the
   * rewritten URL. The handler goes back to the pool on both return paths.
   */
  private boolean rewriteCpPortalStyle(PageContext pageContext)
          throws Throwable {
    pageContext.getOut();
    //  html:rewrite
    RewriteTag rewriteTag = (RewriteTag) rewriteTagPool.get(RewriteTag.class);
    rewriteTag.setPageContext(pageContext);
    rewriteTag.setParent(null);
    rewriteTag.setPage("/css/aqua/portalStyle.css");
    rewriteTag.doStartTag();
    if (rewriteTag.doEndTag() == Tag.SKIP_PAGE) {
      rewriteTagPool.reuse(rewriteTag);
      return true;
    }
    rewriteTagPool.reuse(rewriteTag);
    return false;
  }

  /**
   * Matches `rewriteCpPortalStyle`, and its result is used the same way by the EP branch.
   */
  private boolean rewriteEpPortalStyle(PageContext pageContext)
          throws Throwable {
    pageContext.getOut();
    //  html:rewrite
    RewriteTag rewriteTag = (RewriteTag) rewriteTagPool.get(RewriteTag.class);
    rewriteTag.setPageContext(pageContext);
    rewriteTag.setParent(null);
    rewriteTag.setPage("/css/aqua/portalStyle.css");
    rewriteTag.doStartTag();
    if (rewriteTag.doEndTag() == Tag.SKIP_PAGE) {
      rewriteTagPool.reuse(rewriteTag);
      return true;
    }
    rewriteTagPool.reuse(rewriteTag);
    return false;
  }

  /**
   * The body is written once and repeated only while `doAfterBody` returns EVAL_BODY_AGAIN. When
   * `doStartTag` gives SKIP_BODY, nothing is written.
   */
  private boolean presentCloseWindow(PageContext pageContext)
          throws Throwable {
    JspWriter out = pageContext.getOut();
    //  logic:present
    PresentTag presentTag = (PresentTag) presentTagPool.get(PresentTag.class);
    presentTag.setPageContext(pageContext);
    presentTag.setParent(null);
    presentTag.setName("closeWindow");
    int evalBody = presentTag.doStartTag();
    if (evalBody != Tag.SKIP_BODY) {
      do {
        out.write("\n    <script>\n    \t\talert('Saved Successfully');\n\t\t    parent.pageButton(-1);\n            window.parent.jQuery(\"#settingsDiv\").dialog(\"close\");\n    </script>\n");
        int evalDoAfterBody = presentTag.doAfterBody();
        if (evalDoAfterBody != BodyTag.EVAL_BODY_AGAIN)
          break;
      } while (true);
    }
    if (presentTag.doEndTag() == Tag.SKIP_PAGE) {
      presentTagPool.reuse(presentTag);
      return true;
    }
    presentTagPool.reuse(presentTag);
    return false;
  }

  /**
   * Works the same way as `presentCloseWindow`, but is keyed on the "Warning" attribute and writes
   * a script block with no statements.
   */
  private boolean presentWarning(PageContext pageContext)
          throws Throwable {
    JspWriter out = pageContext.getOut();
    //  logic:present
    PresentTag presentTag = (PresentTag) presentTagPool.get(PresentTag.class);
    presentTag.setPageContext(pageContext);
    presentTag.setParent(null);
    presentTag.setName("Warning");
    int evalBody = presentTag.doStartTag();
    if (evalBody != Tag.SKIP_BODY) {
      do {
        out.write("\n\t<script>\n\n    </script>\n");
        int evalDoAfterBody = presentTag.doAfterBody();
        if (evalDoAfterBody != BodyTag.EVAL_BODY_AGAIN)
          break;
      } while (true);
    }
    if (presentTag.doEndTag() == Tag.SKIP_PAGE) {
      presentTagPool.reuse(presentTag);
      return true;
    }
    presentTagPool.reuse(presentTag);
    return false;
  }
}
