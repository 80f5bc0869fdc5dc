/*
 * Reads a Struts Tiles attribute as text from the component context stored in request scope under
 * the Tiles tag library's key.
 */
package com.rennero.raymedi.common.util;

import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.jsp.PageContext;

import org.apache.struts.tiles.ComponentContext;

public final class TilesUtil {
    private static Logger logger = Logger.getLogger("TilesUtil.class");

    private TilesUtil() {
    }

    /**
     * Returns null when no component context is present, which is logged, and also when the
     * attribute is absent. Otherwise returns the value's toString.
     */
    public static String getAsString(PageContext pageContext, String name) {
        String suggest = "Check tag syntax";
        ComponentContext context = (ComponentContext) pageContext.getAttribute("org.apache.struts.taglib.tiles.CompContext", PageContext.REQUEST_SCOPE);

        if (context == null) {
            logger.log(Level.INFO, "Error - TilesUtil.getString : "
                    + "component context is not defined. " + suggest);
            return null;
        }

        Object value = context.getAttribute(name);

        if (value == null)
            return null;

        return value.toString();
    }


}
