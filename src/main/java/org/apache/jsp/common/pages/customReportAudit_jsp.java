/*
 * Renders the custom report audit page as HTML: stylesheet and script includes written at most
 * once per request, a created-date filter form posting to /customReportAudit, optional search and
 * navigation controls, and a table whose body writes five columns on each pass. _jspInit fills ten
 * tag handler pools from the servlet configuration. _jspService takes handlers from those pools
 * and hands each back with reuse, and _jspDestroy releases them, so init must come before service.
 * Each private write method runs one nested tag and returns true when that tag's doEndTag asks to
 * skip the page, and every caller then returns at once.
 */
package org.apache.jsp.common.pages;

import com.rennero.raymedi.common.tags.NavigationTag;
import com.rennero.raymedi.common.util.WebUtil;
import com.rennero.raymedi.dtag.ColumnTag;
import com.rennero.raymedi.dtag.TableTag;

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
import javax.servlet.jsp.tagext.BodyContent;
import javax.servlet.jsp.tagext.BodyTag;
import javax.servlet.jsp.tagext.JspTag;
import javax.servlet.jsp.tagext.Tag;

import org.apache.jasper.runtime.HttpJspBase;
import org.apache.jasper.runtime.JspSourceDependent;
import org.apache.jasper.runtime.TagHandlerPool;
import org.apache.struts.taglib.html.FormTag;
import org.apache.struts.taglib.html.RewriteTag;
import org.apache.struts.util.ResponseUtils;
import org.apache.taglibs.standard.tag.common.core.ChooseTag;
import org.apache.taglibs.standard.tag.common.core.OtherwiseTag;
import org.apache.taglibs.standard.tag.el.core.OutTag;
import org.apache.taglibs.standard.tag.el.core.WhenTag;

/**
 * Through getDependants it reports the one included fragment this page depends on, and HttpJspBase
 * drives it through the _jspInit, _jspService and _jspDestroy lifecycle.
 */
public final class customReportAudit_jsp extends HttpJspBase implements JspSourceDependent {
	/**
	 * Holds the single path of the included fragment; it is filled once in the static initializer
	 * and shared by every instance of the page.
	 */
	private static List dependants;

	/**
	 * One pool per kind of tag handler; each is null until _jspInit runs, and both _jspService and
	 * _jspDestroy dereference it without checking.
	 */
	private TagHandlerPool rewriteTagPool;
	private TagHandlerPool formTagPool;
	private TagHandlerPool navigationTagPool;
	private TagHandlerPool tableTagPool;
	private TagHandlerPool columnTagPool;
	private TagHandlerPool chooseTagPool;
	private TagHandlerPool whenTagPool;
	private TagHandlerPool outTagPool;
	private TagHandlerPool otherwiseTagPool;
	/**
	 * A second pool of ColumnTag handlers, used only by the created and updated details columns,
	 * which configure their handlers through setSsort instead of setSproperty, so handlers in this
	 * pool only ever see that set of attributes.
	 */
	private TagHandlerPool sortedColumnTagPool;

	static {
		// Capacity 1 matches the single dependency added on the next line.
		dependants = new ArrayList<String>(1); 
		dependants.add("/common/pages/jspf/common_include.jspf"); 
	}

	/**
	 * Returns the shared static list itself, so every caller receives the same object.
	 */
	public final java.lang.Object getDependants() {
		return dependants;
	}

	/**
	 * Every pool field assigned here is used later without a null check, so none of these
	 * assignments may be dropped.
	 */
	public final void _jspInit() {
		rewriteTagPool = TagHandlerPool.getTagHandlerPool( getServletConfig() );
		formTagPool = TagHandlerPool.getTagHandlerPool( getServletConfig() );
		navigationTagPool = TagHandlerPool.getTagHandlerPool( getServletConfig() );
		tableTagPool = TagHandlerPool.getTagHandlerPool( getServletConfig() );
		columnTagPool = TagHandlerPool.getTagHandlerPool( getServletConfig() );
		chooseTagPool = TagHandlerPool.getTagHandlerPool( getServletConfig() );
		whenTagPool = TagHandlerPool.getTagHandlerPool( getServletConfig() );
		outTagPool = TagHandlerPool.getTagHandlerPool( getServletConfig() );
		otherwiseTagPool = TagHandlerPool.getTagHandlerPool( getServletConfig() );
		sortedColumnTagPool = TagHandlerPool.getTagHandlerPool( getServletConfig() );
	}

	/**
	 * Releases the handlers held by each of the ten pools; after this the pools must not be used
	 * again.
	 */
	public final void _jspDestroy() {
		rewriteTagPool.release();
		formTagPool.release();
		navigationTagPool.release();
		tableTagPool.release();
		columnTagPool.release();
		chooseTagPool.release();
		whenTagPool.release();
		outTagPool.release();
		otherwiseTagPool.release();
		sortedColumnTagPool.release();
	}

