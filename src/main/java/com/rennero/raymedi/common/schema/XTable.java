/*
 * Models one database table in collections that the constructor creates: columns, primary-key
 * columns, foreign keys, indexes and composite auto-increment columns. It renders the table either
 * as an XML table element or as a plain-text dump. getAsXml writes columns, then the composite
 * auto-increment block, then foreign keys, then indexes. toString instead hands each column, key
 * and index to that member's builder-based toString. Columns, primary keys and composite columns
 * sit in LinkedHashMaps and so print in insertion order, while foreign keys and indexes sit in
 * Hashtables whose order is not fixed.
 */
package com.rennero.raymedi.common.schema;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Vector;
import java.util.logging.Level;

public class XTable
{
	private static java.util.logging.Logger logger;
	private static final char[] lineSeparator;
	static{
		logger = java.util.logging.Logger.getLogger("XTable.class"); 
		// The separator is read once at class load, and both renderers end their lines with it.
		lineSeparator = System.getProperty("line.separator").toCharArray();
	}
	
	public String name = null;
	public String enginetype = null;
	public String charset = null;
	/**
	 * Keys are column names and values are XColumn objects.
	 */
	public LinkedHashMap ht_column = null;
	/**
	 * Only key lookups and key iteration use this map; any non-null value stored under a column
	 * name marks that column as primary key.
	 */
	public LinkedHashMap ht_pk = null;
	/**
	 * Values are XFkTable objects; ht_idx below holds XIndex objects.
	 */
	public Hashtable ht_fk = null;
	public Hashtable ht_idx = null;
	public Vector XFkTableList = null;
	public Hashtable ht_prop = null;
	public String pk_name = null;
	public String composite_autoinc_column_name = null;
	/**
	 * getAsXml prints this map's values, not its keys, as the composite column names.
	 */
	public LinkedHashMap ht_composite_auto_inc_column_list = null;//[Column name] 
	public String filename = null;
	public String edition = "0";
	public String vertical = "0";
	
