package com.rennero.raymedi.common.schema;

import com.rennero.raymedi.common.util.ConnectionUtil;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.LinkedHashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Reads the schema of a live database into XTable objects (the same model SchemaXmlParser builds from
 * the data-dictionary XML), so that the two can be compared (CheckSchema, SchemaDiffReport, PatchDB).
 * <p>
 * MySQL/MariaDB (databaseType 0) is read from information_schema (column types as written in DDL,
 * engine, defaults, auto_increment, indexes, foreign keys); other databases through DatabaseMetaData.
 */
@SuppressWarnings({"rawtypes", "unchecked"})
public final class DBSchemaCrawler {

	private static final Logger logger = Logger.getLogger(DBSchemaCrawler.class.getName());

	/** table types crawled by default */
	public static final String[] DEFAULT_TYPES = { "TABLE" };

	private DBSchemaCrawler() {
	}

	/**
	 * Reads the tables of the configured database (ConnectionUtil) into the map (table name -> XTable).
	 */
	public static void getInfo(LinkedHashMap tables) throws Exception {
		Connection con = null;
		try {
			con = ConnectionUtil.getConnection();
			String schema = ConnectionUtil.databaseType == 5 ? ConnectionUtil.currentSchema : ConnectionUtil.db_name;
			getInfo(con, ConnectionUtil.databaseType, tables, schema, DEFAULT_TYPES, ".*", null);
		} finally {
			if (con != null) {
				try {
					con.close();
				} catch (Exception e) {
					logger.log(Level.INFO, "Exception", e);
				}
			}
		}
	}

	/**
	 * Reads the tables of a database into the map (table name -> XTable).
	 *
	 * @param dbType databaseType of the connection (0 MySQL, 1 Oracle, 2 SQL Server, 4 DB2, 5 PostgreSQL)
	 * @param schemaName schema (database for MySQL) to read; "%" for every schema
	 * @param types table types (DatabaseMetaData names, e.g. TABLE)
	 * @param include regular expression a table name must match, null for all
	 * @param exclude regular expression of table names to leave out, or null
	 */
	public static void getInfo(Connection con, int dbType, LinkedHashMap tables, String schemaName, String[] types,
			String include, String exclude) throws Exception {
		if (dbType == 0) {
			readMySql(con, tables, schemaName, include, exclude);
		} else {
			readMetaData(con, dbType, tables, schemaName, types, include, exclude);
		}
		logger.log(Level.INFO, "DBSchemaCrawler: " + tables.size() + " tables read from schema " + schemaName);
	}

	private static boolean wanted(String name, String include, String exclude) {
		if (include != null && !name.matches(include)) {
			return false;
		}
		return exclude == null || !name.matches(exclude);
	}

