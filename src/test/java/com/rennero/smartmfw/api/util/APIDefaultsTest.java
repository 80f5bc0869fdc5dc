package com.rennero.smartmfw.api.util;

import static org.junit.Assert.assertEquals;

import com.rennero.raymedi.it.ITSupport;

import java.sql.Connection;
import java.sql.ResultSet;

import org.junit.Test;

/**
 * The REST API definitions "h10orders" (orders with their lines) and "h10notes" (the same orders through segment
 * ids 1 and 3) that RestApiIT uses: APIUtils fills the column lists of the saves, APIDefaults.initAPI loads them
 * as the servlet does at its start. Runs before the webapp starts, so the webapp finds the definitions.
 */
public class APIDefaultsTest {

	/**
	 * The API ids are strings because they go into SQL text and are compared with the values of
	 * APIDefaults.apiKey.
	 */
	static final String API = "9101";
	static final String GAP_API = "9102";

	/**
	 * Deletes the rows of both APIs and inserts them again, so a rerun finds exactly one
	 * definition. Segment 2's $(ORDER_ID) takes the ORDER_ID of segment 1's row. orderNo must
	 * match SO[0-9]+ and may not repeat. qty must lie between 1 and 1000. Add ('A') and edit ('E')
	 * saves run h10_order first (SL_NO 1), then its lines. "h10notes" has no save rows.
	 */
	static void define() throws Exception {
		ITSupport.sql("CREATE TABLE IF NOT EXISTS h10_order (ORDER_ID INT AUTO_INCREMENT PRIMARY KEY, ORDER_NO VARCHAR(20),"
				+ " CUSTOMER VARCHAR(50), ORDER_DATE DATETIME, STATUS CHAR(1))",
				"CREATE TABLE IF NOT EXISTS h10_order_line (LINE_ID INT AUTO_INCREMENT PRIMARY KEY, ORDER_ID INT, ITEM VARCHAR(50), QTY INT)",
				"DELETE FROM smart_api_attributes WHERE API_FK=" + API, "DELETE FROM smart_api_segment WHERE API_FK=" + API,
				"DELETE FROM smart_api_save WHERE API_FK=" + API,
				"REPLACE INTO smart_api (API_ID, API_TABLENAME, API_MAINCOL_LIST, API_SINGLE_PREFIX, API_MULTIPLE_PREFIX, CODE_TAG, STATUS)"
						+ " VALUES (" + API + ", 'h10_order', 'ORDER_ID', 'h10order', 'h10orders', 'H10ORD', 1)",
				"INSERT INTO smart_api_segment VALUES (" + API + ", 1, 'h10order', 'select ORDER_ID, ORDER_NO, CUSTOMER, ORDER_DATE, STATUS from h10_order', 0, 'ORDER_ID'),"
						+ " (" + API + ", 2, 'lines', 'select ITEM, QTY from h10_order_line where ORDER_ID=$(ORDER_ID) order by LINE_ID', 1, null)",
				"INSERT INTO smart_api_attributes (ATT_ID, API_FK, ATT_SEG_ID, ATT_ORDER, ATT_NAME, ATT_API_NAME, ATT_TABLE_NAME, ATT_IS_AUTOGEN,"
						+ " ATT_TYPE, ATT_DATA_TYPE, ATT_DATA_LENGTH, ATT_MIN_VAL, ATT_MAX_VAL, ATT_ALLOW_NULL, ATT_CUSTOM_VALIDATION, ATT_SEARCH,"
						+ " ATT_ALLOW_DUP, ATT_DEFA, ATT_LIST_ID, ATT_LIST_VALUES) VALUES"
						+ " (910101," + API + ",1,1,'ORDER_ID','id','h10_order',1,'Number','INTEGER',0,0,0,1,null,1,1,null,null,null),"
						+ " (910102," + API + ",1,2,'ORDER_NO','orderNo','h10_order',0,'Text','VARCHAR',20,0,0,0,'SO[0-9]+',1,0,null,null,null),"
						+ " (910103," + API + ",1,3,'CUSTOMER','customer','h10_order',0,'Text','VARCHAR',50,0,0,0,null,1,1,null,null,null),"
						+ " (910104," + API + ",1,4,'ORDER_DATE','orderDate','h10_order',0,'Date','DATETIME',0,0,0,1,null,0,1,null,null,null),"
						+ " (910105," + API + ",1,5,'STATUS','status','h10_order',0,'List','VARCHAR',0,0,0,1,null,1,1,'Open','O,C','Open,Closed'),"
						+ " (910106," + API + ",2,1,'ITEM','item','h10_order_line',0,'Text','VARCHAR',50,0,0,0,null,0,1,null,null,null),"
						+ " (910107," + API + ",2,2,'QTY','qty','h10_order_line',0,'Number','INTEGER',0,1,1000,0,null,0,1,null,null,null)",
				"INSERT INTO smart_api_save (API_FK, SL_NO, OPER, TABLE_NAME) VALUES (" + API + ",1,'A','h10_order'), (" + API
						+ ",2,'A','h10_order_line'), (" + API + ",1,'E','h10_order'), (" + API + ",2,'E','h10_order_line')",
				// "h10notes" reads the same orders through segments 1 and 3 (a gap in the segment ids)
				"DELETE FROM smart_api_attributes WHERE API_FK=" + GAP_API, "DELETE FROM smart_api_segment WHERE API_FK=" + GAP_API,
				"REPLACE INTO smart_api (API_ID, API_TABLENAME, API_MAINCOL_LIST, API_SINGLE_PREFIX, API_MULTIPLE_PREFIX, CODE_TAG, STATUS)"
						+ " VALUES (" + GAP_API + ", 'h10_order', 'ORDER_ID', 'h10note', 'h10notes', 'H10NOT', 1)",
				"INSERT INTO smart_api_segment VALUES (" + GAP_API + ", 1, 'h10note', 'select ORDER_ID, CUSTOMER from h10_order', 0, 'ORDER_ID'),"
						+ " (" + GAP_API + ", 3, 'lines', 'select ITEM from h10_order_line where ORDER_ID=$(ORDER_ID) order by LINE_ID', 1, null)",
				"INSERT INTO smart_api_attributes (ATT_ID, API_FK, ATT_SEG_ID, ATT_ORDER, ATT_NAME, ATT_API_NAME, ATT_TABLE_NAME, ATT_TYPE) VALUES"
						+ " (910201," + GAP_API + ",1,1,'ORDER_ID','id','h10_order','Number'), (910202," + GAP_API + ",1,2,'CUSTOMER','customer','h10_order','Text'),"
						+ " (910203," + GAP_API + ",3,1,'ITEM','item','h10_order_line','Text')");
		try (Connection con = ITSupport.db()) {
			// Fills COL_LIST and COL_VAL of API's save rows only; GAP_API has none.
			APIUtils.updateColumnList(con, API);
		}
	}

