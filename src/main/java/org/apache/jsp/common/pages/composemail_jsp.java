/*
 * Renders the compose-email page: a block of browser script, a pop-up import form that posts into
 * a hidden frame, and the main multipart mail form whose fields are filled from form-bean
 * properties through tag handlers. Request attributes and parameters set before this page runs
 * choose which script is written: a saved-mail flag, a status line, earlier attachments, an
 * imported-address marker, and a mailid parameter that turns the form into a read-only view with a
 * Forward button. Tag handlers come from five pools that are created in _jspInit, shared by all
 * requests and released in _jspDestroy. Each handler is returned with reuse whether its tag ends
 * normally or asks to skip the page. The private helpers each render one field and return true on
 * a skip, and _jspService then returns at once.
 */
package org.apache.jsp.common.pages;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.jsp.JspFactory;
import javax.servlet.jsp.JspWriter;
import javax.servlet.jsp.PageContext;
import javax.servlet.jsp.SkipPageException;
import javax.servlet.jsp.tagext.BodyContent;
import javax.servlet.jsp.tagext.Tag;

import net.fckeditor.tags.EditorTag;

import org.apache.jasper.runtime.HttpJspBase;
import org.apache.jasper.runtime.JspSourceDependent;
import org.apache.jasper.runtime.TagHandlerPool;
import org.apache.struts.taglib.html.FormTag;
import org.apache.struts.taglib.html.RewriteTag;
import org.apache.taglibs.standard.tag.el.core.OutTag;

public final class composemail_jsp extends HttpJspBase implements JspSourceDependent{

	/**
	 * Each pool serves one tag with one fixed set of attributes; this c:out pool backs the
	 * context-path output and four bean-field outputs, while the escapeXml variant below is kept
	 * apart because its handlers also carry that attribute.
	 */
	private TagHandlerPool _jspx_tagPool_c_out_value;
	private TagHandlerPool _jspx_tagPool_html_rewrite_page_nobody;
	private TagHandlerPool _jspx_tagPool_s_form_styleId_onsubmit_method_enctype_action;
	private TagHandlerPool _jspx_tagPool_FCK_editor_width_value_instanceName_height;
	private TagHandlerPool _jspx_tagPool_c_out_value_escapeXml_nobody;

	/**
	 * A null result reports that this page names no other source files it depends on.
	 */
	public final Object getDependants() {
		return null;
	}

	/**
	 * Must run before any request is served; _jspService and the helpers call get on these fields
	 * without a null check.
	 */
	public final void _jspInit() {
		_jspx_tagPool_c_out_value = TagHandlerPool.getTagHandlerPool(getServletConfig());
		_jspx_tagPool_html_rewrite_page_nobody = TagHandlerPool.getTagHandlerPool(getServletConfig());
		_jspx_tagPool_s_form_styleId_onsubmit_method_enctype_action = TagHandlerPool.getTagHandlerPool(getServletConfig());
		_jspx_tagPool_FCK_editor_width_value_instanceName_height = TagHandlerPool.getTagHandlerPool(getServletConfig());
		_jspx_tagPool_c_out_value_escapeXml_nobody = TagHandlerPool.getTagHandlerPool(getServletConfig());
	}

	/**
	 * After this the pools hold no handlers, so no request may run against them afterwards.
	 */
	public final void _jspDestroy() {
		_jspx_tagPool_c_out_value.release();
		_jspx_tagPool_html_rewrite_page_nobody.release();
		_jspx_tagPool_s_form_styleId_onsubmit_method_enctype_action.release();
		_jspx_tagPool_FCK_editor_width_value_instanceName_height.release();
		_jspx_tagPool_c_out_value_escapeXml_nobody.release();
	}

