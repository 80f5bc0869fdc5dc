package com.rennero.raymedi.webreporter.util;

import com.rennero.common.license.business.DefaultAddon;
import com.rennero.common.license.business.LicenseImpl;
import com.rennero.common.license.model.Addon;
import com.rennero.common.license.model.License;
import com.rennero.common.license.webservice.model.LicenseServiceStatus;
import com.rennero.common.license.webservice.model.ResponseData;

import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.codehaus.jackson.map.ObjectMapper;

/**
 * LicenseFilter's check. A request from an app (headers Requested-With and App-Name) whose App-Name is the product alias
 * or name of an add-on (med_addon_lic_mast) needs that add-on: it must be active and not expired (unless perpetual), and
 * the base product's licence valid and not expired (unless perpetual). Any other request needs no add-on.
 * A refused request gets 403 with the licence service's JSON error; nothing else is written here.
 */
public final class AddOnLicenseUtil {

	private static final Logger logger = Logger.getLogger(AddOnLicenseUtil.class.getName());

	private AddOnLicenseUtil() {
	}

	public static boolean applyLicenseFilter(HttpServletRequest request, HttpServletResponse response) throws Exception {
		String appName = request.getHeader("App-Name");
		// Both headers are needed; a request missing either passes without any check.
		if (request.getHeader("Requested-With") == null || appName == null) {
			return true;
		}
		Addon addon = null;
		// Matched case-insensitively on alias or name; the first match wins.
		for (Addon a : DefaultAddon.getAllAddons()) {
			if (appName.equalsIgnoreCase(a.getAddonProductAlias()) || appName.equalsIgnoreCase(a.getName())) {
				addon = a;
				break;
			}
		}
		if (addon == null) {
			return true;
		}
		String message = null;
		// Checks run in order and only the first failing reason is reported. The base licence is
		// read only when the add-on itself passes.
		if (!Addon.ACTIVATION_STATUS.ACTIVE.getActivationStatus().equals(addon.getStatus())) {
			message = "This add on is not active. Purchase this addon.";
		} else if (addon.hasExpired() && !Addon.LICENSE_TYPE.PERPETUAL.getLicenseType().equals(addon.getLicenseType())) {
			message = "This addon is expired. Extend the addon license and try again";
		} else {
			License license = LicenseImpl.getLicense();
			if (license == null) {
				message = "Base Product is not activated. Activate the base product then try again.";
			} else if (!license.isValid()) {
				message = "License is not valid. Either the license has been surrendered or license data has been corrupted.";
			} else if (license.isExpired() && license.getLicenseBean().getLicenseType() != License.TYPE.PERPETUAL_TYPE.getCode()) {
				message = "Base Product license is expired. Extend the license for base product.";
			}
		}
		// true lets the caller continue. false means the 403 is already written and the caller
		// must stop.
		if (message == null) {
			return true;
		}
		logger.log(Level.INFO, "Add-on " + addon.getProductCode() + " (" + appName + ") refused: " + message);
		ResponseData data = new ResponseData();
		data.setTemplate("errorView");
		data.setTitleMessage("Addon product access not allowed");
		data.setMessage(message);
		response.setStatus(HttpServletResponse.SC_FORBIDDEN);
		response.setContentType("application/json;charset=UTF-8");
		response.getWriter().write(new ObjectMapper().writeValueAsString(LicenseServiceStatus.fail(data)));
		return false;
	}
}
