/*
 * Outlet record whose id and name are set through the constructor or createOutlet, with optional
 * group, contact and address fields. Optional fields are filled either through setters or through
 * the with* methods, which change this same instance and return it so calls can chain, for example
 * createOutlet(id, name).withCity(c).withState(s). Snake_case getters such as getOutlet_id and
 * getContact_no set the property names.
 */
package com.rennero.common.license.sync.model;

public class Outlet {
	
	private String outletId = null;
	
	private String outletName = null;
	
	private String mappedGroup = null;
	
	private String contactNo = null;
	
	private String address = null;
	
	private String location = null;
	
	private String city = null;
	
	private String state = null;
	
	private String country = null;
	
	private String pincode = null;
	
	private String edition = null;

	
	/**
	 * Only the id and name are set here; every other field stays null until assigned.
	 */
	public Outlet(String outletId, String outletName) {
		this.outletId = outletId;
		this.outletName = outletName;
	}
	
	public String getOutlet_id() {
		return outletId;
	}

	public void setOutlet_id(String outletId) {
		this.outletId = outletId;
	}

	public String getOutlet_name() {
		return outletName;
	}

	public void setOutlet_name(String outletName) {
		this.outletName = outletName;
	}

	public String getMapped_group() {
		return mappedGroup;
	}

	public void setMapped_group(String mappedGroup) {
		this.mappedGroup = mappedGroup;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getLocation() {
		return location;
	}

	public void setLocation(String location) {
		this.location = location;
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public String getState() {
		return state;
	}

	public void setState(String state) {
		this.state = state;
	}

	public String getCountry() {
		return country;
	}

	public void setCountry(String country) {
		this.country = country;
	}

	public String getPincode() {
		return pincode;
	}

	public void setPincode(String pincode) {
		this.pincode = pincode;
	}

	public String getContact_no() {
		return contactNo;
	}

	public void setContact_no(String contactNo) {
		this.contactNo = contactNo;
	}

	public String getEdition() {
		return edition;
	}

	public void setEdition(String edition) {
		this.edition = edition;
	}

	/**
	 * The with* methods change this instance instead of copying it, so every holder of a reference
	 * sees the new value.
	 */
	public Outlet withMappedGroup(String mappedGroup) {
		this.mappedGroup = mappedGroup;
		return this;
	}

	public Outlet withAddress(String address) {
		this.address = address;
		return this;
	}

	public Outlet withLocation(String location) {
		this.location = location;
		return this;
	}

	public Outlet withCity(String city) {
		this.city = city;
		return this;
	}

	public Outlet withState(String state) {
		this.state = state;
		return this;
	}

	public Outlet withCountry(String country) {
		this.country = country;
		return this;
	}

	public Outlet withPincode(String pincode) {
		this.pincode = pincode;
		return this;
	}

	/**
	 * withContantNo sets contactNo, the same field that setContact_no writes.
	 */
	public Outlet withContantNo(String contactNo) {
		this.contactNo = contactNo;
		return this;
	}

	public Outlet withEdition(String edition) {
		this.edition = edition;
		return this;
	}
	
	/**
	 * Same effect as calling the constructor; the with* methods can follow directly.
	 */
	public static Outlet createOutlet(String outletId, String outletName) {
		return new Outlet(outletId, outletName);
	}
	
}
