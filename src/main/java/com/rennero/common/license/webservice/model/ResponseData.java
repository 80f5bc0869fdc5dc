/*
 * Serializable bean for response details such as code, message, license map, addons, template and
 * page titles; the DAO's error path sets only code and message.
 */
package com.rennero.common.license.webservice.model;

import com.rennero.common.license.model.AddonModel;
import com.rennero.common.license.model.CustomLicense;

import java.io.IOException;
import java.io.Serializable;
import java.util.List;
import java.util.Map;

import org.codehaus.jackson.map.ObjectMapper;
import org.codehaus.jackson.map.ObjectWriter;
import org.codehaus.jackson.map.annotate.JsonSerialize;

/**
 * Under the Jackson 1 mapper used in toString, null fields are omitted, so an error ResponseData
 * serializes to just its code and message.
 */
@JsonSerialize(include = JsonSerialize.Inclusion.NON_NULL)
public class ResponseData implements Serializable {

	private String message = null;
	private String titleMessage = null;
	private Map<String, String> license = null;
	private List<AddonModel> addons = null;
	private String template = null;
	private String pageTitle = null;
	private List<CustomLicense> customLicenses = null;
	private String code = null;

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public String getTitleMessage() {
		return titleMessage;
	}

	public void setTitleMessage(String titleMessage) {
		this.titleMessage = titleMessage;
	}

	public Map<String, String> getLicense() {
		return license;
	}

	public void setLicense(Map<String, String> license) {
		this.license = license;
	}

	public List<AddonModel> getAddons() {
		return addons;
	}

	public void setAddons(List<AddonModel> addons) {
		this.addons = addons;
	}

	public String getTemplate() {
		return template;
	}

	public void setTemplate(String template) {
		this.template = template;
	}

	public String getPageTitle() {
		return pageTitle;
	}

	public void setPageTitle(String pageTitle) {
		this.pageTitle = pageTitle;
	}

	public List<CustomLicense> getCustomLicenses() {
		return customLicenses;
	}

	public void setCustomLicenses(List<CustomLicense> customLicenses) {
		this.customLicenses = customLicenses;
	}

	@Override
	public String toString() {
		ObjectMapper mapper = new ObjectMapper();
		ObjectWriter writer = mapper.writer();
		String output = null;
		try {
			// Serialization uses org.codehaus Jackson 1, so the NON_NULL rule above applies here.
			output = writer.writeValueAsString(this);
		} catch (IOException e) {
		}
		// If writing fails, the IOException is swallowed with no log, and toString returns null.
		return output;
	}

}