	private static void readMySql(Connection con, LinkedHashMap tables, String schema, String include, String exclude)
			throws Exception {
		PreparedStatement ps = null;
		ResultSet rs = null;
		try {
			ps = con.prepareStatement("select TABLE_NAME, ENGINE, TABLE_COLLATION from information_schema.TABLES"
					+ " where TABLE_SCHEMA=? and TABLE_TYPE='BASE TABLE' order by TABLE_NAME");
			ps.setString(1, schema);
			rs = ps.executeQuery();
			while (rs.next()) {
				String name = rs.getString("TABLE_NAME");
				if (!wanted(name, include, exclude)) {
					continue;
				}
				XTable t = new XTable();
				t.name = name;
				t.enginetype = rs.getString("ENGINE");
				t.charset = rs.getString("TABLE_COLLATION");
				tables.put(name, t);
			}
			close(rs, ps);

			ps = con.prepareStatement("select TABLE_NAME, COLUMN_NAME, COLUMN_TYPE, IS_NULLABLE, COLUMN_DEFAULT, EXTRA,"
					+ " COLUMN_KEY, ORDINAL_POSITION from information_schema.COLUMNS where TABLE_SCHEMA=?"
					+ " order by TABLE_NAME, ORDINAL_POSITION");
			ps.setString(1, schema);
			rs = ps.executeQuery();
			while (rs.next()) {
				XTable t = (XTable) tables.get(rs.getString("TABLE_NAME"));
				if (t == null) {
					continue;
				}
				XColumn c = new XColumn();
				c.name = rs.getString("COLUMN_NAME");
				c.sno = rs.getInt("ORDINAL_POSITION");
				String type = rs.getString("COLUMN_TYPE").toLowerCase();
				if (type.endsWith(" unsigned zerofill")) {
					type = type.substring(0, type.length() - " unsigned zerofill".length());
					c.unsigned = true;
				} else if (type.endsWith(" unsigned")) {
					type = type.substring(0, type.length() - " unsigned".length());
					c.unsigned = true;
				}
				c.datatype = type;
				c.notnull = "NO".equalsIgnoreCase(rs.getString("IS_NULLABLE"));
				c.default_value = mysqlDefault(rs.getString("COLUMN_DEFAULT"));
				String extra = rs.getString("EXTRA");
				c.autoincrement = extra != null && extra.toLowerCase().indexOf("auto_increment") >= 0;
				c.description = c.name;
				t.ht_column.put(c.name, c);
			}
			close(rs, ps);

			ps = con.prepareStatement("select TABLE_NAME, INDEX_NAME, NON_UNIQUE, COLUMN_NAME from information_schema.STATISTICS"
					+ " where TABLE_SCHEMA=? order by TABLE_NAME, INDEX_NAME, SEQ_IN_INDEX");
			ps.setString(1, schema);
			rs = ps.executeQuery();
			LinkedHashMap indexes = new LinkedHashMap();
			while (rs.next()) {
				XTable t = (XTable) tables.get(rs.getString("TABLE_NAME"));
				if (t == null) {
					continue;
				}
				String idxName = rs.getString("INDEX_NAME");
				String column = rs.getString("COLUMN_NAME");
				if ("PRIMARY".equals(idxName)) {
					t.pk_name = idxName;
					t.ht_pk.put(column, t.ht_column.get(column));
					continue;
				}
				String key = t.name + "\u0000" + idxName;
				XIndex idx = (XIndex) indexes.get(key);
				if (idx == null) {
					idx = new XIndex();
					idx.name = idxName;
					idx.unique = rs.getInt("NON_UNIQUE") == 0;
					indexes.put(key, idx);
				}
				idx.idx_column_list.put(column, column);
			}
			close(rs, ps);
			for (Object k : indexes.keySet()) {
				String key = (String) k;
				XTable t = (XTable) tables.get(key.substring(0, key.indexOf('\u0000')));
				XIndex idx = (XIndex) indexes.get(key);
				t.ht_idx.put(SchemaXmlParser.getXIndexKey(idx), idx);
			}

			ps = con.prepareStatement("select k.TABLE_NAME, k.CONSTRAINT_NAME, k.COLUMN_NAME, k.REFERENCED_TABLE_NAME,"
					+ " k.REFERENCED_COLUMN_NAME, r.DELETE_RULE from information_schema.KEY_COLUMN_USAGE k"
					+ " join information_schema.REFERENTIAL_CONSTRAINTS r on r.CONSTRAINT_SCHEMA=k.CONSTRAINT_SCHEMA"
					+ " and r.CONSTRAINT_NAME=k.CONSTRAINT_NAME and r.TABLE_NAME=k.TABLE_NAME"
					+ " where k.TABLE_SCHEMA=? and k.REFERENCED_TABLE_NAME is not null"
					+ " order by k.TABLE_NAME, k.CONSTRAINT_NAME, k.ORDINAL_POSITION");
			ps.setString(1, schema);
			rs = ps.executeQuery();
			LinkedHashMap fks = new LinkedHashMap();
			while (rs.next()) {
				XTable t = (XTable) tables.get(rs.getString("TABLE_NAME"));
				if (t == null) {
					continue;
				}
				String key = t.name + "\u0000" + rs.getString("CONSTRAINT_NAME");
				XFkTable fk = (XFkTable) fks.get(key);
				if (fk == null) {
					fk = new XFkTable();
					fk.fk_name = rs.getString("CONSTRAINT_NAME");
					fk.fk_tablename = rs.getString("REFERENCED_TABLE_NAME");
					String rule = rs.getString("DELETE_RULE");
					fk.fk_constraint = rule == null || "RESTRICT".equalsIgnoreCase(rule) || "NO ACTION".equalsIgnoreCase(rule)
							? null : "ON DELETE " + rule;
					fks.put(key, fk);
					t.XFkTableList.add(fk);
				}
				XFkColumn fc = new XFkColumn();
				fc.local_column_name = rs.getString("COLUMN_NAME");
				fc.ref_column_name = rs.getString("REFERENCED_COLUMN_NAME");
				fk.fk_column_list.put(fc.local_column_name, fc);
			}
			for (Object k : fks.keySet()) {
				String key = (String) k;
				XTable t = (XTable) tables.get(key.substring(0, key.indexOf('\u0000')));
				XFkTable fk = (XFkTable) fks.get(key);
				t.ht_fk.put(SchemaXmlParser.getXFkTableKey(fk), fk);
			}
		} finally {
			close(rs, ps);
		}
	}