	/**
	 * Appends to the caller's builder rather than returning a string, so several tables can be
	 * written into one document.
	 */
	public static void getAsXml(StringBuilder strinfo, XTable xTable){
		String offset = "  ";
		String column_data_type_offset = "      ";
		String column_prop_offset = "          ";
        
		String table_name = xTable.name;
		
		strinfo.append("<!-- debuginfo: etype="+xTable.enginetype+" -->").append(lineSeparator);
		// The engine-type attribute is always the literal "InnoDB"; the table's real enginetype
		// appears only in the debug comment above.
		strinfo.append("<table engine-type=\"InnoDB\" name=\""+table_name+"\">").append(lineSeparator);
		
		Iterator itr = null;
		String column_name = null;
		XColumn xColumn = null;
        
		strinfo.append(offset+"<columns>").append(lineSeparator);
		
		for(itr = xTable.ht_column.keySet().iterator(); itr.hasNext();){
			column_name = (String)itr.next();
			xColumn = (XColumn)xTable.ht_column.get(column_name);
			strinfo.append(column_data_type_offset+"<column name=\""+column_name+"\">").append(lineSeparator);
			
			String datatype = null;
			
			// Only the exact string "text(65535)" collapses to "text"; any other text length
			// passes through unchanged.
			if(xColumn.datatype.equals("text(65535)")){
				datatype = "text";
			}else{
				datatype = xColumn.datatype;
			} 
			strinfo.append(column_prop_offset+"<data-type>"+datatype+"</data-type>").append(lineSeparator);
			if(xColumn.unsigned){
				strinfo.append(column_prop_offset+"<unsigned>true</unsigned>").append(lineSeparator);
			}
			// A null or empty default writes no <default> element. The all-zero date and datetime
			// defaults are also skipped, with only a FINE log entry.
			if(xColumn.default_value != null && !"".equals(xColumn.default_value)){
				if(!xColumn.default_value.equals("0000-00-00") && !xColumn.default_value.equals("0000-00-00 00:00:00")){
					String default_value_prefix = "";
					
					// A varchar default without a leading quote gets wrapped in single quotes, so
					// abc becomes <default>'abc'</default>, while 'abc' stays as is.
					if(datatype.startsWith("varchar") && !xColumn.default_value.startsWith("'")){
						default_value_prefix = "'";
					}
					strinfo.append(column_prop_offset+"<default>"+default_value_prefix+xColumn.default_value+default_value_prefix+"</default>").append(lineSeparator);
				}else{
					logger.log(Level.FINE, "... donothing...");
				}
			}
			if(xColumn.notnull){
				strinfo.append(column_prop_offset+"<nullable>false</nullable>").append(lineSeparator);
			}
			
			// The primary-key flag comes from membership in ht_pk, not from any XColumn field.
			if(xTable.ht_pk.get(column_name)!=null){
				strinfo.append(column_prop_offset+"<primary-key>true</primary-key>").append(lineSeparator);
			}
			if(xColumn.autoincrement){
				strinfo.append(column_prop_offset+"<auto-increment>true</auto-increment>").append(lineSeparator);
			}
			strinfo.append(column_data_type_offset+"</column>").append(lineSeparator);
		}
		
		strinfo.append(offset+"</columns>").append(lineSeparator);
		
		// The composite block is written only when the map is non-empty.
		if(xTable.ht_composite_auto_inc_column_list.size()>0){
			strinfo.append(offset+"<composite-auto-increment column_name=\""+xTable.composite_autoinc_column_name+"\">").append(lineSeparator);
			String col_name = null;
			
			for(itr = xTable.ht_composite_auto_inc_column_list.keySet().iterator(); itr.hasNext();){
				col_name = (String)xTable.ht_composite_auto_inc_column_list.get(itr.next());
				strinfo.append(column_data_type_offset+"<composite-column name=\""+col_name+"\"/>").append(lineSeparator);
			}
			strinfo.append(offset+"</composite-auto-increment>").append(lineSeparator);
		}
		
		// Foreign keys get a wrapper element only when at least one exists; indexes below have no
		// wrapper and no emptiness check.
		if(xTable.ht_fk.size()>0){
			strinfo.append(offset+"<foreign-keys>").append(lineSeparator);
			for(Enumeration enumr = xTable.ht_fk.keys(); enumr.hasMoreElements();){
				String fk = (String)enumr.nextElement();
				XFkTable fkTable = (XFkTable)xTable.ht_fk.get(fk);
				strinfo.append(offset+"<foreign-key fk-name=\""+fkTable.fk_name+"\" reference-table-name=\""+fkTable.fk_tablename+"\">").append(lineSeparator);
				strinfo.append(offset+"<fk-columns>").append(lineSeparator);
				Iterator ttr = null;
				XFkColumn xFkCol = null;

				for(ttr = fkTable.fk_column_list.keySet().iterator(); ttr.hasNext();){
					xFkCol = (XFkColumn)fkTable.fk_column_list.get(ttr.next());
					strinfo.append(column_data_type_offset+"<fk-column>").append(lineSeparator);
					strinfo.append(column_prop_offset+"<fk-local-column>"+xFkCol.local_column_name+"</fk-local-column>").append(lineSeparator);
					strinfo.append(column_prop_offset+"<fk-reference-column>"+xFkCol.ref_column_name+"</fk-reference-column>").append(lineSeparator);
					strinfo.append(column_data_type_offset+"</fk-column>").append(lineSeparator);
				}
				strinfo.append(offset+"</fk-columns>").append(lineSeparator);
				// A missing constraint, or the literal string "null", falls back to ON DELETE
				// CASCADE.
				if(fkTable.fk_constraint == null || "null".equals(fkTable.fk_constraint)){
					strinfo.append(offset+"<fk-constraint>ON DELETE CASCADE</fk-constraint>");
				}else{
					strinfo.append(offset+"<fk-constraint>"+fkTable.fk_constraint+"</fk-constraint>");
				}
				strinfo.append(lineSeparator);
				strinfo.append(offset+"</foreign-key>").append(lineSeparator);
			}
			
			strinfo.append(offset+"</foreign-keys>").append(lineSeparator);
		}
		
		XIndex xIdx = null;
		for(itr = xTable.ht_idx.keySet().iterator(); itr.hasNext();){
			xIdx = (XIndex)xTable.ht_idx.get(itr.next());
			
			// The unique flag is tested again at the close tag so that opening and closing element
			// names match.
			if(xIdx.unique){
				strinfo.append(offset+"<unique-index name=\""+xIdx.name+"\">");
			}else{
				strinfo.append(offset+"<index name=\""+xIdx.name+"\">");
			}
			strinfo.append(lineSeparator);
			for(Iterator ttr = xIdx.idx_column_list.keySet().iterator(); ttr.hasNext();){
				strinfo.append(column_data_type_offset+"<index-column>"+ttr.next()+"</index-column>").append(lineSeparator);;
			}
			
			if(xIdx.unique){
				strinfo.append(offset+"</unique-index>");
			}else{
				strinfo.append(offset+"</index>");
			}
			strinfo.append(lineSeparator);
		}
		strinfo.append("</table>").append(lineSeparator);
	}
	