	/**
	 * Writes the whole response in one pass: head includes, client scripts, the filter form and
	 * the audit table. Any Throwable other than SkipPageException goes to the error page named
	 * below, and the finally block always hands the page context back to the factory.
	 */
	public final void _jspService(HttpServletRequest request, HttpServletResponse response)
		throws IOException, ServletException {

		// These start as null so the catch and finally blocks can tell how far setup got before a
		// failure.
		JspFactory factory = null;
		JspWriter out = null;
		JspWriter originalOut = null;
		PageContext pageContext = null;


		try {
			factory = JspFactory.getDefaultFactory();
			response.setContentType("text/html");
			// The arguments name /common/pages/errorpage.jsp as the error page, ask for a session,
			// an 8192-character buffer and autoflush; handlePageException in the catch block
			// forwards failures to that error page.
			pageContext = factory.getPageContext(this, request, response,
			"/common/pages/errorpage.jsp", true, 8192, true);
			pageContext.getServletContext();
			pageContext.getServletConfig();
			pageContext.getSession();
			out = pageContext.getOut();
			// Kept so the catch block can go back to the top-level writer even after pushBody has
			// swapped out inside the table.
			originalOut = out;

/*##############################################################################
*      Actual HTML code Begin Here 
##############################################################################*/

      out.write('\n');
      out.write('\n');
      out.write("\n\n\n\n\n\n\n\n\n");
      out.write("\n<link type=\"text/css\" rel=\"stylesheet\" href=\"css/ajax.css\" />\n");

    // The request attribute works as a once-per-request guard: if another include on the same
    // request has already written these scripts, the attribute is set and they are not written a
    // second time.
    if (request.getAttribute("hq_ajaxtags.js") == null) {
  
      out.write("\n<script type=\"text/javascript\" src=\"js/popup.js\"></script>\n");
      out.write("<script type=\"text/javascript\" src=\"common_web/js/prototype.js\"></script>\n");
      out.write("<script type=\"text/javascript\" src=\"common_web/js/ajaxtags.js\"></script>\n");

      request.setAttribute("hq_ajaxtags.js","1");
    
      out.write('\n');
    }

    // Same guard for the theme stylesheet. The session attribute theme picks the link and is
    // compared without regard to case, so 'cp' and 'CP' both take the second branch. A missing
    // theme (null) falls through to the last branch, because equalsIgnoreCase returns false for
    // null.
    if (request.getAttribute("hq_style.css") == null) {
      if ("W".equalsIgnoreCase((String)request.getSession().getAttribute("theme"))) {
      
      out.write("\n                ");
      out.write("<link href=\"css/aqua/portalStyle.css\" rel=\"stylesheet\" type=\"text/css\">\n");
      
       } else if ("CP".equalsIgnoreCase((String)request.getSession().getAttribute("theme"))) {
      
      out.write("\n                <link href=\"");
      // The CP and EP branches pass the same context-relative path through the Struts rewrite tag,
      // which writes it out as a full URL, while the W branch writes a relative href directly.
      RewriteTag rewriteTag = (RewriteTag) rewriteTagPool.get(RewriteTag.class);
      rewriteTag.setPageContext(pageContext);
      rewriteTag.setParent(null);
      rewriteTag.setPage("/css/aqua/portalStyle.css");
      rewriteTag.doStartTag();
      // A SKIP_PAGE result ends the response at once; the handler is still handed back to its pool
      // before returning.
      if (rewriteTag.doEndTag() == Tag.SKIP_PAGE) {
        rewriteTagPool.reuse(rewriteTag);
        return;
      }
      rewriteTagPool.reuse(rewriteTag);
      out.write("\" rel=\"stylesheet\" type=\"text/css\">\n");
       } else if ("EP".equalsIgnoreCase((String)request.getSession().getAttribute("theme"))) {
      
      out.write("\n                <link href=\"");
      RewriteTag rewriteTag = (RewriteTag) rewriteTagPool.get(RewriteTag.class);
      rewriteTag.setPageContext(pageContext);
      rewriteTag.setParent(null);
      rewriteTag.setPage("/css/aqua/portalStyle.css");
      rewriteTag.doStartTag();
      if (rewriteTag.doEndTag() == Tag.SKIP_PAGE) {
        rewriteTagPool.reuse(rewriteTag);
        return;
      }
      rewriteTagPool.reuse(rewriteTag);
      out.write("\" rel=\"stylesheet\" type=\"text/css\">\n");
       } else { 
      out.write("\n");
      out.write("<link href=\"css/aqua/style.css\" rel=\"stylesheet\" type=\"text/css\">\n");
      out.write("    ");
       } 
      // Set after whichever branch ran, so a later include on this request skips the whole block.
      request.setAttribute("hq_style.css","1");
    }
    
      out.write('\n');
      out.write("<link href=\"common_web/css/report-config.css\" rel=\"stylesheet\" type=\"text/css\">\n");

	// Printer-friendly mode depends only on the parameter being present: any value, even an empty
	// string, turns it on, and it then suppresses the search box and the navigation bar further
	// down.
	boolean printerFriendly = false;
	String printer = request.getParameter("PRINTER_FRIENDLY");
	if(printer != null){
		printerFriendly = true;
	}

      out.write('\n');
      out.write("\n\n<link href=\"css/aqua/style.css\" rel=\"stylesheet\" type=\"text/css\">\n");
      out.write("<script type=\"text/javascript\" src=\"common_web/js/ajax_init.js\"></script>\n");
      out.write("<script language=\"JavaScript1.2\" src=\"js/calendar.js\"></script>\n<script language=\"JavaScript1.2\" src=\"js/calendar-en.js\"></script>\n<script language=\"JavaScript1.2\" src=\"js/calendar-setup.js\"></script>\n");
      out.write("<script language=\"JavaScript1.2\" src=\"common_web/js/RenneroLayer.js\"></script>\n");
      out.write("<script>sortEnable=false</script>\n");
      out.write("\n<style type=\"text/css\">\n<!--\n\tbody {\n\t\tmargin-left: 0px;\n\t\tmargin-top: 0px;\n\t\tmargin-right: 0px;\n\t\tmargin-bottom: 0px;\n\t}\n-->\n</style>\n");
      out.write("\n<script type=\"text/javascript\">\n");
      // The emitted getHistory toggles one report's history panel. Opening it switches the icon to
      // minus and, if no history table with that report's id exists yet, schedules dummy_sleep
      // after 1000 ms to fetch one. Closing it only hides the panel and switches the icon back to
      // plus.
      out.write("function getHistory(rptId){\n");
      out.write("   var divid = document.getElementById('historyDiv_' + rptId);\n");
      out.write("   var dis = divid.style.display;\n");
      out.write("   var imgs = document.getElementById('historyImg_' + rptId);\n\t\n");
      out.write("   if(dis == \"none\"){\n");
      out.write("\t   imgs.src=\"images/minus.gif\";\n");
      out.write("\t   var t = document.getElementById(\"historyTbl_\"+rptId);\n\t\n");
      out.write("\t   if(t == null || t.length<0){\n\t\t  self.setTimeout('dummy_sleep(' +rptId + ')', 1000)  ;\n\t   }\n");
      out.write("\t   divid.style.display=\"block\";\n");
      out.write("   }else{\n");
      out.write("\t  imgs.src=\"images/plus.gif\";\n");
      out.write("\t  divid.style.display=\"none\";\n");
      out.write("   }\n");
      out.write("}\n\n");
      out.write("function dummy_sleep(rptId){\n");
      // The context path is printed into the script, so the AJAX request reaches
      // /customReportAudit.do with actionType=getHistory wherever the application is deployed.
      out.write("    var url = \"");
      out.print(request.getContextPath());
      out.write("/customReportAudit.do?actionType=getHistory&rptId=\"+rptId;\n");
      out.write("    var ajax_obj = new AJAXInteraction(url, responseHandling, '');\n");
      out.write("\tajax_obj.doGet();\n}\n\n");
      // responseHandling walks every history element of the first list element in the XML reply
      // and writes into the div whose id ends in that entry's rptid.
      out.write("function responseHandling(ajax_array) {\n");
      out.write("    var xmlDocument = ajax_array['xml'];\n\n");
      out.write("    var node0 = xmlDocument.getElementsByTagName('list');\n");
      out.write("    var node1 = node0[0].getElementsByTagName('history');\n");
      out.write("\tvar v_node = xmlDocument.nodelist;\n");
      out.write("\tvar count = '0';\n");
      out.write("\tstr = \"\";\n\n");
      out.write("    for(var x=0; x<node1.length; x++){\n");
      out.write("       var rptId = node1[x].getElementsByTagName('rptid').item(0).firstChild.data;\n");
      out.write("       var updDt = node1[x].getElementsByTagName('upddt').item(0).firstChild.data;\n");
      out.write("\t   var updBy = node1[x].getElementsByTagName('updby').item(0).firstChild.data;\n");
      out.write("\t   var status = node1[x].getElementsByTagName('status').item(0).firstChild.data;\n");
      out.write("\t   var tsid = node1[x].getElementsByTagName('tsid').item(0).firstChild.data;\n");
      out.write("\t   var maindiv = document.getElementById('historyDiv_'+rptId);\n\t   \n");
      out.write("\t   //SET OPTIONS\n\t   str = str + '<table cellpadding=\"1\"  align=\"center\" width=\"80%\" cellspacing=\"0\" name=\"historyTbl_' + rptId + '\" id=\"historyTbl_' + rptId + '\">';\n");
      // Label choice per entry: tsid '1' is shown as created, otherwise status '1' as updated, and
      // anything else as deleted. str is not reset inside the loop, so each div receives every
      // table built so far in this reply.
      out.write("\t   if(tsid == '1'){\n\t\t   str = str + '<tr><td class=\"fontblackBold\" width=\"15%\" align=\"left\" nowrap=\"nowrap\">Created On</td><td width=\"5%\" align=\"center\">:</td><td class=\"fontblackBold\" width=\"40%\" align=\"left\" nowrap=\"nowrap\"><font color=\"#003F82\">' + updDt + '</font></td>';\n\t\t   str = str + '<td class=\"fontblackBold\" width=\"15%\" align=\"left\" nowrap=\"nowrap\">Created By</td><td width=\"5%\" align=\"center\">:</td><td class=\"fontblackBold\" width=\"40%\" align=\"left\" nowrap=\"nowrap\"><font color=\"#003F82\">' + updBy + '</font></td></tr>';\n\t   }else if(status == '1'){\n\t\t   str = str + '<tr><td class=\"fontblackBold\" width=\"15%\" align=\"left\" nowrap=\"nowrap\">Updated On</td><td width=\"5%\" align=\"center\">:</td><td class=\"fontblackBold\" width=\"40%\" align=\"left\" nowrap=\"nowrap\"><font color=\"#003F82\">' + updDt + '</font></td>';\n\t\t   str = str + '<td class=\"fontblackBold\" width=\"15%\" align=\"left\" nowrap=\"nowrap\">Updated By</td><td width=\"5%\" align=\"center\">:</td><td class=\"fontblackBold\" width=\"40%\" align=\"left\" nowrap=\"nowrap\"><font color=\"#003F82\">' + updBy + '</font></td></tr>';\n");
      out.write("\t   }else{\n\t\t   str = str + '<tr><td class=\"fontblackBold\" width=\"15%\" align=\"left\" nowrap=\"nowrap\">Deleted On</td><td width=\"5%\" align=\"center\">:</td><td class=\"fontblackBold\" width=\"40%\" align=\"left\" nowrap=\"nowrap\"><font color=\"#003F82\">' + updDt + '</font></td>';\n\t\t   str = str + '<td class=\"fontblackBold\" width=\"15%\" align=\"left\" nowrap=\"nowrap\">Deleted By</td><td width=\"5%\" align=\"center\">:</td><td class=\"fontblackBold\" width=\"40%\" align=\"left\" nowrap=\"nowrap\"><font color=\"#003F82\">' + updBy + '</font></td></tr>';\n\t   } \n\t   str = str + '</table>';\n\t   maindiv.innerHTML = str;\n    }\n");
      out.write("}\n\n");
      // openNewWindow opens a resizable window at the top-left corner, 10 pixels narrower and 122
      // pixels shorter than the available screen, then resizes it to the full available size; on a
      // 1280 by 1024 available area it first opens at 1270 by 902.
      out.write("function openNewWindow(url){\n");
      out.write("\tvar sOptions;\n");
      out.write("\tvar myWindow;\n");
      out.write("\tsOptions = 'resizable=yes,toolbar=yes,scrollbars=yes';\n");
      out.write("\tsOptions = sOptions + ',width=' + (screen.availWidth - 10).toString();\n");
      out.write("\tsOptions = sOptions + ',height=' + (screen.availHeight - 122).toString();\n");
      out.write("\tsOptions = sOptions + ',screenX=0,screenY=0,left=0,top=0';\n");
      out.write("  \tmyWindow = window.open(url,'',sOptions);\n");
      out.write("\tmyWindow.resizeTo( screen.availWidth, screen.availHeight );\n");
      out.write("}\n\n");
      out.write("</script>\n\n");

	// The hidden input values and the display texts come from request attributes set before this
	// page runs, and any of them may be absent.
	String fromDate = (String)request.getAttribute("fromdate");
	String toDate = (String)request.getAttribute("todate");
	String fromDateDisplay = (String)request.getAttribute("fromdate_display");
	String toDateDisplay = (String)request.getAttribute("todate_display");

      out.write('\n');
      out.write('\n');
      // The form tag wraps the rest of the page, and the navigation and table tags take it as
      // their parent.
      FormTag formTag = (FormTag) formTagPool.get(FormTag.class);
      formTag.setPageContext(pageContext);
      formTag.setParent(null);
      formTag.setAction("/customReportAudit");
      int formEval = formTag.doStartTag();
      // With SKIP_BODY the filter, search and table markup are all left out; otherwise the body is
      // written again for as long as doAfterBody returns EVAL_BODY_AGAIN.
      if (formEval != Tag.SKIP_BODY) {
        do {
          out.write("\n\n<table  border=\"0\" cellspacing=\"3\" cellpadding=\"0\">\n");
          out.write("\t<tr>\n");
          out.write("\t\t<td class=\"fontBlackBold\"  align=\"center\">&nbsp;&nbsp;Created Date &nbsp;</td>\n");
          out.write("\t\t<td class=\"fontBlackBold\" align=\"right\"><font color=\"#153B61\">From :</font></td>\n");
          out.write("\t\t<td valign=\"middle\">\n");
          out.write("\t\t\t\t<span id=\"fromdate_display\" style=\"width: 80px;\" class=\"formStyleTextarea\" name=\"fromdate_display\">");
          // ResponseUtils.filter escapes HTML special characters, so the attribute value appears
          // as text inside the span and inside the value attribute below.
          out.print(ResponseUtils.filter(fromDateDisplay));
          out.write("</span>\n");
          out.write("\t\t\t\t<img src=\"images/date_time.gif\" title=\"From Date\" class=\"imagecur\" id=\"onceDateIcon\" height=\"16\" width=\"16\" align=\"absmiddle\" border=\"0\"> \n");
          out.write("\t\t\t\t<input name=\"fromdate\" id=\"fromdate\" value=\"");
          out.print(ResponseUtils.filter(fromDate));
          out.write("\" readonly=\"readonly\" type=\"hidden\">\n");
          out.write("\t\t        <script type=\"text/javascript\">\n");
          // The calendar stores the chosen day in the hidden field as year-month-day and shows it
          // in the span as day/month/year; the button id ties it to the icon just above.
          out.write("\t\t        \t    Calendar.setup({\n");
          out.write("\t\t\t\t\t\t\tinputField\t\t:    \"fromdate\",  \n");
          out.write("\t\t\t\t\t\t\tdisplayArea\t:    \"fromdate_display\", \n");
          out.write("\t\t\t\t\t\t\tifFormat       \t:    \"%Y-%m-%d\", \n");
          out.write("\t\t\t\t\t\t\tdaFormat       :    \"%d/%m/%Y\", \n");
          out.write("\t\t\t\t\t\t\tbutton         \t:    \"onceDateIcon\", \n");
          out.write("\t\t\t\t\t\t\talign          \t\t:    \"Bl\",   \n");
          out.write("\t\t\t\t\t\t\tsingleClick    \t:    true \n");
          out.write("\t\t\t\t\t\t});\n");
          out.write("\t\t        </script>\n");
          out.write("          </td>\n");
          out.write("\t\t  <td class=\"fontBlackBold\" align=\"left\"><font color=\"#153B61\">To :</font></td>\n");
          out.write("\t\t  <td valign=\"middle\">\n");
          out.write("\t\t  \t\t<span id=\"todate_display\" style=\"width: 80px;\" class=\"formStyleTextarea\" name=\"todate_display\">");
          out.print(ResponseUtils.filter(toDateDisplay));
          out.write("</span>\n");
          out.write("\t\t\t\t<img src=\"images/date_time.gif\" title=\"To Date\" class=\"imagecur\" id=\"twiceDateIcon\" height=\"16\" width=\"16\" align=\"absmiddle\" border=\"0\"> \n");
          out.write("\t\t\t\t<input name=\"todate\" id=\"todate\" value=\"");
          out.print(ResponseUtils.filter(toDate));
          out.write("\" readonly=\"readonly\" type=\"hidden\">\n");
          out.write("\t            <script type=\"text/javascript\">\n");
          // Uses its own button id, twiceDateIcon, so each icon opens the calendar for its own
          // field.
          out.write("                       Calendar.setup({\n");
          out.write("\t\t\t\t\t\t\tinputField\t\t:    \"todate\",  \n");
          out.write("\t\t\t\t\t\t\tdisplayArea\t:    \"todate_display\", \n");
          out.write("\t\t\t\t\t\t\tifFormat       \t:    \"%Y-%m-%d\", \n");
          out.write("\t\t\t\t\t\t\tdaFormat       :    \"%d/%m/%Y\", \n");
          out.write("\t\t\t\t\t\t\tbutton         \t:    \"twiceDateIcon\", \n");
          out.write("\t\t\t\t\t\t\talign          \t\t:    \"Bl\",   \n");
          out.write("\t\t\t\t\t\t\tsingleClick    \t:    true \n");
          out.write("\t\t\t\t\t\t});\n");
          out.write("\t            </script>\n");
          out.write("\t      </td>\n");
          out.write("\t\t  <td>");
          // WebUtil writes the filter button markup straight to out, between the cell tags written
          // around it.
          WebUtil.generateFilterGoButton(out, request);
          out.write("</td>\n");
          out.write("\t</tr>\n");
          out.write("</table>\n\n");
          out.write("<br/>\n\n");
          out.write("<table>\n");
          out.write("\t<tr>\n");
          out.write("\t\t<td>\n");
          out.write("\t\t\t");
// Each inner array gives a column expression, the label shown for it and the flag 'A'. The group
// entry is an SQL CASE expression over MAX(MRB_GROUP), so these entries are passed as expression
// text and not only as plain column names.
if(!printerFriendly){
		WebUtil.generateSearch(out,request,new String[][] {{"CUSTOM_REPORT_NAME" ,"Report Name" ,"A"},
											   				   {"CASE WHEN MAX(MRB_GROUP)='Sub' THEN 'SUB REPORT' ELSE 'QUERY REPORT' END" ,"Report Group" ,"A"},
											   				   {"MAX(CREATED_BY)" ,"Created By" ,"A"}});
}
          out.write("\n");
          out.write("\t\t</td>\n");
          out.write("\t</tr>\n");
          out.write("</table>\n\n");
if(!printerFriendly){ 
          out.write("\n          ");
          // Takes the form tag as parent and the form name forms[1]; as with every other tag, its
          // end result is checked for SKIP_PAGE.
          NavigationTag navigationTag = (NavigationTag) navigationTagPool.get(NavigationTag.class);
          navigationTag.setPageContext(pageContext);
          navigationTag.setParent(formTag);
          navigationTag.setFormName("forms[1]");
          navigationTag.doStartTag();
          if (navigationTag.doEndTag() == Tag.SKIP_PAGE) {
            navigationTagPool.reuse(navigationTag);
            return;
          }
          navigationTagPool.reuse(navigationTag);
          out.write('\n');
          out.write(' ');
 
	} 
          out.write("\n \n");
          out.write('\t');
          // The table tag reads the collection named requestScope.results.rows and exposes the
          // current entry under the id rows, which every ${rows...} expression in the column
          // methods reads.
          TableTag tableTag = (TableTag) tableTagPool.get(TableTag.class);
          tableTag.setPageContext(pageContext);
          tableTag.setParent(formTag);
          tableTag.setName( new String("requestScope.results.rows") );
          tableTag.setUid( "rows" );
          tableTag.setWidth("100%");
          tableTag.setClass("emailReport");
          int tableEval = tableTag.doStartTag();
          if (tableEval != Tag.SKIP_BODY) {
            // For any start result other than EVAL_BODY_INCLUDE, the body is written to a pushed
            // BodyContent, so the local out is replaced and must be popped after the loop. The
            // column methods fetch their writer from pageContext and so write into that same
            // buffer.
            if (tableEval != Tag.EVAL_BODY_INCLUDE) {
              out = pageContext.pushBody();
              tableTag.setBodyContent((BodyContent) out);
              tableTag.doInitBody();
            }
            pageContext.findAttribute("rows");
            pageContext.findAttribute("rows_rowNum");
            do {
              out.write("\n\t\t        \n        ");
              // Each column method returns true only when a nested tag ended with SKIP_PAGE, and
              // _jspService then returns with no further output.
              if (writeReportNameColumn(tableTag, pageContext))
                return;
              out.write("\n        \n        ");
              if (writeReportGroupColumn(tableTag, pageContext))
                return;
              out.write("\n        \n        ");
              if (writeCreatedDetailsColumn(tableTag, pageContext))
                return;
              out.write("\n\t\t\n\t\t ");
              if (writeUpdatedDetailsColumn(tableTag, pageContext))
                return;
              out.write("\n\t\t\n\t\t");
              if (writeStatusColumn(tableTag, pageContext))
                return;
              out.write("\n       \n\t");
              // The five columns are written in this fixed order on every pass, and the loop ends
              // as soon as doAfterBody returns anything other than EVAL_BODY_AGAIN.
              int evalDoAfterBody = tableTag.doAfterBody();
              pageContext.findAttribute("rows");
              pageContext.findAttribute("rows_rowNum");
              if (evalDoAfterBody != BodyTag.EVAL_BODY_AGAIN)
                break;
            } while (true);
            // Restores out to the writer beneath the pushed body, which is where the rest of the
            // form body must go.
            if (tableEval != Tag.EVAL_BODY_INCLUDE) {
              out = pageContext.popBody();
            }
          }
          // doEndTag runs even when the body was skipped, so the table tag's end handling always
          // takes place, even when the body was never written.
          if (tableTag.doEndTag() == Tag.SKIP_PAGE) {
            tableTagPool.reuse(tableTag);
            return;
          }
          tableTagPool.reuse(tableTag);
          out.write('\n');
          out.write('\t');
          out.write('\n');
        } while (formTag.doAfterBody() == BodyTag.EVAL_BODY_AGAIN);
      }
      // The form tag's end handling closes the form; a SKIP_PAGE result stops here, before the
      // trailing newlines are written.
      if (formTag.doEndTag() == Tag.SKIP_PAGE) {
        formTagPool.reuse(formTag);
        return;
      }
      formTagPool.reuse(formTag);
      out.write('\n');
      out.write('\n');

/*##############################################################################
*      Actual HTML code End Here 
##############################################################################*/

		} catch(Throwable t) { 
			// SkipPageException means a tag asked to stop quietly, so it is dropped without error
			// handling. Any other throwable first discards buffered output that has not been sent,
			// then goes to the error page.
			if (!(t instanceof SkipPageException)){
				out = originalOut;
				// A buffer size of 0 means output is unbuffered, and then there is nothing to
				// clear.
				if (out != null && out.getBufferSize() != 0)
					out.clearBuffer();
				if (pageContext != null) pageContext.handlePageException(t);
			}
		} finally {
				// Runs on every path, including the early returns after SKIP_PAGE, so the page
				// context is always given back to the factory.
				if (factory != null) factory.releasePageContext(pageContext);
		}
	}


