/*
 * Renders the page for mailing a report as an attachment, driven by request attributes, the
 * session theme and a form bean named emailConfigForm. _jspService first writes shared style and
 * script includes. It then writes scripts that react to a "sent" or "layerViewClose" bean, and a
 * Struts form posting to emailReport in either a full-page layout or a compact layer layout; each
 * layout falls back to a not-configured notice when hostAvailable is false. Each tag use takes a
 * handler from a pool built in _jspInit, runs doStartTag and doEndTag, and hands it back with
 * reuse before going on or stopping on SKIP_PAGE; _jspDestroy releases the pools. In the browser,
 * Send validates the To field, asks ReportExporter.view over AJAX to build the attachment, and
 * submits the form only from that call's callback.
 */
package org.apache.jsp.common.pages;

import com.rennero.raymedi.common.tags.MessageTag;
import com.rennero.raymedi.common.util.CommonReportUtil;
import com.rennero.raymedi.common.util.Lang;

import java.util.Hashtable;
import java.util.Set;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.jsp.JspFactory;
import javax.servlet.jsp.JspWriter;
import javax.servlet.jsp.SkipPageException;

/**
 * Page servlet whose container calls _jspInit once, _jspService per request and _jspDestroy when
 * the page is taken out of service; the JspSourceDependent side lets the container see which
 * included fragment the page depends on.
 */
public final class emailReport_jsp extends org.apache.jasper.runtime.HttpJspBase implements org.apache.jasper.runtime.JspSourceDependent {

  /**
   * Paths of the fragments this page includes; filled once by the static block and shared by all
   * instances, and getDependants hands back this same list object.
   */
  private static java.util.List _jspx_dependants;

  static {
    // A capacity of one matches the single fragment path added next.
    _jspx_dependants = new java.util.ArrayList(1);
    _jspx_dependants.add("/common/pages/jspf/common_include.jspf");
  }

  /**
   * One pool per tag and attribute set used on the page; a handler taken with get must go back
   * through reuse on every path, including the early SKIP_PAGE returns, so the pool does not lose
   * it.
   */
  private org.apache.jasper.runtime.TagHandlerPool _jspx_tagPool_html_rewrite_page;
  private org.apache.jasper.runtime.TagHandlerPool _jspx_tagPool_present_name;
  private org.apache.jasper.runtime.TagHandlerPool _jspx_tagPool_html_form_action;
  private org.apache.jasper.runtime.TagHandlerPool _jspx_tagPool_html_hidden_property_nobody;
  private org.apache.jasper.runtime.TagHandlerPool _jspx_tagPool_html_messages;
  private org.apache.jasper.runtime.TagHandlerPool _jspx_tagPool_c_out_value;

  /**
   * Returns the shared dependants list itself, so a caller that changes it changes what every
   * later call sees.
   */
  public final Object getDependants() {
    return _jspx_dependants;
  }

  /**
   * Escapes the five characters that can end an HTML attribute or start markup, and passes every
   * other character through; null stays null. Example: a<b & 'c' becomes a&lt;b &amp; &#39;c&#39;.
   * The builder starts at the input length and grows as entities lengthen the text.
   */
  private static String htmlEncode(String value) {
    if (value == null)
      return null;
    StringBuilder sb = new StringBuilder(value.length());
    for (int i = 0; i < value.length(); i++) {
      char c = value.charAt(i);
      // Each input character is visited exactly once and replaced on its own, so an entity already
      // in the input, such as &lt;, comes out as &amp;lt;.
      switch (c) {
        case '&': sb.append("&amp;"); break;
        case '<': sb.append("&lt;"); break;
        case '>': sb.append("&gt;"); break;
        case '"': sb.append("&quot;"); break;
        case '\'': sb.append("&#39;"); break;
        default: sb.append(c);
      }
    }
    return sb.toString();
  }

  private static String jsEncode(String value) {
    if (value == null)
      return null;
    StringBuilder sb = new StringBuilder(value.length());
    for (int i = 0; i < value.length(); i++) {
      char c = value.charAt(i);
      // Character.isLetterOrDigit accepts any Unicode letter or digit, so accented or non-Latin
      // letters pass through unchanged rather than being escaped.
      if (Character.isLetterOrDigit(c) || c == ' ' || c == '.' || c == '-' || c == '_') {
        sb.append(c);
      } else {
        // A Java char is 16 bits, so %04x always yields exactly four lowercase hex digits. A
        // character outside the basic plane arrives as two surrogate chars and becomes two
        // escapes, which JavaScript joins back into one character.
        sb.append(String.format("\\u%04x", (int) c));
      }
    }
    return sb.toString();
  }

  /**
   * Builds every tag handler pool from the servlet config. This must run before the first
   * _jspService, because each tag use dereferences these fields.
   */
  public final void _jspInit() {
    _jspx_tagPool_html_rewrite_page = org.apache.jasper.runtime.TagHandlerPool.getTagHandlerPool(getServletConfig());
    _jspx_tagPool_present_name = org.apache.jasper.runtime.TagHandlerPool.getTagHandlerPool(getServletConfig());
    _jspx_tagPool_html_form_action = org.apache.jasper.runtime.TagHandlerPool.getTagHandlerPool(getServletConfig());
    _jspx_tagPool_html_hidden_property_nobody = org.apache.jasper.runtime.TagHandlerPool.getTagHandlerPool(getServletConfig());
    _jspx_tagPool_html_messages = org.apache.jasper.runtime.TagHandlerPool.getTagHandlerPool(getServletConfig());
    _jspx_tagPool_c_out_value = org.apache.jasper.runtime.TagHandlerPool.getTagHandlerPool(getServletConfig());
  }

  /**
   * Counterpart of _jspInit: releases each pool built there, once, when the page is taken out of
   * service.
   */
  public final void _jspDestroy() {
    _jspx_tagPool_html_rewrite_page.release();
    _jspx_tagPool_present_name.release();
    _jspx_tagPool_html_form_action.release();
    _jspx_tagPool_html_hidden_property_nobody.release();
    _jspx_tagPool_html_messages.release();
    _jspx_tagPool_c_out_value.release();
  }

