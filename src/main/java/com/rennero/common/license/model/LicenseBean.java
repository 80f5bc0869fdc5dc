package com.rennero.common.license.model;

import java.util.LinkedList;
import java.util.List;

/**
 * The stored licence of the base product (license_properties, values decrypted).
 */
public class LicenseBean {

	private String orderNo;
	private String productId;
	private String contactID;
	private String productKey;
	private String activationKey;
	private String productSkew;
	/**
	 * 0 until set. LicenseImpl sets the parsed stored value, or 2 when none is stored.
	 */
	private int licenseType;
	private String expiryDate;
	/**
	 * Defaults to "N", so a bean that was never loaded is not kit based.
	 */
	private String kitBasedLicense = "N";
	/**
	 * Final and handed out as is, so callers change this list in place. LicenseImpl.loadLicense
	 * never fills it.
	 */
	private final List<KitLicense> kitLicenseList = new LinkedList<KitLicense>();

	public String getOrderNo() {
		return orderNo;
	}

	public void setOrderNo(String orderNo) {
		this.orderNo = orderNo;
	}

	public String getProductId() {
		return productId;
	}

	public void setProductId(String productId) {
		this.productId = productId;
	}

	public String getContactID() {
		return contactID;
	}

	public void setContactID(String contactID) {
		this.contactID = contactID;
	}

	public String getProductKey() {
		return productKey;
	}

	public void setProductKey(String productKey) {
		this.productKey = productKey;
	}

	public String getActivationKey() {
		return activationKey;
	}

	public void setActivationKey(String activationKey) {
		this.activationKey = activationKey;
	}

	public String getProductSkew() {
		return productSkew;
	}

	public void setProductSkew(String productSkew) {
		this.productSkew = productSkew;
	}

	/** License.TYPE code */
	public int getLicenseType() {
		return licenseType;
	}

	public void setLicenseType(int licenseType) {
		this.licenseType = licenseType;
	}

	/** yyyy-MM-dd[ HH:mm:ss] */
	public String getExpiryDate() {
		return expiryDate;
	}

	public void setExpiryDate(String expiryDate) {
		this.expiryDate = expiryDate;
	}

	/** "Y" for a kit based licence */
	public String getKitBasedLicense() {
		return kitBasedLicense;
	}

	public void setKitBasedLicense(String kitBasedLicense) {
		this.kitBasedLicense = kitBasedLicense;
	}

	public List<KitLicense> getKitLicenseList() {
		return kitLicenseList;
	}
}
