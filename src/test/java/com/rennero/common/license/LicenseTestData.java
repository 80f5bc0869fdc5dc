package com.rennero.common.license;

import com.rennero.common.license.util.LicenseEncryptionUtil;
import com.rennero.raymedi.it.ITSupport;

import java.net.BindException;
import java.net.URL;
import java.util.Scanner;

import stub.LicenseServer;

/** Data of the licence tests: the refusing licence server stand-in, a stored licence that does not validate, add-ons. */
final class LicenseTestData {

	/**
	 * 19 digits, the length the activation view asks for.
	 */
	static final String ORDER_NO = "1914000000000000001";

	private static LicenseServer server;

	private LicenseTestData() {
	}

	static void startServer() throws Exception {
		try {
			// Fixed port 9040. LicenseJobsTest's SAM_URL and received() both use it.
			server = LicenseServer.start(9040);
		} catch (BindException e) {
			server = null; // the one of scripts/stubs.sh runs
		}
	}

	static void stopServer() {
		// When the port was taken, the running server belongs to another process and is left
		// running.
		if (server != null) {
			server.stop();
		}
	}

	/** What the stand-in received, one "path|request" line each. */
	static String received() throws Exception {
		try (Scanner sc = new Scanner(new URL("http://localhost:9040/requests").openStream(), "UTF-8")) {
			// The "\\A" delimiter makes the whole answer one token. An empty answer returns "".
			return sc.useDelimiter("\\A").hasNext() ? sc.next() : "";
		}
	}

	/** Waits up to 30 s for the stand-in to receive a request containing the text. */
	static boolean receives(String text) throws Exception {
		// Polls every 500 ms. received() returns every request so far, so one made before this
		// call also counts.
		for (long end = System.currentTimeMillis() + 30000; System.currentTimeMillis() < end; Thread.sleep(500)) {
			if (received().contains(text)) {
				return true;
			}
		}
		return false;
	}

	static String enc(String value) {
		// Licence and add-on columns hold encrypted values, so test SQL writes enc(...) rather
		// than plain text.
		return LicenseEncryptionUtil.encryptString(value, null);
	}

	/** A stored licence (order no, product id, customer id, made-up product key): it validates nowhere. */
	static void storeLicence() throws Exception {
		// The same four PROP_NAMEs that removeLicence() deletes.
		ITSupport.sql("REPLACE INTO license_properties VALUES ('ORDER_NO','" + enc(ORDER_NO) + "'),('PRODUCT_ID','" + enc("91400001")
				+ "'),('CONTACT_ID','" + enc("914001") + "'),('PRODUCT_KEY','" + enc("H14-NOT-A-KEY") + "')");
	}

	static void removeLicence() throws Exception {
		ITSupport.sql("DELETE FROM license_properties WHERE PROP_NAME IN ('ORDER_NO','PRODUCT_ID','CONTACT_ID','PRODUCT_KEY')");
	}

	/** Add-ons for the apps H14App (not active), H14Trial (active, expired trial), H14Active (active until 2099); user 914001. */
	static void addons() throws Exception {
		// The password is the upper-cased MD5 of "h14pass", which LicenseIT logs in with. Each
		// encrypted alias matches an App-Name header sent by LicenseIT.
		ITSupport.sql("REPLACE INTO rsm_employee_master (REM_EMP_ID, REM_EMP_USERID, REM_EMP_PASSWORD, REM_ACTIVE) VALUES (914001, 'h14user', UPPER(MD5('h14pass')), 'A')",
				"REPLACE INTO med_addon_lic_mast (ADDON_PROD_CODE, ADDON_PRODUCT_NAME, ADDON_STATUS, ADDON_PRODUCT_ALIAS, ADDON_EXP_DATE, ADDON_LICENSE_TYPE,"
						+ " ADDON_EXPIRY_TYPE, ADDON_TRIAL_AVAILABLE, ADDON_FREE_LICENSE_STATUS) VALUES"
						+ " (914301, 'H14 App', 'NO', '" + enc("H14App") + "', NULL, NULL, NULL, NULL, NULL),"
						+ " (914302, 'H14 Trial', 'YES', '" + enc("H14Trial") + "', '" + enc("2000-01-01") + "', '" + enc("TRIAL") + "', '" + enc("2")
						+ "', '" + enc("NOT AVAILABLE") + "', '" + enc("N") + "'),"
						+ " (914303, 'H14 Active', 'YES', '" + enc("H14Active") + "', '" + enc("2099-12-31") + "', '" + enc("SUBSCRIPTION") + "', '"
						+ enc("SUBSCRIPTION") + "', '" + enc("TRY & BUY") + "', '" + enc("ACTIVE") + "')");
	}
}