  /**
   * Writes the Report Name column for the current row: a ColumnTag with Sproperty
   * CUSTOM_REPORT_NAME and width 40, whose body holds the choose block. It returns true only when
   * the choose block or its own doEndTag yields SKIP_PAGE.
   */
  private boolean writeReportNameColumn(JspTag parent, PageContext pageContext)
          throws Throwable {
    JspWriter out = pageContext.getOut();
    ColumnTag columnTag = (ColumnTag) columnTagPool.get(ColumnTag.class);
    columnTag.setPageContext(pageContext);
    columnTag.setParent((Tag) parent);
    columnTag.setSproperty("CUSTOM_REPORT_NAME");
    columnTag.setTitle("Report Name");
    columnTag.setWidth("40");
    int columnEval = columnTag.doStartTag();
    if (columnEval != Tag.SKIP_BODY) {
      if (columnEval != Tag.EVAL_BODY_INCLUDE) {
        // pushBody changes what pageContext.getOut returns, so the nested choose block writes into
        // this column's body content rather than into the table's writer.
        out = pageContext.pushBody();
        columnTag.setBodyContent((BodyContent) out);
        columnTag.doInitBody();
      }
      do {
        out.write("\n        \t");
        if (writeReportNameChoose(columnTag, pageContext))
          return true;
        out.write("\n        ");
        int evalDoAfterBody = columnTag.doAfterBody();
        if (evalDoAfterBody != BodyTag.EVAL_BODY_AGAIN)
          break;
      } while (true);
      if (columnEval != Tag.EVAL_BODY_INCLUDE) {
        // The body is popped before doEndTag, so the tag's end handling sees the enclosing writer
        // as current; the local out is not refreshed because nothing more is written through it
        // here.
        pageContext.popBody();
      }
    }
    if (columnTag.doEndTag() == Tag.SKIP_PAGE) {
      columnTagPool.reuse(columnTag);
      return true;
    }
    columnTagPool.reuse(columnTag);
    return false;
  }

