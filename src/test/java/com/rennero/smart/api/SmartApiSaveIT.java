package com.rennero.smart.api;

import static com.rennero.raymedi.it.ITSupport.get;
import static com.rennero.raymedi.it.ITSupport.request;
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
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The save handlers through the route filter and servlet. Those whose statements are SQL Server's (stored
 * procedures, isnull, case-insensitive names) or whose save queries are not shipped answer 500 at that statement.
 */
public class SmartApiSaveIT {

	private static final String JSON = "application/json";
	private static final String INTERNAL = "\"code\" : \"4500\"";

	@BeforeClass
	public static void data() throws Exception {
		sql("REPLACE INTO rsm_employee_master (REM_EMP_ID, REM_EMP_USERID, REM_EMP_PASSWORD, REM_ACTIVE)"
				+ " VALUES (91201, 'h12user', '" + LoginIT.SECRET_MD5 + "', 'A')",
				"REPLACE INTO rsm_employee_dtl (userID, api_key, skew_code) VALUES (91201, 'key-h12', 'ECOM')",
				"REPLACE INTO view_products (ITEM_CODE, ITEM_NAME, LOCATION_CODE) VALUES (912021, 'Comb h12s', 0)",
				"REPLACE INTO med_item_hdr (MIH_ITEM_CODE, MIH_ITEM_NAME) VALUES (912021, 'Comb h12s')",
				"DELETE FROM med_item_favorites WHERE DEVICE_ID = 'dev-h12s'");
	}

	@Before
	public void login() throws Exception {
		CookieHandler.setDefault(new CookieManager(null, CookiePolicy.ACCEPT_ALL));
		LoginIT.login("raymedi:h12user", "secret", 302);
		get("/menuServlet.view", 200);
	}

	@After
	public void noCookies() {
		CookieHandler.setDefault(null);
	}

	private static String post(String path, String json, int expected, String... headers) throws Exception {
		String[] all = new String[headers.length + 2];
		all[0] = "Content-Type";
		all[1] = JSON;
		System.arraycopy(headers, 0, all, 2, headers.length);
		return request("POST", path, json, expected, all);
	}

	private static String favorite(int item, int position) {
		return "{\"deviceId\":\"dev-h12s\",\"locationId\":1,\"registerId\":91201,\"userId\":\"h12user\",\"itemId\":" + item
				+ ",\"position\":" + position + "}";
	}

	private static int count(String query) throws Exception {
		try (Connection c = ITSupport.db(); ResultSet rs = c.createStatement().executeQuery(query)) {
			rs.next();
			return rs.getInt(1);
		}
	}

	@Test
	public void posSaves() throws Exception {
		assertEquals("[{\"id\":\"dev-h12s\"},{\"id\":\"dev-h12s\"}]",
				post("/api/itemFavorites", "[" + favorite(912011, 1) + "," + favorite(912012, 2) + "]", 201));
		post("/api/itemFavorites", "[" + favorite(912013, 2) + "]", 201);
		assertEquals(2, count("select count(*) from med_item_favorites where DEVICE_ID = 'dev-h12s'"));
		assertEquals(1, count("select count(*) from med_item_favorites where DEVICE_ID = 'dev-h12s' and ITEM_ID = 912013 and POSITION = 2"));
		assertTrue(post("/api/itemFavorites", "[" + favorite(912011, 5) + "]", 400).contains("Item already exist in Favorites"));
		assertTrue(post("/api/itemFavorites", "[{\"deviceId\":\"dev-h12s\"}]", 400).contains("\"code\" : \"4415\" , \"field\" : \"locationId\""));
		assertTrue(post("/api/itemFavorites", "{\"deviceId\":", 400).contains("\"code\" : \"4413\""));
		assertTrue(post("/api/itemFavorites", "\"text\"", 400).contains("\"code\" : \"4423\""));

		assertEquals("{\"id\":\"912021\"}", request("PUT", "/api/products/912021", "{\"imageUrl\":\"img/comb.png\"}", 200, "Content-Type", JSON));
		assertEquals(1, count("select count(*) from med_item_hdr where MIH_ITEM_CODE = 912021 and MIH_IMAGE_PATH = 'img/comb.png'"));
		assertTrue(request("PUT", "/api/products/912029", "{\"imageUrl\":\"x\"}", 400, "Content-Type", JSON).contains("\"code\" : \"4405\""));

		assertTrue(post("/api/registers?product=SQ", "{\"status\":\"Y\"}", 400).contains("\"field\" : \"registerKey\""));
		assertTrue(post("/api/registers", "{\"registerKey\":\"k-h12\",\"status\":\"Y\"}", 400).contains("\"field\" : \"product\""));
		// Register's own SQL names COUNTER_NAME (SQL Server ignores the case of names) and uses isnull(a,b)
		assertTrue(post("/api/registers?product=SQ", "{\"registerKey\":\"k-h12\",\"status\":\"Y\"}", 500).contains(INTERNAL));
		assertTrue(post("/api/sessions?isDemo=true", "{\"registerName\":\"SQ1\",\"userName\":\"h12user\",\"isAutoMode\":true}", 400)
				.contains("\"field\" : \"openingCash\""));
		assertTrue(post("/api/sessionCashTransactions", "{\"sessionId\":1,\"amount\":5}", 400).contains("\"field\" : \"paymentId\""));
		// Sale, Session and cash transactions read their SQL from smart_api_save_qry (SQL Server's, not shipped)
		assertTrue(post("/api/sales", "{\"sessionId\":1,\"registerName\":\"SQ1\"}", 400).contains(INTERNAL));
		noCookies();
		post("/api/sales", "{}", 401);
	}

