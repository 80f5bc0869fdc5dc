package com.rennero.raymedi.common.sms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.rennero.raymedi.it.ITSupport;

import java.net.BindException;
import java.sql.Connection;
import java.sql.ResultSet;
import java.util.Scanner;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import stub.SmsGateway;

/**
 * The SMS service of the running webapp against the gateway stand-in on localhost:9025 (hq_sms_config):
 * smsServiceManager.do starts the jobs of hq_sms_job_dtl, SMSToServiceProvider sends the queue, MoveSMSToPending
 * releases blocked messages, the gateway's callback stores incoming messages.
 */
public class SmsIT {
	/**
	 * The nanoTime tag makes every row this run inserts unique, so status() and received() match
	 * only this run's messages even when older runs left rows behind.
	 */
	private static final String TAG = "it" + System.nanoTime();
	private static SmsGateway gateway;

	@BeforeClass
	public static void queueAndStart() throws Exception {
		try {
			// Port 9025 is the gateway address the service reads from hq_sms_config; if a listener
			// already holds it, that one receives the messages instead.
			gateway = SmsGateway.start(9025);
		} catch (BindException e) {
			gateway = null; // the one of scripts/stubs.sh runs
		}
		// The four rows cover a valid number, a too-short one, one with a leading 0, and one held
		// as blocked ('B'). The last INSERT links the blocked row to category 0 through its
		// generated ID.
		ITSupport.sql("INSERT INTO sms_out (RECIPIENT, TEXT, STATUS, CREATE_DATE) VALUES ('+919800000001', '" + TAG + " ok', 'P', now())",
				"INSERT INTO sms_out (RECIPIENT, TEXT, STATUS, CREATE_DATE) VALUES ('+91123', '" + TAG + " bad', 'P', now())",
				"INSERT INTO sms_out (RECIPIENT, TEXT, STATUS, CREATE_DATE) VALUES ('09800000009', '" + TAG + " zero', 'P', now())",
				"INSERT INTO sms_out (RECIPIENT, TEXT, STATUS, CREATE_DATE) VALUES ('+919800000002', '" + TAG + " blocked', 'B', now())",
				"INSERT INTO hq_sending_sms_dtl (HSS_PK, HSS_SMS_CATEGORY_FK) SELECT ID, 0 FROM sms_out WHERE TEXT='" + TAG + " blocked'");
		String page = ITSupport.get("/smsServiceManager.do?operation=Start", 200);
		// Both phrases must appear: one confirms the Start request, the other that the service
		// reports itself running.
		assertTrue(page, page.contains("SMS Service has been enabled") && page.contains("SMS Service is available"));
	}

	@AfterClass
	public static void stop() throws Exception {
		String page = ITSupport.get("/smsServiceManager.do?operation=Stop", 200);
		assertTrue(page, page.contains("SMS Service has been disabled") && page.contains("SMS Service is not available"));
		if (gateway != null) {
			gateway.stop();
		}
	}

	/**
	 * Polls once a second for up to 60 seconds until the row reaches a final status, C or E. On
	 * timeout it returns the last status read, so the assertion shows where it stopped. The row
	 * must exist, since rs.next() is not checked.
	 */
	private static String status(String text) throws Exception {
		long end = System.currentTimeMillis() + 60000;
		String s = null;
		while (System.currentTimeMillis() < end) {
			try (Connection c = ITSupport.db();
					ResultSet rs = c.createStatement().executeQuery("SELECT STATUS FROM sms_out WHERE TEXT='" + TAG + " " + text + "'")) {
				rs.next();
				s = rs.getString(1);
			}
			if ("C".equals(s) || "E".equals(s)) {
				return s;
			}
			Thread.sleep(1000);
		}
		return s;
	}

	private static String received() throws Exception {
		// Reads the gateway's whole received log at once: the \A delimiter makes next() return the
		// entire stream. An empty log gives "".
		try (Scanner sc = new Scanner(new java.net.URL("http://localhost:9025/sms/messages").openStream(), "UTF-8")) {
			return sc.useDelimiter("\\A").hasNext() ? sc.next() : "";
		}
	}

	@Test
	public void queuedSmsIsSentAndBadNumberFails() throws Exception {
		assertEquals("C", status("ok"));
		assertEquals("E", status("bad"));
		String got = received();
		// Received lines read 3|HQ|number|text, and the recipient's + is dropped.
		assertTrue(got, got.contains("3|HQ|919800000001|" + TAG + " ok"));
		assertTrue(got, !got.contains(TAG + " bad"));
		assertEquals("C", status("zero"));
		assertTrue(received(), received().contains("3|HQ|919800000009|" + TAG + " zero")); // 0 and the number's own 9 kept
	}

	@Test
	public void blockedSmsIsMovedToPendingAndSent() throws Exception {
		assertEquals("C", status("blocked"));
		assertTrue(received().contains("919800000002|" + TAG + " blocked"));
	}

	@Test
	public void incomingSmsIsStored() throws Exception {
		ITSupport.post("/incomingSMSProcessServlet.view", "msisdn=919800000003&operator=AIRTEL&message=" + TAG + "+in&circle=TN", 200);
		try (Connection c = ITSupport.db();
				ResultSet rs = c.createStatement().executeQuery("SELECT ORIGINATOR, GATEWAY_ID, STATUS FROM sms_in WHERE TEXT='" + TAG + " in'")) {
			assertTrue(rs.next());
			assertEquals("919800000003|AIRTEL|P", rs.getString(1) + "|" + rs.getString(2) + "|" + rs.getString(3));
		}
	}
}