	/**
	 * Writes the page top to bottom in one pass; every branch depends only on request attributes
	 * and parameters, and the form's field values come from the bean named composeMailForm through
	 * the helper methods.
	 */
	public final void _jspService(HttpServletRequest request, HttpServletResponse response)
		throws IOException, ServletException {

		JspFactory _jspxFactory = null;
		PageContext pageContext = null;
		JspWriter out = null;
		JspWriter _jspx_out = null;


		try {
			_jspxFactory = JspFactory.getDefaultFactory();
			response.setContentType("text/html");
			// No error page is given, a session is required, output is buffered in 8192 bytes and
			// flushed automatically; while the first 8192 bytes are still unflushed, the catch
			// block can still discard them.
			pageContext = _jspxFactory.getPageContext(this, request, response,
			null, true, 8192, true);
			// The results of these three calls are discarded; nothing below reads them.
			pageContext.getServletContext();
			pageContext.getServletConfig();
			pageContext.getSession();
			out = pageContext.getOut();
			// Keeps the top-level writer so the catch block can clear the buffer of this page
			// itself.
			_jspx_out = out;

			// The calendar scripts must load before the Calendar.setup call inside the form, and
			// the $ function used by closeImportAddr and the import callback comes from the
			// prototype script loaded here.
			out.write("\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n<script language=\"JavaScript1.2\" src=\"js/calendar.js\"></script>\n<script language=\"JavaScript1.2\" src=\"js/calendar-en.js\"></script>\n<script language=\"JavaScript1.2\" src=\"js/calendar-setup.js\"></script>\n<script language=\"JavaScript1.2\" src=\"common_web/js/prototype.js\"></script>\n<script language=\"JavaScript1.2\" src=\"js/popup.js\"></script>\n<script language=\"JavaScript1.2\" src=\"common_web/js/common_util.js\"></script>\n\n");
			out.write("\n\n<script>\nvar isSavedMail = false;\n");

	// Only the presence of the savedmail attribute is tested; its value is never read.
	if(request.getAttribute("savedmail")!= null) {
	
	
			out.write("\n\tisSavedMail = true;\n");

	 }
	
			out.write("\n\n\nfunction validateEmail(str) {\n    var re=new RegExp( /^\\w+((-\\w+)|(\\.\\w+))*\\@[A-Za-z0-9]+((\\.|-)[A-Za-z0-9]+)*\\.[A-Za-z0-9]+$/ );\n    return re.test(str);  \n}\n\n\nfunction arrangeEmailids(obj) {\n\n\tvar emailids = obj.value.split(',');\n\tvar str = \"\";\n\t\n\tif(obj.value=='') {\n\t alert(\"invalid email id\");\n\t return false;\n\t}\n\t\n\tfor(var k =0;k<emailids.length; k++) {\n\n\t  var tmp = trim(emailids[k]);\n\t  if(tmp!=''){\n\t\t  if(validateEmail(tmp)==false) {\n\t\t        \n\t\t        alert ( \"Invalid email address\" );\n\t\t\t    return false;\n\t\t\t    \n\t\t  } else {\n\t\t  \n\t\t     if(str==\"\")  str = tmp;\n\t\t     else  str = str + \",\" + tmp; \n\t\t     \n\t\t  }\n\t  }\n\n\t}\n\t\n\t //alert(str);\n\t \n\t obj.value = str;\n\t return true;\n\t \n}\n\n\n\tvar nMaxRows = 5;\n\tvar nRowCount = 0;\n\tvar nRowIndex = 0;\n\tvar filePath = ''; \n\tfunction importAddrPopup()\t{\n\t\tshowMessager(\"sf_user_messager\");\n\t}\n\tfunction duplicateCheck()\t{\n\t\tvar arr = document.getElementById('inputTable').getElementsByTagName('input');\n\t\t//alert(\"duplicateCheck()\");\n\t\tfor(i=0;i<arr.length;i++)\t{\n\t\t\tfor(j=(i+1);j<arr.length;j++)\t{\n");
			// saveMail marks the action Save and records the kept saved attachments before
			// submitting. sendMail tests its cases in order and stops at the first failure: a
			// missing From, the "(Not Configured)" From text, a bad To list, a missing subject,
			// then duplicate file names.
			out.write("\t\t\t\tvar file1 =  document.getElementById(arr[i].id).value;\n\t\t\t\tfile1 = file1.replace(/\\\\/g,'/');\n\t\t\t\tfile1 = file1.substring(file1.lastIndexOf('/')+1);\n\t\t\t\t\n\t\t\t\tvar file2 =  document.getElementById(arr[j].id).value;\n\t\t\t\tfile2 = file2.replace(/\\\\/g,'/');\n\t\t\t\tfile2 = file2.substring(file2.lastIndexOf('/')+1);\n\t\t\t\t\n\t\t\t\t//alert(\"File name : \" + file1 +\" \" + file2);\n\t\t\t\tif(file1 != '' && file2!='' && file1 == file2)\t{\n\t\t\t\t\treturn true;\n\t\t\t\t}\n\t\t\t}\n\t\t}\n\t\treturn false;\n\t}\n\tfunction saveMail()\t{\n\t\tif(duplicateCheck() == true)\t{\n\t\t\talert(\"Please avoid duplicate file names in attachment\");\n\t\t} else {\n\t\t\tdocument.getElementById(\"sendhidden\").value = 'Save';\n\t\t\tdocument.getElementById(\"checksave\").value = checkSavedMail();\n\t\t\t submitAction();\n\t\t}\n\t}\n\t\n\tfunction sendMail()\t{\n\t\tvar toval = document.getElementById(\"importlisttd\").style.display;\n\t\tvar toidObj = document.getElementById(\"toid\");\n\t\tif(document.getElementById(\"fromid\").value == \"\")\t{\n\t\t\talert(\"From address is required\");\n\t\t\tdocument.getElementById(\"fromid\").focus();\n");
			// The typed To list is checked only while the imported-address row is hidden; once an
			// import is shown, the To field is not validated. An empty schedule time sends at once
			// with action send, and the mail id is cleared so the send is treated as a new mail.
			out.write("\t\t}else if(document.getElementById(\"fromid\").value == \"(Not Configured)\")\t{\n\t\t\talert(\"From address is not Configured, To configure goto Admin -> Main Configuration\");\n\t\t\tdocument.getElementById(\"fromid\").focus();\n\t\t//} else if(toidObj.value == \"\" && toval == 'none')\t{\n\t\t//\talert(\"To address is required\");\n\t\t//\tdocument.getElementById(\"toid\").focus();\n\t\t} else if(toval == 'none' && arrangeEmailids(toidObj)==false )\t{\n\t\t\t//alert(\"Invalid email address\");\n\t\t\t//if(arrangeEmailids(document.getElementById(\"toid\")))\n\t\t\tdocument.getElementById(\"toid\").focus();\n\t\t} else if(document.getElementById(\"subject\").value == \"\")\t{\n\t\t\talert(\"Subject is required\");\n\t\t\tdocument.getElementById(\"subject\").focus();\n\t\t} else if(duplicateCheck() == true)\t{\n\t\t\talert(\"Please avoid duplicate file names in attachment\");\n\t\t} else if(document.getElementById(\"scheduletime\").value == '')\t{\n\t\t\tdocument.getElementById(\"mailid\").value = '';\n\t\t\tdocument.getElementById(\"sendhidden\").value = 'send';\n\t\t\tsubmitAction();\n\t\t} else {\n\t\t\tdocument.getElementById(\"mailid\").value = '';\n");
			// The schedule text is split on every non-digit into day, month, year, hour, minute
			// and second, which matches the calendar format set in the form; the month is reduced
			// by one because script months count from zero, and a time not later than now is
			// rejected. saveAsMail sets saveasflag to Y only when no import file path is held or
			// it was marked removed. forwardMail clears the action and sets forwardflag to 1.
			out.write("\t\t\tdocument.getElementById(\"sendhidden\").value = 'Schedule';\n\t\t\tvar schTime = document.getElementById(\"scheduletime\").value.split(/\\D/);\n\t\t\tvar schDate = new Date(schTime[2], schTime[1] - 1, schTime[0], schTime[3], schTime[4], schTime[5]);\n\t\t\t\n//\t\t\talert(schDate + \"<- & ->\" +Date.parse(new Date()));\n\t\t\tif(schDate <= Date.parse(new Date()))\t{\n\t\t\t\talert(\"Scheduled time should be greater than the current time\");\n\t\t\t} else {\n\t\t\t\tsubmitAction();\n\t\t\t}\n\t\t}\n\t}\n\t\n\tfunction saveAsMail()\t{\n\t\tif(duplicateCheck() == true)\t{\n\t\t\talert(\"Please avoid duplicate file names in attachment\");\n\t\t} else {\t\t\t\n\t\t\tdocument.getElementById(\"sendhidden\").value = 'Save';\n\t\t\tif(document.getElementById(\"importfilepath\").value == '' || document.getElementById(\"importfilepath\").value == 'removed')\t{\n\t\t\t\tdocument.getElementById(\"saveasflag\").value = 'Y';\n\t\t\t}\n//\t\t\talert(\"Mail ID : \"+document.getElementById(\"mailid\").value);\n\t\t\tsubmitAction();\n\t\t}\t\n\t}\n\n\tfunction forwardMail()\t{\n\t\tdocument.getElementById(\"sendhidden\").value = '';\n\t\tdocument.getElementById(\"forwardflag\").value = '1';\n\t\tsubmitAction();\n\t}\n\t\n\tfunction submitAction()\t{\n/*\t\ttry\t{\n\t\t\tvar obj = document.getElementById(\"addrList\");\n");
			// submitAction refreshes checksave, drops the form's onsubmit handler (the form tag
			// sets it to return false) and submits. checkSavedMail joins, each followed by a bar,
			// the name of every link in the attachment table not coloured red; the red links are
			// the remove buttons, so two saved files p/a.pdf and p/b.doc give "p/a.pdf|p/b.doc|".
			// addAttachmentRow keeps nRowCount as the live row count, capped at nMaxRows, and
			// nRowIndex as an ever-growing id source: add three rows, remove the second and add
			// again, and the count is 3 while the new row gets id tRow4, so ids never repeat.
			out.write("\t\t\tfor(var j=0;j<obj.length;j++) {\n\t\t\t\tobj.options[j].selected = 'true';\n\t\t\t}\n\t\t} catch(e)\t{}*/\n\t\tdocument.getElementById(\"checksave\").value = checkSavedMail();\n\t\tdocument.getElementById(\"mailform\").onsubmit='';\n//               alert( document.getElementById(\"mailform\").action );\n\t\tdocument.getElementById(\"mailform\").submit();\n\t}\n\t\n\tfunction checkSavedMail()\t{\n\t\tvar arr = document.getElementById('inputTable').getElementsByTagName('a');\n\t\tvar result = '';\n\t\tfor(i=0;i<arr.length;i++)\t{\n\t\t\tif(arr[i].style.color != 'red')\t{\n\t\t\t\tresult = result + arr[i].name + \"|\";\n\t\t\t}\n\t\t}\n\t\treturn result;\n\t}\n\t\n\tfunction addAttachmentRow(value,filename)\t\t{\n\t\tif(nRowCount<nMaxRows)\t{\n\t\t\tnRowCount ++;\n\t\t\tnRowIndex ++;\n\t\t\tvar tBody = document.getElementById('inputTable').getElementsByTagName('tbody')[0];\n\t\t\ttry\t{\n\t\t\t\tvar child = document.getElementById('temp');\n\t\t\t\ttBody.removeChild(child);\n\t\t\t} catch(err) {\n\t\t\t}\n\t\t\t\n\t\t\tvar tRow = document.createElement('tr');\n\t\t\ttRow.id = 'tRow' + nRowIndex;\n\t\t\tvar tData = document.createElement('td');\n");
			// An empty value makes a file input named attachments[n] for a new upload; otherwise
			// the row shows a link whose name and href are the stored path and whose text is the
			// short file name, and that name is what checkSavedMail reports.
			out.write("\t\t\tif(value == '')\t{\n\t\t\t\tvar fileAttachment = document.createElement('input');\n\t\t\t\tfileAttachment.type = 'file';\n\t\t\t\tfileAttachment.size = '70'\n\t\t\t\tfileAttachment.name = 'attachments['+nRowIndex+']';\n\t\t\t\tfileAttachment.id = 'attachments' + nRowIndex;\n\t\t\t\tfileAttachment.className = 'formStylebutton';\n\t\t\t\ttData.appendChild(fileAttachment);\n\t\t\t} else {\n\t\t\t\tvar linkAttach = document.createElement('a');\n\t\t\t\tlinkAttach.name = value;\n\t\t\t\tlinkAttach.id = 'linkAttach' + nRowIndex;\n\t\t\t\tlinkAttach.href = value ;\n\n\t\t\t\tlinkAttach.appendChild(document.createTextNode(filename));\n\t\t\t\ttData.appendChild(linkAttach);\n\t\t\t}\n\t\t\t\n\t\t\ttData.appendChild(document.createTextNode(\"   \"));\n\t\t\t\n\t\t\tvar btnRemove = document.createElement('a');\n\t\t\tbtnRemove.name = 'linkRemove' + nRowIndex;\n\t\t\tbtnRemove.id = 'linkRemove' + nRowIndex;\n\t\t\tbtnRemove.style.color = 'red';\n\t\t\tbtnRemove.style.textDecoration='none';\n\t\t\t\n\t\t\tbtnRemove.onmouseover = function(){\n\t\t\t\tbtnRemove.style.textDecoration='underline';\n\t\t\t}\n\t\t\t\n\t\t\tbtnRemove.onmouseout = function() {\n");
			// The red colour set on the remove button is what excludes it from checkSavedMail.
			// removeAttachmentRow lowers the count only when the removal succeeds, and when no row
			// is left it adds an empty file row, so the table never ends up empty.
			out.write("\t\t\t\tbtnRemove.style.textDecoration='none';\n\t\t\t}\n\t\t\tbtnRemove.style.fontWeight = 'bolder';\n\t\t\tbtnRemove.appendChild(document.createTextNode('[X]'));\n\t\t\t\n\t\t\tbtnRemove.href ='javascript:void(0);';\n\t\t\tbtnRemove.title = 'Remove attachment';\n\t\t\tbtnRemove.onclick = function(){\n\t\t\t\tremoveAttachmentRow(tRow.id);\n\t\t\t}\n\t\t\ttData.appendChild(btnRemove);\n\t\t\t\n\t\t\ttRow.appendChild(tData);\n\t\t\t\n\t\t\ttBody.appendChild(tRow);\n\t\t} else {\n\t\t\talert(\"Maximum five attachments can be uploaded\");\n\t\t}\n\t}\n\t\n\tfunction removeAttachmentRow(tRowId)\t{\n\t\tvar tBody = document.getElementById('inputTable').getElementsByTagName('tbody')[0];\n\t\ttry\t{\n\t\t\tvar child = document.getElementById(tRowId);\n\t\t\ttBody.removeChild(child);\n\t\t\tnRowCount--;\n\t\t} catch(err) {\n\t\t}\n\t\tif(nRowCount<1)\t\t{\n\t\t\taddAttachmentRow('','');\n\t\t}\n\t\t/*else {\n\t\t\tvar tBody = document.getElementById('inputTable').getElementsByTagName('tbody')[0];\n\t\t\ttry\t{\n\t\t\t\tdocument.getElementById(tRowId).value = '';\n\t\t\t} catch(err) {\n\t\t\t}\t\t\n\t\t}*/\n\t}\n\t\n\tfunction displayFileSize(file)\t{\n//\t\talert('Size of the image : '+file.filesize);\n");
			// closeImportAddr copies the server file path kept by the import callback into the
			// hidden importfilepath field and records the database checkbox as Y or N in importdb.
			// viewSetting shows the schedule panel and jumps to its Setting anchor. clearSetting
			// empties the schedule time and re-enables the import controls.
			out.write("\t}\n\tfunction closeImportAddr() {\n\t\tif(filePath != '')\t{\n\t\t\t$('importfilepath').value = filePath;\n\t\t}\n\t\t\n\t\tvar check = $(\"impcheck\");\n\t\t\n\t\tif(check.checked == true)\t{\n\t\t\t$(\"importdb\").value = \"Y\"; \n\t\t} else {\n\t\t\t$(\"importdb\").value = \"N\";\n\t\t}\n\t  $('sf_import_address').style.display='none';\n\t  $('sf_import_address_frame').style.display='none';\n\t}\n\t\n\tfunction openImportAddr() {\n\t  $('sf_import_address').style.display='';\n\t  $('sf_import_address_frame').style.display='';\n\t}\n\t\n\tfunction viewSetting(flag)\t{\n\t\tif(flag == true)\t{\n\t\t\tdocument.getElementById(\"mailsetting\").style.display = '';\n\t\t\tdocument.location.href = \"#Setting\"; \n\t\t} else {\n\t\t\tdocument.getElementById(\"mailsetting\").style.display = 'none';\n\t\t}\n\t}\n\t\n\tfunction clearSetting()\t{\n\t\tdocument.getElementById(\"scheduletime\").value = '';\n\t\tdocument.getElementById(\"fileimptdb\").disabled = false;\n\t\tdocument.getElementById(\"impcheck\").disabled = false;\n\t\tdocument.getElementById(\"newscheck\").disabled = false;\n\t\tdocument.getElementById(\"btnimptfile\").disabled = false;\n");
			out.write("\t}\n\t\n\t\n</script>\n");

	if(request.getAttribute("mailStatus")!=null)
	
	{

		// The attribute is compared with the strings "1" and "2"; any other value, including a
		// non-string such as the number 1, falls through to the send-failure text.
		if(request.getAttribute("mailStatus").equals("1"))
	{
		
			
			out.write("\n\t\tProcess completed successfully...\n");

	}
	else if(request.getAttribute("mailStatus").equals("2"))
	{
		
			
			out.write("\n\t\tFailed to save mail...\n");

	}
	else
	{
		
			
			out.write("\n\t\tFailed to send mail...\n");

	}


	}

			out.write("\n\n");

// Only presence counts, so an empty success parameter still writes the hidden message block and
// the call that shows it.
if(request.getParameter("success") != null) {

			out.write("\n<div id=\"sf_user_messager_data\"  style=\"display:none;\">\n<table border=\"0\" class=\"errorMessage\" style=\"text-align:center;\" cellpadding=\"0\" cellspacing=\"0\" width=\"100%\">\n        <tr>\n            <td>Process completed successfully</td>\n        </tr>\n</table>\n</div>\n<script>\n showMessager('sf_user_messager'); \n</script>\n");

}

			out.write("\n\n<!-- ");
			//  c:out
			OutTag _jspx_th_c_out_0 = (OutTag) _jspx_tagPool_c_out_value.get(OutTag.class);
			_jspx_th_c_out_0.setPageContext(pageContext);
			// A null parent marks this as a top-level tag, outside the form.
			_jspx_th_c_out_0.setParent(null);
			_jspx_th_c_out_0.setValue("${pageContext.request.contextPath}");
			_jspx_th_c_out_0.doStartTag();
			// On SKIP_PAGE the handler is returned to its pool before the early return; the
			// finally block still releases the page context.
			if (_jspx_th_c_out_0.doEndTag() == Tag.SKIP_PAGE) {
				_jspx_tagPool_c_out_value.reuse(_jspx_th_c_out_0);
				return;
			}
			_jspx_tagPool_c_out_value.reuse(_jspx_th_c_out_0);
			// vaidateImport lets the import submit only when the database box is ticked or a file
			// is chosen. The pop-up starts hidden and is shown by openImportAddr.
			out.write(" --> \n\n<script>\nfunction vaidateImport()\t{\n\tif(document.getElementById('impcheck').checked == true || document.getElementById('fileimptdb').value != '')\t{\n\t\treturn true;\n\t} else {\t\t\n\t\talert('Failed  to import');\n\t\treturn false;\n\t}\n}\n</script>\n<div id=\"sf_import_address\"  style=\"display:none;position:absolute;left:300px;top:140px;z-index:5;\">\n<IFRAME  id=\"sf_import_address_frame\"  style=\"z-index:-1; position:absolute;\" width=\"460\" height=\"320\" src=\"#\" frameborder=\"0\">\n</IFRAME>\n<table border=\"0\" cellpadding=\"0\" cellspacing=\"0\" width=\"460px\" height=\"320px\" style=\"background-color: white; border: 1px solid gray;\"  >\n\t\t<tr><td colspan=\"3\" align=\"center\" valign = \"top\">\n\t\t\t<table border=\"0\" cellpadding=\"0\"  cellspacing=\"0\" width=\"100%\" >\n\t\t\t\t<tr>\n\t\t\t\t\t<td class=\"boxCE\" valign=\"top\">Message</td>\n\t\t\t\t</tr>\n\t\t\t</table>\n\t\t</td>\n\t\t</tr>\n\t\t<tr>\n\t\t\n\t\t\t<td valign=\"top\">\n\t\t\t\t<form action=\"");
			//  html:rewrite
			RewriteTag _jspx_th_html_rewrite_0 = (RewriteTag) _jspx_tagPool_html_rewrite_page_nobody.get(RewriteTag.class);
			_jspx_th_html_rewrite_0.setPageContext(pageContext);
			_jspx_th_html_rewrite_0.setParent(null);
			// html:rewrite writes this path into the action attribute, adding the context path and
			// encoding the session into the URL where needed.
			_jspx_th_html_rewrite_0.setPage("/fileimportservlet.view");
			_jspx_th_html_rewrite_0.doStartTag();
			if (_jspx_th_html_rewrite_0.doEndTag() == Tag.SKIP_PAGE) {
				_jspx_tagPool_html_rewrite_page_nobody.reuse(_jspx_th_html_rewrite_0);
				return;
			}
			_jspx_tagPool_html_rewrite_page_nobody.reuse(_jspx_th_html_rewrite_0);
			// AIM.submit points the form at a new hidden frame, so the import reply loads there
			// and the compose page stays in place; startCallback returns true, so the post goes
			// ahead.
			out.write("\"  method=\"post\" \n\t\t\t\t\t onsubmit=\"return AIM.submit(this, {'onStart' : startCallback, 'onComplete' : completeCallback})\"   enctype=\"multipart/form-data\" >\n\t\t\t\t\t<table border=\"0\" cellpadding=\"0\"  cellspacing=\"5\">\n\t\t\t\t\t\t<tr>\n\t\t\t\t\t\t\t<td >Newsletter Ids Only:</td> \n\t\t\t\t\t\t\t<td >\n\t\t\t\t\t\t\t<input type=\"checkbox\" name=\"newscheck\" id=\"newscheck\" />\n\t\t\t\t\t\t\t</td>\n\t\t\t\t\t\t</tr>\t\t\n\t\t\t\t\t\t\n\t\t\t\t\t\t<tr>\n\t\t\t\t\t\t\t<td >Import address from database :</td> \n\t\t\t\t\t\t\t<td >\n\t\t\t\t\t\t\t<input type=\"checkbox\" name=\"impcheck\" id=\"impcheck\" /> \n\t\t\t\t\t\t\t</td>\n\t\t\t\t\t\t</tr>\n\t\t\t\t\t\t\t\t\n\t\t\t\t\t\t<tr>\n\t\t\t\t\t\t\t<td >Import address from file :</td>\n\t\t\t\t\t\t\t<td ><input type=\"file\" size=\"30\" name=\"fileimptdb\" id=\"fileimptdb\" /></td>\n\t\t\t\t\t\t</tr>\n\t\t\t\t\t\t<tr><td colspan=\"2\" align=\"center\">\n\t\t\t\t\t\t\t<input type=\"submit\" class=\"formStylebutton\" name=\"btnimptfile\" id=\"btnimptfile\" value=\"Import\" onclick=\"return vaidateImport()\"/>\n\t\t\t\t\t\t\t<input type=\"reset\" class=\"formStylebutton\" name=\"clearfile\" id=\"clearfile\" value=\"Delete\" onclick=\"clearData()\"/>\n\t\t\t\t\t\t\t<input  type=\"button\" name=\"ok\" class=\"formStylebutton\" id=\"ok\" value=\"Close\" onclick=\"closeImportAddr()\">\n");
			out.write("\t\t\t\t\t\t</td></tr>\n\t\t\t\t\t</table>\n\t\t\t\t</form>\n\t\t\t</td>\n\t\t</tr>\n\t\t<tr><td><div id=\"dbresdisplay\"> </div></td></tr>\n\t\t<tr><td><div id=\"display\"> </div></td></tr>\n</table>\n</div> \n\n\n");
			//  s:form
			FormTag _jspx_th_s_form_0 = (FormTag) _jspx_tagPool_s_form_styleId_onsubmit_method_enctype_action.get(FormTag.class);
			_jspx_th_s_form_0.setPageContext(pageContext);
			_jspx_th_s_form_0.setParent(null);
			_jspx_th_s_form_0.setAction("composemail");
			// The styleId becomes the element id mailform that the page script uses to find and
			// submit the form.
			_jspx_th_s_form_0.setStyleId("mailform");
			// Returning false blocks native submits such as pressing Enter, so the form is only
			// sent through submitAction.
			_jspx_th_s_form_0.setOnsubmit("return false;");
			_jspx_th_s_form_0.setMethod("post");
			// Multipart encoding is needed because the attachment rows add file inputs to this
			// form.
			_jspx_th_s_form_0.setEnctype("multipart/form-data");
			int _jspx_eval_s_form_0 = _jspx_th_s_form_0.doStartTag();
			// The body is written only when the form tag does not return SKIP_BODY, and the loop
			// repeats only while doAfterBody asks for EVAL_BODY_AGAIN.
			if (_jspx_eval_s_form_0 != Tag.SKIP_BODY) {
				do {
					out.write("\n\t<br/>\n\t<table border =\"0\" cellspacing=\"0\" cellpadding=\"0\" style=\"border: 1px solid gray\" width=\"750\" height=\"500\" align=\"center\">\t\n \t\t<tr>\n\t\t\t<td>\n\t\t\t\t<table border=\"0\" width=\"100%\" cellspacing=\"0\" cellpadding=\"2\">\n\t\t\t\t\t<tr>\n\t\t\t\t\t\t<td class=\"boxCE\" colspan=\"3\">Compose Email</td>\n\t\t\t\t\t</tr>\n\t\t\t\t\t<tr>\n\t\t\t\t\t\t<td width=\"40\">From:</td>\n\t\t\t\t\t\t<td><input type=\"text\" class=\"inputstyle\" readonly=\"readonly\" id=\"fromid\" name=\"fromid\" value=\"");
					// A missing fromAddr attribute is printed as the text null.
					out.print(request.getAttribute("fromAddr"));
					out.write("\" size=\"115\"/></td>\n\t\t\t\t\t\t<td> </td>\t\t\t\t\t\t\n\t\t\t\t\t</tr>\n\t\t\t\t\t<tr>\n\t\t\t\t\t\t<td>To:</td>\n\t\t\t\t\t\t<td id=\"tdtoaddr\"><input type=\"text\" class=\"inputstyle\" value=\"");
					// Each field helper returns true only when its tag asked to skip the page; the
					// service method then returns at once.
					if (_jspx_meth_c_out_1((javax.servlet.jsp.tagext.JspTag) _jspx_th_s_form_0, pageContext))
						return;
					// The Imported row starts hidden; its display value is what sendMail reads to
					// decide whether the typed To list is validated.
					out.write("\" id=\"toid\" name=\"toid\"  size=\"115\"/></td>\n\t\t\t\t\t\t<td id=\"tdtoimpaddr\"><a href=\"javascript:void(0);\" onclick=\"openImportAddr()\">Import</a>\n\t\t\t\t\t\t </td>\n\t\t\t\t\t</tr>\n\t\n\t\t\t\t\t<tr id=\"importlisttd\" style=\"display:none;\">\n\t\t\t\t\t<td>Imported:</td>\n\t\t\t\t\t<td>\n\t\t\t\t\t\t<span id=\"importList\"></span>\n\t\t\t\t\t\t<a style = \"text-decoration: none; color:red; font-weight: bold;\" href=\"javascript:void(0);\" onmouseover=\"javascript: this.style.textDecoration='underline'\" onmouseout=\"javascript:this.style.textDecoration='none'\"  onclick=\"impRemove()\" title = 'Remove imported address';>[X]</a>\t\t\t\t\t\t\n\t\t\t\t\t</td>\n\t\t\t\t\t</tr>\n\t\t\t\t\t\n<!--\t\t\t\t\n\t\t\t\t<tr>\n\t\t\t\t\t\t<td> </td>\n\t\t\t\t\t\t<td> <div id=\"importList\" > </div></td>\n\t\t\t\t\t</tr>\n\t\t\t\t\t\n<tr>\n\t\t\t\t\t\t<td>Cc : </td>\n\t\t\t\t\t\t<td><input type=\"text\" class=\"inputstyle\" id=\"ccid\" name=\"ccid\"  size=\"120\"/></td>\n\t\t\t\t\t\t<td><a href=\"\"><img src=\"../images/usernote.gif\" width=\"16\" height=\"16\" border=\"0\" alt=\"Import address\"></a>\n\t\t\t\t\t\t </td>\n\t\t\t\t\t</tr>\n\t\t\t\t\t<tr>\n\t\t\t\t\t\t<td>Bcc : </td>\n\t\t\t\t\t\t<td><input type=\"text\" class=\"inputstyle\" id=\"bccid\" name=\"bccid\"  size=\"120\"/></td>\n");
					out.write("\t\t\t\t\t\t<td><a href=\"\"><img src=\"../images/usernote.gif\" width=\"16\" height=\"16\" border=\"0\" alt=\"Import address\"></a>\n\t\t\t\t\t\t </td>\t\t\t\t\t\t\n\t\t\t\t\t</tr>\n-->\t\t\t\t\t\n\t\t\t\t\t<tr>\n\t\t\t\t\t\t<td>Subject:</td>\n\t\t\t\t\t\t<td><input type=\"text\" class=\"inputstyle\" value=\"");
					if (_jspx_meth_c_out_2((javax.servlet.jsp.tagext.JspTag) _jspx_th_s_form_0, pageContext))
						return;
					// The attachment table starts with an empty tbody; the addAttachmentRow calls
					// written after the form fill it.
					out.write("\" id=\"subject\" name=\"subject\"  size=\"115\"/></td>\n\t\t\t\t\t</tr>\n\t\t\t\t\t<tr id=\"trattachmentdet\">\n\t\t\t\t\t\t<td>Attachments:</td>\n\t\t\t\t\t\t<td>\n\t\t\t\t\t\t\t<table border=\"0\" cellspacing=\"0\" cellpadding=\"0\" id=\"inputTable\">\n\t\t\t\t\t\t\t\t<tbody></tbody>\n\t\t\t\t\t\t\t</table>\t\t\t\t\t\t\t\n\t\t\t\t\t\t</td>\n\t\t\t\t\t</tr>\n\t\t\t\t\t<tr id=\"attachmorefiles\">\n\t\t\t\t\t<td> </td>\n\t\t\t\t\t<td >\n\t\t\t\t\t\t\t<a href=\"javascript:void(0);\" onclick=\"addAttachmentRow('','')\">Add more files</a>\n\t\t\t\t\t\t</td>\n\t\t\t\t\t</tr>\n\t\t\t\t\t<tr>\n\t\t\t\t\t\t<td colspan =\"3\">\n\t\t\t\t\t\t\t");
					if (_jspx_meth_FCK_editor_0((javax.servlet.jsp.tagext.JspTag) _jspx_th_s_form_0, pageContext))
						return;
					// The calendar input format day/month/year hour:minute:00 is what sendMail's
					// split-and-parse expects.
					out.write("\n\t\t\t\t\t\t</td>\n\t\t\t\t\t</tr>\n\t\t\t\t\t<tr id=\"trscheduleddetails\">\n\t\t\t\t\t\n\t\t\t\t\t\t<td colspan=\"3\">\n\t\t\t\t\t\t\t<div  id=\"mailsetting\" style=\"display:none;border: 1px solid gray\">\n\t\t\t\t\t\t\t<table border=\"0\" width=\"100%\" cellspacing=\"0\" cellpadding=\"2\">\t\t\t\t\t\t\t\n\t\t\t\t\t\t\t\t<tr>\n\t\t\t\t\t\t\t\t\t<td width=\"30%\">Schedule mail : </td>\n\t\t\t\t\t\t\t\t\t<td>\n\t\t\t\t\t\t\t\t\t<input type=\"text\" value=\"");
					if (_jspx_meth_c_out_3((javax.servlet.jsp.tagext.JspTag) _jspx_th_s_form_0, pageContext))
						return;
					out.write("\" id=\"scheduletime\" name=\"scheduletime\" size=\"32\" class=\"inputstyle\" readonly=\"readonly\" />\n\t\t\t                      \t\t<img src=\"../images/date_time.gif\" title=\"To scheule the mail\" id=\"dateIcon\" class=\"imagecur\" width=16 height=16 border=0 align=\"middle\">\n\t\t\t\t\n\t\t\t\t\t\t\t\t  \t    <script type=\"text/javascript\">\n\t\t\t\t                        Calendar.setup({\n\t\t\t\t                        inputField     :    \"scheduletime\",     // id of the input field\n\t\t\t\t                        ifFormat       :    \"%d/%m/%Y %H:%M:00\",   \n\t\t\t\t                        showsTime      :    true, \n\t\t\t\t                        timeFormat     :    \"24\",  // format of the input field\n\t\t\t\t                        button         :    \"dateIcon\",  // trigger for the calendar (button ID)\n\t\t\t\t                        align          :    \"Bl\",              // alignment (defaults to \"Bl\")\n\t\t\t\t                        singleClick    :    true\n\t\t\t\t                    \t});\n\t\t\t\t\t\t\t\t\t\t</script>\n\t\t\t\t\t\t\t\t\t</td>\n\t\t\t\t\t\t\t\t\t<td align=\"right\">\n\t\t\t\t\t\t\t\t\t\t<a name=\"Setting\">\n");
					// These hidden fields carry the script's state to the server: the import file
					// path, the database import flag, the mail id, save-as, the action name, the
					// saved attachment list and the forward flag.
					out.write("\t\t\t\t\t\t\t\t\t\t\t<input type=\"button\" class=\"formStylebutton\" id =\"clrset\" name=\"clrset\" onclick=\"clearSetting()\" value=\"Clear\"/>\n\t\t\t\t\t\t\t\t\t\t\t<input type=\"button\" class=\"formStylebutton\" name=\"hide\" onclick=\"viewSetting(false)\" value=\"Hide\"/>\n\t\t\t\t\t\t\t\t\t\t</a>\n\t\t\t\t\t\t\t\t\t</td>\n\t\t\t\t\t\t\t\t</tr>\n\t\t\t\t\t\t\t</table>\n\t\t\t\t\t\t</div>\n\t\t\t\t\t\t</td>\t\t\n\t\t\t\t\t</tr>\n\t\t\t\t\t<tr id=\"trscheduledview\" style=\"display:none\">\n\t\t\t\t\t\t<td id=\"tdscheduledview\" colspan =\"3\">\n\t\t\t\t\t\t</td>\n\t\t\t\t\t</tr>\n\t\t\t\t\t<tr id=\"ctrloptions\">\n\t\t\t\t\t\t<td colspan =\"3\">\n\t\t\t\t\t\t\t<input type=\"hidden\" id=\"importfilepath\" name=\"importfilepath\" value=\"\"/>\n\t\t\t\t\t\t\t<input type=\"hidden\" id=\"importdb\" name=\"importdb\" value=\"N\"/>\n\t\t\t\t\t\t\t<input type=\"hidden\" id=\"mailid\" name=\"mailid\" value=\"");
					if (_jspx_meth_c_out_5((javax.servlet.jsp.tagext.JspTag) _jspx_th_s_form_0, pageContext))
						return;
					// sendhidden defaults to send, and the save buttons start hidden.
					out.write("\" />\n\t\t\t\t\t\t\t\n\t\t\t\t\t\t\t<input type=\"hidden\" id=\"saveasflag\" name=\"saveasflag\" value=\"N\"/>\n\t\t\t\t\t\t\t\n\t\t\t\t\t\t\t<input type=\"hidden\" id=\"sendhidden\" name=\"sendhidden\" value=\"send\"/>\n\t\t\t\t\t\t\t<input type=\"hidden\" id=\"checksave\" name=\"checksave\" value=\"\"/>\n\t\t\t\t\t\t\t<input type=\"hidden\" id=\"forwardflag\" name=\"forwardflag\" value=\"0\"/>\n\t\t\t\t\t\t\t<input type=\"button\" class=\"formStylebutton\" name=\"send\" id=\"sendbtn\" onclick=\"sendMail()\" value=\"Send\"/>\n\t\t\t\t\t\t\t<input type=\"button\" class=\"formStylebutton\" style=\"display:none\" name=\"save\" onclick=\"saveMail()\" value=\"Save to draft\"/>\n\t\t\t\t\t\t\t<input type=\"button\" id=\"saveasbtn\" class=\"formStylebutton\" style=\"display:none\" name=\"saveas\" onclick=\"saveAsMail()\" value=\"Save as\"/>\n\t\t\t\t\t\t\t<input type=\"button\" class=\"formStylebutton\" name=\"settings\" onclick=\"viewSetting(true)\" value=\"Settings\"/>\n\t\t\t\t\t\t</td>\n\t\t\t\t\t</tr>\n\t\t\t\t\t<tr id=\"forwardctrls\" style=\"display:none\">\n\t\t\t\t\t\t<td colspan =\"3\">\n\t\t\t\t\t\t\t<input type=\"button\" class=\"formStylebutton\" name=\"forward\" id=\"forwardbtn\" onclick=\"forwardMail()\" value=\"Forward\"/>\n");
					// This hidden span only holds markup; in view mode its content is copied into
					// the To cell.
					out.write("\t\t\t\t\t\t</td>\n\t\t\t\t\t</tr>\n\n\t\t\t</table>\n\t\t</td>\n\t\t</tr>\n\t</table>\n\t<span id=\"spntoDetails\" style=\"display:none\">\n\t<a title=\"Click to view recipient details\" href=\"javascript:popUp_3('recipientsdetails.do?mailid=");
					// The mailid parameter sits inside a script string inside an href attribute,
					// so it is escaped; a missing parameter makes escapeJs return null, which
					// prints as the text null.
					out.print(escapeJs(request.getParameter("mailid")));
					out.write("',620,400)\">\n\tDetails </a>\n\t</span>\n");
					int evalDoAfterBody = _jspx_th_s_form_0.doAfterBody();
					if (evalDoAfterBody != javax.servlet.jsp.tagext.BodyTag.EVAL_BODY_AGAIN)
						break;
				} while (true);
			}
			if (_jspx_th_s_form_0.doEndTag() == Tag.SKIP_PAGE) {
				_jspx_tagPool_s_form_styleId_onsubmit_method_enctype_action.reuse(_jspx_th_s_form_0);
				return;
			}
			_jspx_tagPool_s_form_styleId_onsubmit_method_enctype_action.reuse(_jspx_th_s_form_0);
			// This script block follows the form, so the elements it looks up already exist when
			// it runs.
			out.write("\n\n<script>\n");
			out.write('\n');

			if(request.getAttribute("attmlist")!= null) {
				ArrayList attachments = (ArrayList)request.getAttribute("attmlist");
			
				Iterator iter = attachments.iterator();
				while(iter.hasNext())	{
					
					String oldFilname = (String)iter.next();
					String filename = oldFilname.replaceAll("\\\\", "/");
					String tempfileName = filename;
					if(filename.lastIndexOf("/")>=0) {
						tempfileName = filename.substring(filename.lastIndexOf("/")+1);
					}
				
			
			
			
			
			
			out.write("\n\t\taddAttachmentRow(\"");
			// Both values are escaped because they land inside double-quoted script strings.
			out.print(escapeJs(filename));
			out.write("\",\"");
			out.print(escapeJs(tempfileName));
			out.write("\");\t\t\n\t");

					}
					
					
			out.write("\n\t");

				// An empty list still gets one blank upload row, just as when no list attribute is
				// set.
				if(attachments.size() <= 0 ) {
			
			
			out.write("\n\t\taddAttachmentRow('','');\n\t");

				}
			
			out.write("\t\n");
} else {
			out.write("\n\taddAttachmentRow('','');\n");
}
			out.write("\t\n\n");

	// Only the presence of importaddresslist is tested; it shows the Imported row holding a hidden
	// addrList field set to true.
	if(request.getAttribute("importaddresslist")!= null) {
	
			out.write("\n\n\t\n\t\n\tvar containerDiv = document.getElementById(\"importList\");\n\tdocument.getElementById(\"importlisttd\").style.display = '';\n\tcontainerDiv.innerHTML = '';\n//\tvar listAddr = document.createElement('select');\n\tvar listAddr = document.createElement('input');\n\tlistAddr.type = 'hidden';\n//\tlistAddr.multiple =true;\n//\tlistAddr.className = \"inputstyle\";\n\tlistAddr.size = '3';\n\tlistAddr.name = 'addrList';\n\tlistAddr.id = 'addrList';\n\tlistAddr.value = 'true';\n\n\t\n\t\n\tcontainerDiv.appendChild(listAddr);\n\tcontainerDiv.appendChild(document.createTextNode(\"Address Imported\"));\n\t\n/*\t\n\t");
	
			out.write("\t\n*/\t\n");
 } 
			out.write("\n\n\n");

	// View mode applies when a mailid parameter is present and forwardflag is absent or "0":
	// add-files and the main buttons are hidden, Forward is shown, the To cell is replaced by the
	// Details link and the subject is made read-only. Remove links 1 to nRowCount are hidden,
	// which covers every row because no row has been removed yet, so the ids run without gaps;
	// with no first saved link the whole attachments row is hidden.
	if(request.getParameter("mailid")!=null && (request.getParameter("forwardflag") == null || request.getParameter("forwardflag").equals("0"))) {

		

			out.write("\n\tdocument.getElementById('attachmorefiles').style.display = 'none';\n\tdocument.getElementById('ctrloptions').style.display = 'none';\n\tdocument.getElementById('forwardctrls').style.display = '';\n//\tdocument.getElementById('tdtoaddr').style.display = 'none';\n\tdocument.getElementById('tdtoaddr').innerHTML = '';\n\tdocument.getElementById('tdtoaddr').innerHTML = document.getElementById('spntoDetails').innerHTML;\n\tdocument.getElementById('tdtoimpaddr').style.display = 'none';\n\tdocument.getElementById('importlisttd').style.display = 'none';\n\t\n\tdocument.getElementById('subject').readOnly = true;\n\n\tif(document.getElementById('linkAttach1') == null)\t{\n\t\tdocument.getElementById('trattachmentdet').style.display = 'none';\n\t} else {\n\t\tfor(i=1;i<=nRowCount;i++)\t{\n\t\t\tdocument.getElementById('linkRemove'+i).style.display = 'none';\n\t\t}\n\t}\n\t\n\tvar schetime = document.getElementById('scheduletime');\n\t\n\tdocument.getElementById('trscheduleddetails').style.display = 'none';\n\t\n\tif(schetime.value != '')\t{\t\t\n\t\tdocument.getElementById('trscheduledview').style.display = '';\n");
			out.write("\t\tdocument.getElementById('tdscheduledview').appendChild(document.createElement('b')).appendChild(document.createTextNode('Scheduled Time : '+schetime.value));\n\t}\n\n");
 } else 	{
			// Outside view mode the schedule field is cleared, so a scheduled time from the bean
			// is shown only when viewing a mail.
			out.write("\n\tdocument.getElementById(\"scheduletime\").value = '';\n");
 }
			// The form action is reset in the browser to composemail.do, replacing what the form
			// tag wrote. impRemove hides the Imported row, marks importfilepath as removed (which
			// saveAsMail checks) and empties addrList if it exists. clearData empties both result
			// areas and then calls impRemove.
			out.write("\n\n\n</script>\n\n\n<script>    \n\ndocument.getElementById(\"mailform\").action='composemail.do';\n  \nfunction impRemove() {\ndocument.getElementById(\"importlisttd\").style.display = 'none';\ndocument.getElementById(\"importfilepath\").value = 'removed';\ntry\t{\n\tdocument.getElementById(\"addrList\").value = '';\n} catch(err)\t{\n}\n/*try{\n var obj = document.getElementById(\"addrList\");\n for(var j=obj.length-1;j>=0;j--) {\n  if(obj.options[j].selected) {\n     \tobj.remove(j);\n   }\n }\n if(obj.length<1)\t{\n \tdocument.getElementById(\"importlisttd\").style.display = 'none';\n }\n }catch(e){}\n */\n}\n\nfunction startCallback() {\n// make something useful before submit (onStart)\n\t//document.getElementById(\"fileimptdb\").disabled = true;\n\t//document.getElementById(\"impcheck\").disabled = true;\n\t//document.getElementById(\"btnimptfile\").disabled = true;\nreturn true;\n}\n\nfunction clearData(){\n\tdocument.getElementById(\"display\").innerHTML = '';\n\tdocument.getElementById(\"dbresdisplay\").innerHTML = '';\n\timpRemove();\t\n}\n\nfunction completeCallback(response) {\n");
			// completeCallback receives the hidden frame's document. addrList starts as true,
			// becomes dbimp when a dbDiv element is present, and gets |fileimp appended when
			// result reads 1, so a database-only import gives "dbimp", a file-only one
			// "true|fileimp" and both "dbimp|fileimp"; errors from missing elements are swallowed.
			// The file path is kept in filePath until closeImportAddr copies it into the form.
			out.write("\n//alert(response.getElementById('result'));\n\n\tvar callbakvalue = 'true';\n\tclearData();\n\t  var objarr = response.getElementsByTagName('div');\n\t  var len = objarr.length;\n\t  try\t{\n\t\t  if(response.getElementById('dbDiv')!=null)  {\n\t\t  \tdocument.getElementById(\"dbresdisplay\").innerHTML = response.getElementById('dbDiv').innerHTML;\n\t\t  \tcallbakvalue = 'dbimp';\n\t\t  }\n\t  } catch(err)\t{\n\t  }\n\n\ttry\t{\n\tvar res =  response.getElementById('result').innerHTML;\n  \tif(res == 1)\t{\n\t\tvar data = response.getElementById('values').innerHTML;\n\t\tdocument.getElementById(\"display\").innerHTML = data;\n\t\tfilePath = response.getElementById('path').innerHTML ;\n\t\tcallbakvalue = callbakvalue + \"|fileimp\";\n  \t}\n  \t}catch(err)\t{\n  \t}\n\n\tvar containerDiv = document.getElementById(\"importList\");\n\tdocument.getElementById(\"importlisttd\").style.display = '';\n\tcontainerDiv.innerHTML = '';\n\tvar listAddr = document.createElement('input');\n\tlistAddr.type = 'hidden';\n\tlistAddr.size = '3';\n\tlistAddr.name = 'addrList';\n\tlistAddr.id = 'addrList';\n\tlistAddr.value = callbakvalue;\n");
			// With the newsletter box ticked, an extra hidden newsletterlist field set to Y is
			// added beside addrList.
			out.write("\n\t//alert($('newscheck').value);\nif($('newscheck').checked == true){\n\t\n\tvar newsletterAddr = document.createElement('input');\n\tnewsletterAddr.type = 'hidden';\n\tnewsletterAddr.size = '3';\n\tnewsletterAddr.name = 'newsletterlist';\n\tnewsletterAddr.id = 'newsletterlist';\n\tnewsletterAddr.value = 'Y';\n\t\n\tcontainerDiv.appendChild(newsletterAddr);\n\n}\n\tcontainerDiv.appendChild(listAddr);\n\n\t\n\tcontainerDiv.appendChild(document.createTextNode(\"Address Imported\"));\n  \t\n/*  \t\n \tvar containerDiv = document.getElementById(\"importList\");\n\tdocument.getElementById(\"importlisttd\").style.display = '';\n\tcontainerDiv.innerHTML = '';\n\tvar listAddr = document.createElement('select');\n\tlistAddr.multiple =true;\n\tlistAddr.size = '3';\n\tlistAddr.className = \"inputstyle\";\n\tlistAddr.name = 'addrList';\n\tlistAddr.id = 'addrList';\n\tcontainerDiv.appendChild(listAddr);\n\t\n\tvar resListSpan = response.getElementsByTagName('span');\n//\talert(\"Length : \"+resListSpan.length);\n\ttry\t{\n\t\tfor(i=0;i<=resListSpan.length;i++)\t{\n\t\t\n\t\t \tvar text = resListSpan[i].innerHTML;\t \n");
			out.write("\t\t\tvar listOption = document.createElement('option');\n\t\t\tlistOption.text  = text;\n\t\t\tlistOption.value = text;\n\t\t\tlistAddr.options.add(listOption);\n\t\t \n\t\t\t//var txt=document.createTextNode(resListSpan.innerHTML);\n\t\t\t//option.appendChild(txt);\n\t\t\t//option.value=resListSpan.innerHTML;\n\t\t\t\n\t\t}\n\t}catch(e){}\n*/\n\t \n  /*\n if(len > 0) { \n  for( k=0; k < len ; k++) {\n  alert( objarr[k].id );\n        if( objarr[k].id == 'result' ) {\n         alert('xx');\n        }\n  }\n  \n } */\n }\n \n \t//document.getElementById(\"dbresdisplay\").innerHTML = response.getElementById('dbDiv').innerHTML ;//response.getElementsByTagName('div')[0].innerHTML;\n  \t//var res =  response.getElementById('result').innerHTML; //response.getElementsByTagName('div')[1].innerHTML ;\n  \t//if(res == 1)\t{\n\t//var data = response.getElementById('values').innerHTML; //response.getElementsByTagName('div')[2].innerHTML ;\n\t//\tdocument.getElementById(\"display\").innerHTML = data;\n\t//\tfilePath = response.getElementsByTagName('div')[3].innerHTML ;\n  \t//}\n\n  \n/*\n// make something useful after (onComplete)\n");
			// AIM.frame names a hidden frame f followed by a random number below 99999, adds it to
			// the body with an onload hook, and attaches the onComplete callback to it; AIM.form
			// sets that name as the form target.
			out.write("//document.getElementById('nr').innerHTML =parseInt(document.getElementById('nr').innerHTML) + 1;\n//document.getElementById('r').innerHTML = response;\n \n  //var dataObj1 = response.getElementsByTagName('response').length;\n  \n alert(  ); \n  if( dataObj1 ) {\n    alert(dataObj1.data);\n  } else {\n    alert( typeof dataObj1.firstChild );\n  }    \n\t// alert( response.getElementsByTagName(\"result\").item(0).firstChild.data);\n */\n\n\n\nAIM = {\n\nframe : function(c) {\n\nvar n = 'f' + Math.floor(Math.random() * 99999);\nvar d = document.createElement('DIV');//style=\"display:none\"\nd.innerHTML = '<iframe  src=\"about:blank\"  style=\"display:none\" id=\"'+n+'\" name=\"'+n\n    +'\" onload=\"AIM.loaded(\\''+n+'\\')\"></iframe>';\ndocument.body.appendChild(d);\n\nvar i = document.getElementById(n);\nif (c && typeof(c.onComplete) == 'function') {\ni.onComplete = c.onComplete;\n}\n\nreturn n;\n},\n\nform : function(f, name) {\nf.setAttribute('target', name);\n},\n\nsubmit : function(f, c) {\nAIM.form(f, AIM.frame(c));\nif (c && typeof(c.onStart) == 'function') {\n");
			// AIM.loaded ignores the frame's first load of about:blank and passes only the real
			// reply document to the callback.
			out.write("return c.onStart();\n} else {\nreturn true;\n}\n},\n\nloaded : function(id) {\nvar d = '';\nvar i = document.getElementById(id);\nif (i.contentDocument) {\n  d = i.contentDocument;\n} else if (i.contentWindow) {\n  d = i.contentWindow.document;\n} else {\n  d = window.frames[id].document;\n}\nif (d.location.href == \"about:blank\") {\nreturn;\n}\n\nif (typeof(i.onComplete) == 'function') {\n  i.onComplete(d);\n //i.onComplete(d);\n}\n\n}\n\n}\n</script> \n");
		} catch (Throwable t) {
			// SkipPageException only ends the page and is not reported; any other error clears
			// unflushed output and goes to the container's page exception handling.
			if (!(t instanceof SkipPageException)) {
				out = _jspx_out;
				if (out != null && out.getBufferSize() != 0)
					out.clearBuffer();
				if (pageContext != null) pageContext.handlePageException(t);
			}
		} finally {
			// Runs on every exit, including the early returns after a skipped page, so the page
			// context is always released.
			if (_jspxFactory != null) _jspxFactory.releasePageContext(pageContext);
		}
	}

