package com.rennero.raymedi.tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.rennero.raymedi.common.util.DatabaseUtil;
import com.rennero.raymedi.it.ITSupport;

import java.io.File;
import java.util.Arrays;

import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Report utilities on a report defined here (9616): SQLUtil print/test, SchedRepExporter to a
 * CSV file, CommonReportDiagnosis, CommonAjaxMethodServlet's command line.
 */
public class ReportToolsTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * Report 9616 works, 9617 reads a missing table, and 9618 has no med_report_field rows. Each
	 * one drives a check below.
	 */
	@BeforeClass
	public static void report() throws Exception {
		ITSupport.sql("CREATE TABLE IF NOT EXISTS H16T_SALES (ITEM_CODE VARCHAR(20), AMOUNT DECIMAL(10,2))",
				"DELETE FROM H16T_SALES", "INSERT INTO H16T_SALES VALUES ('H1', 1.50), ('H2', 2.25)",
				"REPLACE INTO med_report_base (MRB_ID, MRB_NAME, MRB_DESC, MRB_SQL, MRB_WHERE, MRB_GROUP, MRB_ACTION_NAME,"
						+ " RETAIL_OUTLET_ID) VALUES (9616, 'H16 sales', 'h16', 'FROM H16T_SALES', '1=1', 'Main', 'commonReport.do', 5),"
						+ " (9617, 'H16 broken', 'h16', 'FROM H16T_NO_TABLE', '1=1', 'Main', 'commonReport.do', 5),"
						+ " (9618, 'H16 no columns', 'h16', 'FROM H16T_SALES', '1=1', 'Main', 'commonReport.do', 5)",
				"DELETE FROM med_report_field WHERE MRF_REPORT_ID IN (9616, 9617, 9618)",
				"INSERT INTO med_report_field (MRF_REPORT_ID, MRF_COLUMN, MRF_TITLE, MRF_TYPE, MRF_POSITION, MRF_SELECTED_FIELD,"
						+ " MRF_FILTER, RETAIL_OUTLET_ID) VALUES (9616, 'ITEM_CODE', 'Item Code', 'T', 1, 1, 0, 5),"
						+ " (9616, 'AMOUNT', 'Amount', 'N', 2, 1, 0, 5), (9617, 'X', 'X', 'T', 1, 1, 0, 5)",
				"REPLACE INTO rsm_menu_master (RSM_MENU_ID, RETAIL_OUTLET_ID, RSM_MENU_CAPTION, RSM_MENU_LINK)"
						+ " VALUES (9616, 0, 'H16 sales', 'commonReport.do?reportid=9616')",
				"REPLACE INTO hq_related_report VALUES (1, 'h16tItems', -1, 1, 9616)");
	}

	@Test
	public void sqlUtilPrintsAndTestsTheReportQuery() throws Exception {
		ToolRun print = ToolRun.java(tmp.getRoot(), "com.rennero.raymedi.commonweb.util.SQLUtil", "print", "9616");
		assertEquals(print.toString(), 0, print.exit);
		// The select list comes from the report's field columns, followed by MRB_SQL and WHERE
		// MRB_WHERE.
		assertTrue(print.out, print.out.contains("Query (9616) =SELECT ITEM_CODE,AMOUNT FROM H16T_SALES WHERE 1=1"));
		// range 9616 9617 tests both reports, and only the broken one reports a missing table.
		ToolRun test = ToolRun.java(tmp.getRoot(), "com.rennero.raymedi.commonweb.util.SQLUtil", "test", "range", "9616", "9617");
		assertTrue(test.out, test.out.contains("H16T_NO_TABLE' doesn't exist"));
		assertTrue(test.out, !test.out.contains("H16T_SALES' doesn't exist"));
	}

	@Test
	public void schedRepExporterWritesTheReportAsCsv() throws Exception {
		File tomcat = tmp.newFolder("tomcat");
		// The CSV lands under the working directory's RayMedi_WebPOS/Email_Files, not under
		// catalina.home. It is named from MRB_NAME with the space turned to "_": 'H16 sales'
		// becomes H16_sales.csv.
		ToolRun run = ToolRun.java(tmp.getRoot(), Arrays.asList("-Dcatalina.home=" + tomcat),
				"com.rennero.raymedi.commonweb.util.SchedRepExporter", "9616", "csv", "Z", "N", "Y", "localhost");
		assertEquals(run.toString(), 0, run.exit);
		File file = new File(tmp.getRoot(), "RayMedi_WebPOS/Email_Files/H16_sales.csv");
		assertTrue(run.out, file.exists());
		String csv = ToolRun.read(file);
		// "\r" is stripped so line endings do not matter. Headers show the column names with "_"
		// as a space, e.g. ITEM_CODE becomes "ITEM CODE", and amounts keep the two decimals of
		// DECIMAL(10,2).
		assertTrue(csv, csv.replace("\r", "").contains("\"ITEM CODE\",\"AMOUNT\"\n\"H1\",\"1.50\"\n\"H2\",\"2.25\""));
	}

	@Test
	public void diagnosisAndAjaxMethodCommandLines() throws Exception {
		// The exit code is not checked, only the contents of report.xml.
		ToolRun.java(tmp.getRoot(), "com.rennero.raymedi.common.util.CommonReportDiagnosis", "0");
		assertTrue(ToolRun.read(new File(tmp.getRoot(), "report.xml")).contains("mrb_id=\"9616\" mrb_name=\"H16 sales\""));
		ToolRun.java(tmp.getRoot(), "com.rennero.raymedi.commonweb.util.SQLUtil", "print_report_info_problem");
		// 9618 has no field rows, so the diagnosis files it under "No Columns".
		assertEquals("No Columns", DatabaseUtil.getString("select MRD_CATEGORY from MED_REPORT_DIAGNOSIS where MRD_REPORT_ID=9618"));
		ToolRun ajax = ToolRun.java(tmp.getRoot(), "com.rennero.raymedi.commonweb.ajax.CommonAjaxMethodServlet", "h16tItems");
		assertEquals(ajax.toString(), 0, ajax.exit);
		// hq_related_report maps 'h16tItems' to report 9616, and its MRB_NAME comes back under
		// sarr_1.
		assertTrue(ajax.out, ajax.out.contains("\"sarr_1\":\"H16 sales\""));
	}
}
