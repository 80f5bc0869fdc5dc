package com.rennero.raymedi.common.mfw.server;

import com.rennero.raymedi.common.gwt.client.DBWriter;
import com.rennero.raymedi.common.util.ConnectionUtil;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Generic save of a master definition (smart_api row named by "master"): the tables and columns of each
 * operation come from smart_api_save (TABLE_NAME, COL_LIST, COL_VAL for OPER A = add, E = edit, D = delete,
 * in SL_NO order). The master table (smart_api.API_TABLENAME) takes the single values; each other table is a
 * detail table that takes one row per element of the lists in the data, with the master key column
 * (smart_api.API_MAINCOL_LIST) added. An add without a key value takes the key the database generates.
 *
 * Input: {"sender", "db", "savedata": {"op", "master", column name: value or list of values, ...}}.
 * Answer: {"result": "success", "message": key} or {"result": "failure", "errormsg": reason}.
 */
public class MFWServiceImpl implements DBWriter {

	private static final Logger logger = Logger.getLogger(MFWServiceImpl.class.getName());

	public HashMap write(HashMap data) {
		return saveData(data);
	}

	public HashMap saveData(HashMap<String, Object> data) {
		HashMap result = new HashMap();
		Connection con = null;
		try {
			Map saveData = (Map) data.get("savedata");
			if (saveData == null) {
				throw new Exception("No savedata to save");
			}
			String master = String.valueOf(saveData.get("master"));
			// A missing op means add.
			String op = saveData.get("op") == null ? "A" : String.valueOf(saveData.get("op"));
			// Case-insensitive copy, so column names from smart_api_save match data keys in any
			// case.
			TreeMap<String, Object> values = new TreeMap<String, Object>(String.CASE_INSENSITIVE_ORDER);
			values.putAll(saveData);

			con = ConnectionUtil.getConnection((String) data.get("db"));
			// One transaction for all tables. It is committed only after every statement, and
			// rolled back on any failure.
			con.setAutoCommit(false);

			String masterTable = null;
			String keyCol = null;
			PreparedStatement ps = con.prepareStatement("select api_tablename, api_maincol_list from smart_api where api_id=?");
			ps.setString(1, master);
			ResultSet rs = ps.executeQuery();
			if (rs.next()) {
				masterTable = rs.getString(1);
				keyCol = rs.getString(2);
			}
			rs.close();
			ps.close();
			if (masterTable == null) {
				throw new Exception("No master definition " + master);
			}

			ArrayList<String[]> tables = new ArrayList<String[]>();
			// Rows without a table name are skipped; sl_no sets the order of the statements.
			ps = con.prepareStatement("select table_name, col_list, col_val from smart_api_save where api_fk=? and oper=? and table_name is not null order by sl_no");
			ps.setString(1, master);
			ps.setString(2, op);
			rs = ps.executeQuery();
			while (rs.next()) {
				tables.add(new String[] { rs.getString(1), rs.getString(2), rs.getString(3) });
			}
			rs.close();
			ps.close();
			if (tables.isEmpty()) {
				throw new Exception("No save definition of " + master + " for operation " + op);
			}

			// An empty string counts as no key. Edit and delete need one; an add may leave it to
			// the database.
			Object key = emptyToNull(values.get(keyCol));
			if (!"A".equals(op) && key == null) {
				throw new Exception("No value for the key " + keyCol);
			}

			if ("D".equals(op)) {
				// Reverse sl_no order, so each table is cleared before the tables listed ahead of
				// it.
				for (int i = tables.size() - 1; i >= 0; i--) {
					execute(con, "delete from " + tables.get(i)[0] + " where " + keyCol + "=?", key);
				}
			} else {
				for (String[] table : tables) {
					String tableName = table[0];
					String[] cols = table[1] == null ? new String[0] : table[1].split(",");
					if (tableName.equalsIgnoreCase(masterTable)) {
						key = saveMaster(con, op, tableName, cols, table[2], keyCol, key, values);
						// The saved (possibly generated) key is stored back for the later detail
						// tables. Detail tables listed before the master get the key as it was
						// given.
						values.put(keyCol, key);
					} else {
						if ("E".equals(op)) {
							// An edit replaces the detail rows: all rows of the key are deleted,
							// then the lists are inserted again.
							execute(con, "delete from " + tableName + " where " + keyCol + "=?", key);
						}
						saveDetail(con, tableName, cols, keyCol, key, values);
					}
				}
			}
			con.commit();
			result.put("result", "success");
			// The master key, or null when none was given or generated.
			result.put("message", key == null ? null : String.valueOf(key));
		} catch (Exception e) {
			logger.log(Level.SEVERE, "Save failed for " + data.get("sender"), e);
			if (con != null) {
				try {
					con.rollback();
				} catch (Exception re) {
					logger.log(Level.SEVERE, "Rollback failed", re);
				}
			}
			result.put("result", "failure");
			// The exception's message goes back to the caller.
			result.put("errormsg", e.getMessage());
		} finally {
			if (con != null) {
				try {
					con.close();
				} catch (Exception ce) {
					logger.log(Level.SEVERE, "Exception while closing connection", ce);
				}
			}
		}
		return result;
	}

