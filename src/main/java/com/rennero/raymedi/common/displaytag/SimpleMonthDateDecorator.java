/*
 * Formats Date column values as abbreviated month and year, so a date in May 2006 gives "May/2006"
 * under an English default locale. Null gives "", and any other type fails the cast, is logged and
 * comes back as its toString.
 */
package com.rennero.raymedi.common.displaytag;

import java.util.Date;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.commons.lang.time.FastDateFormat;

/**
 * Format the column to date in the format
 * <code>MMM/yyyy</code>.
 */
public class SimpleMonthDateDecorator implements SimpleColumnDecorator {
    private static Logger logger = Logger.getLogger("SimpleMonthDateDecorator.class");

    private   FastDateFormat monthFormat = FastDateFormat.getInstance("MMM/yyyy");

    
    public String getPattern(){
        return "";
    }
    
    /**
     * Ignored: the output pattern stays MMM/yyyy.
     */
    public void setPattern(String pattern){

    }
    public final String decorate(Object object) {

        try {
           if(object == null)
              return "";
           else{
              Date date = (Date)object;
              return monthFormat.format(date);
           }
        } catch(Exception e) {
            logger.log(Level.INFO, "Error in SimpleMonthDateDecorator for value " + object.toString());
            logger.log(Level.INFO, "Exception",e);
            logger.log(Level.INFO, "Don't worry,.Returned same column value without decorating " );
        }
        return object.toString();
    }
}
