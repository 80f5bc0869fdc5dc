package com.rennero.smart.api;

import static com.rennero.raymedi.it.ITSupport.get;
import static com.rennero.raymedi.it.ITSupport.request;
import static com.rennero.raymedi.it.ITSupport.sql;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.rennero.raymedi.tomcat.auth.LoginIT;

import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.CookiePolicy;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/** The smart.api route filter and servlet, and the read handlers, on data made here (ids 9120xx). */
public class SmartApiReadIT {

	/**
	 * Register 91201 is the counter_name row made in data(). limit=1 keeps one product, and the
	 * price 20.5 is written with two decimals.
	 */
	private static final String PRODUCTS = "?registerId=91201&fields=id,name,price&limit=1";

	@BeforeClass
	public static void data() throws Exception {
		// Items 912011 to 912013 have stock 10, 3 and 0. Only order 91201 belongs to h12user, so
		// listing one order shows the list is limited to the key's user. Favorites are deleted and
		// inserted again because reruns must start from exactly three.
		sql("REPLACE INTO rsm_employee_master (REM_EMP_ID, REM_EMP_USERID, REM_EMP_PASSWORD, REM_ACTIVE)"
				+ " VALUES (91201, 'h12user', '" + LoginIT.SECRET_MD5 + "', 'A')",
				"REPLACE INTO rsm_employee_dtl (userID, api_key, skew_code) VALUES (91201, 'key-h12', 'ECOM')",
				"REPLACE INTO counter_name (TSID, CN_CTR_CODE, CN_LOCATION_CODE, CN_CATEGORY_MAPPED) VALUES (91201, 'R91201', 0, 0)",
				"DELETE FROM view_products WHERE ITEM_CODE BETWEEN 912011 AND 912013",
				"INSERT INTO view_products (ITEM_CODE, ITEM_NAME, BAL_STOCK, MRP, LOCATION_CODE) VALUES"
						+ " (912011, 'H12 Soap', 10, 20.5, 0), (912012, 'H12 Shampoo', 3, 99, 0), (912013, 'H12 Brush', 0, 15, 0)",
				"REPLACE INTO view_product_details (ROW_ID, ITEM_CODE, BAL_STOCK, MRP, BATCH_NO) VALUES (9120111, 912011, 10, 20.5, 'B1')",
				"REPLACE INTO view_product_eancode (AUTO_ID, ITEM_CODE, EANCODE, RATE) VALUES (9120111, 912011, '890000000001', 20.5)",
				"DELETE FROM med_item_favorites WHERE DEVICE_ID = 'dev-h12r'",
				"INSERT INTO med_item_favorites (DEVICE_ID, LOCATION_ID, REGISTER_ID, USER_ID, ITEM_ID, POSITION) VALUES"
						+ " ('dev-h12r', 1, 91201, 'h12user', 912011, 1), ('dev-h12r', 1, 91201, 'h12user', 912012, 2),"
						+ " ('dev-h12r', 1, 91201, 'h12user', 912013, 3)",
				"REPLACE INTO vuSalesOrderList (ORDER_ID, ONLINE_REFERENCE_NO, USER_ID, TOTAL_AMOUNT, CUSTOMER_NAME) VALUES"
						+ " (91201, 'ONL-91201', 'h12user', 41, 'Asha'), (91202, 'ONL-91202', 'someone', 20, 'Ravi')");
	}

	/**
	 * Each test logs in and opens the menu page before calling the API. Without these cookies the
	 * API answers 401.
	 */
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

	@Test
	public void routesVersionedAndUnversionedPathsToTheResource() throws Exception {
		// the filter's cases 1, 2, 4, 5, 6, 7 (prefix before the resource) and 9 (resource/id)
		for (String path : new String[] { "/api/products", "/api/v1/products", "/api/v1/api/products", "/api/api/api/products",
				"/api/api/products", "/api/sellquick/sales/products" }) {
			// Every prefix form must reach the same resource and give the same first product.
			assertTrue(path, get(path + PRODUCTS, 200).startsWith("{\"products\":[{\"id\":912011,\"name\":\"H12 Soap\",\"price\":20.50,"));
		}
		// The favorite's id is generated, so it is looked up first.
		assertTrue(get("/api/sellquick/itemFavorites/" + favoriteId() + "?fields=itemId", 200).equals("{\"itemFavorite\":{\"itemId\":912011}}"));
		// An id on a list path still answers 200, with a message in the body.
		assertTrue(get("/api/api/products/912011", 200).contains("id is not required"));
		// case 3 (version after the resource) and 8 (id before a sub-resource) name no resource: 404
		get("/api/products/v1", 404);
		get("/api/products/912011/skuDetails", 404);
		get("/api/unknown", 404);
		// DELETE has no route, so it answers 404 like an unknown resource.
		request("DELETE", "/api/products/912011", null, 404);
		noCookies();
		get("/api/products" + PRODUCTS, 401);
	}

