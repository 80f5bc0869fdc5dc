/*
 * Renders the dialog page where each column of a report gets a sort-order drop-down, and sends the
 * choices back to commonDecoratorChooser.do. _jspService writes the shared stylesheets and scripts
 * once per request and picks a theme stylesheet from the session. It then writes a
 * save-confirmation script when a closeWindow attribute is present, and builds the form from the
 * column list of CommonReportUtil. The two tag pools are created in _jspInit and released in
 * _jspDestroy; the rewrite and present tags borrow from them in between. In the browser,
 * GettingValues packs every select into the UPDATE_LIST field before the form is posted.
 */
package org.apache.jsp.common.pages;

import com.rennero.raymedi.common.util.CommonReportUtil;
import com.rennero.raymedi.common.util.Lang;
import com.rennero.raymedi.commonweb.util.SQLUtil;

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

public final class commonDecoratorChooser_jsp extends HttpJspBase implements
		JspSourceDependent {
	/**
	 * The JSP container reads this list through JspSourceDependent, so a change to the listed
	 * include fragment causes this page to be rebuilt.
	 */
	private static List dependantPaths;

	static {
		dependantPaths = new ArrayList(1);
		dependantPaths.add("/common/pages/jspf/common_include.jspf");
	}

	public final Object getDependants() {
		return dependantPaths;
	}

	/**
	 * Both pools must exist before the first _jspService call, because every tag instance is taken
	 * from and returned to them.
	 */
	public final void _jspInit() {
		_jspx_tagPool_rewrite_page = TagHandlerPool
				.getTagHandlerPool(getServletConfig());
		_jspx_tagPool_present_name = TagHandlerPool
				.getTagHandlerPool(getServletConfig());
	}

	public final void _jspDestroy() {
		_jspx_tagPool_rewrite_page.release();
		_jspx_tagPool_present_name.release();
	}

	public final void _jspService(
			HttpServletRequest request, HttpServletResponse response)
			throws IOException,
			ServletException {
		JspFactory _jspxFactory = null;
		JspWriter _jspx_out = null;
		PageContext _jspx_page_context = null;
		try {
			_jspxFactory = JspFactory.getDefaultFactory();
			response.setContentType("text/html");
			// Sends uncaught errors to errorpage.jsp, joins the session, and uses an
			// 8192-character buffer that flushes itself when full.
			PageContext pageContext = _jspxFactory.getPageContext(this, request,
					response, "/common/pages/errorpage.jsp", true, 8192, true);
			_jspx_page_context = pageContext;
			javax.servlet.ServletContext application = pageContext
					.getServletContext();
			javax.servlet.ServletConfig config = pageContext
					.getServletConfig();
			javax.servlet.http.HttpSession session = pageContext
					.getSession();
			JspWriter out = pageContext.getOut();
			_jspx_out = out;
			out.write('\n');
			out.write('\n');
			out.write('\n');
			out.write('\n');
		
		out.write("\n\n\n\n\n\n\n\n\n\n<link type=\"text/css\" rel=\"stylesheet\" href=\"css/ajax.css\" />\n");

	// The request attribute works as a once-per-request guard, so pages that pull in this fragment
	// more than once load popup, prototype and ajaxtags only the first time.
	if(request.getAttribute("hq_ajaxtags.js")==null){ 
	
		out.write("\n<script type=\"text/javascript\" src=\"js/popup.js\"></script>\n<script type=\"text/javascript\" src=\"common_web/js/prototype.js\"></script>\n<script type=\"text/javascript\" src=\"common_web/js/ajaxtags.js\"></script>\n");

        	request.setAttribute("hq_ajaxtags.js","1");
		out.write('\n');
        	}//end of if

	// The theme comes from the session attribute "theme", compared without regard to case. "W"
	// uses a relative href. "CP" and "EP" both write the context-rewritten URL of portalStyle.css.
	// Anything else, including a missing theme, falls back to style.css.
	if(request.getAttribute("hq_style.css")==null){

			String styleSelected=(String)request.getSession().getAttribute("theme");
						if("W".equalsIgnoreCase(styleSelected)){
		
		out.write("\n                <link href=\"css/aqua/portalStyle.css\" rel=\"stylesheet\" type=\"text/css\">\n");

	
			}
			else if("CP".equalsIgnoreCase(styleSelected)){
				
		out.write("\n                <link href=\"");
		//  rewrite
		org.apache.struts.taglib.html.RewriteTag _jspx_th_rewrite_0 = (org.apache.struts.taglib.html.RewriteTag) _jspx_tagPool_rewrite_page
				.get(org.apache.struts.taglib.html.RewriteTag.class);
		// The tag is configured, run, and then handed back to the pool on both paths. A SKIP_PAGE
		// result ends the response at once, after the tag is returned.
		_jspx_th_rewrite_0.setPageContext(_jspx_page_context);
		_jspx_th_rewrite_0.setParent(null);
		_jspx_th_rewrite_0.setPage("/css/aqua/portalStyle.css");
		int _jspx_eval_rewrite_0 = _jspx_th_rewrite_0.doStartTag();
		if (_jspx_th_rewrite_0.doEndTag() == Tag.SKIP_PAGE) {
			_jspx_tagPool_rewrite_page.reuse(_jspx_th_rewrite_0);
			return;
		}
		_jspx_tagPool_rewrite_page.reuse(_jspx_th_rewrite_0);
		out.write("\" rel=\"stylesheet\" type=\"text/css\">\n");

	
			}			
			else if("EP".equalsIgnoreCase(styleSelected)){
				
		out.write("\n                <link href=\"");
		//  rewrite
		org.apache.struts.taglib.html.RewriteTag _jspx_th_rewrite_1 = (org.apache.struts.taglib.html.RewriteTag) _jspx_tagPool_rewrite_page
				.get(org.apache.struts.taglib.html.RewriteTag.class);
		_jspx_th_rewrite_1.setPageContext(_jspx_page_context);
		_jspx_th_rewrite_1.setParent(null);
		_jspx_th_rewrite_1.setPage("/css/aqua/portalStyle.css");
		int _jspx_eval_rewrite_1 = _jspx_th_rewrite_1.doStartTag();
		if (_jspx_th_rewrite_1.doEndTag() == Tag.SKIP_PAGE) {
			_jspx_tagPool_rewrite_page.reuse(_jspx_th_rewrite_1);
			return;
		}
		_jspx_tagPool_rewrite_page.reuse(_jspx_th_rewrite_1);
		out.write("\" rel=\"stylesheet\" type=\"text/css\">\n");

			}			
			else{
		
		out.write("\n<link href=\"css/aqua/style.css\" rel=\"stylesheet\" type=\"text/css\">\n    ");

			}          
			request.setAttribute("hq_style.css","1");
	}//end of if
	
		out.write('\n');
		out.write("<link href=\"common_web/css/report-config.css\" rel=\"stylesheet\" type=\"text/css\">\n");

	request.getParameter("PRINTER_FRIENDLY");
		
		out.write('\n');

		out.write("\n\n\n\n\n\n\n<link rel=\"stylesheet\" href=\"css/jquery-ui.css\" type=\"text/css\" media=\"all\" />\n<script type=\"text/javascript\" src=\"common_web/js/jquery.min.js\"></script>\n    <script type=\"text/javascript\" src=\"common_web/js/jquery-ui.min.js\"></script>\n");

		// A true result means the present tag asked to skip the rest of the page, so nothing
		// further is written.
		if (_jspx_meth_present_0(_jspx_page_context))
			return;
		out.write('\n');
		out.write('\n');
		out.write('\n');
		// In the browser, GettingValues walks _viewObjects and appends name###value; for each
		// column. It reads each value from the element whose id is the name plus "_option". Two
		// columns A set to 2 and B set to 0 give "A###2;B###0;". That string goes into the hidden
		// field and the tableview form is submitted.
		out.write("<style type=\"text/css\">\n    .formatterView {\n\tpadding: 2px;\n\tbackground-color: #FFCC66;\n\tcursor: default;\n\twhite-space: nowrap;\n}\n.formatterHead {\n\theight: 22px;\n\tbackground-color: #006666;\n\tborder-right: 1px solid #333333;\n\tborder-bottom: 1px solid #333333;\n\tfont-weight: bold;\n\tfont-family: Verdana, Arial, Helvetica, Sans-serif;\n\tfont-size: 11px;\n\tcolor: #FFFFFF;\n\ttext-align: center;\n}\n.formatterTabInline {\n\twidth: 100%;\n\theight: 100%;\n\tvertical-align: top;\n}\n\n.formatterListTable {\n\n\tpadding: 0px;\n\tborder-spacing: 0px;\n\tborder-collapse: collpase;\n\tborder: 1px solid #CCCC99;\n\tbackground-color: #FBFBF4;\n        font-family: Verdana, Arial, Helvetica, Sans-serif;\n\tfont-size: 9px;\n        background: url(\"../images/rpt-bg.gif\");\n}\n\n</style>\n<script>\n    var _viewObjects = null;\nvar _isInline;\n    function initDecoratorChooser(viewObjs, doc, isInline){\nthis._viewObjects = viewObjs;\nthis._isInline = isInline;\ncurrentId = null;\n}\n    function GettingValues(viewObj){\n         var count=_viewObjects.length;\n         var str=\"\";\n");
		out.write("         var i=0;\n         \n         while(i<count){\n             var obj=_viewObjects[i];\n             str= str.concat(obj[0]);\n\t     str= str.concat(\"###\");\n             var colname=obj[0]+'_option';\n             var val=document.getElementById(colname).value;\n             str= str.concat(val);\n             str= str.concat(\";\");\n             i++;\n\n         }\n         document.getElementById(viewObj).value=str;\n         document.tableview.submit();\n         \n    }\n\n</script>\n");
 
String reportId = "";
String actionName = "";
String tableId ="";
String dsName = "";
String productId = "";
ArrayList list = new ArrayList ();
reportId = request.getParameter("reportid");
actionName = request.getParameter("actionName");
tableId = request.getParameter("tableid");
dsName = request.getParameter("dsname");
productId = request.getParameter("productId");
// The caller encodes & as @@@ so the action URL survives as one parameter: "a.do?x=1@@@y=2"
// becomes "a.do?x=1&y=2".
if(actionName != null){
actionName = actionName.replaceAll("@@@","&");

}

// These are the only choices offered in each drop-down. The while loop below runs exactly four
// times over them, so its bound must match this array's length.
String [] sortOrderValues={"0","2","3","4"};

// Each entry is a String array. Index 1 is the column name, used for the label and the select's
// name and id. Index 3 is the currently stored sort order, which decides the preselected option.
list = CommonReportUtil.setNumericColumnsListForView(reportId, request, productId, actionName);
			out.write("\n\n<div id=\"chooserTable\">\n<form name=\"tableview\" action=\"commonDecoratorChooser.do\" method=\"post\">\n\n<table>\n\n<tr><td>\n <table cellspacing=\"1\" cellpadding=\"3\" class='formatterListTable'>\n<script>\n    var list = new Array();\n</script>\n");

     		String selectVal="";
     		String[] keyvalue = null;
			for(int i=0;i<list.size();i++){
        		keyvalue = (String[])list.get(i); 
			// Carriage returns and line feeds are stripped from index 0 of the entry before it is
			// used.
			keyvalue[0]=keyvalue[0].replaceAll("\r","");	
			keyvalue[0]=keyvalue[0].replaceAll("\n","");	

		selectVal = keyvalue[3];

        
		out.write("\n\n          <tr><td>");
		out.print( escapeHtml(String.valueOf(SQLUtil.getTitleForDisplay(keyvalue[1]))));
		out.write("</td><td>&nbsp;&nbsp;</td><td>  <select name=\"");
		out.print( escapeHtml(keyvalue[1]));
		out.write("_option\" id=\"");
		out.print( escapeHtml(keyvalue[1]));
		out.write("_option\" style=\"height:100;width:100;\">\n                  ");

	       int j=0;  

        		while(j<4){

				// An option is marked selected only when it matches the stored value ignoring
				// case. A stored value outside 0, 2, 3 and 4 leaves no option selected, so the
				// browser shows the first one.
				if(sortOrderValues[j].equalsIgnoreCase(selectVal)){
        		
		out.write("\n                          <option selected=\"selected\" value=\"");
		out.print(sortOrderValues[j]);
		out.write('"');
		out.write('>');
		out.print(sortOrderValues[j]);
		out.write("</option>\n                      ");

				}else{
        		
		out.write("\n                        <option value=\"");
		out.print(sortOrderValues[j]);
		out.write('"');
		out.write('>');
		out.print(sortOrderValues[j]);
		out.write("</option>\n                      ");

				}j=j+1;
        		

        
		// This script sits inside the option loop, so it is written four times per column, each
		// time assigning the same one-element array at index i. The list therefore ends up with
		// one entry per column, in table order.
		out.write("\n                        <script>\n                            list[");
		out.print(i);
		out.write("]=new Array('");
		out.print( escapeJs(keyvalue[1]));
		out.write("');\n                        </script>\n                        ");

}
        
		out.write("\n                  </select>\n            </td></tr>\n");

}
        
		// initDecoratorChooser stores the list for GettingValues. It runs after the whole table
		// has been written, so every select id it refers to already exists.
		out.write("</table>\n<script>\n      initDecoratorChooser(list, document,false);\n</script>\n            </td></tr>\n\n    ");
 // The column name and title lists are passed through only when an earlier step stored them on the
 // request.
 if(request.getAttribute("cnamelist") != null){ 
			out.write("\n<input type = \"hidden\" name = \"cnamelist\" value = '");
			out.print(escapeHtml(String.valueOf(request.getAttribute("cnamelist"))));
			out.write("'>\n<input type = \"hidden\" name = \"ctitlelist\" value = '");
			out.print(escapeHtml(String.valueOf(request.getAttribute("ctitlelist"))));
			out.write('\'');
			out.write('>');
			out.write('\n');
 } 
		out.write('\n');
		out.write('\n');
 	String saveStr = Lang.get("reports.button.save");
 	String canlceStr = Lang.get("reports.button.cancel");
		out.write("\n\n<input type = \"hidden\" name = \"reportid\" value = '");
		// The request parameters are echoed back as hidden fields, so the posted form carries the
		// same report, action, table, data source and product as this request.
		out.print(escapeHtml(reportId));
		out.write("'>\n<input type = \"hidden\" name = \"actionName\" value = '");
		out.print(escapeHtml(actionName));
		out.write("'>\n<input type = \"hidden\" name = \"tableid\" value = '");
		out.print(escapeHtml(tableId));
		out.write("'>\n<input type = \"hidden\" name = \"dsname\" value = '");
		out.print(escapeHtml(dsName));
		out.write("'>\n<input type = \"hidden\" name = \"productId\" value = '");
		out.print(escapeHtml(productId));
		// UPDATE_LIST holds "update" until GettingValues replaces it with the packed column
		// choices. The Save button therefore submits the choices rather than this default.
		out.write("'>\n<input type=\"hidden\" id=\"UPDATE_LIST\" name=\"UPDATE_LIST\" value=\"update\">\n<tr><td colspan=\"2\" class=\"ccBtnPanel\"> <input name=\"button\" type=\"button\" class=\"formStylebuttonAct\" value='");
		out.print(saveStr);
		out.write("' onClick=\"return GettingValues('UPDATE_LIST');\">\n<input name=\"Submit2\" type=\"button\" class=\"formStylebuttonAct\" value='");
		out.print(canlceStr);
		out.write("' onClick=\"window.parent.jQuery('#settingsDiv').dialog('close');\"> </td></tr></table></form></div>");
	} catch (Throwable t) {
		// SkipPageException is an intended stop, so it is neither cleared nor reported. Any other
		// failure discards the unflushed output and is handed to the error page set in
		// getPageContext.
		if (!(t instanceof SkipPageException)) {
			if (_jspx_out != null && _jspx_out.getBufferSize() != 0)
				_jspx_out.clearBuffer();
			if (_jspx_page_context != null)
				_jspx_page_context.handlePageException(t);
		}
	} finally {
		// Runs on every path, including early returns, so the page context always goes back to the
		// factory.
		if (_jspxFactory != null)
			_jspxFactory.releasePageContext(_jspx_page_context);
	}
}

private TagHandlerPool _jspx_tagPool_rewrite_page;
private TagHandlerPool _jspx_tagPool_present_name;

// Escapes request values echoed back into quoted HTML attributes.
private static String escapeHtml(String value) {
	if (value == null)
		return null;
	return value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
			.replace("\"", "&quot;").replace("'", "&#39;");
}

// Escapes values written into single-quoted JavaScript string literals.
private static String escapeJs(String value) {
	if (value == null)
		return null;
	StringBuilder sb = new StringBuilder(value.length());
	for (int i = 0; i < value.length(); i++) {
		char c = value.charAt(i);
		if (c < 0x20 || c == '\\' || c == '\'' || c == '"' || c == '<'
				|| c == '>' || c == '&' || c == 0x2028 || c == 0x2029) {
			String hex = Integer.toHexString(c);
			sb.append("\\u");
			for (int k = hex.length(); k < 4; k++)
				sb.append('0');
			sb.append(hex);
		} else {
			sb.append(c);
		}
	}
	return sb.toString();
}

/**
 * Handles the logic:present tag for the name closeWindow. While it lets its body run, it writes a
 * script that alerts the save, calls parent.pageButton(-1) and closes the settingsDiv dialog. It
 * returns true only when the tag's end asks to skip the page.
 */
private boolean _jspx_meth_present_0(PageContext _jspx_page_context)
		throws Throwable {
	PageContext pageContext = _jspx_page_context;
	JspWriter out = pageContext.getOut();
	//  present
	PresentTag _jspx_th_present_0 = (PresentTag) _jspx_tagPool_present_name
			.get(PresentTag.class);
	_jspx_th_present_0.setPageContext(_jspx_page_context);
	_jspx_th_present_0.setParent(null);
	_jspx_th_present_0.setName("closeWindow");
	int _jspx_eval_present_0 = _jspx_th_present_0.doStartTag();
	if (_jspx_eval_present_0 != Tag.SKIP_BODY) {
		do {
			out
					.write("\n    <script>\n\t\t\talert('Saved Successfully');\n\t\t    parent.pageButton(-1);\n            window.parent.jQuery(\"#settingsDiv\").dialog(\"close\");\n    </script>\n");
			// The body is written again only when doAfterBody returns EVAL_BODY_AGAIN. Any other
			// result ends the loop after one pass.
			int evalDoAfterBody = _jspx_th_present_0.doAfterBody();
			if (evalDoAfterBody != BodyTag.EVAL_BODY_AGAIN)
				break;
		} while (true);
	}
	if (_jspx_th_present_0.doEndTag() == Tag.SKIP_PAGE) {
		_jspx_tagPool_present_name.reuse(_jspx_th_present_0);
		return true;
	}
	_jspx_tagPool_present_name.reuse(_jspx_th_present_0);
	return false;
}
}
