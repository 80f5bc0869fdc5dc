package com.rennero.common.fw.io.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.rennero.common.fw.comm.util.CmnlUtil;
import com.rennero.common.fw.comm.util.FileProcessUpdater;
import com.rennero.raymedi.common.util.SetupConfig;
import com.rennero.raymedi.it.ITSupport;

import java.io.File;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.zip.ZipFile;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * On files made here: the archive XML of configured tables and its loading (CommArchiveXmlGenerator,
 * CommArchiveXmlProcessor), file groups (CommFileGroupGenerator) and the inbound processing of received files
 * (CommAutoInboundTrigger, FileProcessUpdater), with source table h9t_src and target table h9t_dst.
 */
public class CommXmlFrameworkTest {
	/**
	 * Temp directory shared by every test. configure() points SetupConfig.webDir and process group
	 * 0 at it, so all tests read and write the same in/ and bkp/ folders.
	 */
	static File dir;

	@BeforeClass
	public static void configure() throws Exception {
		dir = Files.createTempDirectory("h9xml").toFile();
		SetupConfig.webDir = dir.getPath();
		new File(dir, "in").mkdirs();
		new File(dir, "bkp").mkdirs();
		// Template for erp_seg_field_info rows. Its arguments are the master id, the field
		// sequence, two field names, the type and a flag. In the shown rows the flag is "1" only
		// for the CODE key field.
		String field = "INSERT INTO erp_seg_field_info VALUES ('%s',1,%d,'%s','%s',null,'1','%s','100',null,'%s')";
		List<String> sql = new ArrayList<String>();
		Collections.addAll(sql, "CREATE TABLE IF NOT EXISTS h9t_src (CODE VARCHAR(20) PRIMARY KEY, NAME VARCHAR(100), PRICE DECIMAL(10,2))",
				"CREATE TABLE IF NOT EXISTS h9t_dst (CODE VARCHAR(20) PRIMARY KEY, NAME VARCHAR(100), PRICE DECIMAL(10,2))",
				"REPLACE INTO h9t_src VALUES ('I1','Soap',12.5),('I2','Tea <&> \"Gold\"',99)",
				"REPLACE INTO comm_process_group_mast VALUES (0,'" + dir + "/in','" + dir + "/out','" + dir + "/bkp','0')",
				"REPLACE INTO erp_outbound_master VALUES ('H9T1','H9TITEMS',null)",
				"REPLACE INTO erp_outbound_segment VALUES ('H9T1',1,'ITEM','select CODE, NAME, PRICE from h9t_src order by CODE')",
				"REPLACE INTO erp_ahd_hdr (AHD_TEMPLATE_ID,AHD_FILE_PATTERN,CONNECTION_INFO_FILENAME,IS_GLOBAL_CONNECTION,AHD_FILE_TYPE,AHD_MASTER_ID,AHD_EXTN,"
						+ "IS_ARCHIVE,FOOTER_MASTER_ID,IS_FILE_LOG,PARAM_MASTER_ID,AHD_ITR_TYPE,STATUS) VALUES (90901,'H9TARC','default','0','xml','0','ahd','1','0','0','0','0',1)",
				"REPLACE INTO erp_ahd_dtl VALUES (90901,'H9T1','0',null,0,null,'0',1)",
				"REPLACE INTO erp_ib_ahd_hdr VALUES (90902,'H9TARC_.*[.]ahd',null,'0','0','xml','1','default','0','0')",
				"REPLACE INTO erp_ib_ahd_dtl VALUES (90902,'90903',1,1)",
				"REPLACE INTO erp_inbound_master VALUES ('90903','H9TITEMS','xml',''),('90904','^METADATA_H9T.*[.]csv$','csv',''),('90905','^H9TITEMS_.*[.]csv$','csv','')",
				"DELETE FROM erp_segment_info WHERE MASTER_ID IN ('90903','90904','90905')",
				"DELETE FROM erp_seg_field_info WHERE MASTER_ID IN ('90903','90904','90905')",
				"INSERT INTO erp_segment_info VALUES ('90903',1,0,'ITEM',null,'1','1','h9t_dst','1'),('90904',1,0,'ROW',null,'10','1',null,'1'),"
						+ "('90905',1,0,'ROW',null,'1','1','h9t_dst','1')",
				String.format(field, "90904", 1, "FILE_NAME", "FILE_NAME", "varchar", "0"),
				"REPLACE INTO erp_inbound_master VALUES ('90908','H9TMACRO','xml','')", "DELETE FROM erp_segment_info WHERE MASTER_ID='90908'",
				"DELETE FROM erp_seg_field_info WHERE MASTER_ID='90908'",
				"INSERT INTO erp_segment_info VALUES ('90908',1,0,'ITEM','update h9t_dst set NAME=''$SAPMacroUtil.getEscapeString($NAME)'' where CODE=''$CODE''','3','1',null,'1')",
				String.format(field, "90908", 1, "CODE", "CODE", "varchar", "1"), String.format(field, "90908", 2, "NAME", "NAME", "varchar", "0"),
				"REPLACE INTO comm_trans_master (CTM_TRANS_ID,CTM_TRANS_TYPE,CTM_TRANS_FLOW,CPGM_PROCESS_GROUP_ID,CTM_FILE_PATTERN,CTM_IS_XML_FW,CTM_MASTER_ID)"
						+ " VALUES (90906,'ITEMS',1,0,'H9TRECV','1','90903'),(90910,'RENAME',1,0,'H9TMACRO','1','90908')");
		// CODE, NAME and PRICE fields for the XML master 90903 and the CSV master 90905. Both load
		// h9t_dst. The metadata master 90904 only has FILE_NAME.
		for (String master : new String[] { "90903", "90905" }) {
			sql.add(String.format(field, master, 1, "CODE", "CODE", "varchar", "1"));
			sql.add(String.format(field, master, 2, "NAME", "NAME", "varchar", "0"));
			sql.add(String.format(field, master, 3, "PRICE", "PRICE", "numeric", "0"));
		}
		ITSupport.sql(sql.toArray(new String[0]));
		CmnlUtil.setDirectoryInfo();
	}