  /**
   * Writes the whole page in one pass: shared includes, status scripts, the form in one of two
   * layouts, the recipient picker and the trailing client script. Every early return comes from a
   * tag asking to skip the page, and it still reaches the finally block that releases the page
   * context.
   */
  public final void _jspService(HttpServletRequest request, HttpServletResponse response)
        throws java.io.IOException, ServletException {

    JspFactory _jspxFactory = null;
    javax.servlet.jsp.PageContext pageContext = null;
    JspWriter out = null;
    JspWriter _jspx_out = null;
    javax.servlet.jsp.PageContext _jspx_page_context = null;


    try {
      _jspxFactory = JspFactory.getDefaultFactory();
      // Set before the page context and writer are obtained, so the writer fetched below encodes
      // its output as UTF-8.
      response.setContentType("text/html;charset=UTF-8");
      // Arguments: errors are forwarded to /common/pages/errorpage.jsp, a session is required, and
      // output buffers up to 8192 characters and is flushed automatically when full.
      pageContext = _jspxFactory.getPageContext(this, request, response, "/common/pages/errorpage.jsp", true, 8192, true);
      _jspx_page_context = pageContext;
      pageContext.getServletContext();
      pageContext.getServletConfig();
      pageContext.getSession();
      // out and _jspx_out start out equal; the catch block restores out from _jspx_out before
      // clearing its buffer.
      out = pageContext.getOut();
      _jspx_out = out;
      out.write("\n\n\n\n\n\n\n");
      out.write('\n');
      out.write('\n');
      out.write("\n\n\n\n\n\n\n\n\n\n<link type=\"text/css\" rel=\"stylesheet\" href=\"css/ajax.css\" />\n");
      // The request attribute works as a once-per-request marker. When another page included in
      // the same request has already written these scripts, the attribute is set and this block is
      // skipped, so prototype.js and ajaxtags.js are not loaded twice.
      if (request.getAttribute("hq_ajaxtags.js") == null) {
        out.write("\n<script type=\"text/javascript\" src=\"js/popup.js\"></script>\n<script type=\"text/javascript\" src=\"common_web/js/prototype.js\"></script>\n<script type=\"text/javascript\" src=\"common_web/js/ajaxtags.js\"></script>\n");
        request.setAttribute("hq_ajaxtags.js", "1");
        out.write('\n');
      }
      // Same marker pattern for the theme stylesheet. The theme comes from the session: W links
      // the aqua portal sheet directly, and CP and EP link it through html:rewrite. Any other
      // value, including a missing one, falls to style.css, because equalsIgnoreCase(null) returns
      // false.
      if (request.getAttribute("hq_style.css") == null) {
        if ("W".equalsIgnoreCase((String) request.getSession().getAttribute("theme"))) {
          out.write("\n                <link href=\"css/aqua/portalStyle.css\" rel=\"stylesheet\" type=\"text/css\">\n");
        } else if ("CP".equalsIgnoreCase((String) request.getSession().getAttribute("theme"))) {
          out.write("\n                <link href=\"");
          // html:rewrite
          _jspx_page_context.getOut();
          // html:rewrite turns the context-relative page path into a URL that includes the web
          // application's context path, so the link resolves under whatever context the
          // application runs in.
          org.apache.struts.taglib.html.RewriteTag _jspx_th_html_rewrite_0 = (org.apache.struts.taglib.html.RewriteTag) _jspx_tagPool_html_rewrite_page.get(org.apache.struts.taglib.html.RewriteTag.class);
          _jspx_th_html_rewrite_0.setPageContext(_jspx_page_context);
          _jspx_th_html_rewrite_0.setParent(null);
          _jspx_th_html_rewrite_0.setPage("/css/aqua/portalStyle.css");
          int _jspx_eval_html_rewrite_0 = _jspx_th_html_rewrite_0.doStartTag();
          // A SKIP_PAGE result stops all further output; the handler still goes back to its pool
          // first, because the return skips the reuse below.
          if (_jspx_th_html_rewrite_0.doEndTag() == javax.servlet.jsp.tagext.Tag.SKIP_PAGE) {
            _jspx_tagPool_html_rewrite_page.reuse(_jspx_th_html_rewrite_0);
            return;
          }
          _jspx_tagPool_html_rewrite_page.reuse(_jspx_th_html_rewrite_0);
          out.write("\" rel=\"stylesheet\" type=\"text/css\">\n");
        } else if ("EP".equalsIgnoreCase((String) request.getSession().getAttribute("theme"))) {
          out.write("\n                <link href=\"");
          // html:rewrite
          _jspx_page_context.getOut();
          org.apache.struts.taglib.html.RewriteTag _jspx_th_html_rewrite_1 = (org.apache.struts.taglib.html.RewriteTag) _jspx_tagPool_html_rewrite_page.get(org.apache.struts.taglib.html.RewriteTag.class);
          _jspx_th_html_rewrite_1.setPageContext(_jspx_page_context);
          _jspx_th_html_rewrite_1.setParent(null);
          _jspx_th_html_rewrite_1.setPage("/css/aqua/portalStyle.css");
          int _jspx_eval_html_rewrite_1 = _jspx_th_html_rewrite_1.doStartTag();
          if (_jspx_th_html_rewrite_1.doEndTag() == javax.servlet.jsp.tagext.Tag.SKIP_PAGE) {
            _jspx_tagPool_html_rewrite_page.reuse(_jspx_th_html_rewrite_1);
            return;
          }
          _jspx_tagPool_html_rewrite_page.reuse(_jspx_th_html_rewrite_1);
          out.write("\" rel=\"stylesheet\" type=\"text/css\">\n");
        } else {
          out.write("\n<link href=\"css/aqua/style.css\" rel=\"stylesheet\" type=\"text/css\">\n    ");
        }
        // Set only after one of the branches above has written a stylesheet, and every branch
        // reaches this line.
        request.setAttribute("hq_style.css", "1");
      }
      // report-config.css is written on every request, outside the once-per-request guards.
      out.write("\n<link href=\"common_web/css/report-config.css\" rel=\"stylesheet\" type=\"text/css\">\n");
      request.getParameter("PRINTER_FRIENDLY");
      out.write('\n');
      // Calendar scripts, shared utilities and the styles for the config table and the processing
      // notice are written with no condition.
      out.write("\n\n\n\n\n\n<script type=\"text/javascript\" src=\"js/calendar.js\"></script>\n<script type=\"text/javascript\" src=\"js/calendar-en.js\"></script>\n<script type=\"text/javascript\" src=\"js/calendar-setup.js\"></script>\n<script type=\"text/javascript\" src=\"common_web/js/common_util.js\"></script>\n<script type=\"text/javascript\" src=\"common_web/js/ajax_init.js\"></script>\n<link rel=\"stylesheet\" type=\"text/css\" media=\"all\" href=\"css/aqua/calendar-blue.css\">\n<style type=\"text/css\">\n<!--\ntable.configTable{\n\tborder\t\t\t: 1px solid #b0d2f1;\n\tbackground-color: #eef6ff;\n}\n\n#mailProcessing{\n\tdisplay: none;\n\tposition: absolute;\n\ttop: 100px;\n\tleft: 180px;\n\tbackground-color: #FBFBEB;\n\twidth:200px;\n\theight:45px;\n\tborder: 1px solid  #C0C0C0;\n}\n\n\n\n-->\n</style>\n\n");
      // present:tag
      org.apache.struts.taglib.logic.PresentTag _jspx_th_present_0 = (org.apache.struts.taglib.logic.PresentTag) _jspx_tagPool_present_name.get(org.apache.struts.taglib.logic.PresentTag.class);
      _jspx_th_present_0.setPageContext(_jspx_page_context);
      _jspx_th_present_0.setParent(null);
      // logic:present renders its body only when a bean named sent exists in some scope; the body
      // shows the localized success alert and closes the popup window.
      _jspx_th_present_0.setName("sent");
      int _jspx_eval_present_0 = _jspx_th_present_0.doStartTag();
      // The do/while loop renders the body again only while doAfterBody returns EVAL_BODY_AGAIN;
      // any other result ends it after one pass.
      if (_jspx_eval_present_0 != javax.servlet.jsp.tagext.Tag.SKIP_BODY) {
        do {
          out.write("\n\t<script>\n    \tcommonUnicodeAlert('");
          out.print(Lang.get("common.emailreport.report_send_success"));
          out.write("');\n    \twindow.close();\n    </script>\n");
          int evalDoAfterBody = _jspx_th_present_0.doAfterBody();
          if (evalDoAfterBody != javax.servlet.jsp.tagext.BodyTag.EVAL_BODY_AGAIN)
            break;
        } while (true);
      }
      if (_jspx_th_present_0.doEndTag() == javax.servlet.jsp.tagext.Tag.SKIP_PAGE) {
        _jspx_tagPool_present_name.reuse(_jspx_th_present_0);
        return;
      }
      _jspx_tagPool_present_name.reuse(_jspx_th_present_0);
      out.write('\n');
      out.write('\n');
      // present:tag
      _jspx_page_context.getOut();
      org.apache.struts.taglib.logic.PresentTag _jspx_th_present_1 = (org.apache.struts.taglib.logic.PresentTag) _jspx_tagPool_present_name.get(org.apache.struts.taglib.logic.PresentTag.class);
      _jspx_th_present_1.setPageContext(_jspx_page_context);
      _jspx_th_present_1.setParent(null);
      // When a layerViewClose bean exists, the page asks its parent to close the mail layer
      // through parent.closeMailWindow(true). This needs the page to be loaded inside a parent
      // that defines that function.
      _jspx_th_present_1.setName("layerViewClose");
      int _jspx_eval_present_1 = _jspx_th_present_1.doStartTag();
      if (_jspx_eval_present_1 != javax.servlet.jsp.tagext.Tag.SKIP_BODY) {
        do {
          out.write("\n\t<script>\n    \tparent.closeMailWindow(true);\n    </script>\n");
          int evalDoAfterBody = _jspx_th_present_1.doAfterBody();
          if (evalDoAfterBody != javax.servlet.jsp.tagext.BodyTag.EVAL_BODY_AGAIN)
            break;
        } while (true);
      }
      if (_jspx_th_present_1.doEndTag() == javax.servlet.jsp.tagext.Tag.SKIP_PAGE) {
        _jspx_tagPool_present_name.reuse(_jspx_th_present_1);
        return;
      }
      _jspx_tagPool_present_name.reuse(_jspx_th_present_1);
      out.write('\n');
      out.write('\n');

		// Boolean.valueOf(String) is true only for "true" in any letter case; null or any other
		// text, such as "yes", gives false. The attributes must be Strings, otherwise the cast
		// throws ClassCastException and the error page is shown.
		boolean hostAvailable = Boolean.valueOf((String) request.getAttribute("hostAvailable"));
		boolean layerView			= Boolean.valueOf((String) request.getAttribute("layerView"));
		boolean layerViewClose	= Boolean.valueOf((String) request.getAttribute("layerViewClose"));
		String exportedFileName = null;
		String exportedFileType = null;
		String mailContent =  null;

		// Missing attributes fall back to defaults: name Report, type pdf and an empty mail body.
		// These feed the attachment preview script and the message textarea; none of them changes
		// which layout is chosen.
		exportedFileName = (String) request.getAttribute("exportedFileName");
		if(exportedFileName == null)
			exportedFileName = "Report";
		exportedFileType = (String) request.getAttribute("exportedFileType");
		if(exportedFileType == null)
			exportedFileType = "pdf";
        mailContent = (String) request.getAttribute("mailContent");
        if(mailContent == null)
			mailContent = "";
    	
      out.write("\n\n<script language = \"Javascript\">\nfunction emailCheck(email) {\n\tvar at = \"@\";\n\tvar dot = \".\";\n\t//var lat = email.indexOf(at);\n\t//var lstr = email.length;\n\t//var ldot = email.indexOf(dot);\n        var emailids=null;\n      if(email.indexOf(',')){\n         emailids=email.split(',');\n      }else{\n          emailids[0]=email;\n      }\n      for(i=0;i<emailids.length;i++){\n          var email_id=emailids[i];\n          var lat = email_id.indexOf(at);\n          var lstr = email_id.length;\n          var ldot = email_id.indexOf(dot);\n          \n\tif(email_id.indexOf(at) == -1){\n\t\tcommonUnicodeAlertWithArg1('");
      out.print(Lang.get("common.emailreport.invalid_email_id_errorcode"));
      out.write("',1);\n\t\treturn false;\n\t}\n\n\tif(email_id.indexOf(at) == -1 || email_id.indexOf(at) == 0 || email_id.indexOf(at) == lstr){\n\t\tcommonUnicodeAlertWithArg1('");
      out.print(Lang.get("common.emailreport.invalid_email_id_errorcode"));
      out.write("',2);\n\t\t   return false;\n\t}\n\n\tif(email_id.indexOf(dot) == -1 || email_id.indexOf(dot) == 0 || email_id.indexOf(dot) == lstr){\n\t\tcommonUnicodeAlertWithArg1('");
      out.print(Lang.get("common.emailreport.invalid_email_id_errorcode"));
      out.write("',3);\n\t\treturn false;\n\t}\n\n\tif(email_id.indexOf(at, (lat + 1)) != -1){\n\t\tcommonUnicodeAlertWithArg1('");
      out.print(Lang.get("common.emailreport.invalid_email_id_errorcode"));
      out.write("',4);\n\t    return false;\n\t}\n\n\tif(email_id.substring(lat-1, lat) == dot || email_id.substring(lat+1, lat+2) == dot){\n\t    commonUnicodeAlertWithArg1('");
      out.print(Lang.get("common.emailreport.invalid_email_id_errorcode"));
      out.write("',5);\n\t    return false;\n\t}\n\n\tif(email_id.indexOf(dot, (lat+2)) == -1){\n\t    commonUnicodeAlertWithArg1('");
      out.print(Lang.get("common.emailreport.invalid_email_id_errorcode"));
      out.write("',6);\n\t    return false;\n\t}\n\n\tif(email_id.indexOf(\" \")!=-1){\n\t\tcommonUnicodeAlertWithArg1('");
      out.print(Lang.get("common.emailreport.invalid_email_id_errorcode"));
      // In formValidation, an empty To field alerts and refocuses without clearing anything; a
      // failed emailCheck clears the field and then refocuses.
      out.write("',7);\n\t    return false;\n\t}\n      }\n \treturn true;\n}\n\nfunction formValidation(){\n\tvar mailid = $('toEmailId');\n\n\tif((mailid.value == null) || (mailid.value == \"\")){\n\t\tcommonUnicodeAlert('");
      out.print(Lang.get("common.mailserver.alert.enter_your_mailid"));
      // Send runs validation and then only starts the attachment export; the form is submitted
      // later by getStatus. Close instead copies the button's label into the hidden submitButton
      // field and submits at once. Choosing an attachment type only redraws the preview with the
      // server-side file name and the new type, with no size.
      out.write("');\n\t\tmailid.focus();\n\t\treturn false;\n\t}\n\n\tif(emailCheck(mailid.value) == false){\n\t\tmailid.value = \"\";\n\t\tmailid.focus();\n\t\treturn false;\n\t}\n\n\treturn true;\n}\n\n</script>\n\n<script type=\"text/javascript\">\n\nfunction mysubmit(btnObj){\n\tvar button = btnObj.value;       \n\t\tif(formValidation() == false){\n\t\t\treturn;\n\t\t}\n\t\tgenerateReportFile();\n}\n\nfunction mysubmit_close(btnObj){\n\tvar button = btnObj.value;       \n\t\tdocument.emailConfigForm.submitButton.value = button;\n    \tdocument.emailConfigForm.submit();\n}\n\n\n\nfunction displayAttachedFileName(fileName, fileType, fileSize){\n\tvar attachedFileDivObj = $('attachedFileDiv');\n\tvar result = '<table>';\n\tresult += '<tr>';\n\tresult += '<td><img src=\"images/attachment.gif\" width=\"18\" height=\"18\"></td>';\n\tresult += '<td><span>&nbsp;&nbsp;' + fileName + '.' + fileType + '&nbsp;' + fileSize + '</span></td>';\n\tresult += '</tr>';\n\tresult += '</table>';\n\tattachedFileDivObj.innerHTML = result;\n}\n\nfunction changeExportType(radioObj){\n\tvar fType = radioObj.value;\n\tvar fName = '");
      out.print(jsEncode(htmlEncode(exportedFileName)));
      // generateReportFile shows the processing notice and takes the checked exportType radio, or
      // pdf when none is checked. It then requests ReportExporter.view with createFile and
      // contentTypeRequired set and hands the JSON reply to getStatus.
      out.write("';\n\tdisplayAttachedFileName(fName, fType, '');\n\n\t// generateReportFile();\n}\n\nfunction generateReportFile(){\n\t// document.body.style.cursor = 'wait';\n\t$('mailProcessing').style.display = 'block';\n     \n    var radioObj = document.getElementsByName('exportType');\n    var exportType = '';\n    for(i=0; i<radioObj.length; i++){\n    \tif(radioObj[i].checked){\n    \t\texportType = radioObj[i].value;\n    \t\tbreak;\n    \t}\n    }\n\n    if(exportType == null || exportType == ''){\n    \texportType = \"pdf\";\n    }\n\n    var url = 'ReportExporter.view?type=' + encodeURIComponent(exportType) + '&createFile=true&contentTypeRequired=true';\n\tvar myAjax = new AJAXJsonInteraction(url, getStatus);\n          \n\tmyAjax.doGet();\n     \n}\n\nfunction getStatus(data){\n    \n\tvar status = data.process[0].status;\n   \tvar fName = data.process[0].fileName;\n  \tvar fType = data.process[0].fileType;\n  \tvar fSize = data.process[0].fileSize;\n\n\tif(status == \"failed\"){\n\t\tcommonUnicodeAlert('");
      out.print(Lang.get("common.emailreport.problem_in_file_attaching"));
      // getStatus reads the first entry of data.process. On "failed" it alerts and returns,
      // leaving the processing notice on screen. Otherwise it shows the attachment's name, type
      // and size, sets submitButton to Send and submits the form.
      out.write("');\n\t\treturn;\n\t}\n\n\tdisplayAttachedFileName(fName, fType, fSize);\n\t// document.body.style.cursor = 'default';\n\tdocument.emailConfigForm.submitButton.value = 'Send';\n    document.emailConfigForm.submit();\n    $('mailProcessing').style.display = 'none';\n}\n</script>\n\n");
      // html:form
      org.apache.struts.taglib.html.FormTag _jspx_th_html_form_0 = (org.apache.struts.taglib.html.FormTag) _jspx_tagPool_html_form_action.get(org.apache.struts.taglib.html.FormTag.class);
      _jspx_th_html_form_0.setPageContext(_jspx_page_context);
      _jspx_th_html_form_0.setParent(null);
      // Struts html:form for the emailReport action. The scripts address it as
      // document.emailConfigForm and the c:out expressions read a bean of that name, so both
      // depend on that name.
      _jspx_th_html_form_0.setAction("emailReport");
      int _jspx_eval_html_form_0 = _jspx_th_html_form_0.doStartTag();
      if (_jspx_eval_html_form_0 != javax.servlet.jsp.tagext.Tag.SKIP_BODY) {
        do {
          out.write('\n');
          // Each helper renders one hidden field from a form bean property and returns true only
          // when its tag asked to skip the rest of the page, in which case rendering stops here.
          // The five fields are written in this order: submitButton, reportName, reportId,
          // mailServerName, fromEmailId.
          if (_jspx_meth_html_hidden_0(_jspx_th_html_form_0, _jspx_page_context))
            return;
          out.write('\n');
          if (_jspx_meth_html_hidden_1(_jspx_th_html_form_0, _jspx_page_context))
            return;
          out.write('\n');
          if (_jspx_meth_html_hidden_2(_jspx_th_html_form_0, _jspx_page_context))
            return;
          out.write('\n');
          if (_jspx_meth_html_hidden_3(_jspx_th_html_form_0, _jspx_page_context))
            return;
          out.write('\n');
          if (_jspx_meth_html_hidden_4(_jspx_th_html_form_0, _jspx_page_context))
            return;
          // The processing notice starts hidden through the #mailProcessing style rule and is
          // toggled only by generateReportFile and getStatus.
          out.write("\n\n<div id=\"mailProcessing\">\n\t<table align=\"center\" style=\"padding:10px\">\n\t\t<tr>\n\t\t\t<td><img src=\"images/icon_cogwheel.gif\" align=\"middle\"/></td>\n\t\t\t<td style=\"font-family: Verdana; font-size: 15px; font-weight: bold\">Mail Sending...</td>\n\t\t</tr>\n\t</table>\n</div>\n");
          // layerView is echoed back as a hidden field only when true, so a later submission
          // carries layerView=true; when false no such field is sent.
          if (layerView) {
            out.write("\n\t<input type=\"hidden\" name=\"layerView\" id=\"layerView\" value=\"");
            out.print(layerView);
            out.write("\" />\n");
          }
          out.write('\n');
          out.write('\n');
          // Full-page layout, used when layerView is false: a framed box holding messages and,
          // when a mail server is available, the mail fields; otherwise a link to configure the
          // server.
          if (!layerView) {
            out.write("\n\t<center><font color=\"#33678E\"><h2>Email the Report</h2></font></center>\n\t<table width=\"95%\"  border=\"0\" cellspacing=\"0\" cellpadding=\"0\" align=\"center\">\n    <tr>\n      <td valign=\"top\" class=\"body-text\">\n          <table width=\"100%\"  border=\"0\" cellspacing=\"0\" cellpadding=\"0\">\n             <tr>\n                 <td width=\"47%\" valign=\"top\">\n                     <table width=\"100%\"  border=\"0\" cellspacing=\"0\" cellpadding=\"0\">\n                        <tr>\n                           <td><img src=\"images/cur-top.gif\" alt=\"\" width=\"9\" height=\"9\"></td>\n                           <td background=\"images/cur-up.gif\"><img src=\"images/cur-up.gif\" alt=\"\" width=\"9\" height=\"9\"></td>\n                           <td><img src=\"images/cur-top1.gif\" alt=\"\" width=\"9\" height=\"9\"></td>\n                        </tr>\n\n                        <tr>\n                           <td background=\"images/cur-left.gif\"><img src=\"images/cur-left.gif\" alt=\"\" width=\"9\" height=\"9\"></td>\n                           <td width=\"100%\">\n                               <table border=\"0\" cellpadding=\"0\" cellspacing=\"0\" width=\"100%\">\n");
            out.write("                                  <tbody>\n                                     <tr>\n                                         <th align=\"left\"><img src=\"images/box-top.gif\" width=\"30\" height=\"22\"></th>\n                                         <th width=\"100%\" align=\"center\" class=\"bold\">Send Report</th>\n                                         <th align=\"right\"><img src=\"images/box-top1.gif\" width=\"30\" height=\"22\"></th>\n                                     </tr>\n                                  </tbody>\n                               </table>\n                           </td>\n                           <td background=\"images/cur-right.gif\"><img src=\"images/cur-right.gif\" alt=\"\" width=\"9\" height=\"9\"></td>\n                       </tr>\n\n                       <tr style=\"height:10px;\">\n                         <td background=\"images/cur-left.gif\"><img src=\"images/cur-left.gif\" alt=\"\" width=\"9\" height=\"9\"></td>\n                         <td>\n                            ");
            // Messages are rendered inside the box through MessageTag; as with the other tag
            // helpers, a true return ends the page.
            if (_jspx_meth_html_messages_0(_jspx_th_html_form_0, _jspx_page_context))
              return;
            out.write("\n                            ");
            if (hostAvailable) {
              out.write("\n\t    <table width=\"100%\" border=\"0\" cellpadding=\"0\" cellspacing=\"0\">\n\t\t<tr>\n\t\t\t<td></td>\n\t\t\t<td>\n\t\t\t<table width=\"100%\" border=\"0\">\n\t\t\t  <tr>\n\t\t\t     <td colspan=\"2\"><font color=\"green\">&nbsp;&nbsp;Mail this report by specifying the following details.</font>\n\t\t\t     </td>\n\t\t\t     <td align=\"right\" width=\"30%\">\n\t\t\t       <a href=\"javascript:void(0);\" onClick=\"window.location.href='mailServerConf.do?';\"><font color=\"red\">Configure/Edit</font></a>\n\t\t\t     </td>\n\t\t\t  </tr>\n\t\t\t</table>\n\t\t\t</td>\n\t\t</tr>\n\t\t<tr>\n\t\t\t<td width=\"17%\"><span>&nbsp;&nbsp;From</span></td>\n\t\t\t<td><input name=\"fromEmailId\" id=\"fromEmailId\" type=\"text\" size=\"40\" autocorrect=\"off\" autocapitalize=\"off\" value=\"");
              // The From box is read-only and filled from the form bean; c:out escapes XML
              // characters by default, so a quote in the value is written as an entity instead of
              // ending the attribute.
              if (_jspx_meth_c_out_0(_jspx_th_html_form_0, _jspx_page_context))
                return;
              out.write("\" readonly></td>\n\t\t</tr>\n\t\t<tr>\n\t\t\t<td><span>&nbsp;&nbsp;To</span></td>\n\t\t\t<td><input name=\"toEmailId\" type=\"text\" size=\"40\" id=\"toEmailId\" autocorrect=\"off\" autocapitalize=\"off\" value=\"");
              if (_jspx_meth_c_out_1(_jspx_th_html_form_0, _jspx_page_context))
                return;
              out.write("\">&nbsp;(Use ',' for multiple address)</td>\n\t\t</tr>\n\t\t<tr>\n\t\t\t<td><span>&nbsp;&nbsp;Subject</span></td>\n\t\t\t<td><input name=\"subject\" type=\"text\" size=\"50\" value=\"");
              if (_jspx_meth_c_out_2(_jspx_th_html_form_0, _jspx_page_context))
                return;
              // The PDF radio starts checked, matching the pdf default that generateReportFile
              // uses when no type is selected; changing it updates only the preview.
              out.write("\">\n\t\t\t</td>\n\t\t</tr>\n\t\t<tr>\n\t\t    <td><span>&nbsp;&nbsp;Attachment</span></td>\n\t\t    <td>\n\t\t    \t<table>\n\t\t    \t\t<tr>\n\t\t    \t\t\t<td>\n\t\t    \t\t\t\t<input type=\"radio\" name=\"exportType\" value=\"pdf\" onclick=\"changeExportType(this)\" checked> PDF\n\t\t\t\t\t\t\t<input type=\"radio\" name=\"exportType\" value=\"xlsx\" onclick=\"changeExportType(this)\"> XLS\n\t\t\t\t\t\t\t<input type=\"radio\" name=\"exportType\" value=\"html\" onclick=\"changeExportType(this)\"> HTML\n\t\t    \t\t\t</td>\n\t\t    \t\t\t<td>\n\t\t    \t\t\t\t<div id=\"attachedFileDiv\"></div>\n\t\t\t\t\t\t</td>\n\t\t    \t\t</tr>\n\t\t    \t</table>\n\t\t    </td>\n\t\t</tr>\n\t\t<tr>\n\t\t\t<td valign=\"top\"><span>&nbsp;&nbsp;Message</span></td>\n\t\t\t<td><textarea name=\"message\" id=\"message\" cols=\"55\" rows=\"10\" wrap=physical\n\t\t\t\tclass=\"formStyle\" style=\"width: 60%\" value=\"");
              // mailContent is HTML-escaped both in the value attribute and as the textarea body;
              // the body is what the browser shows as the initial text.
              out.print(htmlEncode(mailContent));
              out.write("\">");
              out.print(htmlEncode(mailContent));
              out.write("</textarea></td>\n\t\t</tr>\n\t\t<tr>\n\t\t    <td><span></span></td>\n\t\t\t<td align=\"center\"><input type=\"button\" name=\"submitAction\" id=\"submitAction\"\n\t\t\t\tvalue=\"");
              // Both buttons share the name and id submitAction and are plain buttons, so neither
              // submits the form on its own; their onclick scripts decide that.
              out.print(Lang.get("common.emailreport.send"));
              // Close here submits the form with submitButton holding the localized Close label,
              // then closes the window in the same click.
              out.write("\" class=\"formStylebuttonAct\" onclick=\"mysubmit(this);\"\n\t\t\t\tonfocus=\"window.status='Click here to Send'; return true;\" />\n\t\t\t&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;\n\t\t\t   <input type=\"button\" name=\"submitAction\" id=\"submitAction\"\n\t\t\t\tvalue=\"");
              out.print(Lang.get("common.message.close"));
              out.write("\" class=\"formStylebuttonAct\" onclick=\"mysubmit_close(this); self.close();\"\n\t\t\t\tonfocus=\"window.status='Click here to cancel the operation'; return true;\" />\n\t\t\t</td>\n\t\t</tr>\n\t</table>\n\t");
            } else {
              // Without a mail server only a notice is shown, and its link leaves this page for
              // mailServerConf.do.
              out.write("\n\t\t<table width=\"100%\" border=\"0\" cellpadding=\"0\" cellspacing=\"0\">\n\t\t<tr>\n\t\t\t<td colspan=\"3\"><font color=\"red\">&nbsp;&nbsp;Mail server not yet configured. Please configure it\n\t\t\t   <a href=\"#\" onClick=\"window.location.href='mailServerConf.do?';\">here</a></font></td>\n\t\t</tr>\n\t\t</table>\n\t");
            }
            out.write("\n\t\t\t\t\t\t </td>\n                         <td background=\"images/cur-right.gif\"><img src=\"images/cur-right.gif\" alt=\"\" width=\"9\" height=\"9\"></td>\n                       </tr>\n\n                       <tr>\n                           <td><img src=\"images/cur-bottom.gif\" alt=\"\" width=\"9\" height=\"9\"></td>\n                           <td background=\"images/cur-down.gif\"><img src=\"images/cur-down.gif\" alt=\"\" width=\"9\" height=\"9\"></td>\n                           <td><img src=\"images/cur-bottom1.gif\" alt=\"\" width=\"9\" height=\"9\"></td>\n                      </tr>\n                    </table>\n                 </td>\n                 <td width=\"1%\" valign=\"top\"><img src=\"images/spaser.gif\" width=\"5\" height=\"10\"> </td>\n             </tr>\n          </table>\n       </td>\n    </tr>\n  </table>\n\n  ");
          } else {
            out.write("\n  \t");
            // Layer layout, used when layerView is true. It shows the mail server name and labels
            // from Lang, and closes through parent.closeMailWindow instead of submitting.
            if (hostAvailable) {
              out.write("\n  \t\t<table width=\"530\" heigth=\"370\">\n  \t\t\t<tr><td colspan=\"2\">");
              if (_jspx_meth_html_messages_1(_jspx_th_html_form_0, _jspx_page_context))
                return;
              out.write("</td></tr>\n\n  \t\t\t<tr>\n  \t\t\t\t<td colspan=\"2\">\n  \t\t\t\t\t<table width=\"100%\" class=\"configTable\">\n  \t\t\t\t\t\t<tr>\n  \t\t\t\t\t\t\t<td><b>");
              out.print(Lang.get("common.message.mail_server"));
              out.write(" : </b></td>\n  \t\t\t\t\t\t\t<td><b>");
              // The mail server name comes from the same form bean as the other fields.
              if (_jspx_meth_c_out_3(_jspx_th_html_form_0, _jspx_page_context))
                return;
              out.write("</b></td>\n  \t\t\t\t\t\t\t\n  \t\t\t\t\t\t</tr>\n  \t\t\t\t\t</table>\n  \t\t\t\t</td>\n  \t\t\t</tr>\n\n  \t\t\t<tr>\n  \t\t\t\t<td class=\"fontBlackBold\" width=\"25%\">");
              out.print(Lang.get("common.message.from"));
              out.write("</td>\n  \t\t\t\t<td><input name=\"fromEmailId\" id=\"fromEmailId\" type=\"text\" size=\"40\" autocorrect=\"off\" autocapitalize=\"off\" value=\"");
              if (_jspx_meth_c_out_4(_jspx_th_html_form_0, _jspx_page_context))
                return;
              out.write("\" readonly></td>\n  \t\t\t</tr>\n\n  \t\t\t<tr>\n  \t\t\t\t<td class=\"fontBlackBold\">");
              out.print(Lang.get("common.message.to"));
              out.write("</td>\n  \t\t\t\t<td><input name=\"toEmailId\" type=\"text\" size=\"40\" id=\"toEmailId\" autocorrect=\"off\" autocapitalize=\"off\" value=\"");
              if (_jspx_meth_c_out_5(_jspx_th_html_form_0, _jspx_page_context))
                return;
              out.write("\" title=\"Use ',' for multiple address\">\n  \t\t\t\t\t\t\t");
              // The maillist button, which opens the recipient picker, is offered only when
              // CommonReportUtil.isWebReporter is false.
              if (!CommonReportUtil.isWebReporter) {
                out.write("\n                                    <input type=\"button\" name=\"maillistbtn\" id=\"maillistbtn\" value=\"");
                out.print(Lang.get("common.emailreport.maillist"));
                out.write("\" onclick=\"loadList();\"></td>\n                            ");
              }
              out.write("\n  \t\t\t</tr>\n\n  \t\t\t<tr>\n  \t\t\t\t<td class=\"fontBlackBold\">");
              out.print(Lang.get("common.message.mail_subject"));
              out.write("</td>\n  \t\t\t\t<td><input name=\"subject\" type=\"text\" size=\"50\" value=\"");
              if (_jspx_meth_c_out_6(_jspx_th_html_form_0, _jspx_page_context))
                return;
              out.write("\"></td>\n  \t\t\t</tr>\n\n  \t\t\t<tr>\n  \t\t\t\t<td class=\"fontBlackBold\">");
              out.print(Lang.get("common.message.mail_attachment"));
              out.write("</td>\n  \t\t\t\t<td class=\"fontBlackBold\">\n  \t\t\t\t\t<table>\n\t\t    \t\t\t<tr>\n\t\t    \t\t\t\t<td>\n\t\t    \t\t\t\t\t<input type=\"radio\" name=\"exportType\" value=\"pdf\" onclick=\"changeExportType(this)\" checked> PDF\n\t\t\t\t\t\t\t\t<input type=\"radio\" name=\"exportType\" value=\"xlsx\" onclick=\"changeExportType(this)\"> XLS\n\t\t\t\t\t\t\t\t<input type=\"radio\" name=\"exportType\" value=\"html\" onclick=\"changeExportType(this)\"> HTML\n\t\t    \t\t\t\t</td>\n\t\t    \t\t\t\t<td>\n\t\t    \t\t\t\t\t<div id=\"attachedFileDiv\"></div>\n\t\t\t\t\t\t\t</td>\n\t\t    \t\t\t</tr>\n\t\t    \t\t</table>\n  \t\t\t\t</td>\n  \t\t\t</tr>\n\n  \t\t\t<tr>\n  \t\t\t\t<td class=\"fontBlackBold\">");
              out.print(Lang.get("common.message.mail_message"));
              // The first textarea sits inside an HTML comment, so only the second one below
              // becomes a form field; mailContent is still written into both.
              out.write("</td>\n  \t\t\t\t<td>\n  \t\t\t\t\t<!-- <textarea name=\"message\" id=\"message\" cols=\"55\" rows=\"10\" wrap=physical class=\"formStyle\" style=\"width: 60%\" value=\"");
              out.print(htmlEncode(mailContent));
              out.write("\">");
              out.print(htmlEncode(mailContent));
              out.write("</textarea> -->\n  \t\t\t\t\t<textarea name=\"message\" id=\"message\" wrap=physical class=\"formStyle\" style=\"width:415px\" value=\"");
              out.print(htmlEncode(mailContent));
              out.write("\">");
              out.print(htmlEncode(mailContent));
              out.write("</textarea>\n  \t\t\t\t</td>\n  \t\t\t</tr>\n\n  \t\t\t<tr><td colspan=\"2\"></td></tr>\n\t\t\t<tr><td colspan=\"2\"></td></tr>\n\t\t\t<tr><td colspan=\"2\"></td></tr>\n\n  \t\t\t<tr>\n  \t\t\t\t<td colspan=\"2\" align=\"center\">\n  \t\t\t\t\t<input type=\"button\" name=\"submitAction\" id=\"submitAction\" value=\"");
              out.print(Lang.get("common.emailreport.send"));
              out.write("\" class=\"formStylebuttonAct\" onclick=\"mysubmit(this);\" />\n  \t\t\t\t\t<input type=\"button\" name=\"submitAction\" id=\"submitAction\" value=\"");
              out.print(Lang.get("common.message.close"));
              // Close in the layer layout does not submit; it only asks the parent to close the
              // layer.
              out.write("\" class=\"formStylebuttonAct\" onClick=\"javascript:parent.closeMailWindow(true);\" />\n  \t\t\t\t</td>\n  \t\t\t</tr>\n  \t\t</table>\n  \t");
            } else {
              out.write("\n\t\t<table width=\"100%\" border=\"0\" cellpadding=\"0\" cellspacing=\"0\">\n\t\t<tr>\n\t\t\t<td colspan=\"3\"><font color=\"#14263E\">");
              // The configure link here is inside an HTML comment, so only the localized
              // not-configured text shows.
              out.print(Lang.get("common.message.mail_server_not_configured"));
              out.write("\n\t\t\t   <!--<span style=\"cursor: pointer\" onClick=\"window.location.href='mailServerConf.do?layerView=true';\"><font color=\"red\">");
              out.print(Lang.get("common.message.here"));
              out.write("</font></span> --> </font>\n\t\t\t</td>\n\t\t</tr>\n\t\t</table>\n\t");
            }
            out.write("\n  ");
          }
          // Written for both layouts and whatever hostAvailable is: the hidden maillist field
          // filled by closeListDiv, and the picker with its user, role and group panes, all hidden
          // until loadList opens them.
          out.write("\n  <input type=\"hidden\" name=\"maillist\" id=\"maillist\" value=\"\">\n  <div id=\"grouplistdiv\" style=\"display:none; border: 1px solid #b0d2f1;height: 200px;width: 390px;position: absolute;left:60px;top:80px;z-index: 1005;background-color: #eef6ff;visibility: none;\">\n      <table><tr><td>\n                  &nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;<input type=\"radio\" name=\"mailtype\" id=\"mailtype\" checked value=\"user\" onclick=\"showlist('user')\">");
          out.print(Lang.get("common.message.user"));
          out.write("&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;\n                  <input type=\"radio\" name=\"mailtype\"  id=\"mailtype\" value=\"role\"  onclick=\"showlist('role')\">");
          out.print(Lang.get("common.message.role"));
          out.write("&nbsp;&nbsp;\n                  <!--<input type=\"radio\" name=\"mailtype\"  id=\"mailtype\" value=\"group\"  onclick=\"showlist('group')\">Group-->\n                  &nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;\n          <img src=\"images/delet.gif\" align=\"right\"  border=\"0\" width=\"14\" height=\"14\" style=\"cursor: pointer\" onclick=\"javascript:closeListDiv('grouplistdiv');\">\n          </td></tr></table>\n        </div>\n  <div id=\"userdiv\" style=\"display:none; height: 80px;width: 100px;position: absolute;left:70px;top:110px;z-index: 1010;background-color: #eef6ff;visibility: none;\">\n    <table BORDER=\"3\" BORDERCOLOR=\"#b0d2f1\" ><tr><td>\n                <table border=0 align=center valign=center bgcolor=\"#eef6ff\">\n                    <tr><td>");
          out.print(Lang.get("common.message.from_user_list"));
          out.write("</td><td></td><td width=\"100%\">");
          out.print(Lang.get("common.message.to_user_list"));
          out.write(" &nbsp;</td></tr>\n                    <tr><td>\n                            <select name=\"userfrom\" id=\"userfrom\" multiple size=7 style=\"width:150px;\" >\n                                ");

                                Hashtable userList;
                                // The user list comes from a Hashtable request attribute: each key
                                // becomes an option value and each value its text, both
                                // HTML-escaped. A missing or empty table leaves the list empty.
                                // Hashtable iteration order is unspecified, so the options are not
                                // sorted. Keys and values must be Strings or the casts fail.
                                if ((userList = (Hashtable) request.getAttribute("user")) != null && userList.size() > 0) {
                                for (String key : (Set<String>) userList.keySet()) {
                                String value = (String) userList.get(key);
                                out.write("\n                                <option value=\"");
                                out.print(htmlEncode(key));
                                out.write('"');
                                out.write('>');
                                out.print(htmlEncode(value));
                                out.write("</option>\n                                ");
                                }
                                }
                                // The arrow buttons move selected options between userfrom and the
                                // target list user. Once the target is non-empty the role and
                                // group choices are disabled, and they are enabled again when it
                                // empties.
                                out.write("\n                            </select>\n                        <td>\n                            <input type=button value=\">>\" onclick=\"moveoutid('userfrom','user');disableOption('user','role,group')\">\n                            <input type=button value=\"<<\" onclick=\"moveinid('userfrom','user');enableOption('user','role,group')\" >\n                            <input type=button value=\"");
                                out.print(Lang.get("common.message.ok"));
                                out.write("\" onclick=\"javascript:closeListDiv('grouplistdiv');\">\n                        </td>\n                        <td>\n                            <select id=user multiple size=7 style=\"width:150px;\">\n                            </select>\n                        </td></tr>\n                </table>\n            </td></tr></table>\n</div>\n                          \n\n<div id=\"rolediv\" style=\"display:none; height: 80px;width: 100px;position: absolute;left:70px;top:110px;z-index: 1010;background-color: #eef6ff;visibility: none;\">\n <table BORDER=\"3\" BORDERCOLOR=\"#b0d2f1\"><tr><td>\n             <table  align=center valign=center bgcolor=\"#eef6ff\">\n                 <tr><td>");
          out.print(Lang.get("common.message.from_role_list"));
          out.write("</td><td></td><td width=\"100%\">");
          out.print(Lang.get("common.message.to_role_list"));
          out.write(" &nbsp;</td><1tr>\n                 <tr><td>\n                         <select name=\"rolefrom\" id=\"rolefrom\" multiple size=7 style=\"width:150px;\" >\n                             ");

                                Hashtable roleList;
                                // Role options are built the same way from the role attribute.
                                // closeListDiv later uses only the part of each value after '#',
                                // so a key like 7#x contributes x and a key without '#'
                                // contributes nothing.
                                if ((roleList = (Hashtable) request.getAttribute("role")) != null && roleList.size() > 0) {
                                for (String key : (Set<String>) roleList.keySet()) {
                                String value = (String) roleList.get(key);
                                out.write("\n                             <option value=\"");
                                out.print(htmlEncode(key));
                                out.write('"');
                                out.write('>');
                                out.print(htmlEncode(value));
                                out.write("</option>\n                                              ");
                                }
                                }
                                out.write("\n                         </select>\n                     <td>\n                         <input type=button value=\">>\" size=\"10\" onclick=\"moveoutid('rolefrom','role');disableOption('role','user,group')\">\n                         <input type=button value=\"<<\" size=\"10\" onclick=\"moveinid('rolefrom','role');enableOption('role','user,group')\">\n                         <input type=button value=\"");
                                out.print(Lang.get("common.message.ok"));
                                out.write("\" size=\"10\" onclick=\"javascript:closeListDiv('grouplistdiv');\">\n                     </td>\n                     <td>\n                         <select id=role multiple size=7 style=\"width:150px;\" >\n                         </select>\n                     </td></tr>\n             </table>\n         </td></tr></table>\n</div>\n\n<div id=\"groupdiv\" style=\"display:none; height: 80px;width: 100px;position: absolute;left:70px;top:110px;z-index: 1010;background-color: #eef6ff;visibility: none;\">\n <table BORDER=\"3\" BORDERCOLOR=\"#b0d2f1\"><tr><td>\n             <table  align=center valign=center bgcolor=\"#eef6ff\">\n                 <tr><td>");
          out.print(Lang.get("common.message.from_group_list"));
          out.write("</td><td></td><td width=\"100%\">");
          out.print(Lang.get("common.message.to_group_list"));
          out.write("</td></tr>\n                 <tr><td>\n                         <select name=\"groupfrom\" id=\"groupfrom\" multiple size=7 style=\"width:150px;\" >\n                             ");

                                Hashtable groupList;
                                // Group options follow the same pattern from the group attribute
                                // and fill the groupfrom list.
                                if ((groupList = (Hashtable) request.getAttribute("group")) != null && groupList.size() > 0) {
                                for (String key : (Set<String>) groupList.keySet()) {
                                String value = (String) groupList.get(key);
                                out.write("\n                             <option value=\"");
                                out.print(htmlEncode(key));
                                out.write('"');
                                out.write('>');
                                out.print(htmlEncode(value));
                                out.write("</option>\n                                              ");
                                }
                                }
                                out.write("\n                         </select>\n                     <td>\n                         <input type=button value=\">>\" onclick=\"moveoutid('groupfrom','group');disableOption('group','user,role')\">\n                         <input type=button value=\"<<\" onclick=\"moveinid('groupfrom','group');enableOption('group','user,role')\">\n                         <input type=button value=\"");
                                out.print(Lang.get("common.message.ok"));
                                out.write("\" onclick=\"javascript:closeListDiv('grouplistdiv');\">\n                     </td>\n                     <td>\n                         <select id=group multiple size=7 style=\"width:150px;\" >\n                         </select>\n                     </td></tr>\n             </table>\n         </td></tr></table>\n</div>\n");
        } while (_jspx_th_html_form_0.doAfterBody() == javax.servlet.jsp.tagext.BodyTag.EVAL_BODY_AGAIN);
      }
      // doEndTag on the form closes the form element; as elsewhere, SKIP_PAGE stops the page after
      // the handler is returned.
      if (_jspx_th_html_form_0.doEndTag() == javax.servlet.jsp.tagext.Tag.SKIP_PAGE) {
        _jspx_tagPool_html_form_action.reuse(_jspx_th_html_form_0);
        return;
      }
      _jspx_tagPool_html_form_action.reuse(_jspx_th_html_form_0);
      out.write("\n\n");
 // The attachment preview is drawn at load time only when the page is neither closing its layer
 // nor lacking a mail server; it shows the default name and type with no size.
 if(!layerViewClose && hostAvailable){ 
      out.write("\n\t<script type='text/javascript'>\n\t\t// generateReportFile();\n\t\tdisplayAttachedFileName('");
      out.print(jsEncode(htmlEncode(exportedFileName)));
      out.write("', '");
      out.print(jsEncode(htmlEncode(exportedFileType)));
      out.write("', '');\n           ");
 } 
      // These scripts look up userdiv, rolediv and groupdiv once, when they run, so they must stay
      // after the picker markup above; placed earlier, the lookups would return null. enableOption
      // re-enables the listed mailtype radios once the named list is empty, and disableOption
      // disables them while it has options.
      out.write("\n         </script>\n         <script type='text/javascript'>\n                /* To Enable the Disabled Radio Button ( after removing all from the to list )*/\nfunction enableOption(listname ,listname1){\n    var d=document.getElementById(listname);\n    var enableOpt=listname1.split(',');\n    if(d.options.length==0){\n        var exp_type=document.getElementsByName('mailtype');\n        for (var j=0; j < exp_type.length; j++)\n        {\n          for(var k=0;k<enableOpt.length;k++){\n            if (exp_type[j].value==enableOpt[k])\n            {\n                exp_type[j].disabled=false;\n            }\n          }\n        }\n    }\n}\n           /* To Disable the another Radio Button. No need to allow if one role selected */\nfunction disableOption(listname,listname1){\n\n        var exp_type=document.getElementsByName('mailtype');\n        var d=document.getElementById(listname);\n        var enableOpt=listname1.split(',');\n        if(d.options.length>0){\n            for (var j=0; j < exp_type.length; j++)\n            {\n              for(var k=0;k<enableOpt.length;k++){\n");
      // showlist shows exactly one pane and hides the other two; loadList opens the picker and
      // shows the pane matching the checked mailtype radio.
      out.write("                if (exp_type[j].value==enableOpt[k]){\n                    exp_type[j].disabled=true;\n                }\n               }\n            }\n        }\n    }\n    var userdiv=document.getElementById(\"userdiv\");\n    var rolediv=document.getElementById(\"rolediv\");\n    var groupdiv=document.getElementById(\"groupdiv\");\nfunction showlist(type){\n    if(type=='user'){\n        userdiv.style.display=\"block\";\n        rolediv.style.display=\"none\";\n        groupdiv.style.display=\"none\";\n    }else if (type=='role'){\n        rolediv.style.display=\"block\";\n        userdiv.style.display=\"none\";\n        groupdiv.style.display=\"none\";\n    }else if (type=='group'){\n        groupdiv.style.display=\"block\";\n        userdiv.style.display=\"none\";\n        rolediv.style.display=\"none\";\n    }\n}\nfunction loadList(){\n        var type=document.getElementsByName('mailtype');\n            var type_val=\"\";\n            for (var i=0; i < type.length; i++)\n            {\n                if (type[i].checked)\n                {\n                    type_val = type[i].value;\n");
      out.write("                }\n            }\n\n        var div=document.getElementById(\"grouplistdiv\");\n        if(type_val!=null){\n            div.style.display=\"block\";\n            if(type_val=='user'){\n                userdiv.style.display=\"block\";\n                rolediv.style.display=\"none\";\n                groupdiv.style.display=\"none\";\n            }else if(type_val=='role'){\n                userdiv.style.display=\"none\";\n                rolediv.style.display=\"block\";\n                groupdiv.style.display=\"none\";\n            }else if(type_val=='group'){\n                userdiv.style.display=\"none\";\n                rolediv.style.display=\"none\";\n                groupdiv.style.display=\"block\";\n            }\n        }else{\n            div.style.display=\"block\";\n            userdiv.style.display=\"block\";\n            rolediv.style.display=\"none\";\n            groupdiv.style.display=\"none\";\n        }\n    }\nfunction closeListDiv(div){\n        if(div=='grouplistdiv'){\n            var type=document.getElementsByName('mailtype');\n");
      // closeListDiv works on the target list named after the checked mailtype. It takes the text
      // after '#' in every option value, joins the pieces with commas, stores the result in
      // maillist and replaces the To field with it. Example: options 1#a and 2#b build ,a,b, and
      // dropping the leading comma gives a,b.
      out.write("            var type_val=\"\";\n            for (var i=0; i < type.length; i++)\n            {\n                if (type[i].checked)\n                {\n                    type_val = type[i].value;\n                }\n            }\n            var selectedArray = new Array();\n            var i;\n            var count = 0;\n            var selObj=document.getElementById(type_val);\n            var listdt=\"\";\n            for (i=0; i<selObj.options.length; i++) {\n                var value= selObj.options[i].value;\n                 if(value.indexOf('#')>-1){\n                    var mailid=value.split('#');\n                    if(mailid[1]!=null && mailid[1]!=''){\n                        selectedArray[count]=mailid[1];\n                        listdt=listdt+\",\"+mailid[1];\n                    }\n                }\n                count++;\n            }\n               var list= selectedArray;\n               listdt=listdt.substring(1,listdt.length)\n            document.getElementById('maillist').value =listdt;\n            var  textb=document.getElementById('toEmailId').value;\n");
      // moveoutid moves every selected option from the source list to the target. After a removal
      // j steps back, because the next option slides into the removed index; the loop runs to len
      // inclusive and skips indexes that no longer hold an option. Example: options 0 and 1 are
      // selected; 0 is removed, j returns to 0, and the former option 1, now at 0, is moved too.
      out.write("            if(textb!=null && textb.length>1){\n            if(textb.lastIndexOf(\",\")==-1){\n                textb=textb+\",\";\n            }\n        }\n            \n            //listdt=textb+listdt;\n            document.getElementById('toEmailId').value =listdt;\n            var div=document.getElementById(div);\n            div.style.display=\"none\";\n            if(userdiv!=null ){\n                userdiv.style.display=\"none\";\n            }\n            if(rolediv!=null ){\n                rolediv.style.display=\"none\";\n            }\n            if(groupdiv!=null ){\n                groupdiv.style.display=\"none\";\n            }\n        }\n    }\nfunction moveoutid(fromlist,tolist)\n{\n    var sda = document.getElementById(fromlist);\n    var len = sda.length;\n    var sda1 = document.getElementById(tolist);\n    for(var j=0; j<=len; j++)\n    {\n        if(sda[j]!=null){\n            if(sda[j].selected)\n            {\n                var tmp = sda.options[j].text;\n                var tmp1 = sda.options[j].value;\n                sda.remove(j);\n");
      // add is first tried with two arguments and, if that throws, retried with one. moveinid
      // mirrors moveoutid in the other direction, from the target list back to the source.
      out.write("                j--;\n                //len--;\n                var y=document.createElement('option');\n                y.text=tmp;\n                y.value=tmp1;\n                try\n                { \n                    sda1.add(y,null);\n                }\n                catch(ex)\n                {\n                    sda1.add(y);\n                }\n            }\n        }\n    }\n}\n\n\nfunction moveinid(fromlist,tolist)\n{\n var sda = document.getElementById(fromlist);\n var sda1 = document.getElementById(tolist);\n var len = sda1.length;\n for(var j=0; j<=len; j++)\n {\n    if(sda1[j]!=null){\n     if(sda1[j].selected)\n     {\n         var tmp = sda1.options[j].text;\n         var tmp1 = sda1.options[j].value;\n         sda1.remove(j);\n         j--;\n         //len--;\n         var y=document.createElement('option');\n         y.text=tmp;\n         y.value=tmp1;\n         try\n         {\n             sda.add(y,null);}\n         catch(ex){\n             sda.add(y);\n         }\n\n     }\n    }\n }\n}\n\t</script>\n\n");
    } catch (Throwable t) {
      // SkipPageException only ends the page quietly. Other errors drop any unflushed output and
      // go to handlePageException, which forwards to the error page named in getPageContext;
      // output already flushed by autoflush stays with the client.
      if (!(t instanceof SkipPageException)) {
        out = _jspx_out;
        if (out != null && out.getBufferSize() != 0)
          out.clearBuffer();
        if (_jspx_page_context != null) _jspx_page_context.handlePageException(t);
      }
    } finally {
      // Runs on every exit, including the early returns for SKIP_PAGE, so the page context is
      // given back to the factory on each of those paths.
      if (_jspxFactory != null) _jspxFactory.releasePageContext(_jspx_page_context);
    }
  }