  /**
   * Runs a choose with the link branch first and the plain-name branch second; the choose tag lets
   * only the first branch whose condition holds write anything.
   */
  private boolean writeReportNameChoose(JspTag parent, PageContext pageContext)
          throws Throwable {
    JspWriter out = pageContext.getOut();
    ChooseTag chooseTag = (ChooseTag) chooseTagPool.get(ChooseTag.class);
    chooseTag.setPageContext(pageContext);
    chooseTag.setParent((Tag) parent);
    int chooseEval = chooseTag.doStartTag();
    // No body is pushed here, so the branch output goes straight into the writer that the column
    // pushed.
    if (chooseEval != Tag.SKIP_BODY) {
      do {
        out.write("       \t\t\n       \t\t\t\t");
        if (writeReportNameLink(chooseTag, pageContext))
          return true;
        out.write("       \t\t\t\t\n       \t\t\t\t");
        if (writePlainReportName(chooseTag, pageContext))
          return true;
        out.write("\n       \t\t");
        int evalDoAfterBody = chooseTag.doAfterBody();
        if (evalDoAfterBody != BodyTag.EVAL_BODY_AGAIN)
          break;
      } while (true);
    }
    if (chooseTag.doEndTag() == Tag.SKIP_PAGE) {
      chooseTagPool.reuse(chooseTag);
      return true;
    }
    chooseTagPool.reuse(chooseTag);
    return false;
  }