	private static String favoriteId() throws Exception {
		// ';' joins search conditions. If the page does not match, replaceAll returns it
		// unchanged, and the next request fails.
		String page = get("/api/itemFavorites?search=deviceId==dev-h12r;position==1&fields=id", 200);
		return page.replaceAll("^\\{\"itemFavorites\":\\[\\{\"id\":(\\d+)}.*$", "$1");
	}

	@Test
	public void productReadWithItsChildSegments() throws Exception {
		// %25 is an encoded '%', giving name=like=H12%. In descending name order the three items
		// are Soap, Shampoo, Brush. limit=2 gives two of 3 records, on 2 pages.
		String page = get("/api/products?registerId=91201&fields=id,name,stock&search=name=like=H12%25&orderBy=name%20desc&limit=2", 200);
		// Shampoo has no detail or barcode rows, so its child arrays are empty, not missing.
		assertEquals("{\"products\":[{\"id\":912011,\"name\":\"H12 Soap\",\"stock\":10.000,\"skuDetails\":[{\"itemId\":912011,\"id\":9120111,"
				+ "\"stockQuantity\":10.000,\"price\":20.50,\"mrp\":null,\"skuNo\":\"B1\",\"barCode\":null,\"supplierId\":-1,\"supplierName\":\"NA\","
				+ "\"cost\":null,\"minSellingPrice\":null}],\"eanCodeDetails\":[{\"itemId\":912011,\"id\":9120111,\"barcode\":\"890000000001\","
				+ "\"price\":20.50}]},{\"id\":912012,\"name\":\"H12 Shampoo\",\"stock\":3.000,\"skuDetails\":[],\"eanCodeDetails\":[]}],"
				+ "\"count\":2,\"total_records\":3,\"current_page\":1,\"per_page\":2,\"total_pages\":2}", page);
		// The body carries the error, while the status stays 200.
		assertTrue(get("/api/products?fields=id", 200).contains("registerId is required"));
		// without fields the query is SQL Server's (isnull(a,b), cast as int); so is CategoryRead's
		assertTrue(get("/api/products?registerId=91201", 500).contains("\"code\" : \"4500\""));
		assertTrue(get("/api/categories?registerId=91201", 500).contains("\"code\" : \"4500\""));
	}

	@Test
	public void defaultReadSearchesOrdersAndPages() throws Exception {
		String base = "/api/itemFavorites?fields=itemId,position&search=deviceId==dev-h12r";
		// Descending positions are 3, 2, 1. With one per page, page 2 holds position 2, out of 3
		// pages.
		assertEquals("{\"itemFavorites\":[{\"itemId\":912012,\"position\":2}],\"count\":1,\"total_records\":3,\"current_page\":2,"
				+ "\"per_page\":1,\"total_pages\":3}", get(base + "&orderBy=position%20desc&limit=1&page=2", 200));
		// Without limit, a page holds 50.
		assertEquals("{\"itemFavorites\":[{\"itemId\":912012,\"position\":2},{\"itemId\":912013,\"position\":3}],\"count\":2,"
				+ "\"total_records\":2,\"current_page\":1,\"per_page\":50,\"total_pages\":1}", get(base + ";position=gt=1", 200));
		// No match still answers 200, with code 4410 in the body.
		assertTrue(get(base + ";position=gt=9", 200).contains("\"code\" : \"4410\""));
		// An unknown search field and a non-numeric value for a number field both give 4420.
		assertTrue(get(base + ";colour==red", 400).contains("\"code\" : \"4420\""));
		assertTrue(get(base + ";position=gt=high", 400).contains("\"code\" : \"4420\""));
		// An unknown orderBy column and an unknown field in fields each give their own code.
		assertTrue(get(base + "&orderBy=colour", 400).contains("\"code\" : \"4412\""));
		assertTrue(get("/api/itemFavorites?fields=colour", 400).contains("\"code\" : \"4401\""));
	}

	@Test
	public void ecommerceReadsNeedAnApiKey() throws Exception {
		// The key is the api_key of h12user in rsm_employee_dtl.
		String orders = request("GET", "/api/salesOrders", null, 200, "X-Auth-Token", "key-h12");
		assertTrue(orders, orders.startsWith("{\"salesOrders\":[{\"id\":91201,\"onlineReferenceNo\":\"ONL-91201\",")
				&& orders.contains("\"customerName\":\"Asha\"") && orders.endsWith("\"count\":1,\"total_records\":1,"
				+ "\"current_page\":1,\"per_page\":50,\"total_pages\":1}"));
		// An unknown key is refused with 403 on both e-commerce resources.
		request("GET", "/api/salesOrders", null, 403, "X-Auth-Token", "no-such-key");
		request("GET", "/api/items", null, 403, "X-Auth-Token", "no-such-key");
		// Items' queries come from QueryGenFactory, which has Oracle and SQL Server branches only
		assertTrue(request("GET", "/api/v2/items", null, 500, "X-Auth-Token", "key-h12").contains("\"code\" : \"4500\""));
	}
}
