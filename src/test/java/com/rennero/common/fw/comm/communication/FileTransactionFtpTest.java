package com.rennero.common.fw.comm.communication;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.rennero.raymedi.it.ITSupport;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.net.BindException;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.ResultSet;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPFile;
import org.junit.Test;

import stub.FtpServerStub;

/** FileTransactionUtil's command line sends an outlet's pending file to the FTP server (COMM_TYPE 1). */
public class FileTransactionFtpTest {

	@Test
	public void commandLinePutsThePendingFilesOnTheFtpServer() throws Exception {
		try {
			// A BindException anywhere in the cause chain means port 21 is already taken; any
			// other failure ends the test.
			FtpServerStub.start(21, Files.createTempDirectory("ftp").toString(), "raymedi", "raymedi");
		} catch (Exception e) {
			Throwable cause = e;
			while (cause != null && !(cause instanceof BindException)) {
				cause = cause.getCause();
			}
			if (cause == null) {
				throw e;
			} // else the FTP server of scripts/stubs.sh is running
		}
		// The contact is "H9F" plus the last five digits of the clock, e.g. H9F12345, so reruns
		// within 100 s may collide.
		String contact = "H9F" + (System.currentTimeMillis() % 100000);
		File file = File.createTempFile("h9ftp", ".txt");
		Files.write(file.toPath(), ("stock of " + contact).getBytes("UTF-8"));
		// REPLACE keeps reruns from failing on the master rows; each run inserts a new pending
		// ('P') outbound row. CTM_TYPE_ID 1 selects FTP.
		ITSupport.sql("REPLACE INTO comm_branch_master VALUES ('" + contact + "','1','POS','FTP outlet','S','',null,'A','1')",
				"REPLACE INTO ftp_settings VALUES ('" + contact + "','C1','FTP outlet',null,'S','1')",
				"REPLACE INTO comm_party_detail (CPD_CONTACT_ID,CPD_COMPANY_CODE,CPGM_PROCESS_GROUP_ID,CTM_TYPE_ID,CPD_URL,CPD_USERNAME,CPD_PASSWORD)"
						+ " VALUES ('" + contact + "','1',0,1,'localhost','raymedi','raymedi')",
				"INSERT INTO comm_outbound_trans (COT_CONTACT_ID,COT_COMPANY_CODE,CPGM_PROCESS_GROUP_ID,COT_FILENAME,COT_SUBMITTIME,COT_STATUS,CTM_TRANS_ID,CTM_GROUP_SEND)"
						+ " VALUES ('" + contact + "','1','0','" + file.getAbsolutePath() + "',now(),'P','0','1')");

		FileTransactionUtil.main(new String[] { "BRANCH_ID=" + contact, "COMPANY_CODE=1" });

		// Sending completes asynchronously, so the test waits for status C.
		assertEquals("C", waitForStatus(contact));
		FTPClient ftp = new FTPClient();
		ftp.connect("localhost");
		assertTrue(ftp.login("raymedi", "raymedi"));
		// Binary mode keeps the zip bytes unaltered.
		ftp.setFileType(FTPClient.BINARY_FILE_TYPE);
		FTPFile[] sent = ftp.listFiles(contact + "_*.gft");
		assertEquals(1, sent.length);
		ByteArrayOutputStream zip = new ByteArrayOutputStream();
		assertTrue(ftp.retrieveFile(sent[0].getName(), zip));
		ftp.logout();
		ftp.disconnect();
		// The .gft file is a zip: the sent file first, then contact_cmnl_file_info.xml.
		ZipInputStream in = new ZipInputStream(new ByteArrayInputStream(zip.toByteArray()));
		ZipEntry entry = in.getNextEntry();
		assertEquals(file.getName(), entry.getName());
		ByteArrayOutputStream content = new ByteArrayOutputStream();
		for (int b; (b = in.read()) >= 0;) {
			content.write(b);
		}
		assertEquals("stock of " + contact, content.toString("UTF-8"));
		assertEquals(contact + "_cmnl_file_info.xml", in.getNextEntry().getName());
	}

	static String waitForStatus(String contact) throws Exception {
		String status = null;
		// This polls up to 100 times at 200 ms, about 20 s, and returns the last status read,
		// which is null if the row is missing.
		for (int i = 0; i < 100 && !"C".equals(status); i++) {
			Thread.sleep(200);
			status = query("SELECT COT_STATUS FROM comm_outbound_trans WHERE COT_CONTACT_ID='" + contact + "'");
		}
		return status;
	}

	static String query(String sql) throws Exception {
		try (Connection c = ITSupport.db(); ResultSet rs = c.createStatement().executeQuery(sql)) {
			// Returns the first column of the first row, or null when there are no rows.
			return rs.next() ? rs.getString(1) : null;
		}
	}
}
