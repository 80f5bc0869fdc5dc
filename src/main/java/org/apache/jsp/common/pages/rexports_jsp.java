/*
 * Renders a report-exports page: stylesheet and script links, then a form posting to "rexport"
 * with a footer text field, a pagination checkbox and a Save button, a search box, optional
 * navigation, and a table of report rows where each row links to rxSetting.do. Each kind of tag
 * handler comes from its own pool, created in _jspInit and released in _jspDestroy. Each helper
 * method takes a handler from its pool, configures it, runs doStartTag and doEndTag, and returns
 * the handler to the pool. A helper returns true when a tag asks to skip the rest of the page, and
 * every caller then returns at once. Any Throwable other than SkipPageException clears buffered
 * output and is handed to the error page named in getPageContext.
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
import org.apache.struts.taglib.html.CheckboxTag;
import org.apache.struts.taglib.html.FormTag;
import org.apache.struts.taglib.html.RewriteTag;
import org.apache.struts.taglib.html.SubmitTag;
import org.apache.struts.taglib.html.TextTag;
import org.apache.taglibs.standard.tag.el.core.OutTag;

public final class rexports_jsp extends HttpJspBase
    implements JspSourceDependent {

  /**
   * Holds the path of the included fragment this page depends on; getDependants returns this same
   * list instance, not a copy.
   */
  private static List _jspx_dependants;

  static {
    _jspx_dependants = new ArrayList(1);
    _jspx_dependants.add("/common/pages/jspf/common_include.jspf");
  }

  public Object getDependants() {
    return _jspx_dependants;
  }

  /**
   * Each pool hands out reusable handlers of one tag class; idColumnPool and nameColumnPool both
   * hold ColumnTag handlers but are kept as separate pools.
   */
  private TagHandlerPool rewritePool;
  private TagHandlerPool formPool;
  private TagHandlerPool textPool;
  private TagHandlerPool checkboxPool;
  private TagHandlerPool submitPool;
  private TagHandlerPool navigationPool;
  private TagHandlerPool tablePool;
  private TagHandlerPool idColumnPool;
  private TagHandlerPool nameColumnPool;
  private TagHandlerPool outPool;

  /**
   * Must run before any _jspService call, since every helper dereferences these pools without a
   * null check.
   */
  public void _jspInit() {
    rewritePool = TagHandlerPool.getTagHandlerPool(getServletConfig());
    formPool = TagHandlerPool.getTagHandlerPool(getServletConfig());
    textPool = TagHandlerPool.getTagHandlerPool(getServletConfig());
    checkboxPool = TagHandlerPool.getTagHandlerPool(getServletConfig());
    submitPool = TagHandlerPool.getTagHandlerPool(getServletConfig());
    navigationPool = TagHandlerPool.getTagHandlerPool(getServletConfig());
    tablePool = TagHandlerPool.getTagHandlerPool(getServletConfig());
    idColumnPool = TagHandlerPool.getTagHandlerPool(getServletConfig());
    nameColumnPool = TagHandlerPool.getTagHandlerPool(getServletConfig());
    outPool = TagHandlerPool.getTagHandlerPool(getServletConfig());
  }

  /**
   * Releases every pool; after this the helpers cannot obtain handlers.
   */
  public void _jspDestroy() {
    rewritePool.release();
    formPool.release();
    textPool.release();
    checkboxPool.release();
    submitPool.release();
    navigationPool.release();
    tablePool.release();
    idColumnPool.release();
    nameColumnPool.release();
    outPool.release();
  }

  public void _jspService(HttpServletRequest request, HttpServletResponse response)
        throws IOException, ServletException {

    JspFactory factory = null;
    PageContext pageContext = null;
    JspWriter out = null;
    JspWriter _jspx_out = null;


    try {
      factory = JspFactory.getDefaultFactory();
      response.setContentType("text/html");
      // Arguments are the error page path, session participation on, an 8192-byte buffer and
      // autoflush on.
      pageContext = factory.getPageContext(this, request, response,
      			"/common/pages/errorpage.jsp", true, 8192, true);
      pageContext.getServletContext();
      pageContext.getServletConfig();
      pageContext.getSession();
      out = pageContext.getOut();
      // out is swapped for a body-content writer while the table body runs, so the page-level
      // writer is kept here for the catch block to restore before clearing.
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
      out.write("\n");
      out.write("<link type=\"text/css\" rel=\"stylesheet\" href=\"css/ajax.css\" />\n");
      // The request attribute marks the scripts as written, so they appear at most once per
      // request even if this markup is emitted several times within the same request.
      if (request.getAttribute("hq_ajaxtags.js") == null) {
        out.write("\n<script type=\"text/javascript\" src=\"js/popup.js\"></script>\n<script type=\"text/javascript\" src=\"common_web/js/prototype.js\"></script>\n<script type=\"text/javascript\" src=\"common_web/js/ajaxtags.js\"></script>\n");
  request.setAttribute("hq_ajaxtags.js", "1");
        out.write('\n');
      }
      if (request.getAttribute("hq_style.css") == null) {
        // Theme matching ignores case, so "cp" selects the CP branch; a missing theme attribute
        // matches none of the branches because equalsIgnoreCase(null) is false, and the default
        // style.css is written.
        if ("W".equalsIgnoreCase((String)request.getSession().getAttribute("theme"))) {
          out.write("\n                <link href=\"css/aqua/portalStyle.css\" rel=\"stylesheet\" type=\"text/css\">\n");
        } else if ("CP".equalsIgnoreCase((String)request.getSession().getAttribute("theme"))) {
          out.write("\n                <link href=\"");
          // The helper writes the rewritten stylesheet URL between the href quotes; a true result
          // means a tag asked to skip the page, so nothing after it is written.
          if (writePortalStyleHrefForCp(pageContext))
            return;
          out.write("\" rel=\"stylesheet\" type=\"text/css\">\n");
        } else if ("EP".equalsIgnoreCase((String)request.getSession().getAttribute("theme"))) {
          out.write("\n                <link href=\"");
          // The EP branch writes the same portalStyle.css href as the CP branch.
          if (writePortalStyleHrefForEp(pageContext))
            return;
          out.write("\" rel=\"stylesheet\" type=\"text/css\">\n");
        } else {
          out.write("\n<link href=\"css/aqua/style.css\" rel=\"stylesheet\" type=\"text/css\">\n    ");
        }
  // Set after whichever stylesheet branch ran, so a later pass in the same request skips the whole
  // theme block.
  request.setAttribute("hq_style.css", "1");
      }
      out.write("\n<link href=\"common_web/css/report-config.css\" rel=\"stylesheet\" type=\"text/css\">\n");

/* Inbound Parameters */
int printerFriendly=0;
// Only the presence of the parameter matters: ?PRINTER_FRIENDLY= with an empty value still gives
// printerFriendly 1.
String temp=request.getParameter("PRINTER_FRIENDLY");
if(temp!=null)
printerFriendly = 1;

      out.write('\n');
      out.write('\n');
      out.write('\n');
      //  html:form
      FormTag formTag = (FormTag) formPool.get(FormTag.class);
      formTag.setPageContext(pageContext);
      formTag.setParent(null);
      formTag.setAction("rexport");
      int evalForm = formTag.doStartTag();
      // The form body is written once and repeated only while doAfterBody returns EVAL_BODY_AGAIN.
      if (evalForm != javax.servlet.jsp.tagext.Tag.SKIP_BODY) {
        do {
          out.write("\n\n<table align=\"center\" cellpadding=\"0\" cellspacing=\"0\" class=\"mar\" width=\"50%\">\n\t<tr>\n\t\t<td colspan=\"3\"class=\"tableHead\">Footer Settings</td>\n\t</tr>\n\t\n\t<tr>\n\t<td  class=\"fontBlackBold\"> Footer Text</td>\n\t<td>");
          out.write('\n');
          out.write('\t');
          if (writeFooterTextField((javax.servlet.jsp.tagext.JspTag) formTag, pageContext))
            return;
          out.write("</td>\n    </tr>\n    <tr>\n    <td>");
          if (writePaginationCheckbox((javax.servlet.jsp.tagext.JspTag) formTag, pageContext))
            return;
          out.write("</td>\n    <td class=\"fontBlackBold\">Enable Pagination</td>\n\t<td align=\"left\">");
          if (writeSaveButton((javax.servlet.jsp.tagext.JspTag) formTag, pageContext))
            return;
          out.write("</td></tr>\n\n</table>\n<br> \n\n\n    <table  border=\"0\" cellpadding=\"0\" cellspacing=\"0\" width=\"100%\"><tr><td>&nbsp;</td></tr>\n                <td align=\"right\">\n                    ");
          // Each search criterion is a triple of field key, display label and a one-letter code,
          // passed to WebUtil.generateSearch as given.
          WebUtil.generateSearch(out, request, new String[][]{{"REPORT_ID", "Report Id", "I"},{"REPORT_NAME", "Report Name", "A"}});
          out.write("\n                        </td>\n                    </tr>\n                </table>\n                \n");
// In printer-friendly mode the navigation control is left out and the table follows the search box
// directly.
if(printerFriendly==0){
          out.write("\n        ");
          if (writeNavigation((javax.servlet.jsp.tagext.JspTag) formTag, pageContext))
            return;
          out.write('\n');
          out.write(' ');
}
          out.write("\n \n<!--html:form action=\"mi_stock\"-->\n    ");
          //  table
          TableTag tableTag = (TableTag) tablePool.get(TableTag.class);
          tableTag.setPageContext(pageContext);
          tableTag.setParent(formTag);
          tableTag.setName(new String("requestScope.results.rows"));
          tableTag.setClass("mars");
          tableTag.setUid("rows");
          int evalTable = tableTag.doStartTag();
          if (evalTable != javax.servlet.jsp.tagext.Tag.SKIP_BODY) {
            // Unless the tag asks for its body to be included directly, output is redirected into
            // a body-content buffer the tag owns; out is reassigned so the column writes land
            // there, and popBody after the loop restores the outer writer.
            if (evalTable != javax.servlet.jsp.tagext.Tag.EVAL_BODY_INCLUDE) {
              out = pageContext.pushBody();
              tableTag.setBodyContent((BodyContent) out);
              tableTag.doInitBody();
            }
            // row variables exposed by the table tag
            pageContext.findAttribute("rows");
            pageContext.findAttribute("rows_rowNum");
            do {
              out.write("\n         ");
              if (_jspx_meth_reportIdColumn((javax.servlet.jsp.tagext.JspTag) tableTag, pageContext))
                return;
              out.write("\n         ");
              if (_jspx_meth_reportNameColumn((javax.servlet.jsp.tagext.JspTag) tableTag, pageContext))
                return;
              out.write("         \n    ");
              // One pass writes both column definitions; the loop ends as soon as doAfterBody
              // returns anything other than EVAL_BODY_AGAIN.
              int evalDoAfterBody = tableTag.doAfterBody();
              pageContext.findAttribute("rows");
              pageContext.findAttribute("rows_rowNum");
              if (evalDoAfterBody != javax.servlet.jsp.tagext.BodyTag.EVAL_BODY_AGAIN)
                break;
            } while (true);
            if (evalTable != javax.servlet.jsp.tagext.Tag.EVAL_BODY_INCLUDE) {
              out = pageContext.popBody();
            }
          }
          // On SKIP_PAGE the handler is returned to its pool before leaving, so the pool keeps the
          // handler on that path too.
          if (tableTag.doEndTag() == javax.servlet.jsp.tagext.Tag.SKIP_PAGE) {
            tablePool.reuse(tableTag);
            return;
          }
          tablePool.reuse(tableTag);
          out.write("\n<!--/html:form-->\n");
          int evalDoAfterBody = formTag.doAfterBody();
          if (evalDoAfterBody != javax.servlet.jsp.tagext.BodyTag.EVAL_BODY_AGAIN)
            break;
        } while (true);
      }
      if (formTag.doEndTag() == javax.servlet.jsp.tagext.Tag.SKIP_PAGE) {
        formPool.reuse(formTag);
        return;
      }
      formPool.reuse(formTag);
      out.write('\n');
    } catch (Throwable t) {
      if (!(t instanceof SkipPageException)){
        out = _jspx_out;
        // Partial page output still in the buffer is discarded so the error page starts from an
        // empty response body.
        if (out != null && out.getBufferSize() != 0)
          out.clearBuffer();
        if (pageContext != null) pageContext.handlePageException(t);
      }
    } finally {
      // Runs on every path, including the early returns, so the page context goes back to the
      // factory whenever one was obtained.
      if (factory != null) factory.releasePageContext(pageContext);
    }
  }

  /**
   * Writes the context-relative portalStyle.css path through the Struts rewrite tag; returns true
   * only when doEndTag answers SKIP_PAGE.
   */
  private boolean writePortalStyleHrefForCp(PageContext _jspx_page_context)
          throws Throwable {
    _jspx_page_context.getOut();
    //  html:rewrite
    RewriteTag rewriteTag = (RewriteTag) rewritePool.get(RewriteTag.class);
    rewriteTag.setPageContext(_jspx_page_context);
    rewriteTag.setParent(null);
    rewriteTag.setPage("/css/aqua/portalStyle.css");
    rewriteTag.doStartTag();
    if (rewriteTag.doEndTag() == javax.servlet.jsp.tagext.Tag.SKIP_PAGE) {
      rewritePool.reuse(rewriteTag);
      return true;
    }
    rewritePool.reuse(rewriteTag);
    return false;
  }

  private boolean writePortalStyleHrefForEp(PageContext _jspx_page_context)
          throws Throwable {
    _jspx_page_context.getOut();
    //  html:rewrite
    RewriteTag rewriteTag = (RewriteTag) rewritePool.get(RewriteTag.class);
    rewriteTag.setPageContext(_jspx_page_context);
    rewriteTag.setParent(null);
    rewriteTag.setPage("/css/aqua/portalStyle.css");
    rewriteTag.doStartTag();
    if (rewriteTag.doEndTag() == javax.servlet.jsp.tagext.Tag.SKIP_PAGE) {
      rewritePool.reuse(rewriteTag);
      return true;
    }
    rewritePool.reuse(rewriteTag);
    return false;
  }

  /**
   * Writes a text input bound to the xls_footer_text property; the form tag is passed as parent so
   * the field can locate its enclosing form.
   */
  private boolean writeFooterTextField(JspTag _parent,
                                       PageContext _jspx_page_context)
          throws Throwable {
    _jspx_page_context.getOut();
    //  html:text
    TextTag textTag = (TextTag) textPool.get(TextTag.class);
    textTag.setPageContext(_jspx_page_context);
    textTag.setParent((javax.servlet.jsp.tagext.Tag) _parent);
    textTag.setProperty("xls_footer_text");
    textTag.setStyleClass("formStyleTextarea");
    textTag.setStyle("width:300");
    textTag.doStartTag();
    if (textTag.doEndTag() == javax.servlet.jsp.tagext.Tag.SKIP_PAGE) {
      textPool.reuse(textTag);
      return true;
    }
    textPool.reuse(textTag);
    return false;
  }

  /**
   * Writes a checkbox bound to the enablePagination property of the enclosing form.
   */
  private boolean writePaginationCheckbox(JspTag _parent,
                                          PageContext _jspx_page_context)
          throws Throwable {
    _jspx_page_context.getOut();
    //  html:checkbox
    CheckboxTag checkboxTag = (CheckboxTag) checkboxPool.get(CheckboxTag.class);
    checkboxTag.setPageContext(_jspx_page_context);
    checkboxTag.setParent((javax.servlet.jsp.tagext.Tag) _parent);
    checkboxTag.setProperty("enablePagination");
    checkboxTag.doStartTag();
    if (checkboxTag.doEndTag() == javax.servlet.jsp.tagext.Tag.SKIP_PAGE) {
      checkboxPool.reuse(checkboxTag);
      return true;
    }
    checkboxPool.reuse(checkboxTag);
    return false;
  }

  /**
   * Writes a submit button named submitButton with the label Save.
   */
  private boolean writeSaveButton(JspTag _parent,
                                  PageContext _jspx_page_context)
          throws Throwable {
    _jspx_page_context.getOut();
    //  html:submit
    SubmitTag submitTag = (SubmitTag) submitPool.get(SubmitTag.class);
    submitTag.setPageContext(_jspx_page_context);
    submitTag.setParent((javax.servlet.jsp.tagext.Tag) _parent);
    submitTag.setProperty("submitButton");
    submitTag.setValue("Save");
    submitTag.setStyleClass("formStylebuttonAct");
    submitTag.doStartTag();
    if (submitTag.doEndTag() == javax.servlet.jsp.tagext.Tag.SKIP_PAGE) {
      submitPool.reuse(submitTag);
      return true;
    }
    submitPool.reuse(submitTag);
    return false;
  }

  /**
   * Writes the navigation control with "forms[1]" as its form name, under the form tag as parent.
   */
  private boolean writeNavigation(JspTag _parent,
                                  PageContext _jspx_page_context)
          throws Throwable {
    _jspx_page_context.getOut();
    //  navigation
    NavigationTag navigationTag = (NavigationTag) navigationPool.get(NavigationTag.class);
    navigationTag.setPageContext(_jspx_page_context);
    navigationTag.setParent((javax.servlet.jsp.tagext.Tag) _parent);
    navigationTag.setFormName("forms[1]");
    navigationTag.doStartTag();
    if (navigationTag.doEndTag() == javax.servlet.jsp.tagext.Tag.SKIP_PAGE) {
      navigationPool.reuse(navigationTag);
      return true;
    }
    navigationPool.reuse(navigationTag);
    return false;
  }

  /**
   * Defines the Report ID column from each row's REPORT_ID with width "5"; its body holds only
   * whitespace.
   */
  private boolean _jspx_meth_reportIdColumn(JspTag _parent, PageContext _jspx_page_context)
          throws Throwable {
    JspWriter out = _jspx_page_context.getOut();
    //  column
    ColumnTag columnTag = (ColumnTag) idColumnPool.get(ColumnTag.class);
    columnTag.setPageContext(_jspx_page_context);
    columnTag.setParent((javax.servlet.jsp.tagext.Tag) _parent);
    columnTag.setProperty("REPORT_ID");
    columnTag.setTitle("Report ID");
    columnTag.setWidth("5");
    int evalColumn = columnTag.doStartTag();
    if (evalColumn != javax.servlet.jsp.tagext.Tag.SKIP_BODY) {
      // Same body redirection as the table: the local out becomes the column's body buffer until
      // popBody.
      if (evalColumn != javax.servlet.jsp.tagext.Tag.EVAL_BODY_INCLUDE) {
        out = _jspx_page_context.pushBody();
        columnTag.setBodyContent((BodyContent) out);
        columnTag.doInitBody();
      }
      do {
        out.write("\n         ");
        int evalDoAfterBody = columnTag.doAfterBody();
        if (evalDoAfterBody != javax.servlet.jsp.tagext.BodyTag.EVAL_BODY_AGAIN)
          break;
      } while (true);
      if (evalColumn != javax.servlet.jsp.tagext.Tag.EVAL_BODY_INCLUDE) {
        // The popped writer is not needed here because the local out goes out of scope when the
        // method returns.
        _jspx_page_context.popBody();
      }
    }
    if (columnTag.doEndTag() == javax.servlet.jsp.tagext.Tag.SKIP_PAGE) {
      idColumnPool.reuse(columnTag);
      return true;
    }
    idColumnPool.reuse(columnTag);
    return false;
  }

  /**
   * Defines the Report Exports column through setSproperty, and its body writes a link per row;
   * for a row with REPORT_ID 12 and REPORT_NAME Sales it writes <a href
   * ="rxSetting.do?reportid=12&reportName=Sales" > Sales</a>.
   */
  private boolean _jspx_meth_reportNameColumn(JspTag _parent, PageContext _jspx_page_context)
          throws Throwable {
    JspWriter out = _jspx_page_context.getOut();
    //  column
    ColumnTag columnTag = (ColumnTag) nameColumnPool.get(ColumnTag.class);
    columnTag.setPageContext(_jspx_page_context);
    columnTag.setParent((javax.servlet.jsp.tagext.Tag) _parent);
    columnTag.setSproperty("REPORT_NAME");
    columnTag.setTitle("Report Exports");
    int evalColumn = columnTag.doStartTag();
    if (evalColumn != javax.servlet.jsp.tagext.Tag.SKIP_BODY) {
      if (evalColumn != javax.servlet.jsp.tagext.Tag.EVAL_BODY_INCLUDE) {
        out = _jspx_page_context.pushBody();
        columnTag.setBodyContent((BodyContent) out);
        columnTag.doInitBody();
      }
      do {
        out.write("\n            <a href =\"rxSetting.do?reportid=");
        // A true result from any nested c:out helper is passed straight up, so the table loop in
        // _jspService returns as well.
        if (writeReportIdValue((javax.servlet.jsp.tagext.JspTag) columnTag, _jspx_page_context))
          return true;
        out.write("&reportName=");
        if (writeReportNameParam((javax.servlet.jsp.tagext.JspTag) columnTag, _jspx_page_context))
          return true;
        out.write("\" > ");
        if (writeReportNameLabel((javax.servlet.jsp.tagext.JspTag) columnTag, _jspx_page_context))
          return true;
        out.write("</a>\n         ");
        int evalDoAfterBody = columnTag.doAfterBody();
        if (evalDoAfterBody != javax.servlet.jsp.tagext.BodyTag.EVAL_BODY_AGAIN)
          break;
      } while (true);
      if (evalColumn != javax.servlet.jsp.tagext.Tag.EVAL_BODY_INCLUDE) {
        _jspx_page_context.popBody();
      }
    }
    if (columnTag.doEndTag() == javax.servlet.jsp.tagext.Tag.SKIP_PAGE) {
      nameColumnPool.reuse(columnTag);
      return true;
    }
    nameColumnPool.reuse(columnTag);
    return false;
  }

  /**
   * Evaluates ${rows.REPORT_ID} against the row the table tag currently exposes, so it only yields
   * a value while called inside the table body.
   */
  private boolean writeReportIdValue(JspTag _parent, PageContext _jspx_page_context)
          throws Throwable {
    _jspx_page_context.getOut();
    //  c:out
    OutTag outTag = (OutTag) outPool.get(OutTag.class);
    outTag.setPageContext(_jspx_page_context);
    outTag.setParent((javax.servlet.jsp.tagext.Tag) _parent);
    // Through the JSTL out tag the value is XML-escaped by default before it is written into the
    // href.
    outTag.setValue("${rows.REPORT_ID}");
    outTag.doStartTag();
    if (outTag.doEndTag() == javax.servlet.jsp.tagext.Tag.SKIP_PAGE) {
      outPool.reuse(outTag);
      return true;
    }
    outPool.reuse(outTag);
    return false;
  }

  /**
   * Writes the row's REPORT_NAME as the reportName query value inside the href.
   */
  private boolean writeReportNameParam(JspTag _parent, PageContext _jspx_page_context)
          throws Throwable {
    _jspx_page_context.getOut();
    //  c:out
    OutTag outTag = (OutTag) outPool.get(OutTag.class);
    outTag.setPageContext(_jspx_page_context);
    outTag.setParent((javax.servlet.jsp.tagext.Tag) _parent);
    outTag.setValue("${rows.REPORT_NAME}");
    outTag.doStartTag();
    if (outTag.doEndTag() == javax.servlet.jsp.tagext.Tag.SKIP_PAGE) {
      outPool.reuse(outTag);
      return true;
    }
    outPool.reuse(outTag);
    return false;
  }

  /**
   * Writes the same REPORT_NAME again as the visible link text.
   */
  private boolean writeReportNameLabel(JspTag _parent, PageContext _jspx_page_context)
          throws Throwable {
    _jspx_page_context.getOut();
    //  c:out
    OutTag outTag = (OutTag) outPool.get(OutTag.class);
    outTag.setPageContext(_jspx_page_context);
    outTag.setParent((javax.servlet.jsp.tagext.Tag) _parent);
    outTag.setValue("${rows.REPORT_NAME}");
    outTag.doStartTag();
    if (outTag.doEndTag() == javax.servlet.jsp.tagext.Tag.SKIP_PAGE) {
      outPool.reuse(outTag);
      return true;
    }
    outPool.reuse(outTag);
    return false;
  }
}
