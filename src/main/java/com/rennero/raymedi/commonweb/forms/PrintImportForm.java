/*
 * Carries an uploaded profile XML file, a chosen location with the list of label/value options to
 * pick it from, and two free-form values. The constructor starts every field as null, so the
 * location list and the file stay null until something sets them.
 */
package com.rennero.raymedi.commonweb.forms;

import com.rennero.raymedi.common.base.CommonCoreActionForm;

import java.util.ArrayList;
import java.util.logging.Logger;

import org.apache.struts.upload.FormFile;
import org.apache.struts.util.LabelValueBean;

public class PrintImportForm extends CommonCoreActionForm {
	private final Logger logger = Logger.getLogger("PrintImportForm.class");

	private ArrayList<LabelValueBean> locationList;

	private String location;

	private FormFile profileXml;

	private String oprValue;

	private String rowValue;

	/**
	 * These assignments match the defaults Java already gives object fields, so a new form always
	 * begins with every value null.
	 */
	public PrintImportForm() {
		this.locationList = null;
		this.location = null;
		this.profileXml = null;
		this.oprValue = null;
		this.rowValue = null;
	}

	public void setLocation(String location) {
		this.location = location;
	}

	public String getLocation() {
		return this.location;
	}

	public void setLocationList(ArrayList<LabelValueBean> locationList) {
		this.locationList = locationList;
	}

	public ArrayList<LabelValueBean> getLocationList() {
		return this.locationList;
	}

	/**
	 * The property is bound as "profilexml" because of the method name, so the upload field must
	 * use that name.
	 */
	public void setProfilexml(FormFile profileXml) {
		this.profileXml = profileXml;
	}

	public FormFile getProfilexml() {
		return this.profileXml;
	}

	public void setOprValue(String oprValue) {
		this.oprValue = oprValue;
	}

	public String getOprValue() {
		return this.oprValue;
	}

	public void setRowValue(String rowValue) {
		this.rowValue = rowValue;
	}

	public String getRowValue() {
		return this.rowValue;
	}
}
