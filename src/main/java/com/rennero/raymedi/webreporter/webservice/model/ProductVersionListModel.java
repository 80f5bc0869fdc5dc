/*
 * Holds the version details returned for the product version list: base product name and version,
 * web reporter version and build date, e-commerce service version, minimum app version, and a list
 * of add-on versions. Each field has a plain getter and setter pair, and the @XmlRootElement
 * annotation lets JAXB bind the whole object.
 */
package com.rennero.raymedi.webreporter.webservice.model;

import java.util.List;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement
public class ProductVersionListModel {

    private String baseProductName = null;
    /**
     * Numeric versions default to zero and string fields default to null, so a value that was
     * never set reads as 0 or null rather than causing a failure.
     */
    private double baseProductVersion = 0d;
    private float webReporterVersion = 0;
    private String webReporterBuildDate = null;
    private String ecommerceServiceVersion = null;
    private String minAppVersion = null;
    private List<AddOnVersions> addOnVersions;

    public String getEcommerceServiceVersion() {
        return ecommerceServiceVersion;
    }

    public void setEcommerceServiceVersion(String ecommerceServiceVersion) {
        this.ecommerceServiceVersion = ecommerceServiceVersion;
    }
    public String getMinAppVersion() {
        return minAppVersion;
    }

    public void setMinAppVersion(String minAppVersion) {
        this.minAppVersion = minAppVersion;
    }
    public String getbaseProductName() {
        return baseProductName;
    }

    public void setbaseProductName(String baseProductName) {
        this.baseProductName = baseProductName;
    }

    public double getbaseProductVersion() {
        return baseProductVersion;
    }

    public void setbaseProductVersion(double baseProductVersion) {
        this.baseProductVersion = baseProductVersion;
    }

    public float getwebReporterVersion() {
        return webReporterVersion;
    }

    public void setwebReporterVersion(float webReporterVersion) {
        this.webReporterVersion = webReporterVersion;
    }
    
    public void setWebReporterBuildDate(String webReporterBuildDate){
        this.webReporterBuildDate = webReporterBuildDate;
    }
    public String getWebReporterBuildDate(){
        return this.webReporterBuildDate;
    }

    /**
     * Each list entry is written under the element name addOnVersions, and the list stays null
     * until setAddOnVersions is called.
     */
    @XmlElement(name="addOnVersions")
    public List<AddOnVersions> getAddOnVersions() {
        return addOnVersions;
    }

    public void setAddOnVersions(List<AddOnVersions> addOnVersions) {
        this.addOnVersions = addOnVersions;
    }
}
