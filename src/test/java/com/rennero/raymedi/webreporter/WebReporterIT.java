package com.rennero.raymedi.webreporter;

import static com.rennero.raymedi.it.ITSupport.get;
import static com.rennero.raymedi.it.ITSupport.post;
import static com.rennero.raymedi.it.ITSupport.sql;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.rennero.raymedi.it.ITSupport;
import com.rennero.raymedi.tomcat.auth.LoginIT;

import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.CookiePolicy;
import java.sql.Connection;
import java.sql.ResultSet;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/** The WebReporter shell on the HQ base product: session start, menu, company switch, product versions. */
public class WebReporterIT {

	/**
	 * REPLACE with fixed 904xxx ids lets the class run again. Both users have role 904, but h4own
	 * also has a menu of his own. 'Daily\nsales' holds a newline, which the menu shows as "Daily
	 * sales". Of the two unsupported verticals only 904401 is active.
	 */
	@BeforeClass
	public static void data() throws Exception {
		sql("REPLACE INTO rsm_employee_master (REM_EMP_ID, REM_EMP_USERID, REM_EMP_PASSWORD, REM_ACTIVE, REM_EMAIL, REM_ROLE_ID)"
				+ " VALUES (904002, 'h4menu', '" + LoginIT.SECRET_MD5 + "', 'A', 'h4menu@example.com', 904)",
				"REPLACE INTO rsm_employee_master (REM_EMP_ID, REM_EMP_USERID, REM_EMP_PASSWORD, REM_ACTIVE, REM_ROLE_ID)"
				+ " VALUES (904003, 'h4own', '" + LoginIT.SECRET_MD5 + "', 'A', 904)",
				"REPLACE INTO WR_ROLE_MENUS (userid, menu_id, menu_name, parent_id, reportid, ReportSequence) VALUES (904, 904100, 'Sales', 0, NULL, 1), (904, 904101, 'Daily\\nsales', 904100, 'r904101', 2)",
				"REPLACE INTO WR_USER_MENUS (userid, menu_id, menu_name, parent_id, reportid, ReportSequence) VALUES (904003, 904110, 'My report', 0, 'r904110', 1)",
				"REPLACE INTO wr_menu_master (WMM_MENU_ID, WMM_MENU_NAME, WMM_PARENT_ID, WMM_MENU_URL, WMM_SCREEN_ENABLED) VALUES (904200, 'H4 Tools', 0, NULL, 1), (904201, 'H4 Settings', 904200, 'h4settings.do', 1)",
				"REPLACE INTO med_addon_lic_mast (ADDON_PROD_CODE, ADDON_PRODUCT_NAME, ADDON_STATUS) VALUES (904301, 'H4 Addon', 'YES')",
				"REPLACE INTO med_addon_support_dtl (MASD_PROD_CODE, MASD_PRODUCT_VERSION, MASD_NOTSUP_VERTICAL) VALUES (904301, '2.5', '904401,904402')",
				"REPLACE INTO MED_TYPE_MASTER (MTM_TYPE_CODE, MTM_TYPE_NAME, MTM_TYPE_ACTIVE) VALUES (904401, 'H4 Pharmacy', 'Y'), (904402, 'H4 Grocery', 'N')");
	}

	/** The add-on and the top menus would show in every list of add-ons and every user's menu. */
	@AfterClass
	public static void removeSharedRows() throws Exception {
		sql("DELETE FROM med_addon_lic_mast WHERE ADDON_PROD_CODE = 904301", "DELETE FROM med_addon_support_dtl WHERE MASD_PROD_CODE = 904301",
				"DELETE FROM wr_menu_master WHERE WMM_MENU_ID IN (904200, 904201)");
	}

	/**
	 * A fresh cookie store per test, so no session carries over from another test.
	 */
	@Before
	public void cookies() {
		CookieHandler.setDefault(new CookieManager(null, CookiePolicy.ACCEPT_ALL));
	}

	@After
	public void noCookies() {
		CookieHandler.setDefault(null);
	}

	/**
	 * Logs in and opens the menu page, which starts the WebReporter session. Returns the menu
	 * JSON.
	 */
	private static String login(String user) throws Exception {
		LoginIT.login("raymedi:" + user, "secret", 302);
		return get("/menuServlet.view", 200);
	}

	@Test
	public void sessionStartRecordsTheUsersSession() throws Exception {
		login("h4menu");
		try (Connection c = ITSupport.db();
				ResultSet rs = c.createStatement().executeQuery("select count(*) from wr_user_session_info where USER_NAME = 'h4menu'"
						+ " and LOGIN_TIME > now() - INTERVAL 1 MINUTE")) {
			// Only logins within the last minute count, so rows from older runs are not enough.
			rs.next();
			assertTrue(rs.getInt(1) > 0);
		}
	}

	@Test
	public void menuOfTheUsersRoleOrHisOwn() throws Exception {
		String menu = login("h4menu");
		assertTrue(menu, menu.contains("{\"name\":\"Sales\",\"items\":[{\"reportId\":\"r904101\",\"name\":\"Daily sales\"}]}"));
		assertTrue(menu, menu.contains("{\"name\":\"H4 Tools\",\"items\":[{\"name\":\"H4 Settings\",\"url\":\"h4settings.do\"}]}"));
		// The HQ base product answers with an empty company list.
		assertTrue(menu, menu.contains("\"baseProduct\":\"HQ\"") && menu.contains("\"companies\":[]"));
		// Resets the cookies so h4own's login starts a new session instead of reusing h4menu's.
		noCookies();
		cookies();
		menu = login("h4own");
		// His own menu takes the place of the role's: the role's "Daily sales" must not appear.
		assertTrue(menu, menu.contains("{\"reportId\":\"r904110\",\"name\":\"My report\"}") && !menu.contains("Daily sales"));
	}

	@Test
	public void switchCompany() throws Exception {
		login("h4menu");
		// A post with no company code is refused as invalid.
		assertEquals("{\"status\":\"returned\",\"info\":\"Company Not Changed, Invalid code found!!\"}",
				post("/setCompanyServlet.view", "", 200));
		assertEquals("{\"status\":\"returned\",\"info\":\"DataBase is not yet configured for the company : 'h4none'\"}",
				post("/setCompanyServlet.view", "companyTRcode=h4none", 200));
		// c2026db is in additional_db_list; the company master is read with SQL Server syntax (raymedi..WR_COMPANYMAST)
		assertEquals("{\"status\":\"failed\",\"info\":\"Problem occured in change company!!\"}",
				post("/setCompanyServlet.view", "companyTRcode=c2026&default=true", 200));
	}

	@Test
	public void productVersions() throws Exception {
		String answer = ITSupport.call("/rest/ProductVersionList", null, null, 200);
		// Checks only the start of the build date, so any build passes.
		assertTrue(answer, answer.contains("\"baseProductName\":\"HQ\"") && answer.contains("\"webReporterBuildDate\":\"20"));
		// Only 904401 is listed: 904402 is also named as unsupported, but its type is inactive
		// ('N').
		assertTrue(answer, answer.contains("{\"skuCode\":\"904301\",\"product\":\"H4 Addon\",\"version\":\"2.5\","
				+ "\"notSupportedVerticals\":[{\"code\":\"904401\",\"name\":\"H4 Pharmacy\"}]}"));
	}
}
