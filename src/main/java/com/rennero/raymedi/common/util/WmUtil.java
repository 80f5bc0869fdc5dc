/*
 * Builds SQL text fragments for MySQL, Oracle, DB2 and PostgreSQL and makes them available to
 * WebMacro templates; nothing is executed, every helper only joins strings. initProcedureWebMacro
 * stores per-dialect keywords as context variables. It then calls initialize(context, db), which
 * registers one dialect's helper from each row under a shared function name. That method in turn
 * calls initialize(context), which adds the exception handler and createMergeQuery. Templates
 * rendered through evaluateAsString call those names, and the rendered text is scanned for null or
 * undefined-variable markers, which are turned into an exception.
 */
package com.rennero.raymedi.common.util;

import java.util.logging.Level;
import java.util.logging.Logger;

import org.webmacro.Context;
import org.webmacro.WM;
import org.webmacro.WebMacro;
import org.webmacro.engine.CrankyEvaluationExceptionHandler;
import org.webmacro.engine.StringTemplate;

public class WmUtil {

  /**
   * Named by the literal text "WmUtil.class", not by the class object; only evaluateAsString and
   * main log through it.
   */
  private static Logger logger = Logger.getLogger("WmUtil.class");  
  /**
   * Dialect codes passed to the common* builders; they are not the column indexes of the
   * initialize tables, which run 1 to 4 in the order MySQL, Oracle, DB2, PostgreSQL. Any other
   * code makes a common* builder throw RuntimeException.
   */
  public static final int MYSQL_DB = 0;
  public static final int ORACLE_DB = 1;
  public static final int DB2_DB = 4;
  public static final int PG_DB = 5;

  /**
   * Truncates an expression to its date part; the MySQL, DB2 and PostgreSQL variants emit the same
   * date(...) text while Oracle uses trunc(...), and initialize registers one of the four as
   * DateFun.
   */
  public static String mysqlDateFun(String t) {
    return "date(" + t + ")";
  }

  public static String oracleDateFun(String t) {
    return "trunc(" + t + ")";
  }

  public static String db2DateFun(String t) {
    return "date(" + t + ")";
  }

  public static String pgDateFun(String t) {
    return "date(" + t + ")";
  }

  /**
   * Returned unchanged for MySQL and Oracle, so no trim happens there, while the DB2 and
   * PostgreSQL variants trim first and therefore throw NullPointerException on null input.
   */
  public static String defaultToCharFun(String str) {
    return str;
  }

  public static String db2ToCharFun(String str) {
    String newstr = "char(" + str.trim() + ")";
    return newstr;
  }

  /**
   * Example: " col " becomes "col::text", a PostgreSQL cast.
   */
  public static String pgToCharFun(String str) {
    String newstr = str.trim() + "::text";
    return newstr;
  }

  public static String defaultSetVariableQueryFun(String varname, String query) {

    String str = query.replaceFirst("@var@", "into " + varname);
    return (str + ";");

  }

  /**
   * DB2 form: the placeholder is blanked and the whole query becomes the right side of a SET.
   * Example: the same query with cnt gives "set cnt=(select count(*)   from t ); ".
   */
  public static String db2SetVariableQueryFun(String varname, String query) {

    String str = query.replaceFirst("@var@", " ");
    return ("set " + varname + "=(" + str + " ); ");
  }
  
   // Function to Create a Database Table Merge Query 
  public static DatabaseQueryGenMergeInto createMergeQuery(String tableName) {
    // Delegates directly; initialize(Context) registers it under the same name for every dialect.
    return DatabaseQueryGen.createMerge(tableName);
  }

  /**
   * To Declare a Cursor
   * @param cursorName
   * @return cursor query
   */
  public static String mysqlDeclareCursorFor(String cursorName) {
    // Each variant returns only the cursor header, so the template must append the SELECT: Oracle
    // uses CURSOR name IS, DB2 CURSOR name FOR, MySQL and PostgreSQL DECLARE name CURSOR FOR.
    return ("DECLARE "+cursorName+" CURSOR FOR"); 
  }
  
  public static String oracleDeclareCursorFor(String cursorName) {
    return ("CURSOR "+cursorName+" IS"); 
  }
  
  public static String db2DeclareCursorFor(String cursorName) {
    return ("CURSOR "+cursorName+" FOR"); 
  }  
  
  public static String pgDeclareCursorFor(String cursorName) {
    return ("DECLARE "+cursorName+" CURSOR FOR"); 
  }  
  
  /**
   * To add a date with required days and months
   */
  public static String mysqlDateAdd(String startDate, int value, String intervalType) {
     // The four dialect wrappers only fix dbType, giving each the three-argument signature that
     // templates call as dateAdd.
     return commonDateAdd(MYSQL_DB, startDate, value, intervalType);
   }
  
