/*
 * Renders an admin page that shows memcached statistics and cached keys, with a form for deleting
 * all keys or only the selected ones. Each request writes shared header markup, then alerts for
 * any deletion-result attributes, then a statistics table per configured server, then a key table
 * built from the item statistics and cache dumps of the first server only. The client and server
 * list come from MemCachedUtil, and each lookup that yields null replaces its section with a
 * one-line message. Tag handler pools are created in _jspInit and released in _jspDestroy, and
 * every handler taken from a pool is handed back before the page continues or returns.
 */
package org.apache.jsp.common.pages;

import com.danga.MemCached.MemCachedClient;
import com.rennero.raymedi.common.util.MemCachedUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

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

public final class memCachedInfo_jsp extends org.apache.jasper.runtime.HttpJspBase
    implements org.apache.jasper.runtime.JspSourceDependent {

  /**
   * Paths of the fragments this page includes, reported through getDependants.
   */
  private static java.util.List dependantPaths;
  static {
    dependantPaths = new java.util.ArrayList(1);
    dependantPaths.add("/common/pages/jspf/common_include.jspf");

  }
  public java.lang.Object getDependants() {
    return dependantPaths;
  }

  /**
   * Replaces the five HTML-special characters with entities and copies every other character
   * unchanged, so "a<b" becomes "a&lt;b"; null input returns null.
   */
  private static String escapeHtml(String s) {
    if (s == null) return null;
    StringBuffer sb = new StringBuffer(s.length());
    for (int i = 0; i < s.length(); i++) {
      char c = s.charAt(i);
      switch (c) {
        case '<': sb.append("&lt;"); break;
        case '>': sb.append("&gt;"); break;
        case '&': sb.append("&amp;"); break;
        case '"': sb.append("&quot;"); break;
        case '\'': sb.append("&#39;"); break;
        default: sb.append(c);
      }
    }
    return sb.toString();
  }

  private static String escapeJs(String s) {
    if (s == null) return null;
    StringBuffer sb = new StringBuffer(s.length());
    for (int i = 0; i < s.length(); i++) {
      char c = s.charAt(i);
      if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9')) {
        sb.append(c);
      } else {
        String h = Integer.toHexString(c);
        sb.append('\\').append('u');
        for (int k = h.length(); k < 4; k++) sb.append('0');
        sb.append(h);
      }
    }
    return sb.toString();
  }

  /**
   * Both pools are filled in _jspInit, and each get from them is paired with a reuse in
   * _jspService.
   */
  private org.apache.jasper.runtime.TagHandlerPool _jspx_tagPool_html_rewrite_page_nobody;
  private org.apache.jasper.runtime.TagHandlerPool _jspx_tagPool_bean_present_name;

  public void _jspInit() {
    _jspx_tagPool_html_rewrite_page_nobody = org.apache.jasper.runtime.TagHandlerPool.getTagHandlerPool(getServletConfig());
    _jspx_tagPool_bean_present_name = org.apache.jasper.runtime.TagHandlerPool.getTagHandlerPool(getServletConfig());
  }

  /**
   * Releases the pooled tag handlers once the servlet is taken out of service.
   */
  public void _jspDestroy() {
    _jspx_tagPool_html_rewrite_page_nobody.release();
    _jspx_tagPool_bean_present_name.release();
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
      // Arguments are the error page that exceptions are forwarded to, session creation enabled,
      // an 8192-character output buffer and auto-flush.
      PageContext pageContext = _jspxFactory.getPageContext(this, request, response,
      			"/common/pages/errorpage.jsp", true, 8192, true);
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
      out.write("\n\n\n\n\n\n\n\n\n\n<link type=\"text/css\" rel=\"stylesheet\" href=\"css/ajax.css\" />\n");

	// A request attribute acts as a once-per-request flag, so when several included pages carry
	// the same header the scripts are written only once.
	if(request.getAttribute("hq_ajaxtags.js") == null){
		
      out.write("\n<script type=\"text/javascript\" src=\"js/popup.js\"></script>\n<script type=\"text/javascript\" src=\"common_web/js/prototype.js\"></script>\n<script type=\"text/javascript\" src=\"common_web/js/ajaxtags.js\"></script>\n");

		request.setAttribute("hq_ajaxtags.js","1");
      out.write('\n');
	}

	// The theme session attribute chooses the stylesheet: "W" gets a plain relative link, "CP" and
	// "EP" get the same sheet through the Struts rewrite tag, and any other value, including none,
	// gets style.css.
	if(request.getAttribute("hq_style.css") == null) {
		if("W".equalsIgnoreCase((String)request.getSession().getAttribute("theme"))){
		
      out.write("\n                <link href=\"css/aqua/portalStyle.css\" rel=\"stylesheet\" type=\"text/css\">\n");

		} else if("CP".equalsIgnoreCase((String)request.getSession().getAttribute("theme"))){
		
      out.write("\n                <link href=\"");
      //  rewrite
      org.apache.struts.taglib.html.RewriteTag _jspx_th_html_rewrite_0 = (org.apache.struts.taglib.html.RewriteTag) _jspx_tagPool_html_rewrite_page_nobody.get(org.apache.struts.taglib.html.RewriteTag.class);
      _jspx_th_html_rewrite_0.setPageContext(_jspx_page_context);
      _jspx_th_html_rewrite_0.setParent(null);
      _jspx_th_html_rewrite_0.setPage("/css/aqua/portalStyle.css" );
      int _jspx_eval_html_rewrite_0 = _jspx_th_html_rewrite_0.doStartTag();
      // If the tag asks to skip the rest of the page, the handler is still returned to its pool
      // before returning.
      if (_jspx_th_html_rewrite_0.doEndTag() == javax.servlet.jsp.tagext.Tag.SKIP_PAGE) {
        _jspx_tagPool_html_rewrite_page_nobody.reuse(_jspx_th_html_rewrite_0);
        return;
      }
      _jspx_tagPool_html_rewrite_page_nobody.reuse(_jspx_th_html_rewrite_0);
      out.write("\" rel=\"stylesheet\" type=\"text/css\">\n");

		} else if("EP".equalsIgnoreCase((String)request.getSession().getAttribute("theme"))){
		
      out.write("\n                <link href=\"");
      //  rewrite
      org.apache.struts.taglib.html.RewriteTag _jspx_th_html_rewrite_1 = (org.apache.struts.taglib.html.RewriteTag) _jspx_tagPool_html_rewrite_page_nobody.get(org.apache.struts.taglib.html.RewriteTag.class);
      _jspx_th_html_rewrite_1.setPageContext(_jspx_page_context);
      _jspx_th_html_rewrite_1.setParent(null);
      _jspx_th_html_rewrite_1.setPage("/css/aqua/portalStyle.css" );
      int _jspx_eval_html_rewrite_1 = _jspx_th_html_rewrite_1.doStartTag();
      if (_jspx_th_html_rewrite_1.doEndTag() == javax.servlet.jsp.tagext.Tag.SKIP_PAGE) {
        _jspx_tagPool_html_rewrite_page_nobody.reuse(_jspx_th_html_rewrite_1);
        return;
      }
      _jspx_tagPool_html_rewrite_page_nobody.reuse(_jspx_th_html_rewrite_1);
      out.write("\" rel=\"stylesheet\" type=\"text/css\">\n");

		} else{
		
      out.write("\n<link href=\"css/aqua/style.css\" rel=\"stylesheet\" type=\"text/css\">\n    ");

		}
		// Set after any branch, so a later include in the same request skips the whole theme
		// choice.
		request.setAttribute("hq_style.css","1");
	}
      out.write("\n<link href=\"common_web/css/report-config.css\" rel=\"stylesheet\" type=\"text/css\">\n");

	request.getParameter("PRINTER_FRIENDLY");
      out.write('\n');
      // The popup opens memCachedKeyInfo.do with the key as the keyname parameter, the name
      // memCachedKeyInfo_jsp reads; formSubmit copies the clicked button's label into the hidden
      // selected field before submitting.
      out.write("\n\n\n\n\n\n\n\n<script type='text/javascript'>\nvar type=\"\";\nfunction showPopUp(keyname){\n  popUp_parm('memCachedKeyInfo.do?keyname=' + keyname,'450','400','100','200');\n}\n\n\nfunction formSubmit(btn){  \n  document.getElementById('selected').value = btn;\n  document.memcache_form.submit();\n  document.getElementById('selected').value =\"\";\n}\n\n</script>\n\n");
      //  bean:present
      org.apache.struts.taglib.logic.PresentTag _jspx_th_bean_present_0 = (org.apache.struts.taglib.logic.PresentTag) _jspx_tagPool_bean_present_name.get(org.apache.struts.taglib.logic.PresentTag.class);
      _jspx_th_bean_present_0.setPageContext(_jspx_page_context);
      _jspx_th_bean_present_0.setParent(null);
      _jspx_th_bean_present_0.setName("deleteSelected");
      // The present tag renders its body only when an attribute named deleteSelected exists in
      // some scope, so the alert appears only after that outcome.
      int _jspx_eval_bean_present_0 = _jspx_th_bean_present_0.doStartTag();
      // The body is written once per pass and repeated only while doAfterBody asks for
      // EVAL_BODY_AGAIN.
      if (_jspx_eval_bean_present_0 != javax.servlet.jsp.tagext.Tag.SKIP_BODY) {
        do {
          out.write("\n    <script>\n    alert(\"Selected key(s) deleted successfully\");    \n    </script>\n");
          int evalDoAfterBody = _jspx_th_bean_present_0.doAfterBody();
          if (evalDoAfterBody != javax.servlet.jsp.tagext.BodyTag.EVAL_BODY_AGAIN)
            break;
        } while (true);
      }
      if (_jspx_th_bean_present_0.doEndTag() == javax.servlet.jsp.tagext.Tag.SKIP_PAGE) {
        _jspx_tagPool_bean_present_name.reuse(_jspx_th_bean_present_0);
        return;
      }
      _jspx_tagPool_bean_present_name.reuse(_jspx_th_bean_present_0);
      out.write("\n\n");
      //  bean:present
      org.apache.struts.taglib.logic.PresentTag _jspx_th_bean_present_1 = (org.apache.struts.taglib.logic.PresentTag) _jspx_tagPool_bean_present_name.get(org.apache.struts.taglib.logic.PresentTag.class);
      _jspx_th_bean_present_1.setPageContext(_jspx_page_context);
      _jspx_th_bean_present_1.setParent(null);
      _jspx_th_bean_present_1.setName("deleteAll");
      int _jspx_eval_bean_present_1 = _jspx_th_bean_present_1.doStartTag();
      if (_jspx_eval_bean_present_1 != javax.servlet.jsp.tagext.Tag.SKIP_BODY) {
        do {
          out.write("\n    <script>\n     alert(\"Deleted successfully\");  \n    </script>\n");
          int evalDoAfterBody = _jspx_th_bean_present_1.doAfterBody();
          if (evalDoAfterBody != javax.servlet.jsp.tagext.BodyTag.EVAL_BODY_AGAIN)
            break;
        } while (true);
      }
      if (_jspx_th_bean_present_1.doEndTag() == javax.servlet.jsp.tagext.Tag.SKIP_PAGE) {
        _jspx_tagPool_bean_present_name.reuse(_jspx_th_bean_present_1);
        return;
      }
      _jspx_tagPool_bean_present_name.reuse(_jspx_th_bean_present_1);
      out.write("\n\n");
      //  bean:present
      org.apache.struts.taglib.logic.PresentTag _jspx_th_bean_present_2 = (org.apache.struts.taglib.logic.PresentTag) _jspx_tagPool_bean_present_name.get(org.apache.struts.taglib.logic.PresentTag.class);
      _jspx_th_bean_present_2.setPageContext(_jspx_page_context);
      _jspx_th_bean_present_2.setParent(null);
      _jspx_th_bean_present_2.setName("notDelete");
      int _jspx_eval_bean_present_2 = _jspx_th_bean_present_2.doStartTag();
      if (_jspx_eval_bean_present_2 != javax.servlet.jsp.tagext.Tag.SKIP_BODY) {
        do {
          out.write("\n    <script>\n        alert('Problem in deleting');\n    </script>\n");
          int evalDoAfterBody = _jspx_th_bean_present_2.doAfterBody();
          if (evalDoAfterBody != javax.servlet.jsp.tagext.BodyTag.EVAL_BODY_AGAIN)
            break;
        } while (true);
      }
      if (_jspx_th_bean_present_2.doEndTag() == javax.servlet.jsp.tagext.Tag.SKIP_PAGE) {
        _jspx_tagPool_bean_present_name.reuse(_jspx_th_bean_present_2);
        return;
      }
      _jspx_tagPool_bean_present_name.reuse(_jspx_th_bean_present_2);
      // The form posts back to memCachedInfo.do with the key checkboxes and the hidden selected
      // field.
      out.write("\n\n\n<form name=\"memcache_form\" action=\"memCachedInfo.do\" method=\"post\">\n<input type=\"hidden\" id=\"selected\" name=\"selected\" value=\"\">\n<table border=\"0\" width=\"50%\" >\n  <tr>\n  <th><b>MEMCACHED MEMORY INFORMATION</b></th>\n  </tr>\n  \n");

	MemCachedClient memCachedClient = MemCachedUtil.getMemCachedClient();
   	String[] memCachedServerList = MemCachedUtil.getMemCachedServerList();
   	
   	// A null server list means the client is not set up, and the page writes "Server Not
   	// Initialized" in place of both tables.
   	if(memCachedServerList != null) {
   	    
   	    Map stats;
   	    Map items;
   	    
      	// Both maps are keyed by server name, and the inner maps hold the stat names and values
      	// for that server.
      	items = memCachedClient.statsSlabs();
   	  	stats = memCachedClient.stats();
   	  	if(stats != null) {
   		  	// Each server in the list gets its own row and nested table.
   		  	for(int i=0; i<memCachedServerList.length; i++) {
   		  	    
	            String server = memCachedServerList[i];
	          
      out.write("\n         <tr><td>IPAddress         :");
      out.print( server );
      out.write("</td></tr>\n         <tr><td>\n               <table border=0  id=\"rows\" class=\"mars\">            \n\t       ");

			  	    Map serveritem = (Map)items.get(server);
			  	    Map serverstats = (Map)stats.get(server);
			  	    
			  	    // Only the general stats map is checked, and a null entry for this server
			  	    // prints the not-started message.
			  	    if(serverstats != null){  	
			  		    
			  		    // Slab statistics are written first, then the general statistics, into the
			  		    // same nested table.
			  		    Iterator keys = serveritem.keySet().iterator();
				 	    Iterator statsKeys = serverstats.keySet().iterator();
					
			  	    	// A key with no colon, such as "active_slabs", is written unchanged.
			  	    	while(keys.hasNext()) {
			  	    	    
					  	   	String key = (String) keys.next();
					 	  	String value = (String) serveritem.get(key);

					 	  	// drop the slab id prefix ("id:name")
					 	  	if(key.indexOf(":",0) >= 0) { 
								key = key.substring(key.indexOf(":",0)+1, key.length());
							} 
			  	    
      out.write("<tr>");
      out.write("<td>");
      out.write( key );
      out.write("</td>");
      out.write("<td>");
      out.write( value );
      out.write("</td>");
      out.write("</tr>");

						 }
						 
						 while(statsKeys.hasNext()) {
			  	    	    
					  	   	String key = (String) statsKeys.next();
					 	  	String value = (String) serverstats.get(key); 
			  	    
      out.write("<tr>");
      out.write("<td>");
      out.write( key );
      out.write("</td>");
      out.write("<td>");
      out.write( value );
      out.write("</td>");
      out.write("</tr>");

						 }
				 	    
			  	    } else {
			  	    
      out.write("\n\t\t       <tr><td>Memcached Server Not Yet Started</td></tr>\n      ");

      			  	 }
      
      out.write("\n      </table>\n</td> </tr>\n\n");

		  	 }
		  	 
      // The key section below reads only the first server in the list.
      out.write("\n\n</table>\n<br><br><br>\n\n<table border=0 width=\"80%\">\n <th><b>MEMCACHED KEY INFORMATIONS </b></th>\n <tr>\n <td>\n <table id=\"keytab\" border=0 class=\"mars\" width=\"80%\"> \n     <tr>\n         <th> Key Value </th>\n         <th> Bytes </th>\n         <th> Timestamp </th>\n <input type=\"hidden\" name=\"Val\" id=\"Val\" value=\"\">\n     </tr>    \n\n     ");

     	// The items variable is reused here, so from this point it holds the item statistics of
     	// the first server instead of the slab statistics.
     	Map slabs = memCachedClient.statsItems();
		int idstotal =0;
   		
   		ArrayList<String> list = new ArrayList<String>();
     	String serverName = memCachedServerList[0];
     	if(slabs != null) {
     		items = (Map) slabs.get(serverName);
     		
     		if(items != null) {
     			Iterator it = items.keySet().iterator();
     			String dummyKey = "dummy";
     			memCachedClient.get(dummyKey);
     			
     			// collect slab ids and the total item count
     			while(it.hasNext()) {
     				// A key such as "items:3:number" contains "number", so its value is added to
     				// idstotal and arr[1], here "3", is kept as a slab id.
     				String it1 = (String) it.next();
     				String[] arr = it1.split(":");
     				if(it1.indexOf("number") >= 0) {
     				  	String valeu = (String)items.get(it1);
     				  	idstotal+= Integer.parseInt(valeu);
						list.add(arr[1]);
     				}
						
     			}
     			
     			// Each slab id is dumped with idstotal as the limit, so one call can return every
     			// item counted across all slabs.
     			for(int n=0; n<list.size(); n++) {
     				String iid = list.get(n);
     			
			    	Map snapshot = memCachedClient.statsCacheDump(Integer.parseInt(iid), idstotal);
			    	if(snapshot != null) {
			    		Map<String, String> temp;
		          		temp = (Map<String, String>)snapshot.get(serverName);
		          
			  	    	Set set = temp.keySet();
			  	    	Iterator iter = set.iterator();
          
		   		    	while(iter.hasNext()) {
		    			    String key = (String)iter.next();
		    			    // value looks like "[<bytes> b; <seconds> s]"
		    			    String val = (String)temp.get(key);
		    			    String arr1[],bytes;
		    			    // For a value "[42 b; 60 s]" the split gives "[42 b" and " 60 s]";
		    			    // stripping "s" and "]" and trimming leaves "60", and stripping "["
		    			    // later leaves "42 b".
		    			    bytes = (arr1=val.split(";"))[0];
		    			    String sec = arr1[1];
		    			    sec = sec.replace("s","");
		    			    sec = sec.replace("]","");
		    			    long timeStamp = Long.parseLong(sec.trim());

		    			    // The dump gives seconds and Date takes milliseconds since the epoch,
		    			    // so 60 becomes 60000.
		    			    timeStamp = timeStamp * 1000;
		    			    Date date = new Date(timeStamp);
		    			    bytes = bytes.replace("[","");
		          
      out.write(" \n\n\t\t\t\t     <tr>\n\t\t\t\t     <td>\n                                     <a href=\"javascript:void(0);\" onclick=\"javascript:showPopUp('");
      // The key is JavaScript-escaped inside the onclick argument and HTML-escaped in the link
      // text, id and value attributes.
      out.print(escapeJs(key));
      out.write("')\">");
      out.print(escapeHtml(key) );
      out.write("</a></td>\n\t\t\t\t     <td id=bytes>");
      out.print(bytes);
      out.write("</td>\n\t\t\t\t     <td id=time>");
      out.print(date);
      // Checkboxes share the name key, so the form posts one value per checked row.
      out.write("</td>\n                                     <td><input type=\"checkbox\" name=\"key\" id=\"");
      out.print(escapeHtml(key));
      out.write("\" onclick=\"\" value=\"");
      out.print(escapeHtml(key));
      out.write("\"> </td>\n\t\t\t\t     </tr>\n\n\t\t\t\t     ");

				}
		   	 	
		   	 }else{
		   	 	 // Written straight to the output in place of rows when one slab's dump returns
		   	 	 // null, and the loop goes on to the next slab.
		   	 	 out.println("Cache Dump is NULL");
		     }
		    }
		 } else {
		 
      // The first server has no item statistics.
      out.write("\n               <tr><td>Data Not Found </td></tr> \n");

   		 }
   		 
      out.write("\n</tr>\n\n</table>\n");

     	} else  {
     		
      // No item statistics map was returned at all.
      out.write("\n      <tr><td>Mem Cached Server Not Started</td></tr>   \n");

     	}
     	
   	} else {
   	
      // The client returned no general statistics.
      out.write("\n      <tr><td>Server Data Not Found </td></tr>   \n");

   }
   
 } else {
 	
      out.write("\n<tr><td>Server Not Initialized</td></tr>\n");

 }
      
      // Both buttons call formSubmit, so the submitted selected value is the label of the button
      // clicked.
      out.write("\n</table>\n<br><br>\n<input type=\"hidden\"   name=\"hiddenkeyname\" id=\"keyName\" value=\"Hidden\"> \n<table border=1>\n<tr>\n   <td><input type=\"button\" value=\"DeleteAll Keys\" name=\"memcacheadmin\" onclick=\"formSubmit(this.value)\"/></td>\n   <td><input type=\"button\" value=\"Delete Selected\" name=\"DeleteSelected\" onclick=\"formSubmit(this.value)\"/></td>\n</tr>\n</table>\n\n</form> \n");
    } catch (Throwable t) {
      // Rendering that ended on purpose through SkipPageException is not treated as an error.
      if (!(t instanceof SkipPageException)){
        out = _jspx_out;
        if (out != null && out.getBufferSize() != 0)
          out.clearBuffer();
        // Buffered partial output is discarded before the page context forwards the error to
        // errorpage.jsp.
        if (_jspx_page_context != null) _jspx_page_context.handlePageException(t);
      }
    } finally {
      // Runs on every path, including the early returns after SKIP_PAGE, so the page context is
      // always released.
      if (_jspxFactory != null) _jspxFactory.releasePageContext(_jspx_page_context);
    }
  }
}
