package com.rennero.raymedi.common.util;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.Writer;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Set;

/**
 * Writes CSV lines (the shape of opencsv's CSVWriter: separator, quote character, line end), and a whole
 * result set with {@link #writeAll(ResultSet, boolean, Set, Hashtable)}: columns named in the skip set are left
 * out, and the header line uses the column titles of the report's Jasper properties
 * (<code>&lt;COLUMN&gt;_TITLE</code>) where they exist.
 */
public class CSVWriter {

	/** Quote character meaning "no quoting". */
	public static final char NO_QUOTE_CHARACTER = '\u0000';

	private final PrintWriter pw;
	private final char separator;
	private final char quotechar;
	private final String lineEnd;

	public CSVWriter(Writer writer, char separator, char quotechar, String lineEnd) {
		this.pw = writer instanceof PrintWriter ? (PrintWriter) writer : new PrintWriter(writer);
		this.separator = separator;
		this.quotechar = quotechar;
		this.lineEnd = lineEnd;
	}

	/**
	 * Writes one line; null values are written empty, quote characters inside a value are doubled.
	 */
	public void writeNext(String[] nextLine) {
		if (nextLine == null) {
			return;
		}
		StringBuilder sb = new StringBuilder(128);
		for (int i = 0; i < nextLine.length; i++) {
			if (i != 0) {
				sb.append(separator);
			}
			String value = nextLine[i];
			if (value == null) {
				continue;
			}
			if (quotechar != NO_QUOTE_CHARACTER) {
				sb.append(quotechar);
			}
			for (int j = 0; j < value.length(); j++) {
				char c = value.charAt(j);
				if (quotechar != NO_QUOTE_CHARACTER && c == quotechar) {
					sb.append(quotechar);
				}
				sb.append(c);
			}
			if (quotechar != NO_QUOTE_CHARACTER) {
				sb.append(quotechar);
			}
		}
		sb.append(lineEnd);
		pw.write(sb.toString());
	}

	/**
	 * Writes every row of the result set.
	 *
	 * @param includeColumnNames true to write a header line first
	 * @param skipSet upper-case names of the columns to leave out (may be null)
	 * @param jasperProps the report's Jasper properties, for column titles (may be null)
	 */
	public void writeAll(ResultSet rs, boolean includeColumnNames, Set skipSet, Hashtable jasperProps) throws SQLException, IOException {
		ResultSetMetaData md = rs.getMetaData();
		List<Integer> columns = new ArrayList<Integer>();
		List<String> titles = new ArrayList<String>();
		for (int i = 1; i <= md.getColumnCount(); i++) {
			String label = md.getColumnLabel(i);
			if (skipSet != null && skipSet.contains(label.toUpperCase().trim())) {
				continue;
			}
			columns.add(i);
			String title = jasperProps == null ? null : (String) jasperProps.get(label.toUpperCase() + "_TITLE");
			titles.add(title != null ? title : label);
		}
		if (includeColumnNames) {
			writeNext(titles.toArray(new String[titles.size()]));
		}
		String[] line = new String[columns.size()];
		while (rs.next()) {
			for (int i = 0; i < line.length; i++) {
				line[i] = rs.getString(columns.get(i));
			}
			writeNext(line);
		}
		pw.flush();
	}

	public void close() throws IOException {
		pw.flush();
		pw.close();
	}
}
