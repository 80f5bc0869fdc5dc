/*
 * JSP tag that evaluates its value attribute to a String and prints it as a number with two
 * decimals. Blank input, or text that fails to parse or print, is written unchanged, and the
 * failure is only logged.
 */
package com.rennero.raymedi.common.tags;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.TagSupport;

import org.apache.taglibs.standard.lang.support.ExpressionEvaluatorManager;

/**
 * The Decoration tag class for Currency. It converts any given currency in to
 * String and prints it in 0.00 pattern.
 *
 */
public class CurrencyDecoratorTag extends TagSupport
{
    private static Logger logger = Logger.getLogger("CurrencyDecoratorTag.class");
    /**
     * DecimalFormat is not thread-safe, and this one instance is shared by every tag instance,
     * hence the synchronized block in doStartTag. E.g. 12.5 prints as 12.50 and 7 as 7.00.
     */
    private static NumberFormat formatter = new DecimalFormat("0.00");
    // It contains the expression value.
    private String value;

    /**
     * Sets the expression value.
     *
     * @param value
     *            The value to set.
     */
    public void setValue(final String value)
    {
        this.value = value;
    }

    @Override
    public int doStartTag() throws JspException
    {
        // Evaluation sits outside the try, so an expression error leaves as a JspException instead
        // of being logged.
        String tempData = (String) ExpressionEvaluatorManager.evaluate("value", value, String.class, this, pageContext);

        try
        {
            if (tempData != null && tempData.trim().length() > 0)
            {
                // A non-numeric string throws NumberFormatException here, and the catch below then
                // prints the raw text.
                double d = Double.parseDouble(tempData);
                String rate;
                synchronized (formatter)
                {
                    rate = formatter.format(d);
                }
                pageContext.getOut().print(rate);
            }
            else
            {
                // Null or whitespace-only input lands here; JspWriter prints a null String as the
                // text null.
                pageContext.getOut().print(tempData);
            }
        }
        catch (Exception e)
        {
            logger.log(Level.INFO, "Exception", e);

            try
            {
                pageContext.getOut().print(tempData);
            }
            catch (Exception ee)
            {
                logger.log(Level.INFO, "Exception", ee);
            }

        }

        return SKIP_BODY;
    }
}
