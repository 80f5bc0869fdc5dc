/*
 * Turns date column values into display strings, dd/MM/yyyy unless a pattern is set. Both the
 * instance decorate and the static helper end in one synchronized method. That method picks a
 * parser from a string's length and separators, sometimes switches the output pattern to match the
 * input form, and formats Date objects directly. Any parse or cast failure is logged, and the
 * value's own toString is returned.
 */
package com.rennero.raymedi.common.displaytag;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.commons.lang.time.FastDateFormat;

/**
 * Format the column to date, by default in the format
 * <code>dd/MM/yyyy</code>.
 */
public class SimpleDateDecorator implements SimpleColumnDecorator {

    private static Logger logger = Logger.getLogger("SimpleDateDecorator.class");

    private static FastDateFormat fastFormat = null;
    private static SimpleDateFormat dateTimeParser = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
    private static SimpleDateFormat dateParser = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
    private static SimpleDateFormat slashDateParser = new SimpleDateFormat("dd/MM/yyyy", Locale.ENGLISH);
    private static SimpleDateFormat monthYearParser = new SimpleDateFormat("MM/yy", Locale.ENGLISH);
    private static SimpleDateFormat monthNameParser = new SimpleDateFormat("MMMM yyyy", Locale.ENGLISH);
    private static SimpleDateFormat shortDateParser = new SimpleDateFormat("dd/mm/yy", Locale.ENGLISH);
    private static SimpleDateFormat formatter = null;
    /**
     * Never reassigned here, so the one-argument doFormat always falls back to the dd/MM/yyyy
     * default.
     */
    private static String currentPattern = "";
    /**
     * Per-instance output pattern; empty means the dd/MM/yyyy default.
     */
    private String pattern = "";

    public final String decorate(Object object) {
        return doFormat(object, pattern);
    }
    
    public void setPattern(String pattern){
        this.pattern = pattern;
    }
    
    public String getPattern(){
        return pattern;
    }

    public static final String doFormat(Object object) {
        return doFormat(object, currentPattern);
    }

    /**
     * Synchronized on the class because the shared SimpleDateFormat parsers keep internal state
     * and must not be used by two threads at once.
     */
    private static synchronized String doFormat(Object object, String currentPattern) {
        try {
            if (currentPattern == null || currentPattern.equals("")) {
                currentPattern = "dd/MM/yyyy";
            }
            if (object instanceof String) {
                String dateString = (String) object;
                Date date = null;
                if ("".equals(dateString)) {
                    return "";
                }
                // Length is measured before trimming. Up to 10 characters, a '-' means yyyy-MM-dd,
                // so "2006-05-10" gives "10/05/2006" by default. With a '/', the length picks the
                // parser. With neither, date stays null and "" is returned.
                if (dateString.length() <= 10) {
                    if(dateString.indexOf('-') >= 0)
                    date = dateParser.parse(dateString);
                    else if(dateString.indexOf('/') >= 0){
                        // The short and 8-character slash forms force the output pattern to their
                        // input pattern, overriding any set pattern.
                        if (dateString.length() <= 5) {
                            date = monthYearParser.parse(dateString);
                            currentPattern = "MM/yy";
                        }
                        else if (dateString.length() == 8) {
                            date = shortDateParser.parse(dateString);
                            currentPattern = "dd/mm/yy";
                        }
                        else{
                            date = slashDateParser.parse(dateString);
                        }
                    }
                } else {
                    // A space with no '-' means a month name and year, e.g. "January 2006", echoed
                    // in the same form. A name short enough to total 10 characters or fewer, like
                    // "May 2006", takes the first branch instead and gives "".
                    if(dateString.indexOf(' ') >= 0 && dateString.indexOf('-') < 0){
                        date = monthNameParser.parse(dateString);
                        currentPattern = "MMMM yyyy";
                    }
                    else{
                        dateString = dateString.trim();
                        // Drops the trailing ".0" fraction that timestamp strings carry, so
                        // "2006-05-10 10:20:20.0" parses and shows as "10/05/2006".
                        if (dateString.endsWith(".0")) {
                            dateString = dateString.substring(0, dateString.length() - 2);
                        }
                        date = dateTimeParser.parse(dateString);
                    }
                }
                if(date == null){
                    return "";
                }
                formatter = new SimpleDateFormat(currentPattern, Locale.ENGLISH);
                String s = formatter.format(date);
                currentPattern = null;
                return s;
            } else {
                if (object == null) {
                    return "";
                }
                fastFormat = FastDateFormat.getInstance(currentPattern);
                // A non-Date value fails this cast; the catch below logs it and returns its
                // toString.
                Date d = (Date) object;
                return fastFormat.format(d);
            }

        } catch (Exception e) {
            logger.log(Level.INFO, "Error in SimpleDateDecorator for value " + object.toString());
            logger.log(Level.INFO, "Exception", e);
            logger.log(Level.INFO, "Don't worry,.Returned same column value without decorating ");
        }
        return object.toString();
    }
}
