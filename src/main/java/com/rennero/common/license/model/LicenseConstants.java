package com.rennero.common.license.model;

import com.rennero.common.license.util.LicenseEncryptionUtil;
import com.rennero.common.license.webservice.model.AddonUserProvisioning;
import com.rennero.raymedi.common.util.ConnectionUtil;

import java.util.Properties;

/**
 * Settings of the licence module (filled by LicenseInitServlet from lic.properties / lic_client.properties) and the
 * queries of the add-on user provisioning table med_addon_lic_user_dtl.
 */
public final class LicenseConstants {

	/**
	 * These are plain static fields, not volatile, and stay null until set. sendRequest sends
	 * whatever they hold at the time.
	 */
	public static String PRODUCT_FCODE = null;

	public static String PRODUCT_GROUP = null;

	public static String PRODUCT_VERSION = null;

	/** licence server: activation, update and periodic check (license.server + "/lic_online.php") */
	public static String SAM_URL = null;

	/** licence server: add-on activation (license.server + "/license_module/addonActivation.php") */
	public static String SAM_ADDON_ACTIVATION_URL = null;

	public static String ACTIVATELICENSE_TITLE_MESSAGE = null;

	/** "SUCCESS" once LicenseInitServlet finished, "FAIL" when it failed, null before */
	public static String LICENSE_INIT_STATUS = null;

	/** true on a client install (lic_client.properties present) */
	public static boolean IS_CLIENT = false;

	public static Properties CLIENT_PROPERTIES = null;

	/**
	 * USER_STATUS is stored encrypted, so the statuses read here come back encrypted.
	 */
	public static final String ADDON_USERDTL_FETCH_QUERY = "SELECT USER_CODE, USER_IDENTITY, PROD_CODE, USER_STATUS FROM med_addon_lic_user_dtl";

	/** Oracle (databaseType 1) binds code, identity, product, status; the others bind code and status again for the update */
	public static final String ADDON_USERDTL_UPSERT_QUERY = ConnectionUtil.databaseType == 1
			? "MERGE INTO med_addon_lic_user_dtl d USING (SELECT ? USER_CODE, ? USER_IDENTITY, ? PROD_CODE, ? USER_STATUS FROM dual) s"
					+ " ON (d.USER_CODE = s.USER_CODE AND d.PROD_CODE = s.PROD_CODE)"
					+ " WHEN MATCHED THEN UPDATE SET d.USER_STATUS = s.USER_STATUS"
					+ " WHEN NOT MATCHED THEN INSERT (USER_CODE, USER_IDENTITY, PROD_CODE, USER_STATUS)"
					+ " VALUES (s.USER_CODE, s.USER_IDENTITY, s.PROD_CODE, s.USER_STATUS)"
			: "INSERT INTO med_addon_lic_user_dtl (USER_CODE, USER_IDENTITY, PROD_CODE, USER_STATUS) VALUES (?, ?, ?, ?)"
					+ " ON DUPLICATE KEY UPDATE USER_CODE = ?, USER_STATUS = ?";

	/**
	 * Built once at class load with the encrypted INACTIVE status. If encryptString changes, the
	 * rows this query matches change with it.
	 */
	public static final String ADDON_USERDTL_DELETE_INACTIVE_USERS_QUERY = "DELETE FROM med_addon_lic_user_dtl WHERE USER_STATUS = '"
			+ LicenseEncryptionUtil.encryptString(AddonUserProvisioning.USER_STATUS.INACTIVE.getUserStatus(), null) + "'";

	private LicenseConstants() {
	}
}
