/*
 * Describes one foreign key: its name, the referenced table, optional constraint text and an
 * insertion-ordered map of XFkColumn pairs. It renders them as name(local columns)ref.
 * table(referenced columns).
 */
package com.rennero.raymedi.common.schema;

import java.util.Iterator;
import java.util.LinkedHashMap;

public class XFkTable
{
	public String fk_tablename = null;
	public String fk_name = null;
	public String fk_constraint = null;
	/**
	 * Only the values, which are cast to XFkColumn, are printed; the keys only fix the iteration
	 * order.
	 */
	public LinkedHashMap fk_column_list = null;//[XFkColumn] 
	
	public XFkTable(){
		fk_column_list = new LinkedHashMap();
	}
	
	public String toString(){
		StringBuilder strinfo = toString(new StringBuilder());
		return strinfo.toString();
	}
	
	public StringBuilder toString(StringBuilder strinfo){
		Iterator itr = null;
		String local_col_name="";
		String ref_col_name="";
		XFkColumn xfkco = null;
		for(itr = fk_column_list.keySet().iterator(); itr.hasNext();){
			xfkco = (XFkColumn)fk_column_list.get(itr.next());
			local_col_name +=xfkco.local_column_name;
			ref_col_name +=xfkco.ref_column_name;
			
			// A comma goes only between pairs. For pairs a→x and b→y on key fk1 to table t, the
			// output is "fk1(a,b)ref. t(x,y)", with no space before "ref.".
			if(itr.hasNext()){
				local_col_name +=",";
				ref_col_name+=",";
			}
		}
		
		strinfo.append(fk_name).append("(").append(local_col_name).append(")").append("ref. ").append(fk_tablename).append("(").append(ref_col_name).append(")");
		return strinfo;
	}
}
