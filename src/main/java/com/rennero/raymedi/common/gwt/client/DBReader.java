/*
 * Base for readers that load table rows into a Result, adding typed cell access on top of the
 * DBRead lookups. Subclasses supply the map-returning queries, and an optional
 * ExternalClassInterface can be held for them. A cell is found by row and by column name or
 * position, then returned as text or converted to int or double, with null or blank text read as
 * zero.
 */
package com.rennero.raymedi.common.gwt.client;

import java.util.ArrayList;
import java.util.HashMap;

public abstract class DBReader implements DBRead {

	public ExternalClassInterface externalClass = null;

	public abstract HashMap getMap(HashMap hmDbRead, String aDataIndex, String aType);

	public abstract HashMap getMap(String aDataIndex, String aType);

	public abstract HashMap getMap(String atype, String a, String b, String c,
			String d);

	
	public void setExternalClass(ExternalClassInterface externalClass) {
		this.externalClass = externalClass;
	}
	
	public ExternalClassInterface getExternalClass() {
		return externalClass;
	}

	public String getString(Result result, int row, String columnName)
			throws Exception {
		ArrayList arrColumnData = result.getData().get(row);
		ArrayList columnNames = result.getColumnNames();
		// The header list maps a name to its position; an unknown name gives -1 and is rejected,
		// and a duplicated name resolves to its first position.
		int columnNo = columnNames.indexOf(columnName);
		if (columnNo >= 0) {
			return (String) arrColumnData.get(columnNo);
		} else {
			throw new Exception("Invalid column name " + columnName);
		}
	}

	public String getString(Result result, int row, int column)
			throws Exception {
		ArrayList arrColumnData = result.getData().get(row);
		// The column is checked against the header count, not against the length of the chosen
		// row; the row index itself is not checked here.
		if (column < result.getColumnNames().size()) {
			return (String) arrColumnData.get(column);
		} else {
			throw new Exception("Invalid column number " + column);
		}
	}

	public int getInt(Result result, int row, String columnName)
			throws Exception {
		String value = getString(result, row, columnName);
		// Null, empty or whitespace-only text reads as 0. Other text is parsed untrimmed, so " 7"
		// throws NumberFormatException.
		if (value != null && value.trim().length() > 0) {
			return Integer.parseInt(value);
		}

		return 0;
	}

	public int getInt(Result result, int row, int column)
			throws Exception {
		String value = getString(result, row, column);
		if (value != null && value.trim().length() > 0) {
			return Integer.parseInt(value);
		}

		return 0;
	}

	public double getDouble(Result result, int row, String columnName)
			throws Exception {
		String value = getString(result, row, columnName);
		// Double.parseDouble, unlike Integer.parseInt, accepts surrounding spaces, so " 2.5 "
		// gives 2.5, while blank text still reads as 0.
		if (value != null && value.trim().length() > 0) {
			return Double.parseDouble(value);
		}

		return 0;
	}

	public double getDouble(Result result, int row, int column)
			throws Exception {
		String value = getString(result, row, column);
		if (value != null && value.trim().length() > 0) {
			return Double.parseDouble(value);
		}

		return 0;
	}

}
