/*
 * One user's provisioning attributes: id, username, mobile, email and an addon code, all null
 * until set.
 */
package com.rennero.common.license.sync.model;

public class UserProvisioning {
	
	private String id = null;
	
	private String username = null;
	
	private String mobile = null;
	
	private String email = null;
	
	private String addonPcode = null;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getMobile() {
		return mobile;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	/**
	 * This getter maps the addonPcode field to the property addon_pcode; the other getters in this
	 * class match their field names.
	 */
	public String getAddon_pcode() {
		return addonPcode;
	}

	public void setAddon_pcode(String addonPcode) {
		this.addonPcode = addonPcode;
	}

	
	
}
