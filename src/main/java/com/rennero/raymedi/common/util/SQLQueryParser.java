package com.rennero.raymedi.common.util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.commons.lang.StringUtils;

public final class SQLQueryParser {
	private static Logger logger = Logger.getLogger("SQLQueryParser.class");

	public static final String MAP_TABLENAME = "table";
	public static final String MAP_COLUMNLIST = "columnlist";
	public static final String MERGE_FROM_TABLENAME = "merge_from_tablename";

	private SQLQueryParser() {
	}

	/**
	 * Parses the select clause and returns a list of strings as tokens,
	 * each string represent a column expression in the select list
	 * 
	 * @param aSelectStmt
	 *            String, the statment from which column tokens need
	 *            to be read
	 * @return ArrayList, array of string by parsing the select clause
	 */
	public static ArrayList<String> getColumnString(String aSelectStmt) {
		String selectQuery = "";

		ArrayList colnArray = new ArrayList();
		int m = 0;
		int k = 0;
		String aSelStmt = aSelectStmt.replaceAll("\\bselect\\b", "SELECT");
		aSelStmt = aSelStmt.replaceAll("\\bfrom\\b", "FROM");
		aSelStmt = aSelStmt.replaceAll("\\bas\\b", "AS");

		aSelStmt = aSelStmt.replaceAll("union", "UNION");
		aSelStmt = aSelStmt.replaceAll("Union", "UNION");

		aSelStmt = aSelStmt.replaceAll("distinct", "DISTINCT");
		aSelStmt = aSelStmt.replaceAll("Distinct", "DISTINCT");

		if (aSelStmt.indexOf("SELECT ") >= 0) {
			if (aSelStmt.indexOf(" ( SELECT ") >= 0) {
				selectQuery = aSelStmt.substring(aSelStmt.indexOf("( SELECT "), aSelStmt.length());
			} else {
				selectQuery = aSelStmt.substring(aSelStmt.indexOf(" SELECT ") + 1, aSelStmt.length());
			}

			selectQuery = selectQuery.replaceAll("SELECT", "SELECT");

		}

		int p = 0;

		String aSelectStmtSplit[] = selectQuery.split(" ");
		for (int j = 0; j < aSelectStmtSplit.length; j++) {
			if (aSelectStmtSplit[j].equalsIgnoreCase("FROM")) {
				p++;
			}
		}

		String subSelectStr = selectQuery;

		if (selectQuery.indexOf("UNION") > 0) {
			if (p > 1) {
				for (int j = 0; j < p; j++) {

					if (selectQuery.indexOf(" FROM ", k) > 0) {
						m = selectQuery.indexOf("FROM ", k);
						subSelectStr = selectQuery.substring(0, m);

						if (selectQuery.indexOf(" SELECT ", m) > 0 || selectQuery.indexOf("( SELECT ", m) > 0) {
							k = selectQuery.indexOf("FROM", m + 4);
							subSelectStr = selectQuery.substring(0, k);
						} else if (selectQuery.indexOf("SELECT", m) > 0 || selectQuery.indexOf("( SELECT", m) > 0) {
							k = selectQuery.indexOf("FROM", m);
							subSelectStr = selectQuery.substring(0, k);
						}

						k = subSelectStr.length();

					}
				}

				selectQuery = subSelectStr + " " + selectQuery.substring(subSelectStr.length(), selectQuery.length());

				selectQuery = (String) splitByFromClauses(selectQuery, p).get(0);
			}
		}

		if (selectQuery.lastIndexOf("FROM ") > 0) {
			selectQuery = selectQuery.substring(0, selectQuery.lastIndexOf("FROM "));
		}

		// Preprocess the string
		String aSelectStmt1 = selectQuery.replaceFirst("SELECT", "");
		String line[] = aSelectStmt1.split(",");
		String temp_line = line[0];

		if (aSelectStmt1.indexOf('(') >= 0) {
			// join comma separated parts until the brackets are balanced
			for (int i = 1; i < line.length; i++) {
				if (temp_line.indexOf('(') >= 0) {
					char charAt[] = temp_line.toCharArray();
					int l = 0, h = 0;
					boolean isOpenBrasFlag = false;
					for (int j = 0; j < charAt.length; j++) {

						if (charAt[j] == '(') {
							l = l + 1;

						}
						if (charAt[j] == ')') {
							h = h + 1;
						}
					}

					if (l != 0 && h != 0) {
						if (l == h) {
							isOpenBrasFlag = true;
							colnArray.add(temp_line);
							temp_line = line[i];
						}
					}

					if (isOpenBrasFlag == false) {
						temp_line = temp_line + "," + line[i];
					}

				} else {
					colnArray.add(temp_line);
					temp_line = line[i];
				}
			}

			colnArray.add(temp_line);
		} else {
			String line2[] = aSelectStmt1.split(",");
			for (int i = 0; i < line2.length; i++) {
				colnArray.add(line2[i]);
			}
		}

		return colnArray;
	}