	@Test
	public void archiveXmlOfTheConfiguredTablesIsLoadedIntoTheDatabase() throws Exception {
		// Emptied first so that rows() shows only what this import loaded.
		ITSupport.sql("DELETE FROM h9t_dst");
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("TEMPLATEID", "90901");
		params.put("OUTLETID", "77");
		HashMap<String, String> outbound = new HashMap<String, String>();
		outbound.put("OUTBOUND_DIRECTORY", dir.getPath());
		// The name checked below is built from the template pattern H9TARC, OUTLETID 77, 14 digits
		// and the extension ahd, e.g. H9TARC_77_ followed by 14 digits and .ahd.
		String archive = new CommArchiveXmlGenerator().aXMLGeneration(ITSupport.db(), params, outbound, null);

		assertTrue(archive, new File(archive).getName().matches("H9TARC_77_\\d{14}[.]ahd"));
		ZipFile zip = new ZipFile(archive);
		// The entry is named after H9TITEMS from erp_outbound_master.
		assertEquals("H9TITEMS.xml", zip.entries().nextElement().getName());
		zip.close();
		assertEquals("1", query("SELECT BKP_STATUS FROM erp_ob_bkp_info WHERE AHD_FILE_PATH='" + archive + "'"));

		// The inbound pattern 'H9TARC_.*[.]ahd' matches the generated name. Its detail row routes
		// the file to master 90903, which targets h9t_dst.
		new CommArchiveXmlProcessor().importAhd(new File(dir, "extract").getPath(), archive, null, new HashMap<String, String>());
		// PRICE is DECIMAL(10,2), so 12.5 and 99 read back as 12.50 and 99.00.
		assertEquals("I1 Soap 12.50|I2 Tea <&> \"Gold\" 99.00|", rows());
		assertEquals("4", query("SELECT BKP_STATUS FROM erp_ib_bkp_info WHERE AHD_FILE_PATH='" + archive + "'"));
	}

