package com.rennero.ecommerce.model;

/**
 * What is sent to the e-commerce notification service for an order: where (URL, token), for whom (customer id,
 * app skew code), the order type and the message.
 */
public class NotificationServiceAttributes {

	/**
	 * NotificationUtils.send logs and returns false, sending nothing, while this URL is null.
	 */
	private String nsUrl;
	/**
	 * Sent as the X-Auth-Token header only when it is not null.
	 */
	private String nsToken;
	/**
	 * customerId, skewCode, type and nsMsg go out as the JSON body; null fields are written as
	 * JSON nulls.
	 */
	private String nsMsg;
	private String customerId;
	private String skewCode;
	private String type;

	public String getNsUrl() {
		return nsUrl;
	}

	public void setNsUrl(String nsUrl) {
		this.nsUrl = nsUrl;
	}

	public String getNsToken() {
		return nsToken;
	}

	public void setNsToken(String nsToken) {
		this.nsToken = nsToken;
	}

	public String getNsMsg() {
		return nsMsg;
	}

	public void setNsMsg(String nsMsg) {
		this.nsMsg = nsMsg;
	}

	public String getCustomerId() {
		return customerId;
	}

	public void setCustomerId(String customerId) {
		this.customerId = customerId;
	}

	public String getSkewCode() {
		return skewCode;
	}

	public void setSkewCode(String skewCode) {
		this.skewCode = skewCode;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}
}
