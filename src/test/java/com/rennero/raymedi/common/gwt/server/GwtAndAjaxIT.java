package com.rennero.raymedi.common.gwt.server;

import static com.rennero.raymedi.it.ITSupport.BASE;
import static com.rennero.raymedi.it.ITSupport.get;
import static com.rennero.raymedi.it.ITSupport.request;
import static com.rennero.raymedi.it.ITSupport.sql;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.rennero.raymedi.common.gwt.client.Result;
import com.rennero.raymedi.it.ITSupport;

import java.sql.Connection;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The GWT RPC services (DDLFetchServiceImpl, dialogboxlovServiceImpl), the GWT file upload (FileUploadServlet) and
 * the AJAX servlets (CommonAjaxServlet, CommonAjaxJsonServlet, CommonAjaxMethodServlet).
 */
public class GwtAndAjaxIT {

	private static final String MAP = "java.util.HashMap/1797211028|java.lang.String/2004016611|";

	@BeforeClass
	public static void data() throws Exception {
		sql("REPLACE INTO alert_configs (CONFIG_ID, STATUS) VALUES ('H10G1', '1'), ('H10G2', '0')",
				"REPLACE INTO ajax_view_defn (AJAX_ID, AJAX_QUERY, AJAX_QUERY_EXTN, AJAX_PARAM) VALUES"
						+ " ('h10gcfg', 'select CONFIG_ID, STATUS from alert_configs where CONFIG_ID like ''$(prefix)%''', ' order by CONFIG_ID', 'prefix')");
	}

	/** A GWT RPC call (protocol 7) of one parameter: strings after the 4 of the call, then the parameter's tokens. */
	private static String rpc(String path, String service, String method, String strings, String param) throws Exception {
		int n = 4 + strings.split("\\|").length;
		return request("POST", path, "7|0|" + n + "|" + BASE + "/|0|" + service + "|" + method + "|" + strings + "1|2|3|4|1|" + param, 200,
				"Content-Type", "text/x-gwt-rpc; charset=utf-8", "X-GWT-Permutation", "0");
	}

	@Test
	public void ddlFetchServiceReturnsTheOfflineSchemaForAModule() throws Exception {
		String service = "com.rennero.raymedi.common.gwt.client.MultiFieldService";
		String answer = rpc("/ddlFetchService.view", service, "getInfo", "java.util.Map|" + MAP + "moduleName|offline|", "5|6|1|7|8|7|9|");
		assertTrue(answer, answer.startsWith("//OK[") && answer.contains("\"xml\"") && answer.contains("\\u003Cdatabase name\\u003D\\\"gears_db\\\"\\u003E"));
		answer = rpc("/ddlFetchService.view", service, "getInfo", "java.util.Map|" + MAP + "other|offline|", "5|6|1|7|8|7|9|");
		assertTrue(answer, answer.startsWith("//OK[") && !answer.contains("gears_db"));
	}

	@Test
	public void lovServiceSuggestsTheRowsOfItsQuery() throws Exception {
		String service = "com.rennero.raymedi.common.commonprint.client.IQuoteService";
		String request = "com.google.gwt.user.client.ui.SuggestOracle$Request";
		String answer = rpc("/dialogboxlov.view", service, "getQuote", request + "|" + request + "/3707347745|"
				+ "jdbc/mydb connectioncon= select CONFIG_ID, STATUS from alert_configs where CONFIG_ID like 'H10G%' order by CONFIG_ID|", "5|6|10|7|");
		String amp = "###\\u0026\\u0026\\u0026###";
		assertTrue(answer, answer.contains("\"[CONFIG_ID, " + amp + "STATUS]\",\"[H10G1, " + amp + "1]\",\"[H10G2, " + amp + "0]\""));
		answer = rpc("/dialogboxlov.view", service, "getQuote", request + "|" + request + "/3707347745|select 1|", "5|6|10|7|");
		assertTrue(answer, answer.startsWith("//OK[") && !answer.contains("ItemSuggestion"));
	}

