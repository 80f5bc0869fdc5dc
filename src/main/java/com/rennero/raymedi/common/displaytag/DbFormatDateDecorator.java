/*
 * Date objects are formatted through a per-instance FastDateFormat, while strings are parsed with
 * one of two shared SimpleDateFormat instances chosen by length and then reformatted as a date
 * only. Each use of a shared SimpleDateFormat is locked on that instance, because SimpleDateFormat
 * keeps mutable state between calls. Null gives blank, and empty or unparseable strings and other
 * types come back as their own text, with failures logged under a short error code.
 */
package com.rennero.raymedi.common.displaytag;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.commons.lang.time.FastDateFormat;

/*
 * It accepts a java.util.Date (including java.sql.Date and java.sql.Timestamp) or a date String
 *
 * It tries to convert  the input object(columnValue) to java.util.Date  and formats it as YYYY-MM-DD
 * So output will be like  1998-11-09
 *
 */
public class DbFormatDateDecorator implements SimpleColumnDecorator {

    /**
     * FastDateFormat is immutable and thread-safe, so this path needs no locking.
     */
    private FastDateFormat fastDateFormat;
    /**
     * Fixed to English so parsing does not depend on the server's default locale.
     */
    private static SimpleDateFormat dateTimeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
    private static SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
    private Logger logger = Logger.getLogger("DbFormatDateDecorator.class");

    public DbFormatDateDecorator() {
        fastDateFormat = FastDateFormat.getInstance("yyyy-MM-dd");
    }

    public String getPattern() {
        return "";
    }

    public void setPattern(String pattern) {
    }

    public final String decorate(Object columnValue) {
        if (columnValue != null) {
            if (columnValue instanceof java.util.Date) {
                try {
                    Date tempDate = (Date) columnValue;
                    String result = fastDateFormat.format(tempDate);
                    return result;
                } catch (Exception e) {
                    logger.log(Level.INFO, "Exception occurred in Date decoration But returned the same input.Error cause:" + e + " columnValue=" + columnValue + " [errorcode: 001]");
                    return columnValue.toString();
                }
            } else if (columnValue instanceof String) {
                try {
                    Date tempDate;
                    String dStr = (String) columnValue;
                    // An empty string is returned before parsing, so it is not logged as an error.
                    if (dStr.length() == 0) {
                        return dStr;
                    }

                    // Ten characters or fewer is read as yyyy-MM-dd; anything longer must start
                    // with yyyy-MM-dd HH:mm:ss.
                    if (dStr.length() <= 10) {
                        synchronized (dateFormat) {
                            tempDate = dateFormat.parse(dStr);
                        }
                    } else {
                        // strip the trailing ".0" fraction of a timestamp string
                        String tmp = dStr.trim();
                        // Only a trailing ".0" is removed; other fractional parts are left in
                        // place.
                        if (tmp.endsWith(".0")) {
                            tmp = tmp.substring(0, tmp.length() - 2);
                        }
                        // A different SimpleDateFormat instance is locked here, so the parse and
                        // the later format take their locks one after the other, never nested.
                        synchronized (dateTimeFormat) {
                            tempDate = dateTimeFormat.parse(tmp);
                        }
                    }

                    String result;
                    // Formatting with the date-only pattern drops the time, so a timestamp string
                    // comes out as its date alone.
                    synchronized (dateFormat) {
                        result = dateFormat.format(tempDate);
                    }
                    return result;
                } catch (Exception e) {
                    logger.log(Level.INFO, "Exception occurred in Date decoration But returned the same input.Error cause:" + e + " columnValue=" + columnValue + "[errorcode: 002]");
                    return columnValue.toString();
                }
            } else {
                // Numbers and other types are not converted; they are logged and shown as text.
                logger.log(Level.INFO, columnValue.getClass() + " not an instance of Date object");
                return columnValue.toString();
            }
        } else {
            return "";
        }
    }
}
