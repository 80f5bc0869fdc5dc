/*
 * Serves a page listing the pending files in a directory chosen by the type parameter, inside a
 * form with a Close button. _jspService first writes the shared script and style links, guarded by
 * request attributes, then asks CommonUtil.getCommonViewLogFileName for the directory. The local
 * class FilterFiles decides which names appear: those ending in the requested extentype or,
 * without one, any of a fixed set of five extensions. Matches become numbered table rows; when
 * nothing matches, the page shows a notice instead.
 */
package org.apache.jsp.common.pages;

import com.rennero.raymedi.common.util.CommonUtil;

import java.io.File;
import java.io.FilenameFilter;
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

public final class commonuploadqueue_jsp extends org.apache.jasper.runtime.HttpJspBase implements org.apache.jasper.runtime.JspSourceDependent {


	/**
	 * Fragment paths reported by getDependants, filled once in the static block.
	 */
	private static List includedFiles = new ArrayList(1);
    static {
        includedFiles.add("/common/pages/jspf/common_include.jspf");
  }

    /**
     * Created in _jspInit, used by the two rewrite helpers and released in _jspDestroy.
     */
    private org.apache.jasper.runtime.TagHandlerPool tagHandlerPool;

  public Object getDependants() {
        return includedFiles;
  }

  public void _jspInit() {
    tagHandlerPool =
      org.apache.jasper.runtime.TagHandlerPool.
        getTagHandlerPool(getServletConfig());
  }

  public void _jspDestroy() {
    tagHandlerPool.release();
  }

