/*
 * Listens for license events and keeps the newest License in a static field, then builds
 * ResponseData wrapped in LicenseServiceStatus for activation, update, status and forced-check
 * requests from that cached license. The four event callbacks are the only writers of the field;
 * status building reads it to decide between activation, error and main views, and the success
 * paths attach license info, addons and custom licenses from it. Each view is chosen by a template
 * name plus page title, title message and message. Addon user data is read from a view and a
 * provisioning table; saving provisioning rewrites that table in one transaction and then
 * schedules a sync.
 */
package com.rennero.common.license.webservice.util;

import com.rennero.common.license.business.DefaultAddon;
import com.rennero.common.license.business.LicenseAdapter;
import com.rennero.common.license.business.LicenseImpl;
import com.rennero.common.license.model.Addon;
import com.rennero.common.license.model.AddonModel;
import com.rennero.common.license.model.License;
import com.rennero.common.license.model.LicenseConstants;
import com.rennero.common.license.model.LicenseEvent;
import com.rennero.common.license.sync.util.SAMSyncUtil;
import com.rennero.common.license.util.LicenseEncryptionUtil;
import com.rennero.common.license.webservice.model.AddonUser;
import com.rennero.common.license.webservice.model.AddonUserProvisioning;
import com.rennero.common.license.webservice.model.LicenseServiceStatus;
import com.rennero.common.license.webservice.model.ResponseData;
import com.rennero.raymedi.common.util.ConnectionUtil;
import com.rennero.raymedi.common.util.DatabaseUtil;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

public class LicenseServiceUtil extends LicenseAdapter {

    /**
     * The logger is named by this literal string rather than by the class's getName().
     */
    private static final Logger LOGGER = Logger.getLogger("LicenseServiceUtil.class");
    /**
     * Static, so it is shared by every instance and by all static methods; it stays null until one
     * of the event callbacks runs.
     */
    private static License license = null;

    // Keep the latest license from the event
    @Override
    public void licenseInit(LicenseEvent licenseEvent) {
        license = licenseEvent.getSource();
    }

    /**
     * Activation, a successful periodic check and an update all replace the cached license exactly
     * as init does, so later requests see the state from the most recent of these events.
     */
    @Override
    public void licenseActivated(LicenseEvent licenseEvent) {
        license = licenseEvent.getSource();
    }

    @Override
    public void periodicCheckSuccess(LicenseEvent licenseEvent) {
        license = licenseEvent.getSource();
    }

    @Override
    public void licenseUpdated(LicenseEvent licenseEvent) {
        license = licenseEvent.getSource();
    }

    /**
     * Calls LicenseImpl.activateLicense, which returns a map with status and message entries. A
     * status equal to SUCCESS, ignoring case, gives a success status carrying license info, addons
     * and custom licenses; any other status gives a fail status carrying only the message.
     */
    public static LicenseServiceStatus doActivate(String rootOrderNo) {

        LicenseServiceStatus doActivate = null;
        try {
            Map<String, String> activateLicense = LicenseImpl.activateLicense(rootOrderNo);
            String status = activateLicense.get("status");
            ResponseData responseData = new ResponseData();

            responseData.setMessage(activateLicense.get("message"));
            if (status.equalsIgnoreCase("SUCCESS")) {
                // Reads the cached static license, which only the event callbacks set.
                responseData.setLicense(license.getInfo());
                responseData.setAddons(getAddons());
                responseData.setCustomLicenses(license.getActiveCustomLicenseList());
                responseData.setTitleMessage("Thank you for purchasing our product. Please verify the license information below.");

                doActivate = LicenseServiceStatus.success(responseData);
            } else {
                doActivate = LicenseServiceStatus.fail(responseData);
            }

        } catch (Exception exception) {
            LOGGER.log(Level.SEVERE, "Unexpected Exception: ", exception);
        }

        // Stays null when any exception was thrown above, so callers receive null rather than a
        // status object in that case.
        return doActivate;
    }

