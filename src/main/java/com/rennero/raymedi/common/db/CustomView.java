package com.rennero.raymedi.common.db;

import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.SortedMap;
import java.util.TreeMap;

/**
 * The result of a report/list query: the column names and types, the rows of the page asked for (each row a
 * map of column name to value, names case-insensitive, for JSTL/EL as <code>rows.COLUMN</code>) and the total
 * number of records of the whole query (all pages).
 */
public class CustomView {

	private final String[] columnNames;
	private final int[] columnTypes;
	/**
	 * Raw SortedMap for JSTL/EL access. Rows are case-insensitive on column name, so columns that
	 * differ only in case overwrite each other.
	 */
	private final SortedMap[] rows;
	private final int totalRecords;

	/**
	 * Reads every row of the result set.
	 *
	 * @param rs the result set, positioned before its first row
	 * @param totalRecords number of records of the whole query; -1 to use the number of rows read
	 */
	CustomView(ResultSet rs, int totalRecords) throws SQLException {
		ResultSetMetaData md = rs.getMetaData();
		int count = md.getColumnCount();
		columnNames = new String[count];
		columnTypes = new int[count];
		for (int i = 0; i < count; i++) {
			String label = md.getColumnLabel(i + 1);
			// Falls back to the column name when the driver gives no label.
			columnNames[i] = (label == null || label.length() == 0) ? md.getColumnName(i + 1) : label;
			columnTypes[i] = md.getColumnType(i + 1);
		}
		List<SortedMap> list = new ArrayList<SortedMap>();
		while (rs.next()) {
			SortedMap<String, Object> row = new TreeMap<String, Object>(String.CASE_INSENSITIVE_ORDER);
			for (int i = 0; i < count; i++) {
				row.put(columnNames[i], rs.getObject(i + 1));
			}
			list.add(row);
		}
		rows = list.toArray(new SortedMap[list.size()]);
		// Example: totalRecords -1 with 3 rows read gives 3.
		this.totalRecords = totalRecords < 0 ? rows.length : totalRecords;
	}

	/**
	 * @return the column names (labels) in query order
	 */
	public String[] getColumnNames() {
		// The arrays are returned as they are, not copied; changes to them show in this view.
		return columnNames;
	}

	/**
	 * @return the column types (java.sql.Types) in query order
	 */
	public int[] getColumnTypes() {
		return columnTypes;
	}

	/**
	 * @return the rows read (the page asked for)
	 */
	public SortedMap[] getRows() {
		return rows;
	}

	/**
	 * @return number of records of the whole query
	 */
	public int getTotalRecords() {
		return totalRecords;
	}
}
