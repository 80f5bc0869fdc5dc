/*
 * Renders an access-denied HTML page. It writes the head scripts and links, picks a stylesheet
 * from the session theme, and prints a fixed denial message. It also puts the request's MESSAGE,
 * AUTH_DEBUG and errormessage attributes, escaped, inside HTML comments. _jspInit creates the
 * rewrite-tag pool used by the two style helpers, and _jspDestroy releases it. Any failure other
 * than SkipPageException clears the buffered output and is handed to the page context.
 */
package org.apache.jsp.common.pages;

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

import org.apache.jasper.runtime.HttpJspBase;
import org.apache.jasper.runtime.JspSourceDependent;
import org.apache.jasper.runtime.TagHandlerPool;
import org.apache.struts.taglib.html.RewriteTag;

public final class accessDenied_jsp extends HttpJspBase
  implements JspSourceDependent
{
  /**
   * Filled once by the static block and returned unchanged by getDependants.
   */
  private static List _jspx_dependants = new ArrayList(1);
  /**
   * Lives from _jspInit to _jspDestroy; each style helper borrows one RewriteTag from it and
   * returns it before finishing.
   */
  private TagHandlerPool rewriteTagPool;

  static {
    _jspx_dependants.add("/common/pages/jspf/common_include.jspf");
  }

  public Object getDependants() { return _jspx_dependants;
  }

  public void _jspInit() {
    this.rewriteTagPool = TagHandlerPool.getTagHandlerPool(getServletConfig());
  }

  public void _jspDestroy() {
    this.rewriteTagPool.release();
  }

  public void _jspService(HttpServletRequest request, HttpServletResponse response)
    throws IOException, ServletException
  {
    JspFactory _jspxFactory = null;
    JspWriter out = null;
    JspWriter _jspx_out = null;
    PageContext _jspx_page_context = null;
    try
    {
      _jspxFactory = JspFactory.getDefaultFactory();
      response.setContentType("text/html");
      // Requests a session, an 8192-character buffer with autoflush, and errorpage.jsp as the page
      // that handlePageException forwards failures to. Because output is buffered, clearBuffer in
      // the catch can still discard anything not yet flushed.
      PageContext pageContext = _jspxFactory.getPageContext(this, request, response, "/common/pages/errorpage.jsp", true, 8192, true);

      _jspx_page_context = pageContext;
      pageContext.getServletContext();
      pageContext.getServletConfig();
      pageContext.getSession();
      out = pageContext.getOut();
      _jspx_out = out;

      out.write("<title>");
      out.write("Access Denied");
      out.write("</title>\n<body>\n");
      out.write(10);
      out.write(10);
      out.write("\n\n\n\n\n\n\n\n\n\n");
      out.write("<link type=\"text/css\" rel=\"stylesheet\" href=\"css/ajax.css\" />\n");
      // The attribute marks the scripts as written, so a later check of the same attribute during
      // the same request skips them.
      if (request.getAttribute("hq_ajaxtags.js") == null) {
        out.write("\n<script type=\"text/javascript\" src=\"js/popup.js\"></script>\n<script type=\"text/javascript\" src=\"common_web/js/prototype.js\"></script>\n<script type=\"text/javascript\" src=\"common_web/js/ajaxtags.js\"></script>\n");

        request.setAttribute("hq_ajaxtags.js", "1");
        out.write(10);
      }
      // A missing theme makes each equalsIgnoreCase false and falls through to style.css. A theme
      // that is not a String throws ClassCastException into the catch. getSession creates a
      // session if the request has none.
      if (request.getAttribute("hq_style.css") == null) {
        if ("W".equalsIgnoreCase((String)request.getSession().getAttribute("theme")))
          out.write("\n                <link href=\"css/aqua/portalStyle.css\" rel=\"stylesheet\" type=\"text/css\">\n");
        else if ("CP".equalsIgnoreCase((String)request.getSession().getAttribute("theme"))) {
          out.write("\n                <link href=\"");
          // A true result stops the page here, with the link element left unclosed.
          if (writeCpStyleHref(_jspx_page_context)) return;
          out.write("\" rel=\"stylesheet\" type=\"text/css\">\n");
        }
        else if ("EP".equalsIgnoreCase((String)request.getSession().getAttribute("theme"))) {
          out.write("\n                <link href=\"");
          if (writeEpStyleHref(_jspx_page_context)) return;
          out.write("\" rel=\"stylesheet\" type=\"text/css\">\n");
        } else {
          out.write("\n<link href=\"css/aqua/style.css\" rel=\"stylesheet\" type=\"text/css\">\n    ");
        }
        request.setAttribute("hq_style.css", "1");
      }
      out.write("\n");
      out.write("<link href=\"common_web/css/report-config.css\" rel=\"stylesheet\" type=\"text/css\">\n");

      request.getParameter("PRINTER_FRIENDLY");
      out.write(10);
      out.write("\n\n            <table border=\"0\" cellpadding=\"0\" cellspacing=\"0\" width=\"100%\">\n              <tbody>\n                <tr>\n                  <td colspan=\"2\"\n background=\"common_web/images/top_bg.gif\" valign=\"top\"><img\n src=\"common_web/images/spaser.gif\" height=\"14\" width=\"10\">\n                  </td>\n                </tr>\n                <tr>\n                  <td valign=\"top\"><img\n src=\"common_web/images/spaser.gif\" height=\"27\" width=\"10\"></td>\n                  <td align=\"right\" \n valign=\"top\">\n\n\n                  </td>\n                </tr>\n                </tbody>\n                </table>\n \n<!--  From the WAS bean.message key=\"access.Denied\" is not working. \nMay be due to ApplicationResouces.properties are bundled with RayMedi_hq_lib.jar file \n-->");
      out.write("               \n");
      out.write("<!-- bean:message key=\"");
      // escapeHtml turns a missing attribute into the text null, so the comment reads key="null".
      out.print(escapeHtml(request.getAttribute("MESSAGE")));
      out.write("\"/ -->\n");
      out.write("Access Denied. You do not have permission to view this page. Please contact your administrator. Thankyou.\n");
      out.write("<!--\n");
      out.write("Debug message: \n");
      out.print(escapeHtml(request.getAttribute("AUTH_DEBUG")));
      out.write(10);
      out.print(escapeHtml(request.getAttribute("errormessage")));
      out.write("\n");
      out.write("-->\n\n");
      out.write("</body>\n");
    } catch (Throwable t) {
      // SkipPageException is a normal request to stop the page and is swallowed without touching
      // the output.
      if ((!(t instanceof SkipPageException))) {
        out = (JspWriter)_jspx_out;
        if ((out != null) && (out.getBufferSize() != 0)) out.clearBuffer();
        if (_jspx_page_context != null) _jspx_page_context.handlePageException(t); 
      }
    }
    finally
    {
      // Runs on every exit, including the early returns after a style helper, so the page context
      // always goes back to the factory.
      if (_jspxFactory != null) _jspxFactory.releasePageContext(_jspx_page_context);
    }
  }

  // Escapes markup so that text placed inside a comment cannot close it.
  private static String escapeHtml(Object value)
  {
    // Ampersands are replaced first; otherwise the & in a later &lt; would be escaped again. For
    // example, "a<b" gives "a&lt;b", not "a&amp;lt;b".
    return String.valueOf(value).replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
  }

  // Returns true when the tag asks to skip the rest of the page (SKIP_PAGE).
  private boolean writeCpStyleHref(PageContext _jspx_page_context) throws Throwable
  {
    _jspx_page_context.getOut();

    RewriteTag rewriteTag = (RewriteTag)this.rewriteTagPool.get(RewriteTag.class);
    rewriteTag.setPageContext(_jspx_page_context);
    rewriteTag.setParent(null);

    rewriteTag.setPage("/css/aqua/portalStyle.css");
    rewriteTag.doStartTag();
    // The tag returns to the pool on both branches, so no handler is held past this call.
    if (rewriteTag.doEndTag() == 5) {
      this.rewriteTagPool.reuse(rewriteTag);
      return true;
    }this.rewriteTagPool.reuse(rewriteTag);
    return false;
  }

  // Returns true when the tag asks to skip the rest of the page (SKIP_PAGE).
  private boolean writeEpStyleHref(PageContext _jspx_page_context) throws Throwable
  {
    _jspx_page_context.getOut();

    RewriteTag rewriteTag = (RewriteTag)this.rewriteTagPool.get(RewriteTag.class);
    rewriteTag.setPageContext(_jspx_page_context);
    rewriteTag.setParent(null);

    rewriteTag.setPage("/css/aqua/portalStyle.css");
    rewriteTag.doStartTag();
    // Follows writeCpStyleHref step for step, including the page path given to the rewrite tag.
    if (rewriteTag.doEndTag() == 5) {
      this.rewriteTagPool.reuse(rewriteTag);
      return true;
    }this.rewriteTagPool.reuse(rewriteTag);
    return false;
  }
}
