/*
 * Renders numeric column values as whole numbers with the shared "0" DecimalFormat, choosing the
 * handling by runtime type. Null, blank strings and values whose integer part is zero give "0",
 * and Integers are passed through. Other types, BigDecimals that convert to infinity and
 * unparseable strings come back as their toString.
 */
package com.rennero.raymedi.common.displaytag;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Formats numeric column values without fraction digits; null or empty values give "0".
 */
public class ZeroNumberFormatter implements SimpleColumnDecorator {
    private static Logger logger = Logger.getLogger("ZeroNumberFormatter.class");

    /**
     * Shared by all instances, so each use is locked because DecimalFormat is not thread-safe.
     * Default HALF_EVEN rounding makes 2.5 give "2" and 3.5 give "4".
     */
    private static NumberFormat zeroFormat =new DecimalFormat("0");
    
    public String getPattern(){
        return "";
    }
    
    public void setPattern(String pattern){
        
    }

    public final String decorate(Object object) {
        try{
            if(object == null){
                return "0";
            }
             else if(object instanceof Integer){
                 return object.toString();
             }
            else if(object instanceof BigDecimal){
                 double value = ((BigDecimal)object).doubleValue();
                 // A BigDecimal beyond double range converts to infinity and is returned as its
                 // own digits instead of being formatted.
                 if(value != Double.NEGATIVE_INFINITY && value != Double.POSITIVE_INFINITY)
                    synchronized (zeroFormat) { return zeroFormat.format(value); }
                    return object.toString();
            }
            else if(object instanceof String){
                String strval = object.toString().trim();
                if(strval.length() > 0) {                    
                    // Parsing the untrimmed text works because Double ignores surrounding
                    // whitespace; non-numeric text throws and is caught below.
                    Double doubleValue = new Double((String)object);
                    // Anything between -1 and 1 exclusive truncates to 0 and gives "0", so "0.7"
                    // yields "0" although formatting would round it to "1".
                    if(doubleValue.intValue()==0){
                        return "0";
                    }
                    synchronized (zeroFormat) { return zeroFormat.format(doubleValue); }
                } else {
                    return "0";
                }
            }
            else if(object instanceof Double){
                String strval = object.toString().trim();
                if(strval.length() > 0) {
                    Double doubleValue = new Double(((Double)object).doubleValue());
                    if(doubleValue.intValue()==0){
                        return "0";
                    }
                    synchronized (zeroFormat) { return zeroFormat.format(doubleValue); }
                } else {
                    return "0";
                }
            }
            logger.log(Level.INFO, "WARNING: ZeroNumberFormatter value=" + object);
            return object.toString();
        } catch(Exception e) {
            logger.log(Level.INFO, "Error in ZeroNumberFormatter for value " + object.toString());
            logger.log(Level.INFO, e.getMessage());
            logger.log(Level.INFO, "Don't worry,.Returned same column value without decorating " );
        }
        return object.toString();
    }
}
