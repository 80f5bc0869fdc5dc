/*
 * Keeps a name-to-decorator registry that a static initializer fills once, plus a separate table
 * of PrecisionCurrencyDecorator instances indexed by decimal places. decorate looks a name up and
 * applies that decorator. It falls back to the value's toString when the name is null or unknown,
 * or when the decorator throws. Later registerDecorator calls write to the same static HashMap
 * shared by all callers.
 */
package com.rennero.raymedi.common.displaytag;

import java.util.HashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

public class DecoratorUtil {

    private static Logger logger = Logger.getLogger("DecoratorUtil.class");

    public DecoratorUtil() {
    }

    /**
     * Keyed by decorator name; registering an existing key replaces the earlier decorator.
     */
    private static HashMap decorators = new HashMap();
    /**
     * Twelve slots, indexes 0 through 11.
     */
    private static PrecisionCurrencyDecorator[] precisionDecorators = new PrecisionCurrencyDecorator[12];

    static {
        registerDecorator("AccZeroFormatter", new AccZeroFormatter());
        registerDecorator("SimpleCurrencyDecorator", new SimpleCurrencyDecorator());
        registerDecorator("SimpleBlankCurrencyDecorator", new SimpleBlankCurrencyDecorator());
        registerDecorator("SimpleDateDecorator", new SimpleDateDecorator());
        registerDecorator("SimpleDateTimeDecorator", new SimpleDateTimeDecorator());
        registerDecorator("SimpleMonthDateDecorator", new SimpleMonthDateDecorator());
        registerDecorator("SimpleTimeDecorator", new SimpleTimeDecorator());
        registerDecorator("ZeroNumberFormatter", new ZeroNumberFormatter());
        registerDecorator("ThreePrecisionCurrencyDecorator", new ThreePrecisionCurrencyDecorator());
        registerDecorator("FourPrecisionCurrencyDecorator", new FourPrecisionCurrencyDecorator());
        registerDecorator("DbFormatDateDecorator", new DbFormatDateDecorator());
        registerDecorator("AccAbsNumberFormatter", new AccAbsNumberFormatter());
        registerDecorator("AccDrcrFormatter", new AccDrcrFormatter());
        registerDecorator("XmlEncodingDecorator", new XmlEncodingDecorator());
        
        registerDecorator("ClobDataTypeDecorator",new ClobDataTypeDecorator());
        
        
        precisionDecorators[0] = null;

        // index i holds a decorator with i decimal places
        String dummyPattern = "0.";
        // dummyPattern gains one zero per pass: index 0 gets "0", index 1 "0.0", index 2 "0.00",
        // and index 11 gets "0." followed by eleven zeros.
        for (int i = 0; i < precisionDecorators.length; i++) {
            if (i == 0) {
                precisionDecorators[i] = new PrecisionCurrencyDecorator("0");
            } else {
                dummyPattern = dummyPattern + "0";
                precisionDecorators[i] = new PrecisionCurrencyDecorator(dummyPattern);
            }
        }
    }

    public static void registerDecorator(String key, SimpleColumnDecorator decorator) {
        decorators.put(key, decorator);
    }

    /**
     * columnValue must be non-null whenever the name may be null or unregistered or the decorator
     * may throw, since those paths call toString on it directly.
     */
    public static String decorate(String decoratorName, Object columnValue) {
        if (decoratorName == null) {
            return columnValue.toString();
        }
        SimpleColumnDecorator decorator = (SimpleColumnDecorator) decorators.get(decoratorName);

        if (decorator == null) {
            return columnValue.toString();
        }

        try {
            return decorator.decorate(columnValue);
        } catch (Exception e) {
            logger.log(Level.INFO, "Exception", e);
        }
        return columnValue.toString();
    }

    /**
     * Returns null for a name that was never registered.
     */
    public static SimpleColumnDecorator getDecorator(String decoratorName) {
        return (SimpleColumnDecorator) decorators.get(decoratorName);
    }

    /**
     * Precision must be 0 to 9; 10 or more yields null, and a negative value indexes outside the
     * array.
     */
    public static PrecisionCurrencyDecorator getPrecisionCurrencyDecorator(int precision) {
        if (precision < 10) {
            return precisionDecorators[precision];
        }
        return null;
    }
}
