package com.rennero.raymedi.webreporter.webservice.model;

import javax.xml.bind.annotation.XmlRootElement;

/**
 * A vertical (MED_TYPE_MASTER) that an add-on does not support.
 */
@XmlRootElement
public class VerticalList {

	/**
	 * Both are written as given by JAXB; a null value leaves its element out.
	 */
	private String code;
	private String name;

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
}
