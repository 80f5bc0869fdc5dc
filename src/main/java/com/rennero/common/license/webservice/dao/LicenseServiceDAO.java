/*
 * Dispatches license web-service requests and addon queries to LicenseServiceUtil and wraps each
 * outcome in a LicenseServiceStatus envelope. doProcess checks the request type first and handles
 * FORCE_CHECK and UPDATE before reading the order number; the order number is then checked before
 * ACTIVATE. fetchAddonUsers, fetchAddonUserProvisioning and saveAddonUserProvisioning turn any
 * exception into a FAIL status with an error code. getLicenseStatus and fetchAddons have no
 * handler. The class keeps no state besides its logger.
 */
package com.rennero.common.license.webservice.dao;

import com.rennero.common.license.model.AddonModel;
import com.rennero.common.license.model.LicenseConstants;
import com.rennero.common.license.model.LicenseErrorCodes;
import com.rennero.common.license.util.ValidationUtil;
import com.rennero.common.license.webservice.model.AddonUser;
import com.rennero.common.license.webservice.model.AddonUserProvisioning;
import com.rennero.common.license.webservice.model.AddonUserProvisioningList;
import com.rennero.common.license.webservice.model.AddonUsers;
import com.rennero.common.license.webservice.model.Addons;
import com.rennero.common.license.webservice.model.LicenseServiceModel;
import com.rennero.common.license.webservice.model.LicenseServiceStatus;
import com.rennero.common.license.webservice.util.LicenseServiceUtil;

import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

public class LicenseServiceDAO {

	/**
	 * The logger is looked up by this literal string, so logging configuration must use exactly
	 * this name to control its output.
	 */
	private static final Logger logger = Logger
			.getLogger("ActivateLicenseDAO.class");

	/**
	 * All entry points are static, and this constructor keeps the class from being instantiated.
	 */
	private LicenseServiceDAO() {
	};

	/**
	 * This method will activate or update License
	 */
	public static LicenseServiceStatus doProcess(LicenseServiceModel inputServiceModel) {

		try {
			// A null inputServiceModel throws here, and the catch below turns that into
			// INTERNAL_SERVER_ERROR.
			logger.log(Level.INFO, new StringBuilder(
					"License Service Request Received: ")
					.append(inputServiceModel.toString()).toString());

			String orderNo = inputServiceModel.getOrderNo();
			String requestType = inputServiceModel.getRequestType();

			if (!ValidationUtil.isValidData(requestType)) {
				return LicenseServiceStatus.sendErrorCode(LicenseErrorCodes.Errors.EMPTY_REQUEST_PARAMS);
			}

			// Request types match case-insensitively, so "force_check" also works; neither
			// FORCE_CHECK nor UPDATE needs an order number.
			if (requestType.equalsIgnoreCase("FORCE_CHECK")) {
				return LicenseServiceUtil.forceCheck();
			}

			if (requestType.equalsIgnoreCase("UPDATE")) {
				// When running as a client build, UPDATE is refused before LicenseServiceUtil is
				// reached.
				if (LicenseConstants.IS_CLIENT) {
					return LicenseServiceStatus.sendErrorCode(LicenseErrorCodes.Errors.LICENSE_UPDATE_NOT_SUPPORTED_FROM_CLIENT);
				}
				return LicenseServiceUtil.doUpdate();
			}

			// Order-number checks apply only to request types other than FORCE_CHECK and UPDATE,
			// including unknown ones, which fail validation before they can reach INVALID_REQUEST.
			if (!ValidationUtil.isValidData(orderNo)) {
				return LicenseServiceStatus.sendErrorCode(LicenseErrorCodes.Errors.EMPTY_REQUEST_PARAMS);
			}
			
			// The length must be exactly 19: "1234567890123456789" passes, while an 18-character
			// value gets ORDER_NO_LENGTH_MISMATCH.
			if (orderNo.length() != 19) {
				return LicenseServiceStatus.sendErrorCode(LicenseErrorCodes.Errors.ORDER_NO_LENGTH_MISMATCH);
			}
			
			// The pattern must cover the whole string and allows only digits and lowercase m;
			// "12345m7890123456789" passes, but an uppercase "M" or a dash fails.
			if (!orderNo.matches("[0-9m]+")) {
				return LicenseServiceStatus.sendErrorCode(LicenseErrorCodes.Errors.ORDER_NO_DATA_TYPE_MISMATCH);
			}

			if (requestType.equalsIgnoreCase("ACTIVATE")) {
				return LicenseServiceUtil.doActivate(orderNo);
			} 

			return LicenseServiceStatus.sendErrorCode(LicenseErrorCodes.Errors.INVALID_REQUEST);

		} catch (Exception e) {
			// Any failure in validation or in LicenseServiceUtil ends up here and falls through to
			// the generic error below.
			logger.log(Level.SEVERE,
					"Exception occured during activating license", e);
		}

		return LicenseServiceStatus.sendErrorCode(LicenseErrorCodes.Errors.INTERNAL_SERVER_ERROR);

	}

