package com.rennero.raymedi.commonweb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.rennero.raymedi.it.ITSupport;

import java.net.URLEncoder;
import java.sql.Connection;
import java.sql.ResultSet;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import org.junit.BeforeClass;
import org.junit.Test;

/** Run, define and customise reports, report data over AJAX, the tag library. */
public class ReportsIT {

	private static String cookie;

	@BeforeClass
	public static void setUp() throws Exception {
		ReportSession.createData();
		cookie = ReportSession.login();
	}

	private static String report(String params) throws Exception {
		return ReportSession.get(cookie, "/commonReport.do?reportid=" + ReportSession.REPORT + params);
	}

	@Test
	public void runsReportAndAuditsIt() throws Exception {
		ITSupport.sql("DELETE FROM med_report_audit WHERE MRA_REPORT_ID=9501");
		String page = report("");
		assertTrue(page, page.contains("Total records: 3"));
		assertTrue(page.contains("Apple") && page.contains("Banana") && page.contains("Cherry"));
		try (Connection c = ITSupport.db(); ResultSet rs = c.createStatement().executeQuery(
				"SELECT MRA_LOGIN_ID FROM med_report_audit WHERE MRA_REPORT_ID=9501")) {
			assertTrue(rs.next());
			assertEquals("h5user", rs.getString(1));
		}
	}

	@Test
	public void pagesAndSorts() throws Exception {
		String first = report("&noRows=2");
		assertTrue(first.contains("Apple") && first.contains("Banana") && !first.contains("Cherry"));
		String second = report("&noRows=2&currentPage=1");
		assertTrue(second.contains("Cherry") && !second.contains("Apple"));
		String desc = report("&sortColumn=AMOUNT&sortType=1");
		assertTrue(desc.indexOf("Cherry") < desc.indexOf("Apple"));
	}

	@Test
	public void sortAndDateSearchTakeOnlyColumnNames() throws Exception {
		String byName = report("&sortColumn=ITEM_NAME&sortType=1");
		assertTrue(byName, byName.indexOf("Cherry") < byName.indexOf("Apple"));
		String path = "/commonReport.do?reportid=" + ReportSession.REPORT;
		ITSupport.request("GET", path + "&sortColumn=ITEM_NAME+DESC%2C+AMOUNT&sortType=0", null, 500, "Cookie", cookie);
		ITSupport.request("GET", path + "&search=AMOUNT+%2B+0&searchText=&searchHidden=Date&fromdate_s1=01/01/2000&todate_s1=31/12/2000",
				null, 500, "Cookie", cookie);
	}

	@Test
	public void paramConditionTakesValueWithApostrophe() throws Exception {
		ITSupport.sql("INSERT INTO h5_demo_sales VALUES ('O1','O''Brien',1.00)",
				"UPDATE med_report_base SET MRB_BASE=1, MRB_PARAM_LIST='name', MRB_PARAM_CONDITION='ITEM_NAME=''$name''' WHERE MRB_ID=9501");
		String page;
		try {
			page = report("&name=O%27Brien");
		} finally {
			ITSupport.sql("DELETE FROM h5_demo_sales WHERE ITEM_CODE='O1'",
					"UPDATE med_report_base SET MRB_BASE=0, MRB_PARAM_LIST=NULL, MRB_PARAM_CONDITION=NULL WHERE MRB_ID=9501");
		}
		assertTrue(page, page.contains("Total records: 1") && page.contains("O1"));
	}

