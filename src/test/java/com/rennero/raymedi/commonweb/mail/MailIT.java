package com.rennero.raymedi.commonweb.mail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.icegreen.greenmail.configuration.GreenMailConfiguration;
import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetup;
import com.rennero.raymedi.it.ITSupport;

import java.util.ArrayList;
import java.util.List;

import javax.mail.internet.MimeMessage;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * E-mail from the running webapp through an SMTP server (GreenMail) on the port project_properties names
 * (localhost:9026): the mail server settings page, and a composed bulk mail that BulkMailJob sends.
 */
public class MailIT {
	private static final String TAG = "h7" + System.nanoTime();
	private static GreenMail smtp;

	@BeforeClass
	public static void startSmtp() throws Exception {
		// as the stand-in, any login (the shipped settings name one; the report mails log in with it)
		smtp = new GreenMail(new ServerSetup(9026, "localhost", ServerSetup.PROTOCOL_SMTP))
				.withConfiguration(GreenMailConfiguration.aConfig().withDisabledAuthentication());
		smtp.start();
		ITSupport.sql("REPLACE INTO rsm_employee_master (REM_EMP_ID, REM_EMP_USERID, REM_EMP_PASSWORD, REM_ROLE_ID, REM_ACTIVE, REM_EMAIL, REM_FULLNAME)"
				+ " VALUES (9701,'h7user',UPPER(MD5('h7pass')),1,'A','" + TAG + "@raymedi.example','H7 User')",
				"CREATE TABLE IF NOT EXISTS H7_DEMO_SALES (ITEM_CODE VARCHAR(20), AMOUNT DECIMAL(10,2))",
				"DELETE FROM H7_DEMO_SALES", "INSERT INTO H7_DEMO_SALES VALUES ('A1',10.50),('B2',3.25)",
				"REPLACE INTO med_report_base (MRB_ID, MRB_NAME, MRB_DESC, MRB_SQL, MRB_WHERE, MRB_GROUP, MRB_ACTION_NAME, RETAIL_OUTLET_ID, MRB_BASEID)"
						+ " VALUES (9701,'H7 sales','Sales for mail','FROM H7_DEMO_SALES','1=1','Main','commonReport.do',5,0)",
				"DELETE FROM med_report_field WHERE MRF_REPORT_ID=9701",
				"INSERT INTO med_report_field (MRF_REPORT_ID, MRF_COLUMN, MRF_TITLE, MRF_TYPE, MRF_POSITION, MRF_SELECTED_FIELD, MRF_FILTER, RETAIL_OUTLET_ID)"
						+ " VALUES (9701,'ITEM_CODE','Item Code','T',1,1,0,5),(9701,'AMOUNT','Amount','N',2,1,0,5)",
				"REPLACE INTO rsm_menu_master (RSM_MENU_ID, RETAIL_OUTLET_ID, RSM_MENU_CAPTION, RSM_MENU_LINK) VALUES (9701,0,'H7 sales','commonReport.do?reportid=9701')",
				"REPLACE INTO rsm_exceptional_menus (REM_MENU_ID, REM_EMP_ID, RETAIL_OUTLET_ID) VALUES (9701,9701,0)");
	}

	@AfterClass
	public static void stopSmtp() {
		smtp.stop();
	}

	/** Waits up to 90 s for n mails with the subject and returns them. */
	private static List<MimeMessage> received(String subject, int n) throws Exception {
		List<MimeMessage> got = new ArrayList<MimeMessage>();
		for (int i = 0; i < 90 && got.size() < n; i++) {
			Thread.sleep(i == 0 ? 0 : 1000);
			got.clear();
			for (MimeMessage m : smtp.getReceivedMessages()) {
				if (subject.equals(m.getSubject())) {
					got.add(m);
				}
			}
		}
		return got;
	}

	private static String message(String page) {
		return page.substring(page.indexOf("<div id=\"mailServerMessage\">"), page.indexOf("</div>")).replaceAll("\\s+", " ");
	}

