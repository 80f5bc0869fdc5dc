/*
 * Renders an HTML page where a user enters an SQL statement, picks a database and posts the form
 * to the runSQL action. It then shows whatever that action left in request attributes: an update
 * count, a message text, and a result table whose columns come from the columnNames attribute.
 * _jspInit creates one tag handler pool per tag-and-attribute combination. _jspService writes the
 * markup in document order, borrowing handlers from those pools directly or through the _jspx_meth
 * helpers, and _jspDestroy releases the pools. Each helper returns true only when one of its tags
 * ends with SKIP_PAGE, and the caller then returns at once, so nothing more is written. When the
 * IS_MULTI_TENANT_ENABLED property is true, the page counts rows in tenant_info before deciding
 * whether to offer the tenant choices.
 */
package org.apache.jsp.common.pages;

import com.rennero.raymedi.common.tags.MessageTag;
import com.rennero.raymedi.common.tags.NavigationTag;
import com.rennero.raymedi.common.util.ConnectionUtil;
import com.rennero.raymedi.common.util.DatabaseUtil;
import com.rennero.raymedi.dtag.ColumnTag;
import com.rennero.raymedi.dtag.TableTag;

import java.io.IOException;
import java.sql.Connection;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;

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
import org.apache.jasper.runtime.JspSourceDependent;
import org.apache.jasper.runtime.TagHandlerPool;
import org.apache.struts.taglib.html.FormTag;
import org.apache.struts.taglib.html.HiddenTag;
import org.apache.struts.taglib.html.OptionsCollectionTag;
import org.apache.struts.taglib.html.RewriteTag;
import org.apache.struts.taglib.html.SelectTag;
import org.apache.struts.taglib.html.SubmitTag;

/**
 * Servlet form of the page; implementing JspSourceDependent lets the container learn, through
 * getDependants, which included fragment this page must be checked against.
 */
public final class runSQL_jsp extends HttpJspBase implements JspSourceDependent {

  /**
   * Holds the paths of included files; it is filled once in the static block and only read
   * afterwards.
   */
  private static List _jspx_dependants;

    /**
     * Pools hand out tag handlers. Every handler taken from a pool is given back through reuse
     * before the borrowing code returns, on both the normal path and the SKIP_PAGE path.
     */
    private TagHandlerPool _jspx_tagPool_rewrite_page;
    private TagHandlerPool _jspx_tagPool_MessageTag;
    private TagHandlerPool _jspx_tagPool_html_form_action;
    private TagHandlerPool _jspx_tagPool_html_hidden_property;
    /**
     * Submit handlers are pooled separately by attribute set: this pool serves the button that
     * also carries an onclick, and the other submit pool serves the plain Execute button.
     */
    private TagHandlerPool _jspx_tagPool_html_submit_styleClass_onclick_accesskey_value;
    private TagHandlerPool _jspx_tagPool_html_select_property;
    private TagHandlerPool _jspx_tagPool_html_options_property;
    private TagHandlerPool _jspx_tagPool_html_submit_styleClass_value_accesskey;
    private TagHandlerPool _jspx_tagPool_navigation_formName;
    private TagHandlerPool _jspx_tagPool_tags_table_uid_name_class;
    private TagHandlerPool _jspx_tagPool_tags_column_title_property;

    static {
        // Capacity 1 matches the single dependency added on the next line.
        _jspx_dependants = new ArrayList(1);
        _jspx_dependants.add("/common/pages/jspf/common_include.jspf");
    }

    /**
     * Lets the container watch the include fragment for changes along with this page.
     */
    public final java.lang.Object getDependants() {
        return _jspx_dependants;
    }

    /**
     * Must run before any request is served, because every handler lookup in _jspService and the
     * helpers goes through these pools, and a null pool would throw on first use.
     */
    public final void _jspInit() {
        _jspx_tagPool_rewrite_page = TagHandlerPool.getTagHandlerPool(getServletConfig());
        _jspx_tagPool_MessageTag = TagHandlerPool.getTagHandlerPool(getServletConfig());
        _jspx_tagPool_html_form_action = TagHandlerPool.getTagHandlerPool(getServletConfig());
        _jspx_tagPool_html_hidden_property = TagHandlerPool.getTagHandlerPool(getServletConfig());
        _jspx_tagPool_html_submit_styleClass_onclick_accesskey_value = TagHandlerPool.getTagHandlerPool(getServletConfig());
        _jspx_tagPool_html_select_property = TagHandlerPool.getTagHandlerPool(getServletConfig());
        _jspx_tagPool_html_options_property = TagHandlerPool.getTagHandlerPool(getServletConfig());
        _jspx_tagPool_html_submit_styleClass_value_accesskey = TagHandlerPool.getTagHandlerPool(getServletConfig());
        _jspx_tagPool_navigation_formName = TagHandlerPool.getTagHandlerPool(getServletConfig());
        _jspx_tagPool_tags_table_uid_name_class = TagHandlerPool.getTagHandlerPool(getServletConfig());
        _jspx_tagPool_tags_column_title_property = TagHandlerPool.getTagHandlerPool(getServletConfig());
    }

