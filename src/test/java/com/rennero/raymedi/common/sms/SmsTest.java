package com.rennero.raymedi.common.sms;

import static org.junit.Assert.assertEquals;

import com.rennero.raymedi.common.api.sms.impl.SMSManager;
import com.rennero.raymedi.common.util.MoveSMSToPending;
import com.rennero.raymedi.it.ITSupport;

import java.sql.Connection;
import java.sql.ResultSet;
import java.util.Calendar;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/** SMSManager (the SMS API) queues messages in sms_out; MoveSMSToPending releases blocked ones. */
public class SmsTest {
	/**
	 * The "ut" prefix keeps these rows apart from SmsIT's; clean() deletes everything that starts
	 * with this tag.
	 */
	private static final String TAG = "ut" + System.nanoTime();
	/**
	 * Read once when the class loads. (HOUR + 1) % 24 wraps 23 to 0, so category 9802's window
	 * always ends in an hour other than the current one.
	 */
	private static final int HOUR = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);

	@BeforeClass
	public static void categories() throws Exception {
		// 9801: blocked all day; 9802: blocking ends in another hour; 9803: blocking ends "not applicable" (50)
		ITSupport.sql("REPLACE INTO hq_sms_category_mast (HSC_CATEGORY_PK, HSC_DESC, HSC_STATUS) VALUES (9801, 'test', 'ACTIVE')",
				"REPLACE INTO hq_sms_blocking_dtl VALUES (9801, 0, 23), (9802, 0, " + (HOUR + 1) % 24 + "), (9803, 0, 50)",
				"UPDATE hq_sms_config SET HSC_VALUE='TRUE' WHERE HSC_PROP='SMS_SERVICE_ENABLED'"); // blocking applies when the service is on
	}

	@AfterClass
	public static void clean() throws Exception {
		// Detail rows are deleted first, because their subquery finds them through the sms_out IDs
		// deleted next.
		ITSupport.sql("DELETE FROM hq_sending_sms_dtl WHERE HSS_PK IN (SELECT ID FROM sms_out WHERE TEXT LIKE '" + TAG + "%')",
				"DELETE FROM sms_out WHERE TEXT LIKE '" + TAG + "%'",
				"UPDATE hq_sms_config SET HSC_VALUE='FALSE' WHERE HSC_PROP='SMS_SERVICE_ENABLED'");
	}

	private static String row(String text) throws Exception {
		try (Connection c = ITSupport.db(); ResultSet rs = c.createStatement().executeQuery(
				"SELECT RECIPIENT, STATUS, HSS_SMS_CATEGORY_FK FROM sms_out LEFT JOIN hq_sending_sms_dtl ON HSS_PK=ID WHERE TEXT='" + TAG + text + "'")) {
			return rs.next() ? rs.getString(1) + "|" + rs.getString(2) + "|" + rs.getString(3) : null;
		}
	}

	@Test
	public void managerQueuesMessage() throws Exception {
		// The recipient is stored as +91 followed by 10 digits: 09800000004 and 9800000004 both
		// become +919800000004. Category 9801 is blocked all day, so its message is queued as B,
		// not P.
		new SMSManager().sendSMS(5, "09800000004", TAG + "a", 0, "1", 1);
		assertEquals("+919800000004|P|5", row("a"));
		new SMSManager().sendSMS(9801, "9800000004", TAG + "b", 0, "1", 1);
		assertEquals("+919800000004|B|9801", row("b"));
		new SMSManager().sendSMS(5, "9123456789", TAG + "g", 0, "1", 1); // a mobile number that starts with 91
		assertEquals("+919123456789|P|5", row("g"));
	}

	@Test
	public void emptyNumberIsRejected() throws Exception {
		new SMSManager().sendSMS(5, "", TAG + "c", 0, "1", 0); // number required: refused, not queued
		assertEquals(null, row("c"));
		new SMSManager().sendSMS(5, null, TAG + "d", 0, "1", 1); // number optional: queued as failed
		// With no number given, the recipient keeps only the +91 prefix.
		assertEquals("+91|E|5", row("d"));
	}

	@Test
	public void blockedMessagesMoveToPendingWhenTheirWindowEnds() throws Exception {
		new SMSManager().sendSMS(9802, "9800000005", TAG + "e", 0, "1", 1);
		// The status is forced to B so the test checks only the move, whatever status sendSMS
		// chose at this hour.
		ITSupport.sql("UPDATE sms_out SET STATUS='B' WHERE TEXT='" + TAG + "e'");
		new SMSManager().sendSMS(9803, "9800000005", TAG + "f", 0, "1", 1);
		ITSupport.sql("UPDATE sms_out SET STATUS='B' WHERE TEXT='" + TAG + "f'");
		// 9802's window is still open, so e stays B. 9803's end hour of 50 does not hold it, so f
		// moves to P.
		MoveSMSToPending.actionMoveSMSToPending();
		assertEquals("+919800000005|B|9802", row("e"));
		assertEquals("+919800000005|P|9803", row("f"));
	}
}
