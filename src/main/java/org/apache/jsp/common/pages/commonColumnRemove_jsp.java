/*
 * Renders a column chooser page where the user picks which report columns are shown and in what
 * order, then posts the choice to commonColumnRemove.do. _jspService writes shared stylesheet and
 * script includes, guarded per request by marker attributes. It then writes client-side JavaScript
 * that keeps an array of column entries and redraws a checkbox table from it, loads the columns
 * for the requested report through CommonReportUtil.setColumnRemoveListForView, and writes each
 * column as a JavaScript array literal through escapeJs and escapeHtml. It finishes with hidden
 * fields that carry the request parameters back with the post. The tag handler pools are created
 * in _jspInit, shared by every service call, and released in _jspDestroy.
 */
package org.apache.jsp.common.pages;

import com.rennero.raymedi.common.util.CommonReportUtil;
import com.rennero.raymedi.common.util.Lang;

import java.util.ArrayList;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.jsp.JspFactory;
import javax.servlet.jsp.PageContext;
import javax.servlet.jsp.SkipPageException;

public final class commonColumnRemove_jsp extends org.apache.jasper.runtime.HttpJspBase
    implements org.apache.jasper.runtime.JspSourceDependent {

  /**
   * Holds the path of the included fragment this page depends on; getDependants returns this list.
   */
  private static java.util.List _jspx_dependants;

  static {
    _jspx_dependants = new java.util.ArrayList(1);
    _jspx_dependants.add("/common/pages/jspf/common_include.jspf");
  }

  public final Object getDependants() {
    return _jspx_dependants;
  }

  /**
   * Pools of reusable Struts tag handlers; each handler taken with get is handed back with reuse
   * on every exit path below.
   */
  private org.apache.jasper.runtime.TagHandlerPool _jspx_tagPool_html_rewrite_page_nobody;
  private org.apache.jasper.runtime.TagHandlerPool _jspx_tagPool_logic_present_name;

  public final void _jspInit() {
    _jspx_tagPool_html_rewrite_page_nobody = org.apache.jasper.runtime.TagHandlerPool.getTagHandlerPool(getServletConfig());
    _jspx_tagPool_logic_present_name = org.apache.jasper.runtime.TagHandlerPool.getTagHandlerPool(getServletConfig());
  }

  public final void _jspDestroy() {
    _jspx_tagPool_html_rewrite_page_nobody.release();
    _jspx_tagPool_logic_present_name.release();
  }

  // Escapes a value for use inside an HTML attribute; null stays null.
  private static String escapeHtml(String value) {
    if (value == null) {
      return null;
    }
    // The ampersand is replaced first so the entities added afterwards are not escaped again;
    // "a<b" becomes "a&lt;b", while replacing it last would turn that into "a&amp;lt;b".
    return value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
        .replace("\"", "&quot;").replace("'", "&#39;");
  }

  // Escapes a value for use inside a JavaScript string literal; null stays null.
  private static String escapeJs(String value) {
    if (value == null) {
      return null;
    }
    StringBuffer sb = new StringBuffer(value.length());
    for (int i = 0; i < value.length(); i++) {
      char c = value.charAt(i);
      if (c < 0x20 || c == '\\' || c == '\'' || c == '"' || c == '<' || c == '>'
          || c == '&' || c == '/' || c == '\u2028' || c == '\u2029') {
        String hex = Integer.toHexString(c);
        sb.append("\\u").append("0000".substring(hex.length())).append(hex);
      } else {
        sb.append(c);
      }
    }
    return sb.toString();
  }

  public final void _jspService(HttpServletRequest request, HttpServletResponse response)
        throws java.io.IOException, ServletException {

    JspFactory _jspxFactory = null;
    javax.servlet.jsp.JspWriter out = null;
    javax.servlet.jsp.JspWriter _jspx_out = null;
    PageContext pageContext = null;
    PageContext _jspx_page_context = null;


    try {
      _jspxFactory = JspFactory.getDefaultFactory();
      response.setContentType("text/html");
      // The page context uses errorpage.jsp as the error page, joins the session, and buffers 8192
      // characters with autoflush, so the catch block below can still clear output that has not
      // been sent.
      pageContext = _jspxFactory.getPageContext(this, request, response,
      			"/common/pages/errorpage.jsp", true, 8192, true);
      _jspx_page_context = pageContext;
      pageContext.getServletContext();
      pageContext.getServletConfig();
      pageContext.getSession();
      _jspx_out = pageContext.getOut();
      out = _jspx_out;
      out.write('\n');
      out.write('\n');
      out.write('\n');
      out.write('\n');
      out.write("\n\n\n\n\n\n\n\n\n\n<link type=\"text/css\" rel=\"stylesheet\" href=\"css/ajax.css\" />\n");

    // The marker attribute makes these script tags appear only once per request, even when several
    // included pages write the same block.
    if(request.getAttribute("hq_ajaxtags.js") == null) {
    
      out.write("\n<script type=\"text/javascript\" src=\"js/popup.js\"></script>\n<script type=\"text/javascript\" src=\"common_web/js/prototype.js\"></script>\n<script type=\"text/javascript\" src=\"common_web/js/ajaxtags.js\"></script>\n");

      request.setAttribute("hq_ajaxtags.js", "1");
      
      out.write('\n');
      
    }

   
    if(request.getAttribute("hq_style.css") == null) {
    	
        // The theme comes from the session; a missing theme fails every equalsIgnoreCase test and
        // falls through to the default style.css.
        if("W".equalsIgnoreCase((String)request.getSession().getAttribute("theme"))) {
    
      out.write("\n                <link href=\"css/aqua/portalStyle.css\" rel=\"stylesheet\" type=\"text/css\">\n");

        } else if("CP".equalsIgnoreCase((String)request.getSession().getAttribute("theme"))) {
    
      out.write("\n                <link href=\"");
      //  html:rewrite
      org.apache.struts.taglib.html.RewriteTag _jspx_th_html_rewrite_0 = (org.apache.struts.taglib.html.RewriteTag) _jspx_tagPool_html_rewrite_page_nobody.get(org.apache.struts.taglib.html.RewriteTag.class);
      _jspx_th_html_rewrite_0.setPageContext(_jspx_page_context);
      _jspx_th_html_rewrite_0.setParent(null);
      _jspx_th_html_rewrite_0.setPage("/css/aqua/portalStyle.css");
      int _jspx_eval_html_rewrite_0 = _jspx_th_html_rewrite_0.doStartTag();
      // If the tag asks to skip the rest of the page, the handler is still returned to its pool
      // before the service method returns.
      if (_jspx_th_html_rewrite_0.doEndTag() == javax.servlet.jsp.tagext.Tag.SKIP_PAGE) {
        _jspx_tagPool_html_rewrite_page_nobody.reuse(_jspx_th_html_rewrite_0);
        return;
      }
      _jspx_tagPool_html_rewrite_page_nobody.reuse(_jspx_th_html_rewrite_0);
      out.write("\" rel=\"stylesheet\" type=\"text/css\">\n");

        } else if("EP".equalsIgnoreCase((String)request.getSession().getAttribute("theme"))) {
    
      out.write("\n                <link href=\"");
      //  html:rewrite
      org.apache.struts.taglib.html.RewriteTag _jspx_th_html_rewrite_1 = (org.apache.struts.taglib.html.RewriteTag) _jspx_tagPool_html_rewrite_page_nobody.get(org.apache.struts.taglib.html.RewriteTag.class);
      _jspx_th_html_rewrite_1.setPageContext(_jspx_page_context);
      _jspx_th_html_rewrite_1.setParent(null);
      _jspx_th_html_rewrite_1.setPage("/css/aqua/portalStyle.css");
      int _jspx_eval_html_rewrite_1 = _jspx_th_html_rewrite_1.doStartTag();
      if (_jspx_th_html_rewrite_1.doEndTag() == javax.servlet.jsp.tagext.Tag.SKIP_PAGE) {
        _jspx_tagPool_html_rewrite_page_nobody.reuse(_jspx_th_html_rewrite_1);
        return;
      }
      _jspx_tagPool_html_rewrite_page_nobody.reuse(_jspx_th_html_rewrite_1);
      out.write("\" rel=\"stylesheet\" type=\"text/css\">\n");

        } else {
    
      out.write("\n<link href=\"css/aqua/style.css\" rel=\"stylesheet\" type=\"text/css\">\n    ");

        }
      
      request.setAttribute("hq_style.css", "1");
    }
    
      out.write('\n');
      out.write("<link href=\"common_web/css/report-config.css\" rel=\"stylesheet\" type=\"text/css\">\n");

String printerFriendly = request.getParameter("PRINTER_FRIENDLY");

      out.write('\n');
      out.write("\n\n\n\n\n\n\n<link rel=\"stylesheet\" type=\"text/css\" media=\"all\" href=\"common_web/css/columnchooser.css\">\n<link rel=\"stylesheet\" href=\"css/jquery-ui.css\" type=\"text/css\" media=\"all\" />\n<script type=\"text/javascript\" src=\"common_web/js/jquery.min.js\"></script>\n    <script type=\"text/javascript\" src=\"common_web/js/jquery-ui.min.js\"></script>\n\n");
	String reportID = null;
	String actionName = null;
	String tableid = null;
	String dsname = null;
	String productId = null;
      //  logic:present
      org.apache.struts.taglib.logic.PresentTag _jspx_th_logic_present_0 = (org.apache.struts.taglib.logic.PresentTag) _jspx_tagPool_logic_present_name.get(org.apache.struts.taglib.logic.PresentTag.class);
      _jspx_th_logic_present_0.setPageContext(_jspx_page_context);
      _jspx_th_logic_present_0.setParent(null);
      _jspx_th_logic_present_0.setName("closeWindow");
      int _jspx_eval_logic_present_0 = _jspx_th_logic_present_0.doStartTag();
      if (_jspx_eval_logic_present_0 != javax.servlet.jsp.tagext.Tag.SKIP_BODY) {
        do {
          out.write("\n    <script>\n    \t\talert('Saved Successfully'); \n\t\t    parent.pageButton(-1);\n            window.parent.jQuery(\"#settingsDiv\").dialog(\"close\");\n    </script>\n");
          int evalDoAfterBody = _jspx_th_logic_present_0.doAfterBody();
          if (evalDoAfterBody != javax.servlet.jsp.tagext.BodyTag.EVAL_BODY_AGAIN)
            break;
        } while (true);
      }
      if (_jspx_th_logic_present_0.doEndTag() == javax.servlet.jsp.tagext.Tag.SKIP_PAGE) {
        _jspx_tagPool_logic_present_name.reuse(_jspx_th_logic_present_0);
        return;
      }
      _jspx_tagPool_logic_present_name.reuse(_jspx_th_logic_present_0);
      // Each column entry is an array of five slots: id, value, 'true' or 'false' visibility,
      // display title, and a fifth value that is only carried through. initColumnRemove stores the
      // array and draws the table.
      out.write("\n\n<script>\n    var _viewObjects = null;\nvar _isInline;\nfunction initColumnRemove(viewObjs, doc, isInline){\nthis._viewObjects = viewObjs;\nthis._isInline = isInline;\ncreateAndShowColumns(doc);\n}\nvar currentId = null;\nfunction createAndShowColumns(doc){\nvar ccTable = \"\";\n");

String selectAllLabel = Lang.get("reports.common.select_all");	

      // Inline mode draws a bare table; otherwise a header row with a select-all checkbox and the
      // localized label is added.
      out.write("\nif (this._isInline){\nccTable = ccTable.concat(\"<Table cellspacing='0' cellpadding='2' width='100%'>\");\n}else{  \nccTable = ccTable.concat(\"<Table cellspacing='0' class='ccListTable'><tr>\");\nccTable = ccTable.concat(\"<td class='ccListHeader'><input type='checkbox' onClick='checkAll()' name='all' id='all' /></td>\");\nccTable = ccTable.concat(\"<td class='ccListHeader' colspan='2'>");
      out.print(selectAllLabel);
      // Each entry becomes a row with a checkbox (id + "_INP") and a title cell (id + "_COL"). The
      // box is checked when slot 2 is 'true', and the row of currentId is styled ccSelected.
      // Output goes to #ccTable in doc, or in document when doc is null, then allCheck updates the
      // select-all box.
      out.write("</td></tr>\");\n}\n// ccTable = ccTable.concat(\"<Table cellspacing='0' class='ccListTable'><tr><td class='ccListHeader' colspan='2'>Columns</td></tr>\");\nvar count = _viewObjects.length;\nfor(var i=0; i<count;i++){\nvar obj = _viewObjects[i];\nvar isVisible = obj[2];\nvar cssName = \"ccNotSelected\";\nif(currentId != null && currentId == obj[0]){\ncssName = \"ccSelected\";\n}\nccTable = ccTable.concat(\"<TR><td class='\"+cssName+\"' width='20'><input type='checkbox' onClick='selectColumn(this, true)' column='\" + obj[0] + \"' name='\" + obj[0] + \"' id='\" + obj[0] + \"_INP' value='\" + obj[1] + \"' index='\" + i + \"'\");\nif(isVisible == 'true'){\nccTable = ccTable.concat(\" checked\");\n}\nccTable = ccTable.concat(\"/></td><td onClick='selectColumn(this)' class='\" + cssName + \"' column='\" + obj[0] + \"' id='\"+obj[0]+\"_COL' index='\"+i+\"'>\" + obj[3] + \"</td></tr>\");\n}\nccTable = ccTable.concat(\"</table>\");\nif(doc == null){\ndocument.getElementById('ccTable').innerHTML = ccTable;\n}\nelse {\ndoc.getElementById('ccTable').innerHTML = ccTable;\n}\nallCheck();\n");
      // selectColumn copies the checkbox state into slot 2 of the matching entry, marks the column
      // as current and redraws. A click on the title cell passes no second argument, so it only
      // changes the selection. getColumnValue joins each entry as id###value###visibility###slot4;
      // for example two entries give "a###A###true###1;b###B###false###2;".
      out.write("}\nvar currentId = null;\nfunction selectColumn(obj, isCheckbox){\nvar reqId = obj.getAttribute('column');\nif(isCheckbox){\nif(obj.checked == true){\nvar count = _viewObjects.length;\nfor(var i=0; i<count;i++){\nvar curObj = _viewObjects[i];\nif(curObj[0] == reqId){\ncurObj[2] = 'true'\n}\n}\n}\nif(obj.checked == false){\nvar count = _viewObjects.length;\nfor(var i=0; i<count;i++){\nvar curObj = _viewObjects[i];\nif(curObj[0] == reqId){\ncurObj[2] = 'false';\n}\n}\n}\n}\ncurrentId = reqId;\ncreateAndShowColumns();\n}\n\nfunction getColumnValue(sel_name,hide_name) {\n\tvar sel_obj=document.getElementById(sel_name);\n\tvar hide_obj=document.getElementById(hide_name);\n\t\n\tvar sel_str=\"\";\n\tvar hide_str=\"\";\n        var sel_val=\"\";\n\n\tvar count = _viewObjects.length;\n\n\tfor(var i = 0; i < count; i++){\n\t\tvar curObj = _viewObjects[i];\n\t\t\tsel_str= sel_str.concat(curObj[0]);\n\t\t\tsel_str= sel_str.concat(\"###\");\n\t\t\tsel_str= sel_str.concat(curObj[1]);\n                        sel_str= sel_str.concat(\"###\");\n\t\t\tsel_str= sel_str.concat(curObj[2]);\n                        sel_str= sel_str.concat(\"###\");\n");
      // The joined string goes into VIEW_LIST, but the form is submitted only if at least one
      // entry is visible; otherwise an alert is shown and false is returned. checkAll forces every
      // checkbox and slot 2 to the state of the select-all box.
      out.write("\t\t\tsel_str= sel_str.concat(curObj[4]);\n\t\t\tsel_str= sel_str.concat(\";\");\n                        if(curObj[2]=='true'){\n                            sel_val=sel_val.concat(curObj[0]);\n                        }\n\n\t}\n\tsel_obj.value=sel_str;\n        if(sel_val==''){\n           alert(\"Please Select atleast One Column\");\n           return  false;\n        }else{\n          \t document.tableview.submit();\n       }\n //alert('sel_str='+sel_str);\n //alert('hide_str='+hide_str);\n}\n\n// For check all option : Sr\nfunction checkAll(){\n  var count = _viewObjects.length;\n  var all = document.getElementById('all');\n  var isChecked = all.checked;\n  if(isChecked){\n    for(i=0 ; i<count ; i++){\n      var obj_true = _viewObjects[i];\n      document.getElementById(obj_true[0] + '_INP').checked = true;\n      obj_true[2] = 'true';\n    }\n  }else{\n    for(i=0 ; i<count ; i++){\n      var obj_false = _viewObjects[i];\n      document.getElementById(obj_false[0] + '_INP').checked = false;\n      obj_false[2] = 'false';\n    }\n  }\n}\n\nfunction allCheck(){\n");
      // allCheck only ever sets the select-all box, and only when no checkbox is clear; with zero
      // entries toCheck stays undefined and nothing changes. In moveColumnUp, slot 4 is swapped
      // between the two neighbours before the entries trade places, so slot 4 stays with its
      // position while the other slots move with the column.
      out.write("  var count = _viewObjects.length;\n  for(i=0 ; i<count ; i++){\n      var obj_true = _viewObjects[i];\n      var toCheck = 'Yes';\n      var isChecked = document.getElementById(obj_true[0] + '_INP').checked;\n      if(isChecked == false){\n        toCheck = 'No';\n        break;\n      }\n    }\n  if(toCheck == 'Yes'){\n    document.getElementById('all').checked = true;\n  }\n}\n\nfunction moveColumnUp(){\nif(currentId != null){\nvar obj = document.getElementById(currentId+\"_INP\");\nvar idx = obj.getAttribute(\"index\");\nvar idx_pre=idx-1;\nvar obj_pre=_viewObjects[idx_pre];\nvar obj_curr=_viewObjects[idx];\nif(idx > 0){\n _viewObjects[idx] = new Array(obj_curr[0],obj_curr[1],obj_curr[2],obj_curr[3],obj_pre[4]);\n _viewObjects[idx_pre] = new Array(obj_pre[0],obj_pre[1],obj_pre[2],obj_pre[3],obj_curr[4]);\nvar idxObj = _viewObjects[idx];\n_viewObjects.splice(idx,1); \t\n_viewObjects.splice(idx-1,0,idxObj); \t\ncreateAndShowColumns();\n}\n}\nreturn false;\n}\nfunction moveColumnDown(){\nif(currentId != null){\nvar obj = document.getElementById(currentId+\"_INP\");\n");
      // The index attribute is a string, so it is parsed first: without parseInt, "2" + 1 would
      // give "21" rather than 3. The move is skipped on the last row, and slot 4 again stays with
      // its position.
      out.write("var idx = parseInt(obj.getAttribute(\"index\"),10);;\nvar idx_next=idx+1;\nvar obj_next=_viewObjects[idx_next];\nvar obj_curr=_viewObjects[idx];\nif(idx < _viewObjects.length - 1){\n//\n    _viewObjects[idx] = new Array(obj_curr[0],obj_curr[1],obj_curr[2],obj_curr[3],obj_next[4]);\n    _viewObjects[idx+1]= new Array(obj_next[0],obj_next[1],obj_next[2],obj_next[3],obj_curr[4]); \nvar idxObj = _viewObjects[idx]; \n_viewObjects.splice(idx,1); \t\n_viewObjects.splice(idx+1,0,idxObj); \ncreateAndShowColumns();\n}\n}\nreturn false;\n}\n\n</script>\n");
	// The request parameters identify the report and are echoed back below as hidden fields.
	reportID = request.getParameter("reportid");
actionName = request.getParameter("actionName");
tableid = request.getParameter("tableid");
dsname = request.getParameter("dsname");
productId = request.getParameter("productId");
if(actionName != null){
	// Each @@@ in the parameter becomes an ampersand: "a=1@@@b=2" becomes "a=1&b=2".
	actionName = actionName.replaceAll("@@@","&");
}
	ArrayList cList = new ArrayList();
	// The entries are read below as String arrays using indices 0 to 3.
	cList = CommonReportUtil.setColumnRemoveListForView(reportID,request,productId,actionName);

    
      // The move buttons return false from their handlers, so a click reorders the rows without
      // submitting the enclosing form.
      out.write("\n\n<div id=\"chooserTable\">\n<form name=\"tableview\" action=\"commonColumnRemove.do\" method=\"post\">\n<table border=\"0\" align=\"center\" cellpadding=\"0\" cellspacing=\"0\" class=\"ccListTableInline\"><tr><td width=\"80%\"> <div id='ccTable'></div></td>\n<td class=\"ccMovePanel\"> <table width=\"100%\" border=\"0\" cellspacing=\"1\" cellpadding=\"5\"><tr><td align=\"center\"><button onClick=\"return moveColumnUp()\" value=\"^\" class=\"moveUp\" title=\"Move Up\"></button></td></tr> <tr><td align=\"center\"><button onClick=\"return moveColumnDown()\" value=\"^\" class=\"moveDown\" title=\"Move Down\"></button></td></tr></table></td></tr>\n<script>\nvar list = new Array();\n");
for(int i = 0; i < cList.size(); i++){
				String colInfo[] = (String[])cList.get(i);
                                // Carriage returns and line feeds are removed from the id rather
                                // than escaped, so the id used for element ids and posted back in
                                // VIEW_LIST has no line breaks.
                                colInfo[0] = colInfo[0].replaceAll("\r", "");
                                colInfo[0] = colInfo[0].replaceAll("\n", "");
				// Visibility is normalised to exactly "true" or "false" because the script
				// compares slot 2 with 'true'; "TRUE" becomes "true" and a null becomes "false".
				String isVisible = "false";
				if("true".equalsIgnoreCase(colInfo[2]) ){
					isVisible = "true";
				}
				String titleStr = "";
				// These two column names get the fixed title "OUTLET ID"; every other name is
				// turned into a title by CommonReportUtil.
				if(colInfo[1].equalsIgnoreCase("RETAILOUTLETID") || colInfo[1].equalsIgnoreCase("RETAIL_OUTLET_ID")){
				    	titleStr = "OUTLET ID";
				}else{
				    	titleStr = CommonReportUtil.getTitleForDisplay(colInfo[1]);
				}

    
      // The text from "// list[" to the next newline is a JavaScript line comment, so only the
      // following list[i] assignment takes effect in the browser.
      out.write("\n  // list[");
      out.write("','true');\n  list[");
      out.print(i);
      out.write("] = new Array('");
      // Apostrophes in the id are replaced with the @#% marker before JavaScript escaping.
      out.print(escapeJs(colInfo[0].replaceAll("'","@#%")));
      out.write('\'');
      out.write(',');
      out.write('\'');
      out.print(escapeJs(colInfo[1]));
      out.write('\'');
      out.write(',');
      out.write('\'');
      out.print(isVisible);
      out.write('\'');
      out.write(',');
      out.write('\'');
      // The title is HTML-escaped and then JavaScript-escaped because the script places it into
      // innerHTML inside a string literal.
      out.print(escapeJs(escapeHtml(titleStr)));
      out.write('\'');
      out.write(',');
      out.write('\'');
      out.print(escapeJs(colInfo[3]));
      out.write("');\n");

   }

    
      // Runs after every list entry has been written and draws the table in non-inline mode, with
      // the select-all header.
      out.write("\n      initColumnRemove(list, document,false);\n</script>\n\n    ");
 // Both list fields are written only when cnamelist is set; String.valueOf turns a missing
 // ctitlelist into the text "null".
 if(request.getAttribute("cnamelist")!=null) { 
      out.write("\n<input type = \"hidden\" name = \"cnamelist\" value = '");
      out.print( escapeHtml(String.valueOf(request.getAttribute("cnamelist"))));
      out.write("'>\n<input type = \"hidden\" name = \"ctitlelist\" value = '");
      out.print( escapeHtml(String.valueOf(request.getAttribute("ctitlelist"))) );
      out.write("'>\n");
 } 
      out.write('\n');
      out.write('\n');

String saveLabel = Lang.get("reports.button.save");	
String cancelLabel = Lang.get("reports.button.cancel");	

      // JspWriter prints a null String as "null", so a missing parameter posts back that text;
      // actionName is posted with its ampersands restored and escaped as &amp; inside the
      // attribute.
      out.write("\n\n<input type = \"hidden\" name = \"reportid\" value = '");
      out.print(escapeHtml(reportID));
      out.write("'>\n<input type = \"hidden\" name = \"actionName\" value = '");
      out.print(escapeHtml(actionName));
      out.write("'>\n<input type = \"hidden\" name = \"tableid\" value = '");
      out.print(escapeHtml(tableid));
      out.write("'>\n<input type = \"hidden\" name = \"dsname\" value = '");
      out.print(escapeHtml(dsname));
      out.write("'>\n<input type = \"hidden\" name = \"productId\" value = '");
      out.print(escapeHtml(productId));
      // Save runs getColumnValue, which fills VIEW_LIST; nothing in the script writes HIDE_LIST,
      // so it is posted empty. Cancel only closes the parent's dialog.
      out.write("'>\n<input type = \"hidden\" id=\"VIEW_LIST\" name=\"VIEW_LIST\" value=\"\">\n<input type = \"hidden\" id=\"HIDE_LIST\" name=\"HIDE_LIST\" value=\"\">\n<tr><td colspan=\"2\" class=\"ccBtnPanel\"> <input name=\"button\" type=\"button\" class=\"formStylebuttonAct\" value=\"");
      out.print(saveLabel);
      out.write("\" onClick=\"return getColumnValue('VIEW_LIST','HIDE_LIST');\">\n<input name=\"Submit2\" type=\"button\" class=\"formStylebuttonAct\" value=\"");
      out.print(cancelLabel);
      out.write("\" onClick=\"window.parent.jQuery('#settingsDiv').dialog('close');\"> </td></tr></table></form></div>\n");
    } catch (Throwable t) {
      // SkipPageException only stops the page. Any other throwable clears the unsent buffer so the
      // error page does not follow partial output, then is handed to the page context's error
      // handling.
      if (!(t instanceof SkipPageException)){
        out = _jspx_out;
        if (out != null && out.getBufferSize() != 0)
          out.clearBuffer();
        if (pageContext != null) pageContext.handlePageException(t);
      }
    } finally {
      // The page context is released on every exit, including the early returns after SKIP_PAGE.
      if (_jspxFactory != null) _jspxFactory.releasePageContext(pageContext);
    }
  }
}
