/*
 * Renders the column chooser dialog, where a user picks which report columns to show and the sort
 * direction of each, then saves the choice by posting to commonOrderByCust.do. _jspService writes
 * shared styles and scripts once per request, guarded by request attributes. It then loads the
 * column rows from CommonReportUtil.setOrderByForView and emits them as a JavaScript array that
 * client script turns into a table of checkboxes and ASC/DESC selects. The Save button packs that
 * table into three hidden fields and submits the form. Pooled Struts tags are handled by four
 * private helpers, and a true result from any of them ends the page at once.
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

/**
 * Servlet for the chooser page; its two tag handler pools exist only between _jspInit and
 * _jspDestroy, so every helper depends on that lifecycle.
 */
public final class commonOrderByCust_jsp extends HttpJspBase
    implements JspSourceDependent {

    /**
     * Static list of the included fragment this page depends on, returned unchanged by
     * getDependants.
     */
    private static List dependants;

    static {
        dependants = new ArrayList(1);
        dependants.add("/common/pages/jspf/common_include.jspf");
    }

    /**
     * rewritePagePool supplies RewriteTag instances to both theme stylesheet helpers, and
     * presentNamePool supplies PresentTag instances to both message helpers.
     */
    private TagHandlerPool rewritePagePool;
    private TagHandlerPool presentNamePool;

    public List getDependants() {
        return dependants;
    }

    /**
     * Must run before any request is served, because every helper calls get on these pools.
     */
    public void _jspInit() {
        rewritePagePool = TagHandlerPool.getTagHandlerPool(getServletConfig());
        presentNamePool = TagHandlerPool.getTagHandlerPool(getServletConfig());
    }

    public void _jspDestroy() {
        rewritePagePool.release();
        presentNamePool.release();
    }

    /**
     * Writes the page top to bottom into the page context's buffered writer; any helper that
     * reports SKIP_PAGE makes this method return, leaving the rest unwritten.
     */
    public void _jspService(HttpServletRequest request, HttpServletResponse response)
          throws IOException, ServletException {

        JspFactory jspFactory = null;
        JspWriter out = null;
        JspWriter savedOut = null;
        PageContext jspPageContext = null;


        try {
            jspFactory = JspFactory.getDefaultFactory();
            response.setContentType("text/html");
            // Unhandled exceptions go to errorpage.jsp; the page takes part in the session, uses
            // an 8192-byte buffer and flushes automatically when it fills.
            PageContext pageContext = jspFactory.getPageContext(this, request, response,
        			"/common/pages/errorpage.jsp", true, 8192, true);
            jspPageContext = pageContext;
            pageContext.getServletContext();
            pageContext.getServletConfig();
            pageContext.getSession();
            out = pageContext.getOut();
            savedOut = out;


      out.write('\n');
      out.write('\n');
      out.write('\n');
      out.write('\n');
      out.write("\n\n\n\n\n\n\n\n\n\n<link type=\"text/css\" rel=\"stylesheet\" href=\"css/ajax.css\" />\n");

// The marker attribute keeps these three scripts from being written twice when several fragments
// render within the same request.
if(request.getAttribute("hq_ajaxtags.js") == null){

      out.write("\n<script type=\"text/javascript\" src=\"js/popup.js\"></script>\n<script type=\"text/javascript\" src=\"common_web/js/prototype.js\"></script>\n<script type=\"text/javascript\" src=\"common_web/js/ajaxtags.js\"></script>\n");

request.setAttribute("hq_ajaxtags.js","1");

      out.write('\n');

}

if(request.getAttribute("hq_style.css") == null){
    // The theme comes from the session; equalsIgnoreCase returns false for a null argument, so a
    // session without a theme falls through to the default style.css.
    if("W".equalsIgnoreCase((String)request.getSession().getAttribute("theme"))){

      out.write("\n                <link href=\"css/aqua/portalStyle.css\" rel=\"stylesheet\" type=\"text/css\">\n");

    }else if("CP".equalsIgnoreCase((String)request.getSession().getAttribute("theme"))){

      out.write("\n                <link href=\"");
      // A true result means the rewrite tag asked to skip the page, so nothing after this point is
      // written; the finally block still releases the page context.
      if (rewritePortalStyleForCp(jspPageContext))
        return;
      out.write("\" rel=\"stylesheet\" type=\"text/css\">\n");

    }else if("EP".equalsIgnoreCase((String)request.getSession().getAttribute("theme"))){

      out.write("\n                <link href=\"");
      if (rewritePortalStyleForEp(jspPageContext))
        return;
      out.write("\" rel=\"stylesheet\" type=\"text/css\">\n");

    }else{

      out.write("\n<link href=\"css/aqua/style.css\" rel=\"stylesheet\" type=\"text/css\">\n    ");

    }

// Set after whichever theme branch ran, so later includes in the same request skip the stylesheet
// block.
request.setAttribute("hq_style.css","1");

}

      out.write('\n');
      out.write("<link href=\"common_web/css/report-config.css\" rel=\"stylesheet\" type=\"text/css\">");
      out.write('\n');

request.getParameter("PRINTER_FRIENDLY");

      out.write('\n');
      out.write("\n\n\n\n\n\n\n<link rel=\"stylesheet\" type=\"text/css\" media=\"all\" href=\"common_web/css/columnchooser.css\">\n<link rel=\"stylesheet\" href=\"css/jquery-ui.css\" type=\"text/css\" media=\"all\" />\n<script type=\"text/javascript\" src=\"common_web/js/jquery.min.js\"></script>\n    <script type=\"text/javascript\" src=\"common_web/js/jquery-ui.min.js\"></script>\n");
      // Each present helper writes its alert script only when an attribute of the given name
      // exists in some scope.
      if (presentCloseWindow(jspPageContext))
        return;
      out.write('\n');
      out.write('\n');
      if (presentWarning(jspPageContext))
        return;
      // Client-side escaper applied to every column id, name and title before they are
      // concatenated into the innerHTML table below.
      out.write("\n<script>\nfunction escapeHtml(s){\nreturn String(s).replace(/&/g,'&amp;').replace(/</g,'&lt;').replace(/>/g,'&gt;').replace(/\"/g,'&quot;').replace(/'/g,'&#39;');\n}\n</script>");
      // Each view object is an array of id, name, visibility flag ('true' or 'false'), display
      // title and sort type. The non-inline layout adds a header row with a select-all checkbox.
      // Each column row gets a checkbox, a clickable title cell and a select holding ASC and DESC,
      // with the option equal to the stored sort type preselected.
      out.write("\n<script>\n    var _viewObjects = null;\nvar _isInline;\nfunction initColumnRemove(viewObjs, doc, isInline){\nthis._viewObjects = viewObjs;\nthis._isInline = isInline;\ncurrentId = null;\ncreateAndShowColumns(doc);\n}\nvar currentId = null;\nfunction createAndShowColumns(doc){\nvar ccTable = \"\";\nif (this._isInline){\nccTable = ccTable.concat(\"<table cellspacing='0' cellpadding='2' width='100%'>\");\n}else{\nccTable = ccTable.concat(\"<table cellspacing='0' class='ccListTable'><tr>\");\nccTable = ccTable.concat(\"<td class='ccListHeader'><input type='checkbox' onClick='checkAll()' name='all' id='all' /></td>\");\nccTable = ccTable.concat(\"<td class='ccListHeader' colspan='2'>Select All</td></tr>\");\n}\n// ccTable = ccTable.concat(\"<table cellspacing='0' class='ccListTable'><tr><td class='ccListHeader' colspan='2'>Columns</td></tr>\");\nvar count = _viewObjects.length;\nfor(var i=0; i<count;i++){\nvar obj = _viewObjects[i];\nvar isVisible = obj[2];\nvar type = obj[4];\nvar cssName = \"ccNotSelected\";\nvar orderType=new Array(\"ASC\",\"DESC\");\n\nif(currentId != null && currentId == obj[0]){\n");
      out.write("cssName = \"ccSelected\";\n}\nccTable = ccTable.concat(\"<TR><td class='\"+cssName+\"' width='20'><input type='checkbox' onClick='selectedColumn(this, true)' column='\" + escapeHtml(obj[0]) + \"' name='\" + escapeHtml(obj[0]) + \"' id='\" + escapeHtml(obj[0]) + \"_INP' value='\" + escapeHtml(obj[1]) + \"' index='\" + i + \"'\");\nif(isVisible == 'true'){\nccTable = ccTable.concat(\" checked\");\n}\nccTable = ccTable.concat(\"/></td><td onClick='selectedColumn(this)' class='\" + cssName + \"' column='\" + escapeHtml(obj[0]) + \"' id='\"+escapeHtml(obj[0])+\"_COL' index='\"+i+\"'>\" + escapeHtml(obj[3]) + \"</td> <td><select id='\"+escapeHtml(obj[0])+\"_OPT' name='\"+escapeHtml(obj[0])+\"_OPT'>\");\nfor(var j=0;j<orderType.length;j++){\nif(orderType[j]==type){\n    ccTable=ccTable.concat(\"<option selected=true value='\"+orderType[j]+\"'>\"+orderType[j]+\"</option>\");\n}else{\n    ccTable=ccTable.concat(\"<option value='\"+orderType[j]+\"'>\"+orderType[j]+\"</option>\");\n}\n}\nccTable=ccTable.concat(\"</select></td></tr>\");\n}\nccTable = ccTable.concat(\"</table>\");\nif(doc == null){\ndocument.getElementById('ccTable').innerHTML = ccTable;\n}\nelse {\ndoc.getElementById('ccTable').innerHTML = ccTable;\n");
      // selectedColumn copies a checkbox state into the matching view object's flag, records it as
      // currentId for highlighting and redraws. getColumnValue sorts columns into shown and hidden
      // strings of id###name###order; separated by semicolons. For shown A (name a, ASC) and
      // hidden B (name b, DESC) it sets VIEW_LIST to A###a###ASC;, HIDE_LIST to B###b###DESC; and
      // ORDER_VIEW_LIST to A, before submitting.
      out.write("}\nallCheck();\n}\n\nfunction selectedColumn(obj, isCheckbox){\nvar reqId = obj.getAttribute('column');\nif(isCheckbox){\nif(obj.checked == true){\nvar count = _viewObjects.length;\nfor(var i=0; i<count;i++){\nvar curObj = _viewObjects[i];\nif(curObj[0] == reqId){\ncurObj[2] = 'true'\n}\n}\n}\nif(obj.checked == false){\nvar count = _viewObjects.length;\nfor(var i=0; i<count;i++){\nvar curObj = _viewObjects[i];\nif(curObj[0] == reqId){\ncurObj[2] = 'false';\n}\n}\n}\n}\ncurrentId = reqId;\ncreateAndShowColumns();\n}\n\nfunction getColumnValue(sel_name,hide_name,print_name) {\n\tvar sel_obj=document.getElementById(sel_name);\n\tvar hide_obj=document.getElementById(hide_name);\n    var print_obj=document.getElementById(print_name);\n\t\n\tvar sel_str=\"\";\n\tvar hide_str=\"\";\n        var print_str=\"\";\n\n\tvar count = _viewObjects.length;\n\n\tfor(var i = 0; i < count; i++){\n\t\tvar curObj = _viewObjects[i];\n                if(curObj[2]=='true'){\n                        sel_str= sel_str.concat(curObj[0]);\n\t\t\tsel_str= sel_str.concat(\"###\");\n\t\t\tsel_str= sel_str.concat(curObj[1]);\n");
      out.write("                        sel_str= sel_str.concat(\"###\");\n                        var colname=curObj[0]+'_OPT';\n                        var val=document.getElementById(colname).value;\n                        sel_str= sel_str.concat(val);\n\t\t\tsel_str= sel_str.concat(\";\");\n                        print_str=print_str.concat(curObj[0]);\n                        print_str= print_str.concat(\",\");\n                }else{\n                    hide_str= hide_str.concat(curObj[0]);\n\t\t\thide_str= hide_str.concat(\"###\");\n\t\t\thide_str= hide_str.concat(curObj[1]);\n                        hide_str= hide_str.concat(\"###\");\n                        var colname=curObj[0]+'_OPT';\n                        var val=document.getElementById(colname).value;\n                        hide_str= hide_str.concat(val);\n\t\t\thide_str= hide_str.concat(\";\");\n                }\n\n\n\t}\n\n\tsel_obj.value=sel_str;\n        hide_obj.value=hide_str;\n        print_obj.value=print_str;\n        document.tableview.submit();\n        \n\n //alert('sel_str='+sel_str);\n //alert('hide_str='+hide_str);\n");
      // checkAll forces every checkbox and flag to the select-all state. allCheck only ever ticks
      // select-all, and only when every column checkbox is already checked; it never clears it.
      out.write("}\n\n// For check all option : Sr\nfunction checkAll(){\n  var count = _viewObjects.length;\n  var all = document.getElementById('all');\n  var isChecked = all.checked;\n  if(isChecked){\n    for(i=0 ; i<count ; i++){\n      var obj_true = _viewObjects[i];\n      document.getElementById(obj_true[0] + '_INP').checked = true;\n      obj_true[2] = 'true';\n    }\n  }else{\n    for(i=0 ; i<count ; i++){\n      var obj_false = _viewObjects[i];\n      document.getElementById(obj_false[0] + '_INP').checked = false;\n      obj_false[2] = 'false';\n    }\n  }\n}\n\nfunction allCheck(){\n  var count = _viewObjects.length;\n  for(i=0 ; i<count ; i++){\n      var obj_true = _viewObjects[i];\n      var toCheck = 'Yes';\n      var isChecked = document.getElementById(obj_true[0] + '_INP').checked;\n      if(isChecked == false){\n        toCheck = 'No';\n        break;\n      }\n    }\n  if(toCheck == 'Yes'){\n    document.getElementById('all').checked = true;\n  }\n}\n\n</script>\n");

    // Any of these parameters may be null; they are echoed back as hidden fields so the post
    // carries the same report context.
    String reportId = request.getParameter("reportid");
    String actName = request.getParameter("actionName");
    String tableId = request.getParameter("tableid");
    String dspName = request.getParameter("dsname");
    String productId = request.getParameter("productId");

    if (actName != null) {
        // Turns each @@@ back into an ampersand, so view.do?a=1@@@b=2 becomes view.do?a=1&b=2.
        actName = actName.replaceAll("@@@", "&");
    }
    java.util.ArrayList objList = new java.util.ArrayList();
    // Each element is read below as a String array whose entries 0 to 3 are the column id, column
    // name, visibility flag and sort type.
    objList = CommonReportUtil.setOrderByForView(reportId, request, productId, actName);


      out.write("\n\n<div id=\"chooserTable\">\n<form name=\"tableview\" action=\"commonOrderByCust.do\" method=\"post\">\n<table border=\"0\" align=\"center\" cellpadding=\"0\" cellspacing=\"0\" class=\"ccListTableInline\"><tr><td width=\"80%\"> <div id='ccTable'></div></td>\n</tr></table>\n<script>\nvar list = new Array();\n");

    for (int i1 = 0; i1 < objList.size(); i1++) {
        String[] bean2 = (String[]) objList.get(i1);
        // Carriage returns and line feeds are stripped from the id, which becomes a JavaScript
        // string and an element id on the client.
        bean2[0] = bean2[0].replaceAll("\r", "");
        bean2[0] = bean2[0].replaceAll("\n", "");
        // Only a case-insensitive "true" marks the column visible; any other value, including
        // null, becomes "false".
        String isval = "false";
        if ("true".equalsIgnoreCase(bean2[2])) {
            isval = "true";
        }


        String sortType = bean2[3];


        String displayName = "";

        // Both spellings of the outlet id column get the fixed label OUTLET ID; every other name
        // is titled by getTitleForDisplay.
        if(bean2[1].equalsIgnoreCase("RETAILOUTLETID")||bean2[1].equalsIgnoreCase("RETAIL_OUTLET_ID"))
            displayName="OUTLET ID";
        else
            displayName = CommonReportUtil.getTitleForDisplay(bean2[1]);

      // Writes a JavaScript comment line, then list[i] = new Array(id, name, visible, title,
      // sort), in the index order createAndShowColumns reads.
      out.write("\n  // list[");
      out.write("','true');\n  list[");
      out.print(i1);
      out.write("] = new Array('");
      // Apostrophes in the id are swapped for the @#% marker before escaping, so the id written to
      // the client holds no single quote.
      out.print(escapeJavaScript(bean2[0].replaceAll("'", "@#%")));
      out.write('\'');
      out.write(',');
      out.write('\'');
      out.print(escapeJavaScript(bean2[1]));
      out.write('\'');
      out.write(',');
      out.write('\'');
      out.print(isval);
      out.write('\'');
      out.write(',');
      out.write('\'');
      out.print(escapeJavaScript(displayName));
      out.write('\'');
      out.write(',');
      out.write('\'');
      out.print(escapeJavaScript(sortType));
      out.write("');\n");
}
      // Runs after every list entry is assigned; passing false for isInline selects the layout
      // with the select-all header row.
      out.write("\n      initColumnRemove(list, document,false);\n</script>\n\n    ");

    // Passes both column lists through only when cnamelist is set; ctitlelist is not checked on
    // its own, so String.valueOf renders a missing one as the text null.
    if(request.getAttribute("cnamelist") != null){
      out.write("\n<input type = \"hidden\" name = \"cnamelist\" value = '");
      out.print(escapeAttribute(String.valueOf(request.getAttribute("cnamelist"))));
      out.write("'>\n<input type = \"hidden\" name = \"ctitlelist\" value = '");
      out.print(escapeAttribute(String.valueOf(request.getAttribute("ctitlelist"))));
      out.write("'>\n");
}
      out.write('\n');
      out.write('\n');

    // Localized button captions looked up by key.
    String saveButton = Lang.get("reports.button.save");
    String cancelButton = Lang.get("reports.button.cancel");

      out.write("\n\n<input type = \"hidden\" name = \"reportid\" value = '");
      // escapeAttribute returns null for a missing parameter, and JspWriter.print writes that as
      // the text null.
      out.print(escapeAttribute(reportId));
      out.write("'>\n<input type = \"hidden\" name = \"actionName\" value = '");
      out.print(escapeAttribute(actName));
      out.write("'>\n<input type = \"hidden\" name = \"tableid\" value = '");
      out.print(escapeAttribute(tableId));
      out.write("'>\n<input type = \"hidden\" name = \"dsname\" value = '");
      out.print(escapeAttribute(dspName));
      out.write("'>\n<input type = \"hidden\" name = \"productId\" value = '");
      out.print(escapeAttribute(productId));
      // VIEW_LIST, HIDE_LIST and ORDER_VIEW_LIST stay empty until getColumnValue fills them on
      // Save.
      out.write("'>\n<input type=\"hidden\" id=\"VIEW_LIST\" name=\"VIEW_LIST\" value=\"\">\n<input type=\"hidden\" id=\"HIDE_LIST\" name=\"HIDE_LIST\" value=\"\">\n<input type=\"hidden\" id=\"ORDER_VIEW_LIST\" name=\"ORDER_VIEW_LIST\" value=\"\">\n<table><tr><td colspan=\"2\" class=\"ccBtnPanel\"> <input name=\"button\" type=\"button\" class=\"formStylebuttonAct\" value=\"");
      out.print(saveButton);
      out.write("\" onClick=\"return getColumnValue('VIEW_LIST','HIDE_LIST','ORDER_VIEW_LIST');\">\n<input name=\"Submit2\" type=\"button\" class=\"formStylebuttonAct\" value=\"");
      out.print(cancelButton);
      out.write("\" onClick=\"window.parent.jQuery('#settingsDiv').dialog('close');\"> </td></tr></table></form></div>");
      out.write('\n');
    } catch (Throwable t) {
      // SkipPageException just stops the page; any other failure discards the buffered output so
      // the error page starts on an empty buffer, then hands the exception to the page context.
      if (!(t instanceof SkipPageException)) {
        out = savedOut;
        if (out != null && out.getBufferSize() != 0)
          out.clearBuffer();
        if (jspPageContext != null) jspPageContext.handlePageException(t);
      }
    } finally {
      // Runs on normal completion, on the early returns after a helper and after an exception.
      if (jspFactory != null) jspFactory.releasePageContext(jspPageContext);
    }
  }

  // Escapes text for output inside a quoted HTML attribute.
  private static String escapeAttribute(String value) {
    // A null value gives null, not an empty string.
    if (value == null) {
      return null;
    }
    // Ampersands are replaced first so the entities added afterwards are not escaped again; a"b&c
    // becomes a&quot;b&amp;c.
    return value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
        .replace("\"", "&quot;").replace("'", "&#39;");
  }

  // Escapes text for output inside a quoted JavaScript string literal.
  private static String escapeJavaScript(String value) {
    if (value == null) {
      return null;
    }
    StringBuilder sb = new StringBuilder(value.length());
    for (int i = 0; i < value.length(); i++) {
      char c = value.charAt(i);
      switch (c) {
        case '\\': sb.append("\\\\"); break;
        case '\'': sb.append("\\'"); break;
        case '"': sb.append("\\\""); break;
        case '<': sb.append("\\u003C"); break;
        case '>': sb.append("\\u003E"); break;
        case '&': sb.append("\\u0026"); break;
        case '\r': sb.append("\\r"); break;
        case '\n': sb.append("\\n"); break;
        case '\u2028': sb.append("\\u2028"); break;
        case '\u2029': sb.append("\\u2029"); break;
        default: sb.append(c);
      }
    }
    return sb.toString();
  }

  /**
   * Writes the context-relative URL of the portal stylesheet through a pooled RewriteTag; returns
   * true only when doEndTag asks to skip the rest of the page. The tag goes back to the pool on
   * both paths.
   */
  private boolean rewritePortalStyleForCp(PageContext pageContext)
          throws Throwable {
    pageContext.getOut();
    //  html:rewrite
    RewriteTag rewriteTag = (RewriteTag) rewritePagePool.get(RewriteTag.class);
    rewriteTag.setPageContext(pageContext);
    rewriteTag.setParent(null);
    rewriteTag.setPage("/css/aqua/portalStyle.css");
    rewriteTag.doStartTag();
    if (rewriteTag.doEndTag() == Tag.SKIP_PAGE) {
      rewritePagePool.reuse(rewriteTag);
      return true;
    }
    rewritePagePool.reuse(rewriteTag);
    return false;
  }

  /**
   * Same steps as rewritePortalStyleForCp, taken when the session theme is EP.
   */
  private boolean rewritePortalStyleForEp(PageContext pageContext)
          throws Throwable {
    pageContext.getOut();
    //  html:rewrite
    RewriteTag rewriteTag = (RewriteTag) rewritePagePool.get(RewriteTag.class);
    rewriteTag.setPageContext(pageContext);
    rewriteTag.setParent(null);
    rewriteTag.setPage("/css/aqua/portalStyle.css");
    rewriteTag.doStartTag();
    if (rewriteTag.doEndTag() == Tag.SKIP_PAGE) {
      rewritePagePool.reuse(rewriteTag);
      return true;
    }
    rewritePagePool.reuse(rewriteTag);
    return false;
  }

  /**
   * Writes the saved-successfully script, which alerts, calls parent.pageButton(-1) and closes the
   * parent's settings dialog, only when a closeWindow attribute is present. The body repeats while
   * doAfterBody returns EVAL_BODY_AGAIN, and a true result means doEndTag returned SKIP_PAGE.
   */
  private boolean presentCloseWindow(PageContext pageContext)
          throws Throwable {
    JspWriter out = pageContext.getOut();
    //  present
    PresentTag presentTag = (PresentTag) presentNamePool.get(PresentTag.class);
    presentTag.setPageContext(pageContext);
    presentTag.setParent(null);
    presentTag.setName("closeWindow");
    int evalStartTag = presentTag.doStartTag();
    if (evalStartTag != Tag.SKIP_BODY) {
      int evalDoAfterBody;
      do {
        out.write("\n    <script>\n\t\t\talert('Saved Successfully');\n    \t\tparent.pageButton(-1);\n            window.parent.jQuery(\"#settingsDiv\").dialog(\"close\");\n    </script>\n");
        evalDoAfterBody = presentTag.doAfterBody();
      } while (evalDoAfterBody == BodyTag.EVAL_BODY_AGAIN);
    }
    if (presentTag.doEndTag() == Tag.SKIP_PAGE) {
      presentNamePool.reuse(presentTag);
      return true;
    }
    presentNamePool.reuse(presentTag);
    return false;
  }

  /**
   * Same pattern as presentCloseWindow, keyed on an attribute named Warning, writing an alert that
   * asks for at least one column.
   */
  private boolean presentWarning(PageContext pageContext)
          throws Throwable {
    JspWriter out = pageContext.getOut();
    //  present
    PresentTag presentTag = (PresentTag) presentNamePool.get(PresentTag.class);
    presentTag.setPageContext(pageContext);
    presentTag.setParent(null);
    presentTag.setName("Warning");
    int evalStartTag = presentTag.doStartTag();
    if (evalStartTag != Tag.SKIP_BODY) {
      int evalDoAfterBody;
      do {
        out.write("\n\t<script>\n       alert(\"Please Select atleast One Column\");\n    </script>\n");
        evalDoAfterBody = presentTag.doAfterBody();
      } while (evalDoAfterBody == BodyTag.EVAL_BODY_AGAIN);
    }
    if (presentTag.doEndTag() == Tag.SKIP_PAGE) {
      presentNamePool.reuse(presentTag);
      return true;
    }
    presentNamePool.reuse(presentTag);
    return false;
  }
}
