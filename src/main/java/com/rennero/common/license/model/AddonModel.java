/*
 * Holds one add-on license record whose setters pass incoming strings through the Addon enums.
 * Stored fields therefore keep canonical spellings, and unknown values become null, or false for
 * the two boolean flags. Several setters try a code lookup first and fall back to a name lookup,
 * so both forms are accepted. isActive combines the activation flag with the expiry date, compared
 * against the current time from LicenseUtil.
 */
package com.rennero.common.license.model;

import com.rennero.common.license.model.Addon.ACTIVATION_STATUS;
import com.rennero.common.license.model.Addon.CATEGORY;
import com.rennero.common.license.model.Addon.EDITION;
import com.rennero.common.license.model.Addon.EXPIRY_TYPE;
import com.rennero.common.license.model.Addon.FREE_LICENSE_STATUS;
import com.rennero.common.license.model.Addon.LICENSE_TYPE;
import com.rennero.common.license.model.Addon.TRIAL_AVAILABILITY;
import com.rennero.common.license.model.Addon.VALIDATION_METHOD;
import com.rennero.common.license.model.Addon.VALIDATION_TYPE;
import com.rennero.common.license.util.LicenseUtil;

import java.io.IOException;

import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

public class AddonModel {

	private String productCode = null;
	private String skewCode = null;
	private String name = null;
	/**
	 * Starts as "NO", so a record that is never given a status reads as inactive.
	 */
	private String activationStatus = ACTIVATION_STATUS.INACTIVE
			.getActivationStatus();
	private String orderNo = null;
	private DateTime expiryDate = null;
	private Integer licensedQuantity = 0;
	private String expiryType = null;
	private String licenseType = null;
	private String edition = null;
	private String validationType = null;
	private String validationMethod = null;
	private boolean trialAvailable = false;
	private String connectPlusToken = null;
	private String url = null;
	private String category = null;
	private String productAlias = null;
	private boolean isFree = false;

	/**
	 * Date-only pattern: the time of day is dropped when the date is printed, while isActive still
	 * compares the full DateTime.
	 */
	private static final DateTimeFormatter expiryDateFormatter = DateTimeFormat
			.forPattern("yyyy-MM-dd");

	public String getAddonProductCode() {
		return this.productCode;
	}

	public void setAddonProductCode(String productCode) {
		this.productCode = productCode;
	}

	public String getAddonSkewCode() {
		return this.skewCode;
	}

	public void setAddonSkewCode(String skewCode) {
		this.skewCode = skewCode;
	}

	public String getAddonName() {
		return this.name;
	}

	public void setAddonName(String name) {
		this.name = name;
	}

	public String getAddonActivationStatus() {
		return this.activationStatus;
	}

	/**
	 * Stores "YES" or "NO" whatever the input case; any other input, null included, is stored as
	 * null.
	 */
	public void setAddonActivationStatus(String activationStatus) {
		this.activationStatus = ACTIVATION_STATUS
				.getActivationStatus(activationStatus);
	}

	public String getAddonOrderNo() {
		return this.orderNo;
	}

	public void setAddonOrderNo(String orderNo) {
		this.orderNo = orderNo;
	}

	/**
	 * Formats as yyyy-MM-dd for display; use getAddonExpiryDateObject for comparisons.
	 */
	public String getAddonExpiryDate() {
		return AddonModel.expiryDateFormatter.print(this.expiryDate);
	}

	public DateTime getAddonExpiryDateObject() {
		return this.expiryDate;
	}

	public void setAddonExpiryDate(DateTime expiryDate) {
		this.expiryDate = expiryDate;
	}

	public int getAddonLicensedQuantity() {
		return this.licensedQuantity;
	}

	public void setAddonLicensedQuantity(Integer licensedQuantity) {
		this.licensedQuantity = licensedQuantity;
	}

	public String getAddonExpiryType() {
		return this.expiryType;
	}

	/**
	 * Accepts either the code or the name. "2" matches SUBSCRIPTION by code. "subscription" misses
	 * the code lookup, gets INVALID, then matches by name. In every case only the name string, or
	 * null, is stored.
	 */
	public void setAddonExpiryType(String expiryType) {
		EXPIRY_TYPE expiryType_ = EXPIRY_TYPE
				.getExpiryTypeFromCode(expiryType);
		if (expiryType_.equals(EXPIRY_TYPE.INVALID)) {
			expiryType_ = EXPIRY_TYPE.getExpiryType(expiryType);
		}
		this.expiryType = expiryType_.getExpiryType();
	}

	public String getAddonLicenseType() {
		return this.licenseType;
	}

	public void setAddonLicenseType(String licenseType) {
		this.licenseType = LICENSE_TYPE.getLicenseType(licenseType);
	}

	public String getAddonEdition() {
		return this.edition;
	}

	public void setAddonEdition(String edition) {
		this.edition = EDITION.getEdition(edition);
	}

	public String getAddonValidationType() {
		return this.validationType;
	}

	public void setAddonValidationType(String validationType_) {
		this.validationType = VALIDATION_TYPE
				.getValidationType(validationType_);
	}

	public String getAddonValidationMethod() {
		return this.validationMethod;
	}

	public void setAddonValidationMethod(String validationMethod) {
		this.validationMethod = VALIDATION_METHOD
				.getValidationMethod(validationMethod);
	}

