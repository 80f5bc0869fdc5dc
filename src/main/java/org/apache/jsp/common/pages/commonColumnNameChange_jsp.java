/*
 * Renders an HTML form, opened inside a parent page's jQuery dialog, that lists a report's columns
 * with an editable display name for each and posts the edits to commonColumnNameChange.do.
 * _jspService first writes the shared stylesheet and script includes, using request attributes so
 * that each block is written once per request. It then writes one alert script for each of the
 * names closeWindow, Warning, valid and length that a Struts present tag finds, and asks
 * CommonReportUtil for the column rows. For each row it writes a text field and a JavaScript list
 * entry, and it echoes the request parameters back as hidden fields. The two tag pools are created
 * in _jspInit and released in _jspDestroy, and every tag taken from a pool is handed back with
 * reuse before the method continues or returns.
 */
package org.apache.jsp.common.pages;

import com.rennero.raymedi.common.util.CommonReportUtil;
import com.rennero.raymedi.common.util.Lang;
import com.rennero.raymedi.commonweb.util.SQLUtil;

import java.util.ArrayList;

import javax.servlet.ServletConfig;
import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;
import javax.servlet.jsp.JspFactory;
import javax.servlet.jsp.PageContext;
import javax.servlet.jsp.SkipPageException;

/**
 * <p>
 * This Page is reorder table view Columns. it also allows to Changing the Name of a Column.
 * </p>
 */

