package com.rennero.raymedi.common.gwt.server;

import static com.rennero.raymedi.it.ITSupport.get;
import static com.rennero.raymedi.it.ITSupport.post;
import static com.rennero.raymedi.it.ITSupport.sql;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.rennero.raymedi.tomcat.auth.LoginIT;

import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.CookiePolicy;
import java.net.URLEncoder;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;

/** The JSON feeds of the GWT/JS clients: JsonServlet (with GetMenuDetails), JsonReadServlet, JsonWriteServlet. */
public class JsonFeedsIT {

	static final String ROWS = "[[\"H10F1\",\"1\"],[\"H10F2\",\"0\"]]";

	@BeforeClass
	public static void data() throws Exception {
		sql("REPLACE INTO alert_configs (CONFIG_ID, STATUS) VALUES ('H10F1', '1'), ('H10F2', '0')",
				"REPLACE INTO ajax_view_defn (AJAX_ID, AJAX_QUERY, AJAX_QUERY_EXTN, AJAX_PARAM) VALUES"
						+ " ('h10cfg', 'select CONFIG_ID, STATUS from alert_configs where CONFIG_ID like ''$(prefix)%''', ' order by CONFIG_ID', 'prefix'),"
						+ " ('h10count', 'select count(*) N from alert_configs where CONFIG_ID like ''H10F%''', null, null),"
						+ " ('h10none', 'select CONFIG_ID, STATUS from alert_configs where 1=0', null, null)");
	}

	@After
	public void noCookies() {
		CookieHandler.setDefault(null);
	}

	@Test
	public void jsonServletAnswersStoredAndRawQueries() throws Exception {
		assertTrue(get("/jsonServlet.view?ajax_id=h10cfg&prefix=H10F", 200)
				.startsWith("{\"data\":" + ROWS + ",\"columnNames\":[\"CONFIG_ID\",\"STATUS\"],\"columnTypes\":[\"VARCHAR\",\"VARCHAR\"],"));
		assertTrue(get("/jsonServlet.view?ajax_id_list=h10cfg,h10count&prefix=H10F", 200)
				.startsWith("{\"multidata\":{\"h10cfg\":" + ROWS + ",\"h10count\":[[\"2\"]]},"));
		assertTrue(get("/jsonServlet.view?query_id_list=1,2&query_1=select+1+a&query_2=select+2+b", 200)
				.startsWith("{\"multidata\":{\"query_1\":[[\"1\"]],\"query_2\":[[\"2\"]]},"));
		// ASMAP=true: the rows as a JSON object of the first column's keys
		assertTrue(get("/jsonServlet.view?ajax_id=h10cfg&prefix=H10F&ASMAP=true", 200).startsWith("{\"data\":{\"H10F1\":\"1\",\"H10F2\":\"0\"},"));
		assertEquals("{<<error>>", get("/jsonServlet.view?ajax_id=h10nosuch", 200));
		assertEquals("{<<error>>", get("/jsonServlet.view?ajax_id=h10cfg", 200));
	}

	@Test
	public void jsonServletServesTheMenuOfTheLoggedInUser() throws Exception {
		sql("REPLACE INTO rsm_employee_master (REM_EMP_ID, REM_EMP_USERID, REM_EMP_PASSWORD, REM_ACTIVE) VALUES (910001, 'h10user', '"
				+ LoginIT.SECRET_MD5 + "', 'A')",
				"REPLACE INTO rsm_menu_master (RSM_MENU_ID, RSM_PARENT_ID, RSM_MENU_CAPTION, RSM_MENU_LINK, RSM_SEQUENCE) VALUES"
						+ " (910001, 0, 'H10 Reports', '#', 1), (910002, 910001, 'H10 Sales', 'commonReport.do?reportid=1', 1)",
				"REPLACE INTO rsm_exceptional_menus (REM_MENU_ID, REM_EMP_ID, REM_PROFILE, REM_COMP_ID) VALUES"
						+ " (910001, 910001, 'P1', 'C1'), (910002, 910001, 'P1', 'C1')");
		CookieHandler.setDefault(new CookieManager(null, CookiePolicy.ACCEPT_ALL));
		LoginIT.login("raymedi:h10user", "secret", 302);
		get("/menuServlet.view", 200);
		String menu = get("/jsonServlet.view?EXTERNAL_CLASS=" + GetMenuDetails.class.getName() + "&ASMAP=external&profile=P1&compid=C1", 200);
		assertTrue(menu, menu.startsWith("{\"data\":[[\"910001\",\"H10 Reports\",\"#\",\"0\",[[\"910002\",\"H10 Sales\",\"commonReport.do?reportid=1\",\"0\",\"H10 Sales\"]]]],"));
	}

	@Test
	public void jsonReadServletJoinsItsQueries() throws Exception {
		assertTrue(get("/jsonReadServlet.view?ajax_id=h10cfg;h10cfg&prefix=H10F", 200).startsWith("{\"data\":["
				+ ROWS.substring(1, ROWS.length() - 1) + "," + ROWS.substring(1, ROWS.length() - 1) + "],\"columnNames\":[\"CONFIG_ID\",\"STATUS\"],"));
		// a query without rows adds no comma
		assertTrue(get("/jsonReadServlet.view?ajax_id=h10cfg;h10none&prefix=H10F", 200).startsWith("{\"data\":["
				+ ROWS.substring(1, ROWS.length() - 1) + "],\"columnNames\":"));
		assertEquals("<<error>>", get("/jsonReadServlet.view?ajax_id=h10nosuch", 200).replace("{\"data\":[", ""));
	}

	@Test
	public void jsonWriteServletSavesThroughTheConfiguredWriter() throws Exception {
		String no = "SO" + (System.currentTimeMillis() % 100000000 + 21);
		String answer = post("/jsonWriteServlet.view", "map=" + URLEncoder.encode("{\"savedata\":{\"op\":\"A\",\"master\":\"9101\",\"ORDER_NO\":\""
				+ no + "\",\"CUSTOMER\":\"gwt\",\"STATUS\":\"O\",\"ITEM\":[\"cap\"],\"QTY\":[\"4\"]}}", "UTF-8"), 200);
		assertTrue(answer, answer.startsWith("{\"result\":\"success\""));
		assertTrue(get("/restapi/h10orders?q=orderNo==" + no, 200).contains("\"customer\":\"gwt\",\"orderDate\":null,\"status\":\"Open\",\"lines\":[{\"item\":\"cap\",\"qty\":4}]"));
		assertEquals("{\"result\":\"failure\",\"errormsg\":\"No value for the key ORDER_ID\"}", post("/jsonWriteServlet.view", "map="
				+ URLEncoder.encode("{\"savedata\":{\"op\":\"E\",\"master\":\"9101\",\"CUSTOMER\":\"x\"}}", "UTF-8"), 200));
	}
}
