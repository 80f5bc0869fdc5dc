package com.rennero.raymedi.common.displaytag;

import java.text.DecimalFormat;
import java.text.NumberFormat;

/**
 * Decorator class to convert Raymedi's decimal values into String object
 * 
 * If the value is 0.00 or 0 it will return blank "", as given below
 * Otherwise it will frame object value using  default usg pattern 0.00

 * It handles Double and BigDecimal object validation and required patterns in Displaytag 
 *
 */
public class SimpleBlankCurrencyDecorator implements SimpleColumnDecorator {

    private static NumberFormat numberFormat = new DecimalFormat("0.00");

    private static StringBuilder builder = new StringBuilder(10);

    public SimpleBlankCurrencyDecorator() {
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
     * Delegates with a fresh format and an empty pattern, so null gives "". A result of "0" or
     * "0.00", including the string "0" passed through unchanged, becomes blank.
     */
    public static String doFormat(Object columnValue) {
        String temp = PrecisionCurrencyDecorator.doFormat(new DecimalFormat("0.00"), new StringBuilder(10), false, columnValue);
        if ("0".equals(temp) || "0.00".equals(temp)) {
            return "";
        }

        return temp;
    }
}
