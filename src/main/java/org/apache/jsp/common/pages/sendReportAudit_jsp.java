/*
 * Renders an HTML audit report of sent emails: shared stylesheet and script includes, a date-range
 * filter form, optional search and navigation controls, and a table with one row per audited
 * email. The service method runs a Struts form tag that wraps a table tag, and the table tag
 * iterates the rows found under requestScope.results.rows. For each row it calls five column
 * helpers, and these call small helpers that each write one EL value through a JSTL out tag. Every
 * tag handler is borrowed from one of seven pools that _jspInit creates and _jspDestroy releases.
 * Every helper returns true when a tag asks to skip the rest of the page, so the caller returns at
 * once. Embedded JavaScript expands a row's sender or message details, which it fetches by AJAX
 * from sendReportAudit.do into hidden divs keyed by the row's transaction id.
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
import javax.servlet.jsp.tagext.JspTag;
import javax.servlet.jsp.tagext.Tag;

import org.apache.jasper.runtime.HttpJspBase;
import org.apache.jasper.runtime.JspSourceDependent;
import org.apache.jasper.runtime.TagHandlerPool;
import org.apache.struts.taglib.html.FormTag;
import org.apache.struts.taglib.html.RewriteTag;
import org.apache.taglibs.standard.tag.el.core.OutTag;

public final class sendReportAudit_jsp extends HttpJspBase
 implements JspSourceDependent {

    /**
     * Paths of the fragments this page includes, reported through JspSourceDependent so the
     * container can tell when an included fragment has changed.
     */
    private static List dependants;

    static {
        dependants = new ArrayList(1);
        dependants.add("/common/pages/jspf/common_include.jspf");
    }

    /**
     * Returns the shared static list itself, not a copy, so callers must not modify it.
     */
    public final Object getDependants() {
        return dependants;
    }

    /**
     * Each pool hands out handlers for one tag and attribute combination. Both columnPropertyPool
     * and columnSortPool hand out ColumnTag: the first serves columns bound to a row property, the
     * second serves unsortable columns with custom bodies.
     */
    private TagHandlerPool rewritePagePool;
    private TagHandlerPool formActionPool;
    private TagHandlerPool navigationFormNamePool;
    private TagHandlerPool tablePool;
    private TagHandlerPool columnPropertyPool;
    private TagHandlerPool outValuePool;
    private TagHandlerPool columnSortPool;

    /**
     * Must run before _jspService, because every render path dereferences these pools without a
     * null check.
     */
    public final void _jspInit() {
        rewritePagePool = TagHandlerPool.getTagHandlerPool(getServletConfig());
        formActionPool = TagHandlerPool.getTagHandlerPool(getServletConfig());
        navigationFormNamePool = TagHandlerPool.getTagHandlerPool(getServletConfig());
        tablePool = TagHandlerPool.getTagHandlerPool(getServletConfig());
        columnPropertyPool = TagHandlerPool.getTagHandlerPool(getServletConfig());
        outValuePool = TagHandlerPool.getTagHandlerPool(getServletConfig());
        columnSortPool = TagHandlerPool.getTagHandlerPool(getServletConfig());
    }

    /**
     * Releases every pooled handler; after this call no request may use the pools.
     */
    public final void _jspDestroy() {
        rewritePagePool.release();
        formActionPool.release();
        navigationFormNamePool.release();
        tablePool.release();
        columnPropertyPool.release();
        outValuePool.release();
        columnSortPool.release();
    }

    /**
     * Writes the page top to bottom: head includes, theme stylesheet, client scripts, then the
     * form with the filter, search, navigation and data table. Any tag that answers SKIP_PAGE ends
     * the method early, and the finally block still releases the page context.
     */
    public final void _jspService(HttpServletRequest request, HttpServletResponse response)
        throws IOException, ServletException {

        JspFactory factory = null;
        PageContext pageContext = null;
        JspWriter out = null;
        JspWriter baseOut = null;


        try {
            factory = JspFactory.getDefaultFactory();
            response.setContentType("text/html");
            // The arguments name errorpage.jsp as the error page, request a session, set an
            // 8192-character buffer and turn on autoflush, so handlePageException in the catch
            // block sends failures to that page.
            pageContext = factory.getPageContext(this, request, response, "/common/pages/errorpage.jsp", true, 8192, true);
            // The results of these three lookups are discarded; only the writer obtained next is
            // used.
            pageContext.getServletContext();
            pageContext.getServletConfig();
            pageContext.getSession();
            out = pageContext.getOut();
            baseOut = out;



      out.write('\n');
      out.write('\n');
      out.write("\n\n\n\n\n\n\n\n\n\n<link type=\"text/css\" rel=\"stylesheet\" href=\"css/ajax.css\" />\n");
 // The request attribute acts as a once-per-request guard, so the shared AJAX scripts are written
 // only once even when several included pages in the same request reach this point.
 if (request.getAttribute("hq_ajaxtags.js") == null)
{
      out.write("\n<script type=\"text/javascript\" src=\"js/popup.js\"></script>\n<script type=\"text/javascript\" src=\"common_web/js/prototype.js\"></script>\n<script type=\"text/javascript\" src=\"common_web/js/ajaxtags.js\"></script>\n");

// Set only after the scripts have been written, so later checks in the same request skip them.
request.setAttribute("hq_ajaxtags.js", "1");

      out.write('\n');
 } 
 
// The same guard applies to the theme stylesheet. The theme comes from the session and is matched
// without regard to case: "cp" selects the CP branch, and a missing theme falls to the default
// style.css because equalsIgnoreCase(null) returns false.
if(request.getAttribute("hq_style.css") == null)
{
	String theme = (String)request.getSession().getAttribute("theme");
	if("W".equalsIgnoreCase(theme))
	{  
      out.write("\n                <link href=\"css/aqua/portalStyle.css\" rel=\"stylesheet\" type=\"text/css\">\n");
} 
	else if("CP".equalsIgnoreCase(theme))
	{  
      out.write("\n                <link href=\"");
      // The CP branch writes its href through a Struts rewrite tag, which makes the path
      // context-relative. If the tag answers SKIP_PAGE, the page stops here with the link element
      // left unclosed.
      if (rewriteStyleForCpTheme(pageContext))
        return;
      out.write("\" rel=\"stylesheet\" type=\"text/css\">\n");
} 
	else if("EP".equalsIgnoreCase(theme))
	{  
      out.write("\n                <link href=\"");
      // Rewrites the same portalStyle.css path as the CP branch.
      if (rewriteStyleForEpTheme(pageContext))
        return;
      out.write("\" rel=\"stylesheet\" type=\"text/css\">\n");
} 
	else 
	{
      out.write("\n<link href=\"css/aqua/style.css\" rel=\"stylesheet\" type=\"text/css\">\n    ");
} 
// Marks the stylesheet as written for the rest of this request.
request.setAttribute("hq_style.css", "1");
}
      out.write("\n<link href=\"common_web/css/report-config.css\" rel=\"stylesheet\" type=\"text/css\">\n");

	boolean printerFriendly = false;
	
	// Any PRINTER_FRIENDLY parameter enables printer-friendly mode, even one with an empty value.
	// In that mode the search box and the navigation bar are not written.
	if(request.getParameter("PRINTER_FRIENDLY") != null)
	{
		printerFriendly = true;
	}

      out.write('\n');
      // getDetails keeps the clicked type in the global reqType. It toggles the div named
      // type_transId and swaps its plus and minus image. When no details table exists yet, it
      // schedules dummy_sleep one second later. Because reqType is global, the most recent click
      // decides how any later response is parsed.
      out.write("\n\n<link href=\"css/aqua/style.css\" rel=\"stylesheet\" type=\"text/css\">\n<script type=\"text/javascript\" src=\"common_web/js/ajax_init.js\"></script>\n<script language=\"JavaScript1.2\" src=\"js/calendar.js\"></script>\n<script language=\"JavaScript1.2\" src=\"js/calendar-en.js\"></script>\n<script language=\"JavaScript1.2\" src=\"js/calendar-setup.js\"></script>\n<script language=\"JavaScript1.2\" src=\"common_web/js/RenneroLayer.js\"></script>\n<script>sortEnable=false</script>\n\n<style type=\"text/css\">\n<!--\n\tbody {\n\t\tmargin-left: 0px;\n\t\tmargin-top: 0px;\n\t\tmargin-right: 0px;\n\t\tmargin-bottom: 0px;\n\t}\n-->\n</style>\n\n<script type=\"text/javascript\">\nvar reqType = '';\nfunction getDetails(transId, type){\n   reqType = type;\n   \n   var divid = document.getElementById(reqType + '_' + transId);\n   var dis = divid.style.display;\n   var imgs = document.getElementById(reqType + 'Img_' + transId);\n\t\n   if(dis == \"none\"){\n\t   divid.style.display=\"block\";\n\t   imgs.src=\"images/minus.gif\";\n\t   var t = document.getElementById(reqType + \"Details_\"+transId);\n\t\n\t   if(t == null || t.length<0){\n\t\t  self.setTimeout('dummy_sleep(' +transId + ')', 1000)  ;\n\t   }\n\t   \n   }else{\n\t  imgs.src=\"images/plus.gif\";\n\t  divid.style.display=\"none\";\n   }\n}\n\n/*\nfunction getUserDetails(transId){\n");
      out.write("   var divid = document.getElementById('sender_' + transId);\n   var dis = divid.style.display;\n   var imgs = document.getElementById('senderImg_' + transId);\n\t\n   if(dis == \"none\"){\n\t   divid.style.display=\"block\";\n\t   imgs.src=\"images/minus.gif\";\n\t   var t = document.getElementById(\"senderDetails_\"+transId);\n\t\n\t   if(t == null || t.length<0){\n\t\t  self.setTimeout('dummy_sleep('+transId + ')',1000)  ;\n\t   }\n\t   \n   }else{\n\t  imgs.src=\"images/plus.gif\";\n\t  divid.style.display=\"none\";\n   }\n}\n*/\n\nfunction dummy_sleep(transId){\n    var url = \"\";\n    if(reqType == 'sender'){\n    \turl = \"");
      // The context path makes the AJAX URL point into this web application. Sender rows request
      // actionType=getUserDetails and message rows request getMailDetails.
      out.print(request.getContextPath());
      out.write("/sendReportAudit.do?actionType=getUserDetails&transId=\"+transId;    \t\n    }else if(reqType == 'message'){\n    \turl = \"");
      out.print(request.getContextPath());
      // responseHandling reads each details node under the first list element and appends its
      // table to str. str is not reset between nodes, so when a response holds several details
      // nodes, each later div also receives the tables built before it.
      out.write("/sendReportAudit.do?actionType=getMailDetails&transId=\"+transId;\n    }\n    \n    var ajax_obj = new AJAXInteraction(url, responseHandling, '');\n\tajax_obj.doGet();\n}\n\n/*\nfunction dummy_sleep(transId){\n    var url = \"request.getContextPath()%>/sendReportAudit.do?actionType=getUserDetails&transId=\"+transId;\n    var ajax_obj = new AJAXInteraction(url, responseHandling, '');\n\tajax_obj.doGet();\n}*/\n\nfunction responseHandling(ajax_array) {\n    var xmlDocument = ajax_array['xml'];\n\n    var node0 = xmlDocument.getElementsByTagName('list');\n    var node1 = node0[0].getElementsByTagName('details');\n\tvar v_node = xmlDocument.nodelist;\n\tvar count = '0';\n\tstr = \"\";\n    \n     if(reqType == 'sender'){\n\t    for(var x=0; x<node1.length; x++){\n\t       var transId = node1[x].getElementsByTagName('transid').item(0).firstChild.data;\n\t\t   var fromId = node1[x].getElementsByTagName('fromid').item(0).firstChild.data;\n\t\t   var server = node1[x].getElementsByTagName('server').item(0).firstChild.data;\n\t\t   var maindiv = document.getElementById('sender_'+transId);\n");
      out.write("\t\t   \n\t\t   //SET OPTIONS\n\t\t   str = str + '<table cellpadding=\"0\" width=\"100%\" cellspacing=\"0\" class=\"mar\" name=\"senderDetails_' + transId + '\" id=\"senderDetails_' + transId + '\">';\n\t\t   str = str + '<tr><td class=\"fontblackBold\" width=\"15%\" align=\"left\" nowrap=\"nowrap\"><font color=\"#C13A00\">From Id</td><td width=\"5%\" align=\"center\">:</td><td class=\"fontblackBold\" width=\"80%\" align=\"left\" nowrap=\"nowrap\"><font color=\"#003F82\"><b>' + fromId.escapeHTML() + '</b></font></td></tr>';\n\t\t   str = str + '<tr><td class=\"fontblackBold\" width=\"15%\" align=\"left\" nowrap=\"nowrap\"><font color=\"#C13A00\">Server</td><td width=\"5%\" align=\"center\">:</td><td class=\"fontblackBold\" width=\"80%\" align=\"left\" nowrap=\"nowrap\"><font color=\"#003F82\"><b>' + server.escapeHTML() + '</b></font></td></tr>';\t  \n\t\t   str = str + '</table>';\n\t\t   maindiv.innerHTML = str;\n\t    }\n    }else if(reqType == 'message'){\n    \tfor(var x=0; x<node1.length; x++){\n\t       var transId = node1[x].getElementsByTagName('transid').item(0).firstChild.data;\n\t\t   var message = node1[x].getElementsByTagName('message').item(0).firstChild.data;\n");
      // openPopUpWindow centres the popup on the parent screen. For example, a width of 900 on a
      // 1920-pixel screen gives left = 960 - 450 = 510.
      out.write("\t\t   var maindiv = document.getElementById('message_'+transId);\n\t\t   \n\t\t   //SET OPTIONS\n\t\t   str = str + '<table cellpadding=\"0\" width=\"100%\" cellspacing=\"2\" class=\"mar\" name=\"messageDetails_' + transId + '\" id=\"messageDetails_' + transId + '\">';\n\t\t   str = str + '<tr><td class=\"fontblackBold\" align=\"left\"><font color=\"#C13A00\">Message : </td><td></td></tr>';\n\t\t   str = str + '<tr><td class=\"fontblackBold\"  colspan=\"2\" style=\"padding-left: 10px\"><font color=\"#003F82\"><b>' + message.escapeHTML() + '</b></font></td></tr>';\t  \n\t\t   str = str + '</table>';\t\t   \n\t\t   maindiv.innerHTML = str;\n\t    }\n    }\n}\n\nfunction openPopUpWindow(url, w, h) {\n  var left = (window.parent.screen.width/2)-(w/2);\n  var top = (window.parent.screen.height/2)-(h/2);\n  popUp_parm(url, w, h, left, top);\n} \n</script>\n\n");

	// These request attributes fill the filter: the two date values go into hidden inputs, and the
	// two display values go into visible spans. A missing attribute prints as the text null,
	// because JspWriter.print writes null that way.
	String fromDate =   (String)request.getAttribute("fromdate");
	String toDate	=  (String)request.getAttribute("todate");
    String fromDateDisplay =(String)request.getAttribute("fromdate_display");
    String toDateDisplay =  (String)request.getAttribute("todate_display");

      out.write('\n');
      out.write('\n');
    // Outermost tag of the body. Its parent is null, and it posts to the /sendReportAudit action.
    // Its body loop repeats for as long as doAfterBody returns EVAL_BODY_AGAIN.
    FormTag form = (FormTag) formActionPool.get(FormTag.class);
    form.setPageContext(pageContext);
    form.setParent(null);
    form.setAction("/sendReportAudit");
    int evalForm = form.doStartTag();
    if (evalForm != Tag.SKIP_BODY) {
      do {
        out.write("\n\n<table  border=\"0\" cellspacing=\"3\" cellpadding=\"0\">\n\t<tr>\n\t\t<td class=\"fontBlackBold\"  align=\"center\">&nbsp;&nbsp;Email Sent &nbsp;</td>\n\t\t<td class=\"fontBlackBold\" align=\"right\"><font color=\"#153B61\">");
        out.write("From :</font></td>\n\t\t<td valign=\"middle\">\n\t\t\t\t<span id=\"fromdate_display\" style=\"width: 80px;\" class=\"formStyleTextarea\" name=\"fromdate_display\">");
        out.print(fromDateDisplay);
        // The calendar script writes the chosen date into this hidden input as %Y-%m-%d and into
        // the display span as %d/%m/%Y. For example, 5 March 2024 is stored as 2024-03-05 and
        // shown as 05/03/2024.
        out.write("</span>\n\t\t\t\t<img src=\"images/date_time.gif\" title=\"From Date\" class=\"imagecur\" id=\"onceDateIcon\" height=\"16\" width=\"16\" align=\"absmiddle\" border=\"0\"> \n\t\t\t\t<input name=\"fromdate\" id=\"fromdate\" value=\"");
        out.print(fromDate);
        out.write("\" readonly=\"readonly\" type=\"hidden\">\n\t\t        <script type=\"text/javascript\">\n\t\t        \t    Calendar.setup({\n\t\t\t\t\t\t\tinputField\t\t:    \"fromdate\",  \n\t\t\t\t\t\t\tdisplayArea\t:    \"fromdate_display\", \n\t\t\t\t\t\t\tifFormat       \t:    \"%Y-%m-%d\", \n\t\t\t\t\t\t\tdaFormat       :    \"%d/%m/%Y\", \n\t\t\t\t\t\t\tbutton         \t:    \"onceDateIcon\", \n\t\t\t\t\t\t\talign          \t\t:    \"Bl\",   \n\t\t\t\t\t\t\tsingleClick    \t:    true \n\t\t\t\t\t\t});\n\t\t        </script>\n          </td>\n\t\t  <td class=\"fontBlackBold\" align=\"left\"><font color=\"#153B61\">");
        out.write("To :</font></td>\n\t\t  <td valign=\"middle\">\n\t\t  \t\t<span id=\"todate_display\" style=\"width: 80px;\" class=\"formStyleTextarea\" name=\"todate_display\">");
        out.print(toDateDisplay);
        out.write("</span>\n\t\t\t\t<img src=\"images/date_time.gif\" title=\"To Date\" class=\"imagecur\" id=\"twiceDateIcon\" height=\"16\" width=\"16\" align=\"absmiddle\" border=\"0\"> \n\t\t\t\t<input name=\"todate\" id=\"todate\" value=\"");
        out.print(toDate);
        out.write("\" readonly=\"readonly\" type=\"hidden\">\n\t            <script type=\"text/javascript\">\n                       Calendar.setup({\n\t\t\t\t\t\t\tinputField\t\t:    \"todate\",  \n\t\t\t\t\t\t\tdisplayArea\t:    \"todate_display\", \n\t\t\t\t\t\t\tifFormat       \t:    \"%Y-%m-%d\", \n\t\t\t\t\t\t\tdaFormat       :    \"%d/%m/%Y\", \n\t\t\t\t\t\t\tbutton         \t:    \"twiceDateIcon\", \n\t\t\t\t\t\t\talign          \t\t:    \"Bl\",   \n\t\t\t\t\t\t\tsingleClick    \t:    true \n\t\t\t\t\t\t});\n\t            </script>\n\t      </td>\n\t\t  <td>");
        WebUtil.generateFilterGoButton(out, request);
        out.write("</td>\n\t</tr>\n</table>\n\n<br/>\n\n<table>\n\t<tr>\n\t\t<td>\n\t\t\t");

			if(! printerFriendly)
			{
      // Each search field is a triple of column key, label and a third code, passed through
      // unchanged; all four use "A".
      WebUtil.generateSearch(out, request,new String[][]{{"EMAIL_SENT_BY", "Send By", "A"},{"EMAIL_FROM", "From Mail Id", "A"},{"EMAIL_TO", "To Mail Id", "A"},{"EMAIL_STATUS", "Status", "A"}});

			}
			
      out.write("\n\t\t</td>\n\t</tr>\n</table>\n\n");

	if(! printerFriendly)
	{
      out.write("\n          ");
      // The navigation tag is nested in the form. If it answers SKIP_PAGE, the page stops before
      // the table is written.
      if (renderNavigation(form, pageContext))
        return;
      out.write('\n');
      out.write(' ');

	}

      out.write("\n \n\t");
      //  dtag:table
      TableTag table = (TableTag) tablePool.get(TableTag.class);
      table.setPageContext(pageContext);
      table.setParent(form);
      table.setName(new String("requestScope.results.rows"));
      table.setUid("rows");
      table.setWidth("100%");
      table.setClass("emailReport");
      int evalTable = table.doStartTag();
      if (evalTable != Tag.SKIP_BODY) {
        // When the table asks for a buffered body, out is switched to a pushed BodyContent, so the
        // column output is captured by the tag. The matching popBody after the loop restores the
        // enclosing writer.
        if (evalTable != Tag.EVAL_BODY_INCLUDE) {
          out = pageContext.pushBody();
          table.setBodyContent((BodyContent) out);
          table.doInitBody();
        }
        // The results of these lookups are discarded; they have no effect on the output.
        pageContext.findAttribute("rows");
        pageContext.findAttribute("rows_rowNum");
        // Each pass renders the five columns for the current row in fixed order: date, sender,
        // receivers, message and attachment.
        do {
          out.write("\n\t\t        \n        ");
          // An early return here leaves the table handler out of its pool and the body stack still
          // pushed; the finally block still releases the page context.
          if (renderDateColumn(table, pageContext))
            return;
          out.write("\n        \n        ");
          if (renderSenderColumn(table, pageContext))
            return;
          out.write("\n\t\t\n\t\t ");
          if (renderReceiverColumn(table, pageContext))
            return;
          out.write("\n        \n        ");
          if (renderMessageColumn(table, pageContext))
            return;
          out.write("\n\t\t\n\t\t");
          if (renderAttachmentColumn(table, pageContext))
            return;
          out.write("\n        \n\t");
          // The loop ends on any result other than EVAL_BODY_AGAIN, so the table tag alone decides
          // how many rows are rendered.
          int evalDoAfterBody = table.doAfterBody();
          pageContext.findAttribute("rows");
          pageContext.findAttribute("rows_rowNum");
          if (evalDoAfterBody != javax.servlet.jsp.tagext.BodyTag.EVAL_BODY_AGAIN)
            break;
        } while (true);
        if (evalTable != Tag.EVAL_BODY_INCLUDE)
          out = pageContext.popBody();
      }
      // Returns the table handler to its pool on both paths. On SKIP_PAGE, the rest of the page,
      // including the form's closing output, is skipped.
      if (table.doEndTag() == Tag.SKIP_PAGE) {
        tablePool.reuse(table);
        return;
      }
      tablePool.reuse(table);
      out.write('\n');
      out.write('\t');
      out.write('\n');
      // Lets the form tag repeat its whole body, including filter, search and table, while it
      // answers EVAL_BODY_AGAIN.
      int evalDoAfterBody = form.doAfterBody();
      if (evalDoAfterBody != javax.servlet.jsp.tagext.BodyTag.EVAL_BODY_AGAIN)
        break;
    } while (true);
  }
  // A SKIP_PAGE answer from the form's end tag stops the page after the form handler is returned
  // to its pool.
  if (form.doEndTag() == Tag.SKIP_PAGE) {
    formActionPool.reuse(form);
    return;
  }
  formActionPool.reuse(form);
  out.write('\n');
  out.write('\n');
  } catch (Throwable t) {
    // A SkipPageException is taken as a deliberate stop and is dropped without output. Any other
    // error resets out to the base writer, because a pushed body may still be active. Buffered
    // output is then cleared and the error is passed to the page context, which sends it to the
    // error page.
    if (!(t instanceof SkipPageException)){
      out = baseOut;
      if (out != null && out.getBufferSize() != 0)
        out.clearBuffer();
      if (pageContext != null) pageContext.handlePageException(t);
    }
  } finally {
    // Runs on every exit, including early returns and errors, so each page context obtained is
    // released.
    if (factory != null) factory.releasePageContext(pageContext);
  }
}

  /**
   * Renders the Date column bound to the EMAIL_SENT_DATE property, width 40. Its body writes that
   * value for the current row. Returns true only when a tag asks to skip the page.
   */
  private boolean renderDateColumn(JspTag table, PageContext pageContext)
          throws Throwable {
    JspWriter out = pageContext.getOut();
    //  dtag:column
    ColumnTag column = (ColumnTag) columnPropertyPool.get(ColumnTag.class);
    column.setPageContext(pageContext);
    column.setParent((Tag) table);
    column.setSproperty("EMAIL_SENT_DATE");
    column.setTitle("Date");
    column.setWidth("40");
    int evalColumn = column.doStartTag();
    if (evalColumn != Tag.SKIP_BODY) {
      if (evalColumn != Tag.EVAL_BODY_INCLUDE) {
        // Buffered bodies are written to the local out. The popBody result is ignored because this
        // local writer is not used after the loop.
        out = pageContext.pushBody();
        column.setBodyContent((BodyContent) out);
        column.doInitBody();
      }
      do {
        out.write("\n\t\t\t");
        if (writeSentDate(column, pageContext))
          return true;
        out.write("\n        ");
        int evalDoAfterBody = column.doAfterBody();
        if (evalDoAfterBody != javax.servlet.jsp.tagext.BodyTag.EVAL_BODY_AGAIN)
          break;
      } while (true);
      if (evalColumn != Tag.EVAL_BODY_INCLUDE)
        pageContext.popBody();
    }
    if (column.doEndTag() == Tag.SKIP_PAGE) {
      columnPropertyPool.reuse(column);
      return true;
    }
    columnPropertyPool.reuse(column);
    return false;
  }

  /**
   * Writes the current row's EMAIL_SENT_DATE through c:out, which escapes XML characters by
   * default. Returns true if the out tag answers SKIP_PAGE.
   */
  private boolean writeSentDate(JspTag column, PageContext pageContext)
          throws Throwable {
    // The result is discarded; the out tag writes through the page context it is given.
    pageContext.getOut();
    //  c:out
    OutTag outTag = (OutTag) outValuePool.get(OutTag.class);
    outTag.setPageContext(pageContext);
    outTag.setParent((Tag) column);
    outTag.setValue("${rows.EMAIL_SENT_DATE}");
    outTag.doStartTag();
    if (outTag.doEndTag() == Tag.SKIP_PAGE) {
      outValuePool.reuse(outTag);
      return true;
    }
    outValuePool.reuse(outTag);
    return false;
  }

  /**
   * Renders the unsortable Sender Details column. Its body repeats the row's transaction id three
   * times so the markup matches the ids the script looks up. For transaction id 42 it writes img
   * senderImg_42, getDetails('42', 'sender') and div sender_42.
   */
  private boolean renderSenderColumn(JspTag table, PageContext pageContext)
          throws Throwable {
    JspWriter out = pageContext.getOut();
    //  dtag:column
    ColumnTag column = (ColumnTag) columnSortPool.get(ColumnTag.class);
    column.setPageContext(pageContext);
    column.setParent((Tag) table);
    column.setSsort("false");
    column.setTitle("Sender Details");
    column.setWidth("130");
    int evalColumn = column.doStartTag();
    if (evalColumn != Tag.SKIP_BODY) {
      if (evalColumn != Tag.EVAL_BODY_INCLUDE) {
        out = pageContext.pushBody();
        column.setBodyContent((BodyContent) out);
        column.doInitBody();
      }
      do {
        // The div starts hidden and empty; getDetails shows it, and the AJAX response fills it.
        out.write("\n\t    \t\t<table cellpadding=\"0\" cellspacing=\"0\" border=\"0\" width=\"100%\">\n\t    \t\t\t<tr>\n\t\t\t\t        <td class=\"fontblackBold\" align=\"left\" >\n\t\t\t\t           <img id=\"senderImg_");
        if (writeSenderImageTransId(column, pageContext))
          return true;
        out.write("\" border=\"0\" src=\"images/plus.gif\" align=\"absmiddle\" hspace=\"5\" onclick=\"javascript:getDetails('");
        if (writeSenderToggleTransId(column, pageContext))
          return true;
        out.write("', 'sender')\">\n\t\t\t\t    \t    ");
        if (writeSentBy(column, pageContext))
          return true;
        out.write("\n\t\t\t\t    \t</td>\n\t\t    \t\t</tr>\n\t\t    \t\t<tr>\n\t\t\t\t\t    <td class=\"fontblackBold\" >\n\t\t\t\t\t       <div id=\"sender_");
        if (writeSenderDivTransId(column, pageContext))
          return true;
        out.write("\" style=\"display:none;width:100%;\"></div>\n\t\t\t\t\t    </td>\n\t\t  \t\t\t</tr>\n\t    \t\t</table>\n\t\t");
        int evalDoAfterBody = column.doAfterBody();
        if (evalDoAfterBody != javax.servlet.jsp.tagext.BodyTag.EVAL_BODY_AGAIN)
          break;
      } while (true);
      if (evalColumn != Tag.EVAL_BODY_INCLUDE)
        pageContext.popBody();
    }
    if (column.doEndTag() == Tag.SKIP_PAGE) {
      columnSortPool.reuse(column);
      return true;
    }
    columnSortPool.reuse(column);
    return false;
  }

  /**
   * Supplies the transaction id for the id of the expand image, senderImg_ plus the id.
   */
  private boolean writeSenderImageTransId(JspTag column, PageContext pageContext)
          throws Throwable {
    pageContext.getOut();
    //  c:out
    OutTag outTag = (OutTag) outValuePool.get(OutTag.class);
    outTag.setPageContext(pageContext);
    outTag.setParent((Tag) column);
    outTag.setValue("${rows.EMAIL_TRANS_ID}");
    outTag.doStartTag();
    if (outTag.doEndTag() == Tag.SKIP_PAGE) {
      outValuePool.reuse(outTag);
      return true;
    }
    outValuePool.reuse(outTag);
    return false;
  }

  /**
   * Supplies the transaction id passed as the first argument to getDetails. It must equal the id
   * used in the image and div ids.
   */
  private boolean writeSenderToggleTransId(JspTag column, PageContext pageContext)
          throws Throwable {
    pageContext.getOut();
    //  c:out
    OutTag outTag = (OutTag) outValuePool.get(OutTag.class);
    outTag.setPageContext(pageContext);
    outTag.setParent((Tag) column);
    outTag.setValue("${rows.EMAIL_TRANS_ID}");
    outTag.doStartTag();
    if (outTag.doEndTag() == Tag.SKIP_PAGE) {
      outValuePool.reuse(outTag);
      return true;
    }
    outValuePool.reuse(outTag);
    return false;
  }

  /**
   * Writes the current row's EMAIL_SENT_BY value next to the expand image.
   */
  private boolean writeSentBy(JspTag column, PageContext pageContext)
          throws Throwable {
    pageContext.getOut();
    //  c:out
    OutTag outTag = (OutTag) outValuePool.get(OutTag.class);
    outTag.setPageContext(pageContext);
    outTag.setParent((Tag) column);
    outTag.setValue("${rows.EMAIL_SENT_BY}");
    outTag.doStartTag();
    if (outTag.doEndTag() == Tag.SKIP_PAGE) {
      outValuePool.reuse(outTag);
      return true;
    }
    outValuePool.reuse(outTag);
    return false;
  }

  /**
   * Supplies the transaction id for the sender_ div that receives the fetched sender details.
   */
  private boolean writeSenderDivTransId(JspTag column, PageContext pageContext)
          throws Throwable {
    pageContext.getOut();
    //  c:out
    OutTag outTag = (OutTag) outValuePool.get(OutTag.class);
    outTag.setPageContext(pageContext);
    outTag.setParent((Tag) column);
    outTag.setValue("${rows.EMAIL_TRANS_ID}");
    outTag.doStartTag();
    if (outTag.doEndTag() == Tag.SKIP_PAGE) {
      outValuePool.reuse(outTag);
      return true;
    }
    outValuePool.reuse(outTag);
    return false;
  }

  /**
   * Renders the Receiver(s) column bound to the EMAIL_TO property, width 20. The search field with
   * the same key filters on it.
   */
  private boolean renderReceiverColumn(JspTag table, PageContext pageContext)
          throws Throwable {
    JspWriter out = pageContext.getOut();
    //  dtag:column
    ColumnTag column = (ColumnTag) columnPropertyPool.get(ColumnTag.class);
    column.setPageContext(pageContext);
    column.setParent((Tag) table);
    column.setSproperty("EMAIL_TO");
    column.setTitle("Receiver(s)");
    column.setWidth("20");
    int evalColumn = column.doStartTag();
    if (evalColumn != Tag.SKIP_BODY) {
      if (evalColumn != Tag.EVAL_BODY_INCLUDE) {
        out = pageContext.pushBody();
        column.setBodyContent((BodyContent) out);
        column.doInitBody();
      }
      do {
        out.write("\n\t\t\t");
        if (writeReceiver(column, pageContext))
          return true;
        out.write("\n        ");
        int evalDoAfterBody = column.doAfterBody();
        if (evalDoAfterBody != javax.servlet.jsp.tagext.BodyTag.EVAL_BODY_AGAIN)
          break;
      } while (true);
      if (evalColumn != Tag.EVAL_BODY_INCLUDE)
        pageContext.popBody();
    }
    if (column.doEndTag() == Tag.SKIP_PAGE) {
      columnPropertyPool.reuse(column);
      return true;
    }
    columnPropertyPool.reuse(column);
    return false;
  }

  /**
   * Writes the current row's EMAIL_TO value.
   */
  private boolean writeReceiver(JspTag column, PageContext pageContext)
          throws Throwable {
    pageContext.getOut();
    //  c:out
    OutTag outTag = (OutTag) outValuePool.get(OutTag.class);
    outTag.setPageContext(pageContext);
    outTag.setParent((Tag) column);
    outTag.setValue("${rows.EMAIL_TO}");
    outTag.doStartTag();
    if (outTag.doEndTag() == Tag.SKIP_PAGE) {
      outValuePool.reuse(outTag);
      return true;
    }
    outValuePool.reuse(outTag);
    return false;
  }

  /**
   * Renders the unsortable Message Summary column. It follows the sender column's pattern with the
   * message prefix, so getDetails with type 'message' triggers a getMailDetails request for the
   * row.
   */
  private boolean renderMessageColumn(JspTag table, PageContext pageContext)
          throws Throwable {
    JspWriter out = pageContext.getOut();
    //  dtag:column
    ColumnTag column = (ColumnTag) columnSortPool.get(ColumnTag.class);
    column.setPageContext(pageContext);
    column.setParent((Tag) table);
    column.setSsort("false");
    column.setTitle("Message Summary");
    column.setWidth("150");
    int evalColumn = column.doStartTag();
    if (evalColumn != Tag.SKIP_BODY) {
      if (evalColumn != Tag.EVAL_BODY_INCLUDE) {
        out = pageContext.pushBody();
        column.setBodyContent((BodyContent) out);
        column.doInitBody();
      }
      do {
        out.write("\n\t    \t\t<table cellpadding=\"0\" cellspacing=\"0\" border=\"0\" width=\"100%\">\n\t    \t\t\t<tr>\n\t\t\t\t        <td class=\"fontblackBold\" align=\"left\" nowrap=\"nowrap\">\n\t\t\t\t           <img id=\"messageImg_");
        if (writeMessageImageTransId(column, pageContext))
          return true;
        out.write("\" border=\"0\" src=\"images/plus.gif\" align=\"absmiddle\" hspace=\"5\" onclick=\"javascript:getDetails('");
        if (writeMessageToggleTransId(column, pageContext))
          return true;
        out.write("', 'message')\">\n\t\t\t\t    \t    ");
        if (writeSubject(column, pageContext))
          return true;
        out.write("\n\t\t\t\t    \t</td>\n\t\t    \t\t</tr>\n\t\t    \t\t<tr>\n\t\t\t\t\t    <td class=\"fontblackBold\" >\n\t\t\t\t\t       <div id=\"message_");
        if (writeMessageDivTransId(column, pageContext))
          return true;
        out.write("\" style=\"display:none;width:100%;\"></div>\n\t\t\t\t\t    </td>\n\t\t  \t\t\t</tr>\n\t    \t\t</table>\n\t\t");
        int evalDoAfterBody = column.doAfterBody();
        if (evalDoAfterBody != javax.servlet.jsp.tagext.BodyTag.EVAL_BODY_AGAIN)
          break;
      } while (true);
      if (evalColumn != Tag.EVAL_BODY_INCLUDE)
        pageContext.popBody();
    }
    if (column.doEndTag() == Tag.SKIP_PAGE) {
      columnSortPool.reuse(column);
      return true;
    }
    columnSortPool.reuse(column);
    return false;
  }

  /**
   * Supplies the transaction id for the messageImg_ image id.
   */
  private boolean writeMessageImageTransId(JspTag column, PageContext pageContext)
          throws Throwable {
    pageContext.getOut();
    //  c:out
    OutTag outTag = (OutTag) outValuePool.get(OutTag.class);
    outTag.setPageContext(pageContext);
    outTag.setParent((Tag) column);
    outTag.setValue("${rows.EMAIL_TRANS_ID}");
    outTag.doStartTag();
    if (outTag.doEndTag() == Tag.SKIP_PAGE) {
      outValuePool.reuse(outTag);
      return true;
    }
    outValuePool.reuse(outTag);
    return false;
  }

  /**
   * Supplies the transaction id passed to getDetails with type 'message'.
   */
  private boolean writeMessageToggleTransId(JspTag column, PageContext pageContext)
          throws Throwable {
    pageContext.getOut();
    //  c:out
    OutTag outTag = (OutTag) outValuePool.get(OutTag.class);
    outTag.setPageContext(pageContext);
    outTag.setParent((Tag) column);
    outTag.setValue("${rows.EMAIL_TRANS_ID}");
    outTag.doStartTag();
    if (outTag.doEndTag() == Tag.SKIP_PAGE) {
      outValuePool.reuse(outTag);
      return true;
    }
    outValuePool.reuse(outTag);
    return false;
  }

  /**
   * Writes the row's EMAIL_SUBJECT value as the visible summary.
   */
  private boolean writeSubject(JspTag column, PageContext pageContext)
          throws Throwable {
    pageContext.getOut();
    //  c:out
    OutTag outTag = (OutTag) outValuePool.get(OutTag.class);
    outTag.setPageContext(pageContext);
    outTag.setParent((Tag) column);
    outTag.setValue("${rows.EMAIL_SUBJECT}");
    outTag.doStartTag();
    if (outTag.doEndTag() == Tag.SKIP_PAGE) {
      outValuePool.reuse(outTag);
      return true;
    }
    outValuePool.reuse(outTag);
    return false;
  }

  /**
   * Supplies the transaction id for the message_ div that receives the fetched message text.
   */
  private boolean writeMessageDivTransId(JspTag column, PageContext pageContext)
          throws Throwable {
    pageContext.getOut();
    //  c:out
    OutTag outTag = (OutTag) outValuePool.get(OutTag.class);
    outTag.setPageContext(pageContext);
    outTag.setParent((Tag) column);
    outTag.setValue("${rows.EMAIL_TRANS_ID}");
    outTag.doStartTag();
    if (outTag.doEndTag() == Tag.SKIP_PAGE) {
      outValuePool.reuse(outTag);
      return true;
    }
    outValuePool.reuse(outTag);
    return false;
  }

  /**
   * Renders the unsortable Attached File column. The link opens viewXMLReport.do with xmlName set
   * to the row's snapshot value and type=mail in a 900 by 650 popup. The label is the report name
   * followed by its size in parentheses.
   */
  private boolean renderAttachmentColumn(JspTag table, PageContext pageContext)
          throws Throwable {
    JspWriter out = pageContext.getOut();
    //  dtag:column
    ColumnTag column = (ColumnTag) columnSortPool.get(ColumnTag.class);
    column.setPageContext(pageContext);
    column.setParent((Tag) table);
    column.setSsort("false");
    column.setTitle("Attached File");
    column.setWidth("80");
    int evalColumn = column.doStartTag();
    if (evalColumn != Tag.SKIP_BODY) {
      if (evalColumn != Tag.EVAL_BODY_INCLUDE) {
        out = pageContext.pushBody();
        column.setBodyContent((BodyContent) out);
        column.doInitBody();
      }
      do {
        // The snapshot value is placed inside a JavaScript string within an HTML attribute, so a
        // quote in it would end that string early.
        out.write("\n\t    \t\t<table cellpadding=\"0\" cellspacing=\"0\" border=\"0\" width=\"100%\">\n\t    \t\t\t<tr>\n\t\t\t\t        <td class=\"fontblackBold\" align=\"left\" nowrap=\"nowrap\">\n\t\t\t     \t\t\t<a href=\"javascript:;\" onclick=\"javascript:openPopUpWindow('viewXMLReport.do?xmlName=");
        if (writeSnapShot(column, pageContext))
          return true;
        out.write("&type=mail', '900', '650');\" style=\"cursor: pointer;\">\n\t\t\t\t        \t\t");
        if (writeReportName(column, pageContext))
          return true;
        out.write('(');
        if (writeReportSize(column, pageContext))
          return true;
        out.write(")\n\t\t\t\t        \t</a>\n\t\t\t\t    \t</td>\n\t\t    \t\t</tr>\n\t    \t\t</table>\n\t\t");
        int evalDoAfterBody = column.doAfterBody();
        if (evalDoAfterBody != javax.servlet.jsp.tagext.BodyTag.EVAL_BODY_AGAIN)
          break;
      } while (true);
      if (evalColumn != Tag.EVAL_BODY_INCLUDE)
        pageContext.popBody();
    }
    if (column.doEndTag() == Tag.SKIP_PAGE) {
      columnSortPool.reuse(column);
      return true;
    }
    columnSortPool.reuse(column);
    return false;
  }

  /**
   * Writes the row's EMAIL_SNAP_SHOT value into the popup URL's xmlName parameter.
   */
  private boolean writeSnapShot(JspTag column, PageContext pageContext)
          throws Throwable {
    pageContext.getOut();
    //  c:out
    OutTag outTag = (OutTag) outValuePool.get(OutTag.class);
    outTag.setPageContext(pageContext);
    outTag.setParent((Tag) column);
    outTag.setValue("${rows.EMAIL_SNAP_SHOT}");
    outTag.doStartTag();
    if (outTag.doEndTag() == Tag.SKIP_PAGE) {
      outValuePool.reuse(outTag);
      return true;
    }
    outValuePool.reuse(outTag);
    return false;
  }

  /**
   * Writes the row's EMAIL_REPORT_NAME value as the link text.
   */
  private boolean writeReportName(JspTag column, PageContext pageContext)
          throws Throwable {
    pageContext.getOut();
    //  c:out
    OutTag outTag = (OutTag) outValuePool.get(OutTag.class);
    outTag.setPageContext(pageContext);
    outTag.setParent((Tag) column);
    outTag.setValue("${rows.EMAIL_REPORT_NAME}");
    outTag.doStartTag();
    if (outTag.doEndTag() == Tag.SKIP_PAGE) {
      outValuePool.reuse(outTag);
      return true;
    }
    outValuePool.reuse(outTag);
    return false;
  }

  /**
   * Writes the row's EMAIL_REPORT_SIZE value between the parentheses after the report name.
   */
  private boolean writeReportSize(JspTag column, PageContext pageContext)
          throws Throwable {
    pageContext.getOut();
    //  c:out
    OutTag outTag = (OutTag) outValuePool.get(OutTag.class);
    outTag.setPageContext(pageContext);
    outTag.setParent((Tag) column);
    outTag.setValue("${rows.EMAIL_REPORT_SIZE}");
    outTag.doStartTag();
    if (outTag.doEndTag() == Tag.SKIP_PAGE) {
      outValuePool.reuse(outTag);
      return true;
    }
    outValuePool.reuse(outTag);
    return false;
  }

  /**
   * Writes the context-relative URL of /css/aqua/portalStyle.css for the CP theme's href. The tag
   * has no parent because it lies outside the form.
   */
  private boolean rewriteStyleForCpTheme(PageContext pageContext)
          throws Throwable {
    pageContext.getOut();
    //  html:rewrite
    RewriteTag rewrite = (RewriteTag) rewritePagePool.get(RewriteTag.class);
    rewrite.setPageContext(pageContext);
    rewrite.setParent(null);
    rewrite.setPage("/css/aqua/portalStyle.css");
    rewrite.doStartTag();
    if (rewrite.doEndTag() == Tag.SKIP_PAGE) {
      rewritePagePool.reuse(rewrite);
      return true;
    }
    rewritePagePool.reuse(rewrite);
    return false;
  }

  /**
   * Writes the same stylesheet URL for the EP theme, using the same pool and attributes as the CP
   * helper.
   */
  private boolean rewriteStyleForEpTheme(PageContext pageContext)
          throws Throwable {
    pageContext.getOut();
    //  html:rewrite
    RewriteTag rewrite = (RewriteTag) rewritePagePool.get(RewriteTag.class);
    rewrite.setPageContext(pageContext);
    rewrite.setParent(null);
    rewrite.setPage("/css/aqua/portalStyle.css");
    rewrite.doStartTag();
    if (rewrite.doEndTag() == Tag.SKIP_PAGE) {
      rewritePagePool.reuse(rewrite);
      return true;
    }
    rewritePagePool.reuse(rewrite);
    return false;
  }

  /**
   * Writes the navigation control inside the form with the form name "forms[1]". Returns true if
   * the tag answers SKIP_PAGE.
   */
  private boolean renderNavigation(JspTag form, PageContext pageContext)
          throws Throwable {
    pageContext.getOut();
    //  navigation tag
    NavigationTag navigation = (NavigationTag) navigationFormNamePool.get(NavigationTag.class);
    navigation.setPageContext(pageContext);
    navigation.setParent((Tag) form);
    navigation.setFormName("forms[1]");
    navigation.doStartTag();
    if (navigation.doEndTag() == Tag.SKIP_PAGE) {
      navigationFormNamePool.reuse(navigation);
      return true;
    }
    navigationFormNamePool.reuse(navigation);
    return false;
  }
}
