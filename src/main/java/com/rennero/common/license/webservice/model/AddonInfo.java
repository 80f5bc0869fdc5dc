/*
 * Holds one addon's license details. Several setters take an integer code and store the string at
 * that index in one of the public lookup tables, so getters return labels, not codes. Index 0 of
 * the license, validation-type and validation-method tables is null, so code 0 clears the value.
 * An index outside a table throws ArrayIndexOutOfBoundsException. The trial flag is likewise set
 * from an int and read back as a boolean.
 */
package com.rennero.common.license.webservice.model;

public class AddonInfo
{
	private String addonName = null;
	private String addonProductCode = null;
	private String addonSkewCode = null;
	private String addonStatus = null;
	private String addonOrderNo = null;
	/**
	 * Reads as 0 until setAddonQty is called.
	 */
	private int addonQty = 0;
	private String addonExpiryDate = null;
	private String addonLicenseType = null;
	private String addonValidationType = null;
	private String addonValidationMethod = null;
	private boolean addonTrialAvailable = false;
	private String addonInformationUrl = null;

	/**
	 * For example, code 2 gives "SUBSCRIPTION".
	 */
	public static final String[] ADDON_LICENSE_TYPES =
	{ null, "PERPETUAL", "SUBSCRIPTION", "TRIAL" };

	public static final String[] ADDON_VALIDATION_TYPES =
	{ null, "USER", "DEVICE", "NA" };

	/**
	 * For example, code 3 gives "ACTIVE_USERS".
	 */
	public static final String[] ADDON_VALIDATION_METHODS =
	{ null, "CONCURRENT", "SPECIFIC",
			"ACTIVE_USERS", "NA" };

	/**
	 * This table has no null slot, so 0 gives "INACTIVE" and 1 gives "ACTIVE".
	 */
	public static final String[] ADDON_STATUS_VALUES =
	{ "INACTIVE", "ACTIVE" };

	public String getAddonName()
	{
		return addonName;
	}

	public void setAddonName(String addonName)
	{
		this.addonName = addonName;
	}

	public String getAddonProductCode()
	{
		return addonProductCode;
	}

	public void setAddonProductCode(String addonProductCode)
	{
		this.addonProductCode = addonProductCode;
	}

	public String getAddonSkewCode()
	{
		return addonSkewCode;
	}

	public void setAddonSkewCode(String addonSkewCode)
	{
		this.addonSkewCode = addonSkewCode;
	}

	public int getAddonQty()
	{
		return addonQty;
	}

	public void setAddonQty(int addonQty)
	{
		this.addonQty = addonQty;
	}

	/**
	 * Returns the label, for example "ACTIVE", not the int passed to setAddonStatus.
	 */
	public String getAddonStatus()
	{
		return addonStatus;
	}

	/**
	 * Any status other than 0 or 1 throws ArrayIndexOutOfBoundsException.
	 */
	public void setAddonStatus(int status)
	{
		addonStatus = ADDON_STATUS_VALUES[status];
	}

	public String getAddonOrderNo()
	{
		return addonOrderNo;
	}

	public void setAddonOrderNo(String addonOrderNo)
	{
		this.addonOrderNo = addonOrderNo;
	}

	public String getAddonExpiryDate()
	{
		return addonExpiryDate;
	}

	public void setAddonExpiryDate(String addonExpiryDate)
	{
		this.addonExpiryDate = addonExpiryDate;
	}

	public String getAddonLicenseType()
	{
		return addonLicenseType;
	}

	/**
	 * Codes 0 to 3 are valid, and 0 stores null.
	 */
	public void setAddonLicenseType(int licenseTypIndex)
	{
		addonLicenseType = ADDON_LICENSE_TYPES[licenseTypIndex];
	}

	public String getAddonValidationType()
	{
		return addonValidationType;
	}

	/**
	 * For example, code 2 stores "DEVICE", and code 0 stores null.
	 */
	public void setAddonValidationType(int addonValidationTypeIndex)
	{
		this.addonValidationType = ADDON_VALIDATION_TYPES[addonValidationTypeIndex];
	}

	public String getAddonValidationMethod()
	{
		return addonValidationMethod;
	}

	public void setAddonValidationMethod(int addonValidationMethodIndex)
	{
		// Codes 0 to 4 are valid.
		addonValidationMethod = ADDON_VALIDATION_METHODS[addonValidationMethodIndex];
	}

	public boolean isAddonTrialAvailable()
	{
		return addonTrialAvailable;
	}

	/**
	 * Only exactly 1 gives true, so 0, 2 or -1 all give false.
	 */
	public void setAddonTrialAvailable(int addonTrialAvailableFlag)
	{
		addonTrialAvailable = (addonTrialAvailableFlag == 1 ? true : false);
	}

	public String getAddonInformationUrl()
	{
		return addonInformationUrl;
	}

	public void setAddonInformationUrl(String addonInformationUrl)
	{
		this.addonInformationUrl = addonInformationUrl;
	}

}
