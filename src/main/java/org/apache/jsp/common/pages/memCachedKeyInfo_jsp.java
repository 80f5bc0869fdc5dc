/*
 * Shows the cached value for the key named in the keyname request parameter, as the popup detail
 * view for one memcached key. A CachedResultSet is rendered as its query plus a table of every
 * column and row, and any other non-null object is written as its string form. A null result,
 * which the client also returns for an absent key, prints a "Key value is null" row.
 */
package org.apache.jsp.common.pages;

import com.danga.MemCached.MemCachedClient;
import com.rennero.raymedi.common.util.CachedResultSet;
import com.rennero.raymedi.common.util.MemCachedUtil;

import javax.servlet.ServletConfig;
import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;
import javax.servlet.jsp.JspFactory;
import javax.servlet.jsp.JspWriter;
import javax.servlet.jsp.PageContext;
import javax.servlet.jsp.SkipPageException;

public final class memCachedKeyInfo_jsp extends org.apache.jasper.runtime.HttpJspBase
    implements org.apache.jasper.runtime.JspSourceDependent {


  /**
   * Returns null because this page includes no fragments.
   */
  public java.lang.Object getDependants() {
    return null;
  }

  // HTML-escapes text written into the page; null stays null
  private static String escapeHtml(String text) {
    if (text == null) {
      return null;
    }
    StringBuilder escaped = new StringBuilder(text.length());
    for (int i = 0; i < text.length(); i++) {
      char c = text.charAt(i);
      switch (c) {
        case '<': escaped.append("&lt;"); break;
        case '>': escaped.append("&gt;"); break;
        case '&': escaped.append("&amp;"); break;
        case '"': escaped.append("&quot;"); break;
        case '\'': escaped.append("&#39;"); break;
        default: escaped.append(c);
      }
    }
    return escaped.toString();
  }

  public void _jspService(HttpServletRequest request, HttpServletResponse response)
        throws java.io.IOException, ServletException {

    JspFactory _jspxFactory = null;
    JspWriter out = null;
    JspWriter _jspx_out = null;
    PageContext _jspx_page_context = null;


    try {
      _jspxFactory = JspFactory.getDefaultFactory();
      response.setContentType("text/html");
      PageContext pageContext = _jspxFactory.getPageContext(this, request, response,
      			null, true, 8192, true);
      _jspx_page_context = pageContext;
      ServletContext application = pageContext.getServletContext();
      ServletConfig config = pageContext.getServletConfig();
      HttpSession session = pageContext.getSession();
      out = pageContext.getOut();
      _jspx_out = out;

      out.write('\n');
      out.write('\n');
      out.write('\n');
      out.write('\n');
      out.write('\n');
      out.write('\n');

	String keyName = request.getParameter("keyname");
	MemCachedClient memCachedClient = MemCachedUtil.getMemCachedClient();
    Object obj = null;
    // An exception from the lookup reaches the outer catch, which discards any buffered output.
    try {
      obj = memCachedClient.get(keyName);
    }catch(Exception ex) {
      throw ex;
    }


      out.write('\n');
      out.write('\n');
      out.write('\n');
      out.write('\n');
      out.write('\n');
      out.write('\n');

	// The key name is HTML-escaped in all three branches.
	if(obj == null) {
		
      out.write("\n\t<table border=1>\n\t\t<tr>\n\t\t<td><b>Key Name: </b> ");
      out.print(escapeHtml(keyName));
      out.write("</td><td>Key value is null</td>\n\t\t</tr>\n\t</table>\n\n");

	} else if(obj instanceof CachedResultSet) {
		
      out.write('\n');
      out.write('\t');
	
        CachedResultSet cachedrs = (CachedResultSet)obj;
        int columnCount=0;
        String columnName;
    
      out.write("\n\n        <table broder=1>\n          <tr> <td>Key</td><td>");
      out.print(escapeHtml(keyName));
      out.write("</td> </tr>\n\t  <tr><td>Query</td><td>");
      out.print(cachedrs.getQuery());
      out.write("</td></tr>\n\t</table>\n       <br><br>\n       <table border=1>\n       ");

			// Column indexes run from 1 to columnCount, so the header loop writes one th per
			// column.
			columnCount = cachedrs.getNumberOfColumns();

   			for(int i=1; i <= columnCount; i++) {
   				columnName = cachedrs.getColumnName(i);
   			
      out.write("\n          <th>");
      out.print(columnName);
      out.write("</th>\n       ");

   			}
   			
   			// Read again before the rows, so each row writes exactly as many cells as there are
   			// header columns.
   			columnCount = cachedrs.getNumberOfColumns();
   			
   			// next advances through the cached rows until it returns false, and an empty result
   			// leaves only the header row.
   			while(cachedrs.next()) {
   			
      out.write("<tr>");

      			for(int i=1; i <= columnCount; i++) {
      			
      out.write("<td>");
      // A null cell value becomes null after escaping, which the writer prints as the text "null".
      out.write( escapeHtml(cachedrs.getString(i)) );
      out.write("</td>");

      			}
      			
      out.write("</tr>");

   			}

   			
      out.write("\n\n\t</table>\n");

     } else {
     
      out.write("\n\t<table border=1>\n\t\t<tr>\n\t\t<td><b>Key Name: </b> ");
      out.print(escapeHtml(keyName));
      out.write("</td><td> ");
      // obj is non-null here, so String.valueOf returns its toString text, which is then
      // HTML-escaped.
      out.print(escapeHtml(String.valueOf(obj)) );
      out.write("</td>\n\t\t</tr>\n\t</table>\n");

    }
      out.write('\n');
    } catch (Throwable t) {
      if (!(t instanceof SkipPageException)){
        out = _jspx_out;
        if (out != null && out.getBufferSize() != 0)
          out.clearBuffer();
        // No error page was given to getPageContext, so the page context hands the exception on to
        // the container instead of forwarding.
        if (_jspx_page_context != null) _jspx_page_context.handlePageException(t);
      }
    } finally {
      if (_jspxFactory != null) _jspxFactory.releasePageContext(_jspx_page_context);
    }
  }
}
