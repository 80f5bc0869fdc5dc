/*
 * Renders a page that lists comments for a report and lets the user add comments, update them or
 * attach notes. The page first writes stylesheet and script tags, guarding some of them with
 * request attributes so they appear once per request. It then writes hidden fields that carry
 * request attributes into the next submission. When a "results" request attribute exists, it
 * renders a table with one row per entry of results.rows, each with a details column and an
 * expandable summary column. Tag handlers come from pools that _jspInit creates and _jspDestroy
 * releases. Each boolean helper returns true when a tag asks to skip the rest of the page, and
 * every caller returns at once on true.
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
import javax.servlet.jsp.tagext.BodyTag;
import javax.servlet.jsp.tagext.JspTag;
import javax.servlet.jsp.tagext.Tag;

import org.apache.jasper.runtime.HttpJspBase;
import org.apache.jasper.runtime.JspSourceDependent;
import org.apache.jasper.runtime.TagHandlerPool;
import org.apache.struts.taglib.html.FormTag;
import org.apache.struts.taglib.html.HiddenTag;
import org.apache.struts.taglib.html.RewriteTag;
import org.apache.struts.taglib.logic.PresentTag;
import org.apache.taglibs.standard.tag.el.core.OutTag;

/**
 * The container calls _jspService once per request. The pool fields belong to this instance, so
 * every request served by the instance shares them.
 */
