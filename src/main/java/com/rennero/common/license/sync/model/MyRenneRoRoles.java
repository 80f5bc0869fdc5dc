/*
 * Container for a list of roles, exposed through the snake_case getter pair. The class annotation
 * makes deserialization skip JSON fields this class does not declare.
 */
package com.rennero.common.license.sync.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
public class MyRenneRoRoles {
	
	private List<MyRenneRoRole> mygofrugalRole = null;

	public List<MyRenneRoRole> getMygofrugal_role() {
		return mygofrugalRole;
	}

	public void setMygofrugal_role(List<MyRenneRoRole> mygofrugalRole) {
		this.mygofrugalRole = mygofrugalRole;
	}
	
	

}
