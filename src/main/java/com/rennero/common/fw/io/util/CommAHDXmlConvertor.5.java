package com.rennero.common.fw.io.util;
import com.rennero.raymedi.common.util.DatabaseUtil;
import java.sql.Connection;
import java.sql.ResultSet;
import java.util.HashMap;
import java.util.logging.Level;
import java.util.logging.Logger;
import org.xml.sax.helpers.DefaultHandler;

public class CommAHDXmlConvertor extends DefaultHandler {

	private static Logger logger = Logger.getLogger("CommAHDXmlConvertor.class");
	private String currentElement;
	private String currentPath = "";
	private HashMap<String, String> config;
	private int tabIndex,errorCount;

	private static String escapeHtml(String value) {
		if (value == null) {
			return null;
		}
		StringBuilder sb = new StringBuilder(value.length());
		for (int i = 0; i < value.length(); i++) {
			char c = value.charAt(i);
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

	// Turns an underscore separated name into capitalised words, each followed by a space.
	public static String toFormat(String name) {
		String orginalformat =name;
		String[] words = name.split("_");
		String formatname = "";
		for (int i = 0; i < words.length; i++) {
			char first = words[i].toUpperCase().charAt(0);
			String rest = words[i].substring(1).toString().toLowerCase() + " ";
			words[i] = first + rest ;
			formatname = formatname + words[i];
		}
		return formatname;
	}

	
	
	public StringBuffer parseXmlToHtmlTextBox(HashMap<String, String> columnWise) throws Exception {
		StringBuffer out = new StringBuffer();
		String mand = "'F'";
		String hint = "'F'";
		String opCode = config.get("dbOpCode");
		String classname = columnWise.get("dbclassName");
		String columnname = columnWise.get("ColumnName");
		String masterid = columnWise.get("masterid");
		String title = columnWise.get("dbtitle");
		String maxlen = columnWise.get("dbmaxlength");
		String mandatory = columnWise.get("dbmandatory");
		String texttype = columnWise.get("dbtextype");
		String defaultval = columnWise.get("dbdefault");
		String columnno = columnWise.get("dbcolumno");
		String inputtype = "text";
		String segid = columnWise.get("SegId");
		String handler = columnWise.get("eventToPass");
		String isMig3 = columnWise.get("isMig3");
		String inputtypehidden = "hidden";
		boolean hidden = "E".equalsIgnoreCase(opCode) && (texttype.length() > 0 && ("hidden").equalsIgnoreCase(texttype)) ? true : false;
		boolean readonly = "E".equalsIgnoreCase(opCode) && (texttype.length() > 0 && ("readonly").equalsIgnoreCase(texttype)) ? true : false;
		boolean defaultcheck = "Save".equalsIgnoreCase(opCode) ? true : false;

		if (hidden) {
			inputtype = inputtypehidden;
		}

		try {
			if ("1".equalsIgnoreCase(mandatory)) {
				mand = "'T'";
			}

			if ((title.length() > 0) && title != null) {
				hint = "'T'";
			}
			
			if("yes".equalsIgnoreCase(isMig3)){
				out.append("<td class=\"tdclass1\"><input type=\"text\" title=\"" + title + "\"  name=\"" + columnname + "\" id=\"" + masterid + "_" + columnno + "_" + segid + "_$zrow_debug_count\" style=\"width:100%;height:100%;\" class=\"" + classname + "\" maxlength=\"" + maxlen + "\"  " + handler + "  alt=\"" + mand + "\" ");
				}
			else{
			out.append("<td  class=\"tdclass\"><input type=\"" + inputtype + "\" TABINDEX=\"" + (++tabIndex) + "\"  style=\"width:100%;height:100%;\" class=\""+classname+"\" maxlength=\""+maxlen+"\"   alt=\""+mand+"\" name=\"" + columnname + "\"    "+handler+" ");
			}
			if (readonly) {
				out.append(" readonly ");
			}
			
			 if ("yes".equalsIgnoreCase(isMig3)) {
				out.append(" readonly ");
			} 
			
			if (defaultcheck) {
				out.append("value=\"" + defaultval + "\" ");
			} else {
				out.append("value=\"$" + columnname + "\"");
			}
			if(!"yes".equalsIgnoreCase(isMig3)){
			out.append(" onfocus=\"javascript:showHint(this," + hint + ");\"  title=\"" + title + "\" id=\"" + masterid + "_" + columnno + "_" + segid + "\" class=\"textbox\" />");
			out.append("<span name=\"mandatory\" id=\"" + masterid + "_" + columnno + "_" + segid + "\" alt=\"textbox\" class=\"" + mand + "\" style=\"display:none;\" title=\"" + columnname + "\" ></span></td>");
			}else if ("yes".equalsIgnoreCase(isMig3)) {
				out.append("/></td>");
			}
		} catch (Exception e) {
			logger.log(Level.SEVERE, "Exception", e);
		}
		return out;
	}

	public StringBuffer parseXmlToHtmlAjax(HashMap<String, String> columnWise) {
		StringBuffer out = new StringBuffer();
		String mand = "'F'";
		String hint = "'F'";
		String columnname = columnWise.get("ColumnName");
		String masterid = columnWise.get("masterid");
		String title = columnWise.get("dbtitle");
		String mandatory = columnWise.get("dbmandatory");
		String ajaxid = columnWise.get("dbajaxid");
		String columnno = columnWise.get("dbcolumno");
		String segid = columnWise.get("SegId");
		String handler = columnWise.get("eventToPass");
		String isMig3 = columnWise.get("isMig3");

		String ajaxparam = columnWise.get("dbajaxparam");
		String servlet = columnWise.get("dbservlet");
		String ajaxpost = columnWise.get("dbajaxpost");
		String ajaxlast = columnWise.get("dbajaxlast");
		String opCode = config.get("dbOpCode");

		if ("1".equalsIgnoreCase(mandatory)) {
			mand = "'T'";
		}

		if ((title.length() > 0) && title != null) {
			hint = "'T'";
		}

		boolean defaultcheck = "Save".equalsIgnoreCase(opCode) ? true : false;
		String count ="";
		if ("yes".equalsIgnoreCase(isMig3)){
			count = "3";
		}

		try {
			
			if("yes".equalsIgnoreCase(isMig3)){
			out.append("<td class=\"tdclass1\"><input type=\"text\" TABINDEX=\"ajaxhide\" id=\"" + masterid + "_" + columnno + "_" + segid + "_$zrow_debug_count\"  style=\"width:100%;height:100%;\" class=\"form-autocomplete\"  name=\"" + columnname + "\"   alt=\"" + mand + "\" ");
			}else{
			out.append("<td class=\"tdclass\"><input type=\"text\"    TABINDEX=\""+ (++tabIndex) +"\" style=\"width:100%;height:100%;\" class=\"form-autocomplete\"  name=\""+columnname+"\"   alt=\""+mand+"\" ");
			}
			
			if ("yes".equalsIgnoreCase(isMig3)) {
				out.append(" readonly ");
			}
			if (defaultcheck) {
				out.append("value=\"\"");
			} else {
				out.append("value=\"$" + columnname + "\"");
			}
			if(!"yes".equalsIgnoreCase(isMig3)){
			out.append("onFocus=\"javascript:showHint(this,"+hint+");showAjax(this.id,'"+ajaxid+"','"+ajaxparam+"','"+servlet+"','"+ajaxpost+"','"+ajaxlast+"');\"   title=\""+title+"\"    id=\""+masterid+"_"+columnno+"_"+segid+"\"     "+handler+" />");
			out.append("<span name=\"mandatory\" id=\"" + masterid + "_" + columnno + "_" + segid + "\" alt=\"ajax\" class=\"" + mand + "\" style=\"display:none;\" title=\"" + columnname + "\" ></span></td>");
			out.append("<input type=\"hidden\" name=\"" + columnname + "\"  ");
				if (defaultcheck) {
					out.append(" value=\"\" ");
				} else {
					out.append("value=\"$" + columnname + "\"");
				}
			
			out.append(" id=\"" + masterid + "_" + columnno + "_" + segid + "_code\" />");
		}
			else if ("yes".equalsIgnoreCase(isMig3)) {
				out.append("onFocus=\"javascript:showHint(this," + hint + ");showAjax(this.id," + "'" + ajaxid + "'" + "," + "'" + ajaxparam + "'" + "," + "'" + servlet + "'"	+ "," + "'" + ajaxpost + "'" + "," + "'" + ajaxlast + "'"+ "," + "'" + count + "'"+ ");\"" + "" + "   title=\"" + title + "\"      "+ handler + " />");
				String maskId = "code_"+masterid + "_" + columnno + "_" + segid+"_$zrow_debug_count";
				out.append("<input type=\"hidden\" name=\""+columnname+"\"  value=\"\" id=\""+maskId+"\" />");
			}
		} catch (Exception e) {
			logger.log(Level.SEVERE, "Exception",e);
		}
		return out;
	}
	
public StringBuffer parseXmlToHtmlCheckBox(HashMap<String, String> columnWise) throws Exception {
	StringBuffer out = new StringBuffer();
	String mand ="'F'";
	String classname =columnWise.get("dbclassName");
	String columnname=columnWise.get("ColumnName");
	String  coltype=columnWise.get("colInputType");
	String masterid=columnWise.get("masterid");
	String option=columnWise.get("dboptvalue");
	String mandatory=columnWise.get("dbmandatory");
	String defaultval=columnWise.get("dbdefault");
	String columnno=columnWise.get("dbcolumno");
	String segid=columnWise.get("SegId");
	String handler=columnWise.get("eventToPass");
	String isMig3= columnWise.get("isMig3");	
	String alt= columnWise.get("masterid");
	if("1".equals(mandatory)){
		mand="'T'";
	}
	
	String opCode = config.get("dbOpCode");
	boolean defaultcheck = "Save".equalsIgnoreCase(opCode)?true:false;
	boolean editcheck = "E".equalsIgnoreCase(opCode)?true:false;
	 
	String vmColumnName = "$"+columnname;
	
	try{  
	  String[] par =option.split(",");
	  if("yes".equalsIgnoreCase(isMig3)){
		  out.append("<td class=\"tdclass1\">");
	  }
	  else{
		  out.append("<td class=\"tdclass\">");
	  }
	  for(int i=0;i<par.length;i++){
		String[] str = par[i].split("~");
		out.append("<input type=\""+coltype+"\"  TABINDEX=\""+ (++tabIndex) +"\"  class=\""+classname+"\"  name=\""+columnname+"\"  id=\""+masterid+"_"+columnno+"_"+segid+"\"  alt=\""+mand+"\" "+handler+" ");
		if(defaultcheck){
		if (str[0].equals(defaultval)){
			out.append(" checked ");
		  }
		}
		if (editcheck) {
			out.append("#if("+vmColumnName+"='"+str[0]+"'){ checked }");
		}
		out.append("  value=\""+str[0]+"\" class=\"textbox\"/>");
		out.append(str[1]);
		if("yes".equalsIgnoreCase(isMig3)){
			out.append("<input type=\"hidden\" name=\"MIG3" + alt + "_" + columnno + "_" + segid + "\"  value=\"" + alt + "_" + columnno + "_" + segid + "_$zrow_debug_count\" id=\"" + alt + "_" + columnno + "_" + segid + "_$zrow_debug_count\" />");
		}	
	} 
	out.append("<span name=\"mandatory\" id=\""+alt+"_"+columnno+"_"+segid+"\" alt=\""+coltype+"\" class=\""+mand+"\" style=\"display:none;\" title=\""+columnname+"\" ></span>");
	out.append("</td>");
	} catch (Exception e) {
		logger.log(Level.SEVERE, "Exception",e);
	  }
	return out;
  }
public StringBuffer parseXmlToHtmlOption(HashMap<String,String> columnWise) throws Exception{
	StringBuffer out = new StringBuffer();
	String opCode = config.get("dbOpCode");
	String mand = "'F'";
	String classname = columnWise.get("dbclassName");
	String columnname = columnWise.get("ColumnName");
	String masterid = columnWise.get("masterid");
	String option = columnWise.get("dboptvalue");
	String mandatory = columnWise.get("dbmandatory");
	String defaultval = columnWise.get("dbdefault");
	String columnno = columnWise.get("dbcolumno");
	String segid = columnWise.get("SegId");
	String handler = columnWise.get("eventToPass");
	String isMig3 = columnWise.get("isMig3");
	String alt = columnWise.get("masterid");
	String ajaxparam = columnWise.get("dbajaxparam");

	if ("1".equalsIgnoreCase(mandatory)) {
		mand = "'T'";
	}

	boolean defaultcheck = "Save".equalsIgnoreCase(opCode) ? true : false;

	boolean editcheck = "E".equalsIgnoreCase(opCode) ? true : false;

	String vmColumnName = "$" + columnname;

	try {
		String[] par = option.split(",");
		if("yes".equalsIgnoreCase(isMig3)){
			out.append("<td class=\"tdclass1\"><select name=\"" + columnname + "\" TABINDEX=\""+ (++tabIndex) +"\"  style=\"width:100%;height:100%;\"  class=\"" + classname + "\"  id=\"" + masterid + "_" + columnno + "_" + segid + "\" alt=\"" + mand + "\" class=\"\"    " + handler + " >");
		}else{
		out.append("<td class=\"tdclass\"><select name=\"" + columnname + "\"  TABINDEX=\""+ (++tabIndex) +"\" style=\"width:100%;height:100%;\"  class=\"" + classname + "\"  id=\"" + masterid + "_" + columnno + "_" + segid + "\" alt=\"" + mand + "\" class=\"\"    " + handler + " >");
		}
		if(par.length>0 && !"null".equalsIgnoreCase(option) && option!=null && !"".equalsIgnoreCase(option)){
		out.append("<option value=\"-1\">Select Value From Below Option");
		for (int i = 0; i < par.length; i++) {
			String[] st = par[i].split("~");
			out.append("<option value=\"" + st[0] + "\" ");
			if ("yes".equalsIgnoreCase(isMig3)) {
				out.append(" disabled ");
			}
			if (defaultcheck) {
				if (st[0].equals(defaultval)) {
					out.append(" selected ");
				}
			}
			if (editcheck) {
				out.append("#if(" + vmColumnName + "='" + st[0] + "'){ selected }");
			}
			out.append(" > " + st[1] + " </option> ");
		}
                
		out.append("</select>");
		}else if(ajaxparam.length() > 0){
			ResultSet rs = null;
			Connection conn = null;
			try {
			String query=ajaxparam;
			conn = DatabaseUtil.getConnection();
			if(query != null && query.length() > 0) {
			 rs = DatabaseUtil.getResultSet(conn, query);							
			}
			else {
				logger.log(Level.INFO,"Query Size is zero for  column "+columnname+"in xfw_ui_seg_field :::ajaxparam is empty");
				
			}
			out.append("<option value=\"-1\">Select Value From Below Option");
			while (rs.next()) {
				
				out.append("<option value=\"" + escapeHtml(rs.getString(1)) + "\" ");
			if ("yes".equalsIgnoreCase(isMig3)) {
				out.append(" disabled ");
			}
				if (defaultcheck) {
					if (rs.getString(1).equals(defaultval)) {
						out.append(" selected ");
					}
				}
				if (editcheck) {
					out.append("#if(" + vmColumnName + "='" + rs.getString(1) + "'){ selected }");
				}
				out.append(" > " +  escapeHtml(rs.getString(2)) + " </option> ");
			}
			out.append("</select>");
			} catch (Exception e) {
			logger.log(Level.SEVERE, "Exception",e);
			} finally {
				if (rs != null) {
					try {
						rs.close();
					} catch (Exception e) {
						logger.log(Level.SEVERE, "Exception", e);
					}
				}
				if (conn != null) {
					try {
						conn.close();
					} catch (Exception e) {
						logger.log(Level.SEVERE, "Exception", e);
					}
				}
			}
		}
		if("yes".equalsIgnoreCase(isMig3)){
		out.append("<input type=\"hidden\" name=\"MIG3" + alt + "_" + columnno + "_" + segid + "\"  value=\"" + alt + "_" + columnno + "_" + segid + "_$zrow_debug_count\" id=\"" + alt + "_" + columnno + "_" + segid + "_$zrow_debug_count\" />");
		}
		out.append("<span name=\"mandatory\" id=\"" + alt + "_" + columnno + "_" + segid + "\" alt=\"select\" class=\"" + mand + "\" style=\"display:none;\" title=\"" + columnname + "\" ></span>");
		out.append("</td>");
	} catch (Exception e) {
		logger.log(Level.SEVERE, "Exception",e);
	}
	return out;
}

public StringBuffer parseXmlToGftMultiSelect(HashMap<String,String> columnWise) throws Exception{
	StringBuffer out = new StringBuffer();
	 String opCode = config.get("dbOpCode");
     String columnno=columnWise.get("dbcolumno");
	 String segid=columnWise.get("SegId");
	 String masterid=columnWise.get("masterid");
	 String columnname=columnWise.get("ColumnName");
	  String ajaxparam=columnWise.get("dbajaxparam");
	 String vmColumnName = "$"+columnname;
    
     String query = ajaxparam.toString();
     ResultSet rs = null;
     Connection conn = null;
	 boolean editcheck = "E".equalsIgnoreCase(opCode)?true:false;
	 int l = 0;
	 if(editcheck){
	    l =1;
	 }
	 try{
		conn = DatabaseUtil.getConnection();
		if(query != null && query.length() > 0) {
		 rs = DatabaseUtil.getResultSet(conn, query);							
		}
		else {
			logger.log(Level.INFO,"Query Size is zero for  column "+columnname+"in xfw_ui_seg_field :::ajaxparam is empty");
		}
	 
	   out.append("<td class=\"tdclass\" >");
	   out.append("<input type=\"hidden\" name=\""+columnname+"\" alt=\"gftmultiselect\" id=\""+masterid+"_"+columnno+"_"+segid+"_gftmultiselect\"  value=\"\" />");
	   
	   if(ajaxparam.length() > 0 && ajaxparam != null && !"null".equalsIgnoreCase(ajaxparam)){
		    String divname3="spandiv3"+errorCount;
		    String dvi = "item"+errorCount;
	   
	   out.append("<span class=\"background1\" id=\"spandiv1"+errorCount+"\" >Multiple select check box<img src=\"images/down.png\" onclick=\"javascript:loaddiv('spandiv2"+errorCount+"','spandiv3"+errorCount+"','"+vmColumnName+"','"+l+"','"+dvi+"');\"id=\"img1\" style=\"float:right\" />");
	   out.append("<span id=\"spandiv2"+errorCount+"\" class=\"spandiv2\" style=\"display:none\"><ul id=\"ulist\"><span class=\"item\" id=\"item"+errorCount+"\">0 Item(s) selected</span><br>");
       out.append("Search Filter<input type=\"text\" value=\"\" onkeyup=\"javascript:checkindex('spandiv3"+errorCount+"',this.value);\"  onkeydown=\"javascript:checkindex('spandiv3"+errorCount+"',this.value);\"  id=\"search\"> <br>");
	   out.append("<img src=\"images/tick.jpg\"/><a href=\"#\" onclick=\"javascript:checkall('spandiv3"+errorCount+"','"+dvi+"');\">checkall</a>");
	   out.append("<img src=\"images/wrong.jpg\"/><a href=\"#\" onclick=\"javascript:uncheckall('spandiv3"+errorCount+"','"+dvi+"');\">uncheckall</a></ul>");
	   out.append("<ul><div id=\"spandiv3"+errorCount+"\"  style=\"display:none\">");
	   while(rs.next()){  
		     out.append("<li style=\"display:block\" id=\""+escapeHtml(rs.getString(2))+"_"+errorCount+"\"  alt=\""+escapeHtml(rs.getString(2))+"\" ");
		     out.append("<input type=\"checkbox\" id=\""+masterid+"_"+columnno+"_"+segid+"_"+errorCount+"\" name=\""+escapeHtml(rs.getString(2))+"\" onclick=\"javascript:checkitem('"+divname3+"',this,'"+dvi+"','"+masterid+"_"+columnno+"_"+segid+"_gftmultiselect')\" ");  
			 out.append("   value=\""+escapeHtml(rs.getString(1))+"\" /> ");
			 out.append("   "+escapeHtml(rs.getString(2))+"</li>");
			 errorCount++;	
			}
	 		out.append("</div></ul></span></span>");
	    out.append("</td>");
	rs.close();
	conn.close();
	}
	
   }catch(Exception e){
	   logger.log(Level.SEVERE, "Exception",e);
	   return out;
   }finally{
	   if (rs != null) {
		   rs.close();
	   }
	 if(conn != null && !conn.isClosed()){
		   conn.close();   
	    } 
   }
	return out;
  }

}