	/**
	 * This method will get Base License Information
	 */
	public static LicenseServiceStatus getLicenseStatus() {

		return LicenseServiceUtil.getLicenseStatus();

	}

	/**
	 * This method will get Addons Information
	 */
	public static Addons fetchAddons() throws Exception {

		// No catch here, so any exception from LicenseServiceUtil propagates to the caller, which
		// must handle it.
		List<AddonModel> addons = LicenseServiceUtil.getAddons();

		return new Addons(addons);

	}

	/**
	 * This method will get Addon Users Information
	 */
	public static LicenseServiceStatus fetchAddonUsers() {

		try {

			List<AddonUser> addonUsers = LicenseServiceUtil.getAddonUsers();

			return LicenseServiceStatus.success(new AddonUsers(addonUsers));

		} catch (Exception e) {
			logger.log(Level.SEVERE,
					"Exception occured while fetching Addon Users: ", e);
		}

		return LicenseServiceStatus.sendErrorCode(LicenseErrorCodes.Errors.INTERNAL_SERVER_ERROR);

	}

	/**
	 * This method will get Addon User Provisioning list
	 */
	public static LicenseServiceStatus fetchAddonUserProvisioning() {

		try {

			List<AddonUserProvisioning> addonUserProvisioning = LicenseServiceUtil
					.getAddonUserProvisioning();

			return LicenseServiceStatus.success(new AddonUserProvisioningList(addonUserProvisioning));

		} catch (Exception e) {

			logger.log(Level.SEVERE,
					"Exception occured while fetching Addon Provisioning: ", e);

			// A message containing "Data Tampered" gets its own error code; any other exception,
			// or one with a null message, is reported as INTERNAL_SERVER_ERROR.
			if (e.getMessage() != null && e.getMessage().contains("Data Tampered")) {
				return LicenseServiceStatus.sendErrorCode(LicenseErrorCodes.Errors.LICENSE_INFORMATION_TAMPERED);
			}

			return LicenseServiceStatus.sendErrorCode(LicenseErrorCodes.Errors.INTERNAL_SERVER_ERROR);

		}


	}

	/**
	 * This method will save addon user provisioning
	 */
	public static LicenseServiceStatus saveAddonUserProvisioning(String userId,
			List<AddonUserProvisioning> addonUserProvisioningList) {

		try {
			LicenseServiceUtil.saveAddonUserProvisioning(userId,
					addonUserProvisioningList);
			return LicenseServiceStatus.success("Addon Provisioning has been Saved Successfully");
		} catch (Exception e) {
			logger.log(Level.SEVERE,
					"Exception occured while saving Addon Provisioning: ", e);
		}

		return LicenseServiceStatus.sendErrorCode(LicenseErrorCodes.Errors.INTERNAL_SERVER_ERROR);

	}
	
}