  /**
   * Writes the report name as a link, using the condition set below.
   */
  private boolean writeReportNameLink(JspTag parent, PageContext pageContext)
          throws Throwable {
    JspWriter out = pageContext.getOut();
    WhenTag whenTag = (WhenTag) whenTagPool.get(WhenTag.class);
    whenTag.setPageContext(pageContext);
    whenTag.setParent((Tag) parent);
    // True when the row's creator is the logged-in user, or the logged-in user is the admin login,
    // and in both cases the row's STATUS is '1'. A row whose STATUS is not '1' is therefore never
    // linked, even for the admin.
    whenTag.setTest("${(rows.CREATED_BY == sessionScope.LOGIN_ID || sessionScope.LOGIN_ID == sessionScope.ADMIN_USER_LOGIN_ID) && rows.STATUS == '1'}");
    int whenEval = whenTag.doStartTag();
    if (whenEval != Tag.SKIP_BODY) {
      do {
        // The link calls the page's openNewWindow script with commonReport.do and the row's
        // CUSTOM_REPORT_ID as reportid.
        out.write("\n       \t\t\t\t\t<a href=\"javascript:;\" onclick=\"javascript:openNewWindow('commonReport.do?reportid=");
        if (writeLinkReportId(whenTag, pageContext))
          return true;
        out.write("');\" style=\"cursor: pointer;\">\n\t\t\t\t\t\t\t");
        if (writeLinkReportName(whenTag, pageContext))
          return true;
        out.write("\n\t\t\t\t\t\t</a>       \t\t\t\t\t\t\n       \t\t\t\t");
        int evalDoAfterBody = whenTag.doAfterBody();
        if (evalDoAfterBody != BodyTag.EVAL_BODY_AGAIN)
          break;
      } while (true);
    }
    if (whenTag.doEndTag() == Tag.SKIP_PAGE) {
      whenTagPool.reuse(whenTag);
      return true;
    }
    whenTagPool.reuse(whenTag);
    return false;
  }

  /**
   * Prints the row's CUSTOM_REPORT_ID inside the onclick argument. The out tag writes through
   * pageContext.getOut, so the value lands in whichever body is currently pushed, and with
   * escapeXml at its default the tag escapes XML characters.
   */
  private boolean writeLinkReportId(JspTag parent, PageContext pageContext)
          throws Throwable {
    pageContext.getOut();
    OutTag outTag = (OutTag) outTagPool.get(OutTag.class);
    outTag.setPageContext(pageContext);
    outTag.setParent((Tag) parent);
    outTag.setValue("${rows.CUSTOM_REPORT_ID}");
    outTag.doStartTag();
    if (outTag.doEndTag() == Tag.SKIP_PAGE) {
      outTagPool.reuse(outTag);
      return true;
    }
    outTagPool.reuse(outTag);
    return false;
  }

