/*
 * Sync request carrying a customer id, identity, store URL and the outlet and group master lists,
 * all set by one constructor. Snake_case getters name the properties customer_id, outlet_master
 * and group_master, and the list elements use the Outlet and Group property names.
 */
package com.rennero.common.license.sync.model;

import com.fasterxml.jackson.annotation.JsonIgnore;

import java.util.List;

public class OutletGroupSyncRequest {
	
	private String customerId = null;
	
	private String identity = null;
	
	private String storeUrl = null;
	
	private List<Outlet> outletMaster = null;
	
	private List<Group> groupMaster = null;

	public OutletGroupSyncRequest(String customerId, String identity, String storeUrl, List<Outlet> outletMaster, List<Group> groupMaster) {
		this.customerId = customerId;
		this.identity = identity;
		this.storeUrl = storeUrl;
		this.outletMaster = outletMaster;
		this.groupMaster = groupMaster;
	}

	public String getCustomer_id() {
		return customerId;
	}

	public void setCustomer_id(String customerId) {
		this.customerId = customerId;
	}

	public String getIdentity() {
		return identity;
	}

	public void setIdentity(String identity) {
		this.identity = identity;
	}

	@JsonIgnore
	public String getStore_url() {
		return storeUrl;
	}

	public void setStore_url(String storeUrl) {
		this.storeUrl = storeUrl;
	}

	public List<Outlet> getOutlet_master() {
		return outletMaster;
	}

	public void setOutlet_master(List<Outlet> outletMaster) {
		this.outletMaster = outletMaster;
	}

	public List<Group> getGroup_master() {
		return groupMaster;
	}

	public void setGroup_master(List<Group> groupMaster) {
		this.groupMaster = groupMaster;
	}
	
	
	
}
