/*
 * Bean describing one employee for sync: ids, login, contact details, roles, status, mapped outlet
 * ids, password, system access and a synced flag. Most accessors use snake_case, so Jackson-style
 * bean mapping sees properties such as user_id and mapped_outlets rather than the camelCase field
 * names. The exceptions are the login id and synced-flag accessors, which keep camelCase property
 * names.
 */
package com.rennero.common.license.sync.model;

import java.util.List;

public class EmployeeInfo {
	
	private String userId = null;
	
	private String userLoginId = null;
	
	private String userName = null;
	
	private String userMobile = null;
	
	private String userEmail = null;
	
	private String userGfRole = null;
	
	private String userPosRole = null;
	
	private String userStatus = null;
	
	/**
	 * Outlet ids are held here as Integer values, while Outlet keeps its id as a String, so
	 * callers convert between the two.
	 */
	private List<Integer> mappedOutlets = null;
	
	private boolean isAlreadySynced = false;
	
	private String userRoleId = null;
	
	private String userPassword = null;
	
	private String systemAccess = null;
	
	private String contactName = null;

	/**
	 * getContact_name maps the contactName field to the property contact_name.
	 */
	public String getContact_name() {
		return contactName;
	}

	public void setContact_name(String contactName) {
		this.contactName = contactName;
	}

	public String getUser_role_id() {
		return userRoleId;
	}

	public void setUser_role_id(String userRoleId) {
		this.userRoleId = userRoleId;
	}

	public String getUser_password() {
		return userPassword;
	}

	public void setUser_password(String userPassword) {
		this.userPassword = userPassword;
	}

	public String getSystem_access() {
		return systemAccess;
	}

	public void setSystem_access(String systemAccess) {
		this.systemAccess = systemAccess;
	}

	public String getUser_id() {
		return userId;
	}

	public void setUser_id(String userId) {
		this.userId = userId;
	}

	/**
	 * Unlike most accessors in this class, this pair is camelCase, giving the property name
	 * userLoginId.
	 */
	public String getUserLoginId() {
		return userLoginId;
	}

	public void setUserLoginId(String userLoginId) {
		this.userLoginId = userLoginId;
	}

	public String getUser_name() {
		return userName;
	}

	public void setUser_name(String userName) {
		this.userName = userName;
	}

	public String getUser_mobile() {
		return userMobile;
	}

	public void setUser_mobile(String userMobile) {
		this.userMobile = userMobile;
	}

	public String getUser_email() {
		return userEmail;
	}

	public void setUser_email(String userEmail) {
		this.userEmail = userEmail;
	}

	public String getUser_gf_role() {
		return userGfRole;
	}

	public void setUser_gf_role(String userGfRole) {
		this.userGfRole = userGfRole;
	}

	public String getUser_pos_role() {
		return userPosRole;
	}

	public void setUser_pos_role(String userPosRole) {
		this.userPosRole = userPosRole;
	}

	public String getUser_status() {
		return userStatus;
	}

	public void setUser_status(String userStatus) {
		this.userStatus = userStatus;
	}

	public List<Integer> getMapped_outlets() {
		return mappedOutlets;
	}

	public void setMapped_outlets(List<Integer> mappedOutlets) {
		this.mappedOutlets = mappedOutlets;
	}

	/**
	 * This getter yields the property isAlreadySynced, which is false unless set.
	 */
	public boolean getIsAlreadySynced() {
		return isAlreadySynced;
	}

	public void setIsAlreadySynced(boolean isAlreadySynced) {
		this.isAlreadySynced = isAlreadySynced;
	}
}