	@Test
	public void fileUploadStoresTheFileAndNamesItInItsRow() throws Exception {
		String name = "9101_1_1_jdbc$mydb_910003";
		sql("REPLACE INTO rsm_menu_master (RSM_MENU_ID, RSM_PARENT_ID, RSM_MENU_CAPTION, RSM_MENU_LINK) VALUES (910003, 0, 'H10 Upload', null)",
				"REPLACE INTO view_tfw VALUES (9101, 1, 1, 'RSM_MENU_ID=', 'rsm_menu_master', 'RSM_MENU_LINK', 'jdbc/mydb')");
		String body = "--h10b\r\nContent-Disposition: form-data; name=\"" + name + "\"; filename=\"a.txt\"\r\nContent-Type: text/plain\r\n\r\nhello\r\n--h10b--\r\n";
		String answer = ITSupport.call("/fileUploadServlet.view", body, "multipart/form-data; boundary=h10b", 200);
		assertTrue(answer, answer.startsWith("{\"" + name + "\":"));
		try (Connection c = ITSupport.db();
				ResultSet rs = c.createStatement().executeQuery("select RSM_MENU_LINK from rsm_menu_master where RSM_MENU_ID=910003")) {
			rs.next();
			assertEquals(name, rs.getString(1));
		}
		// a folder in the field's name is not followed: the file is stored under the name alone
		body = body.replace("name=\"" + name, "name=\"h10/" + name);
		answer = ITSupport.call("/fileUploadServlet.view", body, "multipart/form-data; boundary=h10b", 200);
		assertTrue(answer, answer.startsWith("{\"" + name + "\":"));
	}

	@Test
	public void ajaxServletsAnswerStoredQueries() throws Exception {
		assertTrue(get("/commonAjaxServlet.view?ajaxid=h10gcfg&prefix=H10G", 200).contains("<response><item><name>H10G1</name><value>1</value></item>"
				+ "<item><name>H10G2</name><value>0</value></item></response>"));
		String json = get("/commonAjaxJsonServlet.view?ajax_id=h10gcfg&prefix=H10G", 200).replaceAll("\\s", "");
		assertEquals("{\"list\":[{\"config_id\":\"H10G1\",\"status\":\"1\"},{\"config_id\":\"H10G2\",\"status\":\"0\"}]}", json);
		assertEquals("{\"list\":[{\"a\":\"1\"}]}", get("/commonAjaxJsonServlet.view?query=select+1+a", 200).replaceAll("\\s", ""));
		get("/commonAjaxServlet.view?ajaxid=h10nosuch", 500);
		get("/commonAjaxJsonServlet.view", 500);
	}

	@Test
	public void resultSearchValueAnswersOnlyAMatchingRow() {
		ArrayList<ArrayList<String>> data = new ArrayList<ArrayList<String>>();
		data.add(new ArrayList<String>(Arrays.asList("H10G1", "1")));
		data.add(new ArrayList<String>(Arrays.asList("H10G2", "0")));
		Result result = new Result(new ArrayList<String>(Arrays.asList("CONFIG_ID", "STATUS")), data);
		assertEquals(data.get(0), result.searchValue("CONFIG_ID", "H10G1"));
		assertNull(result.searchValue("CONFIG_ID", "H10G9"));
	}

	@Test
	public void ajaxMethodServletCallsStaticListMethodsAndRefusesOthers() throws Exception {
		sql("REPLACE INTO rsm_menu_master (RSM_MENU_ID, RSM_PARENT_ID, RSM_MENU_CAPTION, RSM_MENU_LINK) VALUES (910004, 0, 'H10 Stock', 'stock.do')",
				"REPLACE INTO hq_related_report VALUES (0, 'commonReport', 9102, 1, 910004)");
		assertEquals("{\"list\":[{\"sarr_0\":\"stock.do\",\"sarr_1\":\"H10Stock\",\"sarr_2\":\"stock.do\",\"sarr_3\":\"910004\"}]}",
				get("/commonAjaxMethodServlet.view?classname=com.rennero.raymedi.common.util.CommonReportUtil&method=getRelatedReport"
						+ "&params=commonReport,9102", 200).replaceAll("\\s", ""));
		// a quote in a value is escaped
		sql("REPLACE INTO rsm_menu_master (RSM_MENU_ID, RSM_PARENT_ID, RSM_MENU_CAPTION, RSM_MENU_LINK) VALUES (910005, 0, 'H10 \"Cash\"', 'cash.do')",
				"REPLACE INTO hq_related_report VALUES (0, 'commonReport', 9103, 1, 910005)");
		String answer = get("/commonAjaxMethodServlet.view?classname=com.rennero.raymedi.common.util.CommonReportUtil&method=getRelatedReport"
				+ "&params=commonReport,9103", 200);
		assertTrue(answer, answer.contains("\"sarr_1\":\"H10 \\\"Cash\\\"\""));
		get("/commonAjaxMethodServlet.view?classname=java.lang.Integer&method=parseInt&params=5", 500);
		get("/commonAjaxMethodServlet.view?classname=java.lang.String&method=concat&params=x", 500);
		get("/commonAjaxMethodServlet.view?classname=h10.NoSuchClass&method=m&params=x", 500);
		// a method that returns no list is refused before it runs
		get("/commonAjaxMethodServlet.view?classname=java.lang.System&method=setProperty&params=h10.ajax,set", 500);
		assertTrue(!get("/systemInfo.view", 200).contains("h10.ajax"));
	}
}
