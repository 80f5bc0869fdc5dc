/*
 * Formats a ledger amount as an unsigned two-decimal figure and, for BigDecimal and String input,
 * marks its sign with a suffix. doFormat dispatches on runtime type: Double, BigDecimal and
 * numeric String are formatted with the shared "0.00" pattern, while other types pass through as
 * text. Zero and null follow ConnectionUtil.ACC_SHOW_ZERO, blank when it is off. Any exception
 * falls back to the value's own text.
 */
package com.rennero.raymedi.common.displaytag;

import com.rennero.raymedi.common.util.ConnectionUtil;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.logging.Level;
import java.util.logging.Logger;

public class AccDrcrFormatter implements SimpleColumnDecorator {

    private static Logger logger = Logger.getLogger("AccDrcrFormatter.class");

    public AccDrcrFormatter() {
    }

    public String getPattern() {
        return "";
    }

    public void setPattern(String pattern) {
    }

    public final String decorate(Object columnValue) {
        return doFormat(columnValue);
    }
    /**
     * One DecimalFormat is used by all instances, so the class-level synchronization on doFormat
     * guards it.
     */
    private static NumberFormat numberFormat = new DecimalFormat("0.00");

    /**
     * Formats the absolute value with two decimals; BigDecimal and String values
     * get a " Cr" or " Dr" suffix depending on the sign.
     */
    public static synchronized String doFormat(Object columnValue) {
        try {
            double value = 0;
            double absValue = 0;
            // Anything not negative keeps " Cr": BigDecimal 75.5 gives "75.50 Cr", and zero with
            // ACC_SHOW_ZERO on gives "0.00 Cr".
            String suffix = " Cr";
            Double value1 = 0d;
            if (columnValue != null) {
                if (columnValue instanceof Double) {
                    value = ((Double) columnValue);


                    if (value == 0.000 && !ConnectionUtil.ACC_SHOW_ZERO) {
                        return "";
                    }
                    // Double values get no Dr or Cr suffix; -40.0 comes out as plain "40.00".
                    absValue = value;
                    if (absValue < 0) {
                        absValue = -absValue;
                    }
                    return numberFormat.format(absValue);
                } else if (columnValue instanceof BigDecimal) {
                    BigDecimal svalue = ((BigDecimal) columnValue);
                    value = svalue.doubleValue();

                    if (value == 0 && !ConnectionUtil.ACC_SHOW_ZERO) {
                        return "";
                    }

                    // Out-of-range BigDecimals convert to infinity, so their own text is returned
                    // without a suffix.
                    if (value == Double.NEGATIVE_INFINITY || value == Double.POSITIVE_INFINITY) {
                        return columnValue.toString();
                    }

                    absValue = value;
                    if (absValue < 0) {
                        absValue = -absValue;
                        // A negative value such as BigDecimal -250 becomes "250.00 Dr".
                        suffix = " Dr";
                    }
                    return numberFormat.format(absValue) + suffix;
                } else if (columnValue instanceof String) {
                    // Non-numeric text throws NumberFormatException and is returned unchanged by
                    // the catch, with no suffix.
                    value1 = new Double((String) columnValue);
                    if (value1 == 0 && !ConnectionUtil.ACC_SHOW_ZERO) {
                        return "";
                    }
                    double absValue1 = value1;
                    if (absValue1 < 0) {
                        absValue1 = -absValue1;
                        suffix = " Dr";
                    }
                    String formatValue = numberFormat.format(absValue1);
                    return formatValue + suffix;
                } else {
                    // Types other than Double, BigDecimal and String are logged and returned as
                    // their toString.
                    logger.log(Level.INFO, "WARNING: AccDrcrFormatter - columnValue instanceof " + columnValue.getClass() + " value=" + columnValue);
                    return columnValue.toString();

                }
            } else {
                // Null gives "0.00" with no suffix, unlike a zero BigDecimal or String.
                if (ConnectionUtil.ACC_SHOW_ZERO) {
                    return "0.00";
                }
                return "";
            }
        } catch (Exception e) {
            // Only a non-null value can get here, so toString is safe to call.
            logger.log(Level.INFO, "Error in AccDrcrFormatter for value " + columnValue.toString());
            logger.log(Level.INFO, "Exception", e);
            logger.log(Level.INFO, "Don't worry,.Returned same column value without AccDrcrFormatter ");
            return columnValue.toString();
        }
    }
}
