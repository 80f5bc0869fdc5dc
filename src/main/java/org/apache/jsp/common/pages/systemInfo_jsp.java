/*
 * Renders a system-information page. It first writes shared script and stylesheet includes, once
 * per request and chosen by the session theme. Then, only when
 * CommonAuthUtil.isDebugAllowedForThisIPAddress allows it, it prints JVM, host and database values
 * taken from request attributes, a build date from the "build" message bundle, and a table-space
 * grid drawn by a custom table tag over requestScope.results.rows. Tag handlers come from pools:
 * the pools are built in _jspInit, each handler is borrowed with get and handed back with reuse in
 * _jspService, and the pools are released in _jspDestroy. Any failure is routed to
 * /common/pages/errorpage.jsp.
 */
package org.apache.jsp.common.pages;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.jsp.JspFactory;
import javax.servlet.jsp.JspWriter;
import javax.servlet.jsp.SkipPageException;

/**
 * The container calls _jspInit once, then _jspService once per request, then _jspDestroy once; the
 * pool fields are only valid between the first and the last of these calls.
 */
public final class systemInfo_jsp extends org.apache.jasper.runtime.HttpJspBase
    implements org.apache.jasper.runtime.JspSourceDependent {

  /**
   * Holds the path of the included fragment, so the container can detect when that fragment
   * changes and reload this page.
   */
  private static java.util.List _jspx_dependants;

  static {
    // The capacity of 1 matches the single dependency added on the next line.
    _jspx_dependants = new java.util.ArrayList(1);
    _jspx_dependants.add("/common/pages/jspf/common_include.jspf");
  }

  /**
   * There is one pool per distinct tag-and-attribute combination used on the page; a handler taken
   * from a pool must be returned with reuse once its doEndTag has run.
   */
  private org.apache.jasper.runtime.TagHandlerPool _jspx_tagPool_html_rewrite_page_nobody;
  private org.apache.jasper.runtime.TagHandlerPool _jspx_tagPool_raymedi_message_key;
  private org.apache.jasper.runtime.TagHandlerPool _jspx_tagPool_bean_message_key_bundle_nobody;
  private org.apache.jasper.runtime.TagHandlerPool _jspx_tagPool_dtag_table_uid_name_class;
  private org.apache.jasper.runtime.TagHandlerPool _jspx_tagPool_dtag_columnTag_width_title_property_align;
  private org.apache.jasper.runtime.TagHandlerPool _jspx_tagPool_dtag_columnTag_width_title_property_class;

  /**
   * Returns the shared static list itself, so callers see the same instance every time.
   */
  public final java.lang.Object getDependants() {
    return _jspx_dependants;
  }

  /**
   * Must run before any request is served, because every tag use in _jspService calls get on these
   * fields; a field left unset would throw NullPointerException at its first tag.
   */
  public final void _jspInit() {
    _jspx_tagPool_html_rewrite_page_nobody = org.apache.jasper.runtime.TagHandlerPool.getTagHandlerPool(getServletConfig());
    _jspx_tagPool_raymedi_message_key = org.apache.jasper.runtime.TagHandlerPool.getTagHandlerPool(getServletConfig());
    _jspx_tagPool_bean_message_key_bundle_nobody = org.apache.jasper.runtime.TagHandlerPool.getTagHandlerPool(getServletConfig());
    _jspx_tagPool_dtag_table_uid_name_class = org.apache.jasper.runtime.TagHandlerPool.getTagHandlerPool(getServletConfig());
    _jspx_tagPool_dtag_columnTag_width_title_property_align = org.apache.jasper.runtime.TagHandlerPool.getTagHandlerPool(getServletConfig());
    _jspx_tagPool_dtag_columnTag_width_title_property_class = org.apache.jasper.runtime.TagHandlerPool.getTagHandlerPool(getServletConfig());
  }

  /**
   * Releases pooled handlers at shutdown; no request may use the pools after this.
   */
  public final void _jspDestroy() {
    _jspx_tagPool_html_rewrite_page_nobody.release();
    _jspx_tagPool_raymedi_message_key.release();
    _jspx_tagPool_bean_message_key_bundle_nobody.release();
    _jspx_tagPool_dtag_table_uid_name_class.release();
    _jspx_tagPool_dtag_columnTag_width_title_property_align.release();
    _jspx_tagPool_dtag_columnTag_width_title_property_class.release();
  }

  /**
   * Writes the page top to bottom into a buffered writer. Each custom tag follows the same steps:
   * borrow a handler, set pageContext and parent, set attributes, call doStartTag and doEndTag,
   * then return the handler to its pool. A SKIP_PAGE result from doEndTag stops the page at once.
   */
  public final void _jspService(HttpServletRequest request, HttpServletResponse response)
        throws java.io.IOException, ServletException {

    // These are declared outside the try block so that the catch and finally blocks can test them
    // for null.
    JspFactory _jspxFactory = null;
    javax.servlet.jsp.PageContext pageContext = null;
    JspWriter out = null;
    // Keeps the page-level writer; out may later be swapped for a BodyContent by pushBody, and the
    // catch block restores out from this variable before clearing it.
    JspWriter _jspx_out = null;


    try {
      _jspxFactory = JspFactory.getDefaultFactory();
      response.setContentType("text/html");
      // By the JspFactory signature, the arguments give the error page path, ask for a session,
      // set an 8192-character buffer and turn on autoflush.
      pageContext = _jspxFactory.getPageContext(this, request, response,
			"/common/pages/errorpage.jsp", true, 8192, true);
      pageContext.getServletContext();
      pageContext.getServletConfig();
      pageContext.getSession();
      out = pageContext.getOut();
      _jspx_out = out;


      out.write('\n');
      out.write('\n');
      out.write("\n\n\n\n\n\n\n\n\n\n<link type=\"text/css\" rel=\"stylesheet\" href=\"css/ajax.css\" />\n");

      // A request-attribute flag keeps the script includes from being written twice when the same
      // fragment is reached more than once in one request: the first pass sees null, writes the
      // tags and sets "1", and any later pass sees "1" and skips them.
      if(request.getAttribute("hq_ajaxtags.js") == null){

      out.write("\n<script type=\"text/javascript\" src=\"js/popup.js\"></script>\n<script type=\"text/javascript\" src=\"common_web/js/prototype.js\"></script>\n<script type=\"text/javascript\" src=\"common_web/js/ajaxtags.js\"></script>\n");
      request.setAttribute("hq_ajaxtags.js", "1");
      out.write('\n');
      }

	// Uses the same once-per-request flag scheme for the stylesheet. The session's "theme" is
	// compared case-insensitively: "w" or "W" gives the plain aqua portal link, while "CP" and
	// "EP" give the same stylesheet through the rewrite tag. A null or any other value falls
	// through to style.css, because equalsIgnoreCase returns false for null. A non-String theme
	// would throw ClassCastException and go to the error page.
	if (request.getAttribute("hq_style.css") == null) {
		if ("W".equalsIgnoreCase((String)request.getSession().getAttribute("theme"))) {
			
      out.write("\n                <link href=\"css/aqua/portalStyle.css\" rel=\"stylesheet\" type=\"text/css\">\n");

		} else if ("CP".equalsIgnoreCase((String)request.getSession().getAttribute("theme"))) {
			
      out.write("\n                <link href=\"");
      //  html:rewrite
      org.apache.struts.taglib.html.RewriteTag _jspx_th_html_rewrite_0 = (org.apache.struts.taglib.html.RewriteTag) _jspx_tagPool_html_rewrite_page_nobody.get(org.apache.struts.taglib.html.RewriteTag.class);
      _jspx_th_html_rewrite_0.setPageContext(pageContext);
      _jspx_th_html_rewrite_0.setParent(null);
      _jspx_th_html_rewrite_0.setPage("/css/aqua/portalStyle.css");
      int _jspx_eval_html_rewrite_0 = _jspx_th_html_rewrite_0.doStartTag();
      // If the tag ends the page, its handler is still returned to the pool before the early
      // return; the finally block then releases the page context.
      if (_jspx_th_html_rewrite_0.doEndTag() == javax.servlet.jsp.tagext.Tag.SKIP_PAGE) {
        _jspx_tagPool_html_rewrite_page_nobody.reuse(_jspx_th_html_rewrite_0);
        return;
      }
      _jspx_tagPool_html_rewrite_page_nobody.reuse(_jspx_th_html_rewrite_0);
      out.write("\" rel=\"stylesheet\" type=\"text/css\">\n");

		} else if ("EP".equalsIgnoreCase((String)request.getSession().getAttribute("theme"))) {
			
      out.write("\n                <link href=\"");
      //  html:rewrite
      org.apache.struts.taglib.html.RewriteTag _jspx_th_html_rewrite_1 = (org.apache.struts.taglib.html.RewriteTag) _jspx_tagPool_html_rewrite_page_nobody.get(org.apache.struts.taglib.html.RewriteTag.class);
      _jspx_th_html_rewrite_1.setPageContext(pageContext);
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
		// The flag is set after whichever theme branch ran, so it is set even when the fallback
		// stylesheet was written.
		request.setAttribute("hq_style.css", "1");
	}
	
      out.write("\n<link href=\"common_web/css/report-config.css\" rel=\"stylesheet\" type=\"text/css\">\n");

request.getParameter("PRINTER_FRIENDLY");

      out.write('\n');
      out.write("\n\n\n\n\n");

// Everything from here to the end of the form is written only when this check passes; otherwise
// the response contains just the includes above.
if(com.rennero.raymedi.common.util.CommonAuthUtil.isDebugAllowedForThisIPAddress(request,response)) {

      out.write('\n');
      //  raymedi:message
      com.rennero.raymedi.common.tags.MessageTag _jspx_th_raymedi_message_0 = (com.rennero.raymedi.common.tags.MessageTag) _jspx_tagPool_raymedi_message_key.get(com.rennero.raymedi.common.tags.MessageTag.class);
      _jspx_th_raymedi_message_0.setPageContext(pageContext);
      _jspx_th_raymedi_message_0.setParent(null);
      int _jspx_eval_raymedi_message_0 = _jspx_th_raymedi_message_0.doStartTag();
      if (_jspx_th_raymedi_message_0.doEndTag() == javax.servlet.jsp.tagext.Tag.SKIP_PAGE) {
        _jspx_tagPool_raymedi_message_key.reuse(_jspx_th_raymedi_message_0);
        return;
      }
      _jspx_tagPool_raymedi_message_key.reuse(_jspx_th_raymedi_message_0);
      out.write("\n\n\n<script>\nfunction localOnLoadWrapper(){\n\tprinter_friendly(false);\n\t}\n</script>\n\n\n\n<form action=\"systemInfo.do\" method=\"POST\">\n\n<table cellpadding=\"5\">\n<tr>\n<td valign=\"top\">\n<!-- JVM  information Table Starts Here -->\n    <table width=\"450\" align=\"left\" border=\"0\" cellpadding=\"0\" cellspacing=\"0\" class=\"headingunderline\">\n\n   \t\t <tr>\n        \t<td colspan=\"2\" class=\"tableHead\">JVM Information</td>\n    \t</tr>    \n   \t  <tr align=\"right\">\n    \t\t<td colspan=\"2\" class=\"boxContent\">\n    \t\t<table width=\"100%\"  border=\"0\" cellspacing=\"0\" cellpadding=\"2\" class=\"marsNoWidth\" >\n   \t\t <tbody>\n       \t\t <tr class=\"trowa\"><td>Java version</td><td>:</td><td align=\"right\">");
      // out.print(Object) prints String.valueOf of the value, so an attribute that was never set
      // appears as the text "null" rather than as an empty cell.
      out.print(request.getAttribute("java.vm.version"));
      out.write("</td></tr>\n\t  \t\t <tr class=\"whitegrayborder\">\n      \t\t <tr class=\"trowa\"><td>Free Memory</td><td>:</td><td align=\"right\">");
      // The page adds "KB" without converting, so whatever sets freememory, usedmemory and
      // totalmemory must already supply kilobytes.
      out.print(request.getAttribute("freememory"));
      out.write("&nbsp;&nbsp;KB</td></tr>\n\t  \t\t <tr class=\"whitegrayborder\">\n\t  \t\t <tr class=\"trowa\"><td>Used Memory</td><td>:</td><td align=\"right\">");
      out.print(request.getAttribute("usedmemory"));
      out.write("&nbsp;&nbsp;KB</td></tr>\n    \t\t <tr class=\"whitegrayborder\">\n    \t\t <tr class=\"trowa\"><td>Total Memory</td><td>:</td><td align=\"right\">");
      out.print(request.getAttribute("totalmemory"));
      out.write("&nbsp;&nbsp;KB</td></tr>\n      \t</tr>\n    </table>    \n       </td>\n    </tr>\n    </tbody>\n    </table>\n   <!-- JVM information Table Ends Here -->\n \n </td>\n <td>\n \t<!-- System Information Table Starts Here -->\n   <table width=\"450\" align=\"center\" border=\"0\" cellpadding=\"0\" cellspacing=\"0\" class=\"headingunderline\">\n\n    \t<tr>\n        \t<td colspan=\"2\" class=\"tableHead\">System Information</td>\n    \t</tr>    \n     \t<tr align=\"left\">\n    \t\t<td colspan=\"2\" class=\"boxContent\">\n    \t\t<table width=\"100%\"  border=\"0\" cellspacing=\"0\" cellpadding=\"2\" class=\"marsNoWidth\" >\n       \t\t  <tbody>\n    \t\t\t<tr class=\"trowa\"><td align=\"left\">Host Name</td><td align=\"left\">:&nbsp;");
      out.print(request.getAttribute("hostname"));
      out.write("</td></tr>\n      \t\t\t<!-- <tr class=\"whitegrayborder\">-->\n      \t\t\t<tr class=\"trowa\"><td align=\"left\">OS Name</td><td align=\"left\">:&nbsp;");
      out.print(request.getAttribute("osname"));
      out.write("</td></tr>\n\t   \t\t\t<tr class=\"trowa\"><td align=\"left\">OS Version</td><td align=\"left\">:&nbsp;");
      out.print(request.getAttribute("osversion"));
      out.write("</td></tr>\n\t   \t\t\t<tr class=\"trowa\"><td align=\"left\">OS Architecture</td><td align=\"left\">:&nbsp;");
      out.print(request.getAttribute("osarchi"));
      out.write(" </tr>\n\t   \t\t\t<tr class=\"trowa\"><td align=\"left\">System Time</td><td align=\"left\">:&nbsp;");
      out.print(request.getAttribute("systime"));
      out.write(" </tr>\n\t   \t\t\t<tr class=\"trowa\"><td align=\"left\">Application up time</td><td align=\"left\">:&nbsp;");
      out.print(request.getAttribute("appuptime"));
      out.write(" </tr>\n\t   \t\t\t<tr class=\"trowa\"><td align=\"left\">Build Date</td><td align=\"left\">:&nbsp;");
      //  bean:message
      org.apache.struts.taglib.bean.MessageTag _jspx_th_bean_message_0 = (org.apache.struts.taglib.bean.MessageTag) _jspx_tagPool_bean_message_key_bundle_nobody.get(org.apache.struts.taglib.bean.MessageTag.class);
      _jspx_th_bean_message_0.setPageContext(pageContext);
      _jspx_th_bean_message_0.setParent(null);
      _jspx_th_bean_message_0.setBundle("build");
      _jspx_th_bean_message_0.setKey("build.datetime");
      int _jspx_eval_bean_message_0 = _jspx_th_bean_message_0.doStartTag();
      if (_jspx_th_bean_message_0.doEndTag() == javax.servlet.jsp.tagext.Tag.SKIP_PAGE) {
        _jspx_tagPool_bean_message_key_bundle_nobody.reuse(_jspx_th_bean_message_0);
        return;
      }
      _jspx_tagPool_bean_message_key_bundle_nobody.reuse(_jspx_th_bean_message_0);
      out.write("</tr>\n\t   \t\t\t<tr class=\"trowa\"><td align=\"left\">Free disk space</td><td align=\"left\">:&nbsp;");
      // The disk space and its path are printed as "space (path)"; for example, space "1200" and
      // path "/data" give "1200 (/data)".
      out.print(request.getAttribute("freedisk_space"));
      out.write(' ');
      out.write('(');
      out.print(request.getAttribute("freedisk_path"));
      out.write(")</tr>\n\t  \t</tr>\n    </table>    \n     </td>\n    </tr>\n       \t\t</tbody>\n    </table>\n    <!-- System Information Table Ends Here -->\n   \n</td>\n</tr>\n<tr>    \n<td>\n \t<!-- Database Information Table Starts Here -->\n   <table width=\"450\" align=\"center\" border=\"0\" cellpadding=\"0\" cellspacing=\"0\" class=\"headingunderline\">\n\n    \t<tr>\n        \t<td colspan=\"2\" class=\"tableHead\">Database Information</td>\n    \t</tr>    \n     \t<tr align=\"left\">\n    \t\t<td colspan=\"2\" class=\"boxContent\">\n    \t\t<table width=\"100%\"  border=\"0\" cellspacing=\"0\" cellpadding=\"2\" class=\"marsNoWidth\" >\n       \t\t  <tbody>\n    \t\t\t<tr class=\"trowa\"><td align=\"left\">DB Host Name</td><td align=\"left\">:&nbsp;");
      // Each database and driver value is read from its own request attribute; any that is missing
      // prints as "null".
      out.print(request.getAttribute("db.hostname"));
      out.write("</td></tr>\n      \t\t\t<tr class=\"trowa\"><td align=\"left\">DB Name</td><td align=\"left\">:&nbsp;");
      out.print(request.getAttribute("db.typename"));
      out.write("</td></tr>\n    \t\t\t<tr class=\"trowa\"><td align=\"left\">DB Major Version</td><td align=\"left\">:&nbsp;");
      out.print(request.getAttribute("con.db.majorversion"));
      out.write("</td></tr>\n    \t\t\t<tr class=\"trowa\"><td align=\"left\">DB Minor Version</td><td align=\"left\">:&nbsp;");
      out.print(request.getAttribute("con.db.minorversion"));
      out.write("</td></tr>\n    \t\t\t<tr class=\"trowa\"><td align=\"left\">DB Product Version</td><td align=\"left\">:&nbsp;");
      out.print(request.getAttribute("con.db.productversion"));
      out.write("</td></tr>\n    \t\t\t<tr class=\"trowa\"><td align=\"left\">DB Product Name</td><td align=\"left\">:&nbsp;");
      out.print(request.getAttribute("con.db.productname"));
      out.write("</td></tr>\n    \t\t\t<tr class=\"trowa\"><td align=\"left\">Driver Major Version</td><td align=\"left\">:&nbsp;");
      out.print(request.getAttribute("con.driver.majorversion"));
      out.write("</td></tr>\n    \t\t\t<tr class=\"trowa\"><td align=\"left\">Driver Minior Version</td><td align=\"left\">:&nbsp;");
      out.print(request.getAttribute("con.driver.minorversion"));
      out.write("</td></tr>\n    \t\t\t<tr class=\"trowa\"><td align=\"left\">Driver Version</td><td align=\"left\">:&nbsp;");
      out.print(request.getAttribute("con.driver.driverversion"));
      out.write("</td></tr>\n    \t\t\t<tr class=\"trowa\"><td align=\"left\">Driver Name</td><td align=\"left\">:&nbsp;");
      out.print(request.getAttribute("con.driver.drivername"));
      out.write("</td></tr>    \t\t\t    \t\t\t    \t\t\t    \t\t\t    \t\t\t    \t\t\t      \t\t\t    \t\t\t\n    </table>    \n     </td>\n    </tr>\n       \t\t</tbody>\n    </table>\n    <!-- Database Information Table Ends Here -->\n</td>\n<td>\n    <table width=\"450\" align=\"left\" border=\"0\" cellpadding=\"0\" cellspacing=\"0\" class=\"headingunderline\">\n\n   \t\t <tr>\n        \t<td colspan=\"2\" class=\"tableHead\">Table Space Details</td>\n    \t</tr>    \n   \t  <tr align=\"right\">\n    \t\t<td colspan=\"2\" class=\"boxContent\">\n    \t\t<table width=\"100%\"  border=\"0\" cellspacing=\"0\" cellpadding=\"2\" class=\"marsNoWidth\" >\n   \t\t <tbody>\n   \t\t");
      //  dtag:table
      com.rennero.raymedi.dtag.TableTag _jspx_th_dtag_table_0 = (com.rennero.raymedi.dtag.TableTag) _jspx_tagPool_dtag_table_uid_name_class.get(com.rennero.raymedi.dtag.TableTag.class);
      _jspx_th_dtag_table_0.setPageContext(pageContext);
      _jspx_th_dtag_table_0.setParent(null);
      _jspx_th_dtag_table_0.setName(new String("requestScope.results.rows"));
      _jspx_th_dtag_table_0.setClass("mars");
      _jspx_th_dtag_table_0.setUid("rows");
      // The result of doStartTag decides the body handling: SKIP_BODY skips the whole body,
      // EVAL_BODY_INCLUDE writes the body straight to out, and any other value sends the body into
      // a BodyContent buffer owned by the tag.
      int _jspx_eval_dtag_table_0 = _jspx_th_dtag_table_0.doStartTag();
      Object rows = null;
      Object rows_rowNum = null;
      if (_jspx_eval_dtag_table_0 != javax.servlet.jsp.tagext.Tag.SKIP_BODY) {
        if (_jspx_eval_dtag_table_0 != javax.servlet.jsp.tagext.Tag.EVAL_BODY_INCLUDE) {
          // From here until popBody, everything written through out goes into the tag's buffer
          // instead of the response.
          out = pageContext.pushBody();
          _jspx_th_dtag_table_0.setBodyContent((javax.servlet.jsp.tagext.BodyContent) out);
          _jspx_th_dtag_table_0.doInitBody();
        }
        // Reads the scripting variables the table tag exposes; they are re-read after every
        // doAfterBody so that each pass sees the tag's current values.
        rows = pageContext.findAttribute("rows");
        rows_rowNum = pageContext.findAttribute("rows_rowNum");
        // The body runs once, then again each time doAfterBody returns EVAL_BODY_AGAIN. For
        // example, a tag that returns EVAL_BODY_AGAIN twice and then another value runs the five
        // column declarations three times.
        do {
          out.write("\n        \t");
          //  dtag:columnTag
          com.rennero.raymedi.dtag.ColumnTag _jspx_th_dtag_columnTag_0 = (com.rennero.raymedi.dtag.ColumnTag) _jspx_tagPool_dtag_columnTag_width_title_property_align.get(com.rennero.raymedi.dtag.ColumnTag.class);
          _jspx_th_dtag_columnTag_0.setPageContext(pageContext);
          // Parent is the enclosing table handler, so the column handler can reach its table
          // through getParent.
          _jspx_th_dtag_columnTag_0.setParent((javax.servlet.jsp.tagext.Tag)_jspx_th_dtag_table_0);
          // The property and the title are set separately; the title is only the heading, so
          // changing it does not change the property used for this column.
          _jspx_th_dtag_columnTag_0.setProperty("Tablespace");
          _jspx_th_dtag_columnTag_0.setTitle("Table Space");
          _jspx_th_dtag_columnTag_0.setWidth("100");
          _jspx_th_dtag_columnTag_0.setAlign("left");
          int _jspx_eval_dtag_columnTag_0 = _jspx_th_dtag_columnTag_0.doStartTag();
          if (_jspx_th_dtag_columnTag_0.doEndTag() == javax.servlet.jsp.tagext.Tag.SKIP_PAGE) {
            _jspx_tagPool_dtag_columnTag_width_title_property_align.reuse(_jspx_th_dtag_columnTag_0);
            return;
          }
          _jspx_tagPool_dtag_columnTag_width_title_property_align.reuse(_jspx_th_dtag_columnTag_0);
          out.write("\n        \t");
          //  dtag:columnTag
          com.rennero.raymedi.dtag.ColumnTag _jspx_th_dtag_columnTag_1 = (com.rennero.raymedi.dtag.ColumnTag) _jspx_tagPool_dtag_columnTag_width_title_property_class.get(com.rennero.raymedi.dtag.ColumnTag.class);
          _jspx_th_dtag_columnTag_1.setPageContext(pageContext);
          _jspx_th_dtag_columnTag_1.setParent((javax.servlet.jsp.tagext.Tag)_jspx_th_dtag_table_0);
          // The property uses "Mb" while the title uses "MB", so the property text has to be kept
          // exactly as written whatever the heading says.
          _jspx_th_dtag_columnTag_1.setProperty("Size (Mb)");
          _jspx_th_dtag_columnTag_1.setTitle("Size (MB)");
          _jspx_th_dtag_columnTag_1.setWidth("100");
          _jspx_th_dtag_columnTag_1.setClass("number");
          int _jspx_eval_dtag_columnTag_1 = _jspx_th_dtag_columnTag_1.doStartTag();
          if (_jspx_th_dtag_columnTag_1.doEndTag() == javax.servlet.jsp.tagext.Tag.SKIP_PAGE) {
            _jspx_tagPool_dtag_columnTag_width_title_property_class.reuse(_jspx_th_dtag_columnTag_1);
            return;
          }
          _jspx_tagPool_dtag_columnTag_width_title_property_class.reuse(_jspx_th_dtag_columnTag_1);
          out.write("\n        \t");
          //  dtag:columnTag
          com.rennero.raymedi.dtag.ColumnTag _jspx_th_dtag_columnTag_2 = (com.rennero.raymedi.dtag.ColumnTag) _jspx_tagPool_dtag_columnTag_width_title_property_class.get(com.rennero.raymedi.dtag.ColumnTag.class);
          _jspx_th_dtag_columnTag_2.setPageContext(pageContext);
          _jspx_th_dtag_columnTag_2.setParent((javax.servlet.jsp.tagext.Tag)_jspx_th_dtag_table_0);
          _jspx_th_dtag_columnTag_2.setProperty("Free (Mb)");
          _jspx_th_dtag_columnTag_2.setTitle("Free (MB)");
          _jspx_th_dtag_columnTag_2.setWidth("100");
          _jspx_th_dtag_columnTag_2.setClass("number");
          int _jspx_eval_dtag_columnTag_2 = _jspx_th_dtag_columnTag_2.doStartTag();
          if (_jspx_th_dtag_columnTag_2.doEndTag() == javax.servlet.jsp.tagext.Tag.SKIP_PAGE) {
            _jspx_tagPool_dtag_columnTag_width_title_property_class.reuse(_jspx_th_dtag_columnTag_2);
            return;
          }
          _jspx_tagPool_dtag_columnTag_width_title_property_class.reuse(_jspx_th_dtag_columnTag_2);
          out.write("\n        \t");
          //  dtag:columnTag
          com.rennero.raymedi.dtag.ColumnTag _jspx_th_dtag_columnTag_3 = (com.rennero.raymedi.dtag.ColumnTag) _jspx_tagPool_dtag_columnTag_width_title_property_class.get(com.rennero.raymedi.dtag.ColumnTag.class);
          _jspx_th_dtag_columnTag_3.setPageContext(pageContext);
          _jspx_th_dtag_columnTag_3.setParent((javax.servlet.jsp.tagext.Tag)_jspx_th_dtag_table_0);
          _jspx_th_dtag_columnTag_3.setProperty("% Free");
          _jspx_th_dtag_columnTag_3.setTitle("% Free");
          _jspx_th_dtag_columnTag_3.setWidth("100");
          _jspx_th_dtag_columnTag_3.setClass("number");
          int _jspx_eval_dtag_columnTag_3 = _jspx_th_dtag_columnTag_3.doStartTag();
          if (_jspx_th_dtag_columnTag_3.doEndTag() == javax.servlet.jsp.tagext.Tag.SKIP_PAGE) {
            _jspx_tagPool_dtag_columnTag_width_title_property_class.reuse(_jspx_th_dtag_columnTag_3);
            return;
          }
          _jspx_tagPool_dtag_columnTag_width_title_property_class.reuse(_jspx_th_dtag_columnTag_3);
          out.write("\n        \t");
          //  dtag:columnTag
          com.rennero.raymedi.dtag.ColumnTag _jspx_th_dtag_columnTag_4 = (com.rennero.raymedi.dtag.ColumnTag) _jspx_tagPool_dtag_columnTag_width_title_property_class.get(com.rennero.raymedi.dtag.ColumnTag.class);
          _jspx_th_dtag_columnTag_4.setPageContext(pageContext);
          _jspx_th_dtag_columnTag_4.setParent((javax.servlet.jsp.tagext.Tag)_jspx_th_dtag_table_0);
          _jspx_th_dtag_columnTag_4.setProperty("% Used");
          _jspx_th_dtag_columnTag_4.setTitle("% Used");
          _jspx_th_dtag_columnTag_4.setWidth("100");
          _jspx_th_dtag_columnTag_4.setClass("number");
          int _jspx_eval_dtag_columnTag_4 = _jspx_th_dtag_columnTag_4.doStartTag();
          if (_jspx_th_dtag_columnTag_4.doEndTag() == javax.servlet.jsp.tagext.Tag.SKIP_PAGE) {
            _jspx_tagPool_dtag_columnTag_width_title_property_class.reuse(_jspx_th_dtag_columnTag_4);
            return;
          }
          _jspx_tagPool_dtag_columnTag_width_title_property_class.reuse(_jspx_th_dtag_columnTag_4);
          out.write("\n        ");
          // Asks the table tag whether to run the body again, then refreshes the exposed variables
          // before that decision is acted on.
          int evalDoAfterBody = _jspx_th_dtag_table_0.doAfterBody();
          rows = pageContext.findAttribute("rows");
          rows_rowNum = pageContext.findAttribute("rows_rowNum");
          if (evalDoAfterBody != javax.servlet.jsp.tagext.BodyTag.EVAL_BODY_AGAIN)
            break;
        } while (true);
        // The same condition that chose pushBody decides popBody, so the page writer is restored
        // only when a body buffer was pushed, and the closing markup then goes to the response.
        if (_jspx_eval_dtag_table_0 != javax.servlet.jsp.tagext.Tag.EVAL_BODY_INCLUDE)
          out = pageContext.popBody();
      }
      // The table's doEndTag runs even when the body was skipped; a SKIP_PAGE result still returns
      // the handler to its pool first.
      if (_jspx_th_dtag_table_0.doEndTag() == javax.servlet.jsp.tagext.Tag.SKIP_PAGE) {
        _jspx_tagPool_dtag_table_uid_name_class.reuse(_jspx_th_dtag_table_0);
        return;
      }
      _jspx_tagPool_dtag_table_uid_name_class.reuse(_jspx_th_dtag_table_0);
      out.write("\n       \t\t </tr>\n    </table>    \n       </td>\n    </tr>\n    </tbody>\n    </table>\n</td>\n</tr>\n</table>\n</form>    \n");

}

    } catch (Throwable t) {
      // A SkipPageException means a tag asked to stop the page, so it is ignored. For any other
      // throwable, out is reset to the page writer, unflushed output is cleared so the error page
      // starts empty, and the error is passed to handlePageException, which dispatches to the
      // error page given to getPageContext.
      if (!(t instanceof SkipPageException)){
        out = _jspx_out;
        // A buffer size of 0 means the writer is unbuffered, so there is nothing to clear.
        if (out != null && out.getBufferSize() != 0)
          out.clearBuffer();
        if (pageContext != null) pageContext.handlePageException(t);
      }
    } finally {
      // Runs on normal completion, on early SKIP_PAGE returns and after exceptions, so the page
      // context obtained above is always handed back to the factory.
      if (_jspxFactory != null) _jspxFactory.releasePageContext(pageContext);
    }
  }
}