   public static String oracleDateAdd(String startDate, int value, String intervalType) {
     return commonDateAdd(ORACLE_DB, startDate, value, intervalType);
   }
   
   public static String db2DateAdd(String startDate, int value, String intervalType) {
     return commonDateAdd(DB2_DB, startDate, value, intervalType);
   }
   
   public static String pgDateAdd(String startDate, int value, String intervalType) {
     return commonDateAdd(PG_DB, startDate, value, intervalType);
   }
   
   /**
    * Builds an expression that adds value days or months to startDate. intervalType must be
    * exactly "days" or "months"; any other text, or an unknown dbType, throws RuntimeException.
    */
   public static String commonDateAdd(int dbType, String startDate, int value, String intervalType) {
     
     String query = null;
     String symbol = "+";
     
     // Only MySQL rewrites the exact lowercase text current_date to curdate(); other spellings and
     // other dialects keep startDate as given. The same rewrite opens commonDateStart,
     // commonDateEnd and commonDateFormat.
     if("current_date".equals(startDate) && dbType == MYSQL_DB) {
       startDate = "curdate()";
     }
     
     if("days".equals(intervalType)) {
       
       // symbol is used only by the Oracle and DB2 forms, which carry the sign in the operator and
       // the size through Math.abs; MySQL negates value inside DATE_SUB, and PostgreSQL puts the
       // signed value in the interval literal. Example with value -2 and startDate d: Oracle
       // trunc(d - 2), DB2 (d - 2 days), MySQL date(DATE_SUB(d,INTERVAL 2 day)), PostgreSQL date(d
       // + INTERVAL '-2 days').
       if(value < 0) {
         symbol = "-";
       }
       
       if(dbType == ORACLE_DB) {
         query = "trunc("+startDate+" "+symbol+" "+Math.abs(value)+")";
       }

       else if(dbType == DB2_DB) {
         query = "("+startDate+" "+symbol+" "+Math.abs(value)+" days)";
       }
       
       else if(dbType == MYSQL_DB) {
         query = "date(DATE_SUB("+startDate+",INTERVAL "+(-value)+" day))";
       }
       
       else if(dbType == PG_DB) {
         query = "date("+startDate+" + INTERVAL '"+(value)+" days')";
       }
       
       else {
         throw new RuntimeException("Unexpected datatype - "+dbType);
       }      
       
     }
     
     else if("months".equals(intervalType)) {
       
       if(dbType == ORACLE_DB) {
         // A zero offset returns startDate itself, with no add_months wrapper.
         if(value == 0)
           query = startDate;
         else
           query = "add_months("+startDate+","+(value)+")";
       }
       else if(dbType == DB2_DB){
         // DB2 uses the same interval-literal text as the PostgreSQL branch; for example, value 3
         // gives (d + INTERVAL '3 months').
         query = "("+startDate+" + INTERVAL '"+(value)+" months')";
       }
       else if(dbType == MYSQL_DB){
         query = "date(DATE_ADD("+startDate+",INTERVAL "+(value)+" month))";
       }
       else if(dbType == PG_DB){
         query = "date("+startDate+" + INTERVAL '"+(value)+" months')";
       }
       else {
         throw new RuntimeException("Unexpected datatype - "+dbType);
       }
     }
     else {
       throw new RuntimeException("Unexpected intervalType :: "+intervalType);
     }
     
     
      return query;
    }
   
   /**
    * Returns given period start period date month/Week/year start date
    */
   public static String mysqlDateStart(String startDate, int value, String intervalType) {
      return commonDateStart(MYSQL_DB, startDate, value, intervalType);
    }
   public static String db2DateStart(String startDate, int value, String intervalType) {
      return commonDateStart(DB2_DB, startDate, value, intervalType);
    }
   public static String oracleDateStart(String startDate, int value, String intervalType) {
      return commonDateStart(ORACLE_DB, startDate, value, intervalType);
    }
   public static String pgDateStart(String startDate, int value, String intervalType) {
      return commonDateStart(PG_DB, startDate, value, intervalType);
    }
   