	// Escapes a value for a JavaScript string literal, in a script block or inside an HTML attribute
	private static String escapeJs(String value) {
		// Null passes through as null.
		if (value == null) return null;
		// Capacity is only a starting size; each escaped character grows to four or six
		// characters.
		StringBuilder sb = new StringBuilder(value.length());
		for (char ch : value.toCharArray()) {
			// Letters and digits in any script, plus dash, underscore and dot, are kept as they
			// are, so an accented letter is copied unchanged.
			if (Character.isLetterOrDigit(ch) || ch == '-' || ch == '_' || ch == '.') {
				sb.append(ch);
			} else if (ch < 256) {
				sb.append(String.format("\\x%02x", (int) ch));
			} else {
				sb.append(String.format("\\u%04x", (int) ch));
			}
		}
		return sb.toString();
	}

	/**
	 * Writes the toid bean property into the To field's value attribute with c:out, which escapes
	 * markup by default; the form tag is set as parent, and true is returned only when the tag
	 * asks to skip the page.
	 */
	private boolean _jspx_meth_c_out_1(javax.servlet.jsp.tagext.JspTag _jspx_th_s_form_0, PageContext _jspx_page_context)
		throws Throwable {
		_jspx_page_context.getOut();
		//  c:out
		OutTag _jspx_th_c_out_2 = (OutTag) _jspx_tagPool_c_out_value.get(OutTag.class);
		_jspx_th_c_out_2.setPageContext(_jspx_page_context);
		_jspx_th_c_out_2.setParent((Tag) _jspx_th_s_form_0);
		_jspx_th_c_out_2.setValue("${composeMailForm.toid}");
		_jspx_th_c_out_2.doStartTag();
		if (_jspx_th_c_out_2.doEndTag() == Tag.SKIP_PAGE) {
			_jspx_tagPool_c_out_value.reuse(_jspx_th_c_out_2);
			return true;
		}
		_jspx_tagPool_c_out_value.reuse(_jspx_th_c_out_2);
		return false;
	}