	public boolean isAddonTrialAvailable() {
		return this.trialAvailable;
	}

	public void setAddonTrialAvailable(boolean trialAvailable) {
		this.trialAvailable = trialAvailable;
	}

	/**
	 * Tries the code ("AVAILABLE" / "NOT AVAILABLE") first, then the label ("TRY & BUY" / "BUY").
	 * Only TRIAL_AVAILABLE yields true, so unrecognised input means no trial.
	 */
	public void setAddonTrialAvailable(String trialAvailable_) {
		TRIAL_AVAILABILITY trialAvailable = null;
		trialAvailable = TRIAL_AVAILABILITY
				.getTrialAvailabilityFromCode(trialAvailable_);
		if (trialAvailable.equals(TRIAL_AVAILABILITY.INVALID)) {
			trialAvailable = TRIAL_AVAILABILITY
					.getTrialAvailability(trialAvailable_);
		}
		this.trialAvailable = (TRIAL_AVAILABILITY.TRIAL_AVAILABLE
				.equals(trialAvailable)) ? true : false;
	}

	public String getAddonConnectPlusToken() {
		return this.connectPlusToken;
	}

	public void setAddonConnectPlusToken(String connectPlusToken) {
		this.connectPlusToken = connectPlusToken;
	}

	public String getAddonUrl() {
		return this.url;
	}

	/**
	 * Stores empty text and the word "null" in any case as null, so readers need only a null
	 * check.
	 */
	public void setAddonUrl(String url) {
		this.url = (url == null || url.isEmpty() || "null"
				.equalsIgnoreCase(url)) ? null : url;
	}

	public String getAddonCategory() {
		return this.category;
	}

	/**
	 * Tries the code first, then the name, as setAddonExpiryType does. "1" and "loyalty" both
	 * store "LOYALTY". Code "-1" resolves to INVALID and stores null.
	 */
	public void setAddonCategory(String category_) {
		CATEGORY category = CATEGORY.getCategoryFromCode(category_);
		if (category.equals(CATEGORY.INVALID)) {
			category = CATEGORY.getCategory(category_);
		}
		this.category = category.getCategory();
	}

	public String getAddonProductAlias() {
		return this.productAlias;
	}

	public void setAddonProductAlias(String productAlias) {
		this.productAlias = productAlias;
	}

	public boolean isAddonIsFree() {
		return this.isFree;
	}

	public void setAddonIsFree(boolean isFree) {
		this.isFree = isFree;
	}

	/**
	 * Accepts ACTIVE/INACTIVE or Y/N in any case; only a match to ACTIVE sets the flag to true.
	 */
	public void setAddonIsFree(String freeLicense) {
		FREE_LICENSE_STATUS free = FREE_LICENSE_STATUS
				.getFreeLicenseStatusFromCode(freeLicense);
		if (free.equals(FREE_LICENSE_STATUS.INVALID)) {
			free = FREE_LICENSE_STATUS.getFreeLicenseStatus(freeLicense);
		}
		this.isFree = (FREE_LICENSE_STATUS.ACTIVE.equals(free)) ? true : false;
	}

	/**
	 * Returns true only when the status is exactly "YES" and the expiry is not before the current
	 * time, so an expiry equal to now still counts as active. The IOException can only come from
	 * LicenseUtil.getCurrentTime, the one call here that can throw it.
	 */
	public boolean isActive() throws IOException {
		if (this.activationStatus.equals(ACTIVATION_STATUS.ACTIVE
				.getActivationStatus())
				&& (this.expiryDate.compareTo(LicenseUtil.getCurrentTime(false)) >= 0)) {
			return true;
		}

		return false;
	}

	/**
	 * Prints the expiry through getAddonExpiryDate, so it appears as yyyy-MM-dd. The connect-plus
	 * token is not included.
	 */
	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append("{ ");
		sb.append("Addon Product Code: ");
		sb.append(this.productCode);
		sb.append(", Addon Skew Code: ");
		sb.append(this.skewCode);
		sb.append(", Addon Name: ");
		sb.append(this.name);
		sb.append(", Addon Activation Status: ");
		sb.append(this.activationStatus);
		sb.append(", Addon Order No: ");
		sb.append(this.orderNo);
		sb.append(", Addon Expiry Date: ");
		sb.append(getAddonExpiryDate());
		sb.append(", Addon Licensed Quantity: ");
		sb.append(this.licensedQuantity);
		sb.append(", Addon Expiry Type: ");
		sb.append(this.expiryType);
		sb.append(", Addon License Type: ");
		sb.append(this.licenseType);
		sb.append(", Addon Edition: ");
		sb.append(this.edition);
		sb.append(", Addon Validation Type: ");
		sb.append(this.validationType);
		sb.append(", Addon Validation Method: ");
		sb.append(this.validationMethod);
		sb.append(", Addon Trial Available: ");
		sb.append(this.trialAvailable);
		sb.append(", Addon URL: ");
		sb.append(this.url);
		sb.append(", Addon Category: ");
		sb.append(this.category);
		sb.append(", Addon Product Alias: ");
		sb.append(this.productAlias);
		sb.append(", Addon Free License: ");
		sb.append(this.isFree);
		sb.append(" }");

		return sb.toString();
	}

}
