package com.rennero.common.fw.comm.communication;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.rennero.raymedi.it.ITSupport;

import java.io.File;
import java.io.FileInputStream;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.ResultSet;
import java.util.zip.ZipInputStream;

import org.apache.commons.httpclient.methods.multipart.FilePart;
import org.apache.commons.httpclient.methods.multipart.Part;
import org.apache.commons.httpclient.methods.multipart.StringPart;
import org.junit.Test;

/**
 * An outlet's pending file goes over HTTP (COMM_TYPE 2) to InboundHttpServer of the running webapp (the HQ),
 * which stores it and logs it in comm_recv_zipfiles; started by FileTransactionUtil's command line and by the method
 * its scheduled trigger names (sendPendingFiles). An unknown outlet is refused.
 */
public class FileTransactionHttpIT {

	@Test
	public void commandLineUploadsThePendingFileToHq() throws Exception {
		String contact = pendingFile("H9C");
		FileTransactionUtil.main(new String[] { "BRANCH_ID=" + contact, "COMPANY_CODE=1" });
		assertReceived(contact);
	}

	@Test
	public void scheduledSendUploadsAllPendingFiles() throws Exception {
		String contact = pendingFile("H9S");
		// sendPendingFiles picks up every pending row, not only this outlet's.
		new FileTransactionUtil().sendPendingFiles();
		assertReceived(contact);
	}

	@Test
	public void unreachableHqKeepsTheFilePendingAndLogsTheFailure() throws Exception {
		String contact = pendingFile("H9D");
		// Nothing listens on port 1, so the upload fails at once.
		ITSupport.sql("UPDATE comm_party_detail SET CPD_URL='http://localhost:1' WHERE CPD_CONTACT_ID='" + contact + "'");
		new FileTransactionUtil().sendFiles("1", contact);
		String state = null;
		// This polls up to 50 times at 200 ms for connection flag 0 with the file still pending.
		for (int i = 0; i < 50 && !"0 P".equals(state); i++) {
			Thread.sleep(200);
			state = FileTransactionFtpTest.query("SELECT CONCAT(CPD_IS_CONN_ALIVE,' ',COT_STATUS) FROM comm_party_detail, comm_outbound_trans"
					+ " WHERE CPD_CONTACT_ID=COT_CONTACT_ID AND CPD_CONTACT_ID='" + contact + "'");
		}
		assertEquals("0 P", state);
		String log = FileTransactionFtpTest.query("SELECT CONCAT(CCL_STATUS,' ',CCL_REMARKS) FROM comm_connection_log WHERE CCL_CONTACT_ID='" + contact + "'");
		// The failure remark includes the URL built from CPD_URL and /inboundHttpServer.view.
		assertTrue(log, log.startsWith("0 Unable to connect to http://localhost:1/inboundHttpServer.view"));
		// Taking the row out of status P keeps later scheduled sends from retrying it.
		ITSupport.sql("UPDATE comm_outbound_trans SET COT_STATUS='D' WHERE COT_CONTACT_ID='" + contact + "'");
	}

	@Test
	public void uploadForAnUnknownOutletIsRefused() throws Exception {
		File file = File.createTempFile("h9out", ".txt");
		// Outlet 0 is not registered; the empty temp file only fills the upload part.
		Part[] parts = { new StringPart("OUTLET_ID", "0"), new FilePart("filename", file) };
		String answer = new CommHttpClient().urlRequest(ITSupport.BASE + "/inboundHttpServer.view?uploadType=OUTBOUND", parts, true);
		assertEquals("Invalid outlet: 0", answer);
	}

	static String pendingFile(String prefix) throws Exception {
		String contact = prefix + (System.currentTimeMillis() % 100000);
		File file = File.createTempFile("h9http", ".txt");
		Files.write(file.toPath(), ("sales of " + contact).getBytes("UTF-8"));
		// H9HQ in the master row is the directory the HQ stores the zip under, checked in
		// assertReceived.
		ITSupport.sql("REPLACE INTO comm_branch_master VALUES ('" + contact + "','1','POS','HTTP outlet','S','H9HQ',null,'A','1')",
				"REPLACE INTO ftp_settings VALUES ('" + contact + "','C1','HTTP outlet',null,'S','1')",
				"REPLACE INTO comm_party_detail (CPD_CONTACT_ID,CPD_COMPANY_CODE,CPGM_PROCESS_GROUP_ID,CTM_TYPE_ID,CPD_URL,CPD_CONTEXT_PATH,CPD_IS_STATIC)"
						+ " VALUES ('" + contact + "','1',0,2,'" + ITSupport.BASE + "','/inboundHttpServer.view','1')",
				"INSERT INTO comm_outbound_trans (COT_CONTACT_ID,COT_COMPANY_CODE,CPGM_PROCESS_GROUP_ID,COT_FILENAME,COT_SUBMITTIME,COT_STATUS,CTM_TRANS_ID,CTM_GROUP_SEND)"
						+ " VALUES ('" + contact + "','1','0','" + file.getAbsolutePath() + "',now(),'P','0','1')");
		return contact;
	}

	static void assertReceived(String contact) throws Exception {
		assertEquals("C", FileTransactionFtpTest.waitForStatus(contact));
		String stored;
		try (Connection c = ITSupport.db();
				ResultSet rs = c.createStatement().executeQuery("SELECT CRZ_FILENAME FROM comm_recv_zipfiles WHERE CRZ_F_NAME LIKE '" + contact + "\\_%'")) {
			assertTrue(rs.next());
			stored = rs.getString(1);
		}
		assertTrue(stored, stored.contains(File.separator + "H9HQ" + File.separator));
		ZipInputStream zip = new ZipInputStream(new FileInputStream(stored));
		assertTrue(zip.getNextEntry().getName().startsWith("h9http"));
		// One read of up to 100 bytes is enough for the short test content.
		byte[] content = new byte[100];
		int n = zip.read(content);
		zip.close();
		assertEquals("sales of " + contact, new String(content, 0, n, "UTF-8"));
	}
}