	private static ArrayList splitByFromClauses(String aCompleteQuery, int aCount) {
		ArrayList returnList = new ArrayList();
		int p = 0, preSelectIdx = 0;
		String ret = "";
		for (int k = 0; k < aCount; k++) {
			int fromIdx = aCompleteQuery.indexOf("FROM", p);
			if (aCompleteQuery.indexOf("SELECT", fromIdx) > 0) {
				if (aCompleteQuery.indexOf("( SELECT", fromIdx) > 0) {
					preSelectIdx = aCompleteQuery.indexOf("( SELECT", fromIdx);
				} else {
					preSelectIdx = aCompleteQuery.indexOf("SELECT", fromIdx);
				}
				ret = aCompleteQuery.substring(p, preSelectIdx);
				p = preSelectIdx;
				returnList.add(ret);
			} else {
				ret = aCompleteQuery.substring(p);
				returnList.add(ret);
			}
		}

		return returnList;
	}

	/**
	 * Gets column name from the select statement
	 * 
	 * @param aColumn
	 *            String, column selected in the select clause
	 * @return String, column name
	 */
	public static String getColumnNameFromColumnStmt(String aColumn) {
		String aSelStmt = aColumn.replaceAll(" as ", " AS ");
		aSelStmt = aSelStmt.trim();

		// 1. See if it has AS

		if (aSelStmt.lastIndexOf("AS ") > 0) {
			int idx = aSelStmt.lastIndexOf("AS ");
			String name = aSelStmt.substring(0, idx);
			return name;
		}

		// 2. We have no AS. Lets see if Space is there
		if ((aSelStmt.lastIndexOf(' ') > 0) && (aSelStmt.indexOf("' '") < 0)) {
			int idx = aSelStmt.lastIndexOf(' ');
			String name = aSelStmt;
			if (!name.endsWith("}") && !name.startsWith("DISTINCT")) {
				name = aSelStmt.substring(0, idx + 1);
			}
			return name;

		}

		// 3. We have no AS and no space
		return aSelStmt;
	}

	/**
	 * Gets column Alias from the select statement
	 * 
	 * @param aColumn
	 *            String, column selected in the select clause
	 * @return String, column alias value
	 */
	public static String getColumnAliasFromColumnStmt(String aColumn) {
		String aSelStmt = aColumn.replaceAll(" as ", " AS ");

		// Same as in above function
		aSelStmt = aSelStmt.trim();

		// 1. See if it has AS
		if (aSelStmt.lastIndexOf("AS ") > 0) {
			int idx = aSelStmt.lastIndexOf("AS ");
			String alias = aSelStmt.substring(idx + 3, aSelStmt.length());

			return alias;
		}

		// 2. We have no AS. Lets see if Space is there
		if (aSelStmt.lastIndexOf(' ') > 0) {
			int idx = aSelStmt.lastIndexOf(' ');
			String alias = "";
			if (!aSelStmt.endsWith("}")) {
				alias = aSelStmt.substring(idx, aSelStmt.length());

			}
			return alias;
		}

		// 3. We have no AS and no space
		return "";
	}

	/**
	 * Returns the column names for the given column expressions, using the
	 * alias where one is present
	 * 
	 * @param aColumnStmt
	 *            ArrayList, the column expressions of a select clause
	 * @return ArrayList, the column set
	 */
	public static ArrayList getMetaColumnNameList(ArrayList<String> aColumnStmt) {
		String columnStmt;
		String name, alias;
		ArrayList list = new ArrayList(aColumnStmt.size());
		for (int i = 0; i < aColumnStmt.size(); i++) {
			columnStmt = aColumnStmt.get(i);
			name = getColumnNameFromColumnStmt(columnStmt);
			alias = getColumnAliasFromColumnStmt(columnStmt);
			if (alias.length() > 0) {
				name = alias.trim();
			} else {
				name = name.trim();
			}
			list.add(name);
		}
		return list;
	}

