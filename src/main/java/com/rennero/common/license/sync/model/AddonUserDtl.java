/*
 * Holds a list of AddonUser entries; the list is null until set.
 */
package com.rennero.common.license.sync.model;

import java.util.List;

public class AddonUserDtl {
	private List<AddonUser> users = null;

	public List<AddonUser> getUsers() {
		return users;
	}

	public void setUsers(List<AddonUser> users) {
		this.users = users;
	}
}