	@Test
	public void searchFillsParametersOnlyInTheReportsOwnColumns() throws Exception {
		ITSupport.sql("INSERT INTO h5_demo_sales VALUES ('D4','$name',1.00)", "UPDATE med_report_base SET MRB_PARAM_LIST='name' WHERE MRB_ID=9501",
				"INSERT INTO med_report_field (MRF_REPORT_ID, MRF_COLUMN, MRF_TITLE, MRF_TYPE, MRF_POSITION, MRF_SELECTED_FIELD, MRF_FILTER, RETAIL_OUTLET_ID)"
						+ " VALUES (9501,'IF(ITEM_NAME=''$name'',''Y'',''N'')','Picked','T',4,1,0,5)");
		String own, ownColumn, value, column;
		try {
			own = report("&name=Apple&mulSearchValue=" + URLEncoder.encode("IF(ITEM_NAME='$name','Y','N') = 'Y'", "UTF-8"));
			ownColumn = report("&name=Apple&searchOption=is&searchText=Y&searchHidden=A&search=" + URLEncoder.encode("IF(ITEM_NAME='$name','Y','N')", "UTF-8"));
			value = report("&name=Apple&mulSearchValue=" + URLEncoder.encode("ITEM_NAME = '$name'", "UTF-8"));
			column = report("&name=Apple&searchOption=is&searchText=Apple&searchHidden=A&search=" + URLEncoder.encode("'$name'", "UTF-8"));
		} finally {
			ITSupport.sql("DELETE FROM h5_demo_sales WHERE ITEM_CODE='D4'", "UPDATE med_report_base SET MRB_PARAM_LIST=NULL WHERE MRB_ID=9501",
					"DELETE FROM med_report_field WHERE MRF_REPORT_ID=9501 AND MRF_TITLE='Picked'");
		}
		assertTrue(own, own.contains("Total records: 1") && own.contains("A1"));
		assertTrue(ownColumn, ownColumn.contains("Total records: 1") && ownColumn.contains("A1"));
		assertTrue(value, value.contains("Total records: 1") && value.contains("D4"));
		assertTrue(column, column.contains("Total records: 0"));
	}

	@Test
	public void filtersAndShowsEmptyResult() throws Exception {
		String match = report("&search=ITEM_NAME&searchOption=bw&searchText=Ba&searchHidden=A");
		assertTrue(match, match.contains("Total records: 1") && match.contains("Banana") && !match.contains("Apple"));
		String none = report("&search=ITEM_NAME&searchOption=bw&searchText=Zz&searchHidden=A");
		assertTrue(none, none.contains("Total records: 0"));
	}

	@Test
	public void withoutLoginGoesToLoginPage() throws Exception {
		ITSupport.get("/commonReport.do?reportid=9501", 302);
		assertTrue(ITSupport.location, ITSupport.location.contains("login"));
	}

	@Test
	public void definesQueryReportAndListsCustomReports() throws Exception {
		String run = ReportSession.post(cookie, "/reportQuery.do",
				"submitButton=Run&firstTime=0&queryField=SELECT+ITEM_CODE%2C+AMOUNT+FROM+h5_demo_sales");
		assertTrue(run, run.contains("[ITEM_CODE, AMOUNT]") && run.contains("99.99"));
		String notSelect = ReportSession.post(cookie, "/reportQuery.do", "submitButton=Run&firstTime=0&queryField=DELETE+FROM+h5_demo_sales");
		assertTrue(notSelect, notSelect.contains("errormsg"));
		ITSupport.sql("REPLACE INTO med_report_base (MRB_ID, MRB_NAME, MRB_GROUP, MRB_SQL, RETAIL_OUTLET_ID) VALUES (9503,'H5 custom','Query','SELECT 1',5)",
				"DELETE FROM custom_report_audit_dtl WHERE CUSTOM_REPORT_ID=9503",
				"INSERT INTO custom_report_audit_dtl (CUSTOM_REPORT_ID, CUSTOM_REPORT_NAME, CREATED_BY, CREATED_DATE, UPDATED_BY, UPDATED_DATE, STATUS, TSID) "
						+ "VALUES (9503,'H5 custom','h5user',NOW(),'h5user',NOW(),1,1)");
		String list = ReportSession.get(cookie, "/reportConfig.do");
		assertTrue(list, list.contains("H5 custom"));
		// the wizard: the base report's fields, Next, then Save of the chosen columns (Amount totalled) makes a sub report
		String ids = "(SELECT MRB_ID FROM med_report_base WHERE MRB_NAME='H5 wizard')";
		ITSupport.sql("DELETE FROM med_report_field WHERE MRF_REPORT_ID IN " + ids, "DELETE FROM rsm_menu_role WHERE RMR_MENU_ID IN " + ids,
				"DELETE FROM rsm_menu_master WHERE RSM_MENU_ID IN " + ids, "DELETE FROM med_report_base WHERE MRB_NAME='H5 wizard'");
		String wizard = ReportSession.get(cookie, "/createNewReport.do");
		assertTrue(wizard, wizard.contains("LabelValueBean[Amount, Amount,0,2,0,0,0]"));
		String form = "parentCode=9501&childCode=Create+New+Report&reportName=H5+wizard&reportDesc=By+the+wizard";
		ReportSession.post(cookie, "/createNewReport.do", "submitButton=Next&" + form);
		ReportSession.post(cookie, "/reportFilterSettings.do", "btnSaveAndRun=Save&rowno=2&col11=Item+Name&col01=1&col12=Amount&col02=2&col52=on&" + form);
		try (Connection c = ITSupport.db(); ResultSet rs = c.createStatement().executeQuery("SELECT b.MRB_ID, GROUP_CONCAT(f.MRF_COLUMN ORDER BY f.MRF_POSITION),"
				+ " SUM(f.MRF_TOTAL), MAX(m.RSM_FORM_NAME) FROM med_report_base b JOIN med_report_field f ON f.MRF_REPORT_ID=b.MRB_ID"
				+ " LEFT JOIN rsm_menu_master m ON m.RSM_MENU_ID=b.MRB_ID WHERE b.MRB_NAME='H5 wizard' AND b.MRB_BASEID=9501 GROUP BY b.MRB_ID")) {
			assertTrue(rs.next());
			assertEquals("ITEM_NAME,AMOUNT", rs.getString(2));
			assertEquals(1, rs.getInt(3));
			assertEquals("commonReport.do?reportid=" + rs.getString(1) + "&productId=5", rs.getString(4));
		}
	}