    /**
     * Releases the pooled handlers once the servlet is taken out of service; the pools must not be
     * used after this.
     */
    public final void _jspDestroy() {
        _jspx_tagPool_rewrite_page.release();
        _jspx_tagPool_MessageTag.release();
        _jspx_tagPool_html_form_action.release();
        _jspx_tagPool_html_hidden_property.release();
        _jspx_tagPool_html_submit_styleClass_onclick_accesskey_value.release();
        _jspx_tagPool_html_select_property.release();
        _jspx_tagPool_html_options_property.release();
        _jspx_tagPool_html_submit_styleClass_value_accesskey.release();
        _jspx_tagPool_navigation_formName.release();
        _jspx_tagPool_tags_table_uid_name_class.release();
        _jspx_tagPool_tags_column_title_property.release();
    }

  /**
   * Writes the header includes, then the form with its fields, then the outcome of the last run.
   * The form tag's body carries most of the content, so the whole page body runs inside the form
   * tag's start, after-body and end calls.
   */
  public final void _jspService(HttpServletRequest request, HttpServletResponse response)
        throws java.io.IOException, ServletException {

    JspFactory _jspxFactory = null;
    javax.servlet.jsp.JspWriter out = null;
    javax.servlet.jsp.JspWriter _jspx_out = null;
    PageContext pageContext = null;


    try {
      _jspxFactory = JspFactory.getDefaultFactory();
      response.setContentType("text/html");
      // Any throwable during rendering is passed to the error page named here. The page takes part
      // in a session, and output goes through an 8192-character buffer that flushes automatically.
      pageContext = _jspxFactory.getPageContext(this, request, response,
      			"/common/pages/errorpage.jsp", true, 8192, true);
      pageContext.getServletContext();
      pageContext.getServletConfig();
      pageContext.getSession();
      out = pageContext.getOut();
      // Keeps the top-level writer so the catch block can restore it if a body tag had pushed a
      // nested writer when the failure happened.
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
      out.write('\n');
      out.write("<link type=\"text/css\" rel=\"stylesheet\" href=\"css/ajax.css\" />\n");
// The request attribute works as a once-per-request flag: if it is already set, these script tags
// were written earlier in the same request and are not repeated.
if (request.getAttribute("hq_ajaxtags.js") == null) {
      out.write("\n<script type=\"text/javascript\" src=\"js/popup.js\"></script>\n<script type=\"text/javascript\" src=\"common_web/js/prototype.js\"></script>\n<script type=\"text/javascript\" src=\"common_web/js/ajaxtags.js\"></script>\n");
request.setAttribute("hq_ajaxtags.js", "1");
      out.write('\n');
}
if(request.getAttribute("hq_style.css")==null) {
// The theme comes from the session attribute theme and is compared without case; calling
// equalsIgnoreCase on the literal keeps a missing attribute from throwing. A missing or unknown
// theme falls through to the default style sheet.
if("W".equalsIgnoreCase((String)request.getSession().getAttribute("theme"))) {
      out.write("\n                <link href=\"css/aqua/portalStyle.css\" rel=\"stylesheet\" type=\"text/css\">\n");
 }else if("CP".equalsIgnoreCase((String)request.getSession().getAttribute("theme"))){ 
      // CP and EP write the link through the Struts rewrite tag, which produces the URL with the
      // context path and any session encoding, rather than a fixed relative href.
      out.write("\n                <link href=\"");
      if (_jspx_meth_rewrite_0(pageContext))
        return;
      out.write("\" rel=\"stylesheet\" type=\"text/css\">\n");
 }else if("EP".equalsIgnoreCase((String)request.getSession().getAttribute("theme"))){ 
      out.write("\n                <link href=\"");
      if (_jspx_meth_rewrite_1(pageContext))
        return;
      out.write("\" rel=\"stylesheet\" type=\"text/css\">\n");
 }else { 
      out.write("\n<link href=\"css/aqua/style.css\" rel=\"stylesheet\" type=\"text/css\">\n    ");
 }request.setAttribute("hq_style.css","1");} 
      out.write('\n');
      out.write("<link href=\"common_web/css/report-config.css\" rel=\"stylesheet\" type=\"text/css\">\n");

// Only the presence of PRINTER_FRIENDLY matters: any value, even an empty one, turns on print
// mode, which hides the navigation bar above the result table.
boolean printFriendly = false;
String printerParam = request.getParameter("PRINTER_FRIENDLY");
if (printerParam!= null) {
   printFriendly = true;
}

      out.write('\n');
      out.write("\n\n<link rel=\"stylesheet\" type=\"text/css\" media=\"all\"\n\thref=\"css/aqua/calendar-blue.css\">\n\n\n\n\n\n<style type=\"text/css\">\n    #slider {\n    background-repeat:no-repeat;\n    background-position: bottom;\n    width:  196px;\n    height: 95px;\n    border: 1px solid  lightgrey;\n    position: absolute;\n    top: 132px;\n    left:675px;\n}\n.getlogs_down{\n    color: white;\n    width: 200px;\n    height: 20px;\n    font-size: 12px;\n    font-weight: bold;\n    text-align: left;\n    cursor: pointer;\n    background-image: url(images/panel-down.gif) ; \n     background-repeat:no-repeat;\n     position: absolute;\n    top: 115px;\n    left:675px;\n}\n.getlogs_up{\n    color: white;\n    width: 200px;\n    height: 20px;\n    font-size: 12px;\n    font-weight: bold;\n    text-align: left;\n    cursor: pointer;\n    background-image: url(images/panel-up.gif) ; \n    background-repeat:no-repeat;\n    position: absolute;\n    top: 115px;\n    left:675px;\n}\n\n\n</style>\n<script type=\"text/javascript\">\n   function setSelected(){\n       var plan = document.getElementById(\"plan\").value;\n");
      out.write("       if(plan == \"true\"){\n           document.getElementById(\"plan_table\").checked = true;\n       }\n   }  \n   \n   \n</script>\n");
      // Writes the message tag's output ahead of the form; a true result means the tag ended the
      // page.
      if (_jspx_meth_MessageTag_0(pageContext))
        return;
      out.write('\n');

 org.apache.struts.taglib.html.FormTag formTag=null; 

      // The Struts form tag is driven by hand through its lifecycle: doStartTag, then the body
      // loop ending with doAfterBody, then doEndTag, then back to its pool.
      formTag = (org.apache.struts.taglib.html.FormTag) _jspx_tagPool_html_form_action.get(org.apache.struts.taglib.html.FormTag.class);
      formTag.setPageContext(pageContext);
      formTag.setParent(null);
      // The form posts to runSQL; the html tags nested below read their property values from the
      // form bean that this tag exposes.
      formTag.setAction("runSQL");
      int _jspx_eval_html_form_0 = formTag.doStartTag();
      if (_jspx_eval_html_form_0 != Tag.SKIP_BODY) {
        do {
          out.write("\n\t\n\t<input type=\"hidden\" id=\"selected\" value=\"");
          // These hidden fields echo values the action stored in the request, and a missing
          // attribute prints as the text null. setSelected, run at the end of the page, ticks Get
          // Plan when the plan field is exactly true.
          out.print( request.getAttribute("csdb") );
          out.write("\">\n\t<input type=\"hidden\" id=\"plan\" value=\"");
          out.print( request.getAttribute("plan") );
          out.write("\">\n\t<input type=\"hidden\" id=\"auddb\" value=\"");
          out.print(request.getAttribute("auddb"));
          out.write("\">");
          out.write('\n');
 
          // Set only when there are result columns to show; null means neither the navigation bar
          // nor the result table is drawn.
          String[] l_strColumnName = (String[]) request.getAttribute("columnNames");
		  String query = (String)request.getAttribute("query");
		  // An absent query becomes empty, so the textarea starts blank and the escaping below
		  // never runs on null.
		  if(query == null){
			  query="";
		  }
		  // A null count hides the rows-updated message; any non-null value, including 0, is
		  // shown.
		  String totalCount = (String)request.getAttribute("totalcount");
		  if(totalCount == "0"){
			  totalCount = "0";
		  }
		 
          out.write('\n');
          // Hidden submitButton field in the form; the Execute button further down uses the same
          // property name.
          if (_jspx_meth_html_hidden_0(formTag, pageContext))
            return;
          out.write('\n');

			// The process list button is drawn only when the module name is hq, compared without
			// case.
			if("hq".equalsIgnoreCase(ConnectionUtil.moduleName)){

          out.write('\n');
          if (_jspx_meth_html_submit_0(formTag, pageContext))
            return;
          out.write('\n');
}
          out.write('\n');
          out.write("\n<table  border=\"0\" cellpadding=\"0\" cellspacing=\"7\" width=\"100%\" align=\"center\"><tr><td>&nbsp;</td></tr>\n <tr><td  class=\"fontBlackBold\">Query : \n&nbsp;&nbsp;&nbsp;&nbsp;&nbsp; &nbsp;&nbsp;&nbsp;&nbsp;&nbsp;\n&nbsp;&nbsp;&nbsp;&nbsp;&nbsp; &nbsp;&nbsp;&nbsp;&nbsp;&nbsp;\n&nbsp;&nbsp;&nbsp;&nbsp;&nbsp; &nbsp;&nbsp;&nbsp;&nbsp;&nbsp;\n&nbsp;&nbsp;&nbsp;&nbsp;&nbsp; &nbsp;&nbsp;&nbsp;&nbsp;&nbsp;\n<!--<input type=\"text\" name=\"filePath\" id=\"filePath\" size=\"40\"/>\n<input type=\"submit\" name=\"fileUpload\" id=\"fileUpload\" Value=\"Browse\" disabled=\"disabled\"/> -->\n</td>\n</tr>\n<tr  class=\"fontBlackBold\" align=\"left\">\n<td class=\"fontBlackBold\">\n<span class=\"fontBlack\">       \n<textarea name=\"queryField\" id=\"queryField\" class=\"formStyleTextarea1\" width=\"50\">");
          // Escaped so the query text cannot close the textarea or inject markup.
          out.print(query.replace("&", "&amp;").replace("<", "&lt;"));
          out.write("</textarea>\n</span>\n</td>\n</tr>\n<tr>\n<td class=\"fontBlackBold\">\nDatabase: \n\t\t\t\t\t");
          // Database drop-down bound to dbname, with its options taken from dbList.
          if (_jspx_meth_html_select_0(formTag, pageContext))
            return;
          out.write("\n\n<input name=\"plan_table\" id=\"plan_table\" type=\"checkbox\" value=\"1\" >Get Plan\n<input name=\"multiple_query\" id=\"multiple_query\" type=\"checkbox\" value=\"1\">multi query(insert/update)\n</tr>\n<tr>\n<td class=\"fontBlackBold\">\n");
// Stays 0 unless the property is true and tenant_info has at least one row. Any exception during
// the check leaves it at 0, so the tenant choices are simply not offered.
int isMultiTenantEnabled=0;
Connection conn = null;
try {
    String value = DatabaseUtil.getHqProperty("IS_MULTI_TENANT_ENABLED");
    if("true".equalsIgnoreCase(value)) {
        conn = DatabaseUtil.getConnection();
        ResultSet result = conn.createStatement().executeQuery("select count(*) as cnt from tenant_info ");
        // -1 stands for an empty result, so the cnt>0 check fails and multi-tenant stays off.
        int cnt = -1;
        if(result.next()) {
            cnt = result.getInt("cnt");
        }
        if(cnt>0) {
            isMultiTenantEnabled = 1;
        }
    }
} catch(Exception ex) {
    ex.printStackTrace();
} finally {
    // The connection is closed on both the success and failure paths; a failure while closing is
    // only logged.
    if(conn!=null) {
        try {
            conn.close();
        } catch(Exception e) {
            e.printStackTrace();
        }
    }
}
if(isMultiTenantEnabled==1) {

          // All five radios share the name which_tenant, so the browser submits only the single
          // chosen value: base, all, active_and_unused, active or unused.
          out.write("\nTenant Config\n<br>\n&nbsp; &nbsp; &nbsp; &nbsp; &nbsp;\n<input name=\"which_tenant\" id=\"which_tenant\" type=\"radio\" value=\"base\" selected >Base DB\n&nbsp; &nbsp; &nbsp;\n<input name=\"which_tenant\" id=\"which_tenant\" type=\"radio\" value=\"all\" >Run In all tenant\n&nbsp; &nbsp; &nbsp;\n<input name=\"which_tenant\" id=\"which_tenant\" type=\"radio\" value=\"active_and_unused\" >Run In active and unused tenant\n&nbsp; &nbsp; &nbsp;\n<input name=\"which_tenant\" id=\"which_tenant\" type=\"radio\" value=\"active\" >Run In active tenant\n&nbsp; &nbsp; &nbsp;\n<input name=\"which_tenant\" id=\"which_tenant\" type=\"radio\" value=\"unused\" >Run In unused tenant\n");

}

          out.write("\n\n</td>\n</tr>\n</table>\n<table  border=\"0\" cellpadding=\"0\" cellspacing=\"7\" width=\"100%\">\n<tr>\n<td class=\"fontBlackBold\">\nUser Name : &nbsp;&nbsp;&nbsp;\n<input type=\"text\" name=\"userName\" id=\"userName\"/>\n&nbsp;&nbsp;&nbsp;\nPassword :  &nbsp;&nbsp;&nbsp;\n<input type=\"password\" name=\"password\" id=\"password\"/>\n&nbsp;&nbsp;&nbsp;\n");
          // Execute button, bound to the submitButton property and given access key X, as the
          // legend below states.
          if (_jspx_meth_html_submit_1(formTag, pageContext))
            return;
          out.write("\n<span class=\"rptCngLegentTitle\"> (Shortcut key for submit: ALT+SHIFT+X )</span>\n</td>\n</tr>\n</table>\n\n");

			
if(totalCount != null){

          out.write("\n\t<table class=\"errorMessage\" border=\"0\" cellpadding=\"0\" cellspacing=\"0\">   <tbody>     <tr>       <td>\n\t &nbsp;&nbsp;&nbsp;");
          // Example: a count of 3 renders as 3 rows updated.
          out.print(totalCount);
          out.write(" rows updated. </font>\n</td>     </tr>   </tbody> </table> \n\t\n\t ");
 		} 
          out.write("\n\n");
 // query_output is whatever text the action left for display; it is escaped the same way as the
 // query, so returned text cannot add markup.
 String error_msg = (String)request.getAttribute("query_output");
		  
          out.write('\n');
 if(error_msg != null){

          out.write("\n\n\t<table class=\"errorMessage\" border=\"0\" cellpadding=\"0\" cellspacing=\"0\">   <tbody>     <tr>       <td>\n\t &nbsp;&nbsp;&nbsp;");
          out.print(error_msg.replace("&", "&amp;").replace("<", "&lt;"));
          out.write(" </font>\n</td>     </tr>   </tbody> </table> \n\t\n");
 }
          out.write("\n\t \n");
 // Both the navigation bar and the result table depend on column names being present.
 if (l_strColumnName!= null){
          out.write("\n\t \n       ");
 if(!printFriendly){ 
          out.write("\n    \t");
          // The navigation bar goes above the table when print mode is off.
          if (_jspx_meth_navigation_0(formTag, pageContext))
            return;
          out.write("\n    ");
 } 
          out.write('\n');
          out.write('\t');
          //  tags:table
          TableTag tableTag = (TableTag) _jspx_tagPool_tags_table_uid_name_class.get(TableTag.class);
          tableTag.setPageContext(pageContext);
          tableTag.setParent(formTag);
          tableTag.setName(new String("requestScope.results.rows"));
          tableTag.setClass("mars");
          tableTag.setUid("rows");
          int _jspx_eval_tags_table_0 = tableTag.doStartTag();
          if (_jspx_eval_tags_table_0 != Tag.SKIP_BODY) {
            // Unless the tag asks for its body to be included directly, the body output goes into
            // a pushed BodyContent that the tag can process. The matching popBody after the loop
            // restores out; without it, later writes would keep going into that buffer.
            if (_jspx_eval_tags_table_0 != BodyTag.EVAL_BODY_INCLUDE) {
              out = pageContext.pushBody();
              tableTag.setBodyContent((BodyContent) out);
              tableTag.doInitBody();
            }
            pageContext.findAttribute("rows");
            pageContext.findAttribute("rows_rowNum");
            do {
              out.write("\n\n  \t\t ");
 	// One column tag per name, with the name used both as the property read from each row and as
 	// the header title. An empty array adds no columns.
 	for(int i=0;i<l_strColumnName.length;i++){
  				String fieldName = l_strColumnName[i];
				
              out.write("\n        ");
              //  tags:column
              ColumnTag columnTag = (ColumnTag) _jspx_tagPool_tags_column_title_property.get(ColumnTag.class);
              columnTag.setPageContext(pageContext);
              columnTag.setParent(tableTag);
              columnTag.setProperty(fieldName);
              columnTag.setTitle(fieldName);
              columnTag.doStartTag();
              // The column handler goes back to its pool before the early return, so SKIP_PAGE
              // does not take it out of circulation.
              if (columnTag.doEndTag() == Tag.SKIP_PAGE) {
                _jspx_tagPool_tags_column_title_property.reuse(columnTag);
                return;
              }
              _jspx_tagPool_tags_column_title_property.reuse(columnTag);
              out.write("\n   \t\t");
 } 
              out.write("\n \t");
              // The tag decides whether the body runs again; any result other than EVAL_BODY_AGAIN
              // ends the loop.
              int evalDoAfterBody = tableTag.doAfterBody();
              pageContext.findAttribute("rows");
              pageContext.findAttribute("rows_rowNum");
              if (evalDoAfterBody != BodyTag.EVAL_BODY_AGAIN)
                break;
            } while (true);
            if (_jspx_eval_tags_table_0 != BodyTag.EVAL_BODY_INCLUDE)
              out = pageContext.popBody();
          }
          // SKIP_PAGE from the table tag ends the page right after its handler is returned to the
          // pool.
          if (tableTag.doEndTag() == Tag.SKIP_PAGE) {
            _jspx_tagPool_tags_table_uid_name_class.reuse(tableTag);
            return;
          }
          _jspx_tagPool_tags_table_uid_name_class.reuse(tableTag);
          out.write('\n');
 } 
          out.write('\n');
          // Same body-loop rule for the form: any result other than EVAL_BODY_AGAIN leaves the
          // loop and moves on to doEndTag.
          int evalDoAfterBody = formTag.doAfterBody();
          if (evalDoAfterBody != BodyTag.EVAL_BODY_AGAIN)
            break;
        } while (true);
      }
      if (formTag.doEndTag() == Tag.SKIP_PAGE) {
        _jspx_tagPool_html_form_action.reuse(formTag);
        return;
      }
      _jspx_tagPool_html_form_action.reuse(formTag);
      // setSelected runs after the form markup, so the hidden plan field and the plan_table
      // checkbox exist when it looks them up by id.
      out.write("\n<script>\n    setSelected();\n</script>\n    \n");
    } catch (Throwable t) {
      // SkipPageException means a tag stopped the page on purpose, so it is not handled as an
      // error. For any other throwable, the writer is reset to the top level and buffered output
      // is discarded, so the error page starts from empty output. The page context then passes the
      // throwable to the error page.
      if (!(t instanceof SkipPageException)){
        out = _jspx_out;
        if (out != null && out.getBufferSize() != 0)
          out.clearBuffer();
        if (pageContext != null) pageContext.handlePageException(t);
      }
    } finally {
      // The page context is released on every path, including early returns and failures.
      if (_jspxFactory != null) _jspxFactory.releasePageContext(pageContext);
    }
  }