	/**
	 * Writes the subject bean property into the Subject field's value attribute in the same way as
	 * the To field.
	 */
	private boolean _jspx_meth_c_out_2(javax.servlet.jsp.tagext.JspTag _jspx_th_s_form_0, PageContext _jspx_page_context)
		throws Throwable {
		_jspx_page_context.getOut();
		//  c:out
		OutTag _jspx_th_c_out_3 = (OutTag) _jspx_tagPool_c_out_value.get(OutTag.class);
		_jspx_th_c_out_3.setPageContext(_jspx_page_context);
		_jspx_th_c_out_3.setParent((Tag) _jspx_th_s_form_0);
		_jspx_th_c_out_3.setValue("${composeMailForm.subject}");
		_jspx_th_c_out_3.doStartTag();
		if (_jspx_th_c_out_3.doEndTag() == Tag.SKIP_PAGE) {
			_jspx_tagPool_c_out_value.reuse(_jspx_th_c_out_3);
			return true;
		}
		_jspx_tagPool_c_out_value.reuse(_jspx_th_c_out_3);
		return false;
	}

	/**
	 * Renders the rich-text editor named content, 400 high and full width, nested in the form;
	 * true is returned when the content output or the editor tag asks to skip the page.
	 */
	private boolean _jspx_meth_FCK_editor_0(javax.servlet.jsp.tagext.JspTag _jspx_th_s_form_0, PageContext _jspx_page_context)
		throws Throwable {
		_jspx_page_context.getOut();
		//  FCK:editor
		EditorTag _jspx_th_FCK_editor_0 = (EditorTag) _jspx_tagPool_FCK_editor_width_value_instanceName_height.get(EditorTag.class);
		_jspx_th_FCK_editor_0.setPageContext(_jspx_page_context);
		_jspx_th_FCK_editor_0.setParent((Tag) _jspx_th_s_form_0);
		_jspx_th_FCK_editor_0.setInstanceName("content");
		_jspx_th_FCK_editor_0.setHeight("400");
		_jspx_th_FCK_editor_0.setWidth("100%");
		// the editor's initial value is the mail content rendered into a pushed body
		BodyContent _jspx_body = _jspx_page_context.pushBody();
		// While the body is pushed, the content output writes into this buffer instead of the
		// page, and getString then reads it back.
		if (_jspx_meth_c_out_4(_jspx_th_s_form_0, _jspx_page_context))
			return true;
		String _jspx_value = _jspx_body.getString();
		// popBody restores the page writer before the editor tag writes its own markup.
		_jspx_page_context.popBody();
		_jspx_th_FCK_editor_0.setValue(_jspx_value);
		_jspx_th_FCK_editor_0.doStartTag();
		if (_jspx_th_FCK_editor_0.doEndTag() == Tag.SKIP_PAGE) {
			_jspx_tagPool_FCK_editor_width_value_instanceName_height.reuse(_jspx_th_FCK_editor_0);
			return true;
		}
		_jspx_tagPool_FCK_editor_width_value_instanceName_height.reuse(_jspx_th_FCK_editor_0);
		return false;
	}