  /**
   * Builds the page for each request as UTF-8 HTML, with errorpage.jsp as the error page and an
   * 8192-byte buffer.
   */
  public void _jspService(HttpServletRequest request, HttpServletResponse response)
        throws IOException, ServletException {

    JspFactory _jspxFactory = null;
    PageContext pageContext = null;
    JspWriter out = null;

    try {
      _jspxFactory = JspFactory.getDefaultFactory();
      response.setContentType("text/html;charset=UTF-8");
      pageContext = _jspxFactory.getPageContext(this, request, response,
      			"/common/pages/errorpage.jsp", true, 8192, true);
      pageContext.getServletContext();
      pageContext.getServletConfig();
      pageContext.getSession();
      out = pageContext.getOut();

	out.write("\n\n\n\n\n\n\n");
out.write('\n');
out.write('\n');
out.write("\n\n\n\n\n\n\n\n\n\n<link type=\"text/css\" rel=\"stylesheet\" href=\"css/ajax.css\" />\n");

 // These attributes keep the script and style links to one copy per request.
 if (request.getAttribute("hq_ajaxtags.js") == null) {

out.write("\n<script type=\"text/javascript\" src=\"js/popup.js\"></script>\n");
out.write("<script type=\"text/javascript\" src=\"common_web/js/prototype.js\"></script>\n");
out.write("<script type=\"text/javascript\" src=\"common_web/js/ajaxtags.js\"></script>\n");

	request.setAttribute("hq_ajaxtags.js", "1");
	
out.write('\n');
}
	if (request.getAttribute("hq_style.css") == null) {

    // W, CP and EP themes match case-insensitively; any other or missing theme gets style.css.
    if ("W".equalsIgnoreCase((String) request.getSession().getAttribute("theme"))) {

out.write("\n                <link href=\"css/aqua/portalStyle.css\" rel=\"stylesheet\" type=\"text/css\">\n");
}
else if ("CP".equalsIgnoreCase((String) request.getSession().getAttribute("theme"))) {

out.write("\n                <link href=\"");
// A true result means the tag asked to skip the rest of the page, so the service returns here.
if (_jspx_meth_rewrite_0(pageContext))
	return;
out.write("\" rel=\"stylesheet\" type=\"text/css\">\n");
}
else if ("EP".equalsIgnoreCase((String) request.getSession().getAttribute("theme"))) {

out.write("\n                <link href=\"");
if (_jspx_meth_rewrite_1(pageContext))
	return;
out.write("\" rel=\"stylesheet\" type=\"text/css\">\n");
} else {

out.write("\n<link href=\"css/aqua/style.css\" rel=\"stylesheet\" type=\"text/css\">\n    ");
} 
	request.setAttribute("hq_style.css", "1");
}

out.write("\n<link href=\"common_web/css/report-config.css\" rel=\"stylesheet\" type=\"text/css\">\n");

request.getParameter("PRINTER_FRIENDLY");
out.write('\n');

out.write("\n\n<html>\n");
out.write("<body>\n<form name=\"commonuploadqueue\">\n");

String fileType = request.getParameter("type");
// Lowercased so it compares with the lowercased file names, e.g. extentype=CSD matches both
// report.csd and Report.CSD.
String extension = request.getParameter("extentype");
if (extension != null) {
	extension = extension.toLowerCase();
}
String path = CommonUtil.getCommonViewLogFileName(fileType);

// A null or blank directory path skips the listing entirely, leaving only the Close button.
if (path != null && path.trim().length() > 0) {

	// Filters directory entries by suffix; extension holds the lowercased extentype or null.
	class FilterFiles implements FilenameFilter {

		private String extension = null;

		public FilterFiles(String extension) {
			this.extension = extension;
		}

		@Override
		public boolean accept(File dir,String name) {
			// Lowercasing the name makes every suffix test below case-insensitive.
			if (name != null) {
				name = name.toLowerCase();
			}
			// A requested extension replaces the default set completely, so extentype=txt lists
			// a.txt but not a.csd.
			if (extension != null) {
				return name.endsWith("." + extension);
			}

			// Without an extension only .csd, .ahd, .hqd, .hrd and .esd names pass, so b.HQD is
			// listed and b.log is not.
			if (name.endsWith(".csd") || name.endsWith(".ahd")
				|| name.endsWith(".hqd") || name.endsWith(".hrd")
				|| name.endsWith(".esd")) {
				return true;
			}
			return false;
		}
	}

	File file = new File(path);
	// File.list returns null when the path is not a readable directory, and that case is treated
	// like an empty match.
	String list[] = file.list(new FilterFiles(extension));
	if(list==null || list.length==0)
	{
			out.println("<html><head><title>Pending files for upload</title></head><link href='css/aqua/style.css' rel='stylesheet' type='text/css'><body><center> No files to Upload <br></center></body></html>");
	}
	else
		{
		out.println("<html><head><title>Pending files for upload</title></head><link href='css/aqua/style.css' rel='stylesheet' type='text/css'><body><table class='mars' id='rows'><thead><tr><th>S.No</th><th>File Name</th></tr></thead><tbody>");

	// Rows are numbered from 1 while the class name keeps the zero-based index, so the first row
	// has class ahd0 and shows 1.
	for (int i = 0; i < list.length; i++) {

	out.println("<tr class='ahd"+i+"'><td>"+(i+1)+"</td><td>"
							+ list[i]
							+ "</td></tr>");
	}
	out.println("</tbody></table></body></html>");
	}

}

// The Close button is written whatever the listing produced and closes the window.
out.write("  \n  <table align=\"center\">\n");
out.write("    <tr><td colspan=\"2\" >\n");
out.write("    \t\t<input type=\"button\" name=\"submitAction\" align=\"center\" id=\"submitAction\" onclick=\"javascript:self.close();\" value=\"Close\" class=\"formStylebuttonAct\" />\n");
out.write("         </td> \n");
out.write("    </tr>\n");
out.write("   </table>\n");
out.write("</form>\n");
out.write("</body>\n</html>");

    } catch (Throwable t) {
      // Apart from SkipPageException, a failure clears buffered output and goes to the error page.
      if (!(t instanceof SkipPageException)){
        if (out != null && out.getBufferSize() != 0)
          out.clearBuffer();
        if (pageContext != null) pageContext.handlePageException(t);
      }
    } finally {
      // Releases the page context on every exit, including the early returns.
      if (_jspxFactory != null) _jspxFactory.releasePageContext(pageContext);
    }
  }

/**
 * Runs a pooled rewrite tag for /css/aqua/portalStyle.css, writing that URL into the open link
 * tag. It returns true when doEndTag asks to skip the page, which makes the caller return. The
 * finally block hands the handler back to the pool.
 */
private boolean _jspx_meth_rewrite_0(PageContext _jspx_page_context)
        throws Throwable {
    _jspx_page_context.getOut();
    //  rewrite
    org.apache.struts.taglib.html.RewriteTag _jspx_th_rewrite_0 = (org.apache.struts.taglib.html.RewriteTag) tagHandlerPool.get(org.apache.struts.taglib.html.RewriteTag.class);
    boolean _jspx_th_rewrite_0_reused = false;
    try {
      _jspx_th_rewrite_0.setPageContext(_jspx_page_context);
      _jspx_th_rewrite_0.setParent(null);
      _jspx_th_rewrite_0.setPage("/css/aqua/portalStyle.css");
      _jspx_th_rewrite_0.doStartTag();
      if (_jspx_th_rewrite_0.doEndTag() == javax.servlet.jsp.tagext.Tag.SKIP_PAGE) {
        _jspx_th_rewrite_0_reused = true;
        return true;
      }
    } finally {
      if (_jspx_th_rewrite_0_reused)
        tagHandlerPool.reuse(_jspx_th_rewrite_0);
      else
        tagHandlerPool.reuse(_jspx_th_rewrite_0);
    }
    return false;
  }

/**
 * Same as _jspx_meth_rewrite_0, called for the EP theme.
 */
private boolean _jspx_meth_rewrite_1(PageContext _jspx_page_context)
        throws Throwable {
    _jspx_page_context.getOut();
    //  rewrite
    org.apache.struts.taglib.html.RewriteTag _jspx_th_rewrite_1 = (org.apache.struts.taglib.html.RewriteTag) tagHandlerPool.get(org.apache.struts.taglib.html.RewriteTag.class);
    boolean _jspx_th_rewrite_1_reused = false;
    try {
      _jspx_th_rewrite_1.setPageContext(_jspx_page_context);
      _jspx_th_rewrite_1.setParent(null);
      _jspx_th_rewrite_1.setPage("/css/aqua/portalStyle.css");
      _jspx_th_rewrite_1.doStartTag();
      if (_jspx_th_rewrite_1.doEndTag() == javax.servlet.jsp.tagext.Tag.SKIP_PAGE) {
        _jspx_th_rewrite_1_reused = true;
        return true;
      }
    } finally {
      if (_jspx_th_rewrite_1_reused)
        tagHandlerPool.reuse(_jspx_th_rewrite_1);
      else
        tagHandlerPool.reuse(_jspx_th_rewrite_1);
    }
    return false;
  }
}
