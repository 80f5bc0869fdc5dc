/*
 * Fixes PrecisionCurrencyDecorator to four decimal places, so 2.5 shows as "2.5000".
 */
package com.rennero.raymedi.common.displaytag;

public class FourPrecisionCurrencyDecorator extends PrecisionCurrencyDecorator {

    public FourPrecisionCurrencyDecorator() {
        super("0.0000");
    }
}
