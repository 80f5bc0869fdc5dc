/*
 * Reads one column from a row map for display and returns it as an object, a string, a float or a
 * formatted date. Each reader first checks the row's runtime type: TreeMap for most methods, a
 * SortedMap array for getIntValue. When that type or the column is missing, the method returns
 * null, "0", 0, a caller default or "" instead of looking further.
 */
package com.rennero.raymedi.common.util;

import java.util.Date;
import java.util.SortedMap;
import java.util.TreeMap;

import org.apache.commons.lang.time.FastDateFormat;

/**
 * 
 * This is a utility class for getting the value for integer/float/string
 * of the map object
 *
 */
public final class DisplayTagUtil
{
   /**
    * Shared formatter for the two-argument getDateValue, using day/month/four-digit-year order.
    */
   private static FastDateFormat dateFormat = FastDateFormat.getInstance(
         "dd/MM/yyyy");

   private DisplayTagUtil() {};
   /**
    * Note: If the target is a TreeMap it will return the column value,
    * otherwise null
    * @param anObj
    * @param aColName
    */
   public static Object getValue(Object anObj, String aColName)
   {
      Object value = null;
      if (anObj instanceof TreeMap )
      {
         TreeMap aMap = (TreeMap) anObj;
         value = aMap.get(aColName);
      }
      return value;
   }
   /**
    * Reads only the first map in the array. A missing column gives "0", a non-array argument gives
    * null, and an empty array makes aMap[0] throw.
    */
   public static String getIntValue(Object anObj, String aColName)
   {
      Object value = null;
      if (anObj instanceof SortedMap[] )
      {
         SortedMap aMap[] = (SortedMap[]) anObj;
         value = aMap[0].get(aColName);
         if (value == null)
         {
            value = new String("0");
         }
      }
      else
      {
         return null;
      }
      return value.toString();
   }
   /**
    * The value's text goes through Float.parseFloat, so a stored "12.5" and a Double 12.5 both
    * give 12.5f, while non-numeric text throws NumberFormatException. A non-TreeMap row or a
    * missing column returns 0.
    */
   public static float getFloatValue(Object anObj, String aColName)
   {
      Object value = null;
      if (anObj instanceof TreeMap )
      {
         TreeMap aMap = (TreeMap) anObj;
         value = aMap.get(aColName);
         if (value == null)
         {
            return 0;
         }
      }
      else
      {
         return 0;
      }
      return Float.parseFloat(value.toString());
   }
   /**
    * Same parsing as the two-argument version, but returns aDefaultValue for a non-TreeMap row or
    * a missing column.
    */
   public static float getFloatValue(Object anObj, String aColName,
         float aDefaultValue)
   {
      Object value = null;
      if (anObj instanceof TreeMap )
      {
         TreeMap aMap = (TreeMap) anObj;
         value = aMap.get(aColName);
         if (value == null)
         {
            return aDefaultValue;
         }
      }
      else
      {
         return aDefaultValue;
      }
      return Float.parseFloat(value.toString());
   }
   public static String getDateValue(Object anObj, String aColName)
   {
      Object value = null;
      if (anObj instanceof TreeMap )
      {
         TreeMap aMap = (TreeMap) anObj;
         value = aMap.get(aColName);
         if (value == null)
         {
            return "";
         }
      }
      else
      {
         return "";
      }

      // Only java.util.Date values, including subclasses, are formatted. Any other type, such as a
      // date stored as text, yields "".
      if (value instanceof Date )
      {
         Date aDate = (Date) value;
         return dateFormat.format(aDate);
      }
      return "";
   }
   public static String getDateValue(Object anObj, String aColName,
         String aFormat)
   {
      // A null or empty format falls back to the same dd/MM/yyyy pattern as the shared formatter.
      // The formatter for the chosen pattern is looked up on every call.
      if (aFormat == null || aFormat.equals(""))
      {
         aFormat = "dd/MM/yyyy";
      }
      FastDateFormat dateFormat1 = FastDateFormat.getInstance(aFormat);
      Object value = null;
      if (anObj instanceof TreeMap )
      {
         TreeMap aMap = (TreeMap) anObj;
         value = aMap.get(aColName);
         if (value == null)
         {
            return "";
         }
      }
      else
      {
         return "";
      }

      if (value instanceof Date )
      {
         Date aDate = (Date) value;
         return dateFormat1.format(aDate);
      }
      return "";
   }

}