    /**
     * Unlike doActivate, this always returns a success status; whether the update worked is told
     * by the successView or errorView template and its texts.
     */
    public static LicenseServiceStatus doUpdate() {
        LOGGER.log(Level.INFO, "Updating license for root order no present in DB");
        ResponseData responseData = new ResponseData();
        try {
            Map<String, String> updateLicense = LicenseImpl.updateLicense();
            String status = updateLicense.get("status");

            if (status.equalsIgnoreCase("SUCCESS")) {
                responseData.setMessage(updateLicense.get("message"));
                responseData.setTemplate("successView");
                responseData.setLicense(license.getInfo());
                responseData.setAddons(getAddons());
                responseData.setCustomLicenses(license.getActiveCustomLicenseList());
                responseData.setPageTitle("License update success");
                responseData.setTitleMessage("License information updated Successfully. Verify the updated information below");

            } else {
                responseData.setMessage(updateLicense.get("message"));
                responseData.setTemplate("errorView");
                responseData.setPageTitle("License update failed");
                responseData.setTitleMessage("License update falied. Please check the error message above. If problem continues contact vendor.");
            }
        } catch (Exception exception) {
            LOGGER.log(Level.SEVERE, "Unexpected Exception: ", exception);
            responseData.setMessage("Internal server error occur while processing request. Try Again.");
            responseData.setTemplate("errorView");
            responseData.setPageTitle("License update failed");
            responseData.setTitleMessage("License update falied. Please check the error message above. If problem continues contact vendor.");
        }
        // Reached after success, failure and exception alike, each having filled responseData
        // differently.
        return LicenseServiceStatus.success(responseData);
    }

    public static LicenseServiceStatus getLicenseStatus() {
        LOGGER.log(Level.INFO, "Get: license status");
        // Delegates to buildLicenseStatus, which always returns a success status whose template
        // carries the outcome.
        return buildLicenseStatus();
    }

    private static LicenseServiceStatus buildLicenseStatus() {
        ResponseData responseData = new ResponseData();
        try {
            // Unless LICENSE_INIT_STATUS is non-null and is the "SUCCESS" string, the
            // initialization-failure view in the else branch is chosen.
            if (!(LicenseConstants.LICENSE_INIT_STATUS == null || LicenseConstants.LICENSE_INIT_STATUS != "SUCCESS")) {
                // In client mode the base product must first pass checkAccess without the base
                // product check; after that either the addon rules or the client license
                // validation decide the view.
                if (LicenseConstants.IS_CLIENT) {
                    if (checkAccess(responseData, false)) {
                        // The addon branch applies when the client properties contain an addon
                        // entry; the active addon is looked up by the productcode property.
                        if (LicenseConstants.CLIENT_PROPERTIES.getProperty("addon") != null) {
                            Addon activeAddon = license.getActiveAddon(LicenseConstants.CLIENT_PROPERTIES.getProperty("productcode"));
                            String message = null;
                            if (activeAddon != null) {
                                // Expiry only counts for non-perpetual types: an addon whose type
                                // resolves to PERPETUAL passes even when hasExpired returns true.
                                if ((activeAddon.hasExpired() & !Addon.LICENSE_TYPE.PERPETUAL.equals(Addon.LICENSE_TYPE.getLicenseType(activeAddon.getLicenseType())))) {
                                    message = "This addon is expired. Extend the addon license and try again";
                                }
                            } else {
                                message = "This add on is not active. Purchase this addon.";
                            }
                            // These four fields are set on every path through the addon branch;
                            // message is left null when the addon exists and is unexpired or
                            // perpetual.
                            responseData.setTemplate("errorView");
                            responseData.setPageTitle("Client Access denied");
                            responseData.setTitleMessage("Addon product access not allowed");
                            responseData.setMessage(message);

                        } else {
                            // Checks the client license against the skew property and the local
                            // hard disk id; only a true result selects mainIndex.
                            boolean validateClientLicense = license.validateClientLicense(LicenseConstants.CLIENT_PROPERTIES.getProperty("skew"), LicenseEncryptionUtil.getHardDiskId());
                            if (validateClientLicense) {
                                responseData.setTemplate("mainIndex");
                            } else {
                                responseData.setTemplate("errorView");
                                responseData.setTitleMessage("Client Access Denied");
                                responseData.setMessage("Client is not allowed. Did you purchase this product? If yes make sure lic_client.properties file is present in web/WEB-INF/classes directory. If problem continues contact vendor.");
                                responseData.setPageTitle("Client access license");
                            }
                        }
                    }
                } else {
                    // In server mode checkAccess performs the full base product check; when it
                    // denies access it has already filled the activation view, so only the granted
                    // case is handled here.
                    if (checkAccess(responseData, true)) {
                        responseData.setTemplate("mainIndex");
                    }
                }
            } else {
                responseData.setTemplate("errorView");
                responseData.setTitleMessage("License initialization failed");
                responseData.setPageTitle("License initialization failed");
                responseData.setMessage("Service startup failed. Check that lic.properties file is present in classpath. If this is websom machine also check that lic_client.properties file is present in classpath");
            }
        } catch (Exception exception) {
            LOGGER.log(Level.SEVERE, "Unexpected Exception: ", exception);
            responseData.setTemplate("errorView");
            responseData.setTitleMessage("Error in fetching license status");
            responseData.setPageTitle("Error");
            responseData.setMessage("Internal server error while processing request. Try again");
        }
        // Always a success status, including after the initialization failure and exception paths.
        return LicenseServiceStatus.success(responseData);
    }

