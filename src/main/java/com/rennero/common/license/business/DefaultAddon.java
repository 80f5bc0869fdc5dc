/*
 * Loads add-on license records from the med_addon_lic_mast table into AddonModel objects and
 * exposes them through the Addon interface. Static factories choose a constructor by whether a
 * skew code is given. Each constructor runs one parameterised query, decrypts most columns through
 * decryptOrDefault and decryptDate, and requires exactly one matching row. getAllAddons instead
 * wraps every row, whatever its status, through the model-only constructor. After construction
 * every getter reads the one shared addonModel, and the order number, expiry date, expiry check
 * and quantity are available only while the stored status equals the active status.
 */
package com.rennero.common.license.business;

import com.rennero.common.license.model.Addon;
import com.rennero.common.license.model.AddonModel;
import com.rennero.common.license.util.LicenseEncryptionUtil;
import com.rennero.common.license.util.LicenseUtil;
import com.rennero.common.license.util.ValidationUtil;
import com.rennero.raymedi.common.util.DatabaseUtil;

import java.io.IOException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.LinkedList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;

public class DefaultAddon implements Addon {

    /**
     * Holds every value this add-on reports. It is filled once during construction and read by all
     * getters, and its activation status decides whether the gated getters throw.
     */
    private AddonModel addonModel;

    /**
     * Passed to LicenseUtil.getCurrentTime by hasExpired to choose the time source; it stays false
     * until setUseNTP is called.
     */
    private boolean useNTP = false;

    private static final Logger LOGGER = Logger.getLogger("DefaultAddon.class");

    /**
     * Wraps an already filled model without touching the database. getAllAddons uses it, so the
     * status here is whatever the row held.
     */
    private DefaultAddon(AddonModel addonModel) {
        this.addonModel = addonModel;
    }

