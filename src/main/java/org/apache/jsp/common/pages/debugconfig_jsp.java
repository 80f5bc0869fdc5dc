/*
 * Serves a debug settings page: after writing the shared stylesheet and script includes, it checks
 * whether the requesting address may use debug features and, if so, applies any submitted settings
 * before rendering a form. Request parameters qlog and rlog switch two global logging flags held
 * by DBUtil. Parameters named as trimmed manager name, a hyphen and a parameter name are passed on
 * to the matching CommonDebugInterface in DebugUtil.debugInterfaceVec. The vector is walked twice,
 * once to apply values and once to render one select per parameter, so the form shows the state
 * after the update. checkedMarkers turns each boolean into the selected-attribute text for the
 * TRUE and FALSE options.
 */
package org.apache.jsp.common.pages;

import com.rennero.raymedi.common.util.CommonAuthUtil;
import com.rennero.raymedi.common.util.CommonDebugInterface;
import com.rennero.raymedi.common.util.DBUtil;
import com.rennero.raymedi.common.util.DebugUtil;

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
import javax.servlet.jsp.tagext.Tag;

import org.apache.jasper.runtime.HttpJspBase;
import org.apache.jasper.runtime.JspSourceDependent;
import org.apache.jasper.runtime.TagHandlerPool;
import org.apache.struts.taglib.html.RewriteTag;

