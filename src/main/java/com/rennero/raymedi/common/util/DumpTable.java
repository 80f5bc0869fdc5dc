/*
 * Builds SQL text from JDBC metadata and table contents. dumpDB connects through DatabaseUtil,
 * lists tables matching the catalog, schema and table-name pattern in the given properties, and
 * appends one CREATE TABLE block per base table through dumpTableSchema. It returns the script, or
 * null on failure. main instead writes a DROP, CREATE and INSERT script for one table to a file,
 * calling dumpTableSchema and then dumpTableData on one connection. The column quote character is
 * a static field set only by dumpDB, so main uses whatever value it last held.
 */
package com.rennero.raymedi.common.util;

import java.io.FileOutputStream;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * This class dumps the creation script of a table and its data. This
 * will help, if we want to take backup of some specific table or table data
 * 
 * 
 */
public final class DumpTable {

	/**
	 * Private so this class, which has only static members, cannot be instantiated.
	 */
	private DumpTable() {

	}

	/**
	 * Object to enable logging support
	 */
	private static Logger logger = Logger.getLogger("DumpTable.class");

	/**
	 * Wraps each column name in the CREATE TABLE output; when empty, names are written unquoted.
	 */
	private static String columnQuoteChar = "";

	/**
	 * 
	 * @return the DB generation SQL script as a String.
	 */
	public static String dumpDB(Properties prop) {
		Connection con = null;
		DatabaseMetaData md = null;
		String driver = prop.getProperty("driver.class");
		ResultSet rstab = null;
		columnQuoteChar = prop.getProperty("columnName.quoteChar", "");

		try {
			// Loads the driver named by driver.class before DatabaseUtil is asked for a
			// connection; any failure here, including an absent driver.class, is logged and yields
			// null.
			Class.forName(driver);
			con = DatabaseUtil.getConnection();
			md = con.getMetaData();
		} catch (Exception e) {
			logger.log(Level.INFO, "Unable to connect to database: " + e);
			return null;
		}
		try {
			StringBuilder rg = new StringBuilder(1024);

			String catalog = prop.getProperty("catalog");
			String schema = prop.getProperty("schemaPattern");
			String tables = prop.getProperty("tableName");

			rstab = md.getTables(catalog, schema, tables, null);

			// The first next() both tests for an empty result and moves to the first row, hence
			// the do-while below.
			if (!rstab.next()) {
				logger.log(Level.INFO,
						"Unable to find any tables matching: catalog="
								+ catalog + " schema=" + schema + " tables="
								+ tables);
			} else {
				do {
					String table = rstab.getString("TABLE_NAME");
					String ttype = rstab.getString("TABLE_TYPE");

					// Only base tables are dumped; views and other types reported by the driver
					// are skipped.
					if ("TABLE".equalsIgnoreCase(ttype)) {
						dumpTableSchema(con, rg, table);
					}
				} while (rstab.next());
			}
			// Only the schema is returned; dumpDB never calls dumpTableData.
			return rg.toString();
		} catch (Exception e) {
			// An error mid-dump, including one rethrown by dumpTableSchema, drops the partial
			// script; the finally block closes everything and null is returned below.
			logger.log(Level.INFO, "Exception", e);
		} finally {

			try {
				if (rstab != null) {
					rstab.close();
					rstab = null;
				}
			} catch (Exception e) {
				logger.log(Level.INFO, "Exception", e);
			}

			try {
				if (con != null) {
					con.close();
					con = null;
				}
			} catch (Exception e) {
				logger.log(Level.INFO, "Exception", e);
			}

		}
		return null;
	}

