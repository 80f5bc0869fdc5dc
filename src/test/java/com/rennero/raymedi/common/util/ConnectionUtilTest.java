package com.rennero.raymedi.common.util;

import static org.junit.Assert.assertEquals;

import com.rennero.raymedi.it.ITSupport;

import java.sql.Connection;
import java.sql.ResultSet;

import org.junit.After;
import org.junit.Test;

/** The dialect branches of ConnectionUtil that the report, API and AJAX queries rest on. */
public class ConnectionUtilTest {

	@After
	public void restore() {
		ConnectionUtil.databaseType = 0;
	}

	@Test
	public void limitQueryPerDialect() {
		String q = "select a from t order by a";
		String[] first10 = { q + " LIMIT 10", "SELECT * FROM ( " + q + " ) WHERE ROWNUM <= 10", "select TOP 10 a from t order by a",
				null, q + " FETCH FIRST 10 ROWS ONLY", q + " LIMIT 10" };
		for (int type : new int[] { 0, 1, 2, 4, 5 }) {
			ConnectionUtil.databaseType = type;
			assertEquals("type " + type, first10[type], ConnectionUtil.getLimitQuery(q + ";", 10));
		}
		ConnectionUtil.databaseType = 0;
		assertEquals(q + " LIMIT 20, 10", ConnectionUtil.getLimitQuery(q, 20, 10));
		ConnectionUtil.databaseType = 5;
		assertEquals(q + " LIMIT 10 OFFSET 20", ConnectionUtil.getLimitQuery(q, 20, 10));
		// a query with its own LIMIT is wrapped
		assertEquals("SELECT * FROM ( select a from t limit 2 ) LIMIT_Q__ LIMIT 10 OFFSET 20",
				ConnectionUtil.getLimitQuery("select a from t limit 2", 20, 10));
		ConnectionUtil.databaseType = 2;
		// an ordered query keeps its order; one without an order is numbered as it comes
		assertEquals(q + " OFFSET 20 ROWS FETCH NEXT 10 ROWS ONLY", ConnectionUtil.getLimitQuery(q, 20, 10));
		assertEquals("SELECT * FROM ( SELECT ROW_NUMBER() OVER (ORDER BY (SELECT 1)) AS LIMIT_RN__, LIMIT_Q__.* FROM ( "
				+ "select a from t ) LIMIT_Q__ ) LIMIT_R__ WHERE LIMIT_RN__ > 20 AND LIMIT_RN__ <= 30 ORDER BY LIMIT_RN__",
				ConnectionUtil.getLimitQuery("select a from t", 20, 10));
		assertEquals("SELECT COUNT(*) AS TOTAL_ROWS FROM ( select a from t ) TOTAL_ROWS_Q", ConnectionUtil.getTotalRowsCountQuery(q));
	}

	/** A name with a dsname_info row opens the row's database; another name, or none, the configured one. */
	@Test
	public void dataSourceNames() throws Exception {
		ITSupport.sql("REPLACE INTO dsname_info (CONN_NAME, USER_NAME, PASSWORD, IPADDRESS, PORTNO, TNS_NAME) VALUES"
				+ " ('hqdb', 'raymedi', 'CHANGE_ME_HQ_PASSWORD', 'localhost', '6033', 'raymedi_hq')");
		assertEquals("raymedi_hq", database(ConnectionUtil.getConnection("jdbc/hqdb")));
		assertEquals("raymedi", database(ConnectionUtil.getConnection("jdbc/norowdb")));
		assertEquals("raymedi", database(ConnectionUtil.getConnection(ConnectionUtil.DEFAULT_DS_NAME)));
		System.setProperty(ConnectionUtil.DS_NAME_PROPERTY, "hqdb");
		try {
			assertEquals("raymedi_hq", database(ConnectionUtil.getConnection()));
		} finally {
			System.clearProperty(ConnectionUtil.DS_NAME_PROPERTY);
		}
	}

	private static String database(Connection con) throws Exception {
		try (Connection c = con; ResultSet rs = c.createStatement().executeQuery("SELECT DATABASE()")) {
			rs.next();
			return rs.getString(1);
		}
	}

	@Test
	public void escapeStringDoublesQuotesAndOnMySqlBackslashes() {
		assertEquals("O''Brien \\\\n", ConnectionUtil.getEscapeString("O'Brien \\n", 0));
		assertEquals("O''Brien \\n", ConnectionUtil.getEscapeString("O'Brien \\n", 1));
	}
}