	@Test
	public void restaurantBillStopsAtItsStoredProcedure() throws Exception {
		String bill = "{\"orderNumber\":91203,\"employeeId\":7,\"date\":\"2026-12-10\",\"items\":[{\"itemIsCombo\":\"No\","
				+ "\"hasModifiers\":\"No\",\"kitchenTicketId\":1,\"itemId\":912011,\"kotsno\":1,\"type\":\"D\"}]}";
		// the lines are written to MED_MOBILEBILL_TEMP, Usp_Billsave (SQL Server) fails, the lines are removed again
		assertTrue(post("/api/kotBills", bill, 500).contains(INTERNAL));
		assertEquals(0, count("select count(*) from MED_MOBILEBILL_TEMP where mmbt_orderref_no = 91203"));
		assertTrue(post("/api/kotBills", "{\"employeeId\":7}", 500).contains(INTERNAL));
		// KitchenTicket's first statement is SQL Server's convert(varchar, date, 23)
		assertTrue(post("/api/kitchenTickets", "{\"sessionId\":1,\"items\":[]}", 500).contains(INTERNAL));
	}

	@Test
	public void ecommerceSalesOrder() throws Exception {
		String order = "{\"onlineReferenceNo\":\"ONL-91203\",\"totalQuantity\":1,\"orderItems\":[{\"itemId\":\"912011\",\"quantity\":%s}]}";
		assertTrue(post("/api/salesOrders", String.format(order, 1), 400, "X-Auth-Token", "no-such-key").contains("Invalid API Key"));
		assertTrue(post("/api/salesOrders", "{\"totalQuantity\":1}", 400, "X-Auth-Token", "key-h12").contains("Sales-Order Detail missing"));
		assertTrue(post("/api/salesOrders", String.format(order, 0), 400, "X-Auth-Token", "key-h12").contains("\"field\" : \"quantity\""));
		// the order XML goes to Sb_Order_Save after SET ARITHABORT ON: SQL Server only
		assertTrue(post("/api/salesOrders", String.format(order, 2), 500, "X-Auth-Token", "key-h12").contains(INTERNAL));
	}

	@Test
	public void customerMasterAndLedger() throws Exception {
		sql("CREATE TABLE IF NOT EXISTS accledgermaster (LEDGER_CODE VARCHAR(20) PRIMARY KEY, LEDGER_NAME VARCHAR(100))",
				"DELETE FROM accledgermaster WHERE LEDGER_CODE = '91209'");
		// LedgerSave without a customer saved before it: the handler's INVALID_REQUEST_DATA
		assertTrue(post("/api/ledgers", "{\"name\":\"H12 Ledger\"}", 400).contains("\"code\" : \"4414\""));
		// the ledger of a customer saved before it is written under the customer's id; a second one is refused
		String ledger = "{\"customerId\":\"91209\",\"name\":\"H12 Ledger\"}";
		assertEquals("{\"id\":\"91209\"}", post("/api/ledgers", ledger, 201));
		assertEquals(1, count("select count(*) from accledgermaster where LEDGER_CODE = '91209' and LEDGER_NAME = 'H12 Ledger'"));
		assertTrue(post("/api/ledgers", ledger, 500).contains("\"code\" : \"4421\""));
		// CustomerMasterSave finds the customer save inactive (its GET_MEDSEQ query is SQL Server's, not shipped): no id
		assertEquals("{\"id\":\"\"}", post("/api/customerMaster", "{\"name\":\"H12\",\"phoneNumber\":\"1\"}", 201));
	}

	@Test
	public void webReporterCustomerAndSalesOrder() throws Exception {
		// the customer list query uses isnull(a,b); the order's save queries (smart_api_save_qry) are not shipped
		assertTrue(get("/api/customers", 500).contains(INTERNAL));
		assertTrue(post("/api/orders", "{\"customerId\":\"C1\",\"products\":[]}", 500).contains(INTERNAL));
	}
}
