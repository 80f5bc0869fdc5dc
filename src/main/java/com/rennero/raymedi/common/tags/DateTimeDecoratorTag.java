/*
 * JSP tag that evaluates its value attribute to a Date and prints it as day/month/year
 * hour:minute:second. A null date prints nothing, and a formatting failure falls back to
 * Date.toString(). A failed write is logged and retried once with the raw date.
 */
package com.rennero.raymedi.common.tags;

import java.util.Date;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.TagSupport;

import org.apache.commons.lang.time.FastDateFormat;
import org.apache.taglibs.standard.lang.support.ExpressionEvaluatorManager;

/**
 * The Decoration tag class for Date. It converts any given date in to String
 * and prints it in dd/MM/yyyy HH:mm:ss pattern.
 *
 */
public class DateTimeDecoratorTag extends TagSupport
{
    private static Logger logger = Logger.getLogger("DateTimeDecoratorTag.class");
    /**
     * FastDateFormat is thread-safe, so this shared instance needs no synchronization, unlike the
     * DecimalFormat in the currency tag; single-digit days, months and time fields are zero-padded
     * to two places.
     */
    private static FastDateFormat dateFormat = FastDateFormat.getInstance("dd/MM/yyyy HH:mm:ss");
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
        // The evaluator coerces the expression to Date; an error here is outside the try and
        // propagates as JspException.
        Date tempData = (Date) ExpressionEvaluatorManager.evaluate("value", value, Date.class, this, pageContext);

        try
        {
            // Starting from an empty string is what makes a null date print nothing.
            String result = "";

            if (tempData != null)
            {
                try
                {
                    result = dateFormat.format(tempData);
                }
                catch (Exception e)
                {
                    logger.log(Level.INFO, "Exception occurred in Date decoration Tag.But returned the same input."
                            + "Error cause:" + e);
                    result = tempData.toString();
                }
            }

            pageContext.getOut().print(result);
        }
        catch (Exception e)
        {
            logger.log(Level.INFO, "Exception", e);

            try
            {
                // Reached only if printing failed; print(Object) writes the date's toString(), or
                // the text null for a null date.
                pageContext.getOut().print(tempData);
            }
            catch (Exception ee)
            {
                logger.log(Level.INFO, "Exception", ee);
            }
        }

        // SKIP_BODY means any body inside the tag is not evaluated.
        return SKIP_BODY;
    }
}
