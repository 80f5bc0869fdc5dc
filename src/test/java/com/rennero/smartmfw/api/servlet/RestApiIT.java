package com.rennero.smartmfw.api.servlet;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.rennero.raymedi.it.ITSupport;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;

/**
 * RestAPIServlet (/restapi/*) on the API "h10orders" that APIDefaultsTest defines before the webapp starts:
 * reads (list with search and paging, one record), creates and updates (order with its lines) and the error
 * answers of APIErrorCodes on these paths.
 */
public class RestApiIT {

	/**
	 * Every answer on these paths is 200; errors come only as a code in the body.
	 */
	private static final String URL = "/restapi/h10orders";

	/**
	 * Expects status 200 even for error answers; the callers check the body.
	 */
	private static String send(String method, String path, String json) throws Exception {
		return ITSupport.request(method, path, json, 200, "Content-Type", "application/json");
	}

	/**
	 * Creates an order with two lines. Fails unless the answer holds the success id, which it
	 * returns.
	 */
	private static String create(String orderNo, String customer) throws Exception {
		String answer = send("POST", URL, "{\"h10order\":{\"orderNo\":\"" + orderNo + "\",\"customer\":\"" + customer
				+ "\",\"orderDate\":\"2026-12-10 10:30:00\",\"lines\":[{\"item\":\"pen\",\"qty\":2},{\"item\":\"ink\",\"qty\":3}]}}");
		Matcher m = Pattern.compile("\"status\":\"success\",\"id\":\"(\\d+)\"").matcher(answer);
		assertTrue(answer, m.find());
		return m.group(1);
	}

	@Test
	public void createsAndReadsAnOrderWithItsLines() throws Exception {
		// orderNo must match SO[0-9]+ and must not repeat. % 100000000 keeps 8 digits at most: 10
		// characters in a VARCHAR(20).
		String no = "SO" + System.currentTimeMillis() % 100000000;
		String id = create(no, "Acme " + no);
		String one = ITSupport.get(URL + "/" + id, 200);
		assertTrue(one, one.startsWith("{\"h10order\":{\"id\":" + id + ",\"orderNo\":\"" + no + "\",\"customer\":\"Acme " + no
				+ "\",\"orderDate\":\"2026-12-10 10:30:00\",\"status\":\"Open\",\"lines\":[{\"item\":\"pen\",\"qty\":2},{\"item\":\"ink\",\"qty\":3}]}"));
		// the same order through an API whose segment ids have a gap (1, 3)
		String gap = ITSupport.get("/restapi/h10notes/" + id, 200);
		assertTrue(gap, gap.startsWith("{\"h10note\":{\"id\":" + id + ",\"customer\":\"Acme " + no + "\",\"lines\":[{\"item\":\"pen\"},{\"item\":\"ink\"}]}"));
		// The second order's number sorts after the first. In descending order with one per page,
		// page 2 holds the first order. The id comes back even though only orderNo is asked for.
		create(no + "1", "Acme " + no);
		String list = ITSupport.get(URL + "?q=customer~~" + no + ",status==Open&order=orderNo%20desc&limit=1&page=2&fields=orderNo", 200);
		assertTrue(list, list.equals("{\"h10orders\":[{\"orderNo\":\"" + no + "\",\"id\":" + id + "}]}"));
	}

	@Test
	public void updatesAnOrderAndReplacesItsLines() throws Exception {
		// The offsets +7 and +13 keep the three tests' order numbers apart when they fall in the
		// same millisecond.
		String no = "SO" + (System.currentTimeMillis() % 100000000 + 7);
		String id = create(no, "Beta");
		String answer = send("PUT", URL + "/" + id, "{\"h10order\":{\"id\":" + id + ",\"orderNo\":\"" + no
				+ "\",\"customer\":\"Gamma\",\"status\":\"Closed\",\"lines\":[{\"item\":\"pad\",\"qty\":9}]}}");
		assertTrue(answer, answer.contains("\"status\":\"success\",\"id\":\"" + id + "\""));
		String one = ITSupport.get(URL + "/" + id, 200);
		// The update leaves orderDate out, so it reads back null. The one new line replaces both
		// old ones.
		assertTrue(one, one.contains("\"customer\":\"Gamma\",\"orderDate\":null,\"status\":\"Closed\",\"lines\":[{\"item\":\"pad\",\"qty\":9}]"));
	}

	@Test
	public void answersTheErrorCodesOfReadAndSave() throws Exception {
		// An unknown API gives 4404; a non-numeric id gives 4405; an id with no record gives 4410.
		assertTrue(ITSupport.get("/restapi/nosuchapi", 200).contains("\"code\" : \"4404\""));
		assertTrue(ITSupport.get(URL + "/abc", 200).contains("\"code\" : \"4405\""));
		assertTrue(ITSupport.get(URL + "/999999999", 200).contains("\"code\" : \"4410\""));
		assertTrue(ITSupport.get(URL + "?q=nofield==1", 200).contains("\"code\" : \"4420\""));
		// Updating an id that does not exist gives 4405, like a non-numeric id on a read.
		assertTrue(send("PUT", URL + "/999999999", "{}").contains("\"code\" : \"4405\""));
		String no = "SO" + (System.currentTimeMillis() % 100000000 + 13);
		create(no, "Delta");
		// A repeated orderNo gives 4416. A number not matching SO[0-9]+ gives 4417. A missing or
		// empty customer gives 4415.
		assertTrue(send("POST", URL, "{\"h10order\":{\"orderNo\":\"" + no + "\",\"customer\":\"Dup\"}}").contains("\"code\" : \"4416\""));
		assertTrue(send("POST", URL, "{\"h10order\":{\"orderNo\":\"XX1\",\"customer\":\"Bad\"}}").contains("\"code\" : \"4417\""));
		assertTrue(send("POST", URL, "{\"h10order\":{\"orderNo\":\"SO1\"}}").contains("\"code\" : \"4415\""));
		assertTrue(send("POST", URL, "{\"h10order\":{\"orderNo\":\"SO1\",\"customer\":\"\"}}").contains("\"code\" : \"4415\""));
		// the next error of that code carries no description of the one before
		assertFalse(send("POST", URL, "{\"h10order\":{\"orderNo\":\"SO1\"}}").contains("\"desc\""));
		// A qty of 0 is below the attribute's minimum of 1.
		assertTrue(send("POST", URL, "{\"h10order\":{\"orderNo\":\"SO2\",\"customer\":\"Q\",\"lines\":[{\"item\":\"x\",\"qty\":0}]}}")
				.contains("\"code\" : \"4419\""));
		// A root other than "h10order" gives 4411.
		assertTrue(send("POST", URL, "{\"other\":{}}").contains("\"code\" : \"4411\""));
	}
}
