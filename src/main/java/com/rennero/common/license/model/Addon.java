/*
 * Defines the contract for an add-on license record, plus enums that turn loosely written license
 * attributes into canonical strings. Each enum pairs a constant with its external spelling, and
 * some add a second code. Their case-insensitive lookups fall back to INVALID, whose value is
 * null, so unknown input gives null or INVALID rather than an exception. AddonModel calls these
 * lookups from its setters, so its fields hold only canonical spellings or null.
 */
package com.rennero.common.license.model;

import java.io.IOException;

import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

public interface Addon {
	/**
	 * As a static final boolean this is a compile-time constant, so it is inlined into every class
	 * that reads it, and changing it means recompiling those classes.
	 */
	public static final boolean USE_NTP = false;

	/**
	 * Uses second precision with a 24-hour clock (HH). Joda formatters are immutable, so this one
	 * shared instance can serve all threads.
	 */
	public static final DateTimeFormatter addonDateTimeFormatter = DateTimeFormat
			.forPattern("yyyy-MM-dd HH:mm:ss");

	public Object getAddonDataModel();

	public void setUseNTP(boolean useNTP);

	public String getProductCode();

	public String getSkewCode();

	public String getName();

	public String getStatus();

	public String getOrderNo() throws IllegalStateException;

	public DateTime getExpiryDate() throws IllegalStateException;

	/**
	 * Callers must handle IOException here, unlike the unchecked IllegalStateException declared on
	 * the neighbouring getters.
	 */
	public boolean hasExpired() throws IllegalStateException, IOException;

	public int getLicensedQuantity() throws IllegalStateException;

	public String getExpiryType();

	public String getLicenseType();

	public String getEdition();

	public String getValidationType();

	public String getValidationMethod();

	public boolean isTrialAvailable();

	public String getConnectPlusToken();

	public String getAddonUrl();

	public String getAddonCategory();

	public String getAddonProductAlias();

	public boolean isAddonFree();

	/**
	 * Maps activation flags to "YES" and "NO"; INVALID carries null.
	 */
	public enum ACTIVATION_STATUS {

		ACTIVE("YES"), INACTIVE("NO"), INVALID(null);

		private String activationStatus;

		private ACTIVATION_STATUS(String activationStatus) {
			this.activationStatus = activationStatus;
		}

		public final String getActivationStatus() {
			return this.activationStatus;
		}

		/**
		 * Returns the canonical spelling for a case-insensitive match, so "yes" gives "YES". Any
		 * other input, null included, gives null through INVALID. The null check skips INVALID, so
		 * equalsIgnoreCase is never called on a null value.
		 */
		public static String getActivationStatus(String status) {
			for (ACTIVATION_STATUS value : ACTIVATION_STATUS.values()) {
				if (value.getActivationStatus() != null
						&& value.getActivationStatus().equalsIgnoreCase(status))
					return value.getActivationStatus();
			}
			return INVALID.getActivationStatus();
		}
	}

	/**
	 * Each expiry type has both a numeric string code and a name, so input can arrive in either
	 * form.
	 */
	public enum EXPIRY_TYPE {

		PERPETUAL("1", "PERPETUAL"), SUBSCRIPTION("2", "SUBSCRIPTION"), INVALID(
				"-1", null);

		private String code;
		private String expiryType;

		private EXPIRY_TYPE(String code, String expiryType) {
			this.code = code;
			this.expiryType = expiryType;
		}

		public final String getExpiryTypeCode() {
			return this.code;
		}

		public final String getExpiryType() {
			return this.expiryType;
		}

		/**
		 * Every constant, INVALID included with "-1", has a non-null code, so this loop needs no
		 * null guard. Null or unknown input gives INVALID because equalsIgnoreCase returns false.
		 */
		public static EXPIRY_TYPE getExpiryTypeFromCode(String code) {
			for (EXPIRY_TYPE value : EXPIRY_TYPE.values()) {
				if (value.getExpiryTypeCode().equalsIgnoreCase(code))
					return value;
			}
			return INVALID;
		}

		/**
		 * Matches by name, so "subscription" gives SUBSCRIPTION. It returns the constant itself,
		 * unlike the ACTIVATION_STATUS lookup, which returns a string.
		 */
		public static EXPIRY_TYPE getExpiryType(String expiryType) {
			for (EXPIRY_TYPE value : EXPIRY_TYPE.values()) {
				if (value.getExpiryType() != null && value.getExpiryType().equalsIgnoreCase(expiryType))
					return value;
			}
			return INVALID;
		}

	}