    /**
     * Fills responseData with the view for denied access and returns whether access is allowed.
     * The base product check sends a missing license, an expired non-perpetual license and an
     * invalid license to activateLicenseView with a matching message. Without that check only a
     * missing or expired base license denies access, and the errorView fields are written on every
     * call, with message left null when access is granted.
     */
    private static boolean checkAccess(ResponseData responseData, boolean doBaseProductCheck) throws Exception {
        String message = null;
        boolean hasAccess = true;
        if (doBaseProductCheck) {
            if (license == null) {
                responseData.setTemplate("activateLicenseView");
                responseData.setTitleMessage(LicenseConstants.ACTIVATELICENSE_TITLE_MESSAGE);
                responseData.setMessage("Activate license. Enter your 19 digit root order no.");
                responseData.setPageTitle("Activate license");
                hasAccess = false;
            } else if (license.isValid()) {
                // For example, an expired license whose type code equals the perpetual code keeps
                // hasAccess true; an expired license of any other type is denied.
                if ((license.isExpired() & license.getLicenseBean().getLicenseType() != License.TYPE.PERPETUAL_TYPE.getCode())) {
                    responseData.setTemplate("activateLicenseView");
                    responseData.setTitleMessage(LicenseConstants.ACTIVATELICENSE_TITLE_MESSAGE);
                    responseData.setMessage("Your license has been expired. If you have extended the license enter the root order no.");
                    responseData.setPageTitle("License expired");
                    hasAccess = false;
                }
                // License info, addons and custom licenses are attached for every valid license,
                // including an expired one, so the activation view can still show the current
                // data.
                responseData.setLicense(license.getInfo());
                responseData.setAddons(getAddons());
                responseData.setCustomLicenses(license.getActiveCustomLicenseList());
            } else {
                responseData.setTemplate("activateLicenseView");
                responseData.setTitleMessage(LicenseConstants.ACTIVATELICENSE_TITLE_MESSAGE);
                responseData.setMessage("License is not valid. Either the license has been surrendered or license data has been corrupted. Enter your root order no to proceed.");
                responseData.setPageTitle("License information corrupted");
                hasAccess = false;
            }
        } else {
            if (license == null) {
                message = "Base Product is not activated. Activate the base product then try again.";
                hasAccess = false;
            } else if ((license.isExpired() & license.getLicenseBean().getLicenseType() != License.TYPE.PERPETUAL_TYPE.getCode())) {
                message = "Base Product license is expired. Extend the license for base product.";
                hasAccess = false;
            }
            responseData.setTemplate("errorView");
            responseData.setTitleMessage("Client Access not allowed");
            responseData.setMessage(message);
            responseData.setPageTitle("Client access denied");
        }
        return hasAccess;
    }

    /**
     * Runs LicenseImpl.doPeriodicCheck on demand. A SUCCESS status fills successView with fresh
     * license data; another status fills errorView with the returned message; an exception fills
     * errorView with a generic message. The status object returned is a success status in all
     * three cases.
     */
    public static LicenseServiceStatus forceCheck() {

        LOGGER.log(Level.INFO, "License Force Check Request received");
        ResponseData responseData = new ResponseData();
        try {
            Map<String, String> forceCheckSATP = LicenseImpl.doPeriodicCheck();

            LOGGER.log(Level.INFO, "Force Check Request completed: " + forceCheckSATP.get("status"));
            // Calling equalsIgnoreCase on the constant means a missing status entry gives false
            // and the failure view, not a NullPointerException.
            if ("SUCCESS".equalsIgnoreCase((String) forceCheckSATP.get("status"))) {
                responseData.setMessage(forceCheckSATP.get("message"));
                responseData.setTemplate("successView");
                responseData.setLicense(license.getInfo());
                responseData.setAddons(getAddons());
                responseData.setCustomLicenses(license.getActiveCustomLicenseList());
                responseData.setPageTitle("License check success");
                responseData.setTitleMessage("License information updated Successfully. Verify the updated information below");
            } else {
                responseData.setPageTitle("License check failure");
                responseData.setTemplate("errorView");
                responseData.setTitleMessage("License check failed with above message.");
                responseData.setMessage(forceCheckSATP.get("message"));
            }
        } catch (Exception exception) {
            LOGGER.log(Level.SEVERE, "Unexptected Exception: ", exception);
            // A second try guards the fallback setters, so a failure while filling the error view
            // is only logged and the method still returns.
            try {
                responseData.setPageTitle("License check failure");
                responseData.setTemplate("errorView");
                responseData.setTitleMessage("License check failed with above message.");
                responseData.setMessage("Internal server error while processing request. Try again.");
            } catch (Exception e) {
                LOGGER.log(Level.SEVERE, "JSON Exception:", e);
            }
        }

        LOGGER.log(Level.INFO, "Force Check Request Completed");
        return LicenseServiceStatus.success(responseData);
    }