	/**
	 * Writes the content bean property with escapeXml false, so stored markup reaches the editor
	 * as markup and not as escaped text; it uses its own pool because of that extra attribute.
	 */
	private boolean _jspx_meth_c_out_4(javax.servlet.jsp.tagext.JspTag _jspx_th_s_form_0, PageContext _jspx_page_context)
		throws Throwable {
		_jspx_page_context.getOut();
		//  c:out
		OutTag _jspx_th_c_out_4 = (OutTag) _jspx_tagPool_c_out_value_escapeXml_nobody.get(OutTag.class);
		_jspx_th_c_out_4.setPageContext(_jspx_page_context);
		_jspx_th_c_out_4.setParent((Tag) _jspx_th_s_form_0);
		_jspx_th_c_out_4.setValue("${composeMailForm.content}");
		_jspx_th_c_out_4.setEscapeXml("false");
		_jspx_th_c_out_4.doStartTag();
		if (_jspx_th_c_out_4.doEndTag() == Tag.SKIP_PAGE) {
			_jspx_tagPool_c_out_value_escapeXml_nobody.reuse(_jspx_th_c_out_4);
			return true;
		}
		_jspx_tagPool_c_out_value_escapeXml_nobody.reuse(_jspx_th_c_out_4);
		return false;
	}

