/*
 * Formats numeric column values with their sign, using a class-wide Format that starts as "0.00"
 * and can be replaced. decorate delegates to the static doFormat, which handles Double, BigDecimal
 * and numeric String and passes other types through as text. Zero is blank unless
 * ConnectionUtil.ACC_SHOW_ZERO is set. Because numberFormat is static, setNumberFormat changes the
 * output of every instance, including the one DecoratorUtil registers.
 */
package com.rennero.raymedi.common.displaytag;

import com.rennero.raymedi.common.util.ConnectionUtil;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.Format;
import java.util.logging.Level;
import java.util.logging.Logger;

public class AccZeroFormatter implements SimpleColumnDecorator {

    private static Logger logger = Logger.getLogger("AccZeroFormatter.class");

    public AccZeroFormatter() {
    }

    public String getPattern() {
        return "";
    }

    public void setPattern(String pattern) {
    }

    public final String decorate(Object columnValue) {
        return doFormat(columnValue);
    }
    private static Format numberFormat = new DecimalFormat("0.00");

    /**
     * Affects every later doFormat call in all instances. The null case below still returns the
     * literal "0.00", whatever format is set here.
     */
    public static void setNumberFormat(Format format) {
        numberFormat = format;
    }

    /**
     * Formats the value with the current number format; zero becomes blank
     * unless zeros are to be shown.
     */
    public static synchronized String doFormat(Object columnValue) {
        try {
            double value = 0;
            Double value1 = 0d;
            if (columnValue != null) {
                if (columnValue instanceof Double) {
                    value = ((Double) columnValue);

                    if (value == 0.000 && !ConnectionUtil.ACC_SHOW_ZERO) {
                        return "";
                    }
                    // The sign is kept, so -7.5 becomes "-7.50" with the default format.
                    return numberFormat.format(value);
                } else if (columnValue instanceof BigDecimal) {
                    BigDecimal svalue = ((BigDecimal) columnValue);
                    value = svalue.doubleValue();
                    if (value == 0 && !ConnectionUtil.ACC_SHOW_ZERO) {
                        return "";
                    }

                    // A BigDecimal too large for a double turns into infinity, so its own text is
                    // returned instead.
                    if (value == Double.NEGATIVE_INFINITY || value == Double.POSITIVE_INFINITY) {
                        return columnValue.toString();
                    }

                    return numberFormat.format(value);
                } else if (columnValue instanceof String) {
                    // Text that does not parse as a number throws NumberFormatException, and the
                    // catch returns it unchanged.
                    value1 = new Double((String) columnValue);

                    if (value1 == 0 && !ConnectionUtil.ACC_SHOW_ZERO) {
                        return "";
                    }
                    String formatValue = numberFormat.format(value1);
                    return formatValue;
                } else {
                    // Unhandled types are logged and shown as their toString.
                    logger.log(Level.INFO, "WARNING: AccZeroFormatter - columnValue instanceof " + columnValue.getClass() + " value=" + columnValue);
                    return columnValue.toString();

                }
            } else {

                // With zeros shown, null returns "0.00" even if setNumberFormat installed a
                // different format.
                if (ConnectionUtil.ACC_SHOW_ZERO) {
                    return "0.00";
                }
                return "";
            }

        } catch (Exception e) {
            // Reached only with a non-null value, so toString does not fail here.
            logger.log(Level.INFO, "Error in AccZeroFormatter for value " + columnValue.toString());
            logger.log(Level.INFO, "Exception", e);
            logger.log(Level.INFO, "Don't worry,.Returned same column value without AccZeroFormatter ");
            return columnValue.toString();

        }

    }
}
