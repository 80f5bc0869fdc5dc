package com.rennero.ecommerce.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.rennero.ecommerce.model.NotificationServiceAttributes;
import com.rennero.raymedi.common.util.ConnectionUtil;
import com.rennero.raymedi.it.ITSupport;
import com.rennero.smart.api.metamodel.Search;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;

import org.junit.Test;

import stub.NotificationService;

/** The e-commerce item query (no MySQL branch) and the order notification sent to the service. */
public class EcommerceTest {

	@Test
	public void itemQueryIsBuiltForSqlServerOnly() throws Exception {
		// Opening and closing a connection first makes ConnectionUtil load its settings before
		// findAll and before databaseType is changed below.
		ConnectionUtil.getConnection().close();
		try (Connection c = ITSupport.db()) {
			try {
				// With the configured database type, findAll has no query to build and throws
				// instead of reaching the database.
				AccessDataUtil.findAll(new ArrayList<Search>(), null, 1, 10, "h12nobody", c, false, "v1");
				fail("MySQL has no item query");
			} catch (SQLException e) {
				assertTrue(e.getMessage(), e.getMessage().contains("Oracle (1) and SQL Server (2) only"));
			}
			// databaseType is static. Setting it to 2 makes findAll build the SQL Server query,
			// which then runs against the MariaDB connection.
			ConnectionUtil.databaseType = 2;
			try {
				AccessDataUtil.findAll(new ArrayList<Search>(), null, 1, 10, "h12nobody", c, false, "v1");
				fail("the SQL Server query runs on MariaDB");
			} catch (SQLException e) {
				// QueryMSSQL's query, paged with SQL Server's TOP, reached the database
				assertTrue(e.getMessage(), e.getMessage().contains("near '10 b.itemId, b.itemName, b.itemTimeStamp, 0 as locationId"));
			} finally {
				// Put back to 0 even when the asserts fail, so later tests in the same JVM see the
				// configured type.
				ConnectionUtil.databaseType = 0;
			}
		}
	}

	@Test
	public void orderNotificationReachesTheService() throws Exception {
		NotificationService service = NotificationService.start(0);
		try {
			NotificationServiceAttributes attributes = new NotificationServiceAttributes();
			attributes.setNsUrl("http://localhost:" + service.getPort() + "/notify");
			attributes.setNsToken("ns-token");
			attributes.setCustomerId("C9");
			attributes.setSkewCode("ECOM");
			// The skew code "ECOM" maps to the type "Online", which is sent in the message body
			// below.
			attributes.setType(EcommerceUtil.getType("ECOM"));
			attributes.setNsMsg("Order ONL-1 placed");
			assertTrue(NotificationUtils.send(attributes));
			// The stub records each request as token, a bar, then the JSON body.
			assertEquals("ns-token|{\"customerId\":\"C9\",\"skewCode\":\"ECOM\",\"type\":\"Online\",\"message\":\"Order ONL-1 placed\"}",
					service.received.get(0));
			// Without a token, send reports failure instead of posting.
			attributes.setNsToken(null);
			assertTrue(!NotificationUtils.send(attributes));
		} finally {
			service.stop();
		}
	}
}
