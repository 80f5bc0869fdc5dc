/*
 * Wraps one UserProvisioning, which the Jackson annotation on the getter maps to the JSON key
 * "@attributes".
 */
package com.rennero.common.license.sync.model;

import com.fasterxml.jackson.annotation.JsonProperty;

public class AddonUser {
	
	private UserProvisioning attributes = null;

	@JsonProperty("@attributes")
	public UserProvisioning getAttributes() {
		return attributes;
	}

	public void setAttributes(UserProvisioning attributes) {
		this.attributes = attributes;
	}
	
	
}
