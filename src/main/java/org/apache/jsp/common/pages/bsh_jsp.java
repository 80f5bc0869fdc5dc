/*
 * Renders a query page; the message tag, the query form and the output box appear only when
 * CommonAuthUtil.isDebugAllowedForThisIPAddress accepts the request. The form posts a queryField
 * textarea to bshquery.do, and a second textarea shows the request's output attribute. Before that
 * check it writes the same head scripts and theme stylesheet as the access-denied page, with
 * request attributes so each is written once per request. Three tag pools live from _jspInit to
 * _jspDestroy and lend rewrite, message and submit tags to the private helpers. A helper returns
 * true when its tag ends the page, and _jspService then returns at once.
 */
package org.apache.jsp.common.pages;

import com.rennero.raymedi.common.tags.MessageTag;
import com.rennero.raymedi.common.util.CommonAuthUtil;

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
import org.apache.struts.taglib.html.SubmitTag;

public final class bsh_jsp extends HttpJspBase
  implements JspSourceDependent
{
  private static List _jspx_dependants = new ArrayList(1);
  /**
   * Each pool holds one tag class: rewrite tags for the style helpers, message tags for
   * writeMessageTag, submit tags for writeSubmitButton.
   */
  private TagHandlerPool rewriteTagPool;
  private TagHandlerPool messageTagPool;
  private TagHandlerPool submitTagPool;

  static {
    _jspx_dependants.add("/common/pages/jspf/common_include.jspf");
  }

  public Object getDependants() { return _jspx_dependants; }

  public void _jspInit()
  {
    this.rewriteTagPool = TagHandlerPool.getTagHandlerPool(getServletConfig());
    this.messageTagPool = TagHandlerPool.getTagHandlerPool(getServletConfig());
    this.submitTagPool = TagHandlerPool.getTagHandlerPool(getServletConfig());
  }

  public void _jspDestroy()
  {
    this.rewriteTagPool.release();
    this.messageTagPool.release();
    this.submitTagPool.release();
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
      // The charset is set before getOut, so the writer encodes the query and output text as
      // UTF-8.
      response.setContentType("text/html;charset=UTF-8");
      // Same setup as the access-denied page: a session, an 8192-character autoflush buffer, and
      // errorpage.jsp for failures.
      PageContext pageContext = _jspxFactory.getPageContext(this, request, response, "/common/pages/errorpage.jsp", true, 8192, true);

      _jspx_page_context = pageContext;
      pageContext.getServletContext();
      pageContext.getServletConfig();
      pageContext.getSession();
      out = pageContext.getOut();
      _jspx_out = out;

      out.write("\n\n\n\n\n\n");
      out.write(10);
      out.write(10);
      out.write("\n\n\n\n\n\n\n\n\n\n");
      out.write("<link type=\"text/css\" rel=\"stylesheet\" href=\"css/ajax.css\" />\n");
      if (request.getAttribute("hq_ajaxtags.js") == null) {
        out.write("\n<script type=\"text/javascript\" src=\"js/popup.js\"></script>\n<script type=\"text/javascript\" src=\"common_web/js/prototype.js\"></script>\n<script type=\"text/javascript\" src=\"common_web/js/ajaxtags.js\"></script>\n");
        request.setAttribute("hq_ajaxtags.js", "1");
        out.write(10);
      }
      // A null theme falls through to the default style.css, and a non-String theme throws
      // ClassCastException into the catch.
      if (request.getAttribute("hq_style.css") == null) {
        if ("W".equalsIgnoreCase((String)request.getSession().getAttribute("theme")))
          out.write("\n                <link href=\"css/aqua/portalStyle.css\" rel=\"stylesheet\" type=\"text/css\">\n");
        else if ("CP".equalsIgnoreCase((String)request.getSession().getAttribute("theme"))) {
          out.write("\n                <link href=\"");
          // A true result means the rewrite tag ended the page, so nothing after the opening href
          // is written.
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
      out.write(10);
      out.write(10);
      out.write(10);
      // When this check fails, the response holds only the head scripts and links written above.
      if (CommonAuthUtil.isDebugAllowedForThisIPAddress(request, response))
      {
        out.write("\n\n  ");
        // A SKIP_PAGE from the message tag ends the page before the form starts; finally still
        // releases the context.
        if (writeMessageTag(_jspx_page_context))
          return;
        out.write(10);
        request.getAttribute("columnNames");

        // Null query and output attributes become empty strings here, because escapeHtml calls
        // replace on its argument directly. With no query attribute, the first textarea is empty.
        String qry = (String)request.getAttribute("query");
        if (qry == null) qry = "";

        String output = (String)request.getAttribute("output");
        if (output == null) output = "";

        out.write(10);
        out.write(10);
        out.write(10);
        // Only the first textarea is posted with the submit button. The output textarea is written
        // after </form>, so it is not part of the post even though it shares the name queryField.
        out.write("\n<form action=\"bshquery.do\" method=\"post\">\n\t\n <table  border=\"0\" cellpadding=\"0\" cellspacing=\"7\" width=\"100%\" align=\"center\"><tr><td>&nbsp;</td></tr>\n           <tr  class=\"fontBlackBold\" align=\"left\">\n        \t\t<td class=\"fontBlackBold\">\n        \t\t\t<span class=\"fontBlack\">       \n        \t\t\t\t<textarea name=\"queryField\"  rows=\"20\" cols=\"80\">");
        out.print(escapeHtml(qry));
        out.write("</textarea>\n     \t\t\t\t</span>\n        \t\t</td>\n       \t\t</tr>\n       \t<tr> \n       \t\t<tr class=\"fontBlackBold\" align=\"left\" >\n       \t\t   <td>\n                 ");
        // Returning on SKIP_PAGE leaves the form and table unclosed in the output.
        if (writeSubmitButton(_jspx_page_context))
          return;
        out.write("\n               </td>\n            </tr>\n         </tr>\n         \n      </table>\n      \n      <table  border=\"0\" cellpadding=\"0\" cellspacing=\"0\" width=\"100%\">\n\t<tr><td>\n\t<table  border=\"0\" align=\"right\" cellpadding=\"3\" cellspacing=\"0\">\n\t\t<tr>\n\t\t\t<td>\n\t     \t</td>\n    \t</tr>\n   </table>\n   </td></tr>\n</table>\n</form>\n<table  border=\"0\" cellpadding=\"0\" cellspacing=\"7\" width=\"100%\" align=\"center\"><tr><td>&nbsp;</td></tr>\n           <tr  class=\"fontBlackBold\" align=\"left\">\n        \t\t<td class=\"fontBlackBold\">\n        \t\t\t<span class=\"fontBlack\">       \n        \t\t\t\t<textarea name=\"queryField\" class=\"formStyleTextarea1\" width=\"50\">");
        out.print(escapeHtml(output));
        out.write("</textarea>\n     \t\t\t\t</span>\n        \t\t</td>\n       \t\t</tr>\n</table>       \t\t\n<br>\n<br>\n<b>Example:</b>\n<pre>\nimport com.rennero.raymedi.common.util.SetupConfig;\nprint(SetupConfig.app_home);\n</pre>\n\n");
      }
    }
    catch (Throwable t)
    {
      // Anything other than SkipPageException discards unflushed output and goes to the error page
      // set in getPageContext.
      if ((!(t instanceof SkipPageException))) {
        out = (JspWriter)_jspx_out;
        if ((out != null) && (out.getBufferSize() != 0)) out.clearBuffer();
        if (_jspx_page_context != null) _jspx_page_context.handlePageException(t); 
      }
    }
    finally
    {
      // Runs on every exit, including the three early returns, so the page context is always
      // released.
      if (_jspxFactory != null) _jspxFactory.releasePageContext(_jspx_page_context);
    }
  }

  // Escapes markup so that text placed inside a textarea cannot close it.
  private static String escapeHtml(String text)
  {
    // Ampersands go first so later entities are not escaped twice: "x&&y<z" becomes
    // "x&amp;&amp;y&lt;z". A null argument throws NullPointerException, so callers must pass
    // non-null text.
    return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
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
    // Same flow and page path as writeCpStyleHref.
    if (rewriteTag.doEndTag() == 5) {
      this.rewriteTagPool.reuse(rewriteTag);
      return true;
    }this.rewriteTagPool.reuse(rewriteTag);
    return false;
  }

  // Returns true when the tag asks to skip the rest of the page (SKIP_PAGE).
  private boolean writeMessageTag(PageContext _jspx_page_context) throws Throwable
  {
    _jspx_page_context.getOut();

    MessageTag messageTag = (MessageTag)this.messageTagPool.get(MessageTag.class);
    messageTag.setPageContext(_jspx_page_context);
    messageTag.setParent(null);
    // The message tag gets only its page context and parent, with no attributes.
    messageTag.doStartTag();
    // The handler returns to the pool on both branches.
    if (messageTag.doEndTag() == 5) {
      this.messageTagPool.reuse(messageTag);
      return true;
    }this.messageTagPool.reuse(messageTag);
    return false;
  }

  // Returns true when the tag asks to skip the rest of the page (SKIP_PAGE).
  private boolean writeSubmitButton(PageContext _jspx_page_context) throws Throwable
  {
    _jspx_page_context.getOut();

    SubmitTag submitTag = (SubmitTag)this.submitTagPool.get(SubmitTag.class);
    submitTag.setPageContext(_jspx_page_context);
    submitTag.setParent(null);

    // In the Struts submit tag, property becomes the button name, value its label and styleClass
    // its CSS class.
    submitTag.setProperty("submitButton");
    submitTag.setValue("Submit");
    submitTag.setStyleClass("formStylebuttonAct");
    submitTag.doStartTag();
    // Any other doEndTag result lets _jspService go on and close the form.
    if (submitTag.doEndTag() == 5) {
      this.submitTagPool.reuse(submitTag);
      return true;
    }this.submitTagPool.reuse(submitTag);
    return false;
  }
}
