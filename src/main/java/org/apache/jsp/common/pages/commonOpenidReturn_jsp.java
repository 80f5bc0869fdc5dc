/*
 * Handles the OpenID return step of a login. It logs the request details to standard output and
 * reads the identifier, key, email and attributes from request attributes. It then writes an XHTML
 * page whose onload handler posts a hidden form to the container's j_security_check form-login
 * endpoint. The j_username field packs the host and the OpenID values into a tilde-delimited
 * string, and j_password carries the email.
 */
package org.apache.jsp.common.pages;

import com.rennero.raymedi.common.util.DebugUtil;

import java.io.IOException;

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

import org.apache.jasper.runtime.HttpJspBase;
import org.apache.jasper.runtime.JspSourceDependent;

public final class commonOpenidReturn_jsp extends HttpJspBase
    implements JspSourceDependent {


  /**
   * Returning null reports no included files for the container to track when deciding whether to
   * recompile.
   */
  public Object getDependants() {
    return null;
  }

  // Escapes a value for HTML text and attribute output; null prints as "null" like JspWriter.print
  private static String escapeHtml(String value) {
    // String.valueOf turns null into "null", so the chain never sees null. The ampersand is
    // replaced first so that entities added by later replacements are not escaped again. For
    // example, "a<b&c" becomes "a&lt;b&amp;c".
    String text = String.valueOf(value);
    return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
        .replace("\"", "&quot;").replace("'", "&#39;");
  }

  public void _jspService(HttpServletRequest request, HttpServletResponse response)
        throws IOException, ServletException {

    PageContext pageContext = null;
    HttpSession session = null;
    ServletContext application = null;
    ServletConfig config = null;
    JspWriter out = null;
    JspWriter _jspx_out = null;
    JspFactory _jspxFactory = null;


    try {
      _jspxFactory = JspFactory.getDefaultFactory();
      response.setContentType("text/html; charset=UTF-8");
      // The page asks for a session and an 8192-byte auto-flushing buffer. Because output is
      // buffered, the catch block can discard unsent output before the error is handled.
      pageContext = _jspxFactory.getPageContext(this, request, response,
      			null, true, 8192, true);
      application = pageContext.getServletContext();
      config = pageContext.getServletConfig();
      session = pageContext.getSession();
      out = pageContext.getOut();
      _jspx_out = out;

      out.write("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n\n<!DOCTYPE html PUBLIC \"-//W3C//DTD XHTML 1.1//EN\" \"http://www.w3.org/TR/xhtml11/DTD/xhtml11.dtd\">\n\n\n\n<html xmlns=\"http://www.w3.org/1999/xhtml\">\n<head>\n\t<title>Hello World!</title>\n\t<meta http-equiv=\"Content-Type\" content=\"application/xhtml+xml; charset=UTF-8\" />\n</head>\n");
            // Runs on every request and writes the full request details to standard output.
            StringBuilder requestDetails = DebugUtil.getRequestDetails(request);
            System.out.println(requestDetails.toString());
        
      out.write('\n');
      out.write('\n');

            // An absent attribute yields null. A non-String value throws ClassCastException, which
            // the catch block passes to handlePageException.
            String identifier = (String)request.getAttribute("identifier");
            String secretKey = (String)request.getAttribute("secretkey");
            String email = (String)request.getAttribute("email");
            String attributes = (String)request.getAttribute("attributes");
        
      // The onload script submits the form named j_security_check, which is written further down.
      // Only the loading image is visible, and the details block is hidden.
      out.write("\n\n\n<body onload=\"document.forms['j_security_check'].submit();\">\n<img src=common_web/images/loading.gif>\n\t<div style=\"display:none\">\n\t\tLogin Success!\n\t\t\t<div>\n\t\t\tqueryString:\n\t\t\t");
      out.write("${pageContext.request.queryString}");
      out.write("\n\t\t\t</div>\n\t\t<div>\n\t\t\t<dl>\n\t\t\t\t<dt>Your OpenID: ");
      out.print( escapeHtml(identifier)  );
      out.write("</dt>\n\t\t\t\t<dt>Nickname: ");
      out.write("${nickname}");
      out.write("</dt>\n\t\t\t\t<dt>Email: ");
      out.print( escapeHtml(email)  );
      out.write("</dt>R\n\t\t\t\t<dt>Fullname: ");
      out.write("${fullname}");
      out.write("</dt>\n\t\t\t\t<dt>Date of birth: ");
      out.write("${dob}");
      out.write("</dt>\n\t\t\t\t<dt>Gender: ");
      out.write("${gender}");
      out.write("</dt>\n\t\t\t\t<dt>Postcode: ");
      out.write("${postcode}");
      out.write("</dt>\n\t\t\t\t<dt>Country: ");
      out.write("${country}");
      out.write("</dt>\n\t\t\t\t<dt>Language: ");
      out.write("${language}");
      out.write("</dt>\n\t\t\t\t<dt>Timezone: ");
      out.write("${timezone}");
      out.write("</dt>\n\t\t\t</dl>\n\t\t</div>\n\t\t<div>\n\t\t\t<a href=\"logout.jsp\">Logout</a>\n\t\t</div>\n\t</div>\n\n\n");


            String host = request.getHeader("host");
            // Removes the port suffix, so "example.org:8080" becomes "example.org". A missing Host
            // header makes this call throw.
            String j_username_value = host.replaceAll(":8080","").replaceAll(":7171","");
            // With identifier "id1" and key "k", the value becomes
            // "example.org:openid_identifier=id1~ukey=k~".
            j_username_value +=":openid_identifier="+identifier+"~ukey="+secretKey+"~";
            // Needs a non-null identifier. When the identifier contains "sam", the value gains
            // "attributes=a~" at the end.
            if(identifier.contains("sam")){
            	j_username_value += "attributes="+attributes+"~";
            }
        
      out.write("\n<div style=\"display:none\">\n    <form name=\"j_security_check\" action=\"j_security_check\" method=\"post\" accept-charset=\"utf-8\">\n        <input name=\"j_username\" value=\"");
      // Escaping keeps quotes in the values from ending the value attribute early.
      out.print( escapeHtml(j_username_value)  );
      out.write("\" type=\"text\" >\n        <input name=\"j_password\" value=\"");
      out.print( escapeHtml(email)  );
      out.write("\" type=\"text\" >\n        <button type=\"submit\">Continue...</button>\n    </form>\n</div>\n</body>\n\n</html>\n");
    } catch (Throwable t) {
      // SkipPageException is dropped without output. Any other error first clears the buffered
      // output and is then passed to the page's error handling.
      if (!(t instanceof SkipPageException)){
        out = _jspx_out;
        if (out != null && out.getBufferSize() != 0)
          out.clearBuffer();
        if (pageContext != null) pageContext.handlePageException(t);
      }
    } finally {
      // Runs after both success and failure, so the page context is always returned to the
      // factory.
      if (_jspxFactory != null) _jspxFactory.releasePageContext(pageContext);
    }
  }
}
