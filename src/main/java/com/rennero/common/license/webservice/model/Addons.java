/*
 * Serializable wrapper around the AddonModel list returned by fetchAddons. toString produces its
 * JSON form with Jackson databind under an "addons" key, and yields null after logging if
 * serialization fails.
 */
package com.rennero.common.license.webservice.model;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.rennero.common.license.model.AddonModel;

import java.io.Serializable;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

public class Addons implements Serializable {

	private static final Logger logger = Logger.getLogger(Addons.class.getName());
	
	private List<AddonModel> addons = null;
	
	public Addons(List<AddonModel> addons) {
		this.addons = addons;
	}

	public List<AddonModel> getAddons() {
		return addons;
	}

	public void setAddons(List<AddonModel> addons) {
		this.addons = addons;
	}
	
	@Override
	public String toString() {
		try {
			return new ObjectMapper().writeValueAsString(this);
		} catch (Exception e) {
			logger.log(Level.INFO, "Exception while Serializing Addons Object: ", e);
		}
		return null;
	}
}
