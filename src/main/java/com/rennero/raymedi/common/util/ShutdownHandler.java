/*
 * Thread that, when run, closes each handler on the root logger supplied by DebugUtil and then
 * resets the LogManager.
 */
package com.rennero.raymedi.common.util;

import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogManager;
import java.util.logging.Logger;

class ShutdownHandler extends Thread
{
    private static Logger logger = Logger.getLogger("ShutdownHandler.class");

    public void run()
    {
        logger.log(Level.INFO,"Calling from ShutdownHandler ");
        Logger rootLogger = DebugUtil.getRootLogger();
        Handler[] handlers = rootLogger.getHandlers();
        for ( Handler handler : handlers )
        {
            handler.close();
        }

        // Resetting after the explicit closes also removes and closes the handlers on every other
        // logger.
        LogManager.getLogManager().reset();
    }
}
