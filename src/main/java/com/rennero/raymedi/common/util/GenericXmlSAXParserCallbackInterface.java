/*
 * Receives each triggering tag path together with every path-to-text pair recorded so far.
 */
package com.rennero.raymedi.common.util;

import java.util.HashMap;

public interface GenericXmlSAXParserCallbackInterface {
	public void parseDataCallback (String xmltagpath, HashMap hmap) throws Exception;
}
