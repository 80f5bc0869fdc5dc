/*
 * Renders a popup page for editing the export settings of one report column: title, width, sum,
 * skip and grouped-by flags, and left or right alignment, all read from the request's
 * "rxSettingForm" bean. _jspInit creates one tag-handler pool per tag type, _jspService uses those
 * pools on every request, and _jspDestroy releases them. Each request writes shared scripts and a
 * theme stylesheet, writes a script that reloads the opener window and closes the popup when the
 * bean's submitButton property is present, then writes a heading and the form. Each render helper
 * borrows a handler from its pool, configures it, runs it and returns it. A helper returns true
 * when its tag asks to skip the rest of the page, and every caller then stops writing output.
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
import javax.servlet.jsp.tagext.BodyContent;
import javax.servlet.jsp.tagext.BodyTag;
import javax.servlet.jsp.tagext.JspTag;
import javax.servlet.jsp.tagext.Tag;

import org.apache.jasper.runtime.HttpJspBase;
import org.apache.jasper.runtime.JspSourceDependent;
import org.apache.jasper.runtime.TagHandlerPool;
import org.apache.struts.taglib.bean.WriteTag;
import org.apache.struts.taglib.html.ButtonTag;
import org.apache.struts.taglib.html.CheckboxTag;
import org.apache.struts.taglib.html.FormTag;
import org.apache.struts.taglib.html.HiddenTag;
import org.apache.struts.taglib.html.OptionTag;
import org.apache.struts.taglib.html.RewriteTag;
import org.apache.struts.taglib.html.SelectTag;
import org.apache.struts.taglib.html.SubmitTag;
import org.apache.struts.taglib.logic.PresentTag;
import org.apache.taglibs.standard.tag.el.core.OutTag;

public final class rxsettingEdit_jsp extends HttpJspBase
    implements JspSourceDependent {

	/**
	 * Each pool holds reusable handlers for one tag type; _jspInit fills these fields before the
	 * first request, and every render helper below depends on them.
	 */
	private TagHandlerPool rewriteTagPool;
	private TagHandlerPool presentTagPool;
	private TagHandlerPool writeTagPool;
	private TagHandlerPool formTagPool;
	private TagHandlerPool outTagPool;
	private TagHandlerPool checkboxTagPool;
	private TagHandlerPool selectTagPool;
	private TagHandlerPool optionTagPool;
	private TagHandlerPool hiddenTagPool;
	private TagHandlerPool submitTagPool;
	private TagHandlerPool buttonTagPool;

  /**
   * Pages whose contents are folded into this one; only the common include fragment is listed.
   */
  private static List _jspx_dependants;

  static {
    _jspx_dependants = new ArrayList(1);
    _jspx_dependants.add("/common/pages/jspf/common_include.jspf");
  }

  /**
   * Exposes the dependency list so the container can tell when the included fragment has changed.
   */
  public final Object getDependants() {
    return _jspx_dependants;
  }

  /**
   * Runs once, before any request, and creates every pool from this servlet's configuration, so
   * these pools must exist before _jspService runs.
   */
  public final void _jspInit() {
    rewriteTagPool = TagHandlerPool.getTagHandlerPool(getServletConfig());
    presentTagPool = TagHandlerPool.getTagHandlerPool(getServletConfig());
    writeTagPool = TagHandlerPool.getTagHandlerPool(getServletConfig());
    formTagPool = TagHandlerPool.getTagHandlerPool(getServletConfig());
    outTagPool = TagHandlerPool.getTagHandlerPool(getServletConfig());
    checkboxTagPool = TagHandlerPool.getTagHandlerPool(getServletConfig());
    selectTagPool = TagHandlerPool.getTagHandlerPool(getServletConfig());
    optionTagPool = TagHandlerPool.getTagHandlerPool(getServletConfig());
    hiddenTagPool = TagHandlerPool.getTagHandlerPool(getServletConfig());
    submitTagPool = TagHandlerPool.getTagHandlerPool(getServletConfig());
    buttonTagPool = TagHandlerPool.getTagHandlerPool(getServletConfig());
  }

  /**
   * Runs once, when the page is taken out of service, and releases the handlers held by each pool.
   */
  public final void _jspDestroy() {
    rewriteTagPool.release();
    presentTagPool.release();
    writeTagPool.release();
    formTagPool.release();
    outTagPool.release();
    checkboxTagPool.release();
    selectTagPool.release();
    optionTagPool.release();
    hiddenTagPool.release();
    submitTagPool.release();
    buttonTagPool.release();
  }

  /**
   * Writes the whole page in a single pass, and any helper that returns true cuts it short. The
   * page context opened at the start is released in the finally block on every path.
   */
  public final void _jspService(HttpServletRequest request, HttpServletResponse response)
        throws IOException, ServletException {

    JspFactory _jspxFactory = null;
    JspWriter out = null;
    JspWriter _jspx_out = null;
    PageContext _jspx_page_context = null;

    try {
      _jspxFactory = JspFactory.getDefaultFactory();
      response.setContentType("text/html");
      // Page errors are sent to errorpage.jsp; the context takes part in the session and uses an
      // 8192-character buffer that flushes itself when full.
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
      out.write('\n');
      out.write('\n');
      out.write('\n');
      out.write("\n\n\n\n\n\n\n\n\n\n<link type=\"text/css\" rel=\"stylesheet\" href=\"css/ajax.css\" />\n");

                // The request attribute works as a once-per-request flag, so the popup and ajax
                // scripts are written only once even if this fragment appears again in the same
                // request.
                if(request.getAttribute("hq_ajaxtags.js")==null){
        
      out.write("\n<script type=\"text/javascript\" src=\"js/popup.js\"></script>\n<script type=\"text/javascript\" src=\"common_web/js/prototype.js\"></script>\n<script type=\"text/javascript\" src=\"common_web/js/ajaxtags.js\"></script>\n");

                    // Sets the flag that the check above reads, so a later inclusion in this
                    // request skips the scripts.
                    request.setAttribute("hq_ajaxtags.js","1");
      out.write('\n');
                }
                // Guards the stylesheet the same way the script block above is guarded.
                if(request.getAttribute("hq_style.css")==null){
               // The theme comes from the session and is compared without regard to case, so "w"
               // and "W" both select the aqua portal stylesheet. A missing theme makes every
               // comparison false and falls through to the default style.css.
               if("W".equalsIgnoreCase((String)request.getSession().getAttribute("theme"))) {
               
      out.write("\n                <link href=\"css/aqua/portalStyle.css\" rel=\"stylesheet\" type=\"text/css\">\n");

               } else if ("CP".equalsIgnoreCase((String)request.getSession().getAttribute("theme")))   {
               
      out.write("\n                <link href=\"");
      // The stylesheet URL comes from a rewrite tag; if that tag asks to skip the page, nothing
      // more is written.
      if (renderRewriteCp(_jspx_page_context))
        return;
      out.write("\" rel=\"stylesheet\" type=\"text/css\">\n");

               }else if ("EP".equalsIgnoreCase((String)request.getSession().getAttribute("theme")))   {
               
      out.write("\n                <link href=\"");
      if (renderRewriteEp(_jspx_page_context))
        return;
      out.write("\" rel=\"stylesheet\" type=\"text/css\">\n");

               } else {
                
      out.write("\n<link href=\"css/aqua/style.css\" rel=\"stylesheet\" type=\"text/css\">\n    ");

               }   
            // The flag is set whichever theme branch ran, so exactly one stylesheet link is
            // written per request.
            request.setAttribute("hq_style.css","1");
               }
    
      out.write("\n<link href=\"common_web/css/report-config.css\" rel=\"stylesheet\" type=\"text/css\">\n");

                request.getParameter("PRINTER_FRIENDLY");
                
      out.write('\n');
      out.write('\n');
      //  logic:present
      PresentTag presentTag = (PresentTag) presentTagPool.get(PresentTag.class);
      presentTag.setPageContext(_jspx_page_context);
      presentTag.setParent(null);
      presentTag.setName("rxSettingForm");
      presentTag.setProperty("submitButton");
      int presentEval = presentTag.doStartTag();
      if (presentEval != Tag.SKIP_BODY) {
        do {
          // After a save, the page makes the window that opened it reload and then closes itself.
          // The rest of the page is still written after this script.
          out.write("\n   <script>\n    window.opener.location.reload();\n    self.close();\n</script>\n");
          int evalDoAfterBody = presentTag.doAfterBody();
          if (evalDoAfterBody != BodyTag.EVAL_BODY_AGAIN)
            break;
        } while (true);
      }
      // The handler goes back to the pool on both branches, and the page stops here only if the
      // tag asked to skip it.
      if (presentTag.doEndTag() == Tag.SKIP_PAGE) {
        presentTagPool.reuse(presentTag);
        return;
      }
      presentTagPool.reuse(presentTag);
      // wholeNumChk runs on each key release in the width field. It scans the value it read and
      // cuts the field back to the characters before a non-digit; for example, "12a" becomes "12".
      out.write("\n<script language=\"javascript\">\nfunction wholeNumChk(){\n\t  var lwr = '0123456789';\n\t  var add=document.getElementById('width');\n\t  var parm=add.value;\n\t    for (i=0; i<parm.length; i++) {\n\t    if (lwr.indexOf(parm.charAt(i),0) == -1){\n\t        add.value=parm.substring(0,i);\n\t        }\n\t   }\n\t   add.focus();\n\t   return false;\n\t}\n</script>\n<html>\n  <link href=\"css/aqua/style.css\"\n rel=\"stylesheet\" type=\"text/css\">\n  <style type=\"text/css\">\n<!--\nbody {\n\tmargin-left: 0px;\n\tmargin-top: 0px;\n\tmargin-right: 0px;\n\tmargin-bottom: 0px;\n}\n-->\n </style>\n \n<table border=\"0\" cellpadding=\"0\" cellspacing=\"0\" width=\"100%\">\n    <tr>\n      <td\t background=\"images/top_bg.gif\" valign=\"top\"><img\n\t\t\t src=\"images/spaser.gif\" height=\"14\" width=\"10\">\n      </td>\n    </tr>\n    </table>\n\n<table width=\"100%\"  border=\"0\" cellpadding=\"0\" cellspacing=\"0\" class=\"headingunderline\">\n  <tr>\n    <td>&nbsp;</td>\n    <td width=\"100%\" class=\"topheadingtext1\">\n      Report Export Settings Edit &raquo;");
      //  bean:write
      WriteTag writeTag = (WriteTag) writeTagPool.get(WriteTag.class);
      writeTag.setPageContext(_jspx_page_context);
      writeTag.setParent(null);
      writeTag.setName("rxSettingForm");
      writeTag.setProperty("reportName");
      writeTag.doStartTag();
      if (writeTag.doEndTag() == Tag.SKIP_PAGE) {
        writeTagPool.reuse(writeTag);
        return;
      }
      writeTagPool.reuse(writeTag);
      out.write("</td>\n  </tr>\n</table>\n\n");
      // The form is written by its own helper; a true result means a tag inside it asked to skip
      // the page, so the closing html tag is not written.
      if (renderForm(_jspx_page_context))
        return;
      out.write("\n</html>\n");
    } catch (Throwable t) {
      // A SkipPageException is a request to stop quietly, so it is not reported. Any other error
      // discards buffered output and goes to the error page.
      if (!(t instanceof SkipPageException)){
        out = _jspx_out;
        // The buffer is cleared only when there is one, so the error page does not follow half a
        // page.
        if (out != null && out.getBufferSize() != 0)
          out.clearBuffer();
        if (_jspx_page_context != null) _jspx_page_context.handlePageException(t);
      }
    } finally {
      // Returns the page context to the factory even after an error, so the context is not leaked.
      if (_jspxFactory != null) _jspxFactory.releasePageContext(_jspx_page_context);
    }
  }

  /**
   * Writes the URL of /css/aqua/portalStyle.css for the "CP" theme. It returns true only when the
   * rewrite tag asks to skip the rest of the page.
   */
  private boolean renderRewriteCp(PageContext _jspx_page_context)
          throws Throwable {
    _jspx_page_context.getOut();
    //  html:rewrite
    RewriteTag rewriteTag = (RewriteTag) rewriteTagPool.get(RewriteTag.class);
    rewriteTag.setPageContext(_jspx_page_context);
    rewriteTag.setParent(null);
    rewriteTag.setPage("/css/aqua/portalStyle.css");
    rewriteTag.doStartTag();
    if (rewriteTag.doEndTag() == Tag.SKIP_PAGE) {
      rewriteTagPool.reuse(rewriteTag);
      return true;
    }
    rewriteTagPool.reuse(rewriteTag);
    return false;
  }

  /**
   * Serves the "EP" theme. The steps match the CP helper above and rewrite the same stylesheet
   * path.
   */
  private boolean renderRewriteEp(PageContext _jspx_page_context)
          throws Throwable {
    _jspx_page_context.getOut();
    //  html:rewrite
    RewriteTag rewriteTag = (RewriteTag) rewriteTagPool.get(RewriteTag.class);
    rewriteTag.setPageContext(_jspx_page_context);
    rewriteTag.setParent(null);
    rewriteTag.setPage("/css/aqua/portalStyle.css");
    rewriteTag.doStartTag();
    if (rewriteTag.doEndTag() == Tag.SKIP_PAGE) {
      rewriteTagPool.reuse(rewriteTag);
      return true;
    }
    rewriteTagPool.reuse(rewriteTag);
    return false;
  }

  /**
   * Writes the form that posts to the rxSettingEdit action. It calls one helper per field, in
   * order, and returns true as soon as any of them asks to skip the page. Each nested helper
   * receives the form tag as its parent, so the field tags can find the form and its bean.
   */
  private boolean renderForm(PageContext _jspx_page_context)
          throws Throwable {
    JspWriter out = _jspx_page_context.getOut();
    //  html:form
    FormTag formTag = (FormTag) formTagPool.get(FormTag.class);
    formTag.setPageContext(_jspx_page_context);
    formTag.setParent(null);
    formTag.setAction("rxSettingEdit");
    int formEval = formTag.doStartTag();
    // The form body is written once for each time doAfterBody asks for the body again; if the
    // start tag returns SKIP_BODY, only the end tag runs.
    if (formEval != Tag.SKIP_BODY) {
      do {
        out.write('\n');
        out.write('\n');
        out.write("  <table width=\"100%\"  border=\"0\" cellpadding=\"0\" cellspacing=\"2\" class=\"headingunderline\">\n    <tr class=\"yellowgrayborder\">\n    <td width=\"20%\">Column Title</td> \n    <td><input type=text name=\"title\" value=\"");
        // The title value comes from the output tag, which writes the bean's title between the
        // quotes of the input's value attribute.
        if (renderTitleOut(formTag, _jspx_page_context))
          return true;
        out.write("\" class=\"formStyleTextarea\"></td>\n    </tr>\n\n   <tr class=\"yellowgrayborder\">\n    <td width=\"20%\">Column Width</td> \n    <td><input type=text id=\"width\" name=\"width\" value=\"");
        // Writes the width the same way. The wholeNumChk handler on this input matches the element
        // by the id "width".
        if (renderWidthOut(formTag, _jspx_page_context))
          return true;
        out.write("\" onkeyup=\"javascript:wholeNumChk();\" class=\"formStyleTextarea\"></td>\n    </tr>\n\n   <tr class=\"yellowgrayborder\">\n    <td width=\"20%\">Sum Field</td> \n    <td>");
        if (renderSumFieldCheckbox(formTag, _jspx_page_context))
          return true;
        out.write("</td>\n   </tr>\n\n   <tr class=\"yellowgrayborder\">\n    <td width=\"20%\">Skip Field</td> \n    <td>");
        if (renderSkipFieldCheckbox(formTag, _jspx_page_context))
          return true;
        out.write("</td>\n   </tr>\n\n   <tr class=\"yellowgrayborder\">\n    <td width=\"20%\">Grouped By</td> \n    <td>");
        if (renderGroupedByCheckbox(formTag, _jspx_page_context))
          return true;
        out.write("</td>\n   </tr>\n\n   <tr class=\"yellowgrayborder\">\n    <td width=\"20%\">AlignmentBy</td> \n    <td>\n    \t");
        if (renderAlignSelect(formTag, _jspx_page_context))
          return true;
        out.write("\n    </td>\n   </tr>\n\n\n  </table>\n  ");
        out.write("\n\n    ");
        // The three hidden fields send the bean's reportName, reportId and colom values back with
        // the posted form.
        if (renderReportNameHidden(formTag, _jspx_page_context))
          return true;
        out.write("\n    ");
        if (renderReportIdHidden(formTag, _jspx_page_context))
          return true;
        out.write("\n    ");
        if (renderColomHidden(formTag, _jspx_page_context))
          return true;
        out.write("\n<br>\n<table align=\"center\">\n    <tr>\n    \t<td colspan=\"2\" align=\"center\">\n    \t\t");
        // The Save button posts the submitButton property, which the presence check at the top of
        // the page reads.
        if (renderSaveSubmit(formTag, _jspx_page_context))
          return true;
        out.write("\n    \t\t");
        // The Cancel button has the same property but closes the popup from its onclick handler.
        if (renderCancelButton(formTag, _jspx_page_context))
          return true;
        out.write("\n    \t</td>    \t\n    </tr>\n</table>\n");
        // A body tag can ask for the body again; any other result ends the loop and moves on to
        // doEndTag.
        int evalDoAfterBody = formTag.doAfterBody();
        if (evalDoAfterBody != BodyTag.EVAL_BODY_AGAIN)
          break;
      } while (true);
    }
    // The form handler goes back to the pool whichever way the end tag answers.
    if (formTag.doEndTag() == Tag.SKIP_PAGE) {
      formTagPool.reuse(formTag);
      return true;
    }
    formTagPool.reuse(formTag);
    return false;
  }

  /**
   * Writes the bean's title through the JSTL out tag, which escapes XML characters by default, so
   * quotes in the title do not break the value attribute.
   */
  private boolean renderTitleOut(JspTag parentTag, PageContext _jspx_page_context)
          throws Throwable {
    _jspx_page_context.getOut();
    //  c:out
    OutTag outTag = (OutTag) outTagPool.get(OutTag.class);
    outTag.setPageContext(_jspx_page_context);
    outTag.setParent((Tag) parentTag);
    // The expression is passed as text and evaluated by the tag against the bean in scope.
    outTag.setValue("${rxSettingForm.title}");
    outTag.doStartTag();
    if (outTag.doEndTag() == Tag.SKIP_PAGE) {
      outTagPool.reuse(outTag);
      return true;
    }
    outTagPool.reuse(outTag);
    return false;
  }

  /**
   * Same as the title helper, but for the bean's width property.
   */
  private boolean renderWidthOut(JspTag parentTag, PageContext _jspx_page_context)
          throws Throwable {
    _jspx_page_context.getOut();
    //  c:out
    OutTag outTag = (OutTag) outTagPool.get(OutTag.class);
    outTag.setPageContext(_jspx_page_context);
    outTag.setParent((Tag) parentTag);
    outTag.setValue("${rxSettingForm.width}");
    outTag.doStartTag();
    if (outTag.doEndTag() == Tag.SKIP_PAGE) {
      outTagPool.reuse(outTag);
      return true;
    }
    outTagPool.reuse(outTag);
    return false;
  }

  /**
   * Writes a checkbox bound to the bean's sumField property; Struts marks it checked when that
   * property reads as true.
   */
  private boolean renderSumFieldCheckbox(JspTag parentTag, PageContext _jspx_page_context)
          throws Throwable {
    _jspx_page_context.getOut();
    //  html:checkbox
    CheckboxTag checkboxTag = (CheckboxTag) checkboxTagPool.get(CheckboxTag.class);
    checkboxTag.setPageContext(_jspx_page_context);
    checkboxTag.setParent((Tag) parentTag);
    checkboxTag.setProperty("sumField");
    checkboxTag.doStartTag();
    if (checkboxTag.doEndTag() == Tag.SKIP_PAGE) {
      checkboxTagPool.reuse(checkboxTag);
      return true;
    }
    checkboxTagPool.reuse(checkboxTag);
    return false;
  }

  /**
   * Same as the sum checkbox, but bound to skipField.
   */
  private boolean renderSkipFieldCheckbox(JspTag parentTag, PageContext _jspx_page_context)
          throws Throwable {
    _jspx_page_context.getOut();
    //  html:checkbox
    CheckboxTag checkboxTag = (CheckboxTag) checkboxTagPool.get(CheckboxTag.class);
    checkboxTag.setPageContext(_jspx_page_context);
    checkboxTag.setParent((Tag) parentTag);
    checkboxTag.setProperty("skipField");
    checkboxTag.doStartTag();
    if (checkboxTag.doEndTag() == Tag.SKIP_PAGE) {
      checkboxTagPool.reuse(checkboxTag);
      return true;
    }
    checkboxTagPool.reuse(checkboxTag);
    return false;
  }

  /**
   * Same as the sum checkbox, but bound to groupedBy.
   */
  private boolean renderGroupedByCheckbox(JspTag parentTag, PageContext _jspx_page_context)
          throws Throwable {
    _jspx_page_context.getOut();
    //  html:checkbox
    CheckboxTag checkboxTag = (CheckboxTag) checkboxTagPool.get(CheckboxTag.class);
    checkboxTag.setPageContext(_jspx_page_context);
    checkboxTag.setParent((Tag) parentTag);
    checkboxTag.setProperty("groupedBy");
    checkboxTag.doStartTag();
    if (checkboxTag.doEndTag() == Tag.SKIP_PAGE) {
      checkboxTagPool.reuse(checkboxTag);
      return true;
    }
    checkboxTagPool.reuse(checkboxTag);
    return false;
  }

  /**
   * Writes a select bound to the bean's align property, with LEFT and RIGHT options inside it. Any
   * result other than SKIP_BODY or EVAL_BODY_INCLUDE means the tag wants its body buffered.
   */
  private boolean renderAlignSelect(JspTag parentTag, PageContext _jspx_page_context)
          throws Throwable {
    JspWriter out = _jspx_page_context.getOut();
    //  html:select
    SelectTag selectTag = (SelectTag) selectTagPool.get(SelectTag.class);
    selectTag.setPageContext(_jspx_page_context);
    selectTag.setParent((Tag) parentTag);
    selectTag.setProperty("align");
    int selectEval = selectTag.doStartTag();
    if (selectEval != Tag.SKIP_BODY) {
      if (selectEval != Tag.EVAL_BODY_INCLUDE) {
        // pushBody sends later writes, including those from the option helpers, which fetch the
        // writer again, into a BodyContent buffer that the select tag owns.
        out = _jspx_page_context.pushBody();
        selectTag.setBodyContent((BodyContent) out);
        selectTag.doInitBody();
      }
      do {
        out.write("\n    \t\t");
        // The option helpers get this select as their parent, which lets each option compare its
        // value with the select's align value.
        if (renderLeftOption(selectTag, _jspx_page_context))
          return true;
        out.write("\n    \t\t");
        if (renderRightOption(selectTag, _jspx_page_context))
          return true;
        out.write("\n    \t");
        int evalDoAfterBody = selectTag.doAfterBody();
        if (evalDoAfterBody != BodyTag.EVAL_BODY_AGAIN)
          break;
      } while (true);
      // Restores the outer writer only if a body was pushed, which keeps pushBody and popBody
      // paired.
      if (selectEval != Tag.EVAL_BODY_INCLUDE) {
        out = _jspx_page_context.popBody();
      }
    }
    if (selectTag.doEndTag() == Tag.SKIP_PAGE) {
      selectTagPool.reuse(selectTag);
      return true;
    }
    selectTagPool.reuse(selectTag);
    return false;
  }

  /**
   * Writes the LEFT option. Its body is buffered like the select's body when the tag asks for
   * that, and it returns true only on a request to skip the page.
   */
  private boolean renderLeftOption(JspTag selectTag, PageContext _jspx_page_context)
          throws Throwable {
    JspWriter out = _jspx_page_context.getOut();
    //  html:option
    OptionTag optionTag = (OptionTag) optionTagPool.get(OptionTag.class);
    optionTag.setPageContext(_jspx_page_context);
    optionTag.setParent((Tag) selectTag);
    // The posted value and the visible label are both LEFT; if the bean's align equals this value,
    // the option is written as selected.
    optionTag.setValue("LEFT");
    int optionEval = optionTag.doStartTag();
    if (optionEval != Tag.SKIP_BODY) {
      if (optionEval != Tag.EVAL_BODY_INCLUDE) {
        out = _jspx_page_context.pushBody();
        optionTag.setBodyContent((BodyContent) out);
        optionTag.doInitBody();
      }
      do {
        out.write("LEFT");
        int evalDoAfterBody = optionTag.doAfterBody();
        if (evalDoAfterBody != BodyTag.EVAL_BODY_AGAIN)
          break;
      } while (true);
      if (optionEval != Tag.EVAL_BODY_INCLUDE) {
        out = _jspx_page_context.popBody();
      }
    }
    if (optionTag.doEndTag() == Tag.SKIP_PAGE) {
      optionTagPool.reuse(optionTag);
      return true;
    }
    optionTagPool.reuse(optionTag);
    return false;
  }

  /**
   * Mirrors the LEFT helper for the RIGHT option.
   */
  private boolean renderRightOption(JspTag selectTag, PageContext _jspx_page_context)
          throws Throwable {
    JspWriter out = _jspx_page_context.getOut();
    //  html:option
    OptionTag optionTag = (OptionTag) optionTagPool.get(OptionTag.class);
    optionTag.setPageContext(_jspx_page_context);
    optionTag.setParent((Tag) selectTag);
    optionTag.setValue("RIGHT");
    int optionEval = optionTag.doStartTag();
    if (optionEval != Tag.SKIP_BODY) {
      if (optionEval != Tag.EVAL_BODY_INCLUDE) {
        out = _jspx_page_context.pushBody();
        optionTag.setBodyContent((BodyContent) out);
        optionTag.doInitBody();
      }
      do {
        out.write("RIGHT");
        int evalDoAfterBody = optionTag.doAfterBody();
        if (evalDoAfterBody != BodyTag.EVAL_BODY_AGAIN)
          break;
      } while (true);
      if (optionEval != Tag.EVAL_BODY_INCLUDE) {
        out = _jspx_page_context.popBody();
      }
    }
    if (optionTag.doEndTag() == Tag.SKIP_PAGE) {
      optionTagPool.reuse(optionTag);
      return true;
    }
    optionTagPool.reuse(optionTag);
    return false;
  }

  /**
   * Writes a hidden input holding the bean's reportName, so the value comes back with the
   * submitted form.
   */
  private boolean renderReportNameHidden(JspTag parentTag, PageContext _jspx_page_context)
          throws Throwable {
    _jspx_page_context.getOut();
    //  html:hidden
    HiddenTag hiddenTag = (HiddenTag) hiddenTagPool.get(HiddenTag.class);
    hiddenTag.setPageContext(_jspx_page_context);
    hiddenTag.setParent((Tag) parentTag);
    hiddenTag.setProperty("reportName");
    hiddenTag.doStartTag();
    if (hiddenTag.doEndTag() == Tag.SKIP_PAGE) {
      hiddenTagPool.reuse(hiddenTag);
      return true;
    }
    hiddenTagPool.reuse(hiddenTag);
    return false;
  }

  /**
   * Writes a hidden input holding the bean's reportId.
   */
  private boolean renderReportIdHidden(JspTag parentTag, PageContext _jspx_page_context)
          throws Throwable {
    _jspx_page_context.getOut();
    //  html:hidden
    HiddenTag hiddenTag = (HiddenTag) hiddenTagPool.get(HiddenTag.class);
    hiddenTag.setPageContext(_jspx_page_context);
    hiddenTag.setParent((Tag) parentTag);
    hiddenTag.setProperty("reportId");
    hiddenTag.doStartTag();
    if (hiddenTag.doEndTag() == Tag.SKIP_PAGE) {
      hiddenTagPool.reuse(hiddenTag);
      return true;
    }
    hiddenTagPool.reuse(hiddenTag);
    return false;
  }

  /**
   * Writes a hidden input holding the bean's colom property, named as the bean names it.
   */
  private boolean renderColomHidden(JspTag parentTag, PageContext _jspx_page_context)
          throws Throwable {
    _jspx_page_context.getOut();
    //  html:hidden
    HiddenTag hiddenTag = (HiddenTag) hiddenTagPool.get(HiddenTag.class);
    hiddenTag.setPageContext(_jspx_page_context);
    hiddenTag.setParent((Tag) parentTag);
    hiddenTag.setProperty("colom");
    hiddenTag.doStartTag();
    if (hiddenTag.doEndTag() == Tag.SKIP_PAGE) {
      hiddenTagPool.reuse(hiddenTag);
      return true;
    }
    hiddenTagPool.reuse(hiddenTag);
    return false;
  }

  /**
   * Writes the Save submit button, named by the submitButton property and labelled "Save".
   */
  private boolean renderSaveSubmit(JspTag parentTag, PageContext _jspx_page_context)
          throws Throwable {
    _jspx_page_context.getOut();
    //  html:submit
    SubmitTag submitTag = (SubmitTag) submitTagPool.get(SubmitTag.class);
    submitTag.setPageContext(_jspx_page_context);
    submitTag.setParent((Tag) parentTag);
    // Shares the submitButton property with the presence check near the top of _jspService.
    submitTag.setProperty("submitButton");
    submitTag.setValue("Save");
    submitTag.setStyleClass("formStylebuttonAct");
    submitTag.doStartTag();
    if (submitTag.doEndTag() == Tag.SKIP_PAGE) {
      submitTagPool.reuse(submitTag);
      return true;
    }
    submitTagPool.reuse(submitTag);
    return false;
  }

  /**
   * Writes the Cancel button. A Struts button renders as a plain button, so it does not submit the
   * form.
   */
  private boolean renderCancelButton(JspTag parentTag, PageContext _jspx_page_context)
          throws Throwable {
    _jspx_page_context.getOut();
    //  html:button
    ButtonTag buttonTag = (ButtonTag) buttonTagPool.get(ButtonTag.class);
    buttonTag.setPageContext(_jspx_page_context);
    buttonTag.setParent((Tag) parentTag);
    // Uses the same property name as Save; the onclick handler only closes the popup window.
    buttonTag.setProperty("submitButton");
    buttonTag.setOnclick("javascript:self.close();");
    buttonTag.setValue("Cancel");
    buttonTag.setStyleClass("formStylebuttonAct");
    buttonTag.doStartTag();
    if (buttonTag.doEndTag() == Tag.SKIP_PAGE) {
      buttonTagPool.reuse(buttonTag);
      return true;
    }
    buttonTagPool.reuse(buttonTag);
    return false;
  }
}