    /**
     * Looks up the single active row for a product code. An invalid code fails with
     * IllegalArgumentException before any query. Zero or several active rows raise
     * IllegalStateException, which createAddon turns into a null result, and SQL errors propagate.
     * Any other failure, such as a decryption error or a non-numeric quantity, is only logged, so
     * the object is still built with whatever fields were set before the failure.
     */
    private DefaultAddon(String productCode) throws SQLException, IllegalStateException {
        if (!ValidationUtil.isValidData(productCode)) {
            throw new IllegalArgumentException("Invalid Product code");
        }

        addonModel = new AddonModel();
        // The product code is set before the query, so the model carries it even if the lookup
        // fails afterwards.
        addonModel.setAddonProductCode(productCode);

        // The product code column is matched as plain text, while the status column is matched
        // against the active status value.
        String addonQuery = "SELECT * FROM med_addon_lic_mast WHERE ADDON_PROD_CODE=? AND ADDON_STATUS=?";
        Connection connection = null;
        PreparedStatement addonPs = null;
        ResultSet addonRs = null;
        try {
            connection = DatabaseUtil.getTransactionConnection();
            addonPs = connection.prepareStatement(addonQuery);
            addonPs.setString(1, productCode);
            addonPs.setString(2, ACTIVATION_STATUS.ACTIVE.getActivationStatus());
            addonRs = addonPs.executeQuery();
            // Counts rows so that both an empty result and duplicate active rows can be rejected;
            // each extra row overwrites the fields set from the previous one.
            int recordCount = 0;
            while (addonRs.next()) {
                addonModel.setAddonActivationStatus(ACTIVATION_STATUS.ACTIVE.getActivationStatus());
                // The skew code is decrypted from the row here, since the caller supplied only the
                // product code.
                addonModel.setAddonSkewCode(decryptOrDefault(addonRs.getString("ADDON_SKEW_CODE"), null));
                // The product name is read as stored, without decryption.
                addonModel.setAddonName(addonRs.getString("ADDON_PRODUCT_NAME"));
                addonModel.setAddonOrderNo(decryptOrDefault(addonRs.getString("ADDON_ORDER_NO"), null));
                addonModel.setAddonExpiryDate(decryptDate(addonRs.getString("ADDON_EXP_DATE")));
                // A null or empty column falls back to "0", so a missing quantity parses to 0
                // rather than failing.
                addonModel.setAddonLicensedQuantity(
                        Integer.parseInt(decryptOrDefault(addonRs.getString("ADDON_LICENSED_QUANTITY"), "0")));
                addonModel.setAddonExpiryType(decryptOrDefault(addonRs.getString("ADDON_EXPIRY_TYPE"), null));
                addonModel.setAddonLicenseType(decryptOrDefault(addonRs.getString("ADDON_LICENSE_TYPE"), null));
                addonModel.setAddonEdition(decryptOrDefault(addonRs.getString("ADDON_EDITION"), null));
                addonModel.setAddonValidationType(decryptOrDefault(addonRs.getString("ADDON_VALIDATION_TYPE"), null));
                addonModel.setAddonValidationMethod(decryptOrDefault(addonRs.getString("ADDON_VALIDATION_METHOD"), null));
                addonModel.setAddonTrialAvailable(decryptOrDefault(addonRs.getString("ADDON_TRIAL_AVAILABLE"), null));
                addonModel.setAddonConnectPlusToken(decryptOrDefault(addonRs.getString("ADDON_CONNECTPLUS_TOKEN"), null));
                addonModel.setAddonUrl(decryptOrDefault(addonRs.getString("ADDON_URL"), null));
                addonModel.setAddonCategory(decryptOrDefault(addonRs.getString("ADDON_CATEGORY"), null));
                addonModel.setAddonProductAlias(decryptOrDefault(addonRs.getString("ADDON_PRODUCT_ALIAS"), null));
                addonModel.setAddonIsFree(decryptOrDefault(addonRs.getString("ADDON_FREE_LICENSE_STATUS"),null));
                recordCount++;
            }
            // Thrown without a message; createAddon logs it together with the product code.
            if (recordCount != 1) {
                throw new IllegalStateException();
            }
        } catch (SQLException | IllegalStateException e) {
            // Rethrown unchanged so that createAddon can tell a missing or duplicated record apart
            // from a database failure.
            throw e;
        } catch (Exception e) {
            // Other exceptions stop here, leaving the model partly filled instead of failing the
            // construction.
            LOGGER.log(Level.SEVERE, "Exception: ", e);
        } finally {
            // Releases the statement, result set and connection, skipping any that were never
            // opened.
            try {
                if (addonPs != null) {
                    addonPs.close();
                }
                if (addonRs != null) {
                    addonRs.close();
                }
                if (connection != null) {
                    connection.close();
                }
            } catch (SQLException e) {
                LOGGER.log(Level.SEVERE, "Exception while closing resources ", e);
            }
        }
    }