public final class debugconfig_jsp extends HttpJspBase implements
		JspSourceDependent {

	/**
	 * Single include this page depends on, handed out by getDependants so the JSP container can
	 * check it for changes.
	 */
	private static List _jspx_dependants;

	static {

		_jspx_dependants = new ArrayList<String>(1);
		_jspx_dependants.add("/common/pages/jspf/common_include.jspf");
	}

	/**
	 * Pool of Struts RewriteTag handlers, built in _jspInit and released in _jspDestroy; each
	 * rewrite helper borrows one handler and hands it back with reuse.
	 */
	private TagHandlerPool _jspx_tagPool_bean_rewrite_page;

	// Returns the "selected" markers for the TRUE and FALSE options, in that order
	private static String[] checkedMarkers(boolean isTrue){

		String selected = "selected";
		String nonSelected = "";
		String[] selections;
		// For isTrue=false the result is {"", "selected"}; printing index 0 after the TRUE option
		// and index 1 after the FALSE option marks exactly one option.
		if (isTrue){
			selections = new String[]{selected,nonSelected};
		} else  { 
			selections = new String[]{nonSelected,selected};
		}

		return selections;
	}


	public Object getDependants() {
		return _jspx_dependants;
	}

	public void _jspInit() {
		// The pool is built from the servlet config, which is available here because the container
		// calls _jspInit during servlet initialisation.
		_jspx_tagPool_bean_rewrite_page = TagHandlerPool
				.getTagHandlerPool(getServletConfig());
	}

	public void _jspDestroy() {
		_jspx_tagPool_bean_rewrite_page.release();
	}


	public void _jspService(HttpServletRequest request,
			HttpServletResponse response) throws IOException,
			ServletException {

		JspFactory _jspxFactory = null;
		javax.servlet.jsp.PageContext pageContext = null;
		JspWriter out = null;
		JspWriter _jspx_out = null;


		try {
			_jspxFactory = JspFactory.getDefaultFactory();
			response.setContentType("text/html;charset=UTF-8");
			// Uncaught exceptions are routed to errorpage.jsp; the page uses the session, with an
			// 8192-byte buffer that is flushed automatically.
			pageContext = _jspxFactory.getPageContext(this, request, response,
					"/common/pages/errorpage.jsp", true, 8192, true);
			pageContext.getServletContext();
			pageContext.getServletConfig();
			pageContext.getSession();
			out = pageContext.getOut();
			_jspx_out = out;

			out
					.write("\n\n\n\n\n\n\n\n\n\n\n\n");
			out
					.write('\n');
			out
					.write('\n');
			out
					.write("\n\n\n\n\n\n\n\n\n\n");
			out
					.write("<link type=\"text/css\" rel=\"stylesheet\" href=\"css/ajax.css\" />\n");
			
			// The request attribute records that these scripts were written, so another page
			// writing the same block in this request skips it and the scripts appear once.
			if (request.getAttribute("hq_ajaxtags.js")==null) {
				out
				.write("\n<script type=\"text/javascript\" src=\"js/popup.js\"></script>\n<script type=\"text/javascript\" src=\"common_web/js/prototype.js\"></script>\n<script type=\"text/javascript\" src=\"common_web/js/ajaxtags.js\"></script>\n");		
				request.setAttribute("hq_ajaxtags.js","1");
				out
				.write('\n');
			}
			
			// The theme comes from the session; a missing or unknown value falls to the default
			// style.css link, since equalsIgnoreCase called on a literal returns false for null.
			if (request.getAttribute("hq_style.css")==null) {
				String theme = (String) request.getSession().getAttribute("theme"); 
		
				if ("W".equalsIgnoreCase(theme)) { 
					out
							.write("\n                <link href=\"css/aqua/portalStyle.css\" rel=\"stylesheet\" type=\"text/css\">\n");
				} else if ("CP".equalsIgnoreCase(theme)) { 
					out
							.write("\n                <link href=\"");
	
					// The helper returns true when the tag asks to skip the rest of the page; the
					// service method then returns at once, leaving the link unfinished.
					if (_jspx_meth_bean_rewrite_page_2(pageContext))
						return;
	
					out
							.write("\" rel=\"stylesheet\" type=\"text/css\">\n");
				} else if ("EP".equalsIgnoreCase(theme)) { 
					out
							.write("\n                <link href=\"");
	
					if (_jspx_meth_bean_rewrite_page_3(pageContext))
						return;
	
					out
							.write("\" rel=\"stylesheet\" type=\"text/css\">\n");
				} else {
					out
							.write("\n<link href=\"css/aqua/style.css\" rel=\"stylesheet\" type=\"text/css\">\n    ");
				} 
				request.setAttribute("hq_style.css","1");
			}
			out
					.write("\n<link href=\"common_web/css/report-config.css\" rel=\"stylesheet\" type=\"text/css\">\n");
			request.getParameter("PRINTER_FRIENDLY");  
			out
					.write('\n');
			out
					.write("\n<script language=\"JavaScript1.2\" src=\"js/calendar.js\"></script>\n<script language=\"JavaScript1.2\" src=\"js/calendar-en.js\"></script>\n<script language=\"JavaScript1.2\" src=\"js/calendar-setup.js\"></script>\n<script language=\"JavaScript1.2\" src=\"common_web/js/columnchooser.js\"></script>\n<link rel=\"stylesheet\" type=\"text/css\" media=\"all\" href=\"css/aqua/calendar-blue.css\">\n");
			out
					.write("<html>\n\n");

			// Applying settings and rendering the form happen only for addresses CommonAuthUtil
			// allows; other callers get only the includes and an opening html tag.
			if (CommonAuthUtil.isDebugAllowedForThisIPAddress(request,response)){
			out
					.write("\n\n\n");

			java.lang.String qlogStatus = request.getParameter("qlog");

			// A flag changes only when its parameter is present; any value other than TRUE in any
			// case, such as yes, turns it off.
			if (qlogStatus !=null ){
				DBUtil.setQueryLogStatus(qlogStatus.equalsIgnoreCase("TRUE"));
			}

			java.lang.String rlogStatus = request.getParameter("rlog");

			if (rlogStatus !=null ){
				DBUtil.setRequestLogStatus(rlogStatus.equalsIgnoreCase("TRUE"));
			} 

			// The flags are read back after the update, so the form shows the stored values rather
			// than echoing the request.
			boolean queryLogStatus = DBUtil.getQueryLogStatus();
			boolean requestLogStatus = DBUtil.getRequestLogStatus();
			String[] queryLogSelection = checkedMarkers(queryLogStatus);
			String[] requestLogSelection = checkedMarkers(requestLogStatus);

			int debugVectorSize = DebugUtil.debugInterfaceVec.size();

			// First pass: for a manager named " Cache " with a parameter trace, the request
			// parameter Cache-trace is looked up, because the name is trimmed before the hyphen is
			// added; row index 0 holds the parameter name.
			for (int i=0 ; i < debugVectorSize ; i++){

				CommonDebugInterface debugInterface = (CommonDebugInterface)DebugUtil.debugInterfaceVec.elementAt(i);

				String managerName = debugInterface.getDebugManagerName();
				String[][] debugParamValues = debugInterface.getDebugParamValues();


				int debugParamLen = debugParamValues.length;

				for(int j=0;j<debugParamLen;j++){

					String paramName = managerName.trim() + "-" + debugParamValues[j][0];
					String paramValue = request.getParameter(paramName);

					// Absent parameters leave a setting untouched, so a partial submission changes
					// only the fields it carries; the raw string is passed on, not a boolean.
					if (paramValue != null){
						debugInterface.setDebugParamValues(debugParamValues[j][0],paramValue);
					}
				}
			}

			out
					.write("\n\n<form action=\"debugconfig.do\" method=\"POST\">\n\n<table border=\"1\"width =\"\">\n<tr>\n<th border=\"1\">  <b>Common Debug</b>  </th>\n<tr>\n<td>\n<table border=\"0\" width=\"\">\n<tr><td>&nbsp;</td></tr>\n<tr>\n<td> <b>Debug Level 1</b></td>\n<td>\n\t <select name=\"qlog\" >\n\t    <option value=\"TRUE\" ");
			out.print( queryLogSelection[0]);
			out
					.write(" >True</option>\n\t    <option value=\"FALSE\" ");
			out.print( queryLogSelection[1]);
			out
					.write(" >False</option>\n         </select> \n</td>\n </tr>\n <tr><td>&nbsp;</td><td></td></tr>\n <tr>\n <td> <b>Debug Level 2</b></td>\n <td>\n         <select name=\"rlog\" >\n\t    <option value=\"TRUE\" ");
			out.print( requestLogSelection[0]);
			out
					.write(" >True</option>\n\t    <option value=\"FALSE\" ");
			out.print( requestLogSelection[1]);
			out
					.write(" >False</option>\n         </select> \n  </td>\n  </tr>\n<tr><td>&nbsp;</td></tr>\n</table>\n</td>\n</tr>\n</table>\n\n<br>\n\n\n");
			// Second pass reads getDebugParamValues again, so the selects show the values as
			// changed by the first pass.
			for (int i=0 ; i < debugVectorSize ; i++){

				CommonDebugInterface debugInterface = (CommonDebugInterface)DebugUtil.debugInterfaceVec.elementAt(i);
				String managerName = debugInterface.getDebugManagerName();
				String[][] debugParamValues = debugInterface.getDebugParamValues();

			out
					.write("\n<table border=\"1\">\n  <tr>\n    <th><b>");
			out.print( managerName );
			out
					.write(" Debug Level</b></th>\n  </tr>\n<tr>\n\n  <td>\n   <table>  \n    <tr><td>&nbsp;</td></tr>\n ");

				int debugParamLen = debugParamValues.length;

				for(int j=0;j<debugParamLen;j++){

					String paramName = managerName.trim() + "-" + debugParamValues[j][0];
					// Boolean.parseBoolean gives true only for true in any case; any other stored
					// value, null included, selects the FALSE option.
					boolean paramVal = Boolean.parseBoolean(debugParamValues[j][1]);
					String[] paramSelections = checkedMarkers(paramVal);

			out
					.write("\n     <tr>\n     <td><b>");
			out.print( debugParamValues[j][0]);
			out
					.write("</b>&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;</td>\n     <td>\n         <select name=\"");
			// The select name is built the same way as the lookup in the first pass, so a
			// submitted value maps back to this parameter.
			out.print( paramName );
			out
					.write("\" >\n\t    <option value=\"TRUE\" ");
			out.print(paramSelections[0]);
			out
					.write(">True</option>\n\t    <option value=\"FALSE\"");
			out.print(paramSelections[1]);
			out
					.write(" >False</option>\n         </select> \n    </td>\n    <tr><td>&nbsp;</td><td></td></tr>\n    </tr>\n\n");
			}
			out
					.write("\n <table>\n");
			} 
			out
					.write("\n</table>\n</td>\n</tr>\n</table>\n<br>\n&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;\n&nbsp;&nbsp;<input type=submit value=submit> \n\n<br><br>\n</form>\n</html>\n\n\n\n\n\n\n\n");
			}
		} catch (Throwable t) {
			// SkipPageException means a tag ended the page on purpose, so it is ignored; any other
			// throwable clears buffered output and goes to the error page named above.
			if (!(t instanceof SkipPageException)) {
				out = _jspx_out;
				if (out != null && out.getBufferSize() != 0)
					out.clearBuffer();
				if (pageContext != null)
					pageContext.handlePageException(t);
			}
		} finally {
			// Releasing in finally returns the page context to the factory on every path,
			// including the early returns after a rewrite tag skip.
			if (_jspxFactory != null)
				_jspxFactory.releasePageContext(pageContext);
		}
	}

	/**
	 * Prints the context-relative URL of portalStyle.css for the CP theme through a pooled
	 * RewriteTag, returning true when its end tag yields SKIP_PAGE; the handler goes back to the
	 * pool on both branches.
	 */
	private boolean _jspx_meth_bean_rewrite_page_2(PageContext _jspx_page_context)
			throws Throwable {
		PageContext pageContext = _jspx_page_context;

		_jspx_page_context.getOut();

		RewriteTag _jspx_th_bean_rewrite_page_2 = (RewriteTag) _jspx_tagPool_bean_rewrite_page
				.get(RewriteTag.class);
		_jspx_th_bean_rewrite_page_2.setPageContext(pageContext);
		_jspx_th_bean_rewrite_page_2.setParent(null);
		_jspx_th_bean_rewrite_page_2.setPage("/css/aqua/portalStyle.css");
		_jspx_th_bean_rewrite_page_2.doStartTag();
		if (_jspx_th_bean_rewrite_page_2.doEndTag() == Tag.SKIP_PAGE) {
			_jspx_tagPool_bean_rewrite_page
					.reuse(_jspx_th_bean_rewrite_page_2);
			return true;
		}
		_jspx_tagPool_bean_rewrite_page.reuse(_jspx_th_bean_rewrite_page_2);
		return false;
	}

	/**
	 * Same steps with its own handler, used for the EP theme.
	 */
	private boolean _jspx_meth_bean_rewrite_page_3(PageContext _jspx_page_context)
			throws Throwable {
		PageContext pageContext = _jspx_page_context;

		_jspx_page_context.getOut();

		RewriteTag _jspx_th_bean_rewrite_page_3 = (RewriteTag) _jspx_tagPool_bean_rewrite_page
				.get(RewriteTag.class);
		_jspx_th_bean_rewrite_page_3.setPageContext(pageContext);
		_jspx_th_bean_rewrite_page_3.setParent(null);
		_jspx_th_bean_rewrite_page_3.setPage("/css/aqua/portalStyle.css");
		_jspx_th_bean_rewrite_page_3.doStartTag();
		if (_jspx_th_bean_rewrite_page_3.doEndTag() == Tag.SKIP_PAGE) {
			_jspx_tagPool_bean_rewrite_page
					.reuse(_jspx_th_bean_rewrite_page_3);
			return true;
		}
		_jspx_tagPool_bean_rewrite_page.reuse(_jspx_th_bean_rewrite_page_3);
		return false;
	}
}
