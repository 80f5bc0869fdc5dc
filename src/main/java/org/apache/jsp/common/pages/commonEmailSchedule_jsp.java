/*
 * Renders a report-scheduling form as an HTML page with embedded JavaScript, prefilled from
 * request attributes that are set before this page runs. _jspService writes stylesheets and
 * scripts, guarding them with request attributes so they appear once per request. It builds hour,
 * minute and day selects whose selected option comes from parsed attribute values, and fills user,
 * role and group recipient lists from CommonReportUtil.getEmailList. In the browser, init restores
 * the saved choices, and saveVal validates the input and posts the form to commonEmailSchedule.do.
 * Tag handlers for the rewrite and logic:present helpers are borrowed from two pools created in
 * _jspInit and released in _jspDestroy.
 */
package org.apache.jsp.common.pages;

import com.rennero.raymedi.common.util.CommonReportUtil;

import java.util.HashMap;
import java.util.Hashtable;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.jsp.JspFactory;
import javax.servlet.jsp.JspWriter;
import javax.servlet.jsp.PageContext;
import javax.servlet.jsp.SkipPageException;

import org.apache.jasper.runtime.HttpJspBase;
import org.apache.jasper.runtime.JspSourceDependent;

/**
 * Handles common email schedule jsp page logic
 */