    /**
     * Builds the first day of a week, month or year shifted by value periods from startDate. Only
     * "weeks", "months" and "years" are accepted; other text or an unknown dbType throws
     * RuntimeException.
     */
    public static String commonDateStart(int dbType, String startDate, int value, String intervalType) {
      String query = null;

      if("current_date".equals(startDate) && dbType == MYSQL_DB) {
        startDate = "curdate()";
      }
      
      if("weeks".equals(intervalType)) {
        
        if(dbType == ORACLE_DB) {
          // Oracle and MySQL subtract DAYOFWEEK from startDate and add (value*7)+1 days, while DB2
          // and PostgreSQL use (value*7)-1. Example, value 0 for MySQL: DATE_ADD(d,INTERVAL 1 -
          // DAYOFWEEK(d) DAY); because DAYOFWEEK counts Sunday as 1, this lands on the Sunday of
          // d's week.
          query = startDate+" - DAYOFWEEK("+startDate+") + "+((value*7)+1);          
        }
        
        else if(dbType == DB2_DB) {
          query = startDate+" - DAYOFWEEK("+startDate+") + "+((value*7)-1)+" day";
        }
        
        else if(dbType == MYSQL_DB) {
          query = "DATE_ADD("+startDate+",INTERVAL "+((value*7)+1)+" - DAYOFWEEK("+startDate+") DAY)";          
        }
        
        else if(dbType == PG_DB) {
          // PostgreSQL's date_trunc('week') returns the Monday, so value 0 (offset -1) steps back
          // to the preceding Sunday, matching the MySQL result; value 1 gives offset 6.
          query = "(date_trunc('week',"+startDate+") + '" +((value*7)-1)+ " days'::interval)::date";
        }
        
        else {
          throw new RuntimeException("Unexpected datatype - "+dbType);
        }
        
      }
      
      else if("months".equals(intervalType)) {
        
        if(dbType == ORACLE_DB) {
          // Oracle special-cases a zero offset to skip ADD_MONTHS; both forms subtract DAYOFMONTH
          // and add one to reach day 1.
          if(value == 0)
            query = "("+startDate+" - DAYOFMONTH("+startDate+") +1 )";
          else
            query = "(ADD_MONTHS("+startDate+","+value+") - DAYOFMONTH(ADD_MONTHS("+startDate+","+value+")) +1)";
        }
        
        else if(dbType == DB2_DB) {
          // Emits the same date_trunc text as the PostgreSQL branch below.
          query = "(date_trunc('month',"+startDate+") + '" +value+ " months'::interval)::date";
        }
        
        else if(dbType == MYSQL_DB){
          // Takes the last day of the month before the target and adds one day. Example, value 0:
          // interval + -1 month steps back a month, last_day gives that month's final day, and
          // adddate(...,1) yields the first of d's month. Value 2 gives the first of the month two
          // ahead.
          query = "adddate(last_day(date_add("+startDate+",interval + "+(value-1)+" month)) , 1)";
        }
        
        else if(dbType == PG_DB){
          query = "(date_trunc('month',"+startDate+") + '" +value+ " months'::interval)::date";
        }
        
        else {
          throw new RuntimeException("Unexpected datatype - "+dbType);
        }

      }      
      
      else if("years".equals(intervalType)) {
        
        if(dbType == ORACLE_DB) {
          // Whole years are converted to months for ADD_MONTHS, so value -1 passes -12.
          if(value == 0)
            query = "("+startDate+" - DAYOFYEAR("+startDate+") +1 )";
          else
            query = "(ADD_MONTHS("+startDate+","+(value*12)+") - DAYOFYEAR(ADD_MONTHS("+startDate+","+(value*12)+")) +1)";
        }        
        else if(dbType == DB2_DB) {
          query = "(date_trunc('year',"+startDate+") + '" +value+ " years'::interval)::date";
        }
        else if(dbType == MYSQL_DB){
          // makedate(year, 1) is the first day of that year, so value 1 gives the first day of the
          // year after startDate's, whatever its month.
          query = "makedate(year("+startDate+") + "+value+",1)";
        }
        else if(dbType == PG_DB){
          query = "(date_trunc('year',"+startDate+") + '" +value+ " years'::interval)::date";
        }        
        else {
          throw new RuntimeException("Unexpected datatype - "+dbType);
        }
        
      }      
      
      else {
        throw new RuntimeException("Unexpected intervalType :: "+intervalType);
      }
      
      return query;
   }
     
    /**
     * Get End Date of given date month/year
     */
    public static String mysqlDateEnd(String startDate, int value, String intervalType) {
       return commonDateEnd(MYSQL_DB, startDate, value, intervalType);
     }
    public static String oracleDateEnd(String startDate, int value, String intervalType) {
       return commonDateEnd(ORACLE_DB, startDate, value, intervalType);
     }
    public static String db2DateEnd(String startDate, int value, String intervalType) {
       return commonDateEnd(DB2_DB, startDate, value, intervalType);
     }
    public static String pgDateEnd(String startDate, int value, String intervalType) {
       return commonDateEnd(PG_DB, startDate, value, intervalType);
     }
    
