/*
 * Plain holder for one report column's filter settings; getKeyName builds a lookup key from a
 * column name, and toString shows only the column.
 */
package com.rennero.raymedi.commonweb.util;

public class XReportColumnFieldFilter{
	public String mrf_column=null;
	public String mrf_fldnames=null;
	public String mrf_tabname=null;
	public String mrf_keyfield=null;
	public String mrf_wherekeyfield=null;
	public String mrf_tblname_desc=null;
	public String mrf_lov_fldname=null;
	public String mrf_rel_keyfield=null;
	public String filtername=null;

	public String getKeyName() {
		return getKeyName(this.mrf_column);
	}

	/**
	 * Prefixes the column with XReportColumnFieldFilter_; a null column yields the suffix null,
	 * because StringBuilder appends it as text.
	 */
	public static String getKeyName(String column){
		StringBuilder str = new StringBuilder("XReportColumnFieldFilter_").append(column);
		return str.toString();
	}
	@Override
	public String toString(){
		StringBuilder returnValue = new StringBuilder(1024);
		returnValue.append("columnName=").append(mrf_column);
		return returnValue.toString();
	}
}
