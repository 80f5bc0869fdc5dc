package com.rennero.raymedi.webreporter.webservice.model;

import java.util.List;

import javax.xml.bind.annotation.XmlRootElement;

/**
 * An active add-on and its version, with the verticals it does not support (ProductVersionList).
 */
@XmlRootElement
public class AddOnVersions {

	/**
	 * JAXB maps the getter and setter pairs, so renaming a property renames its element in the
	 * output.
	 */
	private String skuCode;
	private String product;
	private String version;
	/**
	 * JAXB leaves out a null field, so no list and an empty list may be written differently.
	 */
	private List<VerticalList> notSupportedVerticals;

	public String getSkuCode() {
		return skuCode;
	}

	public void setSkuCode(String skuCode) {
		this.skuCode = skuCode;
	}

	public String getProduct() {
		return product;
	}

	public void setProduct(String product) {
		this.product = product;
	}

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public List<VerticalList> getNotSupportedVerticals() {
		return notSupportedVerticals;
	}

	public void setNotSupportedVerticals(List<VerticalList> notSupportedVerticals) {
		this.notSupportedVerticals = notSupportedVerticals;
	}
}