	/**
	 * Dump table schema
	 * 
	 * @param con
	 * @param rg
	 * @param table
	 */
	private static void dumpTableSchema(final Connection con,
			final StringBuilder rg, final String table) throws Exception {
		ResultSet rsdesc = null;
		ResultSet rskey = null;

		rg.append("\n\n-- " + table);
		rg.append("\nCREATE TABLE " + table + " (\n");
		DatabaseMetaData md = con.getMetaData();

		try {
			// Null catalog and schema mean the lookup is by table name alone, and % matches every
			// column.
			rsdesc = md.getColumns(null, null, table, "%");
			boolean firstcolumn = true;
			// A comma and newline go before every column but the first, so the list has no
			// trailing comma.
			while (rsdesc.next()) {
				if (firstcolumn) {
					firstcolumn = false;
				} else {
					rg.append(",\n");
				}
				String column_name = rsdesc.getString("COLUMN_NAME");
				String type_name = rsdesc.getString("TYPE_NAME");
				int column_size = rsdesc.getInt("COLUMN_SIZE");
				String is_nullable = rsdesc.getString("IS_NULLABLE");
				String nullcond = "NULL";
				// Only an explicit NO gives NOT NULL; YES or an empty unknown value both give
				// NULL.
				if ("NO".equalsIgnoreCase(is_nullable)) {
					nullcond = "NOT NULL";
				}

				// With a double-quote quote char, a non-null 10-wide INTEGER column id becomes
				// four spaces then "id" INTEGER (10) NOT NULL.
				rg.append("    " + columnQuoteChar + column_name
						+ columnQuoteChar + " " + type_name + " ("
						+ column_size + ") " + nullcond);
			}

		} catch (Exception e) {
			// Rethrown so the caller abandons the whole script; the finally block still closes the
			// column result set.
			throw e;
		} finally {
			try {
				if (rsdesc != null) {
					rsdesc.close();
					rsdesc = null;
				}
			} catch (Exception e) {
				logger.log(Level.INFO, "Exception", e);
			}
		}

		/*
		 * PK information from the JDBC metadata
		 */
		try {
			String primarykeyname = null;
			StringBuilder columns = new StringBuilder(1024);
			rskey = md.getPrimaryKeys(null, null, table);

			while (rskey.next()) {
				String key_name = rskey.getString("PK_NAME");

				// True when PK_NAME differs from the name being collected, with null compared as a
				// value. Rows (pk1,a),(pk1,b): the first differs from the initial null but columns
				// is empty, so nothing is flushed; b joins as a, b; after the loop PRIMARY KEY pk1
				// (a, b) is written.
				if ((key_name != null && primarykeyname == null)
						|| (key_name == null && primarykeyname != null)
						|| (key_name != null && !key_name
								.equals(primarykeyname))
						|| (primarykeyname != null && !primarykeyname
								.equals(key_name))) {
					if (columns.length() > 0) {
						rg.append(",\n    PRIMARY KEY ");
						if (primarykeyname != null) {
							rg.append(primarykeyname);
						}
						rg.append("(" + columns.toString() + ")");
					}

					columns = new StringBuilder(1024);
					primarykeyname = key_name;
				}

				if (columns.length() > 0) {
					columns.append(", ");
				}
				columns.append(rskey.getString("COLUMN_NAME"));
			}
			// Flushes the last group; a table with no key rows adds nothing.
			if (columns.length() > 0) {
				rg.append(",\n    PRIMARY KEY ");
				if (primarykeyname != null) {
					rg.append(primarykeyname);
				}
				rg.append(" (" + columns.toString() + ")");
			}
		} catch (SQLException e) {
			// Key lookup failures are not fatal: the block is still closed below, possibly without
			// a PRIMARY KEY clause.
			logger.log(Level.INFO, "Unable to get primary keys for table "
					+ table + " because " + e);
		} finally {
			try {
				if (rskey != null) {
					rskey.close();
					rskey = null;
				}
			} catch (Exception e) {
				logger.log(Level.INFO, "Exception", e);
			}
		}
		rg.append("\n);\n");
	}

	/**
	 * 
	 * @param con
	 * @param rg
	 * @param table
	 */
	private static void dumpTableData(final Connection con,
			final StringBuilder rg, final String table) {
		ResultSet rsdata = null;
		PreparedStatement pstmt = null;
		try {

			pstmt = con.prepareStatement("SELECT * FROM " + table);
			rsdata = pstmt.executeQuery();
			ResultSetMetaData rmd = rsdata.getMetaData();
			// This count drives the per-row loop; JDBC columns are numbered from 1, hence i + 1.
			int columncount = rmd.getColumnCount();

			rg.append("\n\n-- Data for " + table + "\n");
			while (rsdata.next()) {
				rg.append("INSERT INTO " + table + " VALUES (");

				for (int i = 0; i < columncount; i++) {
					if (i > 0)
						rg.append(", ");

					Object ob = rsdata.getObject(i + 1);
					// SQL NULL is written bare; every other value, numbers and dates included, is
					// quoted from its toString with quotes doubled, so it's becomes 'it''s'.
					if (ob == null) {
						rg.append("NULL");
					} else {
						String temp = ob.toString();
						// escape single quotes inside the value
						temp = temp.replace("'", "''");
						rg.append("'" + temp + "'");
					}
				}

				rg.append(");\n");
			}
		} catch (SQLException e) {
			// A failure keeps the rows already appended and is not reported to the caller.
			logger.log(Level.INFO,
					"Unable to dump table " + table + " because: " + e);
		} finally {
			try {
				if (pstmt != null) {
					pstmt.close();
					pstmt = null;
				}
			} catch (Exception e) {
				logger.log(Level.INFO, "Exception", e);
			}

			try {
				if (rsdata != null) {
					rsdata.close();
					rsdata = null;
				}
			} catch (Exception e) {
				logger.log(Level.INFO, "Exception", e);
			}
		}
	}

	/**
	 * Writes the drop/create script and the data of one table to a file
	 * 
	 * @param args
	 */
	public static void main(final String[] args) throws Exception {

		// Sends error output to standard output so both land in one stream.
		System.setErr(System.out);

		SetupConfig.connection_standalone = true;
		if (args.length < 2) {
			logger.log(Level.INFO, "usage: DumpTable outfile tablename");
			return;
		}

		String fname = args[0];
		String table = args[1];

		Connection con = null;
		try {
			con = DatabaseUtil.getConnection();

			StringBuilder rg = new StringBuilder(1024);
			rg.append("\n");
			// The script drops the table before recreating it, then inserts its rows and ends with
			// exit;.
			rg.append("\nDROP TABLE " + table + " ; ");
			rg.append("\n");

			dumpTableSchema(con, rg, table);
			dumpTableData(con, rg, table);

			rg.append("\nexit;");
			rg.append("\n");

			// The file is written only after the whole script is built, so an exception above
			// leaves no file; getBytes uses the platform default charset.
			FileOutputStream fos = new FileOutputStream(fname);
			fos.write(rg.toString().getBytes());
			fos.close();
		} catch (Exception e) {
			logger.log(Level.INFO, "Exception", e);
		} finally {
			if (con != null) {
				con.close();
			}
		}

	}

}