	public enum LICENSE_TYPE {

		PERPETUAL("PERPETUAL"), SUBSCRIPTION("SUBSCRIPTION"), TRIAL("TRIAL"), INVALID(
				null);

		private String licenseType;

		private LICENSE_TYPE(String licenseType) {
			this.licenseType = licenseType;
		}

		public final String getLicenseType() {
			return this.licenseType;
		}

		/**
		 * Returns the canonical string, so "trial" gives "TRIAL" and an unknown type gives null.
		 */
		public static String getLicenseType(String licenseType) {
			for (LICENSE_TYPE value : LICENSE_TYPE.values()) {
				if (value.getLicenseType() != null && value.getLicenseType().equalsIgnoreCase(licenseType))
					return value.getLicenseType();
			}
			return INVALID.getLicenseType();
		}

	}

	/**
	 * Several external strings contain spaces where the constant name has an underscore, such as
	 * TRIAL_SAAS stored as "TRIAL SAAS". CASH_REGISTER keeps its underscore.
	 */
	public enum EDITION {

		STARTER("STARTER"), STANDARD("STANDARD"), PROFESSIONAL("PROFESSIONAL"), ENTERPRISE(
				"ENTERPRISE"), CASH_REGISTER("CASH_REGISTER"), SERVICE(
				"SERVICE"), TRIAL_SAAS("TRIAL SAAS"), CUSTOM_LICENSE(
				"CUSTOM LICENSE"), SHOP_NAME_CHANGE("SHOP NAME CHANGE"), TRIAL(
				"TRIAL"), INVALID(null);

		private String edition;

		private EDITION(String edition) {
			this.edition = edition;
		}

		public final String getEdition() {
			return this.edition;
		}

		/**
		 * Matches only the external string, so "trial saas" gives "TRIAL SAAS" while "TRIAL_SAAS"
		 * gives null.
		 */
		public static String getEdition(String edition) {
			for (EDITION value : EDITION.values()) {
				if (value.getEdition() != null && value.getEdition().equalsIgnoreCase(edition)) {
					return value.getEdition();
				}
			}
			return INVALID.getEdition();
		}

	}

	public enum VALIDATION_TYPE {

		/**
		 * NOT_APPLICABLE is spelled "NA" externally, so a lookup matches "na" but returns null for
		 * "NOT_APPLICABLE".
		 */
		USER("USER"), DEVICE("DEVICE"), NOT_APPLICABLE("NA"), INVALID(null);

		private String validationType;

		private VALIDATION_TYPE(String validationType) {
			this.validationType = validationType;
		}

		public final String getValidationType() {
			return this.validationType;
		}

		public static String getValidationType(String validationType) {
			for (VALIDATION_TYPE value : VALIDATION_TYPE.values()) {
				if (value.getValidationType() != null
						&& value.getValidationType().equalsIgnoreCase(validationType))
					return value.getValidationType();
			}
			return INVALID.getValidationType();
		}

	}

	public enum VALIDATION_METHOD {

		CONCURRENT("CONCURRENT"), SPECIFIC("SPECIFIC"), ACTIVE_USERS(
				"ACTIVE_USERS"), NOT_APPLICABLE("NA"), INVALID(null);

		private String validationMethod;

		private VALIDATION_METHOD(String validationMethod) {
			this.validationMethod = validationMethod;
		}

		public final String getValidationMethod() {
			return this.validationMethod;
		}

		public static String getValidationMethod(String validationMethod) {
			for (VALIDATION_METHOD value : VALIDATION_METHOD.values()) {
				if (value.getValidationMethod() != null
						&& value.getValidationMethod().equalsIgnoreCase(validationMethod))
					return value.getValidationMethod();
			}
			return INVALID.getValidationMethod();
		}

	}

	/**
	 * Each constant has two spellings: a code ("AVAILABLE" or "NOT AVAILABLE") and a purchase
	 * label ("TRY & BUY" or "BUY").
	 */
	public enum TRIAL_AVAILABILITY {

		TRIAL_NOT_AVAILABLE("NOT AVAILABLE", "BUY"), TRIAL_AVAILABLE(
				"AVAILABLE", "TRY & BUY"), INVALID(null, null);

		private String code;
		private String trialAvailability;

		private TRIAL_AVAILABILITY(String code, String trialAvailability) {
			this.code = code;
			this.trialAvailability = trialAvailability;
		}

		public final String getTrialAvailabilityCode() {
			return this.code;
		}

		public final String getTrialAvailability() {
			return this.trialAvailability;
		}

