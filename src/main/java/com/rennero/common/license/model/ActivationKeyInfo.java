/*
 * Carries the fulfilment number, outlet count and expiry of an activation key as plain, unchecked
 * values, and renders them in brackets for log output.
 */
package com.rennero.common.license.model;

public class ActivationKeyInfo {

	private String fullFilmentNumber;
	private Integer outlets;
	/**
	 * Kept as raw text; nothing here parses the date or checks its format.
	 */
	private String validUpto;

	public String getFullFilmentNumber() {
		return this.fullFilmentNumber;
	}

	public void setFullFilmentNumber(String fullFilmentNumber) {
		this.fullFilmentNumber = fullFilmentNumber;
	}

	public Integer getOutlets() {
		return this.outlets;
	}

	public void setOutlets(Integer noOfOutlets) {
		this.outlets = noOfOutlets;
	}

	public String getValidUpto() {
		return this.validUpto;
	}

	public void setValidUpto(String expiryDate) {
		this.validUpto = expiryDate;
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append("[ ");
		sb.append("Full Filment No:");
		sb.append(this.fullFilmentNumber);
		sb.append(" ");
		sb.append("No of outlets:");
		sb.append(this.outlets);
		sb.append(" ");
		sb.append("Expiry Date:");
		sb.append(this.validUpto);
		sb.append(" ]");

		return sb.toString();
	}
}
