/*
 * Callback for the generic XML SAX parser that logs each parsed record: the main tag name, then
 * every key=value pair of the supplied map in its iteration order.
 */
package com.rennero.raymedi.common.util;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

class Mytest implements GenericXmlSAXParserCallbackInterface 
{
	private static Logger logger = Logger.getLogger( "Mytest.class" );     

	@Override
	public void parseDataCallback(String maintagname, HashMap mydata) throws Exception 
	{
		logger.log(Level.INFO, "==================================");
		logger.log(Level.INFO, "Main Tag=" + maintagname);

		Set set = mydata.keySet();
		Iterator iterator = set.iterator();

		while(iterator.hasNext()) 
		{
			//Let us first get the key and value
			String key = (String) iterator.next();
			// Keys and values are cast to String, so the map must hold only strings.
			String value =  (String) mydata.get(key);

			logger.log(Level.INFO, key + "=" +value);
		}        
	}
}
