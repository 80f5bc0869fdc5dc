/*
 * Marks classes ERPUtil.CalldynamicMethod will run; its con constant is null.
 */
package com.rennero.raymedi.common.util;

import java.sql.Connection;

public interface ErpDynamicMethodInterface{	
	public Connection con=null;
}
