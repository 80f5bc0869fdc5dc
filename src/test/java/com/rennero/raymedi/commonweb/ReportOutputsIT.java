package com.rennero.raymedi.commonweb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.lowagie.text.pdf.PdfReader;
import com.lowagie.text.pdf.parser.PdfTextExtractor;
import com.rennero.raymedi.it.ITSupport;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.ResultSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.junit.BeforeClass;
import org.junit.Test;

/** Export, chart, XML view and XSL, comments and notes, favourites, audits. */
public class ReportOutputsIT {

	private static String cookie;

	@BeforeClass
	public static void setUp() throws Exception {
		ReportSession.createData();
		ITSupport.sql("UPDATE med_report_field SET MRF_PRINT_HIDE=0, MRF_ORDERBY=0 WHERE MRF_REPORT_ID=9501");
		cookie = ReportSession.login();
	}

	/** Runs the report (which prepares its export in the session), then downloads an export. */
	private static byte[] export(String type) throws Exception {
		ReportSession.get(cookie, "/commonReport.do?reportid=9501");
		HttpURLConnection c = (HttpURLConnection) new URL(ITSupport.BASE + "/ReportExporter.view?type=" + type).openConnection();
		c.setRequestProperty("Cookie", cookie);
		assertEquals(type, 200, c.getResponseCode());
		try (InputStream in = c.getInputStream()) {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] b = new byte[8192];
			for (int n; (n = in.read(b)) > 0;) {
				out.write(b, 0, n);
			}
			return out.toByteArray();
		}
	}

	private static String zipEntry(byte[] zip, String name) throws Exception {
		try (ZipInputStream in = new ZipInputStream(new ByteArrayInputStream(zip))) {
			for (ZipEntry e; (e = in.getNextEntry()) != null;) {
				if (e.getName().equals(name)) {
					ByteArrayOutputStream out = new ByteArrayOutputStream();
					byte[] b = new byte[8192];
					for (int n; (n = in.read(b)) > 0;) {
						out.write(b, 0, n);
					}
					return out.toString("UTF-8");
				}
			}
		}
		return "";
	}

	@Test
	public void exportsEachFormatWithTheRows() throws Exception {
		String csv = new String(export("csv"), "UTF-8");
		assertTrue(csv, csv.contains("\"ITEM CODE\",\"ITEM NAME\",\"AMOUNT\"") && csv.contains("\"C3\",\"Cherry\",\"99.99\""));
		PdfReader pdf = new PdfReader(export("pdf"));
		String pdfText = new PdfTextExtractor(pdf).getTextFromPage(1);
		assertTrue(pdfText, pdfText.contains("Apple") && pdfText.contains("Cherry") && pdfText.contains("Demo sales"));
		String sheet = zipEntry(export("xlsx"), "xl/worksheets/sheet1.xml");
		assertTrue(sheet, sheet.contains("Banana") && sheet.contains("99.99"));
		String html = new String(export("html"), "UTF-8");
		assertTrue(html, html.contains("Cherry") && !html.contains("Total"));
		assertTrue(zipEntry(export("ods"), "content.xml").contains("Apple"));
	}

	@Test
	public void totalledColumnIsSummedExactlyUnderTheRows() throws Exception {
		String page;
		String[] exports;
		try {
			ITSupport.sql("INSERT INTO h5_demo_sales VALUES ('D4','Date',0.46)", "UPDATE med_report_field SET MRF_TOTAL=1 WHERE MRF_REPORT_ID=9501 AND MRF_COLUMN='AMOUNT'");
			page = ReportSession.get(cookie, "/commonReport.do?reportid=9501");
			exports = new String[] { new String(export("html"), "UTF-8"), zipEntry(export("xlsx"), "xl/worksheets/sheet1.xml"),
					zipEntry(export("ods"), "content.xml"), new PdfTextExtractor(new PdfReader(export("pdf"))).getTextFromPage(1) };
		} finally {
			ITSupport.sql("DELETE FROM h5_demo_sales WHERE ITEM_CODE='D4'", "UPDATE med_report_field SET MRF_TOTAL=0 WHERE MRF_REPORT_ID=9501");
		}
		assertTrue(page, page.contains(">Total</td><td align=\"right\"></td><td align=\"right\">114.20</td>"));
		for (String export : exports) {
			assertTrue(export, export.matches("(?s).*Total.*114\\.20.*"));
		}
	}

	@Test
	public void printViewColumnsLeaveTheExport() throws Exception {
		String csv;
		try {
			ReportSession.get(cookie, "/commonExportPrintView.do?reportid=9501&actionName=commonReport.do&productId=5"
					+ "&VIEW_LIST=Item%20Name%23%23%23Item%20Name%3BAmount%23%23%23Amount&HIDE_LIST=Item%20Code%23%23%23Item%20Code");
			csv = new String(export("csv"), "UTF-8");
		} finally {
			ITSupport.sql("UPDATE med_report_field SET MRF_PRINT_HIDE=0 WHERE MRF_REPORT_ID=9501");
		}
		assertTrue(csv, csv.contains("\"ITEM NAME\",\"AMOUNT\"") && !csv.contains("ITEM CODE") && !csv.contains("\"A1\""));
	}

	@Test
	public void exportWithoutReportIsRefused() throws Exception {
		ITSupport.get("/ReportExporter.view?type=pdf", 400);
	}

	@Test
	public void exportAndColumnSettings() throws Exception {
		ReportSession.post(cookie, "/rexport.do", "submitButton=Save&xls_footer_text=H5+footer&enablePagination=true");
		ITSupport.sql("DELETE FROM jasper_config WHERE REPORT_ID=9501",
				"INSERT INTO jasper_config VALUES (9501,1,'AMOUNT','10','Amount',NULL,NULL,NULL,'RIGHT')");
		assertTrue(ReportSession.get(cookie, "/rxSetting.do?reportid=9501").contains("Amount"));
		ReportSession.post(cookie, "/rxSettingEdit.do", "submitButton=Save&reportId=9501&colom=AMOUNT&width=20&title=Net+amount&align=RIGHT");
		try (Connection c = ITSupport.db(); ResultSet rs = c.createStatement().executeQuery(
				"SELECT (SELECT JASP_PROP_VALUE FROM hq_jasp_prop WHERE JASP_PROP_NAME='XLS_FOOTER_TEXT'), COLOM_TITLE, COLOM_WIDTH FROM jasper_config WHERE REPORT_ID=9501")) {
			assertTrue(rs.next());
			assertEquals("H5 footer", rs.getString(1));
			assertEquals("Net amount", rs.getString(2));
			assertEquals("20", rs.getString(3));
		}
	}

	@Test
	public void chartShowsItsDefinitionAndData() throws Exception {
		ITSupport.sql("REPLACE INTO erp_chart_info VALUES (9501,'H5 sales chart','/tmp',300,400,'charts/bar.swf',9501)",
				"REPLACE INTO erp_outbound_master VALUES ('9501','H5CHART',NULL)",
				"REPLACE INTO erp_outbound_segment VALUES ('9501',1,'SET','select ITEM_NAME, AMOUNT from h5_demo_sales where 1=1 $ITEM_CODE order by ITEM_CODE')",
				"REPLACE INTO ERP_OUTBOUND_SEG_FIELD VALUES ('9501',1,1,'ITEM_CODE','PARAM')");
		String page = ReportSession.get(cookie, "/popUpChart.do?chart_id=9501&ITEM_CODE=B2");
		assertTrue(page, page.contains("H5 sales chart") && page.contains("attr-Height\">300"));
		assertTrue(page, page.contains("Banana") && !page.contains("Apple"));
	}

	@Test
	public void noteSnapshotShowsInXmlView() throws Exception {
		ReportSession.get(cookie, "/commonReport.do?reportid=9501");
		ReportSession.get(cookie, "/commonUserNote.do?reportid=9501&actionName=commonReport.do&submitButton=Save&comments=H5+looks+fine&comm_desc=H5+note");
		String snapshot;
		try (Connection c = ITSupport.db(); ResultSet rs = c.createStatement().executeQuery(
				"SELECT MRU_USERNOTE_SNAPSHOT FROM med_report_usernote_dtl WHERE MRU_USERNOTE_DTL_DESC='H5 looks fine' ORDER BY MRU_USERNOTE_DTL_ID DESC")) {
			assertTrue(rs.next());
			snapshot = rs.getString(1);
		}
		String view = ReportSession.get(cookie, "/viewXMLReport.do?xmlName=" + snapshot + "&type=comment");
		assertTrue(view, view.contains("Cherry") && view.contains("ITEM NAME"));
		assertTrue(ReportSession.get(cookie, "/commonUserComments.do?reportid=9501").contains("H5 looks fine"));
		// an apostrophe in the comment is saved as written
		ReportSession.get(cookie, "/commonUserNote.do?reportid=9501&actionName=commonReport.do&submitButton=Save&comments=H5+it%27s+fine&comm_desc=H5+note");
		try (Connection c = ITSupport.db(); ResultSet rs = c.createStatement().executeQuery(
				"SELECT 1 FROM med_report_usernote_dtl WHERE MRU_USERNOTE_DTL_DESC='H5 it''s fine'")) {
			assertTrue(rs.next());
		}
		// its Update link is HTML-decoded before it runs, so the script is handed the text still escaped
		String notes = ReportSession.get(cookie, "/commonUserNote.do?reportid=9501&actionName=commonReport.do");
		assertTrue(notes, notes.contains("|H5 note|H5 it&amp;#039;s fine|"));
	}

	@Test
	public void xmlAndXslOfAnOutboundMaster() throws Exception {
		Path xsl = Files.createTempFile("h5demo", ".xsl");
		Files.write(xsl, ("<xsl:stylesheet version=\"1.0\" xmlns:xsl=\"http://www.w3.org/1999/XSL/Transform\"><xsl:template match=\"/\">"
				+ "<ul><xsl:for-each select=\"xml/ITEM\"><li><xsl:value-of select=\"ITEM_NAME\"/></li></xsl:for-each></ul></xsl:template></xsl:stylesheet>").getBytes("UTF-8"));
		ITSupport.sql("REPLACE INTO erp_outbound_master VALUES ('H5X1','H5DEMO',NULL)",
				"REPLACE INTO erp_outbound_segment VALUES ('H5X1',1,'ITEM','select ITEM_CODE, ITEM_NAME, AMOUNT from h5_demo_sales order by ITEM_CODE')");
		String xml = ITSupport.get("/commonXmlXslServlet.view?MASTER_ID=H5X1", 200);
		assertTrue(xml, xml.contains("<ITEM><ITEM_CODE>A1</ITEM_CODE><ITEM_NAME>Apple</ITEM_NAME><AMOUNT>10.50</AMOUNT></ITEM>"));
		ITSupport.sql("UPDATE erp_outbound_master SET XSL_FILE_NAME='" + xsl + "' WHERE OUT_MASTER_ID='H5X1'");
		String html = ITSupport.get("/commonXmlXslServlet.view?MASTER_ID=H5X1", 200);
		assertTrue(html, html.contains("<li>Banana</li>") && !html.contains("<ITEM_CODE>"));
	}

	@Test
	public void commentWithMasterLists() throws Exception {
		ReportSession.get(cookie, "/commonReport.do?reportid=9501");
		assertTrue(ReportSession.get(cookie, "/addComment.do?reportid=9501&actionName=commonReport.do").contains("name=\"cmt_summary\""));
		String saved = ReportSession.post(cookie, "/addComment.do", "reportid=9501&actionName=commonReport.do&submitButton=Save"
				+ "&cmt_summary=H5+comment&cmt_description=H5+described&cmt_type=1&cmt_impacts=1&cmt_status=1");
		assertTrue(saved, saved.contains("<p id=\"saved\">Saved Successfully</p>"));
		String id;
		try (Connection c = ITSupport.db(); ResultSet rs = c.createStatement().executeQuery(
				"SELECT MRU_USERNOTE_SNAPSHOT, MRU_USERNOTE_ID FROM med_report_usernote WHERE MRU_USERNOTE_SUB='H5 comment' ORDER BY 2 DESC")) {
			assertTrue(rs.next());
			assertTrue(rs.getString(1).endsWith(".gft"));
			id = rs.getString(2);
		}
		String edit = ReportSession.get(cookie, "/addComment.do?reportid=9501&actionName=commonReport.do&mode=edit&cmt_id=" + id);
		assertTrue(edit, edit.contains("value=\"H5 comment\"") && edit.contains("H5 described</textarea>") && edit.contains("value=\"Update\""));
		String updated = ReportSession.post(cookie, "/addComment.do", "reportid=9501&actionName=commonReport.do&submitButton=Update&mode=edit"
				+ "&cmt_id=" + id + "&isCreatedUser=true&cmt_summary=H5+changed&cmt_description=H5+described&cmt_type=1&cmt_impacts=1&cmt_status=1&cmt_note=H5+note");
		assertTrue(updated, updated.contains("Updated Successfully") && updated.contains("value=\"H5 changed\"") && updated.contains("<td>H5 note</td>"));
		assertTrue(ReportSession.get(cookie, "/addComment.do?reportid=9501&actionName=commonReport.do&mode=edit&cmt_id=abc").contains("id=\"error\""));
		ITSupport.sql("REPLACE INTO med_report_unote_type (MRU_USERNOTE_TYPE_ID, MRU_USERNOTE_TYPE, STATUS) VALUES (95,'H5 type',1),(96,'H5 other',1)");
		assertTrue(ReportSession.get(cookie, "/commonUserCommentsMaster.do?category=Type").contains("H5 other"));
		String after = ReportSession.get(cookie, "/commonUserCommentsMaster.do?category=Type&selected=Delete+Selected&masterDataCheckBox=96");
		assertFalse(after.contains("H5 other"));
	}

	@Test
	public void pagesGetTheScriptsTheyCall() throws Exception {
		ReportSession.get(cookie, "/commonReport.do?reportid=9501");
		String[] pages = { "/composemail.do", "/emailReport.do?reportId=9501", "/customReportAudit.do", "/sendReportAudit.do",
				"/commonUserNote.do?reportid=9501&actionName=commonReport.do", "/tomcatInfo.do",
				"/commonTableColumnChooser.do?reportid=9501&actionName=commonReport.do&productId=5&tableid=default" };
		// the scripts whose functions no page calls are not shipped
		String unused = "common_web/js/ajaxtags.js common_web/js/jquery.min.js common_web/js/jquery-ui.min.js";
		Matcher script = Pattern.compile("<script[^>]* src=\"([^\"]+)\"").matcher("");
		for (String page : pages) {
			script.reset(ReportSession.get(cookie, page));
			while (script.find()) {
				if (!unused.contains(script.group(1))) {
					ITSupport.get("/" + script.group(1), 200);
				}
			}
		}
		assertTrue(ITSupport.get("/js/jquery-1.4.2.js", 200).contains("jQuery JavaScript Library v1.4"));
		assertTrue(ITSupport.get("/common_web/js/prototype.js", 200).contains("Prototype JavaScript framework"));
	}

	@Test
	public void listsAndDeletesFavourites() throws Exception {
		ITSupport.sql("DELETE FROM med_user_favrpts WHERE MUF_REPORT_ID=9501",
				"INSERT INTO med_user_favrpts (MUF_RECENT_ID, MUF_USER_ID, MUF_USER_NAME, MUF_REPORT_ID, MUF_REPORT_NAME, RETAIL_OUTLET_ID) VALUES (9501,'1','h5user',9501,'Demo sales',5)");
		String list = ReportSession.get(cookie, "/commonFavRecentReport.do?reportType=favorite");
		assertTrue(list, list.contains("9501=Demo sales"));
		String deleted = ReportSession.post(cookie, "/commonFavRecentReport.do?reportType=favorite", "requestType=Delete&report_check_box=9501");
		assertTrue(deleted, deleted.contains("rptsAvailable\">false"));
	}

	@Test
	public void auditsOfCustomAndMailedReports() throws Exception {
		ITSupport.sql("REPLACE INTO med_report_base (MRB_ID, MRB_NAME, MRB_GROUP, MRB_SQL, RETAIL_OUTLET_ID) VALUES (9503,'H5 custom','Query','SELECT 1',5)",
				"DELETE FROM custom_report_audit_dtl WHERE CUSTOM_REPORT_ID=9503",
				"INSERT INTO custom_report_audit_dtl (CUSTOM_REPORT_ID, CUSTOM_REPORT_NAME, CREATED_BY, CREATED_DATE, UPDATED_BY, UPDATED_DATE, STATUS, TSID) "
						+ "VALUES (9503,'H5 custom','h5user',NOW(),'h5user',NOW(),1,1)",
				"DELETE FROM send_report_audit_dtl WHERE EMAIL_SUBJECT='H5 subject'",
				"INSERT INTO send_report_audit_dtl (EMAIL_FROM, EMAIL_TO, EMAIL_SENT_BY, EMAIL_REPORT_NAME, EMAIL_SMTP_ADDRESS, EMAIL_SUBJECT, EMAIL_MESSAGE, EMAIL_SENT_DATE, EMAIL_STATUS) "
						+ "VALUES ('h5@localhost','boss@localhost','h5user','Demo sales','localhost','H5 subject','H5 message',NOW(),'Sent')");
		assertTrue(ReportSession.get(cookie, "/customReportAudit.do").contains("H5 custom"));
		assertTrue(ReportSession.get(cookie, "/customReportAudit.do?actionType=getHistory&rptId=9503").contains("<updby><![CDATA[h5user]]>"));
		String audit = ReportSession.get(cookie, "/sendReportAudit.do");
		assertTrue(audit, audit.contains("H5 subject") && audit.contains("common_web/js/prototype.js"));
		// the sender and message details go into the page as text
		assertTrue(audit, audit.contains("fromId.escapeHTML()") && audit.contains("server.escapeHTML()") && audit.contains("message.escapeHTML()"));
		String id;
		try (Connection c = ITSupport.db(); ResultSet rs = c.createStatement().executeQuery("SELECT MAX(EMAIL_TRANS_ID) FROM send_report_audit_dtl")) {
			rs.next();
			id = rs.getString(1);
		}
		assertTrue(ReportSession.get(cookie, "/sendReportAudit.do?actionType=getMailDetails&transId=" + id).contains("<message><![CDATA[H5 message]]>"));
		assertTrue(ReportSession.get(cookie, "/sendReportAudit.do?actionType=getUserDetails&transId=" + id).contains("<fromid><![CDATA[h5@localhost]]>"));
	}
}