  /**
   * Renders the hidden submitButton field; the client scripts set its value to Send or to the
   * Close label before submitting. Returns true when the tag asks to skip the page.
   */
  private boolean _jspx_meth_html_hidden_0(javax.servlet.jsp.tagext.JspTag _jspx_th_html_form_0, javax.servlet.jsp.PageContext _jspx_page_context)
          throws Throwable {
    javax.servlet.jsp.PageContext pageContext = _jspx_page_context;
    JspWriter out = _jspx_page_context.getOut();
    //  html:hidden
    org.apache.struts.taglib.html.HiddenTag _jspx_th_html_hidden_0 = (org.apache.struts.taglib.html.HiddenTag) _jspx_tagPool_html_hidden_property_nobody.get(org.apache.struts.taglib.html.HiddenTag.class);
    _jspx_th_html_hidden_0.setPageContext(_jspx_page_context);
    _jspx_th_html_hidden_0.setParent((javax.servlet.jsp.tagext.Tag) _jspx_th_html_form_0);
    _jspx_th_html_hidden_0.setProperty("submitButton");
    int _jspx_eval_html_hidden_0 = _jspx_th_html_hidden_0.doStartTag();
    // The hidden tag has no body, so only the end tag's result decides whether the page goes on;
    // doStartTag's result is not used.
    if (_jspx_th_html_hidden_0.doEndTag() == javax.servlet.jsp.tagext.Tag.SKIP_PAGE) {
      _jspx_tagPool_html_hidden_property_nobody.reuse(_jspx_th_html_hidden_0);
      return true;
    }
    _jspx_tagPool_html_hidden_property_nobody.reuse(_jspx_th_html_hidden_0);
    return false;
  }

