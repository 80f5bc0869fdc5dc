package com.rennero.common.fw.ws.webservice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.rennero.common.fw.ws.util.CommWSJerseyClient;
import com.rennero.raymedi.it.ITSupport;

import java.sql.Connection;
import java.sql.ResultSet;
import java.util.HashMap;

import org.junit.Before;
import org.junit.Test;

/**
 * The JAX-RS resources under /rest/ (Jersey): the generic web service /hqwebservice on the COMM_WEBSERVICE
 * methods that CommWSMethodLoadServletTest stores before the webapp starts, the alert settings
 * /saveAlert/configs, and the outbound client CommWSJerseyClient calling this program's own service.
 */
public class WebServicesIT {

	private static final String PARAM = "&param=%7B%22prefix%22%3A%22H10A%22%7D";
	private static final String ROWS = "[[\"H10A1\",\"1\"],[\"H10A2\",\"0\"]]";

	@Before
	public void alerts() throws Exception {
		ITSupport.sql("REPLACE INTO alert_configs (CONFIG_ID, STATUS) VALUES ('H10A1', '1'), ('H10A2', '0')");
	}

	@Test
	public void hqWebServiceAnswersItsMethodsAsJsonAndXml() throws Exception {
		assertTrue(ITSupport.get("/rest/hqwebservice/executejson", 200).contains("\"AppName\":\"RayMediHQ - Jersey\""));
		String json = ITSupport.get("/rest/hqwebservice/executejson?method=h10AlertStatus" + PARAM, 200);
		assertTrue(json, json.contains("\"data\":" + ROWS) && json.contains("\"columnNames\":[\"CONFIG_ID\",\"STATUS\"]"));
		json = ITSupport.call("/rest/hqwebservice/executejson/h10AlertStatus", "{\"prefix\":\"H10A\"}", "application/json", 200);
		assertTrue(json, json.contains("\"data\":" + ROWS));
		String xml = ITSupport.get("/rest/hqwebservice/fetchXML?method=h10AlertStatus" + PARAM, 200);
		assertTrue(xml, xml.contains("<Results><Row><CONFIG_ID>H10A1</CONFIG_ID><STATUS>1</STATUS></Row><Row><CONFIG_ID>H10A2</CONFIG_ID>"));
		String apostrophe = "&param=%7B%22prefix%22%3A%22H10A%27%22%7D";
		json = ITSupport.get("/rest/hqwebservice/executejson?method=h10AlertStatus" + apostrophe, 200);
		assertTrue(json, json.contains("\"data\":[]"));
		xml = ITSupport.get("/rest/hqwebservice/fetchXML?method=h10AlertStatus" + apostrophe, 200);
		assertTrue(xml, xml.contains("<Results/>"));
	}

	@Test
	public void hqWebServiceAnswersUnknownAndInvalidMethodsWithItsErrors() throws Exception {
		assertEquals("{\"nosuch\": \"invalid signature to invoke.\"}", ITSupport.get("/rest/hqwebservice/executejson?method=nosuch", 200));
		assertEquals("<error>Invalid parameter/parameter not provided</error>", ITSupport.get("/rest/hqwebservice/fetchXML?method=nosuch", 200));
		assertTrue(ITSupport.get("/rest/hqwebservice/executejson?method=h10NotAService", 200).startsWith("{\"Exception\":\"====="));
		assertTrue(ITSupport.get("/rest/hqwebservice/fetchXML?method=h10NotAService", 200).startsWith("<error>====="));
	}

	@Test
	public void alertSettingsAreSaved() throws Exception {
		String answer = ITSupport.call("/rest/saveAlert/configs", "<alerts><alert><id>H10A1</id><status>0</status></alert>"
				+ "<alert><id>H10A2</id><status>1</status></alert></alerts>", "application/xml", 200);
		assertTrue(answer, answer.contains("\"status\":\"success\""));
		assertEquals("0,1", statuses());
		answer = ITSupport.call("/rest/saveAlert/configs", "<alerts><id>H10A1</id><status>1</status><id>H10A2</id></alerts>", "application/xml", 200);
		assertTrue(answer, answer.contains("The count of id and status do not match."));
		answer = ITSupport.call("/rest/saveAlert/configs", "<!DOCTYPE alerts [<!ENTITY x \"1\">]><alerts><id>H10A1</id><status>&x;</status></alerts>",
				"application/xml", 200);
		assertTrue(answer, answer.contains("\"status\":\"error\""));
		assertEquals("0,1", statuses());
	}

	private static String statuses() throws Exception {
		try (Connection c = ITSupport.db();
				ResultSet rs = c.createStatement().executeQuery("select group_concat(STATUS order by CONFIG_ID) from alert_configs where CONFIG_ID in ('H10A1','H10A2')")) {
			rs.next();
			return rs.getString(1);
		}
	}

	@Test
	public void outboundClientCallsTheWebService() throws Exception {
		CommWSJerseyClient client = new CommWSJerseyClient();
		HashMap<String, String> req = new HashMap<String, String>();
		req.put("REQ_URL", ITSupport.BASE + "/rest");
		req.put("REQ_PATH", "hqwebservice");
		req.put("QUERY_PATH", "executejson");
		req.put("QUERY_PARAM", "method");
		req.put("PARAM_VALUE", "sample");
		assertEquals("RayMediHQ - Jersey", client.reqJerseyJSONtoHashMap(req).get("AppName"));
		req.put("REQ_PATH", "hqwebservice/executejson/h10AlertStatus");
		HashMap<String, String> body = new HashMap<String, String>();
		body.put("prefix", "H10A");
		assertEquals("[[H10A1, 1], [H10A2, 0]]", String.valueOf(client.reqPostJerseyJSON(req, body).get("data")));
		req.put("REQ_URL", "");
		try {
			client.reqJerseyString(req);
			fail("an empty URL is refused");
		} catch (Exception e) {
			assertEquals("Empty request URL supplied hence the request is aborted", e.getMessage());
		}
	}
}