	@Test
	public void fileGroupZipsTheArchiveAndTheTemplatePathFile() throws Exception {
		File note = new File(dir, "note_77.txt");
		Files.write(note.toPath(), "note".getBytes("UTF-8"));
		File group = new File(dir, "group");
		ITSupport.sql("REPLACE INTO file_group_hdr VALUES (90907,'H9TGRP','zip','" + group + "',1)", "DELETE FROM file_group_dtl WHERE FILE_GROUP_ID=90907",
				"INSERT INTO file_group_dtl VALUES (90907,1,'1','90901',null,null,null,null),(90907,2,'2',null,'" + dir + "/note_$(OUTLETID).txt',null,null,null)");
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("FILE_GROUP_ID", "90907");
		params.put("OUTLETID", "77");
		HashMap<String, String> outbound = new HashMap<String, String>();
		outbound.put("OUTBOUND_DIRECTORY", dir.getPath());
		new CommFileGroupGenerator().fileGrouper(params, outbound, null);

		ZipFile zip = new ZipFile(new File(group, "H9TGRP.zip"));
		List<String> names = new ArrayList<String>();
		for (java.util.Enumeration<? extends java.util.zip.ZipEntry> e = zip.entries(); e.hasMoreElements();) {
			names.add(e.nextElement().getName());
		}
		zip.close();
		// Entries follow the detail sequence: first the archive built from template 90901, then
		// the path file.
		assertEquals(2, names.size());
		assertTrue(names.toString(), names.get(0).matches("H9TARC_77_\\d{14}[.]ahd"));
		assertEquals("note_77.txt", names.get(1));
	}

	@Test
	public void inboundTriggerPostsXmlAndCsvFilesByTheirType() throws Exception {
		// Contact H9TIN belongs to process group 0, whose inbound folder is dir/in.
		ITSupport.sql("DELETE FROM h9t_dst", "REPLACE INTO comm_party_detail (CPD_CONTACT_ID,CPD_COMPANY_CODE,CPGM_PROCESS_GROUP_ID) VALUES ('H9TIN','1',0)",
				"REPLACE INTO comm_branch_master VALUES ('H9TIN','1','POS','Inbound','S','',null,'A','1')", "REPLACE INTO ftp_settings VALUES ('H9TIN','C1','Inbound',null,'S','1')");
		File in = new File(dir, "in");
		write(new File(in, "defaults.xml"), "<default_value><table><table_info name=\"h9t_dst\" field_list=\"NAME,PRICE\" pk=\"CODE\" delete_undefined_records=\"false\"/>"
				+ "<row CODE=\"D1\" NAME=\"Rice\" PRICE=\"40\"/></table></default_value>");
		// The file matches master 90904. Its FILE_NAME column names H9TITEMS_1.csv, which matches
		// master 90905 and loads into h9t_dst.
		write(new File(in, "METADATA_H9T_1.csv"), "FILE_NAME\nH9TITEMS_1.csv\n");
		// The quoted "Curd, plain" must keep its comma inside the NAME value.
		write(new File(in, "H9TITEMS_1.csv"), "CODE,NAME,PRICE\nC1,Milk,30\nC2,\"Curd, plain\",25.5\n");

		new CommAutoInboundTrigger().processInboundFromDir("0");

		// Rows arrive from both the CSV and defaults.xml. The D1 row exists only through the
		// defaults file.
		assertEquals("C1 Milk 30.00|C2 Curd, plain 25.50|D1 Rice 40.00|", rows());
		for (String name : new String[] { "defaults.xml", "METADATA_H9T_1.csv", "H9TITEMS_1.csv" }) {
			assertTrue(name, new File(dir, "bkp/" + name).exists() && !new File(in, name).exists());
		}
	}