  /**
   * Prints the row's report name as the text of the link.
   */
  private boolean writeLinkReportName(JspTag parent, PageContext pageContext)
          throws Throwable {
    pageContext.getOut();
    OutTag outTag = (OutTag) outTagPool.get(OutTag.class);
    outTag.setPageContext(pageContext);
    outTag.setParent((Tag) parent);
    outTag.setValue("${rows.CUSTOM_REPORT_NAME}");
    outTag.doStartTag();
    if (outTag.doEndTag() == Tag.SKIP_PAGE) {
      outTagPool.reuse(outTag);
      return true;
    }
    outTagPool.reuse(outTag);
    return false;
  }

  /**
   * The otherwise branch runs only when the link test failed, and prints the name with no link.
   */
  private boolean writePlainReportName(JspTag parent, PageContext pageContext)
          throws Throwable {
    JspWriter out = pageContext.getOut();
    OtherwiseTag otherwiseTag = (OtherwiseTag) otherwiseTagPool.get(OtherwiseTag.class);
    otherwiseTag.setPageContext(pageContext);
    otherwiseTag.setParent((Tag) parent);
    int otherwiseEval = otherwiseTag.doStartTag();
    if (otherwiseEval != Tag.SKIP_BODY) {
      do {
        out.write("\n\t\t\t\t\t\t");
        if (writePlainReportNameValue(otherwiseTag, pageContext))
          return true;
        out.write("\n       \t\t\t\t");
        int evalDoAfterBody = otherwiseTag.doAfterBody();
        if (evalDoAfterBody != BodyTag.EVAL_BODY_AGAIN)
          break;
      } while (true);
    }
    if (otherwiseTag.doEndTag() == Tag.SKIP_PAGE) {
      otherwiseTagPool.reuse(otherwiseTag);
      return true;
    }
    otherwiseTagPool.reuse(otherwiseTag);
    return false;
  }

  /**
   * Prints CUSTOM_REPORT_NAME as plain text, the same value the link branch shows.
   */
  private boolean writePlainReportNameValue(JspTag parent, PageContext pageContext)
          throws Throwable {
    pageContext.getOut();
    OutTag outTag = (OutTag) outTagPool.get(OutTag.class);
    outTag.setPageContext(pageContext);
    outTag.setParent((Tag) parent);
    outTag.setValue("${rows.CUSTOM_REPORT_NAME}");
    outTag.doStartTag();
    if (outTag.doEndTag() == Tag.SKIP_PAGE) {
      outTagPool.reuse(outTag);
      return true;
    }
    outTagPool.reuse(outTag);
    return false;
  }

  /**
   * Report Group column: Sproperty REPORT_GROUP, width 40, drawn from columnTagPool. Its body is
   * only the row's REPORT_GROUP value, and it follows the same push, pop and SKIP_PAGE rules as
   * the name column.
   */
  private boolean writeReportGroupColumn(JspTag parent, PageContext pageContext)
          throws Throwable {
    JspWriter out = pageContext.getOut();
    ColumnTag columnTag = (ColumnTag) columnTagPool.get(ColumnTag.class);
    columnTag.setPageContext(pageContext);
    columnTag.setParent((Tag) parent);
    columnTag.setSproperty("REPORT_GROUP");
    columnTag.setTitle("Report Group");
    columnTag.setWidth("40");
    int columnEval = columnTag.doStartTag();
    if (columnEval != Tag.SKIP_BODY) {
      if (columnEval != Tag.EVAL_BODY_INCLUDE) {
        out = pageContext.pushBody();
        columnTag.setBodyContent((BodyContent) out);
        columnTag.doInitBody();
      }
      do {
        out.write("\n\t\t\t\t");
        if (writeReportGroupValue(columnTag, pageContext))
          return true;
        out.write("\n        ");
        int evalDoAfterBody = columnTag.doAfterBody();
        if (evalDoAfterBody != BodyTag.EVAL_BODY_AGAIN)
          break;
      } while (true);
      if (columnEval != Tag.EVAL_BODY_INCLUDE) {
        pageContext.popBody();
      }
    }
    if (columnTag.doEndTag() == Tag.SKIP_PAGE) {
      columnTagPool.reuse(columnTag);
      return true;
    }
    columnTagPool.reuse(columnTag);
    return false;
  }

  /**
   * Prints rows.REPORT_GROUP into the column body.
   */
  private boolean writeReportGroupValue(JspTag parent, PageContext pageContext)
          throws Throwable {
    pageContext.getOut();
    OutTag outTag = (OutTag) outTagPool.get(OutTag.class);
    outTag.setPageContext(pageContext);
    outTag.setParent((Tag) parent);
    outTag.setValue("${rows.REPORT_GROUP}");
    outTag.doStartTag();
    if (outTag.doEndTag() == Tag.SKIP_PAGE) {
      outTagPool.reuse(outTag);
      return true;
    }
    outTagPool.reuse(outTag);
    return false;
  }

  /**
   * Created Details column: taken from sortedColumnTagPool and set with Ssort false rather than an
   * Sproperty. It lays out the creation date and the creator in a small nested table.
   */
  private boolean writeCreatedDetailsColumn(JspTag parent, PageContext pageContext)
          throws Throwable {
    JspWriter out = pageContext.getOut();
    // The handler must go back to sortedColumnTagPool, the pool it came from, on both exits below.
    ColumnTag columnTag = (ColumnTag) sortedColumnTagPool.get(ColumnTag.class);
    columnTag.setPageContext(pageContext);
    columnTag.setParent((Tag) parent);
    columnTag.setSsort("false");
    columnTag.setTitle("Created Details");
    columnTag.setWidth("150");
    int columnEval = columnTag.doStartTag();
    if (columnEval != Tag.SKIP_BODY) {
      if (columnEval != Tag.EVAL_BODY_INCLUDE) {
        out = pageContext.pushBody();
        columnTag.setBodyContent((BodyContent) out);
        columnTag.doInitBody();
      }
      do {
        out.write("\t    \t\t\n\t\t\t\t<table cellpadding=\"0\" cellspacing=\"0\" border=\"0\" width=\"100%\" align=\"center\">\n\t\t\t    \t<tr>\n\t\t\t    \t    <td width=\"10%\" ></td>\n\t\t\t    \t\t<td width=\"55%\" nowrap=\"nowrap\">\n\t\t\t    \t\t\t\t<font color=\"#003F82\">Created on : </font>\n\t\t\t    \t\t\t\t<font color=\"#C13A00\">");
        if (writeCreatedDate(columnTag, pageContext))
          return true;
        out.write("</font>\n\t\t\t    \t\t</td>\n\t\t\t    \t\t<td width=\"20%\" nowrap=\"nowrap\">\n\t\t\t    \t\t\t\t<font color=\"#003F82\">&nbsp;By </font>\n\t\t\t    \t\t\t\t<font color=\"#C13A00\">");
        if (writeCreatedBy(columnTag, pageContext))
          return true;
        out.write("</font>\n\t\t\t    \t\t</td>\n\t\t\t    \t\t<td width=\"15%\" ></td>\n\t\t\t\t    </tr>\n\t\t\t\t</table>\n\t\t");
        int evalDoAfterBody = columnTag.doAfterBody();
        if (evalDoAfterBody != BodyTag.EVAL_BODY_AGAIN)
          break;
      } while (true);
      if (columnEval != Tag.EVAL_BODY_INCLUDE) {
        pageContext.popBody();
      }
    }
    if (columnTag.doEndTag() == Tag.SKIP_PAGE) {
      sortedColumnTagPool.reuse(columnTag);
      return true;
    }
    sortedColumnTagPool.reuse(columnTag);
    return false;
  }

