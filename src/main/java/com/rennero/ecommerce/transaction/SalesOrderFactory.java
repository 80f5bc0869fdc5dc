package com.rennero.ecommerce.transaction;

import com.rennero.raymedi.common.util.ConnectionUtil;

/**
 * Gives the sales order saver of this installation: the class named by the setting ecommerce.salesorder.class,
 * by default the WebReporter one (stored procedure Sb_Order_Save).
 */
public final class SalesOrderFactory {

	private static final String DEFAULT_CLASS = "com.rennero.webreporter.ecommerce.app.SaveSalesOrder";

	private SalesOrderFactory() {
	}

	public static SalesOrderInterface getObject() throws Exception {
		String className = ConnectionUtil.getDBConfigProperty("ecommerce.salesorder.class");
		// A missing or blank setting falls back to the default class. The name is trimmed before
		// loading.
		if (className == null || className.trim().length() == 0) {
			className = DEFAULT_CLASS;
		}
		// A new instance on every call. The class needs a public no-argument constructor and must
		// implement SalesOrderInterface, else this throws.
		return (SalesOrderInterface) Class.forName(className.trim()).newInstance();
	}
}