    /**
     * Turns each addon returned by DefaultAddon.getAllAddons into its data model, cast to
     * AddonModel, keeping the same order; no addons give an empty list.
     */
    public static List<AddonModel> getAddons() throws Exception {
        List<Addon> allAddons = DefaultAddon.getAllAddons();
        List<AddonModel> addonList = new LinkedList<>();
        for (Addon addon : allAddons) {
            addonList.add((AddonModel) addon.getAddonDataModel());
        }
        return addonList;
    }

    /**
     * Reads only rows with STATUS 'A' from view_employee_samsync, one AddonUser per row. USER_ID
     * is read as a string and parsed, so a non-numeric value throws NumberFormatException, which
     * is logged and rethrown. The result set is closed in finally on both paths.
     */
    public static List<AddonUser> getAddonUsers() throws Exception {

        ResultSet resultSet = null;
        List<AddonUser> addonUsersList = new ArrayList<>();
        try {
            resultSet = DatabaseUtil.getResultSet("SELECT USER_ID, USER_LOGIN_ID, USER_NAME, POS_ROLE, STATUS FROM view_employee_samsync WHERE STATUS = 'A'");
            while (resultSet.next()) {
                AddonUser addonUser = new AddonUser();

                addonUser.setUserId(Integer.parseInt(resultSet.getString("USER_ID")));
                addonUser.setUserName(resultSet.getString("USER_LOGIN_ID"));
                addonUser.setUserFullName(resultSet.getString("USER_NAME"));
                addonUser.setUserRole(resultSet.getString("POS_ROLE"));
                addonUser.setUserStatus(resultSet.getString("STATUS"));

                addonUsersList.add(addonUser);
            }
        } catch (Exception exception) {
            LOGGER.log(Level.SEVERE, "Exception while getting list of Addon Users: ", exception);
            throw exception;
        } finally {
            DatabaseUtil.closeResultSet(resultSet);
        }

        return addonUsersList;
    }

    /**
     * Filters the fetch query on the encrypted form of the ACTIVE status, so matching rows depends
     * on encryptString producing the same text that was stored by saveAddonUserProvisioning.
     */
    public static List<AddonUserProvisioning> getAddonUserProvisioning() throws Exception {

        ResultSet resultSet = null;
        List<AddonUserProvisioning> userProvisioningList = new ArrayList<>();
        try {
            resultSet = DatabaseUtil.getResultSet(
                    LicenseConstants.ADDON_USERDTL_FETCH_QUERY
                    + " WHERE USER_STATUS"
                    + " = '"
                    + LicenseEncryptionUtil.encryptString(
                            AddonUserProvisioning.USER_STATUS.ACTIVE.getUserStatus(), null)
                    + "'");
            while (resultSet.next()) {
                AddonUserProvisioning addonUserProvisioning = new AddonUserProvisioning();

                String userCode = resultSet.getString("USER_CODE");
                String userIdentity = resultSet.getString("USER_IDENTITY");
                // The stored identity must decrypt to the user code
                if (!userCode.equals(LicenseEncryptionUtil.decryptString(userIdentity, null))) {
                    throw new Exception("Data Tampered");
                }
                String addonProductCode = resultSet.getString("PROD_CODE");

                // USER_CODE must parse as an int; a parse failure falls into the generic catch
                // below.
                addonUserProvisioning.setUserId(Integer.parseInt(userCode));
                addonUserProvisioning.setAddonProductCode(addonProductCode);

                userProvisioningList.add(addonUserProvisioning);
            }
        } catch (SQLException sqlException) {
            LOGGER.log(Level.SEVERE, "SQL Exception while getting list of Addon Users: ", sqlException);
            throw sqlException;
        } catch (Exception exception) {
            LOGGER.log(Level.SEVERE, "Exception while getting list of Addon Users: ", exception);
            // Every non-SQL failure, including an identity mismatch or a parse error, is replaced
            // by the same message without the cause attached, so only the log keeps the original
            // exception.
            throw new Exception("Data Tampered. Kindly contact Contoso Support");
        } finally {
            DatabaseUtil.closeResultSet(resultSet);
        }

        return userProvisioningList;
    }

