/*
 * Response envelope: status is "SUCCESS" or "FAIL", with a payload in data or a failure
 * description in error. Callers use the static factories rather than setting fields directly.
 */
package com.rennero.common.license.webservice.model;

import com.rennero.common.license.model.LicenseErrorCodes;

public class LicenseServiceStatus {

	private String status;
	private Object data;
	private Object error;

	/**
	 * The no-argument constructor leaves status, data and error all null.
	 */
	public LicenseServiceStatus() {

	}

	public LicenseServiceStatus(String status) {
		this.status = status;
	}

	public Object getError() {
		return error;
	}

	public void setError(Object error) {
		this.error = error;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public Object getData() {
		return data;
	}

	public void setData(Object data) {
		this.data = data;
	}

	public static LicenseServiceStatus success(Object data) {
		LicenseServiceStatus status = new LicenseServiceStatus("SUCCESS");
		status.setData(data);
		return status;
	}

	public static LicenseServiceStatus success() {
		return new LicenseServiceStatus("SUCCESS");
	}

	public static LicenseServiceStatus fail(Object error) {
		LicenseServiceStatus status = new LicenseServiceStatus("FAIL");
		status.setError(error);
		return status;
	}

	public static LicenseServiceStatus fail() {
		return new LicenseServiceStatus("FAIL");
	}

	/**
	 * The enum's code and message are copied into a ResponseData placed in error, so the failure
	 * carries both values while data stays null.
	 */
	public static LicenseServiceStatus sendErrorCode(LicenseErrorCodes.Errors error) {
		ResponseData responseData = new ResponseData();
		responseData.setCode(error.getCode());
		responseData.setMessage(error.getMessage());
		LicenseServiceStatus status = new LicenseServiceStatus();
		status.setError(responseData);
		status.setStatus("FAIL");
		return status;
	}

}