  /**
   * Renders the hidden reportName field from the form bean, with the enclosing form tag set as its
   * parent.
   */
  private boolean _jspx_meth_html_hidden_1(javax.servlet.jsp.tagext.JspTag _jspx_th_html_form_0, javax.servlet.jsp.PageContext _jspx_page_context)
          throws Throwable {
    javax.servlet.jsp.PageContext pageContext = _jspx_page_context;
    JspWriter out = _jspx_page_context.getOut();
    //  html:hidden
    org.apache.struts.taglib.html.HiddenTag _jspx_th_html_hidden_1 = (org.apache.struts.taglib.html.HiddenTag) _jspx_tagPool_html_hidden_property_nobody.get(org.apache.struts.taglib.html.HiddenTag.class);
    _jspx_th_html_hidden_1.setPageContext(_jspx_page_context);
    _jspx_th_html_hidden_1.setParent((javax.servlet.jsp.tagext.Tag) _jspx_th_html_form_0);
    _jspx_th_html_hidden_1.setProperty("reportName");
    int _jspx_eval_html_hidden_1 = _jspx_th_html_hidden_1.doStartTag();
    if (_jspx_th_html_hidden_1.doEndTag() == javax.servlet.jsp.tagext.Tag.SKIP_PAGE) {
      _jspx_tagPool_html_hidden_property_nobody.reuse(_jspx_th_html_hidden_1);
      return true;
    }
    _jspx_tagPool_html_hidden_property_nobody.reuse(_jspx_th_html_hidden_1);
    return false;
  }

