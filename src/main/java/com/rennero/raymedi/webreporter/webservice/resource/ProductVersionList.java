/*
 * Serves GET requests at /ProductVersionList and answers with a ProductVersionListModel as JSON.
 * getVersionList fills the model one field at a time from the servlet's base product setting,
 * WebReporterUtil, two classpath properties files, a project property and database queries. Each
 * private helper catches its own exceptions and falls back to a default (null, zero, an empty
 * string or a partial list), so a missing source leaves only its own field unset.
 * fetchAddOnVersions calls fetchNotSupportedVerticals once for each add-on row while its own
 * result set is still open.
 */
package com.rennero.raymedi.webreporter.webservice.resource;

import com.rennero.raymedi.common.util.DatabaseUtil;
import com.rennero.raymedi.webreporter.servlet.InitWebReporterServlet;
import com.rennero.raymedi.webreporter.util.WebReporterUtil;
import com.rennero.raymedi.webreporter.webservice.model.AddOnVersions;
import com.rennero.raymedi.webreporter.webservice.model.ProductVersionListModel;
import com.rennero.raymedi.webreporter.webservice.model.VerticalList;

import java.io.InputStream;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;
import javax.ws.rs.GET;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.MediaType;

@Path("/ProductVersionList")
public class ProductVersionList {

    private static final Logger logger = Logger.getLogger("ProductVersionList.class");

    @GET
    @Produces(MediaType.APPLICATION_JSON)
    public ProductVersionListModel getVersionList(@Context HttpServletRequest request) {
        ProductVersionListModel pvlModel = new ProductVersionListModel();
        String bpName, platform;
        try {
            bpName = InitWebReporterServlet.base_product;
            // The Requested-With header selects which minimum app version key is read, and an
            // absent header yields the key skew.min.version.null.
            platform = request.getHeader("Requested-With");
            // Only a base product of DE, in any letter case, gets the WebReporterUtil.de5or6
            // suffix, and bpName keeps its original casing.
            if ("DE".equalsIgnoreCase(bpName)) {
                bpName = bpName + WebReporterUtil.de5or6;
            }
            pvlModel.setbaseProductName(bpName);
            pvlModel.setbaseProductVersion(WebReporterUtil.getCurrentBaseProductVersion());
            pvlModel.setwebReporterVersion(getWebReporterVersion());
            pvlModel.setWebReporterBuildDate(getWebReporterBuildDate());
            pvlModel.setEcommerceServiceVersion(getEcommerceServiceVersion());
            pvlModel.setMinAppVersion(getMinAppVersion(platform));
            pvlModel.setAddOnVersions(fetchAddOnVersions());

        } catch (Exception ex) {
            // An exception here skips the remaining setters, so fields already set are kept and
            // later ones keep their defaults, and the model is still returned.
            logger.log(Level.INFO, "Exception while resetting license information", ex);
        }
        return pvlModel;
    }

    private List<AddOnVersions> fetchAddOnVersions() {
        List<AddOnVersions> addOnModel = new ArrayList<AddOnVersions>();
        ResultSet resultSet = null;
        try {
            // The inner join keeps only add-ons that have a matching support row and a status of
            // YES, and an add-on with several support rows yields one entry for each row.
            String query = "SELECT ADDON_PROD_CODE skuCode,ADDON_PRODUCT_NAME product,"
                    + "MASD_PRODUCT_VERSION version from med_addon_lic_mast"
                    + " inner join med_addon_support_dtl on addon_prod_code = masd_prod_code"
                    + " where addon_status = 'YES'";
            resultSet = DatabaseUtil.getResultSet(query, -1);
            while (resultSet.next()) {
                AddOnVersions addOn = new AddOnVersions();
                // Null columns become a single space, so every string stored in the model is
                // non-null.
                addOn.setSkuCode(resultSet.getString("skuCode") != null ? (resultSet.getString("skuCode")) : " ");
                addOn.setProduct(resultSet.getString("product") != null ? (resultSet.getString("product")) : " ");
                addOn.setVersion(resultSet.getString("version") != null ? (resultSet.getString("version")) : " ");
                // This passes the raw column value, not the space substitute used for the model.
                addOn.setNotSupportedVerticals(fetchNotSupportedVerticals(resultSet.getString("skuCode")));
                addOnModel.add(addOn);
            }
        } catch (Exception ex) {
            // A failure partway through returns the add-ons read so far, and the finally block
            // still closes the result set.
            return addOnModel;
        } finally {
            DatabaseUtil.closeResultSet(resultSet);
        }
        return addOnModel;
    }
    
