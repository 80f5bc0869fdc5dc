/*
 * Builds the HTML for a multi-select outlet filter: a select with an "ALL" option, hidden inputs,
 * and an inline jQuery dropdownchecklist script. Options picked on the previous submit are
 * restored from the optionindex parameter. getMultiSelectValueList reads the chosen ids back from
 * textValue.
 */
package com.rennero.raymedi.common.util;

import java.util.HashMap;

import javax.servlet.http.HttpServletRequest;

public class CommonFilterCodeInterfaceUtil {

  /**
   * comslist rows are {id, name}. Selectfilter is the select's id and value is the id of the
   * hidden input the script fills. On load the script sets that input to 'ALL' if it is empty; on
   * change it writes the selected ids, or 'ALL' if ALL is among them.
   */
  public static String getMutiSelectWebFilterHtml(HttpServletRequest request,String Selectfilter, String[][] comslist,String value) throws Exception {
    HashMap<String, String>  checklist =new  HashMap<String, String> () ;
    StringBuilder sb = new StringBuilder();
    sb.append("<label class=\"fontBlackBold\"> Choose Outlet : </label>");
    
    sb.append("<script>");
    sb.append("jQuery(document).ready(function($) {"+
              "if(document.getElementById('"+value+"').value==''){"+
              "document.getElementById('"+value+"').value='ALL'"+
              "}");
    sb.append("$(\"#"+Selectfilter+"\").dropdownchecklist({ icon: {},firstItemChecksAll: true,maxDropHeight: 200 ," + 
            "emptyText: \"Please select ...\" }); ");
    sb.append("$(\"#"+Selectfilter+"\").change(function () {" );
    sb.append(
              "var values = $(this).val();"+
              "if(values.indexOf('ALL')>-1){" +
                 "   values='ALL';"+
              "}"+
              "document.getElementById('"+value+"').value=values;");
    sb.append("});");
    sb.append("});");
    sb.append("</script>");
    sb.append("<input type=\"hidden\" id=\"textValue\" name=\"textValue\" value=\"\">");
    sb.append("<input type=\"hidden\" id=\""+value+"\" name=\""+value+"\" value=\"\">");
    sb.append("<input type=\"hidden\" id=\"textAll\" name=\"textAll\" value=\"\">");
    sb.append("<input type=\"hidden\" id=\"optionindex\" name=\"optionindex\" value=\"\">");
    sb.append("<select id=\""+Selectfilter+"\" name=\""+Selectfilter+"\" multiple=\"multiple\" >");
    sb.append("<option value=\"ALL\" selected >All</option>");
    // Positions count the comslist rows from 1 in order; the ALL option is not counted.
    int i=1;
    // collect the 1-based option positions selected on the previous submit
    if (request.getParameter("optionindex") != null&& !"".equals(request.getParameter("optionindex")))
              {
	            String readoptionvalue=request.getParameter("optionindex");        
	            // The first comma is dropped because the value starts with one: ",1,3" becomes
	            // "1,3" and selects positions 1 and 3, while ",2" becomes "2" and selects position
	            // 2.
	            if(readoptionvalue.indexOf(',')>=0)
	            readoptionvalue=readoptionvalue.replaceFirst(",", "");
              if(readoptionvalue.indexOf(',')>=0){
                  String[] a=readoptionvalue.split(",");
                   	for(int ii=0;ii<a.length;ii++)
                   	   {
                    	checklist.put(a[ii],a[ii]);
                   	   }
                  }else
                  checklist.put(readoptionvalue,readoptionvalue);
              }
    for (int k = 0; k < comslist.length; k++) {
      String id = comslist[k][0];
      String name = comslist[k][1];
      
    
      // With no restored positions every option is selected; otherwise only the listed ones. ALL
      // is selected in both cases.
      if(checklist.size()>0)   {
    
      if(checklist.get(Integer.toString(i))!=null){
    	  sb.append("<option value=\"" + id +"\""+ " selected" + ">" + name + "</option>");
      }else{
    	  sb.append("<option value=\"" + id +"\"" + ">" + name+ "</option>");
      }
      }else{
      sb.append("<option value=\"" + id +"\"" +" selected"+ ">" + name + "</option>");
      }
      i++;
    }
    
    sb.append("</select>");
   
    return sb.toString();
  }
  
	/**
	 * A null or blank textValue is returned as is. Otherwise the first comma and then the first
	 * "ALL," are removed, e.g. ",ALL,3,5" becomes "3,5".
	 */
	public static String getMultiSelectValueList(HttpServletRequest request, String defid) {
		String values = request.getParameter("textValue");
		if (values != null && values.trim().length() > 0) {
			values = values.replaceFirst(",", "");
			values = values.replaceFirst("ALL,", "");
		}
		return values;
	}
  
}