    /**
     * Looks up a row by product code and skew code, with the same validation, row-count rule and
     * error handling as the product-code constructor.
     */
    private DefaultAddon(String productCode, String skewCode) throws SQLException {
        if (!ValidationUtil.isValidData(productCode)) {
            throw new IllegalArgumentException("Invalid Product code");
        }
        if (!ValidationUtil.isValidData(skewCode)) {
            throw new IllegalArgumentException("Invalid Skew code");
        }

        // This query does not filter on status; a matching row is still recorded as active below.
        String addonQuery = "SELECT * FROM med_addon_lic_mast WHERE ADDON_PROD_CODE = ? AND ADDON_SKEW_CODE = ?";
        PreparedStatement addonPs = null;
        Connection connection = null;
        ResultSet addonRs = null;
        try {
            connection = DatabaseUtil.getTransactionConnection();
            addonPs = connection.prepareStatement(addonQuery);
            addonPs.setString(1, productCode);
            // The skew code column is stored encrypted, so the argument is encrypted first; a row
            // matches only if that ciphertext equals the stored value exactly.
            addonPs.setString(2, LicenseEncryptionUtil.encryptString(skewCode, null));
            addonRs = addonPs.executeQuery();
            // The model is created only after the query runs, and it keeps the plain skew code the
            // caller passed instead of decrypting it from the row.
            addonModel = new AddonModel();
            addonModel.setAddonProductCode(productCode);
            addonModel.setAddonSkewCode(skewCode);
            int recordCount = 0;
            while (addonRs.next()) {
                addonModel.setAddonActivationStatus(ACTIVATION_STATUS.ACTIVE.getActivationStatus());
                addonModel.setAddonName(addonRs.getString("ADDON_PRODUCT_NAME"));
                addonModel.setAddonOrderNo(decryptOrDefault(addonRs.getString("ADDON_ORDER_NO"), null));
                addonModel.setAddonExpiryDate(decryptDate(addonRs.getString("ADDON_EXP_DATE")));
                addonModel.setAddonLicensedQuantity(
                        Integer.parseInt(decryptOrDefault(addonRs.getString("ADDON_LICENSED_QUANTITY"), "0")));
                addonModel.setAddonExpiryType(decryptOrDefault(addonRs.getString("ADDON_EXPIRY_TYPE"), null));
                addonModel.setAddonLicenseType(decryptOrDefault(addonRs.getString("ADDON_LICENSE_TYPE"), null));
                addonModel.setAddonEdition(decryptOrDefault(addonRs.getString("ADDON_EDITION"), null));
                addonModel.setAddonValidationType(decryptOrDefault(addonRs.getString("ADDON_VALIDATION_TYPE"), null));
                addonModel.setAddonValidationMethod(decryptOrDefault(addonRs.getString("ADDON_VALIDATION_METHOD"), null));
                addonModel.setAddonTrialAvailable(decryptOrDefault(addonRs.getString("ADDON_TRIAL_AVAILABLE"), null));
                addonModel.setAddonConnectPlusToken(decryptOrDefault(addonRs.getString("ADDON_CONNECTPLUS_TOKEN"), null));
                addonModel.setAddonUrl(decryptOrDefault(addonRs.getString("ADDON_URL"), null));
                addonModel.setAddonCategory(decryptOrDefault(addonRs.getString("ADDON_CATEGORY"), null));
                addonModel.setAddonProductAlias(decryptOrDefault(addonRs.getString("ADDON_PRODUCT_ALIAS"), null));
                addonModel.setAddonIsFree(decryptOrDefault(addonRs.getString("ADDON_FREE_LICENSE_STATUS"),null));
                recordCount++;
            }
            if (recordCount != 1) {
                throw new IllegalStateException();
            }
        } catch (SQLException | IllegalStateException e) {
            throw e;
        } catch (Exception e) {
            LOGGER.log(Level.SEVERE, "Exception: ", e);
        } finally {
            try {
                if (addonPs != null) {
                    addonPs.close();
                }
                if (addonRs != null) {
                    addonRs.close();
                }
                if (connection != null) {
                    connection.close();
                }
            } catch (SQLException e) {
                LOGGER.log(Level.SEVERE, "Exception while closing resources ", e);
            }
        }
    }

    /**
     * Decrypts a column value, or returns the given default when the value is null or empty. For
     * example, (null, "0") returns "0" without calling the decryption utility. Decryption errors
     * propagate to the caller.
     */
    private static String decryptOrDefault(String value, String defaultValue) throws Exception {
        String returnValue = defaultValue;
        if (value != null && !value.isEmpty()) {
            returnValue = LicenseEncryptionUtil.decryptString(value, null);
        }
        return returnValue;
    }

    @Override
    public Object getAddonDataModel() {
        // Returns the same model object this instance reads from, typed as Object, so changes made
        // through it show up in every getter.
        return addonModel;
    }

    @Override
    public void setUseNTP(boolean useNTP) {
        this.useNTP = useNTP;
    }

    @Override
    public String getProductCode() {
        return addonModel.getAddonProductCode();
    }

    @Override
    public String getSkewCode() {
        return addonModel.getAddonSkewCode();
    }

    @Override
    public String getName() {
        return addonModel.getAddonName();
    }

    @Override
    public String getStatus() {
        // Not gated, so add-ons from getAllAddons report whatever status is stored in the table.
        return addonModel.getAddonActivationStatus();
    }

    @Override
    public String getOrderNo() throws IllegalStateException {
        // Gated on equality with the active status; add-ons loaded by getAllAddons with any other
        // status throw here.
        if (!addonModel.getAddonActivationStatus().equals(ACTIVATION_STATUS.ACTIVE.getActivationStatus())) {
            throw new IllegalStateException("This add on is not yet activated");
        }
        return addonModel.getAddonOrderNo();
    }

