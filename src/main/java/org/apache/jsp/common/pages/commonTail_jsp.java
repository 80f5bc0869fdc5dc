/*
 * Serves a page that shows the last lines of a log file or, when no file is chosen, a list of
 * links to the keys of the tail map. _jspService writes the shared stylesheet and script links,
 * stops unless the debug check passes, and then reads tfile, nlines and filename from the request.
 * For a chosen file it takes the path either from CommonUtil's tail map or from a name that must
 * lie under ../logs. It passes that path to printFile, which runs the external tail command and
 * streams its output into the page with a small control panel. The tag handler pool is created in
 * _jspInit, used by the two rewrite helpers and released in _jspDestroy.
 */
package org.apache.jsp.common.pages;

import com.rennero.raymedi.common.util.CommonAuthUtil;
import com.rennero.raymedi.common.util.CommonUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.jsp.JspFactory;
import javax.servlet.jsp.JspWriter;
import javax.servlet.jsp.PageContext;
import javax.servlet.jsp.SkipPageException;

public final class commonTail_jsp extends org.apache.jasper.runtime.HttpJspBase implements org.apache.jasper.runtime.JspSourceDependent {
	  
	/**
	 * Paths of the fragments this page depends on, filled once in the static block and returned by
	 * getDependants.
	 */
	private static List includedFiles = new ArrayList(1);
    static {
        includedFiles.add("/common/pages/jspf/common_include.jspf");
  	}

    /**
     * Null until _jspInit runs, so _jspDestroy and both rewrite helpers depend on that call coming
     * first.
     */
    private org.apache.jasper.runtime.TagHandlerPool tagHandlerPool;
    
    /**
     * Written after each tail line so the pre block keeps the file's line breaks.
     */
    private static final String lineSeparator = System.getProperty("line.separator");
    
	/**
	 * Writes the panel, the tail output and the page script for one file. logFile is looked up as
	 * a key in the tail map and, when it has no entry, is used as the path itself; lines becomes
	 * the tail count.
	 */
	public void printFile(JspWriter out , String logFile,int lines) {

		// Called before the getTailMapFile lookup on the next line.
		CommonUtil.loadCommonMapList();
		String mapfile = CommonUtil.getTailMapFile(logFile);
		
		try {
			if (mapfile == null) { 
				mapfile  = logFile;
			}
			File f = new File(mapfile);
			// A missing file only adds a notice; the method still runs tail, and tail's own
			// complaint then shows up in the ERROR lines.
			if (!f.exists()) {
				// Each '<' becomes &lt; so paths and log text show as text rather than being read
				// as markup.
				out.write("Unable to read the file: "+f.toString().replaceAll("<", "&lt;")+ "<br/>" );
				out.write("Absolutepath="+f.getAbsolutePath().replaceAll("<", "&lt;"));
			}
			
			// tail takes the count as an option, so lines=25 gives "-25" and lines=0 gives "-0",
			// which prints nothing.
			String numOfLines = "-" + lines; 

			String fileData="";
			// Fixed panel with Refresh, Home and a line-count box; its buttons call functions that
			// are only defined in the script block written after the output.
			out.write("<div id=\"dialog-1\" style=\"position:fixed;min-width:100px;min-height:40px;" +
					"font-family: Verdana, Arial, Helvetica, sans-serif;font-size: 13px;" +
					"background-color:#a5bbfb;border-color:black;border-width:3px;" +
					"border-style:solid;\" ><table " +
					"style=\"font-family: Verdana, Arial, Helvetica, sans-serif;font-size: 13px;\"><tr><td>" +
					"Click to Refresh</td><td><input type=\"button\" value=\"Refresh\" onclick=\"javascript:refresher();\"/> " +
					"</td></tr><tr><td>" +
					"Click to Go Home" +
					"&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;" +
					"</td><td>" +
					"<input type=\"button\" value=\"Home\" onclick=\"javascript:goHome();\"/> " +
					"&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;" +
					"</td></tr><tr><td>" +
					"Enter no of Lines :" +
					"<input type=\"text\" id=\"getLine\" /></td><td>" +
					"<input type=\"button\" value=\"Increase\" onclick=\"javascript:increaseLine();\"/>" +
					"&nbsp;" +
					"<input type=\"button\" value=\"Hide\" onclick=\"javascript:hideDialog();\"/></td></tr></table> </div>" +
					"<pre style=\"background-color:#d8e6fc;font-family:serif;font-size: 13px;line-height:170%;word-wrap:break-word;" +
					"\twhite-space: pre-wrap;white-space: -pre-wrap;white-space: -o-pre-wrap;word-wrap: break-word;\" >");

			// If the tail command cannot be started, start throws IOException and the first catch
			// below writes the install notice instead.
			ProcessBuilder pb = new ProcessBuilder("tail", numOfLines, mapfile);
			Process process = pb.start();

			BufferedReader errReader = new BufferedReader(new InputStreamReader(
					process.getErrorStream()));
			BufferedReader in = new BufferedReader(new InputStreamReader(
					process.getInputStream()));

			// Standard output is read to its end before standard error is read, so the ERROR lines
			// appear after the closing pre and the script.
			while ((fileData = in.readLine()) != null) {
				out.write(fileData.replaceAll("<", "&lt;"));
				out.write(lineSeparator);
			}
			out.write("</pre>");
			// goHome cuts the URL at ?tfile, which goes back to the list view. increaseLine cuts
			// it at &nlines and appends the typed value, so ...?tfile=app&nlines=100 with 500
			// typed becomes ...?tfile=app&nlines=500.
			out.write("<script>"+
					"function refresher() {location.href=location.href;} " +
					"function hideDialog() { document.getElementById('dialog-1').style.display='none';} " +
					"function goHome() {var link;var newlink= location.href;" +
					"if(newlink.indexOf(\"?tfile\")>0){newlink=newlink.substring(0,newlink.indexOf(\"?tfile\"));}" +
		                        "link = newlink; location.href = link;} " +
					"function increaseLine() {" +
					"if(document.getElementById('getLine').value==\"\"){alert(\"Enter number of Lines to increase\");return false;}" +
					"var link;var newlink= location.href;" +
					"if(newlink.indexOf(\"&nlines\")>0){newlink=newlink.substring(0,newlink.indexOf(\"&nlines\"));}" +
	                        "link = newlink+\"&nlines=\"+document.getElementById('getLine').value; location.href = link;} " +
					"</script>");
			while ((fileData = errReader.readLine()) != null) {
				out.write("ERROR: " + fileData.replaceAll("<", "&lt;"));
				out.write(lineSeparator);
			}

		} catch (IOException e) {
			// Any IOException ends here, whether from starting tail or from writing; a failure
			// while writing this notice is ignored.
			try {
				out.write("<br/><h3>please install Tail package </h3>");
				out.write(" <a href=\"http://sourceforge.net/projects/unxutils/files/unxutils/current/UnxUtils.zip/download\">[Download here]</a> ");
			} catch (Exception e1) {
				
			}
		} catch (Exception e) {
			// Other exceptions put their message into the page and print a stack trace to standard
			// error.
			try {
				out.write(e.getMessage());
			} catch (Exception e1) {
				e1.printStackTrace();
			}
			e.printStackTrace();
		}

	}
	