	@Test
	public void fileProcessUpdaterPostsReceivedFilesAndMarksUnknownOnesFailed() throws Exception {
		// C1 exists beforehand, so the received item C1 must update it (Milk 30 becomes Milk 1L
		// 31) rather than add a row.
		ITSupport.sql("DELETE FROM h9t_dst", "REPLACE INTO h9t_dst VALUES ('C1','Milk',30)");
		File received = new File(dir, "H9TRECV_1.xml");
		File unknown = new File(dir, "H9TNONE_1.xml");
		File macro = new File(dir, "H9TMACRO_1.xml");
		write(received, "<xml><ITEM><CODE>R1</CODE><NAME>Salt</NAME><PRICE>9</PRICE></ITEM><ITEM><CODE>C1</CODE><NAME>Milk 1L</NAME><PRICE>31</PRICE></ITEM></xml>");
		write(unknown, "<xml/>");
		// The apostrophe in "Rock's salt" reaches the update SQL through
		// SAPMacroUtil.getEscapeString. The update sets only NAME, so R1 keeps PRICE 9 from
		// H9TRECV_1.xml. The asserts expect this file's row to be processed after the received
		// one.
		write(macro, "<xml><ITEM><CODE>R1</CODE><NAME>Rock's salt</NAME></ITEM></xml>");
		// The unknown file uses transaction 90906, whose pattern H9TRECV does not match H9TNONE.
		// It is expected to be marked F with "Invalid Transaction".
		ITSupport.sql("DELETE FROM comm_recv_trans WHERE CRT_CONTACT_ID='H9TIN'",
				"INSERT INTO comm_recv_trans (CRT_CONTACT_ID,CRT_COMPANY_CODE,CRT_RDATE,CRT_FILENAME,CTM_TRANS_ID,CRT_STATUS) VALUES ('H9TIN','1',now(),'"
						+ received + "',90906,'P'),('H9TIN','1',now(),'" + unknown + "',90906,'P'),('H9TIN','1',now(),'" + macro + "',90910,'P')");

		new FileProcessUpdater().initFileUpload();

		assertEquals("C1 Milk 1L 31.00|R1 Rock's salt 9.00|", rows());
		// GROUP_CONCAT puts no separator after the last row, hence the appended "|".
		assertEquals("C Completed|F Invalid Transaction : H9TNONE_1.xml|C Completed|",
				query("SELECT GROUP_CONCAT(CONCAT(CRT_STATUS,' ',CRT_REMARK) ORDER BY CRT_RECV_ID SEPARATOR '|') FROM comm_recv_trans WHERE CRT_CONTACT_ID='H9TIN'") + "|");
		assertTrue(new File(dir, "in/Archive/1/H9TRECV_1.xml").exists());
		assertFalse(received.exists());
	}

	@Test
	public void defaultValuePostSetsTheTransactionDirectories() throws Exception {
		SetupConfig.appDir = dir.getPath();
		// Expected directories are H9T<sep>Trans<sep>Import and <sep>Export, so "###" in the
		// property must become the file separator. Setting only the id lets post_operation fill in
		// the directories.
		ITSupport.sql("REPLACE INTO comm_properties VALUES ('RELATIVE_TRANS_DIR','H9T###Trans',-1)", "REPLACE INTO comm_process_group_mast (CPGM_PROCESS_GROUP_ID) VALUES (0)");
		try {
			new com.rennero.common.fw.base.util.InitCommDefaultConfig().updateDefaultValueConfig("post_operation");
			String sep = File.separator, dirs = query("SELECT CONCAT(CPGM_INBOUND_DIR,' ',CPGM_OUTBOUND_DIR) FROM comm_process_group_mast WHERE CPGM_PROCESS_GROUP_ID=0");
			assertTrue(dirs, dirs.matches(".*H9T" + sep + "Trans" + sep + "Import .*H9T" + sep + "Trans" + sep + "Export"));
		} finally {
			ITSupport.sql("DELETE FROM comm_properties WHERE PROP_NAME='RELATIVE_TRANS_DIR'",
					"REPLACE INTO comm_process_group_mast VALUES (0,'" + dir + "/in','" + dir + "/out','" + dir + "/bkp','0')");
		}
	}

	static void write(File file, String text) throws Exception {
		Files.write(file.toPath(), text.getBytes("UTF-8"));
	}

	static String rows() throws Exception {
		// CONCAT_WS skips a null column. On an empty table GROUP_CONCAT gives NULL, so rows()
		// returns null rather than "|".
		return query("SELECT CONCAT(GROUP_CONCAT(CONCAT_WS(' ',CODE,NAME,PRICE) ORDER BY CODE SEPARATOR '|'),'|') FROM h9t_dst");
	}

	static String query(String sql) throws Exception {
		try (Connection c = ITSupport.db(); ResultSet rs = c.createStatement().executeQuery(sql)) {
			// Returns null when the query yields no row.
			return rs.next() ? rs.getString(1) : null;
		}
	}
}