    /**
     * Builds the last day of a month or year shifted by value periods from startDate. Only
     * "months" and "years" are accepted here; "weeks", which commonDateStart accepts, throws
     * RuntimeException like any other text.
     */
    public static String commonDateEnd(int dbType, String startDate, int value, String intervalType) {
      String query = null;
      
      if("current_date".equals(startDate) && dbType == MYSQL_DB) {
        startDate = "curdate()";
      }      
      
      if("months".equals(intervalType)) {
        
        if(dbType == ORACLE_DB) {
          // Oracle and MySQL special-case 0 (LAST_DAY of startDate) and -1 (startDate minus its
          // day of month, the last day of the previous month). Other values shift by value months
          // before taking LAST_DAY.
          if(value == 0)
            query = "LAST_DAY("+startDate+")";
          else if(value == -1)
            query = "("+startDate+" - DAYOFMONTH("+startDate+"))";
          else
            query = "LAST_DAY(ADD_MONTHS("+startDate+","+value+"))";
        }
        
        else if(dbType == DB2_DB) {
          // DB2 and PostgreSQL go from the month start forward value+1 months and back one day.
          // Example: value 0 gives '1 months -1 days', the last day of startDate's month; value -1
          // gives '0 months -1 days', the last day of the previous month.
          query = "(date_trunc('month',"+startDate+") + '" +(value+1)+ " months -1 days'::interval)::date";
        }
        
        else if(dbType == MYSQL_DB) {
          if(value == 0)
            query = "LAST_DAY("+startDate+")";
          else if(value == -1)
            query = "adddate("+startDate+",- DAYOFMONTH("+startDate+"))";
          else 
            query = "LAST_DAY(DATE_ADD("+startDate+", INTERVAL "+(value)+" month))";         
          
        }

        else if(dbType == PG_DB) {
          query = "(date_trunc('month',"+startDate+") + '" +(value+1)+ " months -1 days'::interval)::date";
        }
        
        else {
          throw new RuntimeException("Unexpected datatype - "+dbType);
        }

      }      
      
      else if("years".equals(intervalType)) {
        if(dbType == ORACLE_DB) {
          // Value -1 yields startDate minus its day of year, the last day of the previous year.
          // Other values add 12*(value+1) months to the year start and subtract one day, so value
          // 0 adds 12 months and gives the last day of the current year.
          if(value == -1)
            query = "TRUNC("+startDate+" -  DAYOFYEAR("+startDate+"))";
          else
            query = "(ADD_MONTHS(TRUNC ("+startDate+",'YEAR'),"+(12*(value+1))+")-1)";
        }       
        else if(dbType == DB2_DB) {
          query = "(date_trunc('year',"+startDate+") + '" +(value+1)+ " years -1 days'::interval)::date";
        }
        else if(dbType == MYSQL_DB){
          // Subtracting DAYOFYEAR days from startDate gives the last day of the previous year.
          // Value -1 stops there; any other value adds value+1 years, so value 0 gives the last
          // day of the current year.
          if(value == -1)
            query = "DATE_SUB("+startDate+",INTERVAL (DAYOFYEAR("+startDate+")) day)";
          else
            query = "date_add(DATE_SUB("+startDate+",INTERVAL (DAYOFYEAR("+startDate+")) day),interval "+(value+1)+" year)";
        }
        else if(dbType == PG_DB){
          query = "(date_trunc('year',"+startDate+") + '" +(value+1)+ " years -1 days'::interval)::date";
        }
        else {
          throw new RuntimeException("Unexpected datatype - "+dbType);
        }        
      }      
      
      else {
        throw new RuntimeException("Unexpected intervalType :: "+intervalType);
      }      
      
      
      return query;
    }
    
    public static String mysqlDateFormat(String columnName, String format) {
      return commonDateFormat(MYSQL_DB, columnName, format);      
    }
    
    public static String db2DateFormat(String columnName, String format) {
      return commonDateFormat(DB2_DB, columnName, format);
    }
    
    public static String oracleDateFormat(String columnName, String format) {
      return commonDateFormat(ORACLE_DB, columnName, format);
    }
    
    public static String pgDateFormat(String columnName, String format) {
      return commonDateFormat(PG_DB, columnName, format);
    }    
    