	/**
	 * Parses an ALTER TABLE query into its table name and column list
	 * 
	 * @param asql
	 *            String
	 * @return HashMap
	 * @throws Exception
	 */
	public static HashMap parseSQLQuery(String asql) throws Exception {
		String newQuery = asql.toLowerCase();

		newQuery = StringUtils.strip(newQuery);

		if (!newQuery.startsWith("alter")) {
			logger.log(Level.INFO,"Query ::" + newQuery);
			throw new Exception("As of now the ALTER TABLE parsing is supported ....");
		}
		HashMap result = new HashMap();
		int m = newQuery.indexOf("table");
		int n = m + 6;
		String table = "";
		if (m >= 0) {
			int k = newQuery.indexOf(' ', n);
			if (k < 0) {
				logger.log(Level.INFO,"query_new=" + newQuery);
				logger.log(Level.INFO,"m = " + m);
				throw new Exception("Could not process the query. The value of k is less than zero");
			}
			logger.log(Level.INFO,"m = " + m + " n=" + n + " k = " + k);
			table = newQuery.substring(n, k);

			int p = newQuery.indexOf("(");
			int q = newQuery.indexOf(")");
			if (p < 0) {
				throw new Exception("'(' -or - ')' braces not found ....");
			} else if (q < 0) {
				throw new Exception("'(' -or - ')' braces not found ....");
			}
			String columns = newQuery.substring(p + 1, q);

			String columns_arr[] = columns.split(",");
			ArrayList list = new ArrayList();
			for (int i = 0; i < columns_arr.length; i++) {
				list.add(columns_arr[i]);
			}

			result.put(SQLQueryParser.MAP_TABLENAME, table);
			result.put(SQLQueryParser.MAP_COLUMNLIST, list);
		} else {
			throw new Exception("Could not process the query. The value of m is less than zero");
		}

		return result;
	}

	/**
	 * Parses a MERGE query for the name of the table merged from
	 * 
	 * @param asql
	 *            String
	 * @return HashMap
	 * @throws Exception
	 */
	public static HashMap parseMergeSQLQuery(String asql) throws Exception {
		String newQuery = asql.toLowerCase();

		newQuery = StringUtils.strip(newQuery);

		if (!newQuery.startsWith("merge")) {
			logger.log(Level.INFO,"Query ::" + newQuery);
			throw new Exception("As of now the merge parsing is supported ....");
		}
		HashMap result = new HashMap();
		int m = newQuery.indexOf(" from ");
		int n = m + 6;
		String table = "";
		if (m >= 0) {
			int k = newQuery.indexOf(' ', n);
			if (k < 0) {
				logger.log(Level.INFO,"query_new=" + newQuery);
				logger.log(Level.INFO,"m = " + m);
				throw new Exception("Could not process the query. The value of k is less than zero");
			}
			logger.log(Level.INFO,"m = " + m + " n=" + n + " k = " + k);
			table = newQuery.substring(n, k);
			result.put(SQLQueryParser.MERGE_FROM_TABLENAME, table);
		} else {
			throw new Exception("Could not process the query. The value of m is less than zero");
		}

		return result;
	}

	public static void main(String[] args) throws Exception {

		String aSelectStmt = " CREATE OR REPLACE VIEW view_hq_dist_map as   SELECT Distinct MDM_DIST_NAME,hdm.CID AS HQ_DIST_CODE FROM med_distributor_mast hdm  WHERE RETAIL_OUTLET_ID=HOME_OUTLET;";

		ArrayList colnString = SQLQueryParser.getColumnString(aSelectStmt);
		for (int i = 0; i < colnString.size(); i++) {
			logger.log(Level.INFO,"Element : " + colnString.get(i));
		}

		for (int i = 0; i < colnString.size(); i++) {
			String aCol = (String) colnString.get(i);
			String colname = getColumnNameFromColumnStmt(aCol);
			String colalias = getColumnAliasFromColumnStmt(aCol);
			logger.log(Level.INFO,colname + " : " + colalias);
		}

		for (int i = 0; i < colnString.size(); i++) {
			String aCol = (String) colnString.get(i);
			String colname = getColumnNameFromColumnStmt(aCol);
			String colalias = getColumnAliasFromColumnStmt(aCol);

			colname = colname.trim();
			if (colname.matches("[ \t]*[Cc][Oo][Uu][Nn][Tt][ \t]+\\([ \t]*\\*[ \t]*\\)[ \t]*")) {
				throw new Exception("Error In View  contains incorrect count syntax for column " + colname + " "
						+ colalias + " Correct one is count(*)");
			} else if ((colname.startsWith("\"") || colname.endsWith("\""))) {
				throw new Exception("Error : In View \" is not allowed in column " + colname);
			} else if (colalias.trim().equalsIgnoreCase("}")) {
				throw new Exception("Error : View Contains Space Before } in if else stmt.");
			}

		}

	}

}