    /**
     * Rewrites provisioning in one transaction with auto-commit off: first rows already inactive
     * are deleted, then every remaining row is marked inactive, then each listed user and product
     * pair is upserted as active. With an empty list every existing row ends inactive. The sync is
     * scheduled only after the commit succeeds.
     */
    public static void saveAddonUserProvisioning(String applicationURL, List<AddonUserProvisioning> userProvisioningList) throws Exception {

        Connection connection = null;
        PreparedStatement addonProvisioningStatement = null;
        try {
            connection = ConnectionUtil.getConnection();
            connection.setAutoCommit(false);
            // The upsert is prepared on the same connection as the two housekeeping statements
            // below, so all three steps commit or roll back together.
            addonProvisioningStatement = connection.prepareStatement(LicenseConstants.ADDON_USERDTL_UPSERT_QUERY);

            // Removes rows that were already inactive before this save. For example, a user left
            // out of one save becomes inactive and is deleted on the next save.
            DatabaseUtil.executeQuery(connection, LicenseConstants.ADDON_USERDTL_DELETE_INACTIVE_USERS_QUERY);

            // Deactivates every row so that only the pairs upserted in the loop below are active
            // after the commit.
            DatabaseUtil.executeQuery(connection,
                    new StringBuilder(100).append("UPDATE med_addon_lic_user_dtl")
                    .append(" SET USER_STATUS")
                    .append(" = '")
                    .append(LicenseEncryptionUtil.encryptString(AddonUserProvisioning.USER_STATUS.INACTIVE.getUserStatus(),
                                    null))
                    .append("'")
                    .toString());
            // The encrypted ACTIVE status is computed once and reused for every row in the batch.
            String activeUserStatus = LicenseEncryptionUtil.encryptString(AddonUserProvisioning.USER_STATUS.ACTIVE.getUserStatus(),
                    null);
            for (AddonUserProvisioning addonUserProvisioning : userProvisioningList) {

                // Database type 1 binds four parameters; others repeat user id and status
                if (ConnectionUtil.databaseType == 1) {
                    addonProvisioningStatement.setInt(1, addonUserProvisioning.getUserId());
                    // The user id is stored both as plain text and encrypted;
                    // getAddonUserProvisioning rejects rows whose decrypted identity differs from
                    // the plain code.
                    addonProvisioningStatement.setString(2, LicenseEncryptionUtil.encryptString(Integer.toString(addonUserProvisioning.getUserId()), null));
                    addonProvisioningStatement.setString(3, addonUserProvisioning.getAddonProductCode());
                    addonProvisioningStatement.setString(4, activeUserStatus);

                } else {
                    addonProvisioningStatement.setInt(1, addonUserProvisioning.getUserId());
                    addonProvisioningStatement.setString(2, LicenseEncryptionUtil.encryptString(Integer.toString(addonUserProvisioning.getUserId()), null));
                    addonProvisioningStatement.setString(3, addonUserProvisioning.getAddonProductCode());
                    addonProvisioningStatement.setString(4, activeUserStatus);

                    addonProvisioningStatement.setInt(5, addonUserProvisioning.getUserId());
                    addonProvisioningStatement.setString(6, activeUserStatus);
                }

                addonProvisioningStatement.addBatch();
            }
            // The batch runs once after all rows have been added; an empty list gives an empty
            // batch.
            addonProvisioningStatement.executeBatch();
            connection.commit();
            // Schedule the addon provisioning sync to SAM
            SAMSyncUtil.scheduleAddonProvisioningSync(applicationURL);
        } catch (Exception exception) {
            if (connection != null) {
                // A rollback undoes the delete, the deactivation and the batch together, so the
                // table keeps its previous contents before the exception is rethrown.
                connection.rollback();
            }
            LOGGER.log(Level.SEVERE, "Exception while saving Addon Provisioning: ", exception);
            throw exception;
        } finally {
            // Close failures on the statement are logged at INFO and swallowed so that the
            // connection is still closed afterwards.
            if (addonProvisioningStatement != null) {
                try {
                    addonProvisioningStatement.close();
                } catch (Exception exception) {
                    LOGGER.log(Level.INFO, "Exception while Closing Resource: ", exception);
                }
            }

            DatabaseUtil.closeConnection(connection);
        }

    }
}
