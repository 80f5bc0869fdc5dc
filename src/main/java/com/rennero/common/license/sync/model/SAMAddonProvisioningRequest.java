/*
 * Provisioning request holding two identity strings, an install status, a server IP and name, and
 * an AddonUserDtl of users. Every field is set by the single constructor and read through getters
 * such as getServer_ip and getUser_dtl, which give snake_case property names.
 */
package com.rennero.common.license.sync.model;

public class SAMAddonProvisioningRequest {
	
	private String idendity = null;
	
	private String eidendity = null;
	
	private String wrInstallStatus = null;
	
	private String serverIp = null;
	
	private String serverName = null;
	
	private AddonUserDtl userDtl = null;
	
	/**
	 * This is the only constructor, so frameworks that create instances through a no-arg
	 * constructor cannot build one directly.
	 */
	public SAMAddonProvisioningRequest(String idendity, String eidendity, String wrInstallStatus, String serverIp,
			String serverName, AddonUserDtl userDtl) {
		this.idendity = idendity;
		this.eidendity = eidendity;
		this.wrInstallStatus = wrInstallStatus;
		this.serverIp = serverIp;
		this.serverName = serverName;
		this.userDtl = userDtl;
	}
	
	/**
	 * The property names idendity and eidendity follow these getters exactly as spelled.
	 */
	public String getIdendity() {
		return idendity;
	}
	
	public void setIdendity(String idendity) {
		this.idendity = idendity;
	}
	
	public String getEidendity() {
		return eidendity;
	}
	
	public void setEidendity(String eidendity) {
		this.eidendity = eidendity;
	}
	
	public String getWr_install_status() {
		return wrInstallStatus;
	}
	
	public void setWr_install_status(String wrInstallStatus) {
		this.wrInstallStatus = wrInstallStatus;
	}
	
	public String getServer_ip() {
		return serverIp;
	}
	
	public void setServer_ip(String serverIp) {
		this.serverIp = serverIp;
	}
	
	public String getServer_name() {
		return serverName;
	}
	
	public void setServer_name(String serverName) {
		this.serverName = serverName;
	}
	
	public AddonUserDtl getUser_dtl() {
		return userDtl;
	}
	
	public void setUser_dtl(AddonUserDtl userDtl) {
		this.userDtl = userDtl;
	}

	
}
