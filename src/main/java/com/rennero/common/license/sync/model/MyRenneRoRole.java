/*
 * Simple role record with an id and a name, both null until set.
 */
package com.rennero.common.license.sync.model;

public class MyRenneRoRole {
	
	private String id = null;

	private String name = null;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
	

}