	@Test
	public void keepsAnsweringAfterMoreFailedSavesThanTheOldPoolHeld() throws Exception {
		// each Save as New Report stops at SQL Server's ISNULL and leaves its connection borrowed; DBCP's default
		// pool held 8, after which every page waited for one for ever
		String ids = "(SELECT MRB_ID FROM med_report_base WHERE MRB_NAME LIKE 'H5 leak%')";
		ITSupport.sql("DELETE FROM rsm_menu_role WHERE RMR_MENU_ID IN " + ids, "DELETE FROM rsm_menu_master WHERE RSM_MENU_ID IN " + ids,
				"DELETE FROM med_report_base WHERE MRB_NAME LIKE 'H5 leak%'");
		ExecutorService run = Executors.newSingleThreadExecutor();
		try {
			String page = run.submit(() -> {
				for (int i = 0; i < 10; i++) {
					String failed = ReportSession.post(cookie, "/reportQuery.do",
							"submitButton=Save+as+New+Report&firstTime=0&queryField=SELECT+1&reportDesc=Leak&reportName=H5+leak+" + i);
					assertTrue(failed, failed.contains("ISNULL"));
				}
				return report("");
			}).get(60, TimeUnit.SECONDS);
			assertTrue(page, page.contains("Total records: 3"));
		} finally {
			run.shutdownNow();
		}
	}

	@Test
	public void savedOrderByChangesNextRun() throws Exception {
		ITSupport.sql("UPDATE med_report_field SET MRF_ORDERBY=0, MRF_ORDERBY_TYPE=NULL WHERE MRF_REPORT_ID=9501");
		String before = report("");
		assertTrue(before.indexOf("Apple") < before.indexOf("Cherry"));
		ReportSession.get(cookie, "/commonOrderByCust.do?reportid=9501&actionName=commonReport.do&productId=5&VIEW_LIST=Amount%23%23%23Amount%23%23%23DESC");
		String after = report("");
		assertTrue(after, after.indexOf("Cherry") < after.indexOf("Apple"));
		ITSupport.sql("UPDATE med_report_field SET MRF_ORDERBY=0, MRF_ORDERBY_TYPE=NULL WHERE MRF_REPORT_ID=9501");
	}

