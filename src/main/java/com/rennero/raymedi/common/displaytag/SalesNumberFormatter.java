package com.rennero.raymedi.common.displaytag;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Decorator class to convert Raymedi's integer and decimal values into String object
 *
 * If the value is null, blank or its integer part is 0 it will return "0",
 * Otherwise it will frame object value using
 * the pattern "0" without decimals.
 *
 * It handles Integer, BigDecimal and String values
 * it will be used in Displaytag in setProperty() method
 *
 */
public class SalesNumberFormatter implements SimpleColumnDecorator {

    private static Logger logger = Logger.getLogger("SalesNumberFormatter.class");

    public SalesNumberFormatter() {
    }

    public String getPattern() {
        return "";
    }

    public void setPattern(String pattern) {
    }
    /**
     * The pattern "0" rounds to a whole number with DecimalFormat's default HALF_EVEN mode: 2.5
     * gives "2", 3.5 gives "4".
     */
    private static NumberFormat numberFormat = new DecimalFormat("0");
    public final String decorate(Object columnValue) {
        try {
            if (columnValue != null) {
                if (columnValue instanceof Integer) {
                    // An Integer passes through its own toString, with no formatting.
                    return columnValue.toString();
                } else if (columnValue instanceof BigDecimal) {
                    BigDecimal svalue = ((BigDecimal) columnValue);
                    double dd = svalue.doubleValue();

                    if (dd == Double.NEGATIVE_INFINITY || dd == Double.POSITIVE_INFINITY) {
                        return columnValue.toString();
                    }

                    // The static format is shared by all instances, so each use locks on it.
                    synchronized (numberFormat) {
                        return numberFormat.format(dd);
                    }
                } else if (columnValue instanceof String) {
                    if (columnValue.toString().trim().length() > 0) {
                        // Text that is not a number throws, and the catch returns the text
                        // unchanged.
                        Double value1 = new Double((String) columnValue);
                        // Any string whose integer part is 0 returns "0": "0.9" and "-0.7" both
                        // give "0", though formatting would round 0.9 to "1".
                        if (value1.intValue() == 0) {
                            return "0";
                        }
                        String formatValue;
                        synchronized (numberFormat) {
                            formatValue = numberFormat.format(value1);
                        }
                        return formatValue;
                    } else {
                        return "0";
                    }
                } else {
                    logger.log(Level.INFO, "WARNING: SalesNumberFormatter value=" + columnValue);
                    return columnValue.toString();

                }
            } else {

                // Null shows "0", the same as blank text.
                return "0";
            }
        } catch (Exception e) {
            logger.log(Level.INFO, "Error in SalesNumberFormatter for [n]value " + columnValue.toString());
            logger.log(Level.INFO, "Don't worry,.Returned same column [n]value without decorating ");
            logger.log(Level.INFO, "Exception", e);
            return columnValue.toString();
        }
    }
}
