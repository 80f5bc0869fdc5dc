/*
 * Provisioning result holding a status and an error message; the class annotation makes JSON
 * fields it does not declare be skipped.
 */
package com.rennero.common.license.sync.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class SAMAddonProvisioningResponse {
	
	private String status = null;
	
	private String errorMessage = null;
	
	/**
	 * Defaults to status "failure" and an empty message, so a response without a status field
	 * reads as failed.
	 */
	public SAMAddonProvisioningResponse() {
		this.status = "failure";
		this.errorMessage = "";
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getError_message() {
		return errorMessage;
	}

	public void setError_message(String errorMessage) {
		this.errorMessage = errorMessage;
	}

	
	

}
