/*
 * Pairs a local column name with the column name it references in one foreign-key link.
 */
package com.rennero.raymedi.common.schema;

public class XFkColumn
{
	public String local_column_name = null;
	public String ref_column_name = null;
	
	public XFkColumn()
	{
	}	
}
