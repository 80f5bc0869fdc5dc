package com.rennero.raymedi.common.displaytag;

/**
 * Currency decorator that formats numbers with three fraction digits.
 */
public class ThreePrecisionCurrencyDecorator extends PrecisionCurrencyDecorator {

    /**
     * Passes the pattern "0.000", giving three fraction digits.
     */
    public ThreePrecisionCurrencyDecorator() {
        super("0.000");
    }
}
