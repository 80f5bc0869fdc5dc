/*
 * SAX ErrorHandler that logs warnings and lets parsing continue. Recoverable and fatal errors log
 * the line and column, then throw a SAXException carrying only the message, which stops the parse.
 */
package com.rennero.raymedi.common.util;

import java.util.logging.Level;
import java.util.logging.Logger;

import org.xml.sax.ErrorHandler;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;

class SimpleErrorHandler implements ErrorHandler
{
    private static Logger logger = Logger.getLogger("SimpleErrorHandler.class");

    public void warning(SAXParseException spe) throws SAXException
    {
        logger.log(Level.INFO,spe.getMessage());
    }

    public void error(SAXParseException spe) throws SAXException
    {
        logger.log(Level.INFO,"Line Number: "+spe.getLineNumber());
        logger.log(Level.INFO,"Column Number: "+spe.getColumnNumber());
        // The new exception holds only the message text, so the position is kept only in the log
        // lines above.
        throw new SAXException(spe.getMessage());
    }

    public void fatalError(SAXParseException spe) throws SAXException
    {
        logger.log(Level.INFO,"Line Number: "+spe.getLineNumber());
        logger.log(Level.INFO,"Column Number: "+spe.getColumnNumber());
        throw new SAXException(spe.getMessage());
    }
}