	/**
	 * True only when name, after both paths are made canonical, lies strictly inside base. If
	 * ../logs resolves to /srv/logs, "app.log" gives /srv/logs/app.log and passes, "../conf/x"
	 * gives /srv/conf/x and fails, and an empty name resolves to /srv/logs itself and fails.
	 */
	private static boolean isWithinDirectory(File base, String name) throws IOException {
		String basePath = base.getCanonicalPath();
		String targetPath = new File(base, name).getCanonicalPath();
		// The added separator stops a sibling such as /srv/logs2 from matching the prefix
		// /srv/logs.
		return targetPath.startsWith(basePath + File.separator);
	}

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
   * Sets up the page context with errorpage.jsp as the error page, an 8192-byte buffer and
   * autoflush, writes the head links, applies the debug gate, then either lists the tail map or
   * tails one file.
   */
  public void _jspService(HttpServletRequest request, HttpServletResponse response)
        throws java.io.IOException, ServletException {
    
	  JspFactory _jspxFactory = null;
	    PageContext pageContext = null;
	    JspWriter out = null;

	    try {
	    	_jspxFactory = JspFactory.getDefaultFactory();
	    	response.setContentType("text/html");
	      pageContext = _jspxFactory.getPageContext(this, request, response,
	      			"/common/pages/errorpage.jsp", true, 8192, true);
	      pageContext.getServletContext();
	      pageContext.getServletConfig();
	      pageContext.getSession();
	      out = pageContext.getOut();

out.write('\n');
out.write('\n');
out.write('\n');
out.write("\n\n\n\n\n\n\n\n\n\n");
out.write("<link type=\"text/css\" rel=\"stylesheet\" href=\"css/ajax.css\" />\n");
 // The request attributes mark the script and style links as written, so they are emitted at most
 // once per request.
 if(request.getAttribute("hq_ajaxtags.js") == null){ 
out.write("\n");
out.write("<script type=\"text/javascript\" src=\"js/popup.js\"></script>\n");
out.write("<script type=\"text/javascript\" src=\"common_web/js/prototype.js\"></script>\n");
out.write("<script type=\"text/javascript\" src=\"common_web/js/ajaxtags.js\"></script>\n");

	request.setAttribute("hq_ajaxtags.js","1");  
out.write('\n');
 } 
 if(request.getAttribute("hq_style.css") == null){

	// The session theme picks the stylesheet: W, CP and EP match case-insensitively, and a missing
	// or other theme falls back to style.css.
	if("W".equalsIgnoreCase((String)request.getSession().getAttribute("theme"))){ 
out.write("\n                <link href=\"css/aqua/portalStyle.css\" rel=\"stylesheet\" type=\"text/css\">\n");
 	}else if("CP".equalsIgnoreCase((String)request.getSession().getAttribute("theme"))){ 
out.write("\n                <link href=\"");
// A true result means the tag asked to skip the rest of the page, so the service returns here.
if (_jspx_meth_rewrite_0(pageContext))
	return;
out.write("\" rel=\"stylesheet\" type=\"text/css\">\n");
 	}else if("EP".equalsIgnoreCase((String)request.getSession().getAttribute("theme"))){ 
out.write("\n                <link href=\"");
if (_jspx_meth_rewrite_1(pageContext))
	return;
out.write("\" rel=\"stylesheet\" type=\"text/css\">\n");
	}else{ 
out.write("\n<link href=\"css/aqua/style.css\" rel=\"stylesheet\" type=\"text/css\">\n    ");
	} 

	request.setAttribute("hq_style.css","1");
}
out.write("\n");
out.write("<link href=\"common_web/css/report-config.css\" rel=\"stylesheet\" type=\"text/css\">\n");
 request.getParameter("PRINTER_FRIENDLY"); 
out.write('\n');
out.write("\n\n\n\n\n\n\n\n");

	// only clients allowed to debug may view the log files
	if (!CommonAuthUtil.isDebugAllowedForThisIPAddress(request, response))
		return;

out.write('\n');
out.write('\n');
out.write('\n');
out.write('\n');
out.write('\n');
	String tfile = request.getParameter("tfile");
	String nlines = request.getParameter("nlines");
	String f = request.getParameter("filename");
	// Without tfile, each key of the tail map becomes a link that opens that key with 100 lines.
	if(tfile == null) {
		int i=0;
out.write("<div id=\"mydiv\" style=\"font-family:sans-serif;font-size: 13px;" +
		"background-color:#e9e9e9;border-color:black;border-width:3px;" +
		"border-style:solid;\" >" +
		"<br/><p>&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;Click to Go :</p><ul>");
		Iterator iter = CommonUtil.tail_map.keySet().iterator();
		while(iter.hasNext()) {
			i++;
			String fname = (String)iter.next();
out.write("<li style=\"color:green;list-style-type:circle;\"><a style=\"color:green;\" href=commonTail.do?tfile=");
out.write(fname +"&nlines=100>"+fname+"</a></li>");
		}
out.write("</ul></div>");
		// i counts the keys, so an empty map shows only this message.
		if(i==0)
out.write("Could not able to get the CommonTail list....");
	} else {
		// -1 stands for no usable count. A missing, empty, non-numeric or negative nlines all end
		// at the default of 100; for example nlines=abc fails to parse and gives 100.
		int noOfLines = -1;
		if (nlines != null && nlines.length() > 0) {
			try {
				noOfLines = Integer.parseInt(nlines);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	
		if(noOfLines < 0) {
			noOfLines = 100;
		}
		// Without filename, tfile must be a key of the tail map. With filename, tfile only selects
		// this branch, and the file is taken from ../logs relative to the working directory once
		// isWithinDirectory accepts the name.
		if (f == null) {
			CommonUtil.loadCommonMapList();
			if (CommonUtil.getTailMapFile(tfile) != null)
				printFile(out, tfile , noOfLines);
			else
				out.write("Unable to read the file: " + tfile.replaceAll("<", "&lt;") + "<br/>");
		} else {
			File logDir = new File(".." + File.separator + "logs");
			if (isWithinDirectory(logDir, f))
				printFile(out, ".." + File.separator + "logs" + File.separator + f , noOfLines);
			else
				out.write("Unable to read the file: " + f.replaceAll("<", "&lt;") + "<br/>");
		}
	}
out.write('\n');
    } catch (Throwable t) {
      // SkipPageException means the page ended on purpose; any other failure clears unsent output
      // and goes to the error page.
      if (!(t instanceof SkipPageException)){
        if (out != null && out.getBufferSize() != 0)
          out.clearBuffer();
        if (pageContext != null) pageContext.handlePageException(t);
      }
    } finally {
      // Runs on every exit, including the early returns, so the page context is always released.
      if (_jspxFactory != null) _jspxFactory.releasePageContext(pageContext);
    }
  }

/**
 * Takes a rewrite tag from the pool, runs it for /css/aqua/portalStyle.css so the URL lands inside
 * the open link tag, and returns true only when doEndTag answers SKIP_PAGE. The finally block
 * hands the handler back to the pool on both paths.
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
 * Same steps and page value as _jspx_meth_rewrite_0, called for the EP theme.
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