	/** information_schema default as the data dictionary writes it: no quotes, NULL as null */
	private static String mysqlDefault(String value) {
		if (value == null || "NULL".equals(value)) {
			return null;
		}
		if (value.length() >= 2 && value.startsWith("'") && value.endsWith("'")) {
			return value.substring(1, value.length() - 1).replace("''", "'");
		}
		return value;
	}

	private static void readMetaData(Connection con, int dbType, LinkedHashMap tables, String schemaName,
			String[] types, String include, String exclude) throws Exception {
		DatabaseMetaData md = con.getMetaData();
		String schema = schemaName;
		if (dbType == 1 || dbType == 4) {
			schema = schemaName == null ? null : schemaName.toUpperCase();
		}
		ResultSet rs = md.getTables(null, schema, "%", types);
		try {
			while (rs.next()) {
				String name = rs.getString("TABLE_NAME");
				if (wanted(name, include, exclude)) {
					XTable t = new XTable();
					t.name = name;
					t.enginetype = "";
					tables.put(name, t);
				}
			}
		} finally {
			rs.close();
		}
		for (Object k : tables.keySet()) {
			XTable t = (XTable) tables.get(k);
			rs = md.getColumns(null, schema, t.name, "%");
			try {
				while (rs.next()) {
					XColumn c = new XColumn();
					c.name = rs.getString("COLUMN_NAME");
					c.sno = rs.getInt("ORDINAL_POSITION");
					String type = rs.getString("TYPE_NAME").toLowerCase();
					int size = rs.getInt("COLUMN_SIZE");
					if (type.indexOf("char") >= 0) {
						type = type + "(" + size + ")";
					} else if (type.startsWith("numeric") || type.startsWith("decimal") || type.startsWith("number")) {
						type = type + "(" + size + "," + rs.getInt("DECIMAL_DIGITS") + ")";
					}
					c.datatype = type;
					c.notnull = rs.getInt("NULLABLE") == DatabaseMetaData.columnNoNulls;
					c.default_value = rs.getString("COLUMN_DEF");
					c.description = c.name;
					t.ht_column.put(c.name, c);
				}
			} finally {
				rs.close();
			}
			rs = md.getPrimaryKeys(null, schema, t.name);
			try {
				while (rs.next()) {
					String column = rs.getString("COLUMN_NAME");
					t.pk_name = rs.getString("PK_NAME");
					t.ht_pk.put(column, t.ht_column.get(column));
				}
			} finally {
				rs.close();
			}
		}
	}

	private static void close(ResultSet rs, PreparedStatement ps) {
		try {
			if (rs != null) {
				rs.close();
			}
			if (ps != null) {
				ps.close();
			}
		} catch (Exception e) {
			logger.log(Level.INFO, "Exception", e);
		}
	}
}