    /**
     * Maps four reserved names (weekofyear, dayofweek, month, year) to dialect functions that
     * yield numbers; any other format is treated as a pattern and wrapped in DATE_FORMAT or
     * TO_CHAR. Names are matched exactly, so "Month" or "YEAR" fall through to the pattern branch.
     */
    public static String commonDateFormat(int dbType, String columnName, String format) {
 
      String query = null;
      
      if("current_date".equals(columnName) && dbType == MYSQL_DB) {
        columnName = "curdate()";
      }
      
      if("weekofyear".equals(format)) {
        if(dbType == MYSQL_DB) {
          query = "weekofyear("+columnName+")";
        }
        else if(dbType == ORACLE_DB) {
          // Oracle wraps the to_char text in trunc, and PostgreSQL casts with ::int, so each
          // dialect's result is numeric like MySQL's weekofyear.
          query = "trunc(to_char("+columnName+",'ww'))";          
        }
        else if(dbType == DB2_DB) {
          query = "week("+columnName+")";          
        }
        else if(dbType == PG_DB) {
          query = "to_char("+columnName+",'ww')::int";
        }        
        else {
          throw new RuntimeException("Unexpected databaseType ::"+dbType);
        }        
      }
      
      // 1 => Sunday, 2 => Monday
      else if("dayofweek".equals(format)) {
        if(dbType == MYSQL_DB) {
          query = "dayofweek("+columnName+")";
        }
        else if(dbType == ORACLE_DB) {
          query = "trunc(to_char("+columnName+",'d'))";          
        }
        else if(dbType == DB2_DB) {
          query = "dayofweek("+columnName+")";          
        }
        else if(dbType == PG_DB) {
          query = "to_char("+columnName+",'d')::int";
        }        
        else {
          throw new RuntimeException("Unexpected databaseType ::"+dbType);
        }
      }

      // Month number, 1 to 12
      else if("month".equals(format)) {
        if(dbType == MYSQL_DB) {
          query = "month("+columnName+")";
        }
        else if(dbType == ORACLE_DB) {
          query = "trunc(extract(month from "+columnName+"))";
        }
        else if(dbType == DB2_DB) {
          query = "month("+columnName+")";
        }
        else if(dbType == PG_DB) {
          query = "to_char("+columnName+",'MM')::int";
        }
        else {
          throw new RuntimeException("Unexpected databaseType ::"+dbType);
        }
        
      }      

      else if("year".equals(format)) {
        if(dbType == MYSQL_DB) {
          query = "year("+columnName+")";
        }
        else if(dbType == ORACLE_DB) {
          query = "trunc(extract(year from "+columnName+"))";
        }
        else if(dbType == DB2_DB) {
          query = "year("+columnName+")";
        }
        else if(dbType == PG_DB) {
          query = "to_char("+columnName+",'YYYY')::int";
        }
        else {
          throw new RuntimeException("Unexpected databaseType ::"+dbType);
        }
        
      }

      
      else {
         
        if(dbType == MYSQL_DB) {
           
          // Only four Oracle-style tokens are translated, in this order, to MySQL specifiers;
          // others such as MI or SS pass through unchanged. Example: YYYY-MM-DD HH24 becomes
          // %Y-%m-%d %H.
          String mParser = format;
          mParser = mParser.replaceAll("YYYY", "%Y");
          mParser = mParser.replaceAll("MM", "%m");
          mParser = mParser.replaceAll("DD", "%d");
          mParser = mParser.replaceAll("HH24", "%H");
          query = "DATE_FORMAT("+columnName+",'"+mParser+"')";
             
        }
        
        else if(dbType == ORACLE_DB) {
          // Oracle, DB2 and PostgreSQL take the pattern verbatim inside TO_CHAR.
          query = "TO_CHAR("+columnName+",'"+format+"')";
        }
        
        else if(dbType == DB2_DB) {
          query = "TO_CHAR("+columnName+",'"+format+"')";
        }
            
        else if(dbType == PG_DB) {
          query = "TO_CHAR("+columnName+",'"+format+"')";
        }
        
        else {
          throw new RuntimeException("Unexpected databaseType ::"+dbType);
        }
        
      }
      
      
      return query;
    }
   
   public static String mysqlToInt(String columnName) {
     return commonToInt(MYSQL_DB, columnName);           
   }

   public static String oracleToInt(String columnName) {
     return commonToInt(ORACLE_DB, columnName);           
   }
   
   public static String db2ToInt(String columnName) {
     return commonToInt(DB2_DB, columnName);           
   }
   
   public static String pgToInt(String columnName) {
     return commonToInt(PG_DB, columnName);           
   }   


   /**
    * Oracle and DB2 share to_number, MySQL uses cast as signed, and PostgreSQL the ::int suffix;
    * an unknown dbType throws RuntimeException.
    */
   public static String commonToInt(int dbType, String columnName) {
     String query = null;
     
     if(dbType == ORACLE_DB) {
       query = "to_number("+columnName+")";
     }
     else if(dbType == DB2_DB) {
       query = "to_number("+columnName+")";
     }
     else if(dbType == MYSQL_DB) {
       query = "cast("+columnName+" as signed)";
     }
     else if(dbType == PG_DB) {
       query = columnName+"::int";
     }
     else {
       throw new RuntimeException("Unexpected datatype - "+dbType);
     }

     return query;
   }   
   
   public static String mysqlDatePart(String dateColumnName, String returnPart) {
     return commonDatePart(MYSQL_DB, dateColumnName, returnPart);
   }

