/*
 * Formats a Double column as a two-decimal amount, leaving null and exact zero blank; any other
 * type is logged and shown through toString. The shared static DecimalFormat is locked around each
 * use, and any exception falls back to the value's raw text.
 */
package com.rennero.raymedi.common.displaytag;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.logging.Level;
import java.util.logging.Logger;

public class PurchaseAmountNumberFormatter implements SimpleColumnDecorator {

    private static Logger logger = Logger.getLogger("PurchaseAmountNumberFormatter.class");

    public PurchaseAmountNumberFormatter() {
    }

    public String getPattern() {
        return "";
    }

    public void setPattern(String pattern) {
    }
    /**
     * Shared by all instances and not thread-safe, hence the lock on it below.
     */
    private static NumberFormat numberFormat = new DecimalFormat("0.00");

    public final String decorate(Object columnValue) {
        try {
            double value = 0;
            if (columnValue == null) {
                return "";
            }

            if (columnValue instanceof Double) {
                value = ((Double) columnValue);

                // Both 0.0 and -0.0 compare equal to zero and come out blank, while 19.9 becomes
                // "19.90".
                if (value == 0) {
                    return "";
                }
                synchronized (numberFormat) {
                    return numberFormat.format(value);
                }
            } else {
                // A BigDecimal or a String is not formatted here; it is shown as its own text.
                logger.log(Level.INFO, "WARNING: CurrencyDecorator - columnValue instanceof " + columnValue.getClass() + " value=" + columnValue);
                return columnValue.toString();

            }
        } catch (Exception e) {
            logger.log(Level.INFO, "Error in PurchaseAmountNumberFormatter for value " + columnValue.toString());
            logger.log(Level.INFO, "Exception", e);
            logger.log(Level.INFO, "Don't worry,.Returned same column value without decorating ");
            return columnValue.toString();
        }
    }
}
