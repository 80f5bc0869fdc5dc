package com.rennero.common.fw.ws.servlet;

import static org.junit.Assert.assertEquals;

import com.rennero.raymedi.it.ITSupport;

import java.util.HashMap;

import org.junit.Test;

/**
 * The COMM_WEBSERVICE methods that WebServicesIT calls: a query method (type 1) and a class method whose
 * class is no CommonWSInterface (type 2). Runs before the webapp starts, which loads them at its start.
 */
public class CommWSMethodLoadServletTest {

	@Test
	public void loadsTheWebServiceMethods() throws Exception {
		ITSupport.sql("REPLACE INTO comm_webservice (CW_WSMETHOD_NAME, CW_WSMETHOD_DESC, CW_CALLING_TYPE, CW_SQL_QUERY, CW_CLASS_NAME, CW_METHOD_NAME)"
				+ " VALUES ('h10AlertStatus', 'alert configurations by id prefix', '1',"
				+ " 'select CONFIG_ID, STATUS from alert_configs where CONFIG_ID like ''$prefix%'' order by CONFIG_ID', null, null),"
				+ " ('h10NotAService', 'a class that is no CommonWSInterface', '2', null, 'java.lang.StringBuilder', 'toString')");
		// Fills the static wsmethodInfo, keyed by method name.
		CommWSMethodLoadServlet.getWSMethodInfo();
		HashMap<String, String> query = CommWSMethodLoadServlet.wsmethodInfo.get("h10AlertStatus");
		assertEquals("1", query.get("CALLING_TYPE"));
		assertEquals("select CONFIG_ID, STATUS from alert_configs where CONFIG_ID like '$prefix%' order by CONFIG_ID", query.get("SQL_QUERY"));
		assertEquals("java.lang.StringBuilder", CommWSMethodLoadServlet.wsmethodInfo.get("h10NotAService").get("CLASS_NAME"));
	}
}
