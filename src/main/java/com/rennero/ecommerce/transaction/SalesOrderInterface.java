package com.rennero.ecommerce.transaction;

/**
 * Saves an e-commerce sales order given as XML; answers the result as XML
 * (&lt;result&gt;&lt;status&gt;..&lt;/status&gt;&lt;id&gt;..&lt;/id&gt;...&lt;/result&gt;).
 */
public interface SalesOrderInterface {

	/**
	 * Implementations are created by SalesOrderFactory through a public no-argument constructor.
	 */
	String saveOrder(String xml, String userId, String mode) throws Exception;
}