  /**
   * Renders the hidden reportId field, in the same way as the other hidden helpers.
   */
  private boolean _jspx_meth_html_hidden_2(javax.servlet.jsp.tagext.JspTag _jspx_th_html_form_0, javax.servlet.jsp.PageContext _jspx_page_context)
          throws Throwable {
    javax.servlet.jsp.PageContext pageContext = _jspx_page_context;
    JspWriter out = _jspx_page_context.getOut();
    //  html:hidden
    org.apache.struts.taglib.html.HiddenTag _jspx_th_html_hidden_2 = (org.apache.struts.taglib.html.HiddenTag) _jspx_tagPool_html_hidden_property_nobody.get(org.apache.struts.taglib.html.HiddenTag.class);
    _jspx_th_html_hidden_2.setPageContext(_jspx_page_context);
    _jspx_th_html_hidden_2.setParent((javax.servlet.jsp.tagext.Tag) _jspx_th_html_form_0);
    _jspx_th_html_hidden_2.setProperty("reportId");
    int _jspx_eval_html_hidden_2 = _jspx_th_html_hidden_2.doStartTag();
    if (_jspx_th_html_hidden_2.doEndTag() == javax.servlet.jsp.tagext.Tag.SKIP_PAGE) {
      _jspx_tagPool_html_hidden_property_nobody.reuse(_jspx_th_html_hidden_2);
      return true;
    }
    _jspx_tagPool_html_hidden_property_nobody.reuse(_jspx_th_html_hidden_2);
    return false;
  }