    /**
     * Reads the first support row for the add-on and inserts its vertical column unchanged into an
     * IN list, so a value such as 3,7 gives IN (3,7) and returns the active verticals with those
     * codes. On any exception it returns the verticals gathered so far.
     */
    private static List<VerticalList> fetchNotSupportedVerticals(String skuCode) {
        List<VerticalList> verticalModel = new ArrayList<VerticalList>();
        ResultSet resultSet = null;
        // "0" matches no vertical when the add-on has no unsupported list
        String notSupportedVertical = "0";
        String vertQuery;
        try {
            vertQuery = "SELECT MASD_NOTSUP_VERTICAL vertical from MED_ADDON_SUPPORT_DTL where MASD_PROD_CODE = " + skuCode;
            resultSet = DatabaseUtil.getResultSet(vertQuery, -1);
            if (resultSet.next()) {
                notSupportedVertical = resultSet.getString("vertical");
            }
            resultSet.close();
            // Clearing the reference means the finally block never sees the already closed first
            // result set and only closes the second one.
            resultSet = null;
            String query;
            query = new StringBuilder("SELECT MTM_TYPE_CODE code, MTM_TYPE_NAME name FROM MED_TYPE_MASTER WHERE MTM_TYPE_ACTIVE  = 'Y' AND MTM_TYPE_CODE IN (").append(notSupportedVertical).append(")").toString();
            resultSet = DatabaseUtil.getResultSet(query, -1);
            while (resultSet.next()) {
                VerticalList v = new VerticalList();
                v.setCode(resultSet.getString("code") != null ? (resultSet.getString("code")) : " ");
                v.setName(resultSet.getString("name") != null ? (resultSet.getString("name")) : " ");
                verticalModel.add(v);
            }
        } catch (Exception ex) {
            return verticalModel;
        } finally {
            DatabaseUtil.closeResultSet(resultSet);
        }
        return verticalModel;
    }
    /**
     * Reads skew.min.version.<platform> from ApplicationResources.properties, so a header of ios
     * gives skew.min.version.ios, and returns null when the key is absent or loading fails.
     */
    private String getMinAppVersion(String plat) {
        Properties buildProperties = new Properties();
        InputStream is = null;
        String version = null;
        try {
            is = this.getClass().getResourceAsStream("/com/rennero/raymedi/webreporter/resources/ApplicationResources.properties");
            // A missing resource gives a null stream, load then throws, and the catch block logs
            // it.
            buildProperties.load(is);
            version = buildProperties.getProperty("skew.min.version."+plat);
            is.close();
        } catch (Exception e) {
            logger.log(Level.SEVERE, "exception", e);
        } finally {
            // Closes the stream when an exception skipped the close inside the try block.
            if (is != null) {
                try {
                    is.close();
                } catch (Exception e) {
                    logger.log(Level.SEVERE, "exception", e);
                }
            }
            buildProperties.clear();
        }
        return version;
    }
    /**
     * Returns the ECOMMERCE_SERVICE_VERSION project property, or an empty string if reading it
     * throws.
     */
    private static String getEcommerceServiceVersion() {
        String version = "";
        try {
            version = DatabaseUtil.getProjectProperty("ECOMMERCE_SERVICE_VERSION");
            logger.log(Level.INFO, "version " + version);
        } catch (Exception e) {
            logger.log(Level.SEVERE, "exception", e);
        }
        return version;
    }
    private float getWebReporterVersion() {
        Properties buildProperties = new Properties();
        InputStream is = null;
        float version = 0;
        try {
            is = this.getClass().getResourceAsStream("/com/rennero/raymedi/webreporter/resources/ApplicationResources.properties");
            buildProperties.load(is);
            logger.log(Level.INFO, "version " + buildProperties.getProperty("build.version"));
            // A value such as 4.2 becomes 4.2f, while a missing key or non-numeric text throws, so
            // the method returns 0.
            version = Float.parseFloat(buildProperties.getProperty("build.version"));
            is.close();
        } catch (Exception e) {
            logger.log(Level.SEVERE, "exception", e);
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (Exception e) {
                    logger.log(Level.SEVERE, "exception", e);
                }
            }
            buildProperties.clear();
        }
        return version;
    }
    /**
     * Reads build.datetime as text from the separate build.properties resource and returns null
     * when the key or the file is missing.
     */
    private String getWebReporterBuildDate() {
        Properties buildProperties = new Properties();
        InputStream is = null;
        String builddate = null;
        try {
            is = this.getClass().getResourceAsStream("/com/rennero/raymedi/webreporter/build.properties");
            buildProperties.load(is);
            logger.log(Level.INFO, "builddate: " + buildProperties.getProperty("build.datetime"));
            builddate = buildProperties.getProperty("build.datetime");
            is.close();
        } catch (Exception e) {
            logger.log(Level.SEVERE, "exception", e);
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (Exception e) {
                    logger.log(Level.SEVERE, "exception", e);
                }
            }
            buildProperties.clear();
        }
        return builddate;
    }
}
