package com.rennero.common.license;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.rennero.raymedi.it.ITSupport;

import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.CookiePolicy;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The licence of the running webapp against the refusing licence server stand-in: the licence pages under
 * /rest/license (logged in), activation and checks sent to the server and refused, add-on provisioning and its SAM
 * sync, and LicenseFilter refusing app requests that need an add-on that is not licensed.
 */
public class LicenseIT {
	private static final String JSON = "application/json";

	@BeforeClass
	public static void login() throws Exception {
		LicenseTestData.startServer();
		LicenseTestData.addons();
		// an active add-on without an expiry date can't be listed (AddonModel.isActive): give such rows a past date
		ITSupport.sql("UPDATE med_addon_lic_mast SET ADDON_EXP_DATE = '" + LicenseTestData.enc("2000-01-01") + "' WHERE ADDON_STATUS = 'YES' AND ADDON_EXP_DATE IS NULL");
		// Without a session the licence resource answers 401.
		assertTrue(ITSupport.get("/rest/license/licenseservice", 401).contains("Unauthorized"));
		// A JVM-wide cookie store keeps the session cookie. The first GET opens the session, the
		// form login authenticates it, and the last GET runs inside it.
		CookieHandler.setDefault(new CookieManager(null, CookiePolicy.ACCEPT_ALL));
		ITSupport.get("/menuServlet.view", 200);
		ITSupport.post("/j_security_check", "j_username=raymedi:h14user&j_password=h14pass", 302);
		ITSupport.get("/menuServlet.view", 200);
	}

	@AfterClass
	public static void logout() throws Exception {
		// Clears the JVM-wide cookie handler so later test classes start without this session.
		CookieHandler.setDefault(null);
		LicenseTestData.removeLicence();
		LicenseTestData.stopServer();
	}

	private static String license(String body) throws Exception {
		return ITSupport.call("/rest/license/licenseservice", body, JSON, 200);
	}

	@Test
	public void unlicensedInstallAsksForActivation() throws Exception {
		// Test order is not fixed, so each test sets the licence state it needs.
		LicenseTestData.removeLicence();
		String status = ITSupport.get("/rest/license/licenseservice", 200);
		assertTrue(status, status.contains("\"template\":\"activateLicenseView\"") && status.contains("Activate license. Enter your 19 digit root order no."));
		String update = ITSupport.request("PUT", "/rest/license/licenseservice", "{\"requestType\":\"UPDATE\"}", 200, "Content-Type", JSON);
		assertTrue(update, update.contains("\"template\":\"errorView\"") && update.contains("License is not activated"));
	}

	@Test
	public void activationIsCheckedThenRefusedByServer() throws Exception {
		// "123" is not the 19-digit order number and gives LICE010. A 19-character value
		// containing "x" gives LICE011. An empty requestType gives LICE001. None of these is
		// expected to reach the server.
		assertTrue(license("{\"requestType\":\"ACTIVATE\",\"orderNo\":\"123\"}").contains("\"code\":\"LICE010\""));
		assertTrue(license("{\"requestType\":\"ACTIVATE\",\"orderNo\":\"19140000000000000x1\"}").contains("\"code\":\"LICE011\""));
		assertTrue(license("{\"requestType\":\"\"}").contains("\"code\":\"LICE001\""));
		// This order number passes the local checks, is sent as ACTIVATE, and the server's REFUSAL
		// comes back as FAIL.
		String refused = license("{\"requestType\":\"ACTIVATE\",\"orderNo\":\"1914000000000000m02\"}");
		assertTrue(refused, refused.contains("\"status\":\"FAIL\"") && refused.contains(stub.LicenseServer.REFUSAL));
		assertTrue(LicenseTestData.receives("\"request_type\":\"ACTIVATE\""));
		assertTrue(LicenseTestData.received().contains("\"root_orderno\":\"1914000000000000m02\""));
	}

	@Test
	public void forceCheckOfStoredLicenceIsRefused() throws Exception {
		// A stored licence is needed for the force check. It is sent as PERIODIC_CHECK.
		LicenseTestData.storeLicence();
		String check = license("{\"requestType\":\"FORCE_CHECK\"}");
		assertTrue(check, check.contains("\"template\":\"errorView\"") && check.contains(stub.LicenseServer.REFUSAL));
		assertTrue(LicenseTestData.received().contains("\"request_type\":\"PERIODIC_CHECK\""));
	}

	@Test
	public void addonsUsersAndProvisioning() throws Exception {
		String addons = ITSupport.get("/rest/license/addons", 200);
		assertTrue(addons, addons.contains("\"addonName\":\"H14 Trial\"") && addons.contains("\"addonProductCode\":\"914303\""));
		assertTrue(ITSupport.get("/rest/license/addonusers", 200).contains("\"userName\":\"h14user\""));
		LicenseTestData.storeLicence();
		ITSupport.call("/rest/license/addonuserprovisioning", "[{\"userId\":914001,\"addonProductCode\":\"914303\"}]", JSON, 200);
		assertTrue(ITSupport.get("/rest/license/addonuserprovisioning", 200).contains("{\"userId\":914001,\"addonProductCode\":\"914303\"}"));
		assertTrue(LicenseTestData.received(), LicenseTestData.receives("\"addon_pcode\":\"914303\""));
		// Overwriting USER_IDENTITY with the encrypted "1" makes the listing answer LICE007. The
		// row is deleted afterwards.
		ITSupport.sql("UPDATE med_addon_lic_user_dtl SET USER_IDENTITY = '" + LicenseTestData.enc("1") + "' WHERE USER_CODE = 914001");
		assertTrue(ITSupport.get("/rest/license/addonuserprovisioning", 200).contains("\"code\":\"LICE007\""));
		ITSupport.sql("DELETE FROM med_addon_lic_user_dtl WHERE USER_CODE = 914001");
	}

	@Test
	public void filterRefusesAppsOfUnlicensedAddons() throws Exception {
		// App names are add-on aliases from LicenseTestData.addons(): not active, an expired
		// trial, and an active add-on without an activated base product.
		String[][] apps = { { "H14App", "This add on is not active" }, { "H14Trial", "This addon is expired" },
				{ "H14Active", "Base Product is not activated" } };
		for (String[] app : apps) {
			String refused = ITSupport.request("GET", "/rest/ProductVersionList", null, 403, "Requested-With", "android", "App-Name", app[0]);
			assertTrue(refused, refused.contains(app[1]));
		}
		// Requests with no App-Name, an app with no add-on, or no Requested-With header are
		// expected to pass.
		ITSupport.request("GET", "/rest/ProductVersionList", null, 200, "Requested-With", "android");
		ITSupport.request("GET", "/rest/ProductVersionList", null, 200, "Requested-With", "android", "App-Name", "H14NoAddon");
		ITSupport.get("/rest/ProductVersionList", 200);
		// The logout path is expected to pass even for the inactive add-on's app.
		assertFalse(ITSupport.request("GET", "/logout.do", null, 200, "Requested-With", "android", "App-Name", "H14App").contains("not active"));
	}
}