  /**
   * Renders the hidden mailServerName field; the layer layout also shows this value through c:out.
   */
  private boolean _jspx_meth_html_hidden_3(javax.servlet.jsp.tagext.JspTag _jspx_th_html_form_0, javax.servlet.jsp.PageContext _jspx_page_context)
          throws Throwable {
    javax.servlet.jsp.PageContext pageContext = _jspx_page_context;
    JspWriter out = _jspx_page_context.getOut();
    //  html:hidden
    org.apache.struts.taglib.html.HiddenTag _jspx_th_html_hidden_3 = (org.apache.struts.taglib.html.HiddenTag) _jspx_tagPool_html_hidden_property_nobody.get(org.apache.struts.taglib.html.HiddenTag.class);
    _jspx_th_html_hidden_3.setPageContext(_jspx_page_context);
    _jspx_th_html_hidden_3.setParent((javax.servlet.jsp.tagext.Tag) _jspx_th_html_form_0);
    _jspx_th_html_hidden_3.setProperty("mailServerName");
    int _jspx_eval_html_hidden_3 = _jspx_th_html_hidden_3.doStartTag();
    if (_jspx_th_html_hidden_3.doEndTag() == javax.servlet.jsp.tagext.Tag.SKIP_PAGE) {
      _jspx_tagPool_html_hidden_property_nobody.reuse(_jspx_th_html_hidden_3);
      return true;
    }
    _jspx_tagPool_html_hidden_property_nobody.reuse(_jspx_th_html_hidden_3);
    return false;
  }