   public static String oracleDatePart(String dateColumnName, String returnPart) {
     return commonDatePart(ORACLE_DB, dateColumnName, returnPart);
   }
   
   public static String db2DatePart(String dateColumnName, String returnPart) {
     return commonDatePart(DB2_DB, dateColumnName, returnPart);
   }
   
   public static String pgDatePart(String dateColumnName, String returnPart) {
     return commonDatePart(PG_DB, dateColumnName, returnPart);     
   }
   
   /**
    * Extracts whole days, or the hours left over after them, from an interval-like value. Only
    * "days_interval" and "hours_interval" are accepted; other text throws RuntimeException.
    */
   public static String commonDatePart(int dbType, String dateColumnName, String returnPart) {
     
     String query = null;
     
     if("days_interval".equals(returnPart)) {
       
       if(dbType == ORACLE_DB) {
         // For Oracle, DB2 and MySQL, the argument is treated as a number of days: it is scaled to
         // seconds and back to hours and days before truncation. Example, 1.5: 86400*1.5 = 129600
         // seconds, /60/60 = 36 hours, /24 = 1.5, so TRUNC gives 1 day.
         query = "TRUNC((((86400*("+dateColumnName+"))/60)/60)/24)";
       }
       
       else if(dbType == DB2_DB) {
         query = "TRUNC((((86400*("+dateColumnName+"))/60)/60)/24)";
       }
       
       else if(dbType == MYSQL_DB) {
         query = "TRUNC((((86400*("+dateColumnName+"))/60)/60)/24)";
       }
       
       else if(dbType == PG_DB) {
         // PostgreSQL reads the day field with date_part instead of computing from a day count;
         // the hours branch does the same with 'hour'.
         query = "date_part('day',"+dateColumnName+")";
       }
       
       else {
         throw new RuntimeException("Unexpected datatype - "+dbType);
       }
       
     }
     
     else if("hours_interval".equals(returnPart)) {

       if(dbType == ORACLE_DB) {
         // Hours beyond whole days: truncated total hours minus 24 times whole days. Continuing
         // the 1.5 example, TRUNC(36) - 24*TRUNC(1.5) = 36 - 24 = 12.
         query = "TRUNC(((86400*("+dateColumnName+"))/60)/60)-24*(TRUNC((((86400*("+dateColumnName+"))/60)/60)/24))";
       }
       
       else if(dbType == DB2_DB) {
         query = "TRUNC(((86400*("+dateColumnName+"))/60)/60)-24*(TRUNC((((86400*("+dateColumnName+"))/60)/60)/24))";
       }
       
       else if(dbType == MYSQL_DB) {
         query = "TRUNC(((86400*("+dateColumnName+"))/60)/60)-24*(TRUNC((((86400*("+dateColumnName+"))/60)/60)/24))";
       }
       
       else if(dbType == PG_DB) {
         query = "date_part('hour',"+dateColumnName+")";
       }
       
       else {
         throw new RuntimeException("Unexpected datatype - "+dbType);
       }       
       
     }
     
     else {
       throw new RuntimeException("Unexpected partType - "+returnPart);
     }
     
     return query;
   }
     
    
   /**
    * All arguments are ignored; the returned statement only selects a constant and touches no
    * trigger.
    */
   public static String mysqlTriggerChangeStatus(String tableName, String triggerName, String status) {
     // trigger status is not changed on mysql
     return "select 1 from dual";
   }

   public static String oracleTriggerChangeStatus(String tableName, String triggerName, String status) {
     // Only the exact text "enable" enables; any other status, including null, produces a disable
     // statement. tableName is not used in the Oracle form.
     if("enable".equals(status)) {
       return ("alter trigger "+triggerName+" enable");
     }
     else {
       return ("alter trigger "+triggerName+" disable");
     }
   }
   
   
   public static String db2TriggerChangeStatus(String tableName, String triggerName, String status) {
     // TODO: db2 trigger alter
     return "select 1 from dual";
   }   

   public static String pgTriggerChangeStatus(String tableName, String triggerName, String status) {
     // PostgreSQL addresses the trigger through its table, so tableName is part of the statement.
     // As in the Oracle form, anything but "enable" disables, and IF EXISTS turns a missing table
     // into a notice rather than an error.
     if("enable".equals(status)) {
       return ("alter table if exists "+tableName+" ENABLE TRIGGER "+triggerName);
     }
     else {
       return ("alter table if exists "+tableName+" DISABLE TRIGGER "+triggerName);
     }     
   }
   
