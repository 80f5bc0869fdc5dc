/*
 * Formats currency columns with two fraction digits by passing a shared static format and a "0.00"
 * pattern buffer to the inherited doFormat, from both the instance decorate and the static helper.
 */
package com.rennero.raymedi.common.displaytag;

import java.text.DecimalFormat;
import java.text.Format;

public class SimpleCurrencyDecorator extends PrecisionCurrencyDecorator {

    private static Format numberFormat = new DecimalFormat("0.00");
    private static StringBuilder patternBuilder = new StringBuilder(10);
    static {
        patternBuilder.append("0.00");
    }

    public SimpleCurrencyDecorator() {
        super(numberFormat, "0.00", true);
    }

    /**
     * Swaps the format for every instance and for the static helper at once.
     */
    public static void setNumberFormat(Format numberFormat) {
        SimpleCurrencyDecorator.numberFormat = numberFormat;
    }

    public final String decorate(Object value) {
        return doFormat(numberFormat, patternBuilder, true, value);
    }

    public static String doFormat(Object value) {
        return PrecisionCurrencyDecorator.doFormat(numberFormat, patternBuilder, true, value);
    }
}