	/**
	 * Returns null when no column has that name.
	 */
	public XColumn getColumn(String col_name){
		return (XColumn)ht_column.get(col_name);
	}
	
	public String toString(){
		
		final String offset = "    ";
		
		StringBuilder strinfo = new StringBuilder(1024);
		
		// The dump begins with a line separator before the name line.
		strinfo.append(lineSeparator).append("name="+name+" enginetype="+enginetype);
		
		/* column list */
		strinfo.append(lineSeparator);
		strinfo.append(" Columns:");
		for(Iterator itr = ht_column.keySet().iterator();itr.hasNext();){
			strinfo.append(lineSeparator);
			strinfo.append(offset).append(offset);
			String column_name = (String)itr.next();
			XColumn xColumn = (XColumn)ht_column.get(column_name);
			xColumn.toString(strinfo);
			// Commas go only between entries; the foreign-key and index loops below follow the
			// same rule.
			if(itr.hasNext()) strinfo.append(",");
		}
		
		/* fk table list */
		strinfo.append(lineSeparator);
		strinfo.append(offset).append(" Fk: ");
		for(Iterator itr=ht_fk.keySet().iterator(); itr.hasNext();){
			String tn = (String)itr.next();
			XFkTable xFkTable = (XFkTable)ht_fk.get(tn);
			strinfo.append(lineSeparator);
			strinfo.append(offset);
			xFkTable.toString(strinfo);
			if(itr.hasNext()) strinfo.append(",");
		}
		
		
		strinfo.append(lineSeparator);
		strinfo.append(offset).append(" Index: ");
		for(Iterator itr=ht_idx.keySet().iterator(); itr.hasNext();){
			String idx_name = (String)itr.next();
			XIndex xIndex = (XIndex)ht_idx.get(idx_name);
			strinfo.append(lineSeparator);
			strinfo.append(offset);
			xIndex.toString(strinfo);
			if(itr.hasNext()) strinfo.append(",");
		}
		
		strinfo.append(lineSeparator);
		strinfo.append(offset).append(" Pk: ");
		
		// Unlike the loops above, every primary-key name is followed by a comma, so columns a and
		// b print as "a,b,".
		for(Iterator itr=ht_pk.keySet().iterator(); itr.hasNext();){
			String column_name = (String)itr.next();
			strinfo.append(column_name);
			
			strinfo.append(",");
		}
		// The PkName line appears only when a constraint name was set.
		if(pk_name != null){
			strinfo.append(lineSeparator);
			strinfo.append(" PkName:"+pk_name);
		}
		
		return strinfo.toString();
	}
	
	/**
	 * Every collection starts empty and non-null, which getAsXml and toString rely on since they
	 * iterate without null checks. ht_pk starts with capacity 5.
	 */
	public XTable(){
		ht_column = new LinkedHashMap();
		ht_pk = new LinkedHashMap(5);
		ht_fk = new Hashtable();
		ht_idx = new Hashtable();
		XFkTableList = new Vector();
		ht_prop = new Hashtable();
		ht_composite_auto_inc_column_list = new LinkedHashMap();
	}
	
}