	private static Object saveMaster(Connection con, String op, String tableName, String[] cols, String colVal, String keyCol,
			Object key, Map<String, Object> values) throws Exception {
		ArrayList<Object> params = new ArrayList<Object>();
		for (String col : cols) {
			// Parameters follow COL_LIST order, and COL_VAL needs one placeholder per column in
			// that order. Example: COL_LIST "name,code" takes "?,?" for add or "name=?,code=?" for
			// edit.
			params.add(col.equalsIgnoreCase(keyCol) ? key : emptyToNull(values.get(col)));
		}
		String sql;
		if ("E".equals(op)) {
			sql = "update " + tableName + " set " + colVal + " where " + keyCol + "=?";
			// The key is bound last, after the values of the set clause.
			params.add(key);
		} else {
			sql = "insert into " + tableName + " (" + join(cols) + ") values (" + colVal + ")";
		}
		logger.log(Level.INFO, sql + " " + params);
		PreparedStatement ps = con.prepareStatement(sql, Statement.RETURN_GENERATED_KEYS);
		try {
			for (int i = 0; i < params.size(); i++) {
				ps.setObject(i + 1, params.get(i));
			}
			ps.executeUpdate();
			// Generated keys are read only for an add without a key. When the driver gives none,
			// the key stays null.
			if (key == null) {
				ResultSet keys = ps.getGeneratedKeys();
				if (keys.next()) {
					key = keys.getObject(1);
				}
				keys.close();
			}
		} finally {
			ps.close();
		}
		return key;
	}

	private static void saveDetail(Connection con, String tableName, String[] cols, String keyCol, Object key,
			Map<String, Object> values) throws Exception {
		int rows = 0;
		for (String col : cols) {
			// The first list column in COL_LIST order sets the row count; with no list, nothing is
			// inserted.
			if (values.get(col) instanceof List) {
				rows = ((List) values.get(col)).size();
				break;
			}
		}
		if (rows == 0) {
			return;
		}
		boolean hasKey = false;
		// One extra "?" for the key column put in front. When COL_LIST already holds the key, the
		// leading "?," is cut. Example: cols a,b give (key,a,b) values (?,?,?).
		StringBuilder marks = new StringBuilder("?");
		for (String col : cols) {
			hasKey = hasKey || col.equalsIgnoreCase(keyCol);
			marks.append(",?");
		}
		String sql = "insert into " + tableName + " (" + (hasKey ? "" : keyCol + ",") + join(cols) + ") values ("
				+ (hasKey ? marks.substring(2) : marks) + ")";
		logger.log(Level.INFO, sql + " rows=" + rows);
		PreparedStatement ps = con.prepareStatement(sql);
		try {
			for (int r = 0; r < rows; r++) {
				int p = 1;
				if (!hasKey) {
					ps.setObject(p++, key);
				}
				for (String col : cols) {
					Object value = col.equalsIgnoreCase(keyCol) ? key : values.get(col);
					if (value instanceof List) {
						List list = (List) value;
						// Shorter lists are padded with null; single values repeat on every row.
						value = r < list.size() ? list.get(r) : null;
					}
					ps.setObject(p++, emptyToNull(value));
				}
				ps.addBatch();
			}
			ps.executeBatch();
		} finally {
			ps.close();
		}
	}

	private static void execute(Connection con, String sql, Object key) throws Exception {
		logger.log(Level.INFO, sql + " [" + key + "]");
		PreparedStatement ps = con.prepareStatement(sql);
		try {
			ps.setObject(1, key);
			ps.executeUpdate();
		} finally {
			ps.close();
		}
	}

	private static Object emptyToNull(Object value) {
		// Only the empty string becomes null; blank strings and other types are kept.
		return (value instanceof String && ((String) value).length() == 0) ? null : value;
	}

	private static String join(String[] cols) {
		StringBuilder sb = new StringBuilder();
		for (String col : cols) {
			if (sb.length() > 0) {
				sb.append(',');
			}
			sb.append(col);
		}
		return sb.toString();
	}
}