public final class commonUserNote_jsp
        extends HttpJspBase
        implements JspSourceDependent {

    /**
     * Holds the path of the one fragment this page includes. getDependants hands it to the
     * container, which tracks that fragment as a source of this page.
     */
    private static List dependants;

    /**
     * A pooled handler keeps the attributes set on it, so each pool serves only tags that are set
     * up the same way. The details and summary columns both use ColumnTag but set different
     * attributes, so each has its own pool. Every c:out use sets only a value, so all of them
     * share outTagPool.
     */
    private TagHandlerPool rewriteTagPool;
    private TagHandlerPool formTagPool;
    private TagHandlerPool hiddenTagPool;
    private TagHandlerPool presentTagPool;
    private TagHandlerPool navigationTagPool;
    private TagHandlerPool tableTagPool;
    private TagHandlerPool detailsColumnTagPool;
    private TagHandlerPool outTagPool;
    private TagHandlerPool summaryColumnTagPool;

    static {
        // The capacity of 1 matches the single entry added next.
        dependants = new ArrayList<String>(1);
        dependants.add("/common/pages/jspf/common_include.jspf");
    }

    /**
     * Returns the static list itself, not a copy.
     */
    public final Object getDependants() {
        return dependants;
    }

    /**
     * Runs once before the first request. Every pool must exist before _jspService or any helper
     * calls get on it.
     */
    public final void _jspInit() {
        rewriteTagPool = TagHandlerPool.getTagHandlerPool(getServletConfig());
        formTagPool = TagHandlerPool.getTagHandlerPool(getServletConfig());
        hiddenTagPool = TagHandlerPool.getTagHandlerPool(getServletConfig());
        presentTagPool = TagHandlerPool.getTagHandlerPool(getServletConfig());
        navigationTagPool = TagHandlerPool.getTagHandlerPool(getServletConfig());
        tableTagPool = TagHandlerPool.getTagHandlerPool(getServletConfig());
        detailsColumnTagPool = TagHandlerPool.getTagHandlerPool(getServletConfig());
        outTagPool = TagHandlerPool.getTagHandlerPool(getServletConfig());
        summaryColumnTagPool = TagHandlerPool.getTagHandlerPool(getServletConfig());
    }

    /**
     * Gives back the handlers held by each pool when the servlet leaves service. No request may
     * use a pool after this.
     */
    public final void _jspDestroy() {
        rewriteTagPool.release();
        formTagPool.release();
        hiddenTagPool.release();
        presentTagPool.release();
        navigationTagPool.release();
        tableTagPool.release();
        detailsColumnTagPool.release();
        outTagPool.release();
        summaryColumnTagPool.release();
    }

    /**
     * Sets up the page context, writes the head markup, then the Struts form and its nested tags,
     * then the trailing scripts. Any failure goes to the error page, and the page context is
     * released in every case.
     */
    public final void _jspService(HttpServletRequest request, HttpServletResponse response)
            throws IOException, ServletException {

        JspFactory jspFactory = null;
        JspWriter out = null;
        JspWriter pageWriter = null;
        PageContext pageContext = null;


        try {
            jspFactory = JspFactory.getDefaultFactory();
            response.setContentType("text/html");
            // The arguments set the error page to /common/pages/errorpage.jsp, require a session,
            // use an 8192-byte buffer and flush it automatically when full.
            pageContext = jspFactory.getPageContext(this, request, response,
                    "/common/pages/errorpage.jsp", true, 8192, true);
            pageContext.getServletContext();
            pageContext.getServletConfig();
            pageContext.getSession();
            out = pageContext.getOut();
            // Keeps the first writer, because out is reassigned whenever a tag body is pushed. The
            // catch block clears this original writer, not a nested body.
            pageWriter = out;

            out.write("\n\n\n\n");
            out.write('\n');
            out.write('\n');
            out.write("\n\n\n\n\n\n\n\n\n\n<link type=\"text/css\" rel=\"stylesheet\" href=\"css/ajax.css\" />\n");

            // Writing the three script tags and then setting the attribute means any later markup
            // that checks the same attribute during this request skips them.
            if (request.getAttribute("hq_ajaxtags.js") == null) {
                out.write("\n<script type=\"text/javascript\" src=\"js/popup.js\"></script>\n<script type=\"text/javascript\" src=\"common_web/js/prototype.js\"></script>\n<script type=\"text/javascript\" src=\"common_web/js/ajaxtags.js\"></script>\n");
                request.setAttribute("hq_ajaxtags.js", "1");
                out.write('\n');
            }

            if (request.getAttribute("hq_style.css") == null) {

                // The theme session attribute picks the stylesheet: "W" gets a fixed portalStyle
                // path, "CP" and "EP" get a rewritten URL, and anything else falls back to
                // style.css. equalsIgnoreCase returns false for a null argument, so a missing
                // theme takes the last branch. A non-String value would throw ClassCastException,
                // which the catch block handles.
                if ("W".equalsIgnoreCase((String) request.getSession().getAttribute("theme"))) {
                    out.write("\n                <link href=\"css/aqua/portalStyle.css\" rel=\"stylesheet\" type=\"text/css\">\n");
                } else if ("CP".equalsIgnoreCase((String) request.getSession().getAttribute("theme"))) {
                    out.write("\n                <link href=\"");
                    // The helper writes only the URL, between the href=" already written and the
                    // closing quote written next. True means a tag asked to skip the page.
                    if (writeCpStylesheetUrl(pageContext))
                        return;
                    out.write("\" rel=\"stylesheet\" type=\"text/css\">\n");
                } else if ("EP".equalsIgnoreCase((String) request.getSession().getAttribute("theme"))) {
                    out.write("\n                <link href=\"");
                    if (writeEpStylesheetUrl(pageContext))
                        return;
                    out.write("\" rel=\"stylesheet\" type=\"text/css\">\n");
                } else {
                    out.write("\n<link href=\"css/aqua/style.css\" rel=\"stylesheet\" type=\"text/css\">\n    ");
                }
                // Set only after a branch has written its link, so later checks in this request
                // skip the whole theme choice.
                request.setAttribute("hq_style.css", "1");
            }
            out.write("\n<link href=\"common_web/css/report-config.css\" rel=\"stylesheet\" type=\"text/css\">\n");


            request.getParameter("PRINTER_FRIENDLY");


            out.write('\n');
            out.write('\n');
            out.write("\n<link href=\"css/aqua/style.css\" rel=\"stylesheet\" type=\"text/css\">\n<script type=\"text/javascript\" src=\"common_web/js/ajax_init.js\"></script>\n<script language=\"JavaScript1.2\" src=\"common_web/js/RenneroLayer.js\"></script>\n<script>sortEnable=false</script>\n<form name=\"dummy\"></form>\n");

            // Each attribute is cast to String. If one is absent, out.print writes the text "null"
            // into the script URL, the hidden inputs and the popup link below.
            String dsname = (String) request.getAttribute("dsname");
            String actionName = (String) request.getAttribute("actionName");
            String reportId = (String) request.getAttribute("reportid");
            String outletId = (String) request.getAttribute("outletid");
            String cnameList = (String) request.getAttribute("cnamelist");
            String ctitleList = (String) request.getAttribute("ctitlelist");

            // fetchcomment(id) toggles the div whose id is the comment id and swaps the image
            // img_<id> between plus and minus. When no element JJ<id> exists yet, a 1000 ms timer
            // calls dummy_sleep. That function requests commonUserNote.do with
            // submitButton=fetchComment, the id and dsname, and hands the XML reply to
            // handleHttpResponse. For id 42 the elements are div "42", image "img_42" and table
            // "JJ42".
            out.write("\n<script>\nvar itemcode_itr;\n\n\nfunction dummy_sleep(commentId,itr){\n//DO NOTHING\n\t  var url=\"");
            out.print(request.getContextPath());
            out.write("/commonUserNote.do?submitButton=fetchComment&i=\"+commentId + \"&dsname=");
            out.print(dsname);
            out.write("\";\n\n\t  itemcode_itr=itr;\n\n\t  var ajax_obj1=new AJAXInteraction(url, handleHttpResponse,'');\n\t  ajax_obj1.doGet();\n\n}\nfunction fetchcomment(commentId){\n\t var divid=document.getElementById(commentId);\n\t var dis=divid.style.display;\n\t var imgs=document.getElementById(\"img_\"+commentId);\n\t if(dis==\"none\"){\n\t\t divid.style.display=\"block\";\n\t\t imgs.src=\"images/minus.gif\";\n\t\t var t=\"\";\n\t\t var t=document.getElementById(\"JJ\"+commentId);\n\t\t \n\t\t if(t==null || t.length<0 ){\n\t\t self.setTimeout('dummy_sleep('+commentId+',1)',1000)  ;\n\t\t }\n\t }else{\n\t \t imgs.src=\"images/plus.gif\";\n\t \t divid.style.display=\"none\";\n\t }\n}\n\n\n</script>\n");
            // handleHttpResponse reads a <list> element holding <comments> entries, each with id,
            // date, user and comment. Only the comment text has &, < and > replaced before the
            // markup is assigned to the div whose id equals the entry's id.
            out.write("<script>\nfunction handleHttpResponse(ajax_array) {\n\ti=itemcode_itr;\n\tvar el1=document.getElementsByName(\"comment_id\");\n      var xmlDocument = ajax_array['xml'];\n\n      var node0 = xmlDocument.getElementsByTagName('list');\n      var node1 = node0[0].getElementsByTagName('comments');\n\t\tvar v_node=xmlDocument.nodelist;\n\tvar count='0';\n\tstr=\"\";\n      for(var x=0; x<node1.length; x++){\n\t      var id = node1[x].getElementsByTagName('id').item(0).firstChild.data;\n");
            out.write("\t      var date = node1[x].getElementsByTagName('date').item(0).firstChild.data;\n\t      var user = node1[x].getElementsByTagName('user').item(0).firstChild.data;\n\t      var comment = node1[x].getElementsByTagName('comment').item(0).firstChild.data;\n\t      comment = comment.replace(/&/g,'&amp;').replace(/</g,'&lt;').replace(/>/g,'&gt;');\n\t      var maindiv=document.getElementById(id);\n\t      //SET OPTIONS\n\t    str=str+'<table cellpadding=\"0\" width=\"100%\" cellspacing=\"0\" class=\"mar\" name=\"JJ'+id+'\" id=\"JJ'+id+'\">';\n\t    str=str+'<tr><td class=\"fontblackBold\">'+date+'</td>';\n\t    str=str+'<td class=\"fontblackBold\">'+user+'</td>';\n\t    str=str+'</tr><tr>';\n\t    str=str+'<td class=\"fontblackBold\" colspan=\"2\">'+comment+'</td></tr></table>';\n\t\tmaindiv.innerHTML=str;\n      }\n}\n\n</script>\n");
            //  html:form
            FormTag formTag = (FormTag) formTagPool.get(FormTag.class);
            // The form has no parent tag. Its body is rendered, and repeated while doAfterBody
            // returns EVAL_BODY_AGAIN, unless doStartTag returns SKIP_BODY.
            formTag.setPageContext(pageContext);
            formTag.setParent(null);
            formTag.setAction("/commonUserNote");
            int evalForm = formTag.doStartTag();
            if (evalForm != Tag.SKIP_BODY) {
                do {
                    out.write('\n');
                    //  html:hidden
                    HiddenTag hiddenTag = (HiddenTag) hiddenTagPool.get(HiddenTag.class);
                    // The submitButton field is the one that valid() in the trailing script sets
                    // to the button label before it submits document.reportForm.
                    hiddenTag.setPageContext(pageContext);
                    hiddenTag.setParent((Tag) formTag);
                    hiddenTag.setProperty("submitButton");
                    hiddenTag.doStartTag();
                    // On SKIP_PAGE the handler goes back to its pool before the return. The
                    // finally block still releases the page context.
                    if (hiddenTag.doEndTag() == Tag.SKIP_PAGE) {
                        hiddenTagPool.reuse(hiddenTag);
                        return;
                    }
                    hiddenTagPool.reuse(hiddenTag);
                    // These hidden inputs repeat the request attributes read above, so the next
                    // submission of the form sends them back.
                    out.write("\n\n<input name=\"actionName\" id=\"actionName\" type=\"hidden\" value=\"");
                    out.print(actionName);
                    out.write("\" >\n<input name=\"reportid\"  id=\"reportid\" type=\"hidden\" value=\"");
                    out.print(reportId);
                    out.write("\" >\n<input name=\"dsname\" id=\"dsname\" type=\"hidden\" value=\"");
                    out.print(dsname);
                    out.write("\" >\n<input name=\"outletid\" id=\"outletid\" type=\"hidden\" value=\"");
                    out.print(outletId);
                    out.write("\" >\n<input name=\"cnamelist\" id=\"cnamelist\" type=\"hidden\" value=\"");
                    out.print(cnameList);
                    out.write("\" >\n<input name=\"ctitlelist\" id=\"ctitlelist\" type=\"hidden\" value=\"");
                    out.print(ctitleList);
                    // The "Add New Comments" link calls popUp_parm, from the popup.js loaded
                    // above, with addComment.do and the same actionName, reportid and dsname
                    // values.
                    out.write("\" >\n\n  <style type=\"text/css\">\n<!--\nbody {\n\tmargin-left: 0px;\n\tmargin-top: 0px;\n\tmargin-right: 0px;\n\tmargin-bottom: 0px;\n}\n-->\n </style>\n   <table border=\"0\" cellpadding=\"3\" cellspacing=\"1\" WIDTH='100%' align='center'>\n   \n            <tr>\n                <td colspan=\"2\" background=\"images/top_bg.gif\" valign=\"top\">\n                    <img  src=\"images/spaser.gif\" height=\"14\" width=\"10\">\n                </td>\n                \n           </tr>\n           \n    <tr> \n         <td class=\"midbox\" valign=\"top\" width=\"89%\">\n        Add Comment \n        </td> \n    </tr> \n       </table>\n       \t<tr>\n       \t\t <!-- <td class=\"fontblackBold\">[<a href=\"javascript:showJJ('New Comments','Save');\">Add New Comments</a>]</td> -->\n       \t\t <td class=\"fontblackBold\">[<span style=\"cursor: pointer; color: blue\" onclick=\"javascript:popUp_parm('addComment.do?actionName=");
                    out.print(actionName);
                    out.write("&reportid=");
                    out.print(reportId);
                    out.write("&dsname=");
                    out.print(dsname);
                    out.write("','800','450','300','300')\">Add New Comments</span>]</td> \t\n       \t</tr>\n       \t \n       \t\n       </table>\n       \t </div>\n       \t </td></tr>\n       </table><br>\n");
                    //  logic:present
                    PresentTag presentTag = (PresentTag) presentTagPool.get(PresentTag.class);
                    // Looks only in request scope for an attribute named "results". When it is
                    // absent, the whole results table is skipped.
                    presentTag.setPageContext(pageContext);
                    presentTag.setParent(formTag);
                    presentTag.setScope("request");
                    presentTag.setName("results");
                    int evalPresent = presentTag.doStartTag();
                    if (evalPresent != Tag.SKIP_BODY) {
                        do {
                            out.write("\n<table cellpadding=\"0\" cellspacing=\"0\" border=\"0\" WIDTH='100%' align='center'>\n\n<tr>\n\t<td><div style=\"display:none;\">");
                            // Writes search markup for the single COMMENT_ID field inside a div
                            // hidden with display:none.
                            WebUtil.generateSearch(out, request, new String[][]{{"COMMENT_ID", "Comment No", "I"}});
                            out.write("</div>\n\t\t");
                            //  table:navigation
                            NavigationTag navigationTag = (NavigationTag) navigationTagPool.get(NavigationTag.class);
                            navigationTag.setPageContext(pageContext);
                            navigationTag.setParent((Tag) presentTag);
                            // Among the forms this page writes, the empty "dummy" form comes
                            // before the Struts form, which makes the Struts form forms[1].
                            navigationTag.setFormName("forms[1]");
                            navigationTag.doStartTag();
                            if (navigationTag.doEndTag() == Tag.SKIP_PAGE) {
                                navigationTagPool.reuse(navigationTag);
                                return;
                            }
                            navigationTagPool.reuse(navigationTag);
                            out.write("\n\t\t\n\t\t    \n\t\t    ");
                            //  table:table
                            TableTag tableTag = (TableTag) tableTagPool.get(TableTag.class);
                            tableTag.setPageContext(pageContext);
                            tableTag.setParent(presentTag);
                            // The table iterates requestScope.results.rows and exposes the current
                            // row under the uid "rows". The c:out expressions in the column
                            // helpers read fields through that name.
                            tableTag.setName(new String("requestScope.results.rows"));
                            tableTag.setClass("mars");
                            tableTag.setUid("rows");
                            int evalTable = tableTag.doStartTag();
                            if (evalTable != Tag.SKIP_BODY) {
                                // When doStartTag asks for a buffered body, output is redirected
                                // into a BodyContent handed to the tag. The column helpers fetch
                                // pageContext.getOut(), so they write into that buffer too.
                                if (evalTable != Tag.EVAL_BODY_INCLUDE) {
                                    out = pageContext.pushBody();
                                    tableTag.setBodyContent((BodyContent) out);
                                    tableTag.doInitBody();
                                }
                                pageContext.findAttribute("rows");
                                pageContext.findAttribute("rows_rowNum");
                                do {
                                    out.write("\n\t\t    \t");
                                    // Both column helpers run once per row, in this order, which
                                    // fixes the order of the two columns.
                                    if (renderDetailsColumn(tableTag, pageContext))
                                        return;
                                    out.write("\n\t\t        ");
                                    if (renderCommentColumn(tableTag, pageContext))
                                        return;
                                    out.write("\n\t\t       \n\t\t    ");
                                    // The table tag returns EVAL_BODY_AGAIN while rows remain, so
                                    // the loop renders one row per pass.
                                    int evalDoAfterBody = tableTag.doAfterBody();
                                    pageContext.findAttribute("rows");
                                    pageContext.findAttribute("rows_rowNum");
                                    if (evalDoAfterBody != BodyTag.EVAL_BODY_AGAIN)
                                        break;
                                } while (true);
                                // This uses the same condition as the push, so out again refers to
                                // the enclosing writer before the table's end tag writes.
                                if (evalTable != Tag.EVAL_BODY_INCLUDE)
                                    out = pageContext.popBody();
                            }
                            if (tableTag.doEndTag() == Tag.SKIP_PAGE) {
                                tableTagPool.reuse(tableTag);
                                return;
                            }
                            tableTagPool.reuse(tableTag);
                            out.write("\n\t\t    \n\t</td>\n</tr>\n</table>\n");
                            // Normally runs once, since the present tag repeats its body only if
                            // doAfterBody asks for it.
                            int evalDoAfterBody = presentTag.doAfterBody();
                            if (evalDoAfterBody != BodyTag.EVAL_BODY_AGAIN)
                                break;
                        } while (true);
                    }
                    if (presentTag.doEndTag() == Tag.SKIP_PAGE) {
                        presentTagPool.reuse(presentTag);
                        return;
                    }
                    presentTagPool.reuse(presentTag);
                    // theLayer is the element that showJJ passes to drawLayer to display its edit
                    // form.
                    out.write("\n<div id=\"theLayer\" style=\"position:absolute;width:550px;left:100;top:100;visibility:visible\"> \n\n</div>\n");
                    int evalDoAfterBody = formTag.doAfterBody();
                    if (evalDoAfterBody != BodyTag.EVAL_BODY_AGAIN)
                        break;
                } while (true);
            }
            if (formTag.doEndTag() == Tag.SKIP_PAGE) {
                formTagPool.reuse(formTag);
                return;
            }
            formTagPool.reuse(formTag);
            // showJJ splits val on "|" into comment id, detail id, summary, comments and parent
            // code, which is the order the details column writes. A null or empty val becomes
            // "||||", giving five empty parts. "Add Note" draws only a note textarea, while any
            // other label also draws the summary input. For "7|3|Late|Check totals|P1",
            // value_arr[0] is "7" and value_arr[2] is "Late".
            out.write("\n<script language=\"javascript\">\nfunction showJJ(title,btn,val){\nif(val==null || val==\"\"){\n\tval=\"||||\";\n}\nvar value_arr=val.split(\"|\");\nvar str=\"\";\nif(btn!=\"Add Note\"){\nstr=str+'<table cellpadding=\"0\" cellspacing=\"0\" border=\"0\" width=\"100%\">';\nstr=str+'<tr class=\"whitegrayborder\"><td>&nbsp;</td><td>&nbsp;</td></tr>';\nstr=str+'<tr class=\"yellowgrayborder\">';\nstr=str+'<td class=\"fontblackBold\" align=\"right\">Comment Summary &nbsp;&nbsp; : &nbsp;&nbsp;';\nstr=str+' &nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;</td>';\nstr=str+' <td class=\"fontblackBold\" colspan=\"3\">';\nstr=str+'<input type=\"text\" id=\"comm_desc\" value=\"'+value_arr[2]+'\" name=\"comm_desc\" class=\"formStyleTextarea\" style=\"width:250px;\"></td>';\nstr=str+'<input type=\"hidden\" name=\"comment_id\" id=\"comment_id\" value=\"'+value_arr[0]+'\">';\nstr=str+'<input type=\"hidden\" name=\"dtl_id\" id=\"dtl_id\" value=\"'+value_arr[1]+'\">';\nstr=str+'  \t</tr>';\nstr=str+'<tr class=\"whitegrayborder\"><td>&nbsp;</td><td>&nbsp;</td></tr>';\nstr=str+'      \t<tr class=\"yellowgrayborder\">';\nstr=str+' <td class=\"fontblackBold\" align=\"right\">Comment Description &nbsp;&nbsp; : &nbsp;&nbsp;';\n");
            out.write("str=str+'   \t\t&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;</td>';\nstr=str+'\t<td colspan=\"3\"><textarea name=\"comments\"  id=\"comments\" style=\"width:250px;height: 100px;border: 1px solid #666666;\">'+value_arr[3]+'</textarea>';\nstr=str+'       \t\t</td>';\nstr=str+'       \t</tr>';\nstr=str+'<tr class=\"whitegrayborder\"><td>&nbsp;</td><td>&nbsp;</td></tr>';\nstr=str+' <tr class=\"yellowgrayborder\"> ';\nstr=str+'\t<td> &nbsp;';\nstr=str+'\t</td> ';\nstr=str+' <input type=\"button\" id=\"savebtn\" name=\"submitAction\" value=\"'+btn+'\" onclick=\"javascript:valid(\\''+btn+'\\');\" class=\"formStylebuttonAct\">';\nstr=str+'\t<td> ';\nstr=str+'\t</td> ';\nstr=str+' </tr> ';\nstr=str+' </table> ';\n}if(btn==\"Add Note\"){\n\nstr=str+'<table cellpadding=\"0\" cellspacing=\"0\" border=\"0\" width=\"100%\">';\nstr=str+'<tr class=\"whitegrayborder\"><td>&nbsp;</td><td>&nbsp;</td></tr>';\nstr=str+'      \t<tr class=\"yellowgrayborder\">';\nstr=str+'<input type=\"hidden\" name=\"comment_id\" id=\"comment_id\" value=\"'+value_arr[0]+'\">';\nstr=str+'<input type=\"hidden\" name=\"dtl_id\" id=\"dtl_id\" value=\"'+value_arr[1]+'\">';\n");
            // For "Add Note", desc stays an empty string whose value property is undefined, so the
            // first test fails and only the comments textarea is checked. When the checks pass,
            // the button label goes into submitButton and reportForm is submitted.
            out.write("str=str+' <td class=\"fontblackBold\" align=\"right\">Note &nbsp;&nbsp; : &nbsp;&nbsp;';\nstr=str+'   \t\t&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;</td>';\nstr=str+'\t<td colspan=\"3\"><textarea name=\"comments\"  id=\"comments\" style=\"width:350px;height: 100px;border: 1px solid #666666;\">'+value_arr[3]+'</textarea>';\nstr=str+'       \t\t</td>';\nstr=str+'       \t</tr>';\nstr=str+'<tr class=\"whitegrayborder\"><td>&nbsp;</td><td>&nbsp;</td></tr>';\nstr=str+' <tr class=\"yellowgrayborder\"> ';\nstr=str+'\t<td> &nbsp;';\nstr=str+'\t</td> ';\nstr=str+'\t<td align=\"center\"> ';\nstr=str+' <input type=\"button\" id=\"savebtn\" name=\"submitAction\" value=\"'+btn+'\" onclick=\"javascript:valid(\\''+btn+'\\');\" class=\"formStylebuttonAct\">';\nstr=str+'\t</td> ';\nstr=str+' </tr> ';\nstr=str+' </table> ';\n}\n\ndrawLayer(title,str,'500',btn,document.getElementById(\"theLayer\"));\n\n\n\n}\n\n</script>\n<script language=\"javascript\">\nfunction valid(btn){\nvar desc=\"\";\nif(btn!=\"Add Note\"){\ndesc=document.getElementById(\"comm_desc\");\n}\nvar comm=document.getElementById(\"comments\");\n\n\tif(desc.value==\"\" && btn!=\"Add Note\"){\n");
            out.write("\t\talert(\"Enter the comment Summary..\");\n\t\tdesc.focus();\n\t}else if(comm.value==null || comm.value==\"\"){\n\t\talert(\"Enter  comments..\");\n\t\tcomm.focus();\n\t}else{\t   \n\t   document.reportForm.submitButton.value=btn;\n\t   document.reportForm.submit();\n\t}\n}\n\n</script>\n\n");
        } catch (Throwable t) {
            // SkipPageException just ends the page. Other errors clear the buffered output of the
            // original writer, when it has a buffer, and go to the error page set up above.
            if (!(t instanceof SkipPageException)) {
                out = pageWriter;
                if (out != null && out.getBufferSize() != 0)
                    out.clearBuffer();
                if (pageContext != null) pageContext.handlePageException(t);
            }
        } finally {
            // Runs on normal completion, on every early return and after errors, so the page
            // context is always returned to the factory.
            if (jspFactory != null) jspFactory.releasePageContext(pageContext);
        }
    }

    /**
     * html:rewrite writes a context-relative URL for /css/aqua/portalStyle.css into the current
     * writer. Returns true only when the tag asks to skip the page.
     */
    private boolean writeCpStylesheetUrl(PageContext pageContext)
            throws Throwable {
        //  html:rewrite
        RewriteTag rewriteTag = (RewriteTag) rewriteTagPool.get(RewriteTag.class);
        rewriteTag.setPageContext(pageContext);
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
     * Writes the same rewritten URL as writeCpStylesheetUrl, so the "EP" and "CP" themes get the
     * same stylesheet.
     */
    private boolean writeEpStylesheetUrl(PageContext pageContext)
            throws Throwable {
        //  html:rewrite
        RewriteTag rewriteTag = (RewriteTag) rewriteTagPool.get(RewriteTag.class);
        rewriteTag.setPageContext(pageContext);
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
     * Renders the "Details" cell for the current row, with Ssort set to "false". It shows the
     * updated-by and updated-date values, a hidden commid input carrying DTL_ID, and the Update
     * and Add Note links. The out variable starts as the current writer, which is the table's
     * buffer when the table pushed one. It is replaced by the column's own body when the column
     * asks for buffering.
     */
    private boolean renderDetailsColumn(JspTag tableTag, PageContext pageContext) throws Throwable {
        JspWriter out = pageContext.getOut();
        //  table:column
        ColumnTag columnTag = (ColumnTag) detailsColumnTagPool.get(ColumnTag.class);
        columnTag.setPageContext(pageContext);
        columnTag.setParent((Tag) tableTag);
        columnTag.setSsort("false");
        columnTag.setTitle("Details");
        int evalColumn = columnTag.doStartTag();
        if (evalColumn != Tag.SKIP_BODY) {
            if (evalColumn != Tag.EVAL_BODY_INCLUDE) {
                out = pageContext.pushBody();
                columnTag.setBodyContent((BodyContent) out);
                columnTag.doInitBody();
            }
            do {
                out.write("\n\t\t    \t\n\t\t    \t\n\t\t    \t\t<table cellpadding=\"0\" cellspacing=\"0\" border=\"0\" width=\"100%\">\n\t\t    \t\t\t<tr>\t\n\t\t    \t\t\t\t<td class=\"fontBlackBold\">");
                // Every nested helper writes through pageContext.getOut(), so its output lands in
                // whichever body is current at this point.
                if (writeUpdatedBy(columnTag, pageContext))
                    return true;
                out.write("\n\t\t    \t\t\t\t<input type=\"hidden\" id=\"commid\" name=\"commid\" value=\"");
                if (writeHiddenDetailId(columnTag, pageContext))
                    return true;
                out.write("\">\n\t\t    \t\t\t\t</td>\n\t\t    \t\t\t</tr>\n\t\t    \t\t\t<tr>\t\n\t\t    \t\t\t\t<td class=\"fontBlackBold\">");
                if (writeUpdatedDate(columnTag, pageContext))
                    return true;
                // The Update argument is built as
                // COMMENT_ID|DTL_ID|COMMENT_DESC|COMMENTS|PARENT_CODE, which matches the five
                // fields showJJ reads by index.
                out.write("</td>\n\t\t    \t\t\t</tr>\n\t\t    \t\t\t<tr>\t\n\t\t    \t\t\t\t<td class=\"fontBlackBold\">[<a href=\"javascript:showJJ('Comments','Update','");
                if (writeUpdateCommentId(columnTag, pageContext))
                    return true;
                out.write('|');
                if (writeUpdateDetailId(columnTag, pageContext))
                    return true;
                out.write('|');
                if (writeUpdateCommentDesc(columnTag, pageContext))
                    return true;
                out.write('|');
                if (writeUpdateComments(columnTag, pageContext))
                    return true;
                out.write('|');
                if (writeUpdateParentCode(columnTag, pageContext))
                    return true;
                // The Add Note argument leaves the summary and comments fields empty. For id 7,
                // detail 3 and parent P1 it reads "7|3|||P1", which splits into "7", "3", "", ""
                // and "P1", so the note textarea opens empty.
                out.write("');\">Update</a>] &nbsp;&nbsp; \n\t\t    \t\t\t\t[<a href=\"javascript:showJJ('to Comments','Add Note','");
                if (writeNoteCommentId(columnTag, pageContext))
                    return true;
                out.write('|');
                if (writeNoteDetailId(columnTag, pageContext))
                    return true;
                out.write("|||");
                if (writeNoteParentCode(columnTag, pageContext))
                    return true;
                out.write("');\">Add Note</a>]</td>\n\t\t    \t\t\t</tr>\n\t\t    \t\t</table>\n\t\t    \t");
                int evalDoAfterBody = columnTag.doAfterBody();
                if (evalDoAfterBody != BodyTag.EVAL_BODY_AGAIN)
                    break;
            } while (true);
            if (evalColumn != Tag.EVAL_BODY_INCLUDE)
                out = pageContext.popBody();
        }
        if (columnTag.doEndTag() == Tag.SKIP_PAGE) {
            detailsColumnTagPool.reuse(columnTag);
            return true;
        }
        detailsColumnTagPool.reuse(columnTag);
        return false;
    }

    /**
     * Writes the row's UPD_BY field directly to the current writer, using c:out's default XML
     * escaping.
     */
    private boolean writeUpdatedBy(JspTag columnTag, PageContext pageContext)
            throws Throwable {
        //  c:out
        OutTag outTag = (OutTag) outTagPool.get(OutTag.class);
        outTag.setPageContext(pageContext);
        outTag.setParent((Tag) columnTag);
        outTag.setValue("${rows.UPD_BY}");
        outTag.doStartTag();
        if (outTag.doEndTag() == Tag.SKIP_PAGE) {
            outTagPool.reuse(outTag);
            return true;
        }
        outTagPool.reuse(outTag);
        return false;
    }

    /**
     * Writes DTL_ID as the value of the hidden commid input in this row.
     */
    private boolean writeHiddenDetailId(JspTag columnTag, PageContext pageContext)
            throws Throwable {
        //  c:out
        OutTag outTag = (OutTag) outTagPool.get(OutTag.class);
        outTag.setPageContext(pageContext);
        outTag.setParent((Tag) columnTag);
        outTag.setValue("${rows.DTL_ID}");
        outTag.doStartTag();
        if (outTag.doEndTag() == Tag.SKIP_PAGE) {
            outTagPool.reuse(outTag);
            return true;
        }
        outTagPool.reuse(outTag);
        return false;
    }

    /**
     * Writes the row's UPD_DT field as the second line of the details cell.
     */
    private boolean writeUpdatedDate(JspTag columnTag, PageContext pageContext)
            throws Throwable {
        //  c:out
        OutTag outTag = (OutTag) outTagPool.get(OutTag.class);
        outTag.setPageContext(pageContext);
        outTag.setParent((Tag) columnTag);
        outTag.setValue("${rows.UPD_DT}");
        outTag.doStartTag();
        if (outTag.doEndTag() == Tag.SKIP_PAGE) {
            outTagPool.reuse(outTag);
            return true;
        }
        outTagPool.reuse(outTag);
        return false;
    }

    /**
     * Writes COMMENT_ID as the first field of the Update link's argument.
     */
    private boolean writeUpdateCommentId(JspTag columnTag, PageContext pageContext)
            throws Throwable {
        //  c:out
        OutTag outTag = (OutTag) outTagPool.get(OutTag.class);
        outTag.setPageContext(pageContext);
        outTag.setParent((Tag) columnTag);
        outTag.setValue("${rows.COMMENT_ID}");
        outTag.doStartTag();
        if (outTag.doEndTag() == Tag.SKIP_PAGE) {
            outTagPool.reuse(outTag);
            return true;
        }
        outTagPool.reuse(outTag);
        return false;
    }

    /**
     * Writes DTL_ID as the second field of the Update link's argument.
     */
    private boolean writeUpdateDetailId(JspTag columnTag, PageContext pageContext)
            throws Throwable {
        //  c:out
        OutTag outTag = (OutTag) outTagPool.get(OutTag.class);
        outTag.setPageContext(pageContext);
        outTag.setParent((Tag) columnTag);
        outTag.setValue("${rows.DTL_ID}");
        outTag.doStartTag();
        if (outTag.doEndTag() == Tag.SKIP_PAGE) {
            outTagPool.reuse(outTag);
            return true;
        }
        outTagPool.reuse(outTag);
        return false;
    }

    // a javascript: link is HTML- and URL-decoded before it runs, so showJJ gets the escaped text to put in its layer
    private static String jsArg(String html) {
        // The input is c:out output, so "<b>" arrives as "&lt;b&gt;" and becomes
        // "&amp;lt;b&amp;gt;". Decoding the link turns that back into "&lt;b&gt;". Likewise "50%"
        // becomes "50%25", which URL decoding returns to "50%", and a single backslash is doubled
        // so the JavaScript string literal yields one again.
        return html.replace("%", "%25").replace("\\", "\\\\").replace("&", "&amp;");
    }

    /**
     * A pushed body captures c:out's output instead of sending it to the page. popBody returns the
     * enclosing writer, which receives the captured text after jsArg. The pop happens before the
     * SKIP_PAGE check, so the writer stack is restored on both return paths.
     */
    private boolean writeUpdateCommentDesc(JspTag columnTag, PageContext pageContext)
            throws Throwable {
        //  c:out
        OutTag outTag = (OutTag) outTagPool.get(OutTag.class);
        outTag.setPageContext(pageContext);
        outTag.setParent((Tag) columnTag);
        outTag.setValue("${rows.COMMENT_DESC}");
        BodyContent body = pageContext.pushBody();
        outTag.doStartTag();
        int evalEnd = outTag.doEndTag();
        pageContext.popBody().write(jsArg(body.getString()));
        if (evalEnd == Tag.SKIP_PAGE) {
            outTagPool.reuse(outTag);
            return true;
        }
        outTagPool.reuse(outTag);
        return false;
    }

    /**
     * Captures the COMMENTS field the same way as writeUpdateCommentDesc and writes it through
     * jsArg, as the fourth field of the Update argument.
     */
    private boolean writeUpdateComments(JspTag columnTag, PageContext pageContext)
            throws Throwable {
        //  c:out
        OutTag outTag = (OutTag) outTagPool.get(OutTag.class);
        outTag.setPageContext(pageContext);
        outTag.setParent((Tag) columnTag);
        outTag.setValue("${rows.COMMENTS}");
        BodyContent body = pageContext.pushBody();
        outTag.doStartTag();
        int evalEnd = outTag.doEndTag();
        pageContext.popBody().write(jsArg(body.getString()));
        if (evalEnd == Tag.SKIP_PAGE) {
            outTagPool.reuse(outTag);
            return true;
        }
        outTagPool.reuse(outTag);
        return false;
    }

    /**
     * Writes PARENT_CODE as the fifth and last field of the Update argument, without passing it
     * through jsArg.
     */
    private boolean writeUpdateParentCode(JspTag columnTag, PageContext pageContext)
            throws Throwable {
        //  c:out
        OutTag outTag = (OutTag) outTagPool.get(OutTag.class);
        outTag.setPageContext(pageContext);
        outTag.setParent((Tag) columnTag);
        outTag.setValue("${rows.PARENT_CODE}");
        outTag.doStartTag();
        if (outTag.doEndTag() == Tag.SKIP_PAGE) {
            outTagPool.reuse(outTag);
            return true;
        }
        outTagPool.reuse(outTag);
        return false;
    }

    /**
     * Writes COMMENT_ID as the first field of the Add Note link's argument.
     */
    private boolean writeNoteCommentId(JspTag columnTag, PageContext pageContext)
            throws Throwable {
        //  c:out
        OutTag outTag = (OutTag) outTagPool.get(OutTag.class);
        outTag.setPageContext(pageContext);
        outTag.setParent((Tag) columnTag);
        outTag.setValue("${rows.COMMENT_ID}");
        outTag.doStartTag();
        if (outTag.doEndTag() == Tag.SKIP_PAGE) {
            outTagPool.reuse(outTag);
            return true;
        }
        outTagPool.reuse(outTag);
        return false;
    }

    /**
     * Writes DTL_ID as the second field of the Add Note link's argument.
     */
    private boolean writeNoteDetailId(JspTag columnTag, PageContext pageContext)
            throws Throwable {
        //  c:out
        OutTag outTag = (OutTag) outTagPool.get(OutTag.class);
        outTag.setPageContext(pageContext);
        outTag.setParent((Tag) columnTag);
        outTag.setValue("${rows.DTL_ID}");
        outTag.doStartTag();
        if (outTag.doEndTag() == Tag.SKIP_PAGE) {
            outTagPool.reuse(outTag);
            return true;
        }
        outTagPool.reuse(outTag);
        return false;
    }

    /**
     * Writes PARENT_CODE after the "|||" separator, making it the fifth field that showJJ sees.
     */
    private boolean writeNoteParentCode(JspTag columnTag, PageContext pageContext)
            throws Throwable {
        //  c:out
        OutTag outTag = (OutTag) outTagPool.get(OutTag.class);
        outTag.setPageContext(pageContext);
        outTag.setParent((Tag) columnTag);
        outTag.setValue("${rows.PARENT_CODE}");
        outTag.doStartTag();
        if (outTag.doEndTag() == Tag.SKIP_PAGE) {
            outTagPool.reuse(outTag);
            return true;
        }
        outTagPool.reuse(outTag);
        return false;
    }

    /**
     * Renders the "Comment Summary" cell, 200 wide, with Sproperty set to COMMENT_DESC. It holds a
     * plus image, the summary text and an empty hidden div. The image id img_<id> and the div id
     * <id> must match the names fetchcomment builds, and the div id must match the id in the AJAX
     * reply, or nothing is toggled or filled.
     */
    private boolean renderCommentColumn(JspTag tableTag, PageContext pageContext) throws Throwable {
        JspWriter out = pageContext.getOut();
        //  table:column
        ColumnTag columnTag = (ColumnTag) summaryColumnTagPool.get(ColumnTag.class);
        columnTag.setPageContext(pageContext);
        columnTag.setParent((Tag) tableTag);
        columnTag.setSproperty("COMMENT_DESC");
        columnTag.setTitle("Comment Summary");
        columnTag.setWidth("200");
        int evalColumn = columnTag.doStartTag();
        if (evalColumn != Tag.SKIP_BODY) {
            if (evalColumn != Tag.EVAL_BODY_INCLUDE) {
                out = pageContext.pushBody();
                columnTag.setBodyContent((BodyContent) out);
                columnTag.doInitBody();
            }
            do {
                out.write("\n\t\t        <img id=\"img_");
                // Writes COMMENT_ID into the image's id after the "img_" prefix already written.
                if (writeImageCommentId(columnTag, pageContext))
                    return true;
                out.write("\" border=\"0\" src=\"images/plus.gif\" align=\"absmiddle\" onclick=\"javascript:fetchcomment('");
                // Writes COMMENT_ID as the argument fetchcomment receives when the image is
                // clicked.
                if (writeToggleCommentId(columnTag, pageContext))
                    return true;
                out.write("');\">\n\t\t\t\t");
                // Writes COMMENT_DESC as element text, escaped by c:out's default, without jsArg
                // because it is not inside a script argument.
                if (writeSummaryCommentDesc(columnTag, pageContext))
                    return true;
                out.write("<br><br>\n\t\t        <div id=\"");
                // Writes COMMENT_ID as the id of the hidden div that handleHttpResponse fills with
                // the fetched comments.
                if (writeDivCommentId(columnTag, pageContext))
                    return true;
                out.write("\" style=\"display:none;width:200px;\">\n\t\t        </div>\n\t\t        ");
                int evalDoAfterBody = columnTag.doAfterBody();
                if (evalDoAfterBody != BodyTag.EVAL_BODY_AGAIN)
                    break;
            } while (true);
            if (evalColumn != Tag.EVAL_BODY_INCLUDE)
                out = pageContext.popBody();
        }
        if (columnTag.doEndTag() == Tag.SKIP_PAGE) {
            summaryColumnTagPool.reuse(columnTag);
            return true;
        }
        summaryColumnTagPool.reuse(columnTag);
        return false;
    }

    /**
     * Writes COMMENT_ID for the image id in the summary cell.
     */
    private boolean writeImageCommentId(JspTag columnTag, PageContext pageContext)
            throws Throwable {
        //  c:out
        OutTag outTag = (OutTag) outTagPool.get(OutTag.class);
        outTag.setPageContext(pageContext);
        outTag.setParent((Tag) columnTag);
        outTag.setValue("${rows.COMMENT_ID}");
        outTag.doStartTag();
        if (outTag.doEndTag() == Tag.SKIP_PAGE) {
            outTagPool.reuse(outTag);
            return true;
        }
        outTagPool.reuse(outTag);
        return false;
    }

    /**
     * Writes COMMENT_ID as the argument of the image's fetchcomment call.
     */
    private boolean writeToggleCommentId(JspTag columnTag, PageContext pageContext)
            throws Throwable {
        //  c:out
        OutTag outTag = (OutTag) outTagPool.get(OutTag.class);
        outTag.setPageContext(pageContext);
        outTag.setParent((Tag) columnTag);
        outTag.setValue("${rows.COMMENT_ID}");
        outTag.doStartTag();
        if (outTag.doEndTag() == Tag.SKIP_PAGE) {
            outTagPool.reuse(outTag);
            return true;
        }
        outTagPool.reuse(outTag);
        return false;
    }

    /**
     * Writes COMMENT_DESC as the visible summary text in the summary cell.
     */
    private boolean writeSummaryCommentDesc(JspTag columnTag, PageContext pageContext)
            throws Throwable {
        //  c:out
        OutTag outTag = (OutTag) outTagPool.get(OutTag.class);
        outTag.setPageContext(pageContext);
        outTag.setParent((Tag) columnTag);
        outTag.setValue("${rows.COMMENT_DESC}");
        outTag.doStartTag();
        if (outTag.doEndTag() == Tag.SKIP_PAGE) {
            outTagPool.reuse(outTag);
            return true;
        }
        outTagPool.reuse(outTag);
        return false;
    }

    /**
     * Writes COMMENT_ID as the id of the hidden div in the summary cell.
     */
    private boolean writeDivCommentId(JspTag columnTag, PageContext pageContext)
            throws Throwable {
        //  c:out
        OutTag outTag = (OutTag) outTagPool.get(OutTag.class);
        outTag.setPageContext(pageContext);
        outTag.setParent((Tag) columnTag);
        outTag.setValue("${rows.COMMENT_ID}");
        outTag.doStartTag();
        if (outTag.doEndTag() == Tag.SKIP_PAGE) {
            outTagPool.reuse(outTag);
            return true;
        }
        outTagPool.reuse(outTag);
        return false;
    }
}
