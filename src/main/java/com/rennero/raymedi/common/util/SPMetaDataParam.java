/*
 * Describes one parameter; index stays -1 until loadMetaDataXml sets its zero-based position.
 */
package com.rennero.raymedi.common.util;

class SPMetaDataParam {
	String name = null;
	String dataType = null;
	int index = -1;
}