		/**
		 * Turns a flag into its code string, the reverse of getTrialAvailabilityFromCode; true
		 * gives "AVAILABLE".
		 */
		public static String getTrialAvailability(boolean active) {
			if (active) {
				return TRIAL_AVAILABLE.getTrialAvailabilityCode();
			} else {
				return TRIAL_NOT_AVAILABLE.getTrialAvailabilityCode();
			}
		}

		public static TRIAL_AVAILABILITY getTrialAvailabilityFromCode(
				String code) {
			for (TRIAL_AVAILABILITY value : TRIAL_AVAILABILITY.values()) {
				if (value.getTrialAvailabilityCode() != null
						&& value.getTrialAvailabilityCode().equalsIgnoreCase(code))
					return value;
			}
			return INVALID;
		}

		/**
		 * Matches the purchase label, not the code, so "try & buy" gives TRIAL_AVAILABLE and
		 * "AVAILABLE" gives INVALID.
		 */
		public static TRIAL_AVAILABILITY getTrialAvailability(
				String activationStatus) {
			for (TRIAL_AVAILABILITY value : TRIAL_AVAILABILITY.values()) {
				if (value.getTrialAvailability() != null
						&& value.getTrialAvailability().equalsIgnoreCase(activationStatus))
					return value;
			}
			return INVALID;
		}

	}

	public enum CATEGORY {

		/**
		 * Works like EXPIRY_TYPE, with a numeric code and a name per constant, and INVALID uses
		 * code "-1".
		 */
		NOT_APPLICABLE("0", "NA"), LOYALTY("1", "LOYALTY"), ONLINE_STORE_WITH_OTP(
				"2", "ONLINE STORE WITH OTP"), INVALID("-1", null);

		private String code;
		private String category;

		private CATEGORY(String code, String category) {
			this.code = code;
			this.category = category;
		}

		public final String getCategoryCode() {
			return this.code;
		}

		public final String getCategory() {
			return this.category;
		}

		/**
		 * Every code is non-null, so comparing against a constant never fails on null. Null input
		 * returns INVALID because equalsIgnoreCase(null) is false.
		 */
		public static CATEGORY getCategoryFromCode(String code) {
			for (CATEGORY value : CATEGORY.values()) {
				if (value.getCategoryCode().equalsIgnoreCase(code))
					return value;
			}
			return INVALID;
		}

		public static CATEGORY getCategory(String cat) {
			for (CATEGORY value : CATEGORY.values()) {
				if (value.getCategory() != null && value.getCategory().equalsIgnoreCase(cat))
					return value;
			}
			return INVALID;
		}

	}

	/**
	 * The first value is ACTIVE or INACTIVE and the second is a Y/N flag;
	 * AddonModel.setAddonIsFree accepts either one.
	 */
	public enum FREE_LICENSE_STATUS {

		ACTIVE("ACTIVE", "Y"), INACTIVE("INACTIVE", "N"), INVALID(null, null);

		private String code;
		private String freeLicenseStatus;

		private FREE_LICENSE_STATUS(String code, String freeLicenseStatus) {
			this.code = code;
			this.freeLicenseStatus = freeLicenseStatus;
		}

		public final String getFreeLicenseStatusCode() {
			return this.code;
		}

		public final String getFreeLicenseStatus() {
			return this.freeLicenseStatus;
		}

		public static String getFreeLicenseStatus(boolean active) {
			if (active) {
				return ACTIVE.getFreeLicenseStatusCode();
			} else {
				return INACTIVE.getFreeLicenseStatusCode();
			}
		}

		public static FREE_LICENSE_STATUS getFreeLicenseStatusFromCode(
				String code) {
			for (FREE_LICENSE_STATUS value : FREE_LICENSE_STATUS.values()) {
				if (value.getFreeLicenseStatusCode() != null
						&& value.getFreeLicenseStatusCode().equalsIgnoreCase(code))
					return value;
			}
			return INVALID;
		}

		/**
		 * Matches the Y/N flag, so "y" gives ACTIVE, "n" gives INACTIVE, and anything else gives
		 * INVALID.
		 */
		public static FREE_LICENSE_STATUS getFreeLicenseStatus(
				String perpetualLicense) {
			for (FREE_LICENSE_STATUS value : FREE_LICENSE_STATUS.values()) {
				if (value.getFreeLicenseStatus() != null
						&& value.getFreeLicenseStatus().equalsIgnoreCase(perpetualLicense))
					return value;
			}
			return INVALID;
		}

	}

}
