/*
 * Describes one report column: public fields carry labels, links, visibility, filter and grouping
 * settings. The static helpers turn type and skipSort into alignment and sort attribute text, and
 * the setTotal methods keep a numeric total for summed columns.
 */
package com.rennero.raymedi.commonweb.util;

public class XReportField{
	public String columnName=null;
	public String columnLabelName=null;
	public String title=null;
	public String link=null;
	public String decorator=null;
	public String editLink=null;
	public String skipSort=null;// "1" disables sorting
	public boolean hide=false;
	public boolean printhide=false;
	//Column Filter
	public String[] filter_condition_list=null;
	public String type=null; // "N" marks a right-aligned numeric column
	public String group_id=null;
	public int mrf_numeric_field=0;
	public int database_types_value=-100;
	public String subColumnName=null;
	public boolean dateTimeFilter=false;
	//Group By
	public boolean is_group=false;
	public boolean is_sum=false;
	public double total=0d;
	//column Width
	public String columnWidth = "";
	//Sort Type for title
	public String sort_type="text";
	public String titlesort=null;
	
	/**
	 * Returns right only for type N; a null type or any other value gives left.
	 */
	public static String getTdAlignment(XReportField field){
		if("N".equals(field.type)){
				return "right";		
		}
		return "left";
	}
	/**
	 * Returns the text false when skipSort is 1, otherwise an empty string.
	 */
	public static String getSortProperty(XReportField field){
		if("1".equals(field.skipSort)){
			return "false";
		}
		return "";
	}

	@Override
	public String toString(){
		StringBuilder returnValue = new StringBuilder(1024);
		returnValue.append("columnName=").append(columnName).append(" title=").append(title);

		return returnValue.toString();
	}

    /**
     * Replaces total with the parsed value; null or non-numeric text is ignored and the old total
     * is kept.
     */
    public void setTotal(String obj) {
	try{this.total = Double.valueOf(obj);}catch(Exception e){}	
    }
    /**
     * Adds the numeric text of obj to total; a null obj or unparsable text leaves total unchanged.
     */
    public void setTotal(XReportField field, Object obj) {
	try{this.total += Double.valueOf(obj.toString());}catch(Exception e){}	
    }
}