	@Test
	public void initApiLoadsTheDefinitionAndItsSaveColumns() throws Exception {
		define();
		// Loads the active definitions as the servlet does when it starts.
		APIDefaults.initAPI();
		assertEquals(API, APIDefaults.apiKey.get("h10orders"));
		assertEquals("h10_order", APIDefaults.getAPITable(API));
		// The segment ids of API, joined with commas.
		assertEquals("1,2", APIDefaults.getAPISegment(API));
		try (Connection con = ITSupport.db();
				ResultSet rs = con.createStatement().executeQuery("select COL_LIST, COL_VAL from smart_api_save where API_FK=" + API + " order by OPER, SL_NO")) {
			rs.next();
			// Add rows list the columns in COL_LIST and one ? per column in COL_VAL. Edit rows put
			// column=? pairs in COL_VAL.
			assertEquals("ORDER_ID,ORDER_NO,CUSTOMER,ORDER_DATE,STATUS|?,?,?,?,?", rs.getString(1) + "|" + rs.getString(2));
			rs.next();
			assertEquals("ITEM,QTY|?,?", rs.getString(1) + "|" + rs.getString(2));
			rs.next();
			assertEquals("ORDER_ID=?,ORDER_NO=?,CUSTOMER=?,ORDER_DATE=?,STATUS=?", rs.getString(2));
		}
	}
}