  /**
   * Writes the rewritten URL of the portal style sheet for theme CP; returns true only if the tag
   * asks to skip the rest of the page.
   */
  private boolean _jspx_meth_rewrite_0(PageContext _jspx_page_context)
          throws Throwable {
    //  rewrite:rewrite
    RewriteTag _jspx_th_rewrite_0 = (RewriteTag) _jspx_tagPool_rewrite_page.get(RewriteTag.class);
    _jspx_th_rewrite_0.setPageContext(_jspx_page_context);
    _jspx_th_rewrite_0.setParent(null);
    _jspx_th_rewrite_0.setPage("/css/aqua/portalStyle.css");
    int _jspx_eval_rewrite_0 = _jspx_th_rewrite_0.doStartTag();
    if (_jspx_th_rewrite_0.doEndTag() == Tag.SKIP_PAGE) {
      _jspx_tagPool_rewrite_page.reuse(_jspx_th_rewrite_0);
      return true;
    }
    _jspx_tagPool_rewrite_page.reuse(_jspx_th_rewrite_0);
    return false;
  }

  /**
   * Used for theme EP; it writes the same style sheet path as the CP helper and follows the same
   * SKIP_PAGE rule.
   */
  private boolean _jspx_meth_rewrite_1(PageContext _jspx_page_context)
          throws Throwable {
    //  rewrite:rewrite
    RewriteTag _jspx_th_rewrite_1 = (RewriteTag) _jspx_tagPool_rewrite_page.get(RewriteTag.class);
    _jspx_th_rewrite_1.setPageContext(_jspx_page_context);
    _jspx_th_rewrite_1.setParent(null);
    _jspx_th_rewrite_1.setPage("/css/aqua/portalStyle.css");
    int _jspx_eval_rewrite_1 = _jspx_th_rewrite_1.doStartTag();
    if (_jspx_th_rewrite_1.doEndTag() == Tag.SKIP_PAGE) {
      _jspx_tagPool_rewrite_page.reuse(_jspx_th_rewrite_1);
      return true;
    }
    _jspx_tagPool_rewrite_page.reuse(_jspx_th_rewrite_1);
    return false;
  }

