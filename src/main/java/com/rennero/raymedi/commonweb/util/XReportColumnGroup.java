/*
 * Holds one column group's id, title and style as public fields, with a toString that prints all
 * three.
 */
package com.rennero.raymedi.commonweb.util;

public class XReportColumnGroup{
	public String group_id=null;
	public String group_title=null;
	public String group_style=null;
	@Override
	public String toString(){
		StringBuilder returnValue = new StringBuilder(1024);
		returnValue.append("group_id=").append(this.group_id).append(" ").append("group_style=").append(this.group_style).append(" title=").append(this.group_title);

		return returnValue.toString();
	}
}