    @Override
    public DateTime getExpiryDate() throws IllegalStateException {
        // Same activation gate as getOrderNo.
        if (!addonModel.getAddonActivationStatus().equals(ACTIVATION_STATUS.ACTIVE.getActivationStatus())) {
            throw new IllegalStateException("This add on is not yet activated");
        }
        return addonModel.getAddonExpiryDateObject();
    }

    @Override
    public boolean hasExpired() throws IllegalStateException, IOException {
        if (!addonModel.getAddonActivationStatus().equals(ACTIVATION_STATUS.ACTIVE.getActivationStatus())) {
            throw new IllegalStateException("This add on is not yet activated");
        }
        // A compareTo result below zero means the expiry is strictly before the current time, so
        // an expiry equal to now is not yet expired. The current time is fetched with useNTP
        // passed through, and any IOException from that call propagates.
        if (addonModel.getAddonExpiryDateObject().compareTo(LicenseUtil.getCurrentTime(useNTP)) < 0) {
            return true;
        }
        return false;
    }

    @Override
    public int getLicensedQuantity() throws IllegalStateException {
        // Same gate; the quantity is 0 when the stored column was empty.
        if (!addonModel.getAddonActivationStatus().equals(ACTIVATION_STATUS.ACTIVE.getActivationStatus())) {
            throw new IllegalStateException("This add on is not yet activated");
        }
        return addonModel.getAddonLicensedQuantity();
    }

    @Override
    public String getExpiryType() {
        return addonModel.getAddonExpiryType();
    }

    @Override
    public String getLicenseType() {
        return addonModel.getAddonLicenseType();
    }

    @Override
    public String getEdition() {
        return addonModel.getAddonEdition();
    }

    @Override
    public String getValidationType() {
        return addonModel.getAddonValidationType();
    }

    @Override
    public String getValidationMethod() {
        return addonModel.getAddonValidationMethod();
    }

    @Override
    public boolean isTrialAvailable() {
        return addonModel.isAddonTrialAvailable();
    }

    @Override
    public String getConnectPlusToken() {
        return addonModel.getAddonConnectPlusToken();
    }

    @Override
    public String getAddonUrl() {
        return addonModel.getAddonUrl();
    }

    @Override
    public String getAddonCategory() {
        return addonModel.getAddonCategory();
    }

    @Override
    public String getAddonProductAlias() {
        return addonModel.getAddonProductAlias();
    }

    @Override
    public boolean isAddonFree() {
        return addonModel.isAddonIsFree();
    }

    /**
     * Decrypts a stored expiry and parses it, returning null for a null or empty column.
     */
    private static DateTime decryptDate(String date) throws Exception {
        DateTime lastUpdatedDate = null;
        if (date != null && !date.isEmpty()) {
            String dateString = LicenseEncryptionUtil.decryptString(date, null);
            // A date without a time part is valid until the end of that day
            if (dateString.length() <= 10) {
                // A 10-character date-only value becomes 19 characters long: the date followed by
                // the end-of-day time.
                dateString += " 23:59:59";
            }
            // Parsing uses the shared formatter; withZone then changes only the zone the result is
            // expressed in, not the instant it represents.
            lastUpdatedDate =
                    addonDateTimeFormatter.parseDateTime(dateString).withZone(DateTimeZone.forID("Asia/Kolkata"));
        }
        return lastUpdatedDate;
    }

    /**
     * Returns null when no single active row exists for the code; see createAddon.
     */
    public static Addon forProductCode(String productCode) throws SQLException {
        return createAddon(productCode, null);
    }

    /**
     * Chooses the two-argument constructor when a skew code is given and the product-code one
     * otherwise. A lookup that finds zero or several rows is logged and yields null. SQLException
     * and the IllegalArgumentException from invalid input reach the caller.
     */
    private static Addon createAddon(String productCode, String skewCode) throws SQLException {
        DefaultAddon addon = null;
        try {
            if (skewCode != null) {
                addon = new DefaultAddon(productCode, skewCode);
            } else {
                addon = new DefaultAddon(productCode);
            }
        } catch (IllegalStateException ise) {
            LOGGER.log(Level.SEVERE, "No add on is available for this product code [ " + productCode + " ]", ise);
        } catch (SQLException se) {
            throw se;
        }
        return addon;
    }

