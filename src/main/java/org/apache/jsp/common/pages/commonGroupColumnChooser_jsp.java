/*
 * Renders a column-chooser dialog for a report: the user ticks which columns to show, and Save
 * posts the choice to commonGroupColumnChooser.do. The service method writes stylesheet and script
 * tags, guarding the shared ones with request attributes so they appear once per request. It then
 * fetches the column rows from CommonReportUtil and emits them as a JavaScript array that drives
 * an in-browser table of checkboxes. The request parameters are echoed back as hidden fields, and
 * two Struts tags are run through pooled handlers created in _jspInit and released in _jspDestroy.
 */
package org.apache.jsp.common.pages;

import com.rennero.raymedi.common.util.CommonReportUtil;
import com.rennero.raymedi.commonweb.util.SQLUtil;

import java.util.ArrayList;

import javax.servlet.ServletConfig;
import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;
import javax.servlet.jsp.JspFactory;
import javax.servlet.jsp.JspWriter;
import javax.servlet.jsp.PageContext;
import javax.servlet.jsp.SkipPageException;
import javax.servlet.jsp.tagext.BodyTag;
import javax.servlet.jsp.tagext.Tag;

import org.apache.jasper.runtime.HttpJspBase;

public final class commonGroupColumnChooser_jsp extends HttpJspBase
    implements org.apache.jasper.runtime.JspSourceDependent {

  /**
   * Holds the paths of the fragments this page includes; the static block fills it with the one
   * common include.
   */
  private static java.util.List _jspx_dependants;

  static {
    _jspx_dependants = new java.util.ArrayList(1);
    _jspx_dependants.add("/common/pages/jspf/common_include.jspf");
  }

  /**
   * Returns the include list so the JSP container can track the fragment as a dependency of this
   * page.
   */
  public final Object getDependants() {
    return _jspx_dependants;
  }

  /**
   * Pool of Struts rewrite tag handlers with only a page attribute; both rewrite helpers borrow
   * from and return to it.
   */
  private org.apache.jasper.runtime.TagHandlerPool _005fjspx_005ftagPool_005fhtml_005frewrite_0026_005fpage_005fnobody;
  /**
   * Pool of Struts present tag handlers with only a name attribute, used by the closeWindow check.
   */
  private org.apache.jasper.runtime.TagHandlerPool _005fjspx_005ftagPool_005flogic_005fpresent_0026_005fname;

  /**
   * Creates both handler pools from the servlet config; the helpers assume this has run before any
   * request.
   */
  public final void _jspInit() {
    _005fjspx_005ftagPool_005fhtml_005frewrite_0026_005fpage_005fnobody = org.apache.jasper.runtime.TagHandlerPool.getTagHandlerPool(getServletConfig());
    _005fjspx_005ftagPool_005flogic_005fpresent_0026_005fname = org.apache.jasper.runtime.TagHandlerPool.getTagHandlerPool(getServletConfig());
  }

  /**
   * Releases the pooled tag handlers when the page is taken out of service.
   */
  public final void _jspDestroy() {
    _005fjspx_005ftagPool_005fhtml_005frewrite_0026_005fpage_005fnobody.release();
    _005fjspx_005ftagPool_005flogic_005fpresent_0026_005fname.release();
  }

  // Escapes characters that could break out of a quoted HTML attribute value
  private static String escapeAttribute(String value) {
    // Replaces the ampersand first, so the entities added by later replacements are not escaped
    // again; for example a"<b becomes a&quot;&lt;b. A null input becomes the text null.
    return String.valueOf(value).replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
        .replace("\"", "&quot;").replace("'", "&#39;");
  }

  // Escapes characters so the value can be embedded in a quoted JavaScript string literal
  private static String escapeJavaScript(String value) {
    String s = String.valueOf(value);
    StringBuilder sb = new StringBuilder(s.length());
    for (int i = 0; i < s.length(); i++) {
      char ch = s.charAt(i);
      switch (ch) {
        case '\\': sb.append("\\\\"); break;
        case '\'': sb.append("\\'"); break;
        case '"': sb.append("\\\""); break;
        case '\n': sb.append("\\n"); break;
        case '\r': sb.append("\\r"); break;
        default:
          if (ch < 0x20 || ch == '<' || ch == '>' || ch == '&' || ch == 0x2028 || ch == 0x2029) {
            sb.append(String.format("\\u%04x", (int) ch));
          } else {
            sb.append(ch);
          }
      }
    }
    return sb.toString();
  }

  /**
   * Writes the whole dialog in one pass. Any failure other than SkipPageException clears the
   * buffer and goes to the error page.
   */
  public final void _jspService(HttpServletRequest request, HttpServletResponse response)
        throws java.io.IOException, ServletException {

    JspFactory _jspxFactory = null;
    javax.servlet.jsp.PageContext pageContext = null;
    HttpSession session = null;
    ServletContext application = null;
    ServletConfig config = null;
    JspWriter out = null;
    Object page = this;
    JspWriter _jspx_out = null;
    PageContext _jspx_page_context = null;


    try {
      _jspxFactory = JspFactory.getDefaultFactory();
      response.setContentType("text/html");
      // Arguments are the error page, session use on, an 8192-character buffer and auto-flush on.
      pageContext = _jspxFactory.getPageContext(this, request, response,
      			"/common/pages/errorpage.jsp", true, 8192, true);
      _jspx_page_context = pageContext;
      application = pageContext.getServletContext();
      config = pageContext.getServletConfig();
      session = pageContext.getSession();
      out = pageContext.getOut();
      _jspx_out = out;

      out.write('\n');
      out.write('\n');
      out.write('\n');
      out.write('\n');
      out.write("\n\n\n\n\n\n\n\n\n\n<link type=\"text/css\" rel=\"stylesheet\" href=\"css/ajax.css\" />\n");
      // The request attribute works as a once-per-request guard, so another page on the same
      // request that checks it will not load these scripts again.
      if(request.getAttribute("hq_ajaxtags.js") == null) {
      out.write("\n<script type=\"text/javascript\" src=\"js/popup.js\"></script>\n<script type=\"text/javascript\" src=\"common_web/js/prototype.js\"></script>\n<script type=\"text/javascript\" src=\"common_web/js/ajaxtags.js\"></script>\n");
      request.setAttribute("hq_ajaxtags.js","1");
      out.write('\n');
}
      if(request.getAttribute("hq_style.css") == null) {
      // The theme comes from the session: W uses a fixed portal stylesheet path, CP and EP both
      // build the same portal stylesheet URL through the rewrite tag, and any other value or no
      // theme uses style.css.
      if("W".equalsIgnoreCase((String)request.getSession().getAttribute("theme"))){
      out.write("\n                <link href=\"css/aqua/portalStyle.css\" rel=\"stylesheet\" type=\"text/css\">\n");
      }else if("CP".equalsIgnoreCase((String)request.getSession().getAttribute("theme"))){
      out.write("\n                <link href=\"");
      // A true result means the tag asked to skip the rest of the page, so rendering stops here.
      if(_jspx_meth_html_005frewrite_005f0(_jspx_page_context))
        return;
      out.write("\" rel=\"stylesheet\" type=\"text/css\">\n");
      }else if("EP".equalsIgnoreCase((String)request.getSession().getAttribute("theme"))){
      out.write("\n                <link href=\"");
      if(_jspx_meth_html_005frewrite_005f1(_jspx_page_context))
        return;
      out.write("\" rel=\"stylesheet\" type=\"text/css\">\n");
      }else{
      out.write("\n<link href=\"css/aqua/style.css\" rel=\"stylesheet\" type=\"text/css\">\n    ");
}
      request.setAttribute("hq_style.css","1");
}
      out.write("\n<link href=\"common_web/css/report-config.css\" rel=\"stylesheet\" type=\"text/css\">\n");

request.getParameter("PRINTER_FRIENDLY");


      out.write('\n');
      out.write("\n\n\n\n\n\n<link rel=\"stylesheet\" type=\"text/css\" media=\"all\" href=\"common_web/css/columnchooser.css\">\n<link rel=\"stylesheet\" href=\"css/jquery-ui.css\" type=\"text/css\" media=\"all\" />\n<script type=\"text/javascript\" src=\"common_web/js/jquery.min.js\"></script>\n    <script type=\"text/javascript\" src=\"common_web/js/jquery-ui.min.js\"></script>\n\n");
      // Writes the Saved Successfully script when a closeWindow bean is present; a true result
      // ends rendering.
      if (_jspx_meth_logic_005fpresent_005f0(_jspx_page_context))
        return;
      // Each entry of _viewObjects is an array of key, value, visibility flag ('true' or 'false')
      // and display title. currentId marks the row last clicked, whose cells get the ccSelected
      // style.
      out.write("\n\n<script>\n        var _viewObjects = null;\nvar _isInline;\nfunction initColumnChooser(viewObjs, doc, isInline){\nthis._viewObjects = viewObjs;\nthis._isInline = isInline;\ncurrentId = null;\ncreateAndShowCCTable(doc);\n}\nvar currentId = null;\nfunction createAndShowCCTable(doc){\nvar ccTable = \"\";\nif (this._isInline){\nccTable = ccTable.concat(\"<table cellspacing='0' cellpadding='2' width='100%'>\");\n}else{\nccTable = ccTable.concat(\"<Table cellspacing='0' class='ccListTable'><tr>\");\nccTable = ccTable.concat(\"<td class='ccListHeader'><input type='checkbox' onClick='checkAll()' name='all' id='all' /></td>\");\nccTable = ccTable.concat(\"<td class='ccListHeader' colspan='2'>Select All</td></tr>\");\n}\n// ccTable = ccTable.concat(\"<table cellspacing='0' class='ccListTable'><tr><td class='ccListHeader' colspan='2'>Columns</td></tr>\");\nvar count = _viewObjects.length;\nfor(var i=0; i<count;i++){\nvar obj = _viewObjects[i];\nvar isVisible = obj[2];\nvar cssName = \"ccNotSelected\";\n\nif(currentId != null && currentId == obj[0]){\ncssName = \"ccSelected\";\n");
      // selectColumn updates the visibility flag for every entry whose key matches the clicked
      // element's column attribute. It then redraws the table on the current document.
      out.write("}\nccTable = ccTable.concat(\"<TR><td class='\"+cssName+\"' width='20'><input type='checkbox' onClick='selectColumn(this, true)' column='\" + escapeCCHtml(obj[0]) + \"' name='\" + escapeCCHtml(obj[0]) + \"' id='\" + escapeCCHtml(obj[0]) + \"_INP' value='\" + escapeCCHtml(obj[1]) + \"' index='\" + i + \"'\");\nif(isVisible == 'true'){\nccTable = ccTable.concat(\" checked\");\n}\nccTable = ccTable.concat(\"/></td><td onClick='selectColumn(this)' class='\" + cssName + \"' column='\" + escapeCCHtml(obj[0]) + \"' id='\"+escapeCCHtml(obj[0])+\"_COL' index='\"+i+\"'>\" + escapeCCHtml(obj[3]) + \"</td></tr>\");\n}\nccTable = ccTable.concat(\"</table>\");\nif(doc == null){\ndocument.getElementById('ccTable').innerHTML = ccTable;\n}\nelse {\ndoc.getElementById('ccTable').innerHTML = ccTable;\n}\nallCheck();\n}\n\nfunction escapeCCHtml(value){\nreturn String(value).replace(/&/g,'&amp;').replace(/</g,'&lt;').replace(/>/g,'&gt;').replace(/\"/g,'&quot;').replace(/'/g,'&#39;');\n}\n\nfunction selectColumn(obj, isCheckbox){\nvar reqId = obj.getAttribute('column');\nif(isCheckbox){\nif(obj.checked == true){\nvar count = _viewObjects.length;\nfor(var i=0; i<count;i++){\nvar curObj = _viewObjects[i];\nif(curObj[0] == reqId){\ncurObj[2] = 'true'\n}\n}\n}\nif(obj.checked == false){\nvar count = _viewObjects.length;\nfor(var i=0; i<count;i++){\nvar curObj = _viewObjects[i];\n");
      // getColumnChooserValue builds key###value; pairs. Entries flagged 'true' go to the view
      // field and the rest go to the hide field, and it then submits the tableview form. For
      // example, A/a shown and B/b hidden give A###a; and B###b;.
      out.write("if(curObj[0] == reqId){\ncurObj[2] = 'false';\n}\n}\n}\n}\ncurrentId = reqId;\ncreateAndShowCCTable();\n}\n//function moveColumnUp(){\n//if(currentId != null){\n//var obj = document.getElementById(currentId+\"_INP\");\n//var idx = obj.getAttribute(\"index\");\n//if(idx > 0){\n//var idxObj = _viewObjects[idx];\n//_viewObjects.splice(idx,1);\n//_viewObjects.splice(idx-1,0,idxObj);\n//createAndShowCCTable();\n//}\n//}\n//return false;\n//}\n//function moveColumnDown(){\n//if(currentId != null){\n//var obj = document.getElementById(currentId+\"_INP\");\n//var idx = parseInt(obj.getAttribute(\"index\"),10);;\n//if(idx < _viewObjects.length - 1){\n//var idxObj = _viewObjects[idx];\n//_viewObjects.splice(idx,1);\n//_viewObjects.splice(idx+1,0,idxObj);\n//createAndShowCCTable();\n//}\n//}\n//return false;\n//}\n\nfunction getColumnChooserValue(sel_name,hide_name) {\n\tvar sel_obj=document.getElementById(sel_name);\n\tvar hide_obj=document.getElementById(hide_name);\n\t\n\tvar sel_str=\"\";\n\tvar hide_str=\"\";\n\n\tvar count = _viewObjects.length;\n\n\tfor(var i = 0; i < count; i++){\n");
      // checkAll copies the Select All state onto every checkbox and every visibility flag.
      out.write("\t\tvar curObj = _viewObjects[i];\n\t\tif(curObj[2] == 'true'){\n\t\t\tsel_str= sel_str.concat(curObj[0]);\n\t\t\tsel_str= sel_str.concat(\"###\");\n\t\t\tsel_str= sel_str.concat(curObj[1]);\n\t\t\tsel_str= sel_str.concat(\";\");\n\t\t}else {\n\t\t\thide_str=hide_str.concat(curObj[0]);\n\t\t\thide_str=hide_str.concat(\"###\");\n\t\t\thide_str=hide_str.concat(curObj[1]);\n\t\t\thide_str=hide_str.concat(\";\");\n\t\t}\n\t}\n\tsel_obj.value=sel_str;\n\thide_obj.value=hide_str;\n        //if(hide_obj.value==''){\n        //    alert(\"Please [D] -Select atleast One Column\");\n        //    return false;\n        //}\n         document.tableview.submit();\n         \n// alert('sel_str='+sel_str);\n// alert('hide_str='+hide_str);\n}\n\n// For check all option : Sr\nfunction checkAll(){\n  var count = _viewObjects.length;\n  var all = document.getElementById('all');\n  var isChecked = all.checked;\n  if(isChecked){\n    for(i=0 ; i<count ; i++){\n      var obj_true = _viewObjects[i];\n      document.getElementById(obj_true[0] + '_INP').checked = true;\n      obj_true[2] = 'true';\n    }\n  }else{\n");
      // allCheck only ever ticks Select All and never clears it. With an empty list, toCheck stays
      // undefined, so the box is left as it is.
      out.write("    for(i=0 ; i<count ; i++){\n      var obj_false = _viewObjects[i];\n      document.getElementById(obj_false[0] + '_INP').checked = false;\n      obj_false[2] = 'false';\n    }\n  }\n}\n\nfunction allCheck(){\n  var count = _viewObjects.length;\n  for(i=0 ; i<count ; i++){\n      var obj_true = _viewObjects[i];\n      var toCheck = 'Yes';\n      var isChecked = document.getElementById(obj_true[0] + '_INP').checked;\n      if(isChecked == false){\n        toCheck = 'No';\n        break;\n      }\n    }\n  if(toCheck == 'Yes'){\n    document.getElementById('all').checked = true;\n  }\n}\n        </script>\n");

String reportId = request.getParameter("reportid");
String actionName=request.getParameter("actionName");
String tableId = request.getParameter("tableid");
String dsName = request.getParameter("dsname");
String productId = request.getParameter("productId");

// Each @@@ in the action name becomes an ampersand; for example x.do?a=1@@@b=2 becomes
// x.do?a=1&b=2.
if(actionName!=null)
	actionName = actionName.replaceAll("@@@","&");


java.util.ArrayList list = new ArrayList();
    // Each element is cast to String[] below, and indexes 0 to 2 are read, so every row must have
    // at least three entries.
    list = CommonReportUtil.setGroupColumnsListForView(reportId,request,productId,actionName);

      out.write("\n\n<div id=\"chooserTable\">\n<form name=\"tableview\" action=\"commonGroupColumnChooser.do\" method=\"post\">\n<table border=\"0\" align=\"center\" cellpadding=\"0\" cellspacing=\"0\" class=\"ccListTableInline\"><tr><td width=\"80%\"> <div id='ccTable'></div></td>\n</tr></table>\n<script>\nvar list = new Array();\n");
     for(int i = 0; i < list.size(); i++){
      String rowString[] = (String[])list.get(i);
      // Line breaks are removed outright, not escaped, so the column key that ends up in element
      // ids and names has none.
      rowString[0] = rowString[0].replaceAll("\r","");
      rowString[0] = rowString[0].replaceAll("\n","");
      // Normalises the flag for the browser, which compares against exactly 'true'. For example
      // TRUE becomes true, while null or any other text becomes false.
      String c = "false";
      if("true".equalsIgnoreCase(rowString[2])){
      c = "true";
      }

      out.write("\n  // list[");
      out.write("','true');\n  list[");
      out.print(i);
      out.write("] = new Array('");
      // Apostrophes in the key are replaced by the marker @#% before escaping. For example it's
      // becomes it@#%s, so the key that reaches the browser never holds an apostrophe.
      out.print(escapeJavaScript(rowString[0].replaceAll("'","@#%")));
      out.write('\'');
      out.write(',');
      out.write('\'');
      out.print(escapeJavaScript(rowString[1]) );
      out.write('\'');
      out.write(',');
      out.write('\'');
      out.print(c);
      out.write('\'');
      out.write(',');
      out.write('\'');
      // The fourth array slot, shown as the row label, is the display title derived from the
      // column value, not from the key.
      out.print(escapeJavaScript(SQLUtil.getTitleForDisplay(rowString[1])));
      out.write("');\n");
}
      // Passing false selects the full table with the Select All header, which checkAll and
      // allCheck need for the element with id all.
      out.write("\n      initColumnChooser(list, document,false);\n</script>\n\n    ");
  // Only the cnamelist attribute is tested. If ctitlelist is absent, its field still gets the text
  // null.
  if(request.getAttribute("cnamelist")!= null) {
      out.write("\n<input type = \"hidden\" name = \"cnamelist\" value = '");
      out.print( escapeAttribute(String.valueOf(request.getAttribute("cnamelist"))) );
      out.write("'>\n<input type = \"hidden\" name = \"ctitlelist\" value = '");
      out.print( escapeAttribute(String.valueOf(request.getAttribute("ctitlelist"))) );
      out.write("'>\n");
}

      // Echoes the request parameters back, escaped, so the form posts them again; a missing
      // parameter is written as null.
      out.write("\n<input type = \"hidden\" name = \"reportid\" value = '");
      out.print( escapeAttribute(reportId) );
      out.write("'>\n<input type = \"hidden\" name = \"actionName\" value = '");
      out.print( escapeAttribute(actionName));
      out.write("'>\n<input type = \"hidden\" name = \"tableid\" value = '");
      out.print( escapeAttribute(tableId) );
      out.write("'>\n<input type = \"hidden\" name = \"dsname\" value = '");
      out.print( escapeAttribute(dsName) );
      out.write("'>\n<input type = \"hidden\" name = \"productId\" value = '");
      out.print( escapeAttribute(productId) );
      // VIEW_LIST and HIDE_LIST start empty and are filled by getColumnChooserValue just before
      // submit. Cancel closes the dialog in the parent window without posting.
      out.write("'>\n<input type=\"hidden\" id=\"VIEW_LIST\" name=\"VIEW_LIST\" value=\"\">\n<input type=\"hidden\" id=\"HIDE_LIST\" name=\"HIDE_LIST\" value=\"\">\n<table><tr><td colspan=\"2\" class=\"ccBtnPanel\"> <input name=\"button\" type=\"button\" class=\"formStylebuttonAct\" value='Save' onClick=\"return getColumnChooserValue('VIEW_LIST','HIDE_LIST');\">\n<input name=\"Submit2\" type=\"button\" class=\"formStylebuttonAct\" value='Cancel' onClick=\"window.parent.jQuery('#settingsDiv').dialog('close');\"> </td></tr></table></form></div>\n");
    } catch (Throwable t) {
      // SkipPageException ends the page quietly; any other error discards buffered output and goes
      // to the error page.
      if (!(t instanceof SkipPageException)){
        out = _jspx_out;
        if (out != null && out.getBufferSize() != 0)
          out.clearBuffer();
        if (pageContext != null) pageContext.handlePageException(t);
      }
    } finally {
      // The page context is released in every case once the factory was obtained.
      if (_jspxFactory != null) _jspxFactory.releasePageContext(pageContext);
    }
  }

  /**
   * Borrows a rewrite handler, sets the context-relative stylesheet path, and writes the resulting
   * URL into the open link tag. Returns true only when the tag answers SKIP_PAGE. The handler goes
   * back to the pool on both paths.
   */
  private boolean _jspx_meth_html_005frewrite_005f0(javax.servlet.jsp.PageContext _jspx_page_context)
          throws Throwable {
    PageContext pageContext = _jspx_page_context;
    JspWriter out = _jspx_page_context.getOut();
    //  html:rewrite
    org.apache.struts.taglib.html.RewriteTag _jspx_th_html_005frewrite_005f0 = (org.apache.struts.taglib.html.RewriteTag) _005fjspx_005ftagPool_005fhtml_005frewrite_0026_005fpage_005fnobody.get(org.apache.struts.taglib.html.RewriteTag.class);
    _jspx_th_html_005frewrite_005f0.setPageContext(_jspx_page_context);
    _jspx_th_html_005frewrite_005f0.setParent(null);
    _jspx_th_html_005frewrite_005f0.setPage("/css/aqua/portalStyle.css");
    int _jspx_eval_html_005frewrite_005f0 = _jspx_th_html_005frewrite_005f0.doStartTag();
    if (_jspx_th_html_005frewrite_005f0.doEndTag() == Tag.SKIP_PAGE) {
      _005fjspx_005ftagPool_005fhtml_005frewrite_0026_005fpage_005fnobody.reuse(_jspx_th_html_005frewrite_005f0);
      return true;
    }
    _005fjspx_005ftagPool_005fhtml_005frewrite_0026_005fpage_005fnobody.reuse(_jspx_th_html_005frewrite_005f0);
    return false;
  }

  /**
   * Same steps and same stylesheet path as the CP helper; this copy serves the EP theme.
   */
  private boolean _jspx_meth_html_005frewrite_005f1(javax.servlet.jsp.PageContext _jspx_page_context)
          throws Throwable {
    PageContext pageContext = _jspx_page_context;
    JspWriter out = _jspx_page_context.getOut();
    //  html:rewrite
    org.apache.struts.taglib.html.RewriteTag _jspx_th_html_005frewrite_005f1 = (org.apache.struts.taglib.html.RewriteTag) _005fjspx_005ftagPool_005fhtml_005frewrite_0026_005fpage_005fnobody.get(org.apache.struts.taglib.html.RewriteTag.class);
    _jspx_th_html_005frewrite_005f1.setPageContext(_jspx_page_context);
    _jspx_th_html_005frewrite_005f1.setParent(null);
    _jspx_th_html_005frewrite_005f1.setPage("/css/aqua/portalStyle.css");
    int _jspx_eval_html_005frewrite_005f1 = _jspx_th_html_005frewrite_005f1.doStartTag();
    if (_jspx_th_html_005frewrite_005f1.doEndTag() == Tag.SKIP_PAGE) {
      _005fjspx_005ftagPool_005fhtml_005frewrite_0026_005fpage_005fnobody.reuse(_jspx_th_html_005frewrite_005f1);
      return true;
    }
    _005fjspx_005ftagPool_005fhtml_005frewrite_0026_005fpage_005fnobody.reuse(_jspx_th_html_005frewrite_005f1);
    return false;
  }

  /**
   * Runs the present tag for a bean named closeWindow. When the tag evaluates its body, the script
   * alerts, calls parent.pageButton(-1) and closes the parent's settings dialog. The body repeats
   * only while doAfterBody returns EVAL_BODY_AGAIN.
   */
  private boolean _jspx_meth_logic_005fpresent_005f0(javax.servlet.jsp.PageContext _jspx_page_context)
          throws Throwable {
    PageContext pageContext = _jspx_page_context;
    JspWriter out = _jspx_page_context.getOut();
    //  logic:present
    org.apache.struts.taglib.logic.PresentTag _jspx_th_logic_005fpresent_005f0 = (org.apache.struts.taglib.logic.PresentTag) _005fjspx_005ftagPool_005flogic_005fpresent_0026_005fname.get(org.apache.struts.taglib.logic.PresentTag.class);
    _jspx_th_logic_005fpresent_005f0.setPageContext(_jspx_page_context);
    _jspx_th_logic_005fpresent_005f0.setParent(null);
    _jspx_th_logic_005fpresent_005f0.setName("closeWindow");
    int _jspx_eval_logic_005fpresent_005f0 = _jspx_th_logic_005fpresent_005f0.doStartTag();
    if (_jspx_eval_logic_005fpresent_005f0 != Tag.SKIP_BODY) {
      do {
        out.write("\n    <script>\n\t\t\talert(\'Saved Successfully\');\n            parent.pageButton(-1);\n            window.parent.jQuery(\"#settingsDiv\").dialog(\"close\");\n    </script>\n");
        int evalDoAfterBody = _jspx_th_logic_005fpresent_005f0.doAfterBody();
        if (evalDoAfterBody != BodyTag.EVAL_BODY_AGAIN)
          break;
      } while (true);
    }
    // A true result tells the service method to stop rendering; the handler is returned to its
    // pool either way.
    if (_jspx_th_logic_005fpresent_005f0.doEndTag() == Tag.SKIP_PAGE) {
      _005fjspx_005ftagPool_005flogic_005fpresent_0026_005fname.reuse(_jspx_th_logic_005fpresent_005f0);
      return true;
    }
    _005fjspx_005ftagPool_005flogic_005fpresent_0026_005fname.reuse(_jspx_th_logic_005fpresent_005f0);
    return false;
  }
}
