/*
 * Describes a table index by name and uniqueness flag. Its insertion-ordered map holds the indexed
 * column names as keys, and toString prints them as name(col1,col2).
 */
package com.rennero.raymedi.common.schema;

import java.util.Iterator;
import java.util.LinkedHashMap;

public class XIndex
{
	public String name = null;
	public boolean nls_sort = true;
	public LinkedHashMap idx_column_list = null;
	public boolean unique = false;
	public XIndex(){
		this.idx_column_list = new LinkedHashMap();
	}
	
	public String toString(){
		StringBuilder strinfo = toString(new StringBuilder());
		return strinfo.toString();
	}
	
	public StringBuilder toString(StringBuilder strinfo){
		Iterator itr = null;
		String col_name= "";
		for(itr = idx_column_list.keySet().iterator(); itr.hasNext();){
			// The keys are cast to String and printed; the map's values are never read here.
			col_name += (String)itr.next();
			if(itr.hasNext()){
				col_name +=",";
			}
		}
		
		strinfo.append(name).append("(").append(col_name).append(")");
		return strinfo;
	}
}
