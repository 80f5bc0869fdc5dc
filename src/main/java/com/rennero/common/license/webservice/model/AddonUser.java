/*
 * Mutable bean for one user in the addon-user listing; DAO lists of these are wrapped in
 * AddonUsers and returned as LicenseServiceStatus data. The string fields stay null until set, and
 * userId stays 0.
 */
package com.rennero.common.license.webservice.model;

public class AddonUser {

	private int userId;
	private String userName = null;
	private String userFullName = null;
	private String userRole = null;
	private String userStatus = null;
	
	public int getUserId() {
		return userId;
	}
	public void setUserId(int userId) {
		this.userId = userId;
	}
	public String getUserName() {
		return userName;
	}
	public void setUserName(String userName) {
		this.userName = userName;
	}
	public String getUserFullName() {
		return userFullName;
	}
	public void setUserFullName(String userFullName) {
		this.userFullName = userFullName;
	}
	public String getUserRole() {
		return userRole;
	}
	public void setUserRole(String userRole) {
		this.userRole = userRole;
	}
	public String getUserStatus() {
		return userStatus;
	}
	public void setUserStatus(String userStatus) {
		this.userStatus = userStatus;
	}
	
}