  /**
   * Runs the message tag with no attributes and no parent; returns true only when the tag ends
   * with SKIP_PAGE.
   */
  private boolean _jspx_meth_MessageTag_0(PageContext _jspx_page_context)
          throws Throwable {
    //  MessageTag
    MessageTag _jspx_th_MessageTag_0 = (MessageTag) _jspx_tagPool_MessageTag.get(MessageTag.class);
    _jspx_th_MessageTag_0.setPageContext(_jspx_page_context);
    _jspx_th_MessageTag_0.setParent(null);
    int _jspx_eval_MessageTag_0 = _jspx_th_MessageTag_0.doStartTag();
    if (_jspx_th_MessageTag_0.doEndTag() == Tag.SKIP_PAGE) {
      _jspx_tagPool_MessageTag.reuse(_jspx_th_MessageTag_0);
      return true;
    }
    _jspx_tagPool_MessageTag.reuse(_jspx_th_MessageTag_0);
    return false;
  }

  /**
   * The form tag is passed in as the parent, so the hidden field can find the enclosing form and
   * its bean.
   */
  private boolean _jspx_meth_html_hidden_0(javax.servlet.jsp.tagext.JspTag _jspx_th_html_form_0, PageContext _jspx_page_context)
          throws Throwable {
    //  html:hidden
    HiddenTag _jspx_th_html_hidden_0 = (HiddenTag) _jspx_tagPool_html_hidden_property.get(HiddenTag.class);
    _jspx_th_html_hidden_0.setPageContext(_jspx_page_context);
    _jspx_th_html_hidden_0.setParent((javax.servlet.jsp.tagext.Tag) _jspx_th_html_form_0);
    _jspx_th_html_hidden_0.setProperty("submitButton");
    int _jspx_eval_html_hidden_0 = _jspx_th_html_hidden_0.doStartTag();
    if (_jspx_th_html_hidden_0.doEndTag() == Tag.SKIP_PAGE) {
      _jspx_tagPool_html_hidden_property.reuse(_jspx_th_html_hidden_0);
      return true;
    }
    _jspx_tagPool_html_hidden_property.reuse(_jspx_th_html_hidden_0);
    return false;
  }

