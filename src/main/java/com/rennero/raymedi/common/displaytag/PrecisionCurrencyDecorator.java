/*
 * Formats numeric column values with a configurable Format that defaults to "0.00". Each instance
 * carries its Format, a pattern text and a blankIfEmpty flag, and decorate and doFormatString pass
 * them to the static doFormat. doFormat dispatches on runtime type. Double, Float, Integer and
 * BigDecimal are formatted, a String comes back unchanged, and other types are logged and shown
 * through toString. For null input it returns the stored pattern text, which is empty after the
 * no-argument constructor.
 */
package com.rennero.raymedi.common.displaytag;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.Format;
import java.util.logging.Level;
import java.util.logging.Logger;

public class PrecisionCurrencyDecorator implements SimpleColumnDecorator {

    private static Logger logger = Logger.getLogger("PrecisionCurrencyDecorator.class");
    /**
     * Used for every call from this instance; doFormat is synchronized on the class, so all
     * instances and subclasses format one at a time.
     */
    private Format format;
    private boolean blankIfEmpty = false;
    /**
     * Holds the constructor's fmt text and doubles as the null-value output, so an instance built
     * with "0.000" shows "0.000" for null.
     */
    private StringBuilder pattern = new StringBuilder(10);

    /**
     * Leaves pattern empty, so null values come out blank.
     */
    public PrecisionCurrencyDecorator() {
        format = new DecimalFormat("0.00");
    }

    public PrecisionCurrencyDecorator(String fmt) {
        this(fmt, false);
    }

    public PrecisionCurrencyDecorator(String fmt, boolean blankIfEmpty) {
        format = new DecimalFormat(fmt);
        this.pattern.append(fmt);
        this.blankIfEmpty = blankIfEmpty;
    }

    /**
     * The Format and its display text are given separately; nothing checks that fmt matches
     * numberFormat.
     */
    public PrecisionCurrencyDecorator(Format numberFormat, String fmt, boolean blankIfEmpty) {
        this.format = numberFormat;
        this.pattern.append(fmt);
        this.blankIfEmpty = blankIfEmpty;
    }

    /**
     * Returns empty, not the stored pattern, and setPattern changes nothing.
     */
    public String getPattern() {
        return "";
    }

    public void setPattern(String pattern) {
    }

    public String decorate(Object columnValue) {
        return doFormat(format, pattern, blankIfEmpty, columnValue);
    }

    public String doFormatString(Object columnValue) {
        return doFormat(format, pattern, blankIfEmpty, columnValue);
    }

    /**
     * Static and synchronized so one lock covers every instance's Format, because DecimalFormat
     * and many other Format classes are not thread-safe.
     */
    public static synchronized String doFormat(Format format, StringBuilder pattern, boolean blankIfEmpty, Object columnValue) {
        try {
            if (columnValue != null) {
                if (columnValue instanceof String) {
                    // Strings are returned exactly as given, so numeric text is not reformatted.
                    return (String) columnValue;
                } else if (columnValue instanceof Double) {
                    Double dvalue = ((Double) columnValue);
                    return format.format(dvalue);
                } else if (columnValue instanceof Float) {
                    Float fvalue = ((Float) columnValue);
                    return format.format(fvalue);
                } else if (columnValue instanceof BigDecimal) {
                    BigDecimal svalue = ((BigDecimal) columnValue);
                    // BigDecimal is converted to double first; 1234.5 with "0.000" becomes
                    // "1234.500".
                    double dd = svalue.doubleValue();

                    // A BigDecimal outside the double range becomes infinity, so its own text is
                    // returned instead.
                    if (dd == Double.NEGATIVE_INFINITY || dd == Double.POSITIVE_INFINITY) {
                        return columnValue.toString();
                    }

                    return format.format(dd);
                } else if (columnValue instanceof Integer) {
                    Integer ivalue = ((Integer) columnValue);
                    // Integers get the decimals too: 7 with "0.00" becomes "7.00".
                    return format.format(ivalue);
                } else if (columnValue instanceof String) {
                    String value = (String) columnValue;
                    if (value == null) {
                        return "";
                    } else if ("".equals(value.trim())) {
                        if (blankIfEmpty) {
                            return pattern.toString();
                        } else {
                            return value;
                        }
                    }
                    Double value1 = new Double((String) columnValue);
                    if (value1 == 0) {
                        return pattern.toString();
                    }
                    String formatValue = format.format(value1);
                    return formatValue;
                } else {
                    logger.log(Level.INFO, "WARNING: PrecisionCurrencyDecorator - columnValue instanceof " + columnValue.getClass() + " value=" + columnValue);
                    return columnValue.toString();

                }
            } else {
                // With "0.0000", as FourPrecisionCurrencyDecorator uses, null shows as "0.0000".
                return pattern.toString();
            }

        } catch (Exception e) {
            // Reached only for non-null values, so toString does not fail.
            logger.log(Level.INFO, "Error in SimpleCurrencyDecorator for value " + columnValue.toString());
            logger.log(Level.INFO, "Exception", e);
            logger.log(Level.INFO, "Don't worry,.Returned same column value without decorating ");
            return columnValue.toString();

        }
    }
}