  /**
   * Renders fromEmailId as a hidden field; when a mail server is available, the read-only From box
   * is also written under that same name.
   */
  private boolean _jspx_meth_html_hidden_4(javax.servlet.jsp.tagext.JspTag _jspx_th_html_form_0, javax.servlet.jsp.PageContext _jspx_page_context)
          throws Throwable {
    javax.servlet.jsp.PageContext pageContext = _jspx_page_context;
    JspWriter out = _jspx_page_context.getOut();
    //  html:hidden
    org.apache.struts.taglib.html.HiddenTag _jspx_th_html_hidden_4 = (org.apache.struts.taglib.html.HiddenTag) _jspx_tagPool_html_hidden_property_nobody.get(org.apache.struts.taglib.html.HiddenTag.class);
    _jspx_th_html_hidden_4.setPageContext(_jspx_page_context);
    _jspx_th_html_hidden_4.setParent((javax.servlet.jsp.tagext.Tag) _jspx_th_html_form_0);
    _jspx_th_html_hidden_4.setProperty("fromEmailId");
    int _jspx_eval_html_hidden_4 = _jspx_th_html_hidden_4.doStartTag();
    if (_jspx_th_html_hidden_4.doEndTag() == javax.servlet.jsp.tagext.Tag.SKIP_PAGE) {
      _jspx_tagPool_html_hidden_property_nobody.reuse(_jspx_th_html_hidden_4);
      return true;
    }
    _jspx_tagPool_html_hidden_property_nobody.reuse(_jspx_th_html_hidden_4);
    return false;
  }

  /**
   * Renders the page's messages through MessageTag with no attributes, for the full-page layout.
   */
  private boolean _jspx_meth_html_messages_0(javax.servlet.jsp.tagext.JspTag _jspx_th_html_form_0, javax.servlet.jsp.PageContext _jspx_page_context)
          throws Throwable {
    javax.servlet.jsp.PageContext pageContext = _jspx_page_context;
    JspWriter out = _jspx_page_context.getOut();
    //  message tag
    MessageTag _jspx_th_html_messages_0 = (MessageTag) _jspx_tagPool_html_messages.get(MessageTag.class);
    _jspx_th_html_messages_0.setPageContext(_jspx_page_context);
    _jspx_th_html_messages_0.setParent((javax.servlet.jsp.tagext.Tag) _jspx_th_html_form_0);
    int _jspx_eval_html_messages_0 = _jspx_th_html_messages_0.doStartTag();
    if (_jspx_th_html_messages_0.doEndTag() == javax.servlet.jsp.tagext.Tag.SKIP_PAGE) {
      _jspx_tagPool_html_messages.reuse(_jspx_th_html_messages_0);
      return true;
    }
    _jspx_tagPool_html_messages.reuse(_jspx_th_html_messages_0);
    return false;
  }

  /**
   * Writes emailConfigForm.fromEmailId into the From box of the full-page layout; the expression
   * is evaluated when the tag starts, and a null value writes nothing.
   */
  private boolean _jspx_meth_c_out_0(javax.servlet.jsp.tagext.JspTag _jspx_th_html_form_0, javax.servlet.jsp.PageContext _jspx_page_context)
          throws Throwable {
    javax.servlet.jsp.PageContext pageContext = _jspx_page_context;
    JspWriter out = _jspx_page_context.getOut();
    //  c:out
    org.apache.taglibs.standard.tag.el.core.OutTag _jspx_th_c_out_0 = (org.apache.taglibs.standard.tag.el.core.OutTag) _jspx_tagPool_c_out_value.get(org.apache.taglibs.standard.tag.el.core.OutTag.class);
    _jspx_th_c_out_0.setPageContext(_jspx_page_context);
    _jspx_th_c_out_0.setParent((javax.servlet.jsp.tagext.Tag) _jspx_th_html_form_0);
    _jspx_th_c_out_0.setValue("${emailConfigForm.fromEmailId}");
    int _jspx_eval_c_out_0 = _jspx_th_c_out_0.doStartTag();
    if (_jspx_th_c_out_0.doEndTag() == javax.servlet.jsp.tagext.Tag.SKIP_PAGE) {
      _jspx_tagPool_c_out_value.reuse(_jspx_th_c_out_0);
      return true;
    }
    _jspx_tagPool_c_out_value.reuse(_jspx_th_c_out_0);
    return false;
  }

