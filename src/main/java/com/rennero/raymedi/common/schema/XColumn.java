/*
 * Holds one table column's definition in public mutable fields, and derives a text rendering and
 * two rough byte-length estimates from the datatype string. toString creates a builder and passes
 * it to the builder overload, which appends to it, so a table dump can write every column into one
 * shared builder. Both length methods test datatype prefixes in a fixed order. For char and
 * varchar types they parse the number between the parentheses.
 */
package com.rennero.raymedi.common.schema;

public class XColumn
{
	public String name = null;
	public String datatype = null;
	public boolean unsigned = false;
	public boolean notnull = false;
	public boolean autoincrement = false;
	public boolean tsidautoincrement = false;
	public boolean unique = false;
	public String default_value = null;
	public String default_value_constraint_name = null;
	public String description = null;
	public int sno = -1;
	public String charset = null;
	public String edition = "0";
	public String vertical = "0";
	
	public XColumn()
	{}

	public String toString()
	{
		StringBuilder strinfo = toString(new StringBuilder());
		return strinfo.toString();
	}
	
	public StringBuilder toString(StringBuilder strinfo)
	{
		// The name is wrapped in single quotes, and a null name or datatype prints as "null".
		strinfo.append("'"+this.name+"' "+ this.datatype +" ");
		if(this.unsigned) strinfo.append(" unsigned ");
		if(this.notnull) strinfo.append(" NOT NULL");
		if(this.autoincrement) strinfo.append(" auto_increment ");
		// The default value is appended as stored, with no quoting added.
		if(this.default_value != null) strinfo.append(" default "+this.default_value+" ");
		if(this.default_value_constraint_name != null) strinfo.append(" default_value_constraint_name="+this.default_value_constraint_name);			
		return strinfo;
	}
	
	public int getApproxLength()
	{
		// A null datatype throws NullPointerException. Order matters: "integer" matches the "int"
		// test, "datetime" matches the "date" test, "timestamp" matches "time", and "text(65535)"
		// matches "text" and gives 4000.
		if(this.datatype.startsWith("int") || this.datatype.startsWith("num"))
			return 8;
		if(this.datatype.startsWith("tinyint"))
			return 2;
		else if(this.datatype.startsWith("bigint"))
			return 8;		
		else if(this.datatype.startsWith("smallint"))
			return 4;
		else if(this.datatype.startsWith("double"))
			return 4;
		else if(this.datatype.startsWith("date"))
			return 4;
		else if(this.datatype.startsWith("time"))
			return 4;
		else if(this.datatype.startsWith("text"))
			return 4000;
		else if(this.datatype.equals("char"))
			return 1;
		else if(this.datatype.equals("bit"))
			return 1;
		else if(this.datatype.startsWith("varchar") || this.datatype.startsWith("char") || this.datatype.startsWith("nvarchar"))
		{
			// For "varchar(40)", startParen is 7 and endParen is 10, so substring(8, 10) gives
			// "40" and the result is 40. "varchar" with no parentheses calls substring(0, -1) and
			// throws StringIndexOutOfBoundsException.
			int startParen = this.datatype.indexOf('(');
			int endParen = this.datatype.indexOf(')');
			String value = this.datatype.substring(startParen+1, endParen);
			return Integer.parseInt(value);			
		}
		// Any type not matched above, such as "blob", gives -1.
		return -1;
   }
   /**
    * Uses the same prefix matching as getApproxLength but weights character types for UTF. Bare
    * char counts 3, "char(10)" gives 30, and "varchar(10)" or "nvarchar(10)" gives 20. It also
    * recognizes "long" and "float" prefixes.
    */
   public int getUtfApproxLength()
    {
        if(this.datatype.startsWith("int") || this.datatype.startsWith("num"))
            return 8;
        else if(this.datatype.startsWith("long"))
            return 4;
        else if(this.datatype.startsWith("float"))
            return 8;
        else if(this.datatype.startsWith("tinyint"))
            return 2;
        else if(this.datatype.startsWith("bigint"))
            return 8;     
        else if(this.datatype.startsWith("smallint"))
            return 4;
        else if(this.datatype.startsWith("double"))
            return 4;
        else if(this.datatype.startsWith("date"))
            return 4;
        else if(this.datatype.startsWith("time"))
            return 4;
        else if(this.datatype.startsWith("text"))
            return 4000;
        else if(this.datatype.equals("char"))
            return 3;
        else if(this.datatype.equals("bit"))
            return 1;
        else if(this.datatype.startsWith("char"))
        {
            int startParen = this.datatype.indexOf('(');
            int endParen = this.datatype.indexOf(')');
            String value = this.datatype.substring(startParen+1, endParen);
            return Integer.parseInt(value)*3;           
        }
        else if(this.datatype.startsWith("varchar") || this.datatype.startsWith("nvarchar"))
        {
            int startParen = this.datatype.indexOf('(');
            int endParen = this.datatype.indexOf(')');
            String value = this.datatype.substring(startParen+1, endParen);
            return Integer.parseInt(value)*2;           
        }
        
        return -1;
   } 
}