  /**
   * Process-list button. Its onclick calls popUp_parm, which is expected from js/popup.js, written
   * in the header unless it was already present in the request.
   */
  private boolean _jspx_meth_html_submit_0(javax.servlet.jsp.tagext.JspTag _jspx_th_html_form_0, PageContext _jspx_page_context)
          throws Throwable {
    //  html:submit
    SubmitTag _jspx_th_html_submit_0 = (SubmitTag) _jspx_tagPool_html_submit_styleClass_onclick_accesskey_value.get(SubmitTag.class);
    _jspx_th_html_submit_0.setPageContext(_jspx_page_context);
    _jspx_th_html_submit_0.setParent((javax.servlet.jsp.tagext.Tag) _jspx_th_html_form_0);
    _jspx_th_html_submit_0.setProperty("ProcessList");
    _jspx_th_html_submit_0.setValue("Queries Running in DB");
    _jspx_th_html_submit_0.setAccesskey("X");
    _jspx_th_html_submit_0.setStyleClass("formStylebuttonAct");
    _jspx_th_html_submit_0.setOnclick("javascript:popUp_parm('reports/index.html?reportId=110000&amp;popup=true','800','400','256','70')");
    int _jspx_eval_html_submit_0 = _jspx_th_html_submit_0.doStartTag();
    if (_jspx_th_html_submit_0.doEndTag() == Tag.SKIP_PAGE) {
      _jspx_tagPool_html_submit_styleClass_onclick_accesskey_value.reuse(_jspx_th_html_submit_0);
      return true;
    }
    _jspx_tagPool_html_submit_styleClass_onclick_accesskey_value.reuse(_jspx_th_html_submit_0);
    return false;
  }