   public static void initialize(Context context, String db) {
    
    // Column 0 of each row is the name templates call; columns 1 to 4 are the static method names
    // for MySQL, Oracle, DB2 and PostgreSQL, which is why index starts at 1. Rows may repeat a
    // method across dialects, as setVariableQuery and toString do.
    final String dbx[][] = {
                             {"DateFun","mysqlDateFun","oracleDateFun","db2DateFun","pgDateFun"},
                             {"setVariableQuery","defaultSetVariableQueryFun","defaultSetVariableQueryFun","db2SetVariableQueryFun","defaultSetVariableQueryFun"},
                             {"declareCursorFor","mysqlDeclareCursorFor","oracleDeclareCursorFor","db2DeclareCursorFor","pgDeclareCursorFor"},
                             {"dateAdd","mysqlDateAdd","oracleDateAdd","db2DateAdd","pgDateAdd"},
                             {"dateStart","mysqlDateStart","oracleDateStart","db2DateStart","pgDateStart"},
                             {"dateEnd","mysqlDateEnd","oracleDateEnd","db2DateEnd","pgDateEnd"},
                             {"datePart","mysqlDatePart","oracleDatePart","db2DatePart","pgDatePart"},
                             {"dateFormat","mysqlDateFormat","oracleDateFormat","db2DateFormat","pgDateFormat"},
                             {"toInt","mysqlToInt","oracleToInt","db2ToInt","pgToInt"},
                             {"toString","defaultToCharFun","defaultToCharFun","db2ToCharFun","pgToCharFun"},
                             {"triggerChangeStatus","mysqlTriggerChangeStatus","oracleTriggerChangeStatus","db2TriggerChangeStatus","pgTriggerChangeStatus"}
                           };
    // Any db other than the exact lowercase strings oracle, db2 or postgresql keeps index 1 and
    // gets the MySQL helpers; this includes null, "mysql" and "PostgreSQL" with a capital letter.
    int index = 1;
    if("oracle".equals(db)) {
      index = 2;
    }
    else if("db2".equals(db)) {
      index = 3;
    }
    else if("postgresql".equals(db)) {
      index = 4;
    }
    
    for(int i=0; i < dbx.length; i++) {
      // putFunction binds the template name to a static WmUtil method by its name, so each entry
      // in columns 1 to 4 has to match a method here exactly, and renaming a method means editing
      // this table.
      context.putFunction(dbx[i][0], WmUtil.class, dbx[i][index]);
    }
    
    // Always finishes with the dialect-independent setup, so callers of this overload also get the
    // handler and createMergeQuery.
    WmUtil.initialize(context);
   }
  
  // function which is not depend on database type
  public static void initialize(Context context) {
    
    // Installs WebMacro's CrankyEvaluationExceptionHandler on the context; this runs on every
    // initialize(context, db) call as well.
    context.setEvaluationExceptionHandler(new CrankyEvaluationExceptionHandler());

    context.putFunction("createMergeQuery", WmUtil.class, "createMergeQuery");

    
  } 
  
