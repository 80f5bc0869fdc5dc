/*
 * Sync response holding a status, a message and a list of invalid users; JSON fields it does not
 * declare are skipped.
 */
package com.rennero.common.license.sync.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
public class SAMResponse {
	
	private String status = null;
	
	private String message = null;
	
	private List<String> invalidUsers = null;
	
	/**
	 * Defaults are status "0", an empty message and a null invalidUsers list. Fields missing from
	 * the input keep these values, so callers must handle a null from getInvalid_users.
	 */
	public SAMResponse() {
		this.status = "0";
		this.message = "";
		this.invalidUsers = null;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public List<String> getInvalid_users() {
		return invalidUsers;
	}

	public void setInvalid_users(List<String> invalidUsers) {
		this.invalidUsers = invalidUsers;
	}

}