    /**
     * Returns null when no single row matches both codes.
     */
    public static Addon forProductCodeAndSkewCode(String productCode, String skewCode) throws SQLException {
        return createAddon(productCode, skewCode);
    }

    /**
     * Builds one add-on per table row, ordered by product code, and keeps each row's own status,
     * so the gated getters work only on active ones. Any failure, including decryption and number
     * parsing, is logged and rethrown wrapped in a new Exception, so no partial list is returned.
     */
    public static List<Addon> getAllAddons() throws Exception {
        List<Addon> addons = new LinkedList<Addon>();
        ResultSet addonRs = null;
        try {
            // Uses DatabaseUtil.getResultSet rather than an explicit connection; only the result
            // set is closed in the finally block.
            addonRs = DatabaseUtil.getResultSet("SELECT * FROM med_addon_lic_mast ORDER BY ADDON_PROD_CODE ASC");
            while (addonRs.next()) {
                AddonModel addonModel = new AddonModel();
                addonModel.setAddonProductCode(addonRs.getString("ADDON_PROD_CODE"));
                addonModel.setAddonSkewCode(decryptOrDefault(addonRs.getString("ADDON_SKEW_CODE"), null));
                addonModel.setAddonName(addonRs.getString("ADDON_PRODUCT_NAME"));
                // Unlike the constructors, the status is copied from the row instead of being
                // forced to active.
                addonModel.setAddonActivationStatus(addonRs.getString("ADDON_STATUS"));
                addonModel.setAddonOrderNo(decryptOrDefault(addonRs.getString("ADDON_ORDER_NO"), null));
                addonModel.setAddonExpiryDate(decryptDate(addonRs.getString("ADDON_EXP_DATE")));
                addonModel.setAddonLicensedQuantity(
                        Integer.parseInt(decryptOrDefault(addonRs.getString("ADDON_LICENSED_QUANTITY"), "0")));
                addonModel.setAddonExpiryType(decryptOrDefault(addonRs.getString("ADDON_EXPIRY_TYPE"), null));
                addonModel.setAddonLicenseType(decryptOrDefault(addonRs.getString("ADDON_LICENSE_TYPE"), null));
                addonModel.setAddonEdition(decryptOrDefault(addonRs.getString("ADDON_EDITION"), null));
                addonModel.setAddonValidationType(decryptOrDefault(addonRs.getString("ADDON_VALIDATION_TYPE"), null));
                addonModel.setAddonValidationMethod(decryptOrDefault(addonRs.getString("ADDON_VALIDATION_METHOD"), null));
                addonModel.setAddonTrialAvailable(decryptOrDefault(addonRs.getString("ADDON_TRIAL_AVAILABLE"), null));
                addonModel.setAddonConnectPlusToken(decryptOrDefault(addonRs.getString("ADDON_CONNECTPLUS_TOKEN"), null));
                addonModel.setAddonUrl(decryptOrDefault(addonRs.getString("ADDON_URL"), null));
                addonModel.setAddonCategory(decryptOrDefault(addonRs.getString("ADDON_CATEGORY"), null));
                addonModel.setAddonProductAlias(decryptOrDefault(addonRs.getString("ADDON_PRODUCT_ALIAS"), null));
                addonModel.setAddonIsFree(decryptOrDefault(addonRs.getString("ADDON_FREE_LICENSE_STATUS"),null));
                addons.add(new DefaultAddon(addonModel));
            }
        } catch (Exception e) {
            LOGGER.log(Level.SEVERE, "Exception while getting All Addons: ", e);
            throw new Exception(e);
        } finally {
            DatabaseUtil.closeResultSet(addonRs);
        }
        return addons;
    }

    @Override
    public String toString() {
        return "DefaultAddon [addonModel=" + addonModel + "]";
    }
}