  /**
   * Prints rows.CREATED_DATE as the text after the 'Created on :' label.
   */
  private boolean writeCreatedDate(JspTag parent, PageContext pageContext)
          throws Throwable {
    pageContext.getOut();
    OutTag outTag = (OutTag) outTagPool.get(OutTag.class);
    outTag.setPageContext(pageContext);
    outTag.setParent((Tag) parent);
    outTag.setValue("${rows.CREATED_DATE}");
    outTag.doStartTag();
    if (outTag.doEndTag() == Tag.SKIP_PAGE) {
      outTagPool.reuse(outTag);
      return true;
    }
    outTagPool.reuse(outTag);
    return false;
  }

  /**
   * Prints rows.CREATED_BY after the 'By' label.
   */
  private boolean writeCreatedBy(JspTag parent, PageContext pageContext)
          throws Throwable {
    pageContext.getOut();
    OutTag outTag = (OutTag) outTagPool.get(OutTag.class);
    outTag.setPageContext(pageContext);
    outTag.setParent((Tag) parent);
    outTag.setValue("${rows.CREATED_BY}");
    outTag.doStartTag();
    if (outTag.doEndTag() == Tag.SKIP_PAGE) {
      outTagPool.reuse(outTag);
      return true;
    }
    outTagPool.reuse(outTag);
    return false;
  }

  /**
   * Updated Details column: the same Ssort setup as the created column, plus an expander icon and
   * a hidden history div for the row.
   */
  private boolean writeUpdatedDetailsColumn(JspTag parent, PageContext pageContext)
          throws Throwable {
    JspWriter out = pageContext.getOut();
    ColumnTag columnTag = (ColumnTag) sortedColumnTagPool.get(ColumnTag.class);
    columnTag.setPageContext(pageContext);
    columnTag.setParent((Tag) parent);
    columnTag.setSsort("false");
    columnTag.setTitle("Updated Details");
    columnTag.setWidth("150");
    int columnEval = columnTag.doStartTag();
    if (columnEval != Tag.SKIP_BODY) {
      if (columnEval != Tag.EVAL_BODY_INCLUDE) {
        out = pageContext.pushBody();
        columnTag.setBodyContent((BodyContent) out);
        columnTag.doInitBody();
      }
      do {
        // The image id, the getHistory argument and the div id all come from the same
        // CUSTOM_REPORT_ID, because the emitted getHistory looks up historyImg_ and historyDiv_
        // with that id; if they differed, the toggle would find no element.
        out.write("\t\t \t\t\n\t\t\t\t<table cellpadding=\"0\" cellspacing=\"0\" border=\"0\" width=\"100%\" align=\"center\">\n\t\t\t    \t<tr>\n\t\t\t    \t\t<td width=\"5%\"  align=\"right\">\n\t\t\t    \t\t\t<img id=\"historyImg_");
        if (writeHistoryImageId(columnTag, pageContext))
          return true;
        out.write("\" border=\"0\" src=\"images/plus.gif\" align=\"absmiddle\" hspace=\"5\" onclick=\"javascript:getHistory('");
        if (writeHistoryReportId(columnTag, pageContext))
          return true;
        out.write("')\">\n\t\t\t    \t\t</td>\n\t\t\t    \t\t<td width=\"55%\" nowrap=\"nowrap\">\n\t\t\t    \t\t\t\t<font color=\"#003F82\">Last Updated on : </font>\n\t\t\t    \t\t\t\t<font color=\"#C13A00\">");
        if (writeUpdatedDate(columnTag, pageContext))
          return true;
        out.write("</font>\n\t\t\t    \t\t</td>\n\t\t\t    \t\t<td width=\"20%\" nowrap=\"nowrap\">\n\t\t\t    \t\t\t\t<font color=\"#003F82\">&nbsp;By </font>\n\t\t\t    \t\t\t\t<font color=\"#C13A00\">");
        if (writeUpdatedBy(columnTag, pageContext))
          return true;
        out.write("</font>\n\t\t\t    \t\t</td>\n\t\t\t    \t\t<td width=\"20%\" ></td>\n\t\t\t\t    </tr>\n\t\t\t\t    <tr>\n\t\t\t\t\t    <td class=\"fontblackBold\" colspan=\"4\">\n\t\t\t\t\t       <div id=\"historyDiv_");
        if (writeHistoryDivId(columnTag, pageContext))
          return true;
        // The div starts with display:none, which is the state getHistory tests to decide whether
        // to open the panel and fetch its history.
        out.write("\" style=\"display:none;width:100%; border-width: 2px;  border-style: groove; border-color: #003F82;\"></div>\n\t\t\t\t\t    </td>\n\t\t  \t\t\t</tr>\n\t\t\t\t</table>\n\t\t");
        int evalDoAfterBody = columnTag.doAfterBody();
        if (evalDoAfterBody != BodyTag.EVAL_BODY_AGAIN)
          break;
      } while (true);
      if (columnEval != Tag.EVAL_BODY_INCLUDE) {
        pageContext.popBody();
      }
    }
    if (columnTag.doEndTag() == Tag.SKIP_PAGE) {
      sortedColumnTagPool.reuse(columnTag);
      return true;
    }
    sortedColumnTagPool.reuse(columnTag);
    return false;
  }

  /**
   * Prints the report id that completes the historyImg_ element id.
   */
  private boolean writeHistoryImageId(JspTag parent, PageContext pageContext)
          throws Throwable {
    pageContext.getOut();
    OutTag outTag = (OutTag) outTagPool.get(OutTag.class);
    outTag.setPageContext(pageContext);
    outTag.setParent((Tag) parent);
    outTag.setValue("${rows.CUSTOM_REPORT_ID}");
    outTag.doStartTag();
    if (outTag.doEndTag() == Tag.SKIP_PAGE) {
      outTagPool.reuse(outTag);
      return true;
    }
    outTagPool.reuse(outTag);
    return false;
  }

  /**
   * Prints the report id passed to getHistory; it sits inside single quotes in the onclick
   * handler.
   */
  private boolean writeHistoryReportId(JspTag parent, PageContext pageContext)
          throws Throwable {
    pageContext.getOut();
    OutTag outTag = (OutTag) outTagPool.get(OutTag.class);
    outTag.setPageContext(pageContext);
    outTag.setParent((Tag) parent);
    outTag.setValue("${rows.CUSTOM_REPORT_ID}");
    outTag.doStartTag();
    if (outTag.doEndTag() == Tag.SKIP_PAGE) {
      outTagPool.reuse(outTag);
      return true;
    }
    outTagPool.reuse(outTag);
    return false;
  }

