package com.rennero.raymedi.common.schema;

import org.apache.commons.lang.StringUtils;
import java.util.Iterator;
import java.util.LinkedHashMap;

/**
 * Helpers of the schema comparison (CheckSchema, SchemaDiffReport): the comparable form of a data type
 * and the ALTER statements that add a missing primary key, foreign key or index.
 */
@SuppressWarnings("rawtypes")
public final class SchemaUtil {

	private static final String lineSeparator = System.getProperty("line.separator");

	private SchemaUtil() {
	}

	/**
	 * Returns the data type in a form in which equivalent spellings compare equal: lower case, without
	 * the display width of integer types (int(11) = int), text(65535) = text, integer = int,
	 * character varying(n) = varchar(n), numeric = decimal, real/float8 = double, timestamp = datetime.
	 */
	public static String compatibleDatatype(String datatype) {
		// The word "null" lets two missing types compare equal as strings.
		if (datatype == null) {
			return "null";
		}
		String dt = datatype.trim().toLowerCase();
		// "character varying" must be tested before "character", which is its prefix.
		if (dt.startsWith("character varying")) {
			dt = "varchar" + dt.substring("character varying".length());
		} else if (dt.startsWith("character")) {
			dt = "char" + dt.substring("character".length());
		} else if (dt.startsWith("integer")) {
			dt = "int" + dt.substring("integer".length());
		} else if (dt.startsWith("numeric")) {
			dt = "decimal" + dt.substring("numeric".length());
		} else if (dt.startsWith("timestamp")) {
			// Any timestamp spelling, with precision or time zone, becomes datetime.
			dt = "datetime";
		} else if ("float8".equals(dt) || "double precision".equals(dt)) {
			dt = "double";
		}
		// Spaces go after the renames, so "double precision" has already matched; e.g. decimal(10,
		// 2) becomes decimal(10,2).
		dt = dt.replace(" ", "");
		// Only a single width is stripped: int(11) becomes int, but decimal(10,2) keeps its
		// precision and scale.
		if (dt.matches("(tinyint|smallint|mediumint|int|bigint)\\([0-9]+\\)")) {
			dt = dt.substring(0, dt.indexOf('('));
		} else if (dt.matches("(text|blob|mediumtext|mediumblob)\\([0-9]+\\)")) {
			dt = dt.substring(0, dt.indexOf('('));
		}
		return dt;
	}

	/**
	 * @return "unsigned" for an unsigned column, "" otherwise
	 */
	public static String getSignString(boolean unsigned) {
		return unsigned ? "unsigned" : "";
	}

	/**
	 * Appends <code>ALTER TABLE t ADD PRIMARY KEY (c1,c2);</code> for the given primary key columns.
	 */
	public static void generateAlterAddPkStatement(StringBuilder sb, String tablename, LinkedHashMap pkColumns) {
		// Columns are joined in the map's key order, which becomes the key order of the statement.
		sb.append("ALTER TABLE ").append(tablename).append(" ADD PRIMARY KEY (")
				.append(StringUtils.join(pkColumns.keySet().iterator(), ",")).append(");").append(lineSeparator);
	}

	/**
	 * Appends the statement adding the foreign key to the table (with its ON DELETE/UPDATE clause, if any).
	 */
	public static void generateAlterFkStatement(StringBuilder sb, String tablename, XFkTable fk) {
		StringBuilder local = new StringBuilder();
		StringBuilder ref = new StringBuilder();
		// Local and referenced columns are appended in the same pass, so their positions pair up.
		for (Iterator it = fk.fk_column_list.keySet().iterator(); it.hasNext();) {
			XFkColumn c = (XFkColumn) fk.fk_column_list.get(it.next());
			local.append(c.local_column_name);
			ref.append(c.ref_column_name);
			if (it.hasNext()) {
				local.append(",");
				ref.append(",");
			}
		}
		sb.append("ALTER TABLE ").append(tablename).append(" ADD CONSTRAINT ").append(fk.fk_name)
				.append(" FOREIGN KEY (").append(local).append(") REFERENCES ").append(fk.fk_tablename)
				.append(" (").append(ref).append(")");
		// Null, the text "null" and blanks all mean no ON DELETE/UPDATE clause.
		if (fk.fk_constraint != null && !"null".equals(fk.fk_constraint) && fk.fk_constraint.trim().length() > 0) {
			sb.append(" ").append(fk.fk_constraint.trim());
		}
		sb.append(";").append(lineSeparator);
	}

	/**
	 * Appends the statement adding the (unique) index to the table.
	 */
	public static void generateAlterIndexStatement(StringBuilder sb, String tablename, XTable table, XIndex idx) {
		// Index columns follow the map's order, which matters for a multi-column index.
		sb.append("ALTER TABLE ").append(tablename).append(idx.unique ? " ADD UNIQUE INDEX " : " ADD INDEX ")
				.append(idx.name).append(" (").append(StringUtils.join(idx.idx_column_list.keySet().iterator(), ",")).append(");")
				.append(lineSeparator);
	}

}