	@Test
	public void groupColumnAndDecoratorShowInNextRun() throws Exception {
		ITSupport.sql("UPDATE med_report_field SET MRF_DECORATOR='ThreePrecisionCurrencyDecorator' WHERE MRF_REPORT_ID=9501 AND MRF_COLUMN='AMOUNT'");
		String page;
		try {
			ReportSession.get(cookie, "/commonGroupColumnChooser.do?reportid=9501&actionName=commonReport.do&productId=5"
					+ "&VIEW_LIST=ITEM_NAME%23%23%23Item%20Name&HIDE_LIST=");
			page = report("");
		} finally {
			ITSupport.sql("UPDATE med_report_field SET MRF_GROUP=0, MRF_HIDE=0, MRF_DECORATOR=NULL WHERE MRF_REPORT_ID=9501");
		}
		assertTrue(page, page.contains("<th><a href") && !page.contains(">ITEM NAME</a>") && page.contains(">ITEM CODE</a>"));
		assertTrue(page.contains(">99.990</td>"));
	}

	@Test
	public void columnChoosersShowInNextRun() throws Exception {
		String a = "reportid=9501&actionName=commonReport.do%3Freportid%3D9501&productId=5&tableid=default";
		String page;
		try {
			String chooser = ReportSession.get(cookie, "/commonTableColumnChooser.do?" + a);
			assertTrue(chooser, chooser.contains("new Array('ITEM_NAME','Item Name','true','ITEM NAME')"));
			ReportSession.post(cookie, "/commonTableColumnChooser.do", a + "&SHOW_LIST=AMOUNT%23%23%23Amount%3BITEM_CODE%23%23%23Item+Code%3BITEM_NAME%23%23%23Item+Name&HIDE_LIST=");
			ReportSession.post(cookie, "/commonColumnNameChange.do", a + "&UPDATE_LIST=ITEM_CODE%23%23%23Code%23%23%23Item+Code%3B&warning=&valid=");
			ReportSession.post(cookie, "/commonColumnRemove.do", a + "&VIEW_LIST=ITEM_NAME%23%23%23Item+Name%23%23%23false%23%23%232%3B");
			ReportSession.post(cookie, "/commonColumnTotalAdd.do", a + "&ADD_LIST=AMOUNT%23%23%23Amount%23%23%23true%3B");
			assertTrue(ReportSession.post(cookie, "/commonDecoratorChooser.do", a + "&UPDATE_LIST=Amount%23%23%234%3B").contains("Saved Successfully"));
			page = report("");
		} finally {
			ITSupport.sql("UPDATE med_report_field SET MRF_TITLE=MRF_TITLE_DEFAULT, MRF_COLUMN_REMOVED=0, MRF_TOTAL=0, MRF_DECORATOR=NULL WHERE MRF_REPORT_ID=9501",
					"DELETE FROM med_report_disp_config WHERE MRD_REPORT_ID=9501");
		}
		assertTrue(page, page.indexOf(">AMOUNT</a>") < page.indexOf(">CODE</a>") && !page.contains("ITEM NAME") && !page.contains("Apple"));
		assertTrue(page.contains(">99.9900</td>") && page.contains(">113.7400</td>"));
	}

	@Test
	public void filterAutocompleteOverAjax() throws Exception {
		String list = ReportSession.get(cookie, "/commonReportFrameworkAjaxServlet.view?mrf_fldnames=ITEM_NAME&mrf_tabname=h5_demo_sales"
				+ "&mrf_keyfield=ITEM_CODE&mrf_wherekeyfield=&search_col_value=Ba");
		assertTrue(list, list.contains("<li id=\"B2\">Banana</li>"));
		assertFalse(list.contains("Apple"));
	}

	@Test
	public void tagLibraryExamplePage() throws Exception {
		String page = ITSupport.get("/common/pages/tagExamples.jsp?amount=1234.5&errormsg=Careful", 200);
		assertTrue(page, page.contains("<td>Careful</td>") && page.contains("<span id=\"amount\">1234.50</span>"));
		assertTrue(page.contains("Records 1 - 3 of 3") && page.contains("<td align=\"right\">1234.57</td>"));
		assertTrue(page.contains("sortColumn=PRICE"));
	}
}