  private boolean _jspx_meth_html_select_0(javax.servlet.jsp.tagext.JspTag _jspx_th_html_form_0, PageContext _jspx_page_context)
          throws Throwable {
    // The writer is taken from the page context because the select body may push a BodyContent.
    // out is rebound to that buffer and set back by popBody after the loop.
    JspWriter out = _jspx_page_context.getOut();
    //  html:select
    SelectTag _jspx_th_html_select_0 = (SelectTag) _jspx_tagPool_html_select_property.get(SelectTag.class);
    _jspx_th_html_select_0.setPageContext(_jspx_page_context);
    _jspx_th_html_select_0.setParent((javax.servlet.jsp.tagext.Tag) _jspx_th_html_form_0);
    _jspx_th_html_select_0.setProperty("dbname");
    int _jspx_eval_html_select_0 = _jspx_th_html_select_0.doStartTag();
    if (_jspx_eval_html_select_0 != Tag.SKIP_BODY) {
      if (_jspx_eval_html_select_0 != BodyTag.EVAL_BODY_INCLUDE) {
        out = _jspx_page_context.pushBody();
        _jspx_th_html_select_0.setBodyContent((BodyContent) out);
        _jspx_th_html_select_0.doInitBody();
      }
      do {
        out.write("\n\t\t\t\t\t");
        //  html:options
        OptionsCollectionTag _jspx_th_html_options_0 = (OptionsCollectionTag) _jspx_tagPool_html_options_property.get(OptionsCollectionTag.class);
        _jspx_th_html_options_0.setPageContext(_jspx_page_context);
        _jspx_th_html_options_0.setParent((javax.servlet.jsp.tagext.Tag) _jspx_th_html_select_0);
        _jspx_th_html_options_0.setProperty("dbList");
        int _jspx_eval_html_options_0 = _jspx_th_html_options_0.doStartTag();
        if (_jspx_th_html_options_0.doEndTag() == Tag.SKIP_PAGE) {
          _jspx_tagPool_html_options_property.reuse(_jspx_th_html_options_0);
          return true;
        }
        _jspx_tagPool_html_options_property.reuse(_jspx_th_html_options_0);
        out.write("\n\t\t\t\t\t");
        int evalDoAfterBody = _jspx_th_html_select_0.doAfterBody();
        if (evalDoAfterBody != BodyTag.EVAL_BODY_AGAIN)
          break;
      } while (true);
      if (_jspx_eval_html_select_0 != BodyTag.EVAL_BODY_INCLUDE)
        out = _jspx_page_context.popBody();
    }
    // Same SKIP_PAGE rule for the select itself; a false return lets the caller go on writing the
    // page.
    if (_jspx_th_html_select_0.doEndTag() == Tag.SKIP_PAGE) {
      _jspx_tagPool_html_select_property.reuse(_jspx_th_html_select_0);
      return true;
    }
    _jspx_tagPool_html_select_property.reuse(_jspx_th_html_select_0);
    return false;
  }