  /**
   * Writes the bean's toEmailId as the initial To value in the full-page layout.
   */
  private boolean _jspx_meth_c_out_1(javax.servlet.jsp.tagext.JspTag _jspx_th_html_form_0, javax.servlet.jsp.PageContext _jspx_page_context)
          throws Throwable {
    javax.servlet.jsp.PageContext pageContext = _jspx_page_context;
    JspWriter out = _jspx_page_context.getOut();
    //  c:out
    org.apache.taglibs.standard.tag.el.core.OutTag _jspx_th_c_out_1 = (org.apache.taglibs.standard.tag.el.core.OutTag) _jspx_tagPool_c_out_value.get(org.apache.taglibs.standard.tag.el.core.OutTag.class);
    _jspx_th_c_out_1.setPageContext(_jspx_page_context);
    _jspx_th_c_out_1.setParent((javax.servlet.jsp.tagext.Tag) _jspx_th_html_form_0);
    _jspx_th_c_out_1.setValue("${emailConfigForm.toEmailId}");
    int _jspx_eval_c_out_1 = _jspx_th_c_out_1.doStartTag();
    if (_jspx_th_c_out_1.doEndTag() == javax.servlet.jsp.tagext.Tag.SKIP_PAGE) {
      _jspx_tagPool_c_out_value.reuse(_jspx_th_c_out_1);
      return true;
    }
    _jspx_tagPool_c_out_value.reuse(_jspx_th_c_out_1);
    return false;
  }

  /**
   * Writes the bean's subject into the full-page Subject box.
   */
  private boolean _jspx_meth_c_out_2(javax.servlet.jsp.tagext.JspTag _jspx_th_html_form_0, javax.servlet.jsp.PageContext _jspx_page_context)
          throws Throwable {
    javax.servlet.jsp.PageContext pageContext = _jspx_page_context;
    JspWriter out = _jspx_page_context.getOut();
    //  c:out
    org.apache.taglibs.standard.tag.el.core.OutTag _jspx_th_c_out_2 = (org.apache.taglibs.standard.tag.el.core.OutTag) _jspx_tagPool_c_out_value.get(org.apache.taglibs.standard.tag.el.core.OutTag.class);
    _jspx_th_c_out_2.setPageContext(_jspx_page_context);
    _jspx_th_c_out_2.setParent((javax.servlet.jsp.tagext.Tag) _jspx_th_html_form_0);
    _jspx_th_c_out_2.setValue("${emailConfigForm.subject}");
    int _jspx_eval_c_out_2 = _jspx_th_c_out_2.doStartTag();
    if (_jspx_th_c_out_2.doEndTag() == javax.servlet.jsp.tagext.Tag.SKIP_PAGE) {
      _jspx_tagPool_c_out_value.reuse(_jspx_th_c_out_2);
      return true;
    }
    _jspx_tagPool_c_out_value.reuse(_jspx_th_c_out_2);
    return false;
  }

  /**
   * Same MessageTag rendering as _jspx_meth_html_messages_0, for the first row of the layer
   * layout.
   */
  private boolean _jspx_meth_html_messages_1(javax.servlet.jsp.tagext.JspTag _jspx_th_html_form_0, javax.servlet.jsp.PageContext _jspx_page_context)
          throws Throwable {
    javax.servlet.jsp.PageContext pageContext = _jspx_page_context;
    JspWriter out = _jspx_page_context.getOut();
    //  message tag
    MessageTag _jspx_th_html_messages_1 = (MessageTag) _jspx_tagPool_html_messages.get(MessageTag.class);
    _jspx_th_html_messages_1.setPageContext(_jspx_page_context);
    _jspx_th_html_messages_1.setParent((javax.servlet.jsp.tagext.Tag) _jspx_th_html_form_0);
    int _jspx_eval_html_messages_1 = _jspx_th_html_messages_1.doStartTag();
    if (_jspx_th_html_messages_1.doEndTag() == javax.servlet.jsp.tagext.Tag.SKIP_PAGE) {
      _jspx_tagPool_html_messages.reuse(_jspx_th_html_messages_1);
      return true;
    }
    _jspx_tagPool_html_messages.reuse(_jspx_th_html_messages_1);
    return false;
  }

  /**
   * Writes mailServerName, in bold, in the layer layout's server box.
   */
  private boolean _jspx_meth_c_out_3(javax.servlet.jsp.tagext.JspTag _jspx_th_html_form_0, javax.servlet.jsp.PageContext _jspx_page_context)
          throws Throwable {
    javax.servlet.jsp.PageContext pageContext = _jspx_page_context;
    JspWriter out = _jspx_page_context.getOut();
    //  c:out
    org.apache.taglibs.standard.tag.el.core.OutTag _jspx_th_c_out_3 = (org.apache.taglibs.standard.tag.el.core.OutTag) _jspx_tagPool_c_out_value.get(org.apache.taglibs.standard.tag.el.core.OutTag.class);
    _jspx_th_c_out_3.setPageContext(_jspx_page_context);
    _jspx_th_c_out_3.setParent((javax.servlet.jsp.tagext.Tag) _jspx_th_html_form_0);
    _jspx_th_c_out_3.setValue("${emailConfigForm.mailServerName}");
    int _jspx_eval_c_out_3 = _jspx_th_c_out_3.doStartTag();
    if (_jspx_th_c_out_3.doEndTag() == javax.servlet.jsp.tagext.Tag.SKIP_PAGE) {
      _jspx_tagPool_c_out_value.reuse(_jspx_th_c_out_3);
      return true;
    }
    _jspx_tagPool_c_out_value.reuse(_jspx_th_c_out_3);
    return false;
  }

  /**
   * Layer-layout twin of _jspx_meth_c_out_0, for the read-only From box.
   */
  private boolean _jspx_meth_c_out_4(javax.servlet.jsp.tagext.JspTag _jspx_th_html_form_0, javax.servlet.jsp.PageContext _jspx_page_context)
          throws Throwable {
    javax.servlet.jsp.PageContext pageContext = _jspx_page_context;
    JspWriter out = _jspx_page_context.getOut();
    //  c:out
    org.apache.taglibs.standard.tag.el.core.OutTag _jspx_th_c_out_4 = (org.apache.taglibs.standard.tag.el.core.OutTag) _jspx_tagPool_c_out_value.get(org.apache.taglibs.standard.tag.el.core.OutTag.class);
    _jspx_th_c_out_4.setPageContext(_jspx_page_context);
    _jspx_th_c_out_4.setParent((javax.servlet.jsp.tagext.Tag) _jspx_th_html_form_0);
    _jspx_th_c_out_4.setValue("${emailConfigForm.fromEmailId}");
    int _jspx_eval_c_out_4 = _jspx_th_c_out_4.doStartTag();
    if (_jspx_th_c_out_4.doEndTag() == javax.servlet.jsp.tagext.Tag.SKIP_PAGE) {
      _jspx_tagPool_c_out_value.reuse(_jspx_th_c_out_4);
      return true;
    }
    _jspx_tagPool_c_out_value.reuse(_jspx_th_c_out_4);
    return false;
  }

  /**
   * Layer-layout twin of _jspx_meth_c_out_1; closeListDiv may later overwrite this value in the
   * browser.
   */
  private boolean _jspx_meth_c_out_5(javax.servlet.jsp.tagext.JspTag _jspx_th_html_form_0, javax.servlet.jsp.PageContext _jspx_page_context)
          throws Throwable {
    javax.servlet.jsp.PageContext pageContext = _jspx_page_context;
    JspWriter out = _jspx_page_context.getOut();
    //  c:out
    org.apache.taglibs.standard.tag.el.core.OutTag _jspx_th_c_out_5 = (org.apache.taglibs.standard.tag.el.core.OutTag) _jspx_tagPool_c_out_value.get(org.apache.taglibs.standard.tag.el.core.OutTag.class);
    _jspx_th_c_out_5.setPageContext(_jspx_page_context);
    _jspx_th_c_out_5.setParent((javax.servlet.jsp.tagext.Tag) _jspx_th_html_form_0);
    _jspx_th_c_out_5.setValue("${emailConfigForm.toEmailId}");
    int _jspx_eval_c_out_5 = _jspx_th_c_out_5.doStartTag();
    if (_jspx_th_c_out_5.doEndTag() == javax.servlet.jsp.tagext.Tag.SKIP_PAGE) {
      _jspx_tagPool_c_out_value.reuse(_jspx_th_c_out_5);
      return true;
    }
    _jspx_tagPool_c_out_value.reuse(_jspx_th_c_out_5);
    return false;
  }

  /**
   * Layer-layout twin of _jspx_meth_c_out_2, for the Subject box.
   */
  private boolean _jspx_meth_c_out_6(javax.servlet.jsp.tagext.JspTag _jspx_th_html_form_0, javax.servlet.jsp.PageContext _jspx_page_context)
          throws Throwable {
    javax.servlet.jsp.PageContext pageContext = _jspx_page_context;
    JspWriter out = _jspx_page_context.getOut();
    //  c:out
    org.apache.taglibs.standard.tag.el.core.OutTag _jspx_th_c_out_6 = (org.apache.taglibs.standard.tag.el.core.OutTag) _jspx_tagPool_c_out_value.get(org.apache.taglibs.standard.tag.el.core.OutTag.class);
    _jspx_th_c_out_6.setPageContext(_jspx_page_context);
    _jspx_th_c_out_6.setParent((javax.servlet.jsp.tagext.Tag) _jspx_th_html_form_0);
    _jspx_th_c_out_6.setValue("${emailConfigForm.subject}");
    int _jspx_eval_c_out_6 = _jspx_th_c_out_6.doStartTag();
    if (_jspx_th_c_out_6.doEndTag() == javax.servlet.jsp.tagext.Tag.SKIP_PAGE) {
      _jspx_tagPool_c_out_value.reuse(_jspx_th_c_out_6);
      return true;
    }
    _jspx_tagPool_c_out_value.reuse(_jspx_th_c_out_6);
    return false;
  }
}
