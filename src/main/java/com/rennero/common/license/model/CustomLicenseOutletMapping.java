/*
 * Pairs a custom license's skew code with a single outlet id; an outlet id that was never set
 * reads as 0.
 */
package com.rennero.common.license.model;

public class CustomLicenseOutletMapping {

	private String skewCode;
	private int outletId;

	public String getSkewCode() {
		return skewCode;
	}

	public void setSkewCode(String skewCode) {
		this.skewCode = skewCode;
	}

	public int getOutletId() {
		return outletId;
	}

	public void setOutletId(int outletId) {
		this.outletId = outletId;
	}

}
