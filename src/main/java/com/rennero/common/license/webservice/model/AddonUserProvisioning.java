/*
 * Bean linking a user id to an addon product code, used in the provisioning lists that the DAO
 * reads and saves. The nested enum maps status text to ACTIVE or INACTIVE, with INVALID as the
 * fallback.
 */
package com.rennero.common.license.webservice.model;

public class AddonUserProvisioning {

	public static enum USER_STATUS {
		ACTIVE("ACTIVE"), INACTIVE("INACTIVE"), INVALID(null);

		private USER_STATUS(String userStatus) {
			this.userStatus = userStatus;
		}

		private String userStatus;

		public final String getUserStatus() {
			return userStatus;
		}

		/**
		 * Matches case-insensitively, so "active" gives ACTIVE. INVALID is skipped because its
		 * null value would throw on equalsIgnoreCase, and null or unknown input falls through to
		 * INVALID.
		 */
		public static USER_STATUS getUserStatus(String userStatus) {
			for (USER_STATUS str : USER_STATUS.values()) {
				if(str == INVALID){
					continue;
				}
				if (str.getUserStatus().equalsIgnoreCase(userStatus)) {
					return str;
				}
			}
			return INVALID;
		}
	}

	private int userId;
	private String addonProductCode;
	
	public int getUserId() {
		return userId;
	}
	public void setUserId(int userId) {
		this.userId = userId;
	}
	public String getAddonProductCode() {
		return addonProductCode;
	}
	public void setAddonProductCode(String addonProductCode) {
		this.addonProductCode = addonProductCode;
	}
	
}
