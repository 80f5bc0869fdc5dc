package com.rennero.raymedi.common.tags;

import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.jsp.JspException;
import javax.servlet.jsp.JspWriter;
import javax.servlet.jsp.tagext.TagSupport;

import org.apache.commons.lang.StringEscapeUtils;

/**
 * A web component to produce an error message representing exceptional scenario
 * occured in an App. This web component produces an HTML <td> based on the
 * errormsg key from Request. The expected key is errormsg.
 *
 */
public class MessageTag extends TagSupport
{
    private static Logger logger = Logger.getLogger("MessageTag.class");

    /**
     * This method constructs the output on step basis during the doStartTag().
     *
     * @return the return value of super.doStartTag()
     * @exception JspException
     *                if in error condition
     */
    @Override
    public int doStartTag() throws JspException
    {
        JspWriter out = pageContext.getOut();
        // The capacity only presizes the buffer. The table markup is well under 1024 characters
        // plus the message.
        StringBuilder errorMessageSb = new StringBuilder(1024);
        String message = null;
        HttpServletRequest request = (HttpServletRequest) pageContext.getRequest();
        // the message may carry text of the request, such as a database error that quotes the query
        message = StringEscapeUtils.escapeHtml((String) request.getAttribute("errormsg"));

        // The attribute wins over the request parameter. An empty attribute is not null, so the
        // parameter is skipped and nothing is printed.
        if (message == null)
        {
            // request parameters come from the client, so escape them before writing into HTML
            message = StringEscapeUtils.escapeHtml(request.getParameter("errormsg"));
        }

        // With no message the empty buffer is still written, which prints nothing.
        if ((message != null) && !message.equals(""))
        {
            errorMessageSb.append("<table class=\"errorMessage\" border=\"0\" cellpadding=\"0\" cellspacing=\"0\"> ");
            errorMessageSb.append("  <tbody> ");
            errorMessageSb.append("    <tr> ");
            errorMessageSb.append("      <td>" + message + "</td> ");
            errorMessageSb.append("    </tr> ");
            errorMessageSb.append("  </tbody> ");
            errorMessageSb.append("</table> ");
        }

        try
        {
            // A write failure is logged, not thrown, so the rest of the page still renders.
            out.print(errorMessageSb.toString());
        }
        catch (Exception e)
        {
            logger.log(Level.INFO, "Exception", e);
        }

        // TagSupport returns SKIP_BODY, so the tag body is ignored.
        return super.doStartTag();
    }
}
