package com.rennero.raymedi.commonweb;

import static com.rennero.raymedi.it.ITSupport.call;
import static com.rennero.raymedi.it.ITSupport.db;
import static com.rennero.raymedi.it.ITSupport.get;
import static com.rennero.raymedi.it.ITSupport.sql;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.sql.Connection;
import java.sql.ResultSet;

import org.junit.Test;

/** Print profiles (importPrintProfile.do) and the print XML (fetchPrintXML.view). */
public class PrintDataIT {

	/**
	 * Returns null when no upload row has this file name, which is how the delete is verified.
	 */
	private static String seqOf(String file) throws Exception {
		try (Connection c = db(); ResultSet rs = c.createStatement().executeQuery(
				"select mpu_seqno from med_print_upload where mpu_filename='" + file + "'")) {
			return rs.next() ? rs.getString(1) : null;
		}
	}

	@Test
	public void importDownloadDeletePrintProfile() throws Exception {
		// nanoTime keeps the file name unique, so seqOf finds only this run's upload.
		String file = "profile" + System.nanoTime() + ".xml";
		String profile = "<printprofile><field name=\"BILL_NO\" x=\"10\" y=\"10\"/></printprofile>";
		// Hand-built multipart body: CRLF line ends are required, and --XyZ and --XyZ-- must match
		// the boundary in the content type.
		String body = "--XyZ\r\nContent-Disposition: form-data; name=\"profilexml\"; filename=\"" + file
				+ "\"\r\nContent-Type: text/xml\r\n\r\n" + profile + "\r\n--XyZ--\r\n";
		String page = call("/importPrintProfile.do", body, "multipart/form-data; boundary=XyZ", 200);
		String seq = seqOf(file);
		assertTrue(page, page.contains("Successfully uploaded") && page.contains("<td>" + seq + "</td><td>" + file + "</td>"));
		// oprvalue=1 returns the stored profile exactly as uploaded; oprvalue=2 deletes it.
		assertEquals(profile, get("/importPrintProfile.do?oprvalue=1&rowvalue=" + seq, 200));
		assertTrue(get("/importPrintProfile.do?oprvalue=2&rowvalue=" + seq, 200).contains("Successfully Deleted"));
		assertEquals(null, seqOf(file));
	}

	@Test
	public void fetchPrintXml() throws Exception {
		// Doubled quotes are SQL escapes inside the stored query. $(bill_no) is filled from the
		// request parameter listed in AJAX_PARAM.
		sql("REPLACE INTO ajax_view_defn(AJAX_ID,AJAX_QUERY,AJAX_PARAM) VALUES ('it18_print_bill',"
				+ "'SELECT ''$(bill_no)'' AS BILL_NO, 118.5 AS TOTAL, ''Soap & Co'' AS ITEM, AJAX_PARAM AS PARAM FROM ajax_view_defn"
				+ " WHERE AJAX_ID = ''it18_print_bill''','bill_no')");
		// a table column's alias names its element
		assertEquals("<print_data><it18_print_bill><BILL_NO>B-42</BILL_NO><TOTAL>118.5</TOTAL><ITEM>Soap &amp; Co</ITEM>"
				+ "<PARAM>bill_no</PARAM></it18_print_bill></print_data>", get("/fetchPrintXML.view?ajax_id=it18_print_bill&bill_no=B-42", 200));
		// a text file under the application's home, none outside it
		assertTrue(get("/fetchPrintXML.view?file=sqlscript/gears_db.xml", 200).contains("<database name=\"gears_db\">"));
		// A path climbing out of the application's home must return no content; trim allows
		// surrounding whitespace.
		assertEquals("", get("/fetchPrintXML.view?file=../../../../../../etc/hostname", 200).trim());
	}
}
