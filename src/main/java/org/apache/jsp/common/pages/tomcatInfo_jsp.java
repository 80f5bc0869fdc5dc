/*
 * Renders a page where the user picks a date and downloads the Tomcat log for that day.
 * _jspService writes shared scripts and theme styles, each guarded by a request attribute so it
 * appears once per request. It then writes the calendar and jQuery assets, calls
 * _jspx_meth_html_form_0 for the form body, and ends with inline scripts that drive the slider and
 * a two-step download. Tag handlers come from two pools built in _jspInit and released in
 * _jspDestroy. Each tag helper returns true when its tag asks to skip the page, and the caller
 * then returns at once.
 */
package org.apache.jsp.common.pages;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.jsp.JspFactory;
import javax.servlet.jsp.JspWriter;
import javax.servlet.jsp.PageContext;
import javax.servlet.jsp.SkipPageException;
import javax.servlet.jsp.tagext.BodyTag;
import javax.servlet.jsp.tagext.Tag;

public final class tomcatInfo_jsp extends org.apache.jasper.runtime.HttpJspBase
    implements org.apache.jasper.runtime.JspSourceDependent {

  /**
   * Holds the one included fragment this page depends on; getDependants hands it to the container
   * so a change to that fragment can be detected.
   */
  private static java.util.List _jspx_dependants;

  static {
    _jspx_dependants = new java.util.ArrayList(1);
    _jspx_dependants.add("/common/pages/jspf/common_include.jspf");
  }

  /**
   * Supplies RewriteTag handlers to both rewrite helpers; each borrows with get and hands back
   * with reuse on every exit path.
   */
  private org.apache.jasper.runtime.TagHandlerPool _jspx_tagPool_html_rewrite_page_nobody;
  /**
   * Supplies the FormTag handler for _jspx_meth_html_form_0, created in _jspInit and released in
   * _jspDestroy.
   */
  private org.apache.jasper.runtime.TagHandlerPool _jspx_tagPool_html_form_action;

  public Object getDependants() {
    return _jspx_dependants;
  }

  public void _jspInit() {
    _jspx_tagPool_html_rewrite_page_nobody = org.apache.jasper.runtime.TagHandlerPool.getTagHandlerPool(getServletConfig());
    _jspx_tagPool_html_form_action = org.apache.jasper.runtime.TagHandlerPool.getTagHandlerPool(getServletConfig());
  }

  public void _jspDestroy() {
    _jspx_tagPool_html_rewrite_page_nobody.release();
    _jspx_tagPool_html_form_action.release();
  }

  public void _jspService(HttpServletRequest request, HttpServletResponse response)
        throws java.io.IOException, ServletException {

    JspFactory _jspxFactory = null;
    javax.servlet.jsp.JspWriter out = null;
    JspWriter _jspx_out = null;
    PageContext _jspx_page_context = null;


    try {
      _jspxFactory = JspFactory.getDefaultFactory();
      response.setContentType("text/html");
      // Arguments set the error page used by handlePageException, request a session, an 8192-byte
      // buffer and autoflush.
      PageContext pageContext = _jspxFactory.getPageContext(this, request, response,
			"/common/pages/errorpage.jsp", true, 8192, true);
      _jspx_page_context = pageContext;
      pageContext.getServletContext();
      pageContext.getServletConfig();
      pageContext.getSession();
      out = pageContext.getOut();
      _jspx_out = out;

      out.write('\n');
      out.write('\n');
      out.write("\n\n\n\n\n\n\n\n\n\n<link type=\"text/css\" rel=\"stylesheet\" href=\"css/ajax.css\" />\n");

    // Another page included in the same request may already have written these scripts and set
    // this attribute; the check keeps them from loading twice.
    if (request.getAttribute("hq_ajaxtags.js") == null) {
      out.write("\n<script type=\"text/javascript\" src=\"js/popup.js\"></script>\n<script type=\"text/javascript\" src=\"common_web/js/prototype.js\"></script>\n<script type=\"text/javascript\" src=\"common_web/js/ajaxtags.js\"></script>\n");
      request.setAttribute("hq_ajaxtags.js", "1");
      out.write('\n');
    }
  
    if (request.getAttribute("hq_style.css") == null) {

    // The theme is read from the session on each branch; a missing theme makes every
    // equalsIgnoreCase false and falls to the default stylesheet, while a non-String value would
    // fail the cast.
    if ("W".equalsIgnoreCase((String) request.getSession().getAttribute("theme"))) { /* aqua*/
				 
          out.write("\n                <link href=\"css/aqua/portalStyle.css\" rel=\"stylesheet\" type=\"text/css\">\n");
 
    } else if ("CP".equalsIgnoreCase((String) request.getSession().getAttribute("theme"))) { /*aqua*/
 				 
          out.write("\n                <link href=\"");

                // The rewrite tag writes the stylesheet URL inside the href quotes; a true result
                // means the tag asked to skip the page, so rendering stops here.
                if (_jspx_meth_html_rewrite_0(_jspx_page_context))
                  return;

          out.write("\" rel=\"stylesheet\" type=\"text/css\">\n");
 
    } else if ("EP".equalsIgnoreCase((String) request.getSession().getAttribute("theme"))) { /*aqua*/
 				 
          out.write("\n                <link href=\"");

                if (_jspx_meth_html_rewrite_1(_jspx_page_context))
                  return;

          out.write("\" rel=\"stylesheet\" type=\"text/css\">\n");
 
    } else { /*Default theme*/
      
          out.write("\n<link href=\"css/aqua/style.css\" rel=\"stylesheet\" type=\"text/css\">\n    ");

} /*Default theme*/
      // Set after whichever theme branch ran, so any later include in this request skips the whole
      // theme block.
      request.setAttribute("hq_style.css", "1");
    }
  
      out.write("\n<link href=\"common_web/css/report-config.css\" rel=\"stylesheet\" type=\"text/css\">\n");

request.getParameter("PRINTER_FRIENDLY");

      out.write('\n');
      out.write("\n\n<script language=\"JavaScript1.2\" src=\"js/calendar.js\"></script>\n<script language=\"JavaScript1.2\" src=\"js/calendar-en.js\"></script>\n<script language=\"JavaScript1.2\" src=\"js/calendar-setup.js\"></script>\n<script language=\"JavaScript1.2\" src=\"js/jquery-1.4.2.js\"></script>\n<script type=\"text/javascript\" src=\"common_web/js/ajax_init.js\"></script>\n<link rel=\"stylesheet\" type=\"text/css\" media=\"all\"\nhref=\"css/aqua/calendar-blue.css\">\n\n\n\n<style type=\"text/css\">\n\n#slider {\nbackground-repeat:no-repeat;\nbackground-position: bottom;\nwidth:  196px;\nheight: 95px;\nborder: 1px solid  lightgrey;\nposition: absolute;\ntop: 132px;\nleft:150px;\n}\n\n.getlogs_down{\ncolor: white;\nwidth: 200px;\nheight: 20px;\nfont-size: 12px;\nfont-weight: bold;\ntext-align: left;\ncursor: pointer;\nbackground-image: url(images/panel-down.gif) ; \nbackground-repeat:no-repeat;\nposition: absolute;\ntop: 115px;\nleft:150px;\n}\n\n.getlogs_up{\ncolor: white;\nwidth: 200px;\nheight: 20px;\nfont-size: 12px;\nfont-weight: bold;\ntext-align: left;\ncursor: pointer;\nbackground-image: url(images/panel-up.gif) ; \nbackground-repeat:no-repeat;\nposition: absolute;\n");
      out.write("top: 115px;\nleft:50px;\n}\n\n</style>\n\n\n");

    // The form helper writes the date picker and the Getlog button; a true result ends the page
    // before the scripts that use them are written.
    if (_jspx_meth_html_form_0(_jspx_page_context, out, request))
      return;

      // noConflict gives $ back to a library that held it, such as prototype.js loaded above, so
      // these handlers use jQuery by name. A click toggles the slider and swaps the
      // getlogs_down/getlogs_up classes and the panel image in step.
      out.write("\n\n<script type=\"text/javascript\">\njQuery(document).ready(function() {\n\tjQuery.noConflict();\n\tjQuery(\"#getlogs\").addClass(\"getlogs_down\");\n\tjQuery(\"#getlogs\").click(function(){\n\t\n\tvar src=jQuery(\"#imageid\").attr('src');\n\tif (src=='images/panel-down.gif') {\n\t\tjQuery(\"#getlogs\").removeClass('getlogs_down');\n\t\tjQuery(\"#getlogs\").addClass(\"getlogs_up\");\n\t\tvar newSrc = jQuery(\"#imageid\").attr(\"src\").replace(\"panel-down.gif\", \"panel-up.gif\");\n\t\tjQuery(\"#imageid\").attr(\"src\", newSrc); \n\t}else{  \n\t\tjQuery(\"#getlogs\").removeClass('getlogs_up');\n\t\tjQuery(\"#getlogs\").addClass(\"getlogs_down\");\n\t\tvar newSrc = jQuery(\"#imageid\").attr(\"src\").replace(\"panel-up.gif\", \"panel-down.gif\");\n\t\tjQuery(\"#imageid\").attr(\"src\", newSrc); \n\t}\n\tjQuery('#slider').slideToggle();\n\t});\n});\n</script>   \n\n<script type=\"text/javascript\">\n\nfunction converzip(){\njQuery('#Getlog').hide();\n\tvar dateVal=document.getElementById('schDateUserFormat');\n\tvar date=dateVal.firstChild.data;\n\tvar currentdate = new Date();\n\tvar year=currentdate.getFullYear();\n\tvar month=currentdate.getMonth()+1;\n");
      // The span holds the date as dd/mm/yyyy; splitting on "/" and joining parts 2, 1 and 0 gives
      // yyyy/mm/dd, which Date.parse reads, and today is rebuilt the same way from getDate,
      // getMonth()+1 and getFullYear. A later date is refused and the request is not sent.
      out.write("\tvar day=currentdate.getDay();\n\tvar dt=currentdate.getDate();\n\tvar today=dt+'/'+month+'/'+year;\n\tif(date!=null){\n\t\tvar from_date = date.split(\"/\")[2] + '/' + date.split(\"/\")[1] + '/' + date.split(\"/\")[0];\n\t\tvar today_date = today.split('/')[2] + '/' + today.split('/')[1] + '/' + today.split('/')[0];\n\t\tvar givenDate = Date.parse(from_date);\n\t\tvar todayDate = Date.parse(today_date);\n\t\tif(givenDate>todayDate) {\n\t\t\talert('Give a date less than or equal to today Date');\n\t\t\treturn false;\n\t\t}\n\t\tdocument.getElementById(\"image\").style.display=\"block\";\n\t\tvar date=document.getElementById(\"schDateDBFormat\").value;\n\t\tvar url = \"");
      // The context path is written into the script so the request URL resolves under this
      // application's path.
      out.print(request.getContextPath());
      // downloadURL is the callback for the first request and gets its reply under data['txt'].
      // Only the exact text "true" starts the download; any other reply shows an alert with the
      // chosen date.
      out.write("/ConvertlogzipServlet.view?dbdate=\"+date;\n\t\tvar ajax_obj1=new AJAXInteraction(url, downloadURL,'');\n\t\tajax_obj1.doGet();  \n\t}\n}\n\nfunction downloadURL(data)\n{\n\tdocument.getElementById(\"image\").style.display=\"none\";\n\tjQuery('#Getlog').show();\n\tvar xmlDocument = data['txt'];\n\tvar date=document.getElementById(\"schDateDBFormat\").value;\n\tvar dates_user=document.getElementById(\"schDateUserFormat\");\n\tvar dates=dates_user.firstChild.data;\n\tif(xmlDocument==\"true\"){\n\t\tvar path='");
      out.print(request.getContextPath());
      // A hidden iframe, created once and then reused by id, loads the download URL so the file
      // arrives without leaving the page.
      out.write("';\n\t\tvar iframe;\n\t\tiframe = document.getElementById(\"hiddenDownloader\");\n\t\tif (iframe === null)\n\t\t{\n\t\t\tiframe = document.createElement('iframe');  \n\t\t\tiframe.id = \"hiddenDownloader\";\n\t\t\tiframe.style.visibility = 'hidden';\n\t\t\tdocument.body.appendChild(iframe);\n\t\t}\n\t\tiframe.src = path+\"/TomcatLogServlet.view?downlad=true&dateval=\"+date;   \n\t}else{\n\t\talert(\"Log is not available for given date \"+dates);\n\t}\n\n}\n</script>");
    } catch (Throwable t) {
      // SkipPageException only means a tag ended the page early, so it is not treated as an error.
      if (!(t instanceof SkipPageException)){
        out = _jspx_out;
        // Buffered output is cleared first so the error page does not follow half-written HTML.
        if (out != null && out.getBufferSize() != 0)
          out.clearBuffer();
        if (_jspx_page_context != null) _jspx_page_context.handlePageException(t);
      }
    } finally {
      // Runs on success, on error and on early return, so the page context is always handed back.
      if (_jspxFactory != null) _jspxFactory.releasePageContext(_jspx_page_context);
    }
  }

  /**
   * RewriteTag writes the given page path as a URL under the context path. Returns true only when
   * doEndTag gives SKIP_PAGE; the handler goes back to the pool on both paths.
   */
  private boolean _jspx_meth_html_rewrite_0(PageContext _jspx_page_context)
          throws Throwable {
    org.apache.struts.taglib.html.RewriteTag _jspx_th_html_rewrite_0 = (org.apache.struts.taglib.html.RewriteTag) _jspx_tagPool_html_rewrite_page_nobody.get(org.apache.struts.taglib.html.RewriteTag.class);
    _jspx_th_html_rewrite_0.setPageContext(_jspx_page_context);
    _jspx_th_html_rewrite_0.setParent(null);
    _jspx_th_html_rewrite_0.setPage("/css/aqua/portalStyle.css");
    _jspx_th_html_rewrite_0.doStartTag();
    if (_jspx_th_html_rewrite_0.doEndTag() == Tag.SKIP_PAGE) {
      _jspx_tagPool_html_rewrite_page_nobody.reuse(_jspx_th_html_rewrite_0);
      return true;
    }
    _jspx_tagPool_html_rewrite_page_nobody.reuse(_jspx_th_html_rewrite_0);
    return false;
  }

  /**
   * Same steps as _jspx_meth_html_rewrite_0 with the same page path; it serves the "EP" theme
   * branch.
   */
  private boolean _jspx_meth_html_rewrite_1(PageContext _jspx_page_context)
          throws Throwable {
    org.apache.struts.taglib.html.RewriteTag _jspx_th_html_rewrite_1 = (org.apache.struts.taglib.html.RewriteTag) _jspx_tagPool_html_rewrite_page_nobody.get(org.apache.struts.taglib.html.RewriteTag.class);
    _jspx_th_html_rewrite_1.setPageContext(_jspx_page_context);
    _jspx_th_html_rewrite_1.setParent(null);
    _jspx_th_html_rewrite_1.setPage("/css/aqua/portalStyle.css");
    _jspx_th_html_rewrite_1.doStartTag();
    if (_jspx_th_html_rewrite_1.doEndTag() == Tag.SKIP_PAGE) {
      _jspx_tagPool_html_rewrite_page_nobody.reuse(_jspx_th_html_rewrite_1);
      return true;
    }
    _jspx_tagPool_html_rewrite_page_nobody.reuse(_jspx_th_html_rewrite_1);
    return false;
  }

  /**
   * FormTag writes the form element with action "tomcatInfo" around the body written here. The
   * body is written again for as long as doAfterBody returns EVAL_BODY_AGAIN, and the handler is
   * returned to the pool before either return.
   */
  private boolean _jspx_meth_html_form_0(PageContext _jspx_page_context, JspWriter out, HttpServletRequest request)
          throws Throwable {
    org.apache.struts.taglib.html.FormTag _jspx_th_html_form_0 = (org.apache.struts.taglib.html.FormTag) _jspx_tagPool_html_form_action.get(org.apache.struts.taglib.html.FormTag.class);
    _jspx_th_html_form_0.setPageContext(_jspx_page_context);
    _jspx_th_html_form_0.setParent(null);
    _jspx_th_html_form_0.setAction("tomcatInfo");
    int _jspx_eval_html_form_0 = _jspx_th_html_form_0.doStartTag();
    // When doStartTag returns SKIP_BODY the table, slider and calendar are not written, but
    // doEndTag still runs.
    if (_jspx_eval_html_form_0 != Tag.SKIP_BODY) {
      do {
        out.write("\n<table style=\"width: 100%;height:300px;\">\n\t<tr><td align=\"right\"> <font id=\"getlogs\" >Click to get tomcat log</font><img id=\"imageid\" style=\"display:none;\" src=\"images/panel-down.gif\" height=\"33\" width=\"40\" ></td></tr>\n</table>\n\n<div id=\"slider\" class=\"smsyellowblueborder\" >\n\t<br>\n\t<center>\n\t\t<table id=\"slider1\" class=\"smsyellowblueborder\">\n\t\t\t<tr>   <td  nowrap  ><b style=\"font-size:13px;\">Select Date:</b></td>\n\t\t\t<td >\n\t\t\t<input name=\"schDateDBFormat\" type=\"hidden\" id=\"schDateDBFormat\" value=\"");
        // The hidden field carries the date in the calendar's %Y-%m-%d form, and converzip sends
        // it as dbdate. A missing attribute prints as the text null.
        out.print( request.getAttribute("dbdate") );
        out.write("\" />\n\t\t\t<span id=\"schDateUserFormat\" style=\"width:180px\" class=\"formStyleTextarea\" name=\"schDateUserFormat\" >");
        // converzip reads this span's first text node as the dd/mm/yyyy date, and Calendar.setup
        // rewrites it when a date is picked.
        out.print(request.getAttribute("userdate"));
        out.write("</span>\n\t\t\t<img src=\"images/date_time.gif\" title=\"From Date\" class=\"imagecur\" id=\"onceDateIcon\" width=18 height=18 border=0 align=\"absmiddle\">\n\t\t\t\n\t\t\t\t<script type=\"text/javascript\">\n\t\t\t\tCalendar.setup({\n\t\t\t\tinputField :\"schDateDBFormat\",\n\t\t\t\tdisplayArea:\"schDateUserFormat\",\n\t\t\t\tifFormat   :\"%Y-%m-%d\",\n\t\t\t\tdaFormat   :\"%d/%m/%Y\",\n\t\t\t\tbutton :\"onceDateIcon\",\n\t\t\t\talign  :\"Bl\",\n\t\t\t\tsingleClick:true,\n\t\t\t\ttimeFormat : 24 });\n\t\t\t\t</script>\n\t\t\t\n\t\t\t</td></tr><tr ><td colspan=\"2\"></td></tr><tr><td colspan=\"2\" align=\"center\"> <input type=\"button\"  name=\"Getlog\" id=\"Getlog\"  value=\"Getlog\" onclick=\"javascript:converzip();\" class=\"formStylebuttonAct\" /></td></tr>\n\t\t\t<tr><td colspan=\"2\" align=\"center\"> <img id=\"image\" style=\"display: none;width:150px; height: 15px;\" class=\"image\" src=\"common_web/images/progress-bar.gif\"></img></td></tr>\n\t\t</table>\n\t</center> \n</div>\n\n");
        int evalDoAfterBody = _jspx_th_html_form_0.doAfterBody();
        if (evalDoAfterBody != BodyTag.EVAL_BODY_AGAIN)
          break;
      } while (true);
    }
    // SKIP_PAGE from the form's end tag makes the caller stop before writing the page scripts.
    if (_jspx_th_html_form_0.doEndTag() == Tag.SKIP_PAGE) {
      _jspx_tagPool_html_form_action.reuse(_jspx_th_html_form_0);
      return true;
    }
    _jspx_tagPool_html_form_action.reuse(_jspx_th_html_form_0);
    return false;
  }
}