  /**
   * Prints rows.UPDATED_DATE after the 'Last Updated on :' label.
   */
  private boolean writeUpdatedDate(JspTag parent, PageContext pageContext)
          throws Throwable {
    pageContext.getOut();
    OutTag outTag = (OutTag) outTagPool.get(OutTag.class);
    outTag.setPageContext(pageContext);
    outTag.setParent((Tag) parent);
    outTag.setValue("${rows.UPDATED_DATE}");
    outTag.doStartTag();
    if (outTag.doEndTag() == Tag.SKIP_PAGE) {
      outTagPool.reuse(outTag);
      return true;
    }
    outTagPool.reuse(outTag);
    return false;
  }

  /**
   * Prints rows.UPDATED_BY after the 'By' label.
   */
  private boolean writeUpdatedBy(JspTag parent, PageContext pageContext)
          throws Throwable {
    pageContext.getOut();
    OutTag outTag = (OutTag) outTagPool.get(OutTag.class);
    outTag.setPageContext(pageContext);
    outTag.setParent((Tag) parent);
    outTag.setValue("${rows.UPDATED_BY}");
    outTag.doStartTag();
    if (outTag.doEndTag() == Tag.SKIP_PAGE) {
      outTagPool.reuse(outTag);
      return true;
    }
    outTagPool.reuse(outTag);
    return false;
  }

  /**
   * Prints the report id that completes historyDiv_, the element that responseHandling fills with
   * history tables.
   */
  private boolean writeHistoryDivId(JspTag parent, PageContext pageContext)
          throws Throwable {
    pageContext.getOut();
    OutTag outTag = (OutTag) outTagPool.get(OutTag.class);
    outTag.setPageContext(pageContext);
    outTag.setParent((Tag) parent);
    outTag.setValue("${rows.CUSTOM_REPORT_ID}");
    outTag.doStartTag();
    if (outTag.doEndTag() == Tag.SKIP_PAGE) {
      outTagPool.reuse(outTag);
      return true;
    }
    outTagPool.reuse(outTag);
    return false;
  }

  /**
   * Status column: Sproperty STATUS, width 25, drawn from columnTagPool; its body is the status
   * choose block.
   */
  private boolean writeStatusColumn(JspTag parent, PageContext pageContext)
          throws Throwable {
    JspWriter out = pageContext.getOut();
    ColumnTag columnTag = (ColumnTag) columnTagPool.get(ColumnTag.class);
    columnTag.setPageContext(pageContext);
    columnTag.setParent((Tag) parent);
    columnTag.setSproperty("STATUS");
    columnTag.setTitle("Status");
    columnTag.setWidth("25");
    int columnEval = columnTag.doStartTag();
    if (columnEval != Tag.SKIP_BODY) {
      if (columnEval != Tag.EVAL_BODY_INCLUDE) {
        out = pageContext.pushBody();
        columnTag.setBodyContent((BodyContent) out);
        columnTag.doInitBody();
      }
      do {
        out.write("\n        \t");
        if (writeStatusChoose(columnTag, pageContext))
          return true;
        out.write("\n        ");
        int evalDoAfterBody = columnTag.doAfterBody();
        if (evalDoAfterBody != BodyTag.EVAL_BODY_AGAIN)
          break;
      } while (true);
      if (columnEval != Tag.EVAL_BODY_INCLUDE) {
        pageContext.popBody();
      }
    }
    if (columnTag.doEndTag() == Tag.SKIP_PAGE) {
      columnTagPool.reuse(columnTag);
      return true;
    }
    columnTagPool.reuse(columnTag);
    return false;
  }

  /**
   * Chooses between the texts ACTIVE and DELETED; the when branch comes first, so the otherwise
   * branch runs only for rows whose STATUS is not '1'.
   */
  private boolean writeStatusChoose(JspTag parent, PageContext pageContext)
          throws Throwable {
    JspWriter out = pageContext.getOut();
    ChooseTag chooseTag = (ChooseTag) chooseTagPool.get(ChooseTag.class);
    chooseTag.setPageContext(pageContext);
    chooseTag.setParent((Tag) parent);
    int chooseEval = chooseTag.doStartTag();
    if (chooseEval != Tag.SKIP_BODY) {
      do {
        out.write("       \t\t\n       \t\t\t\t");
        if (writeActiveStatus(chooseTag, pageContext))
          return true;
        out.write("       \t\t\t\t\n       \t\t\t\t");
        if (writeDeletedStatus(chooseTag, pageContext))
          return true;
        out.write("\n       \t\t");
        int evalDoAfterBody = chooseTag.doAfterBody();
        if (evalDoAfterBody != BodyTag.EVAL_BODY_AGAIN)
          break;
      } while (true);
    }
    if (chooseTag.doEndTag() == Tag.SKIP_PAGE) {
      chooseTagPool.reuse(chooseTag);
      return true;
    }
    chooseTagPool.reuse(chooseTag);
    return false;
  }

  /**
   * Writes ACTIVE when rows.STATUS equals '1'. EL coerces both sides for ==, so a numeric STATUS
   * of 1 also matches, while a null STATUS compares false.
   */
  private boolean writeActiveStatus(JspTag parent, PageContext pageContext)
          throws Throwable {
    JspWriter out = pageContext.getOut();
    WhenTag whenTag = (WhenTag) whenTagPool.get(WhenTag.class);
    whenTag.setPageContext(pageContext);
    whenTag.setParent((Tag) parent);
    whenTag.setTest("${rows.STATUS == '1'}");
    int whenEval = whenTag.doStartTag();
    if (whenEval != Tag.SKIP_BODY) {
      do {
        out.write("ACTIVE");
        int evalDoAfterBody = whenTag.doAfterBody();
        if (evalDoAfterBody != BodyTag.EVAL_BODY_AGAIN)
          break;
      } while (true);
    }
    if (whenTag.doEndTag() == Tag.SKIP_PAGE) {
      whenTagPool.reuse(whenTag);
      return true;
    }
    whenTagPool.reuse(whenTag);
    return false;
  }

  /**
   * Writes DELETED for every row whose STATUS does not equal '1', including a row with no STATUS
   * at all.
   */
  private boolean writeDeletedStatus(JspTag parent, PageContext pageContext)
          throws Throwable {
    JspWriter out = pageContext.getOut();
    OtherwiseTag otherwiseTag = (OtherwiseTag) otherwiseTagPool.get(OtherwiseTag.class);
    otherwiseTag.setPageContext(pageContext);
    otherwiseTag.setParent((Tag) parent);
    int otherwiseEval = otherwiseTag.doStartTag();
    if (otherwiseEval != Tag.SKIP_BODY) {
      do {
        out.write("DELETED");
        int evalDoAfterBody = otherwiseTag.doAfterBody();
        if (evalDoAfterBody != BodyTag.EVAL_BODY_AGAIN)
          break;
      } while (true);
    }
    if (otherwiseTag.doEndTag() == Tag.SKIP_PAGE) {
      otherwiseTagPool.reuse(otherwiseTag);
      return true;
    }
    otherwiseTagPool.reuse(otherwiseTag);
    return false;
  }
}
