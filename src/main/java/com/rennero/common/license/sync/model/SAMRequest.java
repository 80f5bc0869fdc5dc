/*
 * Request pairing a customer id with a list of EmployeeInfo items, both set by the constructor.
 * getCustomer_id gives the property name customer_id.
 */
package com.rennero.common.license.sync.model;

import java.util.List;

public class SAMRequest {
	
	private String customerId = null;
	
	private List<EmployeeInfo> items = null;

	public SAMRequest(String customerId, List<EmployeeInfo> items) {
		this.customerId = customerId;
		this.items = items;
	}

	public String getCustomer_id() {
		return customerId;
	}

	public void setCustomer_id(String customerId) {
		this.customerId = customerId;
	}

	public List<EmployeeInfo> getItems() {
		return items;
	}

	public void setItems(List<EmployeeInfo> items) {
		this.items = items;
	}

}