public final class commonColumnNameChange_jsp extends org.apache.jasper.runtime.HttpJspBase
    implements org.apache.jasper.runtime.JspSourceDependent {

  /**
   * Holds the path of the one included fragment; getDependants returns this list so the container
   * knows the page depends on that fragment.
   */
  private static java.util.List dependants;

  static {
    dependants = new java.util.ArrayList(1);
    dependants.add("/common/pages/jspf/common_include.jspf");
  }

  public Object getDependants() {
    return dependants;
  }

  /**
   * Pool of Struts rewrite tags, used only by the CP and EP theme branches.
   */
  private org.apache.jasper.runtime.TagHandlerPool _jspx_tagPool_rewrite_page;
  /**
   * Pool of Struts present tags; each request takes four handlers from it and returns each one.
   */
  private org.apache.jasper.runtime.TagHandlerPool _jspx_tagPool_present_name;

    /**
     * This method initialises taglib Handler Pool.
     */
  public void _jspInit() {
    // Both pools must exist before _jspService runs, because every tag in it is obtained with get
    // on one of these pools.
    _jspx_tagPool_rewrite_page = org.apache.jasper.runtime.TagHandlerPool.getTagHandlerPool(getServletConfig());
    _jspx_tagPool_present_name = org.apache.jasper.runtime.TagHandlerPool.getTagHandlerPool(getServletConfig());
  }

    /**
     * This method help is used if an destroy occurs.
     */
  public void _jspDestroy() {
    // Frees the pooled handlers when the page is taken out of service; nothing may call get on
    // these pools afterwards.
    _jspx_tagPool_rewrite_page.release();
    _jspx_tagPool_present_name.release();
  }

  // Escapes a request value for use inside an HTML attribute.
  private static String escapeHtml(String value) {
    // A null input comes back as null, and out.print then writes the text null into the attribute.
    if (value == null) {
      return null;
    }
    // The builder starts at the input length and grows as entities are appended; for example a<b
    // becomes a&lt;b.
    StringBuilder sb = new StringBuilder(value.length());
    for (int i = 0; i < value.length(); i++) {
      char ch = value.charAt(i);
      switch (ch) {
        case '&': sb.append("&amp;"); break;
        case '<': sb.append("&lt;"); break;
        case '>': sb.append("&gt;"); break;
        case '"': sb.append("&quot;"); break;
        // The single quote is escaped because the hidden fields below put these values inside
        // single-quoted value attributes.
        case '\'': sb.append("&#39;"); break;
        default: sb.append(ch);
      }
    }
    return sb.toString();
  }

  // Escapes a value for use inside a JavaScript string literal within a script block.
  private static String escapeJs(String value) {
    // Null passes through unchanged, as in escapeHtml.
    if (value == null) {
      return null;
    }
    StringBuilder sb = new StringBuilder(value.length());
    for (int i = 0; i < value.length(); i++) {
      char ch = value.charAt(i);
      switch (ch) {
        case '\\': sb.append("\\\\"); break;
        case '\'': sb.append("\\'"); break;
        case '"': sb.append("\\\""); break;
        case '\n': sb.append("\\n"); break;
        case '\r': sb.append("\\r"); break;
        // Angle brackets and the ampersand become unicode escapes, so a value containing a closing
        // script tag cannot end the enclosing script block, while the JavaScript string still
        // decodes to the same characters.
        case '<': sb.append("\\u003C"); break;
        case '>': sb.append("\\u003E"); break;
        case '&': sb.append("\\u0026"); break;
        // U+2028 and U+2029 count as line terminators inside older JavaScript string literals, so
        // they are escaped like newline and carriage return.
        case '\u2028': sb.append("\\u2028"); break;
        case '\u2029': sb.append("\\u2029"); break;
        default: sb.append(ch);
      }
    }
    return sb.toString();
  }

  public void _jspService(HttpServletRequest request, HttpServletResponse response)
        throws java.io.IOException, ServletException {

    JspFactory _jspxFactory = null;
    javax.servlet.jsp.JspWriter out = null;
    javax.servlet.jsp.JspWriter _jspx_out = null;
    PageContext pageContext = null;


    try {
      _jspxFactory = JspFactory.getDefaultFactory();
      response.setContentType("text/html");
      // Sets errorpage.jsp as the target for uncaught exceptions, and asks for a session, an
      // 8192-byte buffer and auto-flush.
      pageContext = _jspxFactory.getPageContext(this, request, response, "/common/pages/errorpage.jsp", true, 8192, true);
      ServletContext application = pageContext.getServletContext();
      ServletConfig config = pageContext.getServletConfig();
      HttpSession session = pageContext.getSession();
      out = pageContext.getOut();
      _jspx_out = out;


// Read before any output so that the stylesheet block below is skipped when an earlier include in
// this request has already set the attribute.
Object isStyleCssImported = request.getAttribute( "hq_style.css");

out.write("\n\n\n\n\n\n\n\n\n");
out.write("\n");
out.write("\n\n\n");
out.write("\n");
out.write("<link type=\"text/css\" rel=\"stylesheet\" href=\"css/ajax.css\" />");
out.write("\n");
// The attribute acts as a once-per-request guard; it is set to 1 right after the script tags are
// written.
if( request.getAttribute( "hq_ajaxtags.js") == null )
{
	out.write("\n");
	out.write("<script type=\"text/javascript\" src=\"js/popup.js\"></script>\n<script type=\"text/javascript\" src=\"common_web/js/prototype.js\"></script>\n<script type=\"text/javascript\" src=\"common_web/js/ajaxtags.js\"></script>\n");
	
	request.setAttribute( "hq_ajaxtags.js","1");
	out.write("\n");
	
}

if( isStyleCssImported == null )
{
	// The session attribute theme picks the stylesheet without regard to case. W writes a fixed
	// link, CP and EP build the URL through the rewrite tag, and any other value, including null,
	// falls back to style.css.
	if ( "W".equalsIgnoreCase((String)request.getSession().getAttribute("theme") ) )
	{
		out.write("\n                <link href=\"css/aqua/portalStyle.css\" rel=\"stylesheet\" type=\"text/css\">\n");
		
	}
	else if ( "CP".equalsIgnoreCase((String)request.getSession().getAttribute("theme") ))
	{
		out.write("\n                <link href=\"");
		// Tag lifecycle: take a handler from the pool, give it the page context and page path,
		// then run doStartTag and doEndTag; on SKIP_PAGE the handler is returned and the request
		// ends at once.
		org.apache.struts.taglib.html.RewriteTag _jspx_th_rewrite_RewriteTag_0 = (org.apache.struts.taglib.html.RewriteTag) _jspx_tagPool_rewrite_page.get(org.apache.struts.taglib.html.RewriteTag.class);
		_jspx_th_rewrite_RewriteTag_0.setPageContext(pageContext);
		_jspx_th_rewrite_RewriteTag_0.setParent(null);
		_jspx_th_rewrite_RewriteTag_0.setPage("/css/aqua/portalStyle.css");
		int _jspx_eval_rewrite_RewriteTag_0 = _jspx_th_rewrite_RewriteTag_0.doStartTag();
		if (_jspx_th_rewrite_RewriteTag_0.doEndTag() == javax.servlet.jsp.tagext.Tag.SKIP_PAGE) {
			_jspx_tagPool_rewrite_page.reuse(_jspx_th_rewrite_RewriteTag_0);
		return;
	}
	_jspx_tagPool_rewrite_page.reuse(_jspx_th_rewrite_RewriteTag_0);
	out.write("\" rel=\"stylesheet\" type=\"text/css\">\n");
	
		} 
		else if ( "EP".equalsIgnoreCase((String)request.getSession().getAttribute("theme") ))
		{
			out.write("\n                <link href=\"");
			org.apache.struts.taglib.html.RewriteTag _jspx_th_rewrite_RewriteTag_1 = (org.apache.struts.taglib.html.RewriteTag) _jspx_tagPool_rewrite_page.get(org.apache.struts.taglib.html.RewriteTag.class);
			_jspx_th_rewrite_RewriteTag_1.setPageContext(pageContext);
			_jspx_th_rewrite_RewriteTag_1.setParent(null);
			_jspx_th_rewrite_RewriteTag_1.setPage("/css/aqua/portalStyle.css");
			int _jspx_eval_rewrite_RewriteTag_1 = _jspx_th_rewrite_RewriteTag_1.doStartTag();
			if (_jspx_th_rewrite_RewriteTag_1.doEndTag() == javax.servlet.jsp.tagext.Tag.SKIP_PAGE) {
				_jspx_tagPool_rewrite_page.reuse(_jspx_th_rewrite_RewriteTag_1);
			return;
		}
		_jspx_tagPool_rewrite_page.reuse(_jspx_th_rewrite_RewriteTag_1);
		out.write("\" rel=\"stylesheet\" type=\"text/css\">\n");
		
			}
			else
			{
				out.write("\n<link href=\"css/aqua/style.css\" rel=\"stylesheet\" type=\"text/css\">\n    ");
				
			}

// Marks the stylesheet as written, so later includes in the same request skip the whole theme
// branch.
request.setAttribute( "hq_style.css","1");
	
}
out.write("\n<link href=\"common_web/css/report-config.css\" rel=\"stylesheet\" type=\"text/css\">\n");
String printFriendly =  request.getParameter(  "PRINTER_FRIENDLY" );
out.write('\n');



//Reorder table view pop up.........


out.write("\n\n\n\n\n");
out.write("\n");
out.write("\n");
out.write("<link rel=\"stylesheet\" href=\"css/jquery-ui.css\" type=\"text/css\" media=\"all\" />\n<script type=\"text/javascript\" src=\"common_web/js/jquery.min.js\"></script>\n    <script type=\"text/javascript\" src=\"common_web/js/jquery-ui.min.js\"></script>\n");
{
   
    // The present tag checks whether an attribute named closeWindow exists in any scope. If it
    // does, the body script alerts, calls pageButton(-1) on the parent and closes the parent's
    // settingsDiv dialog.
    org.apache.struts.taglib.logic.PresentTag _jspx_th_present_PresentTag_0 = (org.apache.struts.taglib.logic.PresentTag) _jspx_tagPool_present_name.get(org.apache.struts.taglib.logic.PresentTag.class);
    _jspx_th_present_PresentTag_0.setPageContext(pageContext);
    _jspx_th_present_PresentTag_0.setParent(null);
    _jspx_th_present_PresentTag_0.setName("closeWindow");
    int _jspx_eval_present_PresentTag_0 = _jspx_th_present_PresentTag_0.doStartTag();
    if (_jspx_eval_present_PresentTag_0 != javax.servlet.jsp.tagext.Tag.SKIP_BODY) {
      // The body is written once and repeats only while doAfterBody returns EVAL_BODY_AGAIN.
      do {
        out.write("\n    <script>\n\t\t\talert('Saved Successfully');\n\t\t    parent.pageButton(-1);\n            window.parent.jQuery(\"#settingsDiv\").dialog(\"close\");\n    </script>\n");
        int evalDoAfterBody = _jspx_th_present_PresentTag_0.doAfterBody();
        if (evalDoAfterBody != javax.servlet.jsp.tagext.BodyTag.EVAL_BODY_AGAIN)
          break;
      } while (true);
    }
    if (_jspx_th_present_PresentTag_0.doEndTag() == javax.servlet.jsp.tagext.Tag.SKIP_PAGE) {
      _jspx_tagPool_present_name.reuse(_jspx_th_present_PresentTag_0);
      return;
    }
    _jspx_tagPool_present_name.reuse(_jspx_th_present_PresentTag_0);
}
out.write("\n\n");
 
    // Written when the name Warning is present, which pairs with the warning hidden field set by
    // GettingValues for a blank column name.
    org.apache.struts.taglib.logic.PresentTag _jspx_th_present_PresentTag_1 = (org.apache.struts.taglib.logic.PresentTag) _jspx_tagPool_present_name.get(org.apache.struts.taglib.logic.PresentTag.class);
    _jspx_th_present_PresentTag_1.setPageContext(pageContext);
    _jspx_th_present_PresentTag_1.setParent(null);
    _jspx_th_present_PresentTag_1.setName("Warning");
    int _jspx_eval_present_PresentTag_1 = _jspx_th_present_PresentTag_1.doStartTag();
    if (_jspx_eval_present_PresentTag_1 != javax.servlet.jsp.tagext.Tag.SKIP_BODY) {
      do {
        out.write("\n\t<script>\n       alert(\"Please Fill Names for all the Columns\");\n    </script>\n");
        int evalDoAfterBody = _jspx_th_present_PresentTag_1.doAfterBody();
        if (evalDoAfterBody != javax.servlet.jsp.tagext.BodyTag.EVAL_BODY_AGAIN)
          break;
      } while (true);
    }
    if (_jspx_th_present_PresentTag_1.doEndTag() == javax.servlet.jsp.tagext.Tag.SKIP_PAGE) {
      _jspx_tagPool_present_name.reuse(_jspx_th_present_PresentTag_1);
      return;
    }
    _jspx_tagPool_present_name.reuse(_jspx_th_present_PresentTag_1);
out.write('\n');
 
    // Written when the name valid is present, which pairs with the valid hidden field that
    // GettingValues sets to false when a name fails its pattern.
    org.apache.struts.taglib.logic.PresentTag _jspx_th_present_PresentTag_2 = (org.apache.struts.taglib.logic.PresentTag) _jspx_tagPool_present_name.get(org.apache.struts.taglib.logic.PresentTag.class);
    _jspx_th_present_PresentTag_2.setPageContext(pageContext);
    _jspx_th_present_PresentTag_2.setParent(null);
    _jspx_th_present_PresentTag_2.setName("valid");
    int _jspx_eval_present_PresentTag_2 = _jspx_th_present_PresentTag_2.doStartTag();
    if (_jspx_eval_present_PresentTag_2 != javax.servlet.jsp.tagext.Tag.SKIP_BODY) {
      do {
        out.write("\n\t<script>\n       alert(\"Please Enter Valid Characters. First Letter Must be a Character\");\n    </script>\n");
        int evalDoAfterBody = _jspx_th_present_PresentTag_2.doAfterBody();
        if (evalDoAfterBody != javax.servlet.jsp.tagext.BodyTag.EVAL_BODY_AGAIN)
          break;
      } while (true);
    }
    if (_jspx_th_present_PresentTag_2.doEndTag() == javax.servlet.jsp.tagext.Tag.SKIP_PAGE) {
      _jspx_tagPool_present_name.reuse(_jspx_th_present_PresentTag_2);
      return;
    }
    _jspx_tagPool_present_name.reuse(_jspx_th_present_PresentTag_2);
out.write('\n');
 
    // Written when the name length is present; the alert appends the value of the element with id
    // length.
    org.apache.struts.taglib.logic.PresentTag _jspx_th_present_PresentTag_3 = (org.apache.struts.taglib.logic.PresentTag) _jspx_tagPool_present_name.get(org.apache.struts.taglib.logic.PresentTag.class);
    _jspx_th_present_PresentTag_3.setPageContext(pageContext);
    _jspx_th_present_PresentTag_3.setParent(null);
    _jspx_th_present_PresentTag_3.setName("length");
    int _jspx_eval_present_PresentTag_3 = _jspx_th_present_PresentTag_3.doStartTag();
    if (_jspx_eval_present_PresentTag_3 != javax.servlet.jsp.tagext.Tag.SKIP_BODY) {
      do {
        out.write("\n\t<script>\n       alert(\"Column Length Exceeds.\"+document.getElementById(\"length\").value);\n    </script>\n");
        int evalDoAfterBody = _jspx_th_present_PresentTag_3.doAfterBody();
        if (evalDoAfterBody != javax.servlet.jsp.tagext.BodyTag.EVAL_BODY_AGAIN)
          break;
      } while (true);
    }
    if (_jspx_th_present_PresentTag_3.doEndTag() == javax.servlet.jsp.tagext.Tag.SKIP_PAGE) {
      _jspx_tagPool_present_name.reuse(_jspx_th_present_PresentTag_3);
      return;
    }
    _jspx_tagPool_present_name.reuse(_jspx_th_present_PresentTag_3);
// GettingValues walks _viewObjects and, for row i, appends obj[0]###typed value###obj[1]; so a row
// ['NAME','Name'] with Patient typed gives NAME###Patient###Name;. A blank value copies obj[1]
// into warning, and a value failing the start-anchored pattern sets valid to false. Both only set
// hidden fields, and the form is submitted either way.
out.write("\n<style type=\"text/css\">\n    .formatterView {\n\tpadding: 2px;\n\tbackground-color: #FFCC66;\n\tcursor: default;\n\twhite-space: nowrap;\n}\n.formatterHead {\n\theight: 22px;\n\tbackground-color: #006666;\n\tborder-right: 1px solid #333333;\n\tborder-bottom: 1px solid #333333;\n\tfont-weight: bold;\n\tfont-family: Verdana, Arial, Helvetica, Sans-serif;\n\tfont-size: 11px;\n\tcolor: #FFFFFF;\n\ttext-align: center;\n}\n.formatterTabInline {\n\twidth: 100%;\n\theight: 100%;\n\tvertical-align: top;\n}\n\n.formatterListTable {\n\n\tpadding: 0px;\n\tborder-spacing: 0px;\n\tborder-collapse: collpase;\n\tborder: 1px solid #CCCC99;\n        font-family: Verdana, Arial, Helvetica, Sans-serif;\n\tfont-size: 11px;\n\tbackground: url(\"../images/rpt-bg.gif\");\n}\n\n.formatterRestoreTable {\n\n\tpadding: 0px;\n\tborder-spacing: 1px;\n\tborder-collapse: collpase;\n\tborder: 1px solid #CCCC99;\n\tbackground-color: \t#FFF8C6;\n        font-family: Verdana, Arial, Helvetica, Sans-serif;\n\tfont-size: 11px;\n}\n</style>\n<script>\n    var _viewObjects = null;\nvar _isInline;\n    function initColumnWidth(viewObjs, doc, isInline){\n");
out.write("this._viewObjects = viewObjs;\nthis._isInline = isInline;\ncurrentId = null;\n}\n    function GettingValues(viewObj){\n         var count=_viewObjects.length;\n         var str=\"\";\n         var i=0;\n         \n         while(i<count){\n             var obj=_viewObjects[i];\n             str= str.concat(obj[0]);\n\t     str= str.concat(\"###\");\n             var colname='text_'+i;\n             var val=document.getElementById(colname).value;\n             if(val.trim().length==0){\n                 document.getElementById(\"warning\").value=obj[1];\n             }else{\n                 var re=new RegExp( /^[a-z|A-Z|]+[a-z|A-Z|0-9]*/);\n                 var result=re.test(val);\n                 if(result==false){\n                    document.getElementById(\"valid\").value=\"false\";\n                 }\n             }\n             str= str.concat(val);\n             str= str.concat(\"###\");\n             str= str.concat(obj[1]);\n             str= str.concat(\";\");\n             i++;\n         }\n         if(document.tableview.restore.checked){\n");
// A checked restore box sets restore_default to true. The packed string then goes into the field
// named by viewObj before the form named tableview is submitted.
out.write("             document.getElementById(\"restore_default\").value=\"true\";\n         }\n\n         document.getElementById(viewObj).value=str;\n         document.tableview.submit();\n         \n    }\n\n\n\n</script>\n");

    //Parameters from the request
    String reportId =request.getParameter("reportid");
    String actionName = request.getParameter("actionName");
    String tableId = request.getParameter("tableid");
    String dsName = request.getParameter("dsname");
    String productId =request.getParameter("productId");
    // Turns each @@@ back into an ampersand, so a.do?x=1@@@y=2 becomes a.do?x=1&y=2. The restored
    // value is echoed in a hidden field further down.
    if(actionName!=null){
        actionName=actionName.replaceAll("@@@", "&");
    }
    ArrayList tableList1 = new ArrayList();

    // Each element is read below as a String array whose indexes 0, 1 and 2 are used, so each
    // element needs at least three entries and a non-null first entry for the replaceAll calls.
    ArrayList colNameList = CommonReportUtil.setColumnNameChgForView(reportId,request,productId,actionName);
    
out.write("\n\n<div id=\"chooserTable\">\n<form name=\"tableview\" action=\"commonColumnNameChange.do\" method=\"post\">\n<table>\n    <tr><td class='formatterRestoreTable'>\n\t\t<strong>Column name must be less than 30 character.</strong> \n    <tr><td>\n    <tr><td  class='formatterRestoreTable'>\n\t\t\t\t ");

                    // The localized label is printed beside the restore checkbox.
                    String restoreDef = Lang.get("reports.common.restore_default");
                    
out.write("\n                 <input type=\"checkbox\"  name=\"restore\" id=\"restore\">");
out.print(restoreDef);
out.write("<br>\n        </td></tr>\n</table>\n<table cellspacing=\"1\" cellpadding=\"3\" class='formatterListTable'>\n<script>\n    var list = new Array();\n</script>\n\n");

            // The index i names both the text field text_i and the list[i] entry, and
            // GettingValues pairs them by that same index, so both must be written in the same
            // loop.
            for (int i = 0; i < colNameList.size(); i++) {
                String colArray[] = (String[]) colNameList.get(i);
                // Carriage returns and newlines are removed and single quotes become backticks
                // before escapeJs runs, so Pat'ent plus a newline plus Name turns into
                // Pat`entName.
                colArray[0] = colArray[0].replaceAll("\r", "");
                colArray[0] = colArray[0].replaceAll("\n", "");
                colArray[0] = colArray[0].replaceAll("'", "`");
        
out.write("\n\n         <tr><td width=\"100%\">");
// The label cell shows colArray[2] after SQLUtil.getTitleForDisplay, printed as it is returned.
out.print( SQLUtil.getTitleForDisplay(  colArray[2])  );
out.write("</td><td>&nbsp;&nbsp;</td><td width=\"100%\">\n\n                 <input type=\"text\" style=\"height:10px; font-family: Verdana, Arial, Helvetica, Sans-serif; font-size: 9px;\" name =\"text_");
out.print(i);
out.write("\" id=\"text_");
out.print(i);
out.write("\" value=\"");
out.print(escapeHtml(colArray[1]));
// The maxlength of 30 matches the notice written at the top of the form.
out.write("\" maxlength=\"30\" />\n\n                        <script>\n                            list[");
out.print(i);
out.write("]=new Array('");
out.print(escapeJs(colArray[0]));
out.write("','");
out.print(escapeJs(colArray[1]));
out.write("');\n                        </script>\n            </td></tr>\n");
}
// initColumnWidth runs only after every row has pushed its entry, so _viewObjects holds the full
// list before Save can be clicked.
out.write("\n    </table>\n        </td></tr>\n\n<script>\n      initColumnWidth(list, document,false);\n</script>\n\n\n\n    ");
 // Both list fields are echoed only when cnamelist is set. ctitlelist has no check of its own, so
 // if it is absent String.valueOf writes the text null.
 if(request.getAttribute("cnamelist")!=null){
out.write("\n<input type = \"hidden\" name = \"cnamelist\" value = '");
out.print( escapeHtml(String.valueOf(request.getAttribute("cnamelist")))  );
out.write("'>\n<input type = \"hidden\" name = \"ctitlelist\" value = '");
out.print( escapeHtml(String.valueOf(request.getAttribute("ctitlelist")))  );
out.write("'>\n");
}
out.write("\n\n");

                String saveButtonName = Lang.get("reports.button.save");
                String cancel = Lang.get("reports.button.cancel");
            
// The incoming parameters are posted back unchanged so the save action gets the same report,
// action, table, data source and product; a missing parameter shows up as the text null.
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
// UPDATE_LIST, warning, valid and restore_default start empty and are filled by GettingValues.
// Save calls it with UPDATE_LIST, and Cancel closes the parent dialog without submitting.
out.write("'>\n<input type=\"hidden\" id=\"UPDATE_LIST\" name=\"UPDATE_LIST\" value=\"\">\n<input type=\"hidden\" id=\"warning\" name=\"warning\" value=\"\">\n<input type=\"hidden\" id=\"valid\" name=\"valid\" value=\"\">\n<input type=\"hidden\" id=\"length\" name=\"length\" value=\"\">\n<input type=\"hidden\" id=\"restore_default\" name=\"restore_default\" value=\"\">\n<tr><td colspan=\"2\" class=\"ccBtnPanel\"> <input name=\"button\" type=\"button\" class=\"formStylebuttonAct\" value=\"");
out.print(saveButtonName);
out.write("\" onClick=\"return GettingValues('UPDATE_LIST');\">\n<input name=\"Submit2\" type=\"button\" class=\"formStylebuttonAct\" value=\"");
out.print(cancel);
out.write("\" onClick=\"window.parent.jQuery('#settingsDiv').dialog('close');\"> </td></tr></table></form></div>");
}catch (Throwable t) {
        // SkipPageException ends the page quietly. Any other throwable clears buffered output and
        // goes to handlePageException, which uses the error page set when the page context was
        // created.
        if (!(t instanceof SkipPageException)){
          out = _jspx_out;
          if (out != null && out.getBufferSize() != 0)
            out.clearBuffer();
          if (pageContext != null) pageContext.handlePageException(t);
        }
      } finally {
        // Runs on every path, including the early SKIP_PAGE returns, so the page context is always
        // released.
        if (_jspxFactory != null) _jspxFactory.releasePageContext(pageContext);
      }
    }
  }