	@Test
	public void mailServerSettingsAreSavedAndTested() throws Exception {
		String page = ITSupport.post("/mailServerConf.do", "submitButton=Save&mailServerName=localhost&mailPort=9026"
				+ "&fromEmailId=reports@raymedi.example&mailUserName=reports@raymedi.example&mailPassword=&emailStatus=ACTIVE", 200);
		assertTrue(page, message(page).contains("Mail server settings saved."));
		page = ITSupport.get("/mailServerConf.do", 200);
		assertTrue(page, page.contains("name=\"mailPort\" value=\"9026\"") && page.contains("value=\"reports@raymedi.example\""));

		page = ITSupport.post("/mailServerConf.do", "submitButton=TestMail&mailServerName=localhost&mailPort=9026"
				+ "&fromEmailId=reports@raymedi.example&toEmailId=" + TAG + "@raymedi.example", 200);
		assertTrue(page, message(page).contains("Test mail sent."));
		boolean found = false;
		for (MimeMessage m : received("Test Mail", 1)) {
			found |= m.getAllRecipients()[0].toString().equals(TAG + "@raymedi.example");
		}
		assertTrue(found);

		page = ITSupport.post("/mailServerConf.do", "submitButton=TestMail&mailServerName=localhost&mailPort=9"
				+ "&fromEmailId=reports@raymedi.example&toEmailId=x@raymedi.example", 200);
		assertTrue(page, message(page).contains("Test mail failed. Reason: Could not connect to SMTP host: localhost, port: 9"));
	}

	/** Logs in as the program does (FORM login, then the WebReporter shell fills the session); returns the cookie. */
	private static String login() throws Exception {
		ITSupport.get("/menuServlet.view", 200);
		String cookie = ITSupport.setCookie;
		ITSupport.request("POST", "/j_security_check", "j_username=localhost:h7user&j_password=h7pass", 302,
				"Content-Type", "application/x-www-form-urlencoded", "Cookie", cookie);
		cookie = ITSupport.setCookie != null ? ITSupport.setCookie : cookie;
		ITSupport.request("GET", "/menuServlet.view", null, 200, "Cookie", cookie); // the shell puts LOGIN_ID in the session
		return ITSupport.setCookie != null ? ITSupport.setCookie : cookie; // a new session id after the login
	}

	private static String post(String cookie, String path, String form) throws Exception {
		return ITSupport.request("POST", path, form, 200, "Content-Type", "application/x-www-form-urlencoded", "Cookie", cookie);
	}

	@Test
	public void composedMailIsSentByTheBulkMailJob() throws Exception {
		String cookie = login();
		String page = ITSupport.request("GET", "/composemail.do", null, 200, "Cookie", cookie);
		assertTrue(page, page.contains("name=\"fromid\" value=\"reports@raymedi.example\"")); // the login of the settings
		String form = "";
		String[] fields = { "sendhidden", "send", "saveasflag", "N", "mailid", "", "fromid", "reports@raymedi.example", "toid",
				"a." + TAG + "@raymedi.example,b." + TAG + "@raymedi.example", "subject", TAG, "content", "<p>Hello</p>",
				"checksave", "", "importfilepath", "", "scheduletime", "", "attachments[1]\"; filename=\"a.txt", "A",
				"attachments[2]\"; filename=\"b.txt", "B" };
		for (int i = 0; i < fields.length; i += 2) {
			form += "--h7\r\nContent-Disposition: form-data; name=\"" + fields[i] + "\"\r\n\r\n" + fields[i + 1] + "\r\n";
		}
		page = ITSupport.request("POST", "/composemail.do", form + "--h7--\r\n", 200,
				"Content-Type", "multipart/form-data; boundary=h7", "Cookie", cookie);
		assertTrue(page, page.contains("Process completed successfully..."));

		List<MimeMessage> mails = received(TAG, 2);
		assertEquals(2, mails.size());
		for (MimeMessage m : mails) {
			javax.mail.Multipart parts = (javax.mail.Multipart) m.getContent();
			assertEquals("reports@raymedi.example a.txt b.txt", m.getFrom()[0] + " " + parts.getBodyPart(1).getFileName()
					+ " " + parts.getBodyPart(2).getFileName());
		}
		String mailId;
		try (java.sql.Connection c = ITSupport.db(); java.sql.ResultSet rs = c.createStatement().executeQuery(
				"SELECT BMH_MAIL_ID FROM bulk_mail_hdr WHERE BMH_SUBJECT='" + TAG + "'")) {
			assertTrue(rs.next());
			mailId = rs.getString(1);
		}
		String sent = "<td>a." + TAG + "@raymedi.example</td><td>Sent</td><td>To address</td>";
		for (int i = 0; i < 10 && !(page = ITSupport.get("/recipientsdetails.do?mailid=" + mailId, 200)).contains(sent); i++) {
			Thread.sleep(1000); // the recipient is marked right after its mail went out
		}
		assertTrue(page, page.contains(sent));
		// a stored mail shows its scheduled time as text
		page = ITSupport.request("GET", "/composemail.do?mailid=" + mailId, null, 200, "Cookie", cookie);
		assertTrue(page, page.contains("createTextNode('Scheduled Time : '+schetime.value)") && !page.contains("innerHTML = '<b>Scheduled Time"));
	}