  /**
   * Execute button inside the form; a true return means the submit tag ended the page.
   */
  private boolean _jspx_meth_html_submit_1(javax.servlet.jsp.tagext.JspTag _jspx_th_html_form_0, PageContext _jspx_page_context)
          throws Throwable {
    //  html:submit
    SubmitTag _jspx_th_html_submit_1 = (SubmitTag) _jspx_tagPool_html_submit_styleClass_value_accesskey.get(SubmitTag.class);
    _jspx_th_html_submit_1.setPageContext(_jspx_page_context);
    _jspx_th_html_submit_1.setParent((javax.servlet.jsp.tagext.Tag) _jspx_th_html_form_0);
    _jspx_th_html_submit_1.setProperty("submitButton");
    _jspx_th_html_submit_1.setValue("Execute");
    _jspx_th_html_submit_1.setAccesskey("X");
    _jspx_th_html_submit_1.setStyleClass("formStylebuttonAct");
    int _jspx_eval_html_submit_1 = _jspx_th_html_submit_1.doStartTag();
    if (_jspx_th_html_submit_1.doEndTag() == Tag.SKIP_PAGE) {
      _jspx_tagPool_html_submit_styleClass_value_accesskey.reuse(_jspx_th_html_submit_1);
      return true;
    }
    _jspx_tagPool_html_submit_styleClass_value_accesskey.reuse(_jspx_th_html_submit_1);
    return false;
  }

  /**
   * Navigation tag nested in the form and given the form name forms[1] as it stands; returns true
   * only on SKIP_PAGE.
   */
  private boolean _jspx_meth_navigation_0(javax.servlet.jsp.tagext.JspTag _jspx_th_html_form_0, PageContext _jspx_page_context)
          throws Throwable {
    //  navigation
    NavigationTag _jspx_th_navigation_0 = (NavigationTag) _jspx_tagPool_navigation_formName.get(NavigationTag.class);
    _jspx_th_navigation_0.setPageContext(_jspx_page_context);
    _jspx_th_navigation_0.setParent((javax.servlet.jsp.tagext.Tag) _jspx_th_html_form_0);
    _jspx_th_navigation_0.setFormName("forms[1]");
    int _jspx_eval_navigation_0 = _jspx_th_navigation_0.doStartTag();
    if (_jspx_th_navigation_0.doEndTag() == Tag.SKIP_PAGE) {
      _jspx_tagPool_navigation_formName.reuse(_jspx_th_navigation_0);
      return true;
    }
    _jspx_tagPool_navigation_formName.reuse(_jspx_th_navigation_0);
    return false;
  }
}
