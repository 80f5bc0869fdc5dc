/*
 * Holds only a view's name, as a public mutable field.
 */
package com.rennero.raymedi.common.schema;

public class XView
{
	public String name = null;
	
	public XView(){
		
	}
}
