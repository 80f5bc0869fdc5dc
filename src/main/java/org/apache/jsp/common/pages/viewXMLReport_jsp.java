/*
 * Renders a paged report as HTML. It reads report rows, column lists, summary rows, filter rows,
 * paging counters and comment fields from request attributes, then writes a stylesheet header, a
 * comment panel, filter lines, a pager bar and the data table inside a Struts form that posts to
 * /viewXMLReport. _jspInit creates the two tag pools, _jspService and the two rewrite helpers
 * borrow and return tags from them, and _jspDestroy releases them. The current page and the
 * comment fields travel between requests in hidden inputs, and small client scripts change them
 * and resubmit the form.
 */
package org.apache.jsp.common.pages;

import com.rennero.raymedi.common.util.CommonReportUtil;
import com.rennero.raymedi.commonweb.util.SQLUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.SortedMap;

import javax.servlet.ServletConfig;
import javax.servlet.ServletContext;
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
import org.apache.struts.taglib.html.FormTag;
import org.apache.struts.taglib.html.RewriteTag;

 /**
  * The container calls _jspInit once before any _jspService call and _jspDestroy once at the end,
  * so both pool fields are set for as long as requests are served.
  */
 public final class viewXMLReport_jsp extends HttpJspBase
    implements JspSourceDependent {

  /**
   * The static block fills this list with the one included fragment, and getDependants hands it to
   * the container.
   */
  private static List _jspx_dependants;

  static {
    _jspx_dependants = new ArrayList(1);
    _jspx_dependants.add("/common/pages/jspf/common_include.jspf");
  }

  /**
   * Each pool hands out tag instances with get and takes them back with reuse, so a tag object may
   * serve many requests but only one at a time.
   */
  private TagHandlerPool _jspx_tagPool_rewrite_page_nobody;
  private TagHandlerPool _jspx_tagPool_html_form_action;

  public final Object getDependants() {
    return _jspx_dependants;
  }

  public final void _jspInit() {
    // Both pools are built from the same servlet config, and _jspDestroy must release both.
    _jspx_tagPool_rewrite_page_nobody = TagHandlerPool.getTagHandlerPool(getServletConfig());
    _jspx_tagPool_html_form_action = TagHandlerPool.getTagHandlerPool(getServletConfig());
  }

  public final void _jspDestroy() {
    _jspx_tagPool_rewrite_page_nobody.release();
    _jspx_tagPool_html_form_action.release();
  }

  /**
   * Runs once per request, top to bottom, and writes its output through the page context's
   * buffered writer; any Throwable is sent to the error page in the catch block.
   */
  public final void _jspService(HttpServletRequest request, HttpServletResponse response)
        throws IOException, ServletException {

    JspFactory _jspxFactory = null;
    PageContext pageContext = null;
    javax.servlet.http.HttpSession session = null;
    ServletContext application = null;
    ServletConfig config = null;
    JspWriter out = null;
    JspWriter _jspx_out = null;
    PageContext _jspx_page_context = null;


    try {
      _jspxFactory = JspFactory.getDefaultFactory();
      response.setContentType("text/html");
      // The arguments name the error page for uncaught failures, ask for a session, and set an
      // 8192-character buffer with autoflush on; the catch block can only clear output that is
      // still in this buffer.
      pageContext = _jspxFactory.getPageContext(this, request, response,
      			"/common/pages/errorpage.jsp", true, 8192, true);
      _jspx_page_context = pageContext;
      application = pageContext.getServletContext();
      config = pageContext.getServletConfig();
      session = pageContext.getSession();
      out = pageContext.getOut();
      _jspx_out = out;

      out.write("\n\n\n\n");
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
      out.write('\n');
      out.write("<link type=\"text/css\" rel=\"stylesheet\" href=\"css/ajax.css\" />\n");

// The marker attribute lives only for this request, so when several included pages reach this
// point, popup, prototype and ajaxtags scripts are written just once.
if (request.getAttribute("hq_ajaxtags.js") == null){

	out.write("\n<script type=\"text/javascript\" src=\"js/popup.js\"></script>\n");
	out.write("<script type=\"text/javascript\" src=\"common_web/js/prototype.js\"></script>\n<script type=\"text/javascript\" src=\"common_web/js/ajaxtags.js\"></script>\n");
	request.setAttribute("hq_ajaxtags.js","1");
	out.write('\n');

}


// The theme comes from the session attribute "theme" and is compared without case: W uses a fixed
// portal stylesheet link, CP and EP get a context-rewritten link, and any other value or null
// falls back to the default style. The hq_style.css marker makes the block run once per request.
if (request.getAttribute("hq_style.css") == null) {

	/**
	 * Determine theme property from session and display styles 
	 */
	if("W".equalsIgnoreCase((String)request.getSession().getAttribute("theme"))){		
	
      out.write("\n                <link href=\"css/aqua/portalStyle.css\" rel=\"stylesheet\" type=\"text/css\">\n");

	}else if("CP".equalsIgnoreCase((String)request.getSession().getAttribute("theme"))){

      out.write("\n                <link href=\"");
      // A true result means the rewrite tag asked to skip the rest of the page, so service ends
      // here with the output written so far.
      if (_jspx_meth_rewrite_page_0(_jspx_page_context))
        return;
      out.write("\" rel=\"stylesheet\" type=\"text/css\">\n");

	}else if("EP".equalsIgnoreCase((String)request.getSession().getAttribute("theme"))){

      out.write("\n                <link href=\"");
      if (_jspx_meth_rewrite_page_1(_jspx_page_context))
        return;
      out.write("\" rel=\"stylesheet\" type=\"text/css\">\n");

	}else{

      out.write("\n<link href=\"css/aqua/style.css\" rel=\"stylesheet\" type=\"text/css\">\n    ");

	}
	request.setAttribute("hq_style.css","1");

}

      out.write("\n<link href=\"common_web/css/report-config.css\" rel=\"stylesheet\" type=\"text/css\">\n");

	// Only the presence of the PRINTER_FRIENDLY parameter counts; any value, even an empty one,
	// sets the flag, which hides the pager bar further down.
	boolean printerFriendly = false;
	
	String printF;
	if((printF = request.getParameter("PRINTER_FRIENDLY")) != null) {
		printerFriendly = true;
	}

      out.write('\n');
      out.write('\n');
      out.write('\n');
      out.write('\n');
      out.write('\n');
      out.write('\n');
      out.write('\n');
      out.write('\n');
      out.write("<link href=\"css/aqua/style.css\" rel=\"stylesheet\" type=\"text/css\">\n");
      out.write("<script type=\"text/javascript\" src=\"common_web/js/ajax_init.js\"></script>\n");
      out.write("<script language=\"JavaScript1.2\" src=\"common_web/js/AcmeLayer.js\"></script>\n");
      out.write("<script>sortEnable=false</script>\n\n<style type=\"text/css\">\n<!--\n\tbody {\n\t\tmargin-left: 0px;\n\t\tmargin-top: 0px;\n\t\tmargin-right: 0px;\n\t\tmargin-bottom: 0px;\n\t}\n-->\n</style>\n\n");

	String message;
	// The message attribute is written as it is, ahead of the form.
	if((message = (String)request.getAttribute("message")) != null) {

      out.write(message);

	}

	String rptName = "", xmlName = "", comment = "";	
	
	rptName = (String)request.getAttribute("rptName");	
	xmlName = (String)request.getAttribute("xmlName");
	// A missing comment becomes an empty string, so the hidden input below gets an empty value
	// instead of the text null.
	if((comment = (String)request.getAttribute("comment")) == null) {
		comment = "";
	}
	
	SortedMap[] showMap = new SortedMap[0]; 
	List _rowList = null;

	// The rows arrive as a list of sorted maps keyed by column name; the array stays empty when
	// the attribute is absent, so the table body then has no rows.
	if( (_rowList = (ArrayList) request.getAttribute("rowMap")) != null){
		showMap = (SortedMap[])_rowList.toArray(new SortedMap[0]); 
	}
		
	
	String rptColumns = "", rptTitles = "";
	
	rptColumns = (String)request.getAttribute("rptColumns"); 
	String[] rptColumnsAry = new String[0];
	if (rptColumns != null) {
		// Titles and columns are split separately, so the header count follows rptTitles and the
		// cell count follows rptColumns. For example "ID,Name".split(",") gives two entries.
		rptColumnsAry = rptColumns.split(",");
	}
	rptTitles = (String)request.getAttribute("rptTitles");
	String[] rptTitlesAry = new String[0];
	if (rptTitles != null) {
		rptTitlesAry = rptTitles.split(",");
	}
	/**
	 * For Summary for Columns
	 */	 
	SortedMap[] summaryMap = new SortedMap[0];
	List summaryRowList = null;
	
	// Summary rows follow the same list-to-array rule as the data rows; an empty array means no
	// summary section at all.
	if((summaryRowList = (ArrayList)request.getAttribute("totalRowMap")) != null) {
		summaryMap = (SortedMap[])summaryRowList.toArray(new SortedMap[0]);
	}

	/**
	 * For Summary for Filters
	 */		
	SortedMap[] filterMap = new SortedMap[0];
	List filterRowList = null;
	
	// Each filter row is expected to carry an "ajaxquery" entry, which is printed as a bold line
	// above the table.
	if((filterRowList = (ArrayList)request.getAttribute("filterRowList")) != null) {
		filterMap = (SortedMap[])filterRowList.toArray(new SortedMap[0]);
	}		
	String rptSumColumns;
	
	// Names of summed columns; a summary cell shows a value only when its column appears in this
	// list.
	rptSumColumns = (String)request.getAttribute("rptSumColumns");
	String[] rptSumColumnsAry = new String[0];
	
	if(rptSumColumns != null) {
		rptSumColumnsAry = rptSumColumns.split(",");
	}	
	
	String rptColumnsAlignStr = (String)request.getAttribute("rptColumnsAlign");

    String[] rptColumnsAlignAry = new String[0];
		
	if(rptColumnsAlignStr != null) {
		// The data and summary loops read this array at every index of rptColumnsAry, so it needs
		// at least as many entries as the column list.
		rptColumnsAlignAry = rptColumnsAlignStr.split(",");
	}
	
	int noRows = 0, totalRows = 0, totalPages = 0;
	
	// Paging counters are read only when entries_per_page is set, and then totalRows and
	// totalPages must also be set as Integers. Without them, all three stay zero.
	if (request.getAttribute("entries_per_page") != null){
		noRows = ((Integer)request.getAttribute("entries_per_page")).intValue();
		totalRows  = ((Integer)request.getAttribute("totalRows")).intValue();
		
		totalPages = ((Integer)request.getAttribute("totalPages")).intValue();	
		
	}
	
	// The pager shows at most five page links, and fewer when there are fewer pages: with
	// totalPages 3 the window shrinks to 3.
	int noPageLinksDisplay = 5;
	int _totalPages = totalPages;
	
	if( _totalPages < noPageLinksDisplay ) {
		noPageLinksDisplay = _totalPages;
	}
	
	int startPageLoop = 0;

	int currentPage =0;	
	if (request.getAttribute("currentPage") != null){
		// Zero-based page index, unboxed from an Integer attribute; it defaults to the first page.
		currentPage = (Integer)request.getAttribute("currentPage");
	}
	// The link window ends at the current page. With 12 pages and currentPage 7, startPageLoop is
	// 7 + 1 - 5 = 3, so links for pages 4 through 8 are drawn and page 8 is highlighted. With
	// currentPage 2 the window starts at 0.
	if((currentPage + 1 - noPageLinksDisplay) > 0){
		startPageLoop = currentPage + 1 - noPageLinksDisplay;
	}

	// Each comment field and type goes through CommonReportUtil.getNullCheckedValue before it is
	// escaped into hidden inputs and the comment panel.
	String cmt_id = CommonReportUtil.getNullCheckedValue((String)request.getAttribute("cmt_id"));
	String cmt_sum = CommonReportUtil.getNullCheckedValue((String)request.getAttribute("cmt_sum"));
	String cmt_desc = CommonReportUtil.getNullCheckedValue((String)request.getAttribute("cmt_desc"));
	String cmt_date = CommonReportUtil.getNullCheckedValue((String)request.getAttribute("cmt_date"));
	String type = CommonReportUtil.getNullCheckedValue((String)request.getAttribute("type"));
	
	int showComments = 0;
	
	// The comment panel is shown only when date, description and summary all pass this test;
	// cmt_id is not part of it.
	if(cmt_date != null && cmt_desc != null && cmt_sum != null){
		showComments = 1;
	}

      // noRows is built into makeSelected, which marks the matching entries-per-page option. If
      // noRows matches none of the five options, none is marked explicitly.
      out.write("\n\n<form name=\"dummyform\"></form>\n\n<script type=\"text/javascript\"> \nfunction pageButton(no){\n   $('currentPage').value = no;\n   submitForm();\n}\n\nfunction makeSelected(){   \n   var entriesObj = $('noRows');\n   for(i=0; i<entriesObj.length; i++){      \n      if(entriesObj.options[i].value == ");
      out.print(noRows);
      out.write(") {\n         entriesObj.options[i].selected = true; \n         break;\n      }\n   }\n}\n\nfunction imageClick(where){\n  var currentPage = parseInt($('currentPage').value);\n  if(where == 'first'){\n     currentPage = 0;\n  }else if(where == 'last'){\n     currentPage = ");
      // The last-page target is fixed at render time as totalPages - 1; with 12 pages, 'last' sets
      // currentPage to 11 before submitting.
      out.print(totalPages - 1);
      out.write(";\n  }else if(where == 'next'){\n     currentPage = currentPage + 1;\n  }else if(where == 'prev'){\n     currentPage = currentPage - 1;\n  }\n  $('currentPage').value = currentPage;\n  submitForm();\n}\n\nfunction submitForm(){\n   document.reportForm.submit();\n}\n\nfunction ToggleDiv(clsObjId, opeObjId){\n\tvar clsObj = $(clsObjId);\n\tvar opeObj = $(opeObjId);\n\t\n\tclsObj.style.display = 'none';\n\topeObj.style.display = 'block';\n}\n</script>\n\n");
      //  html:form
      FormTag _jspx_th_html_form_0 = (FormTag) _jspx_tagPool_html_form_action.get(FormTag.class);
      _jspx_th_html_form_0.setPageContext(_jspx_page_context);
      _jspx_th_html_form_0.setParent(null);
      // Pooled tags must get the page context, parent and action before doStartTag, because a
      // reused instance still holds values from its last use.
      _jspx_th_html_form_0.setAction("/viewXMLReport");
      int _jspx_eval_html_form_0 = _jspx_th_html_form_0.doStartTag();
      if (_jspx_eval_html_form_0 != javax.servlet.jsp.tagext.Tag.SKIP_BODY) {
        // The body is written and then doAfterBody is asked whether to repeat; anything other than
        // EVAL_BODY_AGAIN leaves the loop, so the body normally runs once.
        do {
          // These hidden inputs carry the page index and comment fields back on the next submit,
          // so paging keeps the same report and comment context.
          out.write("\n<input type=\"hidden\" id=\"currentPage\" name=\"currentPage\" value=\"");
          out.print(currentPage);
          out.write("\">\n<input type=\"hidden\" id=\"xmlName\" name=\"xmlName\" value=\"");
          // Values written into attributes pass through escapeHtml, so a quote in xmlName becomes
          // &quot; and cannot end the value early.
          out.print(escapeHtml(xmlName));
          out.write("\">\n<input type=\"hidden\" id=\"comment\" name=\"comment\" value=\"");
          out.print(escapeHtml(comment));
          out.write("\">\n\n<input type=\"hidden\" id=\"cmt_id\" name=\"cmt_id\" value=\"");
          out.print(escapeHtml(cmt_id));
          out.write("\">\n<input type=\"hidden\" id=\"cmt_desc\" name=\"cmt_desc\" value=\"");
          out.print(escapeHtml(cmt_desc));
          out.write("\">\n<input type=\"hidden\" id=\"cmt_date\" name=\"cmt_date\" value=\"");
          out.print(escapeHtml(cmt_date));
          out.write("\">\n<input type=\"hidden\" id=\"cmt_sum\" name=\"cmt_sum\" value=\"");
          out.print(escapeHtml(cmt_sum));
          out.write("\">\n\n<input type=\"hidden\" id=\"type\" name=\"type\" value=\"");
          out.print(escapeHtml(type));
          out.write("\">\n\n");
          out.write('\n');
          out.write('\n');

		if(showComments == 1) {

          // Two divs are written: the expanded table starts hidden and the collapsed bar starts
          // visible. The plus and minus images swap them through ToggleDiv.
          out.write("\n\t<div id=\"cmt_open\" style=\"display:none\">\n\t\t<table class=\"mars\" style=\"border: solid 1px #000000;\" width=\"100%\" cellspacing=\"1\">\n\t\t\t<tr>\n\t\t\t\t<td colspan=\"3\" class=\"tableHead\">\n\t\t\t\t\t\t<img src=\"images/minus.gif\" onclick=\"ToggleDiv( 'cmt_open', 'cmt_close' ); return false;\" style=\"cursor:pointer\">\n\t\t\t\t\t\t Comments\t\n\t\t\t\t</td>\n\t\t\t</tr>\n\t\t\t\t\t\t\t\t\t\n\t\t\t<tr>\n\t\t\t\t\t<td width=\"10%\" class=\"pageTotal\">Added Date</td>\n\t\t\t\t\t<td width=\"30%\" class=\"pageTotal\">Summary</td>\n\t\t\t\t\t<td width=\"60%\" class=\"pageTotal\">Description</td>\n\t\t\t</tr>\n\t\t\t\n\t\t\t<tr class=\"body\">\n\t\t\t\t<td class=\"even\">");
          out.print(escapeHtml(cmt_date));
          out.write("</td>\n\t\t\t\t<td class=\"even\">");
          out.print(escapeHtml(cmt_sum));
          out.write("</td>\n\t\t\t\t<td class=\"even\">");
          out.print(escapeHtml(cmt_desc));
          out.write("</td>\t\t\t\t\n\t\t\t</tr>\n\t\t\t\n\t\t</table>\n\t</div>\n\t\t\t\t\t\t\n\t<div id=\"cmt_close\" style=\"display:block\">\n\t\t<table style=\"border: solid 1px #000000;\" width=\"100%\" cellspacing=\"1\">\n\t\t\t\t<tr>\n\t\t\t\t\t\t<td class=\"tableHead\" colspan=\"3\">\n\t\t\t\t\t\t\t\t<img src=\"images/plus.gif\" onclick=\"ToggleDiv( 'cmt_close', 'cmt_open' ); return false;\" style=\"cursor:pointer\">\n\t\t\t\t\t\t\t\tComments\t\n\t\t\t\t\t\t</td>\n\t\t\t\t</tr>\n\t\t</table>\n\t</div>\t\n\t\n\t<br />\n");

			}

          out.write('\n');
          out.write('\n');
 if (filterMap.length > 0)  { 
	
          out.write("\n   <div class=\"reportType\">\n\t   \t<table  border=\"0\" cellpadding=\"3\" cellspacing=\"0\" width=\"100%\">\n\t\t   \t");
      // One table row per filter map, in list order.
      for (int i =0; i < filterMap.length; i++) {
	       SortedMap rowMap = filterMap[i];
          out.write("\n\t\t         <tr>\n\t\t            <td align=\"left\"><b>");
          out.print(rowMap.get("ajaxquery"));
          out.write("</b></td>\n\t\t        </tr>\n\t\t\t");
     } 
          out.write("\n\t    </table>\n\t</div>\n\t\n<br />\n");
		} 
          out.write('\n');
          out.write('\n');
 
	if(!printerFriendly) { 

          out.write("\n\n<table class=\"yellowgrayborder\" border=\"0\" cellpadding=\"0\" cellspacing=\"0\" width=\"100%\">\n  <tr class=\"body\"> \n     <td width=\"35%\" align=\"left\"> \n        ");
	// Row range for the caption. With currentPage 2, noRows 25 and totalRows 60, lastRow is 75 and
	// is clamped to 60, so it reads "51 to 60 of 60".
	int lastRow = (currentPage*noRows) + noRows;
	if(lastRow > totalRows){
		lastRow = totalRows;
	}
	int defaultStartRow = 1;
	// With no rows the first number would be 1 on page zero; forcing 0 gives "0 to 0 of 0".
	if(totalRows == 0){
		defaultStartRow = 0;
	}
	
          out.write("\n\t\tShowing : ");
          out.print((currentPage*noRows)+defaultStartRow);
          out.write(" to ");
          out.print(lastRow);
          out.write(" of ");
          out.print(totalRows);
          out.write("\n     </td>\n     <td align=\"center\"> \n        <img src=\"");
          out.print(request.getContextPath());
          out.write("/images/first.gif\" onclick=\"javascript:imageClick('first');\" class=\"imagecur\" height=\"14\" align=\"middle\" border=\"0\" width=\"23\">\n        &nbsp;&nbsp;\n        ");
          // A clickable previous arrow is drawn only past the first page; otherwise a static image
          // without a handler is drawn.
          if(((currentPage-1)>=0)){ 
          out.write("\n\t\t\t<img src=\"");
          out.print(request.getContextPath());
          out.write("/images/priv.gif\" border=\"0\" align=\"middle\" height=\"14\"  width=\"23\" onclick=\"javascript:imageClick('prev');\" class=\"imagecur\">\n\t\t");
  }else{ 
          out.write("\n\t\t\t<img src=\"");
          out.print(request.getContextPath());
          out.write("/images/priv_st.gif\" height=\"14\" align=\"middle\" border=\"0\" width=\"23\"> \n\t\t");
  } 
          out.write("\n       \n        ");
     // Each link passes the zero-based index to pageButton and shows it plus one; the current page
     // is drawn bold red. startPageLoop moves up once per pass, so the window is consecutive.
     for( int i=0; i < noPageLinksDisplay; i++ ) { 
	     	if( startPageLoop == currentPage ) {
	     		
          out.write("\n               <a href=\"JavaScript:pageButton('");
          out.print(startPageLoop);
          out.write("')\";><b><font color=\"red\">");
          out.print(startPageLoop+1);
          out.write("</font></b> </a>\n\t\t\t");
	     	} else {
			
          out.write("\n\t\t\t   <a href=\"JavaScript:pageButton('");
          out.print(startPageLoop);
          out.write("')\";> ");
          out.print(startPageLoop+1);
          out.write("</a>\n\t\t");

	     	}
	     	startPageLoop++;
       } 
          out.write("\n          \n         ");
// A next arrow is clickable only while a later page exists; on the last page, or when totalPages
// is 0, the static image is drawn instead.
if((currentPage +1) < totalPages) { 
          out.write("\n               <img src=\"");
          out.print(request.getContextPath());
          out.write("/images/next.gif\" onclick=\"javascript:imageClick('next');\" class=\"imagecur\" height=\"14\" align=\"middle\" border=\"0\" width=\"23\">                 \n\t\t ");
} else { 
          out.write("\n\t\t\t   <img src=\"");
          out.print(request.getContextPath());
          out.write("/images/next_lst.gif\" border=\"0\" align=\"middle\" height=\"14\" width=\"23\">\n\t\t ");
} 
          out.write("\n\t\t \n         &nbsp;&nbsp;\n         <img src=\"");
          out.print(request.getContextPath());
          // Changing the entries-per-page select resubmits the form at once, sending noRows with
          // the current hidden values.
          out.write("/images/last.gif\" onclick=\"javascript:imageClick('last');\" class=\"imagecur\" height=\"14\" align=\"middle\" border=\"0\" width=\"23\"> \n     </td>\n     <td align=\"right\" width=\"25%\">Entries per page \n         <select name=\"noRows\" id=\"noRows\" onchange=\"JavaScript:submitForm();\">\n              <option value=\"25\">25</option> \n              <option value=\"50\">50</option> \n              <option value=\"75\">75</option> \n              <option value=\"100\">100</option> \n              <option value=\"500\">500</option> \n         </select>\n     </td> \n     <td width=\"10%\"> </td>    \n  </tr>\n</table>\n\n");
 } 
          out.write("\n  \n<table class=\"mars\" id=\"rows\">\n  <thead>\t\n      <tr>\n\t\t ");
       for(int i=0; i < rptTitlesAry.length; i ++) { 
          out.write("\n\t\t  <th> ");
          // Column headers come from rptTitles, each passed through SQLUtil.getTitleForDisplay.
          out.print(SQLUtil.getTitleForDisplay(rptTitlesAry[i]));
          out.write(" </th>\n\t     ");
      } 
          out.write("\n\t  </tr>\n  </thead>\n  <tbody> \n   ");
       for(int i =0; i < showMap.length ; i++) { 
	       SortedMap rowMap = showMap[i];
          out.write("\n         <tr>\n         ");
       // Cells follow rptColumnsAry order; each name is used both as the map key and as the index
       // into the alignment list.
       for(int j=0; j < rptColumnsAry.length; j++) { 
          out.write("      \n            <td align=\"");
          out.print(rptColumnsAlignAry[j]);
          out.write("\"> \n                ");
          out.print(rowMap.get(rptColumnsAry[j]));
          out.write("\n            </td>\n        ");
      } 
          out.write("\n       </tr>\n   ");
      } 
          out.write("\n   \n   ");
 /**
	* Empty header cells ahead of the summary rows
	*/	
	if (summaryMap.length > 0)  { 
	// When summary rows exist, one empty tableHead cell per column is written before them.
	for(int t = 0; t < rptColumnsAry.length; t ++) { 
          out.write("\n          <td class=tableHead></td>\n    ");
    }
	} 
          out.write("\n   \n   ");
       for(int i =0; i < summaryMap.length ; i++) { 
	       SortedMap rowMap = summaryMap[i];
          out.write("\n         <tr>\n         ");
       for(int j=0; j < rptColumnsAry.length; j++) { 
          out.write("      \n            <td align=\"");
          out.print(rptColumnsAlignAry[j]);
          out.write("\"><b><u> \n                ");

				// Each column is matched against every summed name. With columns a,b,c and summed
				// b, only the b cell shows a value, and the a and c cells stay empty but still
				// bold and underlined.
				for(int k =0; k<rptSumColumnsAry.length; k++){
					if(rptSumColumnsAry[k].equals(rptColumnsAry[j])) { 
				
          out.write("\n                          ");
          out.print(rowMap.get(rptSumColumnsAry[k]));
          out.write("\n                    ");
 }
				 }
				
          out.write("\n            </u></b></td>\n         ");
      } 
          out.write("\n        </tr>\n   ");
      } 
          out.write("\n   \n  </tbody>\n</table>  \n");
          // doAfterBody lets the form tag decide whether its body repeats; the loop above depends
          // on this return value.
          int evalDoAfterBody = _jspx_th_html_form_0.doAfterBody();
          if (evalDoAfterBody != javax.servlet.jsp.tagext.BodyTag.EVAL_BODY_AGAIN)
            break;
        } while (true);
      }
      // The tag goes back to its pool on both paths; on SKIP_PAGE the rest of the page, including
      // makeSelected, is not written.
      if (_jspx_th_html_form_0.doEndTag() == javax.servlet.jsp.tagext.Tag.SKIP_PAGE) {
        _jspx_tagPool_html_form_action.reuse(_jspx_th_html_form_0);
        return;
      }
      _jspx_tagPool_html_form_action.reuse(_jspx_th_html_form_0);
      // makeSelected runs after the form so the noRows select already exists when the script looks
      // it up.
      out.write("\n\n<script>\nmakeSelected();\n</script>\n\n");
    } catch (Throwable t) {
      // SkipPageException only means an earlier tag stopped the page, so it needs no error page.
      if (!(t instanceof SkipPageException)){
        out = _jspx_out;
        // Clearing the unflushed buffer keeps partial report markup out of the error page output;
        // text already flushed cannot be taken back.
        if (out != null && out.getBufferSize() != 0)
          out.clearBuffer();
        if (pageContext != null) pageContext.handlePageException(t);
      }
    } finally {
      // The page context is always released, even after an error or an early return.
      if (_jspxFactory != null) _jspxFactory.releasePageContext(pageContext);
    }
  }

  /**
   * Writes the context-aware URL for the portal stylesheet inside the CP theme's link tag and
   * returns true only when the tag asks to skip the page, which makes _jspService return.
   */
  private boolean _jspx_meth_rewrite_page_0(PageContext _jspx_page_context)
          throws Throwable {
    JspWriter out = _jspx_page_context.getOut();
    //  rewrite:page
    RewriteTag _jspx_th_rewrite_page_0 = (RewriteTag) _jspx_tagPool_rewrite_page_nobody.get(RewriteTag.class);
    _jspx_th_rewrite_page_0.setPageContext(_jspx_page_context);
    _jspx_th_rewrite_page_0.setParent(null);
    _jspx_th_rewrite_page_0.setPage("/css/aqua/portalStyle.css");
    _jspx_th_rewrite_page_0.doStartTag();
    if (_jspx_th_rewrite_page_0.doEndTag() == javax.servlet.jsp.tagext.Tag.SKIP_PAGE) {
      _jspx_tagPool_rewrite_page_nobody.reuse(_jspx_th_rewrite_page_0);
      return true;
    }
    _jspx_tagPool_rewrite_page_nobody.reuse(_jspx_th_rewrite_page_0);
    return false;
  }

  /**
   * Same steps as the CP helper for the EP theme, with its own pooled tag instance and the same
   * stylesheet path.
   */
  private boolean _jspx_meth_rewrite_page_1(PageContext _jspx_page_context)
          throws Throwable {
    JspWriter out = _jspx_page_context.getOut();
    //  rewrite:page
    RewriteTag _jspx_th_rewrite_page_1 = (RewriteTag) _jspx_tagPool_rewrite_page_nobody.get(RewriteTag.class);
    _jspx_th_rewrite_page_1.setPageContext(_jspx_page_context);
    _jspx_th_rewrite_page_1.setParent(null);
    _jspx_th_rewrite_page_1.setPage("/css/aqua/portalStyle.css");
    _jspx_th_rewrite_page_1.doStartTag();
    if (_jspx_th_rewrite_page_1.doEndTag() == javax.servlet.jsp.tagext.Tag.SKIP_PAGE) {
      _jspx_tagPool_rewrite_page_nobody.reuse(_jspx_th_rewrite_page_1);
      return true;
    }
    _jspx_tagPool_rewrite_page_nobody.reuse(_jspx_th_rewrite_page_1);
    return false;
  }

  /**
   * Replaces the five characters that matter in HTML text and quoted attributes with entities:
   * a<b"c becomes a&lt;b&quot;c. Other characters, including non-ASCII ones, are copied unchanged.
   */
  private static String escapeHtml(String s) {
    // Null is returned as it is, and out.print then writes the text null.
    if (s == null) return null;
    // The builder starts at the input length; each entity adds more characters and the builder
    // grows as needed.
    StringBuilder sb = new StringBuilder(s.length());
    for (int i = 0; i < s.length(); i++) {
      char c = s.charAt(i);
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
}
