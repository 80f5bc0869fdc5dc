package com.rennero.raymedi.commonweb;

import com.rennero.raymedi.it.ITSupport;

/**
 * Test data of the report tests (a demo table, report 9501 on it, a user with a menu to it) and a logged-in
 * session as the program makes it: FORM login at j_security_check, then the WebReporter shell
 * (menuServlet.view, whose GenericFilter puts LOGIN_ID and the user's details in the session).
 */
final class ReportSession {

	static final String REPORT = "9501";

	private ReportSession() {
	}

	/**
	 * Safe to run again on the same database: the table is created only if missing and emptied
	 * before its three rows go in, keyed rows use REPLACE, and the field rows of 9501 are deleted
	 * before being inserted.
	 */
	static void createData() throws Exception {
		// The report rows use outlet 5 and the menu rows outlet 0; the tests send productId=5 and
		// expect menu links to end in "&productId=5".
		ITSupport.sql("CREATE TABLE IF NOT EXISTS h5_demo_sales (ITEM_CODE VARCHAR(20), ITEM_NAME VARCHAR(50), AMOUNT DECIMAL(10,2))",
				"DELETE FROM h5_demo_sales",
				"INSERT INTO h5_demo_sales (ITEM_CODE, ITEM_NAME, AMOUNT) VALUES ('A1','Apple',10.50),('B2','Banana',3.25),('C3','Cherry',99.99)",
				"REPLACE INTO rsm_employee_master (REM_EMP_ID, REM_EMP_USERID, REM_EMP_PASSWORD, REM_ROLE_ID) VALUES (9501,'h5user',UPPER(MD5('h5pass')),1)",
				"REPLACE INTO rsm_menu_master (RSM_MENU_ID, RETAIL_OUTLET_ID, RSM_MENU_CAPTION, RSM_MENU_LINK) VALUES (9501,0,'Demo sales','commonReport.do?reportid=9501'),(9502,0,'Reports','reportConfig.do')",
				"REPLACE INTO rsm_exceptional_menus (REM_MENU_ID, REM_EMP_ID, RETAIL_OUTLET_ID) VALUES (9501,9501,0),(9502,9501,0)",
				"REPLACE INTO med_report_base (MRB_ID, MRB_NAME, MRB_DESC, MRB_SQL, MRB_WHERE, MRB_GROUP, MRB_ACTION_NAME, RETAIL_OUTLET_ID) "
						+ "VALUES (9501,'Demo sales','Sales of the demo items','FROM h5_demo_sales','1=1','Main','commonReport.do',5)",
				"UPDATE med_report_base SET MRB_BASEID=0 WHERE MRB_ID=9501",
				"DELETE FROM med_report_field WHERE MRF_REPORT_ID=9501",
				"INSERT INTO med_report_field (MRF_REPORT_ID, MRF_COLUMN, MRF_TITLE, MRF_TYPE, MRF_POSITION, MRF_SELECTED_FIELD, MRF_FILTER, RETAIL_OUTLET_ID) VALUES "
						+ "(9501,'ITEM_CODE','Item Code','T',1,1,0,5),(9501,'ITEM_NAME','Item Name','T',2,1,0,5),(9501,'AMOUNT','Amount','N',3,1,0,5)",
				"UPDATE med_report_field SET MRF_TITLE_DEFAULT=MRF_TITLE, MRF_PROD_CONFIG=0 WHERE MRF_REPORT_ID=9501",
				"DELETE FROM med_report_disp_config WHERE MRD_REPORT_ID=9501");
	}

	/** @return the session cookie of a user logged in as the program does it */
	static String login() throws Exception {
		// Opens a session first, so the login POST below is sent with a session cookie.
		ITSupport.get("/menuServlet.view", 200);
		String cookie = ITSupport.setCookie;
		ITSupport.request("POST", "/j_security_check", "j_username=localhost:h5user&j_password=h5pass", 302,
				"Content-Type", "application/x-www-form-urlencoded", "Cookie", cookie);
		// The server sends a new cookie only when it swaps the session; otherwise the first one
		// stays valid.
		if (ITSupport.setCookie != null) {
			cookie = ITSupport.setCookie;
		}
		ITSupport.request("GET", "/menuServlet.view", null, 200, "Cookie", cookie);
		// Whichever cookie the server handed out last is the one that carries the filled session.
		return ITSupport.setCookie != null ? ITSupport.setCookie : cookie;
	}

	static String get(String cookie, String path) throws Exception {
		return ITSupport.request("GET", path, null, 200, "Cookie", cookie);
	}

	static String post(String cookie, String path, String form) throws Exception {
		return ITSupport.request("POST", path, form, 200, "Content-Type", "application/x-www-form-urlencoded", "Cookie", cookie);
	}
}