	@Test
	public void reportIsMailedWithItsExportAndAudited() throws Exception {
		String cookie = login();
		ITSupport.request("GET", "/commonReport.do?reportid=9701", null, 200, "Cookie", cookie);
		String json = ITSupport.request("GET", "/ReportExporter.view?type=pdf&createFile=true&contentTypeRequired=true", null, 200, "Cookie", cookie);
		assertTrue(json, json.contains("\"status\":\"success\",\"fileName\":\"H7_sales\""));
		String page = post(cookie, "/emailReport.do", "submitButton=send&reportId=9701&reportName=H7+sales&exportType=pdf"
				+ "&fromEmailId=reports@raymedi.example&toEmailId=r." + TAG + "@raymedi.example&subject=R" + TAG + "&message=Attached");
		assertTrue(page, !page.contains("Problem in mail sending") && page.contains(">Attached</textarea>"));

		List<MimeMessage> mails = received("R" + TAG, 1);
		assertEquals(1, mails.size());
		javax.mail.Multipart parts = (javax.mail.Multipart) mails.get(0).getContent();
		assertEquals("H7_sales.pdf", parts.getBodyPart(1).getFileName());
		try (java.sql.Connection c = ITSupport.db(); java.sql.ResultSet rs = c.createStatement().executeQuery(
				"SELECT EMAIL_SENT_BY, EMAIL_REPORT_NAME, EMAIL_STATUS FROM send_report_audit_dtl WHERE EMAIL_TO='r." + TAG + "@raymedi.example'")) {
			assertTrue(rs.next());
			assertEquals("h7user|H7_sales.pdf|Sent Successfully", rs.getString(1) + "|" + rs.getString(2) + "|" + rs.getString(3));
		}
	}

	@Test
	public void scheduledReportIsMailedWhenDue() throws Exception {
		// every minute (DAILY, repeat 1) to employee 9701; the SMS job manager starts ScheduledEMailProcess (hq_sms_job_dtl)
		ITSupport.sql("REPLACE INTO med_report_schedule (MRS_REPORT_ID, MRS_MAIL_TYPE, MRS_MAIL_LIST, MRS_EXPORT_TYPE, MRS_PERFORM, MRS_FROM_DATE,"
				+ " MRS_NEXT_DATE, MRS_FROM_TIME, MRS_TYPE, MRS_LOGIN_ID, MRS_REPEAT) VALUES (9701,'U','9701','pdf','1',now() - interval 1 day, now(), '0 0', 'DAILY', 'h7user', 1)");
		try {
			ITSupport.get("/smsServiceManager.do?operation=Refresh", 200);
			List<MimeMessage> mails = received("Scheduled report [H7 sales]", 1);
			assertEquals(1, mails.size());
			assertEquals(TAG + "@raymedi.example", mails.get(0).getAllRecipients()[0].toString());
			assertEquals("H7_sales.pdf", ((javax.mail.Multipart) mails.get(0).getContent()).getBodyPart(1).getFileName());
		} finally {
			ITSupport.get("/smsServiceManager.do?operation=Stop", 200);
			ITSupport.sql("DELETE FROM med_report_schedule WHERE MRS_REPORT_ID=9701");
		}
	}
}