public final class commonEmailSchedule_jsp extends HttpJspBase
    implements JspSourceDependent {

  /**
   * Paths of the fragments this page includes, handed to the container through getDependants so it
   * can tell when an included fragment changes; the set is fixed for the class, so it is static.
   */
  private static java.util.List dependants;
  static {
    // A capacity of one matches the single fragment path added on the next line.
    dependants = new java.util.ArrayList(1);
    dependants.add("/common/pages/jspf/common_include.jspf");
  }

  /**
   * Pool of Struts rewrite tag handlers shared by _jspx_meth_rewrite_0 and _jspx_meth_rewrite_1;
   * each call borrows a handler with get and hands it back with reuse.
   */
  private org.apache.jasper.runtime.TagHandlerPool _jspx_tagPool_rewrite_page_nobody;
  /**
   * Pool of Struts logic:present handlers shared by the two _jspx_meth_logic_present methods,
   * which borrow and return handlers the same way.
   */
  private org.apache.jasper.runtime.TagHandlerPool _jspx_tagPool_logic_present_name;

  /**
   * Returns the shared static list itself rather than a copy, so callers see the one fragment path
   * added in the static block.
   */
  public Object getDependants() {
    return dependants;
  }

  /**
   * Runs once before any request is served; both pools must exist by then because the tag helper
   * methods call get on them without a null check.
   */
  public void _jspInit() {
    _jspx_tagPool_rewrite_page_nobody = org.apache.jasper.runtime.TagHandlerPool.getTagHandlerPool(getServletConfig());
    _jspx_tagPool_logic_present_name = org.apache.jasper.runtime.TagHandlerPool.getTagHandlerPool(getServletConfig());
  }

  /**
   * Releases the handlers held by both pools when the servlet leaves service; no request may use
   * the pools after this call.
   */
  public void _jspDestroy() {
    _jspx_tagPool_rewrite_page_nobody.release();
    _jspx_tagPool_logic_present_name.release();
  }

  private static String jsEscape(Object value) {
    String s = String.valueOf(value);
    StringBuilder sb = new StringBuilder(s.length());
    for (int i = 0; i < s.length(); i++) {
      char c = s.charAt(i);
      // Covers the backslash itself, both quote kinds, the HTML-significant characters, every
      // control character below 0x20 such as tab and newline, and the two Unicode line and
      // paragraph separators, which a JavaScript string literal cannot hold raw.
      if (c == '\\' || c == '\'' || c == '"' || c == '<' || c == '>' || c == '&' || c < 0x20 || c == 0x2028 || c == 0x2029) {
        sb.append(String.format("\\u%04x", (int) c));
      } else {
        sb.append(c);
      }
    }
    return sb.toString();
  }

  /**
   * Escapes a value for use inside a double-quoted HTML attribute by mapping the five characters
   * that could end the attribute or start markup to entities; a<"b> becomes a&lt;&quot;b&gt;. A
   * null becomes the text null, as in jsEscape.
   */
  private static String htmlEscape(Object value) {
    String s = String.valueOf(value);
    StringBuilder sb = new StringBuilder(s.length());
    for (int i = 0; i < s.length(); i++) {
      char c = s.charAt(i);
      // Because & is escaped too, an entity already present in the input is shown literally rather
      // than decoded: &lt; is written as &amp;lt;.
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

  /**
   * Writes the whole page for one request through the page context's buffered writer. A tag helper
   * that returns true (SKIP_PAGE) stops output at that point. Any other throwable goes to the
   * catch block, which routes it to the error page.
   */
  public void _jspService(HttpServletRequest request, HttpServletResponse response)
        throws java.io.IOException, ServletException {

    JspFactory _jspxFactory = null;
    PageContext pageContext = null;
    JspWriter out = null;
    JspWriter _jspx_out = null;


    try {
      _jspxFactory = JspFactory.getDefaultFactory();
      response.setContentType("text/html;charset=UTF-8");
      // The arguments are the error page used by handlePageException below, true so the page joins
      // a session, an 8192-character output buffer, and autoFlush true, so a full buffer is sent
      // to the client instead of raising an error.
      pageContext = _jspxFactory.getPageContext(this, request, response,
      			"/common/pages/errorpage.jsp", true, 8192, true);
      pageContext.getServletContext();
      pageContext.getServletConfig();
      pageContext.getSession();
      out = pageContext.getOut();
      _jspx_out = out;

      out.write('\n');
      out.write('\n');
      out.write("\n\n\n\n\n\n\n");
      out.write('\n');
      out.write('\n');
      out.write("\n\n\n\n\n\n\n\n\n\n<link type=\"text/css\" rel=\"stylesheet\" href=\"css/ajax.css\" />\n");

        // This request attribute records that the popup, prototype and ajaxtags scripts were
        // already written during this request, so another page included in the same request skips
        // them; it is set right after the tags are written.
        if (request.getAttribute("hq_ajaxtags.js") == null) {
        
      out.write("\n");
      out.write("<script type=\"text/javascript\" src=\"js/popup.js\"></script>\n");
      out.write("<script type=\"text/javascript\" src=\"");
      out.print("common_web/js/prototype.js");
      out.write("\"></script>\n");
      out.write("<script type=\"text/javascript\" src=\"");
      out.print("common_web/js/ajaxtags.js");
      out.write("\"></script>\n");

            request.setAttribute("hq_ajaxtags.js", "1");
        
      out.write('\n');

        }

        // Applies the same once-per-request guard to the theme stylesheet.
        if (request.getAttribute("hq_style.css") == null) {
            // request.getSession() creates a session when none exists. A null or unknown theme
            // falls through to the final else branch, because equalsIgnoreCase returns false for
            // null.
            String theme = (String) request.getSession().getAttribute("theme");

                // Theme codes are compared without regard to case, so both w and W select the aqua
                // portal stylesheet.
                if ("W".equalsIgnoreCase(theme)) {
        
      out.write("\n                <link href=\"css/aqua/portalStyle.css\" rel=\"stylesheet\" type=\"text/css\">\n");

                } else if ("CP".equalsIgnoreCase(theme)) {
        
      out.write("\n                <link href=\"");
      // The rewrite tag writes the href value itself. A true result means the tag asked to skip
      // the rest of the page, so nothing more is written.
      if (_jspx_meth_rewrite_0(pageContext))
        return;
      out.write("\" rel=\"stylesheet\" type=\"text/css\">\n");

                } else if ("EP".equalsIgnoreCase(theme)) {
        
      out.write("\n                <link href=\"");
      if (_jspx_meth_rewrite_1(pageContext))
        return;
      out.write("\" rel=\"stylesheet\" type=\"text/css\">\n");

                } else {
        
      out.write("\n<link href=\"css/aqua/style.css\" rel=\"stylesheet\" type=\"text/css\">\n    ");

                }

            // Set after whichever theme branch ran, including the default branch.
            request.setAttribute("hq_style.css", "1");
        }
        
      out.write("\n");
      out.write("<link href=\"");
      out.print("common_web/css/report-config.css");
      out.write("\" rel=\"stylesheet\" type=\"text/css\">\n");

            request.getParameter("PRINTER_FRIENDLY");

        
      out.write('\n');
      // These calendar scripts supply the Calendar.setup function used by the three date pickers
      // further down.
      out.write("\n\n\n\n\n\n<script type=\"text/javascript\" src=\"js/calendar.js\"></script>\n<script type=\"text/javascript\" src=\"js/calendar-en.js\"></script>\n<script type=\"text/javascript\" src=\"js/calendar-setup.js\"></script>\n<script type=\"text/javascript\" src=\"");
      out.print("common_web/js/ajax_init.js");
      // The style block keeps any div with class emaillist hidden by default.
      out.write("\"></script>\n<link rel=\"stylesheet\" type=\"text/css\" media=\"all\" href=\"css/aqua/calendar-blue.css\">\n<style type=\"text/css\">\n\ntable.stats\n{text-align: center;\nfont-family: Verdana, Geneva, Arial, Helvetica, sans-serif ;\nfont-weight: normal;\nfont-size: 11px;\ncolor: #fff;\nwidth: 700px;\n}\n\ntable.stats td\n{\ncolor: #000;\npadding: 4px;\ntext-align: left;\n}\ntable.stats tr\n{\ncolor: #000;\npadding: 4px;\ntext-align: left;\n}\ntable.stats tr.styletr\n{\n\nfont-family: Verdana;\nfont-weight: bold;\nfont-size: 15px;\ncolor: black;\n}\ntable.stats td.noborder\n{\ncolor: #000;\npadding: 4px;\ntext-align: left;\n}\ntable.stats td.hed\n{\ncolor: #fff;\npadding: 4px;\ntext-align: left;\nfont-size: 12px;\nfont-weight: bold;\nwidth : 700;}\n\ndiv.emaillist{\n    display: none;\n}\n\n\n</style>\n\n\n\n");
      // Emits an empty script block when an attribute named layerViewClose exists in any scope; it
      // returns early under the same SKIP_PAGE rule as the rewrite tags.
      if (_jspx_meth_logic_present_0(pageContext))
        return;
      // reportShowOneHideOther shows exactly one of div1 to div4 for schedule ids 1 to 4; ids 1 to
      // 3 also show the mail-format and recipient sections. Any other id leaves every display
      // unchanged.
      out.write("\n\n\n\n<script language = \"Javascript\">\nfunction closeWindow(){\n    //window.close();\n    var divObj1 = $('scheduleReport');\n   \tdivObj1.style.display = 'none';\n}\nfunction reportShowOneHideOther(id){\n\nvar d1=document.getElementById(\"div1\");\nvar d2=document.getElementById(\"div2\");\nvar d3=document.getElementById(\"div3\");\nvar d4=document.getElementById(\"div4\");\nvar sendMail=document.getElementById('sendMail');\n var mailReport=document.getElementById('mailReport');\nif(id==1){\n  d1.style.display='block';\n  d2.style.display='none';\n  d3.style.display='none';\n  d4.style.display='none';\n  sendMail.style.display='block';\n  mailReport.style.display='block';\n}else if(id==2){\n d1.style.display='none';\n  d2.style.display='block';\n  d3.style.display='none';\n  d4.style.display='none';\n  sendMail.style.display='block';\n  mailReport.style.display='block';\n}else if(id==3){\n d1.style.display='none';\n  d2.style.display='none';\n  d3.style.display='block';\n  d4.style.display='none';\n  sendMail.style.display='block';\n  mailReport.style.display='block';\n");
      // Id 4 (never) hides the recipient sections and all three list popups, since no mail goes
      // out. init starts here and reads saved values that the server writes into single-quoted
      // strings just below.
      out.write("}else if(id==4){\n  d1.style.display='none';\n  d2.style.display='none';\n  d3.style.display='none';\n  d4.style.display='block';\n var userdivinfo=document.getElementById('userlistdiv');\n var roledivinfo=document.getElementById('rolelistdiv');\n var groupdivinfo=document.getElementById('grouplistdiv');\n     userdivinfo.style.display='none';\n     roledivinfo.style.display='none';\n     groupdivinfo.style.display='none';\n sendMail.style.display='none';\n mailReport.style.display='none';\n}\n}\n\nfunction init(){\n//document.getElementById(\"days\").checked = \"true\";\nvar typeR=document.getElementsByName('scheduleType');\nvar emaillist=document.getElementsByName('emaillist');\nvar hour=document.getElementsByName('hour');\nvar type='");
      // Each attribute passes through jsEscape because it lands inside a single-quoted JavaScript
      // literal; a missing attribute arrives as the text null.
      out.print( jsEscape(request.getAttribute("type")) );
      out.write("';\nvar hourval='");
      out.print( jsEscape(request.getAttribute("hour")) );
      out.write("';\n//exporttype\nvar extype='");
      out.print( jsEscape(request.getAttribute("exptype")) );
      out.write("';\nvar exportobj=document.getElementsByName('exporttype');\nvar mailtype='");
      out.print( jsEscape(request.getAttribute("mailtype")) );
      out.write("';\nvar email_list='");
      out.print( jsEscape(request.getAttribute("mail_list")) );
      // When mail_list holds several comma-separated names, each one is matched against option
      // text (not value) in the source list; a single name is matched directly. Matching options
      // are selected, and moveoutid then moves them to the target list, where they face the same
      // email checks as a manual move. The != 'null' test catches a mail_list attribute that was
      // missing on the server.
      out.write("';\n\nif(type == null ){\n      type=\"days\";\n}\nif(extype==null){\n    extype=\"pdf\"\n}\nfor (i=0;i<typeR.length;i++) {\n\tif (typeR[i].value==type) {\n\t\ttypeR[i].checked=true;\n\t}\n}\nfor (i=0;i<exportobj.length;i++) {\n\tif (exportobj[i].value==extype) {\n\t\texportobj[i].checked=true;\n\t}\n}\n\nif(mailtype!=null){\nfor (i=0;i<emaillist.length;i++) {\n\tif (emaillist[i].value==mailtype) {\n\t\temaillist[i].checked=true;\n\t}\n}\nmaillist(mailtype);\nif(email_list!=null && email_list!='null' && email_list!='' ){\n    var fromlistname=mailtype+\"from\";\n    var tolistname=mailtype;\n    var fromobj=document.getElementById(fromlistname);\n    var toobj=document.getElementById(tolistname);\n    if(email_list.indexOf(',')>-1){\n\n    var emaillistarr=email_list.split(',');\n    for(j=0;j<emaillistarr.length;j++){\n    for(i=0;i<fromobj.options.length;i++){\n        if(fromobj.options[i].text==emaillistarr[j]){\n           fromobj.options[i].selected=true;\n        }\n    }\n    }\n    }else{\n        for(i=0;i<fromobj.options.length;i++){\n        if(fromobj.options[i].text==email_list){\n");
      // Schedule types map to section ids as days to 1, monthly to 2, once to 3 and never to 4;
      // any other value keeps id 1, so the Days section shows. numbersonly begins at the end of
      // this chunk.
      out.write("           fromobj.options[i].selected=true;\n        }\n    }\n           }\n    moveoutid(fromlistname,tolistname);\n    \n}\n}\n\nvar id=\"1\";\nif(type=='days'){\n    id=\"1\";\n}else if(type=='monthly'){\n    id=\"2\";\n}else if(type=='once'){\n    id=\"3\";\n}else if(type=='never'){\n    id=\"4\";\n}\n\n/*if(hourval!=null){\n\nfor(i=0;i<hour.length;i++)\n{\nif(hour[i].value==hourval)\n{\nhour[i].selected=true;\n}\n\n\n}\n}*/\n\n//document.emailConfigForm.perform.onkeypress=function(event){return blockNonNumbers(this, event, true, true);}\nreportShowOneHideOther(id);\n /*var d1=document.getElementById(\"tab1\");\n var d2=document.getElementById(\"tab2\");\nvar d3=document.getElementById(\"tab3\");\nvar d4=document.getElementById(\"tab4\");\n  d1.style.display='block';\n  d2.style.display='none';\n  d3.style.display='none';\n  d4.style.display='none';*/\n}\n\nfunction closeWindowSchedule(){\n\tvar divObj1 = $('scheduleReport');\n   \tdivObj1.style.display = 'none';\n}\n\n\nfunction numbersonly(e, decimal) {\nvar key;\nvar keychar;\n\nif (window.event) {\n   key = window.event.keyCode;\n");
      // numbersonly accepts key codes 0, 8, 9, 13 and 27 (none, backspace, tab, enter, escape),
      // the ten digits, and a dot only when decimal is true. The perform field passes false, so
      // typing 2.5 leaves 25. When neither window.event nor e is available, every key is accepted.
      out.write("}\nelse if (e) {\n   key = e.which;\n}\nelse {\n   return true;\n}\nkeychar = String.fromCharCode(key);\n\nif ((key==null) || (key==0) || (key==8) ||  (key==9) || (key==13) || (key==27) ) {\n   return true;\n}\nelse if (((\"0123456789\").indexOf(keychar) > -1)) {\n   return true;\n}\nelse if (decimal && (keychar == \".\")) {\n  return true;\n}\nelse\n   return false;\n}\n</script>\n");
      // When ScheduleSaved exists in any scope, the body alerts the user and calls
      // parent.closeScheduleWindow(), so the page expects to run inside a frame whose parent
      // defines that function.
      if (_jspx_meth_logic_present_1(pageContext))
        return;
      // Both buttons further down are plain buttons, so the form reaches commonEmailSchedule.do
      // only through the submit calls in saveVal.
      out.write("\n<html><body>\n<form name=\"emailConfigForm\" action=\"commonEmailSchedule.do\" method=\"post\">\n\n    ");

        // perform defaults to "1" and the six time values default to "0" when absent, so the
        // Integer.parseInt calls in the select loops never see null. A value that is present but
        // not numeric still throws NumberFormatException, which the catch block sends to the error
        // page.
        String perform = "1";
        String hour = (String) request.getAttribute("hour");
        String hour1 = (String) request.getAttribute("hour1");
        String hour2 = (String) request.getAttribute("hour2");
        String min = (String) request.getAttribute("min");
        String min1 = (String) request.getAttribute("min1");
        String min2 = (String) request.getAttribute("min2");
        String scheduled = (String) request.getAttribute("scheduled");
        if (hour == null) {
            hour = "0";
        }
        if (hour1 == null) {
            hour1 = "0";
        }
        if (hour2 == null) {
            hour2 = "0";
        }
        if (min == null) {
            min = "0";
        }
        if (min1 == null) {
            min1 = "0";
        }
        if (min2 == null) {
            min2 = "0";
        }

        if (request.getAttribute("reportid") != null || !"".equalsIgnoreCase((String) request.getAttribute("reportid"))) {
    
      out.write("\n    <input type=\"hidden\" name=\"reportid\" id=\"reportid\" value=\"");
      // The value goes through htmlEscape because it sits inside a double-quoted attribute.
      out.print( htmlEscape(request.getAttribute("reportid")) );
      out.write("\">\n    ");

        }

        if (request.getAttribute("type") != null || !"".equalsIgnoreCase((String) request.getAttribute("type"))) {
            request.getAttribute("type");
    
      out.write("\n\n    ");

        }

        if (request.getAttribute("perform") != null || !"".equalsIgnoreCase((String) request.getAttribute("perform"))) {
        // A missing attribute and the literal text null both fall back to an interval of one day.
        perform = (String) request.getAttribute("perform");
        if (perform == null || "null".equalsIgnoreCase(perform)) {
            perform = "1";
        }
    
      out.write("\n    ");

        }

        // Blank or whitespace-only date attributes become empty, so the date fields start empty
        // instead of showing null.
        String fromdate = (String) request.getAttribute("fromdate");
        if (fromdate == null || fromdate.trim().length() == 0) {
            fromdate = "";
        }
        String oncefrom = (String) request.getAttribute("oncefrom");
        if (oncefrom == null || oncefrom.trim().length() == 0) {
            oncefrom = "";
        }
        String oncedate = (String) request.getAttribute("oncedate");
        if (oncedate == null || oncedate.trim().length() == 0) {
            oncedate = "";
        }
            
            
        // The day of month defaults to 1; the monthly select offers days 1 to 28 plus the value 29
        // for end of month.
        String onday = (String) request.getAttribute("onday");
        if(onday == null || onday.trim().length()==0) {
           onday = "1";
        }

        
        request.getAttribute("mailtype");
        request.getAttribute("emaillist");
    
      out.write("\n    ");

        if (request.getAttribute("productId") != null || !"".equalsIgnoreCase((String) request.getAttribute("productId"))) {
    
      out.write("\n    <input type=\"hidden\" name=\"productId\" id=\"productId\" value=\"");
      // Escaped for the same reason as reportid: the value is placed inside a quoted attribute.
      out.print( htmlEscape(request.getAttribute("productId")) );
      out.write("\">\n    ");

        }
    
      out.write("\n    <input type=\"hidden\" name=\"dsname\" id=\"dsname\" value=\"");
      // dsname is always written, and a missing attribute produces the text null in the field.
      out.print( htmlEscape(request.getAttribute("dsname")) );
      // Most of the empty hidden fields are filled by saveVal just before submit: type, exptype,
      // time, buttonName, date, onday, id and maillistselected, whose user default gets replaced.
      // mailtype is set by maillist when a recipient radio is clicked.
      out.write("\">\n    <input type=\"hidden\" name=\"type\" id=\"type\" value=\"\">\n    <input type=\"hidden\" name=\"exptype\" id=\"exptype\" value=\"\">\n    <input type=\"hidden\" name=\"time\" id=\"time\" value=\"\">\n    <input type=\"hidden\" name=\"buttonName\" id=\"buttonName\" value=\"\">\n    <input type=\"hidden\" name=\"mailtype\" id=\"mailtype\" value=\"\">\n    <input type=\"hidden\" name=\"maillistselected\" id=\"maillistselected\" value=\"user\">\n    <input type=\"hidden\" name=\"date\" id=\"date\">\n    <input type=\"hidden\" name=\"dateonce\" id=\"dateonce\">\n    <input type=\"hidden\" name=\"today\" id=\"today\" value=\"");
      out.print(fromdate);
      out.write("\">\n    <input type=\"hidden\" name=\"onday\" id=\"onday\" value=\"\">\n    <input type=\"hidden\" name=\"mail_list\" id=\"mail_list\" value=\"\">\n    <input type=\"hidden\" name=\"id\" id=\"id\" value=\"\">\n    ");

        // A non-blank scheduled attribute is shown as the next run time. A blank or missing one
        // switches the status, message and colour to the not-configured versions.
        String status = "Schedule Configured";
        String color = "#F665AB";
        if (scheduled == null || scheduled.trim().length() == 0) {
            status = "Schedule not Configured";
            scheduled = "No schedule configured for this report.";
            color = "#FF0000";
        }
     
    
      out.write("\n    <div style=\" border: 1px solid #b0d2f1; margin-left: 2px\"><span><font size=\"1\">&nbsp;&nbsp;&nbsp;&nbsp;Current Status : <font color=\"");
      out.print(color);
      out.write("\" style=\"text-decoration: blink\"><b>");
      out.print(status);
      out.write("</b></font>  | Next schedule time : <b>");
      out.print(scheduled);
      // clockTick writes the browser's current time into the clock field and schedules itself
      // again every 1000 ms, so the field keeps updating while the page is open.
      out.write("</b></font></span></div>\n    <table class=\"stats\" cellspacing=\"0\" width=\"700\">\n        <tr  class=\"styletr\">\n            <td><div>\n                    <font size=\"2\">&nbsp;&nbsp;<b>Schedule Report</b></font>&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;\n                    <font size=\"2\" color=\"#000000\"><INPUT type=\"text\" style = \"background:#eef6ff; border: 0px\"  NAME=\"clock\" SIZE=25 ></font>\n                    <script>\n                        function clockTick()\n                        {\n                        var currentTime = new Date();\n                        document.emailConfigForm.clock.value = \" \"+currentTime;\n                        //document.emailConfigForm.clock.blur();\n                        //document.write(\"&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp; <font size=\\\"1\\\">Current Date &amp; Time : &nbsp;&nbsp; </font><font size=\\\"2\\\">\" + currentTime+\"</font>\")\n");
      // Four radios share the name scheduleType, and each click shows its section through
      // reportShowOneHideOther with ids 1 to 4. Days is checked in the markup, and init may change
      // that.
      out.write("                        setTimeout(\"clockTick()\", 1000);\n                        }\n                        clockTick();\n                        \n                    </script>\n                </div>\n            </td>\n        </tr>\n        <tr>\n            <td>\n                <hr style=\"color: #b0d2f1;background-color: #b0d2f1;height: 5px;width: 670px;\"/>\n                &nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;<input type=\"radio\" id=\"scheduleType\" name=\"scheduleType\" value=\"days\"  checked onClick=\"if (this.checked) { reportShowOneHideOther(1);}\" >Days&nbsp;\n                <input type=\"radio\" id=\"scheduleType\" name=\"scheduleType\" value=\"monthly\" onClick=\"if (this.checked) { reportShowOneHideOther(2);}\" >Monthly&nbsp;\n                <input type=\"radio\" id=\"scheduleType\" name=\"scheduleType\" value=\"once\" onClick=\"if (this.checked) { reportShowOneHideOther(3);}\" >Once&nbsp;\n                <input type=\"radio\" id=\"scheduleType\" name=\"scheduleType\" value=\"never\" onClick=\"if (this.checked) { reportShowOneHideOther(4);}\" >Never&nbsp;\n");
      // div1 holds the Days options: an interval in days, a start date and a start time.
      out.write("                <hr style=\"color: #b0d2f1;background-color: #b0d2f1;height: 5px;width: 670px;\"/>\n            </td>\n        </tr>\n        <tr>\n            <td class=\"noborder\">\n\n                <div id=\"div1\">\n                    <table id=\"tab1\">\n                        <tr><td class=\"noborder\">\n                                <font size=\"1\">&nbsp;&nbsp;Perform this task once for the specified interval [ in number of days ].</font>\n                            </td></tr>\n                        <tr><td class=\"noborder\">\n\n                                <font size=\"1\">&nbsp;&nbsp;Perform Every : </font> &nbsp;<input type=\"text\" id=\"perform\" name=\"perform\" value=\"");
      out.print(perform);
      out.write("\" size=\"4\" onKeyPress=\"return numbersonly(event, false)\" >&nbsp;days<br><br>\n                                &nbsp; From&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;:&nbsp;\n                                <input class=\"formStyleTextarea\" name=\"fromdate\" type=\"text\" id=\"fromdate\" value=\"");
      out.print(fromdate);
      // The date pickers write dd/mm/yyyy (format %d/%m/%Y). dateValidation, timeValidation and
      // fromToValidation split on '/' in that order, so changing ifFormat would break them.
      out.write("\" readonly> <img src=\"images/date_time.gif\" title=\"From Date\" class=\"imagecur\" id=\"onceDateIcon\" width=16 height=16 border=0 align=\"absmiddle\">\n                                <script type=\"text/javascript\">\n                                    Calendar.setup({\n                                        inputField     :    \"fromdate\",     // id of the input field\n                                        ifFormat       :    \"%d/%m/%Y\",      // format of the input field\n                                        button         :    \"onceDateIcon\",  // trigger for the calendar (button ID)\n                                        align          :    \"Bl\",              // alignment (defaults to \"Bl\")\n                                        singleClick    :    true\n                                    });\n\n                                </script>\n\n                                <br>\n                                <font size=\"1\">&nbsp;&nbsp;Start Time&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;    :  &nbsp;</font><select id=\"hour\" name=\"hour\">\n");
      out.write("                                    ");
      // Writes 24 hour options, 0 to 23, and marks the one equal to the parsed hour attribute as
      // selected. An hour outside 0 to 23 matches none, so the browser shows the first option.
      for (int i = 0; i < 24; i++) {

                            if (i == Integer.parseInt(hour)) {
                        
      out.write("\n                                    <option selected value=\"");
      out.print(i);
      out.write('"');
      out.write('>');
      out.print(i);
      out.write("</option>\n                                    ");

                        } else {
                        
      out.write("\n                                    <option value=\"");
      out.print(i);
      out.write('"');
      out.write('>');
      out.print(i);
      out.write("</option>\n                                    ");

                            }
                        
      out.write("\n                                    ");

                        }
                        
      out.write("\n                                </select> &nbsp; HH : &nbsp;\n                                <select id=\"min\" name=\"min\">\n                                    ");
      // The update step sits at the end of the loop body, so i runs 0, 5, … 55 and gives twelve
      // options. A saved minute that is not a multiple of five, such as 7, matches no option and
      // nothing is preselected.
      for (int i = 0; i < 60;) {

                            if (i == Integer.parseInt(min)) {
                        
      out.write("\n                                    <option selected value=\"");
      out.print(i);
      out.write('"');
      out.write('>');
      out.print(i);
      out.write("</option>\n                                    ");

                        } else {
                        
      out.write("\n                                    <option value=\"");
      out.print(i);
      out.write('"');
      out.write('>');
      out.print(i);
      out.write("</option>\n                                    ");

                            }
                            // This step must stay after the option is written; moving it earlier
                            // would start the list at 5.
                            i = i + 5;
                        
      out.write("\n                                    ");

                        }
                    
      out.write("\n                                </select> MM<br>\n                            </td></tr>\n                    </table>\n                </div>\n\n                <div id=\"div2\">\n                    <table id=\"tab2\">\n                        <tr><td>\n                                <font size=\"1\">&nbsp;&nbsp;Perform this task once every month at the specified day.</font>\n                            </td></tr>\n                        <tr><td>\n\n                                <font size=\"1\">&nbsp;&nbsp;On Day   &nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp; &nbsp;   :  &nbsp;</font>\n                                <select id=\"ondaymonth\" name=\"ondaymonth\">\n                                    <!-- Loading onday upto 28 and for remaining 29,0,31 - End Date is given. End Date means End of the Month-->\n                                 ");
      // Days 1 to 28 are listed as numbers, and day 29 is offered separately below the loop.
      for (int i = 1; i <= 28; i++) {

                            if (i == Integer.parseInt(onday)) {
                        
      out.write("\n                                    <option selected value=\"");
      out.print(i);
      out.write('"');
      out.write('>');
      out.print(i);
      out.write("</option>\n                                    ");

                        } else {
                        
      out.write("\n                                    <option value=\"");
      out.print(i);
      out.write('"');
      out.write('>');
      out.print(i);
      out.write("</option>\n                                    ");

                            }

                        }
                        
 // Value 29 carries the label End Date, and a saved onday of 29 selects it; a saved 30 or 31
 // selects nothing in this list.
 if(Integer.parseInt(onday) == 29){
      out.write("\n                                   <option selected value=\"29\">End Date</option>\n                                   ");
 }else {
      out.write("\n                                   <option value=\"29\">End Date</option>\n                                   ");
}
      out.write("\n                                </select><br>\n\n                                <font size=\"1\">&nbsp;&nbsp;Start Time&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;    :  &nbsp;</font><select id=\"hour1\" name=\"hour1\">\n                                    ");
      // Uses the same pattern as the Days section, driven by hour1 and min1, for the monthly start
      // time.
      for (int i = 0; i < 24; i++) {

                            if (i == Integer.parseInt(hour1) ) {
                        
      out.write("\n                                    <option selected value=\"");
      out.print(i);
      out.write('"');
      out.write('>');
      out.print(i);
      out.write("</option>\n                                    ");

                        } else {
                        
      out.write("\n                                    <option value=\"");
      out.print(i);
      out.write('"');
      out.write('>');
      out.print(i);
      out.write("</option>\n                                    ");

                            }
                        
      out.write("\n                                    ");

                        }
                        
      out.write("\n                                </select> &nbsp; HH : &nbsp;\n                                <select id=\"min1\" name=\"min1\">\n                                    ");
      for (int i = 0; i < 60;) {

                            if (i == Integer.parseInt(min1)) {
                        
      out.write("\n                                    <option selected value=\"");
      out.print(i);
      out.write('"');
      out.write('>');
      out.print(i);
      out.write("</option>\n                                    ");

                        } else {
                        
      out.write("\n                                    <option value=\"");
      out.print(i);
      out.write('"');
      out.write('>');
      out.print(i);
      out.write("</option>\n                                    ");

                            }
                            i = i + 5;
                        
      out.write("\n                                    ");
 } 
      // div3 covers a one-time run: fromdateonce is the from date, fromdate1 the run date, and
      // hour2 and min2 the time.
      out.write("\n                                </select> MM <br>\n                            </td></tr>\n                    </table>\n                </div>\n                <div id=\"div3\">\n                    <table id=\"tab3\">\n                        <tr><td>\n                                <font size=\"1\">&nbsp;&nbsp;Perform this task once on the specified date and time.</font>\n                            </td></tr>\n                        <tr><td>\n                                <font size=\"1\">&nbsp;&nbsp;From&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;   :  &nbsp; </font>\n                                <input class=\"formStyleTextarea\" name=\"fromdateonce\" type=\"text\" id=\"fromdateonce\" value=\"");
      out.print(oncefrom);
      out.write("\" readonly> <img src=\"images/date_time.gif\" title=\"From Date\" class=\"imagecur\" id=\"onceDateIcon2\" width=16 height=16 border=0 align=\"absmiddle\">\n                                <script type=\"text/javascript\">\n                                    Calendar.setup({\n                                        inputField     :    \"fromdateonce\",     // id of the input field\n                                        ifFormat       :    \"%d/%m/%Y\",      // format of the input field\n                                        button         :    \"onceDateIcon2\",  // trigger for the calendar (button ID)\n                                        align          :    \"Bl\",              // alignment (defaults to \"Bl\")\n                                        singleClick    :    true\n                                    });\n\n                                </script>\n                                <br>\n                                <font size=\"1\">&nbsp;&nbsp;On&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;   :  &nbsp; </font>\n");
      out.write("                                <input class=\"formStyleTextarea\" name=\"fromdate1\" type=\"text\" id=\"fromdate1\" value=\"");
      out.print(oncedate);
      out.write("\" readonly> <img src=\"images/date_time.gif\" title=\"From Date\" class=\"imagecur\" id=\"onceDateIcon1\" width=16 height=16 border=0 align=\"absmiddle\">\n                                <script type=\"text/javascript\">\n                                    Calendar.setup({\n                                        inputField     :    \"fromdate1\",     // id of the input field\n                                        ifFormat       :    \"%d/%m/%Y\",      // format of the input field\n                                        button         :    \"onceDateIcon1\",  // trigger for the calendar (button ID)\n                                        align          :    \"Bl\",              // alignment (defaults to \"Bl\")\n                                        singleClick    :    true\n                                    });\n\n                                </script>\n                                <br>\n                                <font size=\"1\">&nbsp;&nbsp;Start Time&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;    :  &nbsp;</font><select id=\"hour2\" name=\"hour2\">\n");
      out.write("                                    ");
      // Uses the same hour pattern for the once section, driven by hour2.
      for (int i = 0; i < 24; i++) {

                            if (i == Integer.parseInt(hour2)) {
                        
      out.write("\n                                    <option selected value=\"");
      out.print(i);
      out.write('"');
      out.write('>');
      out.print(i);
      out.write("</option>\n                                    ");

                        } else {
                        
      out.write("\n                                    <option value=\"");
      out.print(i);
      out.write('"');
      out.write('>');
      out.print(i);
      out.write("</option>\n                                    ");

                            }
                        
      out.write("\n                                    ");

                        }
                        
      out.write("\n                                </select> &nbsp; HH : &nbsp;\n                                <select id=\"min2\" name=\"min2\">\n                                    ");
      // Uses the same five-minute steps for min2.
      for (int i = 0; i < 60;) {

                            if (i == Integer.parseInt(min2)) {
                        
      out.write("\n                                    <option selected value=\"");
      out.print(i);
      out.write('"');
      out.write('>');
      out.print(i);
      out.write("</option>\n                                    ");

                        } else {
                        
      out.write("\n                                    <option value=\"");
      out.print(i);
      out.write('"');
      out.write('>');
      out.print(i);
      out.write("</option>\n                                    ");

                            }
                            i = i + 5;
                        
      out.write("\n                                    ");

                        }
                    
      // div4 (Never) holds only text. The exporttype radios default to pdf, and init checks the
      // one that matches the saved exptype.
      out.write("\n                                </select> MM<br>\n                            </td></tr>\n                    </table>\n                </div>\n                <div id=\"div4\">\n                    <table id=\"tab4\">\n                        <tr><td>\n\n                                <font size=\"1\">&nbsp;&nbsp;This report will no longer be sent to the recipients automatically.</font>\n\n                            </td></tr>\n                    </table>\n                </div>\n\n                <hr style=\"color: #b0d2f1;background-color: #b0d2f1;height: 5px;width: 670px;\"/>\n            </td>\n        </tr>\n\n        <tr><td >\n                <div id=\"mailReport\">\n                <font  size=\"2\"><b>&nbsp;&nbsp;Mail Report as</b></font>\n                &nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;<font  size=\"1\">\n                    <input type=\"radio\" name=\"exporttype\" id=\"exporttype\" value=\"pdf\" checked>PDF &nbsp;&nbsp;\n                    <input type=\"radio\" name=\"exporttype\" id=\"exporttype\" value=\"xlsx\">Excel &nbsp;&nbsp;\n                    <input type=\"radio\" name=\"exporttype\" id=\"exporttype\" value=\"html\">HTML &nbsp;&nbsp;</font>\n");
      // The emaillist radios call maillist, which opens the matching popup list.
      out.write("                &nbsp;&nbsp;<hr style=\"color: #b0d2f1;background-color: #b0d2f1;height: 5px;width: 670px;\"/>\n                </div>\n            </td>\n        </tr>\n        <tr><td>\n                <div id=\"sendMail\">\n                <font face=\"Arial\" size=\"2\"><b>&nbsp;&nbsp;Send Mail To </b></font><br>\n                <table>\n                    <tr><td>\n                            &nbsp;&nbsp;&nbsp;<font size=\"1\">\n                                <input type=\"radio\" name=\"emaillist\" id=\"emaillist\" value=\"user\"onclick=\"maillist('user');\">User List </font><br>\n                            &nbsp;&nbsp;&nbsp;&nbsp;<input type=\"radio\" name=\"emaillist\" id=\"emaillist\" name=\"role\" value=\"role\" onclick=\"maillist('role');\"><font size=\"1\">Role List </font> <br>\n                            <!--&nbsp;&nbsp;&nbsp;&nbsp;<input type=\"radio\" name=\"emaillist\" id=\"emaillist\" name=\"group\" value=\"group\" onclick=\"maillist('group');\"><font size=\"1\">Group </font> -->\n                            <hr style=\"color: #b0d2f1;background-color: #b0d2f1;height: 5px;width: 670px;\"/>\n");
      // Schedule runs saveVal, and Close calls parent.closeScheduleWindow(), which again depends
      // on the parent frame. The userlistdiv popup starts hidden and is shown by maillist.
      out.write("                           </td></tr>\n                </table>\n             </div></td></tr>\n    </table>\n                                <table align=\"center\"><tr><td>\n                                <input type=\"button\" name=\"sub\" id=\"sub\" value=\"Schedule\" onclick=\"return saveVal();\">&nbsp;&nbsp;<input type=\"button\" name=\"close\" id=\"close\" value=\"Close\" onclick=\"parent.closeScheduleWindow();\"\n\t\t\t\tonfocus=\"window.status='Click here to cancel the operation'; return true;\">\n                                        </td></tr></table>\n\n\n<div id=\"userlistdiv\" style=\"display:none; height: 80px;width: 100px;position: absolute;left:280px;top:200px;z-index: 1005;background-color: #eef6ff;visibility: none;\">\n    <table BORDER=\"3\" BORDERCOLOR=\"#b0d2f1\" ><tr><td>\n                <table border=0 align=center valign=center bgcolor=\"#eef6ff\">\n                    <tr><td><font size=\"1\">From User List</font></td><td></td><td width=\"100%\"><font size=\"1\">To User List &nbsp;</font><img src=\"images/delet.gif\" align=\"right\" border=\"0\" width=\"14\" height=\"14\" style=\"cursor: pointer\" onclick=\"javascript:closeListDiv('userlistdiv');\"></td></tr>\n");
      out.write("                    <tr><td>\n                            <select name=\"userfrom\" id=\"userfrom\" multiple size=7 style=\"width:150px;\">\n                                ");

                                    // The getEmailList result replaces the empty map created on
                                    // the line above. The keys user, role and group are read
                                    // below; a missing key yields null, and the matching list then
                                    // stays empty.
                                    HashMap<String, Hashtable<String, String>> emailList = new HashMap<String, Hashtable<String, String>>();
                                    emailList = CommonReportUtil.getEmailList("mail", request);
                                    // Each Hashtable key becomes an option value and its mapped
                                    // string the option text, in the table's own iteration order,
                                    // since no sort is applied here.
                                    Hashtable<String, String> listTemp = emailList.get("user");
                                
      if ((listTemp != null) && (listTemp.size() > 0)) {

                                        // The script splits each option value at '#'. moveoutid
                                        // checks the part after it as one address for users or a
                                        // comma list for roles, and saveVal sends the part before
                                        // it in the id field. moveoutid refuses an option whose
                                        // value has no '#'.
                                        for (String iterator : listTemp.keySet()) {
                                            String escapeValue = (String) listTemp.get(iterator);
                                    
      out.write("\n                                <option value=\"");
      out.print(iterator);
      out.write('"');
      out.write('>');
      out.print(escapeValue);
      out.write("</option>\n                                ");

                                            }
                                        }
                                    
      out.write("\n                            </select>\n                        <td>\n                            <input type=button value=\"&gt;&gt;\" onclick=\"moveoutid('userfrom','user')\">\n                            <input type=button value=\"&lt;&lt;\" onclick=\"moveinid('userfrom','user')\">\n                            <input type=button value=\"OK\" onclick=\"javascript:closeListDiv('userlistdiv');\">\n                        </td>\n                        <td>\n                            <select id=user multiple size=7 style=\"width:150px;\">\n                            </select>\n                        </td></tr>\n                </table>\n            </td></tr></table>\n</div>\n\n<div id=\"rolelistdiv\" style=\"display:none;height: 80px;width: 100px;position: absolute;left: 280px;top:200px;z-index: 1005;background-color: #eef6ff;visibility: none;\">\n <table BORDER=\"3\" BORDERCOLOR=\"#b0d2f1\"><tr><td>\n             <table  align=center valign=center bgcolor=\"#eef6ff\">\n                 <tr><td><font size=\"1\">From Role List</font></td><td></td><td width=\"100%\"><font size=\"1\">To Role List &nbsp;</font><img src=\"images/delet.gif\" align=\"right\" border=\"0\" width=\"14\" height=\"14\" style=\"cursor: pointer\" onclick=\"javascript:closeListDiv('rolelistdiv');\"></td></tr>\n");
      out.write("                 <tr><td>\n                         <select name=\"rolefrom\" id=\"rolefrom\" multiple size=7 style=\"width:150px;\">\n                             ");

                                     // Role options are built the same way from the role table,
                                     // reusing the same listTemp variable.
                                     listTemp = emailList.get("role");
                                 
      if ((listTemp != null) && (listTemp.size() > 0)) {

                                     for (String iterator : listTemp.keySet()) {
                                             String escapeValue = (String) listTemp.get(iterator);
                                 
      out.write("\n                             <option value=\"");
      out.print(iterator);
      out.write('"');
      out.write('>');
      out.print(escapeValue);
      out.write("</option>\n                                              ");

                                      }
                                      }
                                 
      out.write("\n                         </select>\n                     <td>\n                         <input type=button value=\"&gt;&gt;\" onclick=\"moveoutid('rolefrom','role')\">\n                         <input type=button value=\"&lt;&lt;\" onclick=\"moveinid('rolefrom','role')\">\n                         <input type=button value=\"OK\" onclick=\"javascript:closeListDiv('rolelistdiv');\">\n                     </td>\n                     <td>\n                         <select id=role multiple size=7 style=\"width:150px;\">\n                         </select>\n                     </td></tr>\n             </table>\n         </td></tr></table>\n</div>\n<div id=\"grouplistdiv\" style=\"display:none;height: 80px;width: 100px;position: absolute;left: 280px;top:200px;z-index: 1005;background-color: #eef6ff;visibility: none;\">\n <table BORDER=\"3\" BORDERCOLOR=\"#b0d2f1\"><tr><td>\n             <table  align=center valign=center bgcolor=\"#eef6ff\">\n                 <tr><td><font size=\"1\">From Group List</font></td><td></td><td width=\"100%\"><font size=\"1\">To Group List &nbsp;</font><img src=\"images/delet.gif\" align=\"right\" border=\"0\" width=\"14\" height=\"14\" style=\"cursor: pointer\" onclick=\"javascript:closeListDiv('grouplistdiv');\"></td></tr>\n");
      out.write("                 <tr><td>\n                         <select name=\"groupfrom\" id=groupfrom\" multiple size=7 style=\"width:150px;\">\n                             ");

                                     // Group options are built the same way from the group table,
                                     // into the groupfrom select.
                                     listTemp = emailList.get("group");
                                 
      if ((listTemp != null) && (listTemp.size() > 0)) {

                                     for (String iterator : listTemp.keySet()) {
                                             String escapeValue = (String) listTemp.get(iterator);
                                 
      out.write("\n                             <option value=\"");
      out.print(iterator);
      out.write('"');
      out.write('>');
      out.print(escapeValue);
      out.write("</option>\n                                              ");

                                      }
                                      }
                                 
      // init is called in a script after the closing form tag, so every element it looks up
      // already exists. maillist stores the chosen list type in the mailtype hidden field, and
      // saveVal later uses that value as the id of the target select: user, role or group.
      out.write("\n                         </select>\n                     <td>\n                         <input type=button value=\"&gt;&gt;\" onclick=\"moveoutid('groupfrom','group')\">\n                         <input type=button value='&lt;&lt;' onclick=\"moveinid('groupfrom','group')\">\n                         <input type=button value=\"OK\" onclick=\"javascript:closeListDiv('grouplistdiv');\">\n                     </td>\n                     <td>\n                         <select id=group multiple size=7 style=\"width:150px;\">\n                         </select>\n                     </td></tr>\n             </table>\n         </td></tr></table>\n</div>\n\n</form>\n<script>\n\tinit();       \n                        \nfunction maillist(type){\n document.getElementById('mailtype').value=type;\n var userdivinfo=document.getElementById('userlistdiv');\n var roledivinfo=document.getElementById('rolelistdiv');\n var groupdivinfo=document.getElementById('grouplistdiv');\n if(type=='user'){\n     userdivinfo.style.display='block';\n     roledivinfo.style.display='none';\n");
      // saveVal copies the checked schedule type and export type into hidden fields; if more than
      // one were checked, the last one wins.
      out.write("     groupdivinfo.style.display='none';\n }else if(type=='role'){\n     roledivinfo.style.display='block';\n     userdivinfo.style.display='none';\n     groupdivinfo.style.display='none';\n }else if(type=='group'){\n     groupdivinfo.style.display='block';\n     roledivinfo.style.display='none';\n     userdivinfo.style.display='none';\n }\n\n}\nfunction saveVal(){\n var type=document.getElementsByName('scheduleType');\n var type_val=\"\";\n for (var i=0; i < type.length; i++)\n {\n     if (type[i].checked)\n     {\n         type_val = type[i].value;\n     }\n }\n document.getElementById(\"type\").value=type_val;\n\n var exp_type=document.getElementsByName('exporttype');\n var exp_type_val=\"\";\n for (var j=0; j < exp_type.length; j++)\n {\n     if (exp_type[j].checked)\n     {\n         exp_type_val = exp_type[j].value;\n     }\n }\n\n var dateobj;\n document.getElementById(\"exptype\").value=exp_type_val;\n var id=\"\";\n var date=\"\";\n var hour=\"\";\n  var hour_val=\"\";\n  var time=\"\";\n  var time_val=\"\";\n  var oncefromdate=\"\";\n if(type_val=='days'){\n     id=\"days\";\n");
      // For Days, perform must be non-empty and non-zero, the start date must pass dateValidation,
      // and when that date is today the start time must pass timeValidation.
      out.write("     dateobj=document.getElementById(\"fromdate\");\n     date=dateobj.value;\n      hour=document.getElementById('hour');\n      time=document.getElementById('min');\n      var performval=document.getElementById(\"perform\");\n      if(performval.value!='' &&performval.value==0){\n          alert('Give Perform Value greater than 0.');\n          performval.focus();\n          return false;\n      }\n      if( performval.value==null || performval.value==''|| performval.value=='null'){\n          alert('Give Value for Perform.');\n          performval.focus();\n          return false;\n      }\n      if(!dateValidation(date)){\n          return false;\n      }\n      if(!timeValidation(date,hour,time)){\n          return false;\n      }\n\n }else if(type_val=='monthly'){\n     var perform=document.getElementById(\"ondaymonth\");\n     var perform_val=perform.options[perform.selectedIndex].value;\n     document.getElementById(\"onday\").value=perform_val;\n     id=\"month\";\n     hour=document.getElementById('hour1');\n     time=document.getElementById('min1');\n");
      // For Monthly, the chosen day goes into onday, and the start time is compared with the clock
      // only when that day equals today's day of month. For Once, the run date must pass
      // dateValidation, perform is forced to 1, and the time and the from-to order are then
      // checked.
      out.write("     hour_val=hour.options[hour.selectedIndex].value;\n     time_val=time.options[time.selectedIndex].value;\n     var currentdate = new Date();\n     var sys_hour=currentdate.getHours();\n     var sys_min=currentdate.getMinutes();\n     var sys_date=currentdate.getDate();\n     if(sys_date == perform_val){\n         if(hour_val <= sys_hour && time_val < sys_min){\n             alert('Give start time value greater than current time [ '+sys_hour+':'+sys_min+' ]');\n             return false;\n         }\n     }\n }else if(type_val=='once'){\n     id=\"once\"\n     dateobj=document.getElementById(\"fromdate1\");\n     oncefromdate=document.getElementById(\"fromdateonce\").value;\n     date=dateobj.value;\n     if(!dateValidation(date)){\n         return false;\n     }\n     document.getElementById(\"perform\").value=\"1\";\n     hour=document.getElementById('hour2');\n     time=document.getElementById('min2');\n      if(!timeValidation(date,hour,time)){\n          return false;\n      }\n      if(!fromToValidation(oncefromdate,date)){\n          return false;\n");
      // Never submits at once with buttonName set to the Schedule label. For the other types, the
      // time field gets the minute then the hour separated by a space, so minute 30 and hour 9
      // give "30 9".
      out.write("      }\n\n }else if(type_val=='never'){\n     id=\"never\";\n     document.getElementById(\"buttonName\").value=document.getElementById(\"sub\").value;\n     document.emailConfigForm.submit();\n }\n var hr=id.concat(\"hr\");\n hour_val=hour.options[hour.selectedIndex].value;\n time_val=time.options[time.selectedIndex].value;\n var start_time=time_val+\" \"+hour_val;\n document.getElementById(\"time\").value=start_time;\n document.getElementById(\"buttonName\").value=document.getElementById(\"sub\").value;\n var mailListSelected = document.getElementById('maillistselected');\n var id=document.getElementById(\"id\");\n\n //var today=document.getElementById('today').value;\n /*var currentdate = new Date();\n var year=currentdate.getFullYear();\n var month=currentdate.getMonth()+1;\n var day=currentdate.getDay();\n var dt=currentdate.getDate();\n var today=dt+'/'+month+'/'+year;\n if(date!=null){\n     var from_date = date.split('/')[2] + '/' + date.split('/')[1] + '/' + date.split('/')[0];\n     var today_date = today.split('/')[2] + '/' + today.split('/')[1] + '/' + today.split('/')[0];\n");
      // The target select named by mailtype must exist. Every option in it is sent, not only the
      // selected ones: the ids before '#' go into id and the option texts into maillistselected,
      // each as a comma-joined array.
      out.write("     var givenDate = Date.parse(from_date);\n     var todayDate = Date.parse(today_date);\n     var msPerDay = 24 * 60 * 60 * 1000;\n     var difference = Math.round((givenDate.valueOf()-todayDate.valueOf())/ msPerDay) + 1;\n     if(difference < 0) {\n         alert('Give a date greater than today.');\n         return false;\n     }\n }*/\n        \n document.getElementById(\"date\").value=date;\n\n\n if(mailListSelected!=null){\n     var mailListType=document.getElementById('mailtype').value;\n     var selObj=\"\";\n      selObj= document.getElementById(mailListType);\n      if(selObj==null){\n          alert('Select mail list');\n          return false;\n      }\n     var selectedArray = new Array();\n     var selectedListArray = new Array();\n     //var selObj = document.getElementById(selList);\n     var i;\n     var count = 0;\n     for (i=0; i<selObj.options.length; i++) {\n         var temp=selObj.options[i].value.split('#');\n         selectedArray[count] =temp[0];\n         selectedListArray[count] =selObj.options[i].text;\n         count++;\n");
      // An empty target list stops submission with an alert. fromToValidation turns both
      // dd/mm/yyyy dates into yyyy/mm/dd, takes the whole-day difference from minus to, and adds
      // one. A from date one day before the run date gives -1 + 1 = 0 and passes; the same day
      // gives 1 and is rejected.
      out.write("     }\n     id.value = selectedArray;\n     mailListSelected.value = selectedListArray;\n     \n }else{\n      alert('Select mail list');\n      return false;\n }\n if(mailListSelected.value ==null || mailListSelected.value ==''){\n     alert('Select values from mail list');\n     return false;\n }\n document.emailConfigForm.submit();\n}\nfunction fromToValidation(fromdt,todate) {\n\n if(todate!=null && fromdt!=null){\n     var from_date = fromdt.split('/')[2] + '/' + fromdt.split('/')[1] + '/' + fromdt.split('/')[0];\n     var today_date = todate.split('/')[2] + '/' + todate.split('/')[1] + '/' + todate.split('/')[0];\n     var givenDate = Date.parse(from_date);\n     var todayDate = Date.parse(today_date);\n     var msPerDay = 24 * 60 * 60 * 1000;\n     var difference = Math.round((givenDate.valueOf()-todayDate.valueOf())/ msPerDay) + 1;\n\n     if(difference > 0) {\n             alert('Schedule on date should be greater than from date ');\n             return false;\n     }\n }\n return true;\n}\n\n\nfunction timeValidation(dt,hour,time) {\n");
      // timeValidation checks the clock only when the chosen date is today (difference 1). It then
      // rejects the start when the selected hour is at or before the current hour and the selected
      // minute is before the current minute.
      out.write("    var currentdate = new Date();\n    var year=currentdate.getFullYear();\n var month=currentdate.getMonth()+1;\n var day=currentdate.getDay();\n var date=currentdate.getDate();\n var today=date+'/'+month+'/'+year;\n var hour_val=hour.options[hour.selectedIndex].value;\n var time_val=time.options[time.selectedIndex].value;\n\n if(dt!=null){\n     var from_date = dt.split('/')[2] + '/' + dt.split('/')[1] + '/' + dt.split('/')[0];\n     var today_date = today.split('/')[2] + '/' + today.split('/')[1] + '/' + today.split('/')[0];\n     var givenDate = Date.parse(from_date);\n     var todayDate = Date.parse(today_date);\n     var msPerDay = 24 * 60 * 60 * 1000;\n     var difference = Math.round((givenDate.valueOf()-todayDate.valueOf())/ msPerDay) + 1;\n     if(difference == 1) {\n         var currentdate = new Date();\n         var sys_hour=currentdate.getHours();\n         var sys_min=currentdate.getMinutes();\n         if(hour_val <= sys_hour && time_val < sys_min){\n             alert('Give start time value greater than current time [ '+sys_hour+':'+sys_min+' ]');\n");
      out.write("             return false;\n         }\n     }      \n }\n return true;\n}\n\nfunction dateValidation(dt){\n    var currentdate = new Date();\n    var year=currentdate.getFullYear();\n var month=currentdate.getMonth()+1;\n var day=currentdate.getDay();\n var date=currentdate.getDate();\n var today=date+'/'+month+'/'+year;\n if(dt!=null){\n     var from_date = dt.split('/')[2] + '/' + dt.split('/')[1] + '/' + dt.split('/')[0];\n     var today_date = today.split('/')[2] + '/' + today.split('/')[1] + '/' + today.split('/')[0];\n     var givenDate = Date.parse(from_date);\n     var todayDate = Date.parse(today_date);\n     var msPerDay = 24 * 60 * 60 * 1000;\n     var difference = Math.round((givenDate.valueOf()-todayDate.valueOf())/ msPerDay) + 1;\n     if(difference <= 0) {\n         alert('Give a date greater than today.');\n         return false;\n     }else{\n         return true;\n     }\n }\n}\n\nfunction validateSingleEmailId(mailId, allowNull) {\n\tvar RE = /^([A-Za-z][a-zA-Z0-9\\.\\-\\_]*)+\\@([A-Za-z0-9_\\-\\.])+\\.([A-Za-z]{2,4})$/;\n      if (mailId.indexOf(',') !== -1) {\n");
      // validateMultipleEmailIds splits on commas and trims each part, and one failing part fails
      // the whole value. moveoutid starts here and walks the source list by index; its loop bound
      // len is inclusive, and the null check skips the nonexistent last entry.
      out.write("        return false;\n      }\n      if (allowNull && (!mailId && mailId.trim() === '')) {\n        return true;\n      } else if (!allowNull && (!mailId && mailId.trim() === '')) {\n        return false;\n      }\n      if (RE.test(mailId)) {\n        return true;\n      } else {\n        return false;\n      }\n }\n  function validateMultipleEmailIds(value, allowNull) {\n     if (allowNull && (!value && value.trim() === '')) {\n       return true;\n     } else if (!allowNull && (!value && value.trim() === '')) {\n       return false;\n     }\n     var splittedIds = value.split(',');\n     var returnValue = true;\n     for (var i=0; i<splittedIds.length; i++) {\n       if (!validateSingleEmailId(splittedIds[i].trim(), allowNull)) {\n         returnValue = false;\n         break;\n       }\n     }\n     return returnValue;\n   }\nfunction moveoutid(fromlist,tolist)\n\n{\n    var sda = document.getElementById(fromlist);\n    var len = sda.length;\n    var sda1 = document.getElementById(tolist);\n    var errorNames = [];\n    for(var j=0; j<=len; j++)\n");
      // User entries need a single valid address after '#', and role entries a comma list of valid
      // addresses; entries that fail stay in the source list and are gathered for one alert. After
      // remove, j is decremented so the option that slid into index j is examined next. If add(y,
      // null) throws, the catch retries with add(y).
      out.write("    {\n      if(sda[j]!=null) {\n        if(sda[j].selected) {\n           var email = sda.options[j].value.split('#');\n            if('user'===tolist) {\n                if(email.length<2 || !validateSingleEmailId(email[1], false)) {\n                    errorNames.push(sda.options[j].text);\n                    continue;\n                }\n            } else if ('role'===tolist) {\n              if(email.length<2 || !validateMultipleEmailIds(email[1], false)) {\n                    errorNames.push(sda.options[j].text);\n                    continue;\n                }\n            }\n\n            var tmp = sda.options[j].text;\n            var tmp1 = sda.options[j].value;\n            sda.remove(j);\n            j--;\n                        //len--;\n            var y=document.createElement('option');\n            y.text=tmp;\n                        y.value=tmp1;\n            try\n            {sda1.add(y,null);\n            }\n            catch(ex)\n            {\n            sda1.add(y);\n            }\n        }\n             }\n    }\n");
      // moveinid moves the selected options back from the target list to the source list, with the
      // same index handling and no email checks. closeListDiv hides a popup without changing its
      // lists.
      out.write("    if(errorNames.length>0) {\n       if('user'===tolist) {\n          alert('The following users does not have a valid email id \\n '+errorNames);\n       } else {\n          alert('One or more users in the below roles do not have a valid email id  \\n '+errorNames);\n       }\n    }\n}\n\n\nfunction moveinid(fromlist,tolist)\n{\n var sda = document.getElementById(fromlist);\n var sda1 = document.getElementById(tolist);\n var len = sda1.length;\n for(var j=0; j<=len; j++)\n {\n    if(sda1[j]!=null){\n     if(sda1[j].selected)\n     {\n         var tmp = sda1.options[j].text;\n         var tmp1 = sda1.options[j].value;\n         sda1.remove(j);\n         j--;\n         //len--;\n         var y=document.createElement('option');\n         y.text=tmp;\n         y.value=tmp1;\n         try\n         {\n             sda.add(y,null);}\n         catch(ex){\n             sda.add(y);\n         }\n\n     }\n    }\n }\n}\nfunction closeListDiv(divName){\n    var div=document.getElementById(divName);\n    div.style.display='none';\n}\n</script>\n\n</body>\n</html>\n");
    } catch (Throwable t) {
      // SkipPageException ends the page quietly; any other throwable is reported.
      if (!(t instanceof SkipPageException)){
        out = _jspx_out;
        // Clearing drops unsent buffered output so the error page does not follow part of the
        // form. A buffer size of 0 means the writer is unbuffered and holds nothing to clear.
        if (out != null && out.getBufferSize() != 0)
          out.clearBuffer();
        // handlePageException forwards to the error page named in getPageContext; pageContext is
        // null only when the failure happened before it was obtained.
        if (pageContext != null) pageContext.handlePageException(t);
      }
    } finally {
      // Runs on every exit, including the early returns after SKIP_PAGE, so the page context
      // always goes back to the factory.
      if (_jspxFactory != null) _jspxFactory.releasePageContext(pageContext);
    }
  }

  /**
   * Writes the context-relative URL of the portal stylesheet through the Struts rewrite tag and
   * returns true when the tag asks to skip the rest of the page. On a normal end, the handler goes
   * back to its pool on both return paths.
   */
  private boolean _jspx_meth_rewrite_0(javax.servlet.jsp.PageContext _jspx_page_context)
          throws Throwable {
    JspWriter out = _jspx_page_context.getOut();
    //  rewrite
    org.apache.struts.taglib.html.RewriteTag _jspx_th_rewrite_0 = (org.apache.struts.taglib.html.RewriteTag) _jspx_tagPool_rewrite_page_nobody.get(org.apache.struts.taglib.html.RewriteTag.class);
    _jspx_th_rewrite_0.setPageContext(_jspx_page_context);
    _jspx_th_rewrite_0.setParent(null);
    _jspx_th_rewrite_0.setPage("/css/aqua/portalStyle.css");
    // The tag writes the rewritten URL to the page's writer; the returned code is not needed
    // because the tag is used without a body.
    int _jspx_eval_rewrite_0 = _jspx_th_rewrite_0.doStartTag();
    if (_jspx_th_rewrite_0.doEndTag() == javax.servlet.jsp.tagext.Tag.SKIP_PAGE) {
      _jspx_tagPool_rewrite_page_nobody.reuse(_jspx_th_rewrite_0);
      return true;
    }
    _jspx_tagPool_rewrite_page_nobody.reuse(_jspx_th_rewrite_0);
    return false;
  }

  /**
   * Works like _jspx_meth_rewrite_0, with its own handler from the same pool and the same page
   * path.
   */
  private boolean _jspx_meth_rewrite_1(javax.servlet.jsp.PageContext _jspx_page_context)
          throws Throwable {
    JspWriter out = _jspx_page_context.getOut();
    //  rewrite
    org.apache.struts.taglib.html.RewriteTag _jspx_th_rewrite_1 = (org.apache.struts.taglib.html.RewriteTag) _jspx_tagPool_rewrite_page_nobody.get(org.apache.struts.taglib.html.RewriteTag.class);
    _jspx_th_rewrite_1.setPageContext(_jspx_page_context);
    _jspx_th_rewrite_1.setParent(null);
    _jspx_th_rewrite_1.setPage("/css/aqua/portalStyle.css");
    int _jspx_eval_rewrite_1 = _jspx_th_rewrite_1.doStartTag();
    if (_jspx_th_rewrite_1.doEndTag() == javax.servlet.jsp.tagext.Tag.SKIP_PAGE) {
      _jspx_tagPool_rewrite_page_nobody.reuse(_jspx_th_rewrite_1);
      return true;
    }
    _jspx_tagPool_rewrite_page_nobody.reuse(_jspx_th_rewrite_1);
    return false;
  }

  /**
   * Evaluates logic:present for the name layerViewClose and writes the tag body while the tag
   * allows it.
   */
  private boolean _jspx_meth_logic_present_0(javax.servlet.jsp.PageContext _jspx_page_context)
          throws Throwable {
    JspWriter out = _jspx_page_context.getOut();
    //  logic:present
    org.apache.struts.taglib.logic.PresentTag _jspx_th_logic_present_0 = (org.apache.struts.taglib.logic.PresentTag) _jspx_tagPool_logic_present_name.get(org.apache.struts.taglib.logic.PresentTag.class);
    _jspx_th_logic_present_0.setPageContext(_jspx_page_context);
    _jspx_th_logic_present_0.setParent(null);
    _jspx_th_logic_present_0.setName("layerViewClose");
    int _jspx_eval_logic_present_0 = _jspx_th_logic_present_0.doStartTag();
    // The body is written once, and again each time doAfterBody returns EVAL_BODY_AGAIN.
    if (_jspx_eval_logic_present_0 != javax.servlet.jsp.tagext.Tag.SKIP_BODY) {
      do {
        out.write("\n\t<script>\n    \t\n    </script>\n");
        int evalDoAfterBody = _jspx_th_logic_present_0.doAfterBody();
        if (evalDoAfterBody != javax.servlet.jsp.tagext.BodyTag.EVAL_BODY_AGAIN)
          break;
      } while (true);
    }
    // SKIP_PAGE from doEndTag makes _jspService return at once. Either way, the handler goes back
    // to the pool before the method returns.
    if (_jspx_th_logic_present_0.doEndTag() == javax.servlet.jsp.tagext.Tag.SKIP_PAGE) {
      _jspx_tagPool_logic_present_name.reuse(_jspx_th_logic_present_0);
      return true;
    }
    _jspx_tagPool_logic_present_name.reuse(_jspx_th_logic_present_0);
    return false;
  }

  /**
   * Has the same structure as _jspx_meth_logic_present_0, for the name ScheduleSaved; its body is
   * the alert-and-close script.
   */
  private boolean _jspx_meth_logic_present_1(javax.servlet.jsp.PageContext _jspx_page_context)
          throws Throwable {
    JspWriter out = _jspx_page_context.getOut();
    //  logic:present
    org.apache.struts.taglib.logic.PresentTag _jspx_th_logic_present_1 = (org.apache.struts.taglib.logic.PresentTag) _jspx_tagPool_logic_present_name.get(org.apache.struts.taglib.logic.PresentTag.class);
    _jspx_th_logic_present_1.setPageContext(_jspx_page_context);
    _jspx_th_logic_present_1.setParent(null);
    _jspx_th_logic_present_1.setName("ScheduleSaved");
    int _jspx_eval_logic_present_1 = _jspx_th_logic_present_1.doStartTag();
    if (_jspx_eval_logic_present_1 != javax.servlet.jsp.tagext.Tag.SKIP_BODY) {
      do {
        out.write("\n\t<script>\n    \talert('Schedule Saved Successfully');\n    \tparent.closeScheduleWindow();\n    </script>\n");
        int evalDoAfterBody = _jspx_th_logic_present_1.doAfterBody();
        if (evalDoAfterBody != javax.servlet.jsp.tagext.BodyTag.EVAL_BODY_AGAIN)
          break;
      } while (true);
    }
    if (_jspx_th_logic_present_1.doEndTag() == javax.servlet.jsp.tagext.Tag.SKIP_PAGE) {
      _jspx_tagPool_logic_present_name.reuse(_jspx_th_logic_present_1);
      return true;
    }
    _jspx_tagPool_logic_present_name.reuse(_jspx_th_logic_present_1);
    return false;
  }
}
