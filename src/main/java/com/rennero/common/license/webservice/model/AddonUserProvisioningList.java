/*
 * Serializable wrapper around a list of AddonUserProvisioning entries, which the DAO returns as
 * the data of a SUCCESS status. toString renders the wrapper as JSON through Jackson databind
 * instead of a field dump.
 */
package com.rennero.common.license.webservice.model;

import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.Serializable;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

public class AddonUserProvisioningList implements Serializable {

	private static final Logger logger = Logger.getLogger(AddonUserProvisioningList.class.getName());
	
	private List<AddonUserProvisioning> addonUserProvisioning = null;
	
	public AddonUserProvisioningList(List<AddonUserProvisioning> addonUserProvisioning) {
		this.addonUserProvisioning = addonUserProvisioning;
	}

	public List<AddonUserProvisioning> getAddonUserProvisioning() {
		return addonUserProvisioning;
	}

	public void setAddonUserProvisioning(
			List<AddonUserProvisioning> addonUserProvisioning) {
		this.addonUserProvisioning = addonUserProvisioning;
	}
	
	@Override
	public String toString() {
		try {
			// Jackson reads the getters, giving output like
			// {"addonUserProvisioning":[{"userId":1,"addonProductCode":"..."}]}. The static logger
			// is not included.
			return new ObjectMapper().writeValueAsString(this);
		} catch (Exception e) {
			logger.log(Level.INFO, "Exception while Serializing AddonUserProvisioningList Object: ", e);
		}
		// On a serialization failure the exception is only logged at INFO, and callers receive
		// null instead of text.
		return null;
	}
}
