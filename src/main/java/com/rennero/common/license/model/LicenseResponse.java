/*
 * Holds the outcome of a license server call: error code and messages, status, a raw XML string
 * and the addon list. The class annotation routes deserialization through
 * AddonResponseDeserializer instead of default bean mapping, so that deserializer decides how
 * these fields are filled.
 */
package com.rennero.common.license.model;

import com.rennero.common.license.util.AddonResponseDeserializer;

import java.util.List;

import org.codehaus.jackson.map.annotate.JsonDeserialize;

@JsonDeserialize(using=AddonResponseDeserializer.class)
public class LicenseResponse {

	private String errorCode;

	private String errorMessage;

	private String status;

	private String detailErrorMessage;

	private String xmlString;

	private List<AddonModel> addons;

	public String getXmlString() {
		return xmlString;
	}

	public void setXmlString(String xmlString) {
		this.xmlString = xmlString;
	}

	public String getDetailErrorMessage() {
		return detailErrorMessage;
	}

	public void setDetailErrorMessage(String detailErrorMessage) {
		this.detailErrorMessage = detailErrorMessage;
	}

	public String getErrorCode() {
		return errorCode;
	}

	public void setErrorCode(String errorCode) {
		this.errorCode = errorCode;
	}

	public String getErrorMessage() {
		return errorMessage;
	}

	public void setErrorMessage(String errorMessage) {
		this.errorMessage = errorMessage;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public List<AddonModel> getAddons() {
		return addons;
	}

	public void setAddons(List<AddonModel> addons) {
		this.addons = addons;
	}

	@Override
	public String toString() {

		// Scalar fields are listed first, and the addon count is appended only when addons is
		// non-null. With three addons the text ends "...]SAM Response total Addons [ 3 ]", with no
		// separator after the bracket.
		String samResponse = "LicenseResponse [errorCode=" + errorCode
				+ ", errorMessage=" + errorMessage + ", status=" + status
				+ ", detailErrorMessage=" + detailErrorMessage + ", xmlString="
				+ xmlString + "]";

		if (addons != null)
				samResponse += "SAM Response total Addons [ " + addons.size()
						+ " ]";

		return samResponse;

	}

}
