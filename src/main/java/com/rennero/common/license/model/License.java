package com.rennero.common.license.model;

import com.rennero.common.license.business.DefaultAddon;
import com.rennero.common.license.util.LicenseUtil;
import com.rennero.common.license.util.ValidationUtil;

import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;

/**
 * The licence of the base product as LicenseImpl loaded it. Whether it is valid is decided by ValidationUtil.
 */
public class License {

	private static final Logger logger = Logger.getLogger(License.class.getName());

	public enum TYPE {

		/**
		 * These codes are what LicenseBean.licenseType and the LICENSE_TYPE property hold.
		 */
		PERPETUAL_TYPE(1), SUBSCRIPTION_TYPE(2);

		private final int code;

		private TYPE(int code) {
			this.code = code;
		}

		public final int getCode() {
			return code;
		}
	}

	private final LicenseBean licenseBean;

	private final String productFCode;

	public License(LicenseBean licenseBean, String productFCode) {
		this.licenseBean = licenseBean;
		this.productFCode = productFCode;
	}

	public LicenseBean getLicenseBean() {
		return licenseBean;
	}

	public String getOrderNo() {
		return licenseBean.getOrderNo();
	}

	public String getProductFCode() {
		return productFCode;
	}

	public String getProductSkew() {
		return licenseBean.getProductSkew();
	}

	public boolean isKitBasedLicense() {
		// Case-sensitive, but LicenseImpl only ever stores "Y" or "N".
		return "Y".equals(licenseBean.getKitBasedLicense());
	}

	/** The stored product key must be the one regenerated from the licence (ValidationUtil.doValidate). */
	public boolean isValid() {
		try {
			// Any exception counts as invalid rather than propagating.
			return ValidationUtil.doValidate(this);
		} catch (Exception e) {
			logger.log(Level.SEVERE, "License validation failed", e);
			return false;
		}
	}

	/** Past the expiry date (a date alone lasts to the end of that day, Asia/Kolkata); no expiry date counts as expired. */
	public boolean isExpired() {
		String date = licenseBean.getExpiryDate();
		if (!ValidationUtil.isValidData(date)) {
			return true;
		}
		try {
			// Ten characters or fewer is taken as a bare date: yyyy-MM-dd becomes yyyy-MM-dd
			// 23:59:59.
			if (date.trim().length() <= 10) {
				date = date.trim() + " 23:59:59";
			}
			// Always parsed in Asia/Kolkata, whatever the server's own zone is.
			DateTime expiry = Addon.addonDateTimeFormatter.withZone(DateTimeZone.forID("Asia/Kolkata")).parseDateTime(date);
			// At the exact expiry instant the licence is not yet expired. If Addon.USE_NTP is
			// true, getCurrentTime throws and the catch below treats the licence as expired.
			return expiry.compareTo(LicenseUtil.getCurrentTime(Addon.USE_NTP)) < 0;
		} catch (Exception e) {
			logger.log(Level.SEVERE, "Invalid license expiry date " + date, e);
			return true;
		}
	}

	/** The licence as the licence pages show it. */
	public Map<String, String> getInfo() {
		Map<String, String> info = new LinkedHashMap<String, String>();
		info.put("orderNo", licenseBean.getOrderNo());
		info.put("productCode", productFCode);
		info.put("productSkew", licenseBean.getProductSkew());
		info.put("customerId", licenseBean.getContactID());
		// Any code other than 1 shows as SUBSCRIPTION.
		info.put("licenseType", licenseBean.getLicenseType() == TYPE.PERPETUAL_TYPE.getCode() ? "PERPETUAL" : "SUBSCRIPTION");
		info.put("expiryDate", licenseBean.getExpiryDate());
		return info;
	}

	/** Custom (per menu) licences come with the licence data the server sends on activation; a stored licence carries none. */
	public List<CustomLicense> getActiveCustomLicenseList() {
		return new LinkedList<CustomLicense>();
	}

	/** The add-on of that product code when it is active (med_addon_lic_mast), else null. */
	public Addon getActiveAddon(String productCode) throws Exception {
		return DefaultAddon.forProductCode(productCode);
	}

	/** A client (lic_client.properties "skew") may run when the base licence is valid, not expired and licenses that skew. */
	public boolean validateClientLicense(String skew, String hardDiskId) {
		if (!ValidationUtil.isValidData(skew) || !ValidationUtil.isValidData(hardDiskId)) {
			return false;
		}
		// A perpetual licence past its expiry date still admits clients. An invalid licence never
		// does.
		if (!isValid() || (isExpired() && licenseBean.getLicenseType() != TYPE.PERPETUAL_TYPE.getCode())) {
			return false;
		}
		// The skew comparison ignores case. hardDiskId is only checked for being present.
		return skew.equalsIgnoreCase(licenseBean.getProductSkew());
	}
}
