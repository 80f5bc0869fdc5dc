/*
 * Shows Date column values as time only, HH:mm:ss, through a per-instance FastDateFormat. String
 * values are instead parsed by length and re-formatted to the full dd/MM/yyyy HH:mm:ss. The whole
 * parse and format runs under the class lock because the three static SimpleDateFormat objects are
 * shared. Null gives "", and other types or failures are logged and returned as their toString.
 */
package com.rennero.raymedi.common.displaytag;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.commons.lang.time.FastDateFormat;

/**
 * Format a Date column to time, e.g. 10:20:20.
 * String values are reformatted to dd/MM/yyyy HH:mm:ss.
 */
public class SimpleTimeDecorator implements SimpleColumnDecorator {

   private static SimpleDateFormat dateTimeParser = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss",Locale.ENGLISH);
   private static SimpleDateFormat dateParser = new SimpleDateFormat("yyyy-MM-dd",Locale.ENGLISH);
   private static SimpleDateFormat slashDateTimeFormat = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss",Locale.ENGLISH);
   private FastDateFormat fastFormat;
   private Logger logger = Logger.getLogger("SimpleDateTimeDecorator.class");
   
    public SimpleTimeDecorator() {
        fastFormat = FastDateFormat.getInstance("HH:mm:ss");
    }

    public String getPattern(){
        return "";
    }
    
    public void setPattern(String pattern){

    }
            
    public final String decorate(Object object) {
        if (object != null) {
            if (object instanceof Date) {
                try {
                    Date d = (Date) object;
                    return fastFormat.format(d);
                } catch (Exception e) {
                    logger.log(Level.INFO, "Exception occurred in Date decoration But returned the same input." + "Error cause:" + e);
                }
            } else if(object instanceof String){
                try{
                    // One class-wide lock covers parse and format together, so each shared parser
                    // is used by one thread at a time.
                    synchronized (SimpleTimeDecorator.class) {
                    String dateString = (String)object;
                    Date date = null;
                    // An empty string also lands here; the parser rejects it, and the catch
                    // returns the empty string unchanged.
                    if (dateString.length() <= 10) {
                        date = dateParser.parse(dateString);
                    } else {
                        dateString = dateString.trim();
                        // Removes the ".0" fraction, so "2006-05-10 10:20:20.0" gives "10/05/2006
                        // 10:20:20".
                        if (dateString.endsWith(".0")) {
                            dateString = dateString.substring(0, dateString.length() - 2);
                        }
                        date = dateTimeParser.parse(dateString);
                    }
                    // String input keeps its date part, unlike Date input.
                    String output = slashDateTimeFormat.format(date);
                    return output;
                    }
                }catch (Exception e) {
                     logger.log(Level.INFO, "Exception occurred in Date decoration But returned the same input." + "Error cause:" + e);
                }
            }
            else {
                logger.log(Level.INFO, object.getClass() + " not an instance of Date object");
            }
            return object.toString();
        } else {
            return "";
        }
    }
}