  /**
   * To initialize web macro
   * @param db
   * @throws Exception 
   */
  public static void initProcedureWebMacro(Context context, String db) throws Exception {    
    // initialize common database function
    context.put("dbtype", db);

    // Plain text values, not functions: column 0 becomes a template variable, and columns 1 to 4
    // hold the MySQL, Oracle, DB2 and PostgreSQL text. An empty string means the dialect needs
    // nothing at that spot. For example, CREATE_PROC_AS is empty except for Oracle (as) and
    // PostgreSQL (RETURNS void as $$), and PostgreSQL's END_PROC closes that $$ body.
    final String dbx[][] = {
        {"DROP_PROC", "drop procedure if exists", "drop procedure", "drop procedure", ""},
        {"CREATE_PROC_AS", "", "as", "", "RETURNS void as $$"},
        {"CREATE_PROC_AS_INT", "", "as", "", "RETURNS int as $$"},
        {"CREATE_PROC_VAR_BEGIN", "begin", "", "begin", "DECLARE"},
        {"CREATE_PROC_VAR", "declare", "", "declare", ""},
        {"CREATE_PROC_VAR_END", "", "begin", "", "BEGIN"},
        {"CREATE_PROC", "CREATE PROCEDURE", "CREATE OR REPLACE PROCEDURE", "CREATE OR REPLACE PROCEDURE", "CREATE OR REPLACE FUNCTION"},
        {"CREATE_TRIG", "CREATE TRIGGER", "CREATE OR REPLACE TRIGGER", "CREATE OR REPLACE TRIGGER", ""},
        {"EXECUTE_SQL", "", "execute immediate", "", "execute"},
        {"END_PROC", "END ; \n ;", "END ; \n ;", "END ;", "END ; $$ LANGUAGE plpgsql ;"},
        {"IFNULL", "ifnull", "NVL", "NVL", "COALESCE"},
        {"NUMBER_DATA_TYPE", "int", "number", "int", "int"},
        {"CLOB_DATA_TYPE", "clob", "clob", "clob", "text"},
        {"BIGINT_DATA_TYPE", "bigint", "number", "int", "bigint"},
        {"FLOAT_DATA_TYPE", "double(20,2)", "number", "double", "double precision"},
        {"FLOAT_LEN_DATA_TYPE", "double(20,2)", "number(20,2)", "double", "double precision"},
        {"VARCHAR_255_ARG_DATA_TYPE", "varchar(255)", "varchar", "varchar(255)", "varchar(255)"},
        {"NUMBER_10_ARG_DATA_TYPE", "int(10)", "number", "int", "int"},
        {"DROP_TABLE", "drop table if exists", "drop table", "drop table", "drop table"},
        {"DATE_TYPE", "datetime", "date", "date", "date"},
        {"DATETIME_TYPE", "datetime", "date", "timestamp", "timestamp"},
        {"VARCHAR_1000_LEN_ARG_DATA_TYPE", "varchar(1000)", "varchar2(1000)", "varchar(1000)", "varchar(1000)"},
        {"VARCHAR_DATA_TYPE", "varchar", "varchar2", "varchar", "varchar"},
        {"NUMER_LEN_DATA_TYPE", "int", "number(15)", "int", "int"},
        {"ASGN_OPR", "=", ":=", "=", ":="},
        {"SET_OPR", "SET", "", "SET", ""},
        {"CLOSE_BRO", "()", "", "()", "()"},
        {"SYSTEM_DATE", "CURRENT_DATE", "SYSDATE", "CURRENT_DATE", "CURRENT_DATE"},
        {"RUN_PROC", "call", "exec", "call", "call"},
        {"DUAL", "DUAL", "DUAL", "SYSIBM.DUAL", "DUAL"}
    };
    // Same selection rule as initialize(context, db): unmatched db values, including null, fall
    // back to the MySQL column.
    int index = 1;
    if ("oracle".equals(db)) {
      index = 2;
    } else if ("db2".equals(db)) {
      index = 3;
    } else if ("postgresql".equals(db)) {
      index = 4;
    }

    for (int i = 0; i < dbx.length; i++) {
      // Variables are stored before functions are registered; the call below then adds the
      // functions and the exception handler, so this one method prepares a context fully.
      context.put(dbx[i][0], dbx[i][index]);
    }
    // initialize the function
    WmUtil.initialize(context, db);    
  }
 
  /**
   * Evaluates the given template text against the context
   */
  public static String evaluateAsString(WebMacro wm, Context context, String string) throws Exception {   
    // Parses and evaluates the text with wm's broker; the result is cast to String.
    StringTemplate template = new StringTemplate(wm.getBroker(), string);
    template.parse();     
    String strValue = (String) template.evaluate(context);

    /* Check for unidentified property, sample output
     * test: Value is null: ${ERRORTEST}
     * test: undefined variable: ${ERRORTEST}
     */
    String nullErr = "Value is null: $";
    String undefErr = "undefined variable: $";
    String nullUndefErr[] = {nullErr, undefErr};

    // The null marker is checked first, then the undefined one. Only a marker's first occurrence
    // is examined, and only from position 1 on, since indexOf must exceed 0. The name ends at the
    // next space; if no space follows, the marker is ignored and the text is returned. Example:
    // output "x Value is null: $FOO bar" throws an Exception whose message is "Value is null:
    // $FOO", marker included.
    for (String nullUndef : nullUndefErr) {
      if (strValue.indexOf(nullUndef) > 0) {      
        int nullPos = strValue.indexOf(nullUndef);
        int spaceAfterNullPos = strValue.indexOf(" ", nullPos + nullUndef.length());
        if (spaceAfterNullPos > 0) {
          // Input, rendered output and the whole context map are logged at INFO before the
          // exception is thrown.
          logger.log(Level.INFO, "*****************************");
          logger.log(Level.INFO, "String input: " + string);
          logger.log(Level.INFO, "String content: " + strValue);
          logger.log(Level.INFO, "Context map = " + context.getMap());
          String variableName = strValue.substring(nullPos, spaceAfterNullPos);
          throw new Exception(variableName);
        }
      }
    }
    return strValue;
  }
  
  
  public static void main(String[] args) throws Exception {
    // Demonstration: prepares an Oracle context and renders a query in which $IFNULL resolves to
    // NVL, logging the context map and the result.
    WM wm = new WM();
    Context context = wm.getContext();
    initProcedureWebMacro(context, "oracle");
    String string = "SELECT $IFNULL (NULL, 0) from dual";
    
    logger.log(Level.INFO, " context " + context.getMap());
    String strValue  = evaluateAsString(wm, context, string);
    logger.log(Level.INFO, "final query = " + strValue);
  } 

}
