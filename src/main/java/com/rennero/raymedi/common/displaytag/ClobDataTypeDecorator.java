/*
 * Renders a JDBC Clob column as its full text through DatabaseUtil.readClobAsString, printing
 * trace lines to standard output. Non-Clob values are shown as their toString, and null becomes
 * blank.
 */
package com.rennero.raymedi.common.displaytag;

import com.rennero.raymedi.common.util.DatabaseUtil;

import java.sql.Clob;

public class ClobDataTypeDecorator implements SimpleColumnDecorator
{
	  public ClobDataTypeDecorator()
       {
      }

   public String getPattern()
   {
      return "";
   }
   public void setPattern(String pattern)
   {
   }
   public final String decorate(Object columnValue)
   {
   System.out.println("ClobDataTypeDecorator.decorator columnValue="+columnValue);
     if(columnValue instanceof Clob){
	 System.out.println("ClobDataTypeDecorator.decorator columnValue 2="+columnValue);
     try{

	 String data=DatabaseUtil.readClobAsString((Clob)columnValue);
	  System.out.println("ClobDataTypeDecorator.decorator columnValue 2222= "+data);
                                        return data;
     }
     catch(Exception e){
                             e.printStackTrace();
                             // When reading fails, the cell shows the exception message, which is
                             // null if the exception carries none.
                             return e.getMessage();
    }
    }
  else
  {
      System.out.println("ClobDataTypeDecorator.decorator columnValue 3 return without processing="+columnValue);
      return columnValue == null ? "" : columnValue.toString();
  }
   }

}
