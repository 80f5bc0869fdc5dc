package com.rennero.raymedi.common.nettrade;

import static org.junit.Assert.assertEquals;

import com.rennero.raymedi.it.ITSupport;

import java.io.File;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.ResultSet;

import org.junit.Test;

/** XMLDataInfoGenerator's command line writes the elements of the job's XML file into xml_data_info. */
public class XMLDataInfoGeneratorTest {

	@Test
	public void commandLineWritesTheXmlDataInfoOfTheJob() throws Exception {
		// TRANS_PROCESS_MASTER stores this file's path for the job's transaction type, and the
		// generator reads it from there.
		File xml = File.createTempFile("h9sales", ".xml");
		Files.write(xml.toPath(), "<SALES><BILL><NO>B1</NO><AMOUNT>120.50</AMOUNT></BILL></SALES>".getBytes("UTF-8"));
		// The row left from an earlier run is missing from the expected output, so the run
		// replaces the job's previous rows.
		ITSupport.sql("REPLACE INTO NT_JOB_SCHEDULER VALUES (90601,'H9SALES')", "REPLACE INTO TRANS_PROCESS_MASTER VALUES ('H9SALES','" + xml + "')",
				"INSERT INTO xml_data_info (JOB_ID, XML_TAG_PATH) VALUES (90601, 'left from the last run')");

		XMLDataInfoGenerator.main(new String[] { "90601" });

		StringBuilder rows = new StringBuilder();
		try (Connection c = ITSupport.db();
				ResultSet rs = c.createStatement().executeQuery("SELECT TRANSACTION_TYPE, XML_TAG_PATH, XML_TAG_VALUE FROM xml_data_info WHERE JOB_ID=90601 ORDER BY SNO")) {
			while (rs.next()) {
				rows.append(rs.getString(1)).append(' ').append(rs.getString(2)).append('=').append(rs.getString(3)).append('\n');
			}
		}
		// Leaf elements come first, with their text. Each parent follows its children with an
		// empty value. Every path ends with "/".
		assertEquals("H9SALES SALES/BILL/NO/=B1\nH9SALES SALES/BILL/AMOUNT/=120.50\nH9SALES SALES/BILL/=\nH9SALES SALES/=\n", rows.toString());
	}
}
