/*
 * Request body read by doProcess: a request type selecting the operation and an order number that
 * only ACTIVATE requests must supply. toString prints both for logging, including nulls.
 */
package com.rennero.common.license.webservice.model;

public class LicenseServiceModel {

	private String orderNo;
	private String requestType;

	public String getRequestType() {
		return requestType;
	}

	public void setRequestType(String requestType) {
		this.requestType = requestType;
	}

	public String getOrderNo() {
		return orderNo;
	}

	public void setOrderNo(String orderNo) {
		this.orderNo = orderNo;
	}

	@Override
	public String toString() {
		return new StringBuilder("{ Order No: ").append(this.orderNo)
				.append(" Request Type: ").append(this.requestType).append(" }")
				.toString();
	}

}