	/**
	 * Writes the scheduletime bean property into the schedule field; outside view mode the page
	 * script clears it again.
	 */
	private boolean _jspx_meth_c_out_3(javax.servlet.jsp.tagext.JspTag _jspx_th_s_form_0, PageContext _jspx_page_context)
		throws Throwable {
		_jspx_page_context.getOut();
		//  c:out
		OutTag _jspx_th_c_out_5 = (OutTag) _jspx_tagPool_c_out_value.get(OutTag.class);
		_jspx_th_c_out_5.setPageContext(_jspx_page_context);
		_jspx_th_c_out_5.setParent((Tag) _jspx_th_s_form_0);
		_jspx_th_c_out_5.setValue("${composeMailForm.scheduletime}");
		_jspx_th_c_out_5.doStartTag();
		if (_jspx_th_c_out_5.doEndTag() == Tag.SKIP_PAGE) {
			_jspx_tagPool_c_out_value.reuse(_jspx_th_c_out_5);
			return true;
		}
		_jspx_tagPool_c_out_value.reuse(_jspx_th_c_out_5);
		return false;
	}

	/**
	 * Writes the mailid bean property into the hidden mailid field, which sendMail clears for new
	 * sends and saves keep.
	 */
	private boolean _jspx_meth_c_out_5(javax.servlet.jsp.tagext.JspTag _jspx_th_s_form_0, PageContext _jspx_page_context)
		throws Throwable {
		_jspx_page_context.getOut();
		//  c:out
		OutTag _jspx_th_c_out_6 = (OutTag) _jspx_tagPool_c_out_value.get(OutTag.class);
		_jspx_th_c_out_6.setPageContext(_jspx_page_context);
		_jspx_th_c_out_6.setParent((Tag) _jspx_th_s_form_0);
		_jspx_th_c_out_6.setValue("${composeMailForm.mailid}");
		_jspx_th_c_out_6.doStartTag();
		if (_jspx_th_c_out_6.doEndTag() == Tag.SKIP_PAGE) {
			_jspx_tagPool_c_out_value.reuse(_jspx_th_c_out_6);
			return true;
		}
		_jspx_tagPool_c_out_value.reuse(_jspx_th_c_out_6);
		return false;
	}
}
