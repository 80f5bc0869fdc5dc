/*
 * Serializable wrapper around the AddonUser list sent as the data of a SUCCESS status by
 * fetchAddonUsers. toString writes it as JSON under an "addonUsers" key and returns null if
 * Jackson fails.
 */
package com.rennero.common.license.webservice.model;

import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.Serializable;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

public class AddonUsers implements Serializable {

	private static final Logger logger = Logger.getLogger(AddonUsers.class.getName());
	
	private List<AddonUser> addonUsers = null;
	
	public AddonUsers(List<AddonUser> addonUsers) {
		this.addonUsers = addonUsers;
	}

	public List<AddonUser> getAddonUsers() {
		return addonUsers;
	}

	public void setAddonUsers(List<AddonUser> addonUsers) {
		this.addonUsers = addonUsers;
	}
	
	@Override
	public String toString() {
		try {
			return new ObjectMapper().writeValueAsString(this);
		} catch (Exception e) {
			logger.log(Level.INFO, "Exception while Serializing AddonUsers Object: ", e);
		}
		return null;
	}
	
}
