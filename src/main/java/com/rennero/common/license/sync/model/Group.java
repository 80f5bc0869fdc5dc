/*
 * Pairs a group id with a group name, set through the constructor or the createGroup factory. The
 * snake_case getters name the properties group_id and group_name.
 */
package com.rennero.common.license.sync.model;

public class Group {
	
	private String groupId = null;
	
	private String groupName = null;

	public Group(String groupId, String groupName) {
		this.groupId = groupId;
		this.groupName = groupName;
	}

	public String getGroup_id() {
		return groupId;
	}

	public void setGroup_id(String groupId) {
		this.groupId = groupId;
	}

	public String getGroup_name() {
		return groupName;
	}

	public void setGroup_name(String groupName) {
		this.groupName = groupName;
	}

	/**
	 * Same effect as calling the constructor directly.
	 */
	public static Group createGroup(String groupId, String groupName) {
		return new Group(groupId, groupName);
	}
	
	
}
